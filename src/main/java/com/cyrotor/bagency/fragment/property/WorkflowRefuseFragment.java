/*
 * Steps through a list of workflow items one at a time: it loads the audit layout for the current
 * item, lets the user fill it in, and submits it through the right title button. curHandlePos
 * indexes mDataList, starting from the index passed in the request data. After each successful
 * save the index advances, is written back to the bundle, and the next layout is loaded. Once the
 * index passes the last item, the page returns result 200 and closes. Loaded layout data is cached
 * in the bundle so a recreated page can redraw without fetching.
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

/**
 * 批量拒绝页面
 */

public class WorkflowRefuseFragment extends MainFragment {

	private List<Record> mDataList;
	private int curHandlePos; // 办理位置

	protected Record contentRecord;
	protected List<Record> fields, tableList;// 数据
	protected LinearLayout layoutParent;
	protected MyScrollView scrollView;
	protected RowBaseAdapter baseAdapter;
	protected MyAsyncTask task;

	/**
	 * The batch always starts at index 0 of the given list, under request code 8888 with an empty
	 * params map.
	 */
	public static MyStack.MyData newInstance(MainFragment pFragment, List<Record> pdataList) {
		MyStack.MyData data = newInstanceData(pFragment, 8888, new HashMap<String, Object>());

		data.setRequestData("_dataList", pdataList);
		data.setRequestData("_selectIndex", 0);
		return data;
	}

	@Override
	public void onActivityCreated(int requestCode, HashMap<String, Object> params) {
		mDataList = (List<Record>) bundle.getRequestData("_dataList");
		curHandlePos = (Integer) bundle.getRequestData("_selectIndex");

		super.onActivityCreated(requestCode, params);

		// 获取数据
		contentRecord = (Record) bundle.getResponseData("content");
		fields = (List<Record>) bundle.getResponseData("Fields");
		tableList = (List<Record>) bundle.getResponseData("List");

		if (ifCreateView()) {
			setTitle("");
			setTitleLeftBtn(R.drawable.btn_back);

			// 初始化控件
			initViews();

			// 刷新自己
			refreshMyself(true);
		}
	}

	protected void initViews() {
		layoutParent = addLinearLayoutParent(true);
		scrollView = (MyScrollView) layoutParent.getParent();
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

	protected void refreshMyself(boolean sequential) {
		if (contentRecord != null) {
			// The title shows progress as a one-based position over the list size; for example,
			// index 1 of 3 items gives FormTitle(2/3).
			setTitle(contentRecord.getFieldNotEmpty("FormTitle") + "(" + (curHandlePos + 1) + "/" + mDataList.size() + ")");
			setTitleRightBtn(contentRecord.getField("SaveButtonTitle"));
		}
		if (MyUtils.isEmpty(fields)) {
			return;
		}

		// Old row views are removed every time, so rebuilding for the next item does not leave the
		// previous item's rows in the layout.
		layoutParent.removeAllViews();

		// sequential forces a fresh adapter for the new item's fields; otherwise an existing
		// adapter is only refreshed. Scripts are read from contentRecord here, so contentRecord
		// must be set whenever fields are.
		if (sequential || baseAdapter == null) {
			baseAdapter = new MyBaseAdapter(WorkflowRefuseFragment.this, fields, tableList);
			baseAdapter.setScripts(contentRecord.getField("Scripts"));
			baseAdapter.setWarn(new RowBaseAdapter.Warn() {
				@Override
				public void warn(Record curWarnRecord, String msg) {
					RowView view = baseAdapter.getRowViewInViewMap(curWarnRecord);
					scrollView.mScrollTo(0, view.getTop());
					view.focusMyself();
					DialogUtils.showToastByView(context, view.getChildAt(0), msg);
				}
			});

			int size = fields.size();
			for (int i = 0; i < size; i++) {
				layoutParent.addView(baseAdapter.getView(i, null, null));
			}
		} else
			baseAdapter.refreshListViewAbsulote();
	}

	@Override
	public void onEnterAnimationEnd() {
		super.onEnterAnimationEnd();
		if (fields == null) {
			loadData();
		}
	}

	private void loadData() {
		removeTask(task);
		task = new MyAsyncTask(context) {
			@Override
			public void onPostExecute(WebResult result) {
				if (result.isSuccess()) {
					contentRecord = result.getContent();
					fields = result.getContent().getRecords("Fields");
					tableList = result.getContent().getRecords("List");
					bundle.setResponseData("content", contentRecord);
					bundle.setResponseData("Fields", fields);
					bundle.setResponseData("List", tableList);
					refreshMyself(true);
				} else {
					// On failure the error is handled and the page closes instead of staying open
					// with no layout.
					result.handleException(context);
					back();
				}
			}

			@Override
			public void onProgressDialogDismiss() {
				super.onProgressDialogDismiss();
				back();
			}

			@Override
			public WebResult doInBackground(Void... params) {
				Record behavior = new Record();
				behavior.setField("vActionType", "Get");
				// The request targets the WorkflowID of the item at curHandlePos.
				behavior.setField("vWorkflowID", mDataList.get(curHandlePos).getField("WorkflowID"));
				return App.webClient.ExampleModel(this, "Workflow/GetLayoutOfOfAudit", behavior);
			}
		};
		task.setProgressDialog("正在加载数据！");
		task.execute();
	}

	/**
	 * Validation is left to the adapter's rows; with no adapter nothing has been built, so the
	 * check fails.
	 */
	protected boolean checkDatas() {
		if (baseAdapter == null) {
			return false;
		}
		return baseAdapter.checkDatas();
	}

	/**
	 * 保存功能
	 */
	protected void save() {
		if (baseAdapter == null) {
			return;
		}
		// 检测
		if (checkDatas()) {
			// The adapter writes the checked values into this record, which is sent as JSON to the
			// action named in SaveButtonAction.
			final Record jsonDataRecord = new Record();
			baseAdapter.getCheckRecord(jsonDataRecord);
			removeTask(task);
			task = new MyAsyncTask(context) {
				@Override
				public void onPostExecute(WebResult result) {
					if (result.isSuccess()) {
						DialogUtils.showToast(context, result.getErrorDesc());
						// Advances to the next item. For example, with 3 items, saving index 2
						// makes curHandlePos 3, which ends the batch. Otherwise the new index is
						// stored so a recreated page resumes there.
						curHandlePos++;
						if (curHandlePos >= mDataList.size()) {
							WorkflowRefuseFragment.this.setResult(200, new HashMap<String, Object>());
							back();
						} else {
							bundle.setRequestData("_selectIndex", curHandlePos);
							loadData();
						}
					} else {
						result.handleException(context);
					}
				}

				@Override
				public WebResult doInBackground(Void... params) {
					Record behavior = new Record();
					behavior.setField("vActionType", "Get");
					behavior.setField("vJsonData", jsonDataRecord.toJson());
					return App.webClient.CommonEditModel(this, contentRecord.getField("SaveButtonAction"), behavior, null);
				}

			};

			task.setProgressDialog("正在保存中...", false);
			task.execute();
		}
	}

	@Override
	public void onDestroy() {
		removeTask(task);
		super.onDestroy();
	}

	public static class MyBaseAdapter extends RowBaseAdapter {
		private MainFragment fragment;

		public MyBaseAdapter(MainFragment pFragment, List<Record> pfields, List<Record> ptableList) {
			super(pFragment, pfields, ptableList);
			fragment = pFragment;
		}
	}

}
