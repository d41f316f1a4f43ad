/*
 * Fetches list icons on background threads and caches them by URL. setImage shows a cached bitmap
 * at once. Otherwise it shows the default resource and, unless that URL is already being fetched,
 * starts a thread for it. A fetched bitmap is stored on the main looper, added to the caller's
 * bitmap list, and followed by OnFinish, so the list can redraw and call setImage again, this time
 * hitting the cache. recycleMemory undoes this from a given index and empties the in-flight list
 * so later rows fetch again.
 */
package com.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 后台线程从网络取图标, 取到后放进行的图片里, 再通知列表刷新
public class LoadImgThread {
	/**
	 * Created lazily on first call and shared from then on.
	 */
	static LoadImgThread _instance = null;
	FinishLister mLister = null;
	Map<String, Bitmap> mMapBitmap = new HashMap<String, Bitmap>();
	/**
	 * URLs already requested. A failed fetch stays listed, so it is not retried until
	 * recycleMemory clears the list.
	 */
	List<String> mListLoading = new ArrayList<String>();
	Handler mHandler = new Handler(Looper.getMainLooper());

	public interface FinishLister {
		void OnFinish();
	}

	public static LoadImgThread instance() {
		if (_instance == null) {
			_instance = new LoadImgThread();
		}
		return _instance;
	}

	public void setLister(FinishLister lister) {
		mLister = lister;
	}

	public void setImage(ImageView img, final List<View> viewList, final List<Bitmap> bitmapList, final String url, int defaultResId) {
		Bitmap bitmap = mMapBitmap.get(url);
		if (bitmap != null) {
			img.setImageBitmap(bitmap);
			// Only views given a fetched bitmap are recorded, so that recycleMemory can put their
			// default image back.
			viewList.add(img);
			return;
		}
		img.setImageResource(defaultResId);
		if (mListLoading.contains(url)) {
			return;
		}
		mListLoading.add(url);
		new Thread() {
			public void run() {
				final Bitmap bmp = loadBitmap(url);
				// On failure nothing is cached and no listener is called; the row keeps its
				// default image.
				if (bmp == null) {
					return;
				}
				// The cache, the caller's list and the listener are touched only in this posted
				// runnable, on the main looper.
				mHandler.post(new Runnable() {
					public void run() {
						mMapBitmap.put(url, bmp);
						bitmapList.add(bmp);
						if (mLister != null) {
							mLister.OnFinish();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Any exception returns null, and so does a body BitmapFactory cannot decode; the connection
	 * is disconnected either way.
	 */
	static Bitmap loadBitmap(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(8000);
			InputStream is = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	// 从第 nStart 个起放回默认图, 回收取来的图片
	public void recycleMemory(List<View> viewList, List<Bitmap> bitmapList, int resId, int nStart) {
		// Removing at index nStart until the size drops trims the tail: with 5 items and nStart 2,
		// items 2, 3 and 4 go.
		while (viewList.size() > nStart) {
			View view = viewList.remove(nStart);
			if (view instanceof ImageView) {
				((ImageView) view).setImageResource(resId);
			}
		}
		while (bitmapList.size() > nStart) {
			Bitmap bitmap = bitmapList.remove(nStart);
			// This drops one cache entry holding that bitmap, so its URL is fetched again next
			// time instead of serving a recycled image.
			mMapBitmap.values().remove(bitmap);
			bitmap.recycle();
		}
		mListLoading.clear();
	}
}
