/*
 * Shows an editable form for assigning properties under a given action type and submits it. The
 * field layout and table rows are fetched after the enter animation ends, unless the bundle
 * already holds them, and are mirrored into the bundle's response data. MyBaseAdapter renders each
 * field as a row view inside the scroll view. The right title button validates the rows and posts
 * the collected record, returning code 1 on success. One task field holds the current load or save
 * request, and each new request removes the previous one.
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

public class PropertyTranFragment extends MainFragment {
	/**
	 * The only launch argument; sent with both the layout and the submit call.
	 */
	private String vActionType;
	/**
	 * Unlike the activation screens this passes request code 0 and no property ID.
	 */
	public static MyStack.MyData newInstance(MainFragment fr, String vActionType) {
		HashMap<String, Object> maps = new HashMap<>();
		maps.put("vActionType", vActionType);
		return newInstanceData(fr, 0, maps);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityCreated(int inAction, HashMap<String, Object> maps) {
		super.onActivityCreated(inAction, maps);
		vActionType = (String) maps.get("vActionType");
		// Null when the bundle holds no earlier response, which makes onEnterAnimationEnd load.
		fields = (List<Record>) bundle.getResponseData("Fields");
		tableList = (List<Record>) bundle.getResponseData("List");
		if (ifCreateView()) {
			setTitle("房源指派");
			setTitleLeftBtn(R.drawable.btn_back);
			setTitleRightBtn("指派");
			initViews();
			refreshMyself();
		}
	}

	private MyBaseAdapter baseAdapter;
	private MyScrollView scrollView;
	private LinearLayout layoutContent;

	private void initViews() {
		layoutContent = addLinearLayoutParent(true);
		// The cast assumes the layout's direct parent is a MyScrollView; any other parent throws
		// ClassCastException.
		scrollView = (MyScrollView) layoutContent.getParent();
	}

	@Override
	protected void titleOnClick() {
		scrollView.scrollTo(0, 0);
	}

	@Override
	protected void titleOnDoubleClick() {
		// A double tap retries loading when no adapter exists yet, otherwise it calls clearAllData
		// on the adapter.
		if (baseAdapter == null) {
			loadData();
		} else {
			baseAdapter.clearAllData();
		}
	}

	@Override
	protected void titleRightOnClick() {
		save();
	}

	private List<Record> fields;
	private List<Record> tableList;

	/**
	 * Returns early while MyUtils.isEmpty reports fields empty. The first call builds the adapter
	 * and adds one view per field in order; later calls only refresh, so rows are added once.
	 */
	private void refreshMyself() {
		if (MyUtils.isEmpty(fields)) {
			return;
		}
		if (baseAdapter == null) {
			baseAdapter = new MyBaseAdapter(getFragment(), fields, tableList);
			baseAdapter.setWarn(new RowBaseAdapter.Warn() {
				@Override
				public void warn(Record col, String msg) {
					// A warning scrolls to its row, focuses it and anchors the toast to the row's
					// first child.
					RowView row = baseAdapter.getRowViewInViewMap(col);
					scrollView.mScrollTo(0, row.getTop());
					row.focusMyself();
					DialogUtils.showToastByView(context, row.getChildAt(0), msg);
				}
			});
			int sum = fields.size();
			for (int m = 0; m < sum; m++) {
				layoutContent.addView(baseAdapter.getView(m, null, null));
			}
		} else {
			baseAdapter.refreshListViewAbsulote();
		}

	}

	@Override
	public void onEnterAnimationEnd() {
		super.onEnterAnimationEnd();
		// Only loads when no layout was restored from the bundle.
		if (fields == null) {
			loadData();
		}
	}

	private MyAsyncTask task;

	private void loadData() {
		// Removes any earlier request so task tracks just this one.
		removeTask(task);
		task = new MyAsyncTask(context) {
			@Override
			public WebResult doInBackground(Void... params) {
				return App.webClient.Property_GetLayoutOfTran(this, vActionType);
			}

			@Override
			public void onPostExecute(WebResult result) {
				if (result.isSuccess()) {
					fields = result.getContent().getRecords("Fields");
					tableList = result.getContent().getRecords("List");
					// Kept in the bundle so onActivityCreated can read them back after recreation.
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

	private void save() {
		// No request is made before the adapter exists or while checkDatas fails.
		if (baseAdapter == null) {
			return;
		}
		if (!baseAdapter.checkDatas()) {
			return;
		}
		final Record jsonDataRecord = new Record();
		// getCheckRecord fills the empty record sent as the request body.
		baseAdapter.getCheckRecord(jsonDataRecord);

		removeTask(task);
		task = new MyAsyncTask(context) {
			@Override
			public WebResult doInBackground(Void... params) {
				return App.webClient.Property_PropertyTran(task, vActionType, jsonDataRecord);
			}

			@Override
			public void onPostExecute(WebResult result) {
				if (result.isSuccess()) {
					// Prefers the content string as the toast text; when it is empty the
					// getErrorDesc message is shown instead.
					if(MyUtils.isEmpty(result.getContentStr())){
						DialogUtils.showToast(context, result.getErrorDesc());
					}else{
						DialogUtils.showToast(context, result.getContentStr());
					}
				
					HashMap<String, Object> maps = new HashMap<String, Object>();
					// Code 1 is returned to the caller before going back.
					setResult(1, maps);
					back();
				} else {
					result.handleException(context);
				}
			}

		};
		task.setProgressDialog("正在保存中...");
		task.execute();
	}

	@Override
	public void onDestroy() {
		// Removes the pending request before the base teardown.
		removeTask(task);
		super.onDestroy();
	}

	/**
	 * Adds nothing to RowBaseAdapter; it gives this screen its own adapter type.
	 */
	public static class MyBaseAdapter extends RowBaseAdapter {
		public MyBaseAdapter(MainFragment context, List<Record> fields, List<Record> datas) {
			super(context, fields, datas);
		}
	}
}
