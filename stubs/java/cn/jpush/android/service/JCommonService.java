// Stand-in for cn.jpush.android.service.JCommonService of the JPush SDK (cn.jiguang.sdk:jpush), which no
// registry serves. In the SDK the push core runs in this service; here there is no push core, so it is a
// plain service that does nothing and cannot be bound.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service the app subclasses for the push core.
 */
public class JCommonService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
