/*
 * Turns epoch times into display strings, with a new SimpleDateFormat in the default time zone and
 * locale on each call.
 */
package com.dormevio.zhiyue.android.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间显示. friendDate and dateFormat take milliseconds, dateFormat1 and dateFormat2 seconds.
 */
public class DateUtils {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	private static String format(String pattern, long ms) {
		return new SimpleDateFormat(pattern).format(new Date(ms));
	}

	/**
	 * 刚刚, x分钟前, x小时前, x天前 within three days, then the date.
	 */
	public static String friendDate(long ms) {
		// Worked example: 90 minutes ago gives diff/HOUR = 1, so "1小时前"; 2.9 days gives "2天前"; a
		// future time has a negative diff and shows "刚刚".
		long diff = System.currentTimeMillis() - ms;
		if (diff < MINUTE)
			return "刚刚";
		if (diff < HOUR)
			return diff / MINUTE + "分钟前";
		if (diff < DAY)
			return diff / HOUR + "小时前";
		if (diff < 3 * DAY)
			return diff / DAY + "天前";
		return format("yyyy-MM-dd", ms);
	}

	public static String dateFormat(long ms) {
		return format("yyyy-MM-dd HH:mm", ms);
	}

	public static String dateFormat1(long seconds) {
		return format("yyyy-MM-dd", seconds * 1000L);
	}

	public static String dateFormat2(long seconds) {
		return format("MM-dd HH:mm", seconds * 1000L);
	}
}
