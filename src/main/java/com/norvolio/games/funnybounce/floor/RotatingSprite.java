/*
 * A sprite thrown with a velocity in pixels per second, optionally pulled by gravity and turned up
 * to 180 degrees. It starts finished, so reset sets its position, velocity and image, and start
 * makes it live. It finishes once y passes the bottom of the screen.
 */
package com.norvolio.games.funnybounce.floor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.norvolio.common.Dimens;

public final class RotatingSprite {
	private float x = 0, y = 0, vx, vy, gravity = 0, spin = 0, angle;
	private int elapsed;
	private boolean finished = true;
	private int imageWidth;
	private int imageHeight;

	private Bitmap image;
	private Matrix transform = new Matrix();

	public RotatingSprite() {

	}

	public final void setRotationSpeed(float spin) {
		this.spin = spin;
	}

	public final void reset(float x, float y, float vx, float vy, Bitmap image) {
		this.y = y;
		this.x = x;
		this.image = image;
		this.vx = vx;
		this.vy = vy;
		this.angle = 0;
		this.elapsed = 0;

		this.imageWidth = this.image.getWidth();
		this.imageHeight = this.image.getHeight();
	}

	public final void update(float s, long elapsedMillis) {
		if (!finished) {
			elapsed += elapsedMillis;
			y += s;
			x += vx / 1000.0f * elapsedMillis;
			y += vy * elapsedMillis / 1000.0f;

			if (y > Dimens.screenHeight) {
				finished = true;
			}

			if (this.gravity > 0) {
				// gravity is added to vy, which is in pixels per second, once for each elapsed
				// millisecond.
				vy += gravity * elapsedMillis;
			}

			if (this.spin > 0) {
				// The angle grows as spin times the total elapsed milliseconds; for example, spin
				// 0.36 reaches 180 after 500 ms. From then on the matrix stays at 180 degrees,
				// rotated about the image center.
				if (angle < 180) {
					angle = spin * elapsed;
					transform.reset();
					transform.setTranslate(x, y);
					transform.preRotate(angle, imageWidth / 2, imageHeight / 2);
				} else {
					transform.reset();
					transform.setTranslate(x, y);
					transform.preRotate(180, imageWidth / 2, image.getHeight() / 2);
				}
			}
		}
	}

	public final void draw(Canvas canvas) {
		if (!finished) {
			// The matrix is built only in update, so until an update has turned the sprite the
			// angle is 0 and the plain position is drawn.
			if (spin > 0 && angle > 0) {
				canvas.drawBitmap(image, transform, null);
			} else {
				canvas.drawBitmap(image, x, y, null);
			}
		}
	}

	public final boolean isFinished() {
		return this.finished;
	}

	public final void start() {
		this.finished = false;
	}

	public final void setGravity(float gravity) {
		this.gravity = gravity;
	}
}
