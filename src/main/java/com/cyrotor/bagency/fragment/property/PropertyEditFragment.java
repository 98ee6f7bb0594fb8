/*
 * Shows a form for creating or updating a property. The form is built row by row from a field
 * layout supplied by the server, and the filled-in values are posted back. newInstance packs the
 * action type and property ID into the stack data, or for the stepwise path the previous step's
 * layout, and onActivityCreated reads them back and renders any layout already cached in the
 * bundle. When nothing is cached, loadData fetches the layout once the enter animation ends. save
 * validates through MyBaseAdapter, submits the values and hands the returned records back to the
 * caller.
 */
package com.cyrotor.bagency.fragment.property;

import android.view.View;
import android.widget.LinearLayout;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.action.ActionItem;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment._CustomerInformFragment;
import com.cyrotor.bagency.rows.RowBaseAdapter;
import com.cyrotor.bagency.rows.RowTableView;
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

public class PropertyEditFragment extends MainFragment{
	/**
	 * Shared by loadData and save. Each removes the previous task before assigning a new one, and
	 * onDestroy removes whatever is still held.
	 */
	private MyAsyncTask task;
	private MyBaseAdapter baseAdapter;
	
	/**
	 * Stays null until the bundle cache or loadData supplies it. onEnterAnimationEnd uses that
	 * null to decide whether to load.
	 */
	private List<Record> fields;
	private List<Record> tableList;
	private String vActionType;
	private String vPropertyID;
	/**
	 * isInStep is true only when the stepwise newInstance stored "1". isEdit is true for any
	 * action type other than "New" and switches the long-press behaviour in MyBaseAdapter.
	 */
	private boolean isInStep, isEdit;
	
	private LinearLayout layoutContent;
	private MyScrollView scrollView;
	/**
	 * isNew 为 true 时新增(1003)，否则修改(1002)；<br/>
	 * 加载到的 fields 和 tableList 存在栈缓存中
	 */
	public static MyStack.MyData newInstance(MainFragment mFragment, boolean isNew, String vPropertyID){
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("vActionType", isNew?"New":"Update");
		data.put("vPropertyID", vPropertyID);
		return newInstanceData(mFragment, isNew?1003:1002, data);
	}
	
	/**
	 * 分步新增：传入上一步返回的 fields 和 tableList，vActionType 为"New"<br/>
	 */
	public static MyStack.MyData newInstance(MainFragment mFragment, List<Record> fields, List<Record> tableList){
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("vActionType", "New");
		data.put("isInStep", "1"); // 为分步新增 

		// The previous step's layout goes straight into this page's response cache, so
		// onActivityCreated finds non-null fields and no load request is made. The caller's data
		// is linked through setCacheRequestResponse, and save reads it back with
		// getCacheRequestResponse.
		MyStack.MyData myData = newInstanceData(mFragment, 1003, data);
		myData.setResponseData("Fields", fields);
		myData.setResponseData("List", tableList);
		setCacheRequestResponse(mFragment.getMyData(), myData);
		return myData;
	}
	
