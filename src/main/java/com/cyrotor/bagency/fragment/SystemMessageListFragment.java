/*
 * Shows a paged list of system messages filtered by read status, which is picked with three text
 * tabs in the title bar. The selected tab index, selectRightBtnPos, is shared by the tab styling,
 * by loadData (which sends the matching status value with paging and search fields), and by the
 * bundle cache that onStop writes and onActivityCreated reads. refreshItemView binds each record
 * and builds its action buttons from the record's ButtonActions JSON. A button tap goes through
 * toHandleBtnClick, which either navigates to another fragment or runs a background web action
 * through toHandleBtnAction. Results replace the row's record in place, and toRead marks a message
 * read on the server.
 */
package com.cyrotor.bagency.fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.action.ActionItem;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.buildin.MainListFragment;
import com.cyrotor.bagency.db.JSONToRecords;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.customer.CustomerBrowseFragment;
import com.cyrotor.bagency.fragment.model.Utility;
import com.cyrotor.bagency.fragment.notmix.WebBrowserFragment;
import com.cyrotor.bagency.fragment.property.EstateBrowserFragment;
import com.cyrotor.bagency.fragment.property.PropertyBrowseFragment;
import com.cyrotor.bagency.fragment.property.PropertyBrowseRealLookAuditPhotoFragment;
import com.cyrotor.bagency.fragment.property.PropertyCaipan_PhotoBrowseFragment;
import com.cyrotor.bagency.fragment.property.PropertyRealLook_PhotoBrowseFragment;
import com.cyrotor.bagency.fragment.property.Property_PhotoBrowseFragment;
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 系统信息
 */
public class SystemMessageListFragment extends MainListFragment {
	// 状态
	public static final String[] _status = { "全部", "已读", "未读" };
	/**
	 * Parallel to _status by index: "全部" sends an empty status, "已读" sends "1" and "未读" sends "0";
	 * loadData indexes this array with selectRightBtnPos.
	 */
	public static final String[] _statusValues = { "", "1", "0" };
	/**
	 * Only two entries: index 0 styles every unselected tab and index 1 styles the selected one,
	 * not one per status; -1 as an int color is opaque white. _statusBgs follows the same rule.
	 */
	public static final int[] _statusColors = { -1, Colors._ffd306 };
	public static final int[] _statusBgs = { R.drawable.bg_transparent,
			R.drawable.ic_bg_tab_section_yellow };

	/**
	 * toSelectRightBtn finds tabs by child index, so the children must stay in _status order.
	 */
	private LinearLayout layoutRightBtns;
	/**
	 * Index into _status and _statusValues; it is restored from the bundle cache and saved in
	 * onStop.
	 */
	private int selectRightBtnPos;
	private MyAsyncTask task;

	public static MyStack.MyData newInstance(MainFragment parent) {
		// Passes no extra arguments, so the tab position defaults to 0 unless a cached value
		// exists.
		return newInstanceData(parent, 0, new HashMap<String, Object>());
	}

	@Override
	public void onActivityCreated(int contentId, HashMap<String, Object> data) {
		super.onActivityCreated(contentId, data);

		// Restores the tab saved by onStop. This must run before toSelectRightBtn below and before
		// loadData reads the position.
		if (bundle.getCacheData("_SelectPosition") != null) {
			this.selectRightBtnPos = (Integer) bundle.getCacheData("_SelectPosition");
		}

		if (ifCreateView()) {
			setTitle("系统消息　　");
			setTitleLeftBtn(R.drawable.btn_back);

			LinearLayout layout = (LinearLayout) getTitleBarRightLayout();
			// Clears earlier right-side views so the three tabs are not appended a second time.
			layout.removeAllViews();

			final View.OnClickListener rightBtnClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					toSelectRightBtn(pos);
					// The new selection is already stored when showHeaderView runs;
					// onEnterAnimationEnd makes the same call when no data is loaded.
					showHeaderView();
				}
			};
			LinearLayout.LayoutParams params = ResourceUtils.LayoutParams.newLinearLayout_WM();
			// Each tab starts in the unselected style and carries its index as its tag, which the
			// click listener reads.
			for (int i = 0, size = _status.length; i < size; i++) {
				TextView t = new TextView(this.context);
				t.setText(_status[i]);
				t.setTag(i);
				t.setTextColor(_statusColors[0]);
				t.setBackgroundResource(_statusBgs[0]);
				t.setOnClickListener(rightBtnClickListener);
				t.setGravity(Gravity.CENTER);
				t.setPadding(padding, 0, padding, 0);

				layout.addView(t, params);
			}

