/*
 * Builds the "mine" page: a header card with avatar, nickname and three stat counters, followed by
 * a vertical menu of rows built from Record objects. onActivityCreated takes the row list from the
 * bundle key "_Data", or builds it with getItemList, then initViews inflates the header and
 * refreshMyself adds the header plus one view per record through MyBaseAdapter. Once the enter
 * animation ends, loadData fetches the stats into bundle key "_Data_2", and refresh rewrites the
 * detail text of the seat-phone and WeChat rows. Row clicks go through MyBaseAdapter.onItemClick,
 * which picks a fragment method by the record's Key field. WeChat binding finishes in onResume,
 * once a code has been left in WXEntryActivity.WeixinCode.
 */
package com.cyrotor.bagency.fragment;

import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.MainAct;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.UpdateDialog;
import com.cyrotor.bagency.action.ActionItem;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.SPUtils;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.model.ImageDownLoader;
import com.cyrotor.bagency.fragment.property.PropertyPublishListFragment;
import com.cyrotor.bagency.items.ItemBaseAdapter;
import com.cyrotor.bagency.items.ItemLogout;
import com.cyrotor.bagency.items.ItemNormal;
import com.cyrotor.bagency.items.ItemSeparator;
import com.cyrotor.bagency.items.ItemSeparatorGroup;
import com.cyrotor.bagency.items.ItemView;
import com.cyrotor.bagency.wxapi.Constants;
import com.cyrotor.bagency.wxapi.WXEntryActivity;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.Record;
import com.alvafen.utils.ActivityUtils;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.ResourceUtils;
import com.alvafen.utils.TimeUtils;
import com.alvafen.views.CircleImageView;
import com.alvafen.views.MyScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/***
 * 我的
 */
public class MineFragment extends MainFragment {

    //统计面板数据加载任务
    private MyAsyncTask task;
    //缓存每个模块的布局容器
    private LinearLayout layoutContent;
    //集合数据源
    private List<Record> dataList;

    //资料卡布局容器: 包括头像昵称等信息
    private View layoutBase;
    //头像
    private CircleImageView headerView;
    //客户昵称
    private TextView custName;
    //通话时长统计容器
    private LinearLayout layoutCountCallTime;
    //我的客户统计
    private LinearLayout layoutCountCustomer;
    //我的房源统计
    private LinearLayout layoutCountProperty;

    //列表的适配器
    private MyBaseAdapter baseAdapter;
    //检查版本任务
    private MyAsyncTask taskForVersion;
    //微信相关逻辑的任务
    private MyAsyncTask taskForWeixin;

    //数据源模块的key值
    private static final String dt_Normal = "0";
    /**
     * These values are matched against each record's "dn" field in getItemView. dt_Logout is also
     * the Key of the logout row, which is why onItemClick compares Key with it.
     */
    private static final String dt_Separator = "Separator";
    private static final String dt_GroupSeparator = "GroupSeparator";
    private static final String dt_Logout = "Logout";

    /**
     * Returns false to the base fragment's title-bar query for this page.
     */
    @Override
    public boolean hasTitleBar() {
        return false;
    }

    /**
     * Turns each Record into a row view and handles row clicks. It keeps the owning fragment so
     * that click handling can call the fragment's private navigation and logout methods.
     */
    public static class MyBaseAdapter extends ItemBaseAdapter {
        /**
         * Keys are the ImageName values given in getItemList; for example, the
         * "MyPropertyPublishList" row uses its Key as its image name as well.
         */
        private HashMap<String, Integer> imageMap = new HashMap<String, Integer>();
        private int linePaddingLeft;
        private MineFragment fragment;

