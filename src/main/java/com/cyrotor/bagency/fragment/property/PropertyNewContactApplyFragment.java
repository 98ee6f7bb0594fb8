/*
 * Builds a form for a property's new contact from a layout the server sends as "Fields" and "List"
 * records. The form is then submitted. Both lists are kept in the bundle's response data. A
 * recreated page builds its rows from that cache at once, and only fetches the layout from the
 * server on enter when fields is still null. refreshMyself turns the lists into one row view per
 * field. save validates the rows, gathers their values into a Record and posts it, then returns
 * result 1 and goes back. One task field is shared by the load and the save. Each new task removes
 * the previous one, and onDestroy removes the last one.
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
import com.alvafen.views.MyScrollView;

import java.util.HashMap;
import java.util.List;

public class PropertyNewContactApplyFragment extends MainFragment {
    private String vActionType;
    private String vPropertyID;
    // 布局详情的两个表
    private List<Record> fields, tableList;
    private LinearLayout layoutContent;
    private MyScrollView scrollView;
    private MyBaseAdapter baseAdapter;

    public static MyStack.MyData newInstance(MainFragment fragment, String vActionType, String vPropertyID) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("vActionType", vActionType);
        map.put("vPropertyID", vPropertyID);
        // vActionType is used both when loading the layout and when saving. vPropertyID is used
        // only when loading.
        return newInstanceData(fragment, 1002, map);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityCreated(int newId, HashMap<String, Object> map) {
        super.onActivityCreated(newId, map);
        vActionType = (String) map.get("vActionType");
        vPropertyID = (String) map.get("vPropertyID");
        // These come from the bundle cache. When fields is null, onEnterAnimationEnd loads the
        // layout from the server.
        fields = (List<Record>) bundle.getResponseData("Fields");
        tableList = (List<Record>) bundle.getResponseData("List");
        if (ifCreateView()) {
            setTitle("新联系方式");
            setTitleLeftBtn(R.drawable.btn_back);
            setTitleRightBtn("保存");
            initViews();
            refreshMyself();
        }
    }

    private void initViews() {
        layoutContent = addLinearLayoutParent(true);
        // The cast relies on the new container's parent being a MyScrollView. That scroll view is
        // used to jump back to the top and to rows that fail validation.
        scrollView = (MyScrollView) layoutContent.getParent();
    }

    @Override
    protected void titleOnClick() {
        scrollView.scrollTo(0, 0);
    }

    @Override
    protected void titleOnDoubleClick() {
        // A double tap on the title loads the layout if no form has been built yet. Otherwise it
        // clears everything entered so far.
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
        // With no fields nothing is built and the page stays blank.
        if (MyUtils.isEmpty(fields)) {
            return;
        }
        // Rows are added only the first time. Later calls refresh the existing rows in place, so
        // no row is added twice.
        if (baseAdapter == null) {
            baseAdapter = new MyBaseAdapter(getFragment(), fields, tableList);
            baseAdapter.setWarn(new RowBaseAdapter.Warn() {
                @Override
                public void warn(Record record, String showTxt) {
                    // A validation warning scrolls to the failing row, focuses it and shows the
                    // message next to the row's first child.
                    RowView rowView = baseAdapter.getRowViewInViewMap(record);
                    scrollView.mScrollTo(0, rowView.getTop());
                    rowView.focusMyself();
                    DialogUtils.showToastByView(context, rowView.getChildAt(0), showTxt);
                }
            });
            int size = fields.size();
            for (int i = 0; i < size; i++) {
                // Each field index gets a new row view, added in field order.
                layoutContent.addView(baseAdapter.getView(i, null, null));
            }
        } else {
            baseAdapter.refreshListViewAbsulote();
        }
    }

    @Override
    public void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();
        // Only a missing cache starts a load here. A restored page skips the request.
        if(fields == null){
            loadData();
        }
    }

    private MyAsyncTask task;

    private void loadData() {
        // Any pending task is removed first, so the load and the save never both run through the
        // shared field.
        removeTask(task);
        task = new MyAsyncTask(context) {
            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    fields = result.getContent().getRecords("Fields");
                    tableList = result.getContent().getRecords("List");
                    // The response is cached so a rebuilt page can restore the form without
                    // another request.
                    bundle.setResponseData("Fields", fields);
                    bundle.setResponseData("List", tableList);
                    refreshMyself();
                } else {
                    result.handleException(context);
                }
            }

            @Override
            public WebResult doInBackground(Void... params) {
                return App.webClient.PropertyContact_GetLayoutOfNew(this, vActionType, vPropertyID);
            }
        };
        task.setProgressDialog("正在加载数据！");
        task.execute();
    }

    private void save() {
        if (baseAdapter == null) {
            return;
        }
        // If checkDatas fails, nothing is sent.
        if (baseAdapter.checkDatas()) {
            final Record jsonDataRecord = new Record();
            // The values from every row are collected into this record, which is then sent as the
            // request body.
            baseAdapter.getCheckRecord(jsonDataRecord);
            removeTask(task);
            task = new MyAsyncTask(context) {
                @Override
                public void onPostExecute(WebResult result) {
                    if (result.isSuccess()) {
                        DialogUtils.showToast(context, result.getErrorDesc());
                        HashMap<String, Object> map = new HashMap<>();
                        // Result code 1 with an empty map is set before back() so the caller gets
                        // it when this page closes.
                        setResult(1, map);
                        back();
                    } else {
                        result.handleException(context);
                    }
                }

                @Override
                public WebResult doInBackground(Void... params) {
                    return App.webClient.PropertyContact_NewContactApply(task, vActionType, jsonDataRecord);
                }
            };
            task.setProgressDialog("正在保存中...");
            task.execute();
        }
    }

    @Override
    public void onDestroy() {
        removeTask(task);
        super.onDestroy();
    }

    /**
     * Only passes the layout lists to RowBaseAdapter, with fields as the attribute list and
     * tableList as the value list.
     */
    public static class MyBaseAdapter extends RowBaseAdapter {
        public MyBaseAdapter(MainFragment fragment, List<Record> attributeList,
                             List<Record> attributeValueList) {
            super(fragment, attributeList, attributeValueList);
        }
    }
}
