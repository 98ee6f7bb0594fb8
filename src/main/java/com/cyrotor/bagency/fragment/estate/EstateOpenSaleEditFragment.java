/*
 * Creates or updates one opening-sale entry through a form built from field definitions sent by
 * the server. newInstance puts the action type (New or Update) and an ID into the flag data, and
 * onActivityCreated reads them back along with any fields and rows cached in the bundle. If no
 * fields are cached, loadData fetches them after the enter animation, and refreshMyself turns each
 * field into a row view through MyBaseAdapter. save checks those rows, sends the collected record,
 * sets the reply as the result and goes back. Loading and saving share the single task field, and
 * each calls removeTask on the earlier task before starting its own.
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

/**
 * 开盘信息新建或编辑
 */
public class EstateOpenSaleEditFragment extends MainFragment {

    private String vActionType; // 可能为: New,Update
    private String vEOSRowID; // 开盘信息编号，新建时为楼盘ID
    private List<Record> fields;
    private List<Record> tableList;
    /**
     * 为True 说明是从编辑进来的, 为False 说明是从新建进来的
     */
    private boolean isEdit;

    private LinearLayout layoutContent; // 内部显示内容的容器

    private MyScrollView scrollView;

    /**
     * isNew chooses both the action type string and the flag passed to newInstanceData. For a new
     * entry, callers pass the estate ID as vEOSRowID.
     */
    public static MyStack.MyData newInstance(MainFragment bindFragment, boolean isNew,
            String vEOSRowID) {
        HashMap<String, Object> flagData = new HashMap<>();
        flagData.put("vActionType", isNew ? "New" : "Update");
        flagData.put("vEOSRowID", vEOSRowID);
        return newInstanceData(bindFragment, isNew ? 1003 : 1002, flagData);
    }

    @Override
    public void onActivityCreated(int flagCreate, HashMap<String, Object> flagData) {
        super.onActivityCreated(flagCreate, flagData);

        vActionType = (String) flagData.get("vActionType");
        vEOSRowID = (String) flagData.get("vEOSRowID");

        // Reads any field definitions and rows that loadData stored in the bundle. While fields is
        // null, onEnterAnimationEnd starts a load.
        fields = (List<Record>) bundle.getResponseData("Fields");
        tableList = (List<Record>) bundle.getResponseData("List");

        if (ifCreateView()) {
            // Any action type other than New, a missing one included, is handled as an edit.
            if ("New".equals(vActionType)) {
                setTitle("新开盘信息");
                isEdit = false;
            } else {
                setTitle("开盘信息修改");
                isEdit = true;
            }
            setTitleLeftBtn(R.drawable.btn_back);
            setTitleRightBtn("保存");

            initViews();
            // refreshMyself does nothing until fields is non-empty.
            refreshMyself();
        }

    }

    private void initViews() {
        layoutContent = addLinearLayoutParent(true);
        // The cast assumes addLinearLayoutParent(true) puts the container directly inside a
        // MyScrollView. scrollView is used for scrolling to the top and for scrolling to a warned
        // row.
        scrollView = (MyScrollView) layoutContent.getParent();
    }

    @Override
    protected void titleOnClick() {
        scrollView.scrollTo(0, 0);
    }

    /**
     * A double tap on the title loads data while no form exists yet; otherwise it asks the adapter
     * to clear all the entered values.
     */
    @Override
    protected void titleOnDoubleClick() {
        /* 重置数据 */
        if (baseAdapter == null)
            loadData();
        else
            baseAdapter.clearAllData();
    }

    //== 标题栏右上角按钮
    @Override
    protected void titleRightOnClick() {
        save();
    }

    /**
     * Created once, on the first refresh with non-empty fields. While it is null no form rows
     * exist, and both save and titleOnDoubleClick check for that.
     */
    private MyBaseAdapter baseAdapter;

