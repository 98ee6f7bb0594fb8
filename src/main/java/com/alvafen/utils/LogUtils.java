/*
 * Thin wrappers over android.util.Log and System.out that all do nothing once setLogging(false)
 * clears the shared static switch, which starts enabled. The w overloads that take String tags
 * write at debug level, while w(Object, String) writes a warning tagged with the object's simple
 * class name.
 */
package com.alvafen.utils;

import android.util.Log;

/**
 * 日志类
 */
public class LogUtils {
	private static boolean isLogging = true;

	public static void setLogging(boolean isLogging) {
		LogUtils.isLogging = isLogging;
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (isLogging) {
			Log.d(tag, msg, tr);
		}
	}

	public static void w(String tag, String msg) {
		if (isLogging) {
			Log.d(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (isLogging) {
			Log.d(tag, msg);
		}
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (isLogging) {
			Log.d(tag, msg, tr);
		}
	}

	public static void e(String tag, String msg) {
		if (isLogging) {
			Log.e(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (isLogging) {
			Log.e(tag, msg, tr);
		}
	}

	public static void w(Object obj, String log) {
		if (isLogging) {
			// obj must not be null, because its class supplies the tag.
			Log.w(obj.getClass().getSimpleName(), log);
		}
	}

	public static void print(Object log) {
		if (isLogging) {
			System.out.print(log);
		}
	}

	public static void println(Object obj) {
		if (isLogging) {
			System.out.println(obj);
		}
	}

	public static void print(Object obj,String msg) {
		if (isLogging) {
			System.out.println(obj +": "+msg);
		}
	}

	public static void print(Class<?> obj, String msg) {
		if (isLogging) {
			System.out.println(obj.getSimpleName()+": "+msg);
		}

	}

	/**
	 * 将过长的字符串按每段3000个字符分段打印
	 * 
	 * @param str
	 */
	public static void printBigStr(String str) {

		if (!isLogging)
			return;

		if (str == null)
			return;

		int preIndex = 0;

		int length = str.length();

		// Example: a 7000-character string prints as characters 0–3000, 3000–6000 and 6000–7000;
		// an empty string prints nothing.
		int maxSize = 3000;
		while (preIndex < length) {
			int r = preIndex + maxSize;
			if (r >= length) {
				r = length;
			}

			String subStr = str.substring(preIndex, r);
			System.out.println(subStr);

			preIndex = r;
		}

	}

}
