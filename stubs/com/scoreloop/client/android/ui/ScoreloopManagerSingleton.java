// Stand-in for the Scoreloop leaderboard SDK's ScoreloopManagerSingleton (and the manager it returns):
// no service here; a submitted score is reported to the registered observer as kept locally.
package com.scoreloop.client.android.ui;

import android.content.Context;

public class ScoreloopManagerSingleton {
	static final int STATUS_SUCCESS_LOCAL_SCORE = 5;
	static ScoreloopManagerSingleton sInstance = null;
	OnScoreSubmitObserver mObserver = null;

	public static void init(Context context, String gameSecret) {
		sInstance = new ScoreloopManagerSingleton();
	}

	public static ScoreloopManagerSingleton get() {
		return sInstance;
	}

	public void setOnScoreSubmitObserver(OnScoreSubmitObserver observer) {
		mObserver = observer;
	}

	public void onGamePlayEnded(Double score, Integer mode) {
		if (mObserver != null)
			mObserver.onScoreSubmit(STATUS_SUCCESS_LOCAL_SCORE, null);
	}
}
