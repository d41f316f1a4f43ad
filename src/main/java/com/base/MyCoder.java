/*
 * Issues and checks keys stored on the device for three features: a time-limited key, a city
 * allowance and a control allowance. Each issuing method saves the device ID, the current Unix
 * seconds and a count in preferences, then saves the encoded string "wxcskey" + ID + time + count.
 * Each check method rebuilds that string from the saved values, encodes it and compares it with
 * the saved one, so issuing and checking must build the string in the same order. Callers share
 * one object through instance(), and init runs once per object before the checks.
 */
package com.base;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.cellcom.MD5;
import com.lorvaren.utility;

import java.security.NoSuchAlgorithmException;

public class MyCoder
{
    /**
     * Encode only forwards to Encode2, so both branches of each bIsLoadlibError choice give the
     * same string.
     */
    String Encode( String strIn ) {
    	return Encode2(strIn);
    }
    
    String Encode2( String strIn )
	{
    	// Returned unchanged when MD5Encode throws NoSuchAlgorithmException, so a failing encoder
    	// still gives a fixed non-null string.
    	String tmp = "dsadjkjdsaiuudsada";
    	try{
			tmp = MD5.MD5Encode(strIn);
		} catch(NoSuchAlgorithmException e){
			e.printStackTrace();
		}
	  	return tmp;
	}
    
    public boolean isWapsValid() {
    	return false;
    }
    
    /**
     * Saves the device ID, the Unix seconds and the months under the key* preferences, then saves
     * the encoded string under keyvalue; it returns 0 in every case.
     */
    public int getKey( Activity ctx, int months )
    {
    	String strimei = getDeviceID(ctx);
        int curtime = (int)(System.currentTimeMillis()/1000);
        
        utility.Instance().SaveStringPreference(ctx, "keyimei", strimei);
        utility.Instance().SaveIntPreference(ctx, "keytime", curtime);
        utility.Instance().SaveIntPreference(ctx, "keymonths", months);

        // Example: ID A, time 1700 and 3 months give the input "wxcskeyA17003"; isKeyValid must
        // rebuild exactly this to match.
        String strkey = "wxcskey";
        strkey+= strimei;
        strkey+= curtime;
        strkey+= months;
        String strvalue = bIsLoadlibError?Encode2(strkey):Encode(strkey);
        utility.Instance().SaveStringPreference(ctx, "keyvalue", strvalue);

        int ret = 0;
        return ret;
    }
    
    
    static String mStrimei = "";
    /**
     * Returns the SIM serial number when it has at least 10 characters and caches it in mStrimei;
     * a shorter or null serial gives a fixed 16-character fallback, and a null context gives an
     * empty string.
     */
    public static String getDeviceID(Context ctx) 
    {
    	if( ctx == null )
    		return "";

    	TelephonyManager localTelephonyManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
		if( localTelephonyManager != null )
			localTelephonyManager.getSubscriberId();
		
    	TelephonyManager tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
        tm.getDeviceId();
        String imei = tm.getSimSerialNumber();
        tm.getSubscriberId();

        if( imei!=null && imei.length() >= 10 )
        	mStrimei = imei;
        else
        	imei = "1234567890123456";
        
    	return imei;
    }
    
    /**
     * Runs once per object. It writes coder version 20 only when none of the three key values is
     * stored, and a version above 10 makes the checks also require the saved device ID to equal
     * the current one.
     */
    void init( Context ctx )
    {
    	if( bIsinit ) 
    		return;
    	bIsinit = true;
        String strkey0 = utility.Instance().getPreferencesValue(ctx, "keyvalue", "");
        String strkey1 = utility.Instance().getPreferencesValue(ctx, "citykeyvalue", "");
        String strkey2 = utility.Instance().getPreferencesValue(ctx, "conkeyvalue", "");
        if( strkey0!=null && strkey0.length()<=0 
        		&& strkey1!=null && strkey1.length()<=0
        		 && strkey2!=null && strkey2.length()<=0 ) {
            utility.Instance().SaveIntPreference(ctx, "coderv", 20);//code version
        }
    }
    
    boolean bIsinit = false;
    static boolean bIsLoadlibError = false;
    /**
     * Seconds left on the time-limited key, counting 30-day months. Example: 1 month issued 86400
     * s ago gives 2592000 - 86400 = 2505600. The result is negative once expired, and with nothing
     * saved it is minus the current Unix time.
     */
    public int getFreeTime( Activity ctx ) {
    	int curtime = utility.Instance().getIntPreferencesValue(ctx, "keytime", 0);
        int months = utility.Instance().getIntPreferencesValue(ctx, "keymonths", 0);
        int nnnow = (int)(System.currentTimeMillis()/1000);
        return months*30*24*3600 - (nnnow - curtime);
    }

