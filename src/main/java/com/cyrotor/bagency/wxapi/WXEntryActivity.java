/*
 * Activity that receives WeChat SDK results. onCreate and onNewIntent pass the intent to the
 * shared API from Constants, which calls back onResp. For a login response carrying STATE, success
 * stores the auth code in the static WeixinCode, while cancel, denial and other errors show a
 * toast. Every call to onResp finishes the activity.
 */
package com.cyrotor.bagency.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.Toast;

import com.alvafen.utils.MyUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{  
    private IWXAPI api;
    public static String WeixinCode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {  
            super.onCreate(savedInstanceState); 
            api = Constants.getWXApi(this);
            api.handleIntent(this.getIntent(), this);
    }  
      
    @Override  
    protected void onNewIntent(Intent intent) {  
            super.onNewIntent(intent);  
            // Replaces the stored intent so getIntent returns the latest one, not the one that
            // started the activity.
            setIntent(intent);  
            api.handleIntent(intent, this);
    }  
  
    @Override
    public void onReq(BaseReq req) {  
    }  
  
    @Override
    public void onResp(BaseResp resp) {  
        if (resp instanceof SendAuth.Resp && SendAuth.Resp.class.isInstance(resp)) {
        	final SendAuth.Resp sendauthResp = (SendAuth.Resp)resp;
            // Responses of other types or with a different state skip to the final finish()
            // without a toast.
            if(Constants.STATE.equals(sendauthResp.state)){
            	String errorInfo = "";
            	switch (resp.errCode) {
	            	case BaseResp.ErrCode.ERR_OK: 
	            		WeixinCode = sendauthResp.code;
	            		break;
	            	case BaseResp.ErrCode.ERR_USER_CANCEL:
	            	case BaseResp.ErrCode.ERR_AUTH_DENIED:
	            		errorInfo = "微信授权失败";
	            		break;
	            	default:
	            		errorInfo = "微信授权遇未知错误";
	            		break;
            	}
            	// The activity finishes before the toast is shown; the toast is created with this
            	// activity as its Context.
            	finish();
            	if (!MyUtils.isEmpty(errorInfo)) 
	    			Toast.makeText(this, errorInfo, Toast.LENGTH_SHORT).show();
            	return ;
            }  
        }
        finish();
    }

	@Override  
	public boolean onTouchEvent(MotionEvent event) {  
	        return super.onTouchEvent(event);  
	}
}
