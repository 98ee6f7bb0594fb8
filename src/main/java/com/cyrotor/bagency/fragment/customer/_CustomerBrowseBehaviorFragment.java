/*
 * Shows a paged list of a customer's browse behavior records, each with an optional action button.
 * ChildListFragment drives paging by calling loadData with a page index. loadData posts vCustID
 * and a page attribute to "Customer/ReadListForCustomerBehavior". getItemView creates a MyHolder
 * and refreshItemView binds one record into it. Tapping a row's button passes that record's Action
 * and ActionObjID, together with the host fragment, to SystemMessageListFragment's client button
 * handler.
 */
package com.cyrotor.bagency.fragment.customer;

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
import com.cyrotor.bagency.fragment.SystemMessageListFragment;
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.event.MyOnClickListener;

public class _CustomerBrowseBehaviorFragment extends ChildListFragment {

	// 变量

	private MainFragment fragment;
	private String vCustID;

	// 构造

	public _CustomerBrowseBehaviorFragment(MainFragment f, String vCustID, MyStack.MyData myData) {
		super(myData);

		this.fragment = f;
		// vCustID is sent with every page request made by loadData.
		this.vCustID = vCustID;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 提示页面

		if (!hasData())
			showHeaderView();
	}

	@Override
	public void addListView() {
		super.addListView();

		listView.setBackgroundColor(Colors.line);
	}

	@Override
	public BaseViewHolder getItemView(Context context, LayoutInflater inflater, int position) {

		// Every call builds a new holder; position is ignored because all rows share one layout.
		return new MyHolder(this);
	}

	@Override
	public void refreshItemView(BaseViewHolder baseHolder, int position, Record data) {

		MyHolder holder = (MyHolder) baseHolder;
		holder.refresh(position, data);
	}

	@Override
	protected WebResult loadData(MyAsyncTask task, int pageIndex, boolean needDialog) {

		Record data = new Record();
		// The page attribute is derived from pageIndex, so each page request differs only in this
		// record.
		Record vPageAttribute = WebParams.newVPageAttribute(pageIndex);

		data.setField("vCustID", vCustID);
		data.setRecord("vPageAttribute", vPageAttribute);

		return App.webClient.Common(task, "Customer/ReadListForCustomerBehavior", data);
	}

	// 自定义

	private static class MyHolder extends BaseViewHolder {

		/**
		 * The holder is static and has no outer instance, so it keeps the list fragment to reach
		 * its host fragment on click.
		 */
		private _CustomerBrowseBehaviorFragment mBehaviorFragment;

		private TextView title;
		private TextView time;

		private TextView estate;
		private TextView distrinct;
		private TextView area;
		private TextView price;

		private TextView btn;
		/**
		 * The record is replaced on each refresh, so a click acts on the record currently bound,
		 * not the one present when the holder was created.
		 */
		private Record dataRecord;

		private MyOnClickListener clickListener = new MyOnClickListener() {
			@Override
			public void _onClick(View view) {

				// The listener is registered only on btn; the identity check keeps it to that
				// view.
				if (view == btn) {
					
					SystemMessageListFragment.toHandleBtnClickForClient(mBehaviorFragment.fragment, dataRecord,
							dataRecord.getField("Action"), dataRecord.getField("ActionObjID"));
				}
			}
		};

		public MyHolder(_CustomerBrowseBehaviorFragment mFragment) {
			super(mFragment.getLayoutInflater().inflate(R.layout.item_customer_browse__behavior, null));

			this.mBehaviorFragment = mFragment;

			View view = itemView;

			title = (TextView) view.findViewById(R.id.item_title);
			time = (TextView) view.findViewById(R.id.item_time);

			estate = (TextView) view.findViewById(R.id.item_estate);
			distrinct = (TextView) view.findViewById(R.id.item_distrinct);
			area = (TextView) view.findViewById(R.id.item_area);
			price = (TextView) view.findViewById(R.id.item_price);

			btn = (TextView) view.findViewById(R.id.item_btn);

			btn.setOnClickListener(clickListener);
		}

		@Override
		public void refresh(int position, Record data) {
			
			this.dataRecord = data;

			title.setText(data.getField("BrowseCaption"));
			time.setText(data.getField("BrowseTime"));

			estate.setText(data.getField("BrowseInfoDesc"));
			distrinct.setText(data.getField("DistrictDesc"));
			area.setText(data.getField("BrowseArea"));
			price.setText(data.getField("BrowsePrice"));

			btn.setText(data.getField("ActionText"));

			// Empty estate or district text hides the parent row with INVISIBLE, which keeps its
			// space, while an empty button uses GONE and frees its space. Every branch sets
			// visibility explicitly because a reused holder would otherwise keep the state left by
			// its previous record.
			if (estate.getText().length() == 0)
				((View) estate.getParent()).setVisibility(View.INVISIBLE);
			else
				((View) estate.getParent()).setVisibility(View.VISIBLE);

			if (distrinct.getText().length() == 0)
				((View) distrinct.getParent()).setVisibility(View.INVISIBLE);
			else
				((View) distrinct.getParent()).setVisibility(View.VISIBLE);

			if (btn.getText().length() == 0)
				btn.setVisibility(View.GONE);
			else
				btn.setVisibility(View.VISIBLE);
		}
	}
}
