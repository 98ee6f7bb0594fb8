/*
 * Lists the properties held by one owner, or by one contact number when a contact row ID is
 * supplied, as a paged list fetched from the web client. newInstance packs the two IDs into a map,
 * and onActivityCreated reads them back together with the login flag that picks between a simple
 * and a full row layout. getItemView and refreshItemView both branch on that same flag, so each
 * holder is cast to the type it was built as. Each holder tags its clickable views with itself, so
 * the shared click listener can recover the row's record and choose a destination by view ID.
 */
package com.cyrotor.bagency.fragment.property;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.buildin.MainListFragment;
import com.cyrotor.bagency.db.JSONToRecords;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.model.ImageDownLoader;
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.BitmapUtils;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.ResourceUtils;

import java.util.HashMap;
import java.util.List;

public class PropertyOwnerListFragment extends MainListFragment {
	/**
	 * Read from the login record in onActivityCreated. It must stay fixed while rows exist,
	 * because holders built for one layout are cast by refreshItemView on the same flag.
	 */
	private boolean isFlagMobileSimpleList;
	private MyAsyncTask task;
	private String vPropertyID;
	private String vContactRowID;

	/**
	 * The map keys here must match the keys read in onActivityCreated. The request code passed on
	 * is 0.
	 */
	public static MyStack.MyData newInstance(MainFragment fragment, String vPropertyID, String vContactRowID) {
		HashMap<String, Object> datas = new HashMap<>();
		datas.put("vPropertyID", vPropertyID);
		datas.put("vContactRowID", vContactRowID);
		return newInstanceData(fragment, 0, datas);
	}

	@Override
	public void onActivityCreated(int requestCode, HashMap<String, Object> datas) {
		super.onActivityCreated(requestCode, datas);

		isFlagMobileSimpleList = App.loginRecord.isYes("FlagMobileSimpleList");
		vPropertyID = (String) datas.get("vPropertyID");
		vContactRowID = (String) datas.get("vContactRowID");

		// The title depends on which filter is active: an empty vContactRowID means the list is
		// per owner, otherwise it is per contact number.
		if (ifCreateView()) {
			if (MyUtils.isEmpty(vContactRowID))
				setTitle("业主名下的房源");
			else
				setTitle("该号码下的房源");
			setTitleLeftBtn(R.drawable.btn_back);
		}
	}

	@Override
	protected void titleRightOnClick() {
		MyStack.MyData data = PropertyEditStep1Fragment.newInstance(getFragment());
		toFragment(PropertyEditStep1Fragment.class, data);
	}

	@Override
	public void addListView() {
		super.addListView();
		listView.setBackgroundColor(Colors.line);
	}

	@Override
	public void onEnterAnimationEnd() {
		super.onEnterAnimationEnd();
		// Shows the header view only when no rows are loaded yet after the enter animation.
		if (!hasData())
			showHeaderView();
	}

	@Override
	public BaseViewHolder getItemView(Context context, LayoutInflater inflater, int viewType) {
		if (isFlagMobileSimpleList)
			return new MyHolderSimple(inflater.inflate(R.layout.item_property_list_simple, null), itemClickListener);
		else
			return new MyHolder(inflater.inflate(R.layout.item_property_list, null), itemClickListener);
	}

