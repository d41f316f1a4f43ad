package com.norvolio.games.funnybounce.activity;

import android.app.Activity;
import android.content.res.Configuration;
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
		setRequestedOrientation(1);
		setVolumeControlStream(3);
		super.onCreate(paramBundle);
	}

	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
		boolean bool = true;
		if (paramInt == 4) {
			setResult(-1);
			finish();
		} else if (paramInt == 3) {
			setResult(0);
			finish();
		} else {
			bool = super.onKeyDown(paramInt, paramKeyEvent);
		}
		return bool;
	}

	protected void onPause() {
		super.onPause();
		setRequestedOrientation(1);
	}
}
