/*
 * Shows the contact records of one property as a paged list and lets the user reveal numbers,
 * dial, open related listings, report or edit a contact, or mark a number valid or invalid. The
 * fragment runs in one of two modes. In group mode it is built through the two-argument
 * constructor. In standalone mode it reads the property ID from the map that newInstance builds.
 * In group mode, when showTabBtns holds, a row of tabs picks the filter value from tabValues that
 * loadData sends to the server, and the chosen tab is kept in the bundle cache across onStop.
 * Server calls run in MyAsyncTask instances, and on success the screen either reloads through
 * showHeaderView or repaints rows through notifyDataSetChanged.
 */
package com.cyrotor.bagency.fragment.property;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.action.ActionItem;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.buildin.MainListFragment;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment._CustomerInformFragment;
import com.cyrotor.bagency.fragment.model.Utility;
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PropertyContactListFragment extends MainListFragment {
    /**
     * Uses request code 0, and stores the ID under "vPropertyID" so that onActivityCreated can
     * read it back in standalone mode.
     */
    public static MyStack.MyData newInstance(MainFragment from, String vPropertyID) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("vPropertyID", vPropertyID);
        return newInstanceData(from, 0, map);
    }

    private boolean isInGroup;
    private String vPropertyID;

    public PropertyContactListFragment() {
    }

    /**
     * Group-mode constructor: it sets the ID directly and marks isInGroup, while the no-argument
     * constructor leaves isInGroup false.
     */
    public PropertyContactListFragment(String vPropertyID, MyStack.MyData data) {
        super(data);
        isInGroup = true;
        this.vPropertyID = vPropertyID;
    }

    private boolean canShowCallPhone;
    @Override
    public void onActivityCreated(int requestCode, HashMap<String, Object> data) {
        super.onActivityCreated(requestCode, data);
        // Read once per creation, and only consulted in refreshItemView when the call-center flag
        // on the login record is not set.
        canShowCallPhone = App.loginRecord.isYes("PropertyRightAppDial");

        if (isInGroup) {
            if (showTabBtns) {
                // Restores the tab saved in onStop, or else defaults to index 1, whose filter
                // value in tabValues is "1". This needs layoutTabs, which addListView has already
                // built when showTabBtns holds.
                if (bundle.getCacheData("_SelectPosition") != null) {
                    selectRightBtnPos = (Integer) bundle.getCacheData("_SelectPosition");
                }else {
                    selectRightBtnPos = 1;
                }
                toSelectRightBtn(selectRightBtnPos);
            }

            ((ViewGroup)titleBarTitle.getParent()).setVisibility(View.GONE);
            // Loads only when the list is empty, so a restored list is not fetched again.
            if (!hasData())
                showHeaderView();
        }else {
            // In standalone mode the ID comes only from the data map, so data must hold
            // "vPropertyID".
            vPropertyID = (String) data.get("vPropertyID");
            if (ifCreateView()) {
                setTitle("联系方式列表");
                setTitleLeftBtn(R.drawable.btn_back);
                setTitleRightBtn("查看号码");
            }
        }
    }

    private int selectRightBtnPos;
    private LinearLayout layoutTabs;
    /**
     * The tab titles and values arrays are parallel, and tabValues[selectRightBtnPos] is the
     * filter sent in loadData: index 0 sends "" and index 1 sends "1".
     */
    private static final String[] tabTitles = new String[]{"全部号码", "有效号码"};
    private static final String[] tabValues = new String[]{"", "1"};
    private int padding = ResourceUtils.Dimen.defaultPadding;
    /**
     * In this and _statusBgs, index 0 styles an unselected tab and index 1 styles the selected
     * one.
     */
    public static final int[] _statusColors = new int[]{
            Colors.textDefault,
            Colors.bgRed
    };
    public static final int[] _statusBgs = new int[]{
            R.drawable.bg_transparent,
            R.drawable.bg_tab_section
    };

    /**
     * This field initializer runs when the fragment object is constructed, so App.loginRecord must
     * already be set by then, and a change of city later has no effect on this instance.
     */
    private boolean showTabBtns =  "深圳写字楼部".equals(App.loginRecord.getField("CityName"))
            || "中央".equals(App.loginRecord.getField("CityName"));

    /**
     * Builds one TextView per tab title, tagged with its index and styled as unselected. A click
     * reads the tag, highlights that tab and reloads the list with the new filter.
     */
    private void addLayoutTabs() {
        layoutTabs = new LinearLayout(context);
        layoutTabs.setGravity(Gravity.RIGHT);
        View.OnClickListener tempItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                toSelectRightBtn(position);
                showHeaderView();
            }
        };
        LinearLayout.LayoutParams params = ResourceUtils.LayoutParams.newLinearLayout_WM();

        int length = tabTitles.length;
        for (int i=0;i<length;i++) {
            TextView textView = new TextView(context);
            textView.setText(tabTitles[i]);
            textView.setTag(i);
            textView.setTextColor(_statusColors[0]);
            textView.setBackgroundResource(_statusBgs[0]);
            textView.setOnClickListener(tempItemClickListener);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(padding, 0, padding, 0);

            layoutTabs.addView(textView, params);
        }
        layoutRoot.addView(layoutTabs, ResourceUtils.LayoutParams.newLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtils.getDimension(R.dimen.dp_32)));
    }

    /**
     * Restyles the previously selected child as unselected, then highlights the new one. The
     * padding is set again after each background change, because setting a background drawable can
     * replace a view's padding. On the first call the old and new indices may match, in which case
     * the same tab is reset and then highlighted.
     */
    private void toSelectRightBtn(int position) {
        TextView preTextView = (TextView) layoutTabs.getChildAt(selectRightBtnPos);
        preTextView.setTextColor(_statusColors[0]);
        preTextView.setBackgroundResource(_statusBgs[0]);
        preTextView.setPadding(padding, 0, padding, 0);

        selectRightBtnPos = position;
        TextView nextTextView = (TextView) layoutTabs.getChildAt(selectRightBtnPos);
        nextTextView.setTextColor(_statusColors[1]);
        nextTextView.setBackgroundResource(_statusBgs[1]);
        nextTextView.setPadding(padding, 0, padding, 0);
    }

    @Override
    protected void titleRightOnClick() {
        toBrowseContact();
    }

    @Override
    public void onStop() {
        // Saved here so that onActivityCreated can reselect the same tab when the fragment is
        // shown again.
        bundle.setCacheData("_SelectPosition", selectRightBtnPos);
        super.onStop();
    }

    @Override
    public void addListView() {
        // The tabs are added to layoutRoot before the list itself, so they sit above it.
        if (isInGroup && showTabBtns)
            addLayoutTabs();
        super.addListView();
        listView.setBackgroundColor(Colors.line);
    }

    @Override
    public void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();
        if (!hasData()) {
            showHeaderView();
        }
    }


    /**
     * Asks the server to reveal the property's contact numbers. On success it shows the server's
     * message and reloads the list so the rows show the revealed numbers. Both the title's right
     * button and menu item 1 lead here.
     */
    private void toBrowseContact() {
        task = new MyAsyncTask(context) {
            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    DialogUtils.showToast(context, result.getErrorDesc());
                    showHeaderView();
                } else {
                    result.handleException(context);
                }
            }

            @Override
            public WebResult doInBackground(Void... args) {
                return App.webClient.PropertyContact_BrowseContact(this, vPropertyID);
            }
        };
        task.setProgressDialog("正在执行中...");
        task.execute();
    }

    @Override
    public BaseViewHolder getItemView(Context context, LayoutInflater inflater, int viewType) {
        return new MyHolder(inflater.inflate(R.layout.item_property_contact_list, null), itemClickListener);
    }
    @Override
    public void refreshItemView(BaseViewHolder rawHolder, int position, Record r) {
        MyHolder holder = (MyHolder) rawHolder;
        holder.data = r;

        holder.title.setText(r.getField("ContactName"));
        holder.time.setText(r.getField("ModDateDesc"));
        holder.content.setText(r.getField("ContactNoDesc"));
        holder.property.setText(r.getField("PropertyDesc"));
        if (isInGroup && showTabBtns) {
            if (r.isYes("FlagDisplay")) {
                holder.title.setTextColor(Colors.textDefault);
                holder.content.setTextColor(Colors.textDefault);
            }else {
                holder.title.setTextColor(Colors.textDesc);
                holder.content.setTextColor(Colors.textDesc);
            }
        }

        // The call icon needs FlagPhone. When the call-center flag on the login record is not set,
        // the icon also needs the dial right. For example, FlagPhone yes with the call-center flag
        // off and no dial right hides the icon.
        if (holder.data.isYes("FlagPhone")) {
            holder.callphone.setVisibility(View.VISIBLE);
            if (!App.loginRecord.isYes("FlagOpenCallCenterProperty")) {
                if (canShowCallPhone) {
                    holder.callphone.setVisibility(View.VISIBLE);
                } else {
                    holder.callphone.setVisibility(View.GONE);
                }
            }

        }else {
            holder.callphone.setVisibility(View.GONE);
        }
    }




    /**
     * One listener serves both the row and its call icon. The holder comes from the view tag that
     * MyHolder set on both, and comparing v with holder.callphone tells which was tapped.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MyHolder holder = (MyHolder) v.getTag();
            final Record r = holder.data;
            setSelectRecord(r);
            if (v == holder.callphone) {
                if (r.isYes("FlagPhone")) {
                    // When the record allows a choice, a menu offers the call center (1) or the
                    // device dialer (2). Without that flag, the call goes straight to the
                    // call-center overload.
                    if (r.isYes("FlagChoiceDialType")) {
                        List<ActionItem> actionItems = new ArrayList<>();

                        actionItems.add(new ActionItem(1, "使用呼叫中心拨号"));
                        actionItems.add(new ActionItem(2, "使用本机拨号"));

                        showPullMenuForButton("请选择您要执行的操作", actionItems, new ActionItem.OnActionItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                if (position == 1) {
                                    callTelephone("Property", r.getField("PropertyID"), r.getField("RowID"), r.getField("ContactName"), r.getField("ContactNo"));
                                }else {
                                    callTelephone(r.getField("ContactNo"));
                                }
                            }
                        });
                    }else {
                        callTelephone("Property", r.getField("PropertyID"), r.getField("RowID"), r.getField("ContactName"), r.getField("ContactNo"));
                    }
                }
            }else {
                List<ActionItem> actionItems = new ArrayList<>();
                actionItems.add(new ActionItem(1, "查看号码"));
                // The extra actions appear when FlagMenu is empty or yes, otherwise only "view
                // number" is offered. The validity toggle is added only in group mode with tabs,
                // and only when FlagDisplay is explicitly yes or no.
                if (r.isEmpty("FlagMenu") || r.isYes("FlagMenu")) {
                    actionItems.add(new ActionItem(2, "该号码下的房源"));
                    actionItems.add(new ActionItem(3, "业主名下的房源"));
                    actionItems.add(ActionItem.Item_Inform);
                    actionItems.add(ActionItem.Item_Edit);
                    if (isInGroup && showTabBtns) {
                        if (r.isYes("FlagDisplay")) {
                            actionItems.add(new ActionItem(4, "设置为无效号码"));
                        }else if (r.isNo("FlagDisplay")) {
                            actionItems.add(new ActionItem(4, "设置为有效号码"));
                        }
                    }
                }
                showPullMenuForButton("请选择您要执行的操作", actionItems, new ActionItem.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // The values 301 and 100 open the report screen and the edit form. Values
                        // 1 to 4 match the items built above.
                        if (position == 301) {
                            MyStack.MyData data = _CustomerInformFragment.newInstance(getFragment(), vPropertyID, r.getField("RowID"));
                            toFragment(_CustomerInformFragment.class, data);

                        }else if (position == 1) {
                            toBrowseContact();

                        } else if (position == 2) {
                            MyStack.MyData data = PropertyOwnerListFragment.newInstance(getFragment(), vPropertyID, r.getField("RowID"));
                            toFragment(PropertyOwnerListFragment.class, data);

                        } else if (position == 3) {
                            // An empty RowID asks the owner list for every listing of the
                            // property's owner, not just one number.
                            MyStack.MyData data = PropertyOwnerListFragment.newInstance(getFragment(), vPropertyID, "");
                            toFragment(PropertyOwnerListFragment.class, data);

                        } else if (position == 100) {
                            Utility.PropertyPublish(getFragment(), "PropertyContact/GetLayoutOfEdit", "Update", "RowID", r.getField("RowID"), false);
                        } else if ( position == 4) {
                            // Flips the current value: "1" becomes "0" and anything else becomes
                            // "1".
                            if (r.isYes("FlagDisplay")) {
                                toSetContactDisplay(r, "0");
                            }else {
                                toSetContactDisplay(r, "1");
                            }
                        }
                    }
                });
            }
        }
    };
    /**
     * Sends the new display flag for one contact. On success it updates the local record and
     * repaints the rows instead of reloading, so the list position is kept.
     */
    private void toSetContactDisplay(final Record record, final String vFlagDisplay) {
        MyAsyncTask displayTask = new MyAsyncTask(context) {
            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    DialogUtils.showToast(context, result.getErrorDesc());
                    record.setField("FlagDisplay", vFlagDisplay);
                    notifyDataSetChanged();
                } else {
                    result.handleException(context);
                }
            }

            @Override
            public WebResult doInBackground(Void... args) {
                return App.webClient.PropertyContact_SetContactDisplay(this, record.getField("RowID"), vFlagDisplay);
            }
        };
        displayTask.setProgressDialog("正在执行中...", false);
        displayTask.execute();
    }

    /**
     * Adds the login record's call-center flag to the base dialing call.
     */
    @Override
    protected void callTelephone(Record record) {
        super.callTelephone(record, App.loginRecord.getField("FlagOpenCallCenterProperty"));
    }

    private MyAsyncTask task;

    /**
     * The holder is set as the tag of both the row and the call icon, which is how
     * itemClickListener finds the record that was tapped.
     */
    private static class MyHolder extends BaseViewHolder {
        private TextView title, time, content, property;
        private ImageView callphone;
        private Record data;
        public MyHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.inner_title);
            time = (TextView) itemView.findViewById(R.id.inner_time);
            content = (TextView) itemView.findViewById(R.id.inner_content);
            property = (TextView) itemView.findViewById(R.id.inner_property);
            callphone = (ImageView) itemView.findViewById(R.id.inner_callphone);

            callphone.setTag(this);
            callphone.setOnClickListener(listener);

            itemView.setTag(this);
            itemView.setOnClickListener(listener);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, HashMap<String, Object> data) {
        // Request code 1002 is the one used by
        // PropertyContractNew_NotForCyrotorFragment.newInstance, which returns result 1 when it
        // was not opened from a list. That pair reloads this list, and any other result goes to
        // the base class.
        if (resultCode == 1) {
            if (requestCode == 1002) {
                showHeaderView();
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected WebResult loadData(MyAsyncTask task, int pageIndex, boolean isDisplayFragment) {
        Record vPageAttribute = WebParams.newVPageAttribute(pageIndex);
        List<Record> vSearchFields = getVSearchField();

        if (isInGroup && showTabBtns)
            return App.webClient.PropertyContact_ReadListForSpecialProperty(task, vPropertyID, tabValues[selectRightBtnPos], vPageAttribute, WebParams.newVSearchFields(vSearchFields));
        else
            return App.webClient.PropertyContact_ReadListForSpecialProperty(task, vPropertyID, vPageAttribute, WebParams.newVSearchFields(vSearchFields));
    }
}
