// Stand-in for the Google AdMob SDK's com.google.ads.AdView (obfuscated names): a plain layout holding the loaded request and listener.
package com.google.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements b {
	d mRequest = null;
	e mListener = null;

	public AdView(Context context) {
		super(context);
	}

	// loadAd(AdRequest)
	public void a(d request) {
		mRequest = request;
	}

	// setAdListener(AdListener)
	public void a(e listener) {
		mListener = listener;
	}

	public d getRequest() {
		return mRequest;
	}
}
