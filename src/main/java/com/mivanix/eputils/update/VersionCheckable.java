package com.mivanix.eputils.update;

import android.app.Activity;

/**
 * isManual is true when the user started the check. Implementations may use it to decide whether
 * to report "already newest".
 */
public interface VersionCheckable {

	/**
	 * 检查版本
	 * 
	 * @param activity
	 * @param isManual 是否是手动检查
	 */
	void doCheckVersion(Activity activity, boolean isManual);

}
