/*
 * A process-wide singleton holds static configuration strings and flags, plus a Handler that
 * drives a repeating timer. startPush stores the context and posts message 1 after six seconds.
 * Each handled message 1 re-posts itself and then calls _startPush with the stored context.
 * OnDestroy removes pending messages and nulls both the handler and the context, so no further
 * ticks run. showkuzai loads a class by reflection and then checks the force flag or myofferwall's
 * answer. Most other public methods have empty bodies or return fixed values.
 */
package com.rendador;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class kgnotify {
	
	public static String sId = "YOUR_PUSH_ID";
	public static String sKgId = "YOUR_KG_ID";
	/**
	 * Copies the value sKgId has at class initialisation; assigning sKgId later does not change
	 * sKgId2.
	 */
	public static String sKgId2 = kgnotify.sKgId;
	public static boolean sbIsTest = false;
	public static boolean sisshow120 = true;
	public static boolean sisSingle = false;
	public static int nposition = 0;
	public static String sStrMdId = "YOUR_MD_ID";
	public static String sStrMdMIMA = "YOUR_MD_PASSWORD";
	public static boolean sShowMDdelay = false;
	

	final int pointtofree = 50;
	long mLastTime = 0;
	Context mActivity = null;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * instance() must first be called on a thread that has a Looper.
	 */
	Handler mHandler = new Handler()
	{ 
		@Override public void handleMessage(Message msg) { 
			super.handleMessage(msg); 
			switch(msg.what)
			{
			case 1:
				{
					// The next tick is queued before _startPush runs, so the chain continues even
					// if that call throws; 1000*2000 is 2,000,000 ms, about 33 minutes.
					mHandler.sendEmptyMessageDelayed(1, 1000*2000);
					if (mActivity != null)
						_startPush(mActivity);
					}
				break;
			
		
			}
		}
	};
	
	public void InitPush(Context ctx)
	{

	}
	
	
	public void OnAdClick(){
	}
	
	static kgnotify _instance = null;
	/**
	 * Creates the instance on the first call; later calls return that same object.
	 */
	public static kgnotify instance()
	{
		if (_instance == null)
		{
			_instance = new kgnotify();
		}
		return _instance;
	}

	public boolean IsNeedDestroy()
	{
		return true;
	}
	boolean mbNoNeedDestroy = false;
	public void pushkg(Context ctx,String strid,boolean bisforce)
	{
    }			

	public void _startPush(Context ctx)
	{
    }			

	
	public void forcepush(Context ctx)
	{
	}

	
	public void startPush(Context ctx)
	{
		// The context is kept until OnDestroy clears it.
		mActivity = ctx;
		if(mHandler != null)
		mHandler.sendEmptyMessageDelayed(1, 1000*6);
	}

    public void OnDestroy(Context ctx)
    {
    	if(mHandler != null)
    		mHandler.removeMessages(1);
    	// With the handler null, later startPush calls post nothing.
    	mHandler = null;
    	mActivity = null;
    }                     
    
	public void showkuzai(Context ctx, String strKaid,boolean bisforce)
	{
		 Class c = null;
		 try {
				c = Class.forName("com.libgdx.imgview.KAM");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				Log.v("", "KAM error");
				return;
			}
			
			// c is non-null once forName succeeds, so the branch depends on bisforce or the
			// offerwall check.
			if (c != null && (bisforce || myofferwall.instance().Isshowkuzai(ctx)))
			{
				String strId = kgnotify.sKgId2;
			}
	}
	
	public void showkuzai(Context ctx)
	{
	}	
	public boolean showmedia(Context ctx,String strKaid,boolean bisforce)
	{
		return false;
	}
	
	public void showmediatuichu(Activity activity,String strKaid,boolean bisforce)
	{
	}
	
	public void setposition(int xaxis, int yaxis,int nradius)
	{
	}
	
	public boolean checkmdvalid()
	{
		return false;
	}
	boolean bismdinit = false;
	
	public void initmd(Context ctx)
	{
	    if (!bismdinit)
	    {
	    	// The flag is set before checkmdvalid, so the check runs only on the first call,
	    	// whatever it returns.
	    	bismdinit = true;
	    	if (!checkmdvalid())
	    		return;
	    }  
	}

	public boolean showmdmedia(Context ctx)
	{
		return false;
	}

}
