// Stand-in for the Umeng analytics SDK's com.mobclick.android.UmengConstants.
package com.mobclick.android;

public class UmengConstants {
	public static boolean enableCacheInUpdate = true;
}
