/*
 * Shows a searchable, sortable list of customers loaded from the web service, in either a private
 * or a public mode. The mode is stored by newInstance as the "FlagPrivate" parameter, read back in
 * onActivityCreated, and then used to choose the title, the title buttons and the status-stats
 * endpoint; getVSearchField also sends it with list requests. refreshItemView binds each row into
 * a MyHolder, and one shared click listener recovers that holder from the tapped view's tag. The
 * listener then opens a detail, follow-up, estate or employee screen, or a pull-up menu of
 * actions. Menu actions that change server data run as MyAsyncTask instances kept in the task
 * field, and on success they patch, reload or remove the row in the adapter.
 */
package com.cyrotor.bagency.fragment;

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
import com.cyrotor.bagency.action.PullUpMenuForListSearch;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainConditionListFragment;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.JSONToRecords;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.customer.CustomerBrowseFragment;
import com.cyrotor.bagency.fragment.model.Utility;
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.InputMethodUtils;
import com.alvafen.utils.MyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomerListFragment extends MainConditionListFragment {

    /**
     * Holds the most recently started background action; each of the action methods below
     * overwrites it with a new task before executing.
     */
    private MyAsyncTask task;
    /**
     * Mode string where "1" means private and anything else public; it starts as private so
     * isPrivate() has a value before onActivityCreated runs.
     */
    private String FlagPrivate = "1";

    /**
     * Encodes the mode as "1" or "0" under the key "FlagPrivate", the same key onActivityCreated
     * reads, and passes 0 as the method number to newInstanceData.
     */
    public static MyStack.MyData newInstance(MainFragment context, boolean isPrivate) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("FlagPrivate", isPrivate ? "1" : "0");

        return newInstanceData(context, 0, params);
    }

    @Override
    public void onActivityCreated(int method, HashMap<String, Object> params) {
        super.onActivityCreated(method, params);

        // A missing or empty entry falls back to "1", so a fragment opened without this key
        // behaves as the private list.
        FlagPrivate = (String) params.get("FlagPrivate");
        if (MyUtils.isEmpty(FlagPrivate))
            FlagPrivate = "1";

        // Title setup runs only when ifCreateView() is true; the private list gets an add button
        // on the right (handled by titleRightOnClick), while the public list gets a back button on
        // the left instead.
        if (ifCreateView())
            if (isPrivate()) {
                setTitle("客户列表-私客");

                setTitleRightBtn(R.drawable.btn_add, null);
            } else {
                setTitle("客户列表-公客");

                setTitleLeftBtn(R.drawable.btn_back);
            }
    }

    @Override
    protected String getListStatusStatsMethodName() {
        // Only the private list swaps in its own stats endpoint; the public list keeps whatever
        // the base class returns.
        if (isPrivate())
            return "Customer/GetMyCustomerStatusStats";

        return super.getListStatusStatsMethodName();
    }

    @Override
    protected void titleRightOnClick() {
        // Opens the customer edit screen with true and no row ID, unlike the menu's edit action,
        // which passes false and the record's OwnerRowID.
        toFragment(CustomerEditFragment.class, CustomerEditFragment.newInstance(getFragment(), true, null));
    }

    private boolean isPrivate() {
        // Calling equals on the literal keeps this null-safe if FlagPrivate were ever null.
        return "1".equals(FlagPrivate);
    }

    @Override
    public void addListView() {
        super.addListView();
        // Gives the list the line color as background, so gaps between row views show that color.
        listView.setBackgroundColor(Colors.line);
    }

    @Override
    public void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();

        // If nothing has been loaded by the time the enter animation finishes, the header view is
        // shown.
        if (false == hasData()) {
            showHeaderView();
        }
    }

    @Override
    public BaseViewHolder getItemView(Context context, LayoutInflater inflater, int viewType) {
        // Inflated without a parent; every holder receives the same itemClickListener, which tells
        // rows apart through the holder tag.
        View view = inflater.inflate(R.layout.item_customer_list, null);
        return new MyHolder(view, itemClickListener);
    }

    @Override
    public void refreshItemView(BaseViewHolder itemView, int position, Record record) {
        MyHolder myHolder = (MyHolder) itemView;

        // The bound record is kept on the holder because the click listener has no position to
        // look it up by.
        myHolder.dataRecord = record;

        // Stretches the tag row to at least the width of its scroll container; before layout both
        // widths are 0, so nothing changes on a first bind until the views have been measured.
        if (myHolder.layoutTabs.getWidth() < myHolder.scrollView.getWidth()) {
            myHolder.layoutTabs.setMinimumWidth(myHolder.scrollView.getWidth());
        }

        myHolder.title.setText(record.getField("CustName"));
        myHolder.time.setText(record.getField("LastFollowTimeDesc"));

        // A time label on a record flagged PublicCustPull is drawn in red; otherwise it uses the
        // title color.
        if (record.isYes("PublicCustPull"))
            myHolder.time.setTextColor(Colors.bgRed);
        else
            myHolder.time.setTextColor(Colors.bgTitle);

        myHolder.owner.setText(record.getField("EmpName"));

        myHolder.price.setText(record.getField("Price"));
        myHolder.area.setText(record.getField("Area"));
        myHolder.floor.setText(record.getField("ReqPropertyType"));
        myHolder.trade.setText(record.getField("Trade"));
        // Visibility is decided from the text just set: an empty field gives length 0 and the tag
        // is removed with GONE, so it takes no room in the tag row.
        if (myHolder.trade.length() == 0)
            myHolder.trade.setVisibility(View.GONE);
        else
            myHolder.trade.setVisibility(View.VISIBLE);

        myHolder.custLevel.setText(record.getField("CustLevel"));
        if (myHolder.custLevel.length() == 0)
            myHolder.custLevel.setVisibility(View.GONE);
        else
            myHolder.custLevel.setVisibility(View.VISIBLE);

        myHolder.shipStatus.setText(record.getField("OwnerShipStatus"));
        if (myHolder.shipStatus.length() == 0)
            myHolder.shipStatus.setVisibility(View.GONE);
        else
            myHolder.shipStatus.setVisibility(View.VISIBLE);

        myHolder.status.setText(record.getField("Status"));
        // The follow-up text is set between the status text and the status visibility check; the
        // check reads only the status view, so this order has no effect.
        myHolder.followContent.setText(record.getField("LastFollowContent"));
        if (myHolder.status.length() == 0)
            myHolder.status.setVisibility(View.GONE);
        else
            myHolder.status.setVisibility(View.VISIBLE);

        // The VIP tag shows only for FlagVIP; its text is set here rather than in the layout.
        if (record.isYes("FlagVIP")) {
            myHolder.vip.setText("VIP");
            myHolder.vip.setVisibility(View.VISIBLE);
        } else
            myHolder.vip.setVisibility(View.GONE);

        // The phone icon becomes INVISIBLE rather than GONE, so it still keeps its space in the
        // row when the customer has no phone numbers.
        if (!MyUtils.isEmpty(record.getField("CustTel")))
            myHolder.callPhone.setVisibility(View.VISIBLE);
        else
            myHolder.callPhone.setVisibility(View.INVISIBLE);

        myHolder.estate.setText(record.getField("RecommendEstateName"));

        // Row background reflects whether this record is the one last set by setSelectRecord in
        // the click listener.
        _setTableBg(myHolder.itemView, isSelectRecord(record));
    }

    @Override
    protected void toTelReport(Record record, Record selectPhoneRecord) {
        // The key value joins two fields of the chosen phone record with a pipe; for example RefID
        // "A" and RowID "7" give "A|7".
        Utility.PropertyPublish(getFragment(), "Customer/GetLayoutOfTelReport", "New", "KeyValue"
                , selectPhoneRecord.getFieldNotEmpty("RefID") + "|" + selectPhoneRecord.getFieldNotEmpty("RowID"), true);
    }

    /**
     * Caches the row's child views once per inflated view; dataRecord is replaced on each bind, so
     * it always points at the record currently shown.
     */
    private static class MyHolder extends BaseViewHolder {

        private Record dataRecord;

        private TextView title;

        private TextView time;
        private TextView price;
        private TextView area;
        private TextView floor;
        private TextView owner;
        private ImageView menu;

        private ImageView estateImg;
        private ImageView callPhone;
        private LinearLayout layoutTabs;
        private HorizontalScrollView scrollView;

        private TextView trade;
        private TextView custLevel;
        private TextView shipStatus;
        private TextView status;
        private TextView vip;

        private TextView estate;

        private View layoutEstate;

        private ImageView followImg;
        private TextView followContent;
        private View layoutFollow;

        public MyHolder(View itemView, View.OnClickListener itemClickListener) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.inner_title);

            time = (TextView) itemView.findViewById(R.id.inner_time);
            price = (TextView) itemView.findViewById(R.id.inner_price);
            area = (TextView) itemView.findViewById(R.id.inner_area);
            floor = (TextView) itemView.findViewById(R.id.inner_floor);
            owner = (TextView) itemView.findViewById(R.id.inner_owner);
            menu = (ImageView) itemView.findViewById(R.id.inner_menu);

            estateImg = (ImageView) itemView.findViewById(R.id.inner_estate_img);
            callPhone = (ImageView) itemView.findViewById(R.id.inner_callphone);
            layoutTabs = (LinearLayout) itemView.findViewById(R.id.inner_tabs);
            // The scroll container is taken as the tag row's direct parent, so the layout must
            // nest inner_tabs directly inside a HorizontalScrollView or this cast throws
            // ClassCastException.
            scrollView = (HorizontalScrollView) layoutTabs.getParent();

            trade = (TextView) itemView.findViewById(R.id.inner_trade);
            custLevel = (TextView) itemView.findViewById(R.id.inner_cust_level);
            shipStatus = (TextView) itemView.findViewById(R.id.inner_ship_status);
            status = (TextView) itemView.findViewById(R.id.inner_status);
            vip = (TextView) itemView.findViewById(R.id.inner_vip);

            estate = (TextView) itemView.findViewById(R.id.inner_estate);

            layoutEstate = itemView.findViewById(R.id.inner_layout_estate);

            followImg = (ImageView) itemView.findViewById(R.id.inner_follow_img);
            followContent = (TextView) itemView.findViewById(R.id.inner_follow_content);
            layoutFollow = itemView.findViewById(R.id.inner_layout_follow);

            // Each clickable child, and the row itself, carries this holder as its tag, so the
            // shared listener can recover the record and compare the clicked view by identity
            // against these fields.
            estateImg.setTag(this);
            estateImg.setOnClickListener(itemClickListener);
            followImg.setTag(this);
            followImg.setOnClickListener(itemClickListener);
            layoutFollow.setTag(this);
            layoutFollow.setOnClickListener(itemClickListener);
            callPhone.setTag(this);
            callPhone.setOnClickListener(itemClickListener);
            layoutEstate.setTag(this);
            layoutEstate.setOnClickListener(itemClickListener);
            layoutTabs.setTag(this);
            layoutTabs.setOnClickListener(itemClickListener);
            menu.setTag(this);
            menu.setOnClickListener(itemClickListener);
            owner.setTag(this);
            owner.setOnClickListener(itemClickListener);
            itemView.setTag(this);
            itemView.setOnClickListener(itemClickListener);
        }
    }

    /**
     * Dispatches a tap by comparing the clicked view with the holder's fields; only views
     * registered in the MyHolder constructor reach here.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MyHolder myHolder = (MyHolder) v.getTag();
            final Record dataRecord = myHolder.dataRecord;

            // Selection is updated before branching, so any tap on a row marks it as selected,
            // even one that then does nothing.
            setSelectRecord(dataRecord);

            if (v == myHolder.owner) {
                // Tapping the owner name opens the employee's info using the record's EmpID.
                EmployeeInfoFragment.toMe(getFragment(), dataRecord.getField("EmpID"));
            } else if (v == myHolder.followImg) {
                MyStack.MyData myData = CustomerFollowEditFragment.newInstance(getFragment(), "New"
                        , dataRecord.getField("OwnerRowID"));
                toFragment(CustomerFollowEditFragment.class, myData);
            } else if (v == myHolder.layoutFollow) {
                MyStack.MyData myData = CustomerBrowseFragment.newInstance(getFragment()
                        , dataRecord.getField("OwnerRowID"), "跟进信息");
                toFragment(CustomerBrowseFragment.class, myData);
            } else if (v == myHolder.estateImg) {
                // Adding an estate is allowed only when the logged-in user's record has
                // FlagEstateAdd; otherwise the tap only changes the selection.
                if (App.loginRecord.isYes("FlagEstateAdd"))
                    toSelectEstate(dataRecord);
            } else if (v == myHolder.callPhone) {
                // CustTel holds a JSON list that is parsed into one Record per phone number.
                List<Record> phones = JSONToRecords.toRecordList(dataRecord.getField("CustTel"));
                callTelephone(phones);
            } else if (v == myHolder.menu) {
                // Menu entries are added one by one from the record's permission flags; the order
                // of the adds is the order offered to the user.
                List<ActionItem> items = new ArrayList<>();

                if(!MyUtils.isEmpty(dataRecord.getField("CustTel")))
                    items.add(ActionItem.newByType(context, 2, 2));

                items.add(ActionItem.newByType(context, 3, 3));

                if (dataRecord.isYes("Edit"))
                    items.add(ActionItem.newByType(context, 5, 5));

                if (dataRecord.isYes("FlagLook"))
                    items.add(ActionItem.newByType(context, 4, 4));

                if (dataRecord.isYes("FlagGiveUp"))
                    items.add(ActionItem.newByType(context, 12, 12));

                if (dataRecord.isYes("FlagReferral"))
                    items.add(ActionItem.newByType(context, 7, 7));

                if (dataRecord.isYes("PublicCustPull"))
                    items.add(ActionItem.newByType(context, 6, 6));

                if(dataRecord.isYes("RightAssignToOther"))
                    items.add(ActionItem.newByType(context, 39, 39));

                // The call-task entry appears only while FlagInCallTask is "no";
                // customerToCallTask sets that flag to "1" on success, so the entry disappears the
                // next time the menu is opened.
                if(dataRecord.isNo("FlagInCallTask") && dataRecord.isYes("FlagOpenWashCenter"))
                    items.add(ActionItem.newByType(context, 13, 13));

                // The cancel-VIP and set-VIP entries test opposite FlagVIP values, so at most one
                // of them appears for a record.
                if(dataRecord.isYes("FlagVIP") && dataRecord.isYes("FlagVipCancel"))
                    items.add(ActionItem.newByType(context, 15, 15));

                if(dataRecord.isNo("FlagVIP") && dataRecord.isYes("FlagVipSet"))
                    items.add(ActionItem.newByType(context, 14, 14));

                if(!MyUtils.isEmpty(dataRecord.getField("CustTel")))
                    items.add(ActionItem.newByType(context, 40, 40));

                showPullMenuForGrid("请选择您要执行的操作", items, new ActionItem.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(int what) {
                        // Each branch matches one of the numbers used when building items, and
                        // reparses the phone list from the record where it needs one.
                        if (what == 1) {
                            List<Record> phones = JSONToRecords.toRecordList(dataRecord.getField("CustTel"));
                            callTelephone(phones);
                        } else if (what == 2) {
                            List<Record> phones = JSONToRecords.toRecordList(dataRecord.getField("CustTel"));
                            callSMS(phones);
                        } else if (what == 40) {
                            List<Record> phones = JSONToRecords.toRecordList(dataRecord.getField("CustTel"));
                            telReport(dataRecord, phones);
                        } else if (what == 3) {
                            MyStack.MyData myData = CustomerFollowEditFragment.newInstance(getFragment(), "New"
                                    , dataRecord.getField("OwnerRowID"));
                            toFragment(CustomerFollowEditFragment.class, myData);
                        } else if (what == 4) {
                            MyStack.MyData myData = CustomerLookEditFragment.newInstance(getFragment()
                                    , true, dataRecord.getField("OwnerRowID"));
                            toFragment(CustomerLookEditFragment.class, myData);
                        } else if (what == 5) {
                            MyStack.MyData myData = CustomerEditFragment.newInstance(getFragment(), false
                                    , dataRecord.getField("OwnerRowID"));
                            toFragment(CustomerEditFragment.class, myData);
                        } else if (what == 12) {
                            // The customer is made public only after the dialog's confirm button
                            // is pressed; passing null as the other listener means cancelling does
                            // nothing.
                            DialogUtils.showDialog(context, "是否转公客？", new DialogUtils.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    customerToGiveUp(dataRecord);
                                }
                            }, null);
                        } else if (what == 6) {
                            // Same confirm-first flow for pulling a public customer into the
                            // user's private list.
                            DialogUtils.showDialog(context, "是否转私客？", new DialogUtils.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    customerToPullIn(dataRecord);
                                }
                            }, null);
                        } else if (what == 7) {
                            MyStack.MyData myData = CustomerReferralEditFragment.newInstance(getFragment(), "New"
                                    , dataRecord.getField("OwnerRowID"));
                            toFragment(CustomerReferralEditFragment.class, myData);
                        } else if (what == 13) {
                            customerToCallTask(dataRecord);
                        } else if (what == 14) {
                            toSetVip(dataRecord, true);
                        } else if (what == 15) {
                            toSetVip(dataRecord, false);
                        } else if (what == 39) {
                            // Assignment is keyed by the OwnerRowID field name and value of this
                            // record.
                            Utility.toAssignToOther(getFragment(), "OwnerRowID"
                                    , dataRecord.getField("OwnerRowID"), true);
                        }
                    }
                });
            } else if (v == myHolder.layoutEstate) {
                // Opens the recommended-estate list for this customer, passing 999 as the method
                // number.
                MyStack.MyData myData = CustomerRecommendEstateListFragment.newInstance(getFragment(), 999
                        , dataRecord.getField("OwnerRowID"));
                toFragment(CustomerRecommendEstateListFragment.class, myData);
            } else {
                MyStack.MyData myData = CustomerBrowseFragment.newInstance(getFragment(), dataRecord.getField("OwnerRowID"));
                toFragment(CustomerBrowseFragment.class, myData);
            }
        }
    };

    private void toSelectEstate(final Record dataRecord) {
        // The adapter drives a searchable pull-up list of estates loaded from the server; a chosen
        // entry is handed to toAddEstate.
        PullUpMenuForListSearch.MyAdapter adapter = new PullUpMenuForListSearch.MyAdapter() {
            @Override
            public Record getSelectRecord() {
                // An empty record is returned as the current selection, so no entry starts out
                // marked.
                return new Record();
            }

            @Override
            public String getSearchStr(String s) {
                return super.getSearchStr(s);
            }

            @Override
            public boolean compare(Record r1, Record r2) {
                // An entry matches when its "v1" field equals the other record's "Code"; a null r2
                // never matches.
                if (r2 == null)
                    return false;

                return r2.getFieldNotEmpty("v1").equals(r1.getField("Code"));
            }

            @Override
            public void success(int what, Record filterRecord) {
                CustomerListFragment.this.toAddEstate(dataRecord, filterRecord);
            }

            @Override
            public boolean canSearchInFirst() {
                return true;
            }

            @Override
            public String getTitleStr() {
                return "请选择您要添加的项目";
            }

            @Override
            public void clearData() {
            }

            @Override
            public List<Record> onPostExecute(Context context, WebResult result) {
                // A failed request yields null instead of a list; the request's error is not
                // reported here.
                if (result.isSuccess())
                    return result.getContentList();

                return null;
            }

            @Override
            public WebResult doInBackground(MyAsyncTask task, String constraint) {
                // The typed constraint is sent to the server with the "EstateIDForRecommend"
                // parameter list, so filtering happens on the server side.
                return App.webClient.SystemReference_GetParamList(task
                        , "EstateIDForRecommend", "", constraint, "");
            }

            @Override
            public boolean showSearchBar() {
                return true;
            }
        };

        // The soft keyboard is hidden before the pull-up opens so the menu is not covered.
        InputMethodUtils.hideIme(context);
        new PullUpMenuForListSearch(context, getPullMenuView(), adapter).show();
    }

    private void toAddEstate(final Record dataRecord, final Record selectEstateRecord) {
        task = new MyAsyncTask(context) {

            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    DialogUtils.showToast(context, result.getErrorDesc());

                    // On success the affected row is reloaded from the server rather than patched
                    // locally.
                    onLoadAData(dataRecord);
                } else {
                    result.handleException(context);
                }
            }

            @Override
            public WebResult doInBackground(Void... params) {
                // The selected entry's EstateID is used, or its Code when EstateID is empty,
                // matching the Code field that compare also uses.
                String EstateID = selectEstateRecord.getField("EstateID");

                if (MyUtils.isEmpty(EstateID))
                    EstateID = selectEstateRecord.getField("Code");

                return App.webClient.CustomerRecommendEstate_RecommendEstateAdd(this
                        , dataRecord.getField("OwnerRowID"), EstateID);
            }
        };

        task.setProgressDialog("正在执行中...");
        task.execute();
    }

    private void toSetVip(final Record dataRecord, final boolean set) {
        task = new MyAsyncTask(context) {

            @Override
            public void onPostExecute(WebResult result) {

                if (result.isSuccess()) {
                    DialogUtils.showToast(context, result.getErrorDesc());

                    // Fields from the first returned record overwrite the row's fields; any
                    // exception, such as from an empty content list, is swallowed, and the row is
                    // redrawn with whatever fields it has.
                    try {
                        Record record = result.getContentList().get(0);
                        dataRecord.replaceFields(record.getFields());
                    } catch (Exception e) {
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    result.handleException(context);
                }
            }

            @Override
            public WebResult doInBackground(Void... params) {

                // The boolean is sent as "1" to set VIP and "0" to cancel it.
                return App.webClient.Customer_SetVIP(this, dataRecord.getField("OwnerRowID")
                        , set ? "1" : "0");
            }
        };

        task.setProgressDialog("正在执行中...");
        task.execute();
    }

    private void customerToCallTask(final Record dataRecord) {
        task = new MyAsyncTask(context) {

            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    DialogUtils.showToast(context, result.getErrorDesc());

                    // Only the local flag is changed, so the menu stops offering the call-task
                    // entry without reloading the list.
                    dataRecord.setField("FlagInCallTask", "1");
                    adapter.notifyDataSetChanged();
                } else {
                    result.handleException(context);
                }
            }

            @Override
            public WebResult doInBackground(Void... params) {
                return App.webClient.CallTask_AddCustomerToTask(this
                        , dataRecord.getField("OwnerRowID"));
            }
        };

        task.setProgressDialog("正在执行中...");
        task.execute();
    }

    private void customerToGiveUp(final Record dataRecord) {
        task = new MyAsyncTask(context) {
            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    DialogUtils.showToast(context, result.getErrorDesc());

                    // The row is dropped from this adapter once the server confirms the change.
                    adapter.remove(dataRecord);
                } else {
                    result.handleException(context);
                }
            }

            @Override
            public WebResult doInBackground(Void... params) {
                return App.webClient.Customer_CustomerGiveUp(this, dataRecord.getField("OwnerRowID"));
            }
        };

        task.setProgressDialog("正在执行中...");
        task.execute();
    }

    private void customerToPullIn(final Record dataRecord) {
        task = new MyAsyncTask(context) {
            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    DialogUtils.showToast(context, result.getErrorDesc());

                    // Same local removal after a successful pull-in.
                    adapter.remove(dataRecord);
                } else {
                    result.handleException(context);
                }
            }

            @Override
            public WebResult doInBackground(Void... params) {
                return App.webClient.Customer_CustomerPublicToSelf(this, dataRecord.getField("OwnerRowID"));
            }
        };

        task.setProgressDialog("正在执行中...");
        task.execute();
    }

    @Override
    protected void callTelephone(Record customerRecord) {
        // Adds the logged-in user's FlagOpenCallCenterCustomer value to the base call handling.
        super.callTelephone(customerRecord, App.loginRecord.getField("FlagOpenCallCenterCustomer"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, HashMap<String, Object> params) {
        // Only delegates to the base class.
        super.onActivityResult(requestCode, resultCode, params);
    }

    @Override
    public void addToSearchField(List<Record> list, Record methodRecord) {
        // Builds a search field that limits the query to the given method record's OwnerRowID,
        // labelled "客户ID".
        list.add(WebParams.newASearchField("OwnerRowID", "OwnerRowID", "", methodRecord.getField("OwnerRowID"), "0", "1", "客户ID"));
    }

    @Override
    public List<Record> getVSearchField(boolean isRefreshOperate) {
        // Extends the base search fields with the current mode, so list requests for the private
        // and public modes differ only in this field.
        List<Record> list = super.getVSearchField(isRefreshOperate);
        list.add(WebParams.newASearchField("FlagPrivate", "FlagPrivate", "", FlagPrivate, "0", "1", "私客标记"));
        return list;
    }

    @Override
    protected WebResult loadData(MyAsyncTask task, int what, boolean showDialog) {
        // Builds the paging attribute from what and the search fields from getVSearchField(), and
        // sends both with getVFlagMenu() to the customer list request.
        Record attribute = WebParams.newVPageAttribute(what);
        List<Record> fields = getVSearchField();

        return App.webClient.Customer_ReadList(task, getVFlagMenu(), attribute, WebParams.newVSearchFields(fields));
    }

    @Override
    public String getConditionForMoreAction() {
        // Endpoint from which the extra search conditions layout is loaded.
        return "Customer/GetLayoutOfSearch";
    }

    @Override
    public String getConditionForMoreTitle() {
        return "客户搜索";
    }

    @Override
    protected String getSortParamName() {
        // Parameter name under which this list's sort choice is sent or stored.
        return "CustomerListOrderBy";
    }

    @Override
    protected boolean isShowBtnSortForList() {
        // Enables the sort button for this list.
        return true;
    }
}
