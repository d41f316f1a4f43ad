/*
 * Gates interstitial ads and an ad-free activation behind runtime class probes and a config string
 * read from default shared preferences. One lazily created instance holds a Handler for posting
 * dialogs and a Context that the preference helpers fall back to when given null. Each Is* method
 * reads one character of the "myconfig" preference to switch a feature. isdelayok records the
 * first start time and holds ads back until sdelaytime seconds have passed. _doFree and the
 * activation dialogs tie MyCoder's key check to the points stored under "youmipoint".
 */
package com.rendador;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.base.MyCoder;
import com.libgdex.baseutil.AdSpotManager;

public class myofferwall
{
	/**
	 * Shared by every caller through instance(); created on the first call.
	 */
	static myofferwall _instance = null;   
	/**
	 * Dialogs are posted through this handler; doFree posts to it unconditionally, so it must be
	 * set before doFree runs.
	 */
	Handler mHandler = null;
	/**
	 * Fallback context for the preference helpers, and the owner of the dialogs built in _doFree,
	 * canfreeplay and freeguanggao.
	 */
	Context mActivity = null;
	
	/**
	 * App id and secret handed to AdSpotManager.init by initmd.
	 */
	public static String sStrMdId = "YOUR_MIIDI_APP_ID";
	public static String sStrMdMIMA = "YOUR_MIIDI_APP_SECRET";
	/**
	 * When true, showmdmedia also requires isdelayok to pass.
	 */
	public static boolean sShowMDdelay = false;
	/**
	 * Seconds after the recorded first start during which isdelayok returns false; 300 is five
	 * minutes.
	 */
	public static int sdelaytime = 300;
	
	
    public static myofferwall instance()
    {
        if (_instance == null)
            _instance = new myofferwall();
        return _instance;
    }
    
    /**
     * Returns true only when the platform class loads by name, so the app can run without that SDK
     * bundled; a missing class is logged, not thrown.
     */
    public boolean checkvalid()
    {
        boolean ret = false;
        try {
        	Class.forName("com.nd.dianjin.DianJinPlatform");
        	ret = true;
        } catch(ClassNotFoundException e) {
        	e.printStackTrace();
            android.util.Log.v("", "newpush InitPush2 error");
        }
        return ret;
    }
    /**
     * Same probe as checkvalid for another class name; it gates every AdSpotManager call below.
     */
    public boolean checkmdvalid()
    {
        boolean ret = false;
        try {
        	Class.forName("net.miidi.ad.spot.AdSpotManager");
        	ret = true;
        } catch(ClassNotFoundException e) {
        	e.printStackTrace();
            android.util.Log.v("", "newpush InitPush2 error");
        }
        return ret;
    }
    /**
     * Must run before showmdmedia so AdSpotManager has the id and secret; it is silently skipped
     * when the probe fails.
     */
    void initmd(Activity ctx)
    {
    	if (checkmdvalid())
    	{
    		// 初始化AdSpotManager
    		 AdSpotManager.init(ctx, sStrMdId, sStrMdMIMA);
    	}
    }
    
    /**
     * Returns true only when the probe passes, the delay rule is off or satisfied, and
     * AdSpotManager.isAllowShow agrees; otherwise nothing is shown.
     */
    public boolean showmdmedia(Context ctx)
    {
    	boolean bretu = false;
    	if (checkmdvalid() )
    	{
    		if (!sShowMDdelay || isdelayok(ctx))
    		{
	    		if (AdSpotManager.isAllowShow(ctx))
	    		{    			
		    		// 完全展示插播广告
		    		AdSpotManager.showSpotAd(ctx);
		    		bretu = true;
	    		}
    		}
    	}
    	return bretu;
    }
	/**
	 * Points balance inserted into the dialog text of canfreeplay and freeguanggao.
	 */
	float mfyeeng = 0.0F;
	public void init(final Activity ctx,Handler handler)
	{
	}
	public void showwall(final Context ctx)
	{

	}
	
