/*
 * A Runnable that, when run, only takes and releases the given activity's lock.
 */
package com.mivanix.analytics;

/**
 * inter 相关的线程
 * 
 *
 */
public class InterThread implements Runnable {
	private InterActivity mCurrentActivity = null;
	
	public InterThread(InterActivity activity) {
		mCurrentActivity = activity;
	}
	
	@Override
	public void run() {
		synchronized (mCurrentActivity) {
		}
		
	}

}
