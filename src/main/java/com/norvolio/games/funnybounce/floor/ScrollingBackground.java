/*
 * A vertical scroller for one bitmap that moves y by speed times the frame shift s, and draws the
 * image at y and again one image height lower. Until it is reversed, it only watches for y
 * crossing -imageHeight downward or 0 upward, and then switches to reversed. setBitmap must come
 * before update or draw, since the limits and the height come from it.
 */
package com.norvolio.games.funnybounce.floor;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.norvolio.common.Dimens;

public final class ScrollingBackground {

	private int imageHeight;
	private int imageWidth;
	private float upperLimit;
	private float lowerLimit;
	private float horizon;
	private boolean reversed;
	private float speed;
	private float offset = 0;
	private float x = 0;
	private float previousY;
	private float y;
	private Bitmap image;

	public ScrollingBackground(int startY, float speed) {
		this.speed = speed;
		this.y = startY;
		this.previousY = startY;
	}

	// Once reversed, y wraps by one image height when it crosses the edges.
	public final void update(float s) {
		previousY = y;
		y += speed * s;

		if (reversed) {
			if (s > 0) {
				// For example, with an image height of 800, a y that jumps from below 0 to 5
				// becomes -795, so the two stacked copies still cover the same area.
				if (previousY < 0 && y > 0) {
					y -= imageHeight;
				}
			} else {
				if (previousY > horizon && y < horizon) {
					y += imageHeight;
				}
			}
		} else {
			if (s > 0) {
				if (previousY < horizon && y > horizon) {
					reversed = true;
				}
			} else {
				if (previousY > 0 && y < 0) {
					reversed = true;
				}
			}
		}
	}

	public final void setBitmap(Bitmap image) {
		this.image = null;
		this.image = image;
		imageWidth = image.getWidth();
		imageHeight = image.getHeight();
		upperLimit = imageHeight / 2 + Dimens.screenHeight / 2;
		lowerLimit = imageHeight / 2 - Dimens.screenHeight / 2;
		horizon = -imageHeight;
	}

	public final void draw(Canvas canvas) {
		float drawY = y;

		// With h as the image height and H as the screen height, this passes when a copy's top
		// lies between -h and H, that is, when the copy overlaps the screen; for example, h 800
		// and H 480 accept y from -800 to 480.
		if (Math.abs(drawY + lowerLimit) < upperLimit) {
			canvas.drawBitmap(image, x, (int) drawY, null);
		}
		if (Math.abs(drawY + imageHeight + lowerLimit) < upperLimit) {
			canvas.drawBitmap(image, x, (int) drawY + imageHeight, null);
		}
	}

	public final void setReversed(boolean reversed) {
		if (this.reversed != reversed) {
			this.reversed = reversed;
		}
	}

	public final boolean isReversed() {
		return this.reversed;
	}

	public final void recycle() {
		image.recycle();
	}

	public final void setY(float y) {
		this.y = y;
	}

	public final void setSpeed(float speed) {
		this.speed = speed;
	}
}
