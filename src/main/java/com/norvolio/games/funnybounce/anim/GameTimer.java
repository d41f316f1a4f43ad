/*
 * Keeps a running total and the last step of time from the timestamps the caller passes to tick,
 * in whatever unit those timestamps use. pause stops accumulation, and resume restarts it from a
 * new timestamp.
 */
package com.norvolio.games.funnybounce.anim;

public final class GameTimer
{
    private long lastTime;
    private long lastDelta;
    private long total;
    private boolean paused;
    private boolean finished;
    private boolean accumulating;
    private float accumulated;
    private float threshold;
    private int counter;

    private GameTimer(boolean isPaused)
    {
        paused = isPaused;
        total = 0;
        lastTime = 0;
    }

    public GameTimer(boolean isPaused, byte unused)
    {
        this(isPaused);
        finished = false;
    }

    public final void reset()
    {
        total = 0;
        lastTime = 0;

        if (threshold > 0)
        {
            counter = 0;
            lastDelta = 0;
            accumulated = 0;
            accumulating = false;
        }
    }

    /**
     * Setting lastTime here keeps the paused interval out of the next delta.
     */
    public final void resume(long now)
    {
        paused = false;
        lastTime = now;
    }

    /**
     * A zero lastTime means no reference yet, so the first tick after construction or reset only
     * records now. Example: tick(100) then tick(116) gives delta 16 and total 16.
     */
    public final void tick(long now)
    {
        if (!paused)
        {
            if (lastTime != 0)
            {
                lastDelta = now - lastTime;
                total += lastDelta;

                if (accumulating)
                {
                    accumulated += lastDelta;
                }
            }

            lastTime = now;
        }
    }

    public final boolean isPaused()
    {
        return paused;
    }

    public final void pause()
    {
        paused = true;
    }

    public final long getTotal()
    {
        return total;
    }

    public final long getDelta()
    {
        return lastDelta;
    }

    public final void finish()
    {
        finished = true;
    }

    public final boolean isFinished()
    {
        return finished;
    }
}
