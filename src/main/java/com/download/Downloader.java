/*
 * Downloads one URL into a local file on several threads, each owning a byte segment whose
 * progress the Dao keeps, so that a later run can continue from the saved offset with a Range
 * request. download() starts a background thread. If no segments are loaded, that thread runs
 * init() to size and split the file; startThreads then launches one MyThread per segment. The run
 * counter mnRun is the shared stop signal: pause() and each new download bump it, and every worker
 * compares its captured run under the object lock before writing. To resume from stored rows, call
 * getDownloaderInfors first; with infos still null, download() runs init() and saves fresh
 * zero-progress segments.
 */
package com.download;

import android.content.Context;
import android.os.Handler;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

// 分线程下载一个文件到 localfile, 进度存在 Dao 里, 续传用 Range 从保存的位置开始
public class Downloader {
	private static final int INIT = 1;// 三种状态: 初始, 下载中, 暂停
	private static final int DOWNLOADING = 2;
	private static final int PAUSE = 3;

	public String mStrName;
	/**
	 * Byte totals across all segments. getDownloaderInfors rebuilds them from the Dao rows and
	 * init resets them; workers add each written chunk to mcompeleteSize.
	 */
	public int fileSize = 0;
	public int mcompeleteSize = 0;
	public boolean mbIsRedownload = true;
	private String urlstr;
	private String localfile;
	private int threadcount;
	private Context mContext;
	private Handler mHandler;
	private Dao dao;
	private List<DownloadInfo> infos = null;
	/**
	 * Only download's guard and isdownloading read it, so PAUSE and INIT both let download() start
	 * again.
	 */
	private int state = INIT;
	private int mnRun = 0;// 每次下载或暂停加一, 旧一轮的线程见了就停
	/**
	 * Workers still alive in the current run: startThreads sets it to the segment count and
	 * threadEnd counts it down.
	 */
	private int mnThreads = 0;

	public Downloader(String name, String urlstr, String localfile, int threadcount, Context context, Handler handler, Dao dao) {
		this.mStrName = name;
		this.urlstr = urlstr;
		this.localfile = localfile;
		this.threadcount = threadcount;
		this.mContext = context;
		this.mHandler = handler;
		this.dao = dao;
	}

	/**
	 * The url is ignored, and name is appended to SD_PATH with no separator added, so "GameA"
	 * gives SD_PATH + "GameA".
	 */
	public static String getFileName(String url, String name) {
		return GameSelector.SD_PATH + name;
	}

	public boolean isdownloading() {
		return state == DOWNLOADING;
	}

	public int getProgress() {
		if (fileSize <= 0) {
			return 0;
		}
		// 100L keeps the product in long. For 25,000,000 of 31,457,280 bytes, 100 × 25,000,000
		// would overflow int; in long it divides to 79.
		return (int) (100L * mcompeleteSize / fileSize);
	}

	/**
	 * Each segment's inclusive length is end − start + 1, so rows 0-99 and 100-199 give fileSize
	 * 200. With no rows, both totals are 0 and getProgress returns 0.
	 */
	public synchronized List<DownloadInfo> getDownloaderInfors() {
		infos = dao.getInfos(urlstr);
		fileSize = 0;
		mcompeleteSize = 0;
		for (DownloadInfo info : infos) {
			fileSize += info.getEndPos() - info.getStartPos() + 1;
			mcompeleteSize += info.getCompeleteSize();
		}
		return infos;
	}

	public synchronized void download() {
		if (state == DOWNLOADING) {
			return;
		}
		state = DOWNLOADING;
		// The run number is taken before the thread starts, so a pause() right after this call
		// already makes startThreads launch nothing.
		final int run = ++mnRun;
		mnThreads = 0;
		new Thread() {
			public void run() {
				// If init fails, mnThreads is still 0, so threadEnd takes it to −1 ≤ 0, the state
				// returns to INIT and the handler is still told the run ended.
				if ((infos == null || infos.size() == 0) && !init()) {
					threadEnd(run);
					return;
				}
				startThreads(run);
			}
		}.start();
	}

	/**
	 * The lock is held for the whole loop and threadEnd is synchronized, so a worker that finishes
	 * at once cannot count mnThreads down before every worker is counted.
	 */
	private synchronized void startThreads(int run) {
		if (run != mnRun) {
			return;
		}
		mnThreads = infos.size();
		for (DownloadInfo info : infos) {
			new MyThread(info, run).start();
		}
	}

