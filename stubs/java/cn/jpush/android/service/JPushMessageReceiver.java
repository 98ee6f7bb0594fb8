// Stand-in for cn.jpush.android.service.JPushMessageReceiver of the JPush SDK (cn.jiguang.sdk:jpush),
// which no registry serves. The push service is out of reach here, so a broadcast to the app's receiver
// stands in for its delivery: action ACTION_RECEIVE_MESSAGE with the message in the extras
// JPushInterface.EXTRA_MSG_ID, EXTRA_TITLE, EXTRA_MESSAGE and EXTRA_EXTRA.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;

/**
 * Turns a received custom-message broadcast into a CustomMessage and hands it to onMessage.
 */
public abstract class JPushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
			CustomMessage customMessage = new CustomMessage();
			customMessage.messageId = intent.getStringExtra(JPushInterface.EXTRA_MSG_ID);
			customMessage.title = intent.getStringExtra(JPushInterface.EXTRA_TITLE);
			customMessage.message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
			customMessage.extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
			onMessage(context, customMessage);
		}
	}

	/**
	 * Called on the main thread for each custom message; does nothing unless overridden.
	 */
	public void onMessage(Context context, CustomMessage customMessage) {
	}
}
