/*
 * Shows a follow-up form for a customer, built from field records the server describes, and saves
 * it. The caller's action type and owner row id pass from newInstance through onActivityCreated
 * into both server calls. Field and list records are restored from the bundle, or fetched by
 * loadData after the enter animation and stored back into the bundle. refreshMyself draws one row
 * per field once and then only refreshes the adapter. save checks the values, posts them and hands
 * the first returned record back to the caller.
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

import java.util.HashMap;
import java.util.List;

public class CustomerFollowEditFragment extends MainFragment{
	private LinearLayout layoutContent;						// 内容布局
	private MyScrollView scrollView;						// 滚动视图
	private MyAsyncTask task;								// 异步任务

	private MyBaseAdapter baseAdapter;						// 基础适配器
	
	private List<Record> fields;							// 字段数据
	private List<Record> tableList;							// 列表数据
	private String vActionType;								// 动作类型
	private String vOwnerRowID;								// 行内码标识
	
	public CustomerFollowEditFragment() {
		super();
	}
	
	public static MyStack.MyData newInstance(MainFragment fragment, String vActionType, String vOwnerRowID){
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("vActionType", vActionType);
		paramMap.put("vOwnerRowID", vOwnerRowID);
		// The action type is passed through as given, and the request code is fixed at 1002
		// whatever it is.
		return newInstanceData(fragment, 1002, paramMap);
	}
	
	@Override
	public void onActivityCreated(int requestCode, HashMap<String, Object> params) {
		super.onActivityCreated(requestCode, params);
		vActionType = (String) params.get("vActionType");
		vOwnerRowID = (String) params.get("vOwnerRowID");
		
		/* 尝试从上次界面获取数据 */
		fields = (List<Record>) bundle.getResponseData("Fields");
		// Restores the records an earlier load stored in the bundle; both stay null when none were
		// stored, which later triggers loadData.
		tableList = (List<Record>) bundle.getResponseData("List");
		
		if(ifCreateView()){
			// The title is fixed and does not depend on vActionType.
			setTitle("新跟进");
			setTitleLeftBtn(R.drawable.btn_back);
			setTitleRightBtn("保存");
			initViews();
			
			refreshMyself();
		}
	}
	
	/**
	 * 初始化页面组件
	 */
	private void initViews() {
		layoutContent = addLinearLayoutParent(true);
		// The cast needs the content layout's parent to be a MyScrollView, which the title tap and
		// row warnings then scroll.
		scrollView = (MyScrollView) layoutContent.getParent();
	}
	
	@Override
	protected void titleOnClick() {
		scrollView.scrollTo(0, 0);
	}

	@Override
	protected void titleOnDoubleClick() {
		// With no form built yet, a title double tap loads; otherwise it calls clearAllData on the
		// adapter.
		if(baseAdapter == null){
			loadData();
			return;
		}
		baseAdapter.clearAllData();
	}

	@Override
	protected void titleRightOnClick() {
		save();
	}

	private void refreshMyself() {
		// Returns without drawing while fields is null or empty.
		if(MyUtils.isEmpty(fields)){
			return;
		}
		// Rows are added to layoutContent only when the adapter is first created; after that only
		// the adapter is refreshed, so rows are never added twice.
		if(baseAdapter == null){
			baseAdapter = new MyBaseAdapter(getFragment(), fields, tableList);
			baseAdapter.setWarn(new RowBaseAdapter.Warn() {
				
				@Override
				public void warn(Record fieldRow, String msg) {
					// Brings the row of the reported field into view, focuses it and anchors the
					// message toast to its first child.
					RowView rowView = baseAdapter.getRowViewInViewMap(fieldRow);
					scrollView.mScrollTo(0, rowView.getTop());
					rowView.focusMyself();
					DialogUtils.showToastByView(context, rowView.getChildAt(0), msg);
				}
			});
			int count = fields.size();
			for(int i=0; i<count; i++){
				layoutContent.addView(baseAdapter.getView(i, null, null));
			}
			return;
		}
		baseAdapter.refreshListViewAbsulote();
	}

	@Override
	public void onEnterAnimationEnd() {
		super.onEnterAnimationEnd();
		// Fetches only when fields is still null after the enter animation, meaning the bundle
		// held nothing.
		if(fields == null){
			loadData();
		}
	}

	/**
	 * 加载数据
	 */
	private void loadData(){
		removeTask(task);
		task = new MyAsyncTask(context) {
			
			@Override
			public void onPostExecute(WebResult result) {
				if(result.isSuccess()){
					// Stores both lists in the bundle so a recreated view can skip this request,
					// then draws them.
					fields = result.getContent().getRecords("Fields");
					tableList = result.getContent().getRecords("List");
					/* 保存上次界面数据 */
					bundle.setResponseData("Fields", fields);
					bundle.setResponseData("List", tableList);
					refreshMyself();
				}else{
					result.handleException(context);
				}
			}
			
			@Override
			public WebResult doInBackground(Void... params) {
				// Sends the action type and owner row id received through newInstance.
				return App.webClient.CustomerFollow_ReadDetail(this, vActionType, vOwnerRowID);
			}
		};
		task.setProgressDialog("正在加载数据！");
		task.execute();
	}
	
	/**
	 * 保存当前的数据，此时会先进行检查都与填写，如果检查未通过，则也将不会提交
	 */
	private void save(){
		if(baseAdapter == null){
			return;
		}
		// Stops without a request when there is no form yet or checkDatas returns false.
		if(!baseAdapter.checkDatas()){
			return;
		}
		final Record jsonDataRecord = new Record();
		// Collects the entered values into the final record that the background method posts.
		baseAdapter.getCheckRecord(jsonDataRecord);
		
		removeTask(task);
		task = new MyAsyncTask(context) {
			
			@Override
			public void onPostExecute(WebResult result) {
				if(result.isSuccess()){
					DialogUtils.showToast(context, result.getErrorDesc());
					
					// Only the first returned record goes back, as _ItemData. An empty or null
					// list sends null instead.
					List<Record> list = result.getContentList();
					Record itemData = null;
					if(!MyUtils.isEmpty(list)){
						itemData = list.get(0);
					}
					// 设置本次回传数据
					setResult(1, new String[]{"_ItemData"}, new Object[]{itemData});
					// Result code 1 carries _ItemData to the calling page before back() leaves
					// this one.
					back();
				}else{
					result.handleException(context);
				}
			}
			
			@Override
			public WebResult doInBackground(Void... params) {
				return App.webClient.CustomerFollow_SetEntity(task, vActionType, jsonDataRecord);
			}
		};
		task.setProgressDialog("正在保存中..."); 
		task.execute();
	}
	
	@Override
	public void onDestroy() {
		// Removes the task before teardown, as each new request does.
		removeTask(task);
		super.onDestroy();
	}
	
	/**
	 * 当前页中的行适配器
	 */
	public static class MyBaseAdapter extends RowBaseAdapter{
		/**
		 * Adds nothing to RowBaseAdapter beyond passing on the constructor arguments.
		 */
		public MyBaseAdapter(MainFragment fragment,
				List<Record> fields, List<Record> tableList) {
			super(fragment, fields, tableList);
		}
	}
}
