/*
 * Plays the system's default notification sound once through RingtoneManager.
 */
package com.mivanix.eputils;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;

public class SystemServiceUtil {

	/**
	 * Plays the default notification sound once.
	 */
	public static void playRing(Context context) {
		Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		// RingtoneManager can return null when no ringtone is available, and then nothing plays.
		if (ringtone != null) {
			ringtone.play();
		}
	}
}
