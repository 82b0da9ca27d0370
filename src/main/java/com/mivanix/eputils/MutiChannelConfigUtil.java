/*
 * Resolves the app's distribution channel name and caches it in a static field for the life of the
 * process. getChannel returns the cached value when there is one. Otherwise it scans the installed
 * APK for the first META-INF entry whose name contains channel_, takes the text after that name's
 * first underscore, falls back to DEFAULT_CHANNEL, and caches the result. getUmengChannel fills
 * the same cache from the UMENG_CHANNEL manifest meta-data, so whichever of the two runs first
 * decides what getChannel later returns.
 */
package com.mivanix.eputils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class MutiChannelConfigUtil {
	private static final String Version = "version";//版本
	private static final String Channel = "channel";//渠道
	private static final String DEFAULT_CHANNEL = "HuiMaiChe";//默认渠道，当未取到渠道时，使用此渠道。
	private static String MemoryCache_Channel;//为了提升效率，避免多次遍历

	private static String getUmengChannel(Context context) {
		if (TextUtils.isEmpty(MemoryCache_Channel)) {
			try {
				// 读取androidmanifest.xml中的UMENG_CHANNEL字段
				ApplicationInfo appInfo = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				// If metaData is null or the lookup throws, the exception is logged and the cache
				// keeps its previous value. A missing key can leave the cache null.
				MemoryCache_Channel = appInfo.metaData.getString("UMENG_CHANNEL");

			} catch (Exception e) {
				// 未定义此字段
				Logger.e("getUmengChannel", e.toString());
			}
		}
		return MemoryCache_Channel;
	}

	/**
	 * 
	 * get app channel from meta 获取渠道名。
	 * 
	 * 在安装包META-INF目录下查找名称含有channel_的文件，文件名中第一个“_”之后的内容代表渠道名称。
	 */
	private static String getChannelFromMeta(Context context){
		ApplicationInfo appinfo = context.getApplicationInfo();
		String sourceDir = appinfo.sourceDir;
		String ret = "";
		ZipFile zipfile = null;
		Logger.i("MutiChannelConfigUtil", "@@ getChannelFromMeta sourceDir="+sourceDir);
		try {
			zipfile = new ZipFile(sourceDir);
			Enumeration<?> entries = zipfile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				String entryName = entry.getName();
				if (entryName.startsWith("META-INF")) {
					if (entryName.contains("channel_")) {
						Logger.i("MutiChannelConfigUtil", "@@ getChannelFromMeta entryName="+entryName);
						ret = entryName; 
						break;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Example: META-INF/channel_abc splits into [META-INF/channel, abc], and cutting past the
		// first piece plus one character leaves abc. META-INF/channel_a_b leaves a_b. No match
		// leaves ret empty. An entry ending in channel_ splits into one piece because trailing
		// empty strings are dropped. Both cases give DEFAULT_CHANNEL.
		String[] split = ret.split("_");
		if(null != split && split.length >= 2){
			ret = ret.substring(split[0].length() + 1);// 截取第一个“_”之后的内容
		}else{
			ret = DEFAULT_CHANNEL;
		}
		return ret;
	}
	
	public static String getChannel(Context mContext) {

		String Channel;
		if (!TextUtils.isEmpty(MemoryCache_Channel)) {
			// 避免每次读取安装包
			Logger.i("MutiChannelConfigUtil", "@@ MemoryCache_Channel="+MemoryCache_Channel);
			Channel = MemoryCache_Channel;
		} else {
			Channel = getChannelFromMeta(mContext);
			Logger.i("MutiChannelConfigUtil", "@@ Channel="+Channel);
			// The value here is never empty, so later calls skip the APK scan.
			MemoryCache_Channel = Channel;
		}
		return Channel;
	}
}
