/*
 * Receives JPush custom messages and only hands them to the base receiver's handling.
 */
package com.cyrotor.bagency;

import android.content.Context;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.service.JPushMessageReceiver;

public class MyJPushMessageReceiver extends JPushMessageReceiver
{
    @Override
    public void onMessage(Context context, CustomMessage customMessage)
    {
        super.onMessage(context, customMessage);
    }
}
