/*
 * Screen for adding a property tenant: it builds a form for one property from field definitions
 * sent by the server, checks it and saves it. Fields and row data come from the bundle cache when
 * the fragment is recreated. Otherwise loadData requests them once the enter animation ends and
 * caches them in the bundle. refreshMyself creates MyBaseAdapter and adds one row view per field
 * on the first call, then only refreshes. save checks the form, gathers the values into one record
 * and submits it, returning result code 1 and going back on success.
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

public class PropertyTenantEditFragment extends MainFragment{
	/**从前一个页面中传过来的数据**/
	private String vActionType,vPropertyID;
	
	/**Adapter的数据集**/
	private List<Record> fields,tableList;
	
	private MyBaseAdapter baseAdapter;
	private LinearLayout layoutContent;
	private MyScrollView scrollView;
	private MyAsyncTask task;
	/**
	 * Passes the action type and property ID through the map read in onActivityCreated, with
	 * request code 301.
	 */
	public static MyStack.MyData newInstance(MainFragment fragment,String vActionType,String vPropertyID){
		HashMap<String, Object> data=new HashMap<String, Object>();
		data.put("vActionType", vActionType);
		data.put("vPropertyID", vPropertyID);
		return newInstanceData(fragment, 301, data);
	}
	@Override
	public void onActivityCreated(int requestCode,
			HashMap<String, Object> data) {
		super.onActivityCreated(requestCode, data);
		vActionType=(String) data.get("vActionType");
		vPropertyID=(String) data.get("vPropertyID");
		fields=(List<Record>) bundle.getResponseData("Fields");
		tableList=(List<Record>) bundle.getResponseData("List");
		
		// Views are set up only when ifCreateView() returns true; the cached lists are assigned
		// either way.
		if(ifCreateView()){
			setTitle("新租户");
			setTitleLeftBtn(R.drawable.btn_back);
			setTitleRightBtn("保存");
			initViews();
			refreshMyself();
		}
	}
	
	private void initViews(){
		layoutContent=addLinearLayoutParent(true);
		scrollView=(MyScrollView) layoutContent.getParent();
	}
	
	@Override
	protected void titleOnClick() {
		scrollView.scrollTo(0, 0);
	}
	@Override
	protected void titleOnDoubleClick() {
		// A double tap reloads while no form exists, and clears the entered values once it does.
		if(baseAdapter==null){
			loadData();
		}else{
			baseAdapter.clearAllData();
		}
	}
	@Override
	protected void titleRightOnClick() {
		save();
	}

	private void refreshMyself(){
		if(MyUtils.isEmpty(fields)){
			return;
		}
		// On the first data set the adapter is created and one row per field is appended; later
		// calls refresh the rows instead of appending duplicates.
		if(baseAdapter==null){
			baseAdapter=new MyBaseAdapter(this.getFragment(),fields,tableList);
			baseAdapter.setWarn(new RowBaseAdapter.Warn() {
				@Override
				public void warn(Record dataRecord, String message) {
					// Shows a check message on the failing row after scrolling it into view and
					// focusing it.
					RowView rowView=baseAdapter.getRowViewInViewMap(dataRecord);
					scrollView.mScrollTo(0, rowView.getTop());
					rowView.focusMyself();
					DialogUtils.showToastByView(context, rowView.getChildAt(0), message);
				}
			});
			int size=fields.size();
			for(int i=0;i<size;i++){
				layoutContent.addView(baseAdapter.getView(i, null, null));
			}
		}else{
			baseAdapter.refreshListViewAbsulote();
		}
	}
	@Override
	public void onEnterAnimationEnd() {
		super.onEnterAnimationEnd();
		if (fields == null) {
			loadData();
		}
	}
	
	private void loadData(){
		removeTask(task);
		task=new MyAsyncTask(context) {
			@Override
			public void onPostExecute(WebResult result) {
				if(result.isSuccess()){
					fields=result.getContent().getRecords("Fields");
					tableList=result.getContent().getRecords("List");
					// The cached lists let a recreated screen skip this request, since
					// onEnterAnimationEnd only loads while fields is null.
					bundle.setResponseData("Fields", fields);
					bundle.setResponseData("List", tableList);
					refreshMyself();
				}else{
					result.handleException(context);
				}
			}
			
			@Override
			public WebResult doInBackground(Void... params) {
				return App.webClient.PropertyTenant_ReadDetail(this, vActionType, vPropertyID);
			}
		};
		task.setProgressDialog("正在加载数据！");
		task.execute();
	}
	
	private void save(){
		if(baseAdapter==null){
			return;
		}
		// When checkDatas returns false, the save stops before any request is made.
		if(baseAdapter.checkDatas()){
			final Record jsonDataRecord=new Record();
			baseAdapter.getCheckRecord(jsonDataRecord);
			removeTask(task);
			task=new MyAsyncTask(context) {
				@Override
				public void onPostExecute(WebResult result) {
					if(result.isSuccess()){
						DialogUtils.showToast(context, result.getErrorDesc());
						HashMap<String, Object> data=new HashMap<String, Object>();
						// Result code 1 with an empty map tells the previous screen the save
						// succeeded.
						setResult(1, data);
						back();
					}else{
						result.handleException(context);
					}
				}
				
				@Override
				public WebResult doInBackground(Void... params) {
					return App.webClient.PropertyTenant_SetEntity(task, vActionType, jsonDataRecord);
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
	 * Keeps RowBaseAdapter's behaviour unchanged and only passes the fragment, field list and data
	 * list given by refreshMyself to the base constructor.
	 */
	public static class MyBaseAdapter extends RowBaseAdapter{
		public MyBaseAdapter(MainFragment fragment,List<Record> listFields,List<Record> listDatas) {
			super(fragment, listFields,listDatas);
		}
	}
}
