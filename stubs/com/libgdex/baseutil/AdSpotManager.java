// Stand-in for the Miidi interstitial SDK's AdSpotManager: no ads; showing is allowed once initialised.
package com.libgdex.baseutil;

import android.content.Context;

public class AdSpotManager {
	static boolean sInit = false;

	public static void init(Context ctx, String appId, String appSecret) {
		sInit = true;
	}

	public static boolean isAllowShow(Context ctx) {
		return sInit;
	}

	public static void showSpotAd(Context ctx) {
	}
}
