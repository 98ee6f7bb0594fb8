/*
 * Lays out a customer's detail fields as a fixed stack of row views inside a scroll view, rather
 * than as a recycled list. The field and table records come in through the constructor.
 * onActivityCreated creates a linear layout and then fills it through refreshMyself. MyBaseAdapter
 * builds one view per field record and chooses the view class by that record's "dt" value.
 */
package com.cyrotor.bagency.fragment.customer;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyrotor.bagency.buildin.ChildFragment;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.rows.RowBaseAdapter;
import com.cyrotor.bagency.rows.RowGroupView;
import com.cyrotor.bagency.rows.RowLableView;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.BaseFragment;
import com.alvafen.buildin.Record;
import com.alvafen.utils.MyUtils;
import com.alvafen.views.MyScrollView;

import java.util.List;

public class _CustomerBrowseDetailFragment extends ChildFragment {

	// 变量

	private MainFragment fragment;
	private List<Record> fields; // 字段数据
	private List<Record> tableList; // 表格数据
	private MyBaseAdapter baseAdapter;

	private LinearLayout layoutContent;
	private MyScrollView scrollView;
	private MyAsyncTask task;

	// 构造

	public _CustomerBrowseDetailFragment(MainFragment f, List<Record> fields, List<Record> tableList) {

		this.fragment = f;
		this.fields = fields;
		this.tableList = tableList;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initViews();
		refreshMyself();
	}

	// 初始化

	private void initViews() {

		layoutContent = addLinearLayoutParent(true);
		// The cast relies on addLinearLayoutParent(true) having wrapped the new layout in a
		// MyScrollView.
		scrollView = (MyScrollView) layoutContent.getParent();
	}

	// 刷新

	private void refreshMyself() {

		// With null or empty fields the layout stays as created, with no rows.
		if (MyUtils.isEmpty(fields)) return;

		// 列表

		layoutContent.removeAllViews();

		baseAdapter = new MyBaseAdapter(this, fields, tableList);

		int size = fields.size();
		for (int i = 0; i < size; i++) {
			// A null convertView and a null parent are passed, so each row is a new view that is
			// attached directly to layoutContent.
			View view = baseAdapter.getView(i, null, null);
			if (view == null) continue;
			layoutContent.addView(view);
		}
	}

	// 回调

	@Override
	public void onDestroy() {
		removeTask(task);
		super.onDestroy();
	}

	// 自定义

	public static class MyBaseAdapter extends RowBaseAdapter {

		public MyBaseAdapter(BaseFragment f, List<Record> datas, List<Record> tables) {
			super(f, datas, tables);
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {

			Record data = list.get(position);

			String dt = data.getField("dt");

			// "hd" records produce no view, and refreshMyself skips them; "gp" gives a group row,
			// and any other value gives a label row.
			if ("hd".equals(dt)) return null;
			if ("gp".equals(dt)) return new RowGroupView(this, data);
			return new RowLableView(this, data);
		}
	}
}
