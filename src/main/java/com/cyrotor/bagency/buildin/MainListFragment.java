/*
 * Base class for paged list screens. It builds an XRecyclerView with empty and error overlays
 * inside layoutRoot, and loads pages through the subclass's loadData on a MyAsyncTask. The last
 * WebResult, page index, scroll position and selected record are kept in the MyStack bundle, so a
 * recreated screen can rebuild the list from cache through handleCache. Pull-to-refresh reaches
 * onRefresh and scrolling reaches onLoadMore; both go through onLoadData, and handleResult merges
 * the result into the cached response and the adapter. A status-stats strip, a sort menu and
 * action-router menus are optional, driven by overridable hooks and bundle cache keys, while
 * child-screen results and notifications patch cached rows or the selected record in place.
 */
package com.cyrotor.bagency.buildin;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.action.ActionItem;
import com.cyrotor.bagency.action.PullUpMenuForListSearch;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.model.CommonEditFragment;
import com.cyrotor.bagency.fragment.notmix.WebBrowserFragment;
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

public abstract class MainListFragment extends MainFragment 
	implements BaseAdapter.ItemViewManager<Record, BaseViewHolder>, 
		XRecyclerView.LoadingListener {
	
	/**
	 * Alternating row backgrounds indexed by position & 1, so even rows get the first drawable and
	 * odd rows the second; for example, position 5 gives 5 & 1 = 1 and so the second drawable.
	 */
	private static final int _table_bg[] = new int[] { R.drawable.my_bg_row_item, R.drawable.my_bg_row_item_2 };
	private static final int _table_bg_selected = R.drawable.my_bg_row_item_selected;
	/**
	 * A selected row takes the selected drawable whatever its position; otherwise the parity of
	 * the position picks the stripe.
	 */
	public static final void _setTableBg(View v, int position, boolean selected) {
		if (selected) {
			v.setBackgroundResource(_table_bg_selected);
		} else {
			v.setBackgroundResource(_table_bg[position & 1]);
		}
	}
	/**
	 * Variant for views with no position: an unselected view gets the first stripe drawable.
	 */
	public static final void _setTableBg(View v, boolean selected) {
		if (selected) {
			v.setBackgroundResource(_table_bg_selected);
		} else {
			v.setBackgroundResource(_table_bg[0]);
		}
	}
	
	public static final boolean openRefreshToTop = false;

	/**
	 * Set by a tap on a status-stats item so that the next first-page load skips fetching the
	 * stats again; onLoadData clears it after one skip.
	 */
	private boolean							isNotNeedRefreshLayoutStatusStats;
	/**
	 * Created lazily in addListView, and only when getListStatusStatsMethodName is non-empty; its
	 * view tag holds the selected stats index as an Integer.
	 */
	private LinearLayout 					layoutStatusStats;
	protected FrameLayout					listLayoutMenu;
	protected LinearLayout 					listLayoutError;
	protected LinearLayout 					listLayoutNull;
	protected XRecyclerView					listView;
	
	protected BaseAdapter<Record, BaseViewHolder> adapter;
	private RecycleViewDivider recycleViewDivider;
	
	private LinearLayoutManager linearLayoutManager;
	
	/**
	 * 刚进入页面，还没开始加载数据，就无需显示加载框
	 */
	private boolean canShowProgress;
	
	/**
	 * Reference used by isSelectRecord; setSelectRecord keeps it in step with the bundle's
	 * "_selectObject", and onActivityCreated reloads it from there.
	 */
	private Record selectRecord;
	/**
	 * Last page loaded successfully; onLoadData advances it only on success, onRefresh resets it
	 * to 1, and onStop saves it to the bundle.
	 */
	protected int pageIndex;
	
	protected FrameLayout pulldownmenu;
	private View btnSortForList;

	
	
	public MainListFragment() {
		
	}
	
	public MainListFragment(MyStack.MyData bundle) {
		super(bundle);
	}
	
	
	/**
	 * Builds the list area. The inflated frame supplies the empty, error, pull-down menu and sort
	 * views, and the XRecyclerView is inserted at index 0 so those overlays sit above it. This
	 * must run before anything touches listView, adapter or linearLayoutManager; onActivityCreated
	 * calls it when ifCreateView() is true.
	 */
	public void addListView() {
		//显示状态统计的详情
		if (!MyUtils.isEmpty(getListStatusStatsMethodName())) {
			// Creating the stats strip only when it is still null stops repeated calls from adding
			// a second strip.
			if (layoutStatusStats == null) {
				layoutStatusStats = toAddLayoutStatusStats();
			}
		}
		
		FrameLayout listLayoutRoot = (FrameLayout) getLayoutInflater().inflate(R.layout.__xrecycleview, null);
		
		linearLayoutManager = new LinearLayoutManager(context);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		
		listView = new XRecyclerView(context);
		listView.setLayoutManager(linearLayoutManager);
		
		listView.setRefreshProgressStyle(22);
		listView.setLaodingMoreProgressStyle(7);
		
		// These overlay views come from the inflated frame and are shown or hidden by
		// showListLayout and closeListLayout.
		listLayoutNull = (LinearLayout) listLayoutRoot.findViewById(R.id.list_layout_null);
		listLayoutError = (LinearLayout) listLayoutRoot.findViewById(R.id.list_layout_error);
		pulldownmenu = (FrameLayout) listLayoutRoot.findViewById(R.id.pulldownmenu);
		btnSortForList = listLayoutRoot.findViewById(R.id.btn_sort_for_list);
		
		listLayoutMenu = listLayoutRoot;
		
		// The fragment receives the list's refresh and load-more callbacks; through the adapter
		// constructor it also acts as the ItemViewManager that builds row views.
		listView.setLoadingListener(this);
		
		// The adapter starts with no data; handleResult or handleCache fills it.
		adapter = new BaseAdapter<Record, BaseViewHolder>(context, null, this);
		// Load-more stays off until a result's page object has "FlagMoreData" set, which
		// handleResult checks.
		listView.setLoadingMoreEnabled(false);
		listView.setAdapter(adapter);
		
		listLayoutRoot.addView(listView, 0, ResourceUtils.LayoutParams.newFrameLayout_MM());
		
		// Height 0 with weight 1 lets the list take whatever vertical space is left in layoutRoot
		// after its other children.
		LinearLayout.LayoutParams params = ResourceUtils.LayoutParams.newLinearLayout(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
		layoutRoot.addView(listLayoutRoot, params);
	}
	
	/**
	 * 是否显示排序控制按钮
	 */
	protected boolean isShowBtnSortForList() {
		return false;
	}
	/**
	 * The sort button's parent is revealed and the click listener attached only while that parent
	 * is not yet visible, so repeated calls from handleResult do nothing after the first. This
	 * needs addListView to have run so that btnSortForList exists.
	 */
	protected void showBtnSort() {
		if (isShowBtnSortForList()) {
			ViewGroup ngParent = (ViewGroup) btnSortForList.getParent();
			if (ngParent.getVisibility() != View.VISIBLE) {
				//重新添加事件
				btnSortForList.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						btnSortOnClick();
					}
				});
				btnSortForList.setVisibility(View.VISIBLE);
				//显示View
				ngParent.setVisibility(View.VISIBLE);
				ngParent.postInvalidate();
			}
		}
	}
	
	/**
	 * 排序参数名称
	 */
	protected String getSortParamName() {
		return null;
	}
	
	/**
	 * 获取缓存的查询条件记录，没有时新建
	 */
	@Override
	public Record getSearchRecord() {
		// Search criteria live in the bundle's cache under "menus". When none are found, a new
		// record with an empty "menusMap" child is created and stored, so later calls return the
		// same instance.
		Record searchRecord = (Record) bundle.getCacheData("menus");
		if (MyUtils.isEmpty(searchRecord)) {
			searchRecord = new Record();
			searchRecord.setRecord("menusMap", new Record());
			bundle.setCacheData("menus", searchRecord);
		} 
		return searchRecord;
	}
	
	/**
	 * Opens the sort pull-up menu. The options are the server parameter list named by
	 * getSortParamName, and the current choice is the cached sort record. Picking or clearing an
	 * option writes "v1" and "v2" into that record and then calls showHeaderView to reload the
	 * list.
	 */
	protected void btnSortOnClick() {
		PullUpMenuForListSearch.MyAdapter adapter = new PullUpMenuForListSearch.MyAdapter() {
			
			@Override
			public WebResult doInBackground(MyAsyncTask mTask, String searchText) {
				// The search text is ignored because showSearchBar returns false; the options
				// depend only on the sort parameter name.
				return App.webClient.SystemReference_GetParamList(mTask, getSortParamName(), "", null, null);
			}
			
			@Override
			public List<Record> onPostExecute(Context context, WebResult result) {
				// Any exception while reading the content list yields null instead of propagating.
				try {
					return result.getContentList();
				} catch (Exception e) {
					return null;
				}
			}
			
			@Override
			public String getTitleStr() {
				return "请选择排序方式";
			}
			
			@Override
			public boolean showSearchBar() {
				return false;
			}
			
			@Override
			public void success(int index, Record item) {
				// This is the cached sort record, so the writes stay in the bundle and
				// surroundSorts reads them later; "v1" takes the option's "Code" and "v2" its
				// "Name".
				Record orderParam = getSortParamRecord();
				
				orderParam.setField("v1", item.getField("Code"));
				orderParam.setField("v2", item.getField("Name"));
				
				//更新列表(清除原来的，添加新的)，更新到菜单中
				if (item != null) {
					// The chosen sort is copied into the entry of the search record's "_Fields"
					// list whose "fd1" matches the sort record's "fd1"; the loop stops at the
					// first match.
					Record searchRecord = getSearchRecord();
					List<Record> searchFields = searchRecord.getRecords("_Fields");
					if (!MyUtils.isEmpty(searchFields)) {
						
						String orderParamName = orderParam.getFieldNotEmpty("fd1");
						int fieldCount = searchFields.size();
						Record searchField;
						for (int i = 0; i < fieldCount; i++) {
							searchField = searchFields.get(i);
							if (orderParamName.equals(searchField.getField("fd1"))) {
								searchField.setField("v1", orderParam.getField("v1"));
								searchField.setField("v2", orderParam.getField("v2"));
								break;
							}
						}
					}
				}
				//刷新列表
				showHeaderView();
			}
			
			@Override
			public Record getSelectRecord() {
				return getSortParamRecord();
			}
			
			@Override
			public boolean compare(Record item, Record selectItem) {
				if (item == null || selectItem == null) {
					return false;
				}
				return item.getFieldNotEmpty("Code").equals(selectItem.getField("v1"));
			}
			
			@Override
			public void clearData() {
				// Both values are cleared; surroundSorts adds a sort condition only when "v1" is
				// not empty.
				Record item = getSortParamRecord();
				item.setField("v1", null);
				item.setField("v2", null);
				showHeaderView();
			}
		};
		showPullMenuForListSearch(adapter);
	}
	
	@Override
	public Record getSortParamRecord() {
		// The sort record is created once per bundle and cached under "sort". When the sort button
		// is enabled, the record names the sort parameter in "fd1" and starts with empty "v1" and
		// "v2". Otherwise it stays fieldless, and surroundSorts returns early because its field
		// count is 0.
		Record orderParam = (Record) bundle.getCacheData("sort");
		if (orderParam == null) {
			orderParam = new Record();
			if (isShowBtnSortForList()) {
				orderParam.setField(getSortParamName(), getSortParamName());
				orderParam.setField("fd1", getSortParamName());
				orderParam.setField("v1", "");
				orderParam.setField("v2", "");
			}
			bundle.setCacheData("sort", orderParam);
		}
		return orderParam;
	}
	
	/**
	 * 添加页面分隔线
	 */
	protected void addItemDecoration(int size, int color) {
		// Removing the old divider first keeps at most one divider installed however often this is
		// called.
		removeItemDecoration();
		recycleViewDivider = new RecycleViewDivider(context, LinearLayoutManager.HORIZONTAL, size, color);
		listView.addItemDecoration(recycleViewDivider);
	}
	
	/**
	 * 移除页面分隔线
	 */
	protected void removeItemDecoration() {
		if (null != recycleViewDivider) {
			listView.removeItemDecoration(recycleViewDivider);
			recycleViewDivider = null;
		}
	}
	
	
	/**
	 *  显示列表的状态统计
	 */
	protected void showListStatusStats(boolean show) {
		// The hidden flag is stored in the cache as the string "1" or "0", so it lasts as long as
		// the bundle; the strip is redrawn at once from the cached stats.
		if (show) {
			bundle.setCacheData("_ListStatusStatsHidden", "0");
		} else {
			bundle.setCacheData("_ListStatusStatsHidden", "1");
		}
		refreshLayoutStatusStats(layoutStatusStats, 
				(List<Record>) bundle.getCacheData("_ListStatusStats"), false);
	}
	private boolean isForceHiddenListStatusStats() {
		// Only the exact string "1" hides the strip; a missing value counts as shown.
		return "1".equals((String) bundle.getCacheData("_ListStatusStatsHidden"));
	}
	private MyAsyncTask taskForStatusStats;
	/**
	 * Fetches the stats in the background and caches the list under "_ListStatusStats". Any
	 * earlier stats task is passed to removeTask before the new one starts. Nothing happens when
	 * no method name is set or the strip is force-hidden.
	 */
	protected void getListStatusStats(final boolean forAll) {
		if (MyUtils.isEmpty(getListStatusStatsMethodName())) {
			return;
		}
		//强制不刷新
		if (isForceHiddenListStatusStats()) {
			return;
		}
		
		removeTask(taskForStatusStats);
		taskForStatusStats = new MyAsyncTask(context) {

			@Override
			public WebResult doInBackground(Void... args) {
				List<Record> searchFieldList = getListStatusStatsVSearchField();
				// Criteria come from getListStatusStatsVSearchField, which by default calls
				// getVSearchField(true) and so leaves out the stats selection itself.
				return App.webClient.GetListStatusStats(this, getListStatusStatsMethodName(), WebParams.newVSearchFields(searchFieldList), getVFlagMenu());
			}
			
			@Override
			public void onPostExecute(WebResult result) {
				// On failure the previous cached stats stay and the strip is not redrawn.
				if (result.isSuccess()) {
					bundle.setCacheData("_ListStatusStats", result.getContentList());
					refreshLayoutStatusStats(layoutStatusStats, 
							(List<Record>) bundle.getCacheData("_ListStatusStats"), forAll);
				}
			}
		};
		taskForStatusStats.execute();
	}
	
	/**
	 * 默认为全部查询条件
	 * <br>此查询条件用于获取列表状态统计
	 */
	public List<Record> getListStatusStatsVSearchField() {
		// getVSearchField(true) returns an empty list in this class, so the stats get criteria
		// only when a subclass overrides one of these methods.
		return getVSearchField(true);
	} 
	
	@Override
	public int getItemViewType(int position, Record item) {
		return 0;
	}
	
	@Override
	protected void refreshLayoutStatusStats(LinearLayout layoutStatusStats, 
			List<Record> listStatusStats, boolean forAll) {
		
		// Nothing is drawn when stats are disabled. When the strip is force-hidden, its parent
		// view is set to GONE rather than the strip itself.
		if (MyUtils.isEmpty(getListStatusStatsMethodName())) {
			return;
		}
		//强制不刷新
		if (isForceHiddenListStatusStats()) {
			((ViewGroup) layoutStatusStats.getParent()).setVisibility(View.GONE);
			return;
		}
		super.refreshLayoutStatusStats(layoutStatusStats, listStatusStats, forAll);
	}
	
	@Override
	protected void onLayoutStatusStatsClick(int pos, Record item) {
		// A tap on a stats item reloads the list with the new filter, but the flag stops that
		// reload from fetching the stats again.
		isNotNeedRefreshLayoutStatusStats = true;
		showHeaderView();
	} 
	
	/**
	 * Maps the strip's Integer tag to a cached stats record. It returns null when stats are
	 * disabled, hidden or empty, or when the index is out of range; for example, tag -1, the
	 * default set in handleCache, gives null.
	 */
	protected Record getListStatusStatsSelectRecord() {
		if (MyUtils.isEmpty(getListStatusStatsMethodName())) {
			return null;
		}
		//强制不刷新
		if (isForceHiddenListStatusStats()) {
			return null;
		}
		List<Record> listStatusStats = (List<Record>) bundle.getCacheData("_ListStatusStats");
		if (MyUtils.isEmpty(listStatusStats)) {
			return null;
		}
		Record selectRecord = null;
		Integer pos = (Integer) layoutStatusStats.getTag();
		if (pos >= 0 && pos < listStatusStats.size()) {
			selectRecord = listStatusStats.get(pos);
		}
		return selectRecord;
	}
	
	/**
	 * 默认获取列表状态统计方法接口的名称 <br>
	 * 如果为空，则不显示状态统计
	 */
	protected String getListStatusStatsMethodName() {
		// A null or empty name turns off every status-stats feature in this class.
		return null;
	}
	
	/**
	 * Order matters here: views are built in onActivityCreated(), the selection and page index are
	 * read back from the bundle, and only then does handleCache refill the adapter and restore the
	 * scroll position.
	 */
	@Override
	public void onActivityCreated(int requestCode, HashMap<String, Object> bundle) {
		super.onActivityCreated(requestCode, bundle);
		onActivityCreated();
		
		this.selectRecord = getSelectRecord();
		this.pageIndex = getPageIndex();
		
		handleCache();
	}
	
	/**
	 * 在此方法内完成对组件的加载等操作
	 */
	protected void onActivityCreated() {
		// Subclasses that add other views override this and usually call it through super so the
		// list is still added.
		if (ifCreateView()) {
			addListView();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			HashMap<String, Object> bundle) {
		// Result code 999 carries an action payload. With no contentRecord, "ActionType" picks the
		// path: "Update" or "1" patches the selected record, and "New" or "0" inserts at the top.
		// Otherwise the "Notification" is compared with contentRecord's "NotiActionNew" and
		// "NotiActionEdit". Each path reloads the selected record when the content list or the
		// adapter is missing, and refreshes the stats afterwards.
		if (resultCode == 999) {
			String action = (String) bundle.get("Action");
			String notification = (String) bundle.get("Notification");
			List<Object> content = (List<Object>) bundle.get("content");
			
			String actionType = (String) bundle.get("ActionType");
			if (contentRecord == null) {
				if ("Update".equals(actionType) || "1".equals(actionType)) {
					if (MyUtils.isEmpty(content) || adapter == null) {
						onLoadAData(getSelectRecord());
					} else {
						Record data = (Record) content.get(0);
						Record currentSelectRecord = getSelectRecord();
						if (currentSelectRecord != null && data != null) {
							// Fields are replaced in place so the same Record instance remains
							// both the adapter row and the reference isSelectRecord compares
							// against.
							currentSelectRecord.replaceFields(data.getFields());
							notifyDataSetChanged();
						} else {
							onLoadAData(getSelectRecord());
						}
					}
					//获取状态统计
					getListStatusStats(false);
				} else if ("New".equals(actionType) || "0".equals(actionType)) {
					if (MyUtils.isEmpty(content) || adapter == null) {
						onLoadAData(getSelectRecord());
					} else {
						Record data = (Record) content.get(0);
						if (data != null) {
							// A new row goes to the top, or is added plainly when the adapter is
							// empty, and becomes the selected record.
							if (adapter.getItemCount() > 0) {
								adapter.add(0, data);
							} else {
								adapter.add(data);
							}
							setSelectRecord(data);
							notifyDataSetChanged();
						} else {
							onLoadAData(getSelectRecord());
						}
					}
					//获取状态统计
					getListStatusStats(false);
				}
			} else {
				if (contentRecord.getFieldNotEmpty("NotiActionNew").equals(notification)) {
					if (MyUtils.isEmpty(content) || adapter == null) {
						onLoadAData(getSelectRecord());
					} else {
						Record data = (Record) content.get(0);
						//添加一条新数据
						if (data != null) {
							if (adapter.getItemCount() > 0) {
								adapter.add(0, data);
							} else {
								adapter.add(data);
							}
							setSelectRecord(data);
							notifyDataSetChanged();
						} else {
							onLoadAData(getSelectRecord());
						}
					}
					//获取状态统计
					getListStatusStats(false);
				} else if (contentRecord.getFieldNotEmpty("NotiActionEdit").equals(notification)) {
					if (MyUtils.isEmpty(content) || adapter == null) {
						onLoadAData(getSelectRecord());
					} else {
						Record data = (Record) content.get(0);
						Record currentSelectRecord = getSelectRecord();
						if (currentSelectRecord != null && data != null) {
							currentSelectRecord.replaceFields(data.getFields());
							notifyDataSetChanged();
						} else {
							onLoadAData(getSelectRecord());
						}
					}
					//获取状态统计
					getListStatusStats(false);
				}
			}
		} else if (resultCode == 1) {
			// Request code 1003 inserts the returned "_ItemData" at the top and selects it. Codes
			// 1001 and 1002 copy the returned fields into the selected record; 1001 is the code
			// passed when toHandleActionRouter opens WebBrowserFragment.
			if (requestCode == 1003) {
				if (adapter != null) {
					Object record = bundle.get("_ItemData");
					if (record != null) {
						if (adapter.getItemCount() > 0) {
							adapter.add(0, (Record) record);
						} else {
							adapter.add((Record) record);
						}
						setSelectRecord((Record) record);
					}
					notifyDataSetChanged();
				}
				//获取状态统计
				getListStatusStats(false);
			} else if (requestCode == 1002 || requestCode == 1001) {
				Record data = (Record) bundle.get("_ItemData");
				Record currentSelectRecord = getSelectRecord();
				if (data != null && currentSelectRecord != null) {
					currentSelectRecord.replaceFields(data.getFields());
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				//获取状态统计
				getListStatusStats(false);
			} else if (requestCode == 999) {
				adapter.notifyDataSetChanged();
			} else {
				super.onActivityResult(requestCode, resultCode, bundle);
			}
		} else if (resultCode == 100) {
			//强制更新
			onLoadAData(getSelectRecord());
		} else if (resultCode == 200) {
			// Result code 200 only reloads the list through showHeaderView, without refreshing the
			// stats directly.
			showHeaderView();
		} else {
			super.onActivityResult(requestCode, resultCode, bundle);
		}
	}
	
	/**
	 * 获取页面更新条件的查询条件vFlagMenu
	 */
	public String getVFlagMenu() {
		// The default "0" is sent with every stats request; subclasses override it to change the
		// flag.
		return "0";
	}
	
	/**
	 * 获取页面查询条件集合
	 */
	protected List<Record> getVSearchField() {
		return getVSearchField(false);
	}
	/**
	 * 获取页面查询条件集合
	 */
	public List<Record> getVSearchField(boolean forStatusStats) {
		// A new list is built on every call. For normal loads it adds the selected record's
		// criteria once after onLoadAData sets isOnLoadAData. It also adds a condition from the
		// selected stats item when that item has an "fd1".
		List<Record> searchFields = new ArrayList<Record>();
		
		if (!forStatusStats) {
			if (isOnLoadAData) {
				// Clearing the flag here confines the single-record criteria to the request
				// started by onLoadAData; later page loads do not include them.
				isOnLoadAData = false;
				
				Record currentSelectRecord = getSelectRecord();
				if (currentSelectRecord != null) {
					addToSearchField(searchFields, currentSelectRecord);
				}
			}
			
			//获取列表状态统计中的查询条件
			Record listStateSearchField = getListStatusStatsSelectRecord();
			if (listStateSearchField != null) {
				if (!listStateSearchField.isEmpty("fd1")) {
					searchFields.add(WebParams.newASearchField(listStateSearchField.getField("fd1"), listStateSearchField.getField("fd1"),
							"", listStateSearchField.getField("v1"), listStateSearchField.getField("sdt"), 
							listStateSearchField.getField("op"), ""));
				}
				
			}
		}
		
		return searchFields;
	}
	
	/**
	 * 子类可选择实现
	 */
	public void addToSearchField(List<Record> searchFields, Record record) {
		
	}
	
	/**
	 * Returns true when any router's "RightField" names a field that the record marks yes; the
	 * item must carry an "ActionRouters" list.
	 */
	public boolean hasRightInActionRouters(Record item, Record record) {
		List<Record> actionRouters = item.getRecords("ActionRouters");
		int itemCount = actionRouters.size();
		for (int j = 0; j < itemCount; j++) {
			Record actionItem = actionRouters.get(j);
			if (record.isYes(actionItem.getField("RightField"))) {
				return true;
			}
		}
		return false;
	}
	public void toHandleActionRouters(Record item, Record record) {
		// Only routers the record permits become menu entries. The action id is the router's index
		// in the full list, so ids can have gaps; for example, if only routers 0 and 2 are
		// allowed, the ids are 0 and 2.
		List<ActionItem> actionItems = new ArrayList<ActionItem>();
		List<Record> actionRouters = item.getRecords("ActionRouters");
		int itemCount = actionRouters.size();
		for (int j = 0; j < itemCount; j++) {
			Record actionItem = actionRouters.get(j);
			if (record.isYes(actionItem.getField("RightField"))) {
				actionItems.add(
					new ActionItem()
					.setActionId(j)
					.setTitle(actionItem.getField("Text"))
					.setThumbUrl(actionItem.getField("ImgUrl"))
					.setActionRouter(actionItem)
					.setTag(record)
				);
			}
		}
		
		showPullMenuForGrid(item.getField("ActionTitle"), 
				actionItems, new ActionItem.OnActionItemClickListener() {
					@Override
					public void onItemClick(ActionItem item) {
						final Record context = (Record) item.getTag();
						final Record actionItem = item.getActionRouter();
						// Routers flagged "FlagAlert" first show a dialog with their "AlertTitle"
						// and run only on confirmation; the target record travels in the
						// ActionItem's tag.
						if (actionItem.isYes("FlagAlert")) {
							DialogUtils.showDialog(MainListFragment.this.context, "提示", actionItem.getField("AlertTitle"), new DialogUtils.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									toHandleActionRouter(actionItem, context);
								}
							}, null);
						} else {
							toHandleActionRouter(actionItem, context);
						}
					}
				});
	}
	/**
	 * Dispatches on "NavToNewPage". "7" opens the record's value for "RefFieldName" in
	 * WebBrowserFragment with request code 1001. "0" posts the action to the server in the
	 * background. Any other value opens CommonEditFragment with the action, its type and the
	 * referenced field.
	 */
	public void toHandleActionRouter(final Record actionItem, final Record record) {
		//采取什么方式访问
		if ("7".equals(actionItem.getField("NavToNewPage"))) {
			//外部访问路径
			Record newRecord = WebBrowserFragment.newDataRecord("", record.getField(actionItem.getField("RefFieldName")), null);
			MyStack.MyData bundle = WebBrowserFragment.newInstance(getFragment(), 1001, newRecord);
			getFragment().toFragment(WebBrowserFragment.class, bundle);
		} else if ("0".equals(actionItem.getField("NavToNewPage"))) {
			//异步登记到服务器
			MyAsyncTask mAsyncTask = new MyAsyncTask(context) {
				@Override
				public WebResult doInBackground(Void... voids) {
					Record items = new Record();
					items.setField("vActionType", actionItem.getField("ActionType"));
					String RefFieldName = actionItem.getFieldNotEmpty("RefFieldName");
					// A comma-separated "RefFieldName" sends each named field as "v" plus the
					// name, skipping empty names; for example, "Id,Code" yields "vId" and "vCode".
					// A single name sends one such field.
					if (RefFieldName.length() > 0 && RefFieldName.indexOf(",") >= 0) {
						String[] RefFieldNames = RefFieldName.split(",");
						for (int i = 0; i < RefFieldNames.length; i++) {
							if (RefFieldNames[i] != null && RefFieldNames[i].length() > 0) {
								items.setField("v" + RefFieldNames[i], record.getField(RefFieldNames[i]));
							}
						}
					} else {
						items.setField("v" + RefFieldName, record.getField(RefFieldName));
					}
					return App.webClient.ExampleModel(this, actionItem.getField("Action"), items);
				}
				
				@Override
				public void onPostExecute(WebResult result) {
					if (result.isSuccess()) {
						// The result is repacked under the keys that onActivityResult reads
						// ("Action", "Notification", "content"); content prefers the string form,
						// then the record, then the list.
						HashMap<String, Object> bundle = new HashMap<String, Object>();
						bundle.put("Action", result.getResult().getField("Action"));
						bundle.put("Notification", result.getResult().getField("Notification"));
						if (result.getContentStr() != null) {
							bundle.put("content", result.getContentStr());
						} else {
							if (result.getContent() != null) {
								bundle.put("content", result.getContent());
							} else if (result.getContentList() != null) {
								bundle.put("content", result.getContentList());
							}
						}
						// The notification goes to this fragment first, its overlays and adapter
						// are refreshed, and then it is handed to traversalAllCallback.
						traversalCallback(MainListFragment.this, result.getResult().getField("Notification"), bundle);
						notifyDataSetChanged();
						traversalAllCallback(result.getResult().getField("Notification"), bundle);
					} else {
						result.handleException(context);
					}
				}
			};
			mAsyncTask.setProgressDialog("正在" + actionItem.getFieldNotEmpty("Text") + "中...");
			mAsyncTask.execute();
		} else {
			MyStack.MyData bundle = CommonEditFragment.newInstance(getFragment(), 
        			actionItem.getField("Action"), 
        			actionItem.getField("ActionType"), 
        			actionItem.getField("RefFieldName"),
        			record.getField(actionItem.getField("RefFieldName")));
			toFragment(CommonEditFragment.class, bundle);
		}
	}
	
	/**
	 * After the base class handles a callback, the overlays, row count and adapter are refreshed.
	 */
	@Override
	protected void onCallbackSuccess() {
		super.onCallbackSuccess();
		
		notifyDataSetChanged();
	}
	
	/**
	 *  从返回的bundle中拿出数据，做本地缓存
	 */
	@Override
	protected boolean handleNotiActionNew(Context context, MyStack.NotiActionType newActionType, MyStack.MyData bundle, HashMap<String, Object> data) {
		// Puts the new record at the top of the cached response's "Rows", creating that list when
		// it is missing, so a later handleCache shows it. Returns false when there is no cache,
		// the content is not a list, or its first element is missing or null.
		WebResult response = (WebResult) this.bundle.getResponseData("_response");
		if (response == null) {
			return false;
		}
		
		if ((data.get("content") instanceof List)) {
			List<Object> list = (List<Object>) data.get("content");
			if (list.size() == 0 || list.get(0) == null) {
				return false;
			}
			
			List<Record> products = response.getContent().getRecords("Rows");
			if (products == null) {
				products = new ArrayList<Record>();
				response.getContent().setRecords("Rows", products);
				products.add((Record) list.get(0));
			} else {
				products.add(0, (Record) list.get(0));
			}
		} else {
			return false;
		}
		return true;
	}
	
	/**
	 *  从返回的bundle中拿出数据，做本地缓存
	 *  注意：
	 *  	需要重写getNotiAction_PrimaryFieldName()
	 */
	@Override
	protected boolean handleNotiActionEdit(Context context, MyStack.NotiActionType newActionType, MyStack.MyData bundle, HashMap<String, Object> data) {
		// Finds the cached row whose primary field equals the new record's value and replaces its
		// contents. Returns false when the field name or key is empty, the cache has no content
		// list, or no row matches.
		WebResult response = (WebResult) this.bundle.getResponseData("_response");
		if (response == null) {
			return false;
		}
		
		if ((data.get("content") instanceof List)) {
			List<Object> list = (List<Object>) data.get("content");
			if (list.size() == 0 || list.get(0) == null) {
				return false;
			}
			
			Record product = (Record) list.get(0);

			String primaryFieldName = getNotiAction_PrimaryFieldName();
			if (primaryFieldName == null || primaryFieldName.length() == 0) {
				return false;
			}
			String primaryKey = product.getFieldNotEmpty(primaryFieldName);

			List<Record> products = response.getContentList();
			if (products == null || primaryKey.length() == 0) {
				return false;
			}
			int size = products.size();
			for (int i = 0; i < size; i++) {
				if (primaryKey.equals(products.get(i).getField(primaryFieldName))) {
					products.get(i).replaceAll(product);
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}
	
	/**
	 *  从返回的bundle中拿出数据，做本地缓存
	 *  注意：
	 *  	需要重写getNotiAction_PrimaryFieldName()
	 */
	@Override
	protected boolean handleNotiActionDel(Context context, MyStack.NotiActionType newActionType, MyStack.MyData bundle, HashMap<String, Object> data) {
		// The deletion content is the primary key string; the first cached row with that key is
		// removed and true is returned.
		WebResult response = (WebResult) this.bundle.getResponseData("_response");
		if (response == null) {
			return false;
		}
		
		if ((data.get("content") instanceof String)) {
			//删除的关键字
			String primaryKey = (String) data.get("content");
			
			String primaryFieldName = getNotiAction_PrimaryFieldName();
			List<Record> products = response.getContentList();
			if (products == null || primaryKey == null || primaryKey.length() == 0
					|| primaryFieldName.length() == 0) {
				return false;
			}
			int size = products.size();
			for (int i = 0; i < size; i++) {
				if (primaryKey.equals(products.get(i).getField(primaryFieldName))) {
					products.remove(i);
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}
	
	@Override
	public boolean isList() {
		return true;
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	protected void titleOnClick() {
		// A single tap on the title scrolls to the top only while the list is on screen.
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
	 * Ends any pending refresh or load-more, closes the overlays and makes the list visible. It
	 * then scrolls to the top when there are rows and calls moveToRefresh, so the pull-down
	 * refresh starts from the top.
	 */
	protected void showHeaderView(boolean toast) {
		listView.loadMoreComplete();
		listView.refreshComplateSuddenly();
		closeListLayout();
		
		if (toast) {
			DialogUtils.showToast(context, "正在刷新数据！");
		}
		
        //如果listView没有显示（有可能被closeListLayout()给隐藏了），那就把它显示出来
        if (listView.isShown() == false) {
            listView.setVisibility(View.VISIBLE);
        }
        //listView可以显示时，进行悄悄的下拉刷新
        if (listView.getVisibility() == View.VISIBLE) {
            if (adapter.getItemCount() > 0) {
                listView.scrollToPosition(0);
            }
            listView.moveToRefresh();
        }
	}
	
	@Override
	public void onRefresh() {
		// A refresh restarts at page 1; onLoadData sets pageIndex again only when the request
		// succeeds.
		this.pageIndex = 1;
		onLoadData(this.pageIndex, true);
		
		// Once this is cleared, canShowProgressOnLoadData returns true only while the list is not
		// shown.
		canShowProgress = false;
	}
	
	@Override
	public void onLoadMore() {
		// Load-more asks for pageIndex + 1 only when canStartTask allows it. pageIndex advances
		// only after success; for example, with page 3 loaded it requests 4, and pageIndex stays 3
		// if that request fails.
		if (canStartTask(_mTask)) {
			onLoadData(this.pageIndex + 1, false);
		} 
	}
	
	/**
	 * 请注意：<br>
	 * 所有的加载数据方法执行完毕后，必须执行此方法<br>
	 * 刷新完成：listView.refreshComplete();<br>
	 * 加载完成：listView.loadMoreComplete();
	 */
	public void onLoadCompleted() {
		listView.refreshComplete();
		listView.loadMoreComplete();
	}
	
	/**
	 * Reloads only the selected record: loadData runs for page 1 while isOnLoadAData makes
	 * getVSearchField add that record's criteria. An empty result removes the record from the
	 * adapter. Exactly one row copies its fields into the record in place. More rows leave
	 * everything unchanged.
	 */
	public void onLoadAData(final Record selectRecord) {
		//刷新selectRecord下的所有属性值
		removeTask(_mTask);
		_mTask = new MyAsyncTask(context) {
			@Override
			public WebResult doInBackground(Void... voids) {
				isOnLoadAData = true;
				return loadData(this, 1 /*pageIndex*/, false);
			}

			@Override
			public void onPostExecute(WebResult result) {
				if (result.isSuccess()) {
					List<Record> contentList = result.getContentList();
					// Rows may arrive either as the content list or under "Rows" in the content
					// record, so both shapes are checked.
					if (contentList == null) {
						if (result.getContent() != null) {
							contentList = result.getContent().getRecords("Rows");
						}
					}
					if (MyUtils.isEmpty(contentList)) {
						adapter.remove(selectRecord);
					} else if (contentList.size() == 1) {
						if (selectRecord != null) {
							selectRecord.replaceFields(contentList.get(0).getFields());
						}
						adapter.notifyDataSetChanged();
					}
				} else {
					result.handleException(context);
				}
			}
		};
		_mTask.setProgressDialog("正在刷新中...");
		_mTask.execute();
		
		//获取状态统计
		getListStatusStats(false);
	}
	
	/**
	 * Set on the background thread in onLoadAData and cleared by getVSearchField when it is read.
	 */
	private boolean isOnLoadAData;
	protected MyAsyncTask _mTask;
	/**
	 * Shared loader for refresh and load-more; the previous _mTask is passed to removeTask before
	 * the new task is created and started.
	 */
	private void onLoadData(final int pageIndex, final boolean isRefresh) {
		removeTask(_mTask);
		_mTask = new MyAsyncTask(context) {
			@Override
			public WebResult doInBackground(Void... voids) {
				return loadData(this, pageIndex, isRefresh);
			}

			@Override
			public void onPostExecute(WebResult result) {
				//刷新数据完毕
				onLoadCompleted();
				if (result.isSuccess()) {
					MainListFragment.this.pageIndex = pageIndex;
					handleResult(false, isRefresh, result);
				} else {
					result.handleException(context);
		        	// A failed refresh clears the rows and shows the error overlay; a failed
		        	// load-more keeps the rows already loaded.
		        	if (isRefresh) {
		        		clearListView();
		        		showListLayout(-1);
		        	}
				}
			}
			@Override
			public void onProgressDialogDismiss() {
			}
			@Override
			public void cancel() {
				// Cancelling also ends the refresh and load-more states, just as completion does.
				super.cancel();
				onLoadCompleted();
			}
		};
		
		canShowProgressOnLoadData();
		_mTask.execute();
		
		// Stats are refreshed only with first-page loads, and skipped once after a tap on a stats
		// item.
		if (pageIndex == 1) {
			if (isNotNeedRefreshLayoutStatusStats) {
				isNotNeedRefreshLayoutStatusStats = false;
			} else {
				//获取状态统计
				getListStatusStats(false);
			}
		}
	}
	
	protected boolean canShowProgressOnLoadData() {
		/**
		 * 1、在刷新和自动加载中不显示
		 * 2、当listview进行悄悄地加载时，不显示，其他情况都显示
		 */
		return canShowProgress || listView.isShown() == false;
	}
	
	/**
	 * Rebuilds the list from the cached "_response" as if it were a refresh, then restores the
	 * scroll position. If the stats strip has no children yet, its selected index is restored from
	 * "_ListStatusStatsSelectPos", with -1 when that is absent, and the strip is redrawn from the
	 * cached stats.
	 */
	public void handleCache() {
		if (hasData()) {
			handleResult(true, true, (WebResult) bundle.getResponseData("_response"));
			resumeSelectIndex();
		}
		if (this.layoutStatusStats != null && this.layoutStatusStats.getChildCount() == 0) {
			String layoutStatusStatPos = (String) bundle.getCacheData("_ListStatusStatsSelectPos");
			this.layoutStatusStats.setTag(NumberUtils.parseToInt(layoutStatusStatPos, -1));
			
			refreshLayoutStatusStats(this.layoutStatusStats, 
					(List<Record>) bundle.getCacheData("_ListStatusStats"), false);
		}
	}
	
	/**
	 * The presence of the cached "_response" is the only test for whether earlier data can be
	 * replayed.
	 */
	public boolean hasData() {
		return bundle.getResponseData("_response") != null;
	}
	
	public void handleResult(WebResult result) {
		
	}
	/**
	 * Merges a result into the cache. A refresh, or any load with nothing cached yet, replaces
	 * "_response" and the adapter contents. A load-more appends the rows and copies only the new
	 * page object into the cached response. contentRecord is taken from the first result that
	 * arrives while it is null.
	 */
	public void handleResult(boolean isCache, boolean isRefresh, WebResult result) {
		if (contentRecord == null) {
			contentRecord = result.getContent();
		}
		handleResult(result);
		
		// Results whose rows sit under "Rows" in the content record get a "content" list as well,
		// so getContentList works for both shapes.
		if (result.getContentList() == null && result.getContent() != null) {
			result.getResult().setRecords("content", result.getContent().getRecords("Rows"));
		}
		
		List<Record> productList = result.getContentList();
		/**
		 * 加载更多Item，且有上一次数据
		 */
		WebResult resultCache = null;
		if ((!isRefresh && (bundle.getResponseData("_response") != null))) {
			//更新上一次的数据
			resultCache = (WebResult) bundle.getResponseData("_response");
			resultCache.setPageObject(result.getPageObject());
			
			//处理数据
			refreshListView(productList, false);
		} else {
			//保存上一次的数据
			bundle.setResponseData("_response", result);
			resultCache = result;
			
			//处理数据
			refreshListView(productList, true);
			if (MyUtils.isEmpty(productList)) {
				showListLayout(0);
			}
		}
		
		// The cached page object decides paging: with "FlagMoreData" set, load-more is enabled;
		// otherwise it is disabled and the footer is told there is no more data.
		if (resultCache.getPageObject().isYes("FlagMoreData")) {
			listView.setLoadingMoreEnabled(true);
		} else {
			listView.setLoadingMoreEnabled(false);
			listView.noMoreLoading();
		}
		adapter.notifyDataSetChanged();
		
		showBtnSort();
	}
	
	public void loadSelectData() {
		
	}
	
	
	/**
	 * Called on the task's background thread; pageIndex starts at 1 and isRefresh is true for
	 * pull-to-refresh loads.
	 */
	protected abstract WebResult loadData(MyAsyncTask mTask, int pageIndex, boolean isRefresh);
	
	protected Record getSelectRecord() {
		return (Record) bundle.getRequestData("_selectObject");
	}
	/**
	 * The selection is stored both in the field and under the bundle's "_selectObject", so
	 * onActivityCreated can restore it.
	 */
	public void setSelectRecord(Record selectRecord) {
		this.selectRecord = selectRecord;
		bundle.setRequestData("_selectObject", selectRecord);
		adapter.notifyDataSetChanged();
	}
	/**
	 * Compares references, so a copy with equal fields is not treated as selected.
	 */
	public boolean isSelectRecord(Record item) {
		//内存对同具有唯一性
		return this.selectRecord == item;
	}
	public void setPageIndex(int pageIndex) {
		bundle.setResponseData("_pageIndex", pageIndex);
	}
	/**
	 * Returns 1 when onStop has not saved a page index yet.
	 */
	public int getPageIndex() {
		Object pageIndexObj = bundle.getResponseData("_pageIndex");
		if (pageIndexObj == null) {
			return 1;
		}
		return (Integer) pageIndexObj;
	}
	/**
	 * 在bundle对象中添加selectIndex属性
	 */
	public void setSelectIndex() {
		// Saves the first visible position and the top offset of the first child so that
		// resumeSelectIndex can restore the exact scroll; for example, position 12 with its top at
		// -40 px. Nothing is saved for an empty list.
		if (adapter.getItemCount() == 0) {
			return;
		}
		int selectIndex = linearLayoutManager.findFirstVisibleItemPosition();
		bundle.setResponseData("_selectIndex", selectIndex);

		View v = listView.getChildAt(0);		//获得列表的第一项
		if (v != null) {
			int scrolledY = v.getTop();			//获得列表第一项的顶部位置
			bundle.setResponseData("_offsetY", scrolledY);
		}
	}
	/**
	 * 自动滚到指定selectIndex属性
	 */
	public void resumeSelectIndex() {
		if (adapter.getItemCount() == 0) {
			return;
		}
		int selectedIndex = 0;
		Object _selectIndex = bundle.getResponseData("_selectIndex");
		if (_selectIndex != null) {
			selectedIndex = (Integer) _selectIndex;
		}
		
		int offsetY = 0;
		Object _offsetY = bundle.getResponseData("_offsetY");
		if (_offsetY != null) {
			offsetY = (Integer) _offsetY;
		}
		
		// scrollToPositionWithOffset then applies the pixel offset; missing values default to
		// position 0 and offset 0.
		listView.scrollToPosition(selectedIndex);
		
		//设置列表的滚动位置
		linearLayoutManager.scrollToPositionWithOffset(selectedIndex, offsetY);
	}

	@Override
	public void onStop() {
		// The page index and scroll state are saved before the base onStop runs, so a later
		// handleCache can restore them.
		setPageIndex(pageIndex);
		setSelectIndex();
		super.onStop();
	}
	
	/**
	 * A refresh replaces the contents, even with an empty or null list; a load-more appends
	 * non-empty pages only. The displayed counts are updated either way.
	 */
	public void refreshListView(List<Record> productList, boolean isRefresh) {
		if (productList != null && productList.size() > 0) {
			if (listView.isShown() == false) {
				listView.setVisibility(View.VISIBLE);
			}
			if (isRefresh) {
				adapter.refresh(productList);
			} else {
				adapter.getItemCount();
				adapter.add(productList);
			}
		} else {
			if (isRefresh) {
				adapter.refresh(productList);
			}
		}
		
		setDisplayDesc();
	}
	
	protected void clearListView() {
		// Refreshing with null empties the adapter; the overlays and counts are left to the
		// caller.
		adapter.refresh((List<Record>) null);
	}
	
	/**
	 * Hides only overlays that are currently shown; the list's own visibility is restored by the
	 * callers.
	 */
	protected void closeListLayout() {
		if (listLayoutError.isShown()) {
			listLayoutError.setVisibility(View.GONE);
		}
		if (listLayoutNull.isShown()) {
			listLayoutNull.setVisibility(View.GONE);
		}
	}
	/**
	 * Hides the list and shows one overlay: status 1 or -1 shows the error layout, and any other
	 * value shows the empty layout. In each case the retry button closes the overlays and calls
	 * showHeaderView.
	 */
	protected void showListLayout(int status) {
		listView.setVisibility(View.INVISIBLE);
		if (status == 1) {
			listLayoutNull.setVisibility(View.GONE);
			listLayoutError.setVisibility(View.VISIBLE);
			listLayoutError.findViewById(R.id.list_layout_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeListLayout();
					showHeaderView();
				}
			});
		} else if (status == -1) {
			//错误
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
			//空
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
	 * Passes the total "Rows" and "QueryTime" from the cached page object, along with the loaded
	 * item count, to the list; all three are 0 when nothing is cached.
	 */
	protected void setDisplayDesc() {
		WebResult response = (WebResult) bundle.getResponseData("_response");
		if (response != null) {
			listView.setDisplayDesc(
					NumberUtils.parseToInt(response.getPageObject().getField("Rows")),
					adapter.getItemCount(),
					NumberUtils.parseToInt(response.getPageObject().getField("QueryTime"))
			);
		} else {
			listView.setDisplayDesc(0, 0, 0);
		}
	}
	
	/**
	 * The item count chooses between the empty overlay and the visible list before the adapter is
	 * notified.
	 */
	public void notifyDataSetChanged() {
		if (adapter.getItemCount() == 0) {
			showListLayout(0);
		} else {
			if (listView.getVisibility() != View.VISIBLE) {
				listView.setVisibility(View.VISIBLE);
			}
			closeListLayout();
		}
		setDisplayDesc();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		// Both background tasks are passed to removeTask before the base teardown runs.
		removeTask(taskForStatusStats);
		removeTask(_mTask);
		super.onDestroy();
	}
	
	
	@Override
	public void onPause() {
		if (layoutStatusStats != null) {
			// The stats strip's selected index is saved as a string, which handleCache parses back
			// into the tag.
			bundle.setCacheData("_ListStatusStatsSelectPos", ((Integer) layoutStatusStats.getTag()).toString());
		}
		super.onPause();
	}
	
	/**
	 * Replaces any existing condition for the sort parameter in sdParams with one built from the
	 * cached sort record's "v1". It returns without changes when the sort record has no fields or
	 * no "fd1", or sdParams is null. Example: with "fd1" set to "Sort" and "v1" to "Price", the
	 * old "Sort" entry is removed and one with value "Price" is appended.
	 */
	public void surroundSorts(List<Record> sdParams) {
		Record orderParams = getSortParamRecord();
		if (orderParams == null || orderParams.getFieldCount() <= 0 || sdParams == null || orderParams.isEmpty("fd1")) {
			return;
		}
		String OrderParamName = orderParams.getFieldNotEmpty("fd1");
		
		//当使用自定义排序方式时，先将原来的排序方式删除
		int inTheSearchFieldPos = WebParams.inTheSearchFieldPos(sdParams, OrderParamName);
		if (inTheSearchFieldPos >= 0) {
			sdParams.remove(inTheSearchFieldPos);
		}
		//重新设置排序条件
		if (!orderParams.isEmpty("v1")) {
			sdParams.add(WebParams.newASearchField(OrderParamName, OrderParamName, "", orderParams.getField("v1"), "", "", ""));
		}
	}
}
