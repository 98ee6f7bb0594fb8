/*
 * Lists the phone-line suppliers returned by EmployeeSeatTel_ReadTelSupplierList and lets the user
 * confirm one as the default line. Each row's holder is set as the tag of both the row view and
 * its title view. This lets the shared itemClickListener tell which view was tapped. A title tap
 * on the supplier whose Code is "huawei" opens the charge-number list. Any other tap on a
 * non-default row asks a yes/no question before toSetDefault runs the change on a MyAsyncTask. A
 * successful change calls showHeaderView, the same call made on entry when no rows are loaded.
 */
package com.cyrotor.bagency.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.action.ActionItem;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.buildin.MainListFragment;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MySetTelSupplierFragment extends MainListFragment {
	/**
	 * Holds the most recent set-default task; each call to toSetDefault replaces it.
	 */
	private MyAsyncTask task;

	/**
	 * No arguments are put into the data map; only the caller and the request code are forwarded.
	 */
	public static MyStack.MyData newInstance(MainFragment fragment, int requestCode) {
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		return newInstanceData(fragment, requestCode, dataMap);
	}

	@Override
	public void onActivityCreated(int action, final HashMap<String, Object> dataMap) {
		super.onActivityCreated(action, dataMap);
		if (this.ifCreateView()) {
			this.setTitle("电话供应商列表");
			// Only a back button is set; this screen has no title-bar action of its own.
			this.setTitleLeftBtn(R.drawable.btn_back);
		}
	}

	@Override
	public void onEnterAnimationEnd() {
		super.onEnterAnimationEnd();
		// Fetches only while the list has no rows, so rows already shown are kept when the enter
		// animation ends.
		if (!this.hasData()) {
			this.showHeaderView();
		}
	}

	@Override
	public BaseViewHolder getItemView(Context context, LayoutInflater inflater, int viewType) {
		// Reuses the seat-number row layout; refreshItemView fills its title with the supplier
		// Name instead of a SeatTel.
		View itemView = inflater.inflate(R.layout.item_my_seat_tel_list, null);
		return new MyHolder(itemView, itemClickListener);
	}

	@Override
	public void refreshItemView(BaseViewHolder holder, int position, Record data) {
		MyHolder myHolder = (MyHolder) holder;
		// Storing the Record here is what lets onClick act on the tapped supplier, since it
		// reaches the holder through the view tag.
		myHolder.data = data;
		myHolder.title.setText(data.getField("Name"));
		myHolder.desc.setText(data.getField("FlagDefaultDesc"));
	}

	private static class MyHolder extends BaseViewHolder {
		private Record data;
		private TextView title, desc;

		public MyHolder(View itemView, View.OnClickListener itemClickListener) {
			super(itemView);
			title = (TextView) itemView.findViewById(R.id.inner_title);
			desc = (TextView) itemView.findViewById(R.id.inner_desc);
			// The title carries the same tag and listener as the row, so onClick can compare v
			// with holder.title. A title tap on any other supplier falls through to the
			// default-line prompt.
			title.setTag(this);
			title.setOnClickListener(itemClickListener);
			_setTableBg(itemView, false);
			itemView.setTag(this);
			itemView.setOnClickListener(itemClickListener);
		}
	}

	// ------------------------------- event -------------------------------//
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final MyHolder holder = (MyHolder) v.getTag();
			// tapping the title of the Huawei supplier opens its charge number list
			if(v == holder.title && "huawei".equals(holder.data.getField("Code"))) {
				// Request code 0 is not handled by onActivityResult here, so any result from that
				// screen goes to the base class.
				MyStack.MyData myData = MySetTelSupplier_HuaweiChargeNumberListFragment.newInstance(getFragment(), 0);
				toFragment(MySetTelSupplier_HuaweiChargeNumberListFragment.class, myData);
				return ;
			}
			// The current default supplier gets no prompt, whether its row or its title was
			// tapped.
			if (holder.data.isYes("FlagDefault")) {
				return;
			}
			List<ActionItem> items = new ArrayList<ActionItem>();
			// Yes is id 1 and No is -1. Only 1 reaches toSetDefault, so choosing No does nothing
			// further.
			items.add(new ActionItem(1, "是"));
			items.add(new ActionItem(-1, "否"));
			showPullMenuForButton(false, "将(" + holder.data.getField("Name") + ")设置为默认电话线路？", items,
					new ActionItem.OnActionItemClickListener() {
						@Override
						public void onItemClick(int which) {
							if (which == 1) {
								toSetDefault(holder.data);
							}
						}
					});
		}
	};

	private void toSetDefault(final Record data) {
		task = new MyAsyncTask(context) {
			@Override
			public WebResult doInBackground(Void... params) {
				// Sends the supplier's RowID from a background thread. Unlike the seat list, no
				// field of App.loginRecord is updated on success.
				return App.webClient.EmployeeSeatTel_SetDefaultSupplier(this, data.getField("RowID"));
			}

			@Override
			public void onPostExecute(WebResult result) {
				if (result.isSuccess()) {
					showHeaderView();
				} else {
					result.handleException(context);
				}
			}
		};
		task.setProgressDialog("正在执行中...");
		task.execute();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, HashMap<String, Object> bundle) {
		// Only result code 1 for request 601 triggers a refresh; every other pair is passed to the
		// base class.
		if (resultCode == 1 && requestCode == 601) {
			showHeaderView();
		} else {
			super.onActivityResult(requestCode, resultCode, bundle);
		}
	}

	@Override
	protected WebResult loadData(MyAsyncTask task, int page, boolean isHeader) {
		// Converts the page number into a page-attribute Record and wraps the current search
		// fields for the supplier-list call.
		Record mPageAttribute = WebParams.newVPageAttribute(page);
		List<Record> mSearchFields = getVSearchField();
		return App.webClient.EmployeeSeatTel_ReadTelSupplierList(task, mPageAttribute,
				WebParams.newVSearchFields(mSearchFields));
	}

}
