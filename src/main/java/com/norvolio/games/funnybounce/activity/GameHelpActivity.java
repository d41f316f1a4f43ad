/*
 * Shows a four-page help slideshow whose position is held in one page counter; the prev and next
 * buttons step it, swapping the background and both button images to match. On page 1 the prev
 * button shows a menu image and closes the screen, and on page 4 the next button does the same.
 * Touch handling only swaps pressed and released images and plays a click effect, returning false
 * so the click handler still runs afterwards. Background music follows the shared music setting on
 * resume and pauses on pause.
 */
package com.norvolio.games.funnybounce.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.norvolio.games.funnybounce.GameState;
import com.norvolio.games.funnybounce.SoundManager;
import com.prilalia.fengkjump.R;

public class GameHelpActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener
{
	private ImageButton prevButton;
	private ImageButton nextButton;
	/**
	 * Current page, kept in 1..4: prev at 1 and next at 4 finish the screen instead of moving, so
	 * the counter never leaves that range.
	 */
	private int page = 1;
	private View helpView;

	/**
	 * Clicks on the help background match neither button and change nothing.
	 */
	public void onClick(View paramView)
	{
		if (paramView == this.prevButton)
		{
			if (this.page == 1)
			{
				finish();
			}
			else if (this.page == 2)
			{
				this.page -= 1;
				this.helpView.setBackgroundResource(R.drawable.bg_helpone);
				this.prevButton.setImageResource(R.drawable.button_menu);
				this.nextButton.setImageResource(R.drawable.btn_next);
			}
			else if (this.page == 3)
			{
				this.page -= 1;
				this.helpView.setBackgroundResource(R.drawable.bg_helptwo);
				this.prevButton.setImageResource(R.drawable.btn_back);
				this.nextButton.setImageResource(R.drawable.btn_next);
			}
			else if (this.page == 4)
			{
				this.page -= 1;
				this.helpView.setBackgroundResource(R.drawable.bg_helpthree);
				this.prevButton.setImageResource(R.drawable.btn_back);
				this.nextButton.setImageResource(R.drawable.btn_next);
			}
		}
		else if (paramView == this.nextButton)
		{
			if (this.page == 1)
			{
				this.page += 1;
				this.helpView.setBackgroundResource(R.drawable.bg_helptwo);
				this.prevButton.setImageResource(R.drawable.btn_back);
				this.nextButton.setImageResource(R.drawable.btn_next);
			}
			else if (this.page == 2)
			{
				this.page += 1;
				this.helpView.setBackgroundResource(R.drawable.bg_helpthree);
				this.prevButton.setImageResource(R.drawable.btn_back);
				this.nextButton.setImageResource(R.drawable.btn_next);
			}
			else if (this.page == 3)
			{
				this.page += 1;
				this.helpView.setBackgroundResource(R.drawable.bg_helpfour);
				this.prevButton.setImageResource(R.drawable.btn_back);
				this.nextButton.setImageResource(R.drawable.button_menu);
			}
			else if (this.page == 4)
			{
				finish();
			}
		}
	}

	public void onCreate(Bundle paramBundle)
	{
		super.onCreate(paramBundle);
		setContentView(R.layout.gamehelp);
		setupAdBanner(findViewById(R.id.adView));
		this.prevButton = ((ImageButton)findViewById(R.id.btnPre));
		this.prevButton.setOnClickListener(this);
		this.prevButton.setOnTouchListener(this);
		this.nextButton = ((ImageButton)findViewById(R.id.btnNext));
		this.nextButton.setOnClickListener(this);
		this.nextButton.setOnTouchListener(this);
		this.nextButton.requestFocus();
		this.helpView = findViewById(R.id.gamehelp);
		this.helpView.setOnClickListener(this);
	}

	public void onPause()
	{
		SoundManager.pauseSound(0);
		super.onPause();
	}

	public void onResume()
	{
		// Reads the shared setting every time the screen comes back, so a toggle made in the menu
		// is applied here.
		if (GameState.instance.musicOn)
			SoundManager.playSound(0);
		else
			SoundManager.pauseSound(0);
		super.onResume();
	}

	/**
	 * On ACTION_UP this restores the image for the page before the click; onClick then runs and
	 * sets the images for the new page, e.g. next on page 3 restores btn_next, then moving to page
	 * 4 swaps in the menu image.
	 */
	public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
	{
		if (paramMotionEvent.getAction() == MotionEvent.ACTION_DOWN)
		{
			if (paramView == this.prevButton)
			{
				SoundManager.playEffect(0);
				if (this.page == 1)
					this.prevButton.setImageResource(R.drawable.button_menu_on);
				else
					this.prevButton.setImageResource(R.drawable.btn_back_on);
			}
			else if (paramView == this.nextButton)
			{
				SoundManager.playEffect(0);
				if (this.page == 4)
					this.nextButton.setImageResource(R.drawable.button_menu_on);
				else
					this.nextButton.setImageResource(R.drawable.btn_next_on);
			}
		}
		else if (paramMotionEvent.getAction() == MotionEvent.ACTION_UP)
		{
			if (paramView == this.prevButton)
			{
				if (this.page == 1)
					this.prevButton.setImageResource(R.drawable.button_menu);
				else
					this.prevButton.setImageResource(R.drawable.btn_back);
			}
			else if (paramView == this.nextButton)
			{
				if (this.page == 4)
					this.nextButton.setImageResource(R.drawable.button_menu);
				else
					this.nextButton.setImageResource(R.drawable.btn_next);
			}
		}
		return false;
	}
}
