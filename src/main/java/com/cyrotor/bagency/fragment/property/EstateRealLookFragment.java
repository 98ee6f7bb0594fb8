/*
 * Shows a form of rows built from server-sent field definitions for recording a property survey,
 * with required photos, and sends it back to the server. newInstance packs the action type and
 * estate ID, and onActivityCreated unpacks them together with any Fields and List already cached
 * in the bundle. If nothing was cached, onEnterAnimationEnd calls loadData, which stores the
 * response in the bundle and calls refreshMyself to build the rows. The save button calls save,
 * which checks photos, files and field values in turn before posting. On success it hands the
 * first returned record to the caller and goes back.
 */
package com.cyrotor.bagency.fragment.property;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.model.ImageDownLoader;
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

@SuppressWarnings("unused")
public class EstateRealLookFragment extends MainFragment {
	private LinearLayout layoutContent;
	private MyScrollView scrollView;
	private List<Record> fields;
	private List<Record> tableList;
	private MyBaseAdapter baseAdapter;
	private String vActionType;
	private String vEstateID;
	private MyAsyncTask task;
	
	/**
	 * The two strings travel in the map that onActivityCreated reads back, and 1002 is passed
	 * unchanged to newInstanceData.
	 */
	public static MyStack.MyData newInstance(MainFragment context, String vActionType, String vEstateID) {
		HashMap<String, Object> map = new HashMap<>();
		map.put("vActionType", vActionType);
		map.put("vEstateID", vEstateID);
		return newInstanceData(context, 1002, map);
	}
	
	@Override
	public void onActivityCreated(int action, HashMap<String, Object> map) {
		super.onActivityCreated(action, map);
		vActionType = (String) map.get("vActionType");
		vEstateID = (String) map.get("vEstateID");
		// Fields and List come from the bundle's cached response, so a recreated fragment rebuilds
		// its form without a new request; when Fields is null, onEnterAnimationEnd triggers
		// loadData.
		fields = (List<Record>) bundle.getResponseData("Fields");
		tableList = (List<Record>) bundle.getResponseData("List");
		if (ifCreateView()) {
			setTitle("楼盘实勘");
			setTitleLeftBtn(R.drawable.btn_back);
			setTitleRightBtn("保存");
			initViews();
			refreshMyself();
		}
	}
	
	private void initViews() {
		layoutContent = addLinearLayoutParent(true);
		// The content layout's parent is cast to MyScrollView, which the title click and the warn
		// callback use for scrolling.
		scrollView = (MyScrollView) layoutContent.getParent();
	}
	
	@Override
	protected void titleOnClick() {
		scrollView.scrollTo(0, 0);
	}
	
	@Override
	protected void titleOnDoubleClick() {
		// 清空已选中的
		if (baseAdapter == null) {
			// With no adapter yet, a double click on the title retries the load; once rows exist,
			// it clears the entered values instead.
			loadData();
		} else {
			baseAdapter.clearAllData();
		}
	}
	
	@Override
	protected void titleRightOnClick() {
		save();
	}
	
