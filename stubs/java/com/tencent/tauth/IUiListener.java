// Stand-in for com.tencent.tauth.IUiListener of the QQ open SDK (com.tencent.tauth:qqopensdk), which no
// registry serves. See Tencent.
package com.tencent.tauth;

/**
 * Told how a request to the QQ app ended.
 */
public interface IUiListener {
	public void onComplete(Object response);

	public void onError(UiError e);

	public void onCancel();
}
