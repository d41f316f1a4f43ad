// Stand-in for the banner SDK's com.ui.localAdView: a plain View with the SDK's static settings.
package com.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class localAdView extends View {
	public static String sappKey = "";
	public static boolean sIsShowNoFull = true;
	public static boolean sbisshowclose = false;

	public localAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
