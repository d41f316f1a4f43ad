// Stand-in for the cover-ad SDK's com.feedback.state.VgCpManager: no ads; a cover ad can be shown once an app id is set.
package com.feedback.state;

import android.content.Context;

public class VgCpManager {
	static VgCpManager sInstance = null;
	String mVId = null;

	public static VgCpManager getInstance() {
		if (sInstance == null)
			sInstance = new VgCpManager();
		return sInstance;
	}

	public void setVId(Context ctx, String vid) {
		mVId = vid;
	}

	public void setCpPosition(Context ctx, int x, int y) {
	}

	public boolean canShowNextCp(Context ctx) {
		return mVId != null;
	}

	public void showCp(Context ctx, int type) {
	}
}
