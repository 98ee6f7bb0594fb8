/*
 * Shows a report form for one photo, built from a field layout the server returns for vActionType
 * and vPhotoID, and submits it from the title's right button. The layout is fetched once the enter
 * animation ends and is cached in the bundle as Fields and List. A RowBaseAdapter subclass turns
 * that layout into one row view per field. Saving validates the rows, collects them into a Record
 * and posts it, then returns result code 1 to the caller and goes back.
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

public class PropertyRealLook_ReportApplyFragment extends MainFragment {
	private String vActionType;
	private String vPhotoID;
	
	/**
	 * Stores both arguments under the names onActivityCreated reads back, with request code 1002.
	 */
	public static MyStack.MyData newInstance(MainFragment fragment,String vActionType,String vPhotoID) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("vActionType", vActionType);
		params.put("vPhotoID", vPhotoID);
		return newInstanceData(fragment, 1002, params);
	}

	//实现父类方法，获取上一个Activity/Fragment返回的信息
	@Override
	public void onActivityCreated(int requestCode, HashMap<String, Object> params) {
		super.onActivityCreated(requestCode, params);
		vActionType = (String)params.get("vActionType");
		vPhotoID = (String)params.get("vPhotoID");
		// Restores a layout cached by an earlier load, so a recreated view rebuilds its rows
		// without a new request; both stay null before the first load.
		fields = (List<Record>) bundle.getResponseData("Fields");
		tableList = (List<Record>) bundle.getResponseData("List");
		boolean is1st = ifCreateView();
		// Views are set up only when ifCreateView reports a fresh view; refreshMyself returns at
		// once while fields is still empty.
		if(is1st){
			setTitle("新举报");
			setTitleLeftBtn(R.drawable.btn_back);
			setTitleRightBtn("举报");
			initViews();
			refreshMyself();
		}
	}

	private LinearLayout layoutContent;
	private MyScrollView scrollView;

	private void initViews() {
		layoutContent = addLinearLayoutParent(true);
		scrollView = (MyScrollView) layoutContent.getParent();
	}

	//单击标题事件
	@Override
	protected void titleOnClick() {
		scrollView.scrollTo(0, 0);
	}

	//双击标题事件
	@Override
	protected void titleOnDoubleClick() {
		// Before any layout has loaded this retries the load; once the adapter exists it clears
		// the entered data instead.
		if (baseAdapter == null) {
			loadData();
		} else {
			baseAdapter.clearAllData();
		}
	}
	
	//顶部标题的右按钮被点击
	@Override
	protected void titleRightOnClick() {
		save();
	}

	private List<Record> fields;
	private List<Record> tableList;
	private MyBaseAdapter baseAdapter;

	private void refreshMyself() {
		if (MyUtils.isEmpty(fields)) {
			return;
		}
		if (baseAdapter == null) {
			//创建表单适配器
			baseAdapter = new MyBaseAdapter(getFragment(), fields, tableList);
			baseAdapter.setWarn(new RowBaseAdapter.Warn() {
				@Override
				public void warn(Record record,String msg) {
					// Scrolls to the row that raised the message, focuses it and shows the message
					// next to its first child.
					RowView rowView = baseAdapter.getRowViewInViewMap(record);
					scrollView.mScrollTo(0,rowView.getTop());
					rowView.focusMyself();
					DialogUtils.showToastByView(context, rowView.getChildAt(0),msg);
				}
			});
			// One row view per field, in field order, is added straight into the scrolling layout.
			int size = fields.size();
			for (int i = 0; i < size; i++) {
				layoutContent.addView(baseAdapter.getView(i, null, null));
			}
		} else {
			// Later calls keep the adapter and only refresh its rows.
			baseAdapter.refreshListViewAbsulote();
		}
	}

	@Override
	public void onEnterAnimationEnd() {
		super.onEnterAnimationEnd();
		// Loads only when nothing was restored from the bundle.
		if(fields == null){
			loadData();
		}
	}
	
	private MyAsyncTask task;
	private void loadData() {
		removeTask(task);
		task = new MyAsyncTask(context) {
			@Override
			public WebResult doInBackground(Void... params) {
				return App.webClient.PropertyRealLook_GetLayoutOfRealLookReport(this, vActionType,vPhotoID);
			}

			@Override
			public void onPostExecute(WebResult result) {
				if (result.isSuccess()) {
					fields = result.getContent().getRecords("Fields");
					tableList = result.getContent().getRecords("List");	
					// Cached before building rows so onActivityCreated can restore them.
					bundle.setResponseData("Fields", fields);
					bundle.setResponseData("List", tableList);
					refreshMyself();
				} else {
					result.handleException(context);
				}
			}
		};
		task.setProgressDialog("正在加载数据！");
		task.execute();
	}

	private void save(){
		if(baseAdapter == null){
			return;
		}
		// Nothing is sent unless checkDatas passes; getCheckRecord then copies the row values into
		// jsonDataRecord.
		if(baseAdapter.checkDatas()){ 
			final Record jsonDataRecord = new Record();
			baseAdapter.getCheckRecord(jsonDataRecord);
			removeTask(task);
            task = new MyAsyncTask(context) {
                @Override
                public WebResult doInBackground(Void... params) {
                	return App.webClient.PropertyRealLook_RealLookReportApply(task, vActionType,jsonDataRecord);
                }

                @Override
                public void onPostExecute(WebResult result) {
                    if (result.isSuccess()) {
                        // The server's description is shown, result code 1 is returned with an
                        // empty map, and the screen closes.
                        DialogUtils.showToast(context,result.getErrorDesc());
						HashMap<String,Object> params = new HashMap<String, Object>();
						setResult(1,params);
						back();
                    }else {
                        result.handleException(context);
                    }
                }

            };
            task.setProgressDialog("正在保存中...");
            task.execute();
		}
	}

	@Override
	public void onDestroy() {
		// Any running load or save task is handed to removeTask before the fragment is torn down.
		removeTask(task);
		super.onDestroy();
	}
	
	public static class MyBaseAdapter extends RowBaseAdapter{
		public MyBaseAdapter(MainFragment fragment, List<Record> fieldList,List<Record> list) {
			super(fragment, fieldList, list);
		}
	}

}
