/*
 * Shows one record's properties as a vertical list of row views inside a scroll view. Arguments
 * arrive through newInstance and onActivityCreated, and a field list and table already kept in the
 * fragment's bundle are reused. Otherwise loadData fetches them once the enter animation ends.
 * refreshMyself either builds the adapter and adds one row view per field, or refreshes the
 * existing rows. A reload clears the layout and drops the adapter so everything is built again.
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
 * 公共的属性浏览
 * 
 */
public class CommonBrowserFragment extends MainFragment {
	private String Caption;
	private String KeyFeildName;
	private String RowID;
	private String MvcActionName;//接口值

	private MyScrollView scrollView;
	/** 封装字段的容器 */
	private LinearLayout layoutContent;
	private MyBaseAdapter baseAdapter;

	private List<Record> fields;
	private List<Record> tableList;

	public static MyStack.MyData newInstance(MainFragment parentFragment,
			String Caption, String KeyFeildName, String RowID,String MvcActionName) {
		HashMap<String, Object> b = new HashMap<String, Object>();
		b.put("Caption", Caption);
		b.put("KeyFeildName", KeyFeildName);
		b.put("RowID", RowID);
		b.put("MvcActionName", MvcActionName);
		// 1001 is the action ID that onActivityCreated later receives, and the map keys must match
		// the ones read there.
		return newInstanceData(parentFragment, 1001, b);
	}

	@Override
	public void onActivityCreated(int actionID, HashMap<String, Object> b) {
		super.onActivityCreated(actionID, b);
		this.Caption = (String) b.get("Caption");
		this.KeyFeildName = (String) b.get("KeyFeildName");
		this.RowID = (String) b.get("RowID");
		this.MvcActionName = (String) b.get("MvcActionName");
		// These stay null on first open and hold the last successful response when the fragment is
		// recreated, which lets onEnterAnimationEnd skip the fetch.
		this.fields = (List<Record>) bundle.getResponseData("Fields");
		this.tableList = (List<Record>) bundle.getResponseData("List");

		if (ifCreateView()) {
			setTitle(Caption);
			setTitleLeftBtn(R.drawable.btn_back);

			initViews();

			refreshMyself();
		}
	}

	/**
	 * 初始化
	 * 
	 * @Title: initViews
	 */
	private void initViews() {
		layoutContent = addLinearLayoutParent(true);
		// The cast relies on addLinearLayoutParent placing the new layout directly inside a
		// MyScrollView.
		scrollView = (MyScrollView) layoutContent.getParent();
	}

	/**
	 * 点击回到顶部
	 */
	@Override
	protected void titleOnClick() {
		scrollView.scrollTo(0, 0);
	}

	/**
	 * 双击刷新
	 */
	@Override
	protected void titleOnDoubleClick() {
		// Double-click fetches the page again, whether or not it has loaded.
		loadData();
	}

	/**
	 * 刷新页面
	 * 
	 * @Title: refreshMyself
	 */
	private void refreshMyself() {
		if (MyUtils.isEmpty(fields))
			return;
		// Rows are added to layoutContent only when the adapter is first made; for example, three
		// field records give getView calls for positions 0, 1 and 2 and three child views.
		if (baseAdapter == null) {
			baseAdapter = new MyBaseAdapter(getFragment(), fields, tableList);
			baseAdapter.setWarn(new RowBaseAdapter.Warn() {

				@Override
				public void warn(Record caption, String message) {
					// The warn callback scrolls so the given record's row sits at the top, focuses
					// it and shows the message as a toast anchored to the row's first child.
					RowView rowView = baseAdapter
							.getRowViewInViewMap(caption);
					scrollView.mScrollTo(0, rowView.getTop());
					rowView.focusMyself();
					DialogUtils.showToastByView(context, rowView.getChildAt(0),
							message);
				}
			});
			int count = fields.size();
			for (int i = 0; i < count; i++) {
				layoutContent.addView(baseAdapter.getView(i, null, null));
			}
		} else {
			baseAdapter.refreshListViewAbsulote();
		}
	}

	/**
	 * 界面动画显示结束
	 */
	@Override
	public void onEnterAnimationEnd() {
		super.onEnterAnimationEnd();

		// The fetch runs only when neither the bundle nor an earlier load has supplied fields.
		if (fields == null) {
			loadData();
		}
	}

	private MyAsyncTask task;

	/**
	 * 加载数据
	 * 
	 * @Title: loadData
	 */
	private void loadData() {
		// The previous task goes through removeTask before a new one replaces it, and onDestroy
		// does the same for the last one.
		removeTask(task);
		task = new MyAsyncTask(context) {
			@Override
			public void onPostExecute(WebResult result) {
				if (result.isSuccess()) {
					fields = result.getContent().getRecords("Fields");
					tableList = result.getContent().getRecords("List");
					// Saving the response here is what onActivityCreated reads back when the
					// fragment is recreated.
					bundle.setResponseData("Fields", fields);
					bundle.setResponseData("List", tableList);
					// A reload rebuilds the rows from the fresh fields.
					layoutContent.removeAllViews();
					// Nulling the adapter makes refreshMyself take its build branch instead of
					// refreshing rows that were just removed.
					baseAdapter = null;
					refreshMyself();
				} else {
					result.handleException(context);
				}
			}

			@Override
			public WebResult doInBackground(Void... params) {
				Record r = new Record();
				r.setField("vActionType", "Browse");
				r.setField("vRowID", RowID);
				// With KeyFeildName "Id" and RowID "42", the request carries vActionType=Browse,
				// vRowID=42 and Id=42; an empty key name sends only the first two.
				if (!MyUtils.isEmpty(KeyFeildName)) {
					r.setField(KeyFeildName,RowID);
				}
				return App.webClient.CommonBrowse(this, MvcActionName, r);
			}
		};
		task.setProgressDialog("正在加载数据！");
		task.execute();
	}

	@Override
	public void onDestroy() {
		removeTask(task);
		super.onDestroy();
	}

	@Override
	protected void titleRightOnClick() {

	}

	/**
	 * Uses RowBaseAdapter unchanged, with the field records as rows and the table list passed
	 * alongside.
	 */
	public static class MyBaseAdapter extends RowBaseAdapter {

		public MyBaseAdapter(MainFragment parentActivity, List<Record> list,
				List<Record> tableRecord) {
			super(parentActivity, list, tableRecord);
		}

	}

}
