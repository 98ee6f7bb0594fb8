/*
 * Builds the home screen: a paged grid of function buttons, a list of message categories with
 * unread badges, and per-type work-count panels filtered by a selectable reporting period, and it
 * routes taps on each of them to other screens. Server data flows from loadData (buttons and ads),
 * loadWorkListCount (category messages) and loadWorkCountData (one task per work type) into the
 * bundle's response data, keyed by "Buttons", "ADs", "CategoryMessages" and each work type. The
 * refresh methods then read from that store to fill the views. initViews must run before any
 * refresh, because it creates every container the refresh methods fill. onActivityCreated redraws
 * from stored data, so a recreated view is restored without a new request. A scanned QR result is
 * parked in a static field by onActivityResult and dispatched later by onResume.
 */
package com.cyrotor.bagency.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.MortgageCalculatorFragment;
import com.cyrotor.bagency.QRCodeAct;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.buildin.MyQRCode;
import com.cyrotor.bagency.db.WebClient;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.dialog.MyDialogForADsFragment;
import com.cyrotor.bagency.fragment.customer.CustomerBrowseFragment;
import com.cyrotor.bagency.fragment.estate.EstateListFragment;
import com.cyrotor.bagency.fragment.model.CommonListFragment;
import com.cyrotor.bagency.fragment.model.ImageDownLoader;
import com.cyrotor.bagency.fragment.notmix.WebBrowserFragment;
import com.cyrotor.bagency.fragment.property.PropertyBrowseFragment;
import com.cyrotor.bagency.fragment.property.PropertyEditStep1Fragment;
import com.cyrotor.bagency.fragment.property.PropertyFollowListFragment;
import com.cyrotor.bagency.fragment.property.PropertyListFragment;
import com.cyrotor.bagency.fragment.property.PropertyTranFragment;
import com.cyrotor.bagency.views.MyGroupView;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyBaseAdapter;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.NumberUtils;
import com.alvafen.utils.ResourceUtils;
import com.alvafen.views.MyScrollView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

/**
 * @功能描述 首页
 */
public class HomeFragment extends MainFragment implements MyBaseAdapter.ItemViewManager<Record> {
    /**
     * Holds the last QR scan result between onActivityResult and onResume. It is static, so it
     * outlives the fragment view, and onResume clears it after handling so each result is acted on
     * once.
     */
    private static String _resultStr;

    /**
     * Pager indicator drawables: index 0 is an unselected dot and index 1 marks the current page.
     */
    public final static int _dots[] = {R.drawable.pullmenu_dot_normal, R.drawable.pullmenu_dot_select};
    /**
     * Maps a button record's ImgName to a local drawable for the function grid. It is filled once
     * in the static block below.
     */
    private static HashMap<String, Integer> resouceFuncMap = new HashMap<String, Integer>();
    /**
     * Maps ImgName to the icon of a category message row. refreshItemView reads it through
     * getResouceItemInMap.
     */
    private static HashMap<String, Integer> resouceItemMap;

    /**
     * Falls back to the launcher icon when the name is absent or not mapped. A server-sent button
     * with an unknown ImgName therefore still gets a valid image rather than a zero resource id.
     */
    public static int getResouceFuncInMap(String key) {
        Integer resouceId = resouceFuncMap.get(key);
        if (resouceId == null) {
            resouceId = R.drawable.ic_launcher;
        }
        return resouceId;
    }

    /**
     * Applies the same launcher-icon fallback as getResouceFuncInMap, for the message row icons.
     */
    public static int getResouceItemInMap(String key) {
        Integer resouceId = resouceItemMap.get(key);
        if (resouceId == null) {
            resouceId = R.drawable.ic_launcher;
        }
        return resouceId;
    }

    static {
        // Keys must match the ImgName values sent in server records exactly; an unmatched name
        // silently yields the launcher icon.
        resouceFuncMap.put("CustomerNew", R.drawable.img_customer_new);
        resouceFuncMap.put("CustomerPublic", R.drawable.img_customer_public);
        resouceFuncMap.put("CustomerFollow", R.drawable.img_customer_follow);
        resouceFuncMap.put("StorgageCalc", R.drawable.img_storgage_calc);
        resouceFuncMap.put("MyReferral", R.drawable.img_my_referral);
        resouceFuncMap.put("MyCustomerLook", R.drawable.img_my_arrived);
        resouceFuncMap.put("ReferralComfirm", R.drawable.img_referral_confirm);
        resouceFuncMap.put("CallCenter", R.drawable.img_call_center);
        resouceFuncMap.put("imgTelSupplier", R.drawable.img_tel_supplier);
        resouceFuncMap.put("imgPanelPropertyNew", R.drawable.img_property_new);
        resouceFuncMap.put("imgPanelPotentialProperty", R.drawable.img_property_potential);
        resouceFuncMap.put("imgCustomerTran", R.drawable.img_customer_tran);
        resouceFuncMap.put("imgPropertyFollowList", R.drawable.img_property_follow);
        resouceFuncMap.put("imgADPublish", R.drawable.img_home_ads_manager);
        resouceFuncMap.put("imgEmpAddressList", R.drawable.img_home_emp_address);
        resouceFuncMap.put("imgEmpMgr", R.drawable.img_home_employee);
        resouceFuncMap.put("imgDeviceAuth", R.drawable.img_device_auth);
        resouceFuncMap.put("imgLD", R.drawable.img_home_link_platform);
        resouceFuncMap.put("imgContractList", R.drawable.img_contract_list);
        resouceFuncMap.put("imgWorkSummary", R.drawable.img_work_summary);
        resouceFuncMap.put("imgPropertyTran", R.drawable.img_property_tran);
        resouceFuncMap.put("imgEstateMgr", R.drawable.img_estate_mgr);
        resouceFuncMap.put("imgHomeWorkListOfMyApply", R.drawable.img_my_work_list);
        resouceFuncMap.put("imgCentaSearch", R.drawable.img_search_for_cyrotor);
        resouceFuncMap.put("imgDXB", R.drawable.img_daxinbao);
        resouceFuncMap.put("imgNewProComments", R.drawable.img_new_property_comments);
        // imgHomeWorkListOfMyApply is placed in both maps with the same drawable, so either lookup
        // finds it.
        resouceItemMap = new HashMap<String, Integer>();
        resouceItemMap.put("imgHomeWorkList", R.drawable.img_home_work_list);
        resouceItemMap.put("imgHomeFollowAlert", R.drawable.img_home_follow_alert);
        resouceItemMap.put("imgHomeSystemMsg", R.drawable.img_home_system_msg);
        resouceItemMap.put("imgHomeNews", R.drawable.img_home_news);
        resouceItemMap.put("imgHomeWorkListOfMyApply", R.drawable.img_my_work_list);
    }

    private ViewPager viewPager;
    private LinearLayout layoutDot;
    private MyGroupView groupDynamic;
    /**
     * Holds the category message rows alternating with divider lines, so the row for message i
     * sits at child index 2*i.
     */
    private LinearLayout layoutConent;
    /**
     * Stays null until the button grid is built. refreshBaseViews uses it as a build-once guard.
     */
    private MyPagerAdapter pagerAdapter;
    /**
     * Taken from layoutRoot's parent in onActivityCreated. onPause reads its scroll offset.
     */
    private MyScrollView myScrollView;
    /**
     * Task for the home-page and dynamic-count requests. loadData removes the previous one through
     * removeTask before starting a new one, and onDestroy removes it.
     */
    private MyAsyncTask task;

