// Stand-in for cn.jpush.android.api.CustomMessage of the JPush SDK (cn.jiguang.sdk:jpush), which no
// registry serves. A custom (in-app, not shown) message as JPushMessageReceiver hands it on.
package cn.jpush.android.api;

/**
 * A custom message: filled by JPushMessageReceiver from the extras of the broadcast.
 */
public class CustomMessage {
	public String messageId;
	public String title;
	public String message;
	// the JSON text of the sender's extra fields
	public String extra;
}