	@Override
	public void onActivityCreated(int requestCode,
			HashMap<String, Object> parsmsData) {
		super.onActivityCreated(requestCode, parsmsData);
		// Compared with equals instead of cast, so a missing key simply means not in step.
		isInStep = "1".equals(parsmsData.get("isInStep"));
		vActionType = (String)parsmsData.get("vActionType");
		vPropertyID = (String)parsmsData.get("vPropertyID");
		// Read from the bundle rather than from the parameters. Both are null on a first plain
		// open and filled once a layout has been cached.
		fields = (List<Record>)bundle.getResponseData("Fields");
		tableList = (List<Record>)bundle.getResponseData("List"); 
		
		// Title and views are set up only when ifCreateView returns true. The fields above are
		// restored either way.
		if(ifCreateView()){
			if("New".equals(vActionType)){
				setTitle("房源新增"); 
				isEdit = false;
			}else{
				setTitle("房源修改");
				isEdit = true;
			}
			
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
		// Before any layout exists, a double tap retries the load. Afterwards it asks the adapter
		// to clear every entry.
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
		
		// The first call creates one row view per field and appends it to the scroll content.
		// Later calls only refresh the existing adapter, so row views are not rebuilt.
		if(baseAdapter==null){
			baseAdapter = new MyBaseAdapter(this, fields, tableList);
			// When a record fails validation, its row is scrolled to the top and focused, and the
			// message is shown beside the row's first child.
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
		removeTask(task);
		task = new MyAsyncTask(context) {
			@Override
			public void onPostExecute(WebResult result) {
				if(result.isSuccess()){
					fields = result.getContent().getRecords("Fields");
					tableList = result.getContent().getRecords("List");
					
					// Cached so that a recreated page renders in onActivityCreated without
					// fetching again.
					bundle.setResponseData("Fields", fields);
					bundle.setResponseData("List", tableList);
					
					refreshMyself();
				}else{
					result.handleException(context);
				}
			}
			
			@Override
			public WebResult doInBackground(Void... params) {
				return  App.webClient.Property_ReadDetail(this, vActionType, vPropertyID);
			}
		};
		task.setProgressDialog("正在加载数据！");
		task.execute();
	}
	
	private void toInform(final RowTableView rtv, final Record mRecord, final Record records, Record dataRecord, int position){
		setMyTag(baseAdapter);
		toFragment(_CustomerInformFragment.class, _CustomerInformFragment.newInstance(getFragment(), vPropertyID, records, dataRecord, mRecord));
	}
	
	private void save(){
		// Ignored until the form has been built.
		if(baseAdapter==null) return;
		
		// Values are gathered into a fresh Record and sent only when checkDatas passes.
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
						List<Record> itemList = null;
						// Example: three returned records give the first as _ItemData and all
						// three as _ItemList. One record gives _ItemList null. An empty list
						// leaves both null.
						if(!MyUtils.isEmpty(list)){
							itemData = list.get(0);
							if(list.size()>1) itemList = list;// 不为空且len>1
						}
						
						// 分步新增
						if(isInStep){ 
							// 合并请求跟响应
							com.alvafen.buildin.MyRequestResponse requestData = getCacheRequestResponse(bundle);

							// In the stepwise case, the request/response pair cached by the
							// earlier step is passed to changeMyRequestResponse before the result
							// is set, and backAndStopPrev replaces back.
							changeMyRequestResponse(bundle, requestData);
							setResult(1, new String[]{"_ItemData", "_ItemList"}, new Object[]{itemData, itemList});
							backAndStopPrev();
						}else{ 
							// 返回到Item的调用面
							setResult(1, new String[]{"_ItemData", "_ItemList"}, new Object[]{itemData, itemList});
						
							back();
						}
					}else{
						result.handleException(context);
					}
				}
				
				@Override
				public WebResult doInBackground(Void... params) {
					return App.webClient.Property_SetEntity(task, vActionType, jsonDataRecord);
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
	 * Keeps the owning fragment so the long-press handler can read isEdit and reach its private
	 * toInform.
	 */
	public static class MyBaseAdapter extends RowBaseAdapter {
		private PropertyEditFragment fragment;
		
		public MyBaseAdapter(PropertyEditFragment fragment, List<Record> listDatas, List<Record> tableList) {
			super(fragment, listDatas, tableList);
			this.fragment = fragment;
		}
		
		@Override
		public void toTableLongClick(final RowTableView rowTableView, View v, final Record dataRecord, final Record records, final int position) {
			// In new mode, the base adapter's long-press handling applies unchanged.
			if(!fragment.isEdit){ 
				super.toTableLongClick(rowTableView, v, dataRecord, records, position);
				return;
			}

			final List<Record> rows = records.getRecords("Rows");
			// A position beyond the table's Rows list does nothing.
			if(rows.size()>position){
				final Record mRecord = rows.get(position);
				// A row flagged _IsNew is removed directly. Any other row gets a quick-action menu
				// with Inform, plus Delete only when the table record has ShowDelMenu set.
				if(mRecord.isYes("_IsNew")){
					rowTableView.toDelRow(v, position);
				}else{
					List<ActionItem> items = new ArrayList<ActionItem>();
					items.add(ActionItem.Item_Inform);
					if(records.isYes("ShowDelMenu")) items.add(ActionItem.Item_Del);

					showQuickActionForButton(v, items, new ActionItem.OnActionItemClickListener() {
						@Override
						public void onItemClick(int actionID) {
							// actionID 0 deletes the row in the table view, and 301 opens
							// _CustomerInformFragment through the owning fragment.
							if(actionID==0){
								rowTableView.delRow(position);
							}else if(actionID==301){
								fragment.toInform(rowTableView, dataRecord, records, mRecord, position);
							}
						}
					});
				}
			}
			
		}
	}
	
}