	@Override
	public void refreshItemView(BaseViewHolder baseHolder, int position, Record record) {
		if (isFlagMobileSimpleList) {
			MyHolderSimple holder = (MyHolderSimple) baseHolder;
			holder.dataRecord = record;
			holder.title.setText(record.getField("Caption"));
			holder.propertyNO.setText(record.getField("SubCaption"));
			holder.price.setText(record.getField("PriceDesc"));
			holder.priceUnit.setText(record.getField("PriceUnitDesc"));

			// Rows alternate backgrounds. For example, position 3 gets the transparent drawable
			// and position 4 gets the plain row drawable.
			baseHolder.itemView.setBackgroundResource(position % 2 == 1 ? R.drawable.my_bg_row_item_trans : R.drawable.my_bg_row_item);

			holder.menu.setVisibility(View.INVISIBLE);
			holder.callPhone.setVisibility(View.INVISIBLE);

			refreshLayoutTags(holder.layoutTabs, record);
		} else {
			MyHolder holder = (MyHolder) baseHolder;
			holder.dataRecord = record;

			holder.propertyNO.setText(record.getField("PropertyNo"));
			holder.time.setText(record.getField("LastFollowDateDesc"));
			holder.photoCount.setText(record.getField("PhotoCountDesc"));
			// TextView.length() is the length of the text just set, so an empty PhotoCountDesc
			// hides the badge.
			if (holder.photoCount.length() == 0)
				holder.photoCount.setVisibility(View.INVISIBLE);
			else
				holder.photoCount.setVisibility(View.VISIBLE);

			holder.photoDesc.setText(record.getField("Trade"));
			ImageDownLoader.loadImageWithPicasso(holder.photo, record.getField("imgUrl"), R.drawable.bg_photo_null, R.drawable.bg_photo_null, holder.photo.getWidth(), holder.photo.getHeight(), null);

			holder.title.setText(record.getField("EstateNameDesc"));
			holder.price.setText(record.getField("PriceDesc"));
			holder.priceUnit.setText(record.getField("PriceUnitDesc"));
			holder.area.setText(record.getField("AreaDesc"));
			holder.address.setText(record.getField("DistrictNameDesc"));
			holder.followContent.setText(record.getField("LastFollowContent"));

			// The contact icon shows its enabled drawable only when FlagNewContact is yes. The
			// click listener applies the same test before it opens the new-contact screen.
			if (record.isYes("FlagNewContact"))
				holder.contactImg.setImageResource(R.drawable.action_btn_new_contact);
			else
				holder.contactImg.setImageResource(R.drawable.action_btn_new_contact_disable);

			holder.contactContent.setText(record.getField("ContactNoDisp"));

			refreshLayoutTags(holder.layoutTabs, record);

			// A missing ContactNo or an empty JSON array hides the call button. Otherwise the
			// button is shown, unless the call-centre login flag is off and the record denies app
			// dialling through PropertyRightAppDial.
			if (record.isEmpty("ContactNo") || "[]".equals(record.getField("ContactNo"))) {
				holder.callPhone.setVisibility(View.INVISIBLE);
			} else {
				holder.callPhone.setVisibility(View.VISIBLE);
				if (!App.loginRecord.isYes("FlagOpenCallCenterProperty")) {
					if (record.isNo("PropertyRightAppDial")) {
						holder.callPhone.setVisibility(View.INVISIBLE);
					} else {
						holder.callPhone.setVisibility(View.VISIBLE);
					}
				}
			}

			// Both action icons end this branch hidden, the same as in the simple layout branch
			// above.
			holder.menu.setVisibility(View.INVISIBLE);
			holder.callPhone.setVisibility(View.INVISIBLE);
			// Passes whether this record is the currently selected one, so the last clicked row
			// keeps its distinct background.
			_setTableBg(holder.itemView, isSelectRecord(record));
		}
	}

	/**
	 * These field initialisers run before the constructor body, so tagLayoutParams exists by the
	 * time its right margin is set. The single params object is shared by every tag view this
	 * fragment adds.
	 */
	private int tagRadius = ResourceUtils.getDimension(R.dimen.dp_6);
	private int tagStrokeWidth = ResourceUtils.getDimension(R.dimen.dp_1);
	private LinearLayout.LayoutParams tagLayoutParams = ResourceUtils.LayoutParams.newLinearLayout_WW();

	public PropertyOwnerListFragment() {
		tagLayoutParams.rightMargin = ResourceUtils.Dimen.defaultPadding;
	}

