/*
 * Lenient number parsing and shared formatting: each parseTo method catches any parse exception
 * and returns a fallback, usually 0, instead of throwing. Formatting goes through a few static
 * DecimalFormat instances shared by all callers, so a setting changed on one of the public ones
 * affects every later user. A static block switches the two public formats to HALF_UP rounding
 * when the SDK level is above 8.
 */
package com.alvafen.utils;

import android.os.Build;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class NumberUtils {
	/**
	 * 初始值，如果解析异常返回此常量 默认为0
	 */
	public static final int DEFAULT_VALUE = 0;
	/**
	 * df always shows two decimals, e.g. 3.456 gives "3.46"; dfNoPoint shows none. Neither has its
	 * rounding mode changed.
	 */
	private static DecimalFormat df = new DecimalFormat("#0.00");
	private static DecimalFormat dfNoPoint = new DecimalFormat("#0");
	/**
	 * Drop trailing zeros: 2.50 gives "2.5" and 2 gives "2"; decimalFormat_4 keeps up to four
	 * digits.
	 */
	public static final DecimalFormat decimalFormat_2=new DecimalFormat("0.##");
	public static final DecimalFormat decimalFormat_4=new DecimalFormat("0.####");
	/**
	 * 转换成整型，如果失败则返回默认值 {@link #DEFAULT_VALUE}
	 */
	public final static int parseToInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			return DEFAULT_VALUE;
		}
	}

	/**
	 * 转换成整型，如果失败则返回strOnFailure
	 */
	public final static int parseToInt(String value, int strOnFailure) {
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			return strOnFailure;
		}
	}
	public final static long parseToLong(String value) {
		try {
			return Long.parseLong(value);
		} catch (Exception e) {
			return 0;
		}
	}
	
	public final static float parseToFloat(String value) {
		try {
			return Float.parseFloat(value);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * A single String argument binds to the non-varargs overload above. Here a null array gives
	 * null, no arguments give an empty array, and each element falls back to 0 on its own: ("1.5",
	 * "x") gives {1.5, 0}.
	 */
	public final static float[] parseToFloat(String ... value) {
		if(value==null)
			return null;
		if (value.length==0){
			return new float[]{};
		}
		float[] floats = new float[value.length];
		for(int i = 0;i<value.length;i++){
			try {
				floats[i] = Float.parseFloat(value[i]);
			} catch (Exception e) {
				floats[i]=0;
			}
		}
		return floats;
	}
	
	public final static double parseToDouble(String value) {
		try {
			return Double.parseDouble(value);
		} catch (Exception e) {
			return 0;
		}
	}

	public final static String formatDouble(double value){
		return df.format(value);
	}
	
	public final static String formatDoubleNoPoint(double value){
		return dfNoPoint.format(value);
	}
	
	/**
	 * 将文件大小转换成便于阅读的形式。
	 */
	public final static String formatFileSize(String bytes) {
		int size = parseToInt(bytes);
		if (size < 1024) {
			return size + "B";
		}
		if (size < 1024 * 1024) {
			return df.format(size / 1024D) + "KB";
		}
		if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024D * 1024D)) + "MB";
		}
		return df.format(size / (1024D * 1024D * 1024D)) + "GB";
	}
	
	
	public final static NumberFormat getFormtNumberFormat() {
		return decimalFormat_2;
	}
	
	/**
	 * Only 4 selects the four-digit format; any other count gets the two-digit one.
	 */
	public final static NumberFormat getFormtNumberFormat(int maxDigits) {
		if(maxDigits==4){
			return decimalFormat_4;
		}
		return decimalFormat_2;
	}
	
	/**
	 * Builds a new instance per call, so its rounding setting is not shared with the static
	 * formats.
	 */
	public final static NumberFormat getFormtNumberFormat(String format) {
		DecimalFormat decimalFormat=new DecimalFormat(format);
		if (Build.VERSION.SDK_INT > 8) {
			decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
			decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
		}
		return decimalFormat;
	}
	
	static {
		// Runs once when the class loads, after the field initializers, so both formats already
		// exist here.
		if (Build.VERSION.SDK_INT > 8) {
			decimalFormat_2.setRoundingMode(RoundingMode.HALF_UP);
			decimalFormat_4.setRoundingMode(RoundingMode.HALF_UP);
		}
	}
}
