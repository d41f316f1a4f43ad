/*
 * Shows the pause overlay: on creation it pauses sounds 1 and 2, remembers which of them were
 * playing, and shows the music toggle matching GameState.instance.musicOn. Resume restarts only
 * the remembered sounds, returns RESULT_OK and closes. The music button flips the shared flag and
 * swaps between two icons built once in onCreate. Touch handling only gives the resume button a
 * pressed image and a click sound.
 */
package com.norvolio.games.funnybounce.activity;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.norvolio.common.Dimens;
import com.norvolio.games.funnybounce.GameState;
import com.norvolio.games.funnybounce.SoundManager;
import com.prilalia.fengkjump.R;

public class GamePauseActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	
	/**
	 * Hold the values pauseSound returned in onCreate; onClick restarts a sound only when its flag
	 * is true.
	 */
	private boolean balloonWasPlaying = false;
	private boolean tornadoWasPlaying = false;
	private ImageButton musicButton;
	private BitmapDrawable musicOnDrawable;
	private BitmapDrawable musicOffDrawable;
	private ImageButton resumeButton;
	
	@Override
	public void onClick(View view) {
		if (view == resumeButton) {
			if (balloonWasPlaying) SoundManager.playSound(1);
			if (tornadoWasPlaying) SoundManager.playSound(2);
			setResult(RESULT_OK);
			finish();
			
		} else if (view == musicButton) {
			// Only the shared flag changes here; no sound is started or stopped, and the game
			// screen refreshes its own icon when it regains focus.
			GameState.instance.musicOn = !GameState.instance.musicOn;
			if (GameState.instance.musicOn) {
				musicButton.setImageDrawable(musicOnDrawable);
			} else {
				musicButton.setImageDrawable(musicOffDrawable);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pause);
		
		// Both icons are decoded and scaled once, so each toggle only swaps drawables.
		musicOnDrawable = new BitmapDrawable(Dimens.scaleBitmap(BitmapFactory.
				decodeResource(getResources(), R.drawable.btn_music)));
		musicOffDrawable = new BitmapDrawable(Dimens.scaleBitmap(BitmapFactory.
				decodeResource(getResources(), R.drawable.btn_music_off)));
		
		resumeButton = (ImageButton) findViewById(R.id.bResume);
		resumeButton.setOnClickListener(this);
		resumeButton.setOnTouchListener(this);
		resumeButton.setBackgroundColor(Color.TRANSPARENT);
		musicButton = (ImageButton) findViewById(R.id.bMusic);
		musicButton.setBackgroundColor(Color.TRANSPARENT);
		musicButton.setOnClickListener(this);
		if (GameState.instance.musicOn) {
			musicButton.setImageDrawable(musicOnDrawable);
		} else {
			musicButton.setImageDrawable(musicOffDrawable);
		}
		
		// Must run in onCreate so the flags are set before resume can be clicked.
		balloonWasPlaying = SoundManager.pauseSound(1);
		tornadoWasPlaying = SoundManager.pauseSound(2);
	}



	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (v == resumeButton) {
				resumeButton.setImageResource(R.drawable.button_resume_on);
				SoundManager.playEffect(0);
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (v == resumeButton) {
				resumeButton.setImageResource(R.drawable.button_resume);
			}
		}
		return false;
	}
}
