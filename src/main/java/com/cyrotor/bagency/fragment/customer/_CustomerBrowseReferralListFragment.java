/*
 * Shows a paged list of referral records for one customer. Pages come from the web client through
 * loadData, and refreshItemView binds each record into a MyHolder. The status colour and arrow
 * icon come from arrays shared with CustomerReferralListFragment, chosen by the record's confirm
 * flag. Tapping the sending or receiving side of a row opens that employee's info page, using the
 * MainFragment given at construction as the origin.
 */
package com.cyrotor.bagency.fragment.customer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.ChildListFragment;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.CustomerReferralListFragment;
import com.cyrotor.bagency.fragment.EmployeeInfoFragment;
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.NumberUtils;

public class _CustomerBrowseReferralListFragment extends ChildListFragment {
    /**
     * Shared with CustomerReferralListFragment so both lists show the same arrows and colours.
     * Indices 0, 1 and 2 are read below, so each array needs at least three entries.
     */
    public static final int[] _arrowReferrals = CustomerReferralListFragment._arrowReferrals;
    public static final int[] _arrowColors = CustomerReferralListFragment._arrowColors;

    /**
     * Host fragment used as the navigation origin when an employee page is opened; it is passed in
     * and is not this list fragment.
     */
    private MainFragment fragment;
    /**
     * Customer whose referrals are requested on every page load.
     */
    private String vCustID;

    /**
     * One listener serves both tappable areas of every row. It recovers the holder from the view's
     * tag, so MyHolder sets the tag before it attaches the listener.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MyHolder holder = (MyHolder) v.getTag();
            // Identity comparison against the holder's own views decides whether the sending or
            // the receiving employee ID is used.
            if (v == holder.layoutFrom) {
                EmployeeInfoFragment.toMe(fragment, holder.dataRecord.getField("EmpIDFrom"));
            } else if (v == holder.layoutTo) {
                EmployeeInfoFragment.toMe(fragment, holder.dataRecord.getField("EmpIDTo"));
            }
        }
    };

    public _CustomerBrowseReferralListFragment(MainFragment fragment, String vCustID,
                                               MyStack.MyData data) {
        super(data);
        this.fragment = fragment;
        this.vCustID = vCustID;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView.setBackgroundColor(Colors.line);

        // Shown only when no records are held yet, so a list that already carries data keeps its
        // current state.
        if (!hasData()) {
            showHeaderView();
        }
    }

    @Override
    public BaseViewHolder getItemView(Context context, LayoutInflater layoutInflater, int viewType) {
        // Inflated with a null parent, so the XML root's layout params are not resolved against
        // the list.
        return new MyHolder(layoutInflater.inflate(R.layout.item_customer_browse__referral, null),
                itemClickListener);
    }

    @Override
    public void refreshItemView(BaseViewHolder baseViewHolder, int position, Record record) {
        MyHolder holder = (MyHolder) baseViewHolder;
        // Stored so the click listener reads employee IDs from whichever record this reused holder
        // currently shows.
        holder.dataRecord = record;

        holder.time.setText(record.getField("ReferalTimeDesc"));
        holder.dept_from.setText(record.getField("DeptNameFrom"));
        holder.emp.setText(record.getField("EmpNameFrom"));
        holder.dept_to.setText(record.getField("DeptNameTo"));
        // The receiving employee may be unassigned; in that case a fixed placeholder label is
        // shown instead of an empty name.
        if (record.isEmpty("EmpNameTo")) {
            holder.emp_to.setText("待定");
        } else {
            holder.emp_to.setText(record.getField("EmpNameTo"));
        }
        holder.status.setText(record.getField("ReferralStatus"));
        // Example: "1" parses to 1 and selects colour and arrow index 1. Any value other than 0 or
        // 1, such as 2 or -1, falls to index 2.
        int flagComfirm = NumberUtils.parseToInt(record.getField("FlagComfirm"));
        if (flagComfirm == 0) {
            holder.status.setTextColor(_arrowColors[0]);
            holder.statusImg.setImageResource(_arrowReferrals[0]);
        } else if (flagComfirm == 1) {
            holder.status.setTextColor(_arrowColors[1]);
            holder.statusImg.setImageResource(_arrowReferrals[1]);
        } else {
            holder.status.setTextColor(_arrowColors[2]);
            holder.statusImg.setImageResource(_arrowReferrals[2]);
        }
        // The text is set even when empty, and the memo row is then hidden. Both branches set
        // visibility because holders are reused and may keep an earlier row's state.
        holder.result.setText(record.getField("ComfirmMemo"));
        if (record.isEmpty("ComfirmMemo")) {
            holder.layout_result.setVisibility(View.GONE);
        } else {
            holder.layout_result.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected WebResult loadData(MyAsyncTask task, int currentPage, boolean isMore) {
        // Page attributes are built from the page number alone; isMore plays no part in the
        // request.
        Record vPgAttr = WebParams.newVPageAttribute(currentPage);
        return App.webClient.CustomerReferral_ReadListForSpecialCustomer(task, vCustID, vPgAttr);
    }

    /**
     * Caches the row's views and its bound record, and wires the two clickable areas to the shared
     * listener.
     */
    private static class MyHolder extends BaseViewHolder {
        private TextView time, dept_from, emp, status, dept_to, emp_to, result;
        private ImageView statusImg;
        private LinearLayout layout_result;
        private View layoutFrom, layoutTo;
        private Record dataRecord;

        public MyHolder(View itemView, View.OnClickListener itemClickListener) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.inner_time);
            dept_from = (TextView) itemView.findViewById(R.id.inner_dept_from);
            emp = (TextView) itemView.findViewById(R.id.inner_emp);
            status = (TextView) itemView.findViewById(R.id.inner_status);
            statusImg = (ImageView) itemView.findViewById(R.id.inner_status_img);
            dept_to = (TextView) itemView.findViewById(R.id.inner_dept_to);
            emp_to = (TextView) itemView.findViewById(R.id.inner_emp_to);
            layout_result = (LinearLayout) itemView.findViewById(R.id.inner_layout_result);
            result = (TextView) itemView.findViewById(R.id.inner_result);

            layoutFrom = itemView.findViewById(R.id.inner_layout_from);
            layoutTo = itemView.findViewById(R.id.inner_layout_to);
            // The tag links each clickable area back to this holder so the listener can cast it
            // and reach dataRecord.
            layoutFrom.setTag(this);
            layoutFrom.setOnClickListener(itemClickListener);
            layoutTo.setTag(this);
            layoutTo.setOnClickListener(itemClickListener);
        }
    }
}
