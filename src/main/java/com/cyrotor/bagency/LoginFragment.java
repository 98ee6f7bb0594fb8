/*
 * Runs the sign-in screen, where a user logs in with a user name and password or through Weixin
 * after a company has been chosen from a pull-up list. Clicks go through onClick, which checks the
 * company, then calls login() or takes the Weixin path: loginByOpenid when an openid is stored,
 * otherwise Constants.login. Any Weixin code left in the static WXEntryActivity.WeixinCode is
 * taken in onResume and sent by loginByWeixin. Each successful login ends in toLogined, which
 * fills App.loginRecord, saves the head image URL (and the openid for Weixin), opens MainAct
 * unless isReLogin is set, and exits.
 */
package com.cyrotor.bagency;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrotor.bagency.action.PullUpMenuForListSearch;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.buildin.MyBaseAct;
import com.cyrotor.bagency.db.SPUtils;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.model.ImageDownLoader;
import com.cyrotor.bagency.wxapi.Constants;
import com.cyrotor.bagency.wxapi.WXEntryActivity;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.BaseFragment;
import com.alvafen.buildin.Record;
import com.alvafen.utils.ActivityUtils;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.MyUtils;
import com.alvafen.views.CircleImageView;

import java.util.List;

public class LoginFragment extends BaseFragment{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.login, null);
	}
	private EditText edtUname,edtPwd;
	private View btnLogin,layoutWeixin;
	/**
	 * Holds the latest login task; each doInBackground reads this field, so the task is passed
	 * back to the web client for its own request.
	 */
	private MyAsyncTask task;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		// headerView is only set in initViews, so loadHeader must run after it.
		loadHeader();
		((View)headerView.getParent()).setOnClickListener(MainFragment.hideImeOnClickListener);
	}
	private CircleImageView headerView;
	private void initViews() {
		headerView = (CircleImageView) findViewById(R.id.header);
		layoutCity = findViewById(R.id.layout_city);
		tvCity = (TextView) findViewById(R.id.tv_city);
		tvVersion = (TextView) findViewById(R.id.tv_version);
		edtUname = (EditText) findViewById(R.id.edt_uname);
		edtPwd = (EditText) findViewById(R.id.edt_pwd);
		btnLogin = findViewById(R.id.btn_ok);
		layoutWeixin = findViewById(R.id.layout_weixin);

		// Returning false means the long press is not consumed, so the normal long-press handling
		// still runs after the field is cleared.
		edtUname.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				edtUname.setText("");
				return false;
			}
		});
		edtPwd.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				edtPwd.setText("");
				return false;
			}
		});
		// The keyboard's Done key on the password field starts login() directly.
		edtPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE){
					login();
					return true;
				}
				return false;
			}
		});
		
		headerView.setOnClickListener(this);
		// On a re-login the company row gets no listener, so the company cannot be changed there.
		if(!isReLogin)layoutCity.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		layoutWeixin.setOnClickListener(this);
		tvVersion.setText("V "+ActivityUtils.getVersionName(context));
		tvCity.setText(App.getBaseRecordField("CompanyName"));
	}

	/**
	 * Returns false and shows the field's hint as a toast when no company is shown, so callers
	 * skip the login.
	 */
	private boolean checkCity() {
		if(tvCity.length()==0){
			tvCity.requestFocus();
			DialogUtils.showToastByView(context, tvCity, tvCity.getHint().toString());
			return false;
		}
		return true;
	}
	
	/**
	 * Only the first empty field is reported, the user name before the password.
	 */
	private void login() {
		if(edtUname.length()==0){
			edtUname.requestFocus();
			DialogUtils.showToastByView(context, edtUname, edtUname.getHint().toString());
		}else if(edtPwd.length()==0){
			edtPwd.requestFocus();
			DialogUtils.showToastByView(context, edtPwd, edtPwd.getHint().toString());
		}else{
			final String unameStr = edtUname.getText().toString().trim();
			final String pwdStr = edtPwd.getText().toString().trim();
			task = new MyAsyncTask(context){
				@Override
				public void onPostExecute(WebResult result) {
					// On success the server's message text is shown as a toast before moving on.
					if(result.isSuccess()){
						DialogUtils.showToast(context, result.getErrorDesc());
						toLogined(result,false);
					}else{
						result.handleException(context);
					}
				}
				@Override
				public WebResult doInBackground(Void... params) {
					return App.webClient.UserLogin(task,unameStr,pwdStr,App.getToken_2(context));
				}
			};
			task.setProgressDialog("正在登录中...");
			task.execute();
		}
	}
	
	/**
	 * isWeixinLogin decides whether the openid is saved as well; a password login leaves any
	 * stored openid as it is.
	 */
	private void toLogined(WebResult result,boolean isWeixinLogin){
		App.loginRecord = result.getContent();
		// The head image URL goes into the base record, which loadHeader reads the next time the
		// screen is built.
		App.setBaseRecord("WX_headimgurl", App.loginRecord.getField("WX_headimgurl"));
		String[][] wxFields;
		if(isWeixinLogin){
			wxFields = new String[][]{{"WX_headimgurl", App.loginRecord.getField("WX_headimgurl")},{"WX_openid", App.loginRecord.getField("WX_openid")}};
		}else{
			wxFields = new String[][]{{"WX_headimgurl", App.loginRecord.getField("WX_headimgurl")}};
		}
		SPUtils.System.save(context, wxFields);
		// A re-login only closes this screen and does not open MainAct again.
		if(!isReLogin)ActivityUtils.to(context, MainAct.class);
		// The flag is true only when the server returns the action WX_Rebind.
		MainAct.isWeixinRebind = "WX_Rebind".equals(result.getAction());
		exit();
	}

	private Record selectCityRecord;
	/**
	 * Every field of the chosen record is saved and merged into the base record, so initViews can
	 * show its CompanyName on a later start.
	 */
	private void selectedCity(Record record){
		selectCityRecord = record;
		SPUtils.System.save(context, record.getFields());
		App.setBaseRecord(record.getFields());
		tvCity.setText(selectCityRecord.getField("CompanyName"));
	}
	@Override
	public boolean isOK() {
		return super.isOK();
	}
	private View layoutCity;
	private TextView tvCity,tvVersion;
	
	private boolean isReLogin;
	/** For the fragment manager, which rebuilds the page after a rotation; LoginAct then puts a new one in its place. */
	public LoginFragment() {
		this(false);
	}
	public LoginFragment(boolean isReLogin) {
		super();
		this.isReLogin = isReLogin;
	}
	private void loadHeader(){
		// The same drawable serves while loading and on failure, and the image is requested at 150
		// by 150.
		ImageDownLoader.loadImageWithPicasso(headerView, App.getBaseRecordField("WX_headimgurl"), R.drawable.img_my_pic_not, R.drawable.img_my_pic_not, 150, 150,null);
	}
	private void toSelectCity() {
		// The adapter marks as current the row whose CompanyName matches the base record, fetches
		// the whole list without using the search key, and hides the search bar.
		PullUpMenuForListSearch mPullUp = new PullUpMenuForListSearch(context, ((MyBaseAct)getActivity()).getPullMenuView(), new PullUpMenuForListSearch.MyAdapter() {
			@Override
			public void success(int index,Record record) {
				selectedCity(record);
			}
			@Override
			public Record getSelectRecord() {
				return selectCityRecord;
			}
			@Override
			public boolean compare(Record record, Record searchType) {
				if(record==null)return false;
				return record.getFieldNotEmpty("CompanyName").equals(App.getBaseRecordField("CompanyName"));
			}

			@Override
			public String getShowStr(Record record) {
				return record.getField("CompanyName");
			}

			@Override
			public WebResult doInBackground(MyAsyncTask task, String searchKey) {
				return App.webClient.GetCityList(task);
			}

			@Override
			public List<Record> onPostExecute(Context context, WebResult result) {
				// A result whose "content" records cannot be read is dropped and gives null, the
				// same value returned after a failed request.
				if(result.isSuccess()){
					try {
						return result.getResult().getRecords("content");
					} catch (Exception e) {}
				}else{
					result.handleException(context);
				}
				return null;
			}

			@Override
			public void clearData() {}
			@Override
			public boolean showSearchBar() {
				return false;
			}
		});
		mPullUp.show();
	}
	@Override
	public void onClick(View v) {
		// A click on the header view does nothing.
		if(v==layoutCity){
			toSelectCity();
		}else if(v==btnLogin){
			if(checkCity()){
				login();
			}
		}else if(v==layoutWeixin){
			if(checkCity()){
				// A stored openid lets the user log in again without a fresh Weixin code.
				String openid = SPUtils.System.getString(context, "WX_openid");
				if(MyUtils.isEmpty(openid)){
					Constants.login(context);
				}else{
					loginByOpenid(openid);
				}
			}
		}else if(v==headerView){
			
		}
	}
	private void loginByWeixin(final String code){
		task = new MyAsyncTask(context){
			@Override
			public void onPostExecute(WebResult result) {
				if(result.isSuccess()){
					toLogined(result,true);
				}else{
					result.handleException(context);
				}
			}
			@Override
			public WebResult doInBackground(Void... params) {
				// "1" sends an authorization code; loginByOpenid uses the same call with "0" and a
				// stored openid.
				return App.webClient.SystemUser_UserLoginForWX(task, code, "1", App.getToken_2(context));
			}
		};
		task.setProgressDialog("正在登录中...");
		task.execute();
	}
	private void loginByOpenid(final String openid){
		task = new MyAsyncTask(context){

			@Override
			public void onPostExecute(WebResult result) {
				if(result.isSuccess()){
					// For ReWeixinLogon the stored openid is cleared and Constants.login is called
					// again, so the next try takes the code path.
					if("ReWeixinLogon".equals(result.getAction())){
						SPUtils.System.save(context, new String[][]{{"WX_openid", ""}});
						Constants.login(context);
					}else{
						toLogined(result,true);
					}
				}else{
					result.handleException(context);
				}
			}
			@Override
			public WebResult doInBackground(Void... params) {
				return App.webClient.SystemUser_UserLoginForWX(task, openid, "0", App.getToken_2(context));
			}
		};
		task.setProgressDialog("正在登录中...");
		task.execute();
	}
	@Override
	public void onPause() {
		super.onPause();
		// The user name is kept so onResume can fill it in again.
		SPUtils.System.save(context, "UserName", edtUname.getText().toString().trim());
		// The password is not kept on the phone; the empty value also clears one kept before.
		SPUtils.System.save(context, "Password", "");
	}
	@Override
	public void onResume() {
		super.onResume();
		edtUname.setText(SPUtils.System.getString(context, "UserName"));

		// The static code is cleared before the login starts, so a later resume cannot send the
		// same code twice.
		if(WXEntryActivity.WeixinCode != null){
			final String weixinCode = WXEntryActivity.WeixinCode;
			WXEntryActivity.WeixinCode = null;
			loginByWeixin(weixinCode);
		}
	}
}
