/*
 * Lists the real-look records of one property as a paged list. The constructor keeps the host
 * fragment and the property ID, and loadData asks the web client for that property's records.
 * refreshItemView fills each row and colors its status text from the record. One shared listener
 * sends taps on a row's image button to a photo browse page and taps on its employee name to the
 * employee info page.
 */
package com.cyrotor.bagency.fragment.property;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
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

public class _PropertyBrowseRealLookListFragment extends ChildListFragment {
	/*--------------------------------------------------*
	 * 
	 * 
	 *                 业务逻辑/数据变量
	 * 
	 * 
	 *--------------------------------------------------*/
	private MainFragment fragment;
	private String vPropertyID;

	/*--------------------------------------------------*
	 * 
	 * 
	 *                 生命周期
	 * 
	 * 
	 *--------------------------------------------------*/
	public _PropertyBrowseRealLookListFragment(MainFragment fragment, String vPropertyID, MyStack.MyData bundle) {
		super(bundle);
		this.fragment = fragment;
		this.vPropertyID = vPropertyID;
	}

	@Override
	public void addListView() {
		super.addListView();

		listView.setBackgroundColor(Colors.line);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// showHeaderView is only called when hasData reports nothing loaded yet.
		if (!hasData())
			showHeaderView();
	}

	/*--------------------------------------------------*
	 * 
	 * 
	 *               自定义函数（展开，链式，跳转，选择等等）
	 * 
	 * 
	 *--------------------------------------------------*/
	private int changeToColor(String param) {
		// Turns a color string from a record into a color, passing Colors.textDefault as the
		// fallback.
		return Colors.changeToColor(param, Colors.textDefault);
	}
	/*--------------------------------------------------*
	 * 
	 * 
	 *               实现特定的父类函数
	 * 
	 * 
	 *--------------------------------------------------*/
	@Override
	public BaseViewHolder getItemView(Context context, LayoutInflater inflater, int viewType) {
		View view = inflater.inflate(R.layout.item_customer_browse__real_look_list, null);
		MyHolder holder = new MyHolder(view, itemClickListener);
		return holder;
	}

	@Override
	public void refreshItemView(BaseViewHolder myHolder, int position, Record dataRecord) {
		MyHolder holder = (MyHolder) myHolder;
		// Storing the record on the holder lets the click listener act on the row now bound, since
		// holders are reused across rows.
		holder.dataRecord = dataRecord;
		holder.title.setText(dataRecord.getField("RealLookCategoryAndDateDesc"));
		holder.status.setText(dataRecord.getField("Status"));
		holder.emp.setText(dataRecord.getField("EmpName"));
		// StatusColor is read with getFieldNotEmpty and converted through changeToColor, so the
		// status text falls back to the default text color as that helper decides.
		holder.status.setTextColor(changeToColor(dataRecord.getFieldNotEmpty("StatusColor")));
	}

	private static class MyHolder extends BaseViewHolder {
		private TextView title, status, emp;
		private ImageView btn;
		private Record dataRecord;

		public MyHolder(View itemView, OnClickListener listener) {
			super(itemView);
			title = (TextView) itemView.findViewById(R.id.inner_title);
			status = (TextView) itemView.findViewById(R.id.inner_status);
			emp = (TextView) itemView.findViewById(R.id.inner_emp);
			btn = (ImageView) itemView.findViewById(R.id.inner_img_btn);
			
			// Both clickable views carry the holder as their tag, so the shared listener can reach
			// the record and compare the tapped view against btn and emp.
			btn.setTag(this);
			btn.setOnClickListener(listener);
			emp.setTag(this);
			emp.setOnClickListener(listener);
		}
	}

	private OnClickListener itemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			MyHolder holder = (MyHolder) v.getTag();
			Record dataRecord = holder.dataRecord;
			if(v==holder.btn) {
				// The photo browse page is opened with action type "New" and this row's
				// RealLookID, and the host fragment performs the navigation.
				MyStack.MyData bundle = PropertyRealLook_PhotoBrowseFragment.newInstanceWidthRealLookID(fragment, "New", dataRecord.getField("RealLookID"));
				fragment.toFragment( PropertyRealLook_PhotoBrowseFragment.class, bundle);
			} else if(v==holder.emp) {
				EmployeeInfoFragment.toMe(fragment, dataRecord.getField("EmpID"));
			}
		}
	};

	@Override
	protected WebResult loadData(MyAsyncTask task, int vPageAttribute, boolean hasProgress) {
		// The paging attribute supplied by the base list is wrapped into a record and sent with
		// the property ID.
		Record vPageAttr = WebParams.newVPageAttribute(vPageAttribute);
		return App.webClient.PropertyRealLookList_ReadListForSpecialProperty(task, vPropertyID, vPageAttr);
	}
}