	/**
	 * Parses the record's Tags JSON into records and reuses the row's existing tag TextViews,
	 * creating new ones only as needed. For example, 3 tags in a row that already has 5 views
	 * reuse views 0 to 2 and set views 3 and 4 to GONE. 6 tags in the same row reuse all 5 views
	 * and add one more.
	 */
	private void refreshLayoutTags(LinearLayout layoutTabs, Record record) {
		List<Record> datas = JSONToRecords.toRecordList(record.getField("Tags"));

		int datasCount = datas.size();
		for (int i = 0; i < datasCount; ++i) {
			Record data = datas.get(i);
			TextView tv;
			if (i < layoutTabs.getChildCount()) {
				tv = (TextView) layoutTabs.getChildAt(i);
				tv.setVisibility(View.VISIBLE);
			} else {
				// New tags use tagRadius as their horizontal padding so the text clears the
				// rounded corners.
				tv = new TextView(context);
				tv.setTextSize(12);
				tv.setPadding(tagRadius, 0, tagRadius, 0);
				layoutTabs.addView(tv, tagLayoutParams);
			}
			// The colour from field "c" drives both the text colour and the outline of the rounded
			// background. Field "n" supplies the label.
			int color = Colors.changeToColor(data.getField("c"));

			tv.setText(data.getField("n"));
			tv.setTextColor(color);
			tv.setBackgroundDrawable(BitmapUtils.getDrawable(tagRadius, tagStrokeWidth, color));

		}
		// Views left over from a recycled row that showed more tags are set to GONE rather than
		// removed, so later rows can reuse them.
		if (datas.size() < layoutTabs.getChildCount()) {
			int startIndex = datas.size();
			int endIndex = layoutTabs.getChildCount();
			for (int i = startIndex; i < endIndex; ++i) {
				layoutTabs.getChildAt(i).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The holder for the simple layout. It stores the bound record in dataRecord, and every
	 * clickable view carries this holder as its tag.
	 */
	private static class MyHolderSimple extends BaseViewHolder {
		private TextView propertyNO;
		private TextView title;
		private TextView price;
		private TextView priceUnit;
		private ImageView menu;
		private LinearLayout layoutTabs;
		private HorizontalScrollView scrollView;
		private ImageView callPhone;

		private Record dataRecord;

		public MyHolderSimple(View view, View.OnClickListener onClickListener) {
			super(view);
			propertyNO = (TextView) view.findViewById(R.id.inner_property_no);
			title = (TextView) view.findViewById(R.id.inner_title);
			price = (TextView) view.findViewById(R.id.inner_price);
			priceUnit = (TextView) view.findViewById(R.id.inner_price_unit);
			menu = (ImageView) view.findViewById(R.id.inner_menu);
			layoutTabs = (LinearLayout) view.findViewById(R.id.inner_tabs);
			// Assumes the tag layout's direct parent is the HorizontalScrollView in the item
			// layout; the cast fails otherwise.
			scrollView = (HorizontalScrollView) layoutTabs.getParent();
			callPhone = (ImageView) view.findViewById(R.id.inner_callphone);

			title.setTag(this);
			title.setOnClickListener(onClickListener);
			callPhone.setTag(this);
			callPhone.setOnClickListener(onClickListener);
			layoutTabs.setTag(this);
			layoutTabs.setOnClickListener(onClickListener);
			menu.setTag(this);
			menu.setOnClickListener(onClickListener);

			view.setTag(this);
			view.setOnClickListener(onClickListener);
		}
	}

	/**
	 * The holder for the full layout. Besides the views of the simple holder, it adds the follow
	 * and contact areas and their icons as click targets.
	 */
	private static class MyHolder extends BaseViewHolder {
		private ImageView menu;
		private TextView propertyNO;
		private TextView time;
		private TextView photoCount;
		private TextView photoDesc;
		private ImageView photo;
		private TextView title;
		private TextView price;
		private TextView priceUnit;
		private TextView area;
		private TextView address;
		private ImageView followImg;
		private TextView followContent;
		private ImageView contactImg;
		private TextView contactContent;
		private LinearLayout layoutTabs;
		private HorizontalScrollView scrollView;
		private ImageView callPhone;

		private View layoutFollow;
		private View layoutContact;

		private Record dataRecord;

		public MyHolder(View view, View.OnClickListener onClickListener) {
			super(view);
			propertyNO = (TextView) view.findViewById(R.id.inner_property_no);
			title = (TextView) view.findViewById(R.id.inner_title);
			time = (TextView) view.findViewById(R.id.inner_time);
			price = (TextView) view.findViewById(R.id.inner_price);
			priceUnit = (TextView) view.findViewById(R.id.inner_price_unit);
			area = (TextView) view.findViewById(R.id.inner_area);
			address = (TextView) view.findViewById(R.id.inner_address);
			photoCount = (TextView) view.findViewById(R.id.inner_photo_count);
			photoDesc = (TextView) view.findViewById(R.id.inner_photo_desc);
			menu = (ImageView) view.findViewById(R.id.inner_menu);
			photo = (ImageView) view.findViewById(R.id.inner_photo);
			layoutTabs = (LinearLayout) view.findViewById(R.id.inner_tabs);
			scrollView = (HorizontalScrollView) layoutTabs.getParent();
			callPhone = (ImageView) view.findViewById(R.id.inner_callphone);
			followImg = (ImageView) view.findViewById(R.id.inner_follow_img);
			followContent = (TextView) view.findViewById(R.id.inner_follow_content);
			layoutFollow = view.findViewById(R.id.inner_layout_follow);
			contactImg = (ImageView) view.findViewById(R.id.inner_contact_img);
			contactContent = (TextView) view.findViewById(R.id.inner_contact_content);
			layoutContact = view.findViewById(R.id.inner_layout_contact);

			layoutFollow.setTag(this);
			layoutFollow.setOnClickListener(onClickListener);
			layoutContact.setTag(this);
			layoutContact.setOnClickListener(onClickListener);
			followImg.setTag(this);
			followImg.setOnClickListener(onClickListener);
			contactImg.setTag(this);
			contactImg.setOnClickListener(onClickListener);
			title.setTag(this);
			title.setOnClickListener(onClickListener);
			callPhone.setTag(this);
			callPhone.setOnClickListener(onClickListener);
			layoutTabs.setTag(this);
			layoutTabs.setOnClickListener(onClickListener);
			menu.setTag(this);
			menu.setOnClickListener(onClickListener);

			view.setTag(this);
			view.setOnClickListener(onClickListener);
		}
	}

	/**
	 * Reads the holder from the clicked view's tag to get the row record, and marks that record as
	 * selected before navigating. Views without a dedicated ID, such as the row itself, the tags
	 * or the menu, fall through to the final branch and open the property browser. The simple
	 * layout has no follow or contact views, so only its title, call button and default branches
	 * can fire.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Record record;
			if (view.getTag() instanceof MyHolderSimple)
				record = ((MyHolderSimple) view.getTag()).dataRecord;
			else
				record = ((MyHolder) view.getTag()).dataRecord;
			setSelectRecord(record);

			if (view.getId() == R.id.inner_follow_img) {
				// The follow editor opens only when FlagFollow is yes; otherwise the tap only
				// changes the selection.
				if (record.isYes("FlagFollow")) {
					MyStack.MyData data = PropertyFollowEditFragment.newInstance(getFragment(), "New", record.getField("PropertyID"));
					toFragment(PropertyFollowEditFragment.class, data);
				}
			} else if (view.getId() == R.id.inner_layout_follow) {
				MyStack.MyData data = PropertyBrowseFragment.newInstance(getFragment(), record.getField("PropertyID"), "跟进信息");
				toFragment(PropertyBrowseFragment.class, data);
			} else if (view.getId() == R.id.inner_contact_img) {
				if (record.isYes("FlagNewContact")) {
					MyStack.MyData data = PropertyNewContactApplyFragment.newInstance(getFragment(), "New", record.getField("PropertyID"));
					toFragment(PropertyNewContactApplyFragment.class, data);
				}
			} else if (view.getId() == R.id.inner_layout_contact) {
				MyStack.MyData data = PropertyBrowseFragment.newInstance(getFragment(), record.getField("PropertyID"), "联系方式");
				toFragment(PropertyBrowseFragment.class, data);
			} else if (view.getId() == R.id.inner_title) {
				MyStack.MyData data = EstateBrowserFragment.newInstance(getFragment(), "Browse", record.getField("EstateID"));
				toFragment(EstateBrowserFragment.class, data);
			} else if (view.getId() == R.id.inner_callphone) {
				// ContactNo holds a JSON array of phone records, the same field refreshItemView
				// checks for empty or "[]".
				List<Record> phoneRecords = JSONToRecords.toRecordList(record.getField("ContactNo"));
				callTelephone(phoneRecords);
			} else {
				MyStack.MyData data = PropertyBrowseFragment.newInstance(getFragment(), record.getField("PropertyID"));
				toFragment(PropertyBrowseFragment.class, data);
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, HashMap<String, Object> datas) {
		// A result code of 1 for requests 300, 301 or 302 is consumed here and is not passed to
		// the superclass. Every other result goes to the superclass handler.
		if (resultCode == 1 && (requestCode == 300 || requestCode == 301 || requestCode == 302)) {

		} else {
			super.onActivityResult(requestCode, resultCode, datas);
		}
	}

	@Override
	protected void callTelephone(Record phoneRecord) {
		// Adds the login's FlagOpenCallCenterProperty value to the superclass call, so dialling
		// can take the call-centre path when that flag is set.
		super.callTelephone(phoneRecord, App.loginRecord.getField("FlagOpenCallCenterProperty"));
	}

	@Override
	protected WebResult loadData(MyAsyncTask task, int pageIndex, boolean isMoreData) {
		// Builds the paging parameters from pageIndex. The request sends both vPropertyID and
		// vContactRowID, so whichever filter was set at creation applies.
		Record param = WebParams.newVPageAttribute(pageIndex);
		return App.webClient.Property_ReadListOfOwner(task, vPropertyID, vContactRowID, param);
	}

	@Override
	protected String getSortParamName() {
		// The key under which the base list class handles this list's sort order.
		return "PropertyListOrderBy";
	}

	@Override
	protected boolean isShowBtnSortForList() {
		return true;
	}
}
