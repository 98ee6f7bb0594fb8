/*
 * Lists customers matched to one property, page by page, and lets the user push a cooperation
 * message about that property. loadData fetches a page by property ID, and refreshItemView fills
 * each MyHolder, hiding tag labels that have no text. itemClickListener either opens the
 * employee's info or shows a one-entry menu. The chosen action runs a MyAsyncTask that sends the
 * property ID and the customer's OwnerRowID. On success it merges the first returned record into
 * the tapped record and refreshes the list, or shows the header view if nothing came back. task
 * keeps the latest push so onDestroy can remove it.
 */
package com.cyrotor.bagency.fragment.property;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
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

public class _PropertyBrowseMatchToCustomerFragment extends ChildListFragment{

    /**
     * The holder is the tag of the row, the tab strip and the employee area, so one listener
     * serves all three and can tell the employee area apart by identity.
     */
    private static class MyHolder extends BaseViewHolder {
        private Record dataRecord;
        private TextView title;
        private TextView time;
        private TextView price;
        private TextView area;
        private TextView floor;
        private LinearLayout layoutTabs;
        private HorizontalScrollView scrollView;
        private TextView trade;
        private TextView custLevel;
        private TextView shipStatus;
        private TextView status;
        private TextView vip;
        private TextView emp;
        private View layoutEmp;

        public MyHolder(View itemView, View.OnClickListener ocl) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.inner_title);
            time = (TextView) itemView.findViewById(R.id.inner_time);
            price = (TextView) itemView.findViewById(R.id.inner_price);
            area = (TextView) itemView.findViewById(R.id.inner_area);
            floor = (TextView) itemView.findViewById(R.id.inner_floor);
            layoutTabs = (LinearLayout) itemView.findViewById(R.id.inner_tabs);
            // The layout must nest inner_tabs directly inside a HorizontalScrollView; otherwise
            // this cast throws ClassCastException.
            scrollView = (HorizontalScrollView) layoutTabs.getParent();

            trade = (TextView) itemView.findViewById(R.id.inner_trade);
            custLevel = (TextView) itemView.findViewById(R.id.inner_cust_level);
            shipStatus = (TextView) itemView.findViewById(R.id.inner_ship_status);
            status = (TextView) itemView.findViewById(R.id.inner_status);
            vip = (TextView) itemView.findViewById(R.id.inner_vip);
            emp = (TextView) itemView.findViewById(R.id.inner_emp);
            layoutEmp = itemView.findViewById(R.id.inner_layout_emp);

            layoutEmp.setTag(this);
            layoutEmp.setOnClickListener(ocl);

            // The tab strip gets the same listener, so tapping the scrollable tabs opens the menu
            // just as tapping the row does.
            layoutTabs.setTag(this);
            layoutTabs.setOnClickListener(ocl);

