/*
 * Shows a sales-control grid of rooms for one building of an estate and lets the user filter it
 * and switch buildings. loadData fetches the grid in a background task, stores the result and the
 * menus in the bundle, then calls refreshMyself, which rebuilds the condition bar, the status
 * strip and one row of cells per row record. contentRecord and the bundle keys "content",
 * "StatusStats", "menus", "BuildingID", "_ListStatusStatsSelectPos" and
 * "_ListStatusStatsSelectRecord" are the state shared between loading and drawing.
 * onActivityCreated must run first, building views and drawing any cached content;
 * onEnterAnimationEnd then starts the first load when nothing was cached. Tapping a room cell
 * opens PropertyBrowseFragment, and the title's right button opens a building picker that reloads
 * the grid.
 */
package com.cyrotor.bagency.fragment.property;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.action.PullUpMenuForListSearch;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.SearchForCommonFragment;
import com.cyrotor.bagency.views.ConditionView;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.NumberUtils;
import com.alvafen.utils.ResourceUtils;
import com.alvafen.utils.ResourceUtils.LayoutParams;
import com.alvafen.views.MyScrollView;
import com.alvafen.views.MyWaterMarkView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PropertySaleControlFragment extends MainFragment {
    private FrameLayout pullMenuView;
    private LinearLayout layoutContent, layoutStatusStats, layoutNull;
    private ConditionView conditionView;
    private MyScrollView scrollView;
    private HorizontalScrollView horizontalScrollView;

    /**
     * halfPadding is the margin around each cell and padding is twice that; fromList is parsed
     * from the "1"/"0" string that newInstance stores.
     */
    private int fromList, halfPadding, padding;
    /**
     * vBuildingID can start empty; it is then filled from the first response and cached under
     * "BuildingID", and it is also replaced by a choice in the building picker.
     */
    private String vEstateID, vBuildingID;//楼栋Code
    private MyAsyncTask task;
    private LinearLayout.LayoutParams cellContentTitleLayoutParams, cellContentLayoutParams;

    /**
     * halfPadding = dpToPixel(2), so on a density-2 screen it is 4px and padding is 8px. The two
     * text layout params are built once here and shared by every cell that addACell creates.
     */
    public PropertySaleControlFragment() {
        halfPadding = ResourceUtils.dpToPixel(2);
        padding = halfPadding + halfPadding;

        cellContentTitleLayoutParams = LayoutParams.newLinearLayout_MW();
        cellContentLayoutParams = LayoutParams.newLinearLayout_WW();
    }

    /**
     * fromList is stored as "1" or "0" because onActivityCreated reads it back with parseToInt.
     */
    public static MyStack.MyData newInstance(MainFragment father, boolean fromList, String vEstateID,
                                             String vBuildingID) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("vEstateID", vEstateID);
        map.put("vBuildingID", vBuildingID);
        map.put("fromList", fromList ? "1" : "0");
        return newInstanceData(father, 1002, map);
    }

    @Override
    public void onActivityCreated(int resultCode, HashMap<String, Object> map) {
        super.onActivityCreated(resultCode, map);
        vEstateID = (String) map.get("vEstateID");
        // A building ID cached in the bundle, set by a load or by the picker, overrides the ID the
        // fragment was opened with. The passed-in value is only used while the cache is empty.
        vBuildingID = (String) bundle.getCacheData("BuildingID");
        if (MyUtils.isEmpty(vBuildingID)) {
            vBuildingID = (String) map.get("vBuildingID");
        }
        // A previously stored response is reused here; when it is null, onEnterAnimationEnd
        // performs the first load instead.
        contentRecord = (Record) bundle.getResponseData("content");
        fromList = NumberUtils.parseToInt((String) map.get("fromList"));

        if (ifCreateView()) {
            setTitle("");// 加载的时候在填充标题
            setTitleLeftBtn(R.drawable.btn_back);//标题左按钮

            initViews();
            refreshMyself();
        }
    }

    //初始化view
    private void initViews() {
        // The null check keeps a second condition bar from being added when views are created
        // again. The callback opens SearchForCommonFragment with the current titles, actions,
        // search and sort when it receives an empty record. Any other record triggers a full
        // reload that also resets the status selection.
        if (conditionView == null) {
            conditionView = new ConditionView(context);
            conditionView.setConditionListFragment(this);
            conditionView.setVisibility(View.GONE);
            conditionView.setOrientation(LinearLayout.HORIZONTAL);
            conditionView.setBackgroundColor(App.dynamic.getTitleColor());
            conditionView.setCallback(new ConditionView.Callback() {
                @Override
                public void callback(Record itemMoreRecord) {
                    if (MyUtils.isEmpty(itemMoreRecord)) {
                        MyStack.MyData data = SearchForCommonFragment.newInstance(getFragment(),
                                getConditionForMoreTitle(),
                                getConditionForMoreAction(),
                                getSearchRecord(),
                                getSortParamRecord()
                        );
                        toFragment(SearchForCommonFragment.class, data);
                    } else {
                        loadData(true);
                    }
                }
            });
            // The bar is added to layoutRoot before the content frame and has a fixed 40dp height.
            // refreshMyself reuses that 40dp as the watermark's top margin.
            layoutRoot.addView(conditionView, LayoutParams.newLinearLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ResourceUtils.getDimension(R.dimen.dp_40)));
        }

        layoutStatusStats = toAddLayoutStatusStats();
        layoutContent = new LinearLayout(context);
        layoutContent.setOrientation(LinearLayout.VERTICAL);
        // The vertical MyScrollView wraps a HorizontalScrollView, which wraps layoutContent, so a
        // wide grid scrolls both ways. The Colors.line background shows through the margins
        // between the white cells.
        FrameLayout frameLayout = new FrameLayout(context);
        scrollView = new MyScrollView(context);
        horizontalScrollView = new HorizontalScrollView(context);
        horizontalScrollView.addView(layoutContent);
        scrollView.addView(horizontalScrollView);
        scrollView.setBackgroundColor(Colors.line);

        // This overlay starts invisible and is later handed to conditionView through
        // setPullMenuView.
        pullMenuView = new FrameLayout(context);
        pullMenuView.setVisibility(View.INVISIBLE);

        layoutNull = new LinearLayout(context);
        layoutNull.setGravity(Gravity.CENTER);
        TextView txt = new TextView(context);
        txt.setText("亲，没有数据哦！");
        txt.setTextColor(Color.RED);
        layoutNull.addView(txt);
        layoutNull.setVisibility(View.GONE);
        //界面布局开始
        frameLayout.addView(scrollView, LayoutParams.newFrameLayout_MM());
        frameLayout.addView(layoutNull, LayoutParams.newFrameLayout_MM());
        frameLayout.addView(pullMenuView, LayoutParams.newFrameLayout_MM());
        layoutRoot.addView(frameLayout, LayoutParams.newLinearLayout_MM());
    }

    /**
     * 点击标题回到顶部
     */
    @Override
    protected void titleOnClick() {
        // Only the vertical scroller is reset here; the horizontal position is kept.
        scrollView.scrollTo(0, 0);
    }

    @Override
    protected void titleOnDoubleClick() {
        // Passes false, so the selected status and its stats strip are kept.
        loadData();
    }

    @Override
    protected void titleRightOnClick() {
        toSelectBuilding();
    }

    private void refreshMyself() {
        refreshMyself(false);
    }

    private void refreshMyself(boolean refreshAllStatus) {
        // Menus from the last response take priority. getSearchList is only consulted while the
        // condition bar has no children yet, so once it is filled the menus are not applied again.
        List<Record> searchList = (List<Record>) bundle.getResponseData("menus");
        if (conditionView.getChildCount() == 0 && MyUtils.isEmpty(searchList)) {
            searchList = getSearchList();
        }
        // With no menus from either source, the condition bar stays hidden.
        if (conditionView.getChildCount() == 0 && !MyUtils.isEmpty(searchList)) {
            setSearchList(searchList);
            conditionView.setPullMenuView(pullMenuView);
            conditionView.setSearchList(searchList);
            conditionView.setVisibility(View.VISIBLE);
            MyWaterMarkView waterMarkView = (MyWaterMarkView) findViewById(R.id.water_mark);
            // When the bar appears, a visible watermark is pushed down by the bar's 40dp height so
            // the two do not overlap. The params object is edited in place and set again to
            // request a new layout.
            if (waterMarkView != null && waterMarkView.getVisibility() == View.VISIBLE) {
                FrameLayout.LayoutParams waterMarkLayoutParams = (FrameLayout.LayoutParams) waterMarkView.getLayoutParams();
                waterMarkLayoutParams.topMargin = ResourceUtils.getDimension(R.dimen.dp_40);
                waterMarkView.setLayoutParams(waterMarkView.getLayoutParams());
            }
        }

        if (refreshAllStatus) {
            // A full refresh puts the status selection back to position 0 and drops the selected
            // record, so getVSearchField sends no status filter.
            bundle.setCacheData("_ListStatusStatsSelectPos", "0");
            bundle.setCacheData("_ListStatusStatsSelectRecord", null);
        }

        if (contentRecord == null) {
            // Without content only the status strip is refreshed, with a null list.
            this.refreshLayoutStatusStats(layoutStatusStats, null, refreshAllStatus);
        } else {
            // The title left empty in onActivityCreated is filled from the content here. The right
            // button shows the building name and is hidden when the name is empty.
            setTitle(contentRecord.getField("Title"));
            if (contentRecord.isEmpty("BuildingName")) {
                showTitleRightBtn(false);
            } else {
                setTitleRightBtn(contentRecord.getField("BuildingName"));
            }

            // The strip's tag carries the selected position; a missing or unparsable cache value
            // gives 0.
            layoutStatusStats.setTag(NumberUtils.parseToInt((String) bundle.getCacheData("_ListStatusStatsSelectPos"), 0));
            this.refreshLayoutStatusStats(layoutStatusStats, (List<Record>) bundle.getResponseData("StatusStats"), refreshAllStatus);

            // Old rows are removed before rebuilding, so repeated refreshes don't stack grids.
            layoutContent.removeAllViews();
            List<Record> list = contentRecord.getRecords("Rooms");
            if (MyUtils.isEmpty(list)) {
                layoutNull.setVisibility(View.VISIBLE);
            } else {
                layoutNull.setVisibility(View.INVISIBLE);

                // Every row gets exactly RowMaxCount cells, and rows with fewer rooms are padded
                // with blank cells. For example, RowMaxCount 4 with three rooms gives three room
                // cells and one blank. CellWidth and CellHeight arrive in dp and are converted to
                // pixels.
                int rowMaxCount = NumberUtils.parseToInt(contentRecord.getField("RowMaxCount"));
                LinearLayout.LayoutParams cellLayoutParams = LayoutParams.newLinearLayout(
                        ResourceUtils.dpToPixel(NumberUtils.parseToInt(contentRecord.getField("CellWidth"))),
                        ResourceUtils.dpToPixel(NumberUtils.parseToInt(contentRecord.getField("CellHeight"))));
                // Adjacent cells are separated by two margins (2dp + 2dp = 4dp). The container's
                // halfPadding adds to the outer cell margin, so the edge gap is also 4dp.
                cellLayoutParams.setMargins(halfPadding, halfPadding, halfPadding, halfPadding);
                layoutContent.setPadding(halfPadding, halfPadding, halfPadding, halfPadding);

                LinearLayout rowLayout;
                LinearLayout cellLayout;
                // A single listener serves all cells and reads the room record from the clicked
                // view's tag. Trashed rooms are ignored.
                View.OnClickListener onCellClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Record record = (Record) view.getTag();
                        if (!record.isYes("FlagTrashed")) {
                            MyStack.MyData data = PropertyBrowseFragment.newInstance(getFragment(),
                                    record.getField("PropertyID"));
                            toFragment(PropertyBrowseFragment.class, data);
                        }
                    }
                };
                int i;
                int length = list.size();
                List<Record> rowList;
                for (i = 0; i < length; i++) {
                    Record tmpRecord = list.get(i);
                    // Each row record holds its rooms as a list under the "_null" key.
                    rowList = tmpRecord.getRecords("_null");
                    rowLayout = new LinearLayout(context);
                    rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                    for (int j = 0; j < rowMaxCount; j++) {
                        // Padding cells get no tag and no listener, so tapping them does nothing.
                        if (rowList == null || j >= rowList.size()) {
                            cellLayout = addACell(null);
                        } else {
                            cellLayout = addACell(rowList.get(j));
                            cellLayout.setTag(rowList.get(j));
                            cellLayout.setOnClickListener(onCellClickListener);
                        }
                        // The padding is set after addACell, so both blank and room cells are
                        // sized the same.
                        cellLayout.setPadding(padding, padding, padding, padding);
                        rowLayout.addView(cellLayout, cellLayoutParams);
                    }
                    layoutContent.addView(rowLayout);
                }

                // After a rebuild both scrollers return to the top-left corner.
                horizontalScrollView.scrollTo(0, 0);
                scrollView.scrollTo(0, 0);
            }
        }
    }

    /**
     * Returns a white vertical cell. The room number and description are added only for a non-null
     * room that is not trashed. Text colour falls back to black when RoomTColor can't be
     * converted, and the number's background comes from RoomColor.
     */
    private LinearLayout addACell(Record record) {
        LinearLayout cellLayout = new LinearLayout(context);
        cellLayout.setOrientation(LinearLayout.VERTICAL);
        cellLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        if (record != null && !record.isYes("FlagTrashed")) {
            TextView titleTxt = new TextView(context);
            titleTxt.setGravity(Gravity.CENTER_HORIZONTAL);
            titleTxt.setPadding(padding, 0, padding, 0);
            titleTxt.setText(record.getField("RoomNo"));
            titleTxt.setTextColor(Colors.changeToColor(record.getField("RoomTColor"), Color.BLACK));
            titleTxt.setTextSize(14);
            titleTxt.setBackgroundColor(Colors.changeToColor(record.getField("RoomColor")));
            cellLayout.addView(titleTxt, cellContentTitleLayoutParams);

            TextView contentTxt = new TextView(context);
            contentTxt.setPadding(0, halfPadding, 0, 0);
            contentTxt.setText(record.getField("RoomDesc"));
            contentTxt.setTextSize(10);
            contentTxt.setGravity(Gravity.CENTER_HORIZONTAL);
            cellLayout.addView(contentTxt, cellContentLayoutParams);
        }

        cellLayout.setBackgroundColor(Color.WHITE);
        return cellLayout;
    }

    @Override
    public void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();

        // The load happens only when onActivityCreated found no cached content.
        if (contentRecord == null) {
            loadData(true);
        }
    }

    private void loadData() {
        loadData(false);
    }

    /**
     * 加载数据
     */
    private void loadData(final boolean refreshAllStatus) {
        // The previous task is given to removeTask before the field is replaced, so the field
        // always holds the latest task for onDestroy.
        removeTask(task);

        task = new MyAsyncTask(context) {
            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    contentRecord = result.getContent();

                    // A fragment opened without a building adopts the one chosen by the response
                    // and caches it for later re-creation.
                    if (MyUtils.isEmpty(vBuildingID)) {
                        vBuildingID = contentRecord.getFieldNotEmpty("BuildingID");
                        bundle.setCacheData("BuildingID", vBuildingID);
                    }

                    bundle.setResponseData("content", contentRecord);
                    // StatusStats is only replaced on a full refresh, so picking a status keeps
                    // the strip's existing entries. Menus are overwritten only when the response
                    // includes them.
                    if (refreshAllStatus) {
                        bundle.setResponseData("StatusStats", contentRecord.getRecords("StatusStats"));
                    }
                    if (result.getMenus() != null) {
                        bundle.setResponseData("menus", result.getMenus());
                    }

                    refreshMyself(refreshAllStatus);
                } else {
                    // On failure the error is reported and the fragment closes itself.
                    result.handleException(context);
                    back();
                }
            }

            @Override
            public WebResult doInBackground(Void... params) {
                // The search fields are assembled on the background thread, right before the
                // request for this estate and building is made.
                List<Record> vSearchField = getVSearchField(refreshAllStatus);
                return App.webClient.PropertySaleControl_GetTenantsOfEstate(this, getVFlagMenu(), vEstateID, vBuildingID, WebParams.newVSearchFields(vSearchField));
            }
        };
        task.setProgressDialog("正在加载数据！");
        task.execute();
    }

    @Override
    protected void onLayoutStatusStatsClick(int position, Record itemRecord) {
        // The position is stored as a string because refreshMyself reads it back with parseToInt.
        bundle.setCacheData("_ListStatusStatsSelectPos", position + "");
        bundle.setCacheData("_ListStatusStatsSelectRecord", itemRecord);
        loadData();
    }

    /**
     * 标志菜单
     *
     * @return 字符串
     */
    public String getVFlagMenu() {
        // Returns "1" while getSearchList is empty and "0" once menus exist; loadData sends this
        // as the request's first argument.
        return MyUtils.isEmpty(getSearchList()) ? "1" : "0";
    }

    /**
     * 选择栋座
     */
    private void toSelectBuilding() {
        // The adapter drives the building picker: it searches with typed text, marks the current
        // building and reloads on selection.
        showPullMenuForListSearch(new PullUpMenuForListSearch.MyAdapter() {
            @Override
            public String getTitleStr() {
                return "请选择栋座";
            }

            @Override
            public boolean showSearchBar() {
                return true;
            }

            @Override
            public void clearData() {
            }

            public String getSearchStr(String str) {
                return super.getSearchStr(str);
            }

            @Override
            public boolean compare(Record model, Record getTag) {
                // The current building is marked by comparing its Code with vBuildingID.
                return vBuildingID.equals(model.getField("Code"));
            }

            @Override
            public void success(int position, Record model) {
                // The new building is cached so a re-created fragment keeps it, and the full
                // reload resets the status selection.
                vBuildingID = model.getField("Code");
                bundle.setCacheData("BuildingID", vBuildingID);
                loadData(true);
            }

            @Override
            public WebResult doInBackground(MyAsyncTask task, String searchStr) {
                String estateID = vEstateID;
                // Buildings are looked up as the "BuildingName" parameter list, scoped to the
                // estate and the typed search text.
                return App.webClient.SystemReference_GetParamList(task, "BuildingName",
                        estateID, searchStr, "");
            }

            @Override
            public List<Record> onPostExecute(Context context, WebResult result) {
                if (result.isSuccess()) {
                    return result.getContentList();
                } else {
                    // A failed lookup returns a null list instead of reporting the error.
                    return null;
                }
            }

            @Override
            public boolean canSearchInFirst() {
                return true;
            }
        });
    }

    /**
     * Builds the filter list in two parts. The selected status record is added first, unless this
     * is a full refresh. Menu and search-form conditions follow.
     */
    public List<Record> getVSearchField(boolean refreshAllStatus) {
        List<Record> searchFields = new ArrayList<Record>();
        Record itemRecord;

        //--------------------------------------------其他标签
        {
            if (!refreshAllStatus) {
                itemRecord = (Record) bundle.getCacheData("_ListStatusStatsSelectRecord");
                if (itemRecord != null && !itemRecord.isEmpty("fd1")) {
                    // fd1 is passed as both of the first two arguments, followed by the status's
                    // v1, sdt and op values.
                    searchFields.add(WebParams.newASearchField(itemRecord.getField("fd1"),
                            itemRecord.getField("fd1"), "", itemRecord.getField("v1"), itemRecord.getField("sdt"),
                            itemRecord.getField("op"), ""));
                }
            }
        }

        //--------------------------------------------筛选
        {
            // While the bar is still empty, menus without a selection get a default from
            // DefaultIndex. Only an index greater than 0 and below the item count is applied:
            // DefaultIndex 2 with 5 items selects item 2, while 0, -1 or 5 leave the menu
            // unselected.
            if (conditionView.getChildCount() == 0) {
                List<Record> searchList = getSearchList();
                if (!MyUtils.isEmpty(searchList)) {
                    int ii, iLength;
                    for (ii = 0, iLength = searchList.size(); ii < iLength; ii++) {
                        itemRecord = searchList.get(ii);
                        if (MyUtils.isEmpty(itemRecord.getRecord("_Level_Other")) && MyUtils.isEmpty(itemRecord.getRecord("_Level"))) {
                            int defaultIndex = NumberUtils.parseToInt(itemRecord.getField("DefaultIndex"), -1);
                            if (defaultIndex > 0) {
                                List<Record> menuItems = itemRecord.getRecords("menuItems");
                                if (!MyUtils.isEmpty(menuItems)) {
                                    if (defaultIndex < menuItems.size()) {
                                        itemRecord.setRecord("_Level", menuItems.get(defaultIndex));
                                    }
                                }
                            }
                        }
                        addMenuItemToConditionFields(searchFields, itemRecord);
                    }
                }
            } else {
                // When the search form has no Fields, only the menu selections are sent.
                List<Record> fields = getSearchRecord().getRecords("Fields");
                if (MyUtils.isEmpty(fields)) {
                    List<Record> searchList = getSearchList();
                    if (!MyUtils.isEmpty(searchList)) {
                        int ii, iLength;
                        for (ii = 0, iLength = searchList.size(); ii < iLength; ii++) {
                            addMenuItemToConditionFields(searchFields, searchList.get(ii));
                        }
                    }
                } else {
                    List<Record> searchFields2 = getSearchList();
                    if (!MyUtils.isEmpty(searchFields2)) {
                        int ii, iLength;
                        for (ii = 0, iLength = searchFields2.size(); ii < iLength; ii++) {
                            addMenuItemToConditionFields(searchFields, searchFields2.get(ii));
                        }
                    }

                    // With Fields present, the menu selections are sent first. Each field is then
                    // replaced by the menu keyed by its fd1 in menusMap, or added as a raw field
                    // when no menu matches.
                    Record menusMapRecord = getSearchRecord().getRecord("menusMap");
                    for (int ii = 0, iLength = fields.size(); ii < iLength; ii++) {
                        Record tmpItemRecord = fields.get(ii);
                        Record menuItemRecord = menusMapRecord.getRecord(tmpItemRecord.getField("fd1"));
                        if (menuItemRecord == null) {
                            WebParams.newASearchField(searchFields, tmpItemRecord);
                        } else {
                            addMenuItemToConditionFields(searchFields, menuItemRecord);
                        }
                    }
                }
            }
        }

        return searchFields;
    }

    /**
     * A _Level_Other selection takes precedence over _Level, and a menu with neither adds nothing.
     */
    private void addMenuItemToConditionFields(List<Record> result, Record itemRecord) {
        if (itemRecord.getRecord("_Level_Other") == null) {
            if (itemRecord.getRecord("_Level") != null) {
                WebParams.newASearchField(result, itemRecord.getRecord("_Level"));
            }
        } else {
            WebParams.newASearchField(result, itemRecord.getRecord("_Level_Other"));
        }
    }

    @Override
    public void refreshConditionViewAndRefreshData() {
        // The bar is redrawn before the full reload, so the new conditions are read when the
        // request is built.
        conditionView.refreshConditionView();
        loadData(true);
    }

    @Override
    public void onDestroy() {
        // The running task is removed before the base teardown, so its result isn't applied to a
        // destroyed fragment.
        removeTask(task);
        super.onDestroy();
    }
}
