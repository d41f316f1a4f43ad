/*
 * Reads remote integer and string parameters, caches them in the default SharedPreferences, and
 * combines them with an hour counter to decide on/off flags. Both intiIntPara overloads query the
 * remote config only when isValid finds the analytics class; an accepted value is saved under its
 * key, otherwise the saved value or the default is returned. InitPushSetting loads six window
 * bounds and a flag string. Each isPasu*, isKuguoOn and isNotDelay check reads one character of
 * that string. The first three checks also require the hours since first start to fall in [delay,
 * end). forcePush makes those three return true without loading settings.
 */
package com.rendador;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.base.MyCoder;
import com.mobclick.android.MobclickAgent;

public class localtility {
	public static String DIANJOY = "YOUR_DIANJOY_KEY";
	public static String sStrDefPushSetting = "111000000";
	static localtility _instance = null;
	public static localtility instance()
	{
		if (_instance == null)
		{
			_instance = new localtility();
		}
		return _instance;
	}
	
	/**
	 * Returns the default on null or on any parse failure: "12" gives 12, while "1x" or "" gives
	 * nDefaultVal.
	 */
	public static int str2Int(String strInt,int nDefaultVal)
	{
		int nreturnval = nDefaultVal;
		if (strInt != null)
		{
			try
			{
				nreturnval = Integer.parseInt(strInt);
			}
			catch(Exception e)
			{
				
			}
		}
		return nreturnval;
	}
	public void SaveStringPreference(Context ctx,String key,String val)
	{
		if (ctx != null)
		{
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
			editor.putString(key, val);
			// commit writes synchronously; its boolean result is not used.
			editor.commit();
		}
	}
	public String getPreferencesValue(Context ctx,String key,String nDefaultVal)
	{
		if (ctx != null)
		{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		nDefaultVal = pref.getString(key, nDefaultVal);
		}
		return nDefaultVal;
	}
	public void SaveIntPreference(Context ctx,String key,int val)
	{
		if (ctx != null)
		{
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
			editor.putInt(key, val);
			editor.commit();
		}
	}
	public int getIntPreferencesValue(Context ctx,String key,int nDefaultVal)
	{
		if (ctx != null)
		{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		nDefaultVal = pref.getInt(key, nDefaultVal);
		}
		return nDefaultVal;
	}

	public void init(Context ctx)
	{
	}

	boolean isvalidValue(String strvalue)
	{
		// Returns true for every input, null included, so the intiIntPara callers always take the
		// remote-value branch.
		boolean bvalid = true;
		return bvalid;
	}
	public int intiIntPara(Context ctx,String key,int ndefault)
	{
		int nretval = ndefault;
		// With a null context, or without the analytics class, the default is returned and
		// preferences are untouched.
		if (ctx != null && isValid())
		{
			String strval = MobclickAgent.getConfigParams(ctx, key);
			if (isvalidValue(strval))
			{
				// A remote "250" is saved as 250; a null or non-numeric value makes str2Int return
				// ndefault, and that default is what gets saved.
				nretval = str2Int(strval,ndefault);
				SaveIntPreference(ctx, key, nretval);
			}
			else
				nretval = getIntPreferencesValue(ctx, key, ndefault);
			
		}
		return nretval;
	}
	String intiIntPara(Context ctx,String key,String sDefault)
	{
		String sretval = sDefault;
		if (ctx != null && isValid())
		{
			String strval = MobclickAgent.getConfigParams(ctx, key);
			if (isvalidValue(strval))
			{
				sretval = strval;
				// The string is stored exactly as returned by the config.
				SaveStringPreference(ctx, key, sretval);
			}
			else
				sretval = getPreferencesValue(ctx, key, sDefault);
			
		}
		return sretval;
	}
	
	

	/**
	 * These initial values apply until InitPushSetting runs; they are in hours, the same unit
	 * getBeginTime returns.
	 */
	int mnMidiDelay = 0;
	int mnKgDelay = 100;
	int mndyDelay = 100;
	
	int mnMidiEnd = 10000;
	int mnKgEnd = 1000;
	int mndyEnd = 200;
	
	
	
	boolean bIsSendMaxVponShow = false;
	public String mStrPushSetting = "";
	
