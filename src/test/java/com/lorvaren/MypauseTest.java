/*
 * Tests that the mypause activity finishes when its first child button, labelled "继续游戏", is
 * clicked, and also when its root layout is tapped.
 */
package com.lorvaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The "continue" screen closes on its button or on a tap anywhere. */
@RunWith(RobolectricTestRunner.class)
public class MypauseTest {
	static ViewGroup layout(mypause screen) {
		// The layout set by the activity is the first child of android.R.id.content.
		return (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void buttonOrAnyTapCloses() {
		mypause screen = Robolectric.buildActivity(mypause.class).setup().get();
		Button button = (Button) layout(screen).getChildAt(0);
		assertEquals("继续游戏", button.getText().toString());
		assertFalse(screen.isFinishing());
		button.performClick();
		assertTrue(screen.isFinishing());

		// A fresh activity, because the first one is already finishing.
		screen = Robolectric.buildActivity(mypause.class).setup().get();
		layout(screen).performClick();
		assertTrue(screen.isFinishing());
	}
}
