/*
 * Paged, searchable employee list. loadData sends the page index, menu flag and search fields to
 * Employee_ReadList, and refreshItemView copies each returned record into a MyHolder row. A tap on
 * the name area opens EmployeeInfoFragment; a tap elsewhere opens EmployeeEditFragment when the
 * row's FlagEdit is yes and the info screen otherwise. A long press offers removing all of the
 * employee's devices when "RgihtDeviceMgr" is yes, and the add button appears only when the login
 * record's FlagEmpAdd is yes.
 */
package com.cyrotor.bagency.fragment;

import android.content.Context;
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

public class EmployeeListFragment extends MainConditionListFragment {

    public static MyStack.MyData newInstance(MainFragment fragment) {
        return newInstanceData(fragment, 0, new HashMap<String, Object>());
    }

    @Override
    public void onActivityCreated(int status, HashMap<String, Object> params) {
        super.onActivityCreated(status, params);
        if (ifCreateView()) {
            setTitle("员工列表");
            setTitleLeftBtn(R.drawable.btn_back);
            // Null is passed as the add button's listener argument; the tap is handled in
            // titleRightOnClick.
            if (App.loginRecord.isYes("FlagEmpAdd")) setTitleRightBtn(R.drawable.btn_add, null);
        }
    }

    @Override
    protected void titleRightOnClick() {
        //增加员工
        MyStack.MyData myData = EmployeeEditFragment.newInstance(getFragment(), true, null);
        toFragment(EmployeeEditFragment.class, myData);
    }

    @Override
    public void addListView() {
        super.addListView();
        listView.setBackgroundColor(Colors.line);
    }

    @Override
    public void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();
        // Only an empty list calls showHeaderView on entry; a restored list keeps its rows.
        if (!hasData()) {
            showHeaderView();
        }
    }

    @Override
    public BaseViewHolder getItemView(Context context, LayoutInflater layoutInflater, int viewType) {
        return new MyHolder(layoutInflater.inflate(R.layout.item_employee_list, null), itemClickListener, itemLongClickListener);
    }

    /**
     * One listener serves both the name area and the whole row; the holder stored as each view's
     * tag lets it find the row's record.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MyHolder holder = (MyHolder) v.getTag();
            // The name area always goes to the info screen, even for rows the user may edit.
            if (v == holder.layoutEmp) {
                EmployeeInfoFragment.toMe(getFragment(), holder.dataRecord.getField("EmpID"));
            } else if (holder.dataRecord.isYes("FlagEdit")) {
                // The row is recorded with setSelectRecord before the editor opens.
                setSelectRecord(holder.dataRecord);
                MyStack.MyData myData = EmployeeEditFragment.newInstance(getFragment(), false, holder.dataRecord.getField("EmpID"));
                toFragment(EmployeeEditFragment.class, myData);
            } else {
                EmployeeInfoFragment.toMe(getFragment(), holder.dataRecord.getField("EmpID"));
            }
        }
    };

    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {


        @Override
        public boolean onLongClick(View v) {
            final MyHolder holder = (MyHolder) v.getTag();
            // Rows whose "RgihtDeviceMgr" is not yes get no menu, yet the press is still consumed.
            if (holder.dataRecord.isYes("RgihtDeviceMgr")) {
                List<ActionItem> mActionItems = new ArrayList<ActionItem>();
                mActionItems.add(new ActionItem(2, "注销所有设备"));
                mActionItems.add(new ActionItem(-1, "取消"));

                showPullMenuForButton("请选择您要执行的操作", mActionItems, new ActionItem.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // The position 2 branch matches the menu's "注销所有设备" entry and starts
                        // toRemoveUserAllDevice for this row.
                        if (position == 1) {
                        } else if (position == 2) {
                            toRemoveUserAllDevice(holder.dataRecord);
                        }
                    }
                });
            }
            // Returning true consumes the long press, so Android does not also deliver a click to
            // itemClickListener.
            return true;
        }
    };


    /**
     * Caches the row's views and the record bound last, so the click listeners read the current
     * record through the view tags.
     */
    private static class MyHolder extends BaseViewHolder {
        private TextView dept;//所属部门
        private TextView role;//角色
        private TextView status;//状态
        private TextView phone;//电话
        private TextView jobNumber;//工号
        private TextView emp;//员工姓名
        private View layoutEmp;
        private Record dataRecord;

        public MyHolder(View conteiner, View.OnClickListener itemClickListener, View.OnLongClickListener itemLongClickListener) {
            super(conteiner);
            dept = (TextView) conteiner.findViewById(R.id.inner_dept);
            role = (TextView) conteiner.findViewById(R.id.inner_role);
            status = (TextView) conteiner.findViewById(R.id.inner_status);
            phone = (TextView) conteiner.findViewById(R.id.inner_phone);
            jobNumber = (TextView) conteiner.findViewById(R.id.inner_job_number);
            emp = (TextView) conteiner.findViewById(R.id.inner_emp);
            layoutEmp = conteiner.findViewById(R.id.inner_layout_emp);
            // Both tagged views point back to this holder, which is how the shared listeners tell
            // which row and which area was tapped.
            layoutEmp.setTag(this);
            layoutEmp.setOnClickListener(itemClickListener);
            conteiner.setTag(this);
            conteiner.setOnClickListener(itemClickListener);
            conteiner.setOnLongClickListener(itemLongClickListener);
        }
    }

    @Override
    public void refreshItemView(BaseViewHolder baseViewHolder, int position, Record item) {
        MyHolder holder = (MyHolder) baseViewHolder;
        // Bound first because the click listeners read dataRecord when a row is tapped.
        holder.dataRecord = item;
        holder.dept.setText(item.getField("DeptName"));
        holder.role.setText(item.getField("RoleName"));
        holder.status.setText(item.getField("Status"));
        holder.phone.setText(item.getField("Mobile"));
        holder.jobNumber.setText(item.getField("EmpNo"));
        holder.emp.setText(item.getField("EmpName"));
    }

    /**
     * 注销所有设备
     */
    private void toRemoveUserAllDevice(final Record dataRecord) {
        // Sends the employee's EmpID as vEmpID to the "Employee/RemoveUserAllDevice" endpoint
        // through the generic Common call.
        MyAsyncTask myAsyncTask = new MyAsyncTask(context) {
            @Override
            public WebResult doInBackground(Void... params) {
                Record record = new Record();
                record.setField("vEmpID", dataRecord.getField("EmpID"));
                return App.webClient.Common(this, "Employee/RemoveUserAllDevice", record);
            }

            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    // On success the server's getErrorDesc text is shown as the toast message,
                    // then showHeaderView is called.
                    DialogUtils.showToast(context, result.getErrorDesc());
                    showHeaderView();
                } else {
                    result.handleException(context);
                }
            }
        };
        myAsyncTask.setProgressDialog("正在执行中...", false);
        myAsyncTask.execute();
    }

    @Override
    protected WebResult loadData(MyAsyncTask task, int pageIdx, boolean init) {
        // pageIdx selects the page to fetch; the search conditions chosen through the base class
        // are wrapped by WebParams.
        Record vPageAttribute = WebParams.newVPageAttribute(pageIdx);
        List<Record> vSearchField = getVSearchField();
        return App.webClient.Employee_ReadList(task, getVFlagMenu(), vPageAttribute, WebParams.newVSearchFields(vSearchField));
    }

    @Override
    public String getConditionForMoreAction() {
        // Endpoint path and title the base class uses for this list's extended search.
        return "Employee/GetLayoutOfSearch";
    }

    @Override
    public String getConditionForMoreTitle() {
        return "员工搜索";
    }
}
