// Stand-in for the Scoreloop leaderboard SDK's ShowResultOverlayActivity (a plain empty screen).
package com.scoreloop.client.android.ui;

import android.app.Activity;

public class ShowResultOverlayActivity extends Activity {
}
