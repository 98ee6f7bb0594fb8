/*
 * Shows a paged list of log entries for one row, fetched through a configurable list action. Each
 * page request passes the action name, the row's ID field name and its value unchanged, and each
 * item shows the operation type, time, content and employee name. Tapping the employee area of an
 * item opens that employee's info screen, using the host fragment given to the constructor.
 */
package com.cyrotor.bagency.fragment.property;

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

public class _PropertyTelLogListFragment extends ChildListFragment {

	/**
	 * Host fragment that serves as the origin when opening the employee info screen.
	 */
	private MainFragment fragment;
	
	private String actionName;
	private String rowIDFieldName;
	private String rowID;
	
	public _PropertyTelLogListFragment(MainFragment fragment, String actionName, String rowIDFieldName, String rowID, MyStack.MyData myData) {
		super(myData);
		this.fragment = fragment;
		this.rowIDFieldName = rowIDFieldName;
		this.rowID = rowID;
		this.actionName = actionName;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without loaded data the header view is shown.
		if ( !hasData() ) {
			showHeaderView();
		}
	}
	
	@Override
	public void addListView() {
		super.addListView();
		listView.setBackgroundColor(Colors.line);
	}
	
	@Override
	public BaseViewHolder getItemView(Context context, LayoutInflater inflater, int viewType) {
		// Every item uses the same layout, and the shared click listener is attached to the
		// employee area of each holder.
		return new MyHolder(inflater.inflate(R.layout.item_property_tel_log_list, null), itemClickListener);
	}
	
	@Override
	public void refreshItemView(BaseViewHolder holder, int position, Record record) {
		MyHolder myHolder = (MyHolder) holder;
		// The record is kept on the holder so the click handler reads the row currently bound,
		// since a holder may be rebound to other positions.
		myHolder.dataRecord = record;
		myHolder.title.setText(record.getField("OptType"));
		myHolder.time.setText(record.getField("OptTimeDesc"));
		myHolder.content.setText(record.getField("OptContent"));
		myHolder.emp.setText(record.getField("EmpName"));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected WebResult loadData(MyAsyncTask task, int pageIndex, boolean isRefresh) {
		// pageIndex becomes the page attributes; isRefresh is not used in building the request.
		Record vPageAttributes = WebParams.newVPageAttribute(pageIndex);
		return App.webClient.CommonList(task, actionName, rowIDFieldName, rowID, vPageAttributes);
	}

	private static class MyHolder extends BaseViewHolder {
		private View layoutEmp;
		private TextView title;
		private TextView time;
		private TextView emp;
		private TextView content;
		
		private Record dataRecord;
		
		public MyHolder(View view, View.OnClickListener clickListener) {
			super(view);
			title = (TextView) view.findViewById(R.id.inner_title);
			time = (TextView) view.findViewById(R.id.inner_time);
			emp = (TextView) view.findViewById(R.id.inner_emp);
			content = (TextView) view.findViewById(R.id.inner_content);
			layoutEmp = view.findViewById(R.id.inner_layout_emp);
			// The holder is stored as the tag of the employee area so the shared listener can get
			// from the clicked view to the holder and its bound record.
			layoutEmp.setTag(this);
			layoutEmp.setOnClickListener(clickListener);
		}
	}
	
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MyHolder holder = (MyHolder)v.getTag();
			Record record = holder.dataRecord;
			// Only clicks on the employee area are handled; the "EmpID" of the bound record picks
			// the employee.
			if (v == holder.layoutEmp) {
				EmployeeInfoFragment.toMe(fragment, holder.dataRecord.getField("EmpID"));
			}
			
		}
	};    
	
}
