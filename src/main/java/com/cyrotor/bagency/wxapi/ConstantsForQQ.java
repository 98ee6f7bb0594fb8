/*
 * Shares web links and local images to QQ through the Tencent SDK. Both share methods fill a
 * Bundle with the request type, the content and an app name, then pass it to toShare. toShare gets
 * the lazily created Tencent instance and reports cancel, success or failure with a toast. The
 * Context passed in must be an Activity, since both methods cast it before sharing.
 */
package com.cyrotor.bagency.wxapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.alvafen.utils.MyUtils;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class ConstantsForQQ {
	/**
	 * Null until getTencent(Context) first creates it.
	 */
	private static Tencent mTencent;
	public static final String APP_ID = "YOUR_QQ_APP_ID";
	public static void toShareWeb(Context act, String targetUrl, String imageUrl, String title, String summary, boolean shareToTimelineFriend) {
		  final Bundle params = new Bundle();
		  params.putInt("req_type", QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		  params.putString("title", title);
		  params.putString("summary", summary);
		  params.putString("targetUrl", targetUrl);
		  // The image URL is added only when MyUtils.isEmpty reports it non-empty, so a share
		  // without an image sends no imageUrl key.
		  if (!MyUtils.isEmpty(imageUrl))params.putString("imageUrl", imageUrl);
		  params.putString("appName", "CCESMobile");
		  // The cast throws ClassCastException if the Context is not an Activity.
		  toShare((Activity)act, params);
	}
	public static void toShareImage(final Context act, final String filePath, boolean shareToTimelineFriend) {
          final Bundle params = new Bundle();
          params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, filePath);// 分享的图片URL
          params.putInt( "req_type", QQShare.SHARE_TO_QQ_TYPE_IMAGE ); //分享的消息类型
          params.putString("appName", "CCESMobile");
          toShare((Activity)act, params);
	}	  
	public static void toShare(final Activity act, final Bundle params) {
	    final Tencent tencent = getTencent(act);
	    tencent.shareToQQ(act, params, new IUiListener() {
	        @Override
	        public void onCancel() {
	        	ConstantsForQQ.showToast(act, "取消分享！");
	        }

	        @Override
	        public void onComplete(final Object response) {
	        	ConstantsForQQ.showToast(act, "分享成功！");
	            if (response instanceof JSONObject) {
	                final JSONObject jsonObj = (JSONObject)response;
	            }
	        }

	        @Override
	        public void onError(final UiError uiError) {
	        	ConstantsForQQ.showToast(act, "分享失败！原因是：" + uiError.errorMessage);
	        }
	    });
	}
	public static void showToast(Context act, String text) {
		// Skips a null context and null or empty text instead of showing a blank toast.
		if (act != null && text != null && text.length() != 0) {
			Toast.makeText(act, text, Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Returns the cached instance, which is null if getTencent(Context) has not run yet.
	 */
	public static Tencent getTencent() {
		return mTencent;
	}
	public static Tencent getTencent(Context act) {
		// Creates the instance on the first call with that Context, then returns the same one on
		// every later call.
		return mTencent == null ? (mTencent = Tencent.createInstance(APP_ID, act)) : mTencent;
	}
}
