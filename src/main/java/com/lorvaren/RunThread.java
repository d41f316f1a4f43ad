package com.lorvaren;

// 后台线程 (读取远程配置等), 可在退出时中断
public class RunThread extends Thread {
	public RunThread(Runnable runnable){
		super(runnable);
	}
}
