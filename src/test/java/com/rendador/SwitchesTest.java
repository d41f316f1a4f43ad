/*
 * Checks how ad and push switches follow stored strings: the "myconfig" preference, online
 * parameters written by online() into the preferences file MobclickAgent.getConfigParams reads,
 * and start times kept in preferences. Each test uses a fresh Robolectric activity as its Context.
 * Tests change a value, then query the singletons (myofferwall, localtility, umengutility) again,
 * so expected results depend on the order of writes and calls.
 */
package com.rendador;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.base.umengutility;
import com.lorvaren.utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Switches read from the remote config (myconfig) and the online parameters (the Umeng stand-in's store). */
@RunWith(RobolectricTestRunner.class)
public class SwitchesTest {
	Activity act;

	@Before
	public void setUp() {
		act = Robolectric.buildActivity(Activity.class).setup().get();
		// Clears the localtility singleton so the next instance() builds one that reads this
		// test's preferences, not a previous test's.
		localtility._instance = null;
		// Start times are stored in seconds, so with this delay a start written 301 seconds back
		// passes isdelayok, and a start recorded just now does not.
		myofferwall.sdelaytime = 300;
	}

	/**
	 * commit() writes synchronously, so the very next getConfigParams read sees the value.
	 */
	void online(String key, String value) {
		act.getSharedPreferences("mobclick_agent_online_setting_" + act.getPackageName(), Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/**
	 * The expected arrays below depend on this order: moreg, kuzai, kumiedia, kg, yjf, vgao.
	 */
	boolean[] offerwall() {
		myofferwall w = myofferwall.instance();
		return new boolean[] { w.Isshowmoreg(act), w.Isshowkuzai(act), w.Isshowkumiedia(act), w.Isshowkg(act), w.Isshowyjf(act), w.Isshowvgao(act) };
	}

	@Test
	public void offerwallFollowsMyconfigDigitsAndFirstStart() {
		assertArrayEquals(new boolean[] { false, false, false, false, true, true }, offerwall());// defaults
		assertFalse(myofferwall.instance().Isforcejifen(act));
		// The same myofferwall instance is asked again after this write, and its answers change,
		// so these checks read myconfig on each call.
		utility.Instance().SaveStringPreference(act, "myconfig", "1100110100");
		assertArrayEquals(new boolean[] { true, true, true, false, false, true }, offerwall());
		assertTrue(myofferwall.instance().Isforcejifen(act));
		assertTrue(myofferwall.instance().isdelayok(act));// digit 7 set: no delay

		utility.Instance().SaveStringPreference(act, "myconfig", "1030002044");
		assertArrayEquals(new boolean[] { false, false, false, false, true, false }, offerwall());
		// The first three calls return false and the fourth returns true, so each call counts one
		// play.
		for (int i = 0; i < 3; i++)
			assertFalse(myofferwall.instance().Isforcejifen(act));// digits 3,2: three free plays
		assertTrue(myofferwall.instance().Isforcejifen(act));
		assertFalse(myofferwall.instance().isdelayok(act));// first start recorded now
		assertFalse(myofferwall.instance().isdelayok(act));
		// The value is current seconds minus 301, one past the 300-second sdelaytime set in setUp.
		utility.Instance().SaveIntPreference(act, "startup", (int) (System.currentTimeMillis() / 1000) - 301);
		assertTrue(myofferwall.instance().isdelayok(act));
	}

	@Test
	public void pushSettingsFollowTheirStrings() {
		localtility push = localtility.instance();
		assertFalse(push.isPasuKg(act));// default "111000000", but the first start is under kgdelay (100 h) ago
		assertTrue(push.isPasuMd(act));// md has no delay
		// This key holds hours (milliseconds divided by 3,600,000), unlike "startup", which holds
		// seconds.
		utility.Instance().SaveIntPreference(act, "startuptime", (int) (System.currentTimeMillis() / 3600000) - 150);
		assertTrue(push.isPasuKg(act) && push.isPasuDy(act));// 150 h: kg on in 100..800 h, dy in 100..200 h
		// Rebuilt only after online() below, so the new instance sees "newpsset"; the start time
		// from the line above still applies.
		localtility._instance = null;
		online("newpsset", "010110");
		push = localtility.instance();
		assertArrayEquals(new boolean[] { true, false, false, true, true, false },
				new boolean[] { push.isPasuKg(act), push.isPasuDy(act), push.isPasuMd(act), push.isKuguoOn(act), push.isPasuFast(act), push.isNotDelay(act) });

		umengutility u = umengutility.instance();
		online("psset", "010000101");
		// init() runs after each psset write, so the flags reflect that string.
		u.init(act);
		assertArrayEquals(new boolean[] { true, false, false, true, false, true },
				new boolean[] { u.isPasuKg(act), u.isPasuDy(act), u.isPasuMd(act), u.isShowAd(act), u.isShow91(act), u.isShowMore(act) });
		online("psset", "01");
		u.init(act);
		assertFalse(u.isPasuKg(act));// too short: the default "000000"
	}

	@Test
	public void adCountsAndCacheCleaning() {
		umengutility u = umengutility.instance();
		u.init(act);
		// One click, then five shows, leaves the ad visible, and the sixth show hides it, so
		// hiding needs a click and more than five shows.
		u.OnAdClick();
		for (int i = 0; i < 5; i++)
			u.OnAdShow();
		assertFalse(u.IshideAd());
		u.OnAdShow();
		assertTrue(u.IshideAd());// clicked once, then shown over minhideadtime (5)

		// Creates the database file so there is something for CleanCache to delete.
		act.openOrCreateDatabase("webview.db", 0, null).close();
		umengutility.CleanCache(act);
		assertFalse(act.getDatabasePath("webview.db").exists());
		// Recreated straight away, so the second CleanCache falls inside the interval and leaves
		// the file.
		act.openOrCreateDatabase("webview.db", 0, null).close();
		umengutility.CleanCache(act);
		assertTrue(act.getDatabasePath("webview.db").exists());// cleaned at most every cleantime (5000 s)
	}
}
