/*
 * Shows an editable form for one building, new or existing, built from field records that the
 * server returns. onActivityCreated reads the action type and building ID from the launch map and
 * reuses any field and list data cached in the bundle. onEnterAnimationEnd calls loadData only
 * when no fields are cached, and loadData caches the reply before calling refreshMyself.
 * refreshMyself builds MyBaseAdapter once and adds one row view per field to the scrolling layout.
 * The save button validates the rows, posts them, returns the saved records as result code 1, and
 * goes back.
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

public class EstateBuildingEditFragment extends MainFragment {

    /**
     * vActionType is "New" or "Update", as set by newInstance. It picks the title and isEdit, and
     * it is passed on to both the load and the save request.
     */
    private String vActionType,
            vBuildingID;
    private boolean isEdit; // 标识
    private LinearLayout layoutContent;
    private MyScrollView scrollView;
    /**
     * fields drives the form, one row view per record, and tableList goes to the adapter alongside
     * it. Both stay null until they are restored from the bundle or loaded.
     */
    private List<Record> fields, tableList;
    private MyBaseAdapter baseAdapter;
    /**
     * Holds the current load or save task so it can be passed to removeTask before it is replaced
     * and again in onDestroy.
     */
    private MyAsyncTask task;

    /**
     * Packs the launch arguments: isNew picks the "New" or "Update" action and request code 1003
     * or 1002. For example, isNew=false with ID "7" gives action "Update" and code 1002.
     */
    public static MyStack.MyData newInstance(MainFragment fragment, boolean isNew, String vBuildingID) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("vActionType", isNew ? "New" : "Update");
        map.put("vBuildingID", vBuildingID);
        return newInstanceData(fragment, isNew ? 1003
                : 1002, map);
    }

    @Override
    public void onActivityCreated(int requestCode, HashMap<String, Object> map) {
        super.onActivityCreated(requestCode, map);
        vActionType = (String) map.get("vActionType");
        vBuildingID = (String) map.get("vBuildingID");
        // Reading from the bundle first lets a recreated fragment reuse data that loadData stored
        // earlier, so onEnterAnimationEnd does not fetch it again.
        fields = (List<Record>) bundle.getResponseData("Fields");
        tableList = (List<Record>) bundle.getResponseData("List");

        // The title, buttons and row views are set up only when ifCreateView() is true, while the
        // arguments above are read in either case.
        if (ifCreateView()) {
            if ("New".equals(vActionType)) {
                setTitle("新栋座");
                isEdit = false;
            } else {
                setTitle("栋座资料修改");
                isEdit = true;
            }
            setTitleLeftBtn(R.drawable.btn_back);
            setTitleRightBtn("保存");

            // 初始化所有View
            initViews();

            // With no cached fields this returns at once, and the rows appear later when loadData
            // finishes.
            refreshMyself(); // 初始刷新页面
        }
    }

    private void initViews() {
        layoutContent = addLinearLayoutParent(true);
        // The scroll view is taken as the direct parent of the content layout, which both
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
        // Before any form exists, a double tap retries the load; once the adapter exists, it calls
        // clearAllData on it instead.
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
     * Empty or null fields leave the page untouched. The first call with data builds the adapter
     * and adds fields.size() row views, so 12 fields give 12 rows in field order. Later calls only
     * ask the existing adapter to refresh, so rows are never added twice.
     */
    private void refreshMyself() {
        if (MyUtils.isEmpty(fields)) {
            return;
        }
        if (null == baseAdapter) {
            baseAdapter = new MyBaseAdapter(this, fields, tableList);
            // Runs for a row that fails a check: it scrolls so the row's top is in view, focuses
            // the row, and shows the message as a toast anchored on the row's first child view.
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
        // Only a null fields triggers a load; an empty list restored from the bundle does not, and
        // refreshMyself then shows nothing.
        if (null == fields) {
            loadData();
        }
    }

    private void loadData() {
        removeTask(task);
        // On success the reply's Fields and List records are both kept in the fields and cached in
        // the bundle before the form is built. Failures go to handleException.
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
                // The last argument is true only in new mode, because isEdit is false exactly when
                // the action is "New".
                return App.webClient.EstateBuilding_ReadDetail(this,
                        vActionType, vBuildingID, !isEdit);
            }
        };
        task.setProgressDialog("正在加载数据！");
        task.execute();
    }

    private void save() {
        // There is nothing to save until the form has been built.
        if (baseAdapter == null)
            return;
        // When checkDatas rejects the rows, no request is sent. Otherwise getCheckRecord fills a
        // fresh record that is sent as the entity.
        if (baseAdapter.checkDatas()) {
            final Record jsonDataRecord = new Record();
            baseAdapter.getCheckRecord(jsonDataRecord);

            // The save task takes over the shared task field, replacing any load task still held
            // there.
            removeTask(task);
            task = new MyAsyncTask(context) {
                @Override
                public void onPostExecute(WebResult result) {
                    if (result.isSuccess()) {
                        DialogUtils.showToast(context, result.getErrorDesc());

                        // The first returned record becomes _ItemData. The whole list becomes
                        // _ItemList only when it has more than one entry: 3 records give the first
                        // plus all 3, 1 record gives it plus null, and none gives null for both.
                        List<Record> records = result.getContentList();
                        Record record = null;
                        List<Record> records_ = null;
                        if (!MyUtils.isEmpty(records)) {
                            record = records.get(0);
                            if (records.size() > 1) {
                                records_ = records;
                            }
                        }

                        // Result code 1 is the value EstateBuildingListFragment checks for in
                        // onActivityResult.
                        setResult(1, new String[]{"_ItemData", "_ItemList"}, new Object[]{record, records_});
                        back();
                    } else {
                        result.handleException(context);
                    }
                }

                @Override
                public WebResult doInBackground(Void... params) {
                    return App.webClient.EstateBuilding_SetEntity(task,
                            vActionType, jsonDataRecord);
                }
            };
            task.setProgressDialog("正在保存中...");
            task.execute();
        }
    }

    @Override
    public void onDestroy() {
        // Any load or save still held in task is passed to removeTask before the superclass
        // teardown.
        removeTask(task);
        super.onDestroy();
    }

    /**
     * Adds nothing to RowBaseAdapter beyond keeping a reference to the owning fragment.
     */
    public static class MyBaseAdapter extends RowBaseAdapter {

        private EstateBuildingEditFragment fragment;

        public MyBaseAdapter(EstateBuildingEditFragment fragment,
                             List<Record> fields, List<Record> tableList) {
            super(fragment, fields, tableList);
            this.fragment = fragment;
        }
    }

}
