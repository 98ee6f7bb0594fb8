/*
 * Builds a paged grid list inside the fragment's root layout and fills it from a subclass's
 * `loadData`, which runs on a background task. Pull-to-refresh reloads page 1 and load-more asks
 * for the next page. `handleResult` stores the first page's `WebResult` in `bundle` under
 * "_response", appends later pages to the adapter and enables load-more from the page object's
 * "FlagMoreData". Page index, scroll position and the selected record are saved to `bundle` on
 * stop and restored when the activity is created. A single `_mTask` slot is shared by list loads
 * and the single-record reload `onLoadAData`, so each new load first removes the previous task.
 */
package com.cyrotor.bagency.buildin;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.cyrotor.bagency.R;
import com.cyrotor.bagency.db.WebResult;
import com.jcodecraeer.xrecyclerview.BaseAdapter;
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.jcodecraeer.xrecyclerview.RecycleViewDivider;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.NumberUtils;
import com.alvafen.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class MainGridListFragment extends MainFragment implements BaseAdapter.ItemViewManager<Record, BaseViewHolder>, XRecyclerView.LoadingListener {
    /**
     * Last page that loaded successfully (1-based); it only advances in a successful
     * `onPostExecute`, so a failed load-more retries the same page next time.
     */
    protected int pageIndex;
    protected int total;
    protected XRecyclerView listView;
    protected FrameLayout listLayoutMenu;
    protected LinearLayout listLayoutNull, listLayoutError;
    protected FrameLayout pulldownmenu;

    protected BaseAdapter<Record, BaseViewHolder> adapter;
    // 私有
    private GridLayoutManager gridLayoutManager;
    /**
     * Set on the background thread by `onLoadAData`; `getVSearchField` reads it once and clears
     * it, so only that reload gets the selected record's search conditions.
     */
    private boolean isOnLoadAData;
    private boolean canShowProgress;
    private RecycleViewDivider recycleViewDivider;

    private final static int _table_bg_selected = R.drawable.my_bg_row_item_selected;
    private final static int[] _table_bg = new int[]{R.drawable.my_bg_row_item, R.drawable.my_bg_row_item_2};

    /**
     * Non-selected rows alternate backgrounds by parity: `type0` 3 gives index 1 and 4 gives index
     * 0; a selected row always uses the selected drawable.
     */
    public static final void _setTableBg(View rowView, int type0, boolean isSelected) {
        if (isSelected) {
            rowView.setBackgroundResource(_table_bg_selected);
        } else {
            rowView.setBackgroundResource(_table_bg[type0 & 1]);
        }
    }

    /**
     * Single-style variant: an unselected row always gets the first background, so no striping.
     */
    public static final void _setTableBg(View rowView, boolean isSelect) {
        if (isSelect) {
            rowView.setBackgroundResource(_table_bg_selected);
        } else {
            rowView.setBackgroundResource(_table_bg[0]);
        }
    }

    public MainGridListFragment() {
    }

    public MainGridListFragment(MyStack.MyData ext) {
        super(ext);
    }

    /**
     * Builds the grid with `getCol()` columns and vertical scrolling. The recycler is created in
     * code and inserted at child index 0 so the inflated empty, error and menu views are drawn
     * above it. Load-more stays off until a result reports more data.
     */
    public void addListView() {
        FrameLayout view_listMenu = (FrameLayout) getLayoutInflater().inflate(R.layout.__xrecycleview, null);
        gridLayoutManager = new GridLayoutManager(context, getCol());
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView = new XRecyclerView(context);
        listView.setLayoutManager(gridLayoutManager);
        listView.setRefreshProgressStyle(22);
        listView.setLaodingMoreProgressStyle(7);

        listLayoutNull = (LinearLayout) view_listMenu.findViewById(R.id.list_layout_null);
        listLayoutError = (LinearLayout) view_listMenu.findViewById(R.id.list_layout_error);
        pulldownmenu = (FrameLayout) view_listMenu.findViewById(R.id.pulldownmenu);
        listLayoutMenu = view_listMenu;
        listView.setLoadingListener(this);
        adapter = new BaseAdapter<>(context, null, this);
        listView.setLoadingMoreEnabled(false);
        listView.setAdapter(adapter);
        view_listMenu.addView(listView, 0, ResourceUtils.LayoutParams.newFrameLayout_MM());
        layoutRoot.addView(view_listMenu, ResourceUtils.LayoutParams.newLinearLayout(-1, 0, 1));
    }

    /**
     * Removes any earlier divider first, so repeated calls keep at most one divider on the list.
     */
    protected void addItemDecoration(int height, int color) {
        removeItemDecoration();
        recycleViewDivider = new RecycleViewDivider(context, LinearLayoutManager.HORIZONTAL, height, color);
        listView.addItemDecoration(recycleViewDivider);
    }

    protected void removeItemDecoration() {
        if (recycleViewDivider != null) {
            listView.removeItemDecoration(recycleViewDivider);
            recycleViewDivider = null;
        }
    }

    /**
     * The list must be built before the cache is replayed, because `handleCache` fills the adapter
     * and toggles `listView`. The saved page index defaults to 1.
     */
    @Override
    public void onActivityCreated(int activityId, HashMap<String, Object> data) {
        super.onActivityCreated(activityId, data);
        this.onActivityCreated();
        // 恢复 选中项
        selectRecord = getSelectRecord();
        // 恢复 分页索引
        pageIndex = getPageIndex();
        // 处理缓存
        handleCache();
    }

    protected void onActivityCreated() {
        if (ifCreateView()) {
            addListView();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, HashMap<String, Object> data) {
        // Result code 1 with request 1003 puts a new record at the top, or appends it if the list
        // is empty; 1001/1002 copy the returned fields into the selected record in place, so the
        // adapter's row shows them. Result code 100 reloads the selected record from the server.
        if (resultCode == 1) {
            if (requestCode == 1003) {
                if (adapter != null) {
                    Record r = (Record) data.get("_ItemData");
                    if (r != null) {
                        // 刷新数据项
                        if (adapter.getItemCount() > 0) {
                            adapter.add(0, new Record[]{r});
                        } else {
                            adapter.add(new Record[]{r});
                        }
                    }
                    notifyDataSetChanged();
                }
                return;
            } else if (requestCode == 1002 || requestCode == 1001)// 明细 详细信息
            {
                Record t = (Record) data.get("_ItemData");
                Record selectObject = getSelectRecord();
                // 刷新当前的记录
                if (t != null && selectObject != null) {
                    // The same `Record` object stays in the adapter; only its fields change, so a
                    // plain redraw is enough.
                    selectObject.replaceFields(t.getFields());
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            } else if (requestCode == 999) {
                adapter.notifyDataSetChanged();
                return;
            }
        } else if (resultCode == 100)// 加载新数据
        {
            // 从服务器 重新加载 数据项
            onLoadAData(getSelectRecord());
            return;
        }
        // Any other result code, or code 1 with a request that has no branch above, goes to the
        // parent handler.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void titleOnClick() {
        if (listView.isShown()) {
            listView.scrollToPosition(0);
        }
    }

    @Override
    protected void titleOnDoubleClick() {
        showHeaderView();
    }

    protected void showHeaderView() {
        showHeaderView(false);
    }

    /**
     * Stops any running header or footer animation, hides the empty and error overlays and makes
     * the list visible. It then moves to the refresh state, scrolling to the top first when there
     * are items.
     */
    protected void showHeaderView(boolean showToast) {
        // 列表复位
        listView.loadMoreComplete();
        listView.refreshComplateSuddenly();
        // 删除错误 取回数据
        closeListLayout();
        // 显示刷新信息
        if (showToast) {
            DialogUtils.showToast(context, "正在刷新数据！");
        }
        // 显示列表
        if (!listView.isShown()) {
            listView.setVisibility(View.VISIBLE);
        }
        if (listView.getVisibility() == View.VISIBLE) {
            if (adapter.getItemCount() > 0) {
                listView.scrollToPosition(0);
            }
            listView.moveToRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts at page 1 and replaces the list through `handleResult`.
        pageIndex = 1;
        onLoadData(pageIndex, true);
        canShowProgress = false;
    }

    @Override
    public void onLoadMore() {
        // Skips the request unless `canStartTask` allows it for the current task; the page
        // requested is one past the last loaded. For example, with `pageIndex` 3 it asks for 4,
        // and only success sets `pageIndex` to 4.
        if (canStartTask(_mTask)) {
            onLoadData(pageIndex + 1, false);
        }
    }

    protected MyAsyncTask _mTask;

    /**
     * Runs after both success and failure, and on cancel, so the header and footer spinners never
     * stay visible.
     */
    public void onLoadCompleted() {
        listView.refreshComplete();//隐藏头布局
        listView.loadMoreComplete();//加载完成
    }

    /**
     * Re-queries only the given record, as page 1 without refresh. An empty result removes it from
     * the adapter, exactly one row replaces its fields, and any other count changes nothing.
     */
    public void onLoadAData(final Record selectRecord) {
        removeTask(_mTask);
        _mTask = new MyAsyncTask(context) {
            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    List<Record> list = result.getContentList();
                    if (MyUtils.isEmpty(list)) {
                        // 清除选中项
                        adapter.remove(selectRecord);
                    } else {
                        if (list.size() == 1) {
                            selectRecord.replaceFields(list.get(0).getFields());
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    result.handleException(context);
                }
            }

            @Override
            public WebResult doInBackground(Void... param) {
                isOnLoadAData = true;
                return loadData(this, 1, false);
            }
        };
        _mTask.setProgressDialog("正在刷新中...");
        _mTask.execute();
    }

    /**
     * Replaces any running task. On failure during a refresh, the list is cleared and the error
     * overlay is shown; a failed load-more keeps the items already shown.
     */
    public void onLoadData(final int index, final boolean isRefresh) {
        removeTask(_mTask);
        _mTask = new MyAsyncTask(context) {
            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    pageIndex = index;
                    handleResult(false, isRefresh, result);
                } else {
                    result.handleException(context);
                    // 加载数据失败
                    // 刷新 加载数据失败
                    if (isRefresh) {
                        // 清空列表
                        clearListView();
                        // 显示错误
                        showListLayout(-1);
                    }
                }
                onLoadCompleted();
            }

            @Override
            public void cancel() {
                super.cancel();
                onLoadCompleted();
            }

            @Override
            public WebResult doInBackground(Void... param) {
                return loadData(this, index, isRefresh);
            }

            @Override
            public void onProgressDialogDismiss() {
            }
        };
        canShowProgressOnLoadData();
        _mTask.execute();
    }

    public void loadSelectData() {
    }

    /**
     * Replays the stored "_response" as a refresh so a recreated fragment shows its earlier data
     * without a network call, then restores the saved scroll position.
     */
    public void handleCache() {
        if (hasData()) {
            handleResult(true, true, (WebResult) bundle.getResponseData("_response"));
            resumeSelectIndex();
        }
    }

    public boolean hasData() {
        return (bundle.getResponseData("_response") != null);
    }

    /**
     * The subclass hook `handleResult(result)` runs first. A refresh, or the first result when
     * nothing is stored, becomes the stored "_response". A load-more keeps the stored response but
     * takes the new page object, so "Rows", "QueryTime" and "FlagMoreData" follow the latest page
     * while its rows are appended.
     */
    public void handleResult(boolean isCache, boolean isRefresh, WebResult result) {
        handleResult(result);
        // data
        List<Record> list = result.getContentList();
        if (isRefresh || (bundle.getResponseData("_response") == null)) {//true or first
            bundle.setResponseData("_response", result);// 保存当前 response对象指
            refreshListView(list, true);// 刷新 列表数据
            if (MyUtils.isEmpty(list)) {
                showListLayout(0);// 显示列表为空
            }
        } else {// load more
            WebResult response = (WebResult) bundle.getResponseData("_response");
            response.setPageObject(result.getPageObject());
            refreshListView(list, false);// 刷新 列表数据
        }
        // result
        if (result.getPageObject().isYes("FlagMoreData")) {
            listView.setLoadingMoreEnabled(true);// 服务器的数据 没有取完
        } else {
            listView.setLoadingMoreEnabled(false);// 服务器的数据 取完
            listView.noMoreLoading();
        }
    }

    /**
     * In-memory copy of the "_selectObject" request data; `setSelectRecord` writes both so they
     * stay equal.
     */
    private Record selectRecord;

    /**
     * 重写这个方法
     */
    public void handleResult(WebResult result) {
    }

    /**
     * 重写这个方法
     */
    protected abstract WebResult loadData(MyAsyncTask task, int index, boolean isRefresh);

    private Record getSelectRecord() {
        return (Record) bundle.getRequestData("_selectObject");
    }

    /**
     * Redraws every row so the selected and unselected backgrounds update.
     */
    public void setSelectRecord(Record obj) {
        selectRecord = obj;
        bundle.setRequestData("_selectObject", selectRecord);
        // 刷新界面
        adapter.notifyDataSetChanged();
    }

    public boolean isSelectRecord(Record obj) {
        // Compares by identity, so a different object with equal fields does not count as
        // selected.
        return selectRecord == obj;
    }

    public void setPageIndex(int pageIndex) {
        bundle.setResponseData("_pageIndex", pageIndex);
    }

    /**
     * Defaults to page 1 when no index was ever saved.
     */
    public int getPageIndex() {
        Integer i = (Integer) bundle.getResponseData("_pageIndex");
        if (i == null) {
            return 1;
        }
        return i;
    }

    /**
     * Saves the first visible position and the pixel top of the first child; the top can be
     * negative when that row is partly scrolled off. An empty list saves nothing, so earlier
     * values stay.
     */
    public void setSelectIndex() {
        if (adapter.getItemCount() == 0) {
            return;
        }
        int selectIndex = gridLayoutManager.findFirstVisibleItemPosition();
        bundle.setResponseData("_selectIndex", selectIndex);
        View topView = listView.getChildAt(0);
        if (topView != null) {
            bundle.setResponseData("_offsetY", topView.getTop());
        }
    }

    /**
     * Missing values default to 0. For example, a saved index 8 with offset -30 puts item 8 at the
     * top, shifted up by 30 pixels; the plain scroll comes first, then the offset scroll sets the
     * exact position.
     */
    public void resumeSelectIndex() {
        if (adapter.getItemCount() == 0) {
            return;
        }
        int pos = 0;
        Integer selectIndex = (Integer) bundle.getResponseData("_selectIndex");
        if (selectIndex != null)// 是否等于 null
        {
            pos = selectIndex;
        }
        int offsetY = 0;
        Integer offset = (Integer) bundle.getResponseData("_offsetY");
        if (offset != null)// 是否等于 null
        {
            offsetY = offset;
        }
        listView.scrollToPosition(pos);
        gridLayoutManager.scrollToPositionWithOffset(pos, offsetY);
    }

    @Override
    public void onStop() {
        // Saves the page index and scroll state before the parent's stop handling, so a later
        // `onActivityCreated` can restore them.
        setPageIndex(pageIndex);
        setSelectIndex();
        super.onStop();
    }

    /**
     * A non-empty list makes the grid visible, then replaces the items on refresh or appends them
     * on load-more. An empty list clears the adapter only on refresh. The summary text is updated
     * in every case.
     */
    public void refreshListView(List<Record> list, boolean isOnRefresh) {// true
        if (list != null && list.size() > 0) {
            if (!listView.isShown()) {
                listView.setVisibility(View.VISIBLE);
            }
            if (isOnRefresh) {
                adapter.refresh(list);
            } else {
                int i = adapter.getItemCount();
                adapter.add(list);
            }
        } else {
            if (isOnRefresh) {
                adapter.refresh(null);
            }
        }
        setDisplayDesc();
    }

    protected boolean canShowProgressOnLoadData() {
        // True while the flag is set or while the list is not on screen.
        return canShowProgress || !listView.isShown();
    }

    protected void clearListView() {
        adapter.refresh(null);
    }

    protected void closeListLayout() {
        if (listLayoutError.isShown()) {
            listLayoutError.setVisibility(View.GONE);
        }
        if (listLayoutNull.isShown()) {
            listLayoutNull.setVisibility(View.GONE);
        }
    }

    /**
     * The list is set INVISIBLE, not GONE, so it keeps its space under the overlay. Values 1 and
     * -1 show the error overlay and any other value shows the empty overlay. Each retry button
     * hides the overlay and starts a refresh through `showHeaderView`. Every call sets a new
     * listener, replacing the old one.
     */
    protected void showListLayout(int error) {
        listView.setVisibility(View.INVISIBLE);
        if (error == 1) {
            listLayoutNull.setVisibility(View.GONE);
            listLayoutError.setVisibility(View.VISIBLE);
            listLayoutError.findViewById(R.id.list_layout_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    closeListLayout();
                    showHeaderView();
                }
            });
        } else if (error == -1) {
            listLayoutNull.setVisibility(View.GONE);
            listLayoutError.setVisibility(View.VISIBLE);
            listLayoutError.findViewById(R.id.list_layout_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    closeListLayout();
                    showHeaderView();
                }
            });
        } else {
            listLayoutError.setVisibility(View.GONE);
            listLayoutNull.setVisibility(View.VISIBLE);
            listLayoutNull.findViewById(R.id.list_layout_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    closeListLayout();
                    showHeaderView();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Drops the running task before the fragment is torn down.
        removeTask(_mTask);
        super.onDestroy();
    }

    /**
     * Passes the total row count, the number of loaded items and the query time, for example 120
     * rows with 40 loaded; with no stored response all three are 0. Non-numeric fields go through
     * `NumberUtils.parseToInt`.
     */
    protected void setDisplayDesc() {
        WebResult response = (WebResult) bundle.getResponseData("_response");
        if (response != null) {
            listView.setDisplayDesc(NumberUtils.parseToInt(response.getPageObject().getField("Rows")), adapter.getItemCount(), NumberUtils.parseToInt(response.getPageObject().getField("QueryTime")));
        } else {
            listView.setDisplayDesc(0, 0, 0);
        }
    }

    public void notifyDataSetChanged() {
        setDisplayDesc();
        adapter.notifyDataSetChanged();
    }

    /**
     * 根据筛选条件 获取数据
     */
    public List<Record> getVSearchField() {
        // Without a pending single-record reload the list stays empty; the flag is cleared so the
        // next call gets an empty list again.
        List<Record> searchList = new ArrayList<>();
        if (isOnLoadAData) {
            isOnLoadAData = false;
            // 绑定 selectRecord 的搜索条件
            addToSearchField(searchList, getSelectRecord());
        }
        return searchList;
    }

    public void addToSearchField(List<Record> searchList, Record selectRecord) {
    }

    /**
     * Column count for the grid manager; subclasses can override it before `addListView` runs.
     */
    protected int getCol() {
        return 4;
    }

    @Override
    public int getItemViewType(int position, Record record) {
        return 0;
    }

}
