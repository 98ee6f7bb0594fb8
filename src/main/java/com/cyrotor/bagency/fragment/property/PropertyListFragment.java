/*
 * Shows a paged list of property listings fetched from the server and filtered by an availability
 * flag, optionally narrowed to one estate and trade, and lets each row open details, follow-ups,
 * contacts and many per-listing operations. The factory methods pack their arguments into a map
 * that onActivityCreated reads back into fields. getVSearchField turns those fields into search
 * conditions, which loadData sends along with the page number. Rows use a full or a simple holder,
 * chosen by a login flag, and every clickable view in them goes to one shared listener that finds
 * the row's record through the view tag. Server actions run as MyAsyncTask subclasses whose
 * post-execute step updates the row's record and refreshes the list.
 */
package com.cyrotor.bagency.fragment.property;

import android.content.Context;
import android.content.DialogInterface;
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
import com.cyrotor.bagency.buildin.MainConditionListFragment;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.JSONToRecords;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.PropertyTrustApplyFragment;
import com.cyrotor.bagency.fragment.model.CommonEditFragment;
import com.cyrotor.bagency.fragment.model.ImageDownLoader;
import com.cyrotor.bagency.fragment.model.Utility;
import com.cyrotor.bagency.wxapi.ShareUtils;
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.BitmapUtils;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * description: 房源列表
 */
public class PropertyListFragment extends MainConditionListFragment {

    /**
     * Holds the most recently started server action; each action method overwrites it, except
     * loadPropertyShareData, which keeps its task in a local variable.
     */
    private MyAsyncTask task;
    /**
     * "1" selects the live-listing mode for the title, the add button and the status-stats
     * endpoint; the value is always sent as a search condition. onActivityCreated fills it from
     * the arguments only while it is still null, so an already-set value survives later calls.
     */
    private String FlagAvailable; // 1有效盘
    /**
     * Estate name, estate id and trade are re-read from the arguments on every onActivityCreated;
     * a non-empty vEstateID switches the screen into estate-scoped mode for the title and the
     * search conditions.
     */
    private String vEstateName;
    private String vEstateID;
    private String Trade;
    //是否开启物业简洁展示模式
    private boolean isFlagMobileSimpleList;

