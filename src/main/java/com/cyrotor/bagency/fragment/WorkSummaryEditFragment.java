/*
 * Builds an edit form for one work summary from field definitions supplied by the server, either
 * for a new entry or for an existing one identified by vSumID. newInstance packs the action type,
 * title and id into the map that onActivityCreated reads back. Fields and List cached in the
 * bundle are reused; otherwise loadData fetches them after the enter animation and stores them in
 * the bundle. refreshMyself builds the rows through MyBaseAdapter. save validates them, posts the
 * collected Record and hands the response back to the caller. Loading and saving share the single
 * task field, and each new request hands the previous one to removeTask first.
 */
package com.cyrotor.bagency.fragment;

import android.view.View;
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

public class WorkSummaryEditFragment extends MainFragment {
	private String vActionType, vSumID;
	private List<Record> fields, tableList;

	private LinearLayout layoutContent;
	private MyAsyncTask task;
	private MyScrollView scrollView;
	private MyBaseAdapter baseAdapter;

	/**
	 * isNew picks the "New" or "Update" action, the title and one of two request codes; sumId is
	 * passed through unchanged, so it is null when the list screen creates a new entry.
	 */
	public static MyStack.MyData newInstance(MainFragment fragment, boolean isNew, String sumId) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("vActionType", isNew ? "New" : "Update");
		map.put("Title", isNew ? "新工作总结" : "工作总结修改");
		map.put("vSumID", sumId);
		return newInstanceData(fragment, isNew ? 1003 : 1002, map);
	}

	@Override
	public void onActivityCreated(int requestCode, HashMap<String, Object> map) {
		super.onActivityCreated(requestCode, map);
		vActionType = (String) map.get("vActionType");
		vSumID = (String) map.get("vSumID");
		// Both values are null until a load has stored them in the bundle, which lets a recreated
		// view rebuild the form without another request.
		fields = (List<Record>) bundle.getResponseData("Fields");
		tableList = (List<Record>) bundle.getResponseData("List");

		if (ifCreateView()) {
			setTitle((String) map.get("Title"));
			setTitleLeftBtn(R.drawable.btn_back);
			setTitleRightBtn("保存");
			initViews();
			refreshMyself();
		}
	}

	private void initViews() {
		layoutContent = addLinearLayoutParent(true);
		scrollView = (MyScrollView) layoutContent.getParent();
	}

	@Override
	protected void titleOnClick() {
		scrollView.scrollTo(0, 0);
	}

	@Override
	protected void titleOnDoubleClick() {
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

	private void refreshMyself() {
		// Null or empty fields means nothing has loaded yet; loadData calls this again once the
		// response arrives.
		if (MyUtils.isEmpty(fields))
			return;

		if (baseAdapter == null) {
			baseAdapter = new MyBaseAdapter(getFragment(), fields, tableList);
			// On a validation warning the offending row is scrolled to, focused, and the message
			// is shown as a toast anchored to the row's first child.
			baseAdapter.setWarn(new RowBaseAdapter.Warn() {
				@Override
				public void warn(Record record, String warnStr) {
					RowView rowView = baseAdapter.getRowViewInViewMap(record);
					scrollView.mScrollTo(0, rowView.getTop());
					rowView.focusMyself();
					DialogUtils.showToastByView(context, rowView.getChildAt(0), warnStr);
				}
			});

			// Rows go straight into the scroll view's LinearLayout instead of a ListView, so
			// getView is called once per field with no recycled view: five fields give five
			// children.
			int size = fields.size();
			for (int i = 0; i < size; i++) {
				View view = baseAdapter.getView(i, null, null);
				layoutContent.addView(view);
			}
		} else {
			// Later calls reuse the existing row views and only ask the adapter to refresh them.
			baseAdapter.refreshListViewAbsulote();
		}
	}

	public void onEnterAnimationEnd() {
		super.onEnterAnimationEnd();
		// fields is still null only when the bundle held no cached data, so reopening with a cache
		// skips the request.
		if (fields == null) {
			loadData();
		}
	}

	/** 加载数据 */
	private void loadData() {
		removeTask(task);
		task = new MyAsyncTask(context) {
			@Override
			public void onPostExecute(WebResult result) {
				if (result.isSuccess()) {
					fields = result.getContent().getRecords("Fields");
					tableList = result.getContent().getRecords("List");
					// Writing the results back to the bundle is what lets onActivityCreated
					// restore them later.
					bundle.setResponseData("Fields", fields);
					bundle.setResponseData("List", tableList);
					refreshMyself();
				} else {
					result.handleException(context);
				}
			}

			@Override
			public WebResult doInBackground(Void... params) {
				return App.webClient.EmployeeWorkSummary_ReadDetail(this, vActionType, vSumID);
			}
		};
		task.setProgressDialog("正在加载数据！");
		task.execute();
	}

	private void save() {
		if (baseAdapter == null)
			return;

		// Nothing is sent when checkDatas rejects the current input.
		if (!baseAdapter.checkDatas())
			return;

		final Record jsonDataRecord = new Record();
		// getCheckRecord fills the record passed to it, which is then sent along with vActionType.
		baseAdapter.getCheckRecord(jsonDataRecord);

		removeTask(task);
		task = new MyAsyncTask(context) {
			@Override
			public void onPostExecute(WebResult result) {
				if (result.isSuccess()) {
					DialogUtils.showToast(context, result.getErrorDesc());
					List<Record> contentList = result.getContentList();
					Record record = null;
					List<Record> list = null;
					// One returned record gives record = that record and list = null; three give
					// record = the first and list = all three.
					if (!MyUtils.isEmpty(contentList)) {
						record = contentList.get(0);
						if (contentList.size() > 1) {
							list = contentList;
						}
					}
					// Result code 1 returns the record under "_ItemData" and the list under
					// "_ItemList", either of which may be null.
					setResult(1, //
							new String[] { "_ItemData", "_ItemList" }, //
							new Object[] { record, list });
					back();
				} else {
					result.handleException(context);
				}
			}

			@Override
			public WebResult doInBackground(Void... params) {
				return App.webClient.EmployeeWorkSummary_SetEntity(task, vActionType, jsonDataRecord);
			}
		};
		task.setProgressDialog("正在保存中...");
		task.execute();
	}

	@Override
	public void onDestroy() {
		removeTask(task);
		super.onDestroy();
	}

	/**
	 * Thin subclass of RowBaseAdapter: all row building, checking and collecting is inherited, and
	 * only the fragment reference is kept.
	 */
	public static class MyBaseAdapter extends RowBaseAdapter {
		private MainFragment fragment;

		public MyBaseAdapter(MainFragment fragment, List<Record> fields, List<Record> tableList) {
			super(fragment, fields, tableList);
			this.fragment = fragment;
		}

	}

}
