/*
 * Shows a customer-assignment form built from server-defined layout fields and submits it. The
 * fields and row data come from the fragment's bundle when they are already cached there.
 * Otherwise they are fetched with Customer_GetLayoutOfTran once the enter animation ends.
 * refreshMyself turns them into one row view per field through MyBaseAdapter. The right title
 * button validates the rows, gathers them into one Record and posts it with Customer_CustomerTran.
 * On success the returned records are set as the result and the fragment goes back. One task field
 * holds the current request, and each new request and onDestroy remove the previous one first.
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
 * 客户指派
 */
public class CustomerTranFragment extends MainFragment {
    private LinearLayout layoutContent;
    private MyScrollView scrollView;
    private MyBaseAdapter baseAdapter;
    private MyAsyncTask task;
    private String vActionType;

    // 布局字段及数据
    private List<Record> fields, tableList;

    /**
     * Adding gives action type "New" with request code 1003, and editing gives "Update" with 1002.
     * The action type is later passed to both web calls.
     */
    public static MyStack.MyData newInstance(MainFragment fragment, boolean isAdd) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("vActionType", isAdd ? "New" : "Update");
        return newInstanceData(fragment, isAdd ? 1003 : 1002, params);
    }

    @Override
    public void onActivityCreated(int animation, HashMap<String, Object> params) {
        super.onActivityCreated(animation, params);
        vActionType = (String) params.get("vActionType");
        // Reads any layout cached by an earlier load. A non-null list here makes
        // onEnterAnimationEnd skip the network request.
        fields = (List<Record>) bundle.getResponseData("Fields");
        tableList = (List<Record>) bundle.getResponseData("List");
        // Views are built only when ifCreateView returns true. refreshMyself then returns at once
        // if nothing is cached yet.
        if (ifCreateView()) {
            setTitle("客户指派");
            setTitleLeftBtn(R.drawable.btn_back);
            setTitleRightBtn("指派");
            initViews();
            refreshMyself();
        }
    }

    private void initViews() {
        layoutContent = addLinearLayoutParent(true);
        // The cast depends on addLinearLayoutParent placing the content layout directly inside a
        // MyScrollView. Any other parent would throw ClassCastException.
        scrollView = (MyScrollView) layoutContent.getParent();
    }

    /**** Event Start *****/
    @Override
    protected void titleOnClick() {
        scrollView.scrollTo(0, 0);
    }

    @Override
    protected void titleOnDoubleClick() {
        // A double tap retries the load only while no adapter exists, that is, before a layout
        // with fields has been shown.
        if (baseAdapter == null) {
            loadData();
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
        // A null or empty field list builds nothing, so the form stays blank and save does
        // nothing.
        if (MyUtils.isEmpty(fields)) {
            return;
        }
        // The first call creates the adapter and adds the rows. Later calls only refresh the
        // existing rows, so rows are never added twice.
        if (baseAdapter == null) {
            baseAdapter = new MyBaseAdapter(getFragment(), fields, tableList);
            baseAdapter.setWarn(new RowBaseAdapter.Warn() {
                @Override
                public void warn(Record field, String message) {
                    // On a validation warning, finds the row view of the failing field, scrolls it
                    // into view, focuses it and anchors the message toast to its first child.
                    RowView v = baseAdapter.getRowViewInViewMap(field);
                    scrollView.mScrollTo(0, v.getTop());
                    v.focusMyself();
                    DialogUtils.showToastByView(context, v.getChildAt(0), message);
                }
            });
            int size = fields.size();
            for (int i = 0; i < size; i++) {
                // Row i is built for field i with no recycled view, so rows appear in the order of
                // the field list.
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
        // Loads only when no cached list exists. A list that was loaded but came back empty does
        // not trigger a reload here.
        if (fields == null) {
            loadData();
        }
    }

    /**** Event End ******/

    /**
     * 加载数据
     */
    private void loadData() {
        // Drops any running request before starting this one, so only one task is stored in the
        // field.
        removeTask(task);
        task = new MyAsyncTask(context) {
            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    fields = result.getContent().getRecords("Fields");
                    tableList = result.getContent().getRecords("List");
                    // Caching the lists in the bundle lets a later onActivityCreated rebuild the
                    // form without another request.
                    bundle.setResponseData("Fields", fields);
                    bundle.setResponseData("List", tableList);
                    refreshMyself();
                } else {
                    result.handleException(context);
                }
            }

            @Override
            public WebResult doInBackground(Void... args) {
                return App.webClient.Customer_GetLayoutOfTran(this, vActionType);
            }
        };
        task.setProgressDialog("正在加载数据！");
        task.execute();
    }

    /**
     * 提交客户指派
     */
    private void save() {
        // Saving before the layout has loaded does nothing.
        if (baseAdapter == null) {
            return;
        }
        if (baseAdapter.checkDatas()) {
            final Record jsonDataRecord = new Record();
            // getCheckRecord fills the final record, which the background call then reads.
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
                            // With three returned records, itemData is the first and the list
                            // keeps all three. With one record, the list becomes null. With a null
                            // or empty list, both values stay null.
                            listData = listData.size() > 1 ? listData : null;
                        }
                        // Hands back result code 1 with keys "_ItemData" and "_ItemList" to the
                        // fragment that opened this one.
                        setResult(1, new String[]{"_ItemData", "_ItemList"}, new Object[]{itemData, listData});
                        back();
                    } else {
                        result.handleException(context);
                    }
                }

                @Override
                public WebResult doInBackground(Void... args) {
                    return App.webClient.Customer_CustomerTran(task, vActionType, jsonDataRecord);
                }
            };
            task.setProgressDialog("正在保存中...");
            task.execute();
        }
    }

    @Override
    public void onDestroy() {
        // Removes the pending request before the base teardown.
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
