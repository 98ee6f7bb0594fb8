/*
 * Shows the user's pending workflow items as a paged list of cards and lets them agree, reject,
 * transfer or open the related record, one item at a time or in a batch. Pages come from loadData
 * using the current search conditions; each result goes through handleResult, which redraws the
 * title bar. The ifInOperation flag switches between normal mode and batch-selection mode and is
 * mirrored in the bundle cache, so the title bar, every bound row and the click handling all read
 * the same mode. MyHolder renders each record and handles its taps, reporting checkbox changes
 * back through myCallback. Batch agree then sends the checked records one request at a time.
 */
package com.cyrotor.bagency.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.action.ActionItem;
import com.cyrotor.bagency.action.PullUpMenuForListSearch;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainConditionListFragment;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.buildin.MainListFragment;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.customer.CustomerBrowseFragment;
import com.cyrotor.bagency.fragment.model.Utility;
import com.cyrotor.bagency.fragment.property.PropertyBrowseFragment;
import com.cyrotor.bagency.fragment.property.PropertyBrowseRealLookAuditPhotoFragment;
import com.cyrotor.bagency.fragment.property.PropertyCaipan_PhotoBrowseFragment;
import com.cyrotor.bagency.fragment.property.PropertyRealLook_PhotoBrowseFragment;
import com.cyrotor.bagency.fragment.property.Property_PhotoBrowseFragment;
import com.cyrotor.bagency.fragment.property.WorkflowRefuseFragment;
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack.MyData;
import com.alvafen.buildin.Record;
import com.alvafen.event.MyOnClickListener;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.MyCallback;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WorkflowListFragment extends MainConditionListFragment {

	/**
	 * Passes an empty parameter map, so the screen opens with no preset arguments.
	 */
	public static MyData newInstance(MainFragment orgFragment) {
		return newInstanceData(orgFragment, 0, new HashMap<String, Object>());
	}

	// --------------------------------------------------------------------------------------------

	// 背景颜色
	private static final int[] _bgTitle = new int[] { //
			R.drawable.bg_border_title_78c06e, //
			R.drawable.bg_border_title_ff943e, //
			R.drawable.bg_border_title_5e97f6 //
	};
	/**
	 * Indexed by position: 0 is used for agreed, transferred and the pending agree button, 1 for
	 * rejected, expired and the reject button, and 2 for the transfer button.
	 */
	private static final int[] _btnTextColor = new int[] { //
			Colors.bgTitle, // 标题背景
			Colors.bgRed, Colors.bgTitle//
	};

	private MyAsyncTask task;

	/**
	 * Stored in the bundle cache under "_IsInOperation" as "1" or "0" every time it changes, and
	 * read back in onActivityCreated.
	 */
	private boolean ifInOperation; // 是否处于操作中，即批量操作时的选择

	/**
	 * Null whenever no batch audit is running. It is created on the first step of a batch and set
	 * back to null when the batch finishes or fails, so each batch gets a new dialog whose max
	 * matches its own size.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * padding8 goes around the select-all icon in batch mode and padding4 around the back icon;
	 * refreshTitle always applies one of them, because both icons share titleBarBackImg.
	 */
	private int padding8 = ResourceUtils.dpToPixel(10);
	private int padding4 = ResourceUtils.dpToPixel(12);

	@Override
	public View onCreateView(LayoutInflater _inflater, Bundle savedInstanceState) {
		return _inflater.inflate(R.layout._main_layout_batch, null);
	}

	@Override
	public void onActivityCreated(int enterOrReturn, HashMap<String, Object> results) {
		// The saved mode is read before the superclass call, so the flag already holds the stored
		// value for anything that call goes on to do.
		ifInOperation = "1".equals(bundle.getCacheData("_IsInOperation"));

		super.onActivityCreated(enterOrReturn, results);

		// The title is only configured when a view was actually created on this pass.
		if (ifCreateView()) {
			setTitle("待办事项");
			setTitleLeftBtn(R.drawable.btn_back);
			refreshTitle();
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
		if (!hasData()) {
			showHeaderView();
		}
	}

	/** 刷新标题 */
	private void refreshTitle() {
		// The second right-hand text is only used as the cancel action in batch mode and is hidden
		// in every other state.
		TextView text2 = (TextView) ((RelativeLayout) titleBarLayout).findViewById(R.id.titlebar_right_text2);
		titleBarBackImg.setScaleType(ImageView.ScaleType.FIT_CENTER);

		// Evaluated before the branch because it decides two things: whether batch mode may stay
		// active and whether the batch button is shown at all.
		boolean canShowRightBtn = canShowRightBtn();
		if (ifInOperation) {
			if (canShowRightBtn) {
				// Counts the checked rows so the left icon shows "all selected" only when every
				// row is checked. With an empty list both counts are 0, so the selected icon is
				// shown.
				List<Record> data = adapter.getList();
				int count = data.size();
				int selectCount = 0;
				for (int i = 0; i < count; i++) {
					if (data.get(i).isYes("_IsChecked")) {
						selectCount++;
					}
				}
				if (selectCount == data.size()) {
					setTitleLeftBtn(R.drawable.imgbtn_check_selected_white, "全选");
				} else {
					setTitleLeftBtn(R.drawable.imgbtn_check_unselected_white, "全选");
				}
				// 左边
				titleBarBackImg.setPadding(padding8, padding8, padding8, padding8);

				// 右边
				text2.setText("取消");
				// Cancel leaves batch mode, saves "0" and clears every check mark, so reopening
				// batch mode starts with nothing selected.
				text2.setOnClickListener(new MyOnClickListener() {
					@Override
					public void _onClick(View v) {
						ifInOperation = false;
						bundle.setCacheData("_IsInOperation", "0");
						refreshTitle();
						clearListSelected();
					}
				});
				text2.setVisibility(View.VISIBLE);
				// In batch mode the right button is relabelled so that the next tap opens the
				// batch action menu instead of entering batch mode.
				setTitleRightBtn("操作");
			} else {
				// If the search no longer allows batch work (for example, the type condition was
				// cleared), batch mode is left automatically and the saved flag is reset.
				ifInOperation = false;
				bundle.setCacheData("_IsInOperation", "0");
				// 左边
				setTitleLeftBtn(R.drawable.btn_back);
				titleBarBackImg.setPadding(padding4, padding4, padding4, padding4);
				// 右边
				text2.setVisibility(View.GONE);
				setTitleRightBtn("批量操作");
				showTitleRightBtn(canShowRightBtn);
			}
		} else {
			// 左边
			setTitleLeftBtn(R.drawable.btn_back);
			titleBarBackImg.setPadding(padding4, padding4, padding4, padding4);
			// 右边
			text2.setVisibility(View.GONE);
			setTitleRightBtn("批量操作");
			showTitleRightBtn(canShowRightBtn);
		}
	}

	/** 查看搜索条件，只有指定了事项类型且为待审核时才能进行批量操作 */
	private boolean canShowRightBtn() {
		// Each search field holds its name in "fd1" and its value in "v1". Batch work needs both
		// an ActionType field with a value and a FlagAudit field equal to "0"; with FlagAudit "1"
		// or missing, the result is false. A later field with the same name overrides an earlier
		// one.
		List<Record> searchFields = getSearchRecord().getRecords("Fields");
		boolean canAction = false;
		if (!MyUtils.isEmpty(searchFields)) {
			int count = searchFields.size();
			boolean hasAction = false;
			boolean flagAudit = false;
			for (int i = 0; i < count; i++) {
				Record search = searchFields.get(i);
				String key = search.getField("fd1");
				if ("ActionType".equals(key)) {
					hasAction = !search.isEmpty("v1");
				}
				if ("FlagAudit".equals(key)) {
					flagAudit = "0".equals(search.getField("v1"));
				}
			}
			canAction = hasAction && flagAudit;
		}
		return canAction;
	}

	/** 清除列表中所有的选择 */
	private void clearListSelected() {
		// Sets "_IsChecked" to "0" on every loaded record and redraws. An empty list returns
		// without touching the adapter.
		List<Record> datas = adapter.getList();
		if (MyUtils.isEmpty(datas)) {
			return;
		}
		int size = datas.size();
		for (int i = 0; i < size; i++) {
			datas.get(i).setField("_IsChecked", "0");
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void handleResult(boolean refresh, boolean loadMore, WebResult result) {
		super.handleResult(refresh, loadMore, result);
		// Runs after every load or refresh, because new rows change the select-all state and a
		// changed search can end batch mode.
		refreshTitle();
	}

	// --------------------------------------------------------------------------------------------

	/** 点击了操作：批量选择时弹出批量同意/拒绝菜单，否则进入批量选择 */
	@Override
	protected void titleRightOnClick() {
		// Collects the checked records into a new list, so the batch steps can shrink that list
		// without changing the adapter's own list.
		if (ifInOperation) {
			List<Record> datas = adapter.getList();
			final List<Record> selectList = new ArrayList<Record>();
			int size = datas.size();
			for (int i = 0; i < size; i++) {
				if (datas.get(i).isYes("_IsChecked")) {
					selectList.add(datas.get(i));
				}
			}
			// Tapping the action button with nothing checked shows a toast and does nothing else.
			if (MyUtils.isEmpty(selectList)) {
				DialogUtils.showToast(context, "请选择待办事项");
			} else {
				List<ActionItem> actionItems = new ArrayList<ActionItem>();
				actionItems.add(new ActionItem(1, "批量同意"));
				actionItems.add(new ActionItem(2, "批量拒绝"));
				// Item 1 starts the sequential batch agree. Item 2 hands the same selected list to
				// the refuse screen.
				showPullMenuForButton("请选择您要执行的操作", actionItems, new ActionItem.OnActionItemClickListener() {
					@Override
					public void onItemClick(int itemId) {
						switch (itemId) {
						case 1: {
							toBatchAuditNext(selectList);
							break;
						}
						case 2: {
							MyData myData = WorkflowRefuseFragment.newInstance(getFragment(), selectList);
							toFragment(WorkflowRefuseFragment.class, myData);
							break;
						}
						}
					}
				});
			}
		} else {
			// The first tap only enters batch mode, saves "1" and clears any leftover check marks.
			ifInOperation = true;
			bundle.setCacheData("_IsInOperation", "1");
			refreshTitle();
			clearListSelected();
		}
	}

	/**
	 * Audits the head of the list, then calls itself with the rest after each success, so requests
	 * run one after another and never in parallel. Progress is max minus remaining: for 3 records
	 * it shows 0, then 1, then 2, and the dialog closes after the third success.
	 */
	private void toBatchAuditNext(final List<Record> list) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setTitle("提示");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// The max is set only when the dialog is created, which is on the first call, so it
			// stays at the original batch size while the list shrinks.
			mProgressDialog.setMax(list.size());
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
		mProgressDialog.setTitle("正在处理中...");
		mProgressDialog.setProgress(mProgressDialog.getMax() - list.size());

		mProgressDialog.setButton(null, new DialogUtils.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// Only the head is sent on each step; list must be non-empty, which the caller guarantees
		// by refusing an empty selection.
		final Record dataRecord = list.get(0);

		new MyAsyncTask(context) {
			@Override
			public WebResult doInBackground(Void... params) {
				// Sends flag "1" with an empty description, the same request a single "agree"
				// makes in MyHolder.toAudit.
				return App.webClient.Workflow_Audit(this, dataRecord.getField("WorkflowID"),
						dataRecord.getField("ActionType"), "1", "", dataRecord.getField("RefTable"),
						dataRecord.getField("RefID"));
			}

			@Override
			public void onPostExecute(WebResult result) {
				if (result.isSuccess()) {
					// The processed record is removed from the adapter by identity. This works
					// because selectList holds the adapter's own Record objects.
					adapter.remove(list.get(0));
					// A size of 1 means this was the last record, so the dialog is closed and
					// cleared rather than advanced.
					if (list.size() == 1) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
						showHeaderView();
					} else {
						// The head is removed before recursing, so the next call audits the
						// following record and the progress value goes up by one.
						list.remove(0);
						toBatchAuditNext(list);
					}
				} else {
					mProgressDialog.setTitle(result.getErrorDesc());
					mProgressDialog.setButton("继续", new DialogUtils.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							toBatchAuditNext(list);
						}
					});
					// On failure the batch stops here. The failed record and all later ones stay
					// in the adapter and stay checked, so the user can run the batch again on
					// them, and the error is shown as a dialog.
					mProgressDialog.dismiss();
					mProgressDialog = null;
					result.handleException(context, WebResult.WarningType.Dialog);
				}
			}
		}.execute();
	}

	/** 批量选择时全选或者清除所有选择，否则退出 */
	@Override
	protected void titleLeftOnClick() {
		// Acts as a toggle. If every row is checked, all are set to "0"; otherwise all are set to
		// "1". For example, 2 of 5 checked sets all 5 to "1". An empty list returns early.
		if (ifInOperation) { // 全选或者清除
			List<Record> datas = adapter.getList();
			if (MyUtils.isEmpty(datas)) {
				return;
			}
			int size = datas.size();
			int selectCount = 0;
			for (int i = 0; i < size; i++) {
				if (datas.get(i).isYes("_IsChecked")) {
					selectCount++;
				}
			}
			String selectState = selectCount == datas.size() ? "0" : "1";
			size = datas.size();
			for (int i = 0; i < size; i++) {
				datas.get(i).setField("_IsChecked", selectState);
			}
			refreshTitle();
			adapter.notifyDataSetChanged();
		} else { // 退出
			super.titleLeftOnClick();
		}
	}

	// --------------------------------------------------------------------------------------------

	@Override
	public BaseViewHolder getItemView(Context _context, LayoutInflater _inflater, int viewType) {
		// Each holder keeps a reference to this fragment, which it uses for navigation, menus and
		// reloading.
		return new MyHolder(this, _inflater.inflate(R.layout.item_workflow_list, null));
	}

	@Override
	public void refreshItemView(BaseViewHolder holder, int position, Record _data) {
		MyHolder myHolder = (MyHolder) holder;
		// The mode and callback are copied onto the holder on every bind, so recycled holders
		// always match the current mode.
		myHolder.ifInOperation = ifInOperation;
		myHolder.myCallback = myCallback;
		myHolder.refreshMySelf(myHolder, _data);
	}

	@Override
	public void onDestroy() {
		removeTask(task);
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, HashMap<String, Object> results) {
		// For request 1004 returning result 1, the rows already loaded are only redrawn, with no
		// reload. Every other result goes to the superclass.
		if (resultCode == 1 && requestCode == 1004) {
			notifyDataSetChanged();
		} else {
			super.onActivityResult(requestCode, resultCode, results);
		}
	}

	@Override
	public void addToSearchField(List<Record> fields, Record search) {
		// Adds a RowID condition whose value comes from the search record's WorkflowID.
		fields.add(WebParams.newASearchField("RowID", "RowID", "", search.getField("WorkflowID"), "0", "1", "待办ID"));
	}

	@Override
	protected WebResult loadData(MyAsyncTask myAsync, int pageIndex, boolean forRefresh) {
		// Builds the paging parameters from pageIndex and sends them with the menu flag and the
		// current search fields in a single list request.
		Record pagaAttribute = WebParams.newVPageAttribute(pageIndex);
		List<Record> searchFields = getVSearchField();
		return App.webClient.Workflow_ReadList(myAsync, getVFlagMenu(), pagaAttribute//
				, WebParams.newVSearchFields(searchFields));
	}

	@Override
	public String getConditionForMoreAction() {
		// Names the layout action used to build the search-condition screen.
		return "Workflow/GetLayoutOfSearch";
	}

	@Override
	public String getConditionForMoreTitle() {
		return "待办项搜索";
	}

	// ============================================================================================

	private MyCallback myCallback = new MyCallback() {
		@Override
		public void myCallback(String _tag, Object... params) {
			// Row check toggles report under "ItemMultiClick", and only that tag is handled. It
			// redraws the title so the select-all icon follows the selection.
			if ("ItemMultiClick".equals(_tag)) {
				refreshTitle();
			}
		}
	};

	// --------------------------------------------------------------------------------------------

	public static class MyHolder extends BaseViewHolder {
		/**
		 * Used for navigation, menus, the selected record and reloads, since a static holder has
		 * no link to the fragment otherwise.
		 */
		private MainListFragment listFragment;

		private TextView title, content, time, btn, btn2, btn3, emp;
		private ImageView header, arrow, check, imgBtn;
		private View layoutTitle, layoutEmp;

		/**
		 * Assigned by the fragment on each bind and checked for null before use, because it is not
		 * set in the constructor.
		 */
		public MyCallback myCallback;

		public boolean ifInOperation; // 是否处于操作中，即批量操作时的选择

		/**
		 * Every clickable child and the row itself carry this holder as their tag and share one
		 * listener, which works out which view was tapped by comparing view references.
		 */
		public MyHolder(MainListFragment _listFragment, View v) {
			super(v);
			listFragment = _listFragment;

			time = (TextView) v.findViewById(R.id.inner_time);
			title = (TextView) v.findViewById(R.id.inner_title);
			content = (TextView) v.findViewById(R.id.inner_content);
			btn = (TextView) v.findViewById(R.id.inner_btn);
			btn2 = (TextView) v.findViewById(R.id.inner_btn2);
			btn3 = (TextView) v.findViewById(R.id.inner_btn3);

			header = (ImageView) v.findViewById(R.id.inner_header);
			arrow = (ImageView) v.findViewById(R.id.inner_arrow);
			imgBtn = (ImageView) v.findViewById(R.id.inner_img_btn);

			layoutTitle = v.findViewById(R.id.inner_layout_title);
			check = (ImageView) v.findViewById(R.id.inner_check);
			emp = (TextView) v.findViewById(R.id.inner_emp);
			layoutEmp = v.findViewById(R.id.inner_layout_emp);

			// ---------------------------------------------------------------------

			imgBtn.setTag(this);
			imgBtn.setOnClickListener(itemClickListener);
			layoutEmp.setTag(this);
			layoutEmp.setOnClickListener(itemClickListener);
			layoutTitle.setTag(this);
			layoutTitle.setOnClickListener(itemClickListener);
			btn.setTag(this);
			btn.setOnClickListener(itemClickListener);
			btn2.setTag(this);
			btn2.setOnClickListener(itemClickListener);
			btn3.setTag(this);
			btn3.setOnClickListener(itemClickListener);
			v.setTag(this);
			v.setOnClickListener(itemClickListener);
		}

		/**
		 * The record from the most recent bind. The listener reads it through the tag, so a
		 * recycled holder always acts on its current row.
		 */
		private Record data;

		private View.OnClickListener itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyHolder holder = (MyHolder) v.getTag();
				Record data = holder.data;
				// The checkbox is visible only in batch mode, as set in refreshMySelf. In that
				// mode a tap on any part of the row toggles the check instead of running the row's
				// action.
				if (holder.check.getVisibility() == View.VISIBLE) {
					if (data.isYes("_IsChecked")) {
						data.setField("_IsChecked", "0");
						holder.check.setImageResource(R.drawable.imgbtn_check_unselected);
					} else {
						data.setField("_IsChecked", "1");
						holder.check.setImageResource(R.drawable.imgbtn_check_selected);
					}
					if (myCallback != null) {
						myCallback.myCallback("ItemMultiClick", data);
					}
				} else {
					// The tapped record is stored on the fragment before any navigation or action.
					listFragment.setSelectRecord(data);
					if (v == holder.layoutTitle) {
						// The title only navigates when the arrow is shown, which refreshMySelf
						// decides from the action type. The customer test comes first, then the
						// two photo-audit types; every other type opens the property browse
						// screen.
						if (holder.arrow.getVisibility() == View.VISIBLE) {
							String actionType = data.getFieldNotEmpty("ActionType");
							if (actionType.indexOf("客户") >= 0) {
								MyData myData = CustomerBrowseFragment.newInstance(listFragment.getFragment(),
										data.getField("RefID"));
								listFragment.toFragment(CustomerBrowseFragment.class, myData);
							} else if ("房源实勘申请".equals(actionType)) {
								MyData myData = PropertyBrowseRealLookAuditPhotoFragment.newInstance(
										listFragment.getFragment(), "Browse", data.getField("RefID"), data);
								listFragment.toFragment(PropertyBrowseRealLookAuditPhotoFragment.class, myData);
							} else if ("房源踩盘申请".equals(actionType)) {
								MyData myData = PropertyCaipan_PhotoBrowseFragment.newInstance(listFragment,
										"PropertyKnownByEmployee/GetLayoutOfPhotoBrowse", "Browse", "KnownID",
										data.getField("ActionObjID"));
								listFragment.toFragment(PropertyCaipan_PhotoBrowseFragment.class, myData);
							} else {
								MyData myData = PropertyBrowseFragment.newInstance(listFragment.getFragment(),
										data.getField("RefID"));
								listFragment.toFragment(PropertyBrowseFragment.class, myData);
							}
						}
					} else if (v == holder.btn) { // 同意 1，转质疑盘 2
						// The main button acts only while FlagAudit is "0". In every other state
						// it is just a status label. The transfer-to-question option is added only
						// when FlagQuestionApply is set, and cancel (id 0) does nothing.
						if ("0".equals(data.getField("FlagAudit"))) {
							List<ActionItem> list = new ArrayList<ActionItem>();
							list.add(new ActionItem(1, "同意"));
							if (data.isYes("FlagQuestionApply")) {
								list.add(new ActionItem(2, "转质疑盘"));
							}
							list.add(new ActionItem(0, "取消"));
							listFragment.showPullMenuForButton(false, "请选择您要执行的操作", list,
									new ActionItem.OnActionItemClickListener() {
										@Override
										public void onItemClick(int itemId) {
											if (itemId == 1) {
												// toAudit sends flag "1" to agree or "2" to transfer
												// to question, both with an empty description.
												toAudit(data, "1", "");
											} else if (itemId == 2) {
												toAudit(data, "2", "");
											}
										}
									});
						}
					} else if (v == holder.btn2) { // 拒绝
						// Reject opens the shared edit form for the audit layout, keyed by this
						// item's WorkflowID.
						Utility.CommonEdit(listFragment.getFragment(),
								"Workflow/GetLayoutOfOfAudit", "Get", "WorkflowID", data.getField("WorkflowID"), false,
								true);
					} else if (v == holder.layoutEmp) { // 查看申请人
						EmployeeInfoFragment.toMe(listFragment.getFragment(), data.getField("ApplyEmpID"));
					} else if (v == holder.imgBtn) {
						String actionType = data.getFieldNotEmpty("ActionType");
						// The photo button is shown only for four types (see the end of
						// refreshMySelf). Three are matched here; the fourth, the real-look photo
						// report type, falls through to the final branch and opens in "New" mode.
						if ("房源委托申请".equals(actionType)) {
							MyData myData = PropertyTrustPhotoListFragment.newInstance(listFragment.getFragment(),
									data.getField("ActionObjID"));
							listFragment.toFragment(PropertyTrustPhotoListFragment.class, myData);
						} else if ("房源反签申请".equals(actionType)) {
							MyData myData = PropertyTrustPhotoListFragment.newInstance(listFragment.getFragment(),
									"SignBack", data.getField("ActionObjID"));
							listFragment.toFragment(PropertyTrustPhotoListFragment.class, myData);
						} else if ("房源举报申请".equals(actionType)) {
							MyData myData = Property_PhotoBrowseFragment.newInstance(listFragment.getFragment(),
									"Property/GetLayoutOfPhotoBrowse", "Browse", "SourceID", data.getField("InstanceID"));
							listFragment.toFragment(Property_PhotoBrowseFragment.class, myData);
						} else if ("房源踩盘申请".equals(actionType)) {
							MyData myData = PropertyCaipan_PhotoBrowseFragment.newInstance(listFragment,
									"PropertyKnownByEmployee/GetLayoutOfPhotoBrowse", "Browse", "KnownID",
									data.getField("ActionObjID"));
							listFragment.toFragment(PropertyCaipan_PhotoBrowseFragment.class, myData);
						} else {
							MyData myData = PropertyRealLook_PhotoBrowseFragment.newInstance(listFragment.getFragment(),
									"New", data.getField("ActionObjID"));
							listFragment.toFragment(PropertyRealLook_PhotoBrowseFragment.class, myData);
						}
					} else if (v == holder.btn3) { // 转交
						// Transfer first shows a searchable list of AuditAssignTo people. Picking
						// one opens a confirmation, and only the first option sends the request,
						// with the chosen person's Code and Name.
						PullUpMenuForListSearch.MyAdapter myAdapter = new PullUpMenuForListSearch.MyAdapter() {
							@Override
							public void success(int positionForTitle, final Record selectRecord) {
								List<ActionItem> list = new ArrayList<ActionItem>();
								list.add(new ActionItem(1, "同意"));
								list.add(new ActionItem(2, "拒绝"));
								listFragment.showPullMenuForButton(
										"是否转交给" + selectRecord.getField("Name") + "？", list,
										new ActionItem.OnActionItemClickListener() {
											@Override
											public void onItemClick(int itemId) {
												if (itemId == 1) {
													toAssign(data, selectRecord.getField("Code"),
															selectRecord.getField("Name"));
												}
											}
										});
							}

							@Override
							public boolean isDismissSlow() {
								return false;
							}

							@Override
							public List<Record> onPostExecute(Context context, WebResult result) {
								// A failed lookup returns null instead of a list.
								if (result.isSuccess()) {
									return result.getContentList();
								}
								return null;
							}

							@Override
							public WebResult doInBackground(MyAsyncTask myAsync, String prms) {
								return App.webClient.SystemReference_GetParamList(myAsync, "AuditAssignTo", "", prms,
										"");
							}

							@Override
							public boolean showSearchBar() {
								return true;
							}

							@Override
							public String getTitleStr() {
								return "请选择转交人员";
							}

							@Override
							public void clearData() {
							}
						};
						listFragment.showPullMenuForListSearch(myAdapter);
					}
				}
			}
		};

		/**
		 * The title colour has three bands. Index 2 is used for the real-look and caipan types,
		 * which also get an arrow and set hasImgBtn. Index 1 is used for the status, activation,
		 * customer and property-related types, with an arrow. Index 0 is used for the rest, with
		 * no arrow. The exact-match test must come first, because both of its types also contain
		 * the property keyword tested in the second branch.
		 */
		public void refreshMySelf(MyHolder holder, Record _data) {
			holder.data = _data;

			String actionType = _data.getFieldNotEmpty("ActionType");

			boolean hasImgBtn = false;
			if ("房源实勘申请".equals(actionType) || "房源踩盘申请".equals(actionType)) {
				holder.layoutTitle.setBackgroundResource(_bgTitle[2]);
				holder.arrow.setVisibility(View.VISIBLE);
				hasImgBtn = true;
			} else if ("房源状态调整".equals(actionType) || "房源状态调整申请".equals(actionType) || "转潜房申请".equals(actionType)
					|| "房源激活申请".equals(actionType) || actionType.indexOf("盘源") >= 0 || actionType.indexOf("客户") >= 0
					|| actionType.indexOf("质疑盘申诉") >= 0 || actionType.indexOf("房源") >= 0) {
				holder.layoutTitle.setBackgroundResource(_bgTitle[1]);
				holder.arrow.setVisibility(View.VISIBLE);
			} else {
				holder.layoutTitle.setBackgroundResource(_bgTitle[0]);
				holder.arrow.setVisibility(View.GONE);
			}

			// Padding is reset after setting the background, because a background drawable can
			// bring its own padding.
			holder.layoutTitle.setPadding(0, 0, 0, 0);

			holder.title.setText(_data.getField("ActionType"));
			holder.content.setText(_data.getField("ApplyDesc"));
			holder.time.setText(_data.getField("ApplyTimeDesc"));
			holder.emp.setText(_data.getField("ApplyEmpName"));

			if (ifInOperation) {
				if (_data.isYes("_IsChecked")) {
					holder.check.setImageResource(R.drawable.imgbtn_check_selected);
				} else {
					holder.check.setImageResource(R.drawable.imgbtn_check_unselected);
				}
				holder.check.setVisibility(View.VISIBLE);
			} else {
				holder.check.setVisibility(View.GONE);
			}

			// "1" means agreed, "-1" rejected, "-2" transferred (shown with the assignee's name),
			// and "-3" expired. Any other value, including empty, is treated as pending and shows
			// all three buttons.
			String flagAudit = _data.getField("FlagAudit");
			if (hasImgBtn) {
				if ("1".equals(flagAudit)) {
					holder.btn.setText("已同意");
					holder.btn.setTextColor(_btnTextColor[0]);
					// INVISIBLE rather than GONE keeps the hidden buttons' space, so the status
					// text stays where the agree button was.
					holder.btn2.setVisibility(View.INVISIBLE);
					holder.btn3.setVisibility(View.INVISIBLE);
				} else if ("-1".equals(flagAudit)) {
					holder.btn.setText("已拒绝");
					holder.btn.setTextColor(_btnTextColor[1]);
					holder.btn2.setVisibility(View.INVISIBLE);
					holder.btn3.setVisibility(View.INVISIBLE);
				} else if ("-2".equals(flagAudit)) {
					holder.btn.setText("已转交　" + _data.getFieldNotEmpty("AssignEmpName"));
					holder.btn.setTextColor(_btnTextColor[0]);
					holder.btn2.setVisibility(View.INVISIBLE);
					holder.btn3.setVisibility(View.INVISIBLE);
				} else if ("-3".equals(flagAudit)) {
					holder.btn.setText("超时未处理，已过期");
					holder.btn.setTextColor(_btnTextColor[1]);
					holder.btn2.setVisibility(View.INVISIBLE);
					holder.btn3.setVisibility(View.INVISIBLE);
				} else {
					holder.btn.setText("同意");
					holder.btn.setTextColor(_btnTextColor[0]);
					holder.btn2.setText("拒绝");
					holder.btn2.setTextColor(_btnTextColor[1]);
					holder.btn2.setVisibility(View.VISIBLE);
					holder.btn3.setText("转交");
					holder.btn3.setTextColor(_btnTextColor[2]);
					holder.btn3.setVisibility(View.VISIBLE);
				}
			} else {
				if ("1".equals(flagAudit)) {
					holder.btn.setText("已同意");
					holder.btn.setTextColor(_btnTextColor[0]);
					holder.btn2.setVisibility(View.INVISIBLE);
					holder.btn3.setVisibility(View.INVISIBLE);
				} else if ("-1".equals(flagAudit)) {
					holder.btn.setText("已拒绝");
					holder.btn.setTextColor(_btnTextColor[1]);
					holder.btn2.setVisibility(View.INVISIBLE);
					holder.btn3.setVisibility(View.INVISIBLE);
				} else if ("-2".equals(flagAudit)) {
					holder.btn.setText("已转交　" + _data.getFieldNotEmpty("AssignEmpName"));
					holder.btn.setTextColor(_btnTextColor[0]);
					holder.btn2.setVisibility(View.INVISIBLE);
					holder.btn3.setVisibility(View.INVISIBLE);
				} else if ("-3".equals(flagAudit)) {
					holder.btn.setText("超时未处理，已过期");
					holder.btn.setTextColor(_btnTextColor[1]);
					holder.btn2.setVisibility(View.INVISIBLE);
					holder.btn3.setVisibility(View.INVISIBLE);
				} else {
					holder.btn.setText("同意");
					holder.btn.setTextColor(_btnTextColor[0]);
					holder.btn2.setText("拒绝");
					holder.btn2.setTextColor(_btnTextColor[1]);
					holder.btn2.setVisibility(View.VISIBLE);
					holder.btn3.setText("转交");
					holder.btn3.setTextColor(_btnTextColor[2]);
					holder.btn3.setVisibility(View.VISIBLE);
				}
			}

			// The photo button is shown only for these four types; imgBtn clicks for any other
			// type cannot happen because the button is hidden.
			if ("房源委托申请".equals(actionType) || "房源实勘照片举报申请".equals(actionType) || "房源反签申请".equals(actionType)
					|| "房源举报申请".equals(actionType)) {
				holder.imgBtn.setVisibility(View.VISIBLE); // 显示查看照片按钮
			} else {
				holder.imgBtn.setVisibility(View.GONE); // 隐藏查看照片按钮
			}
		}

		/** 执行审核 */
		private void toAudit(final Record record, final String vFlagAudit, final String vAuditDesc) {
			// On success, the server message is shown and the record's fields are replaced in
			// place from the single content item or, failing that, the first list item. The same
			// row then redraws with its new FlagAudit.
			MyAsyncTask myAsync = new MyAsyncTask(listFragment.context) {
				@Override
				public WebResult doInBackground(Void... params) {
					return App.webClient.Workflow_Audit(this, record.getField("WorkflowID"),
							record.getField("ActionType"), vFlagAudit, vAuditDesc, record.getField("RefTable"),
							record.getField("RefID"));
				}

				@Override
				public void onPostExecute(WebResult result) {
					if (result.isSuccess()) {
						DialogUtils.showToast(context, result.getErrorDesc());
						if (result.getContent() != null) {
							record.replaceAll(result.getContent());
						} else if (!MyUtils.isEmpty(result.getContentList())) {
							record.replaceAll(result.getContentList().get(0));
						}
						listFragment.notifyDataSetChanged();
					} else {
						result.handleException(context);
					}
				}
			};
			myAsync.setProgressDialog("正在执行中...");
			myAsync.execute();
		}

		/** 执行转交 */
		private void toAssign(final Record _record, final String vEmpID, final String vEmpName) {
			// On success, the fragment reloads just this record instead of the whole list, so the
			// row picks up its transferred state.
			MyAsyncTask myAsync = new MyAsyncTask(listFragment.context) {
				@Override
				public WebResult doInBackground(Void... params) {
					return App.webClient.Workflow_AssignTo(this, _record.getField("WorkflowID"), vEmpID, vEmpName);
				}

				@Override
				public void onPostExecute(WebResult result) {
					if (result.isSuccess()) {
						DialogUtils.showToast(context, result.getErrorDesc());
						listFragment.onLoadAData(_record);
					} else {
						result.handleException(context);
					}
				}
			};
			myAsync.setProgressDialog("正在执行中...");
			myAsync.execute();
		}
	}

}
