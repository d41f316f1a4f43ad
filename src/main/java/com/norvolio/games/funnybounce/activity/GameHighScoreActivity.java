/*
 * Lists the locally stored top eight scores with player names, and offers a reset and a link to an
 * online leaderboard screen. The score store is opened in onCreate and closed in onDestroy, and
 * its rows fill eight name and score text pairs. A reset goes through a confirmation screen
 * started for a result, and only an OK answer clears the store and blanks every row. Button
 * touches swap pressed images and play a click effect, while clicks do the navigation. Music
 * follows the shared setting on resume and pauses on pause.
 */
package com.norvolio.games.funnybounce.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvolio.common.Dimens;
import com.norvolio.common.ScoreStore;
import com.norvolio.common.TextTruncator;
import com.norvolio.games.funnybounce.GameState;
import com.norvolio.games.funnybounce.SoundManager;
import com.prilalia.fengkjump.R;
import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;

public class GameHighScoreActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener
{
	/**
	 * Opened in onCreate and closed in onDestroy, so its lifetime matches the activity's.
	 */
	private ScoreStore scoreStore;
	private ImageButton globalScoreButton;
	private ImageButton menuButton;
	private ImageButton resetButton;

	/**
	 * Request code 0 is the one onClick uses for the reset confirmation; any other result code,
	 * including a cancelled confirmation, leaves the scores and rows as they are.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 0)
			if (resultCode == RESULT_OK)
			{
				// Clears the stored scores, passing the same preferences file name the store was
				// created with, then empties all eight name and score views so the screen matches
				// without being rebuilt.
				this.scoreStore.clearScores(getSharedPreferences("funnybounce", MODE_PRIVATE));
				((TextView)findViewById(R.id.txtNickName1)).setText("");
				((TextView)findViewById(R.id.score1)).setText("");
				((TextView)findViewById(R.id.txtNickName2)).setText("");
				((TextView)findViewById(R.id.score2)).setText("");
				((TextView)findViewById(R.id.txtNickName3)).setText("");
				((TextView)findViewById(R.id.score3)).setText("");
				((TextView)findViewById(R.id.txtNickName4)).setText("");
				((TextView)findViewById(R.id.score4)).setText("");
				((TextView)findViewById(R.id.txtNickName5)).setText("");
				((TextView)findViewById(R.id.score5)).setText("");
				((TextView)findViewById(R.id.txtNickName6)).setText("");
				((TextView)findViewById(R.id.score6)).setText("");
				((TextView)findViewById(R.id.txtNickName7)).setText("");
				((TextView)findViewById(R.id.score7)).setText("");
				((TextView)findViewById(R.id.txtNickName8)).setText("");
				((TextView)findViewById(R.id.score8)).setText("");
			}
	}


	/**
	 * Menu closes this screen, reset asks for confirmation with request code 0 so onActivityResult
	 * can recognise the answer, and the online button opens the leaderboard screen on top of this
	 * one.
	 */
	public void onClick(View paramView) {
		if (paramView == this.menuButton)
			finish();
		else if (paramView == this.resetButton)
			startActivityForResult(new Intent(this, GameResetConfirmationActivity.class), 0);
		else if (paramView == this.globalScoreButton) {
			Intent localIntent = new Intent();
			localIntent.setClass(this, LeaderboardsScreenActivity.class);
			startActivity(localIntent);
		}
	}

