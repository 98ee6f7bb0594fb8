/*
 * First step of adding a property. It shows a form built from a server-supplied layout and, on the
 * next button, submits the entries and moves to a page chosen by the server's reply. Layout
 * handling matches the property edit page: a layout cached in the bundle is rendered in
 * onActivityCreated, and otherwise loadData fetches it after the enter animation and caches it.
 * The single task field carries either the load or the save, and each one removes the previous
 * task first.
 */
package com.cyrotor.bagency.fragment.property;

import android.widget.LinearLayout;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.model.CommonEditFragment;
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

public class PropertyEditStep1Fragment extends MainFragment{
	private MyAsyncTask task;
	private MyBaseAdapter baseAdapter;
	
	private List<Record> fields;
	private List<Record> tableList;
	private String vActionType;
	
	private LinearLayout layoutContent;
	private MyScrollView scrollView;
	
	public static MyStack.MyData newInstance(MainFragment mFragment){
		HashMap<String, Object> data = new HashMap<String, Object>();
		// The action type is always "New", under request code 1002. Both the load and the save
		// requests send it to the server.
		data.put("vActionType", "New");

		return newInstanceData(mFragment, 1002, data);
	}
	
	@Override
	public void onActivityCreated(int requestCode,
			HashMap<String, Object> parsmsData) {
		super.onActivityCreated(requestCode, parsmsData);
		vActionType = (String)parsmsData.get("vActionType");
		
		// Null on a first open. They are non-null after loadData has cached them, which lets a
		// recreated page render without a request.
		fields = (List<Record>)bundle.getResponseData("Fields");
		tableList = (List<Record>)bundle.getResponseData("List");
		
		if(ifCreateView()){
			setTitle("搜索房源"); 

			setTitleLeftBtn(R.drawable.btn_back);
			setTitleRightBtn("下一步");
			
			initViews();
			refreshMyself();
		}
	}
	
	private void initViews(){
		layoutContent = addLinearLayoutParent(true);
		scrollView = (MyScrollView) layoutContent.getParent();
	}
	
	@Override
	protected void titleOnClick() {
		scrollView.scrollTo(0, 0);
	}
	
	@Override
	protected void titleOnDoubleClick() {
		// A double tap reloads while no adapter exists, and otherwise clears the entered data.
		if(baseAdapter==null) loadData();
		else baseAdapter.clearAllData();
	}
	
	@Override
	protected void titleRightOnClick() {
		save();
	}
	
	private void refreshMyself(){
		// An empty or null layout renders nothing.
		if(MyUtils.isEmpty(fields)) return;
		
		// Row views are created once, one per field, and later refreshes reuse them.
		if(baseAdapter==null){
			baseAdapter = new MyBaseAdapter(this, fields, tableList);
			// A failed record's row is scrolled into view, focused, and given the message as a
			// toast next to its first child.
			baseAdapter.setWarn(new RowBaseAdapter.Warn() {
				@Override
				public void warn(Record mRecord, String msg) {
					RowView row = baseAdapter.getRowViewInViewMap(mRecord);
					scrollView.mScrollTo(0, row.getTop()); 
					row.focusMyself();
					DialogUtils.showToastByView(context, row.getChildAt(0), msg);
				}
			});
			
			int len = fields.size();
			for(int i = 0; i < len; i ++){
				layoutContent.addView(baseAdapter.getView(i, null, null));
			}
		}else{
			baseAdapter.refreshListViewAbsulote();
		}
	}
	
	@Override
	public void onEnterAnimationEnd() {
		super.onEnterAnimationEnd();
		// A cached layout skips the request.
		if(fields==null){
			loadData();
		}
	}
	
	private void loadData(){
		removeTask(task);
		task = new MyAsyncTask(context) {
			@Override
			public void onPostExecute(WebResult result) {
				if(result.isSuccess()){
					fields = result.getContent().getRecords("Fields");
					tableList = result.getContent().getRecords("List");
					
					bundle.setResponseData("Fields", fields);
					bundle.setResponseData("List", tableList);
					
					refreshMyself();
				}else{
					result.handleException(context);
				}
			}
			
			@Override
			public WebResult doInBackground(Void... params) {
				// The step-one layout is requested with the action type only.
				return  App.webClient.Property_GetLayoutOfNewStep1(this, vActionType);
			}
		};
		task.setProgressDialog("正在加载数据！");
		task.execute();
	}
	
	
	private void save(){
		if(baseAdapter==null) return;
		
		// Nothing is sent unless the adapter's check passes.
		if(baseAdapter.checkDatas()){
			final Record jsonDataRecord = new Record();
			baseAdapter.getCheckRecord(jsonDataRecord);
			
			removeTask(task);
			task = new MyAsyncTask(context) {
				@Override
				public void onPostExecute(WebResult result) {
					if(result.isSuccess()){
						String action = result.getAction();
						// PropertyNew and TranToActive both open CommonEditFragment with the
						// returned content as a new entry. FlagActive shows the server message and
						// opens PropertyBrowseFragment with the content string. Any other action
						// gets an error dialog.
						if("PropertyNew".equals(action)){ // 新增：直接编辑
							MyStack.MyData data = CommonEditFragment.newInstance(getFragment(), "New", result.getContent());
							toFragment(CommonEditFragment.class, data);
						}else if("TranToActive".equals(action)){ // 直接编辑
							MyStack.MyData data = CommonEditFragment.newInstance(getFragment(), "New", result.getContent());
							toFragment(CommonEditFragment.class, data);
						}else if("FlagActive".equals(action)){ // 查看详情
							DialogUtils.showToast(context, result.getErrorDesc());
							
							MyStack.MyData data = PropertyBrowseFragment.newInstance(getFragment(), result.getContentStr());
							toFragment(PropertyBrowseFragment.class, data);
						}else{
							DialogUtils.showDialog(context, "数据异常！", null);
						}
					}else{
						result.handleException(context);
					}
				}
				
				@Override
				public WebResult doInBackground(Void... params) {
					return App.webClient.Property_PropertyNewStep1Save(this, vActionType, jsonDataRecord);
				}
			};
			task.setProgressDialog("正在保存中...");
			task.execute();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, HashMap<String, Object> parsmsData) {
		super.onActivityResult(requestCode, resultCode, parsmsData);
	}
	
	
	@Override
	public void onDestroy() {
		// Removes a pending load or save before the page goes away.
		removeTask(task);
		super.onDestroy();
	}
	
	
	/**
	 * Adds nothing to RowBaseAdapter apart from keeping the owning fragment.
	 */
	public static class MyBaseAdapter extends RowBaseAdapter {
		private PropertyEditStep1Fragment fragment;
		
		public MyBaseAdapter(PropertyEditStep1Fragment fragment, List<Record> listDatas, List<Record> tableList) {
			super(fragment, listDatas, tableList);
			this.fragment = fragment;
		}
	}
	
}
