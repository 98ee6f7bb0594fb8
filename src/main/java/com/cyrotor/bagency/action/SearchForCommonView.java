/*
 * Shows a downward-sliding advanced-search panel whose rows edit a working copy of the search
 * conditions kept inside dataRecord. Conditions come from dataRecord's Fields, or from a web call
 * keyed by actionStr when no copy exists yet; _Fields holds the editable copy, seeded from
 * menusMap's _Level_Other or _Level entries and from sortRecord. Confirming deep-copies the
 * working copy back into Fields, menusMap and sortRecord and asks the fragment to refresh its
 * data. Both close paths remove the loading task through the fragment.
 */
package com.cyrotor.bagency.action;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.rows.RowBaseAdapter;
import com.cyrotor.bagency.rows.RowView;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.MyUtils;
import com.alvafen.views.MyScrollView;

import java.util.List;

/**
 * 高级搜索
 */
public class SearchForCommonView extends PullMenuAdapter implements SwipeRefreshLayout.OnRefreshListener {
    private MainFragment fragment;
    private String actionStr;
    private Record dataRecord;
    private LinearLayout layoutContent;
    private MyBaseAdapter baseAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * fields holds the applied conditions, fieldsCopy the copy the rows edit; both are stored
     * inside dataRecord.
     */
    private List<Record> fields;
    private List<Record> fieldsCopy;
    private Record menusMap;
    private Record sortRecord;
    /**
     * True only when sortRecord exists and has at least one field.
     */
    private boolean hasSort;
    private MyAsyncTask task;
    private MyScrollView scrollView;

    /**
     * A missing _Fields copy is built and seeded here; if Fields is empty too, fieldsCopy stays
     * null and getContentView loads the conditions from the server.
     */
    public SearchForCommonView(MainFragment fragment, String actionStr, Record dataRecord, Record sortRecord, FrameLayout showView) {
        super(fragment.context, showView);
        this.setDirection(Direction.Down);
        this.fragment = fragment;
        this.actionStr = actionStr;
        this.dataRecord = dataRecord;
        this.sortRecord = sortRecord;
        hasSort = this.sortRecord != null && this.sortRecord.getFieldCount() != 0;
        if (MyUtils.isEmpty(this.dataRecord)) {
            this.dataRecord = new Record();
        }
        this.fields = this.dataRecord.getRecords("Fields");
        this.fieldsCopy = this.dataRecord.getRecords("_Fields");
        this.menusMap = this.dataRecord.getRecord("menusMap");
        if (fieldsCopy == null) {
            copyFields(true);
        }

    }

    /**
     * 条件值深复制
     */
    private void copyFields(boolean isNewRecord) {
        // With no fields nothing happens, and fieldsCopy keeps its previous value.
        if (!MyUtils.isEmpty(fields)) {
            fieldsCopy = Record.copyRecordList(fields);
            // Only a fresh copy is seeded: for each condition's fd1 key, menusMap's _Level_Other
            // wins over _Level, and sortRecord then overrides when it holds that key and a
            // non-empty v1.
            if (isNewRecord) {
                int len = fieldsCopy.size();
                for (int i = 0; i < len; i++) {
                    Record record = fieldsCopy.get(i);
                    String key = record.getField("fd1");
                    Record menuRecord = menusMap.getRecord(key);
                    if (menuRecord != null) {
                        if (menuRecord.getRecord("_Level_Other") != null) {
                            MyUtils.copyData(record, menuRecord.getRecord("_Level_Other"));
                        } else {
                            if (menuRecord.getRecord("_Level") != null) {
                                MyUtils.copyData(record, menuRecord.getRecord("_Level"));
                            }
                        }
                    }
                    if (hasSort && sortRecord.containsField(key) && !sortRecord.isEmpty("v1")) {
                        MyUtils.copyData(record, sortRecord);
                    }
                }
            }
            // Stored back into dataRecord, so a later panel built from the same record reuses this
            // copy instead of reseeding.
            dataRecord.setRecords("_Fields", fieldsCopy);
        }
    }