	@SuppressWarnings({"deprecation"})
	public void onCreate(Bundle paramBundle)
	{
		super.onCreate(paramBundle);
		setContentView(R.layout.gamehighscore);
		this.scoreStore = new ScoreStore(this, "funnybounce");
		this.scoreStore.open();
		this.globalScoreButton = ((ImageButton)findViewById(R.id.bGlobleScore));
		this.globalScoreButton.setBackgroundColor(Color.TRANSPARENT);
		this.globalScoreButton.setOnClickListener(this);
		this.globalScoreButton.setOnTouchListener(this);
		setupAdBanner(findViewById(R.id.adView));
		this.menuButton = ((ImageButton)findViewById(R.id.bHighScore_Menu));
		this.menuButton.setBackgroundColor(Color.TRANSPARENT);
		this.menuButton.setOnClickListener(this);
		this.menuButton.setOnTouchListener(this);
		this.resetButton = ((ImageButton)findViewById(R.id.bReset));
		this.resetButton.setBackgroundColor(Color.TRANSPARENT);
		this.resetButton.setOnClickListener(this);
		this.resetButton.setOnTouchListener(this);
		findViewById(R.id.view_highscoremenu).setBackgroundColor(Color.TRANSPARENT);
		// Font size grows half as fast as the screen scale: with scale 2 it is 18 * (1 + 0.5) =
		// 27, with scale 1 it stays 18; the cast drops any fraction.
		int textSize = (int)(18.0F * (1.0F + (Dimens.scale - 1.0F) / 2.0F));
		// One paint carries colour, the bundled typeface, bold and size; it is copied into each
		// row's text paint and also used to measure names for truncation, so the measured width
		// matches what is drawn.
		Paint localPaint = new Paint();
		localPaint.setColor(Color.rgb(58, 64, 104));
		localPaint.setTypeface(Typeface.createFromAsset(getAssets(), "arial.ttf"));
		localPaint.setFakeBoldText(true);
		localPaint.setTextSize(textSize);
		// Rows are expected as [name, score] pairs with at least eight entries, since indices 0 to
		// 7 are read without a length check.
		String[][] arrayOfString = this.scoreStore.getTopScores();
		// A row is filled only when its score is present; otherwise both views keep the layout's
		// initial text. The name is cut with an ellipsis to fit 90 scaled units, e.g. 180 at scale
		// 2.
		if (arrayOfString[0][1] != null)
		{
			TextView localTextView7 = (TextView)findViewById(R.id.txtNickName1);
			localTextView7.getPaint().set(localPaint);
			localTextView7.setText(TextTruncator.ellipsize(arrayOfString[0][0], localPaint, Dimens.scale * 90.0F));
			localTextView7.setTextColor(Color.rgb(58, 64, 104));
			TextView localTextView8 = (TextView)findViewById(R.id.score1);
			localTextView8.getPaint().set(localPaint);
			localTextView8.setText(arrayOfString[0][1]);
			localTextView8.setTextColor(Color.rgb(58, 64, 104));
		}
		if (arrayOfString[1][1] != null)
		{
			TextView localTextView5 = (TextView)findViewById(R.id.txtNickName2);
			localTextView5.getPaint().set(localPaint);
			localTextView5.setText(TextTruncator.ellipsize(arrayOfString[1][0], localPaint, Dimens.scale * 90.0F));
			localTextView5.setTextColor(Color.rgb(58, 64, 104));
			TextView localTextView6 = (TextView)findViewById(R.id.score2);
			localTextView6.getPaint().set(localPaint);
			localTextView6.setText(arrayOfString[1][1]);
			localTextView6.setTextColor(Color.rgb(58, 64, 104));
		}
		if (arrayOfString[2][1] != null)
		{
			TextView localTextView3 = (TextView)findViewById(R.id.txtNickName3);
			localTextView3.getPaint().set(localPaint);
			localTextView3.setText(TextTruncator.ellipsize(arrayOfString[2][0], localPaint, Dimens.scale * 90.0F));
			localTextView3.setTextColor(Color.rgb(58, 64, 104));
			TextView localTextView4 = (TextView)findViewById(R.id.score3);
			localTextView4.getPaint().set(localPaint);
			localTextView4.setText(arrayOfString[2][1]);
			localTextView4.setTextColor(Color.rgb(58, 64, 104));
		}
		if (arrayOfString[3][1] != null)
		{
			TextView localTextView1 = (TextView)findViewById(R.id.txtNickName4);
			localTextView1.getPaint().set(localPaint);
			localTextView1.setText(TextTruncator.ellipsize(arrayOfString[3][0], localPaint, Dimens.scale * 90.0F));
			localTextView1.setTextColor(Color.rgb(58, 64, 104));
			TextView localTextView2 = (TextView)findViewById(R.id.score4);
			localTextView2.getPaint().set(localPaint);
			localTextView2.setText(arrayOfString[3][1]);
			localTextView2.setTextColor(Color.rgb(58, 64, 104));
		}
		if (arrayOfString[4][1] != null)
		{
			TextView localTextView5 = (TextView)findViewById(R.id.txtNickName5);
			localTextView5.getPaint().set(localPaint);
			localTextView5.setText(TextTruncator.ellipsize(arrayOfString[4][0], localPaint, Dimens.scale * 90.0F));
			localTextView5.setTextColor(Color.rgb(58, 64, 104));
			TextView localTextView6 = (TextView)findViewById(R.id.score5);
			localTextView6.getPaint().set(localPaint);
			localTextView6.setText(arrayOfString[4][1]);
			localTextView6.setTextColor(Color.rgb(58, 64, 104));
		}
		if (arrayOfString[5][1] != null)
		{
			TextView localTextView3 = (TextView)findViewById(R.id.txtNickName6);
			localTextView3.getPaint().set(localPaint);
			localTextView3.setText(TextTruncator.ellipsize(arrayOfString[5][0], localPaint, Dimens.scale * 90.0F));
			localTextView3.setTextColor(Color.rgb(58, 64, 104));
			TextView localTextView4 = (TextView)findViewById(R.id.score6);
			localTextView4.getPaint().set(localPaint);
			localTextView4.setText(arrayOfString[5][1]);
			localTextView4.setTextColor(Color.rgb(58, 64, 104));
		}
		if (arrayOfString[6][1] != null)
		{
			TextView localTextView1 = (TextView)findViewById(R.id.txtNickName7);
			localTextView1.getPaint().set(localPaint);
			localTextView1.setText(TextTruncator.ellipsize(arrayOfString[6][0], localPaint, Dimens.scale * 90.0F));
			localTextView1.setTextColor(Color.rgb(58, 64, 104));
			TextView localTextView2 = (TextView)findViewById(R.id.score7);
			localTextView2.getPaint().set(localPaint);
			localTextView2.setText(arrayOfString[6][1]);
			localTextView2.setTextColor(Color.rgb(58, 64, 104));
		}
		if (arrayOfString[7][1] != null)
		{
			TextView localTextView5 = (TextView)findViewById(R.id.txtNickName8);
			localTextView5.getPaint().set(localPaint);
			localTextView5.setText(TextTruncator.ellipsize(arrayOfString[7][0], localPaint, Dimens.scale * 90.0F));
			localTextView5.setTextColor(Color.rgb(58, 64, 104));
			TextView localTextView6 = (TextView)findViewById(R.id.score8);
			localTextView6.getPaint().set(localPaint);
			localTextView6.setText(arrayOfString[7][1]);
			localTextView6.setTextColor(Color.rgb(58, 64, 104));
		}
	}

