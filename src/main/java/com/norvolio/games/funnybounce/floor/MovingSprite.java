package com.norvolio.games.funnybounce.floor;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.norvolio.games.funnybounce.GameState;
import com.norvolio.games.funnybounce.anim.AnimatedSprite;
import com.norvolio.games.funnybounce.anim.GameTimer;

/**
 * Class for representing an animated sprite that moves over time.
 * 
 */

public final class MovingSprite
{

	/**
	 * Contructor for MovingSprite class.
	 * 
	 * @param _sheet
	 *            the sprite sheet to be animated.
	 * @param _x
	 *            the x co-ordinate at which to draw this sprite.
	 * @param _y
	 *            the y co-ordinate at which to draw this sprite.
	 * @param _columns
	 *            the number of columns in the sprite sheet.
	 * @param _frameCount
	 *            the number of frames in the sprite sheet.
	 * @param _ticksPerFrame
	 *            how many updates each frame is shown for.
	 * @param _loop
	 *            whether or not to loop this animation
	 * @param _duration
	 *            how long to play for.
	 * @param _speedX
	 *            the horizontal speed.
	 * @param _speedY
	 *            the vertical speed.
	 */
	public MovingSprite(final Bitmap _sheet, final float _x, final float _y, final int _columns,
			final int _frameCount, final int _ticksPerFrame, final boolean _loop, final int _duration,
			final float _speedX, final float _speedY)
	{
		// initialise the sprite.
		sheet = new AnimatedSprite(_sheet, _columns, _frameCount, _ticksPerFrame, _loop, true);

		// create the timer
		timer = new GameTimer(false, (byte) 0);

		// add the timer to the game timers.
		GameState.instance.addListener(timer);

		// set how long to play the animation for.
		duration = _duration;
		x = _x;
		y = _y;
		// Positions are recomputed from these start values. So setX and setY only hold until the
		// next unpaused update with a running timer.
		startPosY = _y;
		startPosX = _x;
		speedX = _speedX;
		speedY = _speedY;
		ticksPerFrame = _ticksPerFrame;
	}

	public final float getY()
	{
		return y;
	}

	/**
	 * Draw animated sprite at its current animation frame.
	 * 
	 * @param _canvas
	 *            the canvas on which to draw the sprite.
	 */
	public final void draw(final Canvas _canvas)
	{
		sheet.draw(_canvas, x, y);
	}

	/**
	 * Update the animation.
	 * 
	 * @param _paused
	 *            whether or not the game is paused.
	 */
	public final void update(final boolean _paused)
	{
		// make the sprite move if not paused.
		if (!_paused)
		{
			// Position is absolute from the total timer time rather than stepped, e.g. speedY 200
			// after a total of 1500 gives startPosY + 300.
			long _totalElapsed = timer.getTotal();

			// stop playing the animation if it has finished.
			if (_totalElapsed > duration)
			{
				timer.finish();
				return;
			}

			// update the position unless the timer is paused.
			if (!timer.isPaused())
			{
				y = startPosY + speedY / 1000f * _totalElapsed;
			}

			if (!timer.isPaused())
			{
				x = _totalElapsed * (speedX / 1000f) + startPosX;
			}
		}

		// update the sprite regardless.
		sheet.update();
	}

	public final void setY(final float y)
	{
		this.y = y;
	}

	public final boolean isFinished()
	{
		return timer.isFinished();
	}

	public final void setX(final float x)
	{
		this.x = x;
	}

	public final int getTicksPerFrame()
	{
		return ticksPerFrame;
	}

	/**
	 * Fast-forwards the sprite animation.
	 */
	public final void fastForward()
	{
		sheet.fastForward();
	}

	private AnimatedSprite sheet;
	private GameTimer timer;
	private int duration;
	private float y;
	private float x;
	private int ticksPerFrame;
	private float startPosX;
	private float startPosY;
	private float speedX;
	private float speedY;
}
