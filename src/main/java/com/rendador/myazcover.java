/*
 * Singleton that gates a cover-screen ad behind four checks: a reflection probe for the ad
 * component, an optional delay check from myofferwall, the MyCoder key check, and a minimum
 * interval of sdelaytime seconds. init accepts an ID override only when it is longer than five
 * characters, and creates a Handler only when the probe succeeds. showazad posts a Runnable to
 * that handler and reports whether the interval allowed a show.
 */
package com.rendador;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

public class myazcover {
	static myazcover _instance = null;
	public static boolean isshowdelay = false;
	public static boolean isalaitop = true;
	public static String strID = "YOUR_COVER_APP_ID";
	public static int sdelaytime = 10;		

	public static myazcover instance()
	{
		if (_instance == null)
		{
			_instance = new myazcover();
		}
		return _instance;
	}
	
	public boolean isvalid()
	{
		boolean bValid = false;
		Class c = null;

		try {
			c = Class.forName("com.adfeiwo.ad.coverscreen.CoverAdComponent"); 
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			Log.v("","newpush InitPush2 error");
		}
		if (c == null)
		{
			return bValid;
		}
		bValid = true;
       return bValid;
	}
	Handler mHandler = null;
	
	public void init(Context ctx,String strID3)
	{
		// An ID such as "abc" is ignored, and the previous strID is kept.
		if (strID3 != null && strID3.length() > 5)
		{
			strID = strID3;
		}
		if (isvalid())
		{
			// The Handler binds to the calling thread's Looper; it stays null when the probe
			// fails, so showazad posts nothing.
			mHandler = new Handler();
		}
	}
	
	long mlastshow = 0;
	public boolean showazad(Context ctx)
	{
		boolean bisshow = false;
		// A valid key makes showazad return false.
		if (!isvalid() || (isshowdelay && !myofferwall.instance().isdelayok(ctx) ) || com.base.MyCoder.instance().isKeyValid(ctx))
		{
			return false;
		}
		long ncurtime = System.currentTimeMillis()/1000;
		// mlastshow starts at 0, so the first call passes. With sdelaytime 10, calls at second 100
		// and then 105 make the second return false.
		if (Math.abs(ncurtime - mlastshow) >= sdelaytime)
		{
			mlastshow = ncurtime;
			if (mHandler != null)
			mHandler.post(
			new Runnable() {
				
				@Override
				public void run() {
				}
					
				});
			// Returns true even when there is no handler to post to.
			bisshow = true;
		}
		
		return bisshow;
	}
}
