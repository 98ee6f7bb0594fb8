/*
 * Shows a paged, searchable list of customer referrals, fetched page by page through
 * CustomerReferral_ReadList with the current search fields and menu flag, and bound into MyHolder
 * rows. Each row shows the customer, source and target department and employee, status and
 * confirmation memo, with the status colored by FlagComfirm. One click listener, reached by each
 * clickable view through its holder tag, opens employee details for the sender or receiver, the
 * customer page, or the row's referral browse page. Unlike the confirm list, rows have no confirm
 * button and every result goes to the parent handler.
 */
package com.cyrotor.bagency.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.alvafen.utils.NumberUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 转介列表
 */
public class CustomerReferralListFragment extends MainConditionListFragment {

	/**
	 * Indexed by the parsed FlagComfirm value in refreshItemView: 0 wait, 1 ok, any other value
	 * refuse. _arrowColors shares these indices, so both arrays need three entries in the same
	 * order.
	 */
	public static final int[] _arrowReferrals = new int[]{
		R.drawable.arrow_referral_wait, R.drawable.arrow_referral_ok, R.drawable.arrow_referral_refuse
	};
	
	public static final int[] _arrowColors = new int[]{
		Colors.parseColor("#a3a3a3"), Colors.parseColor("#00bb9b"), Colors.parseColor("#fe3e35")
	};

	/**
	 * Opens with bundle number 0 and an empty map, since the list needs no arguments.
	 */
	public static MyStack.MyData newInstance(MainFragment father){
		HashMap<String, Object> bundle = new HashMap<String, Object>();
		return newInstanceData(father, 0, bundle);
	}
	
