/*
 * Shows the keys of one property as a paged list and lets the user act on each key. loadData asks
 * the web client for a page of key records filtered by the property ID, refreshItemView binds each
 * record to a MyHolder, and the shared itemClickListener turns a tap into either a jump to an
 * employee's info or a menu built from the record's Flag fields. Each menu choice runs one
 * MyAsyncTask against the server. On success the first returned record is merged into the tapped
 * record and the list is redrawn; if nothing comes back the header view is shown. The task field
 * holds the most recently started task, which onDestroy passes to removeTask.
 */
package com.cyrotor.bagency.fragment.property;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.action.ActionItem;
import com.cyrotor.bagency.buildin.ChildListFragment;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.EmployeeInfoFragment;
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

public class _PropertyBrowseKeyListFragment extends ChildListFragment{

    /**
     * Caches a row's views and the record bound to it. The holder is stored as the tag of both the
     * row and the employee text, so the shared click listener can get the record back and tell
     * which of the two views was tapped.
     */
    private static class MyHolder extends BaseViewHolder {
        /**
         * Reassigned on every bind, so a recycled row always carries the record it currently
         * displays.
         */
        private Record dataRecord;
        private TextView time;
        private TextView emp;
        private TextView title;
        private TextView status;
        private View layoutEmp;

        public MyHolder(View itemView, View.OnClickListener ocl) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.inner_time);
            emp = (TextView) itemView.findViewById(R.id.inner_emp);
            title = (TextView) itemView.findViewById(R.id.inner_title);
            status = (TextView) itemView.findViewById(R.id.inner_status);
            layoutEmp = itemView.findViewById(R.id.inner_layout_emp);

            // The tag points back to this holder so onClick can compare the clicked view with
            // holder.emp.
            emp.setTag(this);
            emp.setOnClickListener(ocl);

