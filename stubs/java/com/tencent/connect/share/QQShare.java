// Stand-in for com.tencent.connect.share.QQShare of the QQ open SDK (com.tencent.tauth:qqopensdk), which no
// registry serves. Only the share types and the bundle key that the app uses. See Tencent.
package com.tencent.connect.share;

/**
 * Values of the share bundle: its "req_type" and the key of a local image file.
 */
public class QQShare {
	// a web page: title, summary, targetUrl and an optional imageUrl
	public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
	// a picture only: the file at SHARE_TO_QQ_IMAGE_LOCAL_URL
	public static final int SHARE_TO_QQ_TYPE_IMAGE = 2;
	public static final String SHARE_TO_QQ_IMAGE_LOCAL_URL = "imageLocalUrl";
}