    /**
     * 刷新本页面的视图
     */
    private void refreshMyself() {
        // With no fields there is nothing to build, and loadData calls this method again once data
        // arrives.
        if (MyUtils.isEmpty(fields)) return;

        if (baseAdapter == null) {
            baseAdapter = new MyBaseAdapter(this, fields, tableList);
            // When a check fails for a field, the callback scrolls to that field's row and focuses
            // it. It then shows the tip as a toast anchored at the row's first child view.
            baseAdapter.setWarn(new RowBaseAdapter.Warn() {
                @Override
                public void warn(Record field, String noTip) {
                    RowView rowView = baseAdapter.getRowViewInViewMap(field);

                    scrollView.mScrollTo(0, rowView.getTop());

                    rowView.focusMyself();
                    DialogUtils.showToastByView(context, rowView.getChildAt(0),
                            noTip);
                }
            });

            // Rows are added once, in field order, and no view is reused. Later calls only refresh
            // them, since adding them again would duplicate every row.
            int size = fields.size();
            for (int p = 0; p < size; p++) {
                layoutContent.addView(baseAdapter.getView(p, null, null));
            }

        } else {
            baseAdapter.refreshListViewAbsulote();
        }
    }

    @Override
    public void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();
        // Only a null fields list starts a load; an empty list that came from the bundle does not.
        if (fields == null) loadData();
    }

    private MyAsyncTask task;

    private void loadData() {
        // Any earlier task is removed first, so the field tracks only one task.
        removeTask(task);
        task = new MyAsyncTask(context) {
            @Override
            public void onPostExecute(WebResult webResult) {
                if (webResult.isSuccess()) {
                    EstateOpenSaleEditFragment.this.fields = webResult.getContent().getRecords("Fields");
                    EstateOpenSaleEditFragment.this.tableList = webResult.getContent().getRecords("List");

                    // Cached in the bundle, where onActivityCreated reads them back.
                    bundle.setResponseData("Fields", fields);
                    bundle.setResponseData("List", tableList);

                    refreshMyself();
                } else {
                    webResult.handleException(context);
                }
            }

            @Override
            public WebResult doInBackground(Void... voids) {
                // The last argument is true for a new entry, the opposite of isEdit.
                return App.webClient.EstateOpeningSale_ReadDetail(
                        this,
                        vActionType,
                        vEOSRowID,
                        !isEdit);
            }
        };
        task.setProgressDialog("正在加载数据！");
        task.execute();
    }

    private void save() {
        if (baseAdapter == null) return;
        // Nothing is sent unless checkDatas passes.
        if (baseAdapter.checkDatas()) {
            final Record jsonDataRecord = new Record();
            baseAdapter.getCheckRecord(jsonDataRecord);

            removeTask(task);
            task = new MyAsyncTask(context) {
                @Override
                public void onPostExecute(WebResult webResult) {
                    if (webResult.isSuccess()) {
                        DialogUtils.showToast(context, webResult.getErrorDesc());
                        List<Record> contentList = webResult.getContentList();
                        // The first returned record becomes _ItemData, and the whole list becomes
                        // _ItemList only when more than one record came back. One record gives
                        // that record and a null list, while three records give the first one and
                        // the full list of three.
                        Record _ItemData = MyUtils.isEmpty(contentList) ? null : contentList.get(0);
                        List<Record> _ItemList = !MyUtils.isEmpty(contentList) && contentList.size() > 1 ? contentList : null;
                        // Result code 1 and the two named values are set before back() is called.
                        setResult(1, new String[]{"_ItemData", "_ItemList"},
                                new Object[]{_ItemData, _ItemList});
                        back();
                    } else {
                        webResult.handleException(context);
                    }
                }

                @Override
                public WebResult doInBackground(Void... voids) {
                    return App.webClient.EstateOpeningSale_SetEntity(task,
                            vActionType,
                            jsonDataRecord);
                }
            };
            task.setProgressDialog("正在保存中...");
            task.execute();
        }
    }

    @Override
    public void onDestroy() {
        // The pending task is removed before the base class tears the page down.
        removeTask(task);

        super.onDestroy();
    }

    /**
     * Subclass of RowBaseAdapter that keeps a typed reference to the owning fragment and adds
     * nothing else.
     */
    public static class MyBaseAdapter extends RowBaseAdapter {

        private EstateOpenSaleEditFragment fragment;

        /**
         * 构造函数
         *
         * @param fragment  所属页面
         * @param fields    字段的定义信息
         * @param tableList 表格数据
         */
        public MyBaseAdapter(EstateOpenSaleEditFragment fragment, List<Record> fields, List<Record> tableList) {
            super(fragment, fields, tableList);
            this.fragment = fragment;
        }
    }
}
