/*
 * Adds nothing to JPush's JCommonService, so it behaves exactly as that base service.
 */
package com.cyrotor.bagency;

import cn.jpush.android.service.JCommonService;

public class MyJPushService extends JCommonService
{

}