			this.layoutRightBtns = layout;
			toSelectRightBtn(selectRightBtnPos);
		}
	}

	/**
	 * Resets the old tab, then styles the new one. The old index must be read before
	 * selectRightBtnPos is overwritten. Example: moving from 0 to 2 turns tab 0 white on
	 * transparent and tab 2 yellow. Reselecting the same index leaves that tab selected.
	 */
	private void toSelectRightBtn(int pos) {
		TextView t = (TextView) layoutRightBtns.getChildAt(selectRightBtnPos);
		t.setTextColor(_statusColors[0]);
		t.setBackgroundResource(_statusBgs[0]);
		// Padding is set again because setting a background resource can replace a view's padding
		// with the drawable's own padding.
		t.setPadding(padding, 0, padding, 0);

		this.selectRightBtnPos = pos;
		t = (TextView) layoutRightBtns.getChildAt(selectRightBtnPos);
		t.setTextColor(_statusColors[1]);
		t.setBackgroundResource(_statusBgs[1]);
		t.setPadding(padding, 0, padding, 0);
	}

	@Override
	public void onStop() {
		// Lets onActivityCreated restore the same filter when the fragment returns.
		bundle.setCacheData("_SelectPosition", selectRightBtnPos);

		super.onStop();
	}

	@Override
	public void addListView() {
		super.addListView();

		listView.setBackgroundColor(Colors.line);
	}

	@Override
	public void onEnterAnimationEnd() {
		super.onEnterAnimationEnd();

		// Only calls showHeaderView when nothing is loaded, so the call is skipped when the
		// fragment returns with data.
		if (!hasData()) {
			showHeaderView();
		}
	}

	@Override
	public BaseViewHolder getItemView(Context context, LayoutInflater inflater, int viewType) {
		View view = inflater.inflate(R.layout.item_system_message_list2, null);
		return new MyHolder(view, itemClickListener);
	}

	@Override
	public void refreshItemView(BaseViewHolder holder, int _pos, Record data) {
		MyHolder hd = (MyHolder) holder;
		// The holder keeps its current record because click listeners read the row through the
		// holder tag, and recycled holders are rebound to other rows.
		hd.data = data;

		hd.emp.setText(data.getField("SendEmpName"));
		hd.content.setText(data.getField("MsgBody"));
		hd.time.setText(data.getField("DisplayTimeDesc"));
		hd.title.setText(data.getField("Subject"));

		// A sender ID containing "*" disables the sender area, so tapping it does not open the
		// employee page.
		if (data.getFieldNotEmpty("SendEmpID").indexOf("*") >= 0) {
			hd.layoutEmp.setEnabled(false);
		} else {
			hd.layoutEmp.setEnabled(true);
		}

		// 更新按钮
		if (hd.layoutBtns.getWidth() < hd.scrollview.getWidth()) {
			hd.layoutBtns.setMinimumWidth(hd.scrollview.getWidth());
		}
		List<Record> datas = JSONToRecords.toRecordList(data.getField("ButtonActions"));
		// A recycled holder still holds the previous row's buttons, so they are removed before the
		// new ones are built.
		hd.layoutBtns.removeAllViews();
		if (!MyUtils.isEmpty(datas)) {
			for (int i = 0, size = datas.size(); i < size; i++) {
				Record btn = datas.get(i);
				TextView button = new TextView(context);
				button.setTextSize(16);
				button.setPadding(padding8, padding8, padding8, padding8);

				button.setText(btn.getField("Text"));
				button.setTextColor(Colors.changeToColor(btn.getField("TextColor"), Colors.bgTitle));

				// The tag holds the holder, not the record, so a click reads hd.data at click
				// time; the button's own record travels in the listener's mTag.
				button.setTag(hd);
				button.setOnClickListener(new MyClickListener(btn) {
					@Override
					public void onClick(View v) {
						MyHolder hd2 = (MyHolder) v.getTag();
						Record data = hd2.data;
						Record btn = (Record) mTag;

						toHandleBtnClick(data, btn);
					}
				});
				hd.layoutBtns.addView(button);
			}
		}

		// Read messages get a white background, unread ones the Colors.bgUnread highlight.
		if (data.isYes("FlagRead")) {// 已读
			hd.layoutContent.setBackgroundColor(Color.WHITE);
		} else {
			hd.layoutContent.setBackgroundColor(Colors.bgUnread);
		}

		// 箭头
		if (data.isEmpty("LinkTo")) {
			// INVISIBLE rather than GONE keeps the arrow's space, so rows with and without links
			// stay aligned.
			hd.arrow.setVisibility(View.INVISIBLE);
		} else {
			hd.arrow.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Checks run in order: Action "LinkToScreenShot" first whatever LinkTo says, then LinkTo
	 * "Url", then NavToNewPage with Client or Server, and otherwise a web action. Only the
	 * screenshot path and a matched client target mark the message read.
	 */
	public void toHandleBtnClick(final Record data, final Record btn) {
		if ("LinkToScreenShot".equals(btn.getField("Action"))) {
			String linkObjField = btn.getField("LinkObjFeild");
			String linkObjValue = btn.getField("LinkObjValue");
			// Marks the message read in the background, with no progress dialog and no error
			// display, while the navigation happens.
			toRead(data, true);
			toFragment(PropertyRealLook_PhotoBrowseFragment.class,
					PropertyRealLook_PhotoBrowseFragment.newInstance(getFragment(),
							"PropertyRealLook/GetLayoutOfCommonBrowse", "New", linkObjValue));
			return;
		}

		String linkTo = btn.getField("LinkTo");
		if ("Url".equals(linkTo)) {
			String url = btn.getFieldNotEmpty("LinkObjValue");
			toFragment(WebBrowserFragment.class,
					WebBrowserFragment.newInstance(getFragment(), 0, WebBrowserFragment.newDataRecord("",
							url, null)));
			return;
		}
		if (btn.isYes("NavToNewPage")) {// 转向新的页面
			if ("Client".equals(linkTo)) {// 客户端
				String action = btn.getField("Action");
				String linkObjName = btn.getField("LinkObjFeild");
				String value = btn.getField("LinkObjValue");
				// Marks the message read only if a client target matched; an unknown action shows
				// a toast and returns false.
				if (toHandleBtnClickForClient(this, data, action, value)) {
					toRead(data, true);
				}
			} else if ("Server".equals(linkTo)) {// 服务端
				Utility.CommonEdit(getFragment(), btn.getFieldNotEmpty("Action"),
						btn.getFieldNotEmpty("ActionType"), btn.getField("LinkObjFeild"),
						btn.getField("LinkObjValue"), true, isList());
			}
		} else {
			// FlagAlert asks "是否<Text>？". Only Item_OK runs the action; Cancel does nothing.
			if (btn.isYes("FlagAlert")) {// 弹出确认提示框
				List<ActionItem> actions = new ArrayList<ActionItem>();
				actions.add(ActionItem.Item_OK);
				actions.add(ActionItem.Item_Cancel);
				showPullMenuForButton("是否" + btn.getFieldNotEmpty("Text") + "？", actions,
						new ActionItem.OnActionItemClickListener() {
							@Override
							public void onItemClick(ActionItem action) {
								if (action == ActionItem.Item_OK) {
									toHandleBtnAction(data, btn);
								}
							}
						});
			} else {
				toHandleBtnAction(data, btn);
			}
		}
	}

	/**
	 * Static, so any MainFragment can reuse it. It matches Chinese and English aliases of each
	 * action and returns true for every matched branch, including the logout menu, before the user
	 * has chosen.
	 */
	public static boolean toHandleBtnClickForClient(final MainFragment parent, final Record data,
			final String action, final String value) {
		if ("客户浏览".equals(action) || "浏览客户".equals(action) || "LinkToCustomer".equals(action)) {
			parent.toFragment(CustomerBrowseFragment.class,
					CustomerBrowseFragment.newInstance(parent, value));
		} else if ("房源".equals(action) || "浏览房源".equals(action) || "LinkToProperty".equals(action)) {
			parent.toFragment(PropertyBrowseFragment.class, PropertyBrowseFragment.newInstance(parent, value));
		} else if ("注销登录".equals(action)) {
			List<ActionItem> menuList = new ArrayList<ActionItem>();
			menuList.add(new ActionItem(1, "强制注销该登录"));
			menuList.add(new ActionItem(2, "取消"));
			parent.showPullMenuForButton(false, "请选择您要执行的操作", menuList,
					new ActionItem.OnActionItemClickListener() {
				@Override
				public void onItemClick(int actionId) {
					// Id 1 is the forced-logout item; id 2 only closes the menu.
					if (actionId == 1) {
						toLogonOut(parent, data);
					}
				}
			});
		} else if ("浏览实勘照片".equals(action)) {
			parent.toFragment(PropertyBrowseRealLookAuditPhotoFragment.class,
					PropertyBrowseRealLookAuditPhotoFragment.newInstance(parent, "Browse", value, null));
		} else if ("浏览照片".equals(action)) {
			parent.toFragment(PropertyRealLook_PhotoBrowseFragment.class,
					PropertyRealLook_PhotoBrowseFragment.newInstance(parent, "New", value));
		} else if ("浏览待办事项".equals(action) || "LinkToWorkList".equals(action)) {
			parent.toFragment(WorkExpiredListFragment.class,
					WorkExpiredListFragment.newInstance(parent, value));
		} else if ("LinkToEmployee".equals(action)) {
			parent.toFragment(EmployeeInfoFragment.class, EmployeeInfoFragment.newInstance(parent, value));
		} else if ("LinkToEstate".equals(action)) {
			parent.toFragment(EstateBrowserFragment.class, EstateBrowserFragment.newInstance(parent, "Browse",
					value));
		} else if ("LinkToUrl".equals(action)) {
			String url = value;
			parent.toFragment(WebBrowserFragment.class,
					WebBrowserFragment.newInstance(parent, 0, WebBrowserFragment.newDataRecord("", url, null)));
		} else if ("LinkToPropertyReport".equals(action)) {// Link到房源照片
			parent.toFragment(Property_PhotoBrowseFragment.class, Property_PhotoBrowseFragment.newInstance(
					parent, "Property/GetLayoutOfPhotoBrowse", "Browse", "SourceID", value));
		} else if ("LinkToPropertyRealLook".equals(action)) {// Link到实勘照片
			// Opens the same fragment with the same arguments as the "浏览照片" branch.
			parent.toFragment(PropertyRealLook_PhotoBrowseFragment.class,
					PropertyRealLook_PhotoBrowseFragment.newInstance(parent, "New", value));
		} else if ("LinkToPropertyKnown".equals(action)) {// Link到踩盘
			parent.toFragment(PropertyCaipan_PhotoBrowseFragment.class,
					PropertyCaipan_PhotoBrowseFragment.newInstance(parent,
							"PropertyKnownByEmployee/GetLayoutOfPhotoBrowse", "Browse", "KnownID", value));
		} else {
			DialogUtils.showToast(parent.context, "功能还没有实现！");
			return false;
		}
		return true;
	}

	/**
	 * Calls the web method named by Action, sending vActionType plus a field named "v" +
	 * LinkObjFeild. For example, LinkObjFeild "MsgID" with value "42" is sent as vMsgID="42". On
	 * success it toasts the server's description, replaces the row with the single content record
	 * or else the first list record, and refreshes the list.
	 */
	public void toHandleBtnAction(final Record data, final Record btn) {
		MyAsyncTask task = new MyAsyncTask(context) {
			@Override
			public WebResult doInBackground(Void... params) {
				Record record = new Record();
				record.setField("vActionType", btn.getField("ActionType"));

				String linkObjName = btn.getFieldNotEmpty("LinkObjFeild");
				String value = btn.getFieldNotEmpty("LinkObjValue");
				record.setField("v" + linkObjName, value);
				WebResult result = App.webClient.ExampleModel(this, btn.getField("Action"), record);
				return result;
			}

			@Override
			public void onPostExecute(WebResult result) {
				if (result.isSuccess()) {
					DialogUtils.showToast(context, result.getErrorDesc());

					if (result.getContent() != null) {
						data.replaceAll(result.getContent());
						notifyDataSetChanged();
					} else if (!MyUtils.isEmpty(result.getContentList())) {
						data.replaceAll(result.getContentList().get(0));
						notifyDataSetChanged();
					}
				} else {
					result.handleException(context);
				}
			}
		};
		task.setProgressDialog("正在" + btn.getFieldNotEmpty("Text") + "中...");
		task.execute();
	}

	private static void toLogonOut(final MainFragment parent, final Record data) {
		MyAsyncTask task = new MyAsyncTask(parent.context) {
			@Override
			public WebResult doInBackground(Void... params) {
				// The logout target comes from the message record's ActionObjID, not from a button
				// record.
				return App.webClient.SystemUser_UserLogonOutSpecialDevice(this, data.getField("ActionObjID"));
			}

			@Override
			public void onPostExecute(WebResult result) {
				if (result.isSuccess()) {
					DialogUtils.showToast(context, "注销成功！");
				} else {
					result.handleException(context);
				}
			}
		};
		task.setProgressDialog("正在执行中...");
		task.execute();
	}

	/** 设置为已读
	 * @param inBackround 是否在后台运行，即没有显示进度条 */
	private void toRead(final Record data, final boolean inBackround) {
		MyAsyncTask task = new MyAsyncTask(context) {
			@Override
			public WebResult doInBackground(Void... params) {
				return App.webClient.Message_SetFlagReadV2(this, data.getField("MsgID"), "跟进提醒");
			}

			@Override
			public void onPostExecute(WebResult result) {
				if (result.isSuccess()) {
					if (result.getContent() != null) {
						data.replaceAll(result.getContent());
					} else if (!MyUtils.isEmpty(result.getContentList())) {
						data.replaceAll(result.getContentList().get(0));
					}
					if (!inBackround) {
						adapter.notifyDataSetChanged();
					}
				} else if (!inBackround) {
					result.handleException(context);
				}
			}
		};

		if (inBackround) {
			task.execute();
		} else {
			task.setProgressDialog("正在执行中...");
			task.execute();
		}
	}

	@Override
	protected WebResult loadData(MyAsyncTask task, int pageIndex, boolean refresh) {
		// The page attributes come from pageIndex, and the status comes from the currently
		// selected tab.
		Record recordPage = WebParams.newVPageAttribute(pageIndex);
		List<Record> records = getVSearchField();
		String status = _statusValues[selectRightBtnPos];
		return App.webClient.Message_ReadListOfSystemMessage(task, status, recordPage,
				WebParams.newVSearchFields(records));
	}

	@Override
	protected String getNotiActionEdit() {
		return "MessageEdit";
	}

	@Override
	protected String getNotiAction_PrimaryFieldName() {
		return "ActionObjID";
	}

	@Override
	public boolean openNotiAction() {
		return true;
	}

	/**
	 * Shared horizontal padding for the status tabs; the row buttons use padding8 on every side.
	 */
	private int padding = ResourceUtils.Dimen.defaultPadding;
	private final int padding8 = ResourceUtils.dpToPixel(8);

	/**
	 * Holds one message row's views plus the record bound to it, so shared listeners can find
	 * both.
	 */
	private static class MyHolder extends BaseViewHolder {
		private Record data;
		private ImageView header;
		private TextView emp, time, title, content;
		private View layoutContent;
		private View layoutEmp;
		private ImageView arrow;
		private View layoutTitle;
		private LinearLayout layoutBtns;
		private HorizontalScrollView scrollview;

		public MyHolder(View view, View.OnClickListener itemClickListener) {
			super(view);
			header = (ImageView) view.findViewById(R.id.inner_header);
			emp = (TextView) view.findViewById(R.id.inner_emp);
			time = (TextView) view.findViewById(R.id.inner_time);
			title = (TextView) view.findViewById(R.id.inner_title);
			content = (TextView) view.findViewById(R.id.inner_content);
			layoutContent = view.findViewById(R.id.inner_layout_content);
			layoutEmp = view.findViewById(R.id.inner_layout_emp);
			arrow = (ImageView) view.findViewById(R.id.inner_arrow);
			layoutTitle = view.findViewById(R.id.inner_layout_title);
			layoutBtns = (LinearLayout) view.findViewById(R.id.inner_layout_btns);
			scrollview = (HorizontalScrollView) view.findViewById(R.id.inner_scrollview);

			// The holder is the tag on both clickable areas, and itemClickListener compares the
			// clicked view against them to tell which area was tapped.
			layoutTitle.setTag(this);
			layoutTitle.setOnClickListener(itemClickListener);
			layoutEmp.setTag(this);
			layoutEmp.setOnClickListener(itemClickListener);
		}
	}

	/**
	 * A sender tap opens the employee page. A title tap follows LinkTo "C"/"c" to a customer or
	 * "P"/"p" to a property, using LinkID, and marks the message read; any other LinkTo does
	 * nothing.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MyHolder hd = (MyHolder) v.getTag();
			Record data = hd.data;
			if (v == hd.layoutEmp) {
				EmployeeInfoFragment.toMe(getFragment(), data.getField("SendEmpID"));
			} else if (v == hd.layoutTitle) {
				String linkTo = data.getField("LinkTo");
				if ("C".equals(linkTo) || "c".equals(linkTo)) {
					MyStack.MyData mydata = CustomerBrowseFragment.newInstance(getFragment(),
							data.getField("LinkID"));
					toFragment(CustomerBrowseFragment.class, mydata);
					toRead(data, true);
				} else if ("P".equals(linkTo) || "p".equals(linkTo)) {
					MyStack.MyData mydata = PropertyBrowseFragment.newInstance(getFragment(), data.getField("LinkID"));
					toFragment(PropertyBrowseFragment.class, mydata);
					toRead(data, true);
				}
			}

		}
	};

	/**
	 * Carries the button record, so each anonymous listener keeps its own button while the row
	 * comes from the view tag.
	 */
	private static abstract class MyClickListener implements View.OnClickListener {
		protected Object mTag;

		private MyClickListener(Object tag) {
			mTag = tag;
		}
	}
}
