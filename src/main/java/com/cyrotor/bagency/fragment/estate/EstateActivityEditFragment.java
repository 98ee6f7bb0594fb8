/*
 * Edits one estate activity record, new or existing, as a column of row views built from a field
 * list returned by the server. When the enter animation ends and no fields were cached, loadData
 * fetches Fields and List and stores them in the bundle for reuse. refreshMyself then builds one
 * view per field through MyBaseAdapter. Saving validates the rows, collects their values into one
 * record and posts it, then returns the reply to the caller as result code 1 and goes back. Load
 * and save share one task field, and the earlier task is removed before a new one starts and on
 * destroy.
 */
package com.cyrotor.bagency.fragment.estate;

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

public class EstateActivityEditFragment extends MainFragment {
    private List<Record> fields;
    private List<Record> tableList;
    private LinearLayout layoutContent;
    private MyScrollView scrollView;
    private MyBaseAdapter baseAdapter;
    private boolean isEdit;
    private MyAsyncTask task;
    private String vActionType;
    private String vRowID;

    public EstateActivityEditFragment() {
    }

    /**
     * Builds the launch data: the action type New or Update, the row ID, and request code 1003 for
     * a new record or 1002 for an update.
     */
    public static MyStack.MyData newInstance(MainFragment fragment, boolean isNew, String vRowID) {
        HashMap<String, Object> sets = new HashMap<>();
        sets.put("vActionType", isNew ? "New" : "Update");
        sets.put("vRowID", vRowID);
        return newInstanceData(fragment, isNew ? 1003 : 1002, sets);
    }

    @Override
    public void onActivityCreated(int requestCode, HashMap<String, Object> sets) {
        super.onActivityCreated(requestCode, sets);
        vActionType = (String) sets.get("vActionType");
        vRowID = (String) sets.get("vRowID");
        // Read from the bundle first. On first entry these are null, which makes
        // onEnterAnimationEnd fetch them.
        fields = (List<Record>) bundle.getResponseData("Fields");
        tableList = (List<Record>) bundle.getResponseData("List");

        // Titles and views are set up only when ifCreateView allows it; otherwise only the values
        // above are restored.
        if (ifCreateView()) {
            if ("New".equals(vActionType)) {
                setTitle("新活动信息");
                // isEdit is negated when passed to the detail request, so a new record sends true
                // and an update sends false.
                isEdit = false;
            } else {
                setTitle("活动信息修改");
                isEdit = true;
            }
            setTitleLeftBtn(R.drawable.btn_back);
            setTitleRightBtn("保存");

            initViews();
            refreshMyself();
        }
    }

    private void initViews() {
        layoutContent = addLinearLayoutParent(true);
        // The content layout sits directly inside a MyScrollView, kept for scrolling to the top
        // and to a row that fails validation.
        scrollView = (MyScrollView) layoutContent.getParent();
    }

    @Override
    protected void titleOnClick() {
        scrollView.scrollTo(0, 0);
    }

    @Override
    protected void titleOnDoubleClick() {
        // With no adapter yet the data never loaded, so a double tap retries the load; otherwise
        // it clears the data held in the rows.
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

    private void refreshMyself() {
        // Nothing can be built until fields arrive; a successful loadData calls this again.
        if (MyUtils.isEmpty(fields)) return;

        if (baseAdapter == null) {
            baseAdapter = new MyBaseAdapter(this, fields, tableList);
            // On a validation failure, scrolls to the failing row, focuses it and shows the
            // message as a toast anchored on the row's first child.
            baseAdapter.setWarn(new RowBaseAdapter.Warn() {
                @Override
                public void warn(Record record, String msg) {
                    RowView rowView = baseAdapter.getRowViewInViewMap(record);
                    scrollView.mScrollTo(0, rowView.getTop());
                    rowView.focusMyself();
                    DialogUtils.showToastByView(context, rowView.getChildAt(0), msg);
                }
            });
            int size = fields.size();
            View view;
            // Rows are added straight to the layout rather than through a list view, so each field
            // gets exactly one view, created once here.
            for (int i = 0; i < size; i++) {
                view = baseAdapter.getView(i, null, null);
                layoutContent.addView(view);
            }
        } else {
            // The rows already exist, so the adapter refreshes them instead of adding views a
            // second time.
            baseAdapter.refreshListViewAbsulote();
        }
    }

    @Override
    public void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();
        // Loads only when no fields came from the bundle, so a restored fragment does not fetch
        // again.
        if (fields == null) {
            loadData();
        }
    }

    private void loadData() {
        // Removes any earlier load or save held in the shared field before it is replaced.
        removeTask(task);
        task = new MyAsyncTask(context) {
            @Override
            public void onPostExecute(WebResult webResult) {
                if (webResult.isSuccess()) {
                    fields = webResult.getContent().getRecords("Fields");
                    tableList = webResult.getContent().getRecords("List");
                    // Cached in the bundle so a later onActivityCreated can rebuild the rows
                    // without another request.
                    bundle.setResponseData("Fields", fields);
                    bundle.setResponseData("List", tableList);
                    refreshMyself();
                } else {
                    webResult.handleException(context);
                }
            }

            @Override
            public WebResult doInBackground(Void... params) {
                return App.webClient.EstateActivity_ReadDetail(this, vActionType, vRowID,
                        !isEdit);
            }
        };
        task.setProgressDialog("正在加载数据！");
        task.execute();
    }

    private void save() {
        // Saving does nothing until the rows exist.
        if (baseAdapter == null) return;
        // checkDatas reports failures through the Warn callback set in refreshMyself; when it
        // returns false, nothing is sent.
        if (baseAdapter.checkDatas()) {
            // Final so the background call in the anonymous task can read it.
            final Record jsonDataRecord = new Record();
            baseAdapter.getCheckRecord(jsonDataRecord);

            removeTask(task);
            task = new MyAsyncTask(context) {
                @Override
                public void onPostExecute(WebResult webResult) {
                    if (webResult.isSuccess()) {
                        DialogUtils.showToast(context, webResult.getErrorDesc());
                        List<Record> recordList = webResult.getContentList();
                        Record item = null;
                        List<Record> list = null;
                        // The first returned record goes back as _ItemData. The whole list goes
                        // back as _ItemList only when more than one record came back; for example,
                        // a single record gives that item and a null list.
                        if (!MyUtils.isEmpty(recordList)) {
                            item = recordList.get(0);
                            if (recordList.size() > 1) {
                                list = recordList;
                            }
                        }
                        // Result code 1 is the value EstateActivityListFragment checks before
                        // setting its own result.
                        setResult(1, new String[]{"_ItemData", "_ItemList"}, new
                                Object[]{item, list});
                        back();
                    } else {
                        webResult.handleException(context);
                    }
                }

                @Override
                public WebResult doInBackground(Void... params) {
                    return App.webClient.EstateActivity_SetEntity(task, vActionType, jsonDataRecord);
                }
            };
            task.setProgressDialog("正在保存中...");
            task.execute();
        }
    }

    @Override
    public void onDestroy() {
        // Drops any pending load or save before the fragment goes away.
        removeTask(task);
        super.onDestroy();
    }

    /**
     * Adapter over the field and table records; creating, checking and collecting the rows is left
     * to RowBaseAdapter.
     */
    public static class MyBaseAdapter extends RowBaseAdapter {

        private EstateActivityEditFragment fragment;

        public MyBaseAdapter(EstateActivityEditFragment fragment, List<Record> fields,
                             List<Record> tableList) {
            super(fragment, fields, tableList);
            this.fragment = fragment;
        }
    }
}
