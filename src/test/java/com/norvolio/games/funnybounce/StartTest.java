/*
 * Drives the app's launch under Robolectric. The splash activity is built, and the test checks
 * what it leaves behind: the screen size in Dimens, the shared GameAssets instance, and two start
 * counters in the "funnybounce" preferences. The main looper is then advanced in two steps so the
 * menu intent must appear after the splash delay and not before it. The second case makes every
 * shadow media player come back without media info and still expects the same hand-off to the
 * menu.
 */
package com.norvolio.games.funnybounce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.norvolio.common.Dimens;
import com.norvolio.games.funnybounce.activity.GameMenuActivity;
import com.norvolio.games.funnybounce.activity.LoadingActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The README's start command: the launcher's splash, then the menu after 2 s. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() {
		// Each case calls Host.start first. The counts of 1 below rely on Robolectric giving every
		// test fresh preferences.
		Host.start();
	}

	@Test
	public void splashMeasuresCountsStartsAndOpensMenu() {
		Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		System.out.println("screen: " + splash.getClass().getSimpleName() + " (" + Dimens.screenWidth + "x" + Dimens.screenHeight + ")");
		// The screen is expected to be portrait: the height is greater than the width.
		assertTrue(Dimens.screenWidth > 0 && Dimens.screenHeight > Dimens.screenWidth);
		assertTrue(GameAssets.instance != null);
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("funnybounce", Context.MODE_PRIVATE);
		assertEquals(1, prefs.getInt("appStartTimes", 0));
		assertEquals(1, prefs.getInt("appDayStartTimes", 0));

		// 1500 ms falls short of the splash delay, so nothing may be started yet. The further 600
		// ms, 2100 in total, passes it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertEquals(null, shadowOf(splash).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(GameMenuActivity.class.getName(), next.getComponent().getClassName());

		// The menu is built from the intent the splash sent, so it sees the same extras as at
		// launch.
		Activity menu = Robolectric.buildActivity(GameMenuActivity.class, next).setup().get();
		ViewGroup root = (ViewGroup) menu.findViewById(android.R.id.content);
		StringBuilder buttons = new StringBuilder();
		int count = countButtons(root, buttons);
		System.out.println("screen: " + menu.getClass().getSimpleName() + " buttons:" + buttons);
		assertEquals(6, count);
	}

	@Test
	public void splashOpensMenuOnADeviceThatCannotMakeTheMusicPlayers() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> null);
		Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals(GameMenuActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Walks the view tree depth first. An ImageButton counts as 1, and its resource entry name is
	 * appended without looking inside it. A ViewGroup sums its children, and any other view counts
	 * 0. getResourceEntryName needs every counted button to carry an id.
	 */
	private static int countButtons(View view, StringBuilder names) {
		if (view instanceof ImageButton) {
			names.append(' ').append(view.getResources().getResourceEntryName(view.getId()));
			return 1;
		}
		int count = 0;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				count += countButtons(((ViewGroup) view).getChildAt(i), names);
			}
		}
		return count;
	}
}