    // 工作量化
    private final static String ReportDimension[] = {"今日", "昨日", "本周", "上周", "本月", "上月", "自定义"};
    /**
     * Parallel to WorkTypeNames. The value at index i is both the request type and the bundle key,
     * and the name at i is that panel's title. Index 0 is requested only when the login record has
     * FlagOpenWashCenter set.
     */
    private final static String WorkTypeValues[] = {"CallCenter", "Customer", "Property"};
    private final static String WorkTypeNames[] = {"客户中心", "客户", "盘源"};
    /**
     * Count cells per row in each work-type panel. addWorkTypeContent starts a new row after this
     * many.
     */
    public final static int _WorkTypeARowSize = 4;
    public final static int workTypeTextSize = 14;
    /**
     * All derived in the static block from padding2 and shared by every view built here, including
     * by the static builder methods.
     */
    public static int padding2, padding4, padding6, padding8, padding16, padding32, padding40, workTypeTitlePadding;
    /**
     * Single shared LayoutParams objects, reused for every title row built by addWorkTypeTitle.
     */
    public static LinearLayout.LayoutParams layoutParamsMW, titleLayoutParams, arrowLayoutParams, splitLayoutParams;
    public final static int _WorkTypeTextColor = Colors.textSpecial;

    private LinearLayout layoutReportDimensions;
    /**
     * Carries DateFrom and DateTo for the custom period. It is handed to the custom-date screen
     * and read when building count requests and report URLs.
     */
    private Record ReportDimensionRecord = new Record();// 自定义日期维度
    /**
     * Index 0 styles an unselected period tab and index 1 the selected one;
     * selectReportDimensionBgs uses the same indexing.
     */
    public final static int[] selectReportDimensionColors = {Colors.textDefault, Colors.bgRed};
    public final static int[] selectReportDimensionBgs = {R.drawable.bg_transparent,
            R.drawable.bg_tab_section};
    /**
     * Index into ReportDimension of the highlighted tab. The last index means the custom date
     * range.
     */
    private int curReportDimensionPos;
    private MyGroupView groupWorkCounts;
    /**
     * Keeps at most one pending count task per work type. A new request for a type removes the old
     * task first, and the entry is dropped when its task finishes.
     */
    private HashMap<String, MyAsyncTask> taskForWorkCounts = new HashMap<String, MyAsyncTask>();
    /**
     * One panel per work type. Child 0 is the clickable title, 1 a line, 2 the container for count
     * cells and 3 a separator.
     */
    private HashMap<String, LinearLayout> workCountViews = new HashMap<String, LinearLayout>();
    /**
     * Cleared by showAdsView, so ads pop up automatically only after the first successful
     * home-page load.
     */
    private boolean isFirstToShow = true;