        public MyBaseAdapter(MineFragment fragment, List<Record> list) {
            super(fragment, list);
            imageMap.put("imgMyCallList", R.drawable.img_my_call_list);
            imageMap.put("imgMySeatTel", R.drawable.img_my_seat_tel);
            imageMap.put("imgMyBindWeixin", R.drawable.img_my_bind_weixin);
            imageMap.put("imgMyCustomerBrowse", R.drawable.img_my_customer_browse);
            imageMap.put("imgMyPropertyBrowse", R.drawable.img_my_property_browse);
            imageMap.put("imgMyContractList", R.drawable.img_my_contract_list);
            imageMap.put("imgCheckVersion", R.drawable.img_check_version);
            imageMap.put("imgChangePassword", R.drawable.img_change_password);
            imageMap.put("imgChangeCustomerPassword", R.drawable.img_change_customer_password);
            imageMap.put("imgMyLogonOutDevice", R.drawable.img_my_logon_out_device);
            imageMap.put("MyPropertyPublishList", R.drawable.action_btn_publish);
            imageMap.put("imgCentaAppAD", R.drawable.img_my_logon_centa_app_ad);
            //分割线的行头距离
            this.linePaddingLeft = ResourceUtils.Dimen.defaultPadding + ResourceUtils.Dimen.itemHeight;

            this.fragment = fragment;
        }

        /**
         * Looks up the drawable for the record's ImageName. Rows with no matching name, such as
         * separators and the logout row whose ImageName is "", get 0.
         */
        @Override
        public int getImageResourse(Record rdItem) {
            if (imageMap.containsKey(rdItem.getField("ImageName"))) {
                return imageMap.get(rdItem.getField("ImageName"));
            } else {
                return 0;
            }
        }

        @Override
        public ItemView getItemView(int position, Record rdItem) {
            // Chooses the row class from "dn". Normal separators are indented by linePaddingLeft
            // (default padding plus item height). Any unknown dn falls back to an unindented
            // separator.
            String dt = rdItem.getField("dn");
            if (dt_Normal.equals(dt)) {
                return new ItemNormal(this, rdItem);
            } else if (dt_Separator.equals(dt)) {
                return new ItemSeparator(this, rdItem).setPadding(linePaddingLeft, 0);
            } else if (dt_GroupSeparator.equals(dt)) {
                return new ItemSeparatorGroup(this, rdItem);
            } else if (dt_Logout.equals(dt)) {
                return new ItemLogout(this, rdItem);
            } else {
                return new ItemSeparator(this, rdItem);
            }
        }

