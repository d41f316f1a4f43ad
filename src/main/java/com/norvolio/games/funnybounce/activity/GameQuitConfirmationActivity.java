/*
 * Asks whether to quit the game: on creation it pauses sounds 1 and 2 and remembers which were
 * playing. OK returns RESULT_OK and leaves them paused. Cancel restarts the remembered sounds and
 * returns RESULT_CANCELED, while back returns RESULT_CANCELED without restarting them. Touching a
 * button swaps in its pressed image and plays a click, returning false so onClick still runs.
 */
package com.norvolio.games.funnybounce.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.norvolio.games.funnybounce.SoundManager;
import com.prilalia.fengkjump.R;

public class GameQuitConfirmationActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	
	private ImageButton okButton;
	private ImageButton cancelButton;
	/**
	 * Set from pauseSound's return values in onCreate; read only by the cancel branch.
	 */
	private boolean balloonWasPlaying = false;
	private boolean tornadoWasPlaying = false;
	
	@Override
	public void onClick(View view) {
		if (view == okButton) {
			setResult(RESULT_OK);
			finish();
		} else if (view == cancelButton) {
			if (balloonWasPlaying) SoundManager.playSound(1);
			if (tornadoWasPlaying) SoundManager.playSound(2);
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quitconfirmation);
		okButton = (ImageButton) findViewById(R.id.bOK);
		okButton.setOnClickListener(this);
		okButton.setOnTouchListener(this);
		okButton.setBackgroundColor(Color.TRANSPARENT);
		cancelButton = (ImageButton) findViewById(R.id.bCancel);
		cancelButton.setOnClickListener(this);
		cancelButton.setOnTouchListener(this);
		cancelButton.setBackgroundColor(Color.TRANSPARENT);
		
		balloonWasPlaying = SoundManager.pauseSound(1);
		tornadoWasPlaying = SoundManager.pauseSound(2);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Unlike the cancel button, back does not restart the remembered sounds.
			setResult(RESULT_CANCELED);
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (v == okButton) {
				okButton.setImageResource(R.drawable.button_ok_on);
				SoundManager.playEffect(0);
			} else if (v == cancelButton) {
				cancelButton.setImageResource(R.drawable.button_cancel_on);
				SoundManager.playEffect(0);
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (v == okButton) {
				okButton.setImageResource(R.drawable.button_ok);
			} else if (v == cancelButton) {
				cancelButton.setImageResource(R.drawable.button_cancel);
			}
		}
		return false;
	};
}
