// Stand-in for the Umeng analytics SDK's com.mobclick.android.MobclickAgent: no reporting; online
// parameters are read from the preferences file the SDK keeps them in ("" when none was stored).
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {
	static final String ONLINE_PREFS = "mobclick_agent_online_setting_";

	public static String getConfigParams(Context context, String key) {
		return context.getSharedPreferences(ONLINE_PREFS + context.getPackageName(), Context.MODE_PRIVATE).getString(key, "");
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void onEvent(Context context, String event) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onError(Context context) {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void setSessionContinueMillis(long millis) {
	}

	public static void setAutoLocation(boolean auto) {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void update(Context context, long interval) {
	}

	public static void setDefaultReportPolicy(Context context, int policy) {
	}
}
