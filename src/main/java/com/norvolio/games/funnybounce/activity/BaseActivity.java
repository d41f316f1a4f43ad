/*
 * Common base for the game's screens: each one is locked to portrait, sends the volume keys to the
 * music stream, and closes itself on the back key with an OK result instead of using the default
 * back handling.
 */
package com.norvolio.games.funnybounce.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

public abstract class BaseActivity extends Activity {
	@SuppressWarnings({"EmptyMethod", "UnusedDeclaration"})
	public final void setupAdBanner(View paramView) {
	}

	public void onConfigurationChanged(Configuration paramConfiguration) {
		super.onConfigurationChanged(paramConfiguration);
	}

	protected void onCreate(Bundle paramBundle) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Volume keys on every subclass screen adjust music playback volume rather than the
		// ringer.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		super.onCreate(paramBundle);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			bool = super.onKeyDown(keyCode, event);
		}
		return bool;
	}

	protected void onPause() {
		super.onPause();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
}
