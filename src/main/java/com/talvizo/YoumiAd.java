/*
 * Holds the Activity and Handler for a singleton that decides whether to prompt for an upgrade and
 * keeps ad-related timestamps in preferences. Times are whole seconds since the epoch, stored as
 * ints under the keys "lastshownotify", "lastclick" and "lastpush". InitAd keeps the first
 * Activity it is given, then runs InitAdKuguo and NotifyPoint. OnAdClick records "lastclick",
 * which InitAdKuguo compares with the current time to pick a branch. getPlayDelay reports the
 * seconds left of a video play window.
 */
package com.talvizo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.base.MyCoder;
import com.base.umengutility;
import com.lorvaren.utility;

public class YoumiAd   {

	static YoumiAd _instance = null;
	
	public static YoumiAd instance()
	{
		if( _instance == null )
		{
			_instance = new YoumiAd();
		}
		
		return _instance;
	}
	
	final int pointtofree = 50 ;
	Activity mActivity = null;
	Handler mHandler = null;
	boolean mbNoNeedDestroy = false;
	ViewGroup mAdVideoRoot = null;
	
	public void setContext(Activity ctx, Handler handler)
	{
		mActivity = ctx;
		mHandler = handler;
		
	}
	
	public boolean NotifyPoint()
	{
		return NotifyPoint( mActivity );
	}
	
	int mOpenCount = 0;
	
	// 提示下载升级新版本
	public boolean NotifyPoint( Activity ctx )
	{
		// Both the stored activity and the argument are needed: preferences and the intent use
		// mActivity, while the dialog is built on ctx.
		if ( mActivity == null || ctx == null )
		{
			return false;
		}
		
		
		int nCurTime = (int) (System.currentTimeMillis()/1000);
		
		int nLastShow = utility.Instance().getIntPreferencesValue( mActivity, "lastshownotify", 0);
		
		if ( utility.DEBUG_MODE < 2 )
			Toast.makeText(mActivity, "lastshownotify=" + umengutility.instance().mNormalNotifyTime, Toast.LENGTH_LONG).show();
		
		// 172800 seconds is two days. Math.abs also treats a stored time that lies in the future
		// as recent.
		if ( (MyCoder.instance().getFreeCitys(mActivity) > 5 ) && Math.abs( nCurTime-nLastShow ) < 172800)
			return false;
		
		// Example: last shown at 1000, now 1500, interval 3600; 500 < 3600, so no prompt.
		if ( ( Math.abs( nCurTime-nLastShow ) < umengutility.instance().mNormalNotifyTime ) )
		{
			return false;
		}
		
		if ( MyCoder.instance().isKeyValid(mActivity) )
		{
			return false;
		}		
		
		final String strUpdateUrl = umengutility.instance().getUpdateUrl();
		if ( strUpdateUrl != null && strUpdateUrl.contains("http://") )
		{
			// The negative button opens the URL with a VIEW intent; the positive button only
			// closes the dialog.
			AlertDialog dlg = new AlertDialog.Builder( ctx ).setTitle("提示").setMessage("最新版本可以积分免广告，是否马上下载升级？").setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {							
							if ( mActivity != null  )
			    			{
				    			Intent intent = new Intent("android.intent.action.VIEW");
				    			intent.setData( Uri.parse( strUpdateUrl ) );
				    			mActivity.startActivity(intent);
			    			}
						}
					}).setPositiveButton("以后再说", null).show();
			
