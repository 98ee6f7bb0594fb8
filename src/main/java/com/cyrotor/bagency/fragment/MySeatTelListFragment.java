/*
 * Shows the seat phone numbers returned by EmployeeSeatTel_GetMySeatList as a paged list. It lets
 * the user make a number the answering seat, delete one, or open MySeatTelEditFragment to apply
 * for a new seat. loadData builds the page and search parameters for each fetch, and
 * refreshItemView stores each Record on a holder that is also the row's view tag, so the shared
 * itemClickListener can act on the tapped row. Both row actions run on a MyAsyncTask with a
 * progress dialog and call showHeaderView on success, the same call made on entry when no rows are
 * loaded; the edit screen's return with result code 1 does the same.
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

public class MySeatTelListFragment extends MainListFragment {
	/**
	 * Holds the latest action task; each toSetDefault or toDelSeatTel call replaces it with a new
	 * instance.
	 */
	private MyAsyncTask task;

	/**
	 * The data map stays empty because nothing in this fragment reads dataMap; only the caller and
	 * the request code are passed on.
	 */
	public static MyStack.MyData newInstance(MainFragment fragment, int requestCode) {
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		return newInstanceData(fragment, requestCode, dataMap);
	}

	@Override
	public void onActivityCreated(int action, final HashMap<String, Object> dataMap) {
		super.onActivityCreated(action, dataMap);
		// The right-hand text button set here is what leads to titleRightOnClick and the new-seat
		// screen.
		if (this.ifCreateView()) {
			this.setTitle("我的坐席号码");
			this.setTitleLeftBtn(R.drawable.btn_back);
			this.setTitleRightBtn("申请新坐席");
		}
	}

	@Override
	protected void titleRightOnClick() {
		// 601 must match the check in onActivityResult, or the list will not refresh when the edit
		// screen returns result code 1.
		MyStack.MyData myData = MySeatTelEditFragment.newInstance(getFragment(), 601);
		this.toFragment(MySeatTelEditFragment.class, myData);
	}

	@Override
	public void onEnterAnimationEnd() {
		super.onEnterAnimationEnd();
		// Fetches only when no rows are loaded yet, so a list that already has rows is kept as it
		// is when the enter animation ends.
		if (!this.hasData()) {
			this.showHeaderView();
		}
	}

	@Override
	public BaseViewHolder getItemView(Context context, LayoutInflater inflater, int viewType) {
		View itemView = inflater.inflate(R.layout.item_my_seat_tel_list, null);
		return new MyHolder(itemView, itemClickListener);
	}

	@Override
	public void refreshItemView(BaseViewHolder holder, int position, Record data) {
		MyHolder myHolder = (MyHolder) holder;
		// Keeping the Record on the holder is what lets itemClickListener find the tapped row's
		// data, because it reaches the holder through the view tag.
		myHolder.data = data;
		myHolder.title.setText(data.getField("SeatTel"));
		myHolder.desc.setText(data.getField("FlagDefaultDesc"));
	}

	private static class MyHolder extends BaseViewHolder {
		private Record data;
		private TextView title, desc;

		public MyHolder(View itemView, View.OnClickListener itemClickListener) {
			super(itemView);
			title = (TextView) itemView.findViewById(R.id.inner_title);
			desc = (TextView) itemView.findViewById(R.id.inner_desc);
			_setTableBg(itemView, false);
			// onClick casts getTag() to MyHolder, so the tag must be set here, before any click
			// can arrive.
			itemView.setTag(this);
			itemView.setOnClickListener(itemClickListener);
		}
	}

	// ------------------------------- event -------------------------------//
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final MyHolder holder = (MyHolder) v.getTag();
			// The row flagged FlagDefault gets no menu at all, so the current answering seat can
			// be neither re-selected nor deleted from this list.
			if (holder.data.isYes("FlagDefault")) {
				return;
			}
			List<ActionItem> items = new ArrayList<ActionItem>();
			// The menu is built per row: id 1 (set as answering seat) only when FlagTrashed is No,
			// id 0 (delete) unless FlagSystem is Yes, then Cancel. For example, a system seat that
			// is not trashed shows only id 1 and Cancel.
			if (holder.data.isNo("FlagTrashed")) {
				items.add(new ActionItem(1, "将(" + holder.data.getField("SeatTel") + ")设置为接听坐席"));
			}
			if (!holder.data.isYes("FlagSystem")) {
				items.add(new ActionItem(0, "删除坐席号码(" + holder.data.getField("SeatTel") + ")"));
			}
			items.add(ActionItem.Item_Cancel);
			showPullMenuForButton(false, "请选择您要的操作", items, new ActionItem.OnActionItemClickListener() {
				@Override
				public void onItemClick(int which) {
					// Cancel and any other id match neither branch and do nothing.
					if (which == 1) {
						toSetDefault(holder.data);
					} else if (which == 0) {
						toDelSeatTel(holder.data);
					}
				}
			});
		}
	};

	private void toSetDefault(final Record data) {
		task = new MyAsyncTask(context) {
			@Override
			public WebResult doInBackground(Void... params) {
				// Runs off the UI thread and identifies the seat to the server only by the row's
				// RowID.
				return App.webClient.EmployeeSeatTel_SetDefault(this, data.getField("RowID"));
			}

			@Override
			public void onPostExecute(WebResult result) {
				if (result.isSuccess()) {
					// Copies the chosen SeatTel into App.loginRecord's SeatTelDefault so the
					// in-memory login record matches the server before the list is fetched again.
					App.loginRecord.setField("SeatTelDefault", data.getField("SeatTel"));
					showHeaderView();
				} else {
					result.handleException(context);
				}
			}
		};
		task.setProgressDialog("正在执行中...");
		task.execute();
	}

	private void toDelSeatTel(final Record data) {
		task = new MyAsyncTask(context) {
			@Override
			public WebResult doInBackground(Void... params) {
				// The delete call also sends only RowID; unlike set-default, a successful delete
				// does not touch App.loginRecord.
				return App.webClient.EmployeeSeatTel_DeleteSeatTel(this, data.getField("RowID"));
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
		// A refresh needs both values to match: result code 1 coming back for request 601. Every
		// other pair goes to the base class.
		if (resultCode == 1 && requestCode == 601) {
			showHeaderView();
		} else {
			super.onActivityResult(requestCode, resultCode, bundle);
		}
	}

	@Override
	protected WebResult loadData(MyAsyncTask task, int page, boolean isHeader) {
		// Turns the page number into a page-attribute Record and wraps the current search-field
		// list, so paging and searching share one request.
		Record mPageAttribute = WebParams.newVPageAttribute(page);
		List<Record> mSearchFields = getVSearchField();
		return App.webClient.EmployeeSeatTel_GetMySeatList(task, mPageAttribute,
				WebParams.newVSearchFields(mSearchFields));
	}

}