            itemView.setTag(this);
            itemView.setOnClickListener(ocl);
        }
    }

    private MainFragment fragment;
    private String vPropertyID;

    public _PropertyBrowseMatchToCustomerFragment(MainFragment fragment, String vPropertyID, MyStack.MyData myData) {
        super(myData);
        this.fragment = fragment;
        this.vPropertyID = vPropertyID;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(!hasData()){
            showHeaderView();
        }
    }

    @Override
    public void addListView() {
        super.addListView();
        listView.setBackgroundColor(Colors.line);
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MyHolder holder = (MyHolder) v.getTag();
            final Record dataRecord = holder.dataRecord;

            // A tap on the employee area opens that employee's info by EmpID. A tap on the row or
            // the tabs opens the action menu.
            if (v == holder.layoutEmp) {
                EmployeeInfoFragment.toMe(fragment, dataRecord.getField("EmpID"));
            } else {
                List<ActionItem> items = new ArrayList<>();
                // The single menu entry's label ends with the record's EmpName.
                items.add(new ActionItem(1, "推送合作消息给  " + dataRecord.getField("EmpName")));
                fragment.showPullMenuForButton(false, "请选择您要执行的操作", items, new ActionItem.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(int actionCode) {
                        if(actionCode == 1) {
                            // Uses the captured final record, so the push targets the row that was
                            // tapped.
                            toPushCooperationToCustomer(dataRecord);
                        }
                    }
                });
            }
        }
    };


    @Override
    public BaseViewHolder getItemView(Context p, LayoutInflater li, int viewType) {
        View v = li.inflate(R.layout.item_property_browse__match_to_customer, null);
        return new MyHolder(v, itemClickListener);
    }

    @Override
    public void refreshItemView(BaseViewHolder vh, int position, Record dataRecord) {
        MyHolder holder = (MyHolder) vh;
        holder.dataRecord = dataRecord;

        // Stretches the tab strip to at least the scroll view's width. Both widths read 0 before
        // the row is first laid out, so on a fresh row the check is false and takes effect only on
        // a later rebind.
        if(holder.layoutTabs.getWidth() < holder.scrollView.getWidth()){
            holder.layoutTabs.setMinimumWidth(holder.scrollView.getWidth());
        }

        holder.title.setText(dataRecord.getField("CustName"));
        holder.time.setText(dataRecord.getField("LastFollowTimeDesc"));

        // The follow-up time turns red when PublicCustPull is yes and uses the title colour
        // otherwise.
        if(dataRecord.isYes("PublicCustPull")){
            holder.time.setTextColor(Colors.bgRed);
        }else{
            holder.time.setTextColor(Colors.bgTitle);
        }

        holder.price.setText(dataRecord.getField("Price"));
        holder.area.setText(dataRecord.getField("Area"));
        holder.floor.setText(dataRecord.getField("ReqPropertyType"));

        // Each tag label follows the same pattern: set the text, then hide it when empty. For
        // example, Trade "" becomes GONE. The VISIBLE branch is needed because recycled rows may
        // still be hidden from a previous record.
        holder.trade.setText(dataRecord.getField("Trade"));
        if(holder.trade.length() == 0){
            holder.trade.setVisibility(View.GONE);
        }else{
            holder.trade.setVisibility(View.VISIBLE);
        }

        holder.custLevel.setText(dataRecord.getField("CustLevel"));
        if(holder.custLevel.length() == 0){
            holder.custLevel.setVisibility(View.GONE);
        }else{
            holder.custLevel.setVisibility(View.VISIBLE);
        }

        holder.shipStatus.setText(dataRecord.getField("OwnerShipStatus"));
        if(holder.shipStatus.length() == 0){
            holder.shipStatus.setVisibility(View.GONE);
        }else{
            holder.shipStatus.setVisibility(View.VISIBLE);
        }

        holder.status.setText(dataRecord.getField("Status"));
        if(holder.status.length() == 0){
            holder.status.setVisibility(View.GONE);
        }else{
            holder.status.setVisibility(View.VISIBLE);
        }

        // The VIP label is filled only when FlagVIP is yes; otherwise it is hidden and its old
        // text is left as is.
        if(dataRecord.isYes("FlagVIP")){
            holder.vip.setText("VIP");
            holder.vip.setVisibility(View.VISIBLE);
        }else{
            holder.vip.setVisibility(View.GONE);
        }

        holder.emp.setText(dataRecord.getField("EmpName"));
    }

    @Override
    public void onDestroy() {
        // Removes the pending push task before the base class tears down.
        removeTask(task);
        super.onDestroy();
    }

    /**
     * Latest push task only; a second push overwrites the reference.
     */
    private MyAsyncTask task;
    private void toPushCooperationToCustomer(final Record dataRecord) {
        task = new MyAsyncTask(context) {
            @Override
            public WebResult doInBackground(Void... params) {
                // The customer is identified by the record's OwnerRowID, and the property by the
                // ID given at construction.
                return App.webClient.Property_PushCooperationToCustomer(this, vPropertyID, dataRecord.getField("OwnerRowID"));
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
                    // As in the key list, the first returned record is merged into the tapped
                    // record; with none, showHeaderView runs instead.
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

    @Override
    protected WebResult loadData(MyAsyncTask task, int page, boolean isFirst) {
        Record dataParams = WebParams.newVPageAttribute(page);
        return App.webClient.Property_MatchToCustomer(task, vPropertyID, dataParams);
    }
}
