// Stand-in for the Scoreloop leaderboard SDK's LeaderboardsScreenActivity (a plain empty screen).
package com.scoreloop.client.android.ui;

import android.app.Activity;

public class LeaderboardsScreenActivity extends Activity {
}
