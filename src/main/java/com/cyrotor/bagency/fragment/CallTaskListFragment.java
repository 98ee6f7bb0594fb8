/*
 * Lists pending call tasks in a paged list with search conditions. loadData sends the menu flag,
 * the page attribute and the current search fields. Tapping the employee area opens that employee.
 * A tap elsewhere on the row opens CallTaskProcessFragment on the whole loaded list at that
 * position. Before that, it asks for a dial method when the task has "FlagOpenCallCenter" set and
 * no method has been stored yet. The right title button opens the task pickup screen.
 */
package com.cyrotor.bagency.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.action.ActionItem;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainConditionListFragment;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.SPUtils;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.customer.CustomerBrowseFragment;
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 待完成任务
 * 
 */
public class CallTaskListFragment extends MainConditionListFragment {

	public static MyStack.MyData newInstance(MainFragment fragment) {
		return newInstanceData(fragment, 0, new HashMap<String, Object>());
	}

	@Override
	public void onActivityCreated(int resultCode, final HashMap<String, Object> bundle) {
		super.onActivityCreated(resultCode, bundle);
		if (ifCreateView()) {
			setTitle("客户中心");
			setTitleLeftBtn(R.drawable.btn_back);
			setTitleRightBtn("领取任务");
		}
	}

	@Override
	protected void titleRightOnClick() {
		MyStack.MyData mdata = CallTaskPickupFragment.newInstance(getFragment());
		toFragment(CallTaskPickupFragment.class, mdata);
	}

	@Override
	public void addListView() {
		super.addListView();
		listView.setBackgroundColor(Colors.line);
	}

	@Override
	public void onEnterAnimationEnd() {
		super.onEnterAnimationEnd();
		if (!hasData()) {
			showHeaderView();
		}
	}

	@Override
	public BaseViewHolder getItemView(Context context, LayoutInflater inflater, int pos) {
		return new MyHolder(inflater.inflate(R.layout.item_call_task_list, null), itemClickListener);
	}

	@Override
	public void refreshItemView(BaseViewHolder holder, int pos, Record data) {
		MyHolder myHolder = (MyHolder) holder;

		// The position is stored so the process screen can open at this index in the adapter's
		// full list.
		myHolder.pos = pos;
		myHolder.data = data;
		myHolder.emp.setText(data.getField("EmpName"));
		myHolder.custName.setText(data.getField("CustName"));
		myHolder.time.setText(data.getField("ExpiredTime"));
		myHolder.tab.setText(data.getField("SourceType"));
		myHolder.tab2.setText(data.getField("SourceFrom"));
		// Only "回访" tasks show the next call time. Every other task gets empty text, so a reused
		// holder does not keep the previous row's text.
		myHolder.tab3.setText(data.getFieldNotEmpty("TaskType") + "任务");

		if ("回访".equals(data.getField("TaskType"))) {
			myHolder.content.setText("回访时间：" + data.getFieldNotEmpty("NextCallTime"));
		} else {
			myHolder.content.setText("");
		}

	}

	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			final MyHolder holder = (MyHolder) view.getTag();
			if (view == holder.layoutEmp) {
				EmployeeInfoFragment.toMe(getFragment(), holder.data.getField("EmpID"));
			} else if (view == holder.custName) {
                MyStack.MyData mdata = CustomerBrowseFragment.newInstance(getFragment(), holder.data.getField("OwnerRowID"));
                toFragment(CustomerBrowseFragment.class, mdata);
			} else {
				// Call-center tasks go straight to processing once "FlagChoiceDialMethod" is
				// stored. Otherwise the user picks automatic or manual dialing, and the choice is
				// saved in system preferences so the menu is not shown again.
				if (holder.data.isYes("FlagOpenCallCenter")) {
					if (SPUtils.System.getBoolean(context, "FlagChoiceDialMethod")) {
						toCompleteTask(holder.pos);
					} else {
						List<ActionItem> actionItems = new ArrayList<ActionItem>();
						actionItems.add(new ActionItem(0, "自动拨号"));
						actionItems.add(new ActionItem(1, "手动拨号"));
						ActionItem.OnActionItemClickListener listener = new ActionItem.OnActionItemClickListener() {
							@Override
							public void onItemClick(int pos) {
								// Saved before processing so later taps skip the menu; position 0
								// stores "FlagAutoDial" as true and position 1 as false.
								SPUtils.System.save(context, "FlagChoiceDialMethod", true);
								if (pos == 0) {
									SPUtils.System.save(context, "FlagAutoDial", true);
								} else if (pos == 1) {
									SPUtils.System.save(context, "FlagAutoDial", false);
								}
								toCompleteTask(holder.pos);
							}
						};
						showPullMenuForButton(false, "请选择拨号方式", actionItems, listener);
					}
				} else {
					toCompleteTask(holder.pos);
				}
			}
		}

	};

	private void toCompleteTask(int pos) {
		// Passes the whole current list with the index, so the process screen receives every
		// loaded task rather than just the tapped one.
		toFragment(CallTaskProcessFragment.class, CallTaskProcessFragment.newInstance(getFragment(), adapter.getList(), pos));
	}

	private static class MyHolder extends BaseViewHolder {
		Record data;
		int pos;

		TextView emp;
		TextView custName;
		TextView time;
		TextView tab;
		TextView tab2;
		TextView tab3;
		TextView content;
		View layoutEmp;

		public MyHolder(View itemView, View.OnClickListener itemClickListener) {
			super(itemView);

			emp = (TextView) itemView.findViewById(R.id.inner_emp);
			custName = (TextView) itemView.findViewById(R.id.inner_cust_name);
			time = (TextView) itemView.findViewById(R.id.inner_time);
			tab = (TextView) itemView.findViewById(R.id.inner_tab);
			tab2 = (TextView) itemView.findViewById(R.id.inner_tab2);
			tab3 = (TextView) itemView.findViewById(R.id.inner_tab3);
			content = (TextView) itemView.findViewById(R.id.inner_content);
			layoutEmp = itemView.findViewById(R.id.inner_layout_emp);

			// Only the employee area and the whole row get the listener, and the tag lets that
			// shared listener find this holder.
			layoutEmp.setTag(this);
			layoutEmp.setOnClickListener(itemClickListener);
			itemView.setTag(this);
			itemView.setOnClickListener(itemClickListener);
		}

	}

	@Override
	public void onActivityResult(int resultCode, int returnCode, HashMap<String, Object> bundle) {
		// Return code 100 redraws the list from the data already loaded rather than fetching it
		// again; other codes get the default handling.
		if (returnCode == 100) {
			notifyDataSetChanged();
		} else {
			super.onActivityResult(resultCode, returnCode, bundle);
		}
	}

	@Override
	protected WebResult loadData(MyAsyncTask task, int pageIndex, boolean isLastPageIsFull) {
		Record pageInfo = WebParams.newVPageAttribute(pageIndex);
		List<Record> param = getVSearchField();
		// The search fields from the condition screen are wrapped with newVSearchFields and sent
		// along with the menu flag and the page info.
		WebResult result = App.webClient.CallTask_ReadList(task, getVFlagMenu(), pageInfo, WebParams.newVSearchFields(param));
		return result;
	}

	/**
	 * This value and the title below name the server layout path and the heading used for the
	 * extra search conditions.
	 */
	@Override
	public String getConditionForMoreAction() {
		return "CallTask/GetLayoutOfSearch";
	}

	@Override
	public String getConditionForMoreTitle() {
		return "CALL客任务搜索";
	}
}
