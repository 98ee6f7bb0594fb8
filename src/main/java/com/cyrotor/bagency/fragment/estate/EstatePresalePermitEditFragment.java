/*
 * Shows a form for creating or editing one presale permit, loads its field definitions from the
 * server and sends the edited values back. newInstance stores "New" or "Update" and a row ID, and
 * onActivityCreated reads them back together with any Fields and List data already cached in the
 * bundle. If no fields are cached, onEnterAnimationEnd calls loadData, which caches the server
 * response and calls refreshMyself to build one row per field. save checks the rows, posts the
 * collected record and returns the server's records to the caller. Only one task is tracked at a
 * time, and each new load or save removes the previous one first.
 */
package com.cyrotor.bagency.fragment.estate;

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

public class EstatePresalePermitEditFragment extends MainFragment {

	/**
	 * Holds the field records that define the form rows; it stays null until data is read from the
	 * bundle or the server, which is what makes onEnterAnimationEnd start a load.
	 */
	private List<Record> fields;
	private MyAsyncTask task;
	private LinearLayout layoutContent;
	private MyScrollView scrollView;
	private String vActionType, vRowID;

	private boolean isEdit;
	/**
	 * Created once on the first refreshMyself with fields; while it is null there are no rows, so
	 * save does nothing and a title double-click reloads.
	 */
	private MyBaseAdapter baseAdapter;
	private List<Record> tableList;

	public static MyStack.MyData newInstance(MainFragment fragment, boolean ifNew, String vRowID) {
		HashMap<String, Object> args = new HashMap<String, Object>();
		args.put("vActionType", ifNew ? "New" : "Update");
		args.put("vRowID", vRowID);
		// Request code 1003 marks a new permit and 1002 an update.
		return newInstanceData(fragment, ifNew ? 1003 : 1002, args);
	}

	@Override
	public void onActivityCreated(int requestCode, HashMap<String, Object> map) {
		super.onActivityCreated(requestCode, map);
		vActionType = (String) map.get("vActionType");
		vRowID = (String) map.get("vRowID");
		// Reads what loadData cached in the bundle, so a recreated fragment can reuse earlier data
		// instead of reading it again.
		fields = (List<Record>) bundle.getResponseData("Fields");
		tableList = (List<Record>) bundle.getResponseData("List");
		if (ifCreateView()) {
			if ("New".equals(vActionType)) {
				setTitle("预售许可证信息");
				isEdit = false;
			} else {
				setTitle("预售许可证信息修改");
				isEdit = true;
			}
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
		// A title double-click reloads if no rows exist yet; otherwise it clears the values held
		// by the adapter.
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
		// An empty or missing field list leaves the form blank.
		if (MyUtils.isEmpty(fields)) {
			return;
		}
		if (baseAdapter == null) {
			baseAdapter = new MyBaseAdapter(this, fields, tableList);
			// On a validation warning, scrolls to the row of the offending record, focuses it and
			// shows the message in a toast anchored to that row's first child.
			baseAdapter.setWarn(new RowBaseAdapter.Warn() {

				@Override
				public void warn(Record data, String warn) {
					RowView focusRowView = baseAdapter.getRowViewInViewMap(data);
					scrollView.mScrollTo(0, focusRowView.getTop());
					focusRowView.focusMyself();
					DialogUtils.showToastByView(context, focusRowView.getChildAt(0), warn);
				}
			});
			// Every field becomes a row view added straight into the scroll layout, so the rows
			// are built only once and later calls just refresh them.
			int size = fields.size();
			for (int i = 0; i < size; i++) {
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
		// Removes any previous task before starting a new one, so this field tracks only the
		// latest request.
		removeTask(task);
		task = new MyAsyncTask(context) {

			@Override
			public void onPostExecute(WebResult result) {
				if (result.isSuccess()) {
					fields = result.getContent().getRecords("Fields");
					tableList = result.getContent().getRecords("List");
					// Caches both lists so onActivityCreated can restore them without another
					// request.
					bundle.setResponseData("Fields", fields);
					bundle.setResponseData("List", tableList);
					refreshMyself();
				} else {
					result.handleException(context);
				}
			}

			@Override
			public WebResult doInBackground(Void... params) {
				// The last argument is true for a new permit and false for an update.
				return App.webClient.EstatePresalePermit_ReadDetail(this, vActionType, vRowID, !isEdit);
			}
		};
		task.setProgressDialog("正在加载数据！");
		task.execute();
	}

	private void save() {
		if (baseAdapter == null) {
			return;
		}
		// Nothing is sent unless every row passes checkDatas.
		if (baseAdapter.checkDatas()) {
			final Record jsonDataRecord = new Record();
			baseAdapter.getCheckRecord(jsonDataRecord);
			removeTask(task);
			task = new MyAsyncTask(context) {

				@Override
				public void onPostExecute(WebResult result) {
					if (result.isSuccess()) {
						DialogUtils.showToast(context, result.getErrorDesc());
						List<Record> contentList = result.getContentList();
						Record selectRecord = null;
						List<Record> dataList = null;
						// With one returned record, _ItemData is that record and _ItemList is
						// null; with three records, _ItemData is the first and _ItemList holds all
						// three; with none, both are null.
						if (!MyUtils.isEmpty(contentList)) {
							selectRecord = contentList.get(0);
							if (contentList.size() > 1) {
								dataList = contentList;
							}
						}
						// Result code 1 is the value the permit list fragment checks for to pass
						// the change on to its own caller.
						setResult(1, new String[] { "_ItemData", "_ItemList" }, new Object[] { selectRecord, dataList });
						back();
					} else {
						result.handleException(context);
					}
				}

				@Override
				public WebResult doInBackground(Void... params) {
					return App.webClient.EstatePresalePermit_SetEntity(task, vActionType, jsonDataRecord);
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

		private EstatePresalePermitEditFragment fragment;

		/**
		 * Passes fields as the adapter's data and tableList as its headers.
		 */
		public MyBaseAdapter(EstatePresalePermitEditFragment fragment, List<Record> datas, List<Record> headers) {
			super(fragment, datas, headers);
			this.fragment = fragment;
		}

	}
}
