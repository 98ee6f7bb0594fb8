/*
 * Shows an upward-sliding panel that lists records fetched through a caller-supplied MyAdapter,
 * with an optional search box that refetches on every edit. The MyAdapter subclass runs the
 * background query, turns its WebResult into the record list, and receives the pick through
 * success in single mode or successForMulti in multi mode. getContentView builds the views, show
 * starts the first search, and each search installs a new task whose result replaces dataList and
 * is rebuilt into the list by refreshView. In multi mode each record's check state lives in its
 * own _IsChecked field, and the OK button gathers those flags.
 */
package com.cyrotor.bagency.action;

import android.content.Context;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.db.WebResult;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyBaseAdapter;
import com.alvafen.buildin.MyTextWatcher;
import com.alvafen.buildin.Record;
import com.alvafen.event.MyOnClickListener;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 上拉菜单
 */
public class PullUpMenuForListSearch extends PullMenuAdapter {
    /**
     * Callbacks and settings that shape the panel; the panel's constructor links the instance back
     * to its menu, so getPullUpMenuForListSearch returns null until that menu is built.
     */
    public abstract static class MyAdapter {
        private PullUpMenuForListSearch menuForListSearch;


        public PullUpMenuForListSearch getPullUpMenuForListSearch() {
            return menuForListSearch;
        }

        /**
         * 是否返回,true则调用dismissSlow,false则调用dismiss
         */
        public boolean isDismissSlow() {
            return true;
        }

        /**
         * True switches to multi mode: OK button shown, multi-item row layout, and taps toggle a
         * row instead of closing the panel.
         */
        public boolean isMulti() {
            return false;
        }

        /**
         * 返回显示到列表上展示的字段
         *
         * @param record
         * @return
         */
        public String getShowStr(Record record) {
            // The default label reads the Name field; override it when records keep their text
            // elsewhere.
            return record.getField("Name");
        }

        /**
         * 通过搜索框二次搜索条目
         *
         * @param str
         * @return
         */
        public abstract WebResult doInBackground(MyAsyncTask task, String str);

        /**
         * 当数据加载完成时回调数据,如需自定义数据,请覆盖此方法
         *
         * @param context
         * @param result
         * @return
         */
        public List<Record> onPostExecute(Context context, WebResult result) {
            // On success the list is read from Obj.rows of the result, and any exception while
            // walking that path yields null; on failure the result reports its own error and null
            // is returned. In either case search picks the empty-list message from
            // result.isSuccess().
            if (result.isSuccess()) {
                try {
                    return result.getResult().getRecord("Obj").getRecords("rows");
                } catch (Exception e) {
                    return null;
                }
            } else {
                result.handleException(context);
                return null;
            }
        }

        /**
         * 比较两条记录,true则选中
         *
         * @param record 其中一个实体类
         * @param other 另一个实体类
         * @return
         */
        public boolean compare(Record record, Record other) {
            // The default match is reference identity with the selected record, and a null
            // selection never matches.
            if (other == null) return false;
            return record == other;
        }

        /**
         * When true, an empty search box still sends a request; otherwise an empty box with the
         * bar shown only shows the prompt.
         */
        public boolean canSearchInFirst() {
            return false;
        }

        /**
         * 搜索框预填内容
         */
        public String getSearchStr(String edtSearchStr) {
            // Called with null to prefill the box and with the trimmed box text before each
            // search, so by default the box starts empty and typed text is sent unchanged.
            return edtSearchStr == null ? "" : edtSearchStr;
        }

        /**
         * When false the bar is hidden and search sends a request even though the box is empty.
         */
        public boolean showSearchBar() {
            return true;
        }

        /**
         * 清空数据回调
         */
        public abstract void clearData();

        /**
         * 搜索框空白提示
         * @return
         */
        public String getSearchHint() {
            return "请输入搜索的内容";
        }

        /**
         * 已选中的记录
         *
         * @return
         */
        public Record getSelectRecord() {
            return null;
        }

        public List<Record> getMultiSelectList() {
            return null;
        }

        /**
         * 多选code键
         *
         * @return
         */
        public String getMultiCodeStr() {
            return "Code";
        }

        /**
         * 标题
         *
         * @return
         */
        public String getTitleStr() {
            return "请选择";
        }

        /**
         * 重写（单选）
         * @param position
         * @param record
         */
        public abstract void success(int position, Record record);

        /**
         * Called on OK with the shown rows split by their _IsChecked flag; does nothing by
         * default.
         */
        public void successForMulti(List<Record> finalList, List<Record> removedList) {
        }
    }