    /**
     * 确定搜索
     */
    protected void toSearch() {
        // Before any rows exist, for example while still loading, the OK button does nothing.
        if (baseAdapter == null) return;
        // A deep copy of the edited copy becomes the applied conditions. _Level is cleared in favour of
        // _Level_Other, so the next copyFields prefers the values the user confirmed.
        List<Record> applied = Record.copyRecordList(fieldsCopy);
        // The applied list is a separate copy, so further edits to fieldsCopy do not change Fields
        // until the next confirm.
        dataRecord.setRecords("Fields", applied);
        int len = applied.size();
        for (int i = 0; i < len; i++) {
            Record record = applied.get(i);
            String key = record.getField("fd1");
            Record menuRecord = menusMap.getRecord(key);
            if (menuRecord != null) {
                menuRecord.setRecord("_Level", null);
                menuRecord.setRecord("_Level_Other", record);
            }
            // The matching condition's v1 and v2 are written into sortRecord, so the next seeding
            // in copyFields sees the confirmed sort values.
            if (hasSort && sortRecord.containsField(key)) {
                sortRecord.setField("v1", record.getField("v1"));
                sortRecord.setField("v2", record.getField("v2"));
            }
        }
        // Closes first, then the fragment redraws its condition views and reloads its data.
        dismiss();
        fragment.refreshConditionViewAndRefreshData();
    }

    /**
     * 清空条件
     */
    protected void toClear() {
        // Without rows, because loading has not finished or failed, clear starts a new load;
        // otherwise clearing is handed to the adapter.
        if (baseAdapter == null) {
            loadData();
        } else {
            baseAdapter.clearAllData();
        }
    }

    /**
     * 按条件副本重建条件视图
     */
    private void refreshMyself() {
        // Rebuilds every row at once into the linear layout inside the scroll view, using a new
        // adapter over fieldsCopy each time.
        if (fieldsCopy == null) return;
        layoutContent.removeAllViews();
        baseAdapter = new MyBaseAdapter(fragment, fieldsCopy);
        baseAdapter.setWarn(new RowBaseAdapter.Warn() {
            @Override
            public void warn(Record record, String message) {
                // For a rejected row: scroll to it, focus it, and show the message as a toast
                // anchored to its first child.
                RowView rowView = baseAdapter.getRowViewInViewMap(record);
                scrollView.mScrollTo(0, rowView.getTop());
                rowView.focusMyself();
                DialogUtils.showToastByView(SearchForCommonView.this.context, rowView.getChildAt(0), message);
            }
        });
        int len = fieldsCopy.size();
        for (int i = 0; i < len; i++) {
            layoutContent.addView(baseAdapter.getView(i, null, null));
        }
    }

    /**
     * 加载条件数据
     */
    private void loadData() {
        fragment.removeTask(task);
        task = new MyAsyncTask(context) {

            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    // Taken before fields is replaced: empty fields means a first load, so the
                    // copy is seeded, while a refresh with existing fields gets a plain copy.
                    boolean isNewRecord = MyUtils.isEmpty(fields);
                    fields = result.getContent().getRecords("Fields");
                    copyFields(isNewRecord);
                    dataRecord.setRecords("Fields", fields);
                    swipeRefreshLayout.setRefreshing(false);
                    refreshMyself();
                } else {
                    // On failure the spinner stops and the result reports its error; rows already
                    // shown stay as they were.
                    swipeRefreshLayout.setRefreshing(false);
                    result.handleException(context);
                }
            }

            @Override
            public WebResult doInBackground(Void... params) {
                return App.webClient.SearchForCommon(task, actionStr);
            }
        };
        task.execute(new Void[0]);
    }

    /**
     * 停止请求
     */
    public void toStop() {
        // Both dismiss and dismissSlow call this before closing.
        fragment.removeTask(task);
    }

    @Override
    public void dismissSlow() {
        toStop();
        super.dismissSlow();
    }

    @Override
    public void dismiss() {
        toStop();
        super.dismiss();
    }

    @Override
    protected int getMeasuredHeight() {
        return showView.getHeight();
    }

    @Override
    protected View getContentView() {
        View view = LayoutInflater.from(context).inflate(R.layout.pullmenu_down_for_more, null);
        layoutContent = (LinearLayout) view.findViewById(R.id.pullmenu_layout_content);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.pullmenu_swipe_refresh_layout);
        // The scroll view is the content layout's parent and is used by the warn callback to
        // scroll to a row.
        scrollView = (MyScrollView) layoutContent.getParent();
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.bg_d7d7d7, R.color.bg_d7d7d7, R.color.bg_d7d7d7);
        view.findViewById(R.id.pullmenu_btn_clear).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toClear();
            }
        });
        view.findViewById(R.id.pullmenu_btn_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toSearch();
            }
        });
        // An existing copy is shown at once; otherwise the conditions are fetched first.
        if (fieldsCopy == null) {
            loadData();
        } else {
            refreshMyself();
        }
        return view;
    }

    /**
     * A RowBaseAdapter built from the fragment and a condition list, passing null as the third
     * argument.
     */
    public static class MyBaseAdapter extends RowBaseAdapter {

        public MyBaseAdapter(MainFragment fragment, List<Record> list) {
            super(fragment, list, null);
        }
    }

    @Override
    public void onRefresh() {
        loadData();
    }
}
