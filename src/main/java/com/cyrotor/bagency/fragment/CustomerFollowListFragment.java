/*
 * Lists customer follow-up records page by page on the base condition-list screen. loadData turns
 * the page index and current search fields into request records and asks the server for that page.
 * refreshItemView passes each record to its holder. Each holder keeps the record it last showed: a
 * tap on the customer name or the button opens the customer browse page for OwnerRowID, and a tap
 * on the employee area opens the employee page for EmpID. The two condition methods supply the
 * server action and title for the extended search.
 */
package com.cyrotor.bagency.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainConditionListFragment;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.customer.CustomerBrowseFragment;
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;

import java.util.HashMap;
import java.util.List;

/**
 * 跟进列表
 * 
 */
public class CustomerFollowListFragment extends MainConditionListFragment{
	
	public static MyStack.MyData newInstance(MainFragment fragment){
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		// Takes no parameters and uses request code 0.
		return newInstanceData(fragment, 0, paramMap);
	}
	
	@Override
	public void onActivityCreated(int requestCode, HashMap<String, Object> params) {
		super.onActivityCreated(requestCode, params);
		if(ifCreateView()){	
			setTitle("跟进列表");
			setTitleLeftBtn(R.drawable.btn_back);
		}
	}
	
	@Override
	public void addListView() {
		super.addListView();
		listView.setBackgroundColor(Colors.line);
	}
	
	@Override
	public void onEnterAnimationEnd() {
		super.onEnterAnimationEnd();
		// If no records are held once the enter animation ends, showHeaderView is called.
		if(hasData() == false){
			showHeaderView();
		}
	}
	
	@Override
	public BaseViewHolder getItemView(Context context,
			LayoutInflater inflater, int viewType) {
		// viewType is ignored, so every item uses the same holder and layout.
		return new MyHolderForCustomerFollowList(this);
	}

	@Override
	public void refreshItemView(BaseViewHolder viewHolder, int index,
			Record record) {
		viewHolder.refresh(index, record);
	}

	@Override
	protected WebResult loadData(MyAsyncTask task, int pageIndex, boolean isRefresh) {
		// Example: pageIndex 2 becomes the page attribute record for page 2. It is sent together
		// with getVFlagMenu and the search fields wrapped by newVSearchFields.
		Record vPageAttribute = WebParams.newVPageAttribute(pageIndex);
		List<Record> vSearchFields = getVSearchField();
		return App.webClient.CustomerFollow_ReadList(task, getVFlagMenu(), vPageAttribute, WebParams.newVSearchFields(vSearchFields));
	}

	@Override
	public String getConditionForMoreAction() {
		// Server action path that the extended search layout is read from.
		return "CustomerFollow/GetLayoutOfSearch";
	}

	@Override
	public String getConditionForMoreTitle() {
		return "跟进搜索";
	}
	
	public static class MyHolderForCustomerFollowList extends BaseViewHolder{
		private MainFragment fragment;
		// 视图
		private ImageView header;
		private TextView emp,time,content,custName,btn;
		private View layoutEmp;
		// 数据
		private Record dataRecord;

		public MyHolderForCustomerFollowList(MainFragment fragment) {
			super(fragment.getLayoutInflater().inflate(R.layout.item_customer_follow_list, null));
			View convertView = this.itemView;
			this.fragment = fragment;
			
			header = (ImageView) convertView.findViewById(R.id.inner_header);
			emp = (TextView) convertView.findViewById(R.id.inner_emp);
			time = (TextView) convertView.findViewById(R.id.inner_time);
			content = (TextView) convertView.findViewById(R.id.inner_content);
			custName = (TextView) convertView.findViewById(R.id.inner_cust_name);
			btn = (TextView) convertView.findViewById(R.id.inner_btn);
			
			layoutEmp = convertView.findViewById(R.id.inner_layout_emp);
			
			// Each clickable view carries this holder as its tag, so the one shared listener can
			// tell which row and which view was tapped.
			custName.setTag(this);
			custName.setOnClickListener(itemClickListener);
			btn.setTag(this);
			btn.setOnClickListener(itemClickListener);
			layoutEmp.setTag(this);
			layoutEmp.setOnClickListener(itemClickListener);
		}
		
		/**
		 * This field initializer runs before the constructor body, so the listener already exists
		 * when the constructor attaches it.
		 */
		private View.OnClickListener itemClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyHolderForCustomerFollowList holder = (MyHolderForCustomerFollowList) v.getTag();
				// Both the customer name and the button open the customer page. This reads
				// dataRecord, so refresh must already have run for this holder.
				if(v == holder.custName || v == holder.btn){
					/* 点击了客户名称或者跳转 */
					MyStack.MyData myData = CustomerBrowseFragment.newInstance(fragment, holder.dataRecord.getField("OwnerRowID"));
					fragment.toFragment(CustomerBrowseFragment.class, myData);
				}else if(v == holder.layoutEmp){
					/* 点击员工区域 */
					EmployeeInfoFragment.toMe(fragment, holder.dataRecord.getField("EmpID"));
				}
			}
		};
		
		@Override
		public void refresh(int index, Record record) {
			super.refresh(index, record);
			// Keeps the record for the click listener, then fills the four text views from its
			// fields.
			this.dataRecord = record;
			emp.setText(record.getField("EmpName"));
			content.setText(record.getField("FollowContent"));
			custName.setText(record.getField("CustName"));
			time.setText(record.getField("FollowDateDesc"));
		}
		
	}

}
