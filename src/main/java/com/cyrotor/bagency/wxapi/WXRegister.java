/*
 * Broadcast receiver that, for each broadcast it receives, creates a new WeChat API instance,
 * rather than the one cached by Constants.getWXApi, registers APP_ID and reports the result in a
 * dialog.
 */
package com.cyrotor.bagency.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alvafen.utils.DialogUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXRegister extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, Constants.APP_ID);
		if (!api.registerApp(Constants.APP_ID)) 
			DialogUtils.showDialog(context, "微信注册失败", null);
		else 
			DialogUtils.showDialog(context, "微信注册成功", null);
	}
}
