/*
 * Form for recording a new follow-up on a property. The layout for the given action type and
 * property ID is fetched from the server, shown as one row per field and saved back.
 * onActivityCreated restores any layout cached in the bundle, and onEnterAnimationEnd loads it
 * when absent. save validates, submits, passes the first returned record back to the caller and
 * goes back.
 */
package com.cyrotor.bagency.fragment.property;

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

public class PropertyFollowEditFragment extends MainFragment{
	private MyAsyncTask task;
	private MyBaseAdapter baseAdapter;
	
	private List<Record> fields;
	private List<Record> tableList;
	private String vActionType;
	private String vPropertyID;
	
	private LinearLayout layoutContent;
	private MyScrollView scrollView;
	
	/**
	 * Unlike the property pages, the caller chooses the action type, while the request code stays
	 * 1002.
	 */
	public static MyStack.MyData newInstance(MainFragment mFragment, String vActionType, String vPropertyID){
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("vActionType", vActionType);
		data.put("vPropertyID", vPropertyID);
		return newInstanceData(mFragment, 1002, data);
	}
	
	
	@Override
	public void onActivityCreated(int requestCode,
			HashMap<String, Object> parsmsData) {
		super.onActivityCreated(requestCode, parsmsData);
		vActionType = (String)parsmsData.get("vActionType");
		vPropertyID = (String)parsmsData.get("vPropertyID");
		
		// Null until loadData has stored a layout in the bundle.
		fields = (List<Record>)bundle.getResponseData("Fields");
		tableList = (List<Record>)bundle.getResponseData("List");
		
		if(ifCreateView()){
			setTitle("新跟进");
			setTitleLeftBtn(R.drawable.btn_back);
			setTitleRightBtn("保存");
			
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
		// A double tap before the form exists retries the load, and after that it clears every
		// entry.
		if(baseAdapter==null) loadData();
		else baseAdapter.clearAllData();
	}
	
	@Override
	protected void titleRightOnClick() {
		save();
	}
	
	private void refreshMyself(){
		// An empty or null layout leaves the page blank.
		if(MyUtils.isEmpty(fields)) return;
		
		if(baseAdapter==null){
			// getFragment() is passed because this adapter's constructor takes any MainFragment.
			baseAdapter = new MyBaseAdapter(getFragment(), fields, tableList);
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
		if(fields==null){
			loadData();
		}
	}
	
	private void loadData(){
		// The shared task field is cleared of any earlier load or save first.
		removeTask(task);
		task = new MyAsyncTask(context) {
			@Override
			public void onPostExecute(WebResult result) {
				if(result.isSuccess()){
					fields = result.getContent().getRecords("Fields");
					tableList = result.getContent().getRecords("List");
					
					// Cached so that a recreated page can render without another request.
					bundle.setResponseData("Fields", fields);
					bundle.setResponseData("List", tableList);
					
					refreshMyself();
				}else{
					result.handleException(context);
				}
			}
			
			@Override
			public WebResult doInBackground(Void... params) {
				return  App.webClient.PropertyFollow_ReadDetail(this, vActionType, vPropertyID);
			}
		};
		task.setProgressDialog("正在加载数据！");
		task.execute();
	}
	
	
	private void save(){
		if(baseAdapter==null) return;
		
		// Only a passing check builds the Record and sends it.
		if(baseAdapter.checkDatas()){
			final Record jsonDataRecord = new Record();
			baseAdapter.getCheckRecord(jsonDataRecord);
			
			removeTask(task);
			task = new MyAsyncTask(context) {
				@Override
				public void onPostExecute(WebResult result) {
					if(result.isSuccess()){
						DialogUtils.showToast(context, result.getErrorDesc()); // 成功信息
						List<Record> list = result.getContentList();
						
						Record itemData = null;
						// Only the first returned record goes back as _ItemData. An empty or null
						// list sends null.
						if(!MyUtils.isEmpty(list)){
							itemData = list.get(0);
						}
						
						// 返回到Item的调用面
						setResult(1, new String[]{"_ItemData"}, new Object[]{itemData}); 
						
						back();
					}else{
						result.handleException(context);
					}
				}
				
				@Override
				public WebResult doInBackground(Void... params) {
					return App.webClient.PropertyFollow_SetEntity(task, vActionType, jsonDataRecord);
				}
			};
			task.setProgressDialog("正在保存中...");
			task.execute();
		}
	}
	
	
	@Override
	public void onDestroy() {
		// Removes a pending load or save before the page is destroyed.
		removeTask(task);
		super.onDestroy();
	}
	
	
	/**
	 * Adds no behaviour to RowBaseAdapter and only forwards the constructor arguments.
	 */
	public static class MyBaseAdapter extends RowBaseAdapter {
		
		public MyBaseAdapter(MainFragment fragment, List<Record> listDatas, List<Record> tableList) {
			super(fragment, listDatas, tableList);
		}
		
	}
	
}
