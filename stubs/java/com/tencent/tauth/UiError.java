// Stand-in for com.tencent.tauth.UiError of the QQ open SDK (com.tencent.tauth:qqopensdk), which no registry
// serves. See Tencent.
package com.tencent.tauth;

/**
 * Why a request to the QQ app failed.
 */
public class UiError {
	public int errorCode;
	public String errorMessage;

	public UiError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}
}