        @Override
        protected void onItemClick(Record rdItem) {
            // Dispatch is by Key. Separator rows have an empty Key and match no branch, so
            // clicking them does nothing.
            String aKey = rdItem.getField("Key");
            if (dt_Logout.equals(aKey)) {
                List<ActionItem> actions = new ArrayList<ActionItem>();
                actions.add(new ActionItem(1, "注销当前设备"));
                actions.add(new ActionItem(2, "注销所有设备"));
                //显示下弹列表
                fragment.showPullMenuForButton("请选择您要执行的操作", actions, new ActionItem.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(int itemId) {
                        // Item 1 logs out only this device and item 2 logs out all devices,
                        // matching the ids given to the ActionItems above.
                        if (itemId == 1) {
                            fragment.logout();
                        } else if (itemId == 2) {
                            fragment.logoutAll();
                        }
                    }
                });
            } else if ("CheckVersion".equals(aKey)) {
                fragment.toCheckVersion();
            } else if ("MyCallList".equals(aKey)) {
                fragment.toCallList();
            } else if ("Weixin".equals(aKey)) {
                // Both branches start the WeChat login. toBindWeixin later decides between binding
                // and unbinding by checking whether WX_openid is still empty when the returned
                // code arrives in onResume.
                if (App.loginRecord.isEmpty("WX_openid")) {
                    Constants.login(context);
                } else {
                    DialogUtils.showDialog(context, "是否取消绑定？", new DialogUtils.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Constants.login(context);
                        }
                    }, null);
                }
            } else if ("MySeatTelList".equals(aKey)) {
                fragment.toMySeatList();
            } else if ("ChangePwd".equals(aKey)) {
                fragment.toChangePwd();
            } else if ("MyLogonOutDevice".equals(aKey)) {
                fragment.toMyLogonOutDeviceList();
            } else if ("MyPropertyPublishList".equals(aKey)) {
                fragment.toPropertyPublishList();
            } else if ("CentaAppAD".equals(aKey)) {
                fragment.toCentaAppAD();
            } else if ("ChangeCustomerPwd".equals(aKey)) {
                fragment.toChangeCustomerPwd();
            }
        }
    }

    /***
     * 返回一条数据模块
     *
     * @param dn                    数据模块的dn值
     * @param Title                 数据模块的标题
     * @param Key                   标识值, 某些情况下用于判断用户的点击选择
     * @param imageName             图片的名称
     * @param FlagAccessoryType     箭头标志的类型值
     */
    private static final Record getItemData(String dn, String Title, String Key, String imageName, String FlagAccessoryType) {
        // Delegates with a null Detail, so rows built through this overload carry no description.
        return getItemData(dn, Title, Key, imageName, FlagAccessoryType, null);
    }

    /***
     * 返回一条数据模块
     *
     * @param dn                    数据模块的dn值
     * @param Title                 数据模块的标题
     * @param Key                   标识值, 某些情况下用于判断用户的点击选择
     * @param imageName             图片的名称
     * @param FlagAccessoryType     箭头标志的类型值
     * @param Detail                模块描述
     */
    private static final Record getItemData(String dn, String Title, String Key, String imageName, String FlagAccessoryType, String Detail) {
        // Packs one menu row. onItemClick and getDataRecordByKey use Key, getItemView uses dn, and
        // getImageResourse uses ImageName.
        Record rdItem = new Record();
        //设置箭头类型
        rdItem.setField("FlagAccessoryType", FlagAccessoryType);
        //设置dn
        rdItem.setField("dn", dn);
        //设置图片名称
        rdItem.setField("ImageName", imageName);
        //设置标志值
        rdItem.setField("Key", Key);
        //设置标题
        rdItem.setField("Title", Title);
        //设置描述
        rdItem.setField("Detail", Detail);
        return rdItem;
    }

    /***
     * 获取要在页面呈现的listView对应的模块数据源
     */
    private final List<Record> getItemList() {
        // List order is screen order. A plain separator goes between rows of one group and a group
        // separator closes each group; the list ends with a group separator after the logout row.
        List<Record> list = new ArrayList<Record>();
        list.add(getItemData(dt_Normal, "我的通话记录", "MyCallList", "imgMyCallList", "1"));
        list.add(getItemData(dt_Separator, "", "", "", ""));
        list.add(getItemData(dt_Normal, "放盘站", "MyPropertyPublishList", "MyPropertyPublishList", "1"));
        list.add(getItemData(dt_Separator, "", "", "", ""));
        list.add(getItemData(dt_Normal, "我的登录设备", "MyLogonOutDevice", "imgMyLogonOutDevice", "1"));
        list.add(getItemData(dt_Separator, "", "", "", ""));
        list.add(getItemData(dt_Normal, "中原找房推广", "CentaAppAD", "imgCentaAppAD", "1"));
        list.add(getItemData(dt_GroupSeparator, "", "", "", ""));
        // The seat-phone row and its separator are added only when FlagSeatTelByEmployee is not
        // yes. refresh() checks the same flag before it touches this row's Detail.
        if (App.loginRecord.isYes("FlagSeatTelByEmployee") == false) {
            list.add(getItemData(dt_Normal, "坐席号码", "MySeatTelList", "imgMySeatTel", "1", toMySeatTelDesc()));
            list.add(getItemData(dt_Separator, "", "", "", ""));
        }
        // The Detail text is computed now from loginRecord and is rewritten later by refresh()
        // after a bind or unbind.
        list.add(getItemData(dt_Normal, "微信绑定", "Weixin", "imgMyBindWeixin", "1", toGetWeixinDesc()));
        list.add(getItemData(dt_Separator, "", "", "", ""));
        list.add(getItemData(dt_Normal, "修改登录密码", "ChangePwd", "imgChangePassword", "1"));
        //客户密码
        if (App.loginRecord.getFieldNotEmpty("CityName").indexOf("深圳") >= 0
                || App.loginRecord.getFieldNotEmpty("CityName").indexOf("中央") >= 0) {
            //深圳修改客户密码,(中央修改客户密码)
            list.add(getItemData(dt_Separator, "", "", "", ""));
            // This separator and row are added only when CityName contains either of the two city
            // strings checked above, so they follow "ChangePwd" directly within the second group.
            list.add(getItemData(dt_Normal, "修改客户密码", "ChangeCustomerPwd", "imgChangeCustomerPassword", "1"));
        }
        list.add(getItemData(dt_GroupSeparator, "", "", "", ""));
        // The version name is placed in the title when the list is built. Because the list is
        // cached under "_Data", a restored page shows the title text from its first build.
        list.add(getItemData(dt_Normal, "检查版本（" + ActivityUtils.getVersionName(context) + "）", "CheckVersion", "imgCheckVersion", "1"));
        list.add(getItemData(dt_GroupSeparator, "", "", "", ""));
        // dn and Key are both "Logout", so this row becomes an ItemLogout and its click opens the
        // two-choice logout menu.
        list.add(getItemData(dt_Logout, "注    销", "Logout", "", "1"));
        list.add(getItemData(dt_GroupSeparator, "", "", "", ""));
        return list;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityCreated(int cmd, HashMap<String, Object> map) {
        super.onActivityCreated(cmd, map);
        // A recreated fragment reuses the same Record list stored in the bundle, including any
        // Detail values that refresh() has rewritten. The list is built afresh only when the
        // stored one is empty.
        dataList = (List<Record>) bundle.getResponseData("_Data");
        if (MyUtils.isEmpty(dataList)) {
            dataList = getItemList();
            bundle.setResponseData("_Data", dataList);
        }
        // Views are built only when ifCreateView() allows it. Otherwise headerView, custName and
        // baseAdapter remain unset.
        if (ifCreateView()) {
            setTitle("我的");
            //初始化界面
            initViews();
            //填充模块并显示
            refreshMyself();
            //加载个人信息
            loadHeader();
        }
    }

    /**
     * 设置坐席号码描述
     */
    private String toMySeatTelDesc() {
        // Returns the default seat number, or the "not set" text when SeatTelDefault is empty.
        String SeatTel = App.loginRecord.getField("SeatTelDefault");
        if (MyUtils.isEmpty(SeatTel)) {
            return "未设置";
        } else {
            return SeatTel;
        }
    }

    /**
     * 设置微信绑定描述
     */
    private String toGetWeixinDesc() {
        // With no openid the row reads "not set". Otherwise it offers unbinding and names the
        // bound account, e.g. nickname "Tom" gives "取消绑定(Tom)".
        if (MyUtils.isEmpty(App.loginRecord.getField("WX_openid"))) {
            return "未设置";
        } else {
            return "取消绑定(" + App.loginRecord.getField("WX_nickname") + ")";
        }
    }

    /**
     * Redraws the header, then rewrites the Detail of the seat-phone and WeChat records and
     * refreshes the row views. It is called after the enter animation, after a successful bind or
     * unbind, and on result code 1 from a child page.
     */
    private void refresh() {
        loadHeader();
        if (baseAdapter != null) {
            if (App.loginRecord.isYes("FlagSeatTelByEmployee") == false) {
                baseAdapter.getDataRecordByKey("MySeatTelList").setField("Detail", toMySeatTelDesc());
            }
            baseAdapter.getDataRecordByKey("Weixin").setField("Detail", toGetWeixinDesc());
            baseAdapter.refreshViews();
        }
    }

    @Override
    public void onEnterAnimationEnd() {
        // The stats request is started first; refresh() then updates the header and rows right
        // away, without waiting for it.
        super.onEnterAnimationEnd();
        //加载数据
        loadData();
        //渲染页面
        refresh();
    }


    private void loadData() {
        //移除旧任务
        removeTask(task);
        // Any earlier stats task is removed first, so only one task writes "_Data_2". On success
        // the panel is redrawn from the bundle. On failure nothing changes, and the counters keep
        // their earlier values.
        task = new MyAsyncTask(context) {
            @Override
            public void onPostExecute(WebResult wr) {
                if (wr.isSuccess()) {
                    Record rdData = wr.getContent();
                    bundle.setResponseData("_Data_2", rdData); //用于活动销毁重新创建数据的还原
                    refreshLayoutCounts();
                }
            }

            @Override
            public WebResult doInBackground(Void... args) {
                return App.webClient.ReportOfMy_GetMyPanelStats(this);
            }
        };
        task.execute();
    }

    private void loadHeader() {
        // Relies on initViews having assigned custName and headerView. The avatar uses the same
        // drawable as placeholder and error image and is sized 150 by 150.
        custName.setText(App.loginRecord.getField("WX_nickname"));
        ImageDownLoader.loadImageWithPicasso(headerView, App.getBaseRecordField("WX_headimgurl")
                , R.drawable.img_my_pic_not, R.drawable.img_my_pic_not, 150, 150, null);
    }

    private void initViews() {
        // Rows are added to this container one by one rather than through a ListView, so the whole
        // menu scrolls with the header.
        layoutContent = addLinearLayoutParent(true);
        ((MyScrollView) layoutContent.getParent()).setBackgroundColor(Colors.lineSep);
        //读取layout文件
        layoutBase = getLayoutInflater().inflate(R.layout.mine, null);
        //头像
        headerView = (CircleImageView) layoutBase.findViewById(R.id.header);
        //姓名
        custName = (TextView) layoutBase.findViewById(R.id.cust_name);
        //通话时长统计容器
        layoutCountCallTime = (LinearLayout) layoutBase.findViewById(R.id.layout_count_call_time);
        //我的客户统计
        layoutCountCustomer = (LinearLayout) layoutBase.findViewById(R.id.layout_count_customer);
        //我的房源统计
        layoutCountProperty = (LinearLayout) layoutBase.findViewById(R.id.layout_count_property);
        //刷新赋值一次通话时长
        ((TextView) layoutCountCallTime.getChildAt(0)).setHint(TimeUtils.changeCallTime(""));
        //设置点击事件
        layoutCountCallTime.setOnClickListener(this);
        // All three counters send clicks to this fragment's onClick(View), which tells them apart
        // by comparing references.
        layoutCountCustomer.setOnClickListener(this);
        layoutCountProperty.setOnClickListener(this);
        //填充数据
        refreshLayoutCounts();
    }

    /***
     * 填充统计面板数据
     */
    private void refreshLayoutCounts() {
        // Each counter container's first child is the TextView that is written here. Before any
        // stats have arrived, "_Data_2" is empty, so the customer and property counters show "0"
        // and the call time is formatted from an empty value.
        Record rdData = (Record) bundle.getResponseData("_Data_2");
        if (MyUtils.isEmpty(rdData)) {
            ((TextView) layoutCountCustomer.getChildAt(0)).setText("0");
            ((TextView) layoutCountProperty.getChildAt(0)).setText("0");
            ((TextView) layoutCountCallTime.getChildAt(0)).setText(TimeUtils.changeCallTime(""));
        } else {
            ((TextView) layoutCountCustomer.getChildAt(0)).setText(rdData.getField("CountCustomer"));
            ((TextView) layoutCountProperty.getChildAt(0)).setText(rdData.getField("CountProperty"));
            ((TextView) layoutCountCallTime.getChildAt(0)).setText(TimeUtils.changeCallTime(rdData.getField("CountCallTime")));
        }
    }

    //页面渲染
    private void refreshMyself() {
        // An empty list leaves baseAdapter null, and that null is what makes refresh and
        // refreshVersionItem skip their row updates.
        if (MyUtils.isEmpty(dataList)) {
            return;
        }
        //清空所有子Layout
        layoutContent.removeAllViews();
        //放置基本信息模块
        layoutContent.addView(layoutBase);
        // Each call clears the container and creates a new adapter, so calling it again rebuilds
        // the rows rather than adding copies.
        baseAdapter = new MyBaseAdapter(this, dataList);
        int size = dataList.size();
        for (int index = 0; index < size; index++) {
            // getView is called with no convertView and no parent, so every row gets a new view.
            layoutContent.addView(baseAdapter.getView(index, null, null));
        }
        //刷新版本选项数据
        refreshVersionItem();
    }

    /***
     * 刷新版本选项的类型(NEW, NORMAL)
     */
    private void refreshVersionItem() {
        // The CheckVersion row is drawn as new when the stored "FlagNewVersion" equals "1". The
        // cast to ItemNormal holds because that row's dn is dt_Normal.
        if (baseAdapter != null) {
            Record dr = baseAdapter.getDataRecordByKey("CheckVersion");
            ItemView itemView = baseAdapter.getItemViewByRecord(dr);
            if (itemView != null) {
                ((ItemNormal) itemView).setIsNew("1".equals(SPUtils.System.getString(context, "FlagNewVersion")));
                itemView.refreshMyself();
            }
        }
    }

    /**
     * 检测APP的有无最新版本
     */
    private void toCheckVersion() {
        // The task is kept in a field so that onDestroy can remove it. On success with content,
        // the FlagNew value is saved first so that refreshVersionItem reads the updated value, and
        // then the update dialog opens.
        taskForVersion = new MyAsyncTask(context) {
            @Override
            public void onPostExecute(WebResult wr) {
                if (wr.isSuccess()) {
                    Record rdData = wr.getContent();
                    if (rdData != null) {
                        //更新最新版本的状态
                        SPUtils.System.save(context, "FlagNewVersion", rdData.getFieldNotEmpty("FlagNew"));
                        //刷新版本选项
                        refreshVersionItem();
                        //升级对话框
                        UpdateDialog.startMyself(context, rdData);
                    } else {
                        // A success with no content shows a data-error dialog. A failed request
                        // goes to wr.handleException.
                        DialogUtils.showDialog(context, "数据异常！", null);
                    }
                } else {
                    //异常处理
                    wr.handleException(context);
                }
            }

            @Override
            public WebResult doInBackground(Void... args) {
                return App.webClient.AppCheck_Check(this);
            }
        };
        taskForVersion.setProgressDialog("正在检测版本中...");
        taskForVersion.execute();
    }

    /***
     * 绑定微信
     *
     * @param code      微信返回的凭证值
     */
    private void toBindWeixin(final String code) {
        //true: 绑定微信操作    false: 解绑微信操作
        final boolean isBind = App.loginRecord.isEmpty("WX_openid");
        // isBind is fixed when the method is called, not when the response arrives. It is sent as
        // "1" to bind and "0" to unbind.
        taskForWeixin = new MyAsyncTask(context) {
            @Override
            public void onPostExecute(WebResult wr) {
                if (wr.isSuccess()) {
                    Record rdData = wr.getContent();
                    if (rdData != null) {
                        if (isBind) {
                            // On bind, the openid, unionid and nickname are copied into
                            // loginRecord, and the avatar URL and openid are saved through
                            // SPUtils.System. On unbind, the same three fields and the saved
                            // openid are cleared.
                            App.loginRecord.setField("WX_openid", rdData.getField("openid"));
                            App.loginRecord.setField("WX_unionid", rdData.getField("unionid"));
                            App.loginRecord.setField("WX_nickname", rdData.getField("nickname"));
                            SPUtils.System.save(context
                                    , new String[][]{{"WX_headimgurl", rdData.getField("headimgurl")}, {"WX_openid", rdData.getField("openid")}});
                        } else {
                            App.loginRecord.setField("WX_openid", "");
                            App.loginRecord.setField("WX_unionid", "");
                            App.loginRecord.setField("WX_nickname", "");
                            SPUtils.System.save(context, new String[][]{{"WX_openid", ""}});
                        }
                        // The outer instance is named because this code runs inside the anonymous
                        // task. refresh() updates the header and the WeChat row's Detail text.
                        MineFragment.this.refresh();
                    } else {
                        DialogUtils.showDialog(context, "数据异常！", null);
                    }
                } else {
                    //异常处理
                    wr.handleException(context);
                }
            }

            @Override
            public WebResult doInBackground(Void... args) {
                return App.webClient.Weixin_UserBindWX(this, code, isBind ? "1" : "0");
            }
        };
        taskForWeixin.setProgressDialog(isBind ? "正在绑定中..." : "正在解绑中...");
        taskForWeixin.execute();
    }

    /**
     * 跳转到合作推广
     */
    private void toCentaAppAD() {
        // Opens the promotion page as a child fragment of this one.
        toFragment(MineForCentaAppADFragment.class, MineForCentaAppADFragment.newInstance(getFragment()));
    }

    /**
     * 跳转到放盘站
     */
    private void toPropertyPublishList() {
        // Opens the property publishing list as a child fragment.
        toFragment(PropertyPublishListFragment.class, PropertyPublishListFragment.newInstance(getFragment()));
    }

    /**
     * The server call runs in the background, and loginRecord is reset on that background thread.
     * The login screen opens and this fragment exits right after execute(), without waiting for
     * the server; onPostExecute ignores the result.
     */
    private void logoutAll() {
        new MyAsyncTask(context) {
            @Override
            public void onPostExecute(WebResult wr) {

            }

            @Override
            public WebResult doInBackground(Void... args) {
                WebResult wr = App.webClient.SystemUser_LogoutAll(this);
                //清空登录信息
                App.loginRecord = new Record();
                return wr;
            }
        }.execute();
        // 跳转到登录界面
        toLoginAct(context);
        // 退出
        exit();
    }

    /**
     * Follows the same order as logoutAll, but it calls the single-device logout request.
     */
    private void logout() {
        new MyAsyncTask(context) {
            @Override
            public void onPostExecute(WebResult wr) {

            }

            @Override
            public WebResult doInBackground(Void... args) {
                WebResult wr = App.webClient.SystemUser_UserLogout(this);
                //清空登录信息
                App.loginRecord = new Record();
                return wr;
            }
        }.execute();
        // 跳转到登录界面
        toLoginAct(context);
        // 退出
        exit();
    }

    //事件处理
    @Override
    public void onClick(View v) {
        // The customer counter switches the main activity to its customer tab, and the call-time
        // counter opens the call list. The property counter has no action.
        if (v == layoutCountCustomer) {
            MainAct.getInstance().toTabCustomer();
        } else if (v == layoutCountCallTime) {
            toCallList();
        } else if (v == layoutCountProperty) {
            //暂无跳转操作
        }
    }

    /**
     * 我的通话记录
     */
    private void toCallList() {
        // Opens the call list page. Both the menu row and the call-time counter lead here.
        toFragment(MyCallListFragment.class, MyCallListFragment.newInstance(getFragment()));
    }

    /**
     * 跳转到坐席号码列表页面
     */
    private void toMySeatList() {
        toFragment(MySeatTelListFragment.class, MySeatTelListFragment.newInstance(getFragment(), 600));
    }

    /**
     * 我的登录设备
     */
    private void toMyLogonOutDeviceList() {
        toFragment(MyLoginDeviceListFragment.class, MyLoginDeviceListFragment.newInstance(getFragment(), 0));
    }

    /**
     * 修改登录密码
     */
    private void toChangePwd() {
        toFragment(MineChangePasswordFragment.class, MineChangePasswordFragment.newInstance(getFragment(), 0));
    }

    /**
     * 修改客户密码
     */
    private void toChangeCustomerPwd() {
        toFragment(MineChangeCustomerPasswordFragment.class, MineChangeCustomerPasswordFragment.newInstance(getFragment(), 0));
    }

    @Override
    public void onResume() {
        super.onResume();
        //页面从后台转入前台后触发此生命周期事件, 内部可监听数据拿到后执行绑定微信操作.
        if (WXEntryActivity.WeixinCode != null) {
            String code = WXEntryActivity.WeixinCode;
            WXEntryActivity.WeixinCode = null;
            toBindWeixin(code);
        }
    }

    /**
     * All three tasks are removed before the base class is destroyed.
     */
    @Override
    public void onDestroy() {
        //清除统计数据任务
        removeTask(task);
        //清除检测版本任务
        removeTask(taskForVersion);
        //清除微信绑定任务
        removeTask(taskForWeixin);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, HashMap<String, Object> map) {
        // A child page that returns result code 1 triggers a refresh of the header and detail
        // rows. Any other code is passed to the base class.
        if (resultCode == 1) {
            refresh();
        } else {
            super.onActivityResult(requestCode, resultCode, map);
        }
    }
}
