/*
 * Draws the game screen repeatedly on a surface at a capped frame rate until setRunning(false).
 * Each pass locks the canvas, has the screen render into it, posts it, and then sleeps for
 * whatever is left of the frame budget.
 */
package com.norvolio.games.funnybounce;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import com.norvolio.games.funnybounce.screens.GamePlayScreen;

public final class RenderThread extends Thread
{
  /**
   * volatile so that a stop requested from another thread is seen by the loop.
   */
  private volatile boolean running;
  private int fps = 100;
  private int frameTimeMs = 1000 / fps;
  private SurfaceHolder holder;
  private GamePlayScreen screen;

  public RenderThread(SurfaceHolder holder, GamePlayScreen screen)
  {
    this.holder = holder;
    this.screen = screen;
  }

  public final void setFps(int fps)
  {
    // Rates above 100 are capped: setFps(30) gives 33 ms frames, and setFps(200) gives 10 ms.
    this.fps = fps > 100 ? 100 : fps;
    frameTimeMs = (1000 / this.fps);
  }

  public final void setRunning(boolean r)
  {
    running = r;
  }

  @Override
  public final void run()
  {
    while (running)
    {
      long oldTime = System.currentTimeMillis();
      // lockCanvas returns null when the surface is not available; that frame is skipped but still
      // paced.
      Canvas canvas = holder.lockCanvas();
      if (canvas != null)
      {
        screen.render(canvas);
        holder.unlockCanvasAndPost(canvas);
      }
      // With a 10 ms budget and 4 ms of drawing, it sleeps 6 ms; a slow frame gets no sleep.
      // Interrupts are ignored, so only running ends the loop.
      int sleepTime = (int)(frameTimeMs - (System.currentTimeMillis() - oldTime));
      if (sleepTime > 0)
      {
        try
        {
          Thread.sleep(sleepTime);
        }
        catch (InterruptedException e)
        {
        }
      }
    }
  }
}
