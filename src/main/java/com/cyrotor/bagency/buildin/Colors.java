/*
 * Shared color constants parsed once from hex strings, plus lookups that turn color strings into
 * ints and memoize them in a static map.
 */
package com.cyrotor.bagency.buildin;

import android.graphics.Color;

import java.util.HashMap;

public abstract class Colors extends Color {
	public final static int line = Color.parseColor("#f2f2f2"),
			lineSep = Color.parseColor("#f1effa"),
			_5CB3E5 = Color.parseColor("#5CB3E5"),
			bgBlack_3f = Color.parseColor("#3f000000"),
			_737277 = Color.parseColor("#737277"),
			_f4f4f4=Color.parseColor("#F4F4F4"),
			_0daab4=Color.parseColor("#0daab4"),
			_929292=Color.parseColor("#929292"),
			_ff00ff=Color.parseColor("#ff00ff"),
			_e56041=Color.parseColor("#e56041"),
			_efeff4=Color.parseColor("#efeff4"),
	_c0c0c0=Color.parseColor("#c0c0c0");


	public final static int textDefault = Color.parseColor("#515365"),
			textSpecial = Color.parseColor("#606060"),
			textGroup = Color.parseColor("#858489"), textDesc = Color.parseColor("#c3c1c1"),
			textGray = Color.parseColor("#666666");

	public final static int bgBlue = Color.parseColor("#19a9f2"), bgRed = Color.parseColor("#fe5a63"), bgGroup = Color
			.parseColor("#f1f0f5"), bgTitle = Color.parseColor("#30c6d4"), bgUnread = Color.parseColor("#fcf7d7");

	public final static int	_ffd306 = parseColor("#ffd306"),
							_fb6e52 = parseColor("#fb6e52"),
							_ec87bf = parseColor("#ec87bf"),
							_a0d468 = parseColor("#a0d468"),
							_48cfae = parseColor("#48cfae"),
							_f6bb43 = parseColor("#f6bb43"),
							_d4d4d4 = parseColor("#d4d4d4");

	
	//////////////////////////////////////////////////以下代码是方便将色号转成颜色值
	private static HashMap<String, Integer> colorMap = new HashMap<String, Integer>();

	/**
	 * Only strings that parse are cached; an unparseable string returns 0 and is parsed again on
	 * every call.
	 */
	public static final int changeToColor(String str) {
		if (colorMap.containsKey(str)) {
			return colorMap.get(str);
		}
		int c = 0;
		try {
			c =  parseColor(str);
			colorMap.put(str, c);
		} catch (Exception e) {
		}
		return c;
	}
	
	/**
	 * Adds a leading # when missing, so "ff0000" and "#ff0000" both parse, and stores the value
	 * under the prefixed string. Any failure, including a null str, returns def.
	 */
	public static final int changeToColor(String str,int def) {
		if (colorMap.containsKey(str)) {
			return colorMap.get(str);
		}
		try {
			if(!str.startsWith("#")){
				str = "#"+str;
			}
			int c =  parseColor(str);
			colorMap.put(str, c);
			return c;
		} catch (Exception e) {
		}
		return def;
	}
}
