/*
 * Plays a frame animation from a horizontal strip of equal-width cells. While playing, each update
 * call moves srcRect to the current cell. draw copies that cell of the scaled sheet to the canvas,
 * so it shows whatever the last update chose.
 */
package com.norvolio.games.funnybounce.anim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public final class AnimatedSprite
{
    private Bitmap sheet;

    private int frameCount;
    private int frameIndex;
    private int frameTicks;
    private int ticksPerFrame;
    private int frameWidth;
    private int frameHeight;
    private boolean highlighted;
    private boolean playing;
    private boolean looping;
    private Rect srcRect;

    /**
     * The cell width is the whole-number quotient of the bitmap width by columns, and the sheet is
     * rescaled to exactly that many cells. Example: 100 px wide with 3 columns gives 33 px cells
     * and a 99 px sheet.
     */
    public AnimatedSprite(Bitmap bitmap, int columns, int count, int ticks, boolean loop, boolean start)
    {
        this(bitmap, columns, count, bitmap.getWidth() / columns, bitmap.getHeight());
        ticksPerFrame = ticks;
        looping = loop;
        playing = start;
    }

    private AnimatedSprite(Bitmap bitmap, int columns, int count, int cellWidth, int newHeight)
    {
        sheet = Bitmap.createScaledBitmap(bitmap, columns * cellWidth, newHeight, true);
        frameCount = count;
        frameWidth = sheet.getWidth() / columns;
        frameHeight = sheet.getHeight();
        srcRect = new Rect(0, 0, frameWidth, frameHeight);
        highlighted = false;
        frameTicks = 0;
        frameIndex = 0;

        if (srcRect != null)
        {
            // frameIndex is 0 here, so this rebuilds the same first-cell rectangle.
            srcRect = new Rect(frameIndex * frameWidth, 0, srcRect.left + frameWidth, frameHeight);
        }
    }

    public final void play()
    {
        playing = true;
    }

    public final void draw(Canvas canvas, float x, float y)
    {
        canvas.drawBitmap(sheet, srcRect, new RectF(x, y, x + frameWidth, y + frameHeight), null);

        // Highlight mode also draws the whole sheet at (20, 150) and tints the current cell green
        // at 50 out of 255 alpha.
        if (highlighted)
        {
            canvas.drawBitmap(sheet, 20, 150, null);
            Paint paint = new Paint();
            paint.setARGB(50, 0, 255, 0);
            canvas.drawRect(20 + (frameIndex * frameWidth),
                            150,
                            20 + (frameIndex * frameWidth) + frameWidth,
                            150 + frameHeight,
                            paint);
        }
    }

    /**
     * While stopped, the source snaps back to the first cell but frameIndex is kept. While
     * playing, a frame lasts ticksPerFrame + 1 updates, e.g. ticks 2 means three updates per
     * frame. A non-looping animation holds its last frame.
     */
    public final void update()
    {
        if (!playing)
        {
            if (srcRect != null)
            {
                srcRect.left = 0;
                srcRect.right = frameWidth;
            }
        }
        else
        {
            frameTicks++;

            if (frameTicks > ticksPerFrame)
            {
                frameTicks = 0;
                frameIndex++;
            }

            if (frameIndex >= frameCount)
            {
                if (looping)
                {
                    frameIndex = 0;
                }
                else
                {
                    frameIndex = frameCount - 1;
                }
            }

            if (srcRect != null)
            {
                srcRect.left = frameIndex * frameWidth;
                srcRect.right = srcRect.left + frameWidth;
            }
        }
    }

    /**
     * At three ticks per frame, each frame shows for four updates.
     */
    public final void fastForward()
    {
        ticksPerFrame = 3;
    }
}
