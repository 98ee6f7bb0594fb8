/*
 * Turns alarm broadcasts into user alerts: toAddNotificationData stores ticker, title and text
 * extras plus the Action_Notification action on an intent, and onReceive reads them back to show a
 * MyDialogAct dialog when the app is in front or a system notification otherwise.
 */
package com.cyrotor.bagency;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alvafen.utils.ActivityUtils;

public class MyAlarmReceiver extends BroadcastReceiver {

	public static final String Action = "Action";
	public static final String Action_Notification = "Action_Notification";

	/**
	 * The extra keys written here are the ones onReceive reads, and setAction replaces any action
	 * the intent already had.
	 */
	public static final void toAddNotificationData(Intent intent, String tickerText, String contentTitle, String contentText) {
		intent.putExtra("tickerText", tickerText);
		intent.putExtra("contentTitle", contentTitle);
		intent.putExtra("contentText", contentText);
		intent.setAction(Action_Notification);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Intents with any other action, or none, are ignored.
		if (Action_Notification.equals(intent.getAction())) {
			// 如果当前应用在前台,则使用对话框提示;否则通过Notification提醒.
			if (ActivityUtils.isApplicationFront(context)) {
				MyDialogAct.startMySelf(context, intent.getStringExtra("contentTitle"), intent.getStringExtra("contentText"), true);
			} else {
				ActivityUtils.startANotification(context, intent.getStringExtra("tickerText"), intent.getStringExtra("contentTitle"),
						intent.getStringExtra("contentText"));
			}
		}
	}
}
