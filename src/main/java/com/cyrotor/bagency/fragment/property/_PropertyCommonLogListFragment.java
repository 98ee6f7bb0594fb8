/*
 * Shows a paged log list whose source is chosen by the caller. The action name, the name of the
 * row-ID field and the row ID are stored unchanged and passed to the web client's CommonList call
 * for every page, so one class serves any log kind that call supports. Each row shows time,
 * content and employee name. Tapping the employee area opens that employee's info through the host
 * MainFragment.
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

public class _PropertyCommonLogListFragment extends ChildListFragment {
    private String  actionName, rowIDFieldName, rowID;
    /**
     * This listener is created when the field is initialised, before the constructor body runs.
     * That works because it reads the fragment field only at click time.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final MyHolder holder = (MyHolder) v.getTag();
            final Record     data = holder.dataRecord;
            // Only layoutEmp is wired to this listener, so this is the only case that can occur.
            if (v == holder.layoutEmp) {
                EmployeeInfoFragment.toMe(_PropertyCommonLogListFragment.this.fragment, holder.dataRecord.getField("EmpID"));
            }
        }
    };

    private MainFragment fragment;

    /**
     * Besides myData, the constructor only stores its arguments; no request is made until the base
     * class calls loadData.
     */
    public _PropertyCommonLogListFragment(MainFragment fragment, String actionName, String rowIDFieldName, String rowID, MyStack.MyData myData) {
        super(myData);
        this.fragment = fragment;
        this.rowIDFieldName = rowIDFieldName;
        this.rowID = rowID;
        this.actionName = actionName;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only when the list has no data yet is showHeaderView called.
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
    public BaseViewHolder getItemView(Context ctx, LayoutInflater inflater, int viewType) {
        return new MyHolder(inflater.inflate(R.layout.item_property_common_list, null), itemClickListener);
    }

    @Override
    public void refreshItemView(BaseViewHolder itemHodler, int position, Record dataRecord) {
        final MyHolder holder = (MyHolder) itemHodler;
        // Holders are recycled, so the Record is replaced on every bind; a click then uses the row
        // currently shown.
        holder.dataRecord = dataRecord;
        holder.time.setText(dataRecord.getField("LogTimeDesc"));
        holder.content.setText(dataRecord.getField("LogContent"));
        holder.emp.setText(dataRecord.getField("EmpName"));
    }

    @Override
    public void onDestroy() {
        // No task is held by this class, so teardown just delegates.
        super.onDestroy();
    }

    @Override
    protected WebResult loadData(MyAsyncTask task, int pageID, boolean showDialog) {
        Record vPageAttribute = WebParams.newVPageAttribute(pageID);
        // The three stored strings go into every page request, together with the paging attributes
        // for pageID.
        return App.webClient.CommonList(task, this.actionName, this.rowIDFieldName, this.rowID, vPageAttribute);
    }

    /**
     * The holder is attached as tag to layoutEmp only, which is the single clickable part of a
     * row.
     */
    private static class MyHolder extends BaseViewHolder {
        private Record dataRecord;
        private TextView time, emp, content;
        private View layoutEmp;

        public MyHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.inner_time);
            emp = (TextView) itemView.findViewById(R.id.inner_emp);
            content = (TextView) itemView.findViewById(R.id.inner_content);
            layoutEmp = itemView.findViewById(R.id.inner_layout_emp);
            layoutEmp.setTag(this);
            layoutEmp.setOnClickListener(clickListener);
        }
    }
}
