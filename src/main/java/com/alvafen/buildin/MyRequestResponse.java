/*
 * Holds a request code and a response code, each paired with its own string-keyed map of values.
 * Each map stays null until setRequest or setResponse runs; those setters replace the whole map
 * and substitute an empty HashMap for null. The keyed getters cast to whatever type the caller
 * assigns to, so a mismatched type fails with ClassCastException at the call site.
 */
package com.alvafen.buildin;

import java.util.HashMap;

/**
 * 请求和应答的数据对象
 */
public class MyRequestResponse {

	private int requestCode;
	private HashMap<String, Object> requestData;
	private int responseCode;
	private HashMap<String, Object> responseData;

	public void setRequest(int requestCode) {
		setRequest(requestCode, null);
	}

	public void setRequest(int requestCode, HashMap<String, Object> data) {
		this.requestCode = requestCode;
		// The caller's map is stored as is, not copied, so later changes the caller makes to it
		// show up here.
		requestData = data;
		if (requestData == null) {
			requestData = new HashMap<String, Object>();
		}
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void setResponse(int responseCode) {
		setResponse(responseCode, null);
	}

	public void setResponse(int responseCode, HashMap<String, Object> data) {
		this.responseCode = responseCode;
		responseData = data;
		if (responseData == null) {
			responseData = new HashMap<String, Object>();
		}
	}

	public int getResponseCode() {
		return responseCode;
	}

	public <T extends Object> T getRequestData(String key) {
		return (T) requestData.get(key);
	}

	public HashMap<String, Object> getRequestData() {
		return requestData;
	}

	public void setRequestData(String key, Object data) {
		// Needs setRequest to have run first, since before that requestData is null.
		requestData.put(key, data);
	}

	public void removeRequestData(String key) {
		requestData.remove(key);
	}

	public void removeRequestAllData() {
		requestData.clear();
	}

	public <T extends Object> T getResponseData(String key) {
		return (T) responseData.get(key);
	}

	public HashMap<String, Object> getResponseData() {
		return responseData;
	}

	public void setResponseData(String key, Object data) {
		// Needs setResponse to have run first, since before that responseData is null.
		responseData.put(key, data);
	}

	public void removeResponseData(String key) {
		responseData.remove(key);
	}

	public void removeResponseAllData() {
		responseData.clear();
	}
}
