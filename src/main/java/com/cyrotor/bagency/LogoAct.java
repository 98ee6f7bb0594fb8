/*
 * Launch screen. It closes itself when it is not the root of its task; otherwise it loads the
 * saved preferences into the base record and makes sure the listed permissions are granted. It
 * then creates AppContext and opens LoginAct after a one-second delay, finishing itself.
 */
package com.cyrotor.bagency;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.cyrotor.ablum.act.AppContext;
import com.cyrotor.bagency.buildin.MyBaseAct;
import com.cyrotor.bagency.db.SPUtils;
import com.alvafen.utils.ActivityUtils;

public class LogoAct extends MyBaseAct {
	private static final String[] requestPermissions = new String[]{ Manifest.permission.CALL_PHONE,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA,
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,};
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Another launch into a task that already has activities finishes here, so no second
		// launch screen stacks on top.
		if(!isTaskRoot()){
            finish();
            return;
        }
		setContentView(R.layout.logo);
		// Loads saved values before LoginAct runs, so its getBaseRecordField lookups, such as
		// CompanyName, see them.
		App.setBaseRecord2(SPUtils.System.getAll(this));
        if(MyApplyForPermissionAct.selfPermissionGranted(this,requestPermissions)){
            startTo();
        }else {
            // The runnable is stored for later. onActivityResult runs it when the permission
            // screen returns RESULT_OK.
            MyApplyForPermissionAct.toApplay(this, requestPermissions, "请允许 app获取 拨打电话、获取设备信息、存储、拍照、获取位置信息 的权限，否则不允许使用！", new Runnable() {
                @Override
                public void run() {
                    startTo();
                }
            });
        }
	}
	private void toJump(){
		ActivityUtils.to(this, LoginAct.class);
		exit();
	}
	public void startTo(){
        new AppContext(this);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toJump();
            }
        }, 1000);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request code 9999, RESULT_OK continues to startTo through the stored runnable, and
		// any other result closes the app's launch screen.
		if(requestCode == 9999){
            if(resultCode == RESULT_OK){
                MyApplyForPermissionAct.runApplayRunnable();
            }else{
                finish();
            }
        }
	}
}
