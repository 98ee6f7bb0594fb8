/*
 * Lists employee devices in a paged, searchable list and lets the user open or disable each
 * device. Pages come from EmployeeDevice_ReadList, using a page attribute and search fields from
 * the condition base class. Each row shows the device name, modification time, open status in blue
 * when open and red otherwise, and the employee. Tapping the employee area opens that employee's
 * details. Tapping anywhere else offers one action that flips the open flag through
 * EmployeeDevice_SetOpen. The row's record is then updated in place and the list redrawn. The add
 * button opens EmployeeEditFragment in add mode and appears only when the login record's
 * FlagEmpAdd is yes.
 */
package com.cyrotor.bagency.fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.action.ActionItem;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainConditionListFragment;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 员工设备
 */
public class EmployeeDeviceListFragment extends MainConditionListFragment {
    private MyAsyncTask task;

    public static MyStack.MyData newInstance(MainFragment fragment) {
        // Request code 0 with no parameters.
        return newInstanceData(fragment, 0, new HashMap<String, Object>());
    }

    @Override
    public void onActivityCreated(int animation, HashMap<String, Object> params) {
        super.onActivityCreated(animation, params);
        if (ifCreateView()) {
            setTitle("员工设备列表");
            setTitleLeftBtn(R.drawable.btn_back);
            if (App.loginRecord.isYes("FlagEmpAdd")) {
                setTitleRightBtn(R.drawable.btn_add, null);
            }
        }
    }

    /**** Event Start ****/
    @Override
    protected void titleRightOnClick() {
        // Passing true with a null employee ID opens the editor with action type "New" and request
        // code 1003.
        toFragment(EmployeeEditFragment.class, EmployeeEditFragment.newInstance(getFragment(), true, null));
    }

    @Override
    public void addListView() {
        super.addListView();
        listView.setBackgroundColor(Colors.line);
    }
    @Override
    public void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();
        // If no rows have loaded by the end of the enter animation, the header view is shown.
        if (!hasData()) {
            showHeaderView();
        }
    }
    /**** Event End ******/

    @Override
    public BaseViewHolder getItemView(Context context, LayoutInflater inflater, int viewType) {
        // Every holder shares one click listener, which tells its targets apart by the view it
        // receives.
        return new MyHolder(inflater.inflate(R.layout.item_employee_device_list, null), itemClickListener);
    }

    @Override
    public void refreshItemView(BaseViewHolder holder, int position, final Record dataRecord) {
        MyHolder myHolder = (MyHolder) holder;
        // The holder keeps the bound record so the click listener can reach it through the view
        // tag.
        myHolder.dataRecord = dataRecord;
        myHolder.title.setText(dataRecord.getField("DeviceName"));
        myHolder.time.setText(dataRecord.getField("ModDateDesc"));
        myHolder.status.setText(dataRecord.getField("FlagOpenDesc"));
        myHolder.emp.setText(dataRecord.getField("EmpName"));
        if (dataRecord.isYes("FlagOpen")) {
            myHolder.status.setTextColor(Color.BLUE);
        } else {
            myHolder.status.setTextColor(Color.RED);
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The item view and its employee area are both tagged with the same holder, so either
            // click resolves the row's record.
            MyHolder holder = (MyHolder) v.getTag();
            final Record dataRecord = holder.dataRecord;
            setSelectRecord(dataRecord);
            if (v == holder.layoutEmp) {
                EmployeeInfoFragment.toMe(getFragment(), dataRecord.getField("EmpID"));
            } else {
                // 开放和禁止
                List<ActionItem> listAction = new ArrayList<ActionItem>();
                // Exactly one action is offered: id 2 disables an open device, and id 1 opens a
                // closed one.
                if (dataRecord.isYes("FlagOpen")) {
                    listAction.add(new ActionItem(2, "禁用该设备"));
                } else {
                    listAction.add(new ActionItem(1, "开放该设备"));
                }
                showPullMenuForButton("请选择您要执行的操作", listAction, new ActionItem.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(int actionId) {
                        // Action 1 sends flag "1" and action 2 sends flag "0".
                        if (actionId == 1) {
                            toOpen(dataRecord, "1");// 开放
                        } else if (actionId == 2) {
                            toOpen(dataRecord, "0");// 禁止
                        }
                    }
                });
            }
        }
    };

    private static class MyHolder extends BaseViewHolder {
        private Record dataRecord;
        private TextView title, time, status, emp;
        private View layoutEmp;

        public MyHolder(View itemView, View.OnClickListener itemClickListener) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.inner_title);
            time = (TextView) itemView.findViewById(R.id.inner_time);
            status = (TextView) itemView.findViewById(R.id.inner_status);
            emp = (TextView) itemView.findViewById(R.id.inner_emp);
            layoutEmp = itemView.findViewById(R.id.inner_layout_emp);
            // Both click targets get the tag and the listener. This lets a click on the employee
            // area be told apart by identity from a click on the whole row.
            layoutEmp.setTag(this);
            layoutEmp.setOnClickListener(itemClickListener);
            itemView.setTag(this);
            itemView.setOnClickListener(itemClickListener);
        }
    }

    /**** Execute Begin ****/
    private void toOpen(final Record dataRecord, final String FlagOpen) {
        // Each call replaces the stored task with a new request for this row.
        task = new MyAsyncTask(context) {
            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    DialogUtils.showToast(context, result.getErrorDesc());
                    try {
                        // Merges the fields of the first returned record into the row's record. If
                        // reading it throws, for example on an empty list, only FlagOpen is set to
                        // the requested value.
                        Record newRecord = result.getContentList().get(0);
                        dataRecord.addAllFields(newRecord.getFields());
                    } catch (Exception e) {
                        dataRecord.setField("FlagOpen", FlagOpen);
                    }
                    // Redraws the whole list so the status text and colour match the updated
                    // record.
                    adapter.notifyDataSetChanged();
                } else {
                    result.handleException(context);
                }
            }

            @Override
            public WebResult doInBackground(Void... params) {
                // The row's RowID identifies the device, and the flag is "1" to open or "0" to
                // disable.
                return App.webClient.EmployeeDevice_SetOpen(this, dataRecord.getField("RowID"), FlagOpen);
            }
        };
        task.setProgressDialog("正在执行中...");
        task.execute();
    }

    @Override
    protected WebResult loadData(MyAsyncTask asyncTask, int page, boolean first) {
        // Builds the paging record for the requested page and wraps the current search fields for
        // the list request.
        Record pageAttribute = WebParams.newVPageAttribute(page);
        List<Record> vSearchField = getVSearchField();
        return App.webClient.EmployeeDevice_ReadList(asyncTask, getVFlagMenu(), pageAttribute, WebParams.newVSearchFields(vSearchField));
    }

    @Override
    public String getConditionForMoreAction() {
        // Server path whose response defines the search form, shown under the title below.
        return "EmployeeDevice/GetLayoutOfSearch";
    }

    @Override
    public String getConditionForMoreTitle() {
        return "员工设备搜索";
    }
}
