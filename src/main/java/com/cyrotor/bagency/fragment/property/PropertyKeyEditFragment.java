/*
 * Edit form for a property's key record, built from field descriptors ("Fields") and table data
 * ("List") that PropertyKey_ReadDetail returns for the given action type and property ID. The
 * loaded lists are stored in the bundle's response data, so onActivityCreated can rebuild the form
 * without a new request. loadData runs only when fields is still null after the enter animation.
 * refreshMyself creates the adapter once and adds one row view per field into a scrolling linear
 * layout. Saving validates the rows, collects them into a Record, sends it through
 * PropertyKey_SetEntity, then sets result 1 and goes back.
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

public class PropertyKeyEditFragment extends MainFragment {

	/**
	 * Both values come from the newInstance parameters and are sent with the read request and the
	 * save request.
	 */
	private String vActionType, vPropertyID;
	private List<Record> fields, tableList;

	public static MyStack.MyData newInstance(MainFragment form, String vActionType,
			String vPropertyID) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("vActionType", vActionType);
		params.put("vPropertyID", vPropertyID);
		return newInstanceData(form, 300, params);
	}

	@Override
	public void onActivityCreated(int formType, HashMap<String, Object> params) {
		super.onActivityCreated(formType, params);

		this.vActionType = (String) params.get("vActionType");
		this.vPropertyID = (String) params.get("vPropertyID");

		// These hold cached response data from an earlier load and are null on first open, which
		// makes onEnterAnimationEnd fetch them.
		this.fields = (List<Record>) bundle.getResponseData("Fields");
		this.tableList = (List<Record>) bundle.getResponseData("List");
		if (ifCreateView()) {
			setTitle("新收钥");
			setTitleLeftBtn(R.drawable.btn_back);
			setTitleRightBtn("保存");

			initViews();
			refreshMyself();
		}
	}

	private LinearLayout layoutContent;
	private MyScrollView scrollView;

	private void initViews() {
		this.layoutContent = addLinearLayoutParent(true);
		// The content's parent is cast to MyScrollView so that tapping the title can scroll to the
		// top and validation warnings can scroll to a row.
		this.scrollView = (MyScrollView) layoutContent.getParent();
	}

	@Override
	protected void titleOnClick() {
		scrollView.scrollTo(0, 0);
	}

	@Override
	protected void titleOnDoubleClick() {
		// If the form has never been built, a double tap on the title loads it. Otherwise the
		// double tap only clears the adapter's data and sends no request.
		if (baseAdapter == null)
			loadData();
		else
			baseAdapter.clearAllData();
	}

	@Override
	protected void titleRightOnClick() {
		save();
	}

	private MyBaseAdapter baseAdapter;

	private void refreshMyself() {
		// Nothing is built while fields is null or empty. loadData calls this method again when
		// the response arrives.
		if (MyUtils.isEmpty(fields))
			return;

		if (baseAdapter == null) {
			baseAdapter = new MyBaseAdapter(getFragment(), fields, tableList);
			// When a row fails validation, the form scrolls to that row's top, focuses the row and
			// shows the message as a toast anchored on its first child.
			baseAdapter.setWarn(new RowBaseAdapter.Warn() {
				@Override
				public void warn(Record warnField, String msg) {
					RowView rowView = baseAdapter
							.getRowViewInViewMap(warnField);
					scrollView.mScrollTo(0, rowView.getTop());
					rowView.focusMyself();
					DialogUtils.showToastByView(context, rowView.getChildAt(0),
							msg);
				}
			});
			// Row views are added directly rather than through a ListView, so the whole form
			// scrolls inside one scroll view. Each getView call passes a null convertView, so
			// every field gets a fresh view.
			int count = fields.size();
			for (int i = 0; i < count; i++) {
				layoutContent.addView(baseAdapter.getView(i, null, null));
			}
		} else
			baseAdapter.refreshListViewAbsulote();
	}

	@Override
	public void onEnterAnimationEnd() {
		super.onEnterAnimationEnd();
		if (fields == null)
			loadData();
	}

	private MyAsyncTask task;

	private void loadData() {
		// The previous task is removed before a new one is assigned to the same field. Loading and
		// saving share this field.
		this.removeTask(task);
		this.task = new MyAsyncTask(context) {
			@Override
			public void onPostExecute(WebResult result) {
				if (result.isSuccess()) {
					fields = result.getContent().getRecords("Fields");
					tableList = result.getContent().getRecords("List");

					// Storing the lists in the bundle lets a recreated fragment restore them in
					// onActivityCreated without loading again.
					bundle.setResponseData("Fields", fields);
					bundle.setResponseData("List", tableList);
					refreshMyself();
				} else {
					result.handleException(context);
				}
			}

			@Override
			public WebResult doInBackground(Void... params) {
				return App.webClient.PropertyKey_ReadDetail(this, vActionType,
						vPropertyID);
			}
		};
		task.setProgressDialog("正在加载数据！");
		task.execute();
	}

	private void save() {
		// Saving does nothing until the form has been built.
		if (baseAdapter == null)
			return;

		// If checkDatas returns false, no request is sent. The Warn callback above handles showing
		// the failing row.
		if (this.baseAdapter.checkDatas()) {
			final Record jsonDataRecord = new Record();
			baseAdapter.getCheckRecord(jsonDataRecord);

			this.removeTask(task);
			this.task = new MyAsyncTask(context) {
				@Override
				public void onPostExecute(WebResult result) {
					if (result.isSuccess()) {
						// The server's description is shown as a toast even on success. Result 1
						// with an empty map is then set for the previous fragment before going
						// back.
						DialogUtils.showToast(context, result.getErrorDesc());
						HashMap<String, Object> params = new HashMap<String, Object>();
						setResult(1, params);
						back();
					} else {
						result.handleException(context);
					}
				}

				@Override
				public WebResult doInBackground(Void... params) {
					return App.webClient.PropertyKey_SetEntity(task,
							vActionType, jsonDataRecord);
				}
			};
			task.setProgressDialog("正在保存中...");
			task.execute();
		}
	}

	@Override
	public void onDestroy() {
		// The current task is removed before the base class tears the fragment down.
		this.removeTask(task);
		super.onDestroy();
	}

	public static class MyBaseAdapter extends RowBaseAdapter {

		public MyBaseAdapter(MainFragment form, List<Record> fields,
				List<Record> tableList) {
			super(form, fields, tableList);
		}

	}
}
