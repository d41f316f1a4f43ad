/*
 * Fetches text resources over HTTP, either as plain text or as a named entry inside a zip archive,
 * and falls back to a zip bundled in the app's assets. getHttpRes drives this: for URLs containing
 * the shared server prefix in wxcs.s_strServer (set by initPara), it first asks _getHttpRes for
 * the matching ".data" zip, then the plain URL, then the asset zip, each time reading entries
 * through getStringFromZip. The other members scan fetched text for delimited values, returning
 * end positions so callers can loop through repeated matches.
 */
package com.lorvaren;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class httputility {

	static httputility _instance = null;

	/**
	 * Lazily creates the shared instance on the first call; later calls return that same object.
	 */
	public static httputility Instance() {
		if (_instance == null) {
			_instance = new httputility();
		}

		return _instance;
	}

	/**
	 * Reads byte by byte until read returns -1; an IOException is printed and then rethrown, so
	 * callers still see the failure.
	 */
	public static byte[] InputStreamToByte(InputStream iStrm) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		BufferedInputStream bis = new BufferedInputStream(iStrm);
		int ch;
		try {
			while ((ch = bis.read()) != -1) {
				baos.write(ch);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		return baos.toByteArray();
	}

	/**
	 * Returns the text between the first two occurrences of strDivision after strKey, or null if
	 * the key or either delimiter is missing; e.g. key "encoding=" and a double quote turn `<?xml
	 * encoding="gbk"?>` into "gbk".
	 */
	String getValue(String str, String strKey, String strDivision) {
		int nbegin = str.indexOf(strKey, 0);
		if (nbegin >= 0) {
			nbegin = str.indexOf(strDivision, nbegin);
			if (nbegin >= 0) {
				// Steps past exactly one character, so the delimiter is expected to be a single
				// character such as a quote.
				nbegin++;
				int nend = str.indexOf(strDivision, nbegin);

				if (nbegin >= 0 && nend > 0) {
					return str.subSequence(nbegin, nend).toString();
				}
			}
		}

		return null;
	}

	// 成功则返回结束分隔符的位置，失败返回-1
	int getValue(String str, int begingPos, String strKey, String strDivision1,
			String strDivision2, StringBuffer result) {
		// Clearing result first means it is empty whenever -1 is returned; a returned end index
		// can be passed back as begingPos to find the next match.
		result.setLength(0);

		int nbegin = str.indexOf(strKey, begingPos);
		if (nbegin >= 0) {
			int pos1 = str.indexOf(strDivision1, nbegin);
			int pos2 = -1;
			if (strDivision2 != null) {
				pos2 = str.indexOf(strDivision2, nbegin);
			}

			String strfind;
			// Division1 wins when it is found and division2 is absent or not earlier; with pos1 at
			// 10 and pos2 at 7 the value is read between the two division2 characters instead.
			if ((pos1 >= 0 && (pos2 <= 0 || pos2 >= pos1))) {
				nbegin = pos1;
				strfind = strDivision1;
			}

			else {
				nbegin = pos2;
				strfind = strDivision2;
			}

			if (nbegin >= 0) {
				nbegin++;
				int nend = str.indexOf(strfind, nbegin);

				if (nbegin >= 0 && nend > 0) {
					result.append(str.subSequence(nbegin, nend).toString());
					return nend;
				}
			}
		}

		return -1;
	}

	/**
	 * Returns the body stream only for 200 or 202 responses; other codes and any exception give
	 * null, and the connection is left open for the caller to read.
	 */
	InputStream getHttpResStream(String strUrl) {
		URL url = null;
		InputStream stream = null;
		try {
			url = new URL(strUrl);
			HttpURLConnection conn;
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("Content-Type", "text/html; charset=UTF-8");
			conn.setConnectTimeout(5000);
			conn.connect();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK
					|| conn.getResponseCode() == HttpURLConnection.HTTP_ACCEPTED) {
				stream = conn.getInputStream();
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return stream;
	}

	/**
	 * The returned stream's close also closes the ZipFile, so callers must close it to release the
	 * archive.
	 */
	public static InputStream UpZip(String zipFileString, String fileString)
			throws Exception {
		Log.v("XZip", "UpZip(String, String)");
		final ZipFile zipFile = new ZipFile(zipFileString);

		ZipEntry zipEntry = zipFile.getEntry(fileString);

		return new FilterInputStream(zipFile.getInputStream(zipEntry)) {
			@Override
			public void close() throws IOException {
				super.close();
				zipFile.close();
			}
		};
	}

	/**
	 * 
	 * 远程获取文本文件内容带zip包
	 * @param strUrl   eg: http://files.example/gif/a.txt 先找地址是：http://files.example/gif/a.data 的zip包中的a.txt，如果没有成功则取a.txt，再不成功则取assets中的zip包
	 * @param bUtf8  是否按UTF-8请求
	 * @return 文本内容
	 */
	
	public String getHttpRes(String strUrl, boolean bUtf8) {

		String zipUrl = null;
		String fileName = null;
		String strHttpRes = null;
		// try zip file first
		if (strUrl.contains(wxcs.s_strServer)) {
			// For "dir/a.txt", strHead is "dir/", fileName "a.txt" and zipUrl "dir/a.data"; a name
			// without a dot gives lastIndexOf -1, so zipUrl becomes "dir/data".
			int npos = strUrl.lastIndexOf('/');
			npos++;
			String strHead = strUrl.substring(0, npos);
			fileName = strUrl.substring(npos);
			npos = fileName.lastIndexOf('.') + 1;
			zipUrl = strHead + fileName.subSequence(0, npos) + "data";

			try {
				// The zip attempt forces zip parsing without the UTF-8 header, and an empty result
				// counts as a failure.
				strHttpRes = _getHttpRes(zipUrl, true, fileName, false);
				if (strHttpRes != null && strHttpRes.length() > 0)
					return strHttpRes;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			strHttpRes = _getHttpRes(strUrl, false, null, bUtf8);
		} catch (IOException e) {
			e.printStackTrace();
			strHttpRes = null;
		}

		// The asset fallback only runs after the zip branch set zipUrl; the asset name is zipUrl
		// with the server prefix and its slash removed, e.g. "dir/a.data".
		if(strHttpRes == null){
			if (zipUrl!=null && fileName!=null){
				String name = zipUrl.replace(wxcs.s_strServer + "/", "");
				try {
					utility.Log("", "get local " + name);
					InputStream in = wxcs.s_MainActivity.getResources().getAssets().open(name);
					utility.Log("", "get local ok");
					
					strHttpRes = getStringFromZip(in, fileName);
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}
		return strHttpRes;
	}

	/**
	 * Takes the first non-directory entry whose name ends with filename (any entry when filename
	 * is null) and decodes it as UTF-8; an empty matching entry is skipped and scanning continues,
	 * and no match gives null.
	 */
	String getStringFromZip(InputStream inputStream, String filename) {
		ZipInputStream inZip = new ZipInputStream(inputStream);
		ZipEntry zipEntry;
		String szName = "";

		try {
			while ((zipEntry = inZip.getNextEntry()) != null) {
				szName = zipEntry.getName();

				if (!zipEntry.isDirectory() && szName!=null
						&& (filename==null||szName.endsWith(filename))) {
					int len;
					byte[] buffer = new byte[1024];
					byte[] RecvData = new byte[50 * 1024]; 

					int nOffset = 0;
					while ((len = inZip.read(buffer)) != -1) {
						System.arraycopy(buffer, 0, RecvData, nOffset, len);
						nOffset += len;

						// Keeping at least 1024 free bytes ensures the next read of up to 1024
						// bytes fits; the buffer starts at 50 KB and grows by 20 KB.
						if (RecvData.length - nOffset < 1024) {
							// 剩余空间不足时每次增加20K字节
							byte[] newbuffer = new byte[RecvData.length
									+ 20 * 1024];
							System.arraycopy(RecvData, 0, newbuffer, 0, nOffset);
							RecvData = newbuffer;
						}
					}
					if (nOffset > 0) {
						return new String(RecvData, 0, nOffset, "utf-8");
					}

				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * A failed connect returns null instead of throwing, but errors from the URL, the response
	 * code or reading the body propagate.
	 */
	public String _getHttpRes(String strUrl, boolean bGetZipFile,
			String filename, boolean bUtf8) throws IOException {
		
		URL url = new URL(strUrl);
		String host = url.getHost();
		utility.Log("","getHttpRes " + strUrl + " host " + host);
		
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		if (!bGetZipFile &&bUtf8)
			conn.setRequestProperty("Content-Type", "text/html; charset=UTF-8");
		conn.setConnectTimeout(10000);
		String s = null;
		try {
			conn.connect();
		} catch (Exception e) {
			return s;
		}
		
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK
				|| conn.getResponseCode() == HttpURLConnection.HTTP_ACCEPTED) {

			InputStream inputStream = conn.getInputStream();
			String type = conn.getContentType();
			// Parsed as (type contains "zip") or bGetZipFile, so a zip content type is unpacked
			// even when it was not requested.
			if (type!=null && type.contains("zip") || bGetZipFile) {
				
				s = getStringFromZip(inputStream, filename);

			} else {

				if (inputStream != null) { 
					byte[] resbytes = InputStreamToByte(inputStream); 
					s = new String(resbytes, "utf-8"); 
					// 按内容中声明的编码重新解码
					String strEncoding = getValue(s, "encoding=",
							"\"");
					if (strEncoding != null
							&& !strEncoding.equals("utf-8")
							&& !strEncoding.equals("UTF-8"))
						s = new String(resbytes, strEncoding);
				}


			}
		} else {
			utility.Log("", "Error! " + conn.getContentEncoding());
			s = null;
		}
		conn.disconnect();

		return s;
	}
	
	/**
	 * Splits on ";&#", "&#" or ";" and turns each piece of exactly five digits into that char
	 * code; "ab;&#12345;cd" yields "ab", the char 12345, then "cd", while other pieces stay as
	 * text.
	 */
	public static String decode(String str) {
		  String[] tmp = str.split(";&#|&#|;");

		  StringBuffer sb = new StringBuffer("");
		  for (int i = 0; i < tmp.length; i++) {
		    if (tmp[i].matches("\\d{5}")) {
		      sb.append((char) Integer.parseInt(tmp[i]));
		    } else {
		      sb.append(tmp[i]);
		    }
		  }

		  return sb.toString();
		}
	
	public static void main(String args[]) {
		String str = "&# 31859;&# 24066;&# 24055;&# 34903;&# 36947";
		String msg = decode(str);
		System.out.println(msg);
	}

	/**
	 * For "<b>Hi</b>" from position 0, '>' is at 2 and '<' at 5, so buff gets "Hi" and 5 is
	 * returned for the next call.
	 */
	int getDesFrom3gpernet(String str, int nNextPos, StringBuffer buff) {
		buff.setLength(0);
		int nBegin = str.indexOf(">", nNextPos);
		if (nBegin < 0)
			return -1;
		int nEnd = str.indexOf("<", nBegin + 1);
		if (nEnd < 0)
			return -1;

		buff.append(str.substring(nBegin + 1, nEnd));
		
		return nEnd;
	}

	int getRtspFrom3gpernet(String str, int nNextPos, StringBuffer buff) {
		buff.setLength(0);        
		int nBegin = str.indexOf("rtsp://", nNextPos);
		if (nBegin < 0)
			return -1;
		
		int pos1 = str.indexOf("'", nBegin + 7);
		int pos2 = str.indexOf("\"", nBegin + 7);
		
		int nEnd;
		if (pos1 >= 0 && (pos1 <= pos2 || pos2 <= 0)) {
			nEnd = pos1;
		} else {
			nEnd = pos2;
		}
		
		if (nEnd < 0)
			return -1;
		buff.append(str.substring(nBegin, nEnd));
		
		return nEnd;
	}

	/**
	 * Must run before getHttpRes for URLs to be matched against the server prefix.
	 */
	void initPara() {
		wxcs.s_strServer = "http://files.example/svn/trunk";
	}
}
