/*
 * Keeps per-thread download progress in one SQLite table, one row per thread and URL. saveInfos
 * inserts the rows, updataInfos rewrites a thread's completed byte count, and getInfos rebuilds
 * the records for a URL in thread order.
 */
package com.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

// 下载进度存在 SQLite 里, 每个地址每个线程一行
public class Dao {
	private DBHelper dbHelper;

	public Dao(Context context) {
		dbHelper = new DBHelper(context);
	}

	/**
	 * Inserts without checking for existing rows, so saving the same thread and URL twice leaves
	 * two rows. An empty list writes nothing.
	 */
	public void saveInfos(List<DownloadInfo> infos) {
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		for (DownloadInfo info : infos) {
			database.execSQL("insert into download_info(thread_id,start_pos,end_pos,compelete_size,url) values (?,?,?,?,?)",
					new Object[] { info.getThreadId(), info.getStartPos(), info.getEndPos(), info.getCompeleteSize(), info.getUrl() });
		}
	}

	public List<DownloadInfo> getInfos(String urlstr) {
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
				"select thread_id,start_pos,end_pos,compelete_size,url from download_info where url=? order by thread_id", new String[] { urlstr });
		while (cursor.moveToNext()) {
			// The column indexes follow the select list, which matches the DownloadInfo
			// constructor's parameter order.
			list.add(new DownloadInfo(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), cursor.getString(4)));
		}
		cursor.close();
		return list;
	}

	/**
	 * Only compelete_size changes; the start and end positions keep their saved values. Every row
	 * matching both thread id and URL is updated.
	 */
	public void updataInfos(int threadId, int compeleteSize, String urlstr) {
		dbHelper.getWritableDatabase().execSQL("update download_info set compelete_size=? where thread_id=? and url=?",
				new Object[] { compeleteSize, threadId, urlstr });
	}

	static class DBHelper extends SQLiteOpenHelper {
		DBHelper(Context context) {
			// The file download.db is at schema version 1, and onCreate runs only when the file is
			// first created.
			super(context, "download.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table download_info(_id integer PRIMARY KEY AUTOINCREMENT, thread_id integer, "
					+ "start_pos integer, end_pos integer, compelete_size integer, url char)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
