/*
 * Shows a form for adding a new employee or editing an existing one, with fields laid out by the
 * server. The layout and data come either from the fragment's bundle or, once the enter animation
 * ends, from Employee_ReadDetail for the given action type and employee ID. refreshMyself builds
 * one row per field through MyBaseAdapter the first time and refreshes the rows afterwards. The
 * save button validates the rows, collects them into a Record and sends it with
 * Employee_SetEntity. On success the returned records become the result and the fragment goes
 * back. A single task field holds the current request, and each new request and onDestroy remove
 * the previous one.
 */
package com.cyrotor.bagency.fragment;

import android.view.View;
import android.widget.LinearLayout;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.rows.RowBaseAdapter;
import com.cyrotor.bagency.rows.RowView;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.MyUtils;
import com.alvafen.views.MyScrollView;

import java.util.HashMap;
import java.util.List;

/***
 * 新增或编辑员工信息
 */
public class EmployeeEditFragment extends MainFragment {
    private LinearLayout layoutContent;
    private MyScrollView scrollView;
    private MyBaseAdapter baseAdapter;
    private MyAsyncTask task;
    private String vActionType, vEmpID;

    // 布局字段及数据
    private List<Record> fields, tableList;

    /**
     * Adding gives action "New", the title "新员工" and request code 1003. Editing gives "Update",
     * "员工资料修改" and 1002. vEmpID may be null when adding.
     */
    public static MyStack.MyData newInstance(MainFragment fragment, boolean isAdd, String vEmpID) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("vActionType", isAdd ? "New" : "Update");
        params.put("Title", isAdd ? "新员工" : "员工资料修改");
        params.put("vEmpID", vEmpID);
        return newInstanceData(fragment, isAdd ? 1003 : 1002, params);
    }

    @Override
    public void onActivityCreated(int animation, HashMap<String, Object> params) {
        super.onActivityCreated(animation, params);
        vActionType = (String) params.get("vActionType");
        vEmpID = (String) params.get("vEmpID");
        // A non-null cached list here makes onEnterAnimationEnd skip the network load.
        fields = (List<Record>) bundle.getResponseData("Fields");
        tableList = (List<Record>) bundle.getResponseData("List");
        if (ifCreateView()) {
            setTitle((String) params.get("Title"));
            setTitleLeftBtn(R.drawable.btn_back);
            setTitleRightBtn("保存");
            initViews();
            refreshMyself();
        }
    }

    private void initViews() {
        layoutContent = addLinearLayoutParent(true);
        // The cast depends on the content layout sitting directly in a MyScrollView.
        scrollView = (MyScrollView) layoutContent.getParent();
    }

    /**** Event Start *****/
    @Override
    protected void titleOnClick() {
        scrollView.scrollTo(0, 0);
    }

    @Override
    protected void titleOnDoubleClick() {
        // Before any layout exists a double tap retries the load. Afterwards it clears the entered
        // values instead.
        if (baseAdapter == null) {
            loadData();
        } else {
            baseAdapter.clearAllData();
        }
    }

    @Override
    protected void titleRightOnClick() {
        save();
    }

    /**
     * 设置Views的值
     */
    private void refreshMyself() {
        // A null or empty field list leaves the form blank and makes save do nothing.
        if (MyUtils.isEmpty(fields)) {
            return;
        }
        // The rows are created once. Later calls refresh them in place, so rows are never added
        // twice.
        if (baseAdapter == null) {
            baseAdapter = new MyBaseAdapter(getFragment(), fields, tableList);
            baseAdapter.setWarn(new RowBaseAdapter.Warn() {
                @Override
                public void warn(Record field, String message) {
                    // Scrolls to the row of the field that failed validation, focuses it and shows
                    // the message next to its first child.
                    RowView v = baseAdapter.getRowViewInViewMap(field);
                    scrollView.mScrollTo(0, v.getTop());
                    v.focusMyself();
                    DialogUtils.showToastByView(context, v.getChildAt(0), message);
                }
            });
            int size = fields.size();
            for (int i = 0; i < size; i++) {
                // Field i becomes row i, so rows follow the server's field order.
                View convertView = baseAdapter.getView(i, null, null);
                layoutContent.addView(convertView);
            }
        } else {
            baseAdapter.refreshListViewAbsulote();
        }
    }

    /**
     * 进入动画结束之后的动作
     */
    @Override
    public void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();
        // Only a missing cache starts a load. An empty list that was already loaded does not.
        if (fields == null) {
            loadData();
        }
    }

    /**** Event End ******/

    /**
     * 加载数据
     */
    private void loadData() {
        // Cancels any earlier request so that callbacks from only one task arrive.
        removeTask(task);
        task = new MyAsyncTask(context) {
            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    fields = result.getContent().getRecords("Fields");
                    tableList = result.getContent().getRecords("List");
                    // Caching lets the form be rebuilt later without refetching.
                    bundle.setResponseData("Fields", fields);
                    bundle.setResponseData("List", tableList);
                    refreshMyself();
                } else {
                    result.handleException(context);
                }
            }

            @Override
            public WebResult doInBackground(Void... args) {
                return App.webClient.Employee_ReadDetail(this, vActionType, vEmpID);
            }
        };
        task.setProgressDialog("正在加载数据！");
        task.execute();
    }

    /**
     * 保存员工资料
     */
    private void save() {
        // Pressing save before the layout has loaded does nothing.
        if (baseAdapter == null) {
            return;
        }
        // Nothing is sent when the rows fail validation.
        if (baseAdapter.checkDatas()) {
            final Record jsonDataRecord = new Record();
            baseAdapter.getCheckRecord(jsonDataRecord);
            removeTask(task);
            task = new MyAsyncTask(context) {
                @Override
                public void onPostExecute(WebResult result) {
                    if (result.isSuccess()) {
                        DialogUtils.showToast(context, result.getErrorDesc());
                        // 处理返回的结果
                        List<Record> listData = result.getContentList();
                        Record itemData = null;
                        if (!MyUtils.isEmpty(listData)) {
                            itemData = listData.get(0);
                            // With two returned records, itemData is the first and the list keeps
                            // both. With one, the list is null. With none, both values are null.
                            listData = listData.size() > 1 ? listData : null;
                        }
                        // Returns code 1 with keys "_ItemData" and "_ItemList" to the calling
                        // fragment.
                        setResult(1, new String[]{"_ItemData", "_ItemList"}, new Object[]{itemData, listData});
                        back();
                    } else {
                        result.handleException(context);
                    }
                }

                @Override
                public WebResult doInBackground(Void... args) {
                    return App.webClient.Employee_SetEntity(task, vActionType, jsonDataRecord);
                }
            };
            task.setProgressDialog("正在保存中...");
            task.execute();
        }
    }

    @Override
    public void onDestroy() {
        // Removes the pending request before the base teardown runs.
        removeTask(task);
        super.onDestroy();
    }

    public static class MyBaseAdapter extends RowBaseAdapter {
        private MainFragment fragment;

        public MyBaseAdapter(MainFragment fragment, List<Record> fields, List<Record> tableList) {
            super(fragment, fields, tableList);
            this.fragment = fragment;
        }

        @Override
        public Record getOtherRecord(Record field) {
            Record otherRecord = new Record();
            String CustName = getDataValueByFieldName("CustName", "v1");
            otherRecord.setField("CustName", CustName);

            return otherRecord;
        }
    }
}