    /**
     * General-list entry point using request code 0: only FlagAvailable is stored, so vEstateName,
     * vEstateID and Trade read back as null and the list is not narrowed to an estate.
     */
    public static MyStack.MyData newInstance(MainFragment fragment, final String FlagAvailable) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("FlagAvailable", FlagAvailable);
        return newInstanceData(fragment, 0, data);
    }

    /**
     * Estate-scoped entry point using request code 1001; all four values go into the map under the
     * same keys that onActivityCreated reads.
     */
    public static MyStack.MyData newInstance(MainFragment fragment, String FlagAvailable, String vEstateName, String vEstateID, String Trade) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("FlagAvailable", FlagAvailable);
        data.put("vEstateName", vEstateName);
        data.put("vEstateID", vEstateID);
        data.put("Trade", Trade);
        return newInstanceData(fragment, 1001, data);
    }

    /**
     * FlagAvailable is resolved before the base class runs, while the estate fields and the
     * simple-list flag are read after it. The title is set only when a view is being created.
     */
    @Override
    public void onActivityCreated(int requestCode, HashMap<String, Object> data) {
        // A value already held from an earlier call wins over the arguments; a null from both
        // sources falls back to "1".
        if (this.FlagAvailable == null)
            this.FlagAvailable = (String) data.get("FlagAvailable");
        if (this.FlagAvailable == null)
            this.FlagAvailable = "1"; // 默认
        super.onActivityCreated(requestCode, data);
        // The login flag is read here, and getItemView and refreshItemView both branch on it, so
        // holders are always cast to the type that getItemView created.
        isFlagMobileSimpleList = App.loginRecord.isYes("FlagMobileSimpleList");
        vEstateName = (String) data.get("vEstateName");
        vEstateID = (String) data.get("vEstateID");
        Trade = (String) data.get("Trade");
        if (ifCreateView()) {
            // Without an estate id, the title depends on FlagAvailable. With one, the title
            // combines estate and trade: for example, vEstateName "A" and Trade "出售" give "A -
            // 出售房源". Non-"1" general lists get a back button and no add button.
            if (MyUtils.isEmpty(vEstateID)) {
                if ("1".equals(FlagAvailable)) { // 有效盘
                    setTitle("房源列表");
                    setTitleRightBtn(R.drawable.btn_add, null);
                } else { // 潜在盘
                    setTitle("房源列表-潜在盘");
                    setTitleLeftBtn(R.drawable.btn_back);
                }
            } else {
                setTitle(vEstateName + " - " + Trade + "房源");
                setTitleLeftBtn(R.drawable.btn_back);
                setTitleRightBtn(R.drawable.btn_add, null);
            }
        }
    }

    /**
     * Shared click handler for every clickable view in both holder types. It resolves the row
     * record from the view's tag, marks it selected, then branches on the view id; any id not
     * matched, such as the row itself or the tag strip, opens the browse screen.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Record dataRecord;
            // Every view registered with this listener carries its own holder as tag, so anything
            // that is not a MyHolderSimple is cast to MyHolder.
            if (v.getTag() instanceof MyHolderSimple) {
                dataRecord = ((MyHolderSimple) v.getTag()).dataRecord;
            } else {
                dataRecord = ((MyHolder) v.getTag()).dataRecord;
            }
            // Selection is recorded before branching, so refreshItemView's highlight follows the
            // last touched row even when the click only opens a menu.
            setSelectRecord(dataRecord);

            // The follow icon acts only when FlagFollow is yes; otherwise the click does nothing
            // beyond the selection.
            if (v.getId() == R.id.inner_follow_img) {
                if (dataRecord.isYes("FlagFollow")) {
                    MyStack.MyData data = PropertyFollowEditFragment.newInstance(getFragment(), "New", dataRecord.getField("PropertyID"));
                    toFragment(PropertyFollowEditFragment.class, data);
                }
            } else if (v.getId() == R.id.inner_layout_follow) {
                // The follow area and the contact area both open the browse screen, passing a
                // different section label as the third argument.
                MyStack.MyData data = PropertyBrowseFragment.newInstance(getFragment(), dataRecord.getField("PropertyID"), "跟进信息");
                toFragment(PropertyBrowseFragment.class, data);
            } else if (v.getId() == R.id.inner_contact_img) {
                if (dataRecord.isYes("FlagNewContact")) {
                    MyStack.MyData data = PropertyNewContactApplyFragment.newInstance(getFragment(), "New", dataRecord.getField("PropertyID"));
                    toFragment(PropertyNewContactApplyFragment.class, data);
                }
            } else if (v.getId() == R.id.inner_layout_contact) {
                MyStack.MyData data = PropertyBrowseFragment.newInstance(getFragment(), dataRecord.getField("PropertyID"), "联系方式");
                toFragment(PropertyBrowseFragment.class, data);
            } else if (v.getId() == R.id.inner_title) {
                MyStack.MyData data = EstateBrowserFragment.newInstance(getFragment(), "Browse", dataRecord.getField("EstateID"));
                toFragment(EstateBrowserFragment.class, data);
            } else if (v.getId() == R.id.inner_callphone) {
                // ContactNo holds a JSON array that is parsed into a list of records before
                // dialling.
                List<Record> dataRecordSet = JSONToRecords.toRecordList(dataRecord.getField("ContactNo"));
                callTelephone(dataRecordSet);
            } else if (v.getId() == R.id.inner_menu) {
                List<ActionItem> items = new ArrayList<>();
                if (dataRecord.isYes("FlagFollow")) {
                    items.add(ActionItem.newByType(context, 3, 3));
                }
                // This entry is added only when FlagSaleOrLease is not yes and is exactly "0", so
                // an empty or missing field adds nothing; type 20 further down needs the field to
                // be yes, so at most one of the two appears.
                if (!dataRecord.isYes("FlagSaleOrLease") && "0".equals(dataRecord.getField("FlagSaleOrLease"))) {
                    items.add(ActionItem.newByType(context, 21, 21));
                }
                if (dataRecord.isYes("FlagEdit")) {
                    items.add(ActionItem.newByType(context, 5, 5));
                }
                if (dataRecord.isYes("FlagRealLook")) {
                    items.add(ActionItem.newByType(context, 16, 16));
                }
                if (dataRecord.isYes("FlagPropertyKnown")) {
                    items.add(ActionItem.newByType(context, 47, 47));
                }
                if (dataRecord.isYes("FlagKeyAdd")) {
                    items.add(ActionItem.newByType(context, 17, 17));
                }
                if (dataRecord.isYes("FlagTrustNew")) {
                    items.add(ActionItem.newByType(context, 25, 25));
                }
                if (dataRecord.isYes("FlagNewContact")) {
                    items.add(ActionItem.newByType(context, 22, 22));
                }
                if (dataRecord.isYes("FlagRecommendSet")) {
                    items.add(ActionItem.newByType(context, 23, 23));
                }
                if (dataRecord.isYes("FlagRecommendCancel")) {
                    items.add(ActionItem.newByType(context, 24, 24));
                }
                if (dataRecord.isYes("FlagRecommendByGMSet")) {
                    items.add(ActionItem.newByType(context, 42, 42));
                }
                if (dataRecord.isYes("FlagRecommendByGMCancel")) {
                    items.add(ActionItem.newByType(context, 43, 43));
                }
                // Cross-layer merge takes precedence; when a record carries both rights only type
                // 46 is offered, never 26.
                if (dataRecord.isYes("RightCrossLayerMerge")) {
                    items.add(ActionItem.newByType(context, 46, 46));
                } else if (dataRecord.isYes("RightMerge")) {
                    items.add(ActionItem.newByType(context, 26, 26));
                }
                if (dataRecord.isYes("RightStatusAdjust")) {
                    items.add(ActionItem.newByType(context, 30, 30));
                }
                if (dataRecord.isYes("FlagSaleOrLease")) {
                    items.add(ActionItem.newByType(context, 20, 20));
                }
                // 联控任务
                items.add(ActionItem.newByType(context, 35, 35));
                if (dataRecord.isYes("FlagTenantAdd")) {
                    items.add(ActionItem.newByType(context, 18, 18));
                }
                if (dataRecord.isYes("RightPR")) {
                    items.add(ActionItem.newByType(context, 38, 38));
                }
                if (dataRecord.isYes("RightPS")) {
                    items.add(ActionItem.newByType(context, 37, 37));
                }
                // FlagFavorite decides between add (28, later sent as "1") and remove (29, sent as
                // "0"); a value that is neither yes nor no offers neither.
                if (dataRecord.isNo("FlagFavorite")) {
                    items.add(ActionItem.newByType(context, 28, 28));
                } else if (dataRecord.isYes("FlagFavorite")) {
                    items.add(ActionItem.newByType(context, 29, 29));
                }
                // Requires both conditions. After success, propertyToCallTask writes "1" into
                // FlagInCallTask on the same record, so the next menu build tests that new value.
                if (dataRecord.isNo("FlagInCallTask") && dataRecord.isYes("FlagOpenWashCenter")) { // 房客源转电销任务
                    items.add(ActionItem.newByType(context, 13, 13));
                }
                if (dataRecord.isYes("RightQS")) { // 问卷调查
                    items.add(ActionItem.newByType(context, 41, 41));
                }
                if (dataRecord.isYes("RightReport")) {
                    items.add(ActionItem.newByType(context, 45, 45));
                }
                if (dataRecord.isYes("FlagSignBack")) {
                    items.add(ActionItem.newByType(context, 19, 19));
                }
                if (dataRecord.isYes("FlagPanoramaRealLook")) {
                    items.add(ActionItem.newByType(context, 44, 44));
                }
                if (dataRecord.isYes("RightPublish")) {
                    items.add(ActionItem.newByType(context, 36, 36));
                }
                if (dataRecord.isNo("FlagCTType")) {
                    items.add(ActionItem.newByType(context, 27, 27));
                }
                if (dataRecord.isYes("RightCommissionAssign")) {
                    items.add(ActionItem.newByType(context, 31, 31));
                }
                // Either share right is enough for type 1009; the sub-menu below sorts out which
                // trades can be shared.
                if (dataRecord.isYes("RightSaleShare") || dataRecord.isYes("RightRentShare")) {
                    items.add(ActionItem.newByType(context, 1009, 1009));
                }
                // Dispatches the chosen type against the same numbers used when building the list.
                // Most branches open another fragment keyed by this record's PropertyID; the rest
                // call a server action method of this class.
                showPullMenuForGrid("请选择您要执行的操作", items, new ActionItem.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(int type) {
                        if (type == 1) {
                            List<Record> dataRecordSet = JSONToRecords.toRecordList(dataRecord.getField("ContactNo"));
                            callTelephone(dataRecordSet);
                        } else if (type == 3) {
                            MyStack.MyData data = PropertyFollowEditFragment.newInstance(getFragment(), "New", dataRecord.getField("PropertyID"));
                            toFragment(PropertyFollowEditFragment.class, data);
                        } else if (type == 5) {
                            // Type 5 opens the generic edit screen in Update mode, pointing it at
                            // the detail-layout endpoint with PropertyID as the key.
                            MyStack.MyData data = CommonEditFragment.newInstance(getFragment(), "Property/ReadDetail", "Update", "PropertyID", dataRecord.getField("PropertyID"));
                            toFragment(CommonEditFragment.class, data);
                        } else if (type == 16) {
                            MyStack.MyData data = PropertyRealLookFragment.newInstance(getFragment(), true, dataRecord.getField("PropertyID"));
                            toFragment(PropertyRealLookFragment.class, data);
                        } else if (type == 44) {
                            MyStack.MyData data = PropertyRealLookFor360PicFragment.newInstance(getFragment(), true, dataRecord.getField("PropertyID"));
                            toFragment(PropertyRealLookFor360PicFragment.class, data);
                        } else if (type == 13) {
                            // Type 13 asks for confirmation first; only the positive button starts
                            // propertyToCallTask, and no negative listener is passed.
                            DialogUtils.showDialog(context, "是否转客户中心？", new DialogUtils.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    propertyToCallTask(dataRecord);
                                }
                            }, null);
                        } else if (type == 17) {
                            MyStack.MyData data = PropertyKeyEditFragment.newInstance(getFragment(), "New", dataRecord.getField("PropertyID"));
                            toFragment(PropertyKeyEditFragment.class, data);
                        } else if (type == 18) {
                            MyStack.MyData data = PropertyTenantEditFragment.newInstance(getFragment(), "New", dataRecord.getField("PropertyID"));
                            toFragment(PropertyTenantEditFragment.class, data);
                        } else if (type == 19) {
                            MyStack.MyData data = PropertySignBackEditFragment.newInstance(getFragment(), "New", dataRecord.getField("PropertyID"));
                            toFragment(PropertySignBackEditFragment.class, data);
                        } else if (type == 20) {
                            MyStack.MyData data = PropertyToNotActiveFragment.newInstance(getFragment(), "New", dataRecord.getField("PropertyID"));
                            toFragment(PropertyToNotActiveFragment.class, data);
                        } else if (type == 21) {
                            MyStack.MyData data = CommonEditFragment.newInstance(getFragment(), "Property/GetLayoutOfTranActive", "Update", "PropertyID", dataRecord.getField("PropertyID"));
                            toFragment(CommonEditFragment.class, data);
                        } else if (type == 22) {
                            MyStack.MyData data = PropertyNewContactApplyFragment.newInstance(getFragment(), "New", dataRecord.getField("PropertyID"));
                            toFragment(PropertyNewContactApplyFragment.class, data);
                        } else if (type == 23) {
                            // Types 23 and 24 call the same method with "1" and "0", and types 42
                            // and 43 do the same for the GM variant.
                            toRecommendSet(dataRecord, "1");
                        } else if (type == 24) {
                            toRecommendSet(dataRecord, "0");
                        } else if (type == 42) {
                            toRecommendGMSet(dataRecord, "1");
                        } else if (type == 43) {
                            toRecommendGMSet(dataRecord, "0");
                        } else if (type == 25) {
                            MyStack.MyData data = PropertyTrustApplyFragment.newInstance(getFragment(), "New", dataRecord.getField("PropertyID"));
                            toFragment(PropertyTrustApplyFragment.class, data);
                        } else if (type == 26) {
                            MyStack.MyData data = PropertyMergeListFragment.newInstance(getFragment(), true, dataRecord.getField("PropertyID"));
                            toFragment(PropertyMergeListFragment.class, data);
                        } else if (type == 46) {
                            MyStack.MyData data = PropertyMergeList2Fragment.newInstance(getFragment(), true, dataRecord.getField("PropertyID"));
                            toFragment(PropertyMergeList2Fragment.class, data);
                        } else if (type == 27) {
                            MyStack.MyData data = PropertyContractNew_NotForCyrotorFragment.newInstance(getFragment(), true, "New", dataRecord.getField("PropertyID"));
                            toFragment(PropertyContractNew_NotForCyrotorFragment.class, data);
                        } else if (type == 28) {
                            // The favorite flag string sent to the server is also written back
                            // into the record on success.
                            toSetFavorite(dataRecord, "1");
                        } else if (type == 29) {
                            toSetFavorite(dataRecord, "0");
                        } else if (type == 30) {
                            MyStack.MyData data = CommonEditFragment.newInstance(getFragment(),
                                    "Property/GetLayoutOfActiveStatusAdjust", "Update",
                                    "PropertyID", dataRecord.getField("PropertyID"));
                            toFragment(CommonEditFragment.class, data);
                        } else if (type == 31) {
                            MyStack.MyData data = PropertyCommissionNewFragment.newInstance(getFragment(), true, dataRecord.getField("PropertyID"), true);
                            toFragment(PropertyCommissionNewFragment.class, data);
                        } else if (type == 35) {
                            // Sale control is keyed by EstateID and BuildingID, not by PropertyID.
                            MyStack.MyData data = PropertySaleControlFragment.newInstance(getFragment(), true,
                                    dataRecord.getField("EstateID"), dataRecord.getField("BuildingID"));
                            toFragment(PropertySaleControlFragment.class, data);
                        } else if (type == 38) { // 出租放盘：
                            // Types 38 and 37 publish the listing for rent and for sale directly,
                            // whatever the record's Trade is.
                            Utility.PropertyPublish(getFragment(), dataRecord.getField("PropertyID"), "出租", true);
                        } else if (type == 37) { // 出售放盘：
                            Utility.PropertyPublish(getFragment(), dataRecord.getField("PropertyID"), "出售", true);
                        } else if (type == 36) {
                            // Type 36 derives the trade from the record. "出售" or "出租" publishes
                            // directly. "租售" lets the user pick: choosing "放租" publishes as "出租".
                            // Any other value, including empty, shows an error dialog that quotes
                            // the value.
                            String dataTrade = dataRecord.getField("Trade");
                            if ("出售".equals(dataTrade) || "出租".equals(dataTrade)) {
                                Utility.PropertyPublish(getFragment(), dataRecord.getField("PropertyID"), dataRecord.getField("Trade"), true);
                            } else if ("租售".equals(dataTrade)) { // 租售时弹框让用户选择
                                List<ActionItem> items = new ArrayList<>();
                                items.add(new ActionItem(1, "放售"));
                                items.add(new ActionItem(2, "放租"));
                                showPullMenuForButton("选择您要放盘的操作", items, new ActionItem.OnActionItemClickListener() {
                                    @Override
                                    public void onItemClick(ActionItem item) {
                                        String title = item.getTitle();
                                        // The title check accepts both the "放" and the "出"
                                        // wording, so either label maps to the same publish call.
                                        if ("放售".equals(title) || "出售".equals(title)) {
                                            Utility.PropertyPublish(getFragment(), dataRecord.getField("PropertyID"), "出售", true);
                                        } else if ("放租".equals(title) || "出租".equals(title)) {
                                            Utility.PropertyPublish(getFragment(), dataRecord.getField("PropertyID"), "出租", true);
                                        }
                                    }
                                });
                            } else {
                                DialogUtils.showDialog(context, "无效的交易状态（" + dataTrade + "）", null);
                            }
                        } else if (type == 41) {
                            Utility.CommonEdit(getFragment(), "Property/GetLayoutOfQuestion", "New", "PropertyID", dataRecord.getField("PropertyID"), true, true);
                        } else if (type == 1009) {
                            // Share sub-menu. With both rights, both options are offered. With one
                            // right and FlagSaleAndRent yes, the missing trade is added under id
                            // 10 or 20 with a different background. With one right and no
                            // FlagSaleAndRent, sharing starts at once for the permitted trade.
                            List<ActionItem> items = new ArrayList<>();
                            if (dataRecord.isYes("RightSaleShare")) {
                                if (dataRecord.isYes("RightRentShare")) {
                                    items.add(new ActionItem(1, "分享出租"));
                                    items.add(new ActionItem(2, "分享出售"));
                                } else {
                                    if (dataRecord.isYes("FlagSaleAndRent")) {
                                        items.add(new ActionItem(10, "分享出租").setBgColor(0xffcccccc));
                                        items.add(new ActionItem(2, "分享出售"));
                                    } else {
                                        // 只有出售权限
                                        loadPropertyShareData(dataRecord, "sale");
                                    }
                                }
                            } else if (dataRecord.isYes("RightRentShare")) {
                                if (dataRecord.isYes("FlagSaleAndRent")) {
                                    items.add(new ActionItem(1, "分享出租"));
                                    items.add(new ActionItem(20, "分享出售").setBgColor(0xffcccccc));
                                } else {
                                    // 只有出租权限
                                    loadPropertyShareData(dataRecord, "rent");
                                }
                            }
                            showPullMenuForButton("请选择", items, new ActionItem.OnActionItemClickListener() {
                                @Override
                                public void onItemClick(int type) {
                                    // Only ids 1 and 2 start a share, so choosing the entries
                                    // built with ids 10 or 20 starts nothing.
                                    if (type == 1) {
                                        loadPropertyShareData(dataRecord, "rent");
                                    } else if (type == 2) {
                                        loadPropertyShareData(dataRecord, "sale");
                                    }
                                }
                            });
                        } else if (type == 45) {
                            MyStack.MyData data = PropertyReportFragment.newInstance(getFragment(), true, dataRecord.getField("PropertyID"));
                            toFragment(PropertyReportFragment.class, data);
                        } else if (type == 47) {
                            MyStack.MyData data = PropertyCaipanFragment.newInstance(getFragment(), true, dataRecord.getField("PropertyID"));
                            toFragment(PropertyCaipanFragment.class, data);
                        }
                    }
                });
            } else { // click item
                // Default branch: the row body and any other registered view open the browse
                // screen for this PropertyID.
                MyStack.MyData data = PropertyBrowseFragment.newInstance(getFragment(), dataRecord.getField("PropertyID"));
                toFragment(PropertyBrowseFragment.class, data);
            }
        }
    };

    /**
     * Used both as the corner radius of each tag's outline and as its left and right padding.
     */
    private int tagRadius = ResourceUtils.getDimension(R.dimen.dp_6);
    private int tagStrokeWidth = ResourceUtils.getDimension(R.dimen.dp_1);
    /**
     * One LayoutParams instance shared by every tag view this fragment creates; the constructor
     * builds it as wrap/wrap with a right margin.
     */
    private LinearLayout.LayoutParams tagLayoutParams;

    @Override
    public void addListView() {
        // The base class builds the list first, and then the list background is set to the line
        // colour.
        super.addListView();
        listView.setBackgroundColor(Colors.line);
    }

    /**
     * Tag spacing comes from the right margin; every TextView added by refreshLayoutTags reuses
     * these params.
     */
    public PropertyListFragment() {
        tagLayoutParams = ResourceUtils.LayoutParams.newLinearLayout_WW();
        tagLayoutParams.rightMargin = ResourceUtils.Dimen.defaultPadding;
    }

    @Override
    public void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();
        // After the enter animation, an empty list opens the filter header so the user can pick
        // conditions; a list that already has data is left alone.
        if (!hasData()) {
            showHeaderView(); // 弹出筛选框
        }
    }

    /**
     * Marks the listing as questionable on the server. On success, the record's fields are
     * replaced by the first returned row and the list redrawn; an empty content list leaves the
     * record unchanged.
     */
    private void toQuestionProperty(final Record dataRecord) {
        task = new MyAsyncTask(context) {
            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    DialogUtils.showToast(context, result.getErrorDesc());
                    if (!MyUtils.isEmpty(result.getContentList())) {
                        dataRecord.replaceAll(result.getContentList().get(0));
                        notifyDataSetChanged();
                    }
                } else {
                    result.handleException(context);
                }
            }

            @Override
            public WebResult doInBackground(Void... voids) {
                return App.webClient.Property_ChangeToQuestionProperty(this, dataRecord.getField("PropertyID"));
            }
        };
        task.setProgressDialog("正在执行中...");
        task.execute();
    }

    /**
     * Sends the favorite flag for this PropertyID; on success it stores the flag locally and hands
     * the record to onLoadAData. Failures go to handleException and leave the record as it was.
     */
    private void toSetFavorite(final Record dataRecord, final String vFlagAction) {
        task = new MyAsyncTask(context) {
            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    DialogUtils.showToast(context, result.getErrorDesc());
                    dataRecord.setField("FlagFavorite", vFlagAction);
                    onLoadAData(dataRecord);
                } else {
                    result.handleException(context);
                }
            }

            @Override
            public WebResult doInBackground(Void... voids) {
                return App.webClient.Favorite_FavoriteSet(this, "Property", dataRecord.getField("PropertyID"), vFlagAction);
            }
        };
        task.setProgressDialog("正在执行中...");
        task.execute();
    }

    /**
     * Adds the listing to the call task. On success, FlagInCallTask is set to "1" and the adapter
     * is told to redraw all rows.
     */
    private void propertyToCallTask(Record dataRecord) {
        task = new MyAsyncTask(context) {
            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    DialogUtils.showToast(context, result.getErrorDesc());
                    dataRecord.setField("FlagInCallTask", "1");
                    adapter.notifyDataSetChanged();
                } else {
                    result.handleException(context);
                }
            }

            @Override
            public WebResult doInBackground(Void... voids) {
                return App.webClient.CallTask_AddPropertyToTask(this, dataRecord.getField("PropertyID"));
            }
        };
        task.setProgressDialog("正在执行中...");
        task.execute();
    }

    /**
     * 房盘分享
     */
    private void loadPropertyShareData(final Record dataRecord, final String vTradeCode) {
        // Fetches share content for one trade code ("sale" or "rent") and opens the share panel
        // anchored on the pull menu view.
        MyAsyncTask task = new MyAsyncTask(context) {
            @Override
            public WebResult doInBackground(Void... params) {
                Record record = new Record();
                // getFieldNotEmpty is used for the id here, unlike the other actions, which use
                // getField.
                record.setField("vPropertyID", dataRecord.getFieldNotEmpty("PropertyID"));
                record.setField("vTradeCode", vTradeCode);
                return App.webClient.Common(this, "Property/GetReturnOfPropertyShare", record);
            }

            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    Record content = result.getContent();
                    // A published listing is shared with the published page URL plus mini-program
                    // data read from MiniProgramObj; otherwise only the basic share record is
                    // built, using UplinkPageUrl.
                    if (content.isYes("Published")) {
                        // 是否上架
                        Record record = content.getRecord("MiniProgramObj");
                        Record record1 = ShareUtils.getShareRecord(content.getFieldNotEmpty("Title"),
                                content.getFieldNotEmpty("CentanetPageUrl"),
                                content.getFieldNotEmpty("ImageUrl"),
                                content.getFieldNotEmpty("Description"));
                        ShareUtils.addMiniProgramData(record1,
                                record.getFieldNotEmpty("userName"),
                                record.getFieldNotEmpty("WebPageUrl"),
                                record.getFieldNotEmpty("path"));
                        ShareUtils.toShare(context, getPullMenuView(), (record1));
                    } else {
                        Record record1 = ShareUtils.getShareRecord(content.getFieldNotEmpty("Title"),
                                content.getFieldNotEmpty("UplinkPageUrl"),
                                content.getFieldNotEmpty("ImageUrl"),
                                content.getFieldNotEmpty("Description"));
                        ShareUtils.toShare(context, getPullMenuView(), (record1));
                    }
                } else {
                    result.handleException(context);
                }
            }
        };
        task.setProgressDialog("正在执行中...");
        task.execute();
    }

    /**
     * The layout and holder type follow isFlagMobileSimpleList. Inflating with a null parent means
     * the row's root layout parameters from XML are not applied against a parent.
     */
    @Override
    public BaseViewHolder getItemView(Context context, LayoutInflater inflater, int viewType) {
        if (isFlagMobileSimpleList) {
            return new MyHolderSimple(inflater.inflate(R.layout.item_property_list_simple, null), itemClickListener);
        } else
            return new MyHolder(inflater.inflate(R.layout.item_property_list, null), itemClickListener);
    }

    /**
     * Holders are recycled, so every bind rewrites each field, visibility and image, and no state
     * is left over from the previous row.
     */
    @Override
    public void refreshItemView(BaseViewHolder vh, int position, Record dataRecord) {
        if (isFlagMobileSimpleList) {
            MyHolderSimple holder = (MyHolderSimple) vh;
            holder.dataRecord = dataRecord;
            holder.title.setText(dataRecord.getField("Caption"));
            holder.propertyNO.setText(dataRecord.getField("SubCaption"));
            holder.price.setText(dataRecord.getField("PriceDesc"));
            holder.priceUnit.setText(dataRecord.getField("PriceUnitDesc"));
            // Rows alternate backgrounds by position parity: position 3 has its low bit set and
            // gets the transparent variant, while position 4 gets the plain one.
            holder.itemView.setBackgroundResource((position & 1) == 1 ? R.drawable.my_bg_row_item_trans : R.drawable.my_bg_row_item);
            refreshLayoutTags(holder.layoutTabs, dataRecord);
        }else {
            MyHolder holder = (MyHolder) vh;
            holder.dataRecord = dataRecord;
            holder.propertyNO.setText(dataRecord.getField("PropertyNo"));
            holder.time.setText(dataRecord.getField("LastFollowDateDesc"));
            holder.photoCount.setText(dataRecord.getField("PhotoCountDesc"));
            // Measured after setText: an empty PhotoCountDesc hides the badge with INVISIBLE, so
            // it still takes up its space.
            if (holder.photoCount.length() == 0) {
                holder.photoCount.setVisibility(View.INVISIBLE);
            } else {
                holder.photoCount.setVisibility(View.VISIBLE);
            }
            holder.photoDesc.setText(dataRecord.getField("Trade"));
            // Passes the ImageView's current width and height, which are zero until the view has
            // been laid out; the placeholder drawable is used both while loading and on error.
            ImageDownLoader.loadImageWithPicasso(holder.photo, dataRecord.getField("imgUrl"), R.drawable.bg_photo_null, R.drawable.bg_photo_null, holder.photo.getWidth(), holder.photo.getHeight(), null);
            holder.title.setText(dataRecord.getField("EstateNameDesc"));
            holder.price.setText(dataRecord.getField("PriceDesc"));
            holder.priceUnit.setText(dataRecord.getField("PriceUnitDesc"));
            holder.area.setText(dataRecord.getField("AreaDesc"));
            holder.address.setText(dataRecord.getField("DistrictNameDesc"));
            holder.followContent.setText(dataRecord.getField("LastFollowContent"));
            if (dataRecord.isYes("FlagNewContact")) {
                holder.contactImg.setImageResource(R.drawable.action_btn_new_contact);
            } else {
                holder.contactImg.setImageResource(R.drawable.action_btn_new_contact_disable);
            }
            holder.contactContent.setText(dataRecord.getField("ContactNoDisp"));
            refreshLayoutTags(holder.layoutTabs, dataRecord);
            // The call button is hidden when ContactNo is empty or "[]". Otherwise it is shown,
            // unless the account has the property call center off and the record says
            // PropertyRightAppDial is no. With the call center on, it always shows.
            if (dataRecord.isEmpty("ContactNo") || "[]".equals(dataRecord.getField("ContactNo"))) {
                holder.callPhone.setVisibility(View.INVISIBLE);
            } else {
                holder.callPhone.setVisibility(View.VISIBLE);
                //物业权限
                if (!App.loginRecord.isYes("FlagOpenCallCenterProperty")) { //未开启呼叫中心
                    if (dataRecord.isNo("PropertyRightAppDial")) { //物业权限移动端不可拨号
                        holder.callPhone.setVisibility(View.INVISIBLE);
                    }else {
                        holder.callPhone.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Highlights the row whose record matches the selection set in the click listener.
            _setTableBg(holder.itemView, isSelectRecord(dataRecord));

        }
    }
    /**
     * Rebuilds the tag strip from the JSON "Tags" field, where each entry gives text in "n" and
     * colour in "c". Existing children are reused and new ones created only as needed. For
     * example, 3 tags over 5 children reuses 0–2 and hides 3–4, and 4 tags over 2 children reuses
     * both and adds 2.
     */
    private void refreshLayoutTags(LinearLayout layoutTab, Record dataRecord) {
        List<Record> recordSet = JSONToRecords.toRecordList(dataRecord.getField("Tags"));
        Record record;
        int i;
        int len = recordSet.size();
        for (i = 0; i < len; i++) {
            record = recordSet.get(i);
            TextView tv;
            // Children are never removed, only hidden, so the strip's child count only grows
            // across binds of the same holder.
            if (i < layoutTab.getChildCount()) {
                tv = (TextView) layoutTab.getChildAt(i);
                tv.setVisibility(View.VISIBLE);
            } else {
                tv = new TextView(context);
                // setTextSize with no unit is in scaled pixels, so 12 follows the user's font
                // scale.
                tv.setTextSize(12);
                tv.setPadding(tagRadius, 0, tagRadius, 0);
                layoutTab.addView(tv, tagLayoutParams);
            }
            // The same colour drives both the text and the outline of the rounded background.
            int tvColor = Colors.changeToColor(record.getField("c"));
            tv.setText(record.getField("n"));
            tv.setTextColor(tvColor);
            tv.setBackgroundDrawable(BitmapUtils.getDrawable(tagRadius, tagStrokeWidth, tvColor));
        }
        // Children beyond the current tag count are set to GONE, so they take no space; reused
        // ones are switched back to VISIBLE above.
        if (recordSet.size() < layoutTab.getChildCount()) {
            for (i = recordSet.size(), len = layoutTab.getChildCount(); i < len; i++) {
                layoutTab.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Turns the recommend flag on ("1") or off ("0") for this PropertyID; on success it shows the
     * server message and hands the record to onLoadAData.
     */
    private void toRecommendSet(final Record dataRecord, final String vFlag) {
        task = new MyAsyncTask(context) {
            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    DialogUtils.showToast(context, result.getErrorDesc());
                    onLoadAData(dataRecord);
                } else {
                    result.handleException(context);
                }
            }

            @Override
            public WebResult doInBackground(Void... voids) {
                return App.webClient.Property_RecommendSet(this, dataRecord.getField("PropertyID"), vFlag);
            }
        };
        task.setProgressDialog("正在执行中...");
        task.execute();
    }

    /**
     * Same flow as toRecommendSet but sent through the generic Common call, with the id and flag
     * packed into a parameter record.
     */
    private void toRecommendGMSet(final Record dataRecord, final String vFlag) {
        task = new MyAsyncTask(context) {
            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    DialogUtils.showToast(context, result.getErrorDesc());
                    onLoadAData(dataRecord);
                } else {
                    result.handleException(context);
                }
            }

            @Override
            public WebResult doInBackground(Void... voids) {
                Record record = new Record();
                record.setField("vPropertyID", dataRecord.getField("PropertyID"));
                record.setField("vFlag", vFlag);
                return App.webClient.Common(this, "Property/RecommendByGMSet", record);
            }
        };
        task.setProgressDialog("正在执行中...");
        task.execute();
    }

    /**
     * Caches the full row's views. Each clickable view carries the holder as tag so the shared
     * listener can reach dataRecord, which refreshItemView sets on every bind.
     */
    private static class MyHolder extends BaseViewHolder {
        private TextView propertyNO;
        private TextView time;
        private TextView photoCount, photoDesc;
        private TextView title;
        private TextView price, priceUnit;
        private TextView area;
        private TextView address;
        private ImageView menu;
        private ImageView photo;
        private LinearLayout layoutTabs;
        /**
         * Taken from the tag strip's parent, so the layout must nest inner_tabs directly inside a
         * HorizontalScrollView or the cast in the constructor fails.
         */
        private HorizontalScrollView scrollView;
        private ImageView callPhone; // 拨打电话
        private ImageView followImg; // 跟进
        private TextView followContent; // 跟进
        private View layoutFollow;
        private ImageView contactImg; // 联系方式
        private TextView contactContent; // 联系方式
        private View layoutContact;
        /**
         * Set during binding and read by the click listener, so a click always acts on the record
         * last bound to this row.
         */
        private Record dataRecord;

        public MyHolder(View view, View.OnClickListener itemClickListener) {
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

            // Each view's id picks the listener branch: follow icon, follow area, contact icon,
            // contact area, title, call button, menu, and the default branch for the tag strip and
            // the row.
            followImg.setTag(this);
            followImg.setOnClickListener(itemClickListener);

            layoutFollow.setTag(this);
            layoutFollow.setOnClickListener(itemClickListener);

            contactImg.setTag(this);
            contactImg.setOnClickListener(itemClickListener);

            layoutContact.setTag(this);
            layoutContact.setOnClickListener(itemClickListener);

            title.setTag(this);
            title.setOnClickListener(itemClickListener);

            callPhone.setTag(this);
            callPhone.setOnClickListener(itemClickListener);

            layoutTabs.setTag(this);
            layoutTabs.setOnClickListener(itemClickListener);

            menu.setTag(this);
            menu.setOnClickListener(itemClickListener);

            view.setTag(this);
            view.setOnClickListener(itemClickListener);
        }
    }

    /**
     * Reduced holder for the simple layout. It has no follow or contact views, so only the title,
     * call, menu and default branches of the listener can fire for these rows.
     */
    private static class MyHolderSimple extends BaseViewHolder {
        private TextView propertyNO;
        private TextView title;
        private TextView price, priceUnit;
        private ImageView menu;
        private LinearLayout layoutTabs;
        private HorizontalScrollView scrollView;
        private ImageView callPhone; // 拨打电话
        private Record dataRecord;

        public MyHolderSimple(View view, View.OnClickListener itemClickListener) {
            super(view);
            propertyNO = (TextView) view.findViewById(R.id.inner_property_no);
            title = (TextView) view.findViewById(R.id.inner_title);
            price = (TextView) view.findViewById(R.id.inner_price);
            priceUnit = (TextView) view.findViewById(R.id.inner_price_unit);
            menu = (ImageView) view.findViewById(R.id.inner_menu);
            layoutTabs = (LinearLayout) view.findViewById(R.id.inner_tabs);
            // The simple layout must also nest inner_tabs directly inside a HorizontalScrollView,
            // since the same cast is made here.
            scrollView = (HorizontalScrollView) layoutTabs.getParent();
            callPhone = (ImageView) view.findViewById(R.id.inner_callphone);

            title.setTag(this);
            title.setOnClickListener(itemClickListener);

            callPhone.setTag(this);
            callPhone.setOnClickListener(itemClickListener);

            layoutTabs.setTag(this);
            layoutTabs.setOnClickListener(itemClickListener);

            menu.setTag(this);
            menu.setOnClickListener(itemClickListener);

            view.setTag(this);
            view.setOnClickListener(itemClickListener);

        }
    }

    /**
     * A result code of 1 for requests 300, 301 or 302 stops here without reaching the base class;
     * every other combination is passed on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, HashMap<String, Object> data) {
        // 这几个请求码返回成功时不交给父类处理
        if (resultCode == 1 && (requestCode == 300 ||
                requestCode == 301 ||
                requestCode == 302)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Forwards to the base call method, adding the account's property call-center flag as the
     * second argument.
     */
    @Override
    protected void callTelephone(Record dataRecord) {
        super.callTelephone(dataRecord, App.loginRecord.getField("FlagOpenCallCenterProperty"));
    }

    /**
     * Name of the parameter the base class uses for this list's sort order.
     */
    @Override
    protected String getSortParamName() {
        return "PropertyListOrderBy";
    }


    /**
     * Adds a PropertyID condition, on column p.PropertyID, whose value is taken from the supplied
     * search data.
     */
    @Override
    public void addToSearchField(List<Record> searchFieldSet, Record vSearchData) {
        searchFieldSet.add(WebParams.newASearchField("PropertyID", "p.PropertyID", "", vSearchData.getField("PropertyID"), "0", "1", "房源ID"));
    }

    /**
     * Base conditions come first. FlagAvailable is always appended; the estate id and trade are
     * appended only when non-empty. For example, estate mode with id "E1" and trade "出租" adds
     * p.EstateID = E1 and ps.Trade = 出租 after FlagAvailable.
     */
    @Override
    public List<Record> getVSearchField(boolean needSearch) {
        List<Record> searchFieldSet = super.getVSearchField(needSearch);

        searchFieldSet.add(WebParams.newASearchField("FlagAvailable", "FlagAvailable", "", FlagAvailable, "0", "1", "有效盘源标记"));

        if (!MyUtils.isEmpty(vEstateID)) {
            searchFieldSet.add(WebParams.newASearchField("p.EstateID", "p.EstateID", "", vEstateID, "0", "1", "楼盘ID"));
        }

        if (!MyUtils.isEmpty(Trade)) {
            searchFieldSet.add(WebParams.newASearchField("ps.Trade", "ps.Trade", "", Trade, "0", "1", "Trade"));
        }
        return searchFieldSet;
    }

    /**
     * Builds the page attributes from pageNo and sends them with the menu flag and search fields;
     * needSearch is not passed on, because the no-argument getVSearchField is called.
     */
    @Override
    protected WebResult loadData(MyAsyncTask task, int pageNo, boolean needSearch) {
        Record pageRecord = WebParams.newVPageAttribute(pageNo);
        List<Record> searchFieldSet = getVSearchField();
        return App.webClient.PropertyList_ReadList(task, getVFlagMenu(), pageRecord, WebParams.newVSearchFields(searchFieldSet));
    }

    /**
     * Endpoint and title used by the base class for the extended search screen.
     */
    @Override
    public String getConditionForMoreAction() {
        return "PropertyList/GetLayoutOfSearch";
    }

    @Override
    public String getConditionForMoreTitle() {
        return "房源搜索";
    }

    /**
     * Turns on notification actions; the two overrides below give the key field and the edit
     * action name the base class uses.
     */
    @Override
    public boolean openNotiAction() {
        return true;
    }

    @Override
    protected String getNotiAction_PrimaryFieldName() {
        return "PropertyID";
    }

    @Override
    protected String getNotiActionEdit() {
        return "NotificationPropertyEdit";
    }

    @Override
    public boolean isNeedWaterMark() {
        return true;
    }

    @Override
    protected boolean isShowBtnSortForList() {
        return true;
    }

    /**
     * The live-listing list uses its own status-stats endpoint; any other FlagAvailable falls back
     * to the base choice.
     */
    @Override
    protected String getListStatusStatsMethodName() {
        if ("1".equals(FlagAvailable)) {
            return "PropertyList/GetPropertyStatusStats";
        }
        return super.getListStatusStatsMethodName();
    }

    /**
     * For the PropertyCategory menu, stats are shown only when the selected level's v1 is "有效盘"; a
     * missing level hides them. Other menus go to the base handler.
     */
    @Override
    protected void onConditionViewClick(Record data) {
        if ("PropertyCategory".equals(data.getField("MenuID"))) {
            // 选中有效盘时显示状态统计
            Record Level = data.getRecord("_Level");
            showListStatusStats(Level == null ? false : "有效盘".equals(Level.getField("v1")));
        } else {
            super.onConditionViewClick(data);
        }
    }

    /**
     * The add button on the title bar opens the first step of creating a new listing.
     */
    @Override
    protected void titleRightOnClick() {
        toFragment(PropertyEditStep1Fragment.class, PropertyEditStep1Fragment.newInstance(getFragment()));
    }
}
