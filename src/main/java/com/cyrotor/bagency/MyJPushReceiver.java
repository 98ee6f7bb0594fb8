/*
 * Handles JPush broadcasts, acting only when the user opens a notification: the notification's
 * extras are forwarded into a new task that starts LogoAct. The other recognised actions fall into
 * empty branches. printBundle formats a push Bundle as text, reading the notification id, the
 * connection flag and the JSON extra payload each by its own type.
 */
package com.cyrotor.bagency;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

public class MyJPushReceiver extends BroadcastReceiver
{
    private static final String TAG = "JPush";

    public void onReceive(Context context, Intent intent)
    {
        Bundle bundle = intent.getExtras();
        // Every action except ACTION_NOTIFICATION_OPENED is received and ignored.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction()))
        {
        } else
            if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()))
            {
            } else
                if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction()))
                {
                } else
                    if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction()))
                    {
                        // 사용자는 알림을 클릭합니다
                        openNotification(context, bundle);
                    } else
                        if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction()))
                        {
                        } else
                            if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction()))
                            {
                            } else
                            {
                            }
    }

    // 알림의 extras 를 가지고 LogoAct 를 새 태스크로 시작
    private void openNotification(Context context, Bundle bundle)
    {
        Intent notification_intent;

        // All push extras are copied so LogoAct can read the notification's payload;
        // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an activity.
        notification_intent = new Intent(context, LogoAct.class);
        notification_intent.putExtras(bundle);
        notification_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(notification_intent);
    }

    private void processCustomMessage(Context context, Bundle bundle)
    {
    }

    // Bundle 의 내용을 문자열로 출력
    private static String printBundle(Bundle bundle)
    {
        StringBuilder sb = new StringBuilder();
        // Each known key is read with its own type so the value prints correctly. The extra JSON
        // is expanded into one line per field, e.g. {"a":"1"} adds a line ending in value: [a -
        // 1].
        for (String key : bundle.keySet())
        {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID))
            {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else
                if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE))
                {
                    sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
                } else
                    if (key.equals(JPushInterface.EXTRA_EXTRA))
                    {
                        // An empty extra string is logged and skipped without adding a line.
                        if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty())
                        {
                            Log.i(TAG, "This message has no Extra data");
                            continue;
                        }

                        try
                        {
                            JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                            Iterator<String> it = json.keys();

                            while (it.hasNext())
                            {
                                String myKey = it.next().toString();
                                sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
                            }
                        } catch (JSONException e)
                        {
                            // Malformed JSON is logged and contributes no lines.
                            Log.e(TAG, "Get message extra JSON error!");
                        }

                    } else
                    {
                        sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
                    }
        }
        return sb.toString();
    }
}
