package com.alvafen.buildin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音听写（iat）结果解析
 */
public class JsonParser {

	/**
	 * {"sn":1,"ls":true,"ws":[{"cw":[{"w":"词","sc":0}]},…]} 转为文字：每个 ws 取第一个候选词 cw[0].w 连起来。
	 * 空或不是 JSON 时返回 ""
	 */
	public static String parseIatResult(String json) {
		StringBuilder ret = new StringBuilder();
		if (json == null) {
			return "";
		}
		try {
			JSONObject joResult = new JSONObject(json);
			JSONArray words = joResult.optJSONArray("ws");
			if (words == null) {
				return "";
			}
			for (int i = 0; i < words.length(); i++) {
				JSONObject word = words.optJSONObject(i);
				JSONArray items = word == null ? null : word.optJSONArray("cw");
				JSONObject first = items == null ? null : items.optJSONObject(0);
				if (first != null) {
					ret.append(first.optString("w"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret.toString();
	}
}
