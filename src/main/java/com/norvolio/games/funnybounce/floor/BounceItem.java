package com.norvolio.games.funnybounce.floor;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.norvolio.common.Dimens;
import com.norvolio.games.funnybounce.GameConfig;
import com.norvolio.games.funnybounce.anim.AnimatedSprite;
import com.norvolio.games.funnybounce.anim.OscillatingCounter;

import java.util.Random;

/**
 * An item on the floor that can move, bounce and spin.
 */
public final class BounceItem
{

	// reference to the oscillating counter.
	private OscillatingCounter meter;
	// reference to the sprite for this item.
	private AnimatedSprite sprite;

	/**
	 * For kind 7 this is the swing direction, 1 or -1. For other kinds 0 means horizontal motion
	 * has not started, and the first update with dirX set only makes it 2 without moving the item.
	 */
	private int bounceDir = 0;

	/**
	 * Same start marker for vertical motion. It stays 0 until the first update after launch with
	 * dirY set, then becomes 2.
	 */
	private int bounceDirY = 0;
	private int dirY = 0;

	private int type = -1;
	private int frame = 0;

	// previous position of the item.
	private float prevX;
	private float prevY;
	// lane at which the item starts.
	private int baseLane;

	// current position of the item.
	private float posX;
	private float posY;

	// vars for adjusting the rendering position.
	private float anchorX = 0.0F;
	private float anchorY = 0.0F;

	private int id = 0;

	// accumulated update time.
	private int elapsed = 0;

	// the horizontal direction of movement
	// 0 = no direction, 1 = right, -1 = left
	private int dirX = 0;
	// the direction in which to spin (changes the drift).
	// 0 = no spin
	private int spinDir = 0;
	private int kind = -1;
	// whether the object has started moving.
	private boolean launched = false;
	// whether the meter value is within its active range.
	private boolean timed = false;
	// indicates that this item is to be removed.
	private boolean finished = false;
	// the margin/offset
	private float margin;
	// the height of the body
	private float bodyHeight;

	// speed for horizontal movement and spinning.
	private float speed;
	// vertical speed.
	private float speedY;

	// horizontal and vertical travel limits.
	// for oscillating items also the upper and lower x bounds.
	private float topLimit;
	private float bottomLimit;

	// y position at which vertical movement stops.
	private float maxY;
	// horizontal displacement.
	private float travelX;
	// horizontal offset changed by spinning.
	private float drift;
	private float baseX;
	// vertical step of the last update.
	private float stepY;
	// vertical displacement.
	private float travelY;

	private int lane;
	private int span;

	public BounceItem(final int lane, final int kind)
	{
		baseLane = lane;
		this.kind = kind;
	}

	/**
	 * Types 12 and 13 count as large whatever their kind. Every extra-large kind (above 24) is
	 * also large (above 20).
	 */
	public final boolean isLarge()
	{
		return type == 12 || type == 13 || kind > 20;
	}

	public final boolean isExtraLarge()
	{
		return type == 12 || type == 13 || kind > 24;
	}

	/**
	 * Checks whether the item is moving in the x-axis
	 * 
	 * @return true if yes.
	 */
	public final boolean isMovingX()
	{
		return dirX != 0;
	}

	/**
	 * Checks whether the item is moving in the y-axis
	 * 
	 * @return true if yes.
	 */
	public final boolean isMovingY()
	{
		return dirY != 0;
	}

	/**
	 * Checks whether the item is moving diagonally (i.e. moving in the
	 * x-axis and y-axis)
	 * 
	 * @return true if yes.
	 */
	public final boolean isMovingDiagonal()
	{
		return dirY != 0 && dirX != 0;
	}

	/**
	 * Marks this BounceItem as finished, by setting finished flag to true.
	 */
	public final void finish()
	{
		finished = true;
	}

	/**
	 * Checks whether this item has finished.
	 * 
	 * @return finished
	 */
	public final boolean isFinished()
	{
		return finished;
	}

	public final float getSpeedX()
	{
		return speed;
	}

	public final void resetSpeedY()
	{
		speedY = 0;
	}

	/**
	 * Checks whether the item is currently spinning.
	 * 
	 * @return true if spinning.
	 */
	public final boolean isSpinning()
	{
		return spinDir != 0;
	}

	public final int getId()
	{
		return id;
	}

	public final float getBaseX()
	{
		return baseX;
	}

	public final int getMoveDirX()
	{
		return bounceDir;
	}

	public final int getBounceDirY()
	{
		return bounceDirY;
	}

	public final int getElapsed()
	{
		return elapsed;
	}

	public final float getBottomY()
	{
		return posY + bodyHeight;
	}

