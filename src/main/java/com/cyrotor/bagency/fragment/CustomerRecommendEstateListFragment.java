/*
 * Lists the estates recommended for one owner row, vOwnerRowID, with a title colour that shows the
 * FlagInterest state. Users with the FlagEstateAdd login flag get an add button, which opens a
 * searchable pull-up menu of estates from the server. Tapping a row's employee area opens employee
 * info, and tapping its title opens the estate browser. Tapping elsewhere on the row opens a menu
 * to change interest or delete. Each change runs a MyAsyncTask through App.webClient and stores it
 * in the shared task field; on success it shows the server message, calls showHeaderView and sets
 * result 100 for the caller.
 */
package com.cyrotor.bagency.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.action.ActionItem;
import com.cyrotor.bagency.action.PullUpMenuForListSearch;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.buildin.MainListFragment;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.property.EstateBrowserFragment;
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.InputMethodUtils;
import com.alvafen.utils.MyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomerRecommendEstateListFragment extends MainListFragment {
	private String vOwnerRowID;
	/**
	 * Holds the most recent action task; each of toAdd, toDel, toInterest and toInterestNot
	 * replaces it with a new one.
	 */
	private MyAsyncTask task;

	@SuppressWarnings("unchecked")
	public static MyStack.MyData newInstance(MainFragment fragment, int flag, String vOwnerRowID) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("vOwnerRowID", vOwnerRowID);
		return newInstanceData(fragment, flag, data);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityCreated(int first, HashMap<String, Object> data) {
		super.onActivityCreated(first, data);
		vOwnerRowID = (String) data.get("vOwnerRowID");

		if (ifCreateView()) {
			// 设置标题
			setTitle("推荐项目列表");
			setTitleLeftBtn(R.drawable.btn_back);
			// The add button appears only when the login record's FlagEstateAdd is yes.
			if (App.loginRecord.isYes("FlagEstateAdd")) {
				setTitleRightBtn(R.drawable.btn_add, null);
			}
		}
	}

	@Override
	public void addListView() {
		super.addListView();
		listView.setBackgroundColor(Colors.lineSep);
	}

	@Override
	public void onEnterAnimationEnd() {
		super.onEnterAnimationEnd();
		if (!hasData()) {
			showHeaderView();
		}
	}

	protected void titleRightOnClick() {
		// The menu searches the server's "EstateIDForRecommend" reference list with the typed
		// text, can search as soon as it opens, and passes the chosen record to toAdd.
		PullUpMenuForListSearch.MyAdapter adapter = new PullUpMenuForListSearch.MyAdapter() {

			@Override
			public String getTitleStr() {
				return "请选择您要添加的项目";
			}

			@Override
			public boolean canSearchInFirst() {
				return true;
			}

			@Override
			public Record getSelectRecord() {
				return new Record();
			}

			@Override
			public boolean showSearchBar() {
				return true;
			}

			@Override
			public void clearData() {

			}

			@Override
			public String getSearchStr(String etContent) {
				return super.getSearchStr(etContent);
			}

			@Override
			public boolean compare(Record currentRecord, Record compareRecord) {
				// A null compare record never matches; otherwise its "v1" field must equal the
				// current record's "Code".
				if (compareRecord == null)
					return false;
				return compareRecord.getFieldNotEmpty("v1").equals(currentRecord.getField("Code"));
			}

			@Override
			public void success(int position, Record selectRecord) {
				toAdd(selectRecord);
			}

			@Override
			public List<Record> onPostExecute(Context context, WebResult wr) {
				// A failed search returns null instead of a list.
				if (wr.isSuccess()) {
					List<Record> list = wr.getContentList();
					return list;
				}
				return null;
			}

			@Override
			public WebResult doInBackground(MyAsyncTask task, String etContent) {
				return App.webClient.SystemReference_GetParamList(task, "EstateIDForRecommend", "", etContent, "");
			}
		};
		// The soft keyboard is hidden before the menu is shown.
		InputMethodUtils.hideIme(context);
		new PullUpMenuForListSearch(context, getPullMenuView(), adapter).show();
	}

	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The employee area, title and row root all carry this holder as their tag, so the
			// branch is chosen by which view was clicked.
			final MyHolder holder = (MyHolder) v.getTag();
			if (v == holder.layoutEmp) {
				EmployeeInfoFragment.toMe(getFragment(), holder.dataRecord.getField("EmpID"));
			} else if (v == holder.title) {
				// 项目详情
				MyStack.MyData data = EstateBrowserFragment.newInstance(getFragment(), "Browse",
						holder.dataRecord.getField("EstateID"));
				toFragment(EstateBrowserFragment.class, data);
			} else {
				// 弹出菜单操作
				List<ActionItem> list = new ArrayList<ActionItem>();

				// Each ActionItem carries a number: 1 for no interest (offered while FlagInterest
				// is yes), 2 for interest (offered otherwise), 3 for delete (only with FlagEdit)
				// and -1 for cancel. The handler below acts on 1, 2 and 3 and ignores any other
				// value.
				if (holder.dataRecord.isYes("FlagInterest")) {
					list.add(new ActionItem(1, "客户已无兴趣"));
				} else {
					list.add(new ActionItem(2, "客户仍旧有兴趣"));
				}
				if (holder.dataRecord.isYes("FlagEdit")) {
					list.add(new ActionItem(3, "删除该推荐项目"));
				}
				list.add(new ActionItem(-1, "取消"));
				showPullMenuForButton(false, "请选择您要的操作的操作", list, new ActionItem.OnActionItemClickListener() {
					@Override
					public void onItemClick(int position) {
						if (position == 1) {
							toInterestNot(holder.dataRecord);
						} else if (position == 2) {
							toInterest(holder.dataRecord);
						} else if (position == 3) {
							toDel(holder.dataRecord);
						}
					}
				});
			}
		}
	};

	@Override
	public BaseViewHolder getItemView(Context context, LayoutInflater inflater, int itemViewType) {
		View view = inflater.inflate(R.layout.item_customer_recommend_estate_list, null);
		return new MyHolder(view, itemClickListener);
	}

	@Override
	public void refreshItemView(final BaseViewHolder itemView, int selectPosition, Record item) {
		final MyHolder holder = (MyHolder) itemView;
		holder.dataRecord = item;

		String estateName = item.getField("EstateName");
		holder.title.setText(estateName);
		holder.time.setText(item.getField("RecommendTimeDesc"));
		holder.content.setText(item.getField("EstateNameDesc"));
		holder.emp.setText(item.getField("EmpName"));

		// Interested rows use the title colour and the rest use the description colour.
		if (item.isYes("FlagInterest")) {
			holder.title.setTextColor(Colors.bgTitle);
		} else {
			holder.title.setTextColor(Colors.textDesc);
		}
	}

	private void toAdd(final Record record) {
		task = new MyAsyncTask(context) {
			@Override
			public void onPostExecute(WebResult wr) {
				if (wr.isSuccess()) {
					DialogUtils.showToast(context, wr.getErrorDesc());

					showHeaderView();

					// Result 100 with an empty map tells the calling fragment that the
					// recommendations changed.
					setResult(100, new HashMap<String, Object>());

				} else {
					wr.handleException(context);
				}
			}

			@Override
			public WebResult doInBackground(Void... params) {
				// Records from the search menu may carry the estate only as "Code", so an empty
				// "EstateID" falls back to it: a record with an empty EstateID and Code "E1" sends
				// "E1".
				String estateID = record.getField("EstateID");
				if (MyUtils.isEmpty(estateID)) {
					estateID = record.getField("Code");
				}
				return App.webClient.CustomerRecommendEstate_RecommendEstateAdd(this, vOwnerRowID, estateID);
			}
		};
		task.setProgressDialog("正在执行中...");
		task.execute();

	}

	/**
	 * Deletes by the row's "RecommendID" and follows the same toast, refresh and result-100 steps
	 * as toAdd.
	 */
	private void toDel(final Record record) {
		task = new MyAsyncTask(context) {
			@Override
			public void onPostExecute(WebResult wr) {
				if (wr.isSuccess()) {
					DialogUtils.showToast(context, wr.getErrorDesc());
					showHeaderView();
					setResult(100, new HashMap<String, Object>());

				} else {
					wr.handleException(context);
				}
			}

			@Override
			public WebResult doInBackground(Void... params) {
				return App.webClient.CustomerRecommendEstate_RecommendEstateDelete(this, vOwnerRowID,
						record.getField("RecommendID"));
			}
		};
		task.setProgressDialog("正在执行中...");
		task.execute();
	}

	/**
	 * Marks the recommendation by "RecommendID" as interesting and then refreshes just as toAdd
	 * does.
	 */
	private void toInterest(final Record record) {
		task = new MyAsyncTask(context) {
			@Override
			public void onPostExecute(WebResult wr) {
				if (wr.isSuccess()) {
					DialogUtils.showToast(context, wr.getErrorDesc());
					showHeaderView();
					setResult(100, new HashMap<String, Object>());

				} else {
					wr.handleException(context);
				}
			}

			@Override
			public WebResult doInBackground(Void... params) {
				return App.webClient.CustomerRecommendEstate_RecommendEstateInterest(this, vOwnerRowID,
						record.getField("RecommendID"));
			}
		};
		task.setProgressDialog("正在执行中...");
		task.execute();
	}

	/**
	 * Marks the recommendation by "RecommendID" as no longer interesting and then refreshes just
	 * as toAdd does.
	 */
	private void toInterestNot(final Record record) {
		task = new MyAsyncTask(context) {
			@Override
			public void onPostExecute(WebResult wr) {
				if (wr.isSuccess()) {
					DialogUtils.showToast(context, wr.getErrorDesc());
					showHeaderView();
					setResult(100, new HashMap<String, Object>());

				} else {
					wr.handleException(context);
				}
			}

			@Override
			public WebResult doInBackground(Void... params) {
				return App.webClient.CustomerRecommendEstate_RecommendEstateInterestNot(this, vOwnerRowID,
						record.getField("RecommendID"));
			}
		};
		task.setProgressDialog("正在执行中...");
		task.execute();

	}

	@Override
	public void onActivityResult(int first, int resultCode, HashMap<String, Object> data) {
		// Only result code 1 from request 601 reloads through showHeaderView; any other result
		// goes to the parent class.
		if (resultCode == 1 && first == 601) {

			showHeaderView();

		} else {
			super.onActivityResult(first, resultCode, data);
		}
	}

	private static class MyHolder extends BaseViewHolder {
		private TextView title;
		private TextView time;
		private TextView emp;
		private TextView content;
		private View layoutEmp;
		private Record dataRecord;

		public MyHolder(View rootView, View.OnClickListener listener) {
			super(rootView);
			title = (TextView) rootView.findViewById(R.id.inner_title);
			time = (TextView) rootView.findViewById(R.id.inner_time);
			emp = (TextView) rootView.findViewById(R.id.inner_emp);
			content = (TextView) rootView.findViewById(R.id.inner_content);
			layoutEmp = rootView.findViewById(R.id.inner_layout_emp);
			layoutEmp.setTag(this);
			layoutEmp.setOnClickListener(listener);
			title.setTag(this);
			title.setOnClickListener(listener);
			rootView.setTag(this);
			rootView.setOnClickListener(listener);
		}
	}

	@Override
	protected WebResult loadData(MyAsyncTask task, int type, boolean isScroll) {
		// The page type becomes the paging attribute, and the current search fields are sent
		// together with the owner row ID.
		Record vPageAttribute = WebParams.newVPageAttribute(type);
		List<Record> list = getVSearchField();
		return App.webClient.CustomerRecommendEstate_ReadListForSpecialCustomer(task, vOwnerRowID, vPageAttribute,
				WebParams.newVSearchFields(list));
	}

}
