/*
 * Wraps the WeChat open SDK for login and for sharing text, images, web pages and mini programs.
 * Each share method builds a WXMediaMessage, tags it with an id from buildTransaction and hands it
 * to send, which checks that the WeChat client is installed and picks the chat or timeline scene.
 * One IWXAPI is created lazily in getWXApi and shared by all callers, including WXEntryActivity,
 * which receives the login response tagged with STATE. Messages whose thumbnail comes from a URL
 * go through sendWithThumb, which fetches the thumbnail in the background and sends only after it
 * is set.
 */
package com.cyrotor.bagency.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.widget.Toast;

import com.cyrotor.bagency.R;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URL;

public class Constants {
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String STATE = "com.cyrotor.bagency";   
	/**
	 * Cached API instance; it stays null until the first getWXApi call, and every method in this
	 * class obtains it through that call.
	 */
	public static IWXAPI _api = null;
	/**
	 * Creates and registers the API only on the first call; later calls return the same instance
	 * whatever Context they pass, so the first caller's Context is the one used to create it.
	 */
	public static final IWXAPI getWXApi(Context act) {
        if (_api == null) {
        	_api = WXAPIFactory.createWXAPI(act, APP_ID);
        	_api.registerApp(APP_ID);
        }
        return _api;
    }
	
