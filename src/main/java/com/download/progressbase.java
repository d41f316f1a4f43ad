/*
 * Shows at most one indeterminate, cancelable ProgressDialog at a time and dismisses it after a
 * delay. ShowProgressDlg posts the dialog's creation to mHandler and schedules a delayed
 * TMMESSAGE; handleMessage then calls cancelProgress, which empties mListProgress and hands each
 * dialog to a DismisThread. mHandler uses the no-argument Handler constructor, so instance() must
 * first run on a thread with a Looper.
 */
package com.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.lorvaren.utility;

import java.util.ArrayList;
import java.util.List;

public class progressbase{

	Context m_context = null;
	
    static progressbase _instance = null;
    static int TMMESSAGE = 1;
    static int TIMEOUT = 20000;
    
    
    public static progressbase instance()
	{
	    if(_instance == null)
		{
	     	_instance = new progressbase();
		}
		return _instance;
	}
	
	List<ProgressDialog> mListProgress = new ArrayList<ProgressDialog>();
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {		
            if (msg.what == TMMESSAGE)
			{
			    // Drops any other pending timeouts so one expiry triggers one cancel.
			    mHandler.removeMessages(TMMESSAGE);
				if ( mListProgress.size() > 0 )
				{
					cancelProgress(0);
				}
			}
			super.handleMessage(msg);
		}
	} ;
	
	long mNLastShow = 0;
	
	public void ShowProgressDlg( Context ctx, String title, String message ) 
	{
		ShowProgressDlg( ctx, title, message, TMMESSAGE, TIMEOUT );
	}
	
	public synchronized void ShowProgressDlg( Context ctx, 
			final String title, final String message, 
			final int DelayMsg, final int DelayTime ) {				
		
		if ( ctx == null )
		{
			return;
		}		
		
		// The list only fills inside the posted runnable, so two quick calls can both pass here;
		// the check at the top of run() catches the second.
		if ( mListProgress.size() > 0 )
		{
			return;
		}
		
		m_context = ctx; 
		
		if ( mHandler != null )
		{
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if( mListProgress.size() > 0 )
				{
					return;
				}
				
				mNLastShow = System.currentTimeMillis();
				ProgressDialog progress = ProgressDialog.show(m_context, title , message, true, true,
						new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) {
								// When the user cancels the dialog, it leaves the list so a new
								// dialog can be shown.
								for ( int i = 0; i < mListProgress.size(); i++ )
								{
									if (mListProgress.get(i) == dialog )
									{
										mListProgress.remove(i);
										break;
									}
								}
							}
						});
				mListProgress.add(progress);
				
				utility.Log( "", "ShowProgressDlg " + progress);
			}
		});
		}
		
		// Restarts the timer on each accepted call; with the two-argument overload, a DelayMsg
		// other than TMMESSAGE is ignored by handleMessage, so that dialog never times out.
		mHandler.removeMessages(DelayMsg);
		mHandler.sendEmptyMessageDelayed(DelayMsg, DelayTime);	

	}
	
	 
	public synchronized void cancelProgress( int ntime ) {
		
		if ( m_context == null )
		{
			return;
		}		
		
		try {
			// Sleeps 100 ms while holding this object's lock, so ShowProgressDlg callers wait too.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		mHandler.post( new Runnable() {
			
			@Override
			public void run() {
				while ( mListProgress.size() > 0 )
				{
					ProgressDialog dlg = mListProgress.remove(0);
					{
						new DismisThread( dlg ).start();
					}
				}
			}
		});
	}
	
	
	class DismisThread extends Thread
	{
		ProgressDialog mProgressDialog = null;
		
		DismisThread( ProgressDialog progres )
		{
			mProgressDialog = progres;
		}
		
		@Override
		public void run() {
			super.run();
			if (mProgressDialog != null)
			{
				mProgressDialog.dismiss();
				
				try {
					// Dismisses again after two seconds.
					Thread.sleep( 2000 );
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (mProgressDialog != null)
				{
					mProgressDialog.dismiss();
				}
				
				utility.Log( "", "ShowProgressDlg dismiss " + mProgressDialog );
				
				mProgressDialog = null;				
			}
		}
	}
	
}
