/*
 * Builds one shared DownloadManager the first time it is asked for and hands that same instance to
 * every later caller.
 */
package com.mivanix.eputils.service;

import android.content.Context;

import com.mivanix.eputils.download.DownloadManager;

/**
 * Gives the process-wide DownloadManager.
 */
public class DownloadService {

	private static DownloadManager downloadManager;

	/**
	 * Synchronized so two threads making the first call at once cannot each create their own
	 * manager.
	 */
	public static synchronized DownloadManager getDownloadManager(Context context) {
		if (downloadManager == null) {
			downloadManager = new DownloadManager();
		}
		return downloadManager;
	}
}
