/*
 * Keeps one shared helper object that wraps default SharedPreferences reads and writes, fetches
 * and parses a remote XML configuration, and offers small static helpers for logging, time
 * formatting and string resources. Callers get the object through Instance() and may register an
 * Activity with setActivity, which each preference method falls back to when passed a null
 * Context. readConfigXML downloads the XML through httputility, fills mRtspList and mConfigure,
 * and writes most parameters straight into preferences for other code to read later.
 * IsNeedForceUpdate and SaveConfig then work from the mConfigure values that readConfigXML left
 * behind.
 */
package com.lorvaren;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ProgressBar;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class utility {
	/**
	 * Created on the first Instance() call and returned unchanged after that.
	 */
	static utility _instanceUtility = null;
	static boolean m_bIsLoadXmlDlgOn = false;
	/**
	 * Fallback Context for every preference helper when the caller passes null; it stays null
	 * until setActivity is called.
	 */
	Activity mActivity = null;
	LoadCallBack mLoadXmlCallBack = null;
	LoadCallBack mLoadHttpCallBack = null;
	/**
	 * Thread that OnDestroy interrupts; nothing in this class assigns it.
	 */
	RunThread mUpdateHttp = null;
	boolean m_bIsLoadHttpDlgOn = false;
	LoadCallBack mLoadCityCallBack = null;
	boolean m_bIsLoadCityDlgOn = false;
	
	/**
	 * Compared against the server's vinvalid value in IsNeedForceUpdate.
	 */
	public static double VERSION = (double)1.08;
	/**
	 * Log prints only when this is 3 or lower, so the default 4 keeps logging off unless the
	 * static block below finds a debug marker file.
	 */
	public static int DEBUG_MODE = 4;

	interface LoadCallBack{
		public int OnFinish();
	}
	// 任一调试标记文件存在时开启调试日志
	static {
		// The paths are checked in order and the first one that exists sets DEBUG_MODE to 0; if
		// none exists the value stays 4.
		File winFile = new File("/sdcard/spjt/debug");
		if(winFile != null && winFile.exists()){
			DEBUG_MODE = 0;
		} else {
			winFile = new File("/mnt/sdcard/spjt/debug");
			if(winFile != null && winFile.exists()){
				DEBUG_MODE = 0;
			} else {
				winFile = new File("/data/data/spjt/debug");
				if(winFile != null && winFile.exists()){
					DEBUG_MODE = 0;
				}
			}
		}
	}
	public static utility Instance(){
		if(_instanceUtility == null){
			_instanceUtility = new utility();
		}
		return _instanceUtility;
	}
	private utility(){;}
	void setActivity(Activity activity){
		mActivity = activity;
	}
	
	/**
	 * Stores a float under key with a synchronous commit; if both the given Context and mActivity
	 * are null the call does nothing, and the other Save methods follow the same rule.
	 */
	public void SaveDoublePreference(Context activity, String key, Float in){
		Context ctx = activity;
		if(ctx == null) ctx = mActivity;
		if(ctx != null){
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);//获取Preference
			SharedPreferences.Editor editor = preferences.edit();//获取编辑器
			editor.putFloat(key, in);
			editor.commit();//提交修改	
		}
	
	}
	/**
	 * Returns dft when no Context is available, otherwise the stored float, or dft if the key is
	 * absent.
	 */
	public Float getDoublePreferencesValue(Context activity, String key, Float dft){
		Context ctx = activity;
		if(ctx == null) ctx = mActivity;
		if(ctx != null){
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);//获取Preference
			return preferences.getFloat(key, dft);
		}
		return dft;
	}
	public void SaveStringPreference(Context activity, String key, String in){
		Context ctx = activity;
		if(ctx == null) ctx = mActivity;
		if(ctx != null){
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);//获取Preference
			SharedPreferences.Editor editor = preferences.edit();//获取编辑器
			editor.putString(key, in);
			editor.commit();//提交修改	
		}
	
	}
	
	/**
	 * Same Context fallback as the other getters: with no Context at all the default is returned
	 * without touching storage.
	 */
	public String getPreferencesValue(Context activity, String key, String dft){
		Context ctx = activity;
		if(ctx == null) ctx = mActivity;
		if(ctx != null){
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);//获取Preference
			return preferences.getString(key, dft);
		}
		return dft;
	}
	public void SaveIntPreference(Context activity, String key, int in){
		
		Context ctx = activity;
		if(ctx == null) ctx = mActivity;
		if(ctx != null){
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( ctx);//获取Preference
			SharedPreferences.Editor editor = preferences.edit();//获取编辑器
			editor.putInt(key, in);
			editor.commit();//提交修改	
		}
	
	}
	public boolean getBoolPreferencesValue(Context activity, String key, Boolean dft){
		Context ctx = activity;
		if(ctx == null) ctx = mActivity;
		if(ctx != null){
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);//获取Preference
			return preferences.getBoolean(key, dft);
		}
		return dft;
	}
	public void SaveBoolPreference(Context activity, String key, Boolean bInValue){
		Context ctx = activity;
		if(ctx == null) ctx = mActivity;
		if(ctx != null){
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( ctx);//获取Preference
			SharedPreferences.Editor editor = preferences.edit();//获取编辑器
			editor.putBoolean(key, bInValue);
			editor.commit();//提交修改	
		}
	}
	public int getIntPreferencesValue(Context activity, String key, int dftValue){
		Context ctx = activity;
		if(ctx == null) ctx = mActivity;
		if(ctx != null){
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences( ctx);//获取Preference
			return preferences.getInt(key, dftValue);
		}
		return dftValue;
	}
	
	/**
	 * Posts the update onto the bar's message queue so it runs on the UI thread, which lets
	 * background threads call this.
	 */
	void ReflashProgress(final ProgressBar bar,final int nProgress){
		bar.post(new Runnable() { 
			public void run() { 
				bar.setProgress(nProgress);
			} 
		});
	}
	/**
	 * Interrupts the update thread only if it exists and has not already been interrupted; the
	 * result is 0 in every case.
	 */
	public int OnDestroy(){
		if(mUpdateHttp != null){
			if(!mUpdateHttp.isInterrupted()){
				mUpdateHttp.interrupt();
			}
		}
		return 0;
	}

	

	/**
	 * One entry read from a more, tuijian or load element: its name attribute and its version
	 * attribute.
	 */
	class RtspInfo{
		String mStrUrl;
		String mVersion;
	}
	/**
	 * Defaults that stay in effect until readConfigXML overwrites some of them from para elements.
	 */
	class Configure{
		int    mRscount = 5;
		int    mFreeDay = 1;	  // 免费天数
		boolean   mshowYoumi = true;//youmi
		boolean   mshowBaidu = true;
		boolean   mloadFromLocal = false;
		boolean   mshowQQ = false;
		double mLastPkgversion = 1.0;
		String mStrPkgurl = "";
		/**
		 * IsNeedForceUpdate reports true when VERSION is below this threshold.
		 */
		double mVinvalid = 0.9;
	}
	List<RtspInfo> mRtspList = new ArrayList<RtspInfo>();
	Configure mConfigure = new Configure();

	/**
	 * Persists four of the Configure fields under keys prefixed with "config:"; the remaining
	 * fields are not written here.
	 */
	void SaveConfig(Activity activity){
		SaveIntPreference(activity, "config:mRscount",mConfigure.mRscount);
		SaveIntPreference(activity, "config:mFreeDay",mConfigure.mFreeDay);
		SaveStringPreference(activity, "config:mStrPkgurl",mConfigure.mStrPkgurl);
		SaveBoolPreference(activity, "config:mshowYoumi",mConfigure.mshowYoumi);
	}
	/**
	 * Returns 0 after a full parse and -1 when the download gives null or any step throws,
	 * including a non-numeric para value; preferences saved before the failure stay saved.
	 */
	public int readConfigXML(Activity activity){
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
		// 远程XML不允许DOCTYPE/外部实体
		try {
			// If the parser rejects this feature, entity reference expansion is switched off
			// instead.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (Exception ignored) {
			factory.setExpandEntityReferences(false);
		}
		try
		{ 
			// The URL is built from server and version values held in wxcs.
			String strUrl = wxcs.s_strServer + "/xml2/"+wxcs.sVersion+".xml";
			String res = httputility.Instance().getHttpRes(strUrl,true);
			if(res != null){
	        DocumentBuilder builder = factory.newDocumentBuilder();
	        
	        // 调用builder的parse方法来加载xml文件,如果解析成功,
	        // 则返回一个Document对象.
		    ByteArrayInputStream sr = new  ByteArrayInputStream(res.getBytes());
	        Document dom = builder.parse(sr);
	        // The list is cleared only after a successful parse, so a failed download or parse
	        // keeps the previous entries.
	        mRtspList.clear();
	        // 调用Document的getDocumentElement获得根元素
	        Element root = dom.getDocumentElement();
	       
	        // Each entry is added unless the stored "<name> version" preference ends with the
	        // entry's version; for example a stored "v3" with version "3" skips the entry, while
	        // version "4" adds it.
	        NodeList more = root.getElementsByTagName("more");
	        for(int i = 0;i < more.getLength();i++){
	        	RtspInfo rt = new RtspInfo();
	        	Element e = (Element)more.item(i);
	        	rt.mStrUrl = e.getAttribute("name");
	        	rt.mVersion = e.getAttribute("version");      	
	        	String checkedVersion = Instance().getPreferencesValue(activity,rt.mStrUrl+" version","");
	        	if(!checkedVersion.endsWith(rt.mVersion)){
	        		this.mRtspList.add(rt);
	     			Log("","test: ReadConfig rtsp:"+rt.mStrUrl);
	        	}
	        }
	        
	        // Same version filter as above, appended to the same list after the more entries.
	        more = root.getElementsByTagName("tuijian");
	        for(int i = 0;i < more.getLength();i++){
	        	RtspInfo rt = new RtspInfo();
	        	Element e = (Element)more.item(i);
	        	rt.mStrUrl = e.getAttribute("name");
	        	rt.mVersion = e.getAttribute("version");      	
	        	String checkedVersion = Instance().getPreferencesValue(activity,rt.mStrUrl+" version","");
	        	if(!checkedVersion.endsWith(rt.mVersion)){
	        		this.mRtspList.add(rt);
	     			Log("","test: ReadConfig rtsp:"+rt.mStrUrl);
	        	}
	        }
	        

	        // Same version filter again, so the list holds more, tuijian and load entries in that
	        // order.
	        more = root.getElementsByTagName("load");
	        for(int i = 0;i < more.getLength();i++){
	        	RtspInfo rt = new RtspInfo();
	        	Element e = (Element)more.item(i);
	        	rt.mStrUrl = e.getAttribute("name");
	        	rt.mVersion = e.getAttribute("version");      	
	        	String checkedVersion = Instance().getPreferencesValue(activity,rt.mStrUrl+" version","");
	        	if(!checkedVersion.endsWith(rt.mVersion)){
	        		this.mRtspList.add(rt);
	     			Log("","test: ReadConfig rtsp:"+rt.mStrUrl);
	        	}
	        }
	        
	        // Each para element is matched by its name attribute and only the first matching
	        // branch runs, so the order of the contains() checks near the end decides which key a
	        // name lands in.
	        more = root.getElementsByTagName("para");
	        for(int i = 0;i < more.getLength();i++){
	        	Element e = (Element)more.item(i);
	        	String strName = e.getAttribute("name");
	        	String strVlaue = e.getAttribute("value");
	        	Log("","test: ReadConfig para:"+ strName + " " + strVlaue);
	        	if(strName.equals("rscount")){
	        		this.mConfigure.mRscount = Integer.parseInt(strVlaue);
	        	}
	        	else if(strName.equals("freeday")){
	        		this.mConfigure.mFreeDay = Integer.parseInt(strVlaue);
	        		Instance().SaveIntPreference(activity, "freeday", this.mConfigure.mFreeDay);
	        	}
	        	else if(strName.equals("youmi")){
	        		// Any value ending in 1 turns the flag on, e.g. "1" or "11"; the raw number is
	        		// also saved as an int.
	        		this.mConfigure.mshowYoumi = (strVlaue.endsWith("1"));
	        		Instance().SaveIntPreference(activity,"showyoumimod",Integer.parseInt(strVlaue));	
	        	}
	        	else if(wxcs.sbIsHimarket && strName.equals("baidu")){
	        		Instance().SaveIntPreference(activity, "showddrate",Integer.parseInt(strVlaue));	
	        		Instance().SaveBoolPreference(activity, "showbaidu", strVlaue.endsWith("1"));	
	        	}
	        	else if(wxcs.sbIsNormal && strName.equals("nbaidu")){
	        		Instance().SaveIntPreference(activity, "showddrate",Integer.parseInt(strVlaue));	
	        		Instance().SaveBoolPreference(activity, "showbaidu", strVlaue.endsWith("1"));	
	        	}
	        	else if(!wxcs.sbIsHimarket && !wxcs.sbIsNormal && strName.equals("gbaidu")){
	        		Instance().SaveIntPreference(activity, "showddrate",Integer.parseInt(strVlaue));	
	        		Instance().SaveBoolPreference(activity, "showbaidu", strVlaue.endsWith("1"));	
	        	}
	        	else if(strName.equals("maxadinter")){
	        		Instance().SaveIntPreference(activity, "maxadinter",Integer.parseInt(strVlaue));	
	        	}
	        	else if(strName.equals("tengxun")){
	        		Instance().SaveIntPreference(activity,"showqqtimes",Integer.parseInt(strVlaue));	
	        	}
	        	else if(strName.equals("domoonly")){
	        		Instance().SaveIntPreference(activity, "domoonly",Integer.parseInt(strVlaue));
	        	}
	        	else if(strName.equals("freecon")){
	        		Instance().SaveIntPreference(activity, "freecon",Integer.parseInt(strVlaue));
	        	}
	        	else if(wxcs.sbIsHimarket && strName.equals("freeopen")){
	        		Instance().SaveIntPreference(activity, "freeopen",Integer.parseInt(strVlaue));
	        	}
	        	else if(!wxcs.sbIsHimarket && strName.equals("gfreeopen")){
	        		Instance().SaveIntPreference(activity, "gfreeopen",Integer.parseInt(strVlaue));
	        	}
	        	else if(strName.equals("pkgversion")){
	        		// The parsed number feeds mConfigure, while the original text is what gets
	        		// saved.
	        		this.mConfigure.mLastPkgversion = Double.parseDouble(strVlaue);
        			Instance().SaveStringPreference(activity, "lastpkgversion", strVlaue);
	        	}
	        	else if(strName.equals("pkgurl")){
	        		// URL values come from the element's text content, not from its value
	        		// attribute.
	        		String url = getElementValue(e);
        			Instance().SaveStringPreference(activity, "pkgurl", url);
	        	}
	        	else if(strName.equals("hiurl")){
	        		String url = getElementValue(e);
        			Instance().SaveStringPreference(activity, "hiurl", url);
	        	}
	        	else if(strName.equals("gfanurl")){
	        		String url = getElementValue(e);
        			Instance().SaveStringPreference(activity, "gfanurl", url);
	        	}
	        	else if(strName.equals("vinvalid")){
	        		// This value is what IsNeedForceUpdate compares against VERSION.
	        		this.mConfigure.mVinvalid = Double.parseDouble(strVlaue);
        			Instance().SaveStringPreference(activity, "vinvalid", strVlaue);
	        	}
	        	else if(strName.equals("appoffer")){
	        		Instance().SaveBoolPreference(activity, "hasappoffer", strVlaue.endsWith("1"));
	        	}
	        	else if(strName.equals("show1")){
	        		Instance().SaveStringPreference(activity, "showmessage1", strVlaue);
	        	}
	        	else if(strName.equals("show2")){
	        		Instance().SaveStringPreference(activity, "showmessage2", strVlaue);
	        	}
	        	else if(strName.equals("show3")){
	        		Instance().SaveStringPreference(activity, "showmessage3", strVlaue);
	        	}
	        	else if(strName.equals("reflashtime")){
	        		Instance().SaveIntPreference(activity, "reflashtime", Integer.parseInt(strVlaue));
	        	}
	        	else if(strName.equals("tplayerurl") && e.getFirstChild() != null){
	        		strVlaue = e.getFirstChild().getNodeValue();
	        		Instance().SaveStringPreference(activity, "tplayerurl",strVlaue);
	        	}
	        	else if(strName.equals("viliadpkg")){
	        			Instance().SaveStringPreference(activity, "viliadpkg",strVlaue);
	        	}
	        	else if(strName.contains("myapp")){
	        		Instance().SaveStringPreference(activity, strName,strVlaue);
	        		if(Instance().getIntPreferencesValue(activity, "installtime", 0) == 0){
	        			Instance().SaveIntPreference(activity, "installtime",(int) (System.currentTimeMillis() / 1000));
	        		}
	        		
	        	}else if(strName.contains("downapp")){
	        		Instance().SaveStringPreference(activity, strName,strVlaue);
	        	}
	        	else if(strName.contains(wxcs.sPakName)){
	        		Instance().SaveStringPreference(activity, "myconfig",strVlaue);
	        		Log("","myconfig"+ strVlaue);
	        	}
	        	else if(strName.contains("myconfig")){
	        		Instance().SaveStringPreference(activity, "myconfig",strVlaue);
	        		Log("","myconfig default:"+ strVlaue);
	        	}
	        }
	        return 0;
	        
		}
		}catch(Exception e){}
		return -1;
	}
	/**
	 * Returns the first child's node value, or "" when the element or its first child is null.
	 */
	String getElementValue(Element in){
		String res = "";
		if(in != null){
			if(in.getFirstChild() != null){
				res=in.getFirstChild().getNodeValue();
			}			
		}
		return res;
	}	
	/**
	 * With VERSION 1.08, the default mVinvalid of 0.9 gives false, while a server vinvalid of 1.1
	 * gives true.
	 */
	boolean IsNeedForceUpdate(){
		if(VERSION < mConfigure.mVinvalid){
			return true;
		}
		return false;
	}
	

	
	public static void Log(String res, String res2) {
		if(DEBUG_MODE <= 3){
			Log.v(res, res2);
		}
	}

	
	/**
	 * Splits the seconds into parts, e.g. 3725 gives "1:02:05" and 125 gives "02:05"; hours appear
	 * only when above zero and are not wrapped at 24.
	 */
	public static String getFormatTime(int totalSeconds){		
        StringBuilder mFormatBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
	    int seconds = totalSeconds % 60;
	    int minutes = (totalSeconds / 60) % 60;
	    int hours   = totalSeconds / 3600;
	
	    mFormatBuilder.setLength(0);
	    return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
	                        : mFormatter.format("%02d:%02d", minutes, seconds).toString();
	}

	/**
	 * Returns "" when act is null or the lookup throws, for example for an unknown id.
	 */
	public static String getString(Activity act,int id) {
		String res = "";
	
		try {
			if(act == null) return res;
			res =  act.getResources().getString(id);
		} catch (Exception e) {
		}
		return res;
	}



}
