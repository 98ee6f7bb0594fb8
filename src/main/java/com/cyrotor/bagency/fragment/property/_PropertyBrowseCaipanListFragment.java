/*
 * A paged child list of the records that PropertyKnownByEmployee/ReadKnowList returns for one
 * property ID, each row showing an apply time and an employee name. ChildListFragment calls
 * loadData for each page, then getItemView and refreshItemView for each row. refreshItemView
 * stores the row's record in its holder. One shared click listener reads the holder back from the
 * clicked view's tag and, through the owning MainFragment, opens either the employee's info or a
 * photo browse page.
 */
package com.cyrotor.bagency.fragment.property;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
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
import com.alvafen.utils.MyUtils;

public class _PropertyBrowseCaipanListFragment extends ChildListFragment {

    private String vPropertyID;
    private MainFragment fragment;

    public _PropertyBrowseCaipanListFragment(MainFragment pFragment, String pvPropertyID, MyStack.MyData pdata) {
        super(pdata);
        fragment = pFragment;
        vPropertyID = pvPropertyID;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // While there is no list data yet, the header view is shown.
        if (!hasData()) {
            showHeaderView();
        }
    }
    @Override
    public void addListView() {
        super.addListView();
        listView.setBackgroundColor(Colors.line);
    }

    @Override
    public BaseViewHolder getItemView(Context context, LayoutInflater inflater, int position) {
        View itemView = inflater.inflate(R.layout.item_property_browse__caipan_list, null);
        return new MyHolder(itemView, itemClickListener);
    }

    @Override
    public void refreshItemView(BaseViewHolder holder, int position, Record data) {
        MyHolder vHolder = (MyHolder) holder;
        vHolder.dataRecord = data;
        vHolder.time.setText(data.getField("ApplyTime"));
        vHolder.emp.setText(data.getField("EmpName"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected WebResult loadData(MyAsyncTask task, int start, boolean refresh) {
        // The page request is built from the start offset passed in by the base list.
        Record pageRecord = WebParams.newVPageAttribute(start);
        WebResult result = App.webClient.CommonList(task, "PropertyKnownByEmployee/ReadKnowList", "vPropertyID", vPropertyID, pageRecord);
        // 列表为空时改用Content中的Rows作为列表数据
        if (MyUtils.isEmpty(result.getContentList()) && !MyUtils.isEmpty(result.getContent())) {
            result.getResult().setRecords("content", result.getContent().getRecords("Rows"));
        }
        return result;
    }

    /**
     * ItemView
     */
    private static class MyHolder extends BaseViewHolder {

        private Record dataRecord;

        private TextView time, emp;
        private View btn;

        public MyHolder(View itemView, View.OnClickListener itemClickListener) {
            super(itemView);

            time = (TextView) itemView.findViewById(R.id.item_time);
            emp = (TextView) itemView.findViewById(R.id.item_emp_name);
            btn = itemView.findViewById(R.id.item_btn);

            // Both clickable views carry the holder as their tag, so the shared listener can get
            // back to the row's record.
            emp.setTag(this);
            emp.setOnClickListener(itemClickListener);
            btn.setTag(this);
            btn.setOnClickListener(itemClickListener);
        }

    }

    // 业务逻辑

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MyHolder holder = (MyHolder) v.getTag();
            Record data = holder.dataRecord;
            // The clicked view is compared with the holder's own views to choose the action; taps
            // on any other view do nothing.
            if (v == holder.emp) {
                EmployeeInfoFragment.toMe(fragment, holder.dataRecord.getField("EmpID"));
            } else if (v == holder.btn) {
                // Opens the photo browse page for this row, passing KnownID as the ID name and the
                // row's KnownID as its value.
                MyStack.MyData toData = PropertyCaipan_PhotoBrowseFragment.newInstance(fragment, "PropertyKnownByEmployee/GetLayoutOfPhotoBrowse", "Browse", "KnownID",
                        data.getField("KnownID"));
                fragment.toFragment(PropertyCaipan_PhotoBrowseFragment.class, toData);
            }
        }
    };

}
