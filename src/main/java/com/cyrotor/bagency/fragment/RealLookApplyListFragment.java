/*
 * Shows a paged list of RealLook apply records and lets the user act on each one. loadData asks
 * App.webClient for one page, passing the page attribute and the current search fields. Each row
 * is a MyHolder that binds the record's text fields and header image. It also builds a row of
 * buttons from the record's ButtonActions JSON. A button click records the row as the fragment's
 * selection, may ask for confirmation, and then dispatches on the button's LinkTo value. That
 * value leads to client-side navigation, a server action or a web page.
 */
package com.cyrotor.bagency.fragment;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.action.ActionItem;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.JSONToRecords;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.customer.CustomerBrowseFragment;
import com.cyrotor.bagency.fragment.model.BaseCommonListFragment;
import com.cyrotor.bagency.fragment.model.CommonEditFragment;
import com.cyrotor.bagency.fragment.model.ImageDownLoader;
import com.cyrotor.bagency.fragment.notmix.WebBrowserFragment;
import com.cyrotor.bagency.fragment.property.PropertyBrowseFragment;
import com.cyrotor.bagency.fragment.property.PropertyRealLookFragment;
import com.cyrotor.bagency.fragment.property.PropertyRealLook_PhotoBrowseFragment;
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RealLookApplyListFragment extends BaseCommonListFragment {

	/**
	 * Uses request code 0 and an empty data map, since the list needs no arguments.
	 */
	public static MyStack.MyData newInstance(MainFragment fragment) {
		return newInstanceData(fragment, 0, new HashMap<String, Object>());
	}

	@Override
	public void onActivityCreated(int requestCode, HashMap<String, Object> data) {
		super.onActivityCreated(requestCode, data);
		// The title is only set when ifCreateView() reports that the view is being built.
		if (ifCreateView()) {
			setTitle("");
		}
	}

	@Override
	public void addListView() {
		super.addListView();
	}

	/**
	 * One holder per list row, bound to a new record on each refresh; dataRecord always holds the
	 * record last bound, which both click listeners read.
	 */
	private static class MyHolder extends BaseViewHolder {

		private TextView title;
		private TextView content;
		private TextView time;
		private TextView from;
		private LinearLayout layoutBtns;
		private ImageView header;
		private Record dataRecord;
		private BaseCommonListFragment fragment;

		public MyHolder(BaseCommonListFragment fragment) {
			// Each holder inflates its own item layout with no parent.
			super(fragment.getLayoutInflater()
					.inflate(R.layout.item_real_look_apply_list, null));
			this.fragment = fragment;
			View itemView = this.itemView;
			title = (TextView) itemView.findViewById(R.id.inner_title);
			content = (TextView) itemView.findViewById(R.id.inner_content);
			time = (TextView) itemView.findViewById(R.id.inner_time);
			from = (TextView) itemView.findViewById(R.id.inner_from);
			layoutBtns = (LinearLayout) itemView
					.findViewById(R.id.inner_layout_btns);
			header = (ImageView) itemView.findViewById(R.id.inner_header);

			// The button container, the name view and the item view all carry this holder as their
			// tag so the shared listeners can find the row's record from the clicked view.
			layoutBtns.setTag(this);
			from.setTag(this);
			// clickListener is already set here even though it is declared further down, because
			// instance field initializers run before the constructor body.
			from.setOnClickListener(clickListener);

			itemView.setTag(this);
			itemView.setOnClickListener(clickListener);

		}

		@Override
		public void refresh(int position, Record dataRecord) {
			this.dataRecord = dataRecord;
			title.setText(dataRecord.getField("Caption"));
			content.setText(dataRecord.getField("PropertyDesc"));
			time.setText(dataRecord.getField("ApplyTimeDesc"));
			from.setText(dataRecord.getField("ApplyEmpName"));

			// The substitute is written into the record itself, so it stays set for later
			// refreshes of the same record.
			if (dataRecord.isEmpty("ImgUrl")) {
				dataRecord.setField("ImgUrl", "123");
			}

			ImageDownLoader.loadImageWithPicasso(header,
					dataRecord.getFieldNotEmpty("ImgUrl"),
					0, R.drawable.ic_launcher,
					headerWidth, headerWidth, null);

			// Buttons from the previously bound record are cleared first, since holders are reused
			// for other rows.
			layoutBtns.removeAllViews();
			// ButtonActions is a JSON list; each entry supplies Text, TextColor and the link
			// fields read in toHandleBtnClick, and the entry record becomes the button's tag.
			List<Record> list = JSONToRecords.toRecordList(dataRecord
					.getField("ButtonActions"));
			if (!MyUtils.isEmpty(list)) {
				int k = list.size();
				for (int i = 0; i < k; i++) {
					Record record = list.get(i);
					TextView btn = new TextView(fragment.context);
					btn.setText(record.getField("Text"));
					btn.setTextColor(Colors.parseColor(record
							.getField("TextColor")));
					btn.setTextSize(14);
					btn.setGravity(Gravity.CENTER_VERTICAL);
					btn.setTag(record);
					btn.setOnClickListener(btnClickListener);

					// The first button gets params without a margin; every later one gets the 12dp
					// left margin, so three buttons are spaced as 0, 12, 12 dp.
					if (i == 0) {
						layoutBtns.addView(btn, btnLayoutParams);
					} else {
						layoutBtns.addView(btn, btnLayoutParams2);
					}

				}
			}

			// The container's parent is hidden when the record has no buttons, so an empty action
			// bar takes no space.
			if (layoutBtns.getChildCount() == 0) {
				((View) layoutBtns.getParent()).setVisibility(View.GONE);
			} else {
				((View) layoutBtns.getParent()).setVisibility(View.VISIBLE);
			}
		}

		private View.OnClickListener btnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Record recordBtn = (Record) v.getTag();
				// The button's parent is layoutBtns, whose tag is the holder set in the
				// constructor.
				MyHolder holder = (MyHolder) ((LinearLayout) v.getParent())
						.getTag();
				final Record record = holder.dataRecord;
				fragment.setSelectRecord(record);
				// With FlagAlert set, a Yes (1) / No (0) menu asks "Confirm you need to <Text>?",
				// and only Yes runs the action.
				if (recordBtn.isYes("FlagAlert")) {
					List<ActionItem> actions = new ArrayList<ActionItem>();
					actions.add(new ActionItem(1, "是"));
					actions.add(new ActionItem(0, "否"));
					fragment.showPullMenuForButton(
							"确认需要 " + recordBtn.getFieldNotEmpty("Text")
									+ " 吗？", actions,
							new ActionItem.OnActionItemClickListener() {

								@Override
								public void onItemClick(int selectIndex) {
									if (selectIndex == 1) {
										toHandleBtnClick(record, recordBtn);
									}
								}
							});

				} else {
					toHandleBtnClick(record, recordBtn);
				}
			}
		};

		/**
		 * Dispatches on LinkTo, which can be Client, Server or Url; any other value does nothing.
		 * For Server, NavToNewPage "0" runs doAction in place, and any other value, empty
		 * included, opens CommonEditFragment with the same four values.
		 */
		private void toHandleBtnClick(Record record, Record recordBtn) {
			String liankTo = recordBtn.getFieldNotEmpty("LinkTo");
			String linkObjFeild = recordBtn.getFieldNotEmpty("LinkObjFeild");
			String linkObjValue = recordBtn.getFieldNotEmpty("LinkObjValue");
			String action = recordBtn.getFieldNotEmpty("Action");
			String actionType = recordBtn.getFieldNotEmpty("ActionType");
			String inNewPage = recordBtn.getFieldNotEmpty("NavToNewPage");
			if ("Client".equals(liankTo)) {
				ClientAction(action, linkObjValue, record);
			} else if ("Server".equals(liankTo)) {
				if ("0".equals(inNewPage)) {
					fragment.doAction(action, actionType, linkObjFeild,
							linkObjValue);
				} else {
					MyStack.MyData myData = CommonEditFragment.newInstance(fragment,
							action, actionType, linkObjFeild, linkObjValue);
					fragment.toFragment(CommonEditFragment.class, myData);
				}
			} else if ("Url".equals(liankTo)) {
				MyStack.MyData myData2 = WebBrowserFragment.newInstance(fragment, 0,
						WebBrowserFragment.newDataRecord("", linkObjValue, null));
				fragment.toFragment(WebBrowserFragment.class, myData2);
			}
		}

		/**
		 * Matches the button's Action name and opens the matching browse page, keyed by
		 * linkObjValue; names that match no branch do nothing.
		 */
		private void ClientAction(String action, String linkObjValue,
				Record record) {
			if ("ActionSearch".equals(action)) {

			} else if ("LinkToProperty".equals(action)) {// 链接到房源详情
				MyStack.MyData myData = PropertyBrowseFragment.newInstance(fragment,
						linkObjValue);
				fragment.toFragment(PropertyBrowseFragment.class, myData);
			} else if ("LinkToCustomer".equals(action)) {// 链接到客源详情
				MyStack.MyData myData = CustomerBrowseFragment.newInstance(fragment,
						linkObjValue);
				fragment.toFragment(CustomerBrowseFragment.class, myData);
			} else if ("LinkToEmployee".equals(action)) { // 链接到人员详细信息
				EmployeeInfoFragment.toMe(fragment, linkObjValue);
			} else if ("LinkToPropertyRealLook".equals(action)) {// 链接到房源带看申请
				// Besides linkObjValue, this also passes the row's own RowID.
				MyStack.MyData myData = PropertyRealLookFragment.newInstance(fragment,
						true, linkObjValue,
						"PropertyRealLookApply",
						record.getField("RowID"));
				fragment.toFragment(PropertyRealLookFragment.class, myData);
			} else if ("LinkToRealLookPhoto".equals(action)) {
				MyStack.MyData myData = PropertyRealLook_PhotoBrowseFragment
						.newInstanceWidthRealLookID(fragment,
								"New", linkObjValue);
				fragment.toFragment(PropertyRealLook_PhotoBrowseFragment.class,
						myData);
			} else if ("LinkToActionMore".equals(action)) {
			}
		}

		/**
		 * Static and shared by all holders, so both are created once per class load rather than
		 * per row.
		 */
		private static LinearLayout.LayoutParams btnLayoutParams = ResourceUtils.LayoutParams
				.newLinearLayout_WM();
		private static LinearLayout.LayoutParams btnLayoutParams2 = ResourceUtils.LayoutParams
				.newLinearLayout_WM();
		static {
			btnLayoutParams2.leftMargin = ResourceUtils.dpToPixel(12);
		}
		/**
		 * A click anywhere on the row only selects its record; a click on the applicant name also
		 * opens that employee's info page from ApplyEmpID.
		 */
		private View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyHolder holder = (MyHolder) v.getTag();
				Record record = holder.dataRecord;
				fragment.setSelectRecord(record);
				if (v == holder.from) {
					EmployeeInfoFragment.toMe(fragment,
							record.getField("ApplyEmpID"));
				}
			}
		};

		/**
		 * The header image is loaded at 32dp square, converted to pixels once.
		 */
		private static int headerWidth = ResourceUtils.dpToPixel(32);

	}

	@Override
	public BaseViewHolder getItemView(Context context, LayoutInflater inflater,
			int i) {
		// Each call creates a new holder bound to this fragment; the position argument is ignored.
		return new MyHolder(this);
	}

	@Override
	public void refreshItemView(BaseViewHolder holder, int position,
			Record record) {
		holder.refresh(position, record);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			HashMap<String, Object> bundle) {
		super.onActivityResult(requestCode, resultCode, bundle);
	}

	@Override
	public void addToSearchField(List<Record> list, Record record) {
		// Adds the clicked record's RowID to the search fields that the list builds its query
		// from.
		list.add(WebParams.newASearchField("RowID", "RowID", "",
				record.getField("RowID"), "0", "1", "RowID"));
	}

	@Override
	protected WebResult loadData(MyAsyncTask task, int pageIndex,
			boolean reflash) {
		// The requested page index is turned into the page attribute sent with the request.
		Record vPageAttribute = WebParams.newVPageAttribute(pageIndex);
		List<Record> searchFiedlds = getVSearchField();
		WebResult webResult = App.webClient
				.PropertyRealLookApplyList_ReadList(task, getVFlagMenu(),
						vPageAttribute, WebParams
								.newVSearchFields(searchFiedlds));
		return webResult;
	}

	@Override
	protected String getListStatusStatsMethodName() {

		// The service path the base list uses to fetch status counts.
		return "PropertyRealLookApplyList/GetStats";

	}

}
