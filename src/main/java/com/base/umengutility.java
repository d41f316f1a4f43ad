package com.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.webkit.CacheManager;

import com.mobclick.android.MobclickAgent;
import com.lorvaren.config;
import com.lorvaren.utility;
import com.lorvaren.wxcs;

import java.io.File;

public class umengutility 
{
	public static boolean sIsforMidi=false;
	public static String sStrDefPushSetting="000000";
	public static String sStrAppName="ptyx";
	public static String sPashName="";
	public static boolean sIsfor91 = true;
	public static boolean sbIsBuildQQ=false;
	/**
	 * Seconds after the saved first start during which initGfan treats the run as a first boot.
	 */
	public static int sMaxHideTime=400;
	/**
	 * Shared instance created on the first call to instance().
	 */
	static umengutility _instance=null;
	public static int sDianjinID=0;
	public static String sDianjiinKey="YOUR_DIANJIN_KEY";
	public static String strKuguoCodeID="YOUR_KUGUO_CODE_ID";
	public static String  YoumiID="";
	public static String YoumiKey="";
	public static String sDianDongKey="";
	public static boolean  sIswhow91=false;
	public static String MiDiID="YOUR_MIDI_ID";
	public static String MidiKey="YOUR_MIDI_KEY";
	/**
	 * Minimum seconds between cleanings in CleanCache; static so the static CleanCache can read
	 * it, and overwritten by init from "cleantime".
	 */
	static int  mcleantime = 5000;
	String strUpdateUrl="";
	int mnstarttime=0;
	boolean mbIsFirstBoot = true;
	/**
	 * Percent chance per run that the close button is enabled, checked against current millis mod
	 * 100.
	 */
	int  mnCloseRate=50;
	String strNotifyMessage="";
	int mnotifytimeinterval=24;
	int mnCloseAdWaitTime=200;
	int mnCloseAdWaitShowTimes=20;
	int mnClickAdTimes=0;
	int mnAdShowTimes=0;
	int mnMinhideadtime=5;
	int mnClosebtwaitshowtime=10;
	int mnMaxadshowtimes=200;
	int mnVponmaxshowtime=10;
	int mnAiradmaxshowtime=10;
	/**
	 * Configured in units of 1024 and multiplied by 1024 in init; mnLowMemory is then compared
	 * with availMem.
	 */
	int mnLowMemory=50;
	int mnHightPss=60;
	boolean mbIsShowCloseBt=false;
	int mnShowQQ=0;
	int mnIsPush=1;
	public int  mNotifyTime=200;
	public int mNormalNotifyTime=3600;
	boolean mbIsSendOnMaxAdShow=false;
	boolean bSendCloseForAdshow=false;
	boolean bIsSendMaxVponShow=false;
	boolean bIsSendMaxAiradShow=false;
	int mnVponAdShowTimes=0;
	int mnAirAdShowTimes=0;
	/**
	 * Millisecond times of the last counted show per network; shows within 20 seconds of these are
	 * not counted.
	 */
	long mnLastAirShow=0;
	long mnLastVponShow=0;
	/**
	 * Call counter so IsLowMeemory queries the system only on every 30th call.
	 */
	int nCount=0;
	boolean mbIsLowMemory=false;
	boolean mbIsSendlowmemory=false;
	boolean bIsSendRunningtoolong=false;
	public String mStrPushSetting="";
	/**
	 * Loads the first-start time in seconds, saving the current time if none was stored, and sets
	 * mbIsFirstBoot when fewer than sMaxHideTime seconds have passed. Example: saved 1000, now
	 * 1300 gives 300 < 400, first boot; now 1500 gives 500, not first boot.
	 */
	public void initGfan(Context ctx)
	{
		mnstarttime = utility.Instance().getIntPreferencesValue(ctx, "startup", 0);
		
		if(mnstarttime==0)
		{
			mnstarttime = (int)(System.currentTimeMillis()/1000);
			utility.Instance().SaveIntPreference(ctx, "startup", mnstarttime);
		}
		if(mnstarttime == 0||Math.abs(System.currentTimeMillis()/1000 - mnstarttime) < sMaxHideTime)
		{
			mbIsFirstBoot = true;
		}
			else
			mbIsFirstBoot = false;
		// sbIsBuildQQ forces first-boot behaviour regardless of elapsed time.
		if(sbIsBuildQQ)
			mbIsFirstBoot = true;
	}
	/**
	 * Seconds since the saved first start, or 0 before initGfan has set it; abs keeps the result
	 * positive if the clock moved backwards.
	 */
	public int getstartTime() {
		if(mnstarttime == 0)
			return 0;
		int nCuttime = (int)(System.currentTimeMillis()/1000);

		return Math.abs(nCuttime-mnstarttime);
	}
	public boolean isGfanFirstboot()
	{
        // True only for the sbIsGfan build within 36000 seconds (10 hours) of first start.
        return (wxcs.sbIsGfan&&getstartTime()<=10*60*60);
	}
	public String getUpdateUrl()
	{	return strUpdateUrl;	}
	public static umengutility instance()
	{
		if(_instance==null)
			_instance=new umengutility();
		return _instance;
	}
	/**
	 * Parses str as a decimal int; null or unparsable input yields defaultval, e.g. "12" gives 12
	 * and "abc" gives defaultval.
	 */
	public static int str2Int(String str,int  defaultval)
	{
		int result=defaultval;
		if(str==null)return result;
		try
		{
			result=Integer.parseInt(str);
		}
		catch(Exception e)
		{
		}
		return result;
	}
	boolean isvalidValue(String value)
	{
		return true;
	}
	public String getNotifyMessage()
	{	
		if(strNotifyMessage == null)
			return "";
		return strNotifyMessage;
	}
	public boolean IsShowqq()
	{
		return config.Instance().IsFourceShowQQ(null)||mnShowQQ!=0;
	}
	public boolean IsPush()
	{
		return mnIsPush!=0;
	}
	/**
	 * Until init runs, the limits keep their field initializers; the counters are reset here, so
	 * calling init again starts counting afresh.
	 */
	public void init(Context ctx)
	{
		if( wxcs.sbIsHimarket)
			mnShowQQ = intiIntPara(ctx, "showqqad46", 0);
			else
			mnShowQQ = intiIntPara(ctx, "showqqad45", 0);
		strUpdateUrl=intiIntPara(ctx, "updateurl", "");
		mcleantime = intiIntPara(ctx, "cleantime", 5000);	
		mNotifyTime = intiIntPara(ctx, "notifytime", 3600*5);	
		mNormalNotifyTime = intiIntPara(ctx, "normalnotifytime", 3600*20);
		utility.Log("", "mnShowQQ " +mnShowQQ);
		//初始化
		mnVponAdShowTimes = 0;
		mnAirAdShowTimes = 0;
		mnAdShowTimes =0;
		mnClickAdTimes = 0;
		//关闭按钮
		if(ctx == null) ctx = wxcs.s_MainActivity;
		// Without any context the remaining parameters keep their previous values and initGfan and
		// InitPushSetting are skipped.
		if( ctx == null ) return;
		mnCloseRate = intiIntPara(ctx, "closeadrate", 0);
		// Example: with mnCloseRate 30, millis ending in 00-29 enable the button, so about 30% of
		// runs show it; a rate of 0 never enables it.
		if(System.currentTimeMillis()%100 < mnCloseRate)
		{
			mbIsShowCloseBt=true;
		}
		mnCloseAdWaitTime = intiIntPara(ctx, "closeadrate", 50);
		mnCloseAdWaitShowTimes = intiIntPara(ctx, "closeadwaittime", 20);
		// Floors: at least 20 shows before closing after a click, at least 3 shows before the
		// close button.
		mnCloseAdWaitShowTimes = Math.max(mnCloseAdWaitShowTimes, 20);
		mnClosebtwaitshowtime = intiIntPara(ctx, "closebtwaitshowtime", 10);
		mnClosebtwaitshowtime = Math.max(mnClosebtwaitshowtime, 3);
		mnotifytimeinterval = intiIntPara(ctx, "notifytimeinterval", 24);
		mnMinhideadtime  = intiIntPara(ctx, "minhideadtime", 5);
		// Hide threshold is capped at the close-button wait, e.g. minhideadtime 8 with
		// closebtwaitshowtime 6 gives 6.
		mnMinhideadtime = Math.min(mnMinhideadtime, mnClosebtwaitshowtime);
		mnMaxadshowtimes = intiIntPara(ctx, "maxadshowtimes", 200);
		mnMaxadshowtimes = Math.max(mnMaxadshowtimes, 40);
		mnVponmaxshowtime= intiIntPara(ctx, "vponmaxshowtime", 20);
		mnVponmaxshowtime = Math.max(2, mnVponmaxshowtime);
		mnAiradmaxshowtime= intiIntPara(ctx, "airadmaxshowtime", 20);
		mnAiradmaxshowtime = Math.max(2, mnAiradmaxshowtime);
		mnLowMemory =intiIntPara(ctx, "lowmemory", 50);
		// Example: lowmemory 100 is raised to 120 and becomes 122880 after the multiply below;
		// maxpss 20 is raised to 30 and becomes 30720.
		mnLowMemory = Math.max(120, mnLowMemory );
		mnHightPss = intiIntPara(ctx, "maxpss", 50);
		mnHightPss = Math.max(30, mnHightPss);
		mnHightPss *= 1024;
		mnLowMemory *= 1024;
		strNotifyMessage = intiIntPara(ctx, "notifymessage", "");
		utility.Log("", "notifymessage " + strNotifyMessage);
		utility.Log("", "close"+  " mnCloseAdWaitShowTimes:" + mnCloseAdWaitShowTimes 
				+ "mnClosebtwaitshowtime " + mnClosebtwaitshowtime + "mnMinhideadtime " + mnMinhideadtime
				+ "mnMaxadshowtimes "+ mnMaxadshowtimes + "mnAiradmaxshowtime " + mnAiradmaxshowtime
				+ "mnLowMemory " + mnLowMemory + "mnHightPss " + mnHightPss + "mbIsShowCloseBt " + mbIsShowCloseBt
				+ "mnCloseRate " + mnCloseRate);
		initGfan(ctx);
		InitPushSetting(ctx);
	}
	/**
	 * Falls back to the main activity for context; because isvalidValue accepts every value, the
	 * remote string is parsed via str2Int and the result saved to preferences under the same key.
	 * Without any context defaultval comes back unchanged.
	 */
	public int  intiIntPara(Context ctx,String key,int defaultval)
	{	
		if(ctx == null)	ctx = wxcs.s_MainActivity;
		if(ctx != null )
		{	
			String strValue=MobclickAgent.getConfigParams(ctx, key);
			int res=defaultval;
			if(isvalidValue(strValue))
			{
				res = str2Int(strValue,defaultval);
				utility.Instance().SaveIntPreference(ctx, key, res);
			}else
			{
				res=utility.Instance().getIntPreferencesValue(ctx, key,defaultval);
			}
			defaultval=res;
		}
		return defaultval;
	}
	/**
	 * String variant: the remote value is returned and saved without conversion.
	 */
	String intiIntPara(Context ctx,String key,String defaultval)
	{
		if(ctx == null)	ctx = wxcs.s_MainActivity;
		if(ctx != null )
		{			
			String strValue = MobclickAgent.getConfigParams(ctx, key);
			String res = defaultval;
			
			if(isvalidValue(strValue))
			{
				res =strValue;
				utility.Instance().SaveStringPreference(ctx, key, res);
			}else
			{
				res=utility.Instance().getPreferencesValue(ctx, key,defaultval);
			}
			defaultval=res;
		}
		return defaultval;

	}
	public void OnAdClick()
	{
		mnClickAdTimes++;
		utility.Log("umengutility", "OnAdClick "+mnClickAdTimes);
	}
	public void OnAdShow()
	{
		mnAdShowTimes++;
		utility.Log("umengutility", "mnAdShowTimes "+mnAdShowTimes);
	}
	public boolean  IsShowCloseAdBt()
	{
		// Requires the close button enabled for this run, ads not hidden, more than
		// mnClosebtwaitshowtime shows and no click so far.
		return (mbIsShowCloseBt&&(!IshideAd())&&mnAdShowTimes>mnClosebtwaitshowtime&&(mnClickAdTimes<=0));
	}
	public boolean IshideAd()
	{
		// Past the overall show cap ads hide, and onmaxadshow is sent once, as soon as a main
		// activity exists.
		if(mnAdShowTimes>mnMaxadshowtimes)
		{
			if((!mbIsSendOnMaxAdShow)&&(wxcs.s_MainActivity!=null))
			{
				mbIsSendOnMaxAdShow=true;
				MobclickAgent.onEvent(wxcs.s_MainActivity, "onmaxadshow");
			}
			return true;
		}
		
		// After any click ads hide once shows exceed mnMinhideadtime, e.g. 1 click and 6 shows
		// against a limit of 5.
		if(mnClickAdTimes>=1&&mnAdShowTimes>mnMinhideadtime)
			return true;
		return false;
	}
	/**
	 * Closing covers low memory, the overall cap, or a click followed by at least
	 * mnCloseAdWaitShowTimes shows.
	 */
	public boolean IsCloseAd()
	{
		if(IsLowMeemory())
		{
			return true;
		}
		if(mnAdShowTimes>mnMaxadshowtimes)
			return true;
		//曾经点击广告，在广告展示次数超过20，就选择关闭广告
		if((!bSendCloseForAdshow)&&mnClickAdTimes>=1&&mnAdShowTimes>=mnCloseAdWaitShowTimes&&wxcs.s_MainActivity!=null)
		{
			bSendCloseForAdshow=true;
			MobclickAgent.onEvent(wxcs.s_MainActivity, "oncloseforadshow");
		}
		if(mnClickAdTimes>=1&&mnAdShowTimes>=mnCloseAdWaitShowTimes)
			return true;
		return false;
	}
	/**
	 * Adds a per-network cap on top of IsCloseAd; the counter advances only through onVponAdShow.
	 */
	public boolean IsCloseVpon()
	{
		if(IsCloseAd())return true;
		if((!bIsSendMaxVponShow)&&mnVponAdShowTimes>mnVponmaxshowtime&&wxcs.s_MainActivity!=null)
		{
			bIsSendMaxVponShow=true;
			MobclickAgent.onEvent(wxcs.s_MainActivity, "onmaxvponadshow");
		}
		if(mnVponAdShowTimes>mnVponmaxshowtime)
			return true;
		return false;
	}
	public boolean IsCloseAirAd()
	{
		if(IsCloseAd())return true;
		if((!bIsSendMaxAiradShow)&&mnAirAdShowTimes>mnAiradmaxshowtime&&wxcs.s_MainActivity!=null)
		{
			bIsSendMaxAiradShow=true;
			MobclickAgent.onEvent(wxcs.s_MainActivity, "onmaxairadshow");
		}
		if(mnAirAdShowTimes>mnAiradmaxshowtime)
			return true;
		return false;
	}
	public void onAirAdShow()
	{
		// Counts a show at most once per 20 seconds, so a banner that refreshes quickly is not
		// counted on every refresh.
		if(Math.abs(System.currentTimeMillis()-mnLastAirShow)>20000)
		{
			this.mnLastAirShow=System.currentTimeMillis();
			mnAirAdShowTimes++;
			utility.Log("umengutility", "onAirAdShow "+mnAirAdShowTimes);
		}
	}
	public void onVponAdShow()
	{
		if(Math.abs(System.currentTimeMillis()-mnLastVponShow)>20000)
		{
			this.mnLastVponShow=System.currentTimeMillis();
			mnVponAdShowTimes++;
			utility.Log("umengutility", "mnVponAdShowTimes "+mnVponAdShowTimes);
		}
	}
	/**
	 * Returns the cached flag on 29 of every 30 calls; the 30th queries ActivityManager. The flag
	 * is only ever set to true, so after low memory is seen, IsCloseAd stays true for this
	 * instance. Without a main activity nCount does not advance.
	 */
	boolean IsLowMeemory()
	{
		if(wxcs.s_MainActivity==null)
			return mbIsLowMemory;
		// 每30次数去检测内存
		nCount++;
		if(nCount<30)
			return mbIsLowMemory;
		nCount=0;
		ActivityManager am = (ActivityManager) wxcs.s_MainActivity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(memoryInfo);
		utility.Log("", "close availMem "+memoryInfo.availMem+" lowMemory "+memoryInfo.lowMemory+" threshold "+memoryInfo.threshold);
		if(memoryInfo.availMem < mnLowMemory || memoryInfo.lowMemory)
		{
			utility.Log("", "close low memory");
			mbIsLowMemory=true;
			if(!mbIsSendlowmemory)
			{
				mbIsSendlowmemory=true;
				MobclickAgent.onEvent(wxcs.s_MainActivity, "onlowmemory");
			}
			return mbIsLowMemory;
		}
		return mbIsLowMemory;
	}
	/**
	 * Sends runningtoolong at most once per instance.
	 */
	public void OnRunningToolong()
	{
		if(!bIsSendRunningtoolong&&wxcs.s_MainActivity!=null)
		{
			bIsSendRunningtoolong=true;
			MobclickAgent.onEvent(wxcs.s_MainActivity, "runningtoolong");
		}
	}
	/**
	 * Runs only when at least mcleantime seconds have passed since "lastclean", e.g. with 5000 a
	 * clean at 10000 blocks until 15000. The time is saved before deleting, so a failure partway
	 * still waits a full interval.
	 */
	public static void CleanCache(Activity ctx)
	{
		if(ctx == null)	return;
		int nCurTime = (int)(System.currentTimeMillis()/1000);
		int nlast = utility.Instance().getIntPreferencesValue(ctx, "lastclean", 0);
		utility.Log("", "mcleantime="+mcleantime);
		if(Math.abs(nCurTime - nlast) < mcleantime) return;
		utility.Instance().SaveIntPreference(ctx, "lastclean", nCurTime);
		// Deletes files directly inside the cache directory, then the directory; File.delete does
		// not recurse, so a directory holding subdirectories remains.
		File dir = CacheManager.getCacheFileBaseDir(); 
        if (dir != null && dir.exists() && dir.isDirectory()) 
        {
        	for(File f:dir.listFiles())
        	{
        		if( f != null ) f.delete();
        	}
        	dir.delete();
        }
		ctx.deleteDatabase("webview.db");
		ctx.deleteDatabase("webviewCache.db");
		// The third database is deleted on about 70% of cleans, when the current second mod 100 is
		// below 70.
		if(nCurTime%100<70)
		{
			ctx.deleteDatabase("domob_ads.db");
		}
	}
	/**
	 * Deletes the two web-view databases at once, without the interval check.
	 */
	public static void CleanWebCache(Activity ctx)
	{
		ctx.deleteDatabase("webview.db");
		ctx.deleteDatabase("webviewCache.db");
	}
	/**
	 * The key is prefixed with sPashName; a string shorter than 3 characters falls back to
	 * sStrDefPushSetting.
	 */
	void InitPushSetting(Context ctx)
	{
		mStrPushSetting=intiIntPara(ctx, sPashName+"psset", sStrDefPushSetting);
		if(mStrPushSetting.length()<3)
			mStrPushSetting = sStrDefPushSetting;
		utility.Log("", "mStrPushSetting "+mStrPushSetting);
	}
	/**
	 * Reloads from preferences only when the cached string is null or shorter than 5 characters;
	 * the 6-character default is kept.
	 */
	public void initSeting(Context ctx)
	{
		if(mStrPushSetting==null || mStrPushSetting.length()<5)
		{
			mStrPushSetting= utility.Instance().getPreferencesValue(ctx, sPashName+"psset", sStrDefPushSetting);
			if(mStrPushSetting.length()<3)
				mStrPushSetting = sStrDefPushSetting;
		}
	}
	/**
	 * Flag index: 0 isPasuDy, 1 isPasuKg, 2 isPasuMd, 3 isKuguoOn, 4 isPasuFast, 5 isNotDelay, 6
	 * isShowAd, 7 isShow91, 8 isShowMore. A flag is on only when its character is '1', and a
	 * string too short to reach it reads as off; "010" makes only isPasuKg true.
	 */
	public boolean isPasuKg(Context ctx)
	{	//是否暂停，0为打开，1为关闭。
		initSeting(ctx);
		if(mStrPushSetting.length()<2)return false;
		return (mStrPushSetting.charAt(1)+"").equals("1");
	}
	public boolean isPasuDy(Context ctx)
	{
		initSeting(ctx);
		if(mStrPushSetting.length()<1)return false;
		return (mStrPushSetting.charAt(0)+"").equals("1");
	}
	public boolean isPasuMd(Context ctx)
	{
		initSeting(ctx);
		if(mStrPushSetting.length()<3)return false;
		return (mStrPushSetting.charAt(2)+"").equals("1");
	}
	public boolean isKuguoOn(Context ctx)
	{
		initSeting(ctx);
		if(mStrPushSetting.length()<4)return false;
		return (mStrPushSetting.charAt(3)+"").equals("1");
	}
	public boolean isPasuFast(Context ctx)
	{
		initSeting(ctx);
		if(mStrPushSetting.length()<5)return false;
		return (mStrPushSetting.charAt(4)+"").equals("1");
	}
	public boolean isNotDelay(Context ctx)
	{
		// Push设置
		initSeting(ctx);
		if(mStrPushSetting.length()<6)return false;
		return (mStrPushSetting.charAt(5)+"").equals("1");
	}
	/**
	 * With the 6-character default, this and the later flags are always false.
	 */
	public boolean isShowAd(Context ctx)
	{
		//广告设置
		initSeting(ctx);
		if(mStrPushSetting.length()<7)return false;
		return (mStrPushSetting.charAt(6)+"").equals("1");
	}
	public boolean isShow91(Context ctx)
	{
		initSeting(ctx);
		if(mStrPushSetting.length()<8)return false;
		return (mStrPushSetting.charAt(7)+"").equals("1");
	}
	public boolean isShowMore(Context ctx)
	{
		initSeting(ctx);
		if(mStrPushSetting.length()<9)return false;
		return (mStrPushSetting.charAt(8)+"").equals("1");
	}
}