    /**
     * Checks in order: a positive month count, then, if the coder version is above 10, a device ID
     * match with nonzero time and months, then the encoded string match, then expiry. Any failed
     * step returns false.
     */
    public boolean isKeyValid( Context ctx )
    {
        if( ctx == null ){
        	return false;
        }
        init(ctx);
    	String strimei = getDeviceID(ctx);
        int nnnow = (int)(System.currentTimeMillis()/1000);
        
        int coderv = utility.Instance().getIntPreferencesValue(ctx, "coderv", 0);//code version
        String savemei = utility.Instance().getPreferencesValue(ctx, "keyimei", "");
        int curtime = utility.Instance().getIntPreferencesValue(ctx, "keytime", 0);
        int months = utility.Instance().getIntPreferencesValue(ctx, "keymonths", 0);
        String savekey = utility.Instance().getPreferencesValue(ctx, "keyvalue", "");
        if (savekey==null && savekey.length()<1) {
        	return false;
        }
        
        if (months<=0) {
        	return false;
        }
        
        utility.Log("", "isKeyValid " + savemei + " " + strimei + " " + savekey );
        
        if (coderv>10) {
            if( !savemei.equals(strimei) || curtime==0 || months==0 ) {
            	utility.Log("", "isKeyValid " + savemei + " " + strimei );
                return false;
            }
        }
        
        // the stored key is checked against the device id it was issued for
        if( savemei!=null && savemei.length() > 0 )
        {
            String strkey = "wxcskey" + savemei + curtime + months;
            String _strKeyValue = Encode(strkey);

            if( !_strKeyValue.equals(savekey) ) {
            	if (utility.DEBUG_MODE<2) {
            		Toast.makeText(ctx, "isKeyValid2 " + _strKeyValue + " " + savekey, 1).show();
            	}
            	utility.Log("", "isKeyValid " + _strKeyValue + " " + savekey );
            	return false;
            }
        }            

        nnnow = (int)(System.currentTimeMillis()/1000);
        // Keys of 24 months or more skip the expiry check. Shorter keys last months of 30 days,
        // e.g. 3 months gives 7776000 s. Math.abs makes a clock set back before the issue time
        // count toward expiry as well.
        if (months < 24 ) {
        	int freedays = 30 * months * 24 * 3600;
            if( Math.abs(nnnow - curtime) >= freedays )
            {
            	utility.Log("", "isKeyValid " + Math.abs(nnnow - curtime));
            	return false;
            }
        }
    	utility.Log("", "isKeyValid ok");
        return true;
    }
    
    /**
     * Creates the shared object on first use. mStrimei, bIsLoadlibError and _instance are static,
     * but bIsinit belongs to each object.
     */
    public static MyCoder instance() {
    	if( _instance==null )
    		_instance = new MyCoder();
    	return _instance;
    }

    static MyCoder _instance = null;
    /**
     * Issues the city allowance under the citykey* preferences, built the same way as getKey with
     * the city count in place of months; it returns 0 in every case.
     */
    public int getFreeCity( Activity ctx, int cities )
    {
        String strimei = getDeviceID(ctx);
        int curtime = (int)(System.currentTimeMillis()/1000);
        
        utility.Instance().SaveStringPreference(ctx, "citykeyimei", strimei);
        utility.Instance().SaveIntPreference(ctx, "citykeytime", curtime);
        utility.Instance().SaveIntPreference(ctx, "citykeycitys", cities);

        String strkey = "wxcskey";
        strkey+= strimei;
        strkey+= curtime;
        strkey+= cities;
        
        String strvalue = bIsLoadlibError?Encode2(strkey):Encode(strkey);
        utility.Instance().SaveStringPreference(ctx, "citykeyvalue", strvalue);
        
        int ret = 0;
        return ret;
    }
    
    /**
     * Gives 100 when a control key is valid, and 5 when no city key is saved or its encoded string
     * does not match. Otherwise it gives the saved count, raised to at least 6. Unlike the other
     * checks, it does not compare the saved device ID with the current one.
     */
    public int getFreeCitys( Context ctx )
    {  
    	int ret = 5;
        if( ctx == null )
        	return ret;
        
        init(ctx);
        
        if (CanControl(ctx)) {
        	return 100;
        }
        
        String strimei = getDeviceID(ctx);
        int nnnow = (int)(System.currentTimeMillis()/1000);

        int coderv = utility.Instance().getIntPreferencesValue(ctx, "coderv", 0);//code version
        String savemei = utility.Instance().getPreferencesValue(ctx, "citykeyimei", "");
        int curtime = utility.Instance().getIntPreferencesValue(ctx, "citykeytime", 0);
        int cities = utility.Instance().getIntPreferencesValue(ctx, "citykeycitys", 0);
        String savekey = utility.Instance().getPreferencesValue(ctx, "citykeyvalue", "");
        if( savekey == null || (savekey!=null && savekey.length()<=0) )
        	return ret;
        
        if( savemei!=null && savemei.length() > 0 )
        {
            String strkey = "wxcskey" + savemei + curtime + cities;
            String _strKeyValue = Encode(strkey);
            if( !_strKeyValue.equals(savekey) ) {
            	utility.Log("", "isKeyValid " + _strKeyValue + " " + savekey );
            	return 5;
            }
        }
        
    	utility.Log("", "isKeyValid " + cities );
        // Math.max keeps a valid key above the default 5, which is why CanLoadCity treats any
        // result above 5 as unlocked.
        return Math.max(6, cities);
    }
    
