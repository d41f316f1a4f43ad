/*
 * Shows a pause screen titled "continue after the ad, thanks for your support" with a "continue
 * game" button at bottom centre; finishing on a tap returns to the activity beneath it.
 */
package com.lorvaren;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

public class mypause extends Activity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FrameLayout layout = new FrameLayout(this);
		FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		localLayoutParams.bottomMargin = 0;
		localLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
		final Button bt = new Button(this);
		setTitle("广告后继续，谢谢你的支持");
		bt.setText("继续游戏");
		layout.addView(bt, localLayoutParams);
		setContentView(layout);
		
		bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
			});
		
		// Tapping anywhere on the layout also finishes, not only the button.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
			});
	}
}