            itemView.setTag(this);
            itemView.setOnClickListener(ocl);
        }
    }

    /**
     * Hosting fragment, used to open the employee page and to show the action menu.
     */
    private MainFragment fragment;
    /**
     * Property whose keys are listed; loadData passes it both directly and as a search field.
     */
    private String vPropertyID;

    public _PropertyBrowseKeyListFragment(MainFragment fragment, String vPropertyID, MyStack.MyData myData) {
        super(myData);
        this.fragment = fragment;
        this.vPropertyID = vPropertyID;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // showHeaderView runs only when hasData reports false.
        if(!hasData()){
            showHeaderView();
        }
    }

    @Override
    public void addListView() {
        super.addListView();
        // Runs after super.addListView, so it colours the list view that the base class has just
        // set up.
        listView.setBackgroundColor(Colors.line);
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MyHolder holder = (MyHolder) v.getTag();
            final Record dataRecord = holder.dataRecord;
            // Recorded before branching, so the base class sees the tapped record even when only
            // the employee page is opened.
            setSelectRecord(dataRecord);

            // Identity check: a tap on the employee name opens that employee's info by EmpID, and
            // any other tap, which is the row itself, opens the action menu.
            if (v == holder.emp) {
                EmployeeInfoFragment.toMe(fragment, holder.dataRecord.getField("EmpID"));
            } else {
                // One entry is added for each Flag field that the record marks yes, in fixed order
                // with codes 1 to 5. For example, a record with only FlagReturn and FlagDelete set
                // yields codes 2 and 5. If no flag is set, an empty list is still passed to the
                // menu.
                List<ActionItem> items = new ArrayList<>();
                if(dataRecord.isYes("FlagBorrow")) {
                    items.add(new ActionItem(1, "借钥"));
                }
                if(dataRecord.isYes("FlagReturn")) {
                    items.add(new ActionItem(2, "还钥"));
                }
                if(dataRecord.isYes("FlagRecycle")) {
                    items.add(new ActionItem(3, "回收"));
                }
                if(dataRecord.isYes("FlagRecycleForce")) {
                    items.add(new ActionItem(4, "强制回收"));
                }
                if(dataRecord.isYes("FlagDelete")) {
                    items.add(new ActionItem(5, "删除"));
                }

                fragment.showPullMenuForButton("请选择您要执行的操作", items, new ActionItem.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(int actionCode) {
                        // Codes match those assigned above. dataRecord is the captured final
                        // local, so the callback acts on the record that was tapped even if the
                        // holder is rebound to another record before the choice is made.
                        if(actionCode == 1) {
                            toFlagBorrow(dataRecord);
                        }else if(actionCode == 2) {
                            toFlagReturn(dataRecord);
                        }else if(actionCode == 3) {
                            toFlagRecycle(dataRecord);
                        }else if(actionCode == 4) {
                            toFlagRecycleForce(dataRecord);
                        }else if(actionCode == 5) {
                            toFlagDelete(dataRecord);
                        }
                    }
                });

            }
        }
    };

    /**
     * Holds only the latest action task; starting another action overwrites it.
     */
    private MyAsyncTask task;
    /**
     * Sends the record's KeyID to the borrow call on a background thread; onPostExecute then
     * updates the row on the UI thread.
     */
    private void toFlagBorrow(final Record dataRecord) {
        task = new MyAsyncTask(context) {
            @Override
            public WebResult doInBackground(Void... params) {
                return App.webClient.PropertyKey_KeyBorrow(this, dataRecord.getField("KeyID"));
            }

            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    // On success the server's message text, read through getErrorDesc, is shown as
                    // a toast.
                    DialogUtils.showToast(context, result.getErrorDesc());
                    List<Record> contentList = result.getContentList();
                    Record record = null;
                    // Only the first record of a non-empty content list is used; further records
                    // are ignored.
                    if(!MyUtils.isEmpty(contentList)) {
                        record = contentList.get(0);
                    }
                    if (record != null) {
                        // Merges the returned fields into the same Record object the adapter
                        // holds, so notifyDataSetChanged redraws the row with the new values, such
                        // as Status and the Flag fields for the next menu.
                        dataRecord.addAllFields(record.getFields());
                        adapter.notifyDataSetChanged();
                    }else{
                        // Success with no returned record leaves the row unchanged and calls
                        // showHeaderView.
                        showHeaderView();
                    }
                } else {
                    // A failed result is handed back to WebResult for its own handling against the
                    // context.
                    result.handleException(context);
                }
            }
        };
        // The progress dialog is configured before execute so it is in place when the task starts.
        task.setProgressDialog("正在执行中...");
        task.execute();
    }


    /**
     * Same flow as toFlagBorrow, but it calls the key-return endpoint with the record's KeyID.
     */
    private void toFlagReturn(final Record dataRecord) {
        task = new MyAsyncTask(context) {
            @Override
            public WebResult doInBackground(Void... params) {
                return App.webClient.PropertyKey_KeyReturn(this, dataRecord.getField("KeyID"));
            }

            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    DialogUtils.showToast(context, result.getErrorDesc());
                    List<Record> contentList = result.getContentList();
                    Record record = null;
                    if(!MyUtils.isEmpty(contentList)) {
                        record = contentList.get(0);
                    }
                    if (record != null) {
                        dataRecord.addAllFields(record.getFields());
                        adapter.notifyDataSetChanged();
                    }else{
                        showHeaderView();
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
     * Unlike the other actions, this goes through the generic Common call with a path string and
     * sends the key as a parameter named vKeyID; the result is handled as in toFlagBorrow.
     */
    private void toFlagDelete(final Record dataRecord) {
        task = new MyAsyncTask(context){
            @Override
            public WebResult doInBackground(Void... params) {
                Record dataParams = new Record();
                dataParams.setField("vKeyID", dataRecord.getField("KeyID"));
                return App.webClient.Common(this, "Propertykey/KeyDelete", dataParams);
            }

            @Override
            public void onPostExecute(WebResult result) {
                if(result.isSuccess()){
                    DialogUtils.showToast(context, result.getErrorDesc());
                    List<Record> contentList = result.getContentList();
                    Record record = null;
                    if(!MyUtils.isEmpty(contentList)) {
                        record = contentList.get(0);
                    }
                    if (record != null) {
                        dataRecord.addAllFields(record.getFields());
                        adapter.notifyDataSetChanged();
                    }else{
                        showHeaderView();
                    }
                }else{
                    result.handleException(context);
                }
            }
        };
        task.setProgressDialog("正在执行中...");
        task.execute();
    }

    /**
     * Same flow as toFlagBorrow, but it calls the key-recycle endpoint.
     */
    private void toFlagRecycle(final Record dataRecord) {
        task = new MyAsyncTask(context) {
            @Override
            public WebResult doInBackground(Void... params) {
                return App.webClient.PropertyKey_KeyRecycle(this, dataRecord.getField("KeyID"));
            }

            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    DialogUtils.showToast(context, result.getErrorDesc());
                    List<Record> contentList = result.getContentList();
                    Record record = null;
                    if(!MyUtils.isEmpty(contentList)) {
                        record = contentList.get(0);
                    }
                    if (record != null) {
                        dataRecord.addAllFields(record.getFields());
                        adapter.notifyDataSetChanged();
                    }else{
                        showHeaderView();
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
     * Same flow as toFlagBorrow, but it calls the forced-recycle endpoint.
     */
    private void toFlagRecycleForce(final Record dataRecord) {
        task = new MyAsyncTask(context) {
            @Override
            public WebResult doInBackground(Void... params) {
                return App.webClient.PropertyKey_KeyRecycleForce(this, dataRecord.getField("KeyID"));
            }

            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    DialogUtils.showToast(context, result.getErrorDesc());
                    List<Record> contentList = result.getContentList();
                    Record record = null;
                    if(!MyUtils.isEmpty(contentList)) {
                        record = contentList.get(0);
                    }
                    if (record != null) {
                        dataRecord.addAllFields(record.getFields());
                        adapter.notifyDataSetChanged();
                    }else{
                        showHeaderView();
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
     * Every row holder shares itemClickListener, so all rows and their employee text go through
     * one handler.
     */
    @Override
    public BaseViewHolder getItemView(Context p, LayoutInflater li, int viewType) {
        View v = li.inflate(R.layout.item_property_browse__key_list, null);
        return new MyHolder(v, itemClickListener);
    }

    @Override
    public void refreshItemView(BaseViewHolder vh, int position, Record dataRecord) {
        MyHolder holder = (MyHolder) vh;
        holder.dataRecord = dataRecord;
        holder.title.setText(dataRecord.getField("KeyNo"));
        holder.time.setText(dataRecord.getField("GetKeyDate"));
        holder.status.setText(dataRecord.getField("StatusDesc"));
        holder.emp.setText(dataRecord.getField("EmpNameDesc"));

        // The constant-first equals keeps a null Status from throwing; any Status other than this
        // literal, null included, gets the special text colour.
        if("钥匙箱".equals(dataRecord.getField("Status"))) {
            holder.status.setTextColor(Colors.bgBlue);
        }else{
            holder.status.setTextColor(Colors.textSpecial);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears only the task currently referenced by the task field.
        removeTask(task);
    }

    @Override
    protected WebResult loadData(MyAsyncTask task, int page, boolean isFirst) {
        Record dataParams = WebParams.newVPageAttribute(page);
        List<Record> fields = getVSearchField();
        fields.add(WebParams.newASearchField("PropertyID", "PropertyID", "", vPropertyID, "2", "1", "PropertyID"));
        return App.webClient.PropertyKey_ReadList(task, vPropertyID, dataParams, WebParams.newVSearchFields(fields));
    }
}
