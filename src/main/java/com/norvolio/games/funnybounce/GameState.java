/*
 * A process-wide game status singleton. state holds the current mode, where negative values mean
 * game over and 5 means paused, and listeners holds the GameTimer objects that pause, resume and
 * setStartTime are forwarded to. pause saves the prior state so that resume can restore it.
 */
package com.norvolio.games.funnybounce;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import com.norvolio.games.funnybounce.anim.GameTimer;

public final class GameState
{
  public static GameState instance = null;
  public boolean musicOn;
  public List listeners = new ArrayList();
  public int state;
  private int previousState;

  private GameState(SharedPreferences pref)
  {
    // Music defaults to on when no preference was saved.
    if(pref.getBoolean("musicStatus", true))
      musicOn = true;
    else
      musicOn = false;
  }

  public static void init(SharedPreferences pref)
  {
    if (instance == null) {
      instance = new GameState(pref);
    }
  }
  
  public final void resume(long currentTimeMs)
  {
    state = previousState;
    // Works on an array copy, so listeners added during the loop are not visited.
    GameTimer[] arr = (GameTimer[])listeners.toArray(new GameTimer[0]);
    for (GameTimer timer : arr) {
      timer.resume(currentTimeMs);     
    }
  }

  public final void addListener(GameTimer timer)
  {
    listeners.add(timer);
  }

  public final boolean isGameOver()
  {
    return state < 0;
  }

  public final void setStartTime(long currentTimeMs)
  {
    int i = 0;
    GameTimer[] arr = (GameTimer[])listeners.toArray(new GameTimer[0]);
    while (i < arr.length)
    {
      GameTimer timer = arr[i];
      timer.resume(currentTimeMs);
      timer.reset();
      i++;
    }
  }
  
  public final void saveAndExit(SharedPreferences pref)
  {
    pref.edit().putBoolean("musicStatus", musicOn).commit();
    // The music setting is committed synchronously first, because System.exit ends the process at
    // once.
    System.exit(0);
  }

  public final boolean isPaused()
  {
    return 5 == state;
  }

  public final void pause()
  {
    GameTimer[] arr = (GameTimer[])listeners.toArray(new GameTimer[0]);
    for (int i = 0; i < arr.length; i++) {
      GameTimer timer = arr[i];
      timer.pause();
    }

    // Calling pause twice before resume stores 5 here, so resume would leave the game paused.
    previousState = state;
    state = 5;
  }
}
