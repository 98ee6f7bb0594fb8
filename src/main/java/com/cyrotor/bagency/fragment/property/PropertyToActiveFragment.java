/*
 * Shows an editable form for activating a property and submits it. The field layout and table rows
 * either come from the caller through the step-style newInstance or are fetched once the enter
 * animation ends. The lists are kept in fields and mirrored into the bundle's response data, which
 * onActivityCreated reads back, so a restored screen does not fetch again. MyBaseAdapter builds
 * one row view per field inside the scroll view, and the right title button validates and posts
 * the collected record. The single task field holds whichever load or save request is current.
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

public class PropertyToActiveFragment extends MainFragment {
	/**
	 * vActionType goes to both web calls, vPropertyID only to the layout request, and isInStep
	 * picks how save leaves the screen.
	 */
	private String vActionType;
	private String vPropertyID;
	private boolean isInStep;

	/**
	 * No layout is preset here, so fields stay null and onEnterAnimationEnd requests it from the
	 * web client.
	 */
	public static MyStack.MyData newInstance(MainFragment fr, String vActionType, String vPropertyID) {
		HashMap<String, Object> maps = new HashMap<>();
		maps.put("vActionType", vActionType);
		maps.put("vPropertyID", vPropertyID);
		return newInstanceData(fr, 303, maps);
	}

	/**
	 * Here the layout and rows are stored on the new MyData up front, so onActivityCreated finds
	 * them and no load runs; vPropertyID is never put in the map and reads back as null.
	 */
	public static MyStack.MyData newInstance(MainFragment fr, String vActionType, List<Record> fields, List<Record> tableList) {
		HashMap<String, Object> maps = new HashMap<>();
		maps.put("vActionType", vActionType);
		maps.put("isInStep", "1");
		MyStack.MyData r = MainFragment.newInstanceData(fr, 303, maps);
		r.setResponseData("Fields", fields);
		r.setResponseData("List", tableList);
		// The caller's data is cached against r; save reads it back through
		// getCacheRequestResponse(bundle) when isInStep is set.
		setCacheRequestResponse(fr.getMyData(), r);
		return r;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityCreated(int inAction, HashMap<String, Object> maps) {
		super.onActivityCreated(inAction, maps);
		// Only the exact string "1" counts; a missing key gives false without a null dereference.
		isInStep = "1".equals(maps.get("isInStep"));
		vActionType = (String) maps.get("vActionType");
		vPropertyID = (String) maps.get("vPropertyID");
		// Both casts yield null when nothing was stored, and that null is what later triggers
		// loadData.
		fields = (List<Record>) bundle.getResponseData("Fields");
		tableList = (List<Record>) bundle.getResponseData("List");
		if (ifCreateView()) {
			setTitle("激活");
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
		// With no adapter yet, meaning the layout never arrived or was empty, a double tap retries
		// the load; otherwise it calls clearAllData on the existing adapter.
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
	 * Returns early while MyUtils.isEmpty reports fields empty. The first real call creates the
	 * adapter and appends one view per field in order, for example 5 fields give getView(0) to
	 * getView(4). Later calls only call refreshListViewAbsulote, so rows are never added twice.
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
					// A warning scrolls its row to the top, focuses it and anchors the toast to
					// the row's first child.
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
		// Loads only when nothing was passed in or restored from the bundle.
		if (fields == null) {
			loadData();
		}
	}

	private MyAsyncTask task;

	private void loadData() {
		// Removing the previous task first keeps a single request tracked in task.
		removeTask(task);
		task = new MyAsyncTask(context) {
			@Override
			public WebResult doInBackground(Void... params) {
				return App.webClient.Property_GetLayoutOfTranActive(this, vActionType, vPropertyID);
			}

			@Override
			public void onPostExecute(WebResult result) {
				if (result.isSuccess()) {
					fields = result.getContent().getRecords("Fields");
					tableList = result.getContent().getRecords("List");
					// Stored in the bundle as well so a recreated fragment reads them in
					// onActivityCreated.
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
		// Nothing to submit until the layout has been built; a failed checkDatas also stops here.
		if (baseAdapter == null) {
			return;
		}
		if (!baseAdapter.checkDatas()) {
			return;
		}
		final Record jsonDataRecord = new Record();
		// getCheckRecord fills the empty record that becomes the request body.
		baseAdapter.getCheckRecord(jsonDataRecord);

		removeTask(task);
		task = new MyAsyncTask(context) {
			@Override
			public WebResult doInBackground(Void... params) {
				return App.webClient.Property_TranToActiveApply(task, vActionType, jsonDataRecord);
			}

			@Override
			public void onPostExecute(WebResult result) {
				if (result.isSuccess()) {
					// On success the server's message is carried in getErrorDesc and shown as a
					// toast.
					DialogUtils.showToast(context, result.getErrorDesc());
					HashMap<String, Object> maps = new HashMap<String, Object>();
					// In step mode the bundle's request/response is swapped for the cached one,
					// code 200 is returned and backAndStopPrev is used; otherwise code 100 and a
					// plain back.
					if (isInStep) {
						changeMyRequestResponse(bundle, getCacheRequestResponse(bundle));
						setResult(200, maps);
						backAndStopPrev();
					} else {
						setResult(100, maps);
						back();
					}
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
		// Removes the running request before the base teardown.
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
