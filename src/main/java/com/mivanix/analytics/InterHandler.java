package com.mivanix.analytics;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler of InterAgent's worker thread.
 */
public class InterHandler extends Handler {

	public InterHandler(Looper looper) {
		super(looper);
	}
}