	public final void setSpriteAnchor(final Bitmap bitmap, final float anchorX, final float anchorY, final float drift)
	{
		this.sprite = new AnimatedSprite(bitmap, 3, 3, 1, false, false);
		setAnchor(anchorX, anchorY, drift);
	}

	public final void setPosY(final float posY)
	{
		this.posY = posY;
	}

	/**
	 * Updates this BounceItem
	 * 
	 * @param offsetY
	 *            the y offset added to the item's position so that
	 *            bounceItems will scroll too. The remaining parameter specifies
	 *            how much time has passed so that the distance to be moved can
	 *            be calculated accordingly.
	 */
	public final void update(final float offsetY, final float remaining)
	{
		// store previous position
		prevY = posY;
		prevX = posX;
		posY += offsetY;

		// accumulate the elapsed time.
		elapsed += remaining;

		// Kind 31 falls under gravity. The position step uses the speed from before this update's
		// acceleration. Speeds are per 1000 units of remaining, and gravity applies at a quarter
		// of gravityAccel.
		if (kind == 31)
		{
			posY += speedY / 1000f * remaining;
			speedY += GameConfig.gravityAccel / 4000f * remaining;
			posX += dirX * GameConfig.rockSpeedX / 1000.0f * remaining;
		}
		else if (kind == 7)
		{
			meter.advance(remaining);
			final int count = meter.getRemaining();

			// Below 100 the meter ends free swinging. From 100 to 499 it starts free swinging with
			// bounceDir 1, only on entry because timed is then true. Otherwise the item swings
			// back until it reaches travelX.
			if (count < 100)
			{
				timed = false;
			}

			if (!timed)
			{

				if (count < 500 && count >= 100)
				{
					timed = true;
					bounceDir = 1;
				}
				// Exact comparison works because a crossing snaps posX to travelX. setPosX also
				// starts the item at rest there.
				if (posX != travelX)
				{
					// Unlike kind 31, the swing speed is not divided by 1000.
					posX += bounceDir * GameConfig.spineSwingSpeed * remaining;
					// check if the item has crossed its start position.
					if (bounceDir == 1 && posX > travelX && prevX < travelX || bounceDir == -1
							&& posX < travelX && prevX > travelX)
					{
						posX = travelX;
					}
					else
					{
						if (bounceDir == 1 && posX >= topLimit)
						{
							posX = topLimit;
							bounceDir = -1;
						}
						else if (bounceDir == -1 && posX <= bottomLimit)
						{
							posX = bottomLimit;
							bounceDir = 1;
						}
					}
				}
			}
			else
			{
				posX += bounceDir * GameConfig.spineSwingSpeed * remaining;
				// reverse the direction at the bounds.
				if (bounceDir == 1 && posX >= topLimit)
				{
					posX = topLimit;
					bounceDir = -1;
				}
				else if (bounceDir == -1 && posX <= bottomLimit)
				{
					posX = bottomLimit;
					bounceDir = 1;
				}
			}
		}
		else
		{
			// once the item is below the top of the screen,
			// start moving it.
			if (posY > 0)
			{
				// This latches, so vertical motion keeps going even if posY later falls back to 0
				// or below.
				if (!launched)
				{
					launched = true;
				}

				if (dirX != 0)
				{
					if (bounceDir != 0)
					{

						final float _distance = dirX * speed * remaining;
						travelX += _distance;
						posX += _distance;

						// reverse the direction once the item has
						// travelled its limit.
						if (Math.abs(travelX) > topLimit)
						{
							dirX *= -1;
							travelX = 0;
						}
					}
					else
					{
						// start moving on the next update.
						bounceDir = 2;

					}
				}

				// spin the item.
				if (spinDir != 0)
				{
					// Drift has no bound. It only feeds getRenderX and the bounds of types 12 and
					// 13.
					drift += spinDir * speed * remaining;
				}
			}

			// check if the object needs to move vertically upwards/downwards.
			if (launched && dirY != 0)
			{

				if (bounceDirY != 0)
				{
					// position towards limit.
					stepY = dirY * speedY * remaining;
					travelY += stepY;
					posY += stepY;

					// stop moving vertically once past maxY.
					if (posY > maxY)
					{
						// Nothing here sets dirY again, so vertical travel past maxY ends for
						// good.
						dirY = 0;
					}

					// Here bottomLimit is the vertical travel limit. With a non-negative limit,
					// the finished check passes only when travelY is below minus the limit, so a
					// finished item stops at the end of an upward leg.
					if (Math.abs(travelY) > bottomLimit)
					{
						// a finished item stops moving.
						if (finished && travelY < bottomLimit)
						{
							dirY = 0;

							if (dirX != 0)
							{
								dirX = 0;
							}
						}
						else
						{
							// change the direction once the item has moved
							// far enough in 1 direction.
							dirY *= -1;
							travelY = 0;
						}
					}
				}
				else
				{
					// start moving on the next update.
					bounceDirY = 2;
				}
			}

			// animate the sprite for type 0 items.
			if (type == 0)
			{
				// sprite exists only after setSpriteAnchor, so updating a type 0 item without it
				// throws.
				sprite.update();
			}

			// check if object needs increasing timer.
			if (kind == 6 || kind == 21)
			{
				// Kinds 6, 21 and 7 need setMeter before their first update.
				meter.increment();
			}
		}
	}

