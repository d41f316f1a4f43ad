/*
 * Shows a list of downloadable APKs read from stored preference entries, downloads them on request
 * and opens the package installer when one finishes. onCreate creates the shared Dao, then init
 * and LoadFromSvr feed each entry to AddHttpFile, which restores its saved progress through
 * initProgress. Taps go to startDownload, which reuses or creates a Downloader keyed by URL. The
 * Downloader reports back through the static OnStatuChange, which saves progress, schedules a
 * throttled list refresh and launches the installer when the file is complete. The static dao must
 * exist before init runs, because initProgress uses it without a null check.
 */
package com.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilalia.fengkjump.R;
import com.mobclick.android.MobclickAgent;
import com.lorvaren.config;
import com.lorvaren.utility;
import com.lorvaren.wxcs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameSelector extends Activity {
	/**
	 * Default only; init replaces it with config.getRecordPath(), and startDownload builds each
	 * local path as SD_PATH plus the entry name.
	 */
	static String SD_PATH = "/mnt/sdcard/";
	/**
	 * Both branches of init call LoadFromSvr, so this flag only moves the load before or after the
	 * preference read; the load runs once either way.
	 */
	public static boolean bIsSvrFirst = false;
	public static Dao dao = null;
	/**
	 * Lets the static OnStatuChange reach the live activity; onDestroy clears it, so callbacks
	 * that arrive afterwards are dropped.
	 */
	static GameSelector smainActivity = null;

	// 存放各个下载器
	private Map<String, Downloader> downloaders = new HashMap<String, Downloader>();

	/**
	 * Keyed by display name, while downloaders is keyed by URL. With a duplicate name the list
	 * keeps both entries, but progress updates reach only the last one added.
	 */
	public Map<String, HttpFileInfo> mMapHttpInfo = new HashMap<String, HttpFileInfo>();
	List<HttpFileInfo> mListTitle = new ArrayList<HttpFileInfo>();
	int mnIndex = 0;

	/**
	 * The constructor sets mStrFileName, which initProgress needs, so the restored progress can
	 * only be computed after construction.
	 */
	void AddHttpFile(String name, int nsize, int nicon, String url, String strDes, boolean bIsReDown, String strAppID, String PicUrl,
			Boolean bIsJieji) {// nicon=drawable
		HttpFileInfo info = new HttpFileInfo(name, nsize, nicon, url, strDes, strAppID, PicUrl, bIsJieji);
		info.mnIsReDownload = bIsReDown;
		info.mnpos = mnIndex++;
		info.mnProgress = this.initProgress(info.mStrUrl, info.mStrFileName);
		mMapHttpInfo.put(name, info);
		mListTitle.add(info);
	}

	/**
	 * Each progress callback queues message 2 with an 800 ms delay, and handling it drops any
	 * still queued. Callbacks at 0, 100 and 200 ms therefore cause one refresh at 800 ms, not
	 * three.
	 */
	private Handler mHandler = new Handler() {// 处理下载消息,更新进度
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				mHandler.removeMessages(2);
				myAdapter.notifyDataSetChanged();
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the platform throws.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.sl_dialog_error);
		wxcs.onCreate(this);
		// Must run before init: AddHttpFile calls initProgress, which queries dao.
		dao = new Dao(this);
		smainActivity = this;
		init();
		mListView = (ListView) this.findViewById(R.id.listfile);
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Positions match mListTitle because the adapter reads the same list in the same
				// order.
				HttpFileInfo info = mListTitle.get(pos);
				startDownload(info);
			}
		});

		// Redraws rows once an icon finishes loading; onDestroy removes this listener.
		LoadImgThread.instance().setLister(new LoadImgThread.FinishLister() {
			public void OnFinish() {
				myAdapter.notifyDataSetChanged();
			}
		});
		progressbase.instance();
	}

	void init() {
		config.InitDir();
		SD_PATH = config.getRecordPath();
		if (bIsSvrFirst) {// 优先取服务器
			LoadFromSvr();
		}
		{
			String strShowMessage3 = utility.Instance().getPreferencesValue(this, "showmessage3", "");
			if (strShowMessage3 != null && strShowMessage3.equals("0")) {
			}
		}
		if (!bIsSvrFirst) {
			LoadFromSvr();
		}
	}

	void LoadFromSvr() {
		// Reads the keys downapp1 through downapp59.
		for (int i = 1; i < 60; i++) {
			String strValue = utility.Instance().getPreferencesValue(wxcs.s_MainActivity, "downapp" + i, null);
			if (strValue != null && strValue.length() >= 0) {
				// Fields are split on "::": 0 app id, 1 name, 2 URL, 3 picture URL, 4 size, 5
				// description, 6 flag ("1" sets bIsJieji). Entries with fewer than seven fields,
				// or whose id contains this app's package name, are skipped. For example, a size
				// of "5000" is displayed as "5.0M".
				String[] values = strValue.split("::");
				if (values.length >= 7 && ((values[0] == null) || (wxcs.sPakName == null || !values[0].contains(wxcs.sPakName)))) {
					AddHttpFile(values[1], getStrValue(values[4]), 0, values[2], values[5], true, values[0], values[3], values[6] != null && values[6].equals("1"));
				}
			}
		}
	}

	/**
	 * Returns 0 for null, empty or unparsable text; for example, "12k" gives 0.
	 */
	static int getStrValue(String value) {
		int nRe = 0;
		if (value != null && value.length() > 0) {
			try {
				nRe = Integer.parseInt(value);
			} catch (Exception e) {
			}
		}
		return nRe;
	}

	public static void OnStatuChange(Downloader downloader, int threadId, int compeleteSize, String urlstr) {
		if (downloader != null && smainActivity != null) {
			smainActivity._OnStatuChange(downloader, threadId, compeleteSize, urlstr);
		}
	}

	public void _OnStatuChange(Downloader downloader, int threadId, int compeleteSize, String urlstr) {
		// The lookup works because the Downloader is built with info.mStrName, the same key
		// AddHttpFile used.
		final HttpFileInfo info = this.mMapHttpInfo.get(downloader.mStrName);
		if (dao != null) {
			utility.Log("", "compeleteSize:" + compeleteSize + " conplete:" + downloader.mcompeleteSize + " size:" + downloader.fileSize + " progress:" + downloader.getProgress() + " " + urlstr);
			// Saves the per-thread byte count so initProgress can restore progress on the next
			// launch.
			dao.updataInfos(threadId, compeleteSize, urlstr);
		}
		if (info != null) {
			info.mnProgress = downloader.getProgress();
			mHandler.sendEmptyMessageDelayed(2, 800);
		}
		if (info != null && info.isFinish()) {
			String stFileName = info.mStrFileName;
			utility.Log("", "Download finish:" + stFileName);
			MobclickAgent.onEvent(this, "onfinish");
			if (info != null) {
				MobclickAgent.onEvent(this, "onfinish" + info.mnpos);
			}
			// mLastInstall starts at 0, so the first completion always opens the installer. After
			// that, a second completion callback within 10 s (say 3 s later) is ignored.
			if (Math.abs(info.mLastInstall - System.currentTimeMillis()) > 10000) {// 10秒内过滤
				// Posted so startActivity runs on the thread that owns mHandler, not on the
				// Downloader's thread.
				mHandler.post(new Runnable() {
					public void run() {
						Intent composite = new Intent(Intent.ACTION_VIEW);
						composite.setDataAndType(Uri.parse("file://" + info.mStrFileName), "application/vnd.android.package-archive");
						startActivity(composite);
					}
				});
			}
			info.mLastInstall = System.currentTimeMillis();
		}
	}

	MyAdapter myAdapter = null;

	/**
	 * getView inflates a fresh row on every call and ignores convertView.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mListTitle.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HttpFileInfo info = mListTitle.get(position);
			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.sl_dialog_custom, null);
			TextView dest = (TextView) view.findViewById(R.id.showdest);
			TextView size = (TextView) view.findViewById(R.id.showsize);
			TextView title = (TextView) view.findViewById(R.id.showtitle);
			ImageView img = (ImageView) view.findViewById(R.id.showicon);
			Button bt = (Button) view.findViewById(R.id.sbutton);
			if (info.mnicon != 0) {
				img.setBackgroundResource(info.mnicon);
			}
			bt.setTag(info);
			bt.setOnClickListener(mClickListener);
			ProgressBar progress = (ProgressBar) view.findViewById(R.id.showprocess);
			dest.setText(info.mStrDesc);
			title.setText(info.mStrName);
			size.setText("大小:" + info.mnSize + "M");
			progress.setMax(100);
			progress.setProgress(info.mnProgress);

			// The label reads install when finished, and pause when a downloader is running and
			// re-download is allowed. It reads download when a downloader exists but is idle. With
			// no downloader yet, it keeps the layout's default text.
			if (info.isFinish()) {
				bt.setText("安装");
			} else {
				Downloader downdoolder = downloaders.get(info.mStrUrl);
				if (downdoolder != null) {
					utility.Log("", "isdownloading=" + downdoolder.isdownloading());
					if (downdoolder.isdownloading() && info.mnIsReDownload) {
						bt.setText("暂停");
					} else {
						bt.setText("下载");
					}
				}
			}
			if (info != null && info.mStrUrlPic != null && (info.mStrUrlPic.contains("http://"))) {
				LoadImgThread.instance().setImage(img, mviewList, mbitmapList, info.mStrUrlPic, R.drawable.gameover_submit_on);
			}
			return view;
		}
	}

	/**
	 * The pause dialog is asynchronous, so startDownload still runs right away. A downloader that
	 * is already running is not started again there.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getTag() != null) {
				final HttpFileInfo info = (HttpFileInfo) v.getTag();
				if (info != null && info.mStrName != null && info.mnIsReDownload) {
					final Downloader downdoolder = downloaders.get(info.mStrUrl);
					if (downdoolder != null && downdoolder.isdownloading()) {
						new AlertDialog.Builder(GameSelector.this).setTitle("提示").setMessage("是否暂停下载?").setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).setPositiveButton("是", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								downdoolder.pause();
								myAdapter.notifyDataSetChanged();
							}
						}).show();
					}
				}
				startDownload(info);
			}
		}
	};

	class HttpFileInfo {
		boolean mbIsJieji = false;// 家集过滤 如果要在家集体现 写1
		String mStrAppID = "game";
		String mStrFileName = "";
		float mnSize = 0;
		public int mnicon = 0;
		public String mStrUrl = "";
		public String mStrName = "";
		public String mStrDesc = "";
		public int mnProgress = 0;
		public int mnpos = 0;
		public long mLastInstall = 0;
		public boolean mnIsReDownload = true;
		String mStrUrlPic;

		void getAppIdBydUrl(String strUrl) {
			mStrAppID = "game";
			int nS, nE;
			nS = strUrl.lastIndexOf("/");
			nE = strUrl.lastIndexOf(".");
			if (nE < 0) {
				nE = strUrl.length();
			}
			if (nS < 0) {
				nS = Math.max(nE - 6, 0);
			}
			if (nS > 0 && nE > nS) {
				mStrAppID = strUrl.substring(nS, nE);
			}
			mStrAppID = mStrAppID.replace(".", "");
		}

		HttpFileInfo(String name, int nsize, int nicon, String url, String strDes, String strAPPID, String PicUrl, boolean bIsJieji) {
			this.mStrUrl = url;
			this.mStrName = name;
			this.mnicon = nicon;
			this.mStrDesc = strDes;
			mnSize = nsize;
			// The size arrives in thousands; 2500 becomes 2.5 and is shown in megabytes.
			mnSize = mnSize / 1000;
			mStrFileName = Downloader.getFileName(this.mStrUrl, name);
			mbIsJieji = bIsJieji;
			mStrAppID = strAPPID;
			// An id that is null or two characters or fewer is derived from the URL instead.
			if (	mStrAppID==null || mStrAppID.length() <= 2) {
				getAppIdBydUrl(mStrUrl);
			}
			mStrUrlPic = PicUrl;
			if (mStrUrlPic != null && mStrUrlPic.length() >= 1 && !(mStrUrlPic.contains("http://"))) {
			}
		}

		boolean isFinish() {
			// Progress is a percentage, so 100 or more counts as complete.
			return mnProgress >= 100;
		}
	}

	ListView mListView = null;

	public void startDownload(HttpFileInfo info) { // 开始下载
		if (info == null)
			return;
		if (info.mStrFileName != null) {
			File file = new File(info.mStrFileName);
			// Stale progress is cleared when the file is not a regular file, or when the entry is
			// neither finished nor allowed to re-download. Only the first stored record is reset.
			if (info.mnProgress > 0 && (file == null || !file.isFile() || !(info.isFinish() || info.mnIsReDownload))) {
				List<DownloadInfo> dinfoList = dao.getInfos(info.mStrUrl);
				if (dinfoList != null && dinfoList.size() > 0) {
					DownloadInfo dinfo = dinfoList.get(0);
					dao.updataInfos(dinfo.getThreadId(), 0, dinfo.getUrl());
					info.mnProgress = 0;
				}
			}
		}

		// A finished entry opens the installer and never creates a Downloader.
		if (info.isFinish()) {
			Intent composite = new Intent(Intent.ACTION_VIEW);
			composite.setDataAndType(Uri.parse("file://" + info.mStrFileName), "application/vnd.android.package-archive");
			startActivity(composite);
			return;
		}

		final String name = info.mStrName;
		String urlstr = info.mStrUrl;
		String path = SD_PATH;
		String localfile = path + name;
		// Each download uses one thread, so initProgress normally sums a single record.
		int threadcount = 1;
		Downloader downloader = downloaders.get(urlstr);
		if (downloader == null) {
			if (info != null) {
				MobclickAgent.onEvent(this, "onclick");
			}
			downloader = new Downloader(info.mStrName, urlstr, localfile, threadcount, this, mHandler, dao);
			downloader.mbIsRedownload = info.mnIsReDownload;
			downloaders.put(urlstr, downloader);
		}
		// Only an idle downloader is started, so repeated taps do not launch a second transfer for
		// the same URL.
		if (!downloader.isdownloading()) {
			downloader.getDownloaderInfors();
			downloader.download();
		}
	}

	/**
	 * Sums completed bytes and range lengths across the stored records for the URL. For ranges
	 * 0–499 and 500–999 with 250 bytes each, that gives 500 of 1000, or 50 percent.
	 */
	int initProgress(String urlstr, String filepath) {
		int nRe = 0;
		File file = new File(filepath);
		int length = 0;
		int completeSize = 0;
		List<DownloadInfo> downinfos = dao.getInfos(urlstr);
		DownloadInfo lastinfo = null;
		if (downinfos != null) {
			Log.v("TAG", "not isFirst size=" + downinfos.size());
			for (DownloadInfo info : downinfos) {
				lastinfo = info;
				completeSize += info.getCompeleteSize();
				length += (info.getEndPos() - info.getStartPos() + 1);
				Log.v("TAG", "getDownloaderInfors stat" + info.getStartPos() + " end" + info.getEndPos() + " compeleteSize:" + completeSize);
			}
			// Resets to 0 when there are no ranges, the file is missing, or the records claim
			// completion but the file is shorter. Only the last record's thread is zeroed in the
			// database.
			if (length == 0 || file == null || !file.isFile() || (completeSize >= length && file.length() < length)) {
				if (lastinfo != null) {
					dao.updataInfos(lastinfo.getThreadId(), 0, urlstr);
				}
				completeSize = 0;
			}
			float fRe = completeSize;
			if (length > 0) {
				fRe = fRe / length;
			}
			// The cast truncates, so 0.999 gives 99 and the entry does not count as finished.
			nRe = (int) (100.0f * fRe);
		}
		return nRe;
	}

	@Override
	protected void onResume() {
		wxcs.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		wxcs.onPause();
		super.onPause();
	}

	protected void onDestroy() {
		// Releases the bitmaps loaded for rows and detaches the listener before the activity goes
		// away.
		LoadImgThread.instance().recycleMemory(mviewList, mbitmapList, R.drawable.gameover_submit_on, 0);
		smainActivity = null;
		LoadImgThread.instance().setLister(null);
		super.onDestroy();
	}

	List<View> mviewList = new ArrayList<View>();
	List<Bitmap> mbitmapList = new ArrayList<Bitmap>();

	/**
	 * Runs the given Runnable on its own thread and does nothing when it is null.
	 */
	public class LoadChapterThread extends Thread {
		Runnable mRunnable = null;

		public LoadChapterThread(Runnable run) {
			mRunnable = run;
		}

		public void run() {
			if (mRunnable != null) {
				mRunnable.run();
			}
		}
	}
}
