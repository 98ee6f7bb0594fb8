/*
 * Shows a server-defined form for entering a new deal on a property, then validates and submits
 * it. The field layout is fetched once after the enter animation, cached in the bundle and
 * rendered row by row through RowBaseAdapter in a scroll view. Load and save share one task field,
 * and each cancels the other before starting. A successful save sets a result code and goes back.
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

public class PropertyContractNew_NotForCyrotorFragment extends MainFragment {
	/**
	 * Opens with request code 1002. The fromList flag travels as the string "1" or "0" and is
	 * parsed back to an int in onActivityCreated.
	 */
	public static MyStack.MyData newInstance(MainFragment from, boolean fromList, String vActionType, String vPropertyID) {
		HashMap<String, Object> map = new HashMap<>();
		map.put("vActionType", vActionType);
		map.put("vPropertyID", vPropertyID);
		map.put("fromList", fromList ? "1":"0");
		return newInstanceData(from, 1002, map);
	}

	private String vActionType, vPropertyID;

	private int fromList;

	@Override
	public void onActivityCreated(int requestCode, HashMap<String, Object> data) {
		super.onActivityCreated(requestCode, data);
		vActionType = (String) data.get("vActionType");
		vPropertyID = (String) data.get("vPropertyID");
		fromList = NumberUtils.parseToInt((String) data.get("fromList"));

		// Restores a previously fetched layout from the bundle, so a recreated fragment redraws
		// without a server call.
		fields = (List<Record>) bundle.getResponseData("Fields");
		tableList = (List<Record>) bundle.getResponseData("List");
		if (ifCreateView()) {
			setTitle("新行家成交");
			setTitleLeftBtn(R.drawable.btn_back);
			setTitleRightBtn("保存");
			initViews();
			refreshMyself();
		}
	}

	private MyScrollView scrollView;
	private LinearLayout layoutContent;
	private void initViews() {
		layoutContent = addLinearLayoutParent(true);
		scrollView = (MyScrollView) layoutContent.getParent();
	}

	@Override
	protected void titleOnClick() {
		scrollView.scrollTo(0, 0);
	}

	/**
	 * A double tap on the title fetches the layout if none exists yet, and otherwise clears the
	 * entered values.
	 */
	@Override
	protected void titleOnDoubleClick() {
		if (baseAdapter == null) {
			loadData();
		}else {
			baseAdapter.clearAllData();
		}
	}

	@Override
	protected void titleRightOnClick() {
		save();
	}

	private MyBaseAdapter baseAdapter;
	private List<Record> fields;
	private List<Record> tableList;
	/**
	 * Does nothing for an empty layout. The first call builds the adapter and adds one row view
	 * per field, and later calls refresh those rows in place. The warn callback scrolls to the
	 * failing row, focuses it and shows the message next to its first child.
	 */
	private void refreshMyself() {
		if (MyUtils.isEmpty(fields))
			return;
		if (baseAdapter == null) {
			baseAdapter = new MyBaseAdapter(getFragment(), fields, tableList);
			baseAdapter.setWarn(new RowBaseAdapter.Warn() {
				@Override
				public void warn(Record record, String message) {
					RowView rowView = baseAdapter.getRowViewInViewMap(record);
					scrollView.mScrollTo(0, rowView.getTop());
					rowView.focusMyself();

					DialogUtils.showToastByView(context, rowView.getChildAt(0), message);
				}
			});
			int length = fields.size();
			for (int i=0;i<length;i++) {
				layoutContent.addView(baseAdapter.getView(i, null, null));
			}
		}else {
			baseAdapter.refreshListViewAbsulote();
		}
	}

	@Override
	public void onEnterAnimationEnd() {
		super.onEnterAnimationEnd();
		// A null fields value means the layout was neither fetched nor restored from the bundle.
		if (fields == null)
			loadData();
	}

	private void loadData() {
		// Cancels any running load or save so that only one task uses the field.
		removeTask(task);
		task = new MyAsyncTask(context) {
			@Override
			public void onPostExecute(WebResult result) {
				if (result.isSuccess()) {
					fields = result.getContent().getRecords("Fields");
					tableList = result.getContent().getRecords("List");
					bundle.setResponseData("Fields", fields);
					bundle.setResponseData("List", tableList);
					refreshMyself();
				}else {
					result.handleException(context);
				}
			}

			@Override
			public WebResult doInBackground(Void... args) {
				return App.webClient.PropertyContract_GetLayoutofNewForNotCyrotor(this, vActionType, vPropertyID);
			}
		};
		task.setProgressDialog("正在加载数据！");
		task.execute();
	}

	private void save() {
		if (baseAdapter == null)
			return;
		// checkDatas must pass before getCheckRecord fills the record that is sent.
		if (baseAdapter.checkDatas()) {
			final Record jsonDataRecord = new Record();
			baseAdapter.getCheckRecord(jsonDataRecord);

			removeTask(task);
			task = new MyAsyncTask(context) {
				@Override
				public void onPostExecute(WebResult result) {
					if (result.isSuccess()) {
						DialogUtils.showToast(context, result.getErrorDesc());
						// Returns 100 when the screen was opened from a list, otherwise 1. The
						// contact list reacts only to result 1 with request code 1002.
						setResult(fromList > 0 ? 100 : 1, new HashMap<String, Object>());
						back();
					}else {
						result.handleException(context);
					}
				}

				@Override
				public WebResult doInBackground(Void... args) {
					return App.webClient.PropertyContract_SetEntityNotCyrotor(task, vActionType, jsonDataRecord);
				}
			};
			task.setProgressDialog("正在保存中...");
			task.execute();
		}
	}

	private MyAsyncTask task;

	@Override
	public void onDestroy() {
		removeTask(task);
		super.onDestroy();
	}

	/**
	 * Adds nothing to RowBaseAdapter.
	 */
	public static class MyBaseAdapter extends RowBaseAdapter {
		public MyBaseAdapter(MainFragment mainFragment, List<Record> records, List<Record> recordss) {
			super(mainFragment, records, recordss);
		}
	}
}
