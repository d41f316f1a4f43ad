/*
 * Connects a host Activity to analytics, ad, push and offer-wall helpers, throttles ad display and
 * runs the app's exit path, all through static state. onCreate must run first: it stores the
 * Activity in s_MainActivity, reads channel metadata and the version code, sets up MobclickAgent,
 * may reload the config on a background thread and starts a repeating ad message on mHandler2.
 * showMedia and showkgMedia share the mLastShow timestamp and the sshowtime gap. quit posts to
 * mHandler and then either tears down at once or asks the user first, and onDestroy releases the
 * helpers, clears s_MainActivity and may end the process.
 */
package com.lorvaren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.base.MyCoder;
import com.base.umengutility;
import com.download.GameSelector;
import com.feedback.NotificationType;
import com.feedback.UMFeedbackService;
import com.talvizo.YoumiAd;
import com.mobclick.android.MobclickAgent;
import com.mobclick.android.UmengConstants;
import com.rendador.kgnotify;
import com.rendador.myazcover;
import com.rendador.myofferwall;
import com.rendador.myweigo;
import com.rendador.yjfbase;
import com.ui.localAdView;

public class wxcs {
	public static wxcs mWxcs = null;
	
	public static final boolean defaultHP = false;
	public static boolean sbIsAdshowBt = true;
	public static boolean sbisautoazmedia = true;
	public static boolean sbIsshowDelay = false;
	public static int sdelaytime = 2000;

	public static boolean sistest = false;
	public static String s_strServer = "";
	
