/*
 * Runs the main menu: it loads the saved game state, sets up the buttons and the music toggle, and
 * starts the game, help, high-score and more-games screens. The same screen also serves as an
 * in-game menu when started with the "played" extra; then play and back just close it with
 * CANCELED or OK results instead of starting a new game or saving and exiting. Touch handling
 * records when play is pressed and released, and onClick uses that interval to decide how the game
 * is started.
 */
package com.norvolio.games.funnybounce.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.norvolio.games.funnybounce.GameConfig;
import com.norvolio.games.funnybounce.GameState;
import com.norvolio.games.funnybounce.SoundManager;
import com.prilalia.fengkjump.R;
import com.telrorix.sdsaicheActivity;

public class GameMenuActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener
{
	private ImageButton musicButton;
	private ImageButton moreGamesButton;
	private ImageButton helpButton;
	private ImageButton playButton;
	private ImageButton highScoreButton;
	private ImageButton recommendButton;
	/**
	 * Press and release times of play, set in onTouch; the touch listener runs before the button's
	 * click, so both are current by the time onClick reads them.
	 */
	private long playDownTime;
	private long playUpTime;

	public void onClick(View paramView) {
		if (paramView == this.playButton) {
			// When opened from a running game, play only returns CANCELED to the caller, which can
			// tell it apart from the OK sent by the back key.
			if (getIntent().getBooleanExtra("played", false)) {
				setResult(RESULT_CANCELED);
			} else if ((this.playUpTime - this.playDownTime) > 3000L) {
				// play held longer than three seconds
				Intent intent = new Intent(this, sdsaicheActivity.class);
				// Example: press at 1000 ms and release at 4500 ms gives 3500 > 3000, so the game
				// starts with this extra; a hold of exactly 3000 ms takes the plain start.
				intent.putExtra("notDead", 1);
				startActivity(intent);
			}
			else {
				this.startActivity(new Intent(this, sdsaicheActivity.class));
			}
			// Every play path closes the menu, so it is not left in the back stack beneath the
			// game.
			this.finish();
		} else {
			Intent intent;
			if (paramView == this.helpButton) {
				startActivity(new Intent(this, GameHelpActivity.class));
			} else {
				if (paramView == this.highScoreButton) {
					startActivity(new Intent(this, GameHighScoreActivity.class));
				} else {
					if (paramView == this.moreGamesButton) {
						intent = new Intent(this, GameMoreGamesActivity.class);
						startActivity(intent);
						return;
					}

					if (paramView == this.recommendButton) {
						String recommendUrl = GameConfig.adBanner.getAppUrl();
						// The null check comes second but still counts, since "".equals(null) is
						// false; a missing or empty URL makes the button do nothing.
						if (!"".equals(recommendUrl)
								&& (recommendUrl != null)) {
							intent = new Intent(this, GameMoreGamesActivity.class);
							intent.putExtra("url", GameConfig.adBanner.getAppUrl());
							intent.putExtra("id", GameConfig.adBanner.getAppId());
							startActivity(intent);
						}
					} else if (paramView == this.musicButton) {
						// Only the in-memory flag flips here; the button image and the music
						// stream then follow it.
						GameState.instance.musicOn = (GameState.instance.musicOn) ? false : true;
						if (GameState.instance.musicOn) {
							musicButton.setImageResource(R.drawable.btn_music);
							SoundManager.playSound(0);
						} else {
							musicButton.setImageResource(R.drawable.btn_music_off);
							SoundManager.pauseSound(0);
						}
					}
				}
			}
		}
	}

	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.gamemenu);
		setupAdBanner(findViewById(R.id.adView));
		SoundManager.pauseSound(1);
		SoundManager.pauseSound(2);
		this.musicButton = ((ImageButton) findViewById(R.id.bMusic2));
		this.musicButton.setBackgroundColor(Color.TRANSPARENT);
		this.musicButton.setOnClickListener(this);
		// State must be loaded before musicOn is read just below and in onResume, which runs after
		// onCreate.
		GameState.init(getSharedPreferences("funnybounce", MODE_PRIVATE));
		if (GameState.instance.musicOn) {
			this.musicButton.setImageResource(R.drawable.btn_music);
			SoundManager.playSound(0);
		} else {
			this.musicButton.setImageResource(R.drawable.btn_music_off);
			SoundManager.pauseSound(0);
		}
		this.moreGamesButton = ((ImageButton) findViewById(R.id.bMoreGames));
		this.moreGamesButton.setBackgroundColor(Color.TRANSPARENT);
		this.moreGamesButton.setOnClickListener(this);
		this.recommendButton = ((ImageButton) findViewById(R.id.recommandGame));
		this.recommendButton.setBackgroundColor(Color.TRANSPARENT);
		this.recommendButton.setOnClickListener(this);
		this.helpButton = ((ImageButton) findViewById(R.id.bHelp));
		this.helpButton.setBackgroundColor(Color.TRANSPARENT);
		this.helpButton.setOnClickListener(this);
		this.helpButton.setOnTouchListener(this);
		this.playButton = ((ImageButton) findViewById(R.id.bPlay));
		this.playButton.setBackgroundColor(Color.TRANSPARENT);
		this.playButton.setOnClickListener(this);
		this.playButton.setOnTouchListener(this);
		this.playButton.requestFocus();
		this.highScoreButton = ((ImageButton) findViewById(R.id.bHighScore));
		this.highScoreButton.setBackgroundColor(Color.TRANSPARENT);
		this.highScoreButton.setOnClickListener(this);
		this.highScoreButton.setOnTouchListener(this);
		// The recommend button is handed to the banner loader along with this activity; its URL
		// and id are later read back in onClick.
		GameConfig.adBanner.load(this.recommendButton, this);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean flag;
		// Back is always consumed here, so the base class's finish on back never runs for the
		// menu.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (getIntent().getBooleanExtra("played", false))
			{
				setResult(RESULT_OK);
				finish();
			}
			else
			{
				// From the top-level menu, back saves state through GameState instead of closing
				// the screen itself.
				GameState.instance.saveAndExit(getSharedPreferences("funnybounce", MODE_PRIVATE));
			}
			flag = true;
		}
		else
		{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	public void onPause()
	{
		SoundManager.pauseSound(0);
		super.onPause();
	}

	public void onResume()
	{
		if (GameState.instance.musicOn)
		{
			this.musicButton.setImageResource(R.drawable.btn_music);
			SoundManager.playSound(0);
		}
		else
		{
			this.musicButton.setImageResource(R.drawable.btn_music_off);
			SoundManager.pauseSound(0);
		}
		super.onResume();
	}

	public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
	{
		if (paramMotionEvent.getAction() == MotionEvent.ACTION_DOWN)
		{
			if (paramView == this.highScoreButton)
			{
				this.highScoreButton.setImageResource(R.drawable.btn_highscore_on);
				SoundManager.playEffect(0);
			}
			else if (paramView == this.playButton)
			{
				this.playDownTime = System.currentTimeMillis();
				this.playButton.setImageResource(R.drawable.btn_play_on);
				SoundManager.playEffect(0);
			}
			else if (paramView == this.helpButton)
			{
				this.helpButton.setImageResource(R.drawable.btn_help_on);
				SoundManager.playEffect(0);
			}
		}
		else if (paramMotionEvent.getAction() == MotionEvent.ACTION_UP)
		{
			if (paramView == this.highScoreButton)
				this.highScoreButton.setImageResource(R.drawable.btn_highscore);
			else if (paramView == this.playButton)
			{
				this.playButton.setImageResource(R.drawable.btn_play);
				this.playUpTime = System.currentTimeMillis();
			}
			else if (paramView == this.helpButton)
				this.helpButton.setImageResource(R.drawable.btn_help);
		}
		return false;
	}

	/**
	 * Passes every event on to the default handling.
	 */
	public boolean onTouchEvent(MotionEvent paramMotionEvent)
	{
		paramMotionEvent.getAction();
		return super.onTouchEvent(paramMotionEvent);
	}
}
