/*
 * Opens the game menu from the loading screen and then finishes the loading screen, so back does
 * not lead to it.
 */
package com.norvolio.games.funnybounce.activity;

import android.content.Intent;

final class LaunchMenuTask implements Runnable {

	private LoadingActivity activity;

	LaunchMenuTask(LoadingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.startActivity(new Intent(activity, GameMenuActivity.class));
		activity.finish();
	}
}
