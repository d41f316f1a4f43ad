/*
 * Drives the app through Robolectric from the splash screen, through the menu's Play button, into
 * sdsaicheActivity. It checks the static state wxcs sets: main activity, channel flags and package
 * name. It also checks that a banner appears after ten seconds of main-looper time and that Back,
 * then the exit dialog's negative button, exits with status 0 and clears that state. Two smaller
 * tests call wxcs.onCreate with a chosen channel, and YoumiAd.NotifyPoint with an online
 * "updateurl", on a plain activity.
 */
package com.telrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.base.umengutility;
import com.lorvaren.utility;
import com.lorvaren.wxcs;
import com.norvolio.games.funnybounce.Host;
import com.norvolio.games.funnybounce.activity.GameMenuActivity;
import com.norvolio.games.funnybounce.activity.LoadingActivity;
import com.prilalia.fengkjump.R;
import com.talvizo.YoumiAd;
import com.ui.localAdView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Play started from the menu runs wxcs's wiring, the banner after 10 s, Back -> exit dialog -> onDestroy. */
@RunWith(RobolectricTestRunner.class)
public class SdsaicheActivityTest {
	@Before
	public void setUp() {
		Host.start();
	}

	@Test
	public void playFromMenuWiresAdsBannerAndExit() throws Exception {
		Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// The splash screen starts the menu only after main-looper time passes, so advancing two
		// seconds lets that start fire before its intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		GameMenuActivity menu = Robolectric.buildActivity(GameMenuActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		menu.findViewById(R.id.bPlay).performClick();
		// The intent sdsaicheActivity is built from is the one the Play click started, not one
		// made up by the test.
		Intent play = shadowOf(menu).getNextStartedActivity();
		sdsaicheActivity game = Robolectric.buildActivity(sdsaicheActivity.class, play).setup().get();
		assertEquals(game, wxcs.s_MainActivity);
		assertTrue(wxcs.sbIsNormal && !wxcs.sbIsHimarket && !wxcs.sbIsGfan);// UMENG_CHANNEL "norvolio"
		assertEquals("com.prilalia.fengkjump", wxcs.sPakName);
		// Polls at most 100 times at 50 ms, about 5 seconds, stopping as soon as the load's
		// timestamp is non-zero.
		for (int i = 0; i < 100 && utility.Instance().getIntPreferencesValue(game, "LastReadConfigFile1", 0) == 0; i++)
			Thread.sleep(50);// the remote config load runs in the background; its time is kept when it ends
		assertTrue(utility.Instance().getIntPreferencesValue(game, "LastReadConfigFile1", 0) > 0);

		ViewGroup content = game.findViewById(android.R.id.content);
		// Before the ten-second advance, the last child of the content view is not a localAdView;
		// after it, it is.
		assertFalse(content.getChildAt(content.getChildCount() - 1) instanceof localAdView);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof localAdView);

		// onKeyDown must return true, showing Back is consumed here and not passed on to close the
		// activity.
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("确定要退出吗？", shadowOf(exit).getMessage().toString());
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();// 是
		// -1 marks "no exit seen"; Host.Exit carries the status passed on exit, so 0 can only come
		// from the caught exception.
		int status = -1;
		try {
			shadowOf(Looper.getMainLooper()).idle();
		} catch (Host.Exit e) {
			status = e.status;
		}
		assertEquals(0, status);
		// After the exit, wxcs has marked itself destroyed and dropped its main activity
		// reference.
		assertTrue(wxcs.s_bIsDestroy);
		assertEquals(null, wxcs.s_MainActivity);
	}

	@Test
	public void channelFlagsFollowUmengChannel() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		utility.Instance().SaveIntPreference(act, "LastReadConfigFile1", (int) (System.currentTimeMillis() / 1000));// config read today
		// The channel meta-data is put in place before wxcs.onCreate, which reads it to set the
		// flags checked below.
		shadowOf(act.getPackageManager()).getInternalMutablePackageInfo(act.getPackageName()).applicationInfo.metaData.putString("UMENG_CHANNEL", "android");
		wxcs.onCreate(act);
		assertTrue(wxcs.sbIsHimarket && wxcs.sbIsAndroid && !wxcs.sbIsGfan);
	}

	@Test
	public void updateNoticeShowsOnAFreshInstall() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// The update notice is driven by the "updateurl" online parameter, so it is stored before
		// init() reads the online values.
		act.getSharedPreferences("mobclick_agent_online_setting_" + act.getPackageName(), Context.MODE_PRIVATE).edit()
				.putString("updateurl", "http://127.0.0.1/new.apk").commit();
		umengutility.instance().init(act);
		YoumiAd.instance().setContext(act, null);
		// On a fresh install no notice has been shown yet, so NotifyPoint shows the dialog and
		// returns true.
		assertTrue(YoumiAd.instance().NotifyPoint(act));
		assertEquals("最新版本可以积分免广告，是否马上下载升级？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(YoumiAd.instance().NotifyPoint(act));// shown just now: not again before normalnotifytime
	}
}
