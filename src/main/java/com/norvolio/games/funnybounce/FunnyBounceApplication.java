/*
 * Initializes the ScoreloopManagerSingleton with GameConfig.scoreloopGameKey when the application
 * process starts, before any activity is created.
 */
package com.norvolio.games.funnybounce;

import android.app.Application;

import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

public class FunnyBounceApplication extends Application
{
  @Override
  public void onCreate()
  {
    super.onCreate();
    ScoreloopManagerSingleton.init(this, GameConfig.scoreloopGameKey);
  }
}
