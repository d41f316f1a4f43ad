/*
 * Holds one download thread's byte range and progress for a URL, with no setters. Dao builds these
 * from table rows and reads the getters to insert them, so each field maps to one column.
 */
package com.download;

// 一个下载线程的记录: 线程号, 起止位置, 已完成字节数, 地址
public class DownloadInfo {
	private int threadId;
	private int startPos;
	private int endPos;
	private int compeleteSize;
	private String url;

	public DownloadInfo(int threadId, int startPos, int endPos, int compeleteSize, String url) {
		this.threadId = threadId;
		this.startPos = startPos;
		this.endPos = endPos;
		this.compeleteSize = compeleteSize;
		this.url = url;
	}

	public int getThreadId() {
		return threadId;
	}

	public int getStartPos() {
		return startPos;
	}

	public int getEndPos() {
		return endPos;
	}

	public int getCompeleteSize() {
		return compeleteSize;
	}

	public String getUrl() {
		return url;
	}
}