	/**
	 * Set the x and y rendering offset, this is from the top left corner.
	 * 
	 * @param aX
	 *            rendering offset/anchor x
	 * @param aY
	 *            rendering offset/anchor y
	 * @param dr
	 *            drift
	 */
	public final void setAnchor(final float aX, final float aY, final float dr)
	{
		anchorX = aX;
		anchorY = aY;
		drift = dr;
	}

	public final void setTopLane(final int lane)
	{
		this.lane = lane;
		// Lanes are counted inclusively, e.g. base lane 2 and top lane 4 give a span of 3.
		span = this.lane - baseLane + 1;
	}

	public final void setMeter(final OscillatingCounter meter)
	{
		this.meter = meter;
	}

	/**
	 * Reads kind, type, margin and bodyHeight, so those must be set first. A single coin flip sets
	 * the sign of both dirX and spinDir, so the two always agree.
	 */
	public final void randomizeMotion(final Random r, final float speed, final float speedY)
	{
		if (kind == 3 || kind == 5)
		{
			dirY = 1;

			// kind 5 also moves horizontally in a random direction.
			if (kind == 5)
			{
				if (r.nextInt(2) > 0)
				{
					dirX = 1;
				}
				else
				{
					dirX = -1;
				}
			}
		}
		else
		{
			if (r.nextInt(2) > 0)
			{
				if (kind == 26 || kind == 25 || kind == 29 || kind == 30 || kind == 2
						|| kind == 27 || kind == 28)
				{
					dirX = 1;
				}

				if (type == 12 || type == 13)
				{
					spinDir = 1;
					this.speed = speed;
				}
			}
			else
			{
				if (kind == 26 || kind == 25 || kind == 29 || kind == 30 || kind == 2
						|| kind == 27 || kind == 28)
				{
					dirX = -1;
				}

				if (type == 12 || type == 13)
				{
					spinDir = -1;
					this.speed = speed;
				}
			}
		}

		// randomise the horizontal travel limit.
		if (dirX != 0)
		{

			// The result lies from 2*margin to screenWidth, e.g. width 480 and margin 40 give
			// nextInt(401) + 80, so 80 to 480. nextInt throws once the bound truncates below 1,
			// roughly when 2*margin exceeds screenWidth.
			topLimit = r.nextInt((int) (1 + (Dimens.screenWidth - (margin * 2)))) + margin * 2;

			this.speed = speed;
		}

		if (dirY != 0)
		{
			// randomise the vertical travel limit.
			bottomLimit = (int) ((r.nextInt((int) (bodyHeight * 7.5))) + bodyHeight * 2.5);
			this.speedY = speedY;

			maxY = bottomLimit + Dimens.bottomPadding;
		}
	}

	public final float getPosY()
	{
		return posY;
	}

	public final void setPosX(final float posX)
	{
		this.posX = posX;

		// set the oscillation range around the start position.
		if (kind == 7)
		{
			// For kind 7 the limits become x bounds around the new position, e.g. range 30 at 100
			// gives 70 to 130. The swing home point also resets to this position.
			topLimit = GameConfig.spineSwingRange + posX;
			bottomLimit = posX - GameConfig.spineSwingRange;
			travelX = posX;
		}
	}

	public final void setBaseLane(final int baseLane)
	{
		this.baseLane = baseLane;
	}

	public final float getPosX()
	{
		return posX;
	}

	public final void setMargin(final float margin)
	{
		this.margin = margin;
	}

	public final void setFrame(final int frame)
	{
		this.frame = frame;
	}

	public final float getPrevY()
	{
		return prevY;
	}

	public final float getMargin()
	{
		return margin;
	}

	public final float getBodyHeight()
	{
		return bodyHeight;
	}

	public final void setBodyHeight(final float bodyHeight)
	{
		this.bodyHeight = bodyHeight;
	}

	public final void setType(final int type)
	{
		this.type = type;
	}

	public final void setBaseX(final float baseX)
	{
		this.baseX = baseX;
	}

	public final void setKind(final int kind)
	{
		this.kind = kind;
	}

	public final void setDirX(final int dirX)
	{
		this.dirX = dirX;
	}

	public final int getLane()
	{
		return lane;
	}