	public static Activity s_MainActivity = null;
	public static boolean s_bIsVideoDBInit = false; 
	static int s_nReflashInterval = 1;
	public static String sVersion = "game/newgame4";
	public static String sPakName = "mygame";
	public static String sVersionConfig = "1";
	static boolean sIsShowfa = false;
	static String strConfigName = "LastReadConfigFile";
	static boolean mbIsShowVponAlon = false;
	static boolean mbIsShowQQFirst = false;
	public static int sVersionCode = 1;
	public static boolean sbIsHimarket = true;
	public static boolean sbIsNormal = true ;
	public static boolean sbIsAndroid = false;
	public static boolean sbIsGfan = false;
	public static boolean sbIsShowKgAuto = true;
	public static void Log(String tag ,String text){
		utility.Log(tag, text);
	}
	/**
	 * Reads the UMENG_CHANNEL manifest metadata and the package's version code and name into the
	 * static fields, then resets the four channel flags before setting them again from the channel
	 * text.
	 */
	private static void initMedia() {
		try {
			ApplicationInfo ai = s_MainActivity.getPackageManager().getApplicationInfo(s_MainActivity.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			String channel ="";
			if(bundle != null)
				channel = bundle.getString("UMENG_CHANNEL");
			PackageInfo pInfo = s_MainActivity.getPackageManager().getPackageInfo(s_MainActivity.getPackageName(), 0);
			if(pInfo != null)
				sVersionCode = pInfo.versionCode;
			
			String strName = "com.";
			strName += "android";
			strName += "free.";
			strName += "fkji";
			strName += "mub";
			sPakName = pInfo.packageName;
			
			sbIsNormal = false;
			sbIsAndroid = false;
			sbIsGfan = false;
			sbIsHimarket = false;
			// The channel is tested for "himarket" first, so "himarket_android" sets only
			// sbIsHimarket, while "android_x" sets both sbIsAndroid and sbIsHimarket.
			if(channel != null && !channel.contains("himarket") && !channel.contains("gfan") && !channel.contains("android"))
				sbIsNormal = true;
			if(channel != null && channel.contains("himarket"))
				sbIsHimarket = true;
			else if(channel != null && channel.contains("android")){
				sbIsAndroid = true;
				sbIsHimarket = true;
			}
			else if(channel != null && channel.contains("gfan"))
				sbIsGfan = true;
			sbIsNormal = true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	public static void showMore(Context ctx){
		if(ctx != null){
			Intent in = new Intent(ctx,GameSelector.class);
			ctx.startActivity(in);
		}
	}
	/**
	 * Returns false when umengutility.sIsforMidi is set, and true when umengutility allows it.
	 * Otherwise the first call stores the current time in seconds under "firststart", and true
	 * comes only 200 seconds later. For example, with a stored value of 1000, a call at 1150 gives
	 * false and one at 1200 gives true.
	 */
	public static boolean IsShowMore(Context ctx){
		boolean bret = false;
		if(!umengutility.sIsforMidi){
			if(umengutility.instance().isShowMore(ctx)){
				bret = true;
			}else{
				int nLastTime = utility.Instance().getIntPreferencesValue(ctx,"firststart",0);
				int nCurTime = (int) (System.currentTimeMillis() / 1000);
				if(nLastTime == 0){
					nLastTime = nCurTime;
					utility.Instance().SaveIntPreference(ctx,"firststart",nCurTime);
				}
				if(Math.abs(nCurTime - nLastTime) >= 200){
					bret = true;
				}
			}
		}
		return bret;
	}
	/**
	 * The teardown runs as a task posted to mHandler, and a null ctx falls back to s_MainActivity.
	 */
	public static void quit(Context ctx){
		if(mHandler != null){
			mHandler.post(new Runnable() {
				public void run() {
					if(ctx == null){
						quit2(s_MainActivity);
					}else{
						quit2(ctx);
					}
				}
			});
		}
	}
	public static void quit2(Context ctx){
		// With sisexitquit false there is no prompt and teardown starts at once.
		if(!sisexitquit){
			onDestroy();
		}
		else if(ctx != null){
			 // Here the positive button carries "否" and does nothing, and the negative button
			 // carries "是" and runs onDestroy. myOnKeydown places these labels the other way
			 // round.
			 AlertDialog.Builder builder = new AlertDialog.Builder(ctx) 
			 .setTitle("提示")
			 .setMessage("确定要退出吗？") 
			 .setPositiveButton("否", new AlertDialog.OnClickListener() { 
			 @Override 
			 public void onClick(DialogInterface dialog, int which) {} 
			 }) 
			 .setNegativeButton("是", new AlertDialog.OnClickListener(){ 
			@Override 
			public void onClick(DialogInterface dialog, int whichButton){ 
				onDestroy();
			}
			 }); 
			 builder.show(); 
		}
	}
	public static void onCreate(Activity ctx) {
		// Calling again with the same Activity does nothing, and a different Activity runs the
		// whole setup again. initMedia and InitUmeng come first because later steps read the
		// fields they set.
		if(s_MainActivity != ctx){
			s_MainActivity = ctx;
			initMedia();
			InitUmeng();
			
			kgnotify.instance();
			myweigo.instance();
			// When myweigo is valid, kgnotify runs in single mode and sbIsShowKgAuto is cleared,
			// so message 120 below shows nothing and is not sent again.
			if(myweigo.instance().isvalid()){
				kgnotify.sisSingle = true;
				sbIsShowKgAuto = false;
			}else
				kgnotify.sisSingle = false;
			// The timestamp key includes sVersionConfig, for example "LastReadConfigFile1", so a
			// new value has no stored time and forces a reload.
			strConfigName = "LastReadConfigFile" + sVersionConfig;
			s_nReflashInterval = utility.Instance().getIntPreferencesValue(s_MainActivity,"reflashtime",1);
			s_nReflashInterval = Math.max(1, s_nReflashInterval);
			if(yjfbase.isyjfOk())
			{
				yjfbase.inityjfMedia(s_MainActivity, "YJF_APP_ID", "YJF_APP_KEY","YJF_DEV_ID", false);
			}
			shasdestroy = false;
			s_bIsVideoDBInit = utility.Instance().getBoolPreferencesValue(s_MainActivity,"IsVideoDBInit",false);
			utility.Instance().setActivity(s_MainActivity);
			httputility.Instance().initPara();
			int nLastTime = utility.Instance().getIntPreferencesValue(s_MainActivity,strConfigName,0);
			int nCurTime = (int) (System.currentTimeMillis() / 1000);
			// reload the config at most every four days
			if(Math.abs(nCurTime - nLastTime) > 60 * 60 * 24 * 4 || utility.DEBUG_MODE < -1){
				// The timestamp is saved even when readConfigXML returns -1, so a failed read
				// waits the full interval before it is tried again. The follow-up step is posted
				// back to mHandler.
				new RunThread(new Runnable() {
					public void run() {
						int nCurTime = (int) (System.currentTimeMillis() / 1000);
						m_bReadConfigTimeOut = utility.Instance().readConfigXML(s_MainActivity) == -1;
						utility.Instance().SaveIntPreference(s_MainActivity,strConfigName,nCurTime);	
						mHandler.post(new Runnable() {
							public void run() {
								doAfterLoadConfig();
							}
						});
					}
				}).start();
			}
			YoumiAd.instance().InitAd(s_MainActivity,mHandler);
			MobclickAgent.onResume(s_MainActivity);
			// Clears any pending 120 from the previous handler so that two ad loops never run at
			// once.
			if(mHandler2 != null)
				mHandler2.removeMessages(120);
			mHandler2 = new Handler(){ 
			    @Override  
			    public void handleMessage(Message msg){  
			      super.handleMessage(msg);
			      // Message 120 sends itself again every 20000 ms only while auto ads are on and
			      // MyCoder reports no valid key. The ad itself shows only when the offer-wall
			      // delay has passed or sbIsshowDelay is false.
			      if(msg.what == 120){
						if(sbIsShowKgAuto && !MyCoder.instance().isKeyValid(s_MainActivity)){
							if(myofferwall.instance().isdelayok(s_MainActivity) || !sbIsshowDelay)
								kgnotify.instance().showmedia(s_MainActivity,null,false);
							mHandler2.sendEmptyMessageDelayed(120,20000);
						}
			      }
			    }  
			};
			if(myofferwall.instance().isdelayok(s_MainActivity)){
				kgnotify.instance().showkuzai(s_MainActivity,null,false);
				kgnotify.instance().pushkg(s_MainActivity,null,false);
			}
			mHandler2.sendEmptyMessageDelayed(120,sdelaytime);
			localAdView.sappKey = myazcover.strID;
			myazcover.instance().init(ctx,myazcover.strID);
			myazcover.isshowdelay = false;
			// The myazcover ad is shown 1500 ms after setup, and only if sbisautoazmedia is still
			// set at that moment.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					if(sbisautoazmedia)
						myazcover.instance().showazad(s_MainActivity);
					Log.v("","showmiediaaz!");
				}
			}, 1500);
		}
	}
	
