/*
 * Hosts the game surface and routes the results of the screens it opens back into the shared
 * GameState. The pause button and loss of window focus pause the game, and back opens the quit
 * confirmation. onActivityResult switches on the request code: 1 (pause: OK resumes), 3 (OK resets
 * the screen, canceled opens the menu as 4), 4 (menu: canceled resets, OK releases the screen and
 * saves and exits), and 5 (quit: OK opens the menu, canceled resumes). pausedByFocusLoss ensures
 * that regaining focus resumes only a pause that focus loss caused.
 */
package com.norvolio.games.funnybounce.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvolio.common.Dimens;
import com.norvolio.games.funnybounce.GameConfig;
import com.norvolio.games.funnybounce.GameState;
import com.norvolio.games.funnybounce.SoundManager;
import com.norvolio.games.funnybounce.screens.GamePlayScreen;
import com.prilalia.fengkjump.R;

public class GamePlayActivity extends BaseActivity implements View.OnClickListener {
	
	private GamePlayScreen gameScreen;
	private ImageButton musicButton;
	private ImageButton pauseButton;
	/**
	 * True only while the current pause came from onWindowFocusChanged; any other pause leaves it
	 * false.
	 */
	private boolean pausedByFocusLoss = false;
	
	/**
	 * Decodes and scales a fresh bitmap on every call, choosing it from the shared musicOn flag.
	 */
	private void updateMusicIcon() {
		Resources resources = getResources();
		if (GameState.instance.musicOn) {
			musicButton.setImageDrawable(
					new BitmapDrawable(resources, Dimens.scaleBitmap(
							BitmapFactory.decodeResource(resources, R.drawable.button_music))));
		} else {
			musicButton.setImageDrawable(
					new BitmapDrawable(resources, Dimens.scaleBitmap(
							BitmapFactory.decodeResource(resources, R.drawable.button_music_off))));
		}
	}
	
	public final void updateScreenOffset (){
		// The usable height is the screen height minus the ball radius.
		gameScreen.setScreenHeight( Dimens.screenHeight - GameConfig.ballRadius );
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				GameState.instance.resume(System.currentTimeMillis());
			}
		} else if (requestCode == 3) {
			if (resultCode == RESULT_OK) {
				gameScreen.reset(this);
			} else if (resultCode == RESULT_CANCELED) {
				Intent intent = new Intent(this, GameMenuActivity.class);
				intent.putExtra("played", true);
				startActivityForResult(intent, 4);
			}
		} else if (requestCode == 4) {
			if (resultCode == RESULT_CANCELED) {
				gameScreen.reset(this);
			} else if (resultCode == RESULT_OK) {
				gameScreen.release();
				GameState.instance.saveAndExit(getSharedPreferences("funnybounce", MODE_PRIVATE));
			}
		} else if (requestCode == 5) {
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(this, GameMenuActivity.class);
				intent.putExtra("played", true);
				startActivityForResult(intent, 4);				
				// Marks GameState as -1 after the menu has been started as request 4.
				GameState.instance.state = -1;
			} else if (resultCode == RESULT_CANCELED) {
				GameState.instance.resume(System.currentTimeMillis());
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view == musicButton) {
			GameState.instance.musicOn = !GameState.instance.musicOn;
			// Turning music off silences sounds 1 and 2 at once; turning it on does not restart
			// them here.
			if (!GameState.instance.musicOn) {
				SoundManager.pauseSound(1);
				SoundManager.pauseSound(2);
			}
			updateMusicIcon();
		} else if (view == pauseButton) {
			// No pause while state is 1 or while already paused, so a second pause screen is never
			// stacked.
			boolean blockedState = (1 == GameState.instance.state);
			if (!blockedState && !GameState.instance.isPaused()) {
				GameState.instance.pause();
				startActivityForResult(new Intent(this, GamePauseActivity.class), 1);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gameplayscreen);		
		findViewById(R.id.adView);
		gameScreen = (GamePlayScreen)findViewById(R.id.gameplaysurfaceview);
		// Only an extra of exactly 1 sets notDead; a missing extra reads as 0 and leaves the field
		// unchanged.
		if (getIntent().getIntExtra("notDead", 0) == 1) {
			gameScreen.notDead = true;
		}

		SoundManager.pauseSound(0);
		TextView score = (TextView) findViewById(R.id.txtHighestScore);
		score.setTextColor(Color.WHITE);
		ImageView gloden = (ImageView) findViewById(R.id.ivGloden);
		
		// The surface view receives the score text and the gloden image to update itself.
		gameScreen.bindViews(score, gloden);

		musicButton = (ImageButton)findViewById(R.id.bMusic);
		musicButton.setOnClickListener(this);
		pauseButton = (ImageButton)findViewById(R.id.bPause);
		pauseButton.setOnClickListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handled = true;
			// Only state 2 is paused here; the quit screen opens in any state.
			if (GameState.instance.state == 2) {
				GameState.instance.pause();
			}
			startActivityForResult(new Intent(this, GameQuitConfirmationActivity.class), 5);
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	@Override
	public void onWindowFocusChanged (boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		// For example, the pause button pauses before the pause screen takes focus, so the flag
		// stays false and regaining focus does not resume; only an OK result for request 1 resumes
		// then.
		if (hasFocus) {
			if (GameState.instance.isPaused() && pausedByFocusLoss) {
				pausedByFocusLoss = false;
				GameState.instance.resume(System.currentTimeMillis());
			}
			// Refreshed on every focus return because the pause screen may have toggled musicOn.
			updateMusicIcon();
		} else if (!GameState.instance.isGameOver() && !GameState.instance.isPaused()) {
			pausedByFocusLoss = true;
			GameState.instance.pause();
		}
	}
}
