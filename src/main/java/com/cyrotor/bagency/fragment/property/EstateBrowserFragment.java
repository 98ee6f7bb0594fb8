/*
 * Shows one estate's details. Field and list records are loaded once by a web task, or restored
 * from the bundle's response cache. Each field's value is copied into a shared record, and
 * MyBaseAdapter builds one row per field in the content layout. A repeating photo pager is filled
 * from the "Pics" JSON, and a tab strip is built from fields whose "dt" is "gm". Scrolling past
 * the header shows the tab strip and highlights the section at the top. Tapping a tab scrolls to
 * its row, and the scroll listener later re-selects that tab.
 */
package com.cyrotor.bagency.fragment.property;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.JSONToRecords;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.model.ImageDownLoader;
import com.cyrotor.bagency.fragment.model.PhotoShowFragment;
import com.cyrotor.bagency.rows.RowBaseAdapter;
import com.cyrotor.bagency.rows.RowView;
import com.cyrotor.bagency.views.MyRepeatViewPager;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.ResourceUtils;
import com.alvafen.views.MyScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EstateBrowserFragment extends MainFragment {
	private String vActionType;

	private String vEstateID;

	private View layoutHeader;

	private LinearLayout layoutContent;

	private MyScrollView scrollView;

	private MyRepeatViewPager viewPagerPhoto;

	private TextView viewPagerPhotoDesc;

	private LinearLayout layoutTabs;

	private HorizontalScrollView layoutTabScrollView;

	private LinearLayout layoutBtns;

	private List<Record> fields;

	private List<Record> tableList;

	private Record filedRecord;

	private List<Record> tabs;

	private MyBaseAdapter baseAdapter;

	private MyAdapterForPhoto adapterForPhoto;

	private MyAsyncTask task;

	/**
	 * Full window width and a 16:9 height: a 1080-pixel width gives 1080 * 9 / 16 = 607 by integer
	 * division. Used both for the header height and for the Picasso resize of each photo.
	 */
	private int[] photoSize = new int[] { ResourceUtils.getWindowWidth(),
			ResourceUtils.getWindowWidth() * 9 / 16 };

	private static int padding8 = ResourceUtils.Dimen.defaultPadding;

	/**
	 * Index 0 is the unselected style and index 1 the selected style; -1 is the ARGB int for
	 * white. selectTabBgs below pairs with these indexes.
	 */
	public static final int[] selectTabColors = new int[] { -1,
			Colors.bgBlue };

	public static final int[] selectTabBgs = new int[] {
			R.drawable.bg_transparent, R.drawable.bg_tab_section_blue };

	/**
	 * Index into layoutTabs of the highlighted tab; starts at 0.
	 */
	private int curTab;

	/**
	 * Tab chosen by a tap, kept until the scroll reaches finalOffsetY; -1 means none pending.
	 */
	private int finalTab = -1;

	/**
	 * Target scroll offset set by scrollToMyData; -1 means no tap-driven scroll is in progress.
	 */
	private int finalOffsetY = -1;

	/**
	 * The two keys must match the ones read back in onActivityCreated; 1002 is passed through as
	 * the layout ID.
	 */
	public static MyStack.MyData newInstance(MainFragment fragment,
			String vActionType, String vEstateID) {
		HashMap<String, Object> data = new HashMap<>();
		data.put("vActionType", vActionType);
		data.put("vEstateID", vEstateID);
		return newInstanceData(fragment, 1002, data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.estate_browse, null);
	}

	@Override
	public void onActivityCreated(int layoutID, HashMap<String, Object> data) {
		super.onActivityCreated(layoutID, data);
		vActionType = (String) data.get("vActionType");
		vEstateID = (String) data.get("vEstateID");
		// Cached response data lets a recreated view reuse loaded records without a new request.
		fields = (List<Record>) bundle.getResponseData("Fields");
		tableList = (List<Record>) bundle.getResponseData("List");
		filedRecord = (Record) bundle.getCacheData("_dataObject");
		// The field record is kept in the bundle cache under "_dataObject" and created when
		// absent, so refreshMyself always has a record to fill.
		if (filedRecord == null) {
			filedRecord = new Record();
			bundle.setCacheData("_dataObject", filedRecord);
		}
		if (ifCreateView()) {
			setTitle("");
			setTitleLeftBtn(R.drawable.btn_back);
			setTitleRightBtn(R.drawable.btn_property_real_look, null);
			showTitleRightBtn(false);

			titleBarRightImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
			titleBarRightImg.setPadding(ResourceUtils.Dimen.defaultPadding,
					ResourceUtils.Dimen.defaultPadding,
					ResourceUtils.Dimen.defaultPadding,
					ResourceUtils.Dimen.defaultPadding);

			showTitleRightBtn(false);

			initViews();

			// Returns early when no fields are cached yet; onEnterAnimationEnd then starts
			// loadData.
			refreshMyself();
		}
	}

	private void initViews() {

		layoutHeader = findViewById(R.id.layout_header);

		layoutContent = (LinearLayout) findViewById(R.id.layout_content);

		scrollView = (MyScrollView) findViewById(R.id.scrollview);

		layoutBtns = (LinearLayout) findViewById(R.id.layout_btns);

		viewPagerPhoto = (MyRepeatViewPager) findViewById(R.id.viewpager_photo);

		viewPagerPhotoDesc = (TextView) findViewById(R.id.viewpager_photo_desc);

		layoutTabs = (LinearLayout) findViewById(R.id.layout_tabs);

		layoutTabScrollView = (HorizontalScrollView) layoutTabs.getParent();

		// Sets the header to the 16:9 photo height computed in photoSize.
		layoutHeader.getLayoutParams().height = photoSize[1];
		layoutHeader.setLayoutParams(layoutHeader.getLayoutParams());

		viewPagerPhoto
				.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int arg0) {
						setPhotoDesc(arg0);
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});

		scrollView.setOnScroll(new MyScrollView.OnScroll() {
			private int oldOffsetY;

			@Override
			public void scroll(MyScrollView scrollView, int offsetX, int offsetY) {
				// The tab strip is shown only once the scroll offset passes the header height.
				int visibility = offsetY > layoutHeader.getHeight() ? View.VISIBLE
						: View.GONE;
				if (layoutTabs.getChildCount() > 0) {
					if (visibility == View.VISIBLE) {
						// The index is the content position just below the tab strip. With header
						// 607, strip 120 and offsetY 1000 it is 513, and the backwards loop picks
						// the last tab whose row top is at most 513.
						if (oldOffsetY != offsetY) {
							int index = offsetY - layoutHeader.getHeight()
									+ layoutTabScrollView.getHeight();
							for (int i = tabs.size() - 1; i >= 0; i--) {
								RowView rowView = baseAdapter
										.getRowViewInViewMap(tabs.get(i));
								if (rowView != null && rowView.getTop() <= index) {
									toSelectTabView(i);
									break;
								}
							}
						}
						// When the previous event already sat at the tapped target, the tapped tab
						// is re-selected over the automatic pick, and both pending values are
						// reset. At the target, the top of a short, later section can fall above
						// the index.
						if (finalOffsetY >= 0) {
							if (finalOffsetY == oldOffsetY) {
								if (finalTab >= 0) {
									toSelectTabView(finalTab);
								}
								finalOffsetY = -1;
								finalTab = -1;
							}
						}
					}
					layoutTabScrollView.setVisibility(visibility);
				} else {
					layoutTabScrollView.setVisibility(View.GONE);
				}
				oldOffsetY = offsetY;
			}
		});

		// The first child of layoutBtns is the real-look button; it stays hidden until
		// refreshMyself finds FlagEstatePhoto set.
		ImageView vRealLook = (ImageView) layoutBtns.getChildAt(0);
		vRealLook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toPropertyRealLook();
			}
		});
		vRealLook.setVisibility(View.GONE);
	}

	private void toPropertyRealLook() {
		toFragment(EstateRealLookFragment.class, EstateRealLookFragment
				.newInstance(getFragment(), "New", vEstateID));
	}

	private void setPhotoDesc(int position) {
		// getCurPos maps a repeating pager position to the real photo index; adding 1 gives text
		// such as "3/5".
		viewPagerPhotoDesc.setText(adapterForPhoto.getCurPos(position) + 1
				+ "/" + adapterForPhoto.getListSize());
	}

	private void refreshLayoutTabs() {
		// With no tabs, any existing tab views are left in place.
		if (MyUtils.isEmpty(tabs))
			return;
		layoutTabs.removeAllViews();
		// The minimum width of the window lets the weight-1 tabs spread across the screen when
		// there are only a few.
		layoutTabs.setMinimumWidth(ResourceUtils.getWindowWidth());
		View.OnClickListener onListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag holds the tab's index. scrollToMyData sets finalOffsetY before finalTab
				// is stored, so the scroll listener sees both values.
				int index = (Integer) v.getTag();
				toSelectTabView(index);
				scrollToMyData(tabs.get(index));
				finalTab = index;
			}
		};

		LinearLayout.LayoutParams layoutParams = ResourceUtils.LayoutParams
				.newLinearLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.weight = 1;
		for (int i = 0, size = tabs.size(); i < size; i++) {
			TextView tab = new TextView(context);
			tab.setText(tabs.get(i).getField("dn"));
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(14);
			tab.setTextColor(selectTabColors[0]);
			tab.setOnClickListener(onListener);
			tab.setTag(i);
			tab.setBackgroundResource(selectTabBgs[0]);
			tab.setPadding(padding8, 0, padding8, 0);
			layoutTabs.addView(tab, layoutParams);
		}
	}

	private void toSelectTabView(int index) {
		// -1 selects the first tab without restyling the previous one.
		if (index == -1) {
			index = 0;
		} else if ((index != curTab) && curTab >= 0) {
			TextView tab = (TextView) layoutTabs.getChildAt(curTab);
			tab.setTextColor(selectTabColors[0]);
			tab.setBackgroundResource(selectTabBgs[0]);
			// Padding is set again after each background change, because a background drawable can
			// replace the view's padding.
			tab.setPadding(padding8, 0, padding8, 0);
		}
		curTab = index;
		final View curView;
		TextView tab = (TextView) (curView = layoutTabs.getChildAt(curTab));
		tab.setTextColor(selectTabColors[1]);
		tab.setBackgroundResource(selectTabBgs[1]);
		tab.setPadding(padding8, 0, padding8, 0);
		// Once the scroller has a measured width, the strip is widened to at least that width.
		if (layoutTabScrollView.getWidth() > 0
				&& layoutTabs.getWidth() < layoutTabScrollView.getWidth()) {
			layoutTabs.setMinimumWidth(layoutTabScrollView.getWidth());
		}
		// Center the selected tab inside the horizontal scroller
		layoutTabScrollView.post(new Runnable() {
			@Override
			public void run() {
				// Runs after layout so the tab's left and width are measured. A tab at 300 with
				// width 200 in a 1080 scroller gives 400 - 540 = -140, which HorizontalScrollView
				// clamps to 0.
				int toX = curView.getLeft() + curView.getWidth() / 2
						- layoutTabScrollView.getWidth() / 2;
				layoutTabScrollView.scrollTo(toX, 0);
			}
		});
	}

	@Override
	protected void titleOnClick() {
		scrollView.scrollTo(0, 0);
	}

	@Override
	protected void titleOnDoubleClick() {
		if (baseAdapter == null)
			loadData();
		else
			baseAdapter.clearAllData();
	}

	@Override
	protected void titleRightOnClick() {
		toPropertyRealLook();
	}

	private void scrollToMyData(Record data) {
		// The target is the header height plus the row's top. For every tab but the first, the
		// visible strip height is subtracted so the row is not hidden under the strip.
		RowView rowView = baseAdapter.getRowViewInViewMap(data);
		int top = layoutHeader.getHeight();
		if (tabs.get(0) != data) {
			top -= layoutTabScrollView.getVisibility() == View.VISIBLE ? layoutTabScrollView
					.getHeight() : 0;
		}
		finalOffsetY = top + rowView.getTop();
		scrollView.mScrollTo(0, finalOffsetY);
		int scrollViewHeight = scrollView.getHeight();
		// A target the scroller cannot reach is clamped so the listener's equality check can
		// match. With row top 2500, header 607, content 3000 and viewport 1500, the target is
		// 3107; since 3107 + 1500 > 3000, it becomes 607 + 3000 - 1500 = 2107.
		if ((finalOffsetY + scrollViewHeight) > layoutContent.getHeight()) {
			finalOffsetY = layoutHeader.getHeight() + layoutContent.getHeight()
					- scrollViewHeight;
		}
	}

	private void refreshMyself() {
		if (MyUtils.isEmpty(fields))
			return;

		showTitleRightBtn(true);

		Record filedRecord = this.filedRecord;
		// The record is rebuilt from scratch on each refresh: each field's "fd1" becomes the key
		// and its "v1" the value.
		filedRecord.removeAllField();
		tabs = new ArrayList<>();
		boolean FlagEstatePhoto = false;
		for (int i = 0, size = fields.size(); i < size; i++) {
			Record data = fields.get(i);
			filedRecord.setField(data.getField("fd1"), data.getField("v1"));
			if ("gm".equals(data.getField("dt"))) {
				tabs.add(data);
			}
			if ("FlagEstatePhoto".equals(data.getField("fd1"))) {
				FlagEstatePhoto = data.isYes("v1");
			}
		}

		// FlagEstatePhoto controls both the in-page real-look button and the title's right button.
		if (FlagEstatePhoto) {
			layoutBtns.getChildAt(0).setVisibility(View.VISIBLE);
			showTitleRightBtn(true);
		} else {
			layoutBtns.getChildAt(0).setVisibility(View.GONE);
			showTitleRightBtn(false);
		}

		// Rows are created once, one view per field. Later refreshes update the same adapter in
		// place.
		if (baseAdapter == null) {
			baseAdapter = new MyBaseAdapter(this, fields, tableList);
			// On a validation warning the offending row is scrolled into view, given focus and
			// given a toast anchored on its first child.
			baseAdapter.setWarn(new RowBaseAdapter.Warn() {
				@Override
				public void warn(Record data, String msg) {
					RowView rowView = baseAdapter.getRowViewInViewMap(data);
					scrollToMyData(data);
					rowView.focusMyself();
					DialogUtils.showToastByView(context, rowView.getChildAt(0),
							msg);
				}
			});
			for (int i = 0, size = fields.size(); i < size; i++) {
				layoutContent.addView(baseAdapter.getView(i, null, null));
			}
		} else {
			baseAdapter.refreshListViewAbsulote();
		}

		setTitle(this.filedRecord.getField("EstateName"));

		List<Record> adds = JSONToRecords.toRecordList(filedRecord
				.getField("Pics"));

		// No pictures clears the pager's adapter and hides both the pager and its counter.
		if (MyUtils.isEmpty(adds)) {
			adapterForPhoto = null;
			viewPagerPhoto.setAdapter(adapterForPhoto);
			viewPagerPhotoDesc.setVisibility(View.INVISIBLE);
			viewPagerPhoto.setVisibility(View.INVISIBLE);
		} else {
			adapterForPhoto = new MyAdapterForPhoto(this, adds);
			viewPagerPhoto.setAdapter(adapterForPhoto);
			viewPagerPhoto.setCanRepeat(true);
			viewPagerPhotoDesc.setVisibility(View.VISIBLE);
			viewPagerPhoto.setVisibility(View.VISIBLE);
			// The pager starts at the adapter's center position, and the counter is set for that
			// same position because no page-change event fires for it.
			startPhotoRepeat();

			viewPagerPhoto.setCurrentItem(adapterForPhoto.getCenterPosition());
			setPhotoDesc(adapterForPhoto.getCenterPosition());
		}

		layoutBtns.setVisibility(View.VISIBLE);
		layoutHeader.setVisibility(View.VISIBLE);
		refreshLayoutTabs();

	}

	/**
	 * Auto-advance runs only while the pager is visible and has an adapter; onResume and onPause
	 * start and stop it.
	 */
	private void startPhotoRepeat() {
		if (viewPagerPhoto.getVisibility() == View.VISIBLE
				&& adapterForPhoto != null) {
			viewPagerPhoto.start();
		} else {
			viewPagerPhoto.stop();
		}
	}

	private void stopPhotoRepeat() {
		viewPagerPhoto.stop();
	}

	@Override
	public void onResume() {
		super.onResume();
		startPhotoRepeat();
	}

	@Override
	public void onPause() {
		super.onPause();
		stopPhotoRepeat();
	}

	@Override
	public void onEnterAnimationEnd() {
		super.onEnterAnimationEnd();
		// Requests data only when none was restored from the bundle.
		if (fields == null)
			loadData();
	}

	private void loadData() {
		// Any earlier request is removed before a new one starts.
		removeTask(task);
		task = new MyAsyncTask(context) {

			@Override
			public void onPostExecute(WebResult result) {
				if (result.isSuccess()) {
					fields = result.getContent().getRecords("Fields");
					tableList = result.getContent().getRecords("List");
					// Results are stored as bundle response data so onActivityCreated can restore
					// them later.
					bundle.setResponseData("Fields", fields);
					bundle.setResponseData("List", tableList);
					refreshMyself();
				} else {
					result.handleException(context);
				}
			}

			@Override
			public WebResult doInBackground(Void... params) {
				return App.webClient.Estate_ReadDetail(this, vActionType,
						vEstateID);
			}
		};
		task.setProgressDialog("正在加载数据！");
		task.execute();
	}

	@Override
	public void onActivityResult(int targetLayoutID, int resultCode,
			HashMap<String, Object> data) {
		// Result code 1 passes the data on with result code 100, then reloads the details.
		if (resultCode == 1) {
			setResult(100, data);
			loadData();
		} else {
			super.onActivityResult(targetLayoutID, resultCode, data);
		}
	}

	@Override
	public void onDestroy() {
		// The running request is removed before the fragment is torn down.
		removeTask(task);
		super.onDestroy();
	}

	@Override
	public boolean isNeedWaterMark() {
		return true;
	}

	/**
	 * Pager adapter that shows each picture record as a cropped image; a tap opens the full photo
	 * viewer.
	 */
	public static class MyAdapterForPhoto extends
			MyRepeatViewPager.MyViewPagerAdapter {
		private EstateBrowserFragment fragment;

		public MyAdapterForPhoto(EstateBrowserFragment fragment,
				List<Record> list) {
			super(fragment.context, list);
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// Each image view's tag is its pager position. It is mapped to a real index and
			// clamped to 0 before the viewer is opened, with every picture converted into a viewer
			// record.
			int index = (Integer) v.getTag();
			index = getCurPos(index);
			List<Record> list = this.list;
			List<Record> al = new ArrayList<>();
			for (int i = 0, size = list.size(); i < size; i++) {
				al.add(PhotoShowFragment.newPhotoRecord(list.get(i)
						.getField("imgUrl"), list.get(i).getField("Name"), list
						.get(i).getField("EmpName"), list.get(i).getField(
						"MediaUrl")));
			}
			MyStack.MyData data = PhotoShowFragment.newInstance(fragment, al,
					index < 0 ? 0 : index);
			fragment.toFragment(PhotoShowFragment.class, data);
		}

		@Override
		public View getView(ViewGroup viewGroup, int position) {
			Record data = getData(position);
			ImageView view = new ImageView(context);
			view.setTag(position);
			view.setOnClickListener(this);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Each image is resized to the 16:9 header size, with a placeholder drawable.
			ImageDownLoader.loadImageWithPicasso(view,
					data.getField("imgUrl"), 0, R.drawable.bg_photo_null,
					fragment.photoSize[0], fragment.photoSize[1], null);
			return view;
		}
	}

	/**
	 * Row adapter whose link fields navigate instead of selecting.
	 */
	public static class MyBaseAdapter extends RowBaseAdapter {

		private EstateBrowserFragment fragment;

		public MyBaseAdapter(EstateBrowserFragment fragment,
				List<Record> fields, List<Record> listS) {
			super(fragment, fields, listS);
			this.fragment = fragment;
		}

		@Override
		public boolean beforeSelect(Record data) {
			String FORM_FIELD_NAME = data.getField("fd1");
			if ("LinkToSaling".equals(FORM_FIELD_NAME)) {
				MyStack.MyData myData = PropertyListFragment.newInstance(
						fragment, null,
						fragment.filedRecord.getField("EstateName"),
						fragment.vEstateID, "出售");
				fragment.toFragment(PropertyListFragment.class, myData);
			} else if ("LinkToLeasing".equals(FORM_FIELD_NAME)) {
				MyStack.MyData myData = PropertyListFragment.newInstance(
						fragment, null,
						fragment.filedRecord.getField("EstateName"),
						fragment.vEstateID, "出租");
				fragment.toFragment(PropertyListFragment.class, myData);
			} else if ("EstateInfo".equals(FORM_FIELD_NAME)) {
				MyStack.MyData myData = CommonBrowserFragment.newInstance(
						fragment, "小区详情", "vEstateID", fragment.vEstateID,
						"Estate/GetLayoutOfDetailMore");
				fragment.toFragment(CommonBrowserFragment.class, myData);
			} else {
				return super.beforeSelect(data);
			}
			return false;
		}

		@Override
		public void toGroupClick(Record groupData) {
			beforeSelect(groupData);
		}
	}
}