	public void onDestroy()
	{
		// Releases the store opened in onCreate.
		this.scoreStore.close();
		super.onDestroy();
	}

	public void onPause()
	{
		SoundManager.pauseSound(0);
		super.onPause();
	}

	public void onResume()
	{
		// Applies the shared music setting each time the screen comes back, so a toggle made in
		// the menu takes effect here.
		if (GameState.instance.musicOn)
			SoundManager.playSound(0);
		else
			SoundManager.pauseSound(0);
		super.onResume();
	}

	/**
	 * Returns false so the button's own handling still runs and its click reaches onClick; the
	 * pressed image set on ACTION_DOWN is put back on ACTION_UP, while other actions take neither
	 * branch.
	 */
	public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
	{
		if (paramMotionEvent.getAction() == MotionEvent.ACTION_DOWN)
		{
			if (paramView == this.globalScoreButton)
			{
				this.globalScoreButton.setImageResource(R.drawable.btn_online_on_highscore);
				SoundManager.playEffect(0);
			}
			else if (paramView == this.menuButton)
			{
				this.menuButton.setImageResource(R.drawable.btn_menu_on_highscore);
				SoundManager.playEffect(0);
			}
			else if (paramView == this.resetButton)
			{
				this.resetButton.setImageResource(R.drawable.btn_reset_on_highscore);
				SoundManager.playEffect(0);
			}
		}
		else if (paramMotionEvent.getAction() == MotionEvent.ACTION_UP)
		{
			if (paramView == this.globalScoreButton)
				this.globalScoreButton.setImageResource(R.drawable.btn_online_highscore);
			else if (paramView == this.menuButton)
				this.menuButton.setImageResource(R.drawable.btn_menu_highscore);
			else if (paramView == this.resetButton)
				this.resetButton.setImageResource(R.drawable.btn_reset_highscore);
		}
		return false;
	}
}
