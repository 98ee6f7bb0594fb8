/*
 * Abstract base for a paged list screen that builds a pull-to-refresh recycler view with empty and
 * error overlays, runs the subclass's loadData on a background task, and merges each result into
 * the adapter. The last full response, page index, selected record, scroll position and sort
 * choice are kept in the fragment's bundle. After onStop and recreation, onActivityCreated
 * rebuilds the list from the cached response instead of reloading. A refresh replaces the cached
 * response and the rows, while a later page only updates the cached page object and appends rows.
 * Subclasses supply loadData and item views, and can enable a sort button by overriding
 * isShowBtnSortForList and getSortParamName.
 */
package com.cyrotor.bagency.buildin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.action.PullUpMenuForListSearch;
import com.cyrotor.bagency.db.WebParams;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class ChildListFragment extends ChildFragment implements BaseAdapter.ItemViewManager<Record, BaseViewHolder>, XRecyclerView.LoadingListener {

	protected XRecyclerView listView;
	protected FrameLayout listLayoutMenu;
	protected LinearLayout listLayoutNull, listLayoutError;
	protected FrameLayout pulldownmenu;
	protected BaseAdapter<Record, BaseViewHolder> adapter;
	/**
	 * Cleared after every pull-to-refresh and read by canShowProgressOnLoadData.
	 */
	private boolean canShowProgress;
	/**
	 * pageIndex is the last page loaded successfully; it only changes in the task's success path,
	 * so a failed load-more asks for the same next page again.
	 */
	protected int total, pageIndex;
	protected MyAsyncTask _mTask;
	private MyLinearLayoutManager linearLayoutManager;// 线性布局管理器
	private Record selectRecord;
	private static final int _table_bg_selected = R.drawable.my_bg_row_item_selected;
	private static final int[] _table_bg = { R.drawable.my_bg_row_item, R.drawable.my_bg_row_item_2 };
	private View btnSortForList;

	/**
	 * Alternates row backgrounds by the parity of p (e.g. p=3 gives 3&1=1, the second drawable); a
	 * selected row always gets the selected drawable.
	 */
	public static final void _setTableBg(View v, int p, boolean select) {
		if (select) {
			v.setBackgroundResource(_table_bg_selected);
		} else {
			v.setBackgroundResource(_table_bg[p & 1]);
		}
	}

	/**
	 * Unselected rows always use the first drawable, whatever their position.
	 */
	public static final void _setTableBg(View v, boolean select) {
		if (select) {
			v.setBackgroundResource(_table_bg_selected);
		} else {
			v.setBackgroundResource(_table_bg[0]);
		}
	}

	public ChildListFragment() {
		this(null);
	}

	public ChildListFragment(MyStack.MyData bundle) {
		super(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout._main_layout2, null);
		return v;
	}

	/**
	 * Needs layoutRoot to be set first, which onActivityCreated does. The recycler is inserted at
	 * index 0 of the inflated frame so the empty, error and menu views from the layout draw above
	 * it. The frame fills the remaining height through height 0 and weight 1. Loading more stays
	 * off until a result reports more data.
	 */
	public void addListView() {
		FrameLayout layout = (FrameLayout) getLayoutInflater().inflate(R.layout.__xrecycleview, null);
		linearLayoutManager = new MyLinearLayoutManager(context);
		linearLayoutManager.setOrientation(LinearLayout.VERTICAL);
		listView = new XRecyclerView(context);
		listView.setLayoutManager(linearLayoutManager);
		listView.setRefreshProgressStyle(22);
		listView.setLaodingMoreProgressStyle(7);
		listLayoutNull = (LinearLayout) layout.findViewById(R.id.list_layout_null);
		listLayoutError = (LinearLayout) layout.findViewById(R.id.list_layout_error);
		pulldownmenu = (FrameLayout) layout.findViewById(R.id.pulldownmenu);
		btnSortForList = layout.findViewById(R.id.btn_sort_for_list);
		listLayoutMenu = layout;
		listView.setLoadingListener(this);
		adapter = new BaseAdapter<>(context, null, this);
		listView.setLoadingMoreEnabled(false);
		listView.setAdapter(adapter);
		layout.addView(listView, 0, ResourceUtils.LayoutParams.newFrameLayout_MM());
		LinearLayout.LayoutParams params = ResourceUtils.LayoutParams.newLinearLayout(-1, 0, 1);
		layoutRoot.addView(layout, params);
	}

	private RecycleViewDivider recycleViewDivider;

	/**
	 * Removes any earlier divider first, so repeated calls never stack dividers.
	 */
	protected void addItemDecoration(int start, int end) {
		removeItemDecoration();
		recycleViewDivider = new RecycleViewDivider(context, 0, start, end);
		listView.addItemDecoration(recycleViewDivider);
	}

	protected void removeItemDecoration() {
		if (recycleViewDivider != null) {
			listView.removeItemDecoration(recycleViewDivider);
			recycleViewDivider = null;
		}
	}

	/**
	 * Order matters: addListView needs layoutRoot, and handleCache needs the adapter plus the
	 * restored selection and page index.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		layoutRoot = (LinearLayout) findViewById(R.id.__root);
		addListView();
		selectRecord = getSelectRecord();
		pageIndex = getPageIndex();
		handleCache();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	protected void showHeaderView() {
		showHeaderView(false);
	}

	/**
	 * Finishes any pending load indicators, hides the overlays, scrolls to the top when rows
	 * exist, then puts the list into its refresh state through moveToRefresh.
	 */
	protected void showHeaderView(boolean refresh) {
		listView.loadMoreComplete();
		listView.refreshComplateSuddenly();
		closeListLayout();
		if (refresh) {
			DialogUtils.showToast(context, "正在刷新数据！");
		}
		if (!listView.isShown()) {
			listView.setVisibility(View.VISIBLE);
		}
		if(listView.getVisibility() == View.VISIBLE){
			//有数据时先滚动到顶部
			if(adapter.getItemCount()>0){
				listView.scrollToPosition(0);
			}
			listView.moveToRefresh();
		}
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		onLoadData(pageIndex, true);
		canShowProgress = false;
	}

	@Override
	public void onLoadMore() {
		// Skipped when canStartTask rejects the current task; the requested page is pageIndex+1,
		// but pageIndex itself moves only when that load succeeds.
		if (canStartTask(_mTask)) {
			final int index = pageIndex+1;
			onLoadData(index, false);
		}
	}

	public void onLoadCompleted() {
		listView.refreshComplete();
		listView.loadMoreComplete();
	}

	/**
	 * Removes the previous task before starting a new one. On success the index is committed and
	 * the result merged. A failed refresh clears the rows and shows the error overlay, while a
	 * failed load-more keeps the existing rows. Success, failure and cancel all end the refresh
	 * and load-more indicators.
	 */
	public void onLoadData(final int index,final boolean isRefresh){
		removeTask(_mTask);
		_mTask = new MyAsyncTask(context) {

			@Override
			public void onPostExecute(WebResult result) {
				if(result.isSuccess()){
					ChildListFragment.this.pageIndex = index;
					ChildListFragment.this.handleResult(false, isRefresh, result);
				}else{
					result.handleException(context);
					if (isRefresh) {
						ChildListFragment.this.clearListView();
						ChildListFragment.this.showListLayout(-1);
					}
				}
				ChildListFragment.this.onLoadCompleted();
			}

			@Override
			public void cancel() {
				super.cancel();
				ChildListFragment.this.onLoadCompleted();
			}

			@Override
			public WebResult doInBackground(Void... params) {
				return ChildListFragment.this.loadData(this,index,isRefresh);
			}

			@Override
			public void onProgressDialogDismiss() {
			}
		};
		canShowProgressOnLoadData();
		_mTask.execute();
	}

	/**
	 * Runs in doInBackground; pageIndex is the requested page, which is 1 for a refresh.
	 */
	protected abstract WebResult loadData(MyAsyncTask task,int pageIndex,boolean isRefresh);
	
	/**
	 * Restores rows from the response cached under "_response" without a network load, then
	 * restores the scroll position saved in onStop.
	 */
	public void handleCache() {
		if (hasData()) {
			handleResult(true, true, (WebResult) bundle.getResponseData("_response"));
			resumeSelectIndex();
		}
	}

	public boolean hasData() {
		return bundle.getResponseData("_response") != null;
	}

	/**
	 * cache is not read here. On refresh, or when nothing is cached, the result becomes the cached
	 * response and replaces the rows, showing the empty overlay if it has none. Otherwise only the
	 * cached response's page object is replaced and the rows appended. Either way the latest page
	 * object's FlagMoreData decides load-more; e.g. page 2 without it disables load-more and shows
	 * the no-more footer.
	 */
	public void handleResult(boolean cache, boolean refresh, WebResult result) {
		handleResult(result);
		List<Record> records = result.getContentList();
		if (refresh || bundle.getResponseData("_response") == null) {
			bundle.setResponseData("_response", result);
			refreshListView(records, true);
			if (MyUtils.isEmpty(records)) {
				showListLayout(0);
			}
		} else {
			WebResult oldResult = (WebResult) bundle.getResponseData("_response");
			oldResult.setPageObject(result.getPageObject());
			refreshListView(records, false);
		}
		final WebResult tempResult = refresh || bundle.getResponseData("_response") == null? result :
				(WebResult) bundle.getResponseData("_response");
		if (tempResult.getPageObject().isYes("FlagMoreData")) {
			listView.setLoadingMoreEnabled(true);
		} else {
			listView.setLoadingMoreEnabled(false);
			listView.noMoreLoading();
		}
		showBtnSort();
	}

	/**
	 * Hook called at the start of every handleResult, for cached and fresh results alike; empty by
	 * default.
	 */
	public void handleResult(WebResult result) {
	}

	private Record getSelectRecord() {
		return (Record) bundle.getRequestData("_selectObject");
	}

	public void setSelectRecord(Record record) {
		selectRecord = record;
		bundle.setRequestData("_selectObject", selectRecord);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Identity comparison: an equal record held in a different instance is not treated as
	 * selected.
	 */
	public boolean isSelectRecord(Record record) {
		return selectRecord == record;
	}

	public void setPageIndex(int pageIndex) {
		bundle.setResponseData("_pageIndex", pageIndex);
	}

	/**
	 * Falls back to 1 when nothing was saved, as on first creation.
	 */
	public int getPageIndex() {
		Object result = bundle.getResponseData("_pageIndex");
		return result == null ? 1 : (Integer) result;
	}

	/**
	 * Saves the first visible position and the top of the first attached child, which is negative
	 * when that row is partly scrolled off; resumeSelectIndex feeds both to
	 * scrollToPositionWithOffset. Nothing is saved for an empty list.
	 */
	public void setSelectIndex() {
		if (adapter.getItemCount() == 0)
			return;
		int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
		bundle.setResponseData("_selectIndex", firstPosition);
		View child = listView.getChildAt(0);
		if (child != null) {
			bundle.setResponseData("_offsetY", child.getTop());
		}
	}

	/**
	 * Missing values fall back to position 0 with offset 0.
	 */
	public void resumeSelectIndex() {
		if (adapter.getItemCount() == 0)
			return;
		Object o = bundle.getResponseData("_selectIndex");
		int selectIndex = o != null ? ((Integer) o) : 0;
		o = bundle.getResponseData("_offsetY");
		int offsetY = o != null ? ((Integer) o) : 0;
		listView.scrollToPosition(selectIndex);// 定位
		linearLayoutManager.scrollToPositionWithOffset(selectIndex, offsetY);// 定位
	}

	@Override
	public void onStop() {
		setPageIndex(pageIndex);
		setSelectIndex();
		super.onStop();
	}

	/**
	 * With rows it replaces or appends them. With null or empty rows, a replace clears the list
	 * and an append changes nothing. The summary text is updated in every case.
	 */
	public void refreshListView(List<Record> records, boolean clearOld) {
		if (records != null && records.size() > 0) {
			if (!listView.isShown()) {
				listView.setVisibility(View.VISIBLE);
			}
			if (clearOld)
				adapter.refresh(records);
			else {
				adapter.getItemCount();
				adapter.add(records);
			}
		} else {
			if (clearOld)
				adapter.refresh(null);
		}
		setDisplayDesc();
	}

	/**
	 * True whenever the list view is not on screen.
	 */
	protected boolean canShowProgressOnLoadData() {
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
	 * INVISIBLE keeps the list's layout space. Type 1 or -1 shows the error overlay and any other
	 * value shows the empty overlay. Each overlay's button hides the overlays and starts a refresh
	 * through showHeaderView.
	 */
	protected void showListLayout(int type) {
		listView.setVisibility(View.INVISIBLE);
		if (type == 1) {

			listLayoutNull.setVisibility(View.GONE);
			listLayoutError.setVisibility(View.VISIBLE);
			listLayoutError.findViewById(R.id.list_layout_btn).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					closeListLayout();
					showHeaderView();
				}
			});
		} else if (type == -1) {
			listLayoutNull.setVisibility(View.GONE);
			listLayoutError.setVisibility(View.VISIBLE);
			listLayoutError.findViewById(R.id.list_layout_btn).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					closeListLayout();
					showHeaderView();
				}
			});
		} else {
			listLayoutError.setVisibility(View.GONE);
			listLayoutNull.setVisibility(View.VISIBLE);
			listLayoutNull.findViewById(R.id.list_layout_btn).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					closeListLayout();
					showHeaderView();
				}
			});
		}
	}

	/**
	 * Passes the total Rows and QueryTime from the cached page object plus the count of rows
	 * loaded so far; all three are 0 when nothing is cached.
	 */
	protected void setDisplayDesc() {
		Object result = bundle.getResponseData("_response");
		if (result != null) {
			WebResult webResult = ((WebResult) result);
			listView.setDisplayDesc(NumberUtils.parseToInt(webResult.getPageObject().getField("Rows")),
					adapter.getItemCount(), NumberUtils.parseToInt(webResult.getPageObject().getField("QueryTime")));
		} else {
			listView.setDisplayDesc(0, 0, 0);
		}
	}

	public void notifyDataSetChanged() {
		setDisplayDesc();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		removeTask(_mTask);
		super.onDestroy();
	}

	@Override
	public int getItemViewType(int position, Record record) {
		return 0;
	}

	/**
	 * Returns a list holding only the current sort selection, built by surroundSorts.
	 */
	public List<Record> getVSearchField() {
		List<Record> R = new ArrayList<Record>();
		surroundSorts(R);
		return R;
	}

	protected String getSortParamName() {
		return null;
	}

	/**
	 * The listener is attached and the button shown only while its parent is not yet visible, so
	 * repeated results do not re-bind it.
	 */
	protected void showBtnSort() {
		if (isShowBtnSortForList()) {
			ViewGroup viewGroup = (ViewGroup) btnSortForList.getParent();
			if (viewGroup.getVisibility() != View.VISIBLE) {
				btnSortForList.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						btnSortOnClick();
					}
				});
				btnSortForList.setVisibility(View.VISIBLE);
				viewGroup.setVisibility(View.VISIBLE);
				viewGroup.postInvalidate();
			}
		}
	}

	/**
	 * Choosing an option stores its Code and Name as v1 and v2 in the sort name's _Level record
	 * and refreshes. Clearing sets both to null and refreshes. Options come from the param list
	 * named by getSortParamName.
	 */
	protected void btnSortOnClick() {
		showPullMenuForListSearch(new PullUpMenuForListSearch.MyAdapter() {

			@Override
			public void success(int requestCode, Record record) {
				Record pRecord = getSortParamRecord().getRecord(getSortParamName() + "_Level");
				pRecord.setField("v1", record.getField("Code"));
				pRecord.setField("v2", record.getField("Name"));
				showHeaderView();
			}

			@Override
			public void clearData() {
				Record pRecord = getSortParamRecord().getRecord(getSortParamName() + "_Level");
				pRecord.setField("v1", null);
				pRecord.setField("v2", null);
				showHeaderView();
			}

			@Override
			public Record getSelectRecord() {
				Record pRecord = getSortParamRecord().getRecord(getSortParamName() + "_Level");
				return pRecord;
			}

			@Override
			public boolean compare(Record item, Record selectRecord) {
				// equals against a null v1 is false, so after clearData no option shows as
				// selected.
				return item != null && selectRecord != null && item.getFieldNotEmpty("Code").equals(selectRecord.getField("v1"));
			}

			@Override
			public List<Record> onPostExecute(Context context, WebResult result) {
				try {
					return result.getContentList();
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			public WebResult doInBackground(MyAsyncTask task, String value) {
				return App.webClient.SystemReference_GetParamList(task, getSortParamName(),"",null,null);
			}

			@Override
			public String getTitleStr() {
				return "请选择排序方式";
			}

			@Override
			public boolean showSearchBar() {
				return false;
			}
		});
	}

	/**
	 * Created lazily and kept under "sort" in the bundle's cache data. With sorting enabled, it
	 * holds one field keyed and valued by the sort name plus a _Level child record with empty v1
	 * and v2. Otherwise it stays empty, so surroundSorts adds nothing.
	 */
	public Record getSortParamRecord() {
		Record record = (Record) bundle.getCacheData("sort");
		if (record == null) {
			record = new Record();
			if (isShowBtnSortForList()) {
				record.setField(getSortParamName(), getSortParamName());
				Record pRecord = new Record();
				pRecord.setField("v1", "");
				pRecord.setField("v2", "");
				record.setRecord(getSortParamName() + "_Level", pRecord);
			}
			bundle.setCacheData("sort", record);
		}
		return record;
	}

	/**
	 * For each field of the sort record, drops any search field of that name already in R. When a
	 * matching _Level record exists, it appends a new field built from the key and its v1.
	 */
	public void surroundSorts(List<Record> R) {
		Record sorts = getSortParamRecord();
		if (sorts != null && sorts.getFieldCount() > 0 && R != null) {
			Iterator iterator = sorts.getFields().entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry e = (Map.Entry) iterator.next();
				int pos = WebParams.inTheSearchFieldPos(R, (String) e.getKey());
				if (pos >= 0) {
					R.remove(pos);
				}

				if (sorts.getRecord((String) e.getKey() + "_Level") != null) {
					R.add(WebParams.newASearchField((String) e.getKey(), (String) e.getKey(), "", sorts.getRecord((String) e.getKey() + "_Level").getField("v1"), "", "", ""));
				}
			}
		}
	}

	protected boolean isShowBtnSortForList() {
		return false;
	}
}
