/*
 * Shows a paged list of follow-up trace entries for one customer, loaded page by page from the web
 * client with the customer ID given at construction. Each row shows an employee, a trace type, a
 * description and a date. Tapping the employee area opens that employee's info page through the
 * host MainFragment.
 */
package com.cyrotor.bagency.fragment.customer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.ChildListFragment;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.EmployeeInfoFragment;
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.views.CircleImageView;

public class _CustomerBrowseTraceListFragment extends ChildListFragment {

    /**
     * Host used as the origin for navigation to employee pages.
     */
    private MainFragment fragment;
    private String vCustID;

    /**
     * Recovers the holder from the tapped view's tag and opens the employee page for the record
     * currently bound to it.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MyHolder holder = (MyHolder) v.getTag();
            if (v == holder.layoutEmp) {
                EmployeeInfoFragment.toMe(fragment, holder.dataRecord.getField("EmpID"));
            }
        }
    };

    public _CustomerBrowseTraceListFragment(MainFragment fragment, String vCustID, MyStack.MyData
            data) {
        super(data);
        this.fragment = fragment;
        this.vCustID = vCustID;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The header is shown only while no records are held.
        if (!hasData()) {
            showHeaderView();
        }
    }

    @Override
    public BaseViewHolder getItemView(Context context, LayoutInflater layoutInflater, int viewType) {
        // Inflated with a null parent, so the XML root's layout params are not resolved against
        // the list.
        return new MyHolder(layoutInflater.inflate(R.layout.item_customer_browse__trace, null),
                itemClickListener);
    }

    @Override
    public void refreshItemView(BaseViewHolder baseViewHolder, int position, Record record) {
        MyHolder holder = (MyHolder) baseViewHolder;
        // Kept so the click listener reads the EmpID of whatever record this reused holder now
        // displays.
        holder.dataRecord = record;

        holder.emp.setText(record.getField("EmpName"));
        holder.status.setText(record.getField("TraceType"));
        holder.content.setText(record.getField("TraceDesc"));
        holder.time.setText(record.getField("TraceDateDesc"));
    }

    @Override
    protected WebResult loadData(MyAsyncTask task, int currentPage, boolean isMore) {
        // Page attributes depend only on currentPage; isMore is not used.
        Record vPgAttr = WebParams.newVPageAttribute(currentPage);
        return App.webClient.CustomerTrace_ReadListForSpecialCustomer(task, vCustID, vPgAttr);
    }

    private static class MyHolder extends BaseViewHolder {
        private TextView emp, status, content, time;
        private CircleImageView header;
        private Record dataRecord;
        private View layoutEmp;

        public MyHolder(View itemView, View.OnClickListener itemClickListener) {
            super(itemView);
            header = (CircleImageView) itemView.findViewById(R.id.inner_header);
            content = (TextView) itemView.findViewById(R.id.inner_content);
            emp = (TextView) itemView.findViewById(R.id.inner_emp);
            status = (TextView) itemView.findViewById(R.id.inner_status);
            time = (TextView) itemView.findViewById(R.id.inner_time);

            layoutEmp = itemView.findViewById(R.id.inner_layout_emp);
            // The tag must be set before the listener is attached: onClick casts it back to
            // MyHolder, and a missing tag would make holder null there.
            layoutEmp.setTag(this);
            layoutEmp.setOnClickListener(itemClickListener);
        }
    }
}
