/*
 * Shows charge numbers from PhoneCall_ReadHuaweiChargeNumberList, with each row's Ims, ModDate and
 * a package status. The title's more menu offers three server operations: registering numbers,
 * buying a package for all numbers, and refreshing a server cache. Tapping a row asks for
 * confirmation and then runs the package purchase for that row's RowID only. All four operations
 * follow one pattern: a MyAsyncTask kept in task shows a progress dialog and makes the web call in
 * doInBackground. On success it calls showHeaderView, the same call made on entry when no rows
 * exist; failures go to WebResult.handleException. The supplier list opens this screen with
 * request code 0.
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

public class MySetTelSupplier_HuaweiChargeNumberListFragment extends MainListFragment {
	/**
	 * Shared by all four operations; starting any one of them replaces the reference to the
	 * previous task.
	 */
	private MyAsyncTask task;

	/**
	 * The data map is empty because nothing in this fragment reads dataMap; only the caller and
	 * the request code travel with it.
	 */
	public static MyStack.MyData newInstance(MainFragment fragment, int requestCode) {
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		return newInstanceData(fragment, requestCode, dataMap);
	}

	@Override
	public void onActivityCreated(int action, final HashMap<String, Object> dataMap) {
		super.onActivityCreated(action, dataMap);
		if (this.ifCreateView()) {
			this.setTitle("华为计费号码列表");
			this.setTitleLeftBtn(R.drawable.btn_back);
			this.setTitleRightBtn(R.drawable.btn_more, null);
		}
	}

	@Override
	protected void titleRightOnClick() {
		// Menu ids 1 to 3 map to the three batch calls. No Cancel item is added, and an unmatched
		// id does nothing.
		List<ActionItem> items = new ArrayList<ActionItem>();
		items.add(new ActionItem(1, "快速注册号码"));
		items.add(new ActionItem(2, "为所有号码购买套餐"));
		items.add(new ActionItem(3, "更新缓存（华为计费号码）"));
		showPullMenuForButton(false, "请选择您要执行的操作", items, new ActionItem.OnActionItemClickListener() {
			@Override
			public void onItemClick(int which) {
				if (which == 1) {
					toHuaweiRegChargeNumber();
				} else if (which == 2) {
					toHuaweiBuyFeePointsForAll();
				} else if (which == 3) {
					toHuaweiRegCacheToRedis();
				} 
			}
		});
	}

	private void toHuaweiBuyFeePointsForAll() {
		task = new MyAsyncTask(context) {
			@Override
			public WebResult doInBackground(Void... params) {
				// Takes no row argument; only the task is passed, so the request carries no RowID.
				return App.webClient.PhoneCall_HuaweiBuyFeePointsForAll(this);
			}

			@Override
			public void onPostExecute(WebResult result) {
				if (result.isSuccess()) {
					// A successful purchase calls showHeaderView, so the list is fetched again and
					// each row's FlagBuyPointsSpId shows the package status the server now
					// reports.
					showHeaderView();
				} else {
					result.handleException(context);
				}
			}
		};
		task.setProgressDialog("正在执行中...");
		task.execute();
	}

	private void toHuaweiRegChargeNumber() {
		task = new MyAsyncTask(context) {
			@Override
			public WebResult doInBackground(Void... params) {
				// Like the bulk purchase, registration sends only the task and does not depend on
				// any selected row.
				return App.webClient.PhoneCall_HuaweiRegTel(this);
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

	private void toHuaweiRegCacheToRedis() {
		task = new MyAsyncTask(context) {
			@Override
			public WebResult doInBackground(Void... params) {
				// The cache refresh is also row-independent. Success calls showHeaderView like the
				// others, so the list is fetched again afterwards.
				return App.webClient.PhoneCall_CacheToRedisOfHuaweiIms(this);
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

	@Override
	public void onEnterAnimationEnd() {
		super.onEnterAnimationEnd();
		// Fetches only while the list is empty, so rows already loaded are kept when the enter
		// animation ends.
		if (!this.hasData()) {
			this.showHeaderView();
		}
	}

	@Override
	public BaseViewHolder getItemView(Context context, LayoutInflater inflater, int viewType) {
		// Uses its own row layout because this list shows three text fields: title, time and
		// status.
		View itemView = inflater.inflate(R.layout.item_tel_supplier_huawei_charge_number_list, null);
		return new MyHolder(itemView, itemClickListener);
	}

	@Override
	public void refreshItemView(BaseViewHolder holder, int position, Record data) {
		MyHolder myHolder = (MyHolder) holder;
		myHolder.data = data;
		myHolder.title.setText(data.getField("Ims"));
		myHolder.time.setText(data.getField("ModDate"));
		// The status text depends only on FlagBuyPointsSpId: Yes gives the bought label, and any
		// other value gives the not-bought label.
		if (data.isYes("FlagBuyPointsSpId")) {
			myHolder.status.setText("已购买套餐");
		} else {
			myHolder.status.setText("未购买套餐");
		}
	}

	private static class MyHolder extends BaseViewHolder {
		private Record data;
		private TextView title, time, status;

		public MyHolder(View itemView, View.OnClickListener itemClickListener) {
			super(itemView);
			title = (TextView) itemView.findViewById(R.id.inner_title);
			time = (TextView) itemView.findViewById(R.id.inner_time);
			status = (TextView) itemView.findViewById(R.id.inner_status);
			_setTableBg(itemView, false);
			// onClick recovers the holder and its Record through this tag, so it must be set
			// before any click.
			itemView.setTag(this);
			itemView.setOnClickListener(itemClickListener);
		}
	}

	// ------------------------------- event -------------------------------//
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final MyHolder holder = (MyHolder) v.getTag();
			// Unlike the supplier list, no row is filtered out. Every row, bought or not, gets the
			// yes (1) / no (-1) prompt, and only 1 proceeds.
			List<ActionItem> items = new ArrayList<ActionItem>();
			items.add(new ActionItem(1, "是"));
			items.add(new ActionItem(-1, "否"));
			showPullMenuForButton(false, "更新计费号码(" + holder.data.getField("Ims") + ")的套餐信息？", items,
					new ActionItem.OnActionItemClickListener() {
						@Override
						public void onItemClick(int which) {
							if (which == 1) {
								toHuaweiBuyFeePoints(holder.data);
							}
						}
					});
		}
	};

	private void toHuaweiBuyFeePoints(final Record data) {
		task = new MyAsyncTask(context) {
			@Override
			public WebResult doInBackground(Void... params) {
				// Sends just the tapped row's RowID, so only that one charge number's package is
				// bought or updated.
				return App.webClient.PhoneCall_HuaweiBuyFeePoints(this, data.getField("RowID"));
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
		// Only result code 1 for request 601 refreshes the list; every other pair is left to the
		// base class.
		if (resultCode == 1 && requestCode == 601) {
			showHeaderView();
		} else {
			super.onActivityResult(requestCode, resultCode, bundle);
		}
	}

	@Override
	protected WebResult loadData(MyAsyncTask task, int page, boolean isHeader) {
		// Turns the page number into a page-attribute Record and wraps the current search fields
		// for the charge-number list call.
		Record mPageAttribute = WebParams.newVPageAttribute(page);
		List<Record> mSearchFields = getVSearchField();
		return App.webClient.PhoneCall_ReadHuaweiChargeNumberList(task, mPageAttribute,
				WebParams.newVSearchFields(mSearchFields));
	}

}