    private TextView btnClearData;
    private View btnClear;
    /**
     * The running search task; replaced by each search and stopped by dismiss.
     */
    private MyAsyncTask task;
    private ListView listView;
    private TextView tvTitle;
    /**
     * Rows currently shown; null before the first result and replaced whole by each search.
     */
    private List<Record> dataList;
    private MyBaseAdapter<Record> adapter;
    private MyItemViewManager itemViewManager;
    private MyAdapter myAdapter;
    private EditText edtSearch;
    private LinearLayout layoutError, layoutContent;
    private ProgressBar progressBar;
    private View layoutSearch;
    private TextView btnOk;
    /**
     * Initial multi selection, keyed by each record's getMultiCodeStr field.
     */
    private HashMap<String, Record> multiSelectMap;

    /**
     * Sets the upward direction and links the adapter back to this menu so its callbacks can reach
     * the panel.
     */
    public PullUpMenuForListSearch(Context context, FrameLayout showView, MyAdapter myAdapter) {
        super(context, showView);
        this.setDirection(Direction.Up);
        this.myAdapter = myAdapter;
        if (this.myAdapter != null) {
            this.myAdapter.menuForListSearch = this;
        }
    }

    @Override
    protected int getMeasuredHeight() {
        // The panel takes the full height of the host view.
        return showView.getHeight();
    }