	/**
	 * Holds the time in seconds of the last ad attempt. sshowtime is the minimum gap in seconds
	 * between attempts.
	 */
	static long mLastShow = 0;
	public static int sshowtime = 30;
	static Handler mHandler = new Handler(){
	};

	public static void CleanDB(Activity ctx){

	}
	static boolean m_bReadConfigTimeOut = false;
	/**
	 * Inside the sshowtime window it returns true without showing anything. For example, with
	 * mLastShow 100, sshowtime 30 and a call at 120, it returns true. Outside the window it moves
	 * mLastShow forward, then opens mypause when yjfbase is ready and otherwise uses kgnotify's
	 * result. A valid key or an unmet delay gives false.
	 */
	public static boolean showkgMedia(){
		boolean bres = true;
		long curtime = System.currentTimeMillis() / 1000;
		if(Math.abs(mLastShow - curtime) >= sshowtime){
			mLastShow = curtime;
			if((!MyCoder.instance().isKeyValid(s_MainActivity) && (myofferwall.instance().isdelayok(s_MainActivity) || !sbIsshowDelay))){
				if(yjfbase.isyjfOk()){
					Intent in = new Intent(s_MainActivity,mypause.class);
					s_MainActivity.startActivity(in);
				}else{
					bres = kgnotify.instance().showmedia(s_MainActivity,null,false);
				}
			}else
				bres = false;
		}
		return bres;
	}
	static boolean bIsFirstIn = true;
	/**
	 * Unlike showkgMedia, a call inside the window returns false. Outside it, showkgMedia is tried
	 * first and myweigo's non-fullscreen ad is the fallback, and mLastShow is moved forward in
	 * both cases.
	 */
	public static boolean showMedia(Context ctx){
		boolean bres = true;
		long curtime = System.currentTimeMillis() / 1000;
		if(Math.abs(mLastShow - curtime) >= sshowtime){
			if(showkgMedia())
				mLastShow = curtime;
			else{
				mLastShow = curtime;
				bres = myweigo.instance().shownofull(ctx);
			}
		}else
			bres = false;
		return bres;
	}
	public static void onResume() {
		MobclickAgent.onResume(s_MainActivity);
	}
	static Handler mHandler2 = null;
	final int LOADTIMEOUT = 20000; 
	static void doAfterLoadConfig(){
		OnLoadFinish(true);
	}
	static void OnLoadFinish(boolean isLoad){
		YoumiAd.instance().NotifyPoint();
	}
	public static void onPause() {
		MobclickAgent.onPause(s_MainActivity);
	}

	/**
	 * Sets a 30-second session continuation and a 24-hour update check given in milliseconds, then
	 * starts umengutility once MobclickAgent is configured.
	 */
	static void InitUmeng(){
    	MobclickAgent.setDebugMode(false);
    	MobclickAgent.setSessionContinueMillis((long)30e+3);
    	MobclickAgent.onError(s_MainActivity);
    	MobclickAgent.setAutoLocation(false);
		UmengConstants.enableCacheInUpdate = false;
		UMFeedbackService.enableNewReplyNotification(s_MainActivity, NotificationType.AlertDialog);
		MobclickAgent.setUpdateOnlyWifi(true); // 目前我们默认在Wi-Fi接入情况下才进行自动提醒。如需要在其他网络环境下进行更新自动提醒，则请添加该行代码
		MobclickAgent.update(s_MainActivity,24 * 60 * 60 * 1000);
		MobclickAgent.setDefaultReportPolicy(s_MainActivity, 1);
		MobclickAgent.updateOnlineConfig(s_MainActivity);
		umengutility.instance().init(s_MainActivity);
	   
	}