	/**
	 * Workers are not joined. Each one leaves its loop at its next chunk, and their threadEnd
	 * calls no longer match mnRun, so no end message is sent for a paused run.
	 */
	public synchronized void pause() {
		state = PAUSE;
		mnRun++;
	}

	// 第一次下载: 取文件大小, 占好文件, 按线程分段存入数据库
	private boolean init() {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(urlstr).openConnection();
			connection.setConnectTimeout(5000);
			connection.setRequestMethod("GET");
			// A non-200 answer or an unknown length (−1) gives size ≤ 0, and init returns false
			// without touching the file or the Dao.
			int size = connection.getResponseCode() == HttpURLConnection.HTTP_OK ? connection.getContentLength() : 0;
			connection.disconnect();
			if (size <= 0) {
				return false;
			}
			// The local file is sized up front so that each worker can seek straight to its own
			// offset; "rwd" writes content through to the device on each write.
			RandomAccessFile accessFile = new RandomAccessFile(localfile, "rwd");
			try {
				accessFile.setLength(size);
			} finally {
				accessFile.close();
			}
			// The last segment takes the remainder. With size 20000 and 3 threads, range is 6666
			// and the segments are 0-6665, 6666-13331 and 13332-19999.
			int range = size / threadcount;
			List<DownloadInfo> list = new ArrayList<DownloadInfo>();
			for (int i = 0; i < threadcount; i++) {
				list.add(new DownloadInfo(i, i * range, (i == threadcount - 1) ? size - 1 : (i + 1) * range - 1, 0, urlstr));
			}
			dao.saveInfos(list);
			// All three values are published together under the lock that getDownloaderInfors and
			// the workers also take.
			synchronized (this) {
				infos = list;
				fileSize = size;
				mcompeleteSize = 0;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Calls from an old run are ignored. The last worker of the current run resets the state and
	 * sends empty message 2.
	 */
	private synchronized void threadEnd(int run) {
		if (run == mnRun && --mnThreads <= 0) {
			state = INIT;
			mHandler.sendEmptyMessage(2);
		}
	}

	/**
	 * One worker per segment; it resumes at the segment's saved complete size and keeps its own
	 * running total for progress reports.
	 */
	class MyThread extends Thread {
		private DownloadInfo info;
		private int run;

		MyThread(DownloadInfo info, int run) {
			this.info = info;
			this.run = run;
		}

		@Override
		public void run() {
			int compeleteSize = info.getCompeleteSize();
			// For segment 10000-19999 with nothing done, this asks for bytes=10000-19999. A
			// finished segment, whose start is past its end, makes no request and goes straight to
			// threadEnd.
			int startPos = info.getStartPos() + compeleteSize;
			HttpURLConnection connection = null;
			RandomAccessFile randomAccessFile = null;
			InputStream is = null;
			try {
				if (startPos <= info.getEndPos()) {
					connection = (HttpURLConnection) new URL(urlstr).openConnection();
					connection.setConnectTimeout(5000);
					connection.setRequestMethod("GET");
					connection.setRequestProperty("Range", "bytes=" + startPos + "-" + info.getEndPos());
					randomAccessFile = new RandomAccessFile(localfile, "rwd");
					randomAccessFile.seek(startPos);
					is = connection.getInputStream();
					byte[] buffer = new byte[4096];
					int length = -1;
					while ((length = is.read(buffer)) != -1) {
						// Under the Downloader lock, the run check, the write and both counters
						// move together with pause(): once pause returns, no further chunk from
						// that run is written.
						synchronized (Downloader.this) {
							if (run != mnRun) {
								break;
							}
							randomAccessFile.write(buffer, 0, length);
							compeleteSize += length;
							mcompeleteSize += length;
							// The segment's cumulative byte count is passed, not the chunk length.
							GameSelector.OnStatuChange(Downloader.this, info.getThreadId(), compeleteSize, urlstr);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Failures while closing are only printed, so threadEnd below is still reached.
				try {
					if (is != null) {
						is.close();
					}
					if (randomAccessFile != null) {
						randomAccessFile.close();
					}
					if (connection != null) {
						connection.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Reached on success, failure and pause alike, so each worker counts down exactly
			// once.
			threadEnd(run);
		}
	}
}
