/*
 * Handles taps on and dismissals of app notifications. Both actions remove the notification whose
 * id comes in the TYPE extra, and a tap also brings the app forward.
 */
package com.cyrotor.bagency;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the clicks and clears of the notifications made by ActivityUtils.startANotification.
 * The int extra "TYPE" is the notification's id.
 */
public class MyNotificationBroadcastReceiver extends BroadcastReceiver {

	public static final String action_click = "action_click";
	public static final String action_cancel = "action_cancel";

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra gives -1, and that id is the one passed to cancel.
		int id = intent.getIntExtra("TYPE", -1);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Intents with any other action are ignored.
		if (action_click.equals(intent.getAction())) {
			manager.cancel(id);
			// Opens the app as the launcher does: a running task comes to the front, otherwise
			// LogoAct starts it. A receiver has no task, so NEW_TASK is required.
			Intent start = new Intent(context, LogoAct.class);
			start.setAction(Intent.ACTION_MAIN);
			start.addCategory(Intent.CATEGORY_LAUNCHER);
			start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			context.startActivity(start);
		} else if (action_cancel.equals(intent.getAction())) {
			manager.cancel(id);
		}
	}
}
