/*
 * Shows a three-row form (old, new and confirm password) for changing the login password and
 * submits it through the web client's SystemUser_ChangePassword call. Row definitions are cached
 * in the bundle under "Fields", and the adapter renders one row view per field into a scroll view
 * the first time refreshMyself runs. save validates the rows, compares the new and confirm values,
 * then runs a background task that shows the server's message and navigates back on success.
 */
package com.cyrotor.bagency.fragment;

import android.widget.LinearLayout;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.rows.RowBaseAdapter;
import com.cyrotor.bagency.rows.RowView;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.MyUtils;
import com.alvafen.views.MyScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 修改登录密码
 */
public class MineChangePasswordFragment extends MainFragment {

	/**
	 * Only one save request is tracked; save passes the old one to removeTask before creating the
	 * next, and onDestroy does the same.
	 */
	private MyAsyncTask task;

	/**
	 * 设置当前的参数
	 */
	public static MyStack.MyData newInstance(MainFragment mainFragment, int enterAnim) {
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		MyStack.MyData myData = newInstanceData(mainFragment, enterAnim, mapParams);
		return myData;
	}

	/**
	 * Row definitions, kept in the bundle under "Fields" so a recreated fragment reuses them.
	 */
	private List<Record> fields;

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityCreated(int reason, HashMap<String, Object> savedInstanceState) {
		super.onActivityCreated(reason, savedInstanceState);

		// init fields
		fields = (List<Record>) bundle.getResponseData("Fields");
		// May be null, since nothing here stores "List"; it is handed unchanged to the adapter.
		tableList = (List<Record>) bundle.getResponseData("List");
		if(fields == null){
			
			fields = new ArrayList<Record>();
			Record data;
			
			// The key passed here ("Password" and so on) is what save reads back from the check
			// record.
			data = MyUtils.newData("原密码", "t", "Password", "", "");
			data.setField("mf", "1");
			data.setField("pwd", "1");
			data.setField("ph1", "请输入原密码");
			fields.add(data);
			
			data = MyUtils.newData("新密码", "t", "PasswordNew", "", "");
			data.setField("mf", "1");
			data.setField("pwd", "1");
			data.setField("ph1", "请输入新密码");
			fields.add(data);
			
			// Must stay at index 2, because the mismatch warning in save targets that index.
			data = MyUtils.newData("确认密码", "t", "PasswordNewConfirm", "", "");
			data.setField("mf", "1");
			data.setField("pwd", "1");
			data.setField("ph1", "请输入确认密码");
			fields.add(data);
			
			bundle.setResponseData("Fields", fields);
		}
		
		if (ifCreateView()) {
			setTitle("修改登录密码");
			setTitleLeftBtn(R.drawable.btn_back);
			setTitleRightBtn("提交");

			// Must precede refreshMyself, which adds rows to layoutContent and whose warn callback
			// uses scrollView.
			initViews();

			refreshMyself();
		}
	}

	private MyBaseAdapter baseAdapter;
	private LinearLayout layoutContent;
	private MyScrollView scrollView;
	private List<Record> tableList;

	private void initViews() {

		layoutContent = addLinearLayoutParent(true);
		// Assumes addLinearLayoutParent(true) wraps the layout directly in a MyScrollView.
		scrollView = (MyScrollView) layoutContent.getParent();
	}
	

	@Override
	protected void titleOnClick() {
		scrollView.scrollTo(0, 0);
	}
	

	@Override
	protected void titleOnDoubleClick() {
		if(baseAdapter != null){
			baseAdapter.clearAllData();
		}
	}

	@Override
	protected void titleRightOnClick() {
		save();
	}


	/**
	 * [刷新自身数据]
	 */
	private void refreshMyself() {

		// An empty field list leaves baseAdapter null, which also turns save and the double-tap
		// clear into no-ops.
		if(MyUtils.isEmpty(fields)){
			return;
		}
		
		if(baseAdapter == null){
			
			baseAdapter = new MyBaseAdapter(getFragment(), fields, tableList);
			// Scrolls the offending row into view, focuses it and anchors a toast with the message
			// to its first child.
			baseAdapter.setWarn(new RowBaseAdapter.Warn() {	
				@Override
				public void warn(Record data, String message) {
					RowView rowView = baseAdapter.getRowViewInViewMap(data);
					scrollView.mScrollTo(0, rowView.getTop());
					rowView.focusMyself();
					DialogUtils.showToastByView(context, rowView.getChildAt(0) , message);
				}
			});
			
			int size = fields.size();
			for (int i = 0; i < size; i++) {
				// Each field index gets one row view, added directly with no convertView.
				layoutContent.addView(baseAdapter.getView(i, null, null));
			}
		}else{
			baseAdapter.refreshListViewAbsulote();
		}
	}

	@Override
	public void onEnterAnimationEnd() {
		super.onEnterAnimationEnd();
		
	
	}
	

	private void save() {
		
		if(baseAdapter == null){
			return;
		}
		
		if (baseAdapter.checkDatas()) {
			
			// Declared final because the anonymous task below reads it in doInBackground.
			final Record jsonDataRecord = new Record();
			baseAdapter.getCheckRecord(jsonDataRecord);
			
			String pwdNew = jsonDataRecord.getFieldNotEmpty("PasswordNew");
			String pwdConfirm = jsonDataRecord.getField("PasswordNewConfirm");
			// A mismatch flags row 2 and stops before any request is made.
			if(! pwdNew.equals(pwdConfirm)){
				baseAdapter.warn(2, "新密码与确认密码不符，请修改！");
				return;
			}
			
			removeTask(task);
			task = new MyAsyncTask(context) {

				@Override
				public void onPostExecute(WebResult result) {

					if (result.isSuccess()) {
						DialogUtils.showToast(context, result.getErrorDesc());
						back();
					} else {
						result.handleException(context);
					}
				}

				@Override
				public WebResult doInBackground(Void... params) {
					
					// The task field has already been assigned before execute(), so it is passed
					// here as the first argument.
					WebResult web = App.webClient.SystemUser_ChangePassword(task,
							jsonDataRecord.getField("Password"),
							jsonDataRecord.getField("PasswordNew"),
							jsonDataRecord.getField("PasswordNewConfirm"));
					return web;
				}
			};
			
			task.setProgressDialog("正在保存中...");
			task.execute();
		}
	}
	
	@Override
	public void onDestroy() {
		removeTask(task);
		super.onDestroy();
	}


	/**
	 * A named subclass with no behavior of its own.
	 */
	public static class MyBaseAdapter extends RowBaseAdapter{

		
		public MyBaseAdapter(MainFragment mainFragment, List<Record> fields,
				List<Record> tableList) {
			super(mainFragment, fields, tableList);
		}


	}
}
