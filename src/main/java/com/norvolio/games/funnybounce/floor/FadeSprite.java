/*
 * A sprite that scrolls with s while it fades. Alpha drops by 70 on every second update, because
 * frameCounter must exceed framesPerStep of 1, giving 185, 115, 45 and then -25, at which point
 * finished is set on the eighth update.
 */
package com.norvolio.games.funnybounce.floor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public final class FadeSprite {
	private float x, y;
	private boolean active;
	private int framesPerStep;
	private int frameCounter = 0;
	private int alpha = 255;
	private int alphaStep = 0;
	private boolean finished = false;
	private boolean hidden;

	public FadeSprite(float x, float y) {
		this.x = x;
		this.y = y;

		this.alphaStep = 70;
		this.framesPerStep = 1;
		this.hidden = false;
		this.active = true;
	}

	public final void update(float s) {
		if (active) {
			frameCounter++;

			if (frameCounter > framesPerStep) {
				frameCounter = 0;
				alpha -= alphaStep;

				if (alpha < 0) {
					finished = true;
				}
			}

			y += s;
		}
	}

	public final void draw(Canvas canvas, Bitmap image, Paint paint) {
		paint.setAlpha(alpha);
		canvas.drawBitmap(image, x, y, paint);
	}

	public final boolean isFinished() {
		return finished;
	}
}
