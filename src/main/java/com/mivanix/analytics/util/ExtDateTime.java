/*
 * Formats the current time and dates offset from today, and parses strings into dates, using
 * SimpleDateFormat in the default time zone and locale. Week ranges combine getMondayDiff with
 * getTodayOfDate. The parsing helpers catch every exception and return null or "" instead of
 * throwing.
 */
package com.mivanix.analytics.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 日期时间帮助类，包括将日期时间格式化为字符串或，字符串转换为日期
 * 
 */
public class ExtDateTime {

	/**
	 * 获得当前系统时间 格式：yyyy-MM-dd HH:mm:ss
	 * 
	 */
	public static String getCurrentDateTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date();
		return formatter.format(curDate);
	}

	/**
	 * 取得指定周的起止日期（周一到周日）
	 * 
	 * @param i
	 *            第i周（0代表本周）
	 * @return 起始日期和结束日期，格式：yyyy-MM-dd
	 */
	public static String[] getWeekOfDate(int i) {
		String[] weekdate = new String[2];
		// For example, on a Wednesday getMondayDiff is -2, so i=1 gives 5 and the range runs from
		// offset 5 to offset 11, which is next Monday to next Sunday.
		int weekindex = getMondayDiff() + (i * 7);
		weekdate[0] = getTodayOfDate(weekindex);
		weekdate[1] = getTodayOfDate(weekindex + 6);
		return weekdate;
	}

	/**
	 * 取得某月的最后一天
	 * 
	 * @param year
	 * @param month
	 */
	public static int getMonthOfLastDay(int year, int month) {
		Calendar cal = Calendar.getInstance();
		// Resetting the day first stops a current day such as 31 from rolling a shorter target
		// month into the next one when the fields are resolved; month is 1-based here.
		cal.set(Calendar.DATE, 1);
		// 设置年份
		cal.set(Calendar.YEAR, year);
		// 设置月份
		cal.set(Calendar.MONTH, (month - 1));
		/* 获取某月最大天数 */
		int lastDay = cal.getActualMaximum(Calendar.DATE);

		return lastDay;
	}

	/**
	 * 获得距今天index天的日期,0代表今天，1代表明天，以此类推
	 * 
	 * @param index
	 * @return 日期字符串，格式：yyyy-MM-dd
	 */
	public static String getTodayOfDate(int index) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.add(Calendar.DATE, index);
		Date date = gc.getTime();

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return formatter.format(date);
	}

	// 今天与周一相差的天数
	public static int getMondayDiff() {
		int monday;
		Calendar calendar = Calendar.getInstance();
		// DAY_OF_WEEK counts Sunday as 1, so after subtracting 1 Sunday is 0. Wednesday gives 3
		// and an offset of 1-3 = -2, while Sunday gives -6, back to the previous Monday.
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (dayOfWeek == 1) {
			monday = 0 - 0;
		} else {
			monday = dayOfWeek == 0 ? -6 : 1 - dayOfWeek;
		}
		return monday;
	}

	/**
	 * 获得当前系统时间
	 * 
	 * @param dateformat
	 *            格式或
	 */
	public static String getCurrentDateTime(String dateformat) {
		String strDate = "";
		if (dateformat != "") {
			try {
				// An invalid pattern throws here and is swallowed, leaving the empty result.
				SimpleDateFormat formatter = new SimpleDateFormat(dateformat);
				Date curDate = new Date();
				strDate = formatter.format(curDate);
			} catch (Exception ex) {
			}
		}
		return strDate;
	}

	/**
	 * 将给定的字符串转换为日期
	 * 
	 * @param datetime
	 *            字符串日期
	 * @param formatDate
	 *            给定的日期格式
	 **/
	public static Date String2Date(String datetime, String formatDate) {
		Date date = null;
		try {
			SimpleDateFormat sf = new SimpleDateFormat(formatDate);
			date = sf.parse(datetime);
		} catch (Exception error) {
		}
		return date;
	}

	/**
	 * 按给定格式解析字符串日期并重新格式化
	 * 
	 * @param datetime
	 *            字符串日期
	 * @param formatDate
	 *            给定的日期格式
	 **/
	public static String changeDataFormat(String datetime, String formatDate) {
		String str = "";
		try {
			SimpleDateFormat sf = new SimpleDateFormat(formatDate);
			Date date = sf.parse(datetime);
			// Formatting with the same pattern normalizes the text; under "yyyy-MM-dd", a month
			// and day without leading zeros come back zero-padded. A parse failure returns "".
			str = sf.format(date);
		} catch (Exception error) {
		}
		return str;
	}

}