    @Override
    protected View getContentView() {
        View view = LayoutInflater.from(context).inflate(R.layout.pullmenu_up_list_search, null);
        layoutContent = (LinearLayout) view.findViewById(R.id.layout_content);
        tvTitle = (TextView) view.findViewById(R.id.title);
        listView = (ListView) view.findViewById(R.id.listview);
        listView.setDividerHeight(0);
        layoutSearch = view.findViewById(R.id.layout_search);
        layoutError = (LinearLayout) view.findViewById(R.id.layout_error);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        btnClearData = (TextView) view.findViewById(R.id.btn_clear_data);
        btnOk = (TextView) view.findViewById(R.id.btn_ok);
        // Multi mode reads the caller's preselected list into multiSelectMap; a duplicate code
        // keeps the later record.
        if (myAdapter.isMulti()) {
            btnOk.setVisibility(View.VISIBLE);
            btnOk.setOnClickListener(new MyOnClickListener() {
                @Override
                public void _onClick(View view) {
                    dismiss();
                    toMultiOk();
                }
            });
            multiSelectMap = new HashMap<String, Record>();
            List<Record> list = myAdapter.getMultiSelectList();
            if (!MyUtils.isEmpty(list)) {
                int len = list.size();
                for (int i = 0; i < len; i++) {
                    multiSelectMap.put(list.get(i).getFieldNotEmpty(myAdapter.getMultiCodeStr()), list.get(i));
                }
            }
        } else {
            btnOk.setVisibility(View.GONE);
        }
        edtSearch = (EditText) layoutSearch.findViewById(R.id.edt_search);
        edtSearch.setHint(myAdapter.getSearchHint());
        btnClear = layoutSearch.findViewById(R.id.btn_clear);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtSearch.setText("");
            }
        });

        // The prefill happens before the watcher is attached, so it does not trigger a search;
        // show runs the first one.
        edtSearch.setText(myAdapter.getSearchStr(null));
        edtSearch.addTextChangedListener(new MyTextWatcher(btnClear) {

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Every edit, including emptying the box with the clear button, restarts the
                // search.
                search();
            }
        });
        btnClearData.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // dismiss runs first, which also stops any running search, and then the adapter is
                // told to clear its data.
                dismiss();
                if (myAdapter != null) {
                    myAdapter.clearData();
                }
            }
        });
        // A tap on the content area outside the rows closes the panel.
        layoutContent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layoutError.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 仅在显示重试按钮时点击重新搜索
                if (layoutError.getChildAt(1).getVisibility() == View.VISIBLE) {
                    layoutError.setVisibility(View.GONE);
                    search();
                }
            }
        });
        if (myAdapter.showSearchBar()) {
            layoutSearch.setVisibility(View.VISIBLE);
        } else {
            layoutSearch.setVisibility(View.GONE);
        }

        tvTitle.setText(myAdapter.getTitleStr());
        // Builds the list once around the current dataList, which is null at first, so the view
        // exists before show starts searching.
        refreshView();
        return view;
    }

    /**
     * Splits every shown row by its _IsChecked flag: rows A(1), B(0), C(1) give finalList [A, C]
     * and removedList [B]. With no adapter or no rows, both lists are empty but the callback still
     * runs.
     */
    private void toMultiOk() {
        List<Record> finalList = new ArrayList<>();
        List<Record> removedList = new ArrayList<>();
        if (adapter != null && !MyUtils.isEmpty(adapter.getList())) {
            List<Record> list = adapter.getList();
            int len = list.size();
            for (int i = 0; i < len; i++) {
                if (list.get(i).isYes("_IsChecked")) {
                    finalList.add(list.get(i));
                } else {
                    removedList.add(list.get(i));
                }
            }
        }
        this.myAdapter.successForMulti(finalList, removedList);
    }

    @Override
    public void show() {
        // Each opening of the panel runs a fresh search with the box's current text.
        super.show();
        search();
    }

    /**
     * Rebuilds the row manager and adapter around the current dataList on every call, then scrolls
     * to the position of getSelectRecord in that list.
     */
    private void refreshView() {
        if (myAdapter.isMulti()) {
            // The multi manager has no selected record; single mode passes the adapter's selection
            // so that row gets the check mark.
            itemViewManager = new MyItemViewManager(myAdapter.isMulti());
        } else {
            itemViewManager = new MyItemViewManager(myAdapter.getSelectRecord());
        }
        adapter = new MyBaseAdapter<Record>(context, dataList, itemViewManager);
        // The manager reads the row count through the adapter, and this call also turns on the
        // divider indentation.
        itemViewManager.setMyBaseAdapter(adapter);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (myAdapter != null) {
                    if (myAdapter.isMulti()) {
                        // Multi mode flips the flag on the record in place ("1" or "0") and stays
                        // open; refreshItemView and toMultiOk read it back through isYes.
                        Record record = adapter.getList().get(position);
                        if (record.isYes("_IsChecked")) {
                            record.setField("_IsChecked", "0");
                        } else {
                            record.setField("_IsChecked", "1");
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // Single mode closes first, by the adapter's chosen animation, then
                        // reports the tapped position and record.
                        if (myAdapter.isDismissSlow()) {
                            dismissSlow();
                        } else {
                            dismiss();
                        }
                        myAdapter.success(position, adapter.getData(position));
                    }
                } else {
                    dismissSlow();
                }
            }
        });
        // Scrolls so the selected record is in view when the list is rebuilt.
        int selectPos = MyUtils.getSelectPos(dataList, myAdapter.getSelectRecord());
        listView.setSelection(selectPos);
    }

    /**
     * @param state -1 访问出错, 1 无数据, 其他 未输入搜索内容
     */
    private void showLayoutError(int state) {
        String str;
        boolean isShow = false;
        // Child 0 of layoutError is the message and child 1 the retry view; only states -1 and 1
        // make the retry view VISIBLE, and INVISIBLE keeps its space in the layout.
        switch (state) {
            case -1:
                str = "亲，访问出错了！";
                isShow = true;
                break;
            case 1:
                str = "亲，没有查到数据哦！";
                isShow = true;
                break;
            // Any other state, such as 0 from an empty search, leaves the retry view invisible, so
            // a tap on the error layout does not search again.
            default:
                str = "亲，得输入搜索内容才能查询哦！";
                break;
        }
        ((TextView) layoutError.getChildAt(0)).setText(str);
        ((TextView) layoutError.getChildAt(1)).setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        layoutError.setVisibility(View.VISIBLE);
    }

    /**
     * 二次搜索
     */
    private void search() {
        removeTask(task);
        final String searchStr = myAdapter.getSearchStr(edtSearch.getText().toString().trim());
        // Example: with the bar shown, a box of "  " trims to "" and, with canSearchInFirst false,
        // the list is emptied and the prompt shown without any request.
        if (myAdapter.showSearchBar() && searchStr.length() == 0 && !myAdapter.canSearchInFirst()) {
            dataList = new ArrayList<Record>();
            refreshView();
            showLayoutError(0);
            return;
        }
        task = new MyAsyncTask(context) {
            @Override
            public void onPostExecute(WebResult result) {
                // A result that arrives after the panel is hidden is dropped.
                if (contentView.isShown()) {
                    dataList = myAdapter.onPostExecute(context, result);
                    refreshView();
                    // A non-empty list is simply shown; an empty or null one shows the no-data
                    // message on success and the access-error message on failure, both with retry.
                    if (MyUtils.isEmpty(dataList)) {
                        if (result.isSuccess()) {
                            showLayoutError(1);
                        } else {
                            showLayoutError(-1);
                        }
                    }
                }
            }

            @Override
            protected void closeProgressDialog() {
                super.closeProgressDialog();
                // Hides the panel's own spinner when the task closes its progress display.
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public WebResult doInBackground(Void... params) {
                // searchStr was captured when the task was built, so edits made while it runs
                // start a new search instead of changing this one.
                return myAdapter.doInBackground(this, searchStr);
            }
        };
        // Any earlier message is hidden and the spinner shown before the request starts.
        layoutError.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        task.execute(new Void[0]);
    }

    @Override
    public void dismissSlow() {
        // Search-box focus is dropped before the slow close, and only when the bar is shown.
        if (myAdapter.showSearchBar()) {
            edtSearch.clearFocus();
        }
        super.dismissSlow();
    }

    @Override
    public void dismiss() {
        // Stops the running search before closing so its result is not processed.
        MyAsyncTask.stopTask(task);
        super.dismiss();
    }

    /**
     * Builds and refreshes list rows; the Record constructor sets single mode with the record to
     * mark, the boolean one multi mode.
     */
    private class MyItemViewManager implements MyBaseAdapter.ItemViewManager<Record> {
        private int defaultColor = Colors.textDefault;
        private int focusColor = Colors.bgTitle;
        private boolean isMulti;
        public Record selectRecord;
        private MyBaseAdapter<Record> adapter;
        private int[] lineMarginLeft;
        /**
         * Becomes true once setMyBaseAdapter runs, which refreshView always does, so single-mode
         * rows get divider margins.
         */
        private boolean retract;

        public void setMyBaseAdapter(MyBaseAdapter<Record> adapter) {
            this.adapter = adapter;
            this.retract = true;
        }

        {
            // The instance initializer runs before either constructor: index 0 is the 15dp inset
            // for inner dividers, index 1 the zero inset for the last row.
            lineMarginLeft = new int[]{ResourceUtils.getDimension(R.dimen.dp_15), 0};
        }

        public MyItemViewManager(Record selectRecord) {
            this.selectRecord = selectRecord;
        }

        public MyItemViewManager(boolean isMulti) {
            this.isMulti = isMulti;
        }

        @Override
        public View getItemView(Context context, int position, LayoutInflater mInflater, Record data) {
            // Each call inflates a new row and holder; the check image starts hidden and
            // refreshItemView sets its final state.
            MyHolder holder = new MyHolder();
            View view;
            if (isMulti) {
                view = mInflater.inflate(R.layout.pullmenu_down_list__item_multi, null);
            } else {
                view = mInflater.inflate(R.layout.pullmenu_down_list__item, null);
            }
            holder.text = (TextView) view.findViewById(R.id.item_text);
            holder.check = (ImageView) view.findViewById(R.id.item_check);
            holder.check.setVisibility(View.GONE);
            holder.check.setImageResource(R.drawable.pullupmenu_selected);
            holder.line = view.findViewById(R.id.item_line);
            view.setTag(holder);
            return view;
        }

        @Override
        public View refreshItemView(Context context, int position, View view, Record data) {
            MyHolder holder = (MyHolder) view.getTag();
            holder.text.setText(myAdapter.getShowStr(data));
            // Multi rows always show the check image, picking checked or unchecked artwork from
            // the record's flag, with a fixed text color.
            if (isMulti) {
                if (data.isYes("_IsChecked")) {
                    holder.check.setImageResource(R.drawable.pullupmenu_check_selected);
                } else {
                    holder.check.setImageResource(R.drawable.pullupmenu_check_unselected);
                }
                holder.text.setTextColor(Colors._5CB3E5);
                holder.check.setVisibility(View.VISIBLE);
            } else {
                // Single rows show the check mark only where compare matches the selected record.
                if (myAdapter.compare(data, selectRecord)) {
                    holder.check.setVisibility(View.VISIBLE);
                } else {
                    holder.check.setVisibility(View.GONE);
                }
                // Example: with 5 rows, position 4 gets the zero inset and positions 0 to 3 get
                // the 15dp inset.
                if (retract) {
                    // 最后一项分割线不缩进
                    if (position + 1 == adapter.getCount()) {
                        ((android.widget.LinearLayout.LayoutParams) holder.line.getLayoutParams()).leftMargin = lineMarginLeft[1];
                    } else {
                        ((android.widget.LinearLayout.LayoutParams) holder.line.getLayoutParams()).leftMargin = lineMarginLeft[0];
                    }
                    // Setting the same params again makes the view apply the changed margin.
                    holder.line.setLayoutParams(holder.line.getLayoutParams());
                    holder.line.setVisibility(View.VISIBLE);
                }
            }
            return view;
        }
    }

    public interface OnItemOnClick {
        void success(int position, Record data);
    }

    private static class MyHolder {
        public TextView text;
        public ImageView check;
        public View line;
    }
}
