/*
 * Shows a paged list of follow-up notes for one customer. loadData fetches each page through
 * CustomerFollow_ReadListForSpecialCustomer using vCustID and a page attribute built from the page
 * index. Each row shows the employee name, the follow date and the content. Tapping the employee
 * area opens EmployeeInfoFragment for that row's EmpID. Holders are stored as view tags so a
 * single shared click listener can find the record bound to the tapped row.
 */
package com.cyrotor.bagency.fragment.customer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.ChildListFragment;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.EmployeeInfoFragment;
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;

public class _CustomerBrowseFollowFragment extends ChildListFragment {

	// 变量

	private MainFragment fragment;
	private String vCustID;

	// 构造

	public _CustomerBrowseFollowFragment(MainFragment f, String vCustID, MyStack.MyData myData) {
		super(myData);

		this.fragment = f;
		this.vCustID = vCustID;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 提示页面

		if (!hasData())
			showHeaderView();
	}

	@Override
	public void addListView() {
		super.addListView();

		listView.setBackgroundColor(Colors.line);
	}

	@Override
	public BaseViewHolder getItemView(Context context, LayoutInflater inflater, int position) {

		View itemView = inflater.inflate(R.layout.item_customer_browse__follow, null);
		// Every holder receives the same listener, which finds its row through the tag.
		return new MyHolder(itemView, itemClickListener);
	}

	@Override
	public void refreshItemView(BaseViewHolder baseHolder, int position, Record data) {

		MyHolder holder = (MyHolder) baseHolder;
		// The record is kept on the holder so the click listener can read EmpID from the row
		// currently bound.
		holder.dataRecord = data;

		holder.emp.setText(data.getField("EmpName"));
		holder.time.setText(data.getField("FollowDateDesc"));
		holder.content.setText(data.getField("FollowContent"));
	}

	@Override
	protected WebResult loadData(MyAsyncTask task, int pageIndex, boolean needDialog) {

		Record vPageAttribute = WebParams.newVPageAttribute(pageIndex);
		return App.webClient.CustomerFollow_ReadListForSpecialCustomer(task, vCustID, vPageAttribute);
	}

	// 自定义

	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			MyHolder holder = (MyHolder) v.getTag();

			// Only layoutEmp is registered, so this check matches every click the listener
			// receives.
			if (v == holder.layoutEmp) {
				EmployeeInfoFragment.toMe(fragment, holder.dataRecord.getField("EmpID"));
			}
		}
	};

	private static class MyHolder extends BaseViewHolder {

		private TextView time;
		private View layoutEmp;
		private TextView emp;
		private TextView content;

		private Record dataRecord;

		public MyHolder(View itemView, View.OnClickListener clickListener) {
			super(itemView);

			View view = itemView;

			time = (TextView) view.findViewById(R.id.inner_time);
			emp = (TextView) view.findViewById(R.id.inner_emp);
			content = (TextView) view.findViewById(R.id.inner_content);
			layoutEmp = view.findViewById(R.id.inner_layout_emp);

			// The holder is set as the tag so the shared listener can recover it from the clicked
			// view.
			layoutEmp.setTag(this);
			layoutEmp.setOnClickListener(clickListener);
		}
	}
}
