/*
 * A bullet that flies in a straight line at GameConfig.bulletSpeed per second while also moving
 * with the scroll offset.
 */
package com.norvolio.games.funnybounce.floor;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.norvolio.games.funnybounce.GameConfig;

public final class Bullet {
	private float x;
	private float y;
	private float horizontalSpeed;
	private float verticalSpeed;
	private float verticalStep;

	public Bullet(float startX, float startY, float targetX, float targetY) {
		this.x = startX;
		this.y = startY;
		
		// The vertical distance is taken as absolute and its speed is negated, so the bullet
		// always rises whichever side the target is on. For example, dx 30 and dy 40 give hDiff
		// 50, a horizontal speed of 0.6 and a vertical speed of -0.8 times bulletSpeed.
		int difY =(int) (Math.abs(targetY - startY));
		int difX = (int) (targetX - startX);
		if (difX == 0 && difY == 0) {
			difY = 1; // a tap on the rabbit itself shoots straight up
		}
		float hDiff = (float) Math.sqrt((difX * difX) + (difY * difY));

		this.horizontalSpeed = difX * GameConfig.bulletSpeed / hDiff;
		this.verticalSpeed = difY * (0 - GameConfig.bulletSpeed) / hDiff;
	}

	public final float getY() {
		return y;
	}

	public final void draw(Canvas canvas, Bitmap bulletImage) {
		canvas.drawBitmap(bulletImage, x, y, null);
	}

	/**
	 * s is the frame's scroll shift; speeds are per second, hence the division by 1000 with
	 * elapsed milliseconds.
	 */
	public final void update(float s, float elapsedMillis) {
		y += s;
		x += horizontalSpeed / 1000.0f * elapsedMillis;

		verticalStep = verticalSpeed / 1000.0f * elapsedMillis;
		y += verticalStep;
	}

	public final float getX() {
		return x;
	}
}
