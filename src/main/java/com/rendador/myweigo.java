/*
 * Wraps VgCpManager behind a class-presence probe and decides when to show its ad. shownofull
 * first triggers myazcover, then requires the optional delay rule, the Isshowvgao flag, an invalid
 * MyCoder key, canShowNextCp and a gap of at least sdelaytime seconds since the last show. init
 * creates the Handler on the calling thread, and showCp is posted through it.
 */
package com.rendador;

import android.content.Context;
import android.os.Handler;

import com.base.MyCoder;
import com.feedback.state.VgCpManager;

public class myweigo 
{
	static myweigo _instance = null;
    public static myweigo instance()
    {
        if (_instance == null)
            _instance = new myweigo();
        return _instance;
    }
    
    /**
     * Returns true only when VgCpManager loads by name; a missing class is logged.
     */
    public boolean isvalid()
    {
        boolean ret = false;
        try {
        	Class.forName("com.feedback.state.VgCpManager");
        	ret = true;
        } catch(ClassNotFoundException e) {
        	e.printStackTrace();
            android.util.Log.v("", "newpush InitPush2 error");
        }
        return ret;
    }

	Handler mHandler = null ;
	/**
	 * When true, shownofull also waits for myofferwall.isdelayok.
	 */
	public static boolean isshowdelay = true;
	/**
	 * When true, init pins the ad position to 0,0.
	 */
	public static boolean isalaitop = true;
	public static String strID = "YOUR_VG_APP_ID";
	/**
	 * Minimum number of seconds between two shows in shownofull.
	 */
	public static int sdelaytime = 10;
	public void init(Context ctx,String vid)
	{
		if (isvalid())
		{
			mHandler = new Handler();
			VgCpManager.getInstance().setVId(ctx, vid);
			if (isalaitop)
			setCpPosition(ctx,0, 0);
		}
	}
	public void setCpPosition(Context ctx,int x, int y)
	{
		if (isvalid())
			VgCpManager.getInstance().setCpPosition(ctx, x, y);
	}
	/**
	 * Epoch second of the last scheduled show; the starting value of 0 lets the first show
	 * through.
	 */
	long mlastshow = 0;
	public boolean shownofull(final Context ctx)
	{
		myazcover.instance().showazad(ctx);
		boolean bretu = false;
		if (isvalid() && (!isshowdelay || myofferwall.instance().isdelayok(ctx) ))
		{
			if ( myofferwall.instance().Isshowvgao(ctx))
			{
				if (!MyCoder.instance().isKeyValid(ctx) && VgCpManager.getInstance().canShowNextCp(ctx))
				{
					long nnow = System.currentTimeMillis()/1000;
					// Example: with a last show at 100 and a gap of 10, a call at 109 is refused
					// and one at 110 is allowed.
					if ( Math.abs(nnow - mlastshow) >= sdelaytime  )
					{
						// Updated before posting, so another call inside the window is refused
						// even if showCp has not yet run.
						mlastshow = nnow;
						if (mHandler != null)
	        			 mHandler.post(new Runnable() {
	 				         public void run() {
	 				        	VgCpManager.getInstance().showCp(ctx, 1);
	 				         }
	 				     });
	        			return true;
					}
				}
			}
		}
		
		return bretu;
	}
	
	public void canshownext(Context ctx)
	{
		if (isvalid() )
			VgCpManager.getInstance().canShowNextCp(ctx);
	}

	public void setOnFinishShowCpReceiver(Context ctx)
	{
	}

	interface myOnFinishShowCpReceiver
	{
	}
}
