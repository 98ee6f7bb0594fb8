/*
 * Shows a paged list of property follow-up entries from the web client, where each row gives the
 * property description, follow content, date and employee name. loadData builds a page attribute
 * and the current search fields and sends them with the menu flag to PropertyFollow_ReadList. The
 * base list class creates holders through getItemView and fills them through refreshItemView. Each
 * holder keeps its current record, and one shared click listener reads that record from the
 * clicked view's tag to open either the property browse screen or the employee info screen.
 */
package com.cyrotor.bagency.fragment.property;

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
import com.cyrotor.bagency.fragment.EmployeeInfoFragment;
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;

import java.util.HashMap;
import java.util.List;

public class PropertyFollowListFragment extends MainConditionListFragment {

	/**
	 * The list takes no arguments, so it opens with form type 0 and an empty parameter map.
	 */
	public static MyStack.MyData newInstance(MainFragment form) {
		return newInstanceData(form, 0, new HashMap<String, Object>());
	}

	@Override
	protected String getSortParamName() {
		// The base class uses this parameter name for the sort choice, which is offered because
		// isShowBtnSortForList returns true.
		return "FollowListOrderBy";
	}

	@Override
	public String getConditionForMoreAction() {
		// The base class uses this web action and the title below for the extended search screen.
		return "PropertyFollow/GetLayoutOfSearch";
	}

	@Override
	public String getConditionForMoreTitle() {
		return "跟进搜索";
	}

	@Override
	public void onActivityCreated(int formType, HashMap<String, Object> params) {
		super.onActivityCreated(formType, params);

		if (ifCreateView()) {
			setTitle("房源跟进列表");
			setTitleLeftBtn(R.drawable.btn_back);
		}
	}

	@Override
	protected boolean isShowBtnSortForList() {
		return true;
	}

	@Override
	public void addListView() {
		super.addListView();
		listView.setBackgroundColor(Colors.line);
	}

	@Override
	public void onEnterAnimationEnd() {
		super.onEnterAnimationEnd();
		// If nothing has loaded by the time the enter animation ends, the header view is shown, so
		// an empty list still displays it.
		if (!hasData()) {
			showHeaderView();
		}
	}

	@Override
	public void addToSearchField(List<Record> searchField, Record emp) {

	}

	@Override
	protected WebResult loadData(MyAsyncTask task, int vPageIndex,
			boolean isRefresh) {
		// vPageIndex picks the page, and the fields from getVSearchField are wrapped by WebParams,
		// so the current filters apply to every page request.
		Record vPageAttribute = WebParams.newVPageAttribute(vPageIndex);
		List<Record> searchDataList = getVSearchField();
		return App.webClient.PropertyFollow_ReadList(task, getVFlagMenu(),
				vPageAttribute, WebParams.newVSearchFields(searchDataList));
	}

	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each clickable view carries its holder as its tag, so the listener gets the row's
			// current record without looking up a position. The record is marked as selected
			// before navigating. The title and the button both open PropertyBrowseFragment with
			// the row's PropertyID, and the employee area opens employee info for EmpID.
			MyHolder tag = (MyHolder) v.getTag();
			setSelectRecord(tag.dataRecord);
			if (v == tag.title || v == tag.btn) {
				toFragment(
						PropertyBrowseFragment.class,
						PropertyBrowseFragment.newInstance(getFragment(),
								tag.dataRecord.getField("PropertyID")));
			} else if (v == tag.layoutEmp) {
				EmployeeInfoFragment.toMe(getFragment(),
						tag.dataRecord.getField("EmpID"));
			}
		}
	};

	@Override
	public BaseViewHolder getItemView(Context context, LayoutInflater inflater,
			int type) {
		// Every holder receives the same listener instance, and the row is inflated without a
		// parent.
		return new MyHolder(inflater.inflate(R.layout.item_property_follow_list,
				null), itemClickListener);
	}

	@Override
	public void refreshItemView(BaseViewHolder holder, int position,
			Record record) {
		MyHolder myHolder = (MyHolder) holder;
		// The record is stored on the holder because a recycled row shows a new record, and the
		// click listener must read the one currently displayed.
		myHolder.dataRecord = record;
		myHolder.title.setText(record.getField("PropertyDesc"));
		myHolder.content.setText(record.getField("FollowContent"));
		myHolder.time.setText(record.getField("FollowDateDesc"));
		myHolder.emp.setText(record.getField("EmpName"));
		myHolder.btn.setText("点击浏览房源");
	}

	/**
	 * Holds one row's views and the record it shows. title, btn and layoutEmp are tagged with the
	 * holder, so itemClickListener identifies the clicked part by comparing view identity.
	 */
	private static class MyHolder extends BaseViewHolder {
		private Record dataRecord;
		private TextView title, content, time, btn, emp;
		private ImageView header;
		private View layoutEmp;

		public MyHolder(View itemView, View.OnClickListener itemClickListener) {
			super(itemView);
			this.title = (TextView) itemView.findViewById(R.id.inner_title);
			this.content = (TextView) itemView.findViewById(R.id.inner_content);
			this.time = (TextView) itemView.findViewById(R.id.inner_time);
			this.btn = (TextView) itemView.findViewById(R.id.inner_btn);
			this.emp = (TextView) itemView.findViewById(R.id.inner_emp);
			this.header = (ImageView) itemView.findViewById(R.id.inner_header);
			this.layoutEmp = itemView.findViewById(R.id.inner_layout_emp);

			title.setTag(this);
			title.setOnClickListener(itemClickListener);
			btn.setTag(this);
			btn.setOnClickListener(itemClickListener);
			layoutEmp.setTag(this);
			layoutEmp.setOnClickListener(itemClickListener);
		}
	}
}
