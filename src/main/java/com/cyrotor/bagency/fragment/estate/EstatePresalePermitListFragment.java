/*
 * Lists the presale permits of one estate page by page, using the search conditions from
 * getVSearchField. Each row shows the permit number, date and building names. Tapping a row opens
 * EstatePresalePermitEditFragment in update mode for that row's RowID, and the add button opens it
 * in new mode. When the edit screen reports a save with result code 1, this list sets its own
 * result for its caller.
 */
package com.cyrotor.bagency.fragment.estate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.buildin.MainListFragment;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;

import java.util.HashMap;
import java.util.List;

/**
 * 预售许可证信息
 */
public class EstatePresalePermitListFragment extends MainListFragment {

	private String vEstateID;

	/** 创建一个新的实例 EstatePresalePermitListFragment. */
	public static MyStack.MyData newInstance(MainFragment fragment, String vEstateID) {
		HashMap<String, Object> args = new HashMap<String, Object>();
		args.put("vEstateID", vEstateID);
		return newInstanceData(fragment, 0, args);
	}

	@Override
	public void onActivityCreated(int requestCode, HashMap<String, Object> map) {
		super.onActivityCreated(requestCode, map);
		vEstateID = (String) map.get("vEstateID");
		if (ifCreateView()) {
			setTitle("预售许可证信息");
			setTitleLeftBtn(R.drawable.btn_back);
			setTitleRightBtn(R.drawable.btn_add, null);
		}

	}

	@Override
	protected void titleRightOnClick() {
		// For a new permit, the estate ID goes in the vRowID slot, so the edit screen's read
		// request gets the estate ID.
		toFragment(EstatePresalePermitEditFragment.class, EstatePresalePermitEditFragment.newInstance(getFragment(), true, vEstateID));
	}

	@Override
	public void addListView() {
		super.addListView();
		listView.setBackgroundColor(Colors.line);
	}

	@Override
	public void onEnterAnimationEnd() {
		super.onEnterAnimationEnd();
		// The list header is shown only while the list is empty.
		if (!hasData()) {
			showHeaderView();
		}
	}

	@Override
	public BaseViewHolder getItemView(Context context, LayoutInflater inflater, int position) {
		return new MyEstateOpenSaleListHolder(this, inflater.inflate(R.layout.item_estate_presale_permit_list, null));
	}

	@Override
	public void refreshItemView(BaseViewHolder holder, int position, Record data) {
		holder.refresh(position, data);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, HashMap<String, Object> map) {
		// A child result of 1 comes from a successful save in the edit screen; an empty result 100
		// tells this list's caller that permits changed.
		if (resultCode == 1) {
			setResult(100, new HashMap<String, Object>());
		}
		super.onActivityResult(requestCode, resultCode, map);
	}

	@Override
	protected WebResult loadData(MyAsyncTask task, int vPage, boolean isRefreshByAuto) {
		// Builds the paging attribute from the page number and wraps the current search fields, so
		// every page request uses the same estate and filters.
		Record vPageAttribute = WebParams.newVPageAttribute(vPage);
		List<Record> searchFields = getVSearchField();
		return App.webClient.EstatePresalePermitList_ReadListOfEstate(task, vEstateID, vPageAttribute, WebParams.newVSearchFields(searchFields));
	}

	private static class MyEstateOpenSaleListHolder extends BaseViewHolder {

		private TextView title, time, content;
		private MainListFragment listFragment;
		private Record dataRecord;

		public MyEstateOpenSaleListHolder(MainListFragment listFragment, View itemView) {
			super(itemView);
			this.listFragment = listFragment;
			title = (TextView) itemView.findViewById(R.id.inner_title);
			time = (TextView) itemView.findViewById(R.id.inner_time);
			content = (TextView) itemView.findViewById(R.id.inner_content);
			// Tagging the view with its holder lets one shared click listener find the holder and
			// its current record. The listener field is set before this constructor body runs.
			itemView.setTag(this);
			itemView.setOnClickListener(itemClickListener);
		}

		@Override
		public void refresh(final int position, Record dataRecord) {
			// Keeps the bound record so a click uses the row's current data, even after the holder
			// has been reused for another position.
			this.dataRecord = dataRecord;
			title.setText(dataRecord.getField("PermitNo"));
			time.setText(dataRecord.getField("PermitDate"));
			content.setText(dataRecord.getField("PermitBuildingNames"));
		}

		private View.OnClickListener itemClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyEstateOpenSaleListHolder holder = (MyEstateOpenSaleListHolder) v.getTag();
				Record selectRecord = holder.dataRecord;
				// Records the tapped row as the list's selection before opening the edit screen
				// for its RowID.
				listFragment.setSelectRecord(selectRecord);
				MyStack.MyData data = EstatePresalePermitEditFragment.newInstance(listFragment, false, selectRecord.getField("RowID"));
				listFragment.toFragment(EstatePresalePermitEditFragment.class, data);
			}
		};
	}
}
