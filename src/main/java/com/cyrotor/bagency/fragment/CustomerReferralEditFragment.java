/*
 * Builds the form for a new referral. Field definitions and table rows come from
 * CustomerReferral_ReadDetail for the given action type and owner row, are cached in the fragment
 * bundle, and are drawn as one row view per field by MyBaseAdapter into a scrolling layout. Saving
 * validates through the adapter and sends the collected record with CustomerReferral_Referral. On
 * success it returns result 1 with the first returned record under "_ItemData", then goes back.
 * Before each new load or save, the held task is passed to removeTask, and onDestroy does the
 * same.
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

public class CustomerReferralEditFragment extends MainFragment {
	private LinearLayout layoutContent;
	private MyScrollView scrollView;
	
	private String vActionType, vOwnerRowID;
	private List<Record> fields, tableList;
	
	public static MyStack.MyData newInstance(MainFragment father, String vActionType, String vOwnerRowID){
		HashMap<String, Object> bundle = new HashMap<String, Object>();
		bundle.put("vActionType", vActionType);
		bundle.put("vOwnerRowID", vOwnerRowID);
		// The caller's action type and owner row ID travel in the bundle and are read back in
		// onActivityCreated.
		return newInstanceData(father, 1002, bundle);
	}
	
	@Override
	public void onActivityCreated(int bundleNumber, HashMap<String, Object> bundle) {
		super.onActivityCreated(bundleNumber, bundle);

		vActionType = (String)bundle.get("vActionType");
		vOwnerRowID = (String)bundle.get("vOwnerRowID");
		// Cached response data restores fields and list without a new request when loadData stored
		// them earlier. If nothing was cached, fields stays null and onEnterAnimationEnd starts
		// the load.
		fields = (List<Record>)this.bundle.getResponseData("Fields");
		tableList = (List<Record>)this.bundle.getResponseData("List");
		
		if(ifCreateView()){
			setTitle("新转介");
			setTitleLeftBtn(R.drawable.btn_back);
			setTitleRightBtn("保存");
			
			initViews();
			refreshMyself();
		}
	}

	private void initViews() {
		layoutContent = addLinearLayoutParent(true);
		// The cast relies on addLinearLayoutParent(true) placing layoutContent directly inside a
		// MyScrollView; titleOnClick and the warn callback scroll this view.
		scrollView = (MyScrollView)layoutContent.getParent();
	}
	
	@Override
	protected void titleOnClick() {
		scrollView.scrollTo(0, 0);
	}
	
	@Override
	protected void titleOnDoubleClick() {
		// A double tap on the title loads the data if the form was never built, and otherwise
		// clears its values through clearAllData.
		if(baseAdapter == null){
			loadData();
		}else{
			baseAdapter.clearAllData();
		}
	}

	@Override
	protected void titleRightOnClick() {
		save();
	}
	
	private MyBaseAdapter baseAdapter;
	private void refreshMyself() {
		// Nothing is drawn while fields is null or empty; loadData calls this method again once
		// the response arrives.
		if(MyUtils.isEmpty(fields)){
			return;
		}

		// The first call creates the adapter and adds one row view for each field position. Later
		// calls only refresh the existing views, so rows are never appended twice.
		if(baseAdapter == null){
			baseAdapter = new MyBaseAdapter(getFragment(), fields, tableList);
			baseAdapter.setWarn(new RowBaseAdapter.Warn() {
				@Override
				public void warn(Record record, String fieldName) {
					RowView rowView = baseAdapter.getRowViewInViewMap(record);
					scrollView.mScrollTo(0, rowView.getTop());
					rowView.focusMyself();
					DialogUtils.showToastByView(context, rowView.getChildAt(0), fieldName);
				}
			});
			int size = fields.size();
			for(int i = 0; i < size; i++){
				layoutContent.addView(baseAdapter.getView(i, null, null));
			}
		}else{
			baseAdapter.refreshListViewAbsulote();
		}
	}
	
	@Override
	public void onEnterAnimationEnd() {
		super.onEnterAnimationEnd();
		if(fields == null){
			loadData();
		}
	}
	
	private MyAsyncTask task;
	private void loadData(){
		removeTask(task);
		task = new MyAsyncTask(context) {
			@Override
			public void onPostExecute(WebResult result) {
				if(result.isSuccess()){
					Record content = result.getContent();
					fields = content.getRecords("Fields");
					tableList = content.getRecords("List");
					// Storing the results in the bundle lets onActivityCreated recover them
					// without another request.
					CustomerReferralEditFragment.this.bundle.setResponseData("Fields", fields);
					CustomerReferralEditFragment.this.bundle.setResponseData("List", tableList);
					refreshMyself();
				}else{
					result.handleException(context);
				}
			}
			
			@Override
			public WebResult doInBackground(Void... params) {
				return App.webClient.CustomerReferral_ReadDetail(this, vActionType, vOwnerRowID);
			}
		};
		task.setProgressDialog("正在加载数据！");
		task.execute();
	}
	
	private void save(){
		if(baseAdapter == null){
			return;
		}

		// Nothing is sent unless checkDatas passes; getCheckRecord then fills jsonDataRecord with
		// the form's values.
		if (baseAdapter.checkDatas()) {
			final Record jsonDataRecord = new Record();
			baseAdapter.getCheckRecord(jsonDataRecord);
			
			removeTask(task);
			task = new MyAsyncTask(context) {
				@Override
				public void onPostExecute(WebResult result) {
					if(result.isSuccess()){
						DialogUtils.showToast(context, result.getErrorDesc());
						
						List<Record> contentList = result.getContentList();
						// A null or empty content list yields null as _ItemData; otherwise only
						// the first record goes back to the caller.
						Record data = MyUtils.isEmpty(contentList) ? null : contentList.get(0);
						setResult(1, new String[]{"_ItemData"}, new Object[]{data});
						back();
					}else{
						result.handleException(context);
					}
				}
				
				@Override
				public WebResult doInBackground(Void... params) {
					return App.webClient.CustomerReferral_Referral(task, vActionType, jsonDataRecord);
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
	
	/** 表单行适配器 */
	public static class MyBaseAdapter extends RowBaseAdapter{
		public MyBaseAdapter(MainFragment father, List<Record> fields, List<Record> tableList) {
			super(father, fields, tableList);
		}
	}
}
