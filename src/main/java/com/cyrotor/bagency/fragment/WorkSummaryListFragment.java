/*
 * Shows a paged, searchable list of work summaries and routes taps either to the summary editor or
 * to an employee's details. loadData, getItemView and refreshItemView are overrides for
 * MainConditionListFragment. Each page request sends the page index together with the current
 * search fields. The search form comes from the action named by getConditionForMoreAction. One
 * click listener serves every row and its employee area, and each holder tags its views with
 * itself so the listener can reach the bound record.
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
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;

import java.util.HashMap;
import java.util.List;

public class WorkSummaryListFragment extends MainConditionListFragment {
	
	/**
	 * The list takes no arguments, so an empty map and request code 0 are passed.
	 */
	public static MyStack.MyData newInstance(MainFragment fragment) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		return newInstanceData(fragment, 0, map);
	}

	@Override
	public void onActivityCreated(int requestCode, HashMap<String, Object> map) {
		super.onActivityCreated(requestCode, map);
		if (ifCreateView()) {
			setTitle("工作总结列表");
			setTitleLeftBtn(R.drawable.btn_back);
			setTitleRightBtn(R.drawable.btn_add, null);
		}
	}

	@Override
	protected void titleRightOnClick() {
		// The add button opens the editor in new mode with no summary id.
		MyStack.MyData data = WorkSummaryEditFragment.newInstance(getFragment(), true, null);
		toFragment(WorkSummaryEditFragment.class, data);
	}

	public void addListView() {
		super.addListView();
		listView.setBackgroundColor(Colors.line);
	}

	@Override
	public void onEnterAnimationEnd() {
		super.onEnterAnimationEnd();
		// showHeaderView is called only when the list has no data yet after the enter animation.
		if (!hasData()) {
			showHeaderView();
		}
	}

	@Override
	public BaseViewHolder getItemView(Context context, LayoutInflater inflater, int position) {
		// Every holder receives the same itemClickListener, and the listener tells the targets
		// apart by the view it is given.
		return new MyHolder(inflater.inflate(R.layout.item_work_summary_list, null), itemClickListener);
	}

	@Override
	public void refreshItemView(BaseViewHolder holder, int position, Record record) {
		MyHolder viewHolder = (MyHolder) holder;
		// Views are reused across positions, so the record is stored on the holder to keep clicks
		// tied to the row currently shown.
		viewHolder.dataRecord = record;

		viewHolder.title.setText(record.getField("Title"));
		viewHolder.time.setText(record.getField("SummaryDateDesc"));
		viewHolder.content.setText(record.getField("SummaryContent"));

		viewHolder.commentContent.setText(record.getField("Comment"));
		viewHolder.emp.setText(record.getField("EmpName"));
		/*---是否有 评论权限---*/
		if (record.isYes("RightComment")) {
			viewHolder.commentImg.setImageResource(R.drawable.icon_btn_comment2);
		} else {
			viewHolder.commentImg.setImageResource(R.drawable.icon_btn_comment);
		}

	}

	@Override
	protected WebResult loadData(MyAsyncTask task, int pageIndex, boolean isRefresh) {
		// The page index is wrapped into a page-attribute record, and the search fields are
		// wrapped for the request; getVFlagMenu is passed through unchanged.
		Record pageAttribute = WebParams.newVPageAttribute(pageIndex);
		List<Record> vSearchField = getVSearchField();
		return App.webClient.EmployeeWorkSummary_ReadList(task, getVFlagMenu(), pageAttribute, WebParams.newVSearchFields(vSearchField));
	}

	@Override
	public String getConditionForMoreAction() {
		// Names the server action from which the search form's layout is fetched.
		return "EmployeeWorkSummary/GetLayoutOfSearch";
	}

	@Override
	public String getConditionForMoreTitle() {
		return "工作总结搜索";
	}

	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The cast holds for both click targets because the holder constructor tags both
			// itemView and layoutEmp with itself.
			MyHolder viewHolder = (MyHolder) v.getTag();
			// The tapped record is marked as selected before branching, so both paths select it,
			// including a tap that opens nothing.
			setSelectRecord(viewHolder.dataRecord);
			if (v == viewHolder.layoutEmp) {
				EmployeeInfoFragment.toMe(getFragment(), viewHolder.dataRecord.getField("EmpID"));
			} else {
				// Rows without RightEdit do not open the editor; the tap only selects them.
				if (viewHolder.dataRecord.isYes("RightEdit")) {
					// Passing false opens the editor in Update mode for this row's SumID.
					MyStack.MyData data = WorkSummaryEditFragment.newInstance(getFragment(), false, viewHolder.dataRecord.getField("SumID"));
					toFragment(WorkSummaryEditFragment.class, data);
				}
			}
		}
	};

	private static class MyHolder extends BaseViewHolder {
		private TextView title, time, content, commentContent, emp;

		private View layoutComment, layoutEmp;

		private ImageView commentImg;

		private Record dataRecord;

		public MyHolder(View itemView, View.OnClickListener listener) {
			super(itemView);
			title = itemView.findViewById(R.id.inner_title);
			time = itemView.findViewById(R.id.inner_time);
			content = itemView.findViewById(R.id.inner_content);
			commentContent = itemView.findViewById(R.id.inner_comment_content);
			commentImg = itemView.findViewById(R.id.inner_comment_img);

			layoutComment = itemView.findViewById(R.id.inner_layout_comment);
			emp = itemView.findViewById(R.id.inner_emp);
			layoutEmp = itemView.findViewById(R.id.inner_layout_emp);
			// layoutEmp gets its own tag and listener so a tap on it arrives with v == layoutEmp
			// and opens the employee details instead of the editor.
			layoutEmp.setTag(this);
			layoutEmp.setOnClickListener(listener);
			itemView.setTag(this);
			itemView.setOnClickListener(listener);
		}
	}

}
