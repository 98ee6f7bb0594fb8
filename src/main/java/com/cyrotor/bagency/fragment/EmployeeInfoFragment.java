/*
 * Shows one employee's details: a header with name, masked phone, department and a call button,
 * above one row per field built by a RowBaseAdapter from a layout the server returns.
 * onActivityCreated restores the shared field record and any cached server response from the
 * bundle, builds the views and calls refreshMyself. When no fields are cached, onEnterAnimationEnd
 * starts loadData, whose task stores the response back in the bundle and calls refreshMyself
 * again. refreshMyself builds the adapter and row views only on its first call with fields and
 * refreshes them on later calls; the header stays invisible until refreshMyself fills it.
 */
package com.cyrotor.bagency.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.Colors;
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

public class EmployeeInfoFragment extends MainFragment {

    private LinearLayout layoutParent;
    private MyScrollView scrollView;

    private List<Record> tableList;//列表
    private List<Record> fields;//段
    /**
     * Record shared with the row views through the bundle cache "_dataObject", so edited values
     * survive the view being rebuilt; field codes are its keys.
     */
    private Record filedRecord;
    private MyBaseAdapter baseAdapter;
    private String vActionType;
    private String vEmpID;
    private View layoutHeader;
    private LinearLayout layoutContent;

    public static MyStack.MyData newInstance(MainFragment fragment, String vEmpID) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("vEmpID", vEmpID);
        return newInstanceData(fragment, 1001, params);
    }

    public static void toMe(MainFragment fragment, String vEmpID) {
        if (MyUtils.isEmpty(vEmpID)) return;
        fragment.toFragment(EmployeeInfoFragment.class, newInstance(fragment, vEmpID));
    }

    @Override
    public void onActivityCreated(int status, HashMap<String, Object> params) {
        super.onActivityCreated(status, params);
        // Always "Get": this screen only reads the employee layout.
        vActionType = "Get";
        vEmpID = (String) params.get("vEmpID");

        //初始化数据
        filedRecord = (Record) bundle.getCacheData("_dataObject");
        // First entry has nothing cached, so an empty record is created and cached for later
        // re-creations to reuse.
        if (filedRecord == null) {
            filedRecord = new Record();
            bundle.setCacheData("_dataObject", filedRecord);
        }
        // Both lists stay null until loadData has once succeeded; onEnterAnimationEnd uses null
        // fields as its cue to fetch.
        fields = (List<Record>) bundle.getResponseData("Fields");
        tableList = (List<Record>) bundle.getResponseData("List");

        if (ifCreateView()) {
            setTitle("详细信息");
            setTitleLeftBtn(R.drawable.btn_back);
            initViews();
            refreshMyself();
        }
    }

    private void initViews() {
        layoutParent = addLinearLayoutParent(true);
        // The header is inflated once and kept across view re-creation, then re-added to the new
        // parent each time.
        if (layoutHeader == null) {
            layoutHeader = getLayoutInflater().inflate(R.layout.inner_employee_info_header, null);
            layoutHeader.setVisibility(View.INVISIBLE);//默认隐藏
        }
        layoutParent.addView(layoutHeader);
        // The cast throws ClassCastException unless addLinearLayoutParent(true) placed
        // layoutParent inside a MyScrollView.
        scrollView = (MyScrollView) layoutParent.getParent();
        scrollView.setBackgroundColor(Colors.bgGroup);
        if (layoutContent == null) {
            layoutContent = new LinearLayout(context);
            layoutContent.setOrientation(LinearLayout.VERTICAL);
            layoutParent.addView(layoutContent);
        }
    }

    private void refreshLayoutHeader() {
        final Record record = filedRecord;
        ((TextView) layoutHeader.findViewById(R.id.inner_emp)).setText(record.getField("EmpName"));
        ((TextView) layoutHeader.findViewById(R.id.inner_contact)).setText(record.getField("EmpTelMask"));
        ((TextView) layoutHeader.findViewById(R.id.inner_dept)).setText(record.getField("DeptName"));

        layoutHeader.findViewById(R.id.inner_callphone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callTelephone("Employee", record.getField("EmpID"), record.getField("EmpID"), record.getField("EmpName"), record.getField("EmpTel"));
            }
        });

        if (!layoutHeader.isShown()) layoutHeader.setVisibility(View.VISIBLE);
    }

    @Override
    protected void titleRightOnClick() {

    }

    @Override
    protected void titleOnClick() {
        scrollView.scrollTo(0, 0);
    }

    @Override
    protected void titleOnDoubleClick() {
        // Double-tapping the title reloads from the server while no adapter exists yet; after that
        // it calls clearAllData on the adapter instead.
        if (baseAdapter == null) {
            loadData();
        } else {
            baseAdapter.clearAllData();
        }
    }

    private void refreshMyself() {
        // Nothing can be drawn until fields arrive, so an empty result leaves the header hidden.
        if (MyUtils.isEmpty(fields)) return;
        if (baseAdapter == null) {
            baseAdapter = new MyBaseAdapter(getFragment(), fields, tableList);
            baseAdapter.setWarn(new RowBaseAdapter.Warn() {
                @Override
                public void warn(Record record, String message) {
                    // On a validation warning the page scrolls to the row's top, focuses it and
                    // anchors the toast on the row's first child.
                    RowView view = baseAdapter.getRowViewInViewMap(record);
                    scrollView.mScrollTo(0, view.getTop());
                    view.focusMyself();
                    DialogUtils.showToastByView(context, view.getChildAt(0), message);
                }
            });
            Record record = filedRecord;
            //初始化数据
            for (int i = 0, l = fields.size(); i < l; i++) {
                Record fieldRecord = fields.get(i);
                record.setField(fieldRecord.getField("fd1"), fieldRecord.getField("v1"));
                layoutContent.addView(baseAdapter.getView(i, null, null));
            }
        } else {
            // Later calls refresh the existing rows instead of adding views again, so rows are
            // never duplicated.
            baseAdapter.refreshListViewAbsulote();
        }
        // Runs on both paths, so the header reflects the record's current values.
        refreshLayoutHeader();
    }

    @Override
    public void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();
        if (fields == null) loadData();
    }

    private MyAsyncTask task;

    private void loadData() {
        // Drops any previous load task before starting another, so only the newest response
        // updates the screen.
        removeTask(task);
        task = new MyAsyncTask(context) {
            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    fields = result.getContent().getRecords("Fields");
                    tableList = result.getContent().getRecords("List");
                    bundle.setResponseData("Fields", fields);
                    bundle.setResponseData("List", tableList);
                    refreshMyself();
                } else {
                    result.handleException(context);
                }
            }

            @Override
            public WebResult doInBackground(Void... params) {
                return App.webClient.Employee_GetLayoutOfEmployeeInfo(this, vActionType, vEmpID);
            }
        };
        task.setProgressDialog("正在加载数据！");
        task.execute();
    }

    @Override
    public void onDestroy() {
        removeTask(task);
        super.onDestroy();
    }

    /**
     * Adds nothing to RowBaseAdapter; fields is passed as the row list and tableList as the item
     * template.
     */
    public static class MyBaseAdapter extends RowBaseAdapter {

        public MyBaseAdapter(MainFragment fragment, List<Record> list, List<Record> itemTemplate) {
            super(fragment, list, itemTemplate);
        }
    }
}
