/*
 * Static holder for a banner container and its context. addyjfMedia records the activity and
 * either adopts the caller's view or adds a new LinearLayout 600 pixels high over the content.
 * showmedia logs only when the delay rule, the Isshowyjf flag, an invalid key and isyjfOk all pass
 * and ctx is the recorded context. destroy cancels the timed message and clears both statics.
 */
package com.rendador;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.base.MyCoder;
import com.lorvaren.utility;

public class yjfbase 
{
	public static boolean sbIsautostart = false;
	public static boolean sbIsShowdelay = false;
	public static int sbIsVilid = 0;
	public static View yjflinearLayout = null;
	/**
	 * Set by inityjfMedia and addyjfMedia, compared by identity in showmedia, and reset by
	 * destroy.
	 */
	public static Context sComtext = null;

	public static void inityjfMedia(Activity ctx,String id,String mima,String FunID,boolean bisautostart)
	{
		sComtext = ctx;
		sbIsautostart = bisautostart;
		
		if (!isyjfOk())
			return;
	}
	static Handler mHandler = null;
	
	public static void showmedia(Context ctx,View laout)
	{
		// Isshowyjf reads settings through sComtext while the other checks use ctx; the final
		// identity check keeps the media tied to the activity that added the view.
		if ( (!sbIsShowdelay || myofferwall.instance().isdelayok(ctx)) && myofferwall.instance().Isshowyjf(sComtext) && !MyCoder.instance().isKeyValid(ctx) && isyjfOk() && yjflinearLayout != null && ctx == sComtext)
		{
			utility.Log("","showmedia " + yjflinearLayout);
		}
	}
	/**
	 * Restarts a 20-second timer for message 120, removing any pending one first so that only one
	 * is queued.
	 */
	public static void clear()
	{
		if (mHandler != null)
		{
			mHandler.removeMessages(120);
			mHandler.sendEmptyMessageDelayed(120, 20000);
		}
	}
	
	public static void destroy()
	{
		if (mHandler != null)
			mHandler.removeMessages(120);
		
		if (sComtext != null && isyjfOk())
		{
		}
		sComtext = null;
		yjflinearLayout = null;
	}
	
	public static View addyjfMedia(Activity ctx,View laout)
	{
		sComtext = ctx;
		 if (!isyjfOk())
	        {
	        	return null;
	        }

		// With no view passed, builds a full-width layout and adds it on top of the activity's
		// existing content.
		if (laout == null)
		{
			LinearLayout linearLayout = new LinearLayout(ctx);
			ctx.addContentView(linearLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,600));//界面布局添加广告条
			yjflinearLayout = linearLayout;
			return linearLayout;
		}
		else
		{
			yjflinearLayout = laout;
			return laout;
		}
	}

	public static boolean isyjfOk()
	{
		return false;
	}
}