	// 微信用户登录
	public static final void login(Context act) {
    	IWXAPI api = getWXApi(act);
    	// Without the client nothing is built or sent; the user only sees a short toast.
    	if (!api.isWXAppInstalled()) {
    		Toast.makeText(act, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
			return ;
    	}

    	// The state is set to STATE so that WXEntryActivity can match the returning response to
    	// this request and ignore others.
    	final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = STATE;        
        api.sendReq(req);
    }
    
	//发送到微信
	public static final void send(Context act
			, String transaction, WXMediaMessage msg
			, boolean shareToTimelineFriend) {
    	IWXAPI api = getWXApi(act);
    	if (!api.isWXAppInstalled()) {
    		Toast.makeText(act, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
			return ;
    	}

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = transaction;
        req.message = msg;
        // true posts to the timeline, false sends to a single chat session.
        req.scene = shareToTimelineFriend 
        		? SendMessageToWX.Req.WXSceneTimeline 
        				: SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
	/**
	 * Builds a request id from a type prefix and the current milliseconds, e.g. "img" at 12345 ms
	 * gives "img12345"; a null type gives just "12345".
	 */
	private static final String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
	
	//发送文本消息
	public static void sendText(Context act, String text, boolean shareToTimelineFriend) {
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;
         
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // The text doubles as the description, so it is not left empty.
        msg.description = text; 
         
        send(act, buildTransaction("text"), msg, shareToTimelineFriend);
    }
        
    //发送图片
    public static void sendImageForRID(Context act, int resId, boolean shareToTimelineFriend) {
        Bitmap bmp = BitmapFactory.decodeResource(act.getResources(), resId);
        WXImageObject imgObj = new WXImageObject(bmp);
         
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
         
        // The thumbnail is forced to a THUMB_SIZE square, so the aspect ratio is not kept, e.g.
        // 800x600 becomes 150x150.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        bmp.recycle();
        msg.setThumbImage(thumbBmp);
 
        send(act, buildTransaction("img"), msg, shareToTimelineFriend);
    }
    
    public static void sendImageForFile(Context act, String filePath, boolean shareToTimelineFriend) {
        WXImageObject imgObj = new WXImageObject();
        // The image is passed by path rather than as bytes.
        imgObj.setImagePath(filePath);
         
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // The full file is decoded just to build the thumbnail; a file that cannot be decoded
        // is sent without one.
        Bitmap srcBmp = BitmapFactory.decodeFile(filePath);
        if (srcBmp != null) {
            Bitmap thumbBmp = Bitmap.createScaledBitmap(srcBmp, THUMB_SIZE, THUMB_SIZE, true);
            srcBmp.recycle();
            msg.setThumbImage(thumbBmp);
        }
 
        send(act, buildTransaction("img"), msg, shareToTimelineFriend);
    }
    
    public static void sendImageForUrl(Context act, String url, boolean shareToTimelineFriend) {
        WXImageObject imgObj = new WXImageObject();
        // The same URL also serves as the thumbnail source in sendWithThumb.
        imgObj.imagePath = url;      
         
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        sendWithThumb(act, buildTransaction("img"), msg, url, shareToTimelineFriend);
    }
    
    // The thumbnail is downloaded off the UI thread; the message goes out once it is set.
    private static void sendWithThumb(final Context act, final String transaction, final WXMediaMessage msg,
    		final String thumUrl, final boolean shareToTimelineFriend) {
    	// doInBackground runs the network fetch off the main thread; onPostExecute runs on the
    	// main thread afterwards, so send, and its toast, happen only after the thumbnail is set.
    	new AsyncTask<Void, Void, Void>() {
    		@Override
    		protected Void doInBackground(Void... params) {
    			msg.setThumbImage(getThumbBitmap(act, thumUrl));
    			return null;
    		}

    		@Override
    		protected void onPostExecute(Void result) {
    			send(act, transaction, msg, shareToTimelineFriend);
    		}
    	}.execute();
    }

    // 下载缩略图，失败时使用应用图标
    private static Bitmap getThumbBitmap(Context act, String url){
    	Bitmap srcBmp;
    	// Relaxes StrictMode for the calling thread on API levels above 9 so the network read
    	// below is allowed.
    	if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    	try {
    		srcBmp = BitmapFactory.decodeStream(new URL(url).openStream());
    		// An image that is already THUMB_SIZE square is returned as is; any other size is
    		// scaled, e.g. 600x400 to 150x150, and the source is recycled.
    		if ( srcBmp.getWidth() == THUMB_SIZE && srcBmp.getHeight() == THUMB_SIZE) return srcBmp;
    		Bitmap thumbBmp = Bitmap.createScaledBitmap(srcBmp, THUMB_SIZE, THUMB_SIZE, true);
    		srcBmp.recycle();
    		return thumbBmp;
        } catch (Exception e) {
        	e.printStackTrace();
        	srcBmp  = BitmapFactory.decodeResource(act.getResources(), R.drawable.ic_launcher);
        	if ( srcBmp.getWidth() == THUMB_SIZE && srcBmp.getHeight() == THUMB_SIZE) return srcBmp;
    		Bitmap thumbBmp = Bitmap.createScaledBitmap(srcBmp, THUMB_SIZE, THUMB_SIZE, true);
    		srcBmp.recycle();
    		return thumbBmp;        	
        }
    }    
        
    //发送链接
    public static void sendWebpage(Context act, String webpageUrl, String thumUrl
				, String title, String description
				, boolean shareToTimelineFriend) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;

        sendWithThumb(act, buildTransaction("webpage"), msg, thumUrl, shareToTimelineFriend);
    }    
    
    //发送小程序
    public static void sendMiniProgram(Context act, String webpageUrl, String thumUrl
				, String title, String description
				, String userName, String path
				) {
        WXMiniProgramObject mini = new WXMiniProgramObject();
        mini.webpageUrl = webpageUrl;
        mini.userName = userName;
        mini.path = path; 
        mini.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        WXMediaMessage msg = new WXMediaMessage(mini);
        msg.title = title;
        msg.description = description;
        sendWithThumb(act, buildTransaction("miniProgram"), msg, thumUrl, false);
    }
    
    /**
     * Side length in pixels for every thumbnail built in this class.
     */
    public static final int THUMB_SIZE = 150;    
    
	/**
	 * String keys grouped under a nested class; nothing in this file reads them.
	 */
	public static class ShowMsgActivity {
		public static final String STitle = "showmsg_title";
		public static final String SMessage = "showmsg_message";
		public static final String BAThumbData = "showmsg_thumb_data";
	}
}
