/*
 * Shows a customer form built from field records that the server describes, either for a new
 * customer or for editing the one given by vOwnerRowID, and then submits it. newInstance puts the
 * action type and row id into a parameter map, and onActivityCreated reads them back from it.
 * Fields come from the bundle, or else loadData fetches them once the enter animation ends.
 * refreshMyself builds one row per field the first time and only refreshes the adapter after that.
 * save checks the values through the adapter, posts them, and returns the first saved record to
 * the previous page, plus the full list when more than one comes back.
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

public class CustomerEditFragment extends MainFragment{
	private LinearLayout layoutContent;						// 内容布局
	private MyScrollView scrollView;						// 滚动视图
	private MyAsyncTask task;								// 异步任务

	private MyBaseAdapter baseAdapter;						// 基础适配器
	
	/**
	 * Field definitions from the server. It stays null until the bundle or loadData supplies them,
	 * and that null is what makes onEnterAnimationEnd start a load.
	 */
	private List<Record> fields;							// 字段数据
	private List<Record> tableList;							// 列表数据
	private String vActionType;								// 动作类型
	private String vOwnerRowID;								// 行内码标识
	
	public CustomerEditFragment() {
		super();
	}
	
	/**
	 * 创建当前页面
	 * @param fragment
	 * @param isNew
	 * @param vOwnerRowID
	 */
	public static MyStack.MyData newInstance(MainFragment fragment, boolean isNew, String vOwnerRowID){
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		// isNew sets both the action type sent to the server and the request code below: true
		// gives New with 1003, false gives Update with 1002.
		paramMap.put("vActionType", isNew?"New":"Update");
		paramMap.put("Title", isNew?"新增客户":"客户修改");
		paramMap.put("vOwnerRowID", vOwnerRowID);
		return newInstanceData(fragment, isNew?1003:1002, paramMap);
	}
	
	@Override
	public void onActivityCreated(int requestCode, HashMap<String, Object> params) {
		super.onActivityCreated(requestCode, params);
		vActionType = (String) params.get("vActionType");
		vOwnerRowID = (String) params.get("vOwnerRowID");
		
		/* 尝试从上次界面获取数据 */
		fields = (List<Record>) bundle.getResponseData("Fields");
		// Reads back the records that loadData stored in the bundle, so a recreated view can draw
		// without a new request; both stay null when nothing was stored.
		tableList = (List<Record>) bundle.getResponseData("List");
		
		// refreshMyself returns at once if fields are still empty here, so the first draw can also
		// come later from loadData.
		if(ifCreateView()){
			setTitle((String) params.get("Title"));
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
		// The cast needs the content layout's direct parent to be a MyScrollView; title taps and
		// row warnings scroll it.
		scrollView = (MyScrollView) layoutContent.getParent();
	}
	
	@Override
	protected void titleOnClick() {
		scrollView.scrollTo(0, 0);
	}

	@Override
	protected void titleOnDoubleClick() {
		// A double tap on the title loads when no form has been built yet; otherwise it calls
		// clearAllData on the existing adapter instead of reloading.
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

	/**
	 * 刷新当前页面
	 */
	private void refreshMyself() {
		// Nothing is drawn while fields is null or empty, for example before the first load
		// succeeds.
		if(MyUtils.isEmpty(fields)){
			return;
		}
		// The first call creates the adapter and adds one row view per field straight into
		// layoutContent. Later calls only refresh it, because adding the rows again would
		// duplicate them.
		if(baseAdapter == null){
			baseAdapter = new MyBaseAdapter(getFragment(), fields, tableList);
			baseAdapter.setWarn(new RowBaseAdapter.Warn() {
				
				@Override
				public void warn(Record fieldRow, String msg) {
					// Scrolls to the row of the field named in the warning, focuses it and shows
					// the message as a toast anchored to the row's first child.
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
		// Loads only when neither the bundle nor an earlier load has supplied fields.
		if(fields == null){
			loadData();
		}
	}

	/**
	 * 加载数据
	 */
	private void loadData(){
		// The previous task is removed before the single shared task field is replaced.
		removeTask(task);
		task = new MyAsyncTask(context) {
			
			@Override
			public void onPostExecute(WebResult result) {
				if(result.isSuccess()){
					// On success both lists are taken from the response, stored in the bundle for
					// the next onActivityCreated, and then drawn.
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
				// The action type and owner row id from newInstance go to the server unchanged.
				return App.webClient.Customer_ReadDetail(this, vActionType, vOwnerRowID);
			}
		};
		task.setProgressDialog("正在加载数据！");
		task.execute();
	}
	
	/**
	 * 保存当前的数据，此时会先进行检查都与填写，如果检查未通过，则也将不会提交
	 */
	private void save(){
		// Saving needs a built form, and nothing is sent when checkDatas returns false.
		if(baseAdapter == null){
			return;
		}
		if(!baseAdapter.checkDatas()){
			return;
		}
		final Record jsonDataRecord = new Record();
		// The adapter writes the entered values into jsonDataRecord. It is final so that the
		// anonymous task can read it in doInBackground.
		baseAdapter.getCheckRecord(jsonDataRecord);
		
		removeTask(task);
		task = new MyAsyncTask(context) {
			
			@Override
			public void onPostExecute(WebResult result) {
				if(result.isSuccess()){
					// On success, the text read through getErrorDesc is shown as a toast.
					DialogUtils.showToast(context, result.getErrorDesc());
					
					List<Record> contentList = result.getContentList();
					List<Record> list = null;
					Record itemData = null;
					// Example: three returned records give the first as _ItemData and all three as
					// _ItemList. One record gives _ItemData with _ItemList null, and an empty or
					// null list gives null for both.
					if(!MyUtils.isEmpty(contentList)){
						itemData = contentList.get(0);
						if(contentList.size() > 1){
							// 多于一条记录时，列表也回传到前页面
							list = contentList;
						}
					}
					// 设置本次回传数据
					setResult(1, new String[]{"_ItemData", "_ItemList"}, new Object[]{itemData, list});
					// The caller receives result code 1 with these two keys, set before back()
					// leaves this page.
					back();
				}else{
					result.handleException(context);
				}
			}
			
			@Override
			public WebResult doInBackground(Void... params) {
				return App.webClient.Customer_SetEntity(task, vActionType, jsonDataRecord);
			}
		};
		task.setProgressDialog("正在保存中..."); 
		task.execute();
	}
	
	@Override
	public void onDestroy() {
		// The task is removed on destroy, just as it is before each new request.
		removeTask(task);
		super.onDestroy();
	}
	
	/**
	 * 当前页中的行适配器
	 */
	public static class MyBaseAdapter extends RowBaseAdapter{
		private MainFragment fragment;
		
		public MyBaseAdapter(MainFragment fragment,
				List<Record> fields, List<Record> tableList) {
			super(fragment, fields, tableList);
			this.fragment = fragment;
		}

		@Override
		public Record getOtherRecord(Record fieldRow) {
			// Builds an extra record that holds only the form's current CustName value, read with
			// the key v1.
			Record row = new Record();
			row.setField("CustName", this.getDataValueByFieldName("CustName", "v1"));
			return row;
		}
	}
}