	/**
	 * Reposts to mHandler so that _doFree, which builds dialogs, runs on the handler's thread;
	 * nmonths is passed on to MyCoder.getKey.
	 */
	void doFree(final Activity ctx, final boolean bIsOk, final int nmonths)
	{
		 mHandler.post(new Runnable() {
	         public void run() {
                _doFree(ctx,bIsOk, nmonths);
	         }
	    });
	}
	
	/**
	 * Does nothing when either the handler or the context is null; any exception raised while
	 * building the dialog is swallowed.
	 */
	private void showMessageBox(final Context ctx, final String title, final String msg)
	{
		if (mHandler != null && ctx != null)
			 mHandler.post(new Runnable() {
		         public void run() {
		        	 try 
		        	 {
						AlertDialog adlg = new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg).setNegativeButton("确定", null).show();
		        	 }
		        	 catch (Exception e)
		        	 {}
                  
		         }
		     });
	}
	
	/**
	 * On success it confirms, requests a key for nmonths and adds 50 points; on failure it offers
	 * the wall through a dialog on mActivity.
	 */
	void _doFree(final Activity ctx, final boolean bIsOk, final int nmonths)
	{
		if (bIsOk)
        {
			showMessageBox(ctx,"免广告成功","谢谢您的支持，重启后生效");
			MyCoder.instance().getKey(ctx,nmonths);
			// Reads and writes through mActivity rather than ctx; a stored 20 becomes 70.
			int ypoint = getIntPreferencesValue(mActivity, "youmipoint", 0);
			SaveIntPreference(mActivity, "youmipoint", ypoint + 50); 
           
        }
        else
        {
	        new AlertDialog.Builder(mActivity).setTitle("积分消费失败").setMessage("您的积分余额不足").setNegativeButton("获取积分", new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int which) {
                       showwall(ctx);
		         }
		     }).setPositiveButton("以后再说",null).show();
        }
	}
	/**
	 * Returns true when the platform class is absent or the key is already valid; otherwise it
	 * shows the activation dialog on mActivity and returns false so the caller stops.
	 */
	public boolean canfreeplay(final Activity ctx)
	{
		if (checkvalid() && !MyCoder.instance().isKeyValid(ctx))
		{
			new AlertDialog.Builder(mActivity).setTitle("游戏尚未激活").setMessage("只需要获取50积分即可激活，你当前的积分为:" + mfyeeng).setNegativeButton("获取积分", new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int which) {
                       showwall(ctx);
		         }
		     }).setNeutralButton("激活", new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int which) {
                       free(ctx);
		         }
		     }).setPositiveButton("以后再说",null).show();
		     return false;
		}
		return true;
	}
	/**
	 * Unlike canfreeplay, also shows a confirmation when the key is valid; returns false only when
	 * the game is not yet activated, and true when the platform class is missing.
	 */
	public boolean freeguanggao(final Activity ctx)
	{
		if (checkvalid() )
		{
			if (MyCoder.instance().isKeyValid(ctx))
			{
				new AlertDialog.Builder(mActivity).setTitle("激活成功").setMessage("你已经免除广告，剩余积分为:" + mfyeeng).setPositiveButton("确定", null).show();
			}
			else 
			{
				new AlertDialog.Builder(mActivity).setTitle("游戏尚未激活").setMessage("只需要获取50积分即可免除广告，你当前的积分为:" + mfyeeng).setNegativeButton("获取积分", new DialogInterface.OnClickListener() {
			         public void onClick(DialogInterface dialog, int which) {
	                       showwall(ctx);
			         }
			     }).setNeutralButton("激活", new DialogInterface.OnClickListener() {
			         public void onClick(DialogInterface dialog, int which) {
	                       free(ctx);
			         }
			     }).setPositiveButton("以后再说",null).show();
			     return false;
			}
		}
		return true;
	}
	public void chaxun(final Context ctx)
	{
		
	}
	
	public void free(final Activity ctx)
	{
		
	}
	
	/**
	 * Every preference helper falls back to mActivity when ctx is null and does nothing, or
	 * returns the default, when both are null; writes use commit, which stores synchronously.
	 */
	public void SaveDoublePreference(Context ctx, final String strField, final Float fvalue)
	{
		if (ctx == null)
			ctx = mActivity;
		if (ctx ==  null)
			return;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);      
		SharedPreferences.Editor editor = sp.edit();
		// fvalue is unboxed for putFloat, so it must be non-null; the value is stored as a float.
		editor.putFloat(strField, fvalue);
		editor.commit();
	}
	
	public Float getDoublePreferencesValue(Context ctx, final String strField, final Float defValue)
	{
		if (ctx == null)
			ctx = mActivity;
		if (ctx ==  null)
			return defValue;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);      
		return settings.getFloat(strField, defValue);
		
	}
	public void SaveStringPreference(Context ctx, final String strField, final String strValue)
	{
		if (ctx == null)
			ctx = mActivity;
		if (ctx ==  null)
			return;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);      
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(strField, strValue);
		editor.commit();
	}
	
	public String getPreferencesValue(Context ctx,final String strField, final String defValue)
	{
		if (ctx == null)
			ctx = mActivity;
		if (ctx ==  null)
			return defValue;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);      
		return settings.getString(strField, defValue);
	}
	
	/**
	 * The final parameter is copied to ctx2 so the fallback can be assigned.
	 */
	public void SaveIntPreference(final Context ctx, final String strField, final int nvalue)
	{
		Context ctx2 = ctx;
		if (ctx2 == null)
			ctx2 = mActivity;
		if (ctx2 ==  null)
			return;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx2);      
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(strField, nvalue);
		editor.commit();
	}
	
	/**
	 * defValue is unboxed on entry, so it must be non-null; it is returned as is when no context
	 * is available.
	 */
	public boolean getBoolPreferencesValue(final Context ctx, final String strField, final Boolean defValue)
	{
		Context ctx2 = ctx;
		boolean bret = defValue;
		if (ctx2 == null)
			ctx2 = mActivity;
		if (ctx2 !=  null)
		{
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx2);      
			bret =  settings.getBoolean(strField, defValue);
		}
		return bret;
	}
	
	public void SaveBoolPreference(final Context ctx, final String strField, final Boolean value)
	{
		Context ctx2 = ctx;
		if (ctx2 == null)
			ctx2 = mActivity;
		if (ctx2 ==  null)
			return;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx2);      
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(strField, value);
		editor.commit();
	}
	
	public int getIntPreferencesValue(Context ctx, final String strField, final int defValue)
	{
		if (ctx == null)
			ctx = mActivity;
		if (ctx ==  null)
			return defValue;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);      
		return settings.getInt(strField, defValue);
	}
	/**
	 * With nothing stored, the default of ten zeros makes this return false; a first character '0'
	 * always does.
	 */
	public boolean Isforcejifen(Context ctx) 
	{
		String strval = getPreferencesValue(ctx, "myconfig", "0000000000");
    	if (strval != null && strval.length() > 0 &&  ("" + strval.charAt(0)).equals("0"))
    	{
    		return false;
    	}
    	else if (strval != null && strval.length() >  2)
    	{
    		// 第3、4位组成免费次数
    		String strgggl = ("" + strval.charAt(2));
    		if (strval.length() > 3)
    		{
    			strgggl = "" + strval.charAt(3) + strgggl;
    		}
    		int nlimittime = 0;
    		// A non-digit leaves the limit at 0, so no free uses are granted and true is returned.
    		try {
				nlimittime = Integer.parseInt(strgggl);
			} 
    		catch (Exception e) {}
    		
    		int nfreetime = getIntPreferencesValue(ctx, "freecount", 0);
    		// Each call under the limit counts one use in "freecount" and returns false; once the
    		// count reaches the limit, every call returns true.
    		if (nfreetime < nlimittime)
    		{
    			SaveIntPreference(ctx, "freecount", nfreetime + 1);
    			return false;
    		}
    	}
    	return true;
	}
	/**
	 * True only when index 1 of the stored config is '1'.
	 */
	public boolean Isshowmoreg(Context ctx) 
	{
		boolean bIsmoregInshow = false;
    	String strval = getPreferencesValue(ctx, "myconfig", "0000000000");
    	if (strval != null && strval.length() > 1 && ("" + strval.charAt(1)).equals("1"))
    		bIsmoregInshow = true;
    	return bIsmoregInshow;
	}
	/**
	 * True only when index 4 is '1'.
	 */
	public boolean Isshowkuzai(Context ctx) 
	{
		boolean bIsmoregInshow = false;
    	String strval = getPreferencesValue(ctx, "myconfig", "0000000000");
    	if (strval != null && strval.length() > 4 && ("" + strval.charAt(4)).equals("1"))
    		bIsmoregInshow = true;
    	return bIsmoregInshow;
	}
	/**
	 * True only when index 5 is '1'.
	 */
	public boolean Isshowkumiedia(Context ctx) 
	{
		boolean bIsmoregInshow = false;
    	String strval = getPreferencesValue(ctx, "myconfig", "0000000000");
    	if (strval != null && strval.length() > 5 && ("" + strval.charAt(5)).equals("1"))
    		bIsmoregInshow = true;
    	return bIsmoregInshow;
	}
	
	/**
	 * The default has '2' at index 6, so with nothing stored this returns true.
	 */
	public boolean Isshowyjf(Context ctx) 
	{
		boolean bIsmoregInshow = false;
    	String strval = getPreferencesValue(ctx, "myconfig", "0000002000");
    	if (strval != null && strval.length() > 6)
    	{
    		if (("" + strval.charAt(6)).equals("2"))
    			bIsmoregInshow = true;
    	}
    	return bIsmoregInshow;
	}
	
	/**
	 * Returns true unless a value of ten or more characters has '4' at index 9; the default ends
	 * in '0', and shorter values also give true.
	 */
	public boolean Isshowvgao(Context ctx) 
	{
		boolean bIsmoregInshow = false;
    	String strval = getPreferencesValue(ctx, "myconfig", "0000002000");
    	if (strval != null && strval.length() > 9)
    	{
    		if (!(("" + strval.charAt(9)).equals("4")))
    		{
    			bIsmoregInshow = true;
    		}
    	}
    	else
    		bIsmoregInshow = true;
    	return bIsmoregInshow;
	}
	/**
	 * Reads the same index as Isshowyjf but looks for '1', so for any one stored value the two
	 * cannot both be true.
	 */
	public boolean Isshowkg(Context ctx) 
	{
		boolean bIsmoregInshow = false;
    	String strval = getPreferencesValue(ctx, "myconfig", "0000000000");
    	if (strval != null && strval.length() > 6 && ("" + strval.charAt(6)).equals("1"))
    		bIsmoregInshow = true;
    	return bIsmoregInshow;
	}
	/**
	 * A non-'0' character at index 7 returns true at once; a missing or '0' character applies the
	 * start delay.
	 */
	public boolean isdelayok(Context ctx)
	{
		boolean bretu = true;
		String strval = getPreferencesValue(ctx, "myconfig", "0000000000");
    	if (strval == null || strval.length() <= 7 || ("" + strval.charAt(7)).equals("0"))
    	{
    		// 首次启动记录时间，之后需超过 sdelaytime 秒
    		int nCurTime = (int)(System.currentTimeMillis()/1000);
			int nLast = getIntPreferencesValue(ctx, "startup", 0);
			// The first call stores the current second under "startup" and returns false.
			if (nLast == 0)
			{
					SaveIntPreference(ctx, "startup",nCurTime);
					bretu = false;
			}
			else if (Math.abs(nLast - nCurTime) <= sdelaytime)
			{
					bretu = false;
			}
    	}
    	return bretu;
	}
}
