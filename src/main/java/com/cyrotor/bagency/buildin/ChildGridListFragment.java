/*
 * Base fragment that shows paged Records in a refreshable grid and keeps its state in the MyData
 * bundle so it survives the view being recreated. onActivityCreated builds the grid, reads the
 * saved selection and page index, and replays a cached response if one exists. Pull-to-refresh and
 * load-more run the subclass's loadData on a MyAsyncTask, and handleResult either replaces the
 * list and the cached "_response" or appends to it, while the "FlagMoreData" page field decides
 * whether load-more stays enabled. onStop saves the page index and scroll position that
 * resumeSelectIndex restores after a cached replay.
 */
package com.cyrotor.bagency.buildin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import java.util.List;

public abstract class ChildGridListFragment extends ChildFragment implements
        BaseAdapter.ItemViewManager<Record, BaseViewHolder>, XRecyclerView.LoadingListener {
    protected XRecyclerView listView;
    protected BaseAdapter<Record, BaseViewHolder> adapter;
    protected LinearLayout listLayoutError, listLayoutNull;
    protected FrameLayout listLayoutMenu, pulldownmenu;
    /**
     * Set during the single-record reload's background step and cleared by getVSearchField, so
     * only the next search-field query includes the selected record.
     */
    private boolean isOnLoadAData;
    private GridLayoutManager gridLayoutManager;
    /**
     * pageIndex is the last page loaded successfully; onLoadData updates it only after a
     * successful result.
     */
    protected int pageIndex,total;
    protected MyAsyncTask _mTask;
    private boolean canShowProgress;
    private static final int _table_bg_selected = R.drawable.my_bg_row_item_selected;
    /**
     * Row backgrounds alternate between these two drawables by position parity.
     */
    private static final int[] _table_bg = {R.drawable.my_bg_row_item,
            R.drawable.my_bg_row_item_2};
    private Record selectRecord;
    private RecycleViewDivider recycleViewDivider;

    public static final void _setTableBg(View convertView, int position,
                                         boolean isSelect) {

        if (isSelect) {
            convertView.setBackgroundResource(_table_bg_selected);
        } else {
            // position & 1 is 0 for even rows and 1 for odd ones, e.g. position 5 gets the second
            // drawable.
            convertView.setBackgroundResource(_table_bg[(position & 1)]);
        }
    }

    public static final void _setTableBg(View convertView,
                                         boolean isSelect) {
        if (isSelect) {
            convertView.setBackgroundResource(_table_bg_selected);
        } else {
            // Without a position every unselected row gets the first drawable.
            convertView.setBackgroundResource(_table_bg[0]);
        }
    }

    /**
     * Called from the task's background thread; pages start at 1, and isRefresh tells the subclass
     * whether the result will replace the list or be appended.
     */
    protected abstract WebResult loadData(MyAsyncTask task, int pageIndex,boolean isRefresh);

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout._main_layout2, null);
    }

    public ChildGridListFragment() {
        this(null);
    }

    public ChildGridListFragment(MyStack.MyData bundle) {
        super(bundle);
    }

    public void addListView() {
        FrameLayout listLayout = (FrameLayout) getLayoutInflater().inflate(
                R.layout.__xrecycleview, null);
        // getCol sets the column count, 4 unless a subclass overrides it.
        gridLayoutManager = new GridLayoutManager(context,getCol());
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        listView = new XRecyclerView(context);
        listView.setLayoutManager(gridLayoutManager);
        listView.setRefreshProgressStyle(22);
        listView.setLaodingMoreProgressStyle(7);
        listLayoutNull = (LinearLayout) listLayout
                .findViewById(R.id.list_layout_null);
        listLayoutError = (LinearLayout) listLayout
                .findViewById(R.id.list_layout_error);
        pulldownmenu=(FrameLayout) listLayout.findViewById(R.id.pulldownmenu);
        listLayoutMenu = listLayout;
        listView.setLoadingListener(this);
        // The adapter starts with no data and uses this fragment as its item view manager.
        adapter = new BaseAdapter<Record, BaseViewHolder>(context, null, this);
        // Load-more stays off until handleResult sees a page object flagged with more data.
        listView.setLoadingMoreEnabled(false);
        listView.setAdapter(adapter);
        // Index 0 puts the list first in the frame, so the empty, error and menu views inflated
        // with it are drawn above it.
        listLayout.addView(listView, 0, ResourceUtils.LayoutParams.newFrameLayout_MM());
        // Zero height with weight 1 makes the list take the space left over by other sections in
        // the root.
        LinearLayout.LayoutParams layoutParams = ResourceUtils.LayoutParams.newLinearLayout(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
        layoutRoot.addView(listLayout, layoutParams);
    }

    protected void addItemDecoration(int height,int colorId){
        // The previous divider is removed first so repeated calls do not stack dividers.
        removeItemDecoration();
        listView.addItemDecoration(recycleViewDivider = new RecycleViewDivider(context, LinearLayoutManager.HORIZONTAL,height,colorId));
    }

    protected void removeItemDecoration(){
        if(recycleViewDivider!=null){
            listView.removeItemDecoration(recycleViewDivider);
            recycleViewDivider=null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        layoutRoot = (LinearLayout) findViewById(R.id.__root);
        // The list must exist before handleCache replays the cached response into the adapter and
        // restores the scroll position.
        addListView();
        selectRecord = getSelectRecord();
        pageIndex = getPageIndex();
        handleCache();
    }

    protected void showHeaderView() {
        showHeaderView(false);
    }

    /**
     * Stops any loading animation, hides the overlays, makes the list visible, jumps to the top
     * and puts the list into its refresh state.
     */
    protected void showHeaderView(boolean bShowToast) {
        listView.loadMoreComplete();
        listView.refreshComplateSuddenly();
        closeListLayout();
        if (bShowToast) {
            DialogUtils.showToast(context, "正在刷新数据！");
        }
        if (!listView.isShown()) {
            listView.setVisibility(View.VISIBLE);
        }
        if (listView.getVisibility() == View.VISIBLE) {
            if(adapter.getItemCount()>0){
                listView.scrollToPosition(0);
            }
            listView.moveToRefresh();
        }
    }

    /**
     * A refresh always restarts from page 1 and replaces the whole list.
     */
    public void onRefresh() {
        pageIndex = 1;
        onLoadData(pageIndex, true);
        canShowProgress = false;
    }

    public void onLoadMore() {
        // Requests the page after the last successful one, e.g. pageIndex 3 loads page 4; a
        // failure leaves pageIndex unchanged, so the next attempt asks for the same page.
        if (canStartTask(_mTask)) {
            onLoadData(pageIndex + 1, false);
        }
    }

    public void onLoadCompleted() {
        listView.refreshComplete();
        listView.loadMoreComplete();
    }

    /**
     * Reloads only the selected record: loadData runs with page 1 and isRefresh false while
     * isOnLoadAData is set, so getVSearchField narrows the query to that record.
     */
    public void onLoadAData(final Record selectRecord) {
        removeTask(_mTask);
        // 线程执行,并加载进度条
        _mTask = new MyAsyncTask(context) {

            @Override
            public void onPostExecute(WebResult webResult) {
                if (webResult.isSuccess()) {
                    List<Record> list = webResult.getContentList();
                    // An empty result removes the record from the adapter; exactly one result
                    // copies its fields into the existing record in place; more than one leaves
                    // the list unchanged.
                    if (MyUtils.isEmpty(list)) {
                        adapter.remove(selectRecord);
                    } else if (list.size() == 1) {
                        Record resultRecord = list.get(0);
                        selectRecord.replaceFields(resultRecord.getFields());
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    webResult.handleException(context);
                }
            }

            @Override
            public WebResult doInBackground(Void... params) {
                isOnLoadAData = true;
                WebResult webResult = loadData(this, 1,false);
                return webResult;
            }

        };
        _mTask.setProgressDialog("正在刷新中...");
        _mTask.execute();
    }

    public void onLoadData(final int pageIndex, final boolean isRefresh) {
        removeTask(_mTask);
        _mTask = new MyAsyncTask(context) {

            @Override
            public void onPostExecute(WebResult webResult) {
                if (webResult.isSuccess()) {
                    // Uses the captured parameter, not the field, so the field advances only once
                    // the page has actually loaded.
                    ChildGridListFragment.this.pageIndex = pageIndex;
                    handleResult(false,isRefresh,webResult);
                } else {
                    webResult.handleException(context);
                    // A failed refresh empties the list and shows the error overlay (type -1); a
                    // failed load-more keeps the rows already shown.
                    if (isRefresh) {
                        clearListView();
                        showListLayout(-1);
                    }
                }
                onLoadCompleted();
            }

            // Cancelling also ends the refresh and load-more animations, which would otherwise
            // keep spinning.
            @Override
            public void cancel() {
                super.cancel();
                onLoadCompleted();
            }

            @Override
            public WebResult doInBackground(Void... params) {
                WebResult webResult = loadData(this, pageIndex,isRefresh);
                return webResult;
            }

            @Override
            public void onProgressDialogDismiss() {
            }

        };
        canShowProgressOnLoadData();
        _mTask.execute();
    }


    public void handleCache(){
        if (hasData()) {
            // Replayed with isRefresh true so the cached list seeds the empty adapter before the
            // saved scroll position is restored.
            WebResult webResult = (WebResult) bundle.getResponseData("_response");
            handleResult(true,true,webResult);
            resumeSelectIndex();
        }
    }

    public boolean hasData() {
        WebResult webResult = (WebResult) bundle.getResponseData("_response");
        return webResult != null;
    }

    /**
     * On refresh, or when nothing is cached yet, the result becomes "_response" and replaces the
     * list, with the empty overlay shown for no rows. Otherwise the cached response keeps its
     * first content list but takes the newest page object, and the new rows are appended. For
     * example, page 1 with isRefresh true is stored, then page 2 with isRefresh false is only
     * appended.
     */
    public void handleResult(boolean isCache,boolean isRefresh, WebResult resultWebResult) {
        handleResult(resultWebResult);
        List<Record> list = resultWebResult.getContentList();
        if (isRefresh || bundle.getResponseData("_response") == null) {
            bundle.setResponseData("_response", resultWebResult);
            refreshListView(list, true);
            if (MyUtils.isEmpty(list)) {
                showListLayout(0);
            }
        } else {
            WebResult webResult = (WebResult) bundle.getResponseData("_response");
            webResult.setPageObject(resultWebResult.getPageObject());
            refreshListView(list, false);
        }
        // The newest page object decides whether more pages exist; without the flag load-more is
        // disabled and the list shows its no-more state.
        if (resultWebResult.getPageObject().isYes("FlagMoreData")) {
            listView.setLoadingMoreEnabled(true);
        } else{
            listView.setLoadingMoreEnabled(false);
            listView.noMoreLoading();
        }
    }

    /**
     * Hook that subclasses can override to inspect each result before it is applied to the list.
     */
    public void handleResult(WebResult webResult){

    }

    private Record getSelectRecord() {
        return (Record) bundle.getRequestData("_selectObject");
    }

    public void setSelectRecord(Record record) {
        selectRecord = record;
        bundle.setRequestData("_selectObject",record);
        adapter.notifyDataSetChanged();
    }

    /**
     * Compares by reference, so only the very object stored as the selection matches.
     */
    public boolean isSelectRecord(Record record) {
        return selectRecord == record;
    }

    public void setPageIndex(int pageIndex) {
        bundle.setResponseData("_pageIndex",pageIndex);
    }

    public int getPageIndex() {
        Object value = bundle.getResponseData("_pageIndex");
        // Defaults to page 1 when no index was saved.
        if (value == null) {
            return 1;
        } else {
            return (int) value;
        }
    }

    /**
     * Saves the first visible position and the top pixel offset of the list's first child, which
     * is negative when that row is partly scrolled off; an empty adapter saves nothing and earlier
     * values stay.
     */
    public void setSelectIndex() {
        int count = adapter.getItemCount();
        if (count == 0) {
            return;
        }
        int firstItemIndex = gridLayoutManager.findFirstVisibleItemPosition();
        bundle.setResponseData("_selectIndex",firstItemIndex);
        View firstView = listView.getChildAt(0);
        if (firstView != null) {
            int offset = firstView.getTop();
            bundle.setResponseData("_offsetY",offset);
        }
    }

    public void loadSelectData() {

    }

    public void resumeSelectIndex() {
        int count = adapter.getItemCount();
        if (count == 0) {
            return;
        }
        Object selectIndexValue = bundle.getResponseData("_selectIndex");
        int selectIndex = 0;
        if (selectIndexValue != null) {
            selectIndex = (int) selectIndexValue;
        }

        Object offsetYValue = bundle.getResponseData("_offsetY");
        int offsetY = 0;
        if (offsetYValue != null) {
            offsetY = (int) offsetYValue;
        }
        listView.scrollToPosition(selectIndex);
        // Places the saved item at the saved offset, e.g. index 12 with offset -30 shows item 12
        // with 30 pixels hidden above the top edge; missing values fall back to 0.
        gridLayoutManager.scrollToPositionWithOffset(selectIndex, offsetY);
    }

    @Override
    public void onStop() {
        // Saved before the base class stops so a recreated fragment can restore page and scroll
        // position.
        setPageIndex(pageIndex);
        setSelectIndex();
        super.onStop();
    }

    /**
     * A non-empty list replaces or appends rows; an empty or null list clears the adapter only on
     * refresh and is ignored for load-more.
     */
    public void refreshListView(List<Record> list, boolean isRefresh) {
        if (list != null && list.size() > 0) {
            if (!listView.isShown()) {
                listView.setVisibility(View.VISIBLE);
            }
            if (isRefresh) {
                adapter.refresh(list);
            } else {
                adapter.getItemCount();
                adapter.add(list);
            }
        } else {
            if (isRefresh) {
                adapter.refresh(null);
            }
        }
        setDisplayDesc();
    }

    protected boolean canShowProgressOnLoadData() {
        // Progress is shown when the flag is set or the list is not currently visible.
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
     * Types 1 and -1 show the error overlay; any other value shows the empty overlay. Each retry
     * button hides the overlays and restarts a refresh through showHeaderView.
     */
    protected void showListLayout(int type) {
        // INVISIBLE hides the list but keeps its layout space for the overlay.
        listView.setVisibility(View.INVISIBLE);
        if (type == 1) {
            listLayoutNull.setVisibility(View.GONE);
            listLayoutError.setVisibility(View.VISIBLE);
            listLayoutError.findViewById(R.id.list_layout_btn)
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            closeListLayout();
                            showHeaderView();
                        }
                    });
        } else if (type == -1) {
            listLayoutNull.setVisibility(View.GONE);
            listLayoutError.setVisibility(View.VISIBLE);
            listLayoutError.findViewById(R.id.list_layout_btn)
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            closeListLayout();
                            showHeaderView();
                        }
                    });
        } else {
            listLayoutError.setVisibility(View.GONE);
            listLayoutNull.setVisibility(View.VISIBLE);
            listLayoutNull.findViewById(R.id.list_layout_btn)
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            closeListLayout();
                            showHeaderView();
                        }
                    });
        }
    }

    @Override
    public void onDestroy() {
        this.removeTask(_mTask);
        super.onDestroy();
    }

    protected void setDisplayDesc() {
        WebResult webResult = (WebResult) bundle.getResponseData("_response");
        if (webResult != null) {
            // Shows the total row count and query time from the newest page object next to the
            // number of rows currently loaded.
            listView.setDisplayDesc(
                    NumberUtils.parseToInt(webResult.getPageObject().getField("Rows")),
                    adapter.getItemCount(),
                    NumberUtils.parseToInt(webResult.getPageObject().getField("QueryTime")));
        } else {
            listView.setDisplayDesc(0,0,0);
        }
    }

    @Override
    public int getItemViewType(int position,Record item) {
        return 0;
    }

    public void notifyDataSetChanged() {
        setDisplayDesc();
        adapter.notifyDataSetChanged();
    }

    /**
     * One-shot: only the first call after a single-record reload gets the selected record added,
     * and later calls return an empty list.
     */
    public List<Record> getVSearchField(){
        List<Record> list=new ArrayList<Record>();
        if(isOnLoadAData){
            isOnLoadAData=false;
            addToSearchField(list,getSelectRecord());
        }
        return list;
    }

    public void addToSearchField(List<Record> list,Record selectRecord){

    }

    /**
     * Subclasses override this to change the grid's column count.
     */
    protected int getCol(){
        return 4;
    }
}