    static {
        // Every padding is a sum of padding2, so each stays an exact multiple of that one rounded
        // pixel value. For example, if dpToPixel(2) gives 3 pixels, padding6 is 9, padding16 is 24
        // and padding40 is 60.
        padding2 = ResourceUtils.dpToPixel(2);
        padding4 = padding2 + padding2;
        padding6 = padding4 + padding2;
        padding8 = padding4 + padding4;
        padding16 = padding8 + padding8;
        padding32 = padding16 + padding16;
        padding40 = padding32 + padding8;

        workTypeTitlePadding = padding6;
        layoutParamsMW = ResourceUtils.LayoutParams.newLinearLayout_MW();
        // Width 0 with weight 1 lets the title take all the space left between the marker bar and
        // the arrow.
        titleLayoutParams = ResourceUtils.LayoutParams.newLinearLayout(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        arrowLayoutParams = ResourceUtils.LayoutParams.newLinearLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The title marker is a bar padding2 wide and 14dp tall.
        splitLayoutParams = ResourceUtils.LayoutParams.newLinearLayout(padding2, ResourceUtils.dpToPixel(14));
        // Marker and title share one left margin, so both are indented by padding6.
        splitLayoutParams.leftMargin = titleLayoutParams.leftMargin = workTypeTitlePadding;
    }

    @Override
    public void onActivityCreated(int requestCode, HashMap<String, Object> data) {
        super.onActivityCreated(requestCode, data);
        // Nothing below can run without a created view, since initViews adds children to
        // layoutRoot.
        if (!ifCreateView())
            return;
        // The title shows the city from the login record. The left button opens the QR scanner and
        // the right one reopens the ad dialog.
        setTitle(App.loginRecord.getField("CityName"));
        setTitleLeftBtn(R.drawable.btn_qrcode, null);

        setTitleRightBtn(R.drawable.btn_view_ads, null);

        // FIT_CENTER scales the title bar button images to fit their bounds without cropping.
        titleBarBackImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
        titleBarRightImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
        initViews();
        // Requires layoutRoot's direct parent to be a MyScrollView; the cast fails otherwise.
        myScrollView = (MyScrollView) layoutRoot.getParent();
        // When all three count lists are already stored, the panels are rebuilt from that cache
        // without a request. Otherwise onEnterAnimationEnd loads them.
        if (isLoadedAllWorkCount()) {
            refreshWorkCountViews(WorkTypeValues[0]);
            refreshWorkCountViews(WorkTypeValues[1]);
            refreshWorkCountViews(WorkTypeValues[2]);
        }
    }

    private void showAdsView() {
        // Cleared before anything else, so the automatic showing from loadData happens only once,
        // even when the ad list is empty.
        isFirstToShow = false;
        @SuppressWarnings("unchecked")
        List<Record> contentList = (List<Record>) bundle.getResponseData("ADs");
        // The right button is hidden in both branches. With ads it returns only when the dialog is
        // dismissed, so it cannot reopen a dialog already on screen; with no ads it stays hidden.
        if (MyUtils.isEmpty(contentList)) {
            showTitleRightBtn(false);
        } else {
            showTitleRightBtn(false);
            MyDialogForADsFragment dialogFragment = new MyDialogForADsFragment(contentList);

            MyDialogForADsFragment.showDialog(getFragmentManager(), dialogFragment,
                    new MyDialogForADsFragment.MyDialogCallBack() {

                        @Override
                        public void onDialogOK(Record record) {
                            // A confirmed ad navigates by its Action and ActionID fields.
                            MyDialogForADsFragment.adTo(getFragment(), record.getField("Action"),
                                    record.getField("ActionID"));
                        }

                        @Override
                        public void onDismiss() {
                            showTitleRightBtn(true);
                        }
                    });
        }
    }

    @Override
    public void onPause() {
        // Stores the current vertical scroll, as a string, under _OffsetY in the bundle cache
        // before the base class pauses.
        bundle.setCacheData("_OffsetY", "" + myScrollView.getScrollY());
        super.onPause();
    }

    protected void titleOnDoubleClick() {
        // Double-tapping the title reloads buttons and ads with a progress dialog, then the
        // category messages. The button grid itself stays as first built, because refreshBaseViews
        // returns early once an adapter exists.
        loadData(true);
    }

    protected void titleRightOnClick() {
        showAdsView();
    }

    /**
     * Builds the fixed view tree once; the viewPager null check stops a second call from adding
     * duplicate children to layoutRoot. Children go in this order: pager, dot row, dynamic group
     * header, message container, the work-count group with its period tabs, then one panel per
     * work type.
     */
    private void initViews() {
        if (viewPager == null) {
            viewPager = new ViewPager(context);
            // Pager and dots start hidden. refreshBaseViews shows them only when buttons exist.
            viewPager.setVisibility(View.GONE);
            viewPager.setPadding(0, 0, 0, 0);

            layoutDot = new LinearLayout(context);
            layoutDot.setOrientation(LinearLayout.HORIZONTAL);
            layoutDot.setVisibility(View.GONE);
            layoutDot.setGravity(Gravity.CENTER);
            layoutDot.setPadding(0, padding2, padding2, padding2);

            groupDynamic = new MyGroupView(context);
            groupDynamic.setTitleStr("动态");
            groupDynamic.setVisibility(View.GONE);

            LinearLayout.LayoutParams layoutParams = ResourceUtils.LayoutParams.newLinearLayout_MW();
            layoutParams.bottomMargin = padding8;
            layoutRoot.addView(viewPager, layoutParams);
            // -1 is MATCH_PARENT, so the dot row spans the width at a fixed height of padding16.
            layoutRoot.addView(layoutDot, ResourceUtils.LayoutParams.newLinearLayout(-1, padding16));
            layoutRoot.addView(groupDynamic);

            layoutConent = new LinearLayout(context);
            layoutConent.setOrientation(LinearLayout.VERTICAL);

            layoutRoot.addView(layoutConent, ResourceUtils.LayoutParams.newLinearLayout_MW());

            HorizontalScrollView horizontalScrollView = new HorizontalScrollView(context);
            horizontalScrollView.setHorizontalScrollBarEnabled(false);

            layoutReportDimensions = new LinearLayout(context);
            // The tabs must exist before selectReportDimension, which reads them by child index.
            // With position 0 it un-highlights and then highlights the same first tab.
            curReportDimensionPos = 0;
            initReportDimensionViews();
            selectReportDimension(curReportDimensionPos);

            horizontalScrollView.addView(layoutReportDimensions,
                    ResourceUtils.LayoutParams.newLinearLayout_WM());
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setGravity(Gravity.RIGHT);
            linearLayout.addView(horizontalScrollView, ResourceUtils.LayoutParams.newLinearLayout_WM());

            groupWorkCounts = new MyGroupView(context);
            groupWorkCounts.setTitleStr("工作量化");
            // The period tabs sit inside the group header, right-aligned in a horizontal scroller,
            // so the seven tabs can scroll on narrow screens.
            groupWorkCounts.addView(linearLayout, ResourceUtils.LayoutParams.newLinearLayout(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1));
            // INVISIBLE, unlike GONE, keeps the group's space in the layout. refreshWorkCountViews
            // makes it visible once any panel has data.
            groupWorkCounts.setVisibility(View.INVISIBLE);

            layoutRoot.addView(groupWorkCounts);

            LinearLayout.LayoutParams lp2 = ResourceUtils.LayoutParams.newLinearLayout(
                    LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtils.Dimen.line);
            LinearLayout.LayoutParams lpSep = ResourceUtils.LayoutParams.newLinearLayout(
                    LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtils.Dimen.lineSep);
            lp2.leftMargin = padding8;
            // Each work-type panel is built empty and hidden, with children in the fixed order
            // title, line, cell container, separator. refreshWorkCountViews relies on this order
            // to find the container at index 2.
            for (int i = 0, row = WorkTypeValues.length; i < row; i++) {
                LinearLayout linear = new LinearLayout(context);
                linear.setOrientation(LinearLayout.VERTICAL);
                workCountViews.put(WorkTypeValues[i], linear);
                // The listener carries the work type as its tag. A tap on the title opens that
                // type's report with a null record, which toWorkReport turns into key ALL.
                addWorkTypeTitle(linear, WorkTypeNames[i], new MyUtils.OnClickListener(WorkTypeValues[i]) {

                    @Override
                    public void onClick(View v) {
                        toWorkReport((String) getTag(), null);
                    }
                });
                addLineView(linear, lp2);
                LinearLayout linearLayout2 = new LinearLayout(context);
                linearLayout2.setOrientation(LinearLayout.VERTICAL);
                linear.addView(linearLayout2);
                addLineSepView(linear, lpSep);
                linear.setVisibility(View.GONE);
                layoutRoot.addView(linear);
            }
        }
    }

    /**
     * Lays out count records in rows of _WorkTypeARowSize cells inside mainLin, separating rows
     * with a divider row and cells with short vertical lines. With 6 records, cells 0 to 3 fill
     * row one with three separators and a divider row follows. Cells 4 and 5 go into row two with
     * one separator, then the padding loop adds a separator and two empty cells, so every row has
     * four equal-weight cells.
     */
    public static final void addWorkTypeContent(LinearLayout mainLin,
                                                List<Record> contentList, MyUtils.OnClickListener clickListener) {
        // Clearing first lets the same panel be refilled when new counts arrive.
        mainLin.removeAllViews();
        Context context = mainLin.getContext();
        LinearLayout inrBody = new LinearLayout(context);
        inrBody.setGravity(Gravity.CENTER_VERTICAL);
        mainLin.addView(inrBody);
        LinearLayout.LayoutParams itemLP = ResourceUtils.LayoutParams.newLinearLayout(0,
                -2, 1);
        LinearLayout.LayoutParams lpLine = ResourceUtils.LayoutParams.newLinearLayout(0,
                ResourceUtils.Dimen.line, 1);
        // Divider lines between rows are inset by padding16 on both sides.
        lpLine.rightMargin = lpLine.leftMargin = padding16;
        LinearLayout.LayoutParams lpLineSep = ResourceUtils.LayoutParams.newLinearLayout(
                ResourceUtils.Dimen.line, padding32);
        int countInner = 0;
        for (int i = 0, row = contentList.size(); i < row; i++) {
            // Reaching the row size starts a new row: first a divider row of four lines, then a
            // fresh row container, then the counter resets, so a row's first cell gets no vertical
            // separator.
            if (countInner == _WorkTypeARowSize) {
                LinearLayout inrLineSign = new LinearLayout(context);
                for (int kk = 0; kk < _WorkTypeARowSize; kk++) {
                    addLineView(inrLineSign, lpLine);
                }
                mainLin.addView(inrLineSign);
                inrBody = new LinearLayout(context);
                inrBody.setGravity(Gravity.CENTER_VERTICAL);
                mainLin.addView(inrBody);
                countInner = 0;
            } else if (countInner > 0) {
                addLineView(inrBody, lpLineSep);
            }
            Record record = contentList.get(i);
            LinearLayout mainItmContent = new LinearLayout(context);
            mainItmContent.setOrientation(LinearLayout.VERTICAL);
            mainItmContent.setGravity(Gravity.CENTER);
            mainItmContent.setPadding(padding8, padding16, padding8,
                    padding16);
            TextView txtView = new TextView(context);
            // The upper text shows CountDisplay and the lower shows CountDesc, both single-line in
            // the shared colour and size.
            txtView.setText(record.getField("CountDisplay"));
            txtView.setGravity(Gravity.CENTER);
            txtView.setSingleLine(true);

            txtView.setTextColor(_WorkTypeTextColor);
            txtView.setTextSize(workTypeTextSize);
            TextView txtViewTitle = new TextView(context);
            txtViewTitle.setText(record.getField("CountDesc"));
            txtViewTitle.setGravity(Gravity.CENTER);
            txtViewTitle.setSingleLine(true);
            txtViewTitle.setTextColor(_WorkTypeTextColor);
            txtViewTitle.setTextSize(workTypeTextSize);
            mainItmContent.addView(txtView);
            mainItmContent.addView(txtViewTitle);
            // The record is stored as the tag so the click listener can read Count and Key from
            // the tapped cell.
            mainItmContent.setTag(record);
            mainItmContent.setOnClickListener(clickListener);
            inrBody.addView(mainItmContent, itemLP);
            countInner++;
        }
        // pad the last row with empty cells
        for (int j = countInner; j < _WorkTypeARowSize; j++) {
            // Adds a separator before the first filler cell unless the row already holds three
            // real cells. Two real cells give cell, line, cell, line, empty, empty, and an empty
            // list gives a separator followed by four empty cells.
            if (j == countInner && countInner + 1 != _WorkTypeARowSize) {
                addLineView(inrBody, lpLineSep);
            }
            LinearLayout mainItmContent = new LinearLayout(context);
            inrBody.addView(mainItmContent, itemLP);
        }
    }

    /**
     * Appends a clickable title row to linear: a coloured marker bar, the title text filling the
     * remaining width, and an arrow image. The three LayoutParams are static and shared by every
     * title row, so changing one of them changes all titles.
     */
    public static final void addWorkTypeTitle(LinearLayout linear,
                                              String typeTitle, MyUtils.OnClickListener clickListener) {
        LinearLayout inrHead = new LinearLayout(linear.getContext());
        inrHead.setGravity(Gravity.CENTER_VERTICAL);

        ImageView imgSign = new ImageView(linear.getContext());
        imgSign.setBackgroundColor(Colors.bgTitle);
        TextView txtView = new TextView(linear.getContext());
        txtView.setText(typeTitle);
        inrHead.setMinimumHeight(padding40);
        txtView.setTextColor(Colors.textDefault);
        txtView.setTextSize(workTypeTextSize);
        ImageView imgTo = new ImageView(linear.getContext());
        imgTo.setPadding(workTypeTitlePadding, workTypeTitlePadding,
                workTypeTitlePadding, workTypeTitlePadding);
        imgTo.setImageResource(R.drawable.arrow_to);
        inrHead.addView(imgSign, splitLayoutParams);
        inrHead.addView(txtView, titleLayoutParams);
        inrHead.addView(imgTo, arrowLayoutParams);
        // This gravity replaces the CENTER_VERTICAL set when the row was created.
        inrHead.setGravity(Gravity.CENTER);
        inrHead.setOnClickListener(clickListener);
        linear.addView(inrHead, layoutParamsMW);
    }

    /**
     * Creates one tab per ReportDimension entry, tagged with its index. All tabs share one
     * listener and start in the unselected style.
     */
    private void initReportDimensionViews() {
        LinearLayout linear = layoutReportDimensions;
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tapped tab is highlighted first. The last tab opens the custom-date screen
                // with ReportDimensionRecord instead of loading. Any other tab reloads every work
                // count for that period without a progress dialog, so failures stay silent.
                int nextPost = (Integer) v.getTag();
                selectReportDimension(nextPost);
                if (nextPost == ReportDimension.length - 1) {
                    MyStack.MyData data = _HomeUserDefinedFragment.newInstance(getFragment(),
                            ReportDimensionRecord);
                    toFragment(_HomeUserDefinedFragment.class, data);
                } else {
                    loadWorkCountAllData(false, ReportDimension[nextPost]);
                }
            }
        };
        LinearLayout.LayoutParams layoutParams = ResourceUtils.LayoutParams.newLinearLayout(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        for (int i = 0, row = ReportDimension.length; i < row; i++) {
            TextView textView = new TextView(context);
            textView.setText(ReportDimension[i]);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(workTypeTextSize);
            textView.setTextColor(selectReportDimensionColors[0]);
            textView.setOnClickListener(clickListener);
            textView.setTag(i);
            textView.setBackgroundResource(selectReportDimensionBgs[0]);
            textView.setPadding(padding8, 0, padding8, 0);
            linear.addView(textView, layoutParams);
        }
    }

