/*
 * Returns the string resource for an id from the context's resources.
 */
package com.mivanix.eputils;

import android.content.Context;

public class ResourceUtil {

	public static String getString(Context context, int resId) {
		return context.getResources().getString(resId);
	}
}