	private void refreshMyself() {
		// With no field definitions there is nothing to build. The first call creates the adapter
		// and appends one row view per field; later calls only refresh the existing rows, so views
		// and entered values are kept.
		if (MyUtils.isEmpty(fields)) {
			return;
		}
		if (baseAdapter == null) {
			baseAdapter = new MyBaseAdapter(this, fields, tableList);
			baseAdapter.setWarn(new RowBaseAdapter.Warn() {
				
				@Override
				public void warn(Record record, String warn) {
					// The warning scrolls to the offending row's top, focuses it, and shows the
					// message as a toast anchored to the row's first child.
					RowView rowView = baseAdapter.getRowViewInViewMap(record);
					scrollView.mScrollTo(0, rowView.getTop());
					rowView.focusMyself();
					DialogUtils.showToastByView(context, rowView.getChildAt(0), warn);
				}
			});
			// Row positions match field indexes, and each view is created fresh by passing null
			// for the convert view and parent.
			for (int i = 0, count = fields.size(); i < count; i++) {
				layoutContent.addView(baseAdapter.getView(i, null, null));
			}
		} else {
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
	
	private void loadData() {
		// The old task goes to removeTask before the field is replaced, so the fragment only holds
		// the newest request.
		removeTask(task);
		task = new MyAsyncTask(context) {
			
			@Override
			public void onPostExecute(WebResult result) {
				if (result.isSuccess()) {
					fields = result.getContent().getRecords("Fields");
					tableList = result.getContent().getRecords("List");
					// Caching the response in the bundle lets onActivityCreated rebuild from it
					// later.
					bundle.setResponseData("Fields", fields);
					bundle.setResponseData("List", tableList);
					refreshMyself();
				} else {
					result.handleException(context);
				}
			}
			
			@Override
			public WebResult doInBackground(Void... params) {
				return App.webClient.EstateRealLook_GetLayoutOfRealLook(this, vActionType, vEstateID);
			}
		};
		task.setProgressDialog("正在加载数据！");
		task.execute();
	}
	
	private void save() {
		if (baseAdapter == null) {
			return;
		}
		// The photo row is found by the field name Pics, which getRowView assigns to the row whose
		// dt is photo.
		Record photoItem = baseAdapter.getDataRecordByFieldName("Pics");
		List<Record> photos = null;
		if (photoItem != null) {
			photos = photoItem.getRecords("List");
		}
		// Save proceeds only when a non-empty photo list exists, the files pass checkFiles, and
		// checkDatas passes; any failure returns without sending a request.
		if (MyUtils.isEmpty(photos)) {
			baseAdapter.warn(photoItem, "您必须添加楼盘实勘照片！", -1);
			return;
		}
		if (!baseAdapter.checkFiles(photoItem, photos)) {
			return;
		}
		if (baseAdapter.checkDatas()) {
			// 完成保存
			Record jsonDataRecord = new Record();
			baseAdapter.getCheckRecord(jsonDataRecord);
			removeTask(task);
			// The photo list is copied to a final local so the anonymous task can capture it.
			final List<Record> photoFiles = photos;
			task = new MyAsyncTask(context) {
				
				@Override
				public void onPostExecute(WebResult result) {
					if (result.isSuccess()) {
						DialogUtils.showToast(context, result.getErrorDesc());
						List<Record> records = result.getContentList();
						Record itemResult = null;
						// Only the first returned record goes to the caller under _ItemData with
						// result code 1; an empty list sends null.
						if (!MyUtils.isEmpty(records)) {
							itemResult = records.get(0);
						}
						setResult(1, new String[] { "_ItemData" }, new Object[] { itemResult });
						back();
					} else {
						result.handleException(context);
					}
				}
				
				@Override
				public WebResult doInBackground(Void... params) {
					return App.webClient.EstateRealLook_SetEntity(task, vActionType, jsonDataRecord, photoFiles);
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
	
	public static class MyBaseAdapter extends RowBaseAdapter {
		private EstateRealLookFragment fragment;
		
		public MyBaseAdapter(EstateRealLookFragment context, List<Record> fields, List<Record> list) {
			super(context, fields, list);
			fragment = context;
		}
		
		@Override
		public void loadImage(ImageView imageView, Record record, int width, int height) {
			ImageDownLoader.loadImageWithPicasso(imageView, record.getField("ImagePath"), 0, 0, width, height, null);
		}
		
		@Override
		public String photoToLongClick_vParamName() {
			return "PhotoTypeEstate";
		}
		
		@Override
		public RowView getRowView(int position) {
			Record record = list.get(position);
			// Tagging the photo row's fd1 as Pics before the base class builds it is what lets
			// save look the row up by that name.
			if ("photo".equals(record.getField("dt"))) {
				record.setField("fd1", "Pics");
			}
			return super.getRowView(position);
		}
	}
}
