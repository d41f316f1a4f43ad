/*
 * Locates the spjt folder under external storage, creates it on demand and checks it for a flag
 * file. Only IsFourceShowQQ needs an instance; the path helpers are static.
 */
package com.lorvaren;

import android.content.Context;
import android.os.Environment;

import java.io.File;

// 记录目录 (下载文件) 与调试用的强制开关, 标记文件同 utility 的 spjt/debug
public class config {
	static config _instance = null;
	public static config Instance(){
		if(_instance == null){
			_instance = new config();
		}
		return _instance;
	}
	public static String getRecordPath(){
		// The trailing slash lets file names be appended directly, as IsFourceShowQQ does.
		return Environment.getExternalStorageDirectory().getPath() + "/spjt/";
	}
	public static void InitDir(){
		File dir = new File(getRecordPath());
		if(!dir.exists()){
			dir.mkdirs();
		}
	}
	// 记录目录中存在 showqq 标记文件时强制显示QQ广告
	public boolean IsFourceShowQQ(Context ctx){
		return new File(getRecordPath() + "showqq").exists();
	}
}
