/*
 * Confirms a login by scanned QR code: the ssid given to newInstance is stored in the intent data,
 * read back in onActivityCreated, and sent through MyQRCode.toQRCodeAuth when the OK button is
 * pressed. Only the success callback is handled here; it shows a toast and closes the fragment.
 */
package com.cyrotor.bagency.fragment;

import android.view.View;

import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.buildin.MyQRCode;
import com.cyrotor.bagency.db.WebResult;
import com.alvafen.buildin.MyStack;
import com.alvafen.utils.DialogUtils;

import java.util.HashMap;

/**  
 * @Title: QRCodeLoginFragment.java
 * @Package com.cyrotor.bagency.fragment
 * @Description: 扫描二维码确认登录  
 */
public class QRCodeLoginFragment extends MainFragment{
	public static MyStack.MyData newInstance(MainFragment parentFragment,int fragmentId,String ssid){
		final HashMap<String, Object> hashMap=new HashMap<>();
		hashMap.put("ssid", ssid);
		return newInstanceData(parentFragment, fragmentId, hashMap);
	}
	private String ssid;
	private View contentView;
	private View btnOk;

	@Override
	public void onActivityCreated(int times,HashMap<String, Object> intentData) {
		super.onActivityCreated(times,intentData);
		// The ssid is read before the ifCreateView check, so it is set even when no views are
		// built.
		ssid = (String) intentData.get("ssid");
		if(!ifCreateView())return;
		setTitle("扫码登录");
		setTitleLeftBtn(R.drawable.btn_back);
		initViews();
	}
	private void initViews() {
		contentView=getLayoutInflater().inflate(R.layout.qrcode_login, null);
		btnOk=contentView.findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(this);
		addViewToRoot(contentView);
	}
	@Override
	public void onClick(View v) {
		if(v==btnOk){
			// The fragment closes only from this success callback; otherwise it stays open so the
			// button can be pressed again.
			MyQRCode.toQRCodeAuth(context, ssid,new MyQRCode.Callback() {
				@Override
				public void success(WebResult webResult) {
					DialogUtils.showToast(context,"扫码登录成功！");
					back();
				}
			});
		}
	}
}
