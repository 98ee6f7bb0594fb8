/*
 * Shows and saves a referral confirmation form whose layout comes from the server for vReferralID.
 * The "Fields" and "List" records are cached in the bundle's response data, so a later
 * onActivityCreated can rebuild the rows without refetching. If nothing is cached,
 * onEnterAnimationEnd starts loadData, whose result feeds refreshMyself, and that method adds one
 * row view per field through MyBaseAdapter. The save button validates the rows, collects their
 * values and submits them, then sets result 100 and goes back.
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

public class CustomerReferralConfirmFragment extends MainFragment {
	private String vReferralID;
	private MyAsyncTask task;

	private LinearLayout layoutContent;
	private MyScrollView scrollView;

	/**
	 * A null value means the layout has not been fetched yet, which makes onEnterAnimationEnd
	 * start loadData.
	 */
	private List<Record> fields;
	private List<Record> tableList;
	private MyBaseAdapter baseAdapter;

	public static MyStack.MyData newInstance(MainFragment fragment, String vReferralID) {
		HashMap<String, Object> data = new HashMap<String, Object>();

		data.put("vReferralID", vReferralID);
		// This fragment always opens with request code 1002.
		return newInstanceData(fragment, 1002, data);

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityCreated(int first, HashMap<String, Object> data) {
		super.onActivityCreated(first, data);

		this.vReferralID = (String) data.get("vReferralID");
		// Both lists are read from the bundle cache and are null until loadData has stored them.
		this.fields = (List<Record>) bundle.getResponseData("Fields");
		this.tableList = (List<Record>) bundle.getResponseData("List");

		if (ifCreateView()) {
			// 设置标题
			setTitle("转介审核");
			setTitleLeftBtn(R.drawable.btn_back);
			setTitleRightBtn("保存");

			initViews();
			refreshMyself();
		}

	}

	private void initViews() {
		layoutContent = addLinearLayoutParent(true);
		// The scroll view is taken to be the parent that addLinearLayoutParent(true) wraps around
		// the content layout, and the cast relies on that.
		scrollView = (MyScrollView) layoutContent.getParent();
	}

	@Override
	protected void titleOnClick() {
		scrollView.scrollTo(0, 0);
	}

	@Override
	protected void titleOnDoubleClick() {
		scrollView.scrollTo(0, 0);
	}

	protected void titleRightOnClick() {
		save();
	}

	private void refreshMyself() {
		// Nothing is built while MyUtils.isEmpty reports no fields. The first call creates the
		// adapter and adds the rows, and later calls only refresh the existing rows.
		if (MyUtils.isEmpty(fields))
			return;
		if (baseAdapter == null) {
			baseAdapter = new MyBaseAdapter(getFragment(), fields, tableList);
			baseAdapter.setWarn(new RowBaseAdapter.Warn() {
				@Override
				public void warn(Record checkRecord,String errorDesc) {
					RowView rowView=baseAdapter.getRowViewInViewMap(checkRecord);
					scrollView.mScrollTo(0, rowView.getTop());
					rowView.focusMyself();
					DialogUtils.showToastByView(context, rowView.getChildAt(0),errorDesc);
				}
			});
			// One view per field is added once, so fields.size() decides how many rows the form
			// has.
			int len = fields.size();
			for (int i = 0; i < len; i++) {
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
		// Any earlier task is removed before the new one replaces it in the shared field.
		removeTask(task);
		task = new MyAsyncTask(context) {
			@Override
			public void onPostExecute(WebResult wr) {

				if (wr.isSuccess()) {
					fields = wr.getContent().getRecords("Fields");
					tableList = wr.getContent().getRecords("List");

					// The fetched lists are cached in the bundle so that a later creation skips
					// the network.
					bundle.setResponseData("Fields", fields);
					bundle.setResponseData("List", tableList);

					refreshMyself();
				} else {
					wr.handleException(context);
				}

			}

			@Override
			public WebResult doInBackground(Void... params) {
				return App.webClient.CustomerReferralConfirm_GetLayoutOfConfirm(this, vReferralID);
			}
		};
		task.setProgressDialog("正在加载数据！");
		task.execute();
	}

	private void save() {
		// Saving does nothing until the layout has loaded and the adapter exists; values are sent
		// only after checkDatas passes.
		if (baseAdapter == null)
			return;
		if (baseAdapter.checkDatas()) {
			final Record jsonDataRecord = new Record();
			// getCheckRecord fills the empty record with the row values that are submitted in
			// "New" mode.
			baseAdapter.getCheckRecord(jsonDataRecord);
			removeTask(task);
			task = new MyAsyncTask(context) {

				@Override
				public void onPostExecute(WebResult wr) {
					if (wr.isSuccess()) {
						DialogUtils.showToast(context, wr.getErrorDesc());
						setResult(100, null);
						back();
					} else {
						wr.handleException(context);
					}
				}

				@Override
				public WebResult doInBackground(Void... params) {
					return App.webClient.CustomerReferralConfirm_ReferralConfirm(task, "New", jsonDataRecord);

				}
			};
			task.setProgressDialog("正在保存中...");

			task.execute();
		}

	}

	@Override
	public void onDestroy() {
		// A pending load or save task is removed before the fragment is destroyed.
		removeTask(task);
		super.onDestroy();
	}

	/**
	 * Adds nothing to RowBaseAdapter, so all row building and checking comes from the parent
	 * class.
	 */
	public static class MyBaseAdapter extends RowBaseAdapter {
		public MyBaseAdapter(MainFragment fragment, List<Record> fields, List<Record> tableList) {
			super(fragment, fields, tableList);
		}

	}

}