	public final void setDirY(final int dirY)
	{
		this.dirY = dirY;
	}

	public final float getSpan()
	{
		return span;
	}

	public final void setOverlayDir(final int spinDir)
	{
		this.spinDir = spinDir;
	}

	public final int getBaseLane()
	{
		return baseLane;
	}

	public final void setId(final int id)
	{
		this.id = id;
	}

	public final void resetSprite()
	{
		sprite.play();
	}

	public final void setBounceDir(final int bounceDir)
	{
		this.bounceDir = bounceDir;
	}

	/**
	 * Returns the x co-ordinate including the drift offset.
	 * 
	 * @return posX plus drift.
	 */
	public final float getRenderX()
	{
		return posX + drift;
	}

	/**
	 * Returns the y co-ordinate at which this item should be drawn.
	 * 
	 * @return posY drawing co-ordinate including adjustment for items with
	 *         different anchor position.
	 */
	public final float getScreenY()
	{
		float screenY = posY;

		if (type == 12 || type == 13 || type == 0 || type == 1 || type == 5 || type == 3
				|| type == 4 || type == 11)
		{
			// For these types the vertical adjustment subtracts anchorX and adds 5 unit sizes.
			// Type 2 only subtracts anchorX.
			screenY = posY - anchorX + 5.0F * Dimens.unitSize;

		}
		else if (type == 2)
		{
			screenY = posY - anchorX;
		}

		return screenY;
	}

	/**
	 * Returns the previous y co-ordinate with the same adjustment as
	 * getScreenY().
	 * 
	 * @return prevY drawing co-ordinate including adjustment for items with
	 *         different anchor position.
	 */
	public final float getScreenPrevY()
	{
		float renderPrevY = prevY;

		if (type == 12 || type == 13 || type == 0 || type == 1 || type == 5 || type == 3
				|| type == 4 || type == 11)
		{
			renderPrevY = prevY - anchorX + 5.0F * Dimens.unitSize;

		}
		else if (type == 2)
		{
			renderPrevY = prevY - anchorX;
		}

		return renderPrevY;
	}

	public final void setBounceDirY(final int bounceDirY)
	{
		this.bounceDirY = bounceDirY;
	}

	public final int getFrame()
	{
		return frame;
	}

	public final int getType()
	{
		return type;
	}

	public final float getOverlayOffset()
	{
		return drift;
	}

	public final float getAnchorX()
	{
		return anchorX;
	}

	public final float getAnchorY()
	{
		return anchorY;
	}

	public final int getKind()
	{
		return kind;
	}

	public final int getDirX()
	{
		return dirX;
	}

	public final int getDirY()
	{
		return dirY;
	}

	public final int getOverlayDir()
	{
		return spinDir;
	}

	public final AnimatedSprite getSprite()
	{
		return sprite;
	}

	public final OscillatingCounter getMeter()
	{
		return meter;
	}

	public final RectF getBounds()
	{
		float left;
		float top;
		float right;
		float bottom;

		// Kind 31 uses margin as its width and ignores the anchor.
		if (kind == 31)
		{
			left = posX;
			top = posY;
			right = left + margin;
			bottom = top + bodyHeight;
		}
		else
		{

			// The width comes from offsetY (anchorY for types 12 and 13, otherwise margin).
			// anchorX extends the height, not the width.
			float offsetX = anchorX;
			float offsetY;
			if (type == 12 || type == 13)
			{
				left = getRenderX();
				top = getScreenY();
				offsetY = anchorY;
			}
			else
			{
				left = posX;
				top = posY;
				offsetY = margin;

				// these types ignore the anchor offset.
				if (type == 0 || type == 1 || type == 2 || type == 5 || type == 3 || type == 4
						|| type == 11)
				{
					offsetX = 0;
				}
			}

			// Moving left pushes the left edge out by pushStep and keeps the right edge. Moving
			// right extends the right edge.
			switch (dirX)
			{
				case -1:
					left -= GameConfig.pushStep;
					right = GameConfig.pushStep + (offsetY + left);
					break;
				case 1:
					right = offsetY + left + GameConfig.pushStep;
					break;
				default:
					right = offsetY + left;
			}

			// Moving up shifts the whole box up by pushStep. Moving down extends the bottom.
			switch (dirY)
			{
				case -1:
					top -= GameConfig.pushStep;
					bottom = top + bodyHeight + offsetX;
					break;
				case 1:
					bottom = top + bodyHeight + offsetX + GameConfig.pushStep;
					break;
				default:
					bottom = top + bodyHeight + offsetX;
			}

		}
		// Every call allocates a new RectF.
		return new RectF(left, top, right, bottom);
	}

	/**
	 * Clears the type by setting it to -1.
	 */
	public final void clearType()
	{
		type = -1;
	}
}