			// The time is saved whether or not the user accepts, so the interval checks count from
			// this prompt.
			utility.Instance().SaveIntPreference( mActivity, "lastshownotify", nCurTime);
			return true;
		}
		
		return false;
	}
	
	void InitView( View v )
	{
	}
	
	public void InitAd( Activity ctx, Handler handler )
	{
		// Later calls keep the first activity; only setContext replaces it.
		if ( mActivity == null )
		{
			mActivity = ctx;
			mHandler = handler;
		}
		
		InitAdKuguo();
		NotifyPoint();
	}
	
	int mnmaxInterver = 11;
	
	void showwapsNotity( int npoint )
	{
	}

	public void CleanAd()
	{	
	}
	
	public void getPoint()
	{
	}
	
	int getYoumiPoint( boolean bIsShow )
	{
		return 0;
	}
	
	public void savePoint()
	{
	}
	
	public int OneMonthFree()
	{	
		return 0;
	}
	
	void doFree()
	{
	}
	
	private void showMessageBox(String title, String msg) {
	}
	
	
	void showPoint( Activity ctx ) {
	}
	
	public void OnAdClick()
	{
		if ( mActivity != null )
		{
			int mCurTime = (int) (System.currentTimeMillis()/1000);	
			utility.Instance().SaveIntPreference( mActivity, "lastclick", mCurTime);
		}
	}
	
	public boolean IsNeedDestroy()
	{
		return true;
	}
	
	public void startPush( Context ctx )
	{
		int nLast = utility.Instance().getIntPreferencesValue(ctx, "lastpush", 0);
		
		int nLastClick = utility.Instance().getIntPreferencesValue(ctx, "lastclick", 0);
		
		int nCurTime = (int) (System.currentTimeMillis()/1000);
		
		if ( !MyCoder.instance().isKeyValid(ctx) && utility.DEBUG_MODE < 2 )
		{
			Toast.makeText( ctx, "你好呀！", Toast.LENGTH_LONG ).show();
		}
	}
	
	public void InitAdKuguo()
	{
		if ( mActivity != null )
		{
			int nLast = utility.Instance().getIntPreferencesValue(mActivity, "lastpush", 0);
			
			int nLastClick = utility.Instance().getIntPreferencesValue(mActivity, "lastclick", 0);
			
			int mCurTime = (int) (System.currentTimeMillis()/1000);
			
			// lastclick defaults to 0, so a user who never clicked always passes the two-day test.
			if ( !MyCoder.instance().isKeyValid(mActivity) && Math.abs( mCurTime - nLastClick ) > 172800 )
			{
				mbNoNeedDestroy = true;
				if ( utility.DEBUG_MODE < 2 )
					Toast.makeText( mActivity, "你好", Toast.LENGTH_LONG ).show();
			}
			else
			{
				// Clearing lastpush happens only in this branch.
				utility.Instance().SaveIntPreference( mActivity, "lastpush", 0);
				if ( utility.DEBUG_MODE < 2 )
					Toast.makeText( mActivity, "欢迎使用", Toast.LENGTH_LONG ).show();
			}
		}
	}
	
	public  YoumiAd()
	{
		mbIsPlay = false;
		mnPlayBegin = 0;
		mDuration = 10;
	}
	
	public View CreateLayout( Activity ctx  )
	{
		if( ctx == null )
			return null;
						
		// Returns an empty LinearLayout, or null when ctx is null.
		return new LinearLayout( ctx );
	}
	
	public void OneMonthFree2()
	{
		OneMonthFree();
	}
	
	public void FreeCitys()
	{
	}
	
	public void OnDestroy( Context ctx )
	{
	}
	
	public void FreeControl()
	{
	}
	
	public boolean IsHitmarket()
	{
		return false;
	}
			
	public View CreateVideoAd( Activity ctx, ViewGroup root )
	{
		return null;
	}
	
	boolean mbIsPlay = false;
	int mnPlayBegin = 0;
	int mDuration = 10;
	// 视屏广告
	public boolean IsPlaying( boolean isQuit )
	{		
			
		// Passing true also drops the video root reference before reporting the flag.
		if( isQuit )
			mAdVideoRoot = null;
		return mbIsPlay;
	}
	
	public int getPlayDelay()
	{
		int nRet = 0;
		
		// Example: play began at 100, now 104, duration 10 gives 6. When the play window has
		// passed, or nothing is playing, the result is 0.
		if ( mbIsPlay )
		{
			int mCurTime = (int) (System.currentTimeMillis()/1000);
			int nDelay = Math.abs( mCurTime - mnPlayBegin );
			if ( nDelay <= mDuration )
			{
				nRet = mDuration - nDelay;
			}
		}
		
		return nRet;
	}
}
