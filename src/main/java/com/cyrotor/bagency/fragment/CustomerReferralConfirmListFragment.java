/*
 * Shows a paged, searchable list of customer referrals up for confirmation. Each page comes from
 * CustomerReferralConfirm_ReadList using the current search fields, and every record is bound into
 * a MyHolder row. One shared click listener is attached to each clickable view in a row. It first
 * stores the row's record as the selected record, then opens employee details, the customer page,
 * the confirm screen or the referral browse page, depending on the tapped view. When a result with
 * bundle number 100 arrives, that stored record is removed from the adapter, so the selection has
 * to be set before navigating away.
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
 * 转介确认列表
 */
public class CustomerReferralConfirmListFragment extends MainConditionListFragment {

	/**
	 * Drawables indexed by the parsed FlagComfirm value in refreshItemView: 0 wait, 1 ok, any
	 * other value refuse. _arrowColors uses the same indices, so both arrays must keep three
	 * entries in matching order.
	 */
	public static final int[] _arrowReferrals = new int[]{
		R.drawable.arrow_referral_wait, R.drawable.arrow_referral_ok, R.drawable.arrow_referral_refuse
	};
	
	public static final int[] _arrowColors = new int[]{
		Colors.parseColor("#a3a3a3"), Colors.parseColor("#00bb9b"), Colors.parseColor("#fe3e35")
	};

	/**
	 * The list takes no arguments: bundle number 0 and an empty map go to newInstanceData.
	 */
	public static MyStack.MyData newInstance(MainFragment father){
		HashMap<String, Object> bundle = new HashMap<String, Object>();
		return newInstanceData(father, 0, bundle);
	}
	