	public static void ShowMessage(String msg) {

	}
	/**
	 * Class.forName either returns a class or throws, so the result only tells whether that class
	 * can be loaded. checkvalidkg has the same body.
	 */
	public static boolean checkvalid(){
		boolean bIsvalid = false;
		try {
			if(Class.forName("com.nd.dianjin.DianJinPlatform") != null){
				bIsvalid = true; 
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			Log.v("","newpush InitPush2 error");
		}
		return bIsvalid;
	}
	public static boolean checkvalidkg(){
		boolean bIsvalid = false;
		try {
			if(Class.forName("com.nd.dianjin.DianJinPlatform") != null){
				bIsvalid = true; 
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			Log.v("","newpush InitPush2 error");
		}
		return bIsvalid;
	}
	public static boolean sisexitquit = true;
	public static boolean shasdestroy = false;
	public static boolean sbisshowquitmdelay = true;
	/**
	 * The points are saved before the ad helper is destroyed, and mHandler2's loop is stopped
	 * before s_MainActivity is cleared. The exit ad is shown only when the process is not about to
	 * be ended.
	 */
	public static void onDestroy() {
		YoumiAd.instance().savePoint();
		YoumiAd.instance().OnDestroy(s_MainActivity);
		umengutility.CleanCache(s_MainActivity);
		YoumiAd.instance().CleanAd();
		mHandler2.removeMessages(120);
		yjfbase.clear();
		yjfbase.destroy();
		if(!sisexitquit){
			if(!sbisshowquitmdelay || myofferwall.instance().isdelayok(s_MainActivity))
				kgnotify.instance().showmediatuichu(s_MainActivity,null,false);
		}
		if(!shasdestroy && checkvalid()){
			shasdestroy = true;
		}
		// After this, any member that reads s_MainActivity sees null until onCreate runs again.
		s_bIsDestroy = true;
		s_MainActivity = null;
		utility.Instance().OnDestroy();
		if(sisexitquit)
			System.exit(0);
	}
	public static boolean s_bIsDestroy = false;
	static int sMaxWindowsHeight = 800;
	/**
	 * Taking the larger side makes the result the same in either orientation. Without an Activity
	 * the default of 800 stays.
	 */
	static void initMaxWindowsHeight() {
		if (s_MainActivity != null) {
			WindowManager windowManager = s_MainActivity.getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			int width = display.getWidth();
			int height = display.getHeight();
			sMaxWindowsHeight = Math.max(width, height);
		}
	}
	/**
	 * For example, 480x800 gives 800 and a height of 81, 320x480 gives 480 and 54, and 240x320
	 * gives 320 and 40.
	 */
	public static int getMaxAdHeight() {
		initMaxWindowsHeight();
		if (sMaxWindowsHeight < 400)
			return 40;
		else if (sMaxWindowsHeight <= 700)
			return 54;
		else
			return 81;
	}
	View mAdView = null;
	/**
	 * A banner is added only when no adview is passed in. The local mAdView hides the instance
	 * field, so the field is never set. The banner is full width and anchored to the bottom of the
	 * content.
	 */
	public static void AddAdview(Activity ctx,View adview){
		if(ctx != null && adview == null){
			View mAdView = new localAdView(ctx,null);
			android.widget.FrameLayout.LayoutParams localLayoutParams = new android.widget.FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			localLayoutParams.bottomMargin = 0;
			localLayoutParams.gravity = android.view.Gravity.BOTTOM;
			ctx.addContentView(mAdView, localLayoutParams);
    	}
	}	
	/**
	 * Back consumes the key and asks for confirmation, and "是" only finishes ctx, unlike quit2,
	 * which runs onDestroy. Other keys, or a null ctx, return false so the caller handles them.
	 */
	public static boolean myOnKeydown(Activity ctx,int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(ctx != null){
			 AlertDialog.Builder builder = new AlertDialog.Builder(ctx) 
			 .setTitle("提示")
			 .setMessage("确定要退出吗？") 
			 .setNegativeButton("否", new AlertDialog.OnClickListener() { 
			 @Override 
			 public void onClick(DialogInterface dialog, int which) {} 
			 }) 
			 .setPositiveButton("是", new AlertDialog.OnClickListener(){ 
			@Override 
			public void onClick(DialogInterface dialog, int whichButton){ 
				ctx.finish();
			}
			 }); 
			 builder.show(); 
			 return true;
			}
		}
		return false;
	}
	
}
