package com.mivanix.eputils.ioc.util;

import android.content.Context;

public class ConfigUtils
{
	/**
	 * The package whose R$id the IoC layer reads ids from.
	 */
	public static String getPackageName(Context context)
	{
		return context.getPackageName();
	}
}
