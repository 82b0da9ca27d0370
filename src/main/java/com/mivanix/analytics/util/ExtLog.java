/*
 * Appends text or exception stack traces to one log file on external storage and reads it back,
 * doing nothing when storage is not mounted. The Exception overload renders the stack trace to a
 * string and prefixes a timestamp from ExtDateTime. It then hands the result to the String
 * overload, which creates the folder and file on demand and opens the file in append mode.
 */
package com.mivanix.analytics.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 日志写入类
 * 
 */
public class ExtLog {
	// 当前类名，用于调试
	private static final String TAG = "ExtLog";

	// 日志存放路径
	private static final String PATH_NAME = "/sdcard/interactivity/";

	// 日志文件名称
	private static final String FILE_NAME = "log.txt";

	/**
	 * 写入日志
	 * 
	 * @param ex
	 */
	public static void writeToLog(Exception ex) {
		try {
			if (!isSDCardAvailable()) {
				Log.d(TAG, "SD card is not avaiable/writeable right now.");
				return;
			}

			String msg = "";
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw, true);
			ex.printStackTrace(pw);
			pw.flush();
			sw.flush();
			msg = sw.toString();
			pw.close();
			// Closing the StringWriter is the call that declares IOException, which is why the
			// catch below exists; closing a StringWriter has no other effect.
			sw.close();

			writeToLog(ExtDateTime.getCurrentDateTime() + "\r\n" + msg + "\r\n");
		} catch (IOException ex2) {
			ex2.printStackTrace();
		}
	}

	/**
	 * 写入日志
	 * 
	 * @param msg
	 */
	public static void writeToLog(String msg) {
		if (!isSDCardAvailable()) {
			Log.d(TAG, "SD card is not avaiable/writeable right now.");
			return;
		}

		FileOutputStream stream = null;
		try {
			File path = new File(PATH_NAME);
			File file = new File(PATH_NAME + FILE_NAME);

			if (!path.exists()) {
				// mkdir creates only the last directory level and its result is not checked, so a
				// failure shows up as an exception from createNewFile or the stream below.
				path.mkdir();
			}

			if (!file.exists()) {
				file.createNewFile();
			}
			stream = new FileOutputStream(file, true);
			// getBytes encodes with the platform default charset.
			byte[] buf = msg.getBytes();
			stream.write(buf);
			stream.close();
		} catch (Exception ex) {
			Log.e("TestFile", "Error on writeFilToSD.");
			ex.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * 读取日志内容
	 * 
	 * @return
	 */
	public static String readFromLog() {
		String log = "";
		FileInputStream fileInputStream = null;
		BufferedReader bufReader = null;
		if (isSDCardAvailable()) {
			File path = new File(PATH_NAME);
			File file = new File(PATH_NAME + FILE_NAME);
			if (path.exists() && file.exists()) {
				try {
					fileInputStream = new FileInputStream(file);
					bufReader = new BufferedReader(new InputStreamReader(fileInputStream));
					StringBuilder data = new StringBuilder();
					String line = "";
					while ((line = bufReader.readLine()) != null) {
						// readLine strips line terminators, so the lines are joined with no
						// separators. Unmounted storage, a missing file or a read error all return
						// "".
						data = data.append(line);
					}
					log = data.toString();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {

					try {
						if (fileInputStream != null) {
							fileInputStream.close();
						}
						if (bufReader != null) {
							bufReader.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		}
		return log;
	}

	/**
	 * 检查SD卡是否可用
	 * 
	 * @return
	 */
	public static boolean isSDCardAvailable() {
		// Only MEDIA_MOUNTED counts, so storage mounted read-only is reported as unavailable.
		return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}
}
