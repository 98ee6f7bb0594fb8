/*
 * Shows a search form built from a list of field records and returns the user's choices to the
 * caller. The fields come from the "_Data" record passed in, or from App.webClient.SearchForCommon
 * when none are passed. An editable copy, fieldsCopy, is prefilled from the caller's menusMap
 * levels and sort record. The copy is kept in the bundle under "Fields" so edits survive the
 * fragment being recreated. MyBaseAdapter renders one row per field into a scroll view. The right
 * title button writes the copy back into dataRecord, menusMap and sortRecord, sets result 1 and
 * goes back.
 */
package com.cyrotor.bagency.fragment;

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

public class SearchForCommonFragment extends MainFragment {
	/**
	 * Uses request code 100; the caller's records are stored as they are, so the write-backs on
	 * search reach the caller's objects.
	 */
	public static MyStack.MyData newInstance(MainFragment fragment, String title,
			String action, Record dataRecord, Record sortRecord) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("Title", title);
		data.put("Action", action);
		data.put("_Data", dataRecord);
		data.put("_Data_2", sortRecord);
		return MainFragment.newInstanceData(fragment, 100, data);
	}

	private String titleStr;
	private String actionStr;
	private Record dataRecord;
	private MyAsyncTask task;
	private List<Record> fields;
	private Record menusMap;
	private LinearLayout layoutContent;
	private MyBaseAdapter baseAdapter;
	private MyScrollView scrollView;
	private List<Record> fieldsCopy;
	private Record sortRecord;
	private boolean hasSort;

	@Override
	public void onActivityCreated(int requestCode, HashMap<String, Object> data) {
		super.onActivityCreated(requestCode, data);
		titleStr = (String) data.get("Title");
		actionStr = (String) data.get("Action");
		dataRecord = (Record) data.get("_Data");
		sortRecord = (Record) data.get("_Data_2");
		// A null or field-less sort record turns off all sort handling.
		if (sortRecord == null || sortRecord.getFieldCount() == 0) {
			hasSort = false;
		} else {
			hasSort = true;
		}
		if (MyUtils.isEmpty(dataRecord)) {
			dataRecord = new Record();
		}
		fields = dataRecord.getRecords("Fields");
		// A copy saved earlier in the bundle takes priority, so a recreated fragment keeps the
		// user's edits instead of rebuilding from the originals.
		fieldsCopy = (List<Record>) bundle.getResponseData("Fields");
		menusMap = dataRecord.getRecord("menusMap");
		if (fieldsCopy == null) {
			copyFields();
		}
		if (ifCreateView()) {
			setTitle(titleStr);
			setTitleLeftBtn(R.drawable.btn_back);
			setTitleRightBtn("搜索");

			initViews();
			refreshMyself();
		}
	}

	/**
	 * Copies the fields and fills in the values chosen earlier from the menu
	 * levels and the sort record.
	 */
	private void copyFields() {
		// With no fields nothing is copied and fieldsCopy stays null, which makes refreshMyself do
		// nothing and onEnterAnimationEnd fetch from the server.
		if (MyUtils.isEmpty(fields)) {
			return;
		}
		fieldsCopy = Record.copyRecordList(fields);
		int k = fieldsCopy.size();
		for (int i = 0; i < k; i++) {
			Record record = fieldsCopy.get(i);
			String key = record.getField("fd1");
			Record menuRecord = menusMap.getRecord(key);
			if (menuRecord != null) {
				// A value saved by an earlier search (_Level_Other) wins over the plain _Level
				// choice.
				if (menuRecord.getRecord("_Level_Other") != null) {
					MyUtils.copyData(record,
							menuRecord.getRecord("_Level_Other"));
				} else if (menuRecord.getRecord("_Level") != null) {
					MyUtils.copyData(record, menuRecord.getRecord("_Level"));
				}
			}
			// The sort record only applies to the field whose fd1 key it contains, and only when
			// its v1 is filled in.
			if (hasSort && sortRecord.containsField(key)) {
				if (!sortRecord.isEmpty("v1")) {
					MyUtils.copyData(record, sortRecord);
				}
			}
		}
		bundle.setResponseData("Fields", fieldsCopy);
	}

	@Override
	protected void titleRightOnClick() {
		// With no adapter there are no rows yet, so there is nothing to submit.
		if (baseAdapter == null) {
			return;
		}
		dataRecord.setRecords("Fields", fieldsCopy);
		int k = fieldsCopy.size();
		for (int i = 0; i < k; i++) {
			Record record = fieldsCopy.get(i);
			String key = record.getField("fd1");
			Record menuRecord = menusMap.getRecord(key);
			if (menuRecord != null) {
				// Clearing _Level and storing the edited field as _Level_Other makes copyFields
				// prefer this search's values next time.
				menuRecord.setRecord("_Level", null);
				menuRecord.setRecord("_Level_Other", record);
			}
			if (hasSort && sortRecord.containsField(key)) {
				sortRecord.setField("v1", record.getField("v1"));
				sortRecord.setField("v2", record.getField("v2"));
			}
		}
		setResult(1, null);
		back();
	}

	@Override
	protected void titleOnDoubleClick() {
		// A double click on the title retries loading if the form never appeared, and otherwise
		// clears every entered value.
		if (baseAdapter == null) {
			loadData();
		} else {
			baseAdapter.clearAllData();
		}
	}

	@Override
	protected void titleOnClick() {
		scrollView.scrollTo(0, 0);
	}

	private void initViews() {
		layoutContent = addLinearLayoutParent(true);
		scrollView = (MyScrollView) layoutContent.getParent();
	}

	@Override
	public void onEnterAnimationEnd() {
		super.onEnterAnimationEnd();
		// The server is only asked for fields when none were passed in or cached.
		if (fieldsCopy == null) {
			loadData();
		}
	}

	private void refreshMyself() {
		if (fieldsCopy == null) {
			return;
		}
		if (baseAdapter == null) {
			baseAdapter = new MyBaseAdapter(getFragment(), fieldsCopy);
			baseAdapter.setWarn(new RowBaseAdapter.Warn() {

				@Override
				public void warn(Record record, String msg) {
					// Validation warnings scroll to the offending row, focus it and show the
					// message as a toast beside its first child.
					RowView rowView = baseAdapter.getRowViewInViewMap(record);
					int top = rowView.getTop();
					scrollView.mScrollTo(0, top);
					rowView.focusMyself();
					DialogUtils.showToastByView(context,
							rowView.getChildAt(0), msg);
				}
			});
			// Rows are added directly to the linear layout, one per field, rather than through a
			// recycled list.
			int k = fieldsCopy.size();
			for (int i = 0; i < k; i++) {
				layoutContent.addView(baseAdapter.getView(i, null, null));
			}

		} else {
			baseAdapter.refreshListViewAbsulote();
		}
	}

	private void loadData() {
		// The previous request is removed first, so only one fetch runs at a time.
		removeTask(task);
		task = new MyAsyncTask(context) {

			@Override
			public void onPostExecute(WebResult result) {
				if (result.isSuccess()) {
					Record content = result.getContent();
					fields = content.getRecords("Fields");
					copyFields();
					// The fetched fields are also stored in dataRecord, so the caller's record
					// keeps them.
					dataRecord.setRecords("Fields", fields);
					refreshMyself();
				} else {
					result.handleException(context);
				}
			}

			@Override
			public WebResult doInBackground(Void... params) {
				WebResult webResult = App.webClient.SearchForCommon(task,
						actionStr);
				return webResult;
			}
		};
		task.execute();
	}

	@Override
	public void onDestroy() {
		// The pending request is removed before teardown so its result is not delivered to a
		// destroyed fragment.
		removeTask(task);
		super.onDestroy();
	}

	public static class MyBaseAdapter extends RowBaseAdapter {

		public MyBaseAdapter(MainFragment fragment, List<Record> list) {
			super(fragment, list, null);
		}
	}

}
