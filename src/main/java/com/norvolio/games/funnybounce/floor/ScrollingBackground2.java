package com.norvolio.games.funnybounce.floor;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Class for representing scrolling game backgrounds.
 */
public final class ScrollingBackground2
{
	/**
	 * Constructor
	 * 
	 * @param _speed
	 *            to scroll the backgrounds.
	 * @param _bitmap
	 *            the image to draw.
	 */
	private ScrollingBackground2(final float _speed, final Bitmap _bitmap)
	{
		image = _bitmap;
		height = _bitmap.getHeight();
		nextImage = null;
		this.speed = _speed;
	}
	
	public ScrollingBackground2(final int _posY, final float _speed, final Bitmap _bitmap)
	{
		this(_speed, _bitmap);
		shiftX = 0;
		offsetY = _posY;
	}

	/**
	 * Leaves image null and height 0, so setFirstBitmap or setBitmap must run before draw.
	 */
	public ScrollingBackground2(float _speed)
	{
		this.speed = _speed;
	}
	
	public final void finish()
	{
		finished = true;
	}

	/**
	 * Scrolls the image vertically.
	 * 
	 * @param _amount
	 *            the amount of time to scroll downwards.
	 */
	public final void scroll(final float _amount)
	{
		if (scrolling)
		{
			// The scroll is speed times _amount, e.g. speed 0.1 over 16 moves 1.6.
			offsetY += speed * _amount;
		}
	}

	public final void setBitmap(final Bitmap _image)
	{
		// The old current image moves below the new one. height becomes the new image's, so the
		// old image is drawn at offsetY plus the new height. Any earlier next image is dropped
		// here.
		nextImage = image;
		image = null;
		// set the reference of the current image to the image parameter.
		image = _image;
		height = image.getHeight();
	}

	/**
	 * Draws this background onto the specified canvas.
	 * 
	 * @param _canvas
	 *            the canvas on which to draw this background.
	 */
	public final void draw(final Canvas _canvas)
	{
		// draw both current and "next" image if it has been set.
		final int _offsetY = (int) offsetY;
		// The cast truncates toward zero, e.g. -2.7 draws at -2.
		_canvas.drawBitmap(image, shiftX, _offsetY, null);
		if (nextImage != null)
		{
			// the next image is drawn directly below the current image.
			_canvas.drawBitmap(nextImage, shiftX, _offsetY + height, null);
		}
	}

	/**
	 * Stops the image from scrolling.
	 */
	public final void stopScrolling()
	{
		// scroll does nothing until resetScroll, which also clears finished.
		scrolling = false;
	}

	public final void resetScroll()
	{
		scrolling = true;
		finished = false;
	}

	public final void setOffsetY(final float _offsetY)
	{
		this.offsetY = _offsetY;
	}

	public final void setSecondBitmap(final Bitmap nextImage)
	{
		this.nextImage = nextImage;
	}

	public final void setFirstBitmap(final Bitmap image)
	{
		this.image = image;
		height = this.image.getHeight();
	}

	public final boolean isScrolling()
	{
		return scrolling;
	}

	public final boolean isFinished()
	{
		return finished;
	}

	/**
	 * Gets the current background's top y co-ordinate.
	 * 
	 * @return offsetY
	 */
	public final float getOffsetY()
	{
		return offsetY;
	}

	/**
	 * Resets the shift of the background x position to 0.
	 */
	public final void resetShift()
	{
		shiftX = 0;
	}

	/**
	 * Recycles the images
	 */
	public final void recycle()
	{
		// A recycled bitmap can no longer be drawn, so draw must not follow this.
		if (image != null)
		{
			image.recycle();
		}

		if (nextImage != null)
		{
			nextImage.recycle();
		}
	}

	// y co-ordinate at which to draw the image (a value that will
	// scroll).
	private float offsetY;
	private boolean scrolling = true;
	private boolean finished = false;

	private float shiftX;
	private float speed;
	// The image that will be rendered.
	private Bitmap image;
	// height of the background image.
	private int height;
	// the image drawn below the current one.
	private Bitmap nextImage;
}