    /**
     * Issues the control key under the conkey* preferences, built the same way as getKey; it
     * returns 0 in every case.
     */
    public int gotControl( Activity ctx, int cities )
    {
        String strimei = getDeviceID(ctx);
        int curtime = (int)(System.currentTimeMillis()/1000);
        
        utility.Instance().SaveStringPreference(ctx, "conkeyimei", strimei);
        utility.Instance().SaveIntPreference(ctx, "conkeytime", curtime);
        utility.Instance().SaveIntPreference(ctx, "conkeycitys", cities);

        String strkey = "wxcskey";
        strkey+= strimei;
        strkey+= curtime;
        strkey+= cities;
        
        String strvalue = bIsLoadlibError?Encode2(strkey):Encode(strkey);
        utility.Instance().SaveStringPreference(ctx, "conkeyvalue", strvalue);
        
        int ret = 0;
        return ret;
    }
    
    /**
     * Gives the saved control count when the key checks out, and 0 otherwise. A saved value
     * shorter than 10 characters counts as absent. The device test applies only above coder
     * version 10, and the encoded comparison only when the saved ID is longer than one character.
     */
    public int getFreeControl( Context ctx )
    {
    	int ret = 0;
        if( ctx == null )
        	return ret;
        
        init(ctx);
        
        String strimei = getDeviceID(ctx);
        int nnnow = (int)(System.currentTimeMillis()/1000);

        
        int coderv = utility.Instance().getIntPreferencesValue(ctx, "coderv", 0);//code version
        String savemei = utility.Instance().getPreferencesValue(ctx, "conkeyimei", "");
        int curtime = utility.Instance().getIntPreferencesValue(ctx, "conkeytime", 0);
        int cities = utility.Instance().getIntPreferencesValue(ctx, "conkeycitys", 0);
        String savekey = utility.Instance().getPreferencesValue(ctx, "conkeyvalue", "");
        if (savekey==null || (savekey!=null&&savekey.length()<10)) {
        	return ret;
        }

        if (coderv>10) {
            utility.Log("", "isKeyValid " + savemei + " " + strimei + " " + savekey );
            if( !savemei.equals(strimei) || curtime==0 || cities==0 ) {
            	utility.Log("", "isKeyValid " + savemei + " " + strimei );
                return ret;
            }
        }
        
        if( savemei!=null && savemei.length() > 1 )
        {
            String strkey = "wxcskey" + savemei + curtime + cities;
            String _strKeyValue = Encode(strkey);
            if( !_strKeyValue.equals(savekey) ) {
            	utility.Log("", "isKeyValid " + _strKeyValue + " " + savekey );
            	return ret;
            }
        }
        
    	utility.Log("", "isKeyValid " + cities );
        return Math.max(ret, cities);
    }
    
    /**
     * True only for a positive count, so a valid key saved with a count of 0 or less still gives
     * false.
     */
    public boolean CanControl( Context ctx )
    {
    	int res = getFreeControl(ctx);
    	if( res > 0 )
    		return true;
    	return false;
    }
    
    /**
     * A null context or a city allowance above 5 allows loading. Otherwise loading is refused once
     * the comma-separated loadcitys list splits into more than 5 entries.
     */
    public boolean CanLoadCity( Context ctx ) {
    	if( ctx==null )
    		return true;
    	int n = instance().getFreeCitys(ctx);
    	if( n > 5 )
    		return true;
    	
    	String citys_loaded = utility.Instance().getPreferencesValue(ctx, "loadcitys", "");
    	String[] array = citys_loaded.split(",");
    	if( array!=null && array.length > 5 )
    		return false;
    	return true;
    }
    
    /**
     * Appends "pons-cons" to the comma-separated loadcitys list, unless the list already splits
     * into 20 or more entries or already contains the pair. The test is a substring match, so
     * "1-2" counts as present when "11-22" is saved.
     */
    public void loadCityOk( Context ctx, String pons, String cons ) {
    	if( ctx == null )
    		return;
    	String citys_loaded = utility.Instance().getPreferencesValue(ctx, "loadcitys", "");
    	
    	String[] array = citys_loaded.split(",");
    	
    	if( array!=null && array.length >= 20 )
    		return;
    	
    	boolean bIn = false;
    	if( citys_loaded!=null && citys_loaded.contains(pons+'-'+cons) )
    		bIn = true;
    	
    	if( !bIn ) {
    		if( array!=null && array.length > 0 ) {
    			citys_loaded += ',';
    		}
    		citys_loaded += pons;
        	citys_loaded += '-';
        	citys_loaded += cons;
        	
        	utility.Instance().SaveStringPreference(ctx, "loadcitys", citys_loaded);
        	utility.Log("", "loadCityOk " + citys_loaded);
    	}
    }
}
