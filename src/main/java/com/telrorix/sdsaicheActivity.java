/*
 * Game activity subclass that wires up ad and sharing components. onCreate sets static IDs and
 * flags, initialises myofferwall and myweigo, and schedules a bottom banner plus a cover-ad
 * attempt ten seconds later. onResume and the back key both call myweigo.shownofull; the back key
 * also calls wxcs.quit and consumes the event. onDestroy cancels pending runnables so the delayed
 * ad insertion does not touch a destroyed activity.
 */
package com.telrorix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norvolio.games.funnybounce.activity.GamePlayActivity;
import com.imgview.AdViewLayout;
import com.rendador.kgnotify;
import com.rendador.myazcover;
import com.rendador.myofferwall;
import com.rendador.myweigo;
import com.ui.localAdView;
import com.lorvaren.wxcs;

public class sdsaicheActivity extends GamePlayActivity {

	Handler mHandler = new Handler();
	View mAdView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		myazcover.strID = "YOUR_COVER_APP_ID";
		// Must follow the strID assignment so localAdView receives the ID just set.
		localAdView.sappKey = myazcover.strID;
		wxcs.onCreate(this);
		myofferwall.instance().init(this, new Handler());
		myofferwall.sdelaytime = 200;
		kgnotify.nposition = 0;
		
		localAdView.sIsShowNoFull = false;
		localAdView.sbisshowclose = true;
		wxcs.sbIsshowDelay = true;
		
		// Runs after 10,000 ms on this activity's handler; it is cancelled in onDestroy.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				AddAdview(sdsaicheActivity.this, null);
				myazcover.instance().showazad(sdsaicheActivity.this);

			}
			
		},10*1000);
		
		myweigo.instance().init(this, "YOUR_WEIGO_APP_ID");
	}
	
	@Override
	public void onResume() {
		myweigo.instance().shownofull(this);
		super.onResume();
	}
	
	public static void AddAdview(Activity ctx,View adview) {
		// A view is built only when none is passed; passing a non-null view does nothing.
		if (ctx != null && adview == null) {
			adview = new localAdView(ctx, null);
			FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			lparams.bottomMargin = 0;
			lparams.gravity = Gravity.BOTTOM;
			// Layers the banner over the existing content at full width, anchored to the bottom
			// with no margin.
			ctx.addContentView(adview, lparams);
		}
	}
	
	public void toStart() {
		// Wraps an AdViewLayout in a LinearLayout and adds it over the content at wrap-content
		// size.
		LinearLayout layout = new LinearLayout(this);
		AdViewLayout adLayout = new AdViewLayout(this, "YOUR_ADVIEW_SDK_KEY");
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(adLayout, lp);
		layout.invalidate();
		this.addContentView(layout, lp);
		
	}
	
	@Override
	public boolean onKeyDown(int nkeycode, KeyEvent kevent)
	{
		boolean bret =true;
		switch(nkeycode)
		{
		// Returning true consumes the back key, so the superclass back handling does not run.
		case KeyEvent.KEYCODE_BACK:
		{
			myweigo.instance().shownofull(this);
			wxcs.quit(this);
		}
		break;
		default:
			bret =super.onKeyDown(nkeycode,kevent);
		}
		return bret;
	}
	@Override
	public void onDestroy() {
		// A null token removes every pending callback and message on this handler.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
}
