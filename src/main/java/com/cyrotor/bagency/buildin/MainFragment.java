/*
 * Abstract base for the screens that the main activity stacks. onCreateView picks one of three
 * layouts from the title-bar and scroll hooks, and onActivityCreated then reads flags from the
 * fragment's MyData bundle (hidden tab bar, watermark) and binds the title-bar views. Title-bar
 * listeners are wired lazily on the first setTitle, so setTitle must come after onActivityCreated.
 * Navigation, tab-bar visibility, the top drawer and cross-fragment callbacks are delegated to the
 * MainAct singleton. Photo, crop and table results return through onActivityResult and are routed
 * through a RowBaseAdapter that the caller stores in myTag.
 */
package com.cyrotor.bagency.buildin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.LoginAct;
import com.cyrotor.bagency.MainAct;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.action.ActionItem;
import com.cyrotor.bagency.action.PullUpMenuForButton;
import com.cyrotor.bagency.action.PullUpMenuForGrid;
import com.cyrotor.bagency.action.PullUpMenuForListSearch;
import com.cyrotor.bagency.db.SPUtils;
import com.cyrotor.bagency.dialog.MyDialogForUploadFileFragment;
import com.cyrotor.bagency.fragment.model.ImageDownLoader;
import com.cyrotor.bagency.rows.RowBaseAdapter;
import com.cyrotor.bagency.rows.RowPhotoView;
import com.cyrotor.bagency.rows.RowTableView;
import com.cyrotor.bagency.rows.RowView;
import com.alvafen.async.MyAsyncTaskForImage;
import com.alvafen.buildin.BaseAct;
import com.alvafen.buildin.BaseFragment;
import com.alvafen.buildin.BaseStackFragment;
import com.alvafen.buildin.MyRequestResponse;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.lazyloader.FileManager;
import com.alvafen.utils.ActivityUtils;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.InputMethodUtils;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.ResourceUtils;
import com.alvafen.views.MyScrollView;
import com.alvafen.views.MyWaterMarkView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class MainFragment extends BaseStackFragment {

	/**
	 * Request-data key for the hidden-tab-bar flag, stored as "1" or "0"; onActivityCreated reads
	 * it and toFragment copies this fragment's value to children that did not set it.
	 */
	public static final String _params_IsHiddenTabLayout = "_params_IsHiddenTabLayout";// 是否在底部工具条隐藏字段
	/**
	 * One shared listener that hides the soft keyboard; it is attached to the root layout and to
	 * every container made by addLinearLayoutParent, so tapping empty space dismisses the IME.
	 */
	public static final View.OnClickListener hideImeOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			InputMethodUtils.hideIme(view.getContext());
		}
	};
	/**
	 * Opaque slot; both onActivityResult overloads act only when it holds a RowBaseAdapter, so
	 * code that launches photo, crop or table-edit screens must store the adapter here first.
	 */
	public Object getMyTag() {
		return myTag;
	}

	public void setMyTag(Object myTag) {
		this.myTag = myTag;
	}

	private Object myTag;

	public Record contentRecord;

	/**
	 * 是否隐藏底部工具条
	 */
	public static void setIsHiddenTabLayout(MyStack.MyData data, boolean isHiddenTabLayout) {
		// Encodes the boolean as "1" or "0"; readers compare against "1", so a missing key means
		// the tab bar is shown.
		data.setRequestData(_params_IsHiddenTabLayout, isHiddenTabLayout ? "1" : "0");
	}

	/**
	 * 实例化MyData对象.
	 * 
	 * @return
	 */
	public static MyStack.MyData newInstanceData(MainFragment targetClassName, int responseCode,
			HashMap<String, Object> resultMap) {
		// Builds fresh navigation data linked to the target's own data with the given response
		// code and result map.
		MyStack.MyData data = new MyStack.MyData();
		setRequestResponse(targetClassName.getMyData(), data, responseCode, resultMap);
		// Carries the watermark forward, so a watermarked screen that builds child data here gets
		// a watermarked child.
		if (targetClassName != null && targetClassName.isNeedWaterMark()) {
			setWaterMark(data, true);
		}
		return data;
	}

	public static void setWaterMark(MyStack.MyData data, boolean vWaterMark) {
		// Writes the same "vWaterMark" key that isNeedWaterMark reads back from the bundle.
		data.setRequestData("vWaterMark", vWaterMark ? "1" : "0");
	}

	public boolean isNeedWaterMark() {
		// A missing key gives null, and "1".equals(null) is false, so screens are unwatermarked
		// unless the flag was set.
		return "1".equals(bundle.getRequestData("vWaterMark"));
	}

	static {
		// Runs once at class load and installs the controller that BaseStackFragment consults
		// before creating views: creation is allowed only while App.loginRecord holds at least one
		// field, and otherwise the user is sent to LoginAct.
		controller = new BaseStackFragment.FragmentController() {
			@Override
			public boolean canOnCreateView() {
				return App.loginRecord.getFieldCount() > 0;
			}

			@Override
			public void shutdownOnCreateView(Context context) {
				// 如果已经退出登录，则跳转登录页
				toLoginAct(context);
			}
		};
	}

	/**
	 * Static so that the controller's anonymous class and other callers can redirect to the login
	 * screen without an instance.
	 */
	public static final void toLoginAct(Context context) {
		ActivityUtils.to(context, LoginAct.class);
	}

	// -------------------------------------------
	// LifeCircle method

	public MainFragment() {
		super();
	}

	public MainFragment(MyStack.MyData data) {
		super(data);
	}

	/**
	 * Title bar with top-aligned scroll uses _main_layout_with_scroll, title bar alone uses
	 * _main_layout, and no title bar uses _main_layout2; each is inflated with a null parent.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, Bundle savedInstanceState) {
		if (hasTitleBar()) {
			if (isScrollViewAlignTop())
				return inflater.inflate(R.layout._main_layout_with_scroll, null);
			else
				return inflater.inflate(R.layout._main_layout, null);
		} else
			return inflater.inflate(R.layout._main_layout2, null);
	}

	@Override
	public void onResume() {
		// The bottom tab bar belongs to MainAct and is shared by every stacked fragment, so each
		// fragment reapplies its own visibility on resume to undo whatever the previous screen
		// set.
		if (isHiddenTabLayout)
			hiddenTabLayout();
		else
			showTabLayout();
		super.onResume();
	}

	@Override
	public void onActivityCreated(int responseCode, HashMap<String, Object> resultData) {
		// Must run before onResume relies on isHiddenTabLayout; it reads the flag from this
		// fragment's own bundle.
		isHiddenTabLayout = "1".equals(bundle.getRequestData(_params_IsHiddenTabLayout));// 是否隐藏底部工具条
		// Stays null if the chosen layout has no __root view; addViewToRoot, addLinearLayoutParent
		// and toAddLayoutStatusStats dereference layoutRoot without a check.
		layoutRoot = (LinearLayout) this.findViewById(R.id.__root);
		if (layoutRoot != null)
			layoutRoot.setOnClickListener(hideImeOnClickListener);
		// The watermark view is shown only when the bundle carries vWaterMark "1"; otherwise it
		// keeps its layout visibility.
		if (isNeedWaterMark()) {// 水印
			MyWaterMarkView waterMark = (MyWaterMarkView) this.findViewById(R.id.water_mark);
			if (waterMark != null) {
				waterMark.setDefault();
				waterMark.setVisibility(View.VISIBLE);
			}
		}
		// Only looks views up and colours the bar from App.dynamic; click and gesture wiring waits
		// for initTitle, which the first setTitle call triggers.
		if (hasTitleBar()) {// titleBar
			titleBarTitle = (TextView) this.findViewById(R.id.titlebar_title);
			titleBarBackText = (TextView) this.findViewById(R.id.titlebar_back_text);
			titleBarBackLayout = this.findViewById(R.id.titlebar_btn_left);
			titleBarBackImg = (ImageView) this.findViewById(R.id.titlebar_back_img);
			titleBarRightText = (TextView) this.findViewById(R.id.titlebar_right_text);
			titleBarRightImg = (ImageView) this.findViewById(R.id.titlebar_right_img);
			titleBarRightLayout = this.findViewById(R.id.titlebar_btn_right);
			// The bar container is taken as the title text's direct parent rather than looked up
			// by id.
			titleBarLayout = (View) titleBarTitle.getParent();
			titleBarLayout.setBackgroundColor(App.dynamic.getTitleColor());
		}
	}

	// --------------------------------------------------
	// create UI method

	public void replaceContent(BaseFragment fragment, int containerViewId) {
		// Swaps a child fragment into the given container through MainAct's shared helper, using
		// this fragment's FragmentManager and no transition type.
		MainAct.replaceContent(getFragmentManager(), containerViewId, fragment, BaseAct.ReplaceContentType.None);
	}

	/**
	 * 添加view到LinearLayout
	 * 
	 * @param view
	 */
	public void addViewToRoot(View view) {
		// Appends directly to the vertical root, below any title bar or tag row added earlier.
		final LinearLayout.LayoutParams layoutParams = ResourceUtils.LayoutParams.newLinearLayout_MW();
		layoutRoot.addView(view, layoutParams);
	}

	public void addViewToRoot(View view, LinearLayout.LayoutParams layoutParams) {
		layoutRoot.addView(view, layoutParams);
	}

	/**
	 * 添加LinearLayout到主布局view
	 */
	public LinearLayout addLinearLayoutParent() {
		return addLinearLayoutParent(true);
	}

	/**
	 * Returns the inner vertical LinearLayout, never the scroll view, so callers always add
	 * content to the same kind of container; with isWithScroll the scroll view is what sits in
	 * layoutRoot, filling it through the MM params.
	 */
	public LinearLayout addLinearLayoutParent(boolean isWithScroll) {
		final LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		final LinearLayout.LayoutParams layoutParams = ResourceUtils.LayoutParams.newLinearLayout_MM();
		if (isWithScroll) {
			final MyScrollView scrollView = new MyScrollView(context);
			scrollView.addView(linearLayout);
			layoutRoot.addView(scrollView, layoutParams);
		} else {
			layoutRoot.addView(linearLayout, layoutParams);
		}
		// Clicks on blank content areas close the keyboard.
		linearLayout.setOnClickListener(hideImeOnClickListener);
		return linearLayout;
	}

	// --------------------------------------------------
	// titleBar related method

	protected LinearLayout layoutRoot;
	protected ImageView titleBarBackImg;
	protected ImageView titleBarRightImg;
	protected TextView titleBarTitle;
	protected View titleBarLayout;

	/**
	 * 单击、双击事件处理
	 */
	private GestureDetector gd;

	/**
	 * Needs the views bound in onActivityCreated. The left and right containers share one listener
	 * that dispatches by view id to the overridable hooks.
	 */
	private void initTitle() {
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.titlebar_btn_left) {
					titleLeftOnClick();
				} else if (v.getId() == R.id.titlebar_btn_right) {
					titleRightOnClick();
				}
			};
		};
		titleBarBackLayout.setOnClickListener(onClickListener);
		titleBarRightLayout.setOnClickListener(onClickListener);

		// onSingleTapConfirmed fires only after the double-tap timeout passes, so a double tap
		// calls titleOnDoubleClick without also calling titleOnClick.
		gd = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				titleOnDoubleClick();
				return super.onDoubleTap(e);
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				titleOnClick();
				return super.onSingleTapConfirmed(e);
			}
		});
		titleBarTitle.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch on the title goes to the detector, whose return value decides
				// whether the touch is consumed.
				return gd.onTouchEvent(event);
			}
		});
		// Makes the title clickable and routes plain clicks to this fragment's own onClick
		// handler.
		titleBarTitle.setOnClickListener(this);
	}

	/**
	 * Subclasses return false to get the layout without a title bar; every title method then
	 * returns early, so no title view is touched while unbound.
	 */
	public boolean hasTitleBar() {
		return true;
	}

	protected void titleOnClick() {

	}

	protected void titleOnDoubleClick() {

	}

	/**
	 * The default left-button action pops the stack through MainAct.
	 */
	protected void titleLeftOnClick() {
		back();
	}

	protected void titleRightOnClick() {

	}

	public void setTitle(String titleString) {
		if (!hasTitleBar())
			return;

		if (gd == null)
			initTitle();
		titleBarTitle.setText(titleString);
	}

	/**
	 * -1 means "no image" and null means "no text" in the two-argument overload.
	 */
	public void setTitleLeftBtn(String titleLeft) {
		setTitleLeftBtn(-1, titleLeft);
	}

	public void setTitleLeftBtn(int imgId) {
		setTitleLeftBtn(imgId, null);
	}

	public void setTitleLeftBtn(int imgId, String titleLeft) {
		if (!hasTitleBar())
			return;

		// -1 hides the icon; any other value is used as a drawable resource id. For example,
		// setTitleLeftBtn("Back") hides the icon, shows the text "Back" and shows the container.
		if (imgId == -1) {
			titleBarBackImg.setVisibility(View.GONE);
		} else {
			titleBarBackImg.setImageResource(imgId);
			if (titleBarBackImg.getVisibility() != View.VISIBLE)
				titleBarBackImg.setVisibility(View.VISIBLE);
		}
		if (titleLeft == null) {
			titleBarBackText.setVisibility(View.GONE);
		} else {
			titleBarBackText.setText(titleLeft);
			if (titleBarBackText.getVisibility() != View.VISIBLE)
				titleBarBackText.setVisibility(View.VISIBLE);
		}
		// Shows the container even when both the icon and the text end up hidden.
		showTitleLeftBtn(true);
	}

	public void setTitleRightBtn(String titleRight) {
		setTitleRightBtn(-1, titleRight);
	}

	/**
	 * Mirrors setTitleLeftBtn for the right side, with -1 for no icon and null for no text.
	 */
	public void setTitleRightBtn(int imgId, String titleRight) {
		if (!hasTitleBar())
			return;

		if (imgId == -1) {
			titleBarRightImg.setVisibility(View.GONE);
		} else {
			titleBarRightImg.setImageResource(imgId);
			if (titleBarRightImg.getVisibility() != View.VISIBLE)
				titleBarRightImg.setVisibility(View.VISIBLE);
		}
		if (titleRight == null) {
			titleBarRightText.setVisibility(View.GONE);
		} else {
			titleBarRightText.setText(titleRight);
			if (titleBarRightText.getVisibility() != View.VISIBLE)
				titleBarRightText.setVisibility(View.VISIBLE);
		}
		showTitleRightBtn(true);
	}

	private View titleBarBackLayout;
	private TextView titleBarBackText;
	private View titleBarRightLayout;
	private TextView titleBarRightText;

	/**
	 * 是否显示LeftButton
	 */
	public void showTitleLeftBtn(boolean isShow) {
		if (!hasTitleBar())
			return;

		if (isShow)
			titleBarBackLayout.setVisibility(View.VISIBLE);
		else
			titleBarBackLayout.setVisibility(View.GONE);
	}

	/**
	 * 是否显示RightButton
	 */
	public void showTitleRightBtn(boolean isShow) {
		if (!hasTitleBar())
			return;

		if (isShow)
			titleBarRightLayout.setVisibility(View.VISIBLE);
		else
			titleBarRightLayout.setVisibility(View.GONE);
	}

	protected View getTitleBarRightLayout() {
		return titleBarRightLayout;
	}

	/**
	 * Horizontal padding of each filter tag; it is reapplied after every background change because
	 * setting a background drawable can replace a view's padding with the drawable's own.
	 */
	private int selectTagPadding = ResourceUtils.getDimension(R.dimen.dp_8);
	/**
	 * Index 0 of both arrays styles an unselected tag and index 1 the selected tag.
	 */
	public static final int[] selectTabColors = new int[] { Colors.textDefault, Colors.bgRed };
	public static final int[] selectTabBgs = new int[] { R.drawable.bg_transparent,
			R.drawable.bg_tab_section_red };

	/**
	 * 顶部筛选tag，放置在titleBar下方
	 * 
	 * @return
	 */
	protected LinearLayout toAddLayoutStatusStats() {
		// The returned row's parent is this HorizontalScrollView; refreshLayoutStatusStats and its
		// click listener cast getParent() to it, so the row must not be moved into another
		// container.
		final HorizontalScrollView hsv = new HorizontalScrollView(context);
		LinearLayout layoutStatusStats = new LinearLayout(context);
		// The minimum width of one screen lets weighted tags spread out when there are too few to
		// fill the width.
		layoutStatusStats.setMinimumWidth(ResourceUtils.getWindowWidth());
		// A tag of -1 means "no selection yet"; refreshLayoutStatusStats turns any negative tag
		// into 0.
		layoutStatusStats.setTag(-1);
		hsv.addView(layoutStatusStats);
		hsv.setHorizontalScrollBarEnabled(false);
		hsv.setBackgroundColor(ResourceUtils.getColor(R.color.bg_line_sep));
		((ViewGroup) layoutStatusStats.getParent()).setVisibility(View.GONE);// DefaultHidden
		// The strip is 40dp tall and stays hidden until a refresh with a non-empty list.
		layoutRoot.addView(hsv, ResourceUtils.LayoutParams.newLinearLayout(LinearLayout.LayoutParams.MATCH_PARENT,
				ResourceUtils.getDimension(R.dimen.dp_40)));
		return layoutStatusStats;
	}

	/**
	 * 刷新LayoutStatusStats元素 1.添加元素 2.切换背景色
	 * 
	 * @param layoutStatusStats
	 *            顶部筛选tag
	 * @param list
	 *            顶部筛选tag
	 * @param reset
	 *            是否需要reset tag状态为首位
	 */
	protected void refreshLayoutStatusStats(final LinearLayout layoutStatusStats,
			final List<Record> list, boolean reset) {
		// The selected index lives in the row's tag; each call removes and rebuilds every child,
		// so the list passed in is the single source of labels and positions.
		if (layoutStatusStats == null)
			return;

		if (MyUtils.isEmpty(list)) {
			((ViewGroup) layoutStatusStats.getParent()).setVisibility(View.GONE);
		} else {
			// Captures this call's list, so the records a click reports always match the tags
			// currently shown.
			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (int) v.getTag();
					// 上一个选择元素切换文字颜色和背景
					int pre = (int) layoutStatusStats.getTag();
					// Skips restyling when the old index is -1 or no longer refers to a child, for
					// example an index kept from a longer earlier list.
					if (pre >= 0 && pre < layoutStatusStats.getChildCount()) {
						TextView preTextView = (TextView) layoutStatusStats.getChildAt(pre);
						preTextView.setTextColor(selectTabColors[0]);
						preTextView.setBackgroundResource(selectTabBgs[0]);
						preTextView.setPadding(selectTagPadding, 0, selectTagPadding, 0);
					}
					// 当前选择元素切换文字颜色和背景
					TextView curTextView = (TextView) layoutStatusStats.getChildAt(position);
					curTextView.setTextColor(selectTabColors[1]);
					curTextView.setBackgroundResource(selectTabBgs[1]);
					curTextView.setPadding(selectTagPadding, 0, selectTagPadding, 0);
					layoutStatusStats.setTag(position);
					HorizontalScrollView hsv = (HorizontalScrollView) layoutStatusStats.getParent();
					toScrollToSelected(hsv, curTextView);
					// The hook gets the position and the record at that index in the captured
					// list.
					onLayoutStatusStatsClick(position, list.get(position));
				}
			};
			// reset, a null tag or a negative tag selects index 0; otherwise the previous index is
			// kept, e.g. index 3 stays highlighted when five tags are rebuilt. An index at or
			// beyond the new size highlights nothing, and the scroll step is then skipped because
			// selectTextView stays null.
			int select;
			layoutStatusStats.removeAllViews();
			if (reset) {// 重置索引，默认第一位
				layoutStatusStats.setTag(0);
				select = 0;
			} else if (layoutStatusStats.getTag() == null) {
				layoutStatusStats.setTag(0);
				select = 0;
			} else {
				select = (int) layoutStatusStats.getTag();
				if (select < 0) {
					layoutStatusStats.setTag(0);
					select = 0;
				}
			}
			// Wrap-content width with weight 1 lets tags share any spare width of the
			// minimum-width row, while each stays at least as wide as its text.
			LinearLayout.LayoutParams params = ResourceUtils.LayoutParams.newLinearLayout(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
			TextView selectTextView = null;
			for (int i = 0, size = list.size(); i < size; i++) {
				Record record = list.get(i);
				TextView v = new TextView(context);
				v.setPadding(selectTagPadding, 0, selectTagPadding, 0);
				v.setGravity(Gravity.CENTER);
				v.setTextSize(14);
				if (select == i) {// 选择元素切换文字颜色和背景
					v.setBackgroundResource(selectTabBgs[1]);
					v.setTextColor(selectTabColors[1]);
					selectTextView = v;
				} else {// 非选择元素切换文字颜色和背景
					v.setBackgroundResource(selectTabBgs[0]);
					v.setTextColor(selectTabColors[0]);
				}
				v.setPadding(selectTagPadding, 0, selectTagPadding, 0);
				v.setSingleLine(true);
				// The label comes from the record's "dn" field.
				v.setText(record.getField("dn"));
				// The child's tag holds its index, which the click listener reads back as the
				// position.
				v.setTag(i);
				v.setOnClickListener(onClickListener);
				layoutStatusStats.addView(v, params);
			}
			final TextView curTextView = selectTextView;
			final HorizontalScrollView hsv = (HorizontalScrollView) layoutStatusStats.getParent();
			// Brings the restored selection into view once the row has been laid out.
			toScrollToSelected(hsv, curTextView);
			((ViewGroup) layoutStatusStats.getParent()).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 顶部筛选tag的点击事件回调
	 * 
	 * @param position
	 * @param record
	 */
	protected void onLayoutStatusStatsClick(int position, Record record) {

	}

	/**
	 * 水平滚动切换的间移处理
	 * 
	 * @param hsv
	 *            HorizontalScrollView
	 * @param curView
	 *            当前选中元素View
	 */
	protected static void toScrollToSelected(final HorizontalScrollView hsv, final View curView) {
		// Posting defers the calculation until after layout. The offset centres the view: with
		// left 300, width 100 and a scroll view 400 wide, 300 + 50 - 200 = 150; a negative result
		// for an early tag is clamped by HorizontalScrollView.scrollTo.
		if (curView == null)
			return;

		hsv.post(new Runnable() {
			@Override
			public void run() {
				// A width of 0 means the strip has not been measured or is hidden, so no scroll is
				// attempted.
				if (hsv.getWidth() > 0) {
					int scrollXX = curView.getLeft() + (curView.getWidth() / 2) - (hsv.getWidth() / 2);
					hsv.scrollTo(scrollXX, 0);
				}
			}
		});
	}

	public void runOnUiThread(Runnable runnable) {
		// Needs the fragment to be attached, since getActivity() is null once it is detached.
		getActivity().runOnUiThread(runnable);
	}

	/**
	 * 设置底部导航tab icon未读
	 */
	public static void setTabUnreadIcon(int count, int index) {
		// Static, so callers without a fragment instance can update a tab badge through the
		// MainAct singleton.
		MainAct.getInstance().setTabUnreadIcon(count, index);
	}

	// --------------------------------------------------
	// other function

	@Override
	public void onEnterAnimationEnd() {
		// Brackets the enter animation with MainAct.startOption at the start and stopOption at the
		// end.
		MainAct.getInstance().stopOption();
		super.onEnterAnimationEnd();
	}

	@Override
	public void onEnterAnimationStart() {
		MainAct.getInstance().startOption();
		// Hides the keyboard at the start of the transition so it does not stay open over the
		// incoming screen.
		if (getActivity() != null)
			// 隐藏键盘
			InputMethodUtils.hideIme(getActivity());
		super.onEnterAnimationStart();
	}

	public void backAndStopPrev() {
		MainAct.getInstance().backAndStopPrev();
	}

	@Override
	public void back() {
		MainAct.getInstance().back();
	}

	/**
	 * Set once from the bundle in onActivityCreated; onResume applies it and toFragment hands it
	 * down to children.
	 */
	private boolean isHiddenTabLayout;// 是否隐藏

	/**
	 * 显示底部工具栏
	 */
	protected void showTabLayout() {
		MainAct.getInstance().showTabLayout();
	}

	/**
	 * 隐藏底部工具栏
	 */
	protected void hiddenTabLayout() {
		MainAct.getInstance().hiddenTabLayout();
	}

	/**
	 * 显示文字顶部条目
	 * 
	 * @param titleString
	 */
	protected void showTopdrawerString(String titleString) {
		// Null or empty text shows nothing; otherwise tapping the text or the whole drawer view
		// closes the drawer.
		if (MyUtils.isEmpty(titleString))
			return;

		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainAct.getInstance().hiddenTopdrawer();
			}
		};
		View view = getLayoutInflater().inflate(R.layout.topdrawer_string, null);
		((TextView) view.findViewById(R.id.topdrawer_text)).setText(titleString);
		view.findViewById(R.id.topdrawer_text).setOnClickListener(onClickListener);
		view.setOnClickListener(onClickListener);
		MainAct.getInstance().showTopdrawer(view);
	}

	/**
	 * 显示图片顶部条目
	 * 
	 * @param file
	 */
	protected void showTopdrawerImage(final File file) {
		// The drawer appears at once with a progress bar; the image decodes asynchronously, with
		// the file path as the task's second argument.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainAct.getInstance().hiddenTopdrawer();
			}
		};
		final View view = getLayoutInflater().inflate(R.layout.topdrawer_image, null);
		view.findViewById(R.id.topdrawer_probar).setVisibility(View.VISIBLE);
		view.findViewById(R.id.topdrawer_image).setOnClickListener(onClickListener);
		view.setOnClickListener(onClickListener);
		MainAct.getInstance().showTopdrawer(view);

		MyAsyncTaskForImage myAsyncTaskForImage = new MyAsyncTaskForImage(context);
		myAsyncTaskForImage.setCallBak(new com.alvafen.async.MyAsyncTaskForImage.CallBack() {
			@Override
			public void imageLoaded(Bitmap bitmap) {
				view.findViewById(R.id.topdrawer_probar).setVisibility(View.GONE);
				// The spinner is hidden in both cases, and a null bitmap falls back to the default
				// photo drawable.
				if (bitmap == null) {
					((ImageView) view.findViewById(R.id.topdrawer_image))
							.setImageResource(R.drawable.bg_default_photo);
				} else {
					((ImageView) view.findViewById(R.id.topdrawer_image)).setImageBitmap(bitmap);
				}
			}
		});
		myAsyncTaskForImage.execute("", file.getAbsolutePath());
	}

	/**
	 * 呼叫申请 参数为:list<RefTable/RefID/RowID/Code/CustName/Name>
	 */
	public void callTelephone(final List<Record> list) {
		// With no numbers, a dialog asks the user to add contact details.
		if (MyUtils.isEmpty(list)) {
			String msg = "该客户没有联系方式，请先添加！";
			DialogUtils.showDialog(context, msg, null);
		} else {
			// With several numbers, a menu labelled by each record's "Name" is shown, using the
			// list index as the item id; with exactly one, it dials directly without a menu.
			if (list.size() > 1) {// 支持多号码拨号
				List<ActionItem> actionItems = new ArrayList<ActionItem>();
				for (int i = 0, size = list.size(); i < size; i++) {
					Record record = list.get(i);
					ActionItem actionItem = new ActionItem(i, record.getField("Name"));
					actionItems.add(actionItem);
				}
				showPullMenuForButton("请选择要拨打的电话", actionItems, new ActionItem.OnActionItemClickListener() {
					@Override
					public void onItemClick(int position) {
						Record record = list.get(position);
						callTelephone(record);
					}
				});
			} else {
				Record record = list.get(0);
				callTelephone(record);
			}
		}
	}

	/**
	 * 拨打电话
	 * 
	 * @param refTable
	 * @param refID
	 * @param rowID
	 * @param custName
	 * @param phone
	 */
	public void callTelephone(String refTable, String refID, String rowID, String custName,
			String phone) {
		// Packs the arguments into the field names that callTelephone(Record) reads, with the
		// phone number stored as "Code".
		Record record = new Record();
		record.setField("RefTable", refTable);
		record.setField("RefID", refID);
		record.setField("RowID", rowID);
		record.setField("CustName", custName);
		record.setField("Code", phone);
		callTelephone(record);
	}

	/**
	 * 选择语音系统 Parameters: Record Field(RefTable/RefID/RowID/CustName/Code)
	 */
	protected void callTelephone(Record record, String voiceFlag) {

		final String phone = record.getField("Code");
		// A flag of "1" opens the call-centre window with the record's reference fields; any other
		// value, including null, uses the device dialer.
		if ("1".equals(voiceFlag)) {
			MyWindowForPhone.showView(context, record.getField("RefTable"), record.getField("RefID"),
					record.getField("RowID"), phone, record.getField("CustName"));
		} else {
			// The WarnBeforeCall system preference adds a confirmation dialog showing the number
			// before dialing.
			boolean isWarnBeforeCall = SPUtils.System.getBoolean(context, "WarnBeforeCall");
			if (isWarnBeforeCall) {
				String msg = "是否呼叫" + phone + "？";
				DialogUtils.showDialog(context, msg, new DialogUtils.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActivityUtils.call(context, phone);
					}
				}, null);
			} else {
				ActivityUtils.call(context, phone);
			}
		}
	}

	/**
	 * 拨打电话
	 * 
	 * @param record
	 *            Parameters: Record Field(RefTable/RefID/RowID/CustName/Code)
	 */
	protected void callTelephone(Record record) {
		// The login record's FlagOpenCallCenter decides, for every record-based call, whether the
		// call-centre window is used.
		callTelephone(record, App.loginRecord.getField("FlagOpenCallCenter"));
	}

	/**
	 * 拨打电话
	 * 
	 * @param phone
	 */
	protected void callTelephone(String phone) {
		// Dials directly, with neither the confirmation preference nor the call-centre window.
		ActivityUtils.call(context, phone);
	}

	/**
	 * 短信
	 */
	public void callSMS(List<Record> list) {
		if (MyUtils.isEmpty(list)) {
			String msg = "该客户没有联系方式，请先添加！";
			DialogUtils.showDialog(context, msg, null);
		} else {
			// Each "Code" is prefixed with a comma and the first character is then dropped: codes
			// 111 and 222 give ",111,222", then "111,222".
			StringBuilder sb = new StringBuilder();
			for (int i = 0, size = list.size(); i < size; i++) {
				Record record = list.get(i);
				sb.append(",");
				sb.append(record.getField("Code"));
			}
			callSMS(sb.substring(1));
		}
	}

	/**
	 * 电话举报
	 */
	public void telReport(final Record record, final List<Record> list) {
		// Unlike callTelephone, this always shows a menu, even for one number, labelled by "Code";
		// the choice is passed to the toTelReport hook together with the customer record.
		if (MyUtils.isEmpty(list)) {
			String msg = "该客户没有联系方式，请先添加！";
			DialogUtils.showDialog(context, msg, null);
		} else {
			List<ActionItem> actionItems = new ArrayList<ActionItem>();
			for (int i = 0, size = list.size(); i < size; i++) {
				Record phoneRecord = list.get(i);
				ActionItem actionItem = new ActionItem(i, phoneRecord.getField("Code"));
				actionItems.add(actionItem);
			}
			showPullMenuForButton("请选择要举报的号码", actionItems, new ActionItem.OnActionItemClickListener() {
				@Override
				public void onItemClick(int position) {
					toTelReport(record, list.get(position));
				}
			});
		}
	}

	/**
	 * Empty hook; subclasses that offer reporting override it to act on the chosen phone record.
	 */
	protected void toTelReport(final Record record, final Record phoneRecord) {

	}

	/**
	 * SMS,短信
	 */
	private void callSMS(String code) {
		if (MyUtils.isEmpty(code)) {
			String msg = "该客户没有联系方式，请先添加！";
			DialogUtils.showDialog(context, msg, null);
		} else {
			// A comma after the first character splits the string into a recipient list for one
			// SMS intent; otherwise the whole string is sent as a single number, with an empty
			// body in both cases.
			if (code.indexOf(",") > 0) {
				String[] codes = code.split(",");
				List<String> codeList = new ArrayList<String>();
				for (int i = 0; i < codes.length; i++)
					codeList.add(codes[i]);
				ActivityUtils.sendSMS(context, codeList, "");
			} else {
				ActivityUtils.sendSMS(context, code, "");
			}
		}
	}

	/**
	 * 跳转第二层页面
	 * 
	 * @param fragmentClass
	 *            跳转页面Class名
	 * @param data
	 *            跳转页面参数
	 */
	public void toFragment(Class<? extends MainFragment> fragmentClass, MyStack.MyData data) {
		// Normalises the child data: a missing object is created and the tab-bar flag is
		// inherited. For example, a parent with a hidden tab bar opens a hidden-tab child unless
		// the caller wrote "0".
		if (data == null)
			data = new MyStack.MyData();
		if (data.getRequestData(_params_IsHiddenTabLayout) == null)
			setIsHiddenTabLayout(data, isHiddenTabLayout);
		// Links the child's request/response to this bundle with code 0 and an empty result map
		// only when the caller has not linked one.
		if (getDownRequestResponse(data) == null)
			setRequestResponse(bundle, data, 0, new HashMap<String, Object>());
		// The true flag pushes the new fragment onto MainAct's stack.
		MainAct.getInstance().to(fragmentClass, data, true);
	}

	/**
	 * 跳转第二层页面 非入栈模式
	 * 
	 * @param fragmentClass
	 *            跳转页面Class名
	 * @param data
	 *            跳转页面参数
	 */
	public void toFragmentWithoutPush(Class<? extends MainFragment> fragmentClass, MyStack.MyData data) {
		if (data == null)
			data = new MyStack.MyData();
		if (data.getRequestData(_params_IsHiddenTabLayout) == null)
			setIsHiddenTabLayout(data, isHiddenTabLayout);
		// Instead of building a new link, copies this bundle's own _MyRequestResponse into the
		// child's _DownRequestResponse, so results go where this fragment's results would go;
		// false replaces rather than pushes.
		data.setRequestData("_DownRequestResponse", bundle.getRequestData("_MyRequestResponse"));
		MainAct.getInstance().to(fragmentClass, data, false);
	}

	/**
	 * Every pull-up menu is drawn into this one container owned by MainAct.
	 */
	public FrameLayout getPullMenuView() {
		return MainAct.getInstance().getPullMenuView();
	}

	/**
	 * 搜索菜单
	 * 
	 * @param adapter
	 */
	public void showPullMenuForListSearch(PullUpMenuForListSearch.MyAdapter adapter) {
		PullUpMenuForListSearch pullUpMenu = new PullUpMenuForListSearch(context, getPullMenuView(),
				adapter);
		pullUpMenu.show();
	}

	/**
	 * 底部button排列菜单
	 * 
	 * @param title
	 *            标题
	 * @param actionItems
	 *            传出参数:ActionItem
	 * @param onActionItemClickListener
	 *            callBack:position
	 */
	public void showPullMenuForGrid(String title, List<ActionItem> actionItems,
			ActionItem.OnActionItemClickListener onActionItemClickListener) {
		// Empty actions show a "no actions available" dialog; item icons load through
		// ImageDownLoader with Picasso.
		if (MyUtils.isEmpty(actionItems)) {
			DialogUtils.showDialog(context, "没有可执行的操作", null);
		} else {
			PullUpMenuForGrid pullUpMenu = new PullUpMenuForGrid(context, getPullMenuView(), title,
					actionItems);
			pullUpMenu.setOnActionItemClickListener(onActionItemClickListener);
			pullUpMenu.setMyInterface(new PullUpMenuForGrid.MyInterface() {
				@Override
				public void loadImage(ImageView imageView, String imageUrl) {
					ImageDownLoader.loadImageWithPicasso(imageView, imageUrl);
				}
			});
			pullUpMenu.show();
		}
	}

	/**
	 * 底部list排列菜单，不含默认按钮
	 * 
	 * @param title
	 *            标题
	 * @param actionItems
	 *            传出参数:ActionItem
	 * @param onActionItemClickListener
	 *            callBack:position
	 */
	public void showPullMenuForButton(String title, List<ActionItem> actionItems,
			ActionItem.OnActionItemClickListener onActionItemClickListener) {
		// Empty actions return silently here, unlike the grid menu's dialog; the menu is shown
		// without the default button.
		if (MyUtils.isEmpty(actionItems))
			return;

		PullUpMenuForButton pullUpMenuForButton = new PullUpMenuForButton(context,
				getPullMenuView(), title, actionItems);
		pullUpMenuForButton.setOnActionItemClickListener(onActionItemClickListener);
		pullUpMenuForButton.setHasDefaultButton(false);
		pullUpMenuForButton.show();
	}

	/**
	 * 底部list排列菜单
	 * 
	 * @param hasDefaultButton
	 * @param title
	 * @param actionItems
	 * @param onActionItemClickListener
	 */
	public void showPullMenuForButton(boolean hasDefaultButton, String title,
			List<ActionItem> actionItems, ActionItem.OnActionItemClickListener onActionItemClickListener) {
		if (MyUtils.isEmpty(actionItems))
			return;

		PullUpMenuForButton pullUpMenuForButton = new PullUpMenuForButton(context,
				getPullMenuView(), title, actionItems);
		pullUpMenuForButton.setOnActionItemClickListener(onActionItemClickListener);
		pullUpMenuForButton.setHasDefaultButton(hasDefaultButton);
		pullUpMenuForButton.setHasDefaultButton(false);
		pullUpMenuForButton.show();
	}

	/**
	 * One static LayoutParams of full width and the standard line height, shared by every call to
	 * addLineView(parent).
	 */
	private static final LinearLayout.LayoutParams _lineLayoutParams = ResourceUtils.LayoutParams
			.newLinearLayout(LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtils.Dimen.line);

	/**
	 * Same as addLineView but coloured Colors.lineSep and sized by the caller's params.
	 */
	public static final void addLineSepView(LinearLayout parent, LinearLayout.LayoutParams layoutParams) {
		View viewLineSep = new View(parent.getContext());
		viewLineSep.setBackgroundColor(Colors.lineSep);
		parent.addView(viewLineSep, layoutParams);
	}

	public static final void addLineView(LinearLayout parent) {
		View viewLineSep = new View(parent.getContext());
		viewLineSep.setBackgroundColor(Colors.line);
		parent.addView(viewLineSep, _lineLayoutParams);
	}

	public static final void addLineView(LinearLayout parent, LinearLayout.LayoutParams layoutParams) {
		View viewLineSep = new View(parent.getContext());
		viewLineSep.setBackgroundColor(Colors.line);
		parent.addView(viewLineSep, layoutParams);
	}

	// -------------------------------------------------

	/**
	 * 从上级页面返回后的相关刷新
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, HashMap<String, Object> resultMap) {
		// Result 300 for requests 1002 or 1003 refreshes the table row whose record matches the
		// returned _ItemRows "Name".
		if (resultCode == 300 && (requestCode == 1003 || requestCode == 1002)) {
			if (getMyTag() instanceof RowBaseAdapter) {
				RowBaseAdapter adapter = (RowBaseAdapter) getMyTag();
				if (adapter != null) {
					Record itemRows = (Record) resultMap.get("_ItemRows");
					if (itemRows != null) {
						// Resolves the table record by name, then the view built for it in the
						// adapter's view map; views of other types are ignored.
						RowView rowView = adapter.getRowViewInViewMap(adapter.getTableRecordByFieldName(itemRows.getField("Name")));
						if (rowView instanceof RowTableView)
							((RowTableView) rowView).refreshTable();
					}
				}
			}
		} else if (resultCode == 300 && (requestCode == 1003 || requestCode == 1002)) {
			if (getMyTag() instanceof RowBaseAdapter) {
				RowBaseAdapter adapter = (RowBaseAdapter) getMyTag();
				if (adapter != null) {
					Record itemRows = (Record) resultMap.get("_ItemRows");
					if (itemRows != null) {
						RowView rowView = adapter.getRowViewInViewMap(adapter.getTableRecordByFieldName(itemRows.getField("Name")));
						if (rowView instanceof RowTableView)
							((RowTableView) rowView).refreshTable();
					}
				}
			}
		} else if (resultCode == 400 && getMyTag() instanceof RowBaseAdapter) {
			RowBaseAdapter adapter = (RowBaseAdapter) getMyTag();
			if (!(adapter.getTag() instanceof Record))
				return;

			Record rows = (Record) adapter.getTag();
			RowPhotoView rowPhoto = (RowPhotoView) adapter.getRowViewInViewMap(rows);
			if (rowPhoto != null)
				rowPhoto.refreshPhotos();
			return;
		} else {
			super.onActivityResult(requestCode, resultCode, resultMap);
		}
	}

	/**
	 * 物件照片和本地照片导入
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
			final Uri resultUri = UCrop.getOutput(data);
			if (getMyTag() instanceof RowBaseAdapter) {
				RowBaseAdapter adapter = (RowBaseAdapter) getMyTag();
				if (!(adapter.getTag() instanceof Record))
					return;

				Record rows = (Record) adapter.getTag();
				Record imageRecord = rows.getRecord("_ItemData");
				if (imageRecord != null) {
					String imageFile = resultUri.toString();
					if (imageFile.startsWith("file://"))
						imageFile = imageFile.substring(7);
					imageRecord.setField("ImagePath", imageFile);
					imageRecord.setField("_LocalAddress", imageFile);
					// Marks the image as cropped and records it as the temporary local upload
					// file.
					imageRecord.setField("_IsCrop", "1");
					MyDialogForUploadFileFragment.setTempLocalFile(imageRecord, imageFile);
				}

				RowPhotoView rowPhoto = (RowPhotoView) adapter.getRowViewInViewMap(rows);
				if (rowPhoto != null)
					rowPhoto.refreshPhotos();
			}
			// Returns even when myTag holds no adapter, so crop results never reach the switch
			// below.
			return;
		} else if (requestCode == 2001) {// 物件照片导入_PHOTO_SELECT
			if (getMyTag() instanceof RowBaseAdapter) {
				RowBaseAdapter adapter = (RowBaseAdapter) getMyTag();
				if (!(adapter.getTag() instanceof Record))
					return;

				Record rows = (Record) adapter.getTag();
				RowPhotoView rowPhoto = (RowPhotoView) adapter.getRowViewInViewMap(rows);
				List<Record> photoList = adapter.getImportPhotoList();
				if (!MyUtils.isEmpty(photoList)) {
					if (rowPhoto != null) {
						rowPhoto.addPhoto(photoList);
					} else {
						rows.getRecords("List").addAll(photoList);
					}
				}
			}
			return;
		}

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 2001:// 物件照片采集_PHOTO_SELECT
					if (getMyTag() instanceof RowBaseAdapter) {
						RowBaseAdapter adapter = (RowBaseAdapter) getMyTag();
						if (!(adapter.getTag() instanceof Record))
							return;

						Record rows = (Record) adapter.getTag();
						RowPhotoView rowPhoto = (RowPhotoView) adapter.getRowViewInViewMap(rows);
						try {
							String filePath = ActivityUtils.getFilePath(getActivity(), data.getData());
							adapter.getAccessoryRecord().setField("ImagePath", filePath);
						} catch (Exception e) {// 获得bitmap
							try {
								Uri uriFromPath = data.getData();
								final Bitmap bitmap;
								bitmap = MediaStore.Images.Media.getBitmap(
										getActivity().getContentResolver(), uriFromPath);

								String uuidName = MyUtils.getUUID();
								adapter.getAccessoryRecord().setField("ImageID", uuidName);
								final String filePath = FileManager.getAccessoryFile(uuidName)
										.getAbsolutePath();
								adapter.getAccessoryRecord().setField("ImagePath", filePath);
								new Thread() {
									@Override
									public void run() {
										FileManager.saveMyBitmap(bitmap, filePath);
									}
								}.start();
							} catch (Exception e2) {
								DialogUtils.showToast(context, "未能找到文件");
							}
							return;
						}
						if (rowPhoto != null) {
							rowPhoto.addPhoto(adapter.getAccessoryRecord());
						} else {
							rows.getRecords("List").add(adapter.getAccessoryRecord());
						}
					}
					break;
				// Request 2002 with RESULT_OK adds the adapter's accessory record to the photo
				// row, or to the "List" records when no row view exists.
				case 2002:
					if (getMyTag() instanceof RowBaseAdapter) {
						RowBaseAdapter adapter = (RowBaseAdapter) getMyTag();
						if (!(adapter.getTag() instanceof Record))
							return;

						Record rows = (Record) adapter.getTag();
						RowPhotoView rowPhoto = (RowPhotoView) adapter.getRowViewInViewMap(rows);
						if (rowPhoto != null) {
							rowPhoto.addPhoto(adapter.getAccessoryRecord());
						} else {
							rows.getRecords("List").add(adapter.getAccessoryRecord());
						}
					}
					break;
			}
		}
	}

	/**
	 * Reads the cached request/response link for this bundle and returns 0 when there is none.
	 */
	public int getResponseCode() {
		MyRequestResponse requestResponse = getMyRequestResponse(bundle);// 从缓存中获取requestResponse
		if (requestResponse != null)
			return requestResponse.getResponseCode();
		else
			return 0;
	}

	/**
	 * Like getResponseCode, returns 0 when no link is cached.
	 */
	public int getRequestCode() {
		MyRequestResponse requestResponse = getMyRequestResponse(bundle);// 从缓存中获取requestResponse
		if (requestResponse != null)
			return requestResponse.getRequestCode();
		else
			return 0;
	}

	public Record getContentFromResult() {
		// Expects "_response" to be a Record with a "content" child.
		return ((Record) bundle.getResponseData("_response")).getRecord("content");
	}

	/**
	 * 获取搜索缓存记录
	 * 
	 * @return
	 */
	public Record getSearchRecord() {
		// Lazily creates the "menus" cache entry with an empty "menusMap", and stores it in the
		// bundle cache so later calls return the same record.
		Record record = (Record) bundle.getCacheData("menus");
		if (MyUtils.isEmpty(record)) {
			record = new Record();
			record.setRecord("menusMap", new Record());
			bundle.setCacheData("menus", record);
		}
		return record;
	}

	/**
	 * 设置搜索缓存记录
	 * 
	 * @param menuList
	 */
	public void setSearchList(List<Record> menuList) {
		// Stores the list and rebuilds the lookup map keyed by each item's "MenuID", replacing any
		// earlier map.
		getSearchRecord().setRecords("menus", menuList);
		Record menusMap = new Record();
		for (int i = 0, size = menuList.size(); i < size; i++) {
			Record submenu = menuList.get(i);
			menusMap.setRecord(submenu.getField("MenuID"), submenu);
		}
		getSearchRecord().setRecord("menusMap", menusMap);
	}

	/**
	 * 获取搜索缓存记录
	 * 
	 * @return 搜索缓存记录
	 */
	public List<Record> getSearchList() {
		List<Record> menuList = getSearchRecord().getRecords("menus");
		return menuList;
	}

	/**
	 * 获取排序参数
	 * 
	 * @return 排序参数
	 */
	public Record getSortParamRecord() {
		// Returns a new, empty record on every call; subclasses override it to supply sort
		// parameters.
		Record sortParamRecord = new Record();
		return sortParamRecord;
	}

	/**
	 * 刷新条件
	 */
	public void refreshConditionViewAndRefreshData() {
	}

	public void traversalCallback(BaseStackFragment targetFragment, String targetClassName,
			HashMap<String, Object> resultData) {
		// Asks MainAct to deliver resultData to the fragments matched by targetClassName, starting
		// from targetFragment.
		MainAct.getInstance().traversalCallback(targetFragment, targetClassName, resultData);
	}

	public void traversalAllCallback(String targetClassName, HashMap<String, Object> resultData) {
		MainAct.getInstance().traversalAllCallback(targetClassName, resultData);
	}

	public void traversalCurStackCallback(String targetClassName, HashMap<String, Object> resultData) {
		// Same as traversalAllCallback but limited to the stack of MainAct's current tab.
		MainAct.getInstance().traversalAllCallback(MainAct.getInstance().getCurTabName(),
				targetClassName, resultData);
	}

	/**
	 * 内容更多按钮
	 * 
	 * @return
	 */
	public String getConditionForMoreTitle() {
		// Default of no extra "more" title; list screens override it.
		return "";
	}

	/**
	 * 内容更多按钮
	 * 
	 * @return
	 */
	public String getConditionForMoreAction() {
		return "";
	}

	public boolean isList() {
		return false;
	}

	/**
	 * 是否ScrollView父节点顶部对齐
	 * 
	 * @return
	 */
	public boolean isScrollViewAlignTop() {
		// Read by onCreateView to choose the scroll layout when a title bar is present.
		return false;
	}

	/**
	 * 获取Fragment实例
	 * 
	 * @return
	 */
	public MainFragment getFragment() {
		return this;
	}

}
