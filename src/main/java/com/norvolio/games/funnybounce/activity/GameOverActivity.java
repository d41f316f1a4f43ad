/*
 * Shows the end-of-round screen: saves the finished score as a new row under the saved nickname,
 * updates the stored best score, and shows the best and current scores with a smiling or crying
 * face. The name field suggests earlier nicknames, accepts at most 8 letters, digits or spaces,
 * and falls back to the saved nickname whenever it is left blank. Each of the three buttons writes
 * the typed name back to the row inserted in onCreate, so onCreate must already have set store and
 * rowId. Replay returns RESULT_OK, menu returns RESULT_CANCELED, and submit sends the best score
 * to Scoreloop and opens the high-score screen; the Scoreloop result overlay opens when submission
 * reports back.
 */
package com.norvolio.games.funnybounce.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvolio.common.Dimens;
import com.norvolio.common.ScoreStore;
import com.norvolio.games.funnybounce.SoundManager;
import com.prilalia.fengkjump.R;
import com.scoreloop.client.android.ui.OnScoreSubmitObserver;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;
import com.scoreloop.client.android.ui.ShowResultOverlayActivity;

public class GameOverActivity extends BaseActivity implements View.OnClickListener,
		View.OnFocusChangeListener, View.OnTouchListener, TextView.OnEditorActionListener,
		OnScoreSubmitObserver {

	private ImageButton replayButton;
	private ImageButton menuButton;
	private ImageButton submitButton;
	private AutoCompleteTextView nameInput;
	private ImageView faceImage;
	private int score;
	/**
	 * Id returned by store.insert for this round's row; onClick uses it to rename that row.
	 */
	private long rowId;
	private ScoreStore store;
	/**
	 * The larger of the previous stored best and this round's score; shown on screen and
	 * submitted.
	 */
	private int highScore;

	@Override
	public void onClick(View v) {
		// Submit sets no result, so the caller receives the activity's default RESULT_CANCELED.
		if (v == replayButton) {
			setResult(RESULT_OK);
		} else if (v == menuButton) {
			setResult(RESULT_CANCELED);
		} else if (v == submitButton) {
			ScoreloopManagerSingleton.get().onGamePlayEnded(
					Double.valueOf(highScore), null);
			startActivity(new Intent(this, GameHighScoreActivity.class));
		}
		// Runs for every button, so whatever is in the name field when the screen is left replaces
		// the nickname on this round's row; the store is opened and closed around the call.
		store.open();
		store.updateNickname(
				getSharedPreferences("funnybounce", MODE_PRIVATE),
				nameInput.getText().toString(), rowId); // update to current
														// nickname
		store.close();
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gameover);
		setupAdBanner(findViewById(R.id.adView));

		// Pauses the same two sound ids that the pause and quit screens pause and restore.
		SoundManager.pauseSound(1);
		SoundManager.pauseSound(2);

		Intent intent = this.getIntent();
		// A missing extra counts as a score of 0.
		score = intent.getIntExtra("score", 0);

		SharedPreferences naSettings = getSharedPreferences("funnybounce",
				MODE_PRIVATE);
		naSettings.edit().putInt("score", score).commit();

		int preHigh;

		// The row starts with the saved nickname; an edit made in the name field is applied later
		// in onClick through rowId.
		ContentValues row = new ContentValues();
		row.put("nickname", ScoreStore
				.getNickname(getSharedPreferences("funnybounce",
						MODE_PRIVATE)));
		row.put("score", score);

		store = new ScoreStore(this, "funnybounce");
		store.open();
		rowId = store.insert(row);
		String names = store.getNicknames();
		store.close();

		naSettings = getSharedPreferences("funnybounce", MODE_PRIVATE);
		// The previous best is read before the update below, so the comparison further down still
		// sees the old value.
		preHigh = naSettings.getInt("highScore", 0);
		naSettings = getSharedPreferences("funnybounce", MODE_PRIVATE);
		if (naSettings.getInt("highScore", 0) < score)
			naSettings.edit().putInt("highScore", score).commit();

		faceImage = (ImageView) findViewById(R.id.ivCryFace);

		// For example, with preHigh 120: a score of 150 stores 150 and shows the smiling face,
		// while a score of 120 ties, keeps 120 and shows the crying face.
		if (score <= preHigh) {
			highScore = preHigh;
			faceImage.setImageResource(R.drawable.cry_face);
		} else {
			highScore = score;
			faceImage.setImageResource(R.drawable.smile_face);
		}

		replayButton = (ImageButton) findViewById(R.id.bReplay);
		replayButton.setBackgroundColor(Color.TRANSPARENT);
		replayButton.setOnClickListener(this);
		replayButton.setOnTouchListener(this);
		menuButton = (ImageButton) findViewById(R.id.bMenu);
		menuButton.setBackgroundColor(Color.TRANSPARENT);
		menuButton.setOnClickListener(this);
		menuButton.setOnTouchListener(this);
		submitButton = (ImageButton) findViewById(R.id.bSubmit);
		submitButton.setBackgroundColor(Color.TRANSPARENT);
		submitButton.setOnClickListener(this);
		submitButton.setOnTouchListener(this);

		TextView txtHighScore = (TextView) findViewById(R.id.txtHighScore);
		txtHighScore.setTypeface(Typeface
				.createFromAsset(getAssets(), "arial.ttf"));
		txtHighScore.setText(String.valueOf(highScore));
		txtHighScore.getPaint().setFakeBoldText(true);
		txtHighScore.setTextColor(Color.rgb(58, 64, 104));
		// Text grows by half of the width scale's excess over 1: on a 480-wide screen,
		// widthScale320 is 1.5, giving 18 * 1.25 = 22.5, which the int cast truncates to 22.
		txtHighScore.setTextSize((int) (18 * ((Dimens.widthScale320 - 1) / 2 + 1)));

		TextView txtCurrentScore = (TextView) findViewById(R.id.txtCurrentScore);
		txtCurrentScore.setTypeface(Typeface.createFromAsset(getAssets(),
				"arial.ttf"));
		txtCurrentScore.setText(String.valueOf(score));
		txtCurrentScore.getPaint().setFakeBoldText(true);
		txtCurrentScore.setTextColor(Color.rgb(58, 64, 104));
		txtCurrentScore.setTextSize((int) (18 * ((Dimens.widthScale320 - 1) / 2 + 1)));
		
		// Removes the first comma, so a list such as ",bob,ann" splits into two names instead of
		// an empty first entry.
		if (names.length() > 0)
			names = names.replaceFirst(",", "");

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, names.split(","));
		nameInput = (AutoCompleteTextView) findViewById(R.id.txtName);
		nameInput.setAdapter(adapter);
		nameInput.setTypeface(Typeface.createFromAsset(getAssets(),
				"arial.ttf"));
		nameInput.setTextSize((int) (18 * ((Dimens.widthScale320 - 1) / 2 + 1)));
		nameInput.setTextColor(Color.rgb(58, 64, 104));
		nameInput.getPaint().setFakeBoldText(true);
		nameInput.setText(ScoreStore.getNickname(getSharedPreferences("funnybounce", MODE_PRIVATE)));
		nameInput.setSelected(false);
		nameInput.clearFocus();

		// The observer is cleared in onDestroy, so the singleton does not call back into a
		// finished screen.
		ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(this);

		// The length limit runs first, then NameFilter rejects insertions that contain characters
		// other than letters, digits or spaces.
		InputFilter[] filter = new InputFilter[2];
		filter[0] = new InputFilter.LengthFilter(8);
		filter[1] = new NameFilter(this);
		nameInput.setFilters(filter);

		nameInput.setOnFocusChangeListener(this);
		nameInput.setOnEditorActionListener(this);
	}

	@Override
	public void onDestroy() {
		ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(null);
		super.onDestroy();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			// Only a blank name on Done is consumed and reset to the saved nickname; otherwise
			// false lets the default Done handling run.
			if (nameInput.getText().toString().trim().length() == 0) {
				nameInput.setText(ScoreStore.getNickname(getSharedPreferences("funnybounce", MODE_PRIVATE)));
				handled = true;
			}
		}
		return handled;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Restores the saved nickname when the field loses focus while blank or whitespace-only.
		if (v == nameInput && hasFocus == false) {
			if (nameInput.getText().toString().trim().length() == 0) {
				nameInput.setText(ScoreStore.getNickname(getSharedPreferences("funnybounce", MODE_PRIVATE)));
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back leaves like the menu button but skips the nickname update done in onClick.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
			handled = true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			setResult(RESULT_OK);
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onScoreSubmit(int result, Exception exception) {
		// Opens the overlay whatever the result code or exception is.
		startActivity(new Intent(this, ShowResultOverlayActivity.class));
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Down shows the pressed image and plays the click effect, up restores the normal image;
		// returning false lets onClick still fire.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (v == replayButton) {
				replayButton.setImageResource(R.drawable.button_replay_on);
				SoundManager.playEffect(0);
			} else if (v == menuButton) {
				menuButton.setImageResource(R.drawable.gameover_menuon);
				SoundManager.playEffect(0);
			} else if (v == submitButton) {
				submitButton.setImageResource(R.drawable.gameover_submit_on);
				SoundManager.playEffect(0);
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (v == replayButton) {
				replayButton.setImageResource(R.drawable.gameover_replay);
			} else if (v == menuButton) {
				menuButton.setImageResource(R.drawable.gameover_menu);
			} else if (v == submitButton) {
				submitButton.setImageResource(R.drawable.gameover_submit);
			}
		}
		return false;
	};
}
