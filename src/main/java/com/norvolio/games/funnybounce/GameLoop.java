/*
 * A thread that calls GamePlayScreen.update at a fixed rate until setRunning(false), sleeping
 * through whatever time remains in each frame.
 */
package com.norvolio.games.funnybounce;

import com.norvolio.games.funnybounce.screens.GamePlayScreen;

public final class GameLoop extends Thread
{
  private volatile boolean running;
  private int fps = 100;
  private int frameTimeMs = 1000 / fps;
  private GamePlayScreen screen;

  public GameLoop(GamePlayScreen screen)
  {
    this.screen = screen;
  }

  public final void setFps(int fps)
  {
    // Caps the rate at 100 frames per second; 30 gives a 33 ms frame because of integer division.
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
    // When the game state is -3 at start, the thread returns without running any frame.
    if (GameState.instance.state != -3)
    	while (running)
        {
          long oldTime = System.currentTimeMillis();
          screen.update(oldTime);
          long timeTaken = System.currentTimeMillis() - oldTime;
          int sleepTime = (int)(frameTimeMs - timeTaken);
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
