/*
 * Holds an integer level between 0 and maxLevel. advance swings the level up and down over timed
 * phases, and increment counts it upward. A positive cycleLength slows both, so the level steps
 * only every few calls. In advance, elapsed is compared with holdTime and returnTime to decide
 * when the direction switches.
 */
package com.norvolio.games.funnybounce.anim;

public final class OscillatingCounter
{
    private int level;
    private int cycleLength;
    private int holdTime;
    private int returnTime;
    private int elapsed;
    private int maxLevel;
    private int cycleCount;
    private boolean rising;
    private boolean active;
    private boolean finished = true;
    private boolean looping;

    public OscillatingCounter(int max, int holdMs, int returnMs)
    {
        holdTime = holdMs;
        returnTime = returnMs;
        maxLevel = max;
        cycleLength = 2;
        active = true;
        level = 0;
        rising = true;
    }

    /**
     * This form loops in increment and leaves rising false, so advance starts falling unless
     * setRising is called; holdTime and returnTime stay 0.
     */
    public OscillatingCounter(int max, int cycle, boolean start)
     {
         maxLevel = max;
         cycleLength = cycle;
         looping = true;
         active = start;
         level = 0;
     }

    public final void reset()
    {
        active = true;
        level = 0;
        elapsed = 0;
    }

    /**
     * The float is added to an int field, so each call drops its fraction: 10 plus 16.7 becomes
     * 26. With cycleLength 2 and cycleCount starting at 0, the level steps on calls 4, 7, 10 and
     * so on. The phase flips on the first call whose total exceeds the hold or return time, and
     * elapsed then restarts at 0.
     */
    public final void advance(float elapsed)
    {
        if (!active)
        {
            return;
        }

        this.elapsed += elapsed;

        if (cycleLength > 0)
        {
            if (rising)
            {
                if (cycleCount > cycleLength)
                {
                    cycleCount = 0;

                    if (++level > maxLevel)
                    {
                        level = maxLevel;
                        cycleCount = 0;
                    }
                }

                if (this.elapsed > holdTime)
                {
                    rising = false;
                    this.elapsed = 0;
                }
            }
            else
            {
                if (cycleCount > cycleLength)
                {
                    cycleCount = 0;

                    if (--level < 0)
                    {
                        level = 0;
                        cycleCount = 0;
                    }
                }

                if (this.elapsed > returnTime)
                {
                    rising = true;
                    this.elapsed = 0;
                }
            }

            cycleCount++;
        }
        else
        {
            if (rising)
            {
                if (++level > maxLevel)
                {
                    level = maxLevel;
                }

                if (this.elapsed > holdTime)
                {
                    rising = false;
                    this.elapsed = 0;
                }
            }
            else
            {
                if (--level < 0)
                {
                    level = 0;
                }

                if (this.elapsed > returnTime)
                {
                    rising = true;
                    this.elapsed = 0;
                }
            }
        }
    }

    public final void setElapsed(int elapsedTime)
    {
        elapsed = elapsedTime;
    }

    public final void setRising(boolean value)
    {
        rising = value;
    }

    /**
     * Steps in one direction only. Past maxLevel, the level wraps to 0 when looping and otherwise
     * stays at maxLevel. cycleCount gates the steps as it does in advance.
     */
    public final void increment()
    {
        if (!active)
        {
            return;
        }

        if (cycleLength > 0)
        {
            if (cycleCount > cycleLength)
            {
                cycleCount = 0;

                if (++level > maxLevel)
                {
                    if (looping)
                    {
                        level = 0;
                        finished = false;
                        cycleCount = 0;
                    }
                    else
                    {
                        level = maxLevel;
                    }
                }
            }

            cycleCount++;
        }
        else
        {
            if (++level > maxLevel)
            {
                if (looping)
                {
                    level = 0;
                    finished = false;
                }
                else
                {
                    level = maxLevel;
                }
            }
        }
    }

    public final int getLevel()
    {
        return level;
    }

    /**
     * Time left in the current phase, or 0 or less once elapsed reaches the limit. Example: rising
     * with holdTime 500 and elapsed 120 gives 380.
     */
    public final int getRemaining()
    {
        return rising ? holdTime - elapsed : returnTime - elapsed;
    }

    public final int getElapsed()
    {
        return elapsed;
    }

    public final boolean isRising()
    {
        return rising;
    }
}
