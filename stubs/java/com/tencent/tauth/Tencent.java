// Stand-in for com.tencent.tauth.Tencent of the QQ open SDK (com.tencent.tauth:qqopensdk), which no registry
// serves. The SDK's own link to the QQ app can't be had, so shareToQQ hands the share to the QQ app
// (package com.tencent.mobileqq) by a plain ACTION_SEND intent: subject = title, text = summary and
// targetUrl, and every entry of the share bundle (imageUrl, imageLocalUrl, req_type, …) as an extra.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.share.QQShare;

import org.json.JSONObject;

/**
 * The QQ link of one app id.
 */
public class Tencent {
	public static final String QQ_PACKAGE = "com.tencent.mobileqq";
	// the error code when no QQ app takes the share
	public static final int ERROR_NO_QQ = -1;

	private String appId;
	private Context context;

	private Tencent(String appId, Context context) {
		this.appId = appId;
		this.context = context;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context.getApplicationContext());
	}

	/**
	 * Starts the QQ app with the share and reports onComplete, or onError when no QQ app takes it.
	 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(QQ_PACKAGE);
		intent.putExtras(params);
		intent.putExtra("appId", appId);
		if (params.getInt("req_type") == QQShare.SHARE_TO_QQ_TYPE_IMAGE) {
			intent.setType("image/*");
		} else {
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, params.getString("title"));
			intent.putExtra(Intent.EXTRA_TEXT, params.getString("summary") + "\n" + params.getString("targetUrl"));
		}
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			listener.onError(new UiError(ERROR_NO_QQ, "没有安装QQ"));
			return;
		}
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			listener.onError(new UiError(ERROR_NO_QQ, "没有安装QQ"));
			return;
		}
		listener.onComplete(new JSONObject());
	}
}
