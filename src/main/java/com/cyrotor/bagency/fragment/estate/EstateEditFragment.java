/*
 * Shows an editable form for one estate, new or existing, assembled from field records that the
 * server supplies. The launch map gives the action and estate ID, and field and list data are
 * first taken from the bundle cache. onEnterAnimationEnd calls loadData only when no fields are
 * cached. loadData stores the reply in the bundle and calls refreshMyself, which creates
 * MyBaseAdapter on its first run and appends one row per field. Saving validates the rows, sends
 * them with the action type, and returns result code 1 with the saved records before going back.
 */
package com.cyrotor.bagency.fragment.estate;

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

public class EstateEditFragment extends MainFragment {

    /**
     * vActionType is "New" or "Update" from newInstance; it decides the title and isEdit and is
     * sent with both requests.
     */
    private String vActionType, vEstateID;
    private boolean isEdit; // 标识
    private LinearLayout layoutContent;
    private MyScrollView scrollView;
    /**
     * fields yields one row view per record, and tableList is handed to the adapter with it. Both
     * are null until restored from the bundle or loaded.
     */
    private List<Record> fields, tableList;
    private MyBaseAdapter baseAdapter;
    /**
     * Shared by the load and save requests, so a new one replaces the old through removeTask, and
     * onDestroy passes the last one to removeTask as well.
     */
    private MyAsyncTask task;

    /**
     * isNew selects action "New" with request code 1003, or "Update" with 1002. For example,
     * isNew=true gives "New" and 1003.
     */
    public static MyStack.MyData newInstance(MainFragment fragment, boolean isNew, String vEstateID) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("vActionType", isNew ? "New" : "Update");
        map.put("vEstateID", vEstateID);
        return newInstanceData(fragment, isNew ? 1003
                : 1002, map);
    }

    @Override
    public void onActivityCreated(int requestCode, HashMap<String, Object> map) {
        super.onActivityCreated(requestCode, map);
        vActionType = (String) map.get("vActionType");
        vEstateID = (String) map.get("vEstateID");
        // A cached copy from an earlier loadData lets a recreated fragment skip the network fetch
        // in onEnterAnimationEnd.
        fields = (List<Record>) bundle.getResponseData("Fields");
        tableList = (List<Record>) bundle.getResponseData("List");

        // Views are only created when ifCreateView() is true, though the arguments and cached data
        // are read either way.
        if (ifCreateView()) {
            if ("New".equals(vActionType)) {
                setTitle("新楼盘");
                isEdit = false;
            } else {
                setTitle("楼盘资料修改");
                isEdit = true;
            }
            setTitleLeftBtn(R.drawable.btn_back);
            setTitleRightBtn("保存");

            // 初始化所有View
            initViews();

            // If nothing was cached, this returns immediately and the form is built once loadData
            // completes.
            refreshMyself(); // 初始刷新页面
        }
    }

    private void initViews() {
        layoutContent = addLinearLayoutParent(true);
        // The scroll view is assumed to be the content layout's direct parent, which both
        // titleOnClick and the warn callback rely on.
        scrollView = (MyScrollView) layoutContent.getParent();
    }

    @Override
    protected void titleOnClick() {
        // 点击标题栏使界面返回到顶部
        scrollView.scrollTo(0, 0);
    }

    @Override
    protected void titleOnDoubleClick() {
        // A double tap before the form exists retries the load; after that, it calls clearAllData
        // on the adapter.
        if (null == baseAdapter) {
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
     * A null or empty field list changes nothing. The first call with data creates the adapter and
     * appends one row per field, so 8 fields give 8 rows. Later calls refresh the existing adapter
     * rather than adding rows again.
     */
    private void refreshMyself() {
        if (MyUtils.isEmpty(fields)) {
            return;
        }
        if (null == baseAdapter) {
            baseAdapter = new MyBaseAdapter(this, fields, tableList);
            // For a row that fails validation, this scrolls to the row's top, focuses it, and
            // anchors the message toast on the row's first child.
            baseAdapter.setWarn(new RowBaseAdapter.Warn() {
                @Override
                public void warn(Record record, String message) {
                    RowView rowView = baseAdapter
                            .getRowViewInViewMap(record);
                    // 滚动中心
                    scrollView.mScrollTo(0, rowView.getTop());
                    rowView.focusMyself(); // 获取焦点
                    DialogUtils.showToastByView(context, rowView.getChildAt(0),
                            message);
                }
            });

            int count = fields.size();
            for (int z = 0; z < count; z++) {
                layoutContent.addView(baseAdapter.getView(z, null, null));
            }
        } else {
            baseAdapter.refreshListViewAbsulote();
        }
    }

    @Override
    public void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();
        // Only a null fields starts a load; an empty cached list does not.
        if (null == fields) {
            loadData();
        }
    }

    private void loadData() {
        removeTask(task);
        // A successful reply refreshes both fields, writes them to the bundle cache and rebuilds
        // the form. Failures are passed to handleException.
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
                // Unlike the building form, only the action and estate ID are sent.
                return App.webClient.Estate_ReadDetail(this,
                        vActionType, vEstateID);
            }
        };
        task.setProgressDialog("正在加载数据！");
        task.execute();
    }

    private void save() {
        // Saving does nothing until the form has been built.
        if (baseAdapter == null)
            return;
        // If checkDatas fails, nothing is sent. Otherwise getCheckRecord fills a new record that
        // becomes the saved entity.
        if (baseAdapter.checkDatas()) {
            final Record jsonDataRecord = new Record();
            baseAdapter.getCheckRecord(jsonDataRecord);

            removeTask(task);
            task = new MyAsyncTask(context) {
                @Override
                public void onPostExecute(WebResult result) {
                    if (result.isSuccess()) {
                        DialogUtils.showToast(context, result.getErrorDesc());

                        // The first returned record is sent back as _ItemData, and the full list
                        // as _ItemList only if it holds more than one: 2 records give the first
                        // plus both, 1 gives it plus null, and none gives null for both.
                        List<Record> records = result.getContentList();
                        Record record = null;
                        List<Record> records_ = null;
                        if (!MyUtils.isEmpty(records)) {
                            record = records.get(0);
                            if (records.size() > 1) {
                                records_ = records;
                            }
                        }

                        // Result code 1 is the value the building list checks for in
                        // onActivityResult.
                        setResult(1, new String[]{"_ItemData", "_ItemList"}, new Object[]{record, records_});
                        back();
                    } else {
                        result.handleException(context);
                    }
                }

                @Override
                public WebResult doInBackground(Void... params) {
                    return App.webClient.Estate_SetEntity(task,
                            vActionType, jsonDataRecord);
                }
            };
            task.setProgressDialog("正在保存中...");
            task.execute();
        }
    }

    @Override
    public void onDestroy() {
        // Any task still held is passed to removeTask before the superclass teardown runs.
        removeTask(task);
        super.onDestroy();
    }

    /**
     * Only keeps a reference to the owning fragment and otherwise behaves as RowBaseAdapter.
     */
    public static class MyBaseAdapter extends RowBaseAdapter {

        private EstateEditFragment fragment;

        public MyBaseAdapter(EstateEditFragment fragment,
                             List<Record> fields, List<Record> tableList) {
            super(fragment, fields, tableList);
            this.fragment = fragment;
        }
    }
}
