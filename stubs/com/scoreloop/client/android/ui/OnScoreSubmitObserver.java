// Stand-in for the Scoreloop leaderboard SDK's OnScoreSubmitObserver.
package com.scoreloop.client.android.ui;

public interface OnScoreSubmitObserver {
	void onScoreSubmit(int status, Exception error);
}