	@Override
	public void onActivityCreated(int bundleNumber, HashMap<String, Object> bundle) {
		super.onActivityCreated(bundleNumber, bundle);
		
		if(ifCreateView()){
			setTitle("转介列表");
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
		// When the list is still empty at the end of the enter animation, showHeaderView is
		// called; existing records are left as they are.
		if(!hasData()){
			showHeaderView();
		}
	}
	
	@Override
	public BaseViewHolder getItemView(Context context, LayoutInflater inflater, int viewType) {
		// Uses the same row layout as the confirm list, but the tab view is not hidden here, so
		// ReferralType is displayed.
		return new MyHolder(inflater.inflate(R.layout.item_customer_referral_list, null), itemClickListener);
	}

	@Override
	public void refreshItemView(BaseViewHolder holder, int position, Record data) {
		MyHolder myHolder = (MyHolder)holder;
		myHolder.data = data;

		myHolder.custName.setText(data.getField("CustName"));
		myHolder.tab.setText(data.getField("ReferralType"));
		myHolder.time.setText(data.getField("ReferalTimeDesc"));
		myHolder.dept_from.setText(data.getField("DeptNameFrom"));
		myHolder.emp.setText(data.getField("EmpNameFrom"));
		myHolder.dept_to.setText(data.getField("DeptNameTo"));
		// An empty EmpNameTo shows "待定" rather than a blank.
		if(data.isEmpty("EmpNameTo")){
			myHolder.emp_to.setText("待定");
		}else{
			myHolder.emp_to.setText(data.getField("EmpNameTo"));
		}
		myHolder.status.setText(data.getField("ReferralStatus"));
		// For example, "0" gives grey text with the wait arrow, "1" green with the ok arrow, and
		// "2" or any other value red with the refuse arrow. Both are set on every bind because
		// holders are reused across rows.
		int comfirm = NumberUtils.parseToInt(data.getField("FlagComfirm"));
		if(comfirm == 0){
			myHolder.status.setTextColor(_arrowColors[0]);
			myHolder.statusImg.setImageResource(_arrowReferrals[0]);
		}else if(comfirm == 1){
			myHolder.status.setTextColor(_arrowColors[1]);
			myHolder.statusImg.setImageResource(_arrowReferrals[1]);
		}else{
			myHolder.status.setTextColor(_arrowColors[2]);
			myHolder.statusImg.setImageResource(_arrowReferrals[2]);
		}
		myHolder.result.setText(data.getField("ComfirmMemo"));
		// The memo block is set to GONE or VISIBLE each time so that a reused holder does not keep
		// the previous row's state.
		if(data.isEmpty("ComfirmMemo")){
			myHolder.layout_result.setVisibility(View.GONE);
		}else{
			myHolder.layout_result.setVisibility(View.VISIBLE);
		}
	}
	
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The holder comes from the view's tag, set in the MyHolder constructor, and gives
			// access to the row's record.
			MyHolder holder = (MyHolder)view.getTag();
			if(view == holder.layoutFrom){
				EmployeeInfoFragment.toMe(getFragment(), holder.data.getField("EmpIDFrom"));
			}else if(view == holder.layoutTo){
				EmployeeInfoFragment.toMe(getFragment(), holder.data.getField("EmpIDTo"));
			}else if(view == holder.custName){
				MyStack.MyData data = CustomerBrowseFragment.newInstance(getFragment(), holder.data.getField("OwnerRowID"));
				toFragment(CustomerBrowseFragment.class, data);
			}else{
				CommonBrowseFragment.toCustomerReferralBrowse(getFragment(), holder.data.getField("ReferralID"), holder.data.getField("ReferralID"));
			}
		}
	};

	@Override
	protected WebResult loadData(MyAsyncTask task, int p, boolean isFooter) {
		// Page number p becomes the page attribute record. The parent's search fields are wrapped
		// and sent with the menu flag, using the task supplied by the caller.
		Record pageParams = WebParams.newVPageAttribute(p);
		List<Record> searchFields = getVSearchField();
		WebResult webResult = App.webClient.CustomerReferral_ReadList(task, getVFlagMenu(), pageParams, WebParams.newVSearchFields(searchFields));
		return webResult;
	}
	
	@Override
	public String getConditionForMoreAction() {
		// The search layout is requested under the CustomerReferral action, not the
		// CustomerReferralConfirm one used by the confirm list.
		return "CustomerReferral/GetLayoutOfSearch";
	}
	
	@Override	
	public String getConditionForMoreTitle() {
		return "转介搜索";
	}
	
	/**
	 * Keeps the row's views and bound record. The constructor tags the from/to layouts, the
	 * customer name and the root view with this holder and gives them the shared listener.
	 */
	private static class MyHolder extends BaseViewHolder{
		private Record data;
		private TextView custName, tab, time;
		private TextView dept_from, emp;
		private TextView dept_to, emp_to;
		private TextView status;
		private ImageView statusImg;
		private LinearLayout layout_result;
		private TextView result;
		private View layoutFrom, layoutTo;
		
		public MyHolder(View view, View.OnClickListener listener) {
			super(view);
			custName = (TextView)view.findViewById(R.id.inner_cust_name);
			tab = (TextView)view.findViewById(R.id.inner_tab);
			time = (TextView)view.findViewById(R.id.inner_time);
			dept_from = (TextView)view.findViewById(R.id.inner_dept_from);
			emp = (TextView)view.findViewById(R.id.inner_emp);
			status = (TextView)view.findViewById(R.id.inner_status);
			statusImg = (ImageView)view.findViewById(R.id.inner_status_img);
			dept_to = (TextView)view.findViewById(R.id.inner_dept_to);
			emp_to = (TextView)view.findViewById(R.id.inner_emp_to);
			layout_result = (LinearLayout)view.findViewById(R.id.inner_layout_result);
			result = (TextView)view.findViewById(R.id.inner_result);
			layoutFrom = view.findViewById(R.id.inner_layout_from);
			layoutTo = view.findViewById(R.id.inner_layout_to);
			
			layoutFrom.setTag(this);
			layoutFrom.setOnClickListener(listener);
			
			layoutTo.setTag(this);
			layoutTo.setOnClickListener(listener);
			
			custName.setTag(this);
			custName.setOnClickListener(listener);
			
			view.setTag(this);
			view.setOnClickListener(listener);
		}
		
	}
	
}
