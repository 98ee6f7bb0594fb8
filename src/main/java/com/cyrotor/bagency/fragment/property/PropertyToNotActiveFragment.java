/*
 * Shows an editable form for the "转潜房" action on a property and submits it. The field layout and
 * table rows are fetched after the enter animation ends, unless the bundle already holds them from
 * an earlier load, and are mirrored into the bundle's response data. MyBaseAdapter turns each
 * field into a row view inside the scroll view. The right title button validates the rows and
 * posts the collected record, returning code 100 on success. One task field holds the current load
 * or save request, and each new request removes the previous one.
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

public class PropertyToNotActiveFragment extends MainFragment {
	/**
	 * vActionType is sent with both web calls; vPropertyID only with the layout request.
	 */
	private String vActionType;
	private String vPropertyID;
	/**
	 * Request code 303 is passed with both values; no layout is supplied, so it is fetched later.
	 */
	public static MyStack.MyData newInstance(MainFragment fr,String vActionType, String vPropertyID) {
		HashMap<String, Object> maps = new HashMap<>();
		maps.put("vActionType", vActionType);
		maps.put("vPropertyID", vPropertyID);
		return newInstanceData(fr, 303, maps);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityCreated(int inAction, HashMap<String, Object> maps) {
		super.onActivityCreated(inAction, maps);
		vActionType = (String) maps.get("vActionType");
		vPropertyID = (String) maps.get("vPropertyID");
		// Null when the bundle holds no earlier response, which makes onEnterAnimationEnd load.
		fields = (List<Record>) bundle.getResponseData("Fields");
		tableList = (List<Record>) bundle.getResponseData("List");
		if (ifCreateView()) {
			setTitle("转潜房");
			setTitleLeftBtn(R.drawable.btn_back);
			setTitleRightBtn("保存");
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
	 * and appends one view per field, for example 3 fields give getView(0..2). Later calls only
	 * refresh, so rows are never duplicated.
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
		// Skips the request when fields came back from the bundle.
		if (fields == null) {
			loadData();
		}
	}

	private MyAsyncTask task;

	private void loadData() {
		// Cancels tracking of any earlier request so only this one is current.
		removeTask(task);
		task = new MyAsyncTask(context) {
			@Override
			public WebResult doInBackground(Void... params) {
				return App.webClient.Property_GetLayoutOfTranNotActive(this, vActionType,vPropertyID);
			}

			@Override
			public void onPostExecute(WebResult result) {
				if (result.isSuccess()) {
					fields = result.getContent().getRecords("Fields");
					tableList = result.getContent().getRecords("List");
					// Saved in the bundle so onActivityCreated can read them back after
					// recreation.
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
		// Saving needs a built adapter and passing checkDatas; otherwise nothing is sent.
		if (baseAdapter == null) {
			return;
		}
		if (!baseAdapter.checkDatas()) {
			return;
		}
		final Record jsonDataRecord = new Record();
		// The empty record is filled by getCheckRecord and becomes the request body.
		baseAdapter.getCheckRecord(jsonDataRecord);

		removeTask(task);
		task = new MyAsyncTask(context) {
			@Override
			public WebResult doInBackground(Void... params) {
				return App.webClient.Property_TranToNotActiveApply(task, vActionType, jsonDataRecord);
			}

			@Override
			public void onPostExecute(WebResult result) {
				if (result.isSuccess()) {
					// The success message comes from getErrorDesc; code 100 is set before going
					// back.
					DialogUtils.showToast(context, result.getErrorDesc());
					HashMap<String, Object> maps = new HashMap<String, Object>();
					setResult(100, maps);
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
