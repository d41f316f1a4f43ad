/*
 * Tests MyCoder's ad-free key and free-city allowance on a Robolectric activity with a set SIM
 * serial and a clock moved forward. setUp fixes the device identity and time, then replaces the
 * singleton so each test starts from a new coder. A key from getKey must hold only while the
 * stored value, the SIM serial and its age all stay within bounds. City loading is counted per
 * distinct province-city pair stored in preferences, up to an allowance that getFreeCity and
 * gotControl raise.
 */
package com.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.lorvaren.utility;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/** The ad-free key (a licence check: only the program's own getKey makes one). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.base")// MyCoder reads the host's clock, which the test moves on
public class MyCoderTest {
	Activity act;
	MyCoder coder;

	@Before
	public void setUp() {
		act = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf((TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber("89860012345678901234");
		ShadowSystemClock.advanceBy(Duration.ofDays(20000));// the host's clock starts at 0: move it to 2024
		// Clearing the static field makes instance() build a new coder for this test.
		MyCoder._instance = null;
		coder = MyCoder.instance();
	}

	@Test
	public void keyIsValidOnlyForThisDeviceUnchangedAndInTime() {
		assertFalse(coder.isKeyValid(act));
		coder.getKey(act, 1);
		assertTrue(coder.isKeyValid(act));

		// Twenty-nine more days still passes; one further day crosses the limit.
		ShadowSystemClock.advanceBy(Duration.ofDays(29));
		assertTrue(coder.isKeyValid(act));
		ShadowSystemClock.advanceBy(Duration.ofDays(1));
		assertFalse(coder.isKeyValid(act));// keytime older than its one month
	}

	@Test
	public void changedKeyOrOtherDeviceIsInvalid() {
		assertFalse(coder.isKeyValid(act));// the program checks at start, before any key
		coder.getKey(act, 3);
		String key = utility.Instance().getPreferencesValue(act, "keyvalue", "");
		// Every occurrence of the first character is replaced with 'a', or with 'b' if it already
		// is 'a', so the stored key always differs.
		utility.Instance().SaveStringPreference(act, "keyvalue", key.replace(key.charAt(0), key.charAt(0) == 'a' ? 'b' : 'a'));
		assertFalse(coder.isKeyValid(act));

		utility.Instance().SaveStringPreference(act, "keyvalue", key);
		assertTrue(coder.isKeyValid(act));
		// The same key on a different SIM serial must fail.
		shadowOf((TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber("89860099999999999999");
		assertFalse(coder.isKeyValid(act));
	}

	@Test
	public void citiesAndControlFollowStoredKeys() {
		// Defaults before any key: no control grant and five free cities.
		assertEquals(0, coder.getFreeControl(act));
		assertEquals(5, coder.getFreeCitys(act));
		for (int i = 0; i < 5; i++) {
			assertTrue(coder.CanLoadCity(act));
			coder.loadCityOk(act, "p" + i, "c");
			coder.loadCityOk(act, "p" + i, "c");// a city is counted once
		}
		// Each new city is appended as ",province-city", and a repeated pair is not added again.
		assertEquals(",p0-c,p1-c,p2-c,p3-c,p4-c", utility.Instance().getPreferencesValue(act, "loadcitys", ""));
		assertFalse(coder.CanLoadCity(act));

		coder.getFreeCity(act, 8);
		assertEquals(8, coder.getFreeCitys(act));
		assertTrue(coder.CanLoadCity(act));
		coder.gotControl(act, 3);
		assertEquals(3, coder.getFreeControl(act));
		// Once control is granted, the allowance reads 100.
		assertEquals(100, coder.getFreeCitys(act));
		// The control grant depends on the stored conkeycitys value; overwriting it with 4 makes
		// getFreeControl return 0.
		utility.Instance().SaveIntPreference(act, "conkeycitys", 4);
		assertEquals(0, coder.getFreeControl(act));
	}
}
