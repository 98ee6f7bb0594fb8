/*
 * Shows a paged list of log entries for one publish ID, with each row giving the operation type,
 * time, content and employee name. newInstance packs the action name and publish ID into a map,
 * and onActivityCreated reads them back into fields. loadData sends the action name as the list
 * endpoint to Common_ReadList, and it adds a PublishID filter to the base class's search fields.
 * MyHolder binds one Record per row, and it keeps that record so that a tap on the employee area
 * can open that employee's info screen by EmpID.
 */
package com.cyrotor.bagency.fragment.property;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.EmployeeInfoFragment;
import com.cyrotor.bagency.fragment.model.BaseCommonListFragment;
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;

import java.util.HashMap;
import java.util.List;

public class PropertyPublishLogListFragment extends BaseCommonListFragment {
    private String vAction;
    private String vPublishID;

    /**
     * Request code 0 is passed on to newInstanceData; vAction is the server list action later
     * handed to Common_ReadList in loadData.
     */
    public static MyStack.MyData newInstance(MainFragment fragment, String vAction,
                                             String vPublishID) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("vAction", vAction);
        hashMap.put("vPublishID", vPublishID);
        return newInstanceData(fragment, 0, hashMap);
    }

    @Override
    public void onActivityCreated(int requestCode, HashMap<String, Object> hashMap) {
        // Both values are assigned before delegating to the base class, so they are already set if
        // the base class's setup leads to loadData.
        vPublishID = (String) hashMap.get("vPublishID");
        vAction = (String) hashMap.get("vAction");
        super.onActivityCreated(requestCode, hashMap);
    }

    @Override
    public BaseViewHolder getItemView(Context context, LayoutInflater inflater, int viewType) {
        // Every row shares the one itemClickListener, and the row's holder tells the listener
        // which record was tapped.
        return new MyHolder(inflater.inflate(R.layout.item_property_publish_log_list, null),
                itemClickListener);
    }

    @Override
    public void refreshItemView(BaseViewHolder holder, int position, Record dataRecord) {
        holder.refresh(position, dataRecord);
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The holder constructor stores itself as the tag on layoutEmp, so this cast gets back
            // the holder and its current record.
            MyHolder holder = (MyHolder) v.getTag();
            Record dataRecord = holder.dataRecord;
            // The tapped record is marked as selected before the view check, so it is selected
            // even if the tap did not come from the employee area.
            setSelectRecord(dataRecord);
            // In MyHolder only layoutEmp is given this listener, so every click that reaches here
            // comes from the employee area.
            if (v == holder.layoutEmp) {
                EmployeeInfoFragment.toMe(getFragment(), holder.dataRecord.getField("EmpID"));
            }
        }
    };

    private static class MyHolder extends BaseViewHolder {
        private TextView title, time, content, emp;
        private ImageView header;
        private View layoutEmp;

        /**
         * Replaced on every refresh, so after rows are recycled the click handler reads the record
         * the row shows now.
         */
        private Record dataRecord;

        public MyHolder(View itemView, View.OnClickListener onClickListener) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.inner_title);
            time = (TextView) itemView.findViewById(R.id.inner_time);
            content = (TextView) itemView.findViewById(R.id.inner_content);
            emp = (TextView) itemView.findViewById(R.id.inner_emp);
            header = (ImageView) itemView.findViewById(R.id.inner_header);

            layoutEmp = itemView.findViewById(R.id.inner_layout_emp);
            layoutEmp.setTag(this);
            layoutEmp.setOnClickListener(onClickListener);
        }

        @Override
        public void refresh(int position, Record dataRecord) {
            super.refresh(position, dataRecord);
            this.dataRecord = dataRecord;

            title.setText(dataRecord.getField("OptType"));
            time.setText(dataRecord.getField("OptTimeDesc"));
            content.setText(dataRecord.getField("OptContent"));
            emp.setText(dataRecord.getField("EmpName"));
        }
    }

    @Override
    protected WebResult loadData(MyAsyncTask task, int page, boolean inherit) {
        // The page number becomes the paging attribute, and the PublishID filter is appended to
        // the base search fields as a number equality match on column l.PublishID.
        Record vPageAttribute = WebParams.newVPageAttribute(page);
        List<Record> vSearchField = getVSearchField();
        vSearchField.add(WebParams.newASearchField("PublishID", "l.PublishID", "", vPublishID, "number", "等于", ""));
        return App.webClient.Common_ReadList(task, vAction, getVFlagMenu(), vPageAttribute, WebParams.newVSearchFields(vSearchField));
    }

    /**
     * Left empty, so menu actions on a log record do nothing in this list.
     */
    @Override
    public void toHandleActionRouter(Record dataRecord, Record menuRecord) {
    }
}
