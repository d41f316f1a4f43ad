// Stand-in for the AdView SDK's com.imgview.AdViewLayout: a plain layout.
package com.imgview;

import android.app.Activity;
import android.widget.RelativeLayout;

public class AdViewLayout extends RelativeLayout {
	public AdViewLayout(Activity context, String key) {
		super(context);
	}
}