    /**
     * Restyles the tab at curReportDimensionPos as unselected, stores nextPost, then styles that
     * tab as selected. Padding is set again after each background change because applying a
     * background drawable can replace a view's padding.
     */
    private void selectReportDimension(int nextPost) {
        TextView pageOld = (TextView) layoutReportDimensions
                .getChildAt(curReportDimensionPos);
        pageOld.setTextColor(selectReportDimensionColors[0]);
        pageOld.setBackgroundResource(selectReportDimensionBgs[0]);
        pageOld.setPadding(padding8, 0, padding8, 0);

        curReportDimensionPos = nextPost;
        TextView pageNew = (TextView) layoutReportDimensions
                .getChildAt(curReportDimensionPos);
        pageNew.setTextColor(selectReportDimensionColors[1]);
        pageNew.setBackgroundResource(selectReportDimensionBgs[1]);
        pageNew.setPadding(padding8, 0, padding8, 0);
    }

    private void refreshBaseViews() {
        // Builds the button pager from stored Buttons only once; later calls return here.
        if (pagerAdapter != null) {
            return;
        }

        @SuppressWarnings("unchecked")
        List<Record> contentList = (List<Record>) bundle.getResponseData("Buttons");
        if (!MyUtils.isEmpty(contentList)) {
            // Assigning the adapter inside the call sets the build-once guard as soon as the grid
            // exists.
            viewPager.setAdapter(pagerAdapter = new MyPagerAdapter(this, contentList));

            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int pos) {
                    // layoutDot's tag holds the current page index. The old dot is reset, the tag
                    // is updated, and the new dot is highlighted. The null check covers a tag that
                    // was never set.
                    Object posOld = layoutDot.getTag();
                    if (posOld != null) {
                        int pageOld = (Integer) posOld;
                        ((ImageView) layoutDot.getChildAt(pageOld)).setImageResource(_dots[0]);
                    }
                    layoutDot.setTag(pos);
                    Object mytag = layoutDot.getTag();
                    if (mytag != null) {
                        int page = (Integer) mytag;
                        ((ImageView) layoutDot.getChildAt(page)).setImageResource(_dots[1]);
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // Adds one dot per page. The first dot is highlighted and recorded in the tag as the
            // current page.
            layoutDot.removeAllViews();
            for (int i = 0, row = pagerAdapter.getCount(); i < row; i++) {
                ImageView dot = new ImageView(context);
                dot.setImageResource(_dots[0]);
                dot.setPadding(padding4, 0, padding4, 0);
                layoutDot.addView(dot);
            }
            ((ImageView) layoutDot.getChildAt(0)).setImageResource(_dots[1]);
            layoutDot.setTag(0);
            // More than four buttons needs two rows, so the pager height is doubled. For example,
            // 10 buttons give two pages, each two rows high, while 3 buttons give one row.
            if (pagerAdapter.getListCount() > MyPagerAdapter.default_col) {
                viewPager.getLayoutParams().height = MyPagerAdapter.row_height
                        + MyPagerAdapter.row_height;
            } else {
                viewPager.getLayoutParams().height = MyPagerAdapter.row_height;
            }
            // Re-setting the same params object makes the height change take effect.
            viewPager.setLayoutParams(viewPager.getLayoutParams());
            viewPager.setVisibility(View.VISIBLE);
            // Dots are shown only when there is more than one page.
            if (pagerAdapter.getCount() > 1) {
                layoutDot.setVisibility(View.VISIBLE);
            } else {
                layoutDot.setVisibility(View.GONE);
            }
        } else {
            viewPager.setVisibility(View.GONE);
            layoutDot.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the CategoryMessages list. Existing rows are refreshed in place, and only missing rows
     * are inflated and appended, each followed by a divider line.
     */
    private void refreshCategoryMessages() {
        @SuppressWarnings("unchecked")
        List<Record> contentList = (List<Record>) bundle.getResponseData("CategoryMessages");
        if (MyUtils.isEmpty(contentList)) {
            groupDynamic.setVisibility(View.GONE);
            layoutConent.setVisibility(View.GONE);
        } else {
            LayoutInflater inflater = getLayoutInflater();
            LinearLayout.LayoutParams contentLayoutParams = ResourceUtils.LayoutParams.newLinearLayout_MW();
            LinearLayout.LayoutParams lineLayoutParams = ResourceUtils.LayoutParams.newLinearLayout(
                    LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtils.Dimen.line);
            for (int i = 0, row = contentList.size(); i < row; i++) {

                // Rows and lines alternate, so message i's row is at child index 2*i. An index
                // below the child count means that row already exists.
                if (i * 2 < layoutConent.getChildCount()) {
                    View child = layoutConent.getChildAt(i * 2);
                    refreshItemView(context, i, child, contentList.get(i));
                } else {
                    // New rows go through getItemView and then refreshItemView, just like reused
                    // ones, so every row gets its holder and its data the same way.
                    View childView = getItemView(context, i, inflater,
                            contentList.get(i));
                    refreshItemView(context, i, childView, contentList.get(i));
                    layoutConent.addView(childView, contentLayoutParams);

                    View lineView = inflater.inflate(R.layout._line, null);
                    layoutConent.addView(lineView, lineLayoutParams);
                }
            }
            groupDynamic.setVisibility(View.VISIBLE);
            layoutConent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True only when every work type, CallCenter included, has a non-empty stored list; one empty
     * or absent list makes it false.
     */
    private boolean isLoadedAllWorkCount() {
        for (int i = 0, row = WorkTypeValues.length; i < row; i++) {
            List<Record> contentList = (List<Record>) bundle.getResponseData(WorkTypeValues[i]);
            if (MyUtils.isEmpty(contentList)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Fills and shows one work type's panel from stored data, or hides it when the list is empty.
     */
    private void refreshWorkCountViews(String workType) {
        List<Record> contentList = (List<Record>) bundle.getResponseData(workType);
        LinearLayout linear = workCountViews.get(workType);
        if (MyUtils.isEmpty(contentList)) {
            linear.setVisibility(View.GONE);
        } else {
            MyUtils.OnClickListener clickListener = new MyUtils.OnClickListener(workType) {

                @Override
                public void onClick(View v) {
                    Record record = (Record) v.getTag();
                    // A cell opens its report only when its Count parses to more than zero; a zero
                    // count does nothing.
                    if (NumberUtils.parseToInt(record.getField("Count")) > 0) {
                        toWorkReport((String) getTag(), record);
                    }
                }
            };
            // Child 2 is the cell container created for this panel in initViews.
            addWorkTypeContent((LinearLayout) linear.getChildAt(2), contentList,
                    clickListener);

            // The group header shows as soon as any single panel has data.
            if (!groupWorkCounts.isShown()) {
                groupWorkCounts.setVisibility(View.VISIBLE);
            }
            linear.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the report address from the web page root, with URL-encoded WorkType, key and
     * ReportDimension. For the custom period it also appends DateFrom and DateTo from
     * ReportDimensionRecord. For example, type Customer with key ALL gives
     * .../Report/frmMobileHomePage.aspx?WorkType=Customer&key=ALL&ReportDimension= followed by the
     * encoded period name.
     */
    private String getHomePageReportUrl(String workType, String key) {
        String url = WebClient.getUrlPageRoot() + "/Report/frmMobileHomePage.aspx";

        try {
            String reportDimension = ReportDimension[curReportDimensionPos];
            url += ("?WorkType=" + URLEncoder.encode(workType, "UTF-8"));
            url += ("&key=" + URLEncoder.encode(key, "UTF-8"));
            url += ("&ReportDimension=" + URLEncoder.encode(reportDimension, "UTF-8"));
            if (ReportDimension[ReportDimension.length - 1]
                    .equals(reportDimension)) {
                url += ("&DateFrom=" + URLEncoder.encode(
                        ReportDimensionRecord.getFieldNotEmpty("DateFrom"), "UTF-8"));
                url += ("&DateTo=" + URLEncoder.encode(
                        ReportDimensionRecord.getFieldNotEmpty("DateTo"), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run; whatever URL was built so far is returned.
            e.printStackTrace();
        }
        return url;
    }

    private void toWorkReport(String workType, Record record) {
        // A null record means the panel title was tapped and the report covers all keys. Otherwise
        // the tapped cell's Key selects one measure, and the report opens in WebBrowserFragment.
        String key = (record == null ? "ALL" : record.getField("Key"));

        Record webRecord = WebBrowserFragment.newDataRecord("", getHomePageReportUrl(workType, key),
                null);
        toFragment(WebBrowserFragment.class, WebBrowserFragment
                .newInstance(getFragment(), 0, webRecord));

    }

    public void onEnterAnimationEnd() {
        // The first entry with no stored buttons does the full home load, which chains on to the
        // message counts. Later entries only refresh the message counts. Work counts are requested
        // for the current period whenever any of the three lists is missing.
        super.onEnterAnimationEnd();
        if (bundle.getResponseData("Buttons") == null) {
            loadData(false);
        } else {
            loadWorkListCount();
        }
        if (!isLoadedAllWorkCount()) {
            loadWorkCountAllData(false, ReportDimension[curReportDimensionPos]);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Handles a scan stored by onActivityResult once the fragment is running again, then
        // clears it so it is not handled twice.
        if (!MyUtils.isEmpty(_resultStr)) {
            toHandleQRCode(_resultStr);
            _resultStr = null;
        }
    }

    protected void titleLeftOnClick() {
        // Request code 500 is the one onActivityResult checks to pick up the scan result.
        QRCodeAct.toMe(getActivity(), "NONE", 500, null);
    }

    /**
     * Loads buttons and ads. Any running main task is removed first, so only the latest response
     * updates the screen.
     */
    private void loadData(final boolean showProgress) {
        removeTask(task);
        task = new MyAsyncTask(context) {
            @Override
            public void onPostExecute(WebResult webResult) {
                // On success the lists are stored before the refresh methods run, because they
                // read only from the bundle. Failures are reported through handleException.
                if (webResult.isSuccess()) {
                    bundle.setResponseData("Buttons", webResult.getContent().getRecords("Buttons"));
                    bundle.setResponseData("ADs", webResult.getContent().getRecords("ADs"));
                    refreshBaseViews();
                    if (isFirstToShow) {
                        showAdsView();
                    }
                    // The message counts are requested only after a successful home load.
                    loadWorkListCount();
                } else {
                    webResult.handleException(context);
                }
            }

            @Override
            public WebResult doInBackground(Void... params) {
                return App.webClient.AppHomePage_HomePage(task);
            }
        };
        // Only the title double-tap passes true, so entry loads run without a dialog.
        if (showProgress)
            task.setProgressDialog("正在加载数据！");
        task.execute();
    }

    /**
     * Requests the category messages with their badge numbers and stores them under
     * CategoryMessages. It then redraws the rows and sets the first tab's unread badge to their
     * total. Failures are always reported.
     */
    private void loadWorkListCount() {
        task = new MyAsyncTask(context) {
            @Override
            public void onPostExecute(WebResult webResult) {
                if (webResult.isSuccess()) {
                    bundle.setResponseData("CategoryMessages", webResult.getContentList());
                    refreshCategoryMessages();
                    refreshWorkListCount(webResult.getContentList());
                } else {
                    webResult.handleException(context);
                }
            }

            @Override
            public WebResult doInBackground(Void... params) {
                Record record = new Record();
                // Sends an empty record, so the request carries no extra parameters.
                return App.webClient.Common(this, "AppHomePage/GetDynamicCount", record);
            }
        };
        task.execute();
    }

    /**
     * Requests counts for each work type with the given period. CallCenter is requested only when
     * the login flag FlagOpenWashCenter is set; otherwise its panel is left as it is.
     */
    private void loadWorkCountAllData(boolean showProgress, String ReportDimension) {
        if (App.loginRecord.isYes("FlagOpenWashCenter")) {
            loadWorkCountData(showProgress, WorkTypeValues[0], ReportDimension);
        }
        loadWorkCountData(showProgress, WorkTypeValues[1], ReportDimension);
        loadWorkCountData(showProgress, WorkTypeValues[2], ReportDimension);
    }

    private void loadWorkCountData(final boolean showProgress, final String vWorkType,
                                   final String vReportDimension) {
        // Replaces any pending request for the same type, so switching periods quickly leaves only
        // the last request for each type running.
        removeTask(taskForWorkCounts.get(vWorkType));
        MyAsyncTask taskTemp = new MyAsyncTask(context) {
            @Override
            public void onPostExecute(WebResult webResult) {
                // Dropping the map entry on completion means the next request for this type finds
                // nothing to remove.
                taskForWorkCounts.remove(vWorkType);
                if (webResult.isSuccess()) {
                    bundle.setResponseData(vWorkType, webResult.getContentList());
                    refreshWorkCountViews(vWorkType);
                } else if (showProgress) {
                    webResult.handleException(context);
                }
            }

            @Override
            public WebResult doInBackground(Void... params) {
                String DateFrom = "";
                String DateTo = "";
                // Dates are sent only for the custom period. Other periods send empty strings and
                // are identified by the period name alone.
                if (ReportDimension[ReportDimension.length - 1].equals(vReportDimension)) {
                    DateFrom = ReportDimensionRecord.getField("DateFrom");
                    DateTo = ReportDimensionRecord.getField("DateTo");
                }
                return App.webClient.ReportOfMy_HomePageWorkCount(task, vWorkType,
                        vReportDimension, DateFrom, DateTo);
            }
        };
        taskForWorkCounts.put(vWorkType, taskTemp);
        taskTemp.execute();

    }

    /**
     * Pages the function buttons in grids of default_row by default_col cells. Each page view is
     * built once and kept in pageViews for reuse.
     */
    public static class MyPagerAdapter extends PagerAdapter {
        /**
         * Pixel height of one button row. HomeFragment also uses it to size the pager.
         */
        public static int row_height = ResourceUtils.dpToPixel(72);
        public static int row_margin = ResourceUtils.dpToPixel(8);
        public static final int default_row = 2;
        public static final int default_col = 4;
        /**
         * Eight buttons per page.
         */
        public static final int default_pagesize = default_row * default_col;
        private Context context;
        private HomeFragment fragment;
        private int count;// 页数
        private List<Record> list;// 按键列表
        private HashMap<Integer, View> pageViews;
        private LinearLayout.LayoutParams itemRowLayoutParams, itemLayoutParams,
                itemImgLayoutParams, itemTextLayoutParams;
        private int textSize = 11;
        private int imageSize = ResourceUtils.dpToPixel(48);

        public MyPagerAdapter(HomeFragment fragment, List<Record> contentList) {
            this.fragment = fragment;
            context = fragment.context;
            list = contentList;
            // Rounds up when dividing into pages. 10 buttons give 10/8 = 1, plus 1 for the
            // remainder, so 2 pages, while 16 give exactly 2. refreshBaseViews creates the adapter
            // only for a non-empty list.
            count = list.size() / default_pagesize
                    + (list.size() % default_pagesize == 0 ? 0 : 1);
            pageViews = new HashMap<Integer, View>();
            itemRowLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, row_height);
            itemLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            itemLayoutParams.weight = 1f;
            itemImgLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Weight 1 lets the icon take the column's leftover height above the title text.
            itemImgLayoutParams.weight = 1f;
            itemTextLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            itemTextLayoutParams.topMargin = padding4;
        }

        private void addTest(List<Record> list) {
            if ("Test".equals(list.get(list.size() - 1).getField("Key"))) {
                Record record = new Record();
                record.setField("ImgName", "");
                record.setField("Key", "Test");
                record.setField("Title", "测试");
                list.add(record);
            }
        }

        /**
         * Number of buttons, unlike getCount, which returns the number of pages.
         */
        public int getListCount() {
            return list.size();
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Detaches the page from the pager but keeps it in pageViews, so instantiateItem can add
         * the same view back later.
         */
        @Override
        public void destroyItem(View view, int position, Object object) {
            if (pageViews.get(position) != null) {
                ((ViewPager) view).removeView(pageViews.get(position));
            }
        }

        /**
         * Records with FlagUrl open their Url in the in-app browser with request code 1001 and
         * their NavigateBarColor. All others are dispatched by Key, and an unknown Key shows a
         * toast instead of navigating.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Record record = (Record) v.getTag();
                if (record.isYes("FlagUrl")) {
                    Record webRecord = WebBrowserFragment.newDataRecord("", record.getField("Url"),
                            null);
                    MyStack.MyData data = WebBrowserFragment.newInstance(fragment,
                            1001, webRecord);
                    WebBrowserFragment.setNavigateBarColor(data,
                            record.getField("NavigateBarColor"));
                    toClass(record, WebBrowserFragment.class, data);
                    return;
                }
                String key = record.getField("Key");
                if ("CustomerNew".equals(key)) {
                    MyStack.MyData data = CustomerEditFragment.newInstance(fragment, true, null);
                    toClass(record, CustomerEditFragment.class, data);
                } else if ("CustomerPublic".equals(key)) {
                    MyStack.MyData data = CustomerListFragment.newInstance(fragment, false);
                    toClass(record, CustomerListFragment.class, data);
                }  else if ("CustomerFollow".equals(key)) {
                    MyStack.MyData data = CustomerFollowListFragment.newInstance(fragment);
                    toClass(record, CustomerFollowListFragment.class, data);
                } else if ("CustomerLook".equals(key)) {
                    MyStack.MyData data = CustomerLookListFragment.newInstance(fragment);
                    toClass(record, CustomerLookListFragment.class, data);
                } else if ("CustomerReferral".equals(key)) {
                    MyStack.MyData data = CustomerReferralListFragment.newInstance(fragment);
                    toClass(record, CustomerReferralListFragment.class, data);
                }  else if ("CustomerReferralConfirm".equals(key)) {
                    MyStack.MyData data = CustomerReferralConfirmListFragment.newInstance(fragment);
                    toClass(record, CustomerReferralConfirmListFragment.class, data);
                }  else if ("StorgageCalc".equals(key)) {
                    MyStack.MyData data = MortgageCalculatorFragment.newInstanceData(fragment, 0, null);
                    toClass(record, MortgageCalculatorFragment.class, data);
                } else if ("CallTask".equals(key)) {
                    MyStack.MyData data = CallTaskListFragment.newInstance(fragment);
                    toClass(record, CallTaskListFragment.class, data);
                } else if ("SetTelSupplier".equals(key)) {
                    MyStack.MyData data = MySetTelSupplierFragment.newInstance(fragment, 0);
                    toClass(record, MySetTelSupplierFragment.class, data);
                } else if ("PropertyNew".equals(key)) {
                    MyStack.MyData data = PropertyEditStep1Fragment.newInstance(fragment);
                    toClass(record, PropertyEditStep1Fragment.class, data);
                } else if ("PropertyPotential".equals(key)) {
                    MyStack.MyData data = PropertyListFragment.newInstance(fragment, "0");
                    toClass(record, PropertyListFragment.class, data);
                } else if ("CustomerTran".equals(key)) {
                    MyStack.MyData data = CustomerTranFragment.newInstance(fragment, true);
                    toClass(record, CustomerTranFragment.class, data);
                } else if ("PropertyFollowList".equals(key)) {
                    MyStack.MyData data = PropertyFollowListFragment.newInstance(fragment);
                    toClass(record, PropertyFollowListFragment.class, data);
                } else if ("AD".equals(key)) {
                    MyStack.MyData data = ADManagerListFragment.newInstance(fragment);
                    toClass(record, ADManagerListFragment.class, data);
                } else if ("EmpMgr".equals(key)) {
                    MyStack.MyData data = EmployeeListFragment.newInstance(fragment);
                    toClass(record, EmployeeListFragment.class, data);
                } else if ("DeviceAuth".equals(key)) {
                    MyStack.MyData data = EmployeeDeviceListFragment.newInstance(fragment);
                    toClass(record, EmployeeDeviceListFragment.class, data);
                } else if ("WorkSummary".equals(key)) {
                    MyStack.MyData data = WorkSummaryListFragment.newInstance(fragment);
                    toClass(record, WorkSummaryListFragment.class, data);
                } else if ("PropertyTran".equals(key)) {
                    MyStack.MyData data = PropertyTranFragment.newInstance(fragment, "Tran");
                    toClass(record, PropertyTranFragment.class, data);
                } else if ("EstateMgr".equals(key)) {
                    MyStack.MyData data = EstateListFragment.newInstance(fragment);
                    toClass(record, EstateListFragment.class, data);
                }else if ("Test".equals(key)) {
                    MyStack.MyData data = CommonListFragment.newInstance(fragment);
                    toClass(record, CommonListFragment.class, data);
                } else {
                    DialogUtils.showToast(context, "亲，还没实现哦~~");
                }
            }
        };

        @Override
        public Object instantiateItem(View container, int position) {
            // Returns the cached page if there is one; otherwise builds the page's slice of list,
            // indices position*8 up to position*8+8, in rows of four.
            View view = pageViews.get(position);
            if (view == null) {
                LinearLayout rootLayout = new LinearLayout(context);
                view = rootLayout;
                rootLayout.setOrientation(LinearLayout.VERTICAL);
                // Indices past the end of the list produce empty columns, so the last page keeps
                // equal column widths. For example, the second page of 10 buttons holds 2 buttons
                // and 6 blanks.
                int start = position * default_pagesize;
                int end = start + default_pagesize;
                LinearLayout rowLayout = null;
                int col = 0;
                Record record;
                for (int i = start; i < end; i++) {
                    if (i < list.size()) {
                        record = list.get(i);
                    } else {
                        record = null;
                    }
                    // A new row starts whenever col wraps back to 0, that is every default_col
                    // columns.
                    if (col == 0) {
                        rowLayout = new LinearLayout(context);
                        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                        rowLayout.setPadding(0, row_margin, 0, 0);
                        rootLayout.addView(rowLayout, itemRowLayoutParams);
                    }
                    LinearLayout colLayout = new LinearLayout(context);
                    colLayout.setOrientation(LinearLayout.VERTICAL);
                    colLayout.setGravity(Gravity.CENTER);
                    if (record != null) {
                        ImageView imgView = new ImageView(context);
                        // A record without imageUrl uses its mapped local icon. With one, the
                        // image is downloaded at imageSize square, and the mapped icon is also
                        // passed to the loader.
                        if (record.isEmpty("imageUrl")) {
                            imgView.setImageResource(getResouceFuncInMap(record.getField("ImgName")));
                        } else {
                            String imageUrl = record.getFieldNotEmpty("imageUrl");
                            ImageDownLoader.loadImageWithPicasso(imgView,
                                    imageUrl, 0, getResouceFuncInMap(record.getField("ImgName")),
                                    imageSize, imageSize, null);
                        }
                        colLayout.addView(imgView, itemImgLayoutParams);

                        TextView textView = new TextView(context);
                        textView.setText(record.getField("Title"));
                        textView.setTextSize(textSize);
                        textView.setTextColor(Colors.bgTitle);
                        colLayout.addView(textView, itemTextLayoutParams);
                        // Only filled columns get a record tag and the click listener, so blank
                        // columns do nothing when tapped.
                        colLayout.setTag(record);
                        colLayout.setOnClickListener(clickListener);
                    }
                    rowLayout.addView(colLayout, itemLayoutParams);
                    if (++col == default_col) {
                        col = 0;
                    }
                }
            }
            ((ViewPager) container).addView(view);
            return view;
        }

        /**
         * Passes the record's FlagHiddenTab choice into the navigation data, then opens the target
         * through the owning fragment.
         */
        private void toClass(Record record, Class<? extends MainFragment> toClass, MyStack.MyData data) {
            MainFragment.setIsHiddenTabLayout(data, record.isYes("FlagHiddenTab"));
            fragment.toFragment(toClass, data);
        }

    }

    /**
     * Inflates one category message row and caches its child views in a MyHolder set as the view's
     * tag. refreshItemView fills that holder, and the shared itemClickListener reads it.
     */
    public View getItemView(Context context, int position, LayoutInflater inflater, Record record) {
        MyHolder holder = new MyHolder();
        View rootView = inflater.inflate(R.layout.item_home, null);

        holder.header = (ImageView) rootView.findViewById(R.id.inner_header);
        holder.imgNew = (TextView) rootView.findViewById(R.id.inner_text_new);
        holder.title = (TextView) rootView.findViewById(R.id.inner_title);
        holder.content = (TextView) rootView.findViewById(R.id.inner_content);
        holder.time = (TextView) rootView.findViewById(R.id.inner_time);

        rootView.setTag(holder);
        rootView.setOnClickListener(itemClickListener);

        return rootView;
    }

    /**
     * Dispatches a tapped message row by its record's Key, so the holder must already carry data
     * from refreshItemView. OfficialNews opens its Url with its UrlParm in the browser; keys not
     * listed do nothing.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            MyHolder holder = (MyHolder) v.getTag();
            String key = holder.data.getField("Key");
            if("WorkList".equals(key)){
                MyStack.MyData action = WorkflowListFragment.newInstance(getFragment());
                toFragment(WorkflowListFragment.class, action);
            }else if("FollowAlert".equals(key)){
                MyStack.MyData action2 = FollowAlertMessageListFragment.newInstance(getFragment());
                toFragment(FollowAlertMessageListFragment.class, action2);
            }else if("SystemMsg".equals(key)){
                MyStack.MyData action3 = SystemMessageListFragment.newInstance(getFragment());
                toFragment(SystemMessageListFragment.class, action3);
            }else if("News".equals(key)){
                MyStack.MyData action4 = NewsListFragment.newInstance(getFragment());
                toFragment(NewsListFragment.class, action4);
            }else if("RealLookTrust".equals(key)){
                MyStack.MyData action4 = RealLookApplyListFragment.newInstance(getFragment());
                toFragment(RealLookApplyListFragment.class, action4);
            }else if("OfficialNews".equals(key)){
                Record record = WebBrowserFragment.newDataRecord("", holder.data.getFieldNotEmpty("Url"), null);
                record.setField("UrlParm", holder.data.getFieldNotEmpty("UrlParm"));
                record.setField("_params_can_share_current", "1");// 指定此URL可分享
                MyStack.MyData data = WebBrowserFragment.newInstance(getFragment(), 1001, record);
                toFragment(WebBrowserFragment.class, data);
            }else if("MyApply".equals(key)){
                MyStack.MyData action5 = WorkflowListForMyselfFragment.newInstance(getFragment());
                toFragment(WorkflowListForMyselfFragment.class, action5);
            }
        }
    };

    /**
     * Per-row cache of child views plus the record currently shown, which lets a click find what
     * was tapped.
     */
    private class MyHolder {
        ImageView header;
        TextView imgNew;
        TextView title;
        TextView content;
        TextView time;
        Record data;
    }

    /**
     * Binds a record to a row: icon from ImgName, badge from BadgeNumber, then title, description
     * and time.
     */
    public View refreshItemView(Context context, int position, View view, Record record) {
        MyHolder holder = (MyHolder) view.getTag();
        holder.data = record;

        holder.header.setImageResource(getResouceItemInMap(record
                .getField("ImgName")));
        // Badge rules: a count of zero or less hides the badge, 1 to 99 show the number, and
        // anything larger shows 99+. For example, 7 shows 7 and 150 shows 99+.
        int badgeNumber = NumberUtils.parseToInt(record.getField("BadgeNumber"));
        if (badgeNumber <= 0) {
            holder.imgNew.setVisibility(View.INVISIBLE);
        } else {
            if (badgeNumber > 99) {
                holder.imgNew.setText("99+");
            } else {
                holder.imgNew.setText("" + badgeNumber);
            }

            // The cast requires the badge's parent in item_home to be a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) holder.imgNew
                    .getLayoutParams();
            layoutParams.rightMargin = 0;

            holder.imgNew.setVisibility(View.VISIBLE);
        }
        holder.title.setText(record.getField("Title"));
        holder.content.setText(record.getField("MsgDesc"));
        holder.time.setText(record.getField("LastTime"));
        return view;
    }

    @Override
    public void onDestroy() {
        removeTask(task);
        super.onDestroy();
    }

    /**
     * Sums BadgeNumber over all category messages and sets the total as the unread count of tab 0.
     * For example, badges 3, 5 and 0 give 8, and an empty list sets 0.
     */
    private static void refreshWorkListCount(List<Record> contentList) {
        if (!MyUtils.isEmpty(contentList)) {
            int badgeNumber = 0;
            for (int i = 0, row = contentList.size(); i < row; i++) {
                Record record = contentList.get(i);
                badgeNumber += NumberUtils.parseToInt(record.getField("BadgeNumber"));
            }
            setTabUnreadIcon(0, badgeNumber);
        } else {
            setTabUnreadIcon(0, 0);
        }
    }

    /**
     * Routes a scan result by whole-string pattern. ssid: text starts a scan login and opens
     * QRCodeLoginFragment with the returned ssid. An http or https address opens the browser, pid:
     * and cid: open property and customer pages with the full text, and anything else is
     * HTML-escaped and shown as a page. Because matches needs the entire string to fit, ssid:abc
     * followed by a space falls through to the plain-text case.
     */
    private void toHandleQRCode(String result) {
        if (result.matches("ssid:[^\\s]*")) {
            MyQRCode.toQRCodeScan(context, result, new MyQRCode.Callback() {

                @Override
                public void success(WebResult webResult) {
                    MyStack.MyData data = QRCodeLoginFragment.newInstance(getFragment(), 0,
                            webResult.getContent().getField("ssid"));
                    toFragment(QRCodeLoginFragment.class, data);
                }
            });
        } else if (result.matches("(http[s]?:\\/\\/([\\w.]+\\/?)\\S*)")) {
            Record record = WebBrowserFragment.newDataRecord("", result, null);
            toFragment(WebBrowserFragment.class, WebBrowserFragment.newInstance(getFragment(), 0,
                    record));
        } else if (result.matches("pid:[^\\s]*")) {
            toFragment(PropertyBrowseFragment.class,
                    PropertyBrowseFragment.newInstance(getFragment(), result));
        } else if (result.matches("cid:[^\\s]*")) {
            toFragment(CustomerBrowseFragment.class,
                    CustomerBrowseFragment.newInstance(getFragment(), result));
        } else {
            Record record = WebBrowserFragment.newDataRecordForHtml("", TextUtils.htmlEncode(result), null);
            toFragment(WebBrowserFragment.class, WebBrowserFragment.newInstance(getFragment(), 0,
                    record));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Takes only a successful scan with request code 500 and defers handling it to onResume;
        // everything else goes to the base class.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 500) {
                _resultStr = QRCodeAct._getResult(data);
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onActivityResult(int requestCode, int resultCode, HashMap<String, Object> data) {
        // Result code 1 for request 3001 reloads every work count for the current period with
        // showProgress set, so any errors are reported.
        if (resultCode == 1) {
            if (requestCode == 3001) {
                loadWorkCountAllData(true, ReportDimension[curReportDimensionPos]);
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected boolean isPermanent() {
        return true;
    }

    @Override
    public boolean isScrollViewAlignTop() {
        return true;
    }

}
