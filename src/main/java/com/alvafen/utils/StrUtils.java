package com.alvafen.utils;

import android.widget.TextView;

/** 文字工具类 **/
public class StrUtils {

	/**
	 * 文字以 TextView 的画笔绘制时的宽度（像素），向上取整
	 */
	public static int getTextViewLength(TextView tv, String s) {
		return (int) Math.ceil(tv.getPaint().measureText(s));
	}

	/**
	 * 数字文字的宽度（像素）。每个数字按最宽的数字量度，所以位数相同的数值都放得下
	 */
	public static int getTextViewNumberLength(TextView tv, String s) {
		String widest = "0";
		float widestWidth = 0;
		for (char c = '0'; c <= '9'; c++) {
			float w = tv.getPaint().measureText(String.valueOf(c));
			if (w > widestWidth) {
				widestWidth = w;
				widest = String.valueOf(c);
			}
		}
		return getTextViewLength(tv, s.replaceAll("[0-9]", widest));
	}
}
