/*
 * Shows one property's detail page: a swipeable photo carousel header, a row of quick-action
 * icons, an overflow grid menu of actions gated by permission flags, and a tabbed pager whose tab
 * names come from the loaded record. loadData fetches the detail through the web client and stores
 * the "Fields" and "List" responses in the stack bundle. It then calls refreshMyself, which
 * flattens the field rows into the shared filedRecord and rebuilds the header, icons and tabs from
 * it. Every menu entry and icon tap goes through onActionItemClickListener, which either opens
 * another fragment or runs an async request and then reloads. The bundle also caches filedRecord,
 * the selected tab position and each tab's saved MyData, so a recreated view can be rebuilt
 * without a new request.
 */
package com.cyrotor.bagency.fragment.property;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.action.ActionItem;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.JSONToRecords;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.PropertyTrustApplyFragment;
import com.cyrotor.bagency.fragment.model.CommonEditFragment;
import com.cyrotor.bagency.fragment.model.ImageDownLoader;
import com.cyrotor.bagency.fragment.model.PhotoShowFragment;
import com.cyrotor.bagency.fragment.model.Utility;
import com.cyrotor.bagency.fragment.notmix.WebBrowserFragment;
import com.cyrotor.bagency.views.MyRepeatViewPager;
import com.cyrotor.bagency.wxapi.ShareUtils;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PropertyBrowseFragment extends MainFragment {

    //Tab的颜色:Normal/Selected/Background
    public static final int[] selectTabColors = new int[]{Colors.bgBlue, Colors.bgBlue};
    /**
     * Background resources for a tab, used by the same index rule as selectTabColors: index 0 for
     * a normal tab, index 1 for the selected one. Both colour entries are the same, so only the
     * background marks the selected tab in refreshLayoutTabs and toSelectTabView.
     */
    public static final int[] selectTabBgs = new int[]{R.drawable.bg_transparent, R.drawable.bg_tab_section_blue};
    private HorizontalScrollView layoutTabScrollView;
    private LinearLayout layoutTabs;
    private ViewPager viewPager;
    /**
     * Null before the first tab build and again after onDestroyView. onActivityCreated and
     * refreshMyself treat null as "tabs must be rebuilt" and non-null as "only refresh the
     * existing pages".
     */
    private MyAdapter adapter;


    //操作区的图标
    private LinearLayout layoutBtns;

    // 顶部图集
    private MyRepeatViewPager viewPagerPhoto;
    private TextView viewPagerPhotoDesc;
    /**
     * Null whenever the record has no pictures. startPhotoRepeat checks it before starting the
     * carousel, and setPhotoDesc relies on it being set whenever the photo pager fires page
     * changes.
     */
    private MyAdapterForPhoto adapterForPhoto;

    //param
    private String vPropertyID;
    /**
     * Set to "Browse" by newInstance and sent unchanged as the action type of every detail request
     * in loadData.
     */
    private String vActionType;
    /**
     * Tab name to open first. It is consulted only while curTab is still -1, so a position saved
     * in onStop takes priority over it.
     */
    private String selectTab;
    /**
     * A single Record instance, kept in the bundle cache under "_dataObject", so a recreated view
     * and the tab fragments that received it keep sharing one object. refreshMyself empties and
     * refills it in place rather than replacing it.
     */
    private Record filedRecord;
    /**
     * Rows of the detail response, each pairing a field name ("fd1") with a value ("v1"). Null
     * means nothing has loaded yet: onEnterAnimationEnd then starts a load, and a failed load
     * closes the page.
     */
    private List<Record> fields;
    /**
     * Second list from the detail response. Within this class it is passed only to the
     * basic-information tab fragment.
     */
    private List<Record> tableList;
    /**
     * Index of the highlighted tab, or -1 when none has been chosen yet. It is saved to the bundle
     * in onStop and restored in onActivityCreated.
     */
    private int curTab;
    /**
     * Static, so the padding value is read once when the class is initialised and shared by all
     * instances.
     */
    private static int padding8 = ResourceUtils.Dimen.defaultPadding;

    @Override
    public View onCreateView(LayoutInflater inflater, Bundle savedInstanceState) {
        // Inflated without a parent. The returned view is used as is by MainFragment.
        return inflater.inflate(R.layout.property_browse, null);
    }


    /**
     * @param vPropertyID 房盘号
     */
    public static MyStack.MyData newInstance(MainFragment fromFragment, String vPropertyID) {
        // Passes a null tab name, so refreshLayoutTabs leaves the choice to the saved position, or
        // to the first tab when none is saved.
        return newInstance(fromFragment, vPropertyID, null);
    }

    /**
     * @param vPropertyID 房盘号
     * @param selectTab   打开时选择的TAB名称
     */
    public static MyStack.MyData newInstance(MainFragment fromFragment, String vPropertyID, String selectTab) {
        // The keys put here are the ones onActivityCreated reads back. The selected tab may be
        // null.
        HashMap<String, Object> requestData = new HashMap<String, Object>();
        requestData.put("vPropertyID", vPropertyID);
        requestData.put("vActionType", "Browse");
        requestData.put("selectTab", selectTab);
        // 1001 is the action id handed to newInstanceData, together with the request map.
        return newInstanceData(fromFragment, 1001, requestData);
    }

    @Override
    public void onActivityCreated(int actionId, HashMap<String, Object> requestData) {
        // Request parameters come from the map. The loaded response and the shared record come
        // from the stack bundle, so a recreated fragment starts from what the previous view
        // already had.
        super.onActivityCreated(actionId, requestData);
        vPropertyID = (String) requestData.get("vPropertyID");
        vActionType = (String) requestData.get("vActionType");
        selectTab = (String) requestData.get("selectTab");
        fields = (List<Record>) bundle.getResponseData("Fields");
        tableList = (List<Record>) bundle.getResponseData("List");
        filedRecord = (Record) bundle.getCacheData("_dataObject");

        //获取位置
        Object positionObj = bundle.getCacheData("_SelectPosition");
        // A position is cached only after onStop has run once. Until then, -1 marks that no tab
        // has been chosen.
        if (positionObj != null) {
            curTab = (Integer) positionObj;
        } else {
            curTab = -1;
        }

        // On first entry there is no cached record, so an empty one is created and cached at once.
        // Later recreations then reuse this same instance.
        if (filedRecord == null) {
            filedRecord = new Record();
            bundle.setCacheData("_dataObject", filedRecord);
        }

        //重设背景
        titleBarLayout.setBackgroundResource(R.drawable.titlebar_bg_none);

        // When ifCreateView returns true, the title bar and view references are set up. If a
        // response is already cached, the page is redrawn from it at once instead of waiting for a
        // request.
        if (ifCreateView()) {
            setTitle("房源信息");
            setTitleLeftBtn(R.drawable.btn_back_red);
            setTitleRightBtn(R.drawable.btn_more_red, null);
            // The overflow button stays hidden until refreshMyself has non-empty fields, so the
            // menu cannot be built from an empty record.
            showTitleRightBtn(false);
            initViews();

            //fields is not null
            if (fields != null) {
                // refreshMyself must run before refreshLayoutTabs because the tab names are read
                // from the "Tabs" field of filedRecord, and refreshMyself is what fills it from
                // fields.
                refreshMyself();
                //不重新刷数据
                refreshLayoutTabs(false);
            }
        }
        // Runs only when no tab adapter exists but data is cached. A response code of 1 clears
        // every tab's cached MyData so the tabs reload; any other code keeps that cached state.
        if (adapter == null && fields != null) {
            if (getResponseCode() == 1) {
                //刷新数据来源
                refreshLayoutTabs(true);
            } else {
                //都重新初始化
                refreshLayoutTabs(false);
            }
        }
    }

    private MyAsyncTask task;

    private void toQuestionProperty(final Record dataRecord) {
        task = new MyAsyncTask(context) {

            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    DialogUtils.showToast(context, result.getErrorDesc());
                    if (!MyUtils.isEmpty(result.getContentList())) {
                        setResult(1, new String[]{"_ItemData"}, new Object[]
                                {result.getContentList().get(0)});
                    } else {
                        setResult(100, new HashMap<String, Object>());
                    }
                    loadData();
                } else {
                    result.handleException(context);
                }
            }

            @Override
            public WebResult doInBackground(Void... params) {
                return App.webClient.Property_ChangeToQuestionProperty(this, dataRecord.getField("PropertyID"));
            }
        };
        task.setProgressDialog("正在执行中...");
        task.execute();
    }

    /**
     * vFlagAction is "1" for menu entry 28 and "0" for entry 29. On success the caller gets result
     * code 1 with an empty map, and the reload updates FlagFavorite, which decides which of the
     * two entries the next menu shows.
     */
    private void toSetFavorite(final Record dataRecord, final String vFlagAction) {
        task = new MyAsyncTask(context) {

            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    DialogUtils.showToast(context, result.getErrorDesc());
                    setResult(1, new HashMap<String, Object>());
                    loadData();
                } else {
                    result.handleException(context);
                }
            }

            @Override
            public WebResult doInBackground(Void... params) {
                return App.webClient.Favorite_FavoriteSet(this, "Property", dataRecord.getField("PropertyID"),
                        vFlagAction);
            }
        };
        task.setProgressDialog("正在执行中...");
        task.execute();
    }

    /**
     * vFlag is "1" for entry 23 and "0" for entry 24. Unlike toSetFavorite, no result is reported
     * to the caller. Only the page is reloaded, so the recommend flags in the menu follow the
     * server.
     */
    private void toRecommendSet(final Record dataRecord, final String vFlag) {
        task = new MyAsyncTask(context) {

            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    DialogUtils.showToast(context, result.getErrorDesc());
                    loadData();
                } else {
                    result.handleException(context);
                }
            }

            @Override
            public WebResult doInBackground(Void... params) {
                return App.webClient.Property_RecommendSet(this, dataRecord.getField("PropertyID"), vFlag);
            }
        };
        task.setProgressDialog("正在执行中...");
        task.execute();
    }

    /**
     * Same shape as toRecommendSet, but the request goes through the generic Common call with the
     * endpoint path and a parameter record holding vPropertyID and vFlag. Entries 42 and 43 pass
     * "1" and "0".
     */
    private void toRecommendGMSet(final Record dataRecord, final String vFlag) {
        task = new MyAsyncTask(context) {

            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    DialogUtils.showToast(context, result.getErrorDesc());
                    loadData();
                } else {
                    result.handleException(context);
                }
            }

            @Override
            public WebResult doInBackground(Void... params) {
                Record param = new Record();
                param.setField("vPropertyID", dataRecord.getField("PropertyID"));
                param.setField("vFlag", vFlag);
                return App.webClient.Common(this, "Property/RecommendByGMSet", param);
            }
        };
        task.setProgressDialog("正在执行中...");
        task.execute();
    }

    /**
     * Unlike the other actions, nothing is reloaded on success. Only the local record and the tab
     * pages are updated.
     */
    private void propertyToCallTask(final Record dataRecord) {
        task = new MyAsyncTask(context) {

            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    DialogUtils.showToast(context, result.getErrorDesc());
                    // Setting the flag to "1" makes isNo("FlagInCallTask") false, so
                    // titleRightOnClick stops offering entry 13. Because MyAdapter returns
                    // POSITION_NONE, notifyDataSetChanged rebuilds every tab page.
                    dataRecord.setField("FlagInCallTask", "1");
                    adapter.notifyDataSetChanged();
                } else {
                    result.handleException(context);
                }
            }

            @Override
            public WebResult doInBackground(Void... params) {
                return App.webClient.CallTask_AddPropertyToTask(this, dataRecord.getField("PropertyID"));
            }
        };
        task.setProgressDialog("正在执行中...");
        task.execute();
    }

    @Override
    protected void titleRightOnClick() {
        // Each entry is added only when its flag on the current record allows it. Insertion order
        // is the order shown in the grid, so moving an if block moves the entry.
        final Record dataRecord = filedRecord;
        final List<ActionItem> actionItems = new ArrayList<>();
        if (dataRecord.isYes("FlagFollow")) {
            actionItems.add(ActionItem.newByType(context, 3, 3));
        }

        // Entry 21 needs the field to be exactly "0". A missing or empty FlagSaleOrLease adds
        // neither entry 21 nor entry 20, which requires isYes at the later check.
        if (!dataRecord.isYes("FlagSaleOrLease") && "0".equals(dataRecord.getField("FlagSaleOrLease"))) {
            actionItems.add(ActionItem.newByType(context, 21, 21));
        }

        if (dataRecord.isYes("FlagEdit")) {
            actionItems.add(ActionItem.newByType(context, 5, 5));
        }

        if (dataRecord.isYes("FlagRealLook")) {
            actionItems.add(ActionItem.newByType(context, 16, 16));
        }

        if (dataRecord.isYes("FlagPropertyKnown")) {
            actionItems.add(ActionItem.newByType(context, 47, 47));
        }

        if (dataRecord.isYes("FlagKeyAdd")) {
            actionItems.add(ActionItem.newByType(context, 17, 17));
        }

        if (dataRecord.isYes("FlagTrustNew")) {
            actionItems.add(ActionItem.newByType(context, 25, 25));
        }

        if (dataRecord.isYes("FlagNewContact")) {
            actionItems.add(ActionItem.newByType(context, 22, 22));
        }

        if (dataRecord.isYes("FlagRecommendSet")) {
            actionItems.add(ActionItem.newByType(context, 23, 23));
        }

        if (dataRecord.isYes("FlagRecommendCancel")) {
            actionItems.add(ActionItem.newByType(context, 24, 24));
        }

        if (dataRecord.isYes("FlagRecommendByGMSet")) {
            actionItems.add(ActionItem.newByType(context, 42, 42));
        }

        if (dataRecord.isYes("FlagRecommendByGMCancel")) {
            actionItems.add(ActionItem.newByType(context, 43, 43));
        }

        // Cross-layer merge takes precedence. At most one of entries 46 and 26 is offered, even
        // when both rights are set.
        if (dataRecord.isYes("RightCrossLayerMerge")) {
            actionItems.add(ActionItem.newByType(context, 46, 46));
        } else if (dataRecord.isYes("RightMerge")) {
            actionItems.add(ActionItem.newByType(context, 26, 26));
        }

        if (dataRecord.isYes("RightStatusAdjust")) {
            actionItems.add(ActionItem.newByType(context, 30, 30));
        }

        if (dataRecord.isYes("FlagSaleOrLease")) {
            actionItems.add(ActionItem.newByType(context, 20, 20));
        }

        // The only unconditional entry, so the grid is never empty.
        actionItems.add(ActionItem.newByType(context, 35, 35));

        if (dataRecord.isYes("FlagTenantAdd")) {
            actionItems.add(ActionItem.newByType(context, 18, 18));
        }

        if (dataRecord.isYes("RightPR")) {
            actionItems.add(ActionItem.newByType(context, 38, 38));
        }

        if (dataRecord.isYes("RightPS")) {
            actionItems.add(ActionItem.newByType(context, 37, 37));
        }


        // Entry 28 and entry 29 are mutually exclusive. When FlagFavorite is neither a yes nor a
        // no value, no favorite entry appears.
        if (dataRecord.isNo("FlagFavorite")) {
            actionItems.add(ActionItem.newByType(context, 28, 28));
        } else if (dataRecord.isYes("FlagFavorite")) {
            actionItems.add(ActionItem.newByType(context, 29, 29));
        }

        // Entry 13 needs both conditions. After propertyToCallTask succeeds, the local flag blocks
        // it until a reload says otherwise.
        if (dataRecord.isNo("FlagInCallTask") && dataRecord.isYes("FlagOpenWashCenter")) {
            actionItems.add(ActionItem.newByType(context, 13, 13));
        }

        //问询
        if (dataRecord.isYes("RightQS")) {
            actionItems.add(ActionItem.newByType(context, 41, 41));
        }

        //举报
        if (dataRecord.isYes("RightReport")) {
            actionItems.add(ActionItem.newByType(context, 45, 45));
        }

        if (dataRecord.isYes("FlagSignBack")) {
            actionItems.add(ActionItem.newByType(context, 19, 19));
        }

        //360看房
        if (dataRecord.isYes("FlagPanoramaRealLook")) {
            actionItems.add(ActionItem.newByType(context, 44, 44));
        }

        //房源直发
        if (dataRecord.isYes("RightPublish")) {
            actionItems.add(ActionItem.newByType(context, 36, 36));
        }

        if (dataRecord.isNo("FlagCTType")) {
            actionItems.add(ActionItem.newByType(context, 27, 27));
        }

        if (dataRecord.isYes("RightCommissionAssign")) {
            actionItems.add(ActionItem.newByType(context, 31, 31));
        }

        //分享
        if (dataRecord.isYes("RightSaleShare") || dataRecord.isYes("RightRentShare")) {
            // A single share entry is added even when both share rights are set. The choice
            // between sale and rent is made later, in the 1009 branch of the click handler.
            actionItems.add(ActionItem.newByType(context, 1009, 1009));
        }

        // Taps on the grid go to the same listener the icon row uses.
        showPullMenuForGrid("请选择您要执行的操作", actionItems, onActionItemClickListener);
    }

    /**
     * Shared dispatcher for the overflow grid and the icon row built in refreshMyself. Id 1, the
     * phone call, is offered only by the icon row, never by titleRightOnClick.
     */
    private ActionItem.OnActionItemClickListener onActionItemClickListener = new ActionItem.OnActionItemClickListener() {
        @Override
        public void onItemClick(int actionId) {
            // Reads filedRecord at click time, so each action uses the values from the most recent
            // refresh rather than those from when the menu was built.
            final Record dataRecord = filedRecord;
            //拨打电话
            if (actionId == 1) {
                // ContactNo holds a JSON list. It is parsed into records and the whole list is
                // passed to callTelephone.
                List<Record> phones = JSONToRecords.toRecordList(dataRecord.getField("ContactNo"));
                callTelephone(phones);
            }//跟进
            else if (actionId == 3) {
                MyStack.MyData obj = PropertyFollowEditFragment.newInstance(getFragment(), "New", dataRecord
                        .getField("PropertyID"));
                toFragment(PropertyFollowEditFragment.class, obj);
            }//修改
            else if (actionId == 5) {
                MyStack.MyData obj = CommonEditFragment.newInstance(getFragment(), "Property/ReadDetail", "Update",
                        "PropertyID", dataRecord.getField("PropertyID"));
                toFragment(CommonEditFragment.class, obj);
            }//实勘预约
            else if (actionId == 16) {
                MyStack.MyData obj = PropertyRealLookFragment.newInstance(getFragment(), true, dataRecord.getField
                        ("PropertyID"));
                toFragment(PropertyRealLookFragment.class, obj);
            }  //360实勘预约
            else if (actionId == 44) {
                MyStack.MyData obj = PropertyRealLookFor360PicFragment.newInstance(getFragment(), true, dataRecord
                        .getField
                                ("PropertyID"));
                toFragment(PropertyRealLookFor360PicFragment.class, obj);
            }//转客户中心
            else if (actionId == 13) {
                // Asks for confirmation first. The request runs only from the dialog's positive
                // button; the null second listener means cancelling does nothing.
                DialogUtils.showDialog(context, "是否转客户中心？", new DialogUtils.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        propertyToCallTask(dataRecord);
                    }
                }, null);
            }//钥匙新增
            else if (actionId == 17) {
                MyStack.MyData obj = PropertyKeyEditFragment.newInstance(getFragment(), "New", dataRecord.getField
                        ("PropertyID"));
                toFragment(PropertyKeyEditFragment.class, obj);
            }//租户新增
            else if (actionId == 18) {
                MyStack.MyData obj = PropertyTenantEditFragment.newInstance(getFragment(), "New", dataRecord.getField
                        ("PropertyID"));
                toFragment(PropertyTenantEditFragment.class, obj);
            }//反签新增
            else if (actionId == 19) {
                MyStack.MyData obj = PropertySignBackEditFragment.newInstance(getFragment(), "New", dataRecord
                        .getField("PropertyID"));
                toFragment(PropertySignBackEditFragment.class, obj);
            }//新增联系人申请
            else if (actionId == 22) {
                MyStack.MyData obj = PropertyNewContactApplyFragment.newInstance(getFragment(), "New", dataRecord
                        .getField("PropertyID"));
                toFragment(PropertyNewContactApplyFragment.class, obj);
            }//转待售/租
            else if (actionId == 20) {
                MyStack.MyData obj = PropertyToNotActiveFragment.newInstance(getFragment(), "New", dataRecord.getField
                        ("PropertyID"));
                toFragment(PropertyToNotActiveFragment.class, obj);
            }//转收集
            else if (actionId == 21) {
                MyStack.MyData obj = PropertyToActiveFragment.newInstance(getFragment(), "New", dataRecord.getField
                        ("PropertyID"));
                toFragment(PropertyToActiveFragment.class, obj);
            }//设置推介
            else if (actionId == 23) {
                toRecommendSet(dataRecord, "1");
            }//取消推介
            else if (actionId == 24) {
                toRecommendSet(dataRecord, "0");
            }//设置广推推介
            else if (actionId == 42) {
                toRecommendGMSet(dataRecord, "1");
            }//取消广推推介
            else if (actionId == 43) {
                toRecommendGMSet(dataRecord, "0");
            }//新增委托申请
            else if (actionId == 25) {
                MyStack.MyData obj = PropertyTrustApplyFragment.newInstance(getFragment(), "New", dataRecord
                        .getField("PropertyID"));
                toFragment(PropertyTrustApplyFragment.class, obj);
            }//合并房源
            else if (actionId == 26) {
                MyStack.MyData obj = PropertyMergeListFragment.newInstance(getFragment(), false, dataRecord.getField
                        ("PropertyID"));
                toFragment(PropertyMergeListFragment.class, obj);
            }//跨层合并房源
            else if (actionId == 46) {
                MyStack.MyData obj = PropertyMergeList2Fragment.newInstance(getFragment(), false, dataRecord.getField
                        ("PropertyID"));
                toFragment(PropertyMergeList2Fragment.class, obj);
            }//契约新增
            else if (actionId == 27) {
                MyStack.MyData obj = PropertyContractNew_NotForCyrotorFragment.newInstance(getFragment(), false, "New", dataRecord
                        .getField("PropertyID"));
                toFragment(PropertyContractNew_NotForCyrotorFragment.class, obj);
            }//关注
            else if (actionId == 28) {
                toSetFavorite(dataRecord, "1");
            }//取消关注
            else if (actionId == 29) {
                toSetFavorite(dataRecord, "0");
            }//状态调整
            else if (actionId == 30) {
                MyStack.MyData obj = CommonEditFragment.newInstance(getFragment(), "Property/GetLayoutOfActiveStatusAdjust",
                        "Update",
                        "PropertyID", dataRecord.getField("PropertyID"));
                toFragment(CommonEditFragment.class, obj);
            }//“完成积分”分配
            else if (actionId == 31) {
                MyStack.MyData obj = PropertyCommissionNewFragment.newInstance(getFragment(), false, dataRecord
                        .getField("PropertyID"), true);
                toFragment(PropertyCommissionNewFragment.class, obj);
            }//操盘经理
            else if (actionId == 35) {
                MyStack.MyData obj = PropertySaleControlFragment.newInstance(getFragment(), false, dataRecord.getField
                        ("EstateID"), dataRecord.getField("BuildingID"));
                toFragment(PropertySaleControlFragment.class, obj);
            }//放盘
            else if (actionId == 36) {
                //得到当前交易状态
                final String trade = dataRecord.getField("Trade");
                // The current Trade value picks the path: a single trade publishes directly with
                // that trade string, and the combined value asks which one to publish.
                if ("出售".equals(trade) || "出租".equals(trade)) {
                    Utility.PropertyPublish(getFragment(), dataRecord.getField("PropertyID"), dataRecord.getField("Trade"), false);
                } else if ("租售".equals(trade)) {
                    // The ids 1 and 2 are not read. The inner listener matches on the entry title
                    // and accepts either wording for each trade.
                    List<ActionItem> actionItems = new ArrayList<>();
                    actionItems.add(new ActionItem(1, "放售"));
                    actionItems.add(new ActionItem(2, "放租"));
                    showPullMenuForButton("选择您要放盘的操作", actionItems, new ActionItem.OnActionItemClickListener() {
                        @Override
                        public void onItemClick(ActionItem actionItem) {
                            String action = actionItem.getTitle();
                            if ("放售".equals(action) || "出售".equals(action)) {
                                Utility.PropertyPublish(getFragment(), dataRecord.getField("PropertyID"), "出售", false);
                            } else if ("放租".equals(action) || "出租".equals(action)) {
                                Utility.PropertyPublish(getFragment(), dataRecord.getField("PropertyID"), "出租", false);
                            }
                        }
                    });
                } else {
                    // Any other Trade value, including an empty one, shows it inside a dialog and
                    // publishes nothing.
                    DialogUtils.showDialog(context, "无效的交易状态（" + trade + "）", null);
                }
            }//直接放售
            else if (actionId == 37) {
                Utility.PropertyPublish(getFragment(), dataRecord.getField("PropertyID"), "出售", false);
            }//直接放租
            else if (actionId == 38) {
                Utility.PropertyPublish(getFragment(), dataRecord.getField("PropertyID"), "出租", false);
            }//询问
            else if (actionId == 41) {
                Utility.CommonEdit(getFragment(), "Property/GetLayoutOfQuestion", "New", "PropertyID", dataRecord.getField
                        ("PropertyID"), true, false);
            }
            //分享
            else if (actionId == 1009) {
                // With both rights, rent (id 1) and sale (id 2) are both offered. With sale right
                // only and FlagSaleAndRent, rent gets id 10 and a grey background; ids 10 and 20
                // match no branch below, so tapping a greyed entry does nothing.
                final List<ActionItem> actionItems = new ArrayList<>();
                if (dataRecord.isYes("RightSaleShare")) {
                    if (dataRecord.isYes("RightRentShare")) {
                        actionItems.add(new ActionItem(1, "分享出租"));
                        actionItems.add(new ActionItem(2, "分享出售"));
                    } else if (dataRecord.isYes("FlagSaleAndRent")) {
                        actionItems.add(new ActionItem(10, "分享出租").setBgColor(Color.LTGRAY));
                        actionItems.add(new ActionItem(2, "分享出售"));
                    } else {
                        // Sale right without the combined flag starts the sale share at once and
                        // adds no entries. The same applies to rent at the next check.
                        loadPropertyShareData(dataRecord, "sale");
                    }
                } else if (dataRecord.isYes("RightRentShare")) {
                    if (dataRecord.isYes("FlagSaleAndRent")) {
                        actionItems.add(new ActionItem(1, "分享出租"));
                        actionItems.add(new ActionItem(20, "分享出售").setBgColor(Color.LTGRAY));
                    } else {
                        loadPropertyShareData(dataRecord, "rent");
                    }
                }
                // Id 1 maps to trade code "rent" and id 2 to "sale", as loadPropertyShareData
                // expects.
                showPullMenuForButton("请选择", actionItems, new ActionItem.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(int actionId) {
                        if (actionId == 1) {
                            loadPropertyShareData(dataRecord, "rent");
                        } else if (actionId == 2) {
                            loadPropertyShareData(dataRecord, "sale");
                        }
                    }
                });
            }//新增举报
            else if (actionId == 45) {
                MyStack.MyData obj = PropertyReportFragment.newInstance(getFragment(), true, dataRecord.getField
                        ("PropertyID"));
                toFragment(PropertyReportFragment.class, obj);
            }// 淘盘记录新增
            else if (actionId == 47) {
                MyStack.MyData data = PropertyCaipanFragment.newInstance(getFragment(), true, dataRecord.getField
                        ("PropertyID"));
                toFragment(PropertyCaipanFragment.class, data);
            }
        }
    };

    /**
     * vTradeCode is "sale" or "rent". The server response decides which link is shared, and the
     * pull-menu view is passed to ShareUtils as the anchor for the share UI.
     */
    private void loadPropertyShareData(final Record dataRecord, final String vTradeCode) {
        MyAsyncTask task = new MyAsyncTask(context) {

            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    Record returnData = result.getContent();
                    // A published property shares its published page URL plus the mini-program
                    // fields from "MiniProgramObj". Otherwise the "UplinkPageUrl" link is shared
                    // without mini-program data.
                    if (returnData.isYes("Published")) {
                        Record miniProgramObj = returnData.getRecord("MiniProgramObj");
                        Record shareData = ShareUtils.getShareRecord(returnData.getFieldNotEmpty("Title"),
                                returnData.getFieldNotEmpty("CentanetPageUrl"),
                                returnData.getFieldNotEmpty("ImageUrl"),
                                returnData.getFieldNotEmpty("Description"));
                        ShareUtils.addMiniProgramData(shareData,
                                miniProgramObj.getFieldNotEmpty("userName"),
                                miniProgramObj.getFieldNotEmpty("WebPageUrl"),
                                miniProgramObj.getFieldNotEmpty("path"));
                        ShareUtils.toShare(context, getPullMenuView(), shareData);
                    } else {
                        Record shareData = ShareUtils.getShareRecord(returnData.getFieldNotEmpty("Title"),
                                returnData.getFieldNotEmpty("UplinkPageUrl"),
                                returnData.getFieldNotEmpty("ImageUrl"),
                                returnData.getFieldNotEmpty("Description"));
                        ShareUtils.toShare(context, getPullMenuView(), shareData);
                    }
                } else {
                    result.handleException(context);
                }
            }

            @Override
            public WebResult doInBackground(Void... params) {
                Record param = new Record();
                // getFieldNotEmpty is used for the request id and for every share field read
                // above.
                param.setField("vPropertyID", dataRecord.getFieldNotEmpty("PropertyID"));
                param.setField("vTradeCode", vTradeCode);
                return App.webClient.Common(this, "Property/GetReturnOfPropertyShare", param);
            }
        };
        task.setProgressDialog("正在执行中...");
        task.execute();
    }

    @Override
    public void onStop() {
        // Saved before the view goes away, so onActivityCreated can reselect the same tab when the
        // view is recreated.
        bundle.setCacheData("_SelectPosition", curTab);
        super.onStop();
    }

    @Override
    public void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();
        // Only the first entry triggers a request. When fields were restored from the bundle, the
        // cached data is shown without loading again.
        if (fields == null) {
            loadData();
        }
    }

    private View layoutHeader;

    private void initViews() {
        // View lookups depend on the property_browse layout. The tab row's parent must be a
        // HorizontalScrollView, because it is cast to one below.
        layoutHeader = findViewById(R.id.layout_header);
        layoutBtns = (LinearLayout) findViewById(R.id.layout_btns);
        viewPagerPhoto = (MyRepeatViewPager) findViewById(R.id.viewpager_photo);

        viewPagerPhotoDesc = (TextView) findViewById(R.id.viewpager_photo_desc);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        layoutTabs = (LinearLayout) findViewById(R.id.viewpager_tabs);
        layoutTabScrollView = (HorizontalScrollView) layoutTabs.getParent();

        // The header is sized to the 16:9 photo height from photoSize. For example, a
        // 1080-pixel-wide window gives 1080 * 9 / 16 = 607 by integer division.
        layoutHeader.getLayoutParams().height = photoSize[1];
        layoutHeader.setLayoutParams(layoutHeader.getLayoutParams());

        // A swipe only restyles the tabs. The pager is already on the new page, so setCurrentItem
        // is not needed here.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                toSelectTabView(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Keeps the "n/total" counter in step with the carousel.
        viewPagerPhoto.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                setPhotoDesc(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void setPhotoDesc(int position) {
        // getCurPos turns the repeating pager position into a list index. For example, an index of
        // 2 in a list of 5 shows "3/5".
        viewPagerPhotoDesc.setText("" + (adapterForPhoto.getCurPos(position) + 1) + "/" +
                adapterForPhoto.getListSize());
    }

    /**
     * A new adapter is built on every call. Passing true also clears each tab's cached MyData so
     * every tab starts over; false lets tabs resume from their cached state.
     */
    private void refreshLayoutTabs(boolean cache) {
        // 刷新Tab
        List<String> list = JSONToRecords.toBaseList(filedRecord.getField("Tabs"));

        adapter = new MyAdapter(this, list);
        if (cache) {
            adapter.clearCacheData();
        }
        //移除所有，再重新生成按钮
        layoutTabs.removeAllViews();
        // The row is at least as wide as the window, and with weight 1 the tabs share that width
        // when their text is narrower than the screen.
        layoutTabs.setMinimumWidth(ResourceUtils.getWindowWidth());
        View.OnClickListener onTabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                toSelectTab(position);
            }
        };
        LinearLayout.LayoutParams params = ResourceUtils.LayoutParams.newLinearLayout(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        for (int i = 0, length = adapter.tabs.size(); i < length; i++) {
            TextView tabView = new TextView(context);
            tabView.setText(adapter.tabs.get(i));
            tabView.setGravity(android.view.Gravity.CENTER);
            tabView.setTextSize(14);
            tabView.setTextColor(selectTabColors[0]);
            tabView.setOnClickListener(onTabClickListener);
            // The index stored in the tag is what the click listener reads to select the tab.
            tabView.setTag(i);
            tabView.setBackgroundResource(selectTabBgs[0]);
            tabView.setPadding(padding8, 0, padding8, 0);
            layoutTabs.addView(tabView, params);
        }

        // The requested tab name is applied only when no position was saved. A name that matches
        // no tab leaves curTab at -1, which toSelectTabView later treats as the first tab.
        if (!MyUtils.isEmpty(selectTab)) {
            if (curTab == -1) {
                String tabName = selectTab != null ? selectTab : "";
                for (int i = 0, size = adapter.tabs.size(); i < size; i++) {
                    if (tabName.equals(adapter.tabs.get(i))) {
                        curTab = i;
                        break;
                    }
                }
            }
        }

        viewPager.setAdapter(adapter);
        // The adapter must be set before toSelectTab, so setCurrentItem targets the freshly built
        // pages.
        toSelectTab(curTab);
    }

    /**
     * position drives the restyling, but the pager moves to curTab. toSelectTabView has already
     * normalised curTab, turning -1 into 0.
     */
    private void toSelectTab(final int position) {
        toSelectTabView(position);
        viewPager.setCurrentItem(curTab);
    }

    private void toSelectTabView(int index) {
        // -1 means there is nothing highlighted yet, so the first tab is chosen and there is no
        // previous tab to reset.
        if (index == -1) {
            index = 0;
        } else if (index != curTab) {
            // The old tab is reset only when a valid one exists. Selecting the current tab again
            // just reapplies the selected style.
            if (curTab >= 0) {
                TextView lastTab = (TextView) layoutTabs.getChildAt(curTab);
                lastTab.setTextColor(selectTabColors[0]);
                lastTab.setBackgroundResource(selectTabBgs[0]);
                lastTab.setPadding(padding8, 0, padding8, 0);
            }
        }

        curTab = index;
        final TextView curView = (TextView) layoutTabs.getChildAt(curTab);
        curView.setTextColor(selectTabColors[1]);
        curView.setBackgroundResource(selectTabBgs[1]);
        curView.setPadding(padding8, 0, padding8, 0);

        // The scroll view's width is 0 before its first layout, so the minimum width is adjusted
        // only once it is measured.
        if (layoutTabScrollView.getWidth() > 0 && layoutTabs.getWidth() < layoutTabScrollView.getWidth()) {
            layoutTabs.setMinimumWidth(layoutTabScrollView.getWidth());
        }

        // 将选中的Tab滚动到中间
        layoutTabScrollView.post(new Runnable() {
            public void run() {
                // Centers the chosen tab. For example, left 300, width 120 and a scroll width of
                // 1080 give 300 + 60 - 540 = -180, which HorizontalScrollView clamps to 0. Posting
                // waits until the tab views are laid out.
                int scrollX = curView.getLeft() + curView.getWidth() / 2 - layoutTabScrollView.getWidth() / 2;
                layoutTabScrollView.scrollTo(scrollX, 0);
            }
        });
    }

    /**
     * Tab pages are keyed by tab name. Fragment pages are built by getItem and their saved state
     * is kept in the parent fragment's bundle cache.
     */
    public static class MyAdapter extends FragmentPagerAdapter {
        private PropertyBrowseFragment browseFragment;
        private List<String> tabs;

        public MyAdapter(PropertyBrowseFragment browseFragment, List<String> tabs) {
            super(browseFragment.getChildFragmentManager());
            this.browseFragment = browseFragment;
            this.tabs = tabs;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager drop and re-create every page on each
            // notifyDataSetChanged. refreshMyself and propertyToCallTask depend on this to redraw
            // the tabs.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        /**
         * Cache keys are the tab names, the same keys getItem uses for each tab's saved MyData.
         */
        private void clearCacheData() {
            for (int i = 0, size = tabs.size(); i < size; i++) {
                browseFragment.bundle.setCacheData(tabs.get(i), null);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super either reattaches a fragment found under the adapter's tag for this position
            // or creates one through getItem.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // The first page is always replaced with a new instance from getItem under the same
            // tag, so later tag lookups find the new one. It is done in a separate transaction
            // that is committed immediately.
            if (position == 0) {
                // 第一页每次都重新创建
                String tag = fragment.getTag();
                FragmentTransaction ft = browseFragment.getChildFragmentManager().beginTransaction();
                ft.remove(fragment);
                fragment = getItem(position);
                ft.add(container.getId(), fragment, tag);
                ft.attach(fragment);
                ft.commit();
            }
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            // Each list tab receives the MyData cached under its name and writes its own MyData
            // back, so paging state outlives the page until clearCacheData runs.
            String tabName = tabs.get(position);
            Fragment fragment = null;
            if ("基本资料".equals(tabName)) {
                // The basic-information tab is built straight from the shared record and response
                // lists and has no cache entry of its own.
                fragment = new _PropertyBrowseDetailFragment(browseFragment, browseFragment.filedRecord, browseFragment
                        .fields,
                        browseFragment.tableList);
            } else if ("跟进信息".equals(tabName)) {
                _PropertyBrowseFollowFragment tabFragment = new _PropertyBrowseFollowFragment(browseFragment,
                        browseFragment.filedRecord.getField("PropertyID"),
                        (MyStack.MyData) browseFragment.bundle.getCacheData(tabName));
                // FlagFollowRange decides whether the follow tab shows all of its sub-tabs.
                tabFragment.setTabAllVisible(browseFragment.filedRecord.isYes("FlagFollowRange"));
                browseFragment.bundle.setCacheData(tabName, tabFragment.getMyData());
                fragment = tabFragment;
            } else if ("房源图片".equals(tabName) || "多媒体".equals(tabName)) {
                _PropertyBrowsePhotoListFragment tabFragment = new _PropertyBrowsePhotoListFragment(browseFragment, browseFragment.filedRecord.getField
                        ("PropertyID"),
                        (MyStack.MyData) browseFragment.bundle.getCacheData(tabName));
                browseFragment.bundle.setCacheData(tabName, tabFragment.getMyData());
                fragment = tabFragment;
            } else if ("叫价记录".equals(tabName)) {
                _PropertyBrowsePriceLogFragment logFragment = new _PropertyBrowsePriceLogFragment(browseFragment,
                        browseFragment.filedRecord.getField("PropertyID"),
                        (MyStack.MyData) browseFragment.bundle.getCacheData(tabName));
                browseFragment.bundle.setCacheData(tabName, logFragment.getMyData());
                fragment = logFragment;
            } else if ("钥匙管理".equals(tabName)) {
                _PropertyBrowseKeyListFragment tabFragment = new _PropertyBrowseKeyListFragment(browseFragment, browseFragment.filedRecord.getField
                        ("PropertyID"),
                        (MyStack.MyData) browseFragment.bundle.getCacheData(tabName));
                browseFragment.bundle.setCacheData(tabName, tabFragment.getMyData());
                fragment = tabFragment;
            } else if ("通话记录".equals(tabName) || "通话信息".equals(tabName)) {
                _PropertyBrowseCallLogListFragment tabFragment = new _PropertyBrowseCallLogListFragment(browseFragment, browseFragment.filedRecord
                        .getField("PropertyID"),
                        (MyStack.MyData) browseFragment.bundle.getCacheData(tabName));
                browseFragment.bundle.setCacheData(tabName, tabFragment.getMyData());
                fragment = tabFragment;
            } else if ("状态记录".equals(tabName)) {
                _PropertyBrowseStatusHistoryFragment tabFragment = new _PropertyBrowseStatusHistoryFragment(browseFragment, browseFragment.filedRecord
                        .getField("PropertyID"),
                        (MyStack.MyData) browseFragment.bundle.getCacheData(tabName));
                browseFragment.bundle.setCacheData(tabName, tabFragment.getMyData());
                fragment = tabFragment;
            } else if ("租户信息".equals(tabName)) {
                _PropertyBrowseTenantListFragment tabFragment = new _PropertyBrowseTenantListFragment(browseFragment, browseFragment.filedRecord.getField
                        ("PropertyID"),
                        (MyStack.MyData) browseFragment.bundle.getCacheData(tabName));
                browseFragment.bundle.setCacheData(tabName, tabFragment.getMyData());
                fragment = tabFragment;
            } else if ("反签记录".equals(tabName)) {
                _PropertyBrowseSignBackListFragment tabFragment = new _PropertyBrowseSignBackListFragment(browseFragment, browseFragment.filedRecord
                        .getField("PropertyID"),
                        (MyStack.MyData) browseFragment.bundle.getCacheData(tabName));
                browseFragment.bundle.setCacheData(tabName, tabFragment.getMyData());
                fragment = tabFragment;
            } else if ("合并房源".equals(tabName)) {
                _PropertyBrowseMergeListFragment tabFragment = new _PropertyBrowseMergeListFragment(browseFragment, browseFragment.filedRecord.getField
                        ("PropertyID"),
                        (MyStack.MyData) browseFragment.bundle.getCacheData(tabName));
                browseFragment.bundle.setCacheData(tabName, tabFragment.getMyData());
                fragment = tabFragment;
            } else if ("联系人记录".equals(tabName)) {
                // The two contact tabs share one generic log-list fragment and differ only in the
                // endpoint path given to it.
                _PropertyCommonLogListFragment tabFragment = new _PropertyCommonLogListFragment(browseFragment, "PropertyContactHistory/ReadListForSpecialProperty",
                        "vPropertyID", browseFragment.filedRecord.getField("PropertyID"),
                        (MyStack.MyData) browseFragment.bundle.getCacheData(tabName));
                browseFragment.bundle.setCacheData(tabName, tabFragment.getMyData());
                fragment = tabFragment;
            } else if ("联系人查看".equals(tabName)) {
                _PropertyCommonLogListFragment tabFragment = new _PropertyCommonLogListFragment(browseFragment, "PropertyContactBrowseLog/ReadListForSpecialProperty",
                        "vPropertyID", browseFragment.filedRecord.getField("PropertyID"),
                        (MyStack.MyData) browseFragment.bundle.getCacheData(tabName));
                browseFragment.bundle.setCacheData(tabName, tabFragment.getMyData());
                fragment = tabFragment;
            } else if ("小区房源".equals(tabName)) {
                _PropertyBrowseEstateListFragment tabFragment = new _PropertyBrowseEstateListFragment(browseFragment, browseFragment.filedRecord
                        .getField("PropertyID"),
                        (MyStack.MyData) browseFragment.bundle.getCacheData(tabName));
                browseFragment.bundle.setCacheData(tabName, tabFragment.getMyData());
                fragment = tabFragment;
            } else if ("委托信息".equals(tabName)) {
                _PropertyBrowseTrustListFragment tabFragment = new _PropertyBrowseTrustListFragment(browseFragment, browseFragment.filedRecord
                        .getField("PropertyID"),
                        (MyStack.MyData) browseFragment.bundle.getCacheData(tabName));
                browseFragment.bundle.setCacheData(tabName, tabFragment.getMyData());
                fragment = tabFragment;
            } else if ("业绩贡献".equals(tabName)) {
                _PropertyBrowseCommissionListFragment tabFragment = new _PropertyBrowseCommissionListFragment(browseFragment, browseFragment.filedRecord
                        .getField("PropertyID"),
                        (MyStack.MyData) browseFragment.bundle.getCacheData(tabName));
                browseFragment.bundle.setCacheData(tabName, tabFragment.getMyData());
                fragment = tabFragment;
            } else if ("联系方式".equals(tabName)) {
                PropertyContactListFragment tabFragment = new PropertyContactListFragment(browseFragment.filedRecord.getField
                        ("PropertyID"),
                        (MyStack.MyData) browseFragment.bundle.getCacheData(tabName));
                browseFragment.bundle.setCacheData(tabName, tabFragment.getMyData());
                fragment = tabFragment;
            } else if ("匹配客户".equals(tabName)) {
                _PropertyBrowseMatchToCustomerFragment tabFragment = new _PropertyBrowseMatchToCustomerFragment(browseFragment, browseFragment.filedRecord
                        .getField("PropertyID"),
                        (MyStack.MyData) browseFragment.bundle.getCacheData(tabName));
                browseFragment.bundle.setCacheData(tabName, tabFragment.getMyData());
                fragment = tabFragment;
            } else if ("实勘列表".equals(tabName) || "多媒体记录".equals(tabName)) {
                _PropertyBrowseRealLookListFragment tabFragment = new _PropertyBrowseRealLookListFragment(browseFragment, browseFragment.filedRecord
                        .getField("PropertyID"),
                        (MyStack.MyData) browseFragment.bundle.getCacheData(tabName));
                browseFragment.bundle.setCacheData(tabName, tabFragment.getMyData());
                fragment = tabFragment;
            } else if ("角色".equals(tabName)) {
                fragment = new _NullFragment(browseFragment);
            } else if ("维护人".equals(tabName)) {
                _PropertyMaintaintorListFragment tabFragment = new _PropertyMaintaintorListFragment(browseFragment.filedRecord.getField("PropertyID"),
                        (MyStack.MyData) browseFragment.bundle.getCacheData(tabName));
                browseFragment.bundle.setCacheData(tabName, tabFragment.getMyData());
                // When the maintainer tab has a notification action, its backup is registered with
                // the parent fragment.
                if (tabFragment.openNotiAction()) {
                    browseFragment.addToMyBackupChildList(tabFragment.getMyBackup());
                }
                fragment = tabFragment;
            } else if ("操作日志".equals(tabName)) {
                _PropertyTelLogListFragment tabFragment = new _PropertyTelLogListFragment(browseFragment, "PropertyContact/ReadListForPropertyTelLog", "vPropertyID", browseFragment
                        .filedRecord.getField("PropertyID"),
                        (MyStack.MyData) browseFragment.bundle.getCacheData(tabName));
                browseFragment.bundle.setCacheData(tabName, tabFragment.getMyData());
                fragment = tabFragment;
            } else if ("踩盘记录".equals(tabName)) {
                _PropertyBrowseCaipanListFragment tabFragment = new _PropertyBrowseCaipanListFragment(browseFragment, browseFragment.filedRecord.getField("PropertyID"),
                        (MyStack.MyData) browseFragment.bundle.getCacheData(tabName));
                browseFragment.bundle.setCacheData(tabName, tabFragment.getMyData());
                fragment = tabFragment;
            } else {
                // An unknown tab name still gets an empty page, so getCount and the tab row stay
                // aligned with the tab list.
                fragment = new _NullFragment(browseFragment);
            }
            return fragment;
        }
    }

    /**
     * Feeds the header carousel from the record's "Pics" entries through the repeating pager base
     * class. Taps open a web view or the photo viewer depending on the media type.
     */
    public static class MyAdapterForPhoto extends MyRepeatViewPager.MyViewPagerAdapter {
        /**
         * Size of the media-type icon drawn over a photo, 48 dp square.
         */
        private int dp48 = ResourceUtils.dpToPixel(48);
        private PropertyBrowseFragment fragment;

        public MyAdapterForPhoto(PropertyBrowseFragment fragment, List<Record> list) {
            super(fragment.context, list);
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // The tag holds the repeating pager position; getCurPos converts it into the index of
            // the picture in the list.
            int index = (Integer) v.getTag();
            index = getCurPos(index);
            Record record = getData(index);
            // VR and small-video items open their own URL in the web browser fragment. Every other
            // item, 360 pictures included, opens the photo viewer.
            if (PhotoShowFragment.isFileVR(record)) {
                MyStack.MyData obj = WebBrowserFragment.newInstance(fragment, 0,
                        WebBrowserFragment.newDataRecord
                                ("", PhotoShowFragment.getFileVRUrl(record), null));
                fragment.toFragment(WebBrowserFragment.class, obj);
            } else if (PhotoShowFragment.isFileSmallVideo(record)) {
                MyStack.MyData obj = WebBrowserFragment.newInstance(fragment, 0,
                        WebBrowserFragment.newDataRecord
                                ("", PhotoShowFragment.getFileSmallVideoUrl(record), null));
                fragment.toFragment(WebBrowserFragment.class, obj);
            } else {
                // Every picture is copied into the viewer's field names: "imgUrl" becomes
                // "MediaUrl", "ImageType" becomes "MediaDesc", and the original "MediaUrl" becomes
                // "UrlContent". The viewer gets the whole list and opens at index.
                List<Record> list = this.list;
                List<Record> list2 = new ArrayList<Record>();
                for (int i = 0, size = list.size(); i < size; i++) {
                    Record r = list.get(i);
                    Record r2 = new Record();
                    list2.add(r2);
                    r2.setField("MediaTypeID", r.getField("MediaTypeID"));
                    r2.setField("MediaUrl", r.getField("imgUrl"));
                    r2.setField("EmpName", r.getField("EmpName"));
                    r2.setField("MediaDesc", r.getField("ImageType"));
                    r2.setField("UrlContent", r.getField("MediaUrl"));
                }
                MyStack.MyData obj = PhotoShowFragment.newInstance(fragment, list2, index);
                fragment.toFragment(PhotoShowFragment.class, obj);
            }
        }

        @Override
        public View getView(ViewGroup container, int position) {
            Record data = this.getData(position);
            ImageView imgView = new ImageView(context);
            // The tag stores the pager position that onClick converts back into a list index.
            imgView.setTag(position);

            imgView.setOnClickListener(this);
            imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RelativeLayout layout = new RelativeLayout(context);
            layout.addView(imgView, ResourceUtils.LayoutParams.newRelativeLayout_MM());
            // At most one icon, centred and 48 dp square, marks a 360 picture, a VR item or a
            // small video. Plain photos get no icon.
            if (PhotoShowFragment.isFile360Pic(data)) {
                ImageView icon = new ImageView(context);
                icon.setImageResource(R.drawable.btn_view_360_pic);
                RelativeLayout.LayoutParams layoutParams = ResourceUtils.LayoutParams.newRelativeLayout(dp48, dp48);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                layout.addView(icon, layoutParams);
            } else if (PhotoShowFragment.isFileVR(data)) {
                ImageView icon = new ImageView(context);
                icon.setImageResource(R.drawable.btn_view_vr);
                RelativeLayout.LayoutParams layoutParams = ResourceUtils.LayoutParams.newRelativeLayout(dp48, dp48);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                layout.addView(icon, layoutParams);
            } else if (PhotoShowFragment.isFileSmallVideo(data)) {
                ImageView icon = new ImageView(context);
                icon.setImageResource(R.drawable.btn_view_small_video);
                RelativeLayout.LayoutParams layoutParams = ResourceUtils.LayoutParams.newRelativeLayout(dp48, dp48);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                layout.addView(icon, layoutParams);
            }
            // Loads "imgUrl" at the header's photoSize dimensions, with bg_photo_null as the
            // placeholder image.
            ImageDownLoader.loadImageWithPicasso(imgView, data.getField("imgUrl"), true, 0,
                    R.drawable.bg_photo_null, fragment.photoSize[0],
                    fragment.photoSize[1], null);
            return layout;
        }
    }

    /**
     * Header photo size as width and height in pixels: full window width at 16:9. It is computed
     * when the fragment object is created.
     */
    private int[] photoSize = new int[]{ResourceUtils.getWindowWidth(), ResourceUtils.getWindowWidth() * 9 / 16};

    /**
     * Redraws the whole page from fields. It runs after every successful load and when a recreated
     * view has cached data.
     */
    private void refreshMyself() {
        // With no fields, the title and hidden overflow button set in onActivityCreated are left
        // as they are.
        if (MyUtils.isEmpty(fields)) {
            return;
        }
        setTitle("");
        showTitleRightBtn(true);
        Record dataRecord = filedRecord;
        // Clearing first means a field missing from the new response does not keep its old value.
        // Tab fragments holding this record see the new values.
        dataRecord.removeAllField();
        for (int index = 0, size = fields.size(); index < size; index++) {
            Record r = fields.get(index);
            // For example, the row {fd1: "PropertyID", v1: "P1"} sets the record's PropertyID
            // field to "P1".
            dataRecord.setField(r.getField("fd1"), r.getField("v1"));
        }

        // The counter starts as the server's photo summary and is hidden when that text is empty.
        viewPagerPhotoDesc.setText(dataRecord.getField("PhotoCountDesc"));
        if (viewPagerPhotoDesc.getText().length() == 0) {
            viewPagerPhotoDesc.setVisibility(View.INVISIBLE);
        } else {
            viewPagerPhotoDesc.setVisibility(View.VISIBLE);
        }

        ///操作区
        final List<ActionItem> actionItems = new ArrayList<ActionItem>();
        // The call icon needs a non-empty ContactNo that is not the empty JSON list "[]".
        if (!dataRecord.isEmpty("ContactNo") && !"[]".equals(dataRecord.getField("ContactNo"))) {
            //是否显示中间电话
            if (!App.loginRecord.isYes("FlagOpenCallCenterProperty")) {
                if (!dataRecord.isNo("PropertyRightAppDial")) {
                    actionItems.add(ActionItem.newByType(context, 1, 1));
                }
            } else {
                actionItems.add(ActionItem.newByType(context, 1, 1));
            }
        }
        if (dataRecord.isYes("FlagFollow")) {
            actionItems.add(ActionItem.newByType(context, 3, 3));
        }
        if (dataRecord.isYes("FlagEdit")) {
            actionItems.add(ActionItem.newByType(context, 5, 5));
        }
        if (dataRecord.isYes("FlagRealLook")) {
            actionItems.add(ActionItem.newByType(context, 16, 16));
        }
        // The icon row reuses the menu dispatcher. Each icon's tag carries its ActionItem, whose
        // id is forwarded.
        View.OnClickListener onActionItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionItem action = (ActionItem) view.getTag();
                PropertyBrowseFragment.this.onActionItemClickListener.onItemClick(action.getActionId());
            }
        };
        // The layout supplies a fixed set of ImageView children. The first actionCount of them get
        // an action and the rest are hidden; actions beyond the number of children are not shown.
        // For example, 4 children and 2 actions show children 0 and 1 and hide 2 and 3.
        int actionBtnCount = layoutBtns.getChildCount();
        int actionCount = actionItems.size();
        for (int i = 0; i < actionBtnCount; i++) {
            ImageView iconView = (ImageView) layoutBtns.getChildAt(i);
            if (i < actionCount) {
                ActionItem action = actionItems.get(i);
                iconView.setTag(action);
                iconView.setImageDrawable(action.getIcon());
                iconView.setOnClickListener(onActionItemClickListener);
                iconView.setVisibility(View.VISIBLE);
            } else {
                iconView.setVisibility(View.GONE);
            }
        }

        //房源图片
        List<Record> list = JSONToRecords.toRecordList(dataRecord.getField("Pics"));
        // With no pictures, the carousel and its counter are hidden and the adapter cleared, so
        // startPhotoRepeat stops the carousel.
        if (MyUtils.isEmpty(list)) {
            adapterForPhoto = null;
            viewPagerPhoto.setAdapter(adapterForPhoto);
            viewPagerPhotoDesc.setVisibility(View.INVISIBLE);
            viewPagerPhoto.setVisibility(View.INVISIBLE);
        } else {
            adapterForPhoto = new MyAdapterForPhoto(this, list);
            viewPagerPhoto.setAdapter(adapterForPhoto);
            // Starts at the adapter's centre position, and setPhotoDesc replaces the server
            // summary text with the position counter.
            viewPagerPhoto.setCanRepeat(true);
            viewPagerPhotoDesc.setVisibility(View.VISIBLE);
            viewPagerPhoto.setVisibility(View.VISIBLE);
            startPhotoRepeat();
            viewPagerPhoto.setCurrentItem(adapterForPhoto.getCenterPosition());
            setPhotoDesc(adapterForPhoto.getCenterPosition());
        }

        // These views become visible once data has been applied.
        layoutHeader.setVisibility(View.VISIBLE);
        layoutTabs.setVisibility(View.VISIBLE);
        layoutBtns.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);

        // The first build clears cached tab state. Later refreshes keep the adapter and rebuild
        // its pages through POSITION_NONE.
        if (adapter == null) {
            refreshLayoutTabs(true);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void startPhotoRepeat() {
        // The carousel runs only when it is visible and has an adapter; otherwise it is stopped.
        if (viewPagerPhoto.getVisibility() == View.VISIBLE && adapterForPhoto != null) {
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
        // Resumes auto-scrolling when the page returns to the foreground, under the same
        // conditions as after a refresh.
        startPhotoRepeat();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops auto-scrolling while the page is not in the foreground.
        stopPhotoRepeat();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the adapter makes onActivityCreated and refreshMyself rebuild the tabs on the
        // next view. Detaching it lets the pager drop the old adapter.
        adapter = null;
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void callTelephone(Record item) {
        // Adds the login record's FlagOpenCallCenterProperty value to the call.
        super.callTelephone(item, App.loginRecord.getField("FlagOpenCallCenterProperty"));
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // On success, both response lists replace the cached ones in the bundle, so a recreated
        // view can redraw without another request.
        task = new MyAsyncTask(context) {

            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    fields = result.getContent().getRecords("Fields");
                    tableList = result.getContent().getRecords("List");
                    bundle.setResponseData("Fields", fields);
                    bundle.setResponseData("List", tableList);
                    refreshMyself();
                } else {
                    result.handleException(context);
                    // A failed first load closes the page because there is nothing to show. A
                    // failed reload keeps the data already displayed.
                    if (fields == null) {
                        back();
                    }
                }
            }

            @Override
            public WebResult doInBackground(Void... params) {
                return App.webClient.Property_ReadDetail(task, vActionType, vPropertyID);
            }
        };
        task.setProgressDialog("正在加载数据！");
        task.execute();
    }

    @Override
    public void onActivityResult(int actionId, int resultId, HashMap<String, Object> resultData) {
        // Result 1 from a child is passed up as 100 and the page reloads. 999 is passed up
        // unchanged with a reload, 9999 only reloads, and any other code goes to MainFragment.
        if (resultId == 1) {
            setResult(100, resultData);
            loadData();
        } else if (resultId == 999) {
            setResult(resultId, resultData);
            loadData();
        } else if (resultId == 9999) {
            loadData();
        } else {
            super.onActivityResult(actionId, resultId, resultData);
        }
    }

    @Override
    public boolean isNeedWaterMark() {
        // The page always asks for a watermark.
        return true;
    }
}
