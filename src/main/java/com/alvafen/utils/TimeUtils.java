package com.alvafen.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** 时间工具类 **/
public class TimeUtils {

	public static final SimpleDateFormat sdf_Date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	private static final SimpleDateFormat sdf_Time = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
	public static final SimpleDateFormat sdf_DateTime_standard = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	public static Date getCurrentDateTime() {
		return new Date();
	}

	/**
	 * "yyyy-MM-dd" 转为日期，格式不对时返回 null
	 */
	public static Date parseToDate(String dateStr) {
		try {
			return sdf_Date.parse(dateStr);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" 转为日期时间，格式不对时返回 null
	 */
	public static Date parseToDateTimeStandard(String dateStr) {
		try {
			return sdf_DateTime_standard.parse(dateStr);
		} catch (ParseException e) {
			return null;
		}
	}

	/** yyyy-MM-dd **/
	public static String parseToDateStr(Date date) {
		return sdf_Date.format(date);
	}

	/** HH:mm:ss **/
	public static String parseToTimeStr(Date date) {
		return sdf_Time.format(date);
	}

	/** yyyy-MM-dd HH:mm:ss **/
	public static String parseToDateTimeStandardStr(Date date) {
		return sdf_DateTime_standard.format(date);
	}

	/**
	 * 播放进度（毫秒）转为 mm:ss，满一小时为 H:mm:ss
	 */
	public static String changeCallTime(int millis) {
		return toClock(millis / 1000);
	}

	/**
	 * 通话时长（秒，服务器字段 CountCallTime）转为 mm:ss，满一小时为 H:mm:ss；空或不是数字时为 00:00
	 */
	public static String changeCallTime(String seconds) {
		return toClock(NumberUtils.parseToInt(seconds));
	}

	private static String toClock(int seconds) {
		int h = seconds / 3600;
		int m = seconds % 3600 / 60;
		int s = seconds % 60;
		if (h > 0) {
			return String.format(Locale.CHINA, "%d:%02d:%02d", h, m, s);
		}
		return String.format(Locale.CHINA, "%02d:%02d", m, s);
	}
}
