/*
 * Shows the startup screen: it fills the shared Dimens and GameConfig scaling values from the
 * display size, creates the ad banner and GameState, updates launch counters in the "funnybounce"
 * preferences, and initializes assets and sound. Two seconds later LaunchMenuTask opens the menu.
 * Later screens read Dimens, GameState and SoundManager, so this setup has to finish in onCreate
 * before the hand-off.
 */
package com.norvolio.games.funnybounce.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.norvolio.common.AdBanner;
import com.norvolio.common.Dimens;
import com.norvolio.games.funnybounce.GameAssets;
import com.norvolio.games.funnybounce.GameConfig;
import com.norvolio.games.funnybounce.GameState;
import com.norvolio.games.funnybounce.SoundManager;
import com.prilalia.fengkjump.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LoadingActivity extends Activity {

	/**
	 * Posts the delayed hand-off; onDestroy clears it so the menu is not started after this screen
	 * is gone.
	 */
	private Handler uiHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, which comes later in this
		// method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Forces portrait values, so width is the shorter side: a reported 800x480 becomes width
		// 480 and height 800.
		if (metrics.widthPixels > metrics.heightPixels) {
			Dimens.screenWidth = metrics.heightPixels;
			Dimens.screenHeight = metrics.widthPixels;
		} else {
			Dimens.screenWidth = metrics.widthPixels;
			Dimens.screenHeight = metrics.heightPixels;
		}

		// Picks a 320x480 or 480x800 base layout: for a 480x854 screen the second applies, giving
		// scaleX 1.0 and scaleY 854/800 = 1.0675.
		if (Dimens.screenHeight <= 480) {
			Dimens.resolution = "480320";
			Dimens.scaleY = Dimens.screenHeight / 480f;
			Dimens.scaleX = Dimens.screenWidth / 320f;
		} else {
			Dimens.resolution = "800480";
			Dimens.scaleX = Dimens.screenWidth / 480f;
			Dimens.scaleY = Dimens.screenHeight / 800f;
		}

		Dimens.widthScale320 = Dimens.screenWidth / 320f;
		Dimens.heightScale480 = Dimens.screenHeight / 480f;
		Dimens.widthScale480 = Dimens.screenWidth / 480f;
		Dimens.heightScale800 = Dimens.screenHeight / 800f;
		Dimens.themeFolder = Dimens.resolution;
		// The chained assignment gives all five of these fields the value of scaleX.
		Dimens.scale = Dimens.assetScale = Dimens.unitSize = Dimens.density = Dimens.scaleX;
		Dimens.densityScale = Dimens.widthScale320;
		Dimens.screenScale = Dimens.heightScale480;
		Dimens.widthScale = Dimens.widthScale480;
		Dimens.heightScale = Dimens.heightScale800;
		Dimens.unitPx = Dimens.bottomPadding = Dimens.screenHeight;
		// Called after Dimens is filled, since it scales the game settings for this screen.
		GameConfig.scaleForScreen();

		GameConfig.adBanner = new AdBanner("pause",
				"FunnyBounce", getSharedPreferences("funnybounce",
						MODE_PRIVATE));

		GameState.init(getSharedPreferences("funnybounce", MODE_PRIVATE));

		SharedPreferences naSettings = getSharedPreferences("funnybounce",
				MODE_PRIVATE);
		// For example, with today's date already stored, the daily count goes up by one; on
		// another day it restarts at 1. On the first launch the date defaults to today, so the
		// counts become 1 and 1.
		int startTimes = naSettings.getInt("appStartTimes", 0);
		int startDayTimes = naSettings.getInt("appDayStartTimes", 0);
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		String tempDay = sf.format(new Date());
		startTimes++;
		String day = naSettings.getString("date", tempDay);
		if (day.equals(tempDay)) {
			startDayTimes++;
		} else {
			startDayTimes = 1;
		}
		SharedPreferences.Editor editor = naSettings.edit();
		editor.putInt("appStartTimes", startTimes);
		editor.putInt("appDayStartTimes", startDayTimes);
		editor.putString("date", tempDay);
		editor.commit();

		setContentView(R.layout.firstloading);

		GameAssets.init(getApplicationContext());
		SoundManager.init(this);

		// Runs the hand-off 2000 ms later on the UI thread.
		uiHandler.postDelayed(new LaunchMenuTask(this), 2000);
	}

	@Override
	protected void onDestroy() {
		uiHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
