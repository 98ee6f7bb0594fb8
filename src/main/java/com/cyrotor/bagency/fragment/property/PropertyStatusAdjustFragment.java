/*
 * Screen for submitting a property status adjustment: it shows a form defined by the server for
 * one property and sends the checked values back as an Update action. Layout fields and row data
 * are read from the bundle cache on recreation, or fetched by loadData after the enter animation
 * when none are cached, then stored in the bundle. refreshMyself turns them into one row view per
 * field through MyBaseAdapter on the first call, and only refreshes the adapter after that. save
 * runs the adapter's checks, collects the values into a record and submits them. The result code
 * it returns depends on whether the screen was opened from a list.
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
import com.alvafen.utils.NumberUtils;
import com.alvafen.views.MyScrollView;

import java.util.HashMap;
import java.util.List;

public class PropertyStatusAdjustFragment extends MainFragment{
	/**从前一个页面中传过来的数据**/
	private String vActionType,vPropertyID;
	private int fromList;
	/**Adapter的数据集**/
	private List<Record> fields,tableList;
	
	private MyBaseAdapter baseAdapter;
	private LinearLayout layoutContent;
	private MyScrollView scrollView;
	private MyAsyncTask task;
	/**
	 * The action type is always "Update"; the boolean is stored as "1" or "0" because
	 * onActivityCreated reads the value back as a String.
	 */
	public static MyStack.MyData newInstance(MainFragment fragment,boolean fromList,String PropertyID){
		HashMap<String, Object> data=new HashMap<String, Object>();
		data.put("vActionType", "Update");
		data.put("vPropertyID", PropertyID);
		data.put("fromList", fromList?"1":"0");
		return newInstanceData(fragment, 1002, data);
	}
	@Override
	public void onActivityCreated(int requestCode,
			HashMap<String, Object> data) {
		super.onActivityCreated(requestCode, data);
		vActionType=(String) data.get("vActionType");
		vPropertyID=(String) data.get("vPropertyID");
		// For example, newInstance(f, true, id) stores "1", which parses to 1 here and later gives
		// result code 100.
		fromList = NumberUtils.parseToInt((String) data.get("fromList"));
		fields=(List<Record>) bundle.getResponseData("Fields");
		tableList=(List<Record>) bundle.getResponseData("List");
		if(ifCreateView()){
			setTitle("房源交易调整");
			setTitleLeftBtn(R.drawable.btn_back);
			setTitleRightBtn("提交");
			initViews();
			refreshMyself();
		}
	}
	
	private void initViews(){
		layoutContent=addLinearLayoutParent(true);
		// Its parent is the scroll view that scroll-to-top and the warning callback use.
		scrollView=(MyScrollView) layoutContent.getParent();
	}
	
	@Override
	protected void titleOnClick() {
		scrollView.scrollTo(0, 0);
	}
	@Override
	protected void titleOnDoubleClick() {
		// With no adapter, no form has been built yet, so a double tap retries the load instead of
		// clearing values.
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
		// Rows are added once; when data arrives again, the existing rows are refreshed rather
		// than appended a second time.
		if(baseAdapter==null){
			baseAdapter=new MyBaseAdapter(this,fields,tableList);
			baseAdapter.setWarn(new RowBaseAdapter.Warn() {
				@Override
				public void warn(Record dataRecord, String message) {
					// Brings the failing row into view, focuses it and anchors the message to its
					// first child.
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
					// Caching here lets onActivityCreated rebuild the rows on recreation, and
					// onEnterAnimationEnd then skips the request because fields is no longer null.
					bundle.setResponseData("Fields", fields);
					bundle.setResponseData("List", tableList);
					refreshMyself();
				}else{
					result.handleException(context);
				}
			}
			
			@Override
			public WebResult doInBackground(Void... params) {
				return App.webClient.Property_GetLayoutOfActiveStatusAdjust(this, vActionType, vPropertyID);
			}
		};
		task.setProgressDialog("正在加载数据！");
		task.execute();
	}
	
	private void save(){
		if(baseAdapter==null){
			return;
		}
		// When checkDatas returns false, nothing is sent.
		if(baseAdapter.checkDatas()){
			final Record jsonDataRecord=new Record();
			// getCheckRecord fills the empty record with the form values that the request sends.
			baseAdapter.getCheckRecord(jsonDataRecord);
			removeTask(task);
			task=new MyAsyncTask(context) {
				@Override
				public void onPostExecute(WebResult result) {
					if(result.isSuccess()){
						DialogUtils.showToast(context, result.getErrorDesc());
						HashMap<String, Object> data=new HashMap<String, Object>();
						// Callers that opened this screen from a list get 100 instead of 1; for
						// example, fromList 0 returns 1.
						setResult(fromList>0?100:1, data);
						back();
					}else{
						result.handleException(context);
					}
				}
				
				@Override
				public WebResult doInBackground(Void... params) {
					return App.webClient.Property_PropertyStatusAdjustApply(this, vActionType, jsonDataRecord);
				}
			};
			task.setProgressDialog("正在保存中...");
			task.execute();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			HashMap<String, Object> data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onDestroy() {
		removeTask(task);
		super.onDestroy();
	}
	
	public static class MyBaseAdapter extends RowBaseAdapter{
		private PropertyStatusAdjustFragment fragment;
		public MyBaseAdapter(PropertyStatusAdjustFragment fragment,List<Record> listFields,List<Record> listDatas) {
			super(fragment, listFields,listDatas);
			this.fragment=fragment;
		}
		
	}
}