	boolean bIsinit = false;
	void InitPushSetting(Context ctx)
	{
		if (!bIsinit)
		{
			  mnMidiDelay = intiIntPara(ctx, "mddelay", 0);
			  mnKgDelay = intiIntPara(ctx, "kgdelay", 100);
			  mndyDelay = intiIntPara(ctx, "dydelay", 100);
			  
			  mnMidiEnd = intiIntPara(ctx, "mdend",10000);
			  
			  // The fallback here is 800, not the field's initial 1000, so the kg end bound
			  // changes to 800 once settings load without a remote value.
			  mnKgEnd = intiIntPara(ctx, "kgend", 800);
			  
			  mndyEnd = intiIntPara(ctx, "dyend", 200);
			  
			  Log("", "newp init mddelay:"+mnMidiDelay+" kgdelay:"+mnKgDelay+" dydelay:"+mndyDelay); 
			  Log("", "newp init mnMidiEnd:"+mnMidiEnd+" mnKgEnd:"+mnKgEnd+" mndyEnd:"+mndyEnd); 
			  Log("", "newp getBeginTime(ctx):"+getBeginTime(ctx)); 
			  
			mStrPushSetting = intiIntPara(ctx, "newpsset",sStrDefPushSetting);
			// A string such as "11" is replaced by the default "111000000". bIsinit then stays
			// false, so the next call queries the config again.
			if (mStrPushSetting.length() < 3)
			{
				mStrPushSetting = sStrDefPushSetting;
			}
			else
			{
			bIsinit = true;
			}
		}
	}
	/**
	 * Records the first startup hour on the first call.
	 * @param ctx
	 * @return hours elapsed since the first recorded startup, 0 on the first call
	 */
	int getBeginTime(Context ctx)
	{
		int nbegin = 0;
		nbegin = getIntPreferencesValue(ctx, "startuptime", nbegin);
		// Whole hours since the epoch, from integer division of milliseconds by 3,600,000.
		int nCurtime = (int) (System.currentTimeMillis()/(3600*1000));
		// A stored 0 means no start hour has been recorded yet; the current hour is saved and 0 is
		// returned.
		if (nbegin == 0)
		{
			SaveIntPreference(ctx, "startuptime", nCurtime);
			nbegin = 0;
		}
		else
		{
			// abs keeps the result non-negative if the clock has moved backwards.
			nbegin = Math.abs(nCurtime - nbegin);
		}
		return nbegin;
	}
	
	/* index 0 1 2 3 4
	 * 
	 * key   dy kg md ku
	 * */

	boolean mbForcePush = false;
	public void forcePush()
	{
		mbForcePush = true;
	}
	public boolean isPasuKg(Context ctx)
	{
		if (mbForcePush)
			return true;
		
		InitPushSetting(ctx);
		
		if (mStrPushSetting.length() < 2)
			return false;
		
		// Index 1 must be '1' and hours must fall in [mnKgDelay, mnKgEnd): with delay 100 and end
		// 800, hour 150 gives true and hour 50 gives false.
		return ((""+mStrPushSetting.charAt(1)).equals("1") && getBeginTime(ctx) >= mnKgDelay && getBeginTime(ctx) < mnKgEnd);
	}
	
	public boolean isPasuDy(Context ctx)
	{
		if (mbForcePush)
			return true;
		
		InitPushSetting(ctx);
		
		if (mStrPushSetting.length() < 1)
			return false;
		
		// Uses index 0 with the dy bounds; with the default 100 and 200, only hours 100 to 199
		// qualify.
		return (("" + mStrPushSetting.charAt(0)).equals("1") && getBeginTime(ctx) >= mndyDelay && getBeginTime(ctx) < mndyEnd);
	}
	
	public boolean isPasuMd(Context ctx)
	{
		if (mbForcePush)
			return true;
		
		InitPushSetting(ctx);
		
		if (mStrPushSetting.length() < 3)
			return false;
		
		// Uses index 2; the mddelay default of 0 makes this true from the first hour, up to the
		// mdend bound.
		return (("" + mStrPushSetting.charAt(2)).equals("1") && getBeginTime(ctx) >= mnMidiDelay  && getBeginTime(ctx) < mnMidiEnd);
	}
	public boolean isKuguoOn(Context ctx)
	{
		
		InitPushSetting(ctx);
		
		if (mStrPushSetting.length() < 4)
			return false;
		
		// The default string has '0' at index 3, so this stays false unless the remote string sets
		// it.
		return (("" + mStrPushSetting.charAt(3)).equals("1"));
	}
	
	public boolean isPasuFast(Context ctx)
	{
		InitPushSetting(ctx);
		
		if (mStrPushSetting.length() < 5)
			return false;
		
		return (("" + mStrPushSetting.charAt(4)).equals("1"));
	}
	
	public boolean isNotDelay(Context ctx)
	{
		InitPushSetting(ctx);
		
		if (mStrPushSetting.length() < 6)
			return false;
		
		return (("" + mStrPushSetting.charAt(5)).equals("1"));
	}
	
	/**
	 * Tri-state cache used by isValid: 0 means not checked yet, 1 means the class was found, and
	 * -1 means it was not found.
	 */
	static int bIsvalid = 0;
	
	public static boolean isKeyValid(Context ctx)
	{
		boolean bValid = false;
		Class c = null;

		try {
			// Unlike isValid, this probe is not cached and runs on every call.
			c = Class.forName("com.base.MyCoder"); 
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		if (c == null)
		{
			return bValid;
		}
		Log("","new isValid true1");
		bValid = MyCoder.instance().isKeyValid(ctx);
		return bValid;
	}
	
	public static boolean isValid()
	{
		boolean bValid = false;
		
		if (bIsvalid == -1)
		{
			return false;
		}
		else if (bIsvalid == 1)
		{
			return true;
		}
		else
		{
			// Set to -1 before probing, so a failed lookup is remembered and not retried.
			bIsvalid = -1;
		}
		
		Class c = null;
		
		try {
			c = Class.forName("com.mobclick.android.MobclickAgent");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		if (c == null)
		{
			return bValid;
		}
		Log("","new isValid true");
		bIsvalid = 1;
		bValid = true;

		
		return bValid;
	}
	public static void Log(String strtag,String strinfo)
	{
		// Writes at verbose level.
		Log.v(strtag, strinfo);	
	}
}
