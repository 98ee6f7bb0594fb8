/*
 * Edits a property's commission allocation as a form. It loads a field definition list ("Fields")
 * and a value list ("List"), builds one row view per field through a RowBaseAdapter inside a
 * scroll view, and posts the edited values back. vActionType, either "New" or "Update", is sent
 * with both the read and the save call. Both lists are also stored in the bundle's response data,
 * so a recreated fragment rebuilds its rows without reloading. Load and save share one task field,
 * and each passes the previous task to removeTask before starting.
 */
package com.cyrotor.bagency.fragment.property;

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
import com.alvafen.utils.NumberUtils;
import com.alvafen.views.MyScrollView;

import java.util.HashMap;
import java.util.List;

public class PropertyCommissionNewFragment extends MainFragment {
    /**
     * vActionType is "New" or "Update", chosen by the isNew flag in newInstance.
     */
    private String vPropertyID, vActionType;

    private int fromList;

    private LinearLayout layoutContent;
    private MyScrollView scrollView;

    private MyAsyncTask task;
    /**
     * fields drives how many rows are built, and tableList is handed to the adapter alongside it.
     */
    private List<Record> fields, tableList;
    private MyBaseAdapter baseAdapter;

    public static MyStack.MyData newInstance(MainFragment fragmentFrom, boolean fromList, String vPropertyID, boolean isNew) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("vActionType", isNew ? "New" : "Update");
        map.put("vPropertyID", vPropertyID);
        map.put("fromList", fromList ? "1" : "0");
        return newInstanceData(fragmentFrom, 1002, map);
    }

    @Override
    public void onActivityCreated(int source, HashMap<String, Object> map) {
        super.onActivityCreated(source, map);
        vActionType = (String) map.get("vActionType");
        vPropertyID = (String) map.get("vPropertyID");
        fromList = NumberUtils.parseToInt((String) map.get("fromList"));

        // On a first open these are null, and onEnterAnimationEnd then triggers loadData. After a
        // load they hold the cached lists.
        fields = (List<Record>) bundle.getResponseData("Fields");
        tableList = (List<Record>) bundle.getResponseData("List");

        if (ifCreateView()) {
            setTitle("新业绩分配");
            setTitleLeftBtn(R.drawable.btn_back);
            setTitleRightBtn("保存");

            initViews();
            refreshMyself();
        }
    }

    private void initViews() {
        layoutContent = addLinearLayoutParent(true);
        // The scroll view is taken as the direct parent of layoutContent. The cast holds only if
        // addLinearLayoutParent(true) places the layout inside a MyScrollView.
        scrollView = (MyScrollView) layoutContent.getParent();
    }

    @Override
    protected void titleOnClick() {
        scrollView.scrollTo(0, 0);
    }

    @Override
    protected void titleOnDoubleClick() {
        // Before anything has been built, a title double tap reloads from the server. Afterwards
        // it only clears the data held by the adapter.
        if (baseAdapter == null)
            loadData();
        else
            baseAdapter.clearAllData();
    }

    //保存
    @Override
    protected void titleRightOnClick() {
        save();
    }

    public static class MyBaseAdapter extends RowBaseAdapter {
        private PropertyCommissionNewFragment fragment;

        public MyBaseAdapter(PropertyCommissionNewFragment mainFragment, List<Record> fields, List<Record> tableList) {
            super(mainFragment, fields, tableList);
            this.fragment = mainFragment;
        }
    }

    private void refreshMyself() {
        // Nothing is built while fields is empty, for example before the first load completes.
        if (MyUtils.isEmpty(fields)) return;
        // Row views are created once, on the first call. Later calls such as after a reload
        // refresh those existing rows instead of appending duplicates.
        if (baseAdapter == null) {
            baseAdapter = new MyBaseAdapter(this, fields, tableList);
            baseAdapter.setWarn(new RowBaseAdapter.Warn() {

                @Override
                public void warn(Record record, String error) {
                    // A validation warning scrolls to the row that failed, focuses it and shows
                    // the error in a toast anchored on the row's first child.
                    RowView rowView = baseAdapter.getRowViewInViewMap(record);
                    scrollView.mScrollTo(0, rowView.getTop());
                    rowView.focusMyself();
                    DialogUtils.showToastByView(context, rowView.getChildAt(0), error);
                }
            });

            // Each field index yields one view, appended in order. For example, 4 fields produce 4
            // rows.
            int count = fields.size();
            for (int i = 0; i < count; i++)
                layoutContent.addView(baseAdapter.getView(i, null, null));
        } else
            baseAdapter.refreshListViewAbsulote();
    }

    @Override
    public void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();
        // Fields restored from the bundle skip the network load.
        if (fields == null) loadData();
    }

    private void loadData() {
        removeTask(task);
        task = new MyAsyncTask(context) {

            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    fields = result.getContent().getRecords("Fields");
                    tableList = result.getContent().getRecords("List");
                    // The lists are cached in the bundle so that onActivityCreated can restore
                    // them after the fragment is recreated.
                    bundle.setResponseData("Fields", fields);
                    bundle.setResponseData("List", tableList);
                    refreshMyself();
                } else
                    result.handleException(context);
            }

            @Override
            public WebResult doInBackground(Void... arg0) {
                return App.webClient.PropertyCommission_ReadDetail(this, vActionType, vPropertyID);
            }
        };
        task.setProgressDialog("正在加载数据！");
        task.execute();
    }

    private void save() {
        // Without an adapter nothing has loaded yet, so a save tap does nothing.
        if (baseAdapter == null) return;
        if (baseAdapter.checkDatas()) {
            // The adapter fills this record before the task starts. It is final so the background
            // method can send it.
            final Record jsonDataRecord = new Record();
            baseAdapter.getCheckRecord(jsonDataRecord);
            removeTask(task);
            task = new MyAsyncTask(context) {

                @Override
                public void onPostExecute(WebResult result) {
                    if (result.isSuccess()) {
                        DialogUtils.showToast(context, result.getErrorDesc());

                        // The result code is 100 when opened from a list and 1 otherwise, passed
                        // back with an empty map.
                        setResult(fromList > 0 ? 100 : 1, new HashMap<String, Object>());
                        back();
                    } else
                        result.handleException(context);
                }

                @Override
                public WebResult doInBackground(Void... arg0) {
                    return App.webClient.PropertyCommission_SetEntity(this, vActionType, jsonDataRecord);
                }
            };
            task.setProgressDialog("正在保存中...");
            task.execute();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, HashMap<String, Object> map) {
        super.onActivityResult(requestCode, resultCode, map);
    }

    @Override
    public void onDestroy() {
        // Any pending load or save task is handed to removeTask before the fragment is torn down.
        removeTask(task);
        super.onDestroy();
    }

}
