/*
 * Lists the commission records of one property page by page, and lets the user cancel a commission
 * or open more details. ChildListFragment calls loadData for each page and binds rows through
 * getItemView and refreshItemView. A single click listener is shared by every row; it reads the
 * row holder from the clicked view's tag and decides what to do from which view was tapped.
 * Cancelling runs an async request and, when it succeeds, calls showHeaderView again, the same
 * call used when the fragment first shows with no data.
 */
package com.cyrotor.bagency.fragment.property;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.action.ActionItem;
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
import com.alvafen.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class _PropertyBrowseCommissionListFragment extends ChildListFragment {
	
	/**
	 * Host fragment, used for pull menus, for the async task's context and to move to other
	 * screens.
	 */
	private MainFragment fragment;
	/**
	 * Holds the most recent cancel request; each cancel replaces it.
	 */
	private MyAsyncTask task;
	private String vPropertyID;
	
	public _PropertyBrowseCommissionListFragment(MainFragment fgmt,String vPropertyID,MyStack.MyData layoutData) {
		super(layoutData);
		this.fragment = fgmt;
		this.vPropertyID = vPropertyID;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading starts only when the list has no data yet, so returning to a filled list does
		// not reload it.
		if(!this.hasData()) {
			showHeaderView();
		}
	}
	
	@Override
	public void addListView() {
		super.addListView();
		// The list background uses the line colour, which shows in any gaps between row views.
		listView.setBackgroundColor(Colors.line);
	}
	
	@Override
	public BaseViewHolder getItemView(Context context, LayoutInflater inflater, int viewType) {
		return new MyHolder(inflater.inflate(R.layout.item_property_browse__commission_list, null), itemClickListener);
	}
	
	@Override
	public void refreshItemView(BaseViewHolder itemHolder, int position, Record item) {
		MyHolder holder = (MyHolder)itemHolder;
		holder.dataRecord = item;
		holder.title.setText(item.getField("CommissionTypeDesc"));
		holder.time.setText(item.getField("ModDateDesc"));
		holder.content.setText(item.getField("Remark"));
		holder.emp.setText(item.getField("EmpName"));
		// The status image appears only when FlagTrashed is exactly the string "3"; any other
		// value, including an empty one, hides it.
		if("3".equals(item.getField("FlagTrashed"))) {
			holder.imgStatus.setVisibility(View.VISIBLE);
		}else {
			holder.imgStatus.setVisibility(View.GONE);
		}
		// The menu icon appears only for rows that grant RightCommissionCancel, so the cancel menu
		// can only be reached from those rows.
		if(item.isYes("RightCommissionCancel")) {
			holder.menu.setVisibility(View.VISIBLE);
		}else {
			holder.menu.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sends the cancel request for the row's RowID in the background; on success it shows the
	 * server's message and calls showHeaderView again.
	 */
	private void toCommissionCancel(final Record dataRecord) {
		task = new MyAsyncTask(fragment.context) {
			@Override
			public void onPostExecute(WebResult result) {
				if(result.isSuccess()) {
					DialogUtils.showToast(context, result.getErrorDesc());
					showHeaderView();
				}else {
					result.handleException(context);
				}
			}
			@Override
			public WebResult doInBackground(Void... params) {
				WebResult result = App.webClient.PropertyCommission_CommissionCancel(this, dataRecord.getField("RowID"));
				return result;
			}
		};
		task.setProgressDialog("正在执行中...");
		task.execute();
	}
	
	@Override
	protected WebResult loadData(MyAsyncTask task, int currentPage, boolean isRefresh) {
		// Builds the paging attribute for currentPage and reads that page of commissions for
		// vPropertyID.
		Record attribute = WebParams.newVPageAttribute(currentPage);
		WebResult result = App.webClient.PropertyCommission_ReadListForSpecialProperty(task, vPropertyID, attribute);
		return result;
	}

	private static class MyHolder extends BaseViewHolder {
		private TextView title,time,content,emp;
		private Record dataRecord;
		private ImageView menu,imgStatus;
		private View layoutEmp;
		public MyHolder(View v,View.OnClickListener onClickListener) {
			super(v);
			title = (TextView) v.findViewById(R.id.inner_title);
			time = (TextView) v.findViewById(R.id.inner_time);
			content = (TextView) v.findViewById(R.id.inner_content);
			menu = (ImageView) v.findViewById(R.id.inner_menu);
			imgStatus = (ImageView) v.findViewById(R.id.inner_img_status);
			emp = (TextView) v.findViewById(R.id.inner_emp);
			layoutEmp = v.findViewById(R.id.inner_layout_emp);
			
			// The employee area, the menu icon and the row view all carry this holder as their
			// tag, so the shared listener can tell which of the three was tapped.
			layoutEmp.setTag(this);
			layoutEmp.setOnClickListener(onClickListener);
			
			menu.setTag(this);
			menu.setOnClickListener(onClickListener);
			
			v.setTag(this);
			v.setOnClickListener(onClickListener);
		}
	}
	
	private View.OnClickListener itemClickListener = new View.OnClickListener() { 
        public void onClick(View v) { 
        	MyHolder holder = (MyHolder)v.getTag();
        	// The record is copied into a final local so the menu callback cancels the record that
        	// was tapped, even if the holder is later bound to another row.
        	final Record dataRecord = holder.dataRecord;
            if(v==holder.layoutEmp) {
            	EmployeeInfoFragment.toMe(fragment, holder.dataRecord.getField("EmpID"));
            }else
            if(v==holder.menu){
            	final List<ActionItem> menus = new ArrayList<ActionItem>();
            	menus.add(new ActionItem(1, "撤销"));
            	menus.add(new ActionItem(0, "取消"));
				// The menu holds two items with ids 1 and 0; only the callback value 1 triggers
				// the cancel.
				fragment.showPullMenuForButton("请选择您要执行的操作", menus, new ActionItem.OnActionItemClickListener() {
					@Override
					public void onItemClick(int pos) {
						if(pos==1){
							toCommissionCancel(dataRecord);
						}
					}
				});
            }else {
            	// Any other tap, meaning the row itself, opens the commission detail list for this
            	// row's PropertyID, CommissionType and Trade, with false as the second argument.
            	MyStack.MyData data = PropertyCommissionDetailListFragment.newInstance(fragment, false, holder.dataRecord.getField("PropertyID"), holder.dataRecord.getField("CommissionType"),holder.dataRecord.getField("Trade"));
            	fragment.toFragment(PropertyCommissionDetailListFragment.class, data);
            }
        } 
	}; 
}
