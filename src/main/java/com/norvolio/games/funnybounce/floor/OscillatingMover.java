/*
 * A moving position for a floor object. Each update bobs y by one pixel and adds the scroll s,
 * then sways x between turning points while y is positive and drifts y up and down once y has ever
 * been positive. randomize draws the directions and limits from a level, and the setters override
 * single values.
 */
package com.norvolio.games.funnybounce.floor;

import com.norvolio.common.Dimens;

import java.util.Random;

public final class OscillatingMover {
	private int group;
	private int row;
	private int horizontalDir;
	private int verticalDir;
	private boolean reversed;
	private float horizontalOffset;
	private float verticalOffset;
	private float speedX;
	private float speedY;
	private float verticalLimit;
	private float horizontalLimit;
	private float x;
	private float y;
	private int stepCount;
	private int stepIndex;
	private boolean started = false;

	public OscillatingMover(float startX, float startY, int row) {
		stepCount = 3;
		stepIndex = 0;
		verticalDir = 0;

		x = startX;
		y = startY;

		this.row = row;
	}

	public final int getGroup() {
		return group;
	}

	public final void randomize(Random random, float level) {
		verticalDir = 1;
		int value = random.nextInt(2);

		if (value > 0) {
			horizontalDir = 1;
		} else {
			horizontalDir = -1;
		}

		// For level 2 and a screenWidth of 480 this gives 10 + nextInt(471), so 10 to 480, and
		// verticalLimit becomes 4 + nextInt(14), so 4 to 17. (int)(7 * level) must be at least 1,
		// or nextInt throws IllegalArgumentException.
		horizontalLimit = 5.0f * level + random.nextInt((int) (Dimens.screenWidth - 5.0f * level + 1));
		speedX = 0.15f;
		verticalLimit = (int) (2.0f * level + random.nextInt((int) (7.0f * level)));
		speedY = 0.1f;
	}

	public final void setReversed(boolean reversed) {
		this.reversed = reversed;
	}

	public final void update(float s, float elapsedMillis) {
		if (reversed) {
			y -= 1;
			stepIndex++;
		} else {
			y += 1;
			stepIndex++;
		}

		// The bob flips every three updates, so y moves three pixels down and then three back.
		if (stepIndex == stepCount) {
			reversed = !reversed;
			stepIndex = 0;
		}

		y += s;

		if (y > 0) {
			// started latches, so vertical drift keeps running even if y later drops to 0 or
			// below, while horizontal sway pauses there.
			if (!started) {
				started = true;
			}
			if (horizontalDir != 0) {
				float moveX = horizontalDir * speedX * elapsedMillis;
				horizontalOffset += moveX;
				x += moveX;

				// The offset restarts at 0 on each turn, so every leg runs just past
				// horizontalLimit at speedX pixels per millisecond.
				if (Math.abs(horizontalOffset) > horizontalLimit) {
					horizontalDir *= -1;
					horizontalOffset = 0;
				}
			}
		}

		if (started) {
			if (verticalDir != 0) {
				float moveY = verticalDir * speedY * elapsedMillis;
				verticalOffset += moveY;
				y += moveY;

				if (Math.abs(verticalOffset) > verticalLimit) {
					verticalDir *= -1;
					verticalOffset = 0;
				}
			}
		}
	}

	public final void setHorizontalDir(int horizontalDir) {
		this.horizontalDir = horizontalDir;
	}

	public final void setY(float y) {
		this.y = y;
	}

	public final float getY() {
		return y;
	}

	public final void setSpeedX(float speedX) {
		this.speedX = speedX;
	}

	public final void setVerticalDir(int verticalDir) {
		this.verticalDir = verticalDir;
	}

	public final float getX() {
		return x;
	}

	public final void setSpeedY(float speedY) {
		this.speedY = speedY;
	}

	public final void setGroup(int group) {
		this.group = group;
	}

	public final int getRow() {
		return row;
	}
}