	@Override
	public void onActivityCreated(int bundleNumber, HashMap<String, Object> bundle) {
		super.onActivityCreated(bundleNumber, bundle);
		
		if(ifCreateView()){
			setTitle("转介确认列表");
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
		// When nothing has been loaded by the end of the enter animation, showHeaderView is
		// called; a list that already holds records is left untouched.
		if(!hasData()){
			showHeaderView();
		}
	}
	
	@Override
	public void onActivityResult(int action, int bundleNumber, HashMap<String, Object> bundle) {
		// 确认完成后从列表中移除所选记录
		if(bundleNumber == 100){
			adapter.remove(getSelectRecord());
			notifyDataSetChanged();
			return;
		}
		super.onActivityResult(action, bundleNumber, bundle);
	}
	
	@Override
	public BaseViewHolder getItemView(Context context, LayoutInflater inflater, int viewType) {
		// The row layout is shared with CustomerReferralListFragment; this holder additionally
		// wires btnMore.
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
		// An empty EmpNameTo shows the placeholder "待定" instead of a blank.
		if(data.isEmpty("EmpNameTo")){
			myHolder.emp_to.setText("待定");
		}else{
			myHolder.emp_to.setText(data.getField("EmpNameTo"));
		}
		myHolder.status.setText(data.getField("ReferralStatus"));
		// The parsed status picks the color/arrow pair by index. For example, "1" gives the green
		// color and ok arrow and hides btnMore, while "2" or any value other than 0 or 1 takes the
		// refuse pair. Only state 0 shows btnMore, the entry to the confirm screen. Visibility is
		// set in every branch because a holder is reused for other rows.
		int comfirm = NumberUtils.parseToInt(data.getField("FlagComfirm"));
		if(comfirm == 0){
			myHolder.status.setTextColor(_arrowColors[0]);
			myHolder.statusImg.setImageResource(_arrowReferrals[0]);
			myHolder.btnMore.setVisibility(View.VISIBLE);
		}else if(comfirm == 1){
			myHolder.status.setTextColor(_arrowColors[1]);
			myHolder.statusImg.setImageResource(_arrowReferrals[1]);
			myHolder.btnMore.setVisibility(View.INVISIBLE);
		}else{
			myHolder.status.setTextColor(_arrowColors[2]);
			myHolder.statusImg.setImageResource(_arrowReferrals[2]);
			myHolder.btnMore.setVisibility(View.INVISIBLE);
		}
		
		myHolder.result.setText(data.getField("ComfirmMemo"));
		// The memo block is hidden with GONE when ComfirmMemo is empty and made visible otherwise,
		// since a reused holder may still carry the previous row's visibility.
		if(data.isEmpty("ComfirmMemo")){
			myHolder.layout_result.setVisibility(View.GONE);
		}else{
			myHolder.layout_result.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 转介确认
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Every clickable view carries its holder as tag, set in the MyHolder constructor;
			// this is how the listener reaches the row's record.
			MyHolder holder = (MyHolder)view.getTag();
			// The selection is stored before branching so that onActivityResult can remove this
			// record when result 100 comes back.
			setSelectRecord(holder.data);
			
			if(view == holder.layoutFrom){
				EmployeeInfoFragment.toMe(getFragment(), holder.data.getField("EmpIDFrom"));
			}else if(view == holder.layoutTo){
				EmployeeInfoFragment.toMe(getFragment(), holder.data.getField("EmpIDTo"));
			}else if(view == holder.custName){
				MyStack.MyData data = CustomerBrowseFragment.newInstance(getFragment(), holder.data.getField("OwnerRowID"));
				toFragment(CustomerBrowseFragment.class, data);
			}else if(view == holder.btnMore){
				MyStack.MyData data = CustomerReferralConfirmFragment.newInstance(getFragment(), holder.data.getField("ReferralID"));
				toFragment(CustomerReferralConfirmFragment.class, data);
			}else{
				CommonBrowseFragment.toCustomerReferralBrowse(getFragment(), holder.data.getField("ReferralID"), holder.data.getField("ReferralID"));
			}
		}
	};

	@Override
	public void addToSearchField(List<Record> fields, Record data) {
		// Adds a ReferralID search field whose value is taken from the given record.
		fields.add(WebParams.newASearchField("ReferralID", "ReferralID", "", data.getField("ReferralID"), "0", "1", "转介ID"));
	}
	
	@Override
	protected WebResult loadData(MyAsyncTask task, int p, boolean isFooter) {
		// Page number p becomes the page attribute record. The search fields gathered by the
		// parent are wrapped and sent together with the menu flag, using the task supplied by the
		// caller.
		Record pageParams = WebParams.newVPageAttribute(p);
		List<Record> searchFields = getVSearchField();
		WebResult webResult = App.webClient.CustomerReferralConfirm_ReadList(task, getVFlagMenu(), pageParams, WebParams.newVSearchFields(searchFields));
		return webResult;
	}
	
	@Override
	public String getConditionForMoreAction() {
		return "CustomerReferralConfirm/GetLayoutOfSearch";
	}
	
	@Override	
	public String getConditionForMoreTitle() {
		return "转介单搜索";
	}

	/**
	 * Keeps the row's views plus the record currently bound to it. The constructor tags the
	 * from/to layouts, the customer name, btnMore and the root view with this holder and gives all
	 * of them the same listener.
	 */
	private static class MyHolder extends BaseViewHolder{
		private Record data;
		private TextView custName, tab, time;
		private TextView dept_from, emp;
		private TextView dept_to, emp_to;
		private TextView status;
		private ImageView statusImg, btnMore;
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
			btnMore = (ImageView)view.findViewById(R.id.inner_btn_more);
			layoutFrom = view.findViewById(R.id.inner_layout_from);
			layoutTo = view.findViewById(R.id.inner_layout_to);
			
			// tab is hidden, so the ReferralType text set in refreshItemView never shows in this
			// list.
			tab.setVisibility(View.GONE);
			
			layoutFrom.setTag(this);
			layoutFrom.setOnClickListener(listener);
			
			layoutTo.setTag(this);
			layoutTo.setOnClickListener(listener);
			
			custName.setTag(this);
			custName.setOnClickListener(listener);
			
			btnMore.setTag(this);
			btnMore.setOnClickListener(listener);
			
			view.setTag(this);
			view.setOnClickListener(listener);
		}
		
	}
	
}
