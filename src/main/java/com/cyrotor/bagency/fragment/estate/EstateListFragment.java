/*
 * Shows a paged, searchable list of estates and sends each tap on a row to a screen that works on
 * that estate. The fragment adds one search condition on EstateID and asks the web client for a
 * page of records, passing the current menu flag and search fields. It hands each record to a
 * MyEstateListHolder, which fills its text views from the record. One shared click listener then
 * uses the tapped view to choose between a pull menu of actions, the building list and the estate
 * browser. Every path passes the record's EstateID to the next screen.
 */
package com.cyrotor.bagency.fragment.estate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.action.ActionItem;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainConditionListFragment;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.buildin.MainListFragment;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.property.EstateBrowserFragment;
import com.cyrotor.bagency.fragment.property.PropertySaleControlFragment;
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EstateListFragment extends MainConditionListFragment {

    public EstateListFragment() {
        super();
    }

    /**
     * Builds the launch data with flag 0 and an empty flag map, because this list needs no
     * arguments from its caller.
     */
    public static MyStack.MyData newInstance(MainFragment bindFragment) {
        return newInstanceData(bindFragment, 0, new HashMap<String, Object>());
    }


    @Override
    public void onActivityCreated(int flagCreate, HashMap<String, Object> flagData) {
        super.onActivityCreated(flagCreate, flagData);

        // The title setup is skipped whenever ifCreateView() returns false.
        if (ifCreateView()) {
            setTitle("楼盘列表");
            setTitleLeftBtn(R.drawable.btn_back);

            // 如果不能新建，则不显示标题栏上的新建图标按钮
            if (App.loginRecord.isYes("FlagEstateAdd"))
                setTitleRightBtn(R.drawable.btn_add, null);
        }
    }

    @Override
    public void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();
        // The header view is shown only while the list holds no data, and only once the enter
        // animation has finished.
        if (!hasData()) {
            showHeaderView();
        }
    }


    //===== Title Related ===========================================
    @Override
    protected void titleRightOnClick() {
        // Opens the estate editor in new mode (true) with a null estate ID. The button that
        // triggers this is added only when the login record allows FlagEstateAdd.
        toFragment(EstateEditFragment.class,
                EstateEditFragment.newInstance(getFragment(), true, null));
    }


    //===== List View Related =======================================


    @Override
    public void addListView() {
        super.addListView();
        listView.setBackgroundColor(Colors.line);
    }

    @Override
    public BaseViewHolder getItemView(Context context, LayoutInflater inflater, int viewType) {
        // Every item uses the same layout, so viewType is ignored. Each holder is tied back to
        // this fragment for selection and navigation.
        return new MyEstateListHolder(this, inflater.inflate(R.layout.item_estate_list, null));
    }

    @Override
    public void refreshItemView(BaseViewHolder baseHolder, int viewType, Record dataRecord) {
        baseHolder.refresh(viewType, dataRecord);
    }

    @Override
    public void addToSearchField(List<Record> searchFields, Record tag) {
        // Adds a single search condition on EstateID, taking its value from the tag record. The
        // other arguments are fixed strings given to WebParams, with 楼盘ID as the label.
        searchFields.add(
                WebParams.newASearchField(
                        "EstateID", "EstateID", "",
                        tag.getField("EstateID"), "0", "1", "楼盘ID"));
    }

    @Override
    protected WebResult loadData(MyAsyncTask task, int vPageSize, boolean RefreshOrMore) {
        // Each request asks for vPageSize records, and the current search fields are wrapped by
        // WebParams before the call.
        Record vPageAttribute = WebParams.newVPageAttribute(vPageSize);
        List<Record> vSearchFields = getVSearchField();

        // The menu flag from getVFlagMenu() goes along with the page and search parameters, and
        // the WebResult is returned to the base class unchanged.
        return App.webClient.EstateList_ReadList(task,
                getVFlagMenu(),
                vPageAttribute,
                WebParams.newVSearchFields(vSearchFields));
    }



    @Override
    public String getConditionForMoreAction() {
        // Path returned to the base class for the extended search condition, paired with the title
        // that getConditionForMoreTitle returns.
        return "EstateList/GetLayoutOfSearch";
    }

    @Override
    public String getConditionForMoreTitle() {
        return "楼盘搜索";
    }


    /**
     * 每个列表项对应的一种模板，这些模板使用Holder模式
     */
    public static class MyEstateListHolder extends BaseViewHolder {
        /**
         * Owning list, used for selection state, its context, pull menus and navigation.
         */
        private MainListFragment listFragment;

        private TextView title;
        private TextView property_usage;
        private TextView district;
        private TextView area;
        private View menu;

        private ImageView building_img;
        private TextView building_content;
        private View layout_building;

        private View contentView; // For set MyTableBg

        /**
         * Looks up every child view once. The holder becomes the tag of the menu, the building
         * area and the whole row, so the shared listener can recover it from whichever of these
         * views was clicked.
         */
        public MyEstateListHolder(MainListFragment owner, View itemView) {
            super(itemView);
            this.listFragment = owner;

            title = (TextView) itemView.findViewById(R.id.inner_title);
            property_usage = (TextView) itemView.findViewById(R.id.inner_property_usage);
            district = (TextView) itemView.findViewById(R.id.inner_district);
            area = (TextView) itemView.findViewById(R.id.inner_area);
            menu = itemView.findViewById(R.id.inner_menu);

            building_img = (ImageView) itemView.findViewById(R.id.inner_building_img);
            building_content = (TextView) itemView.findViewById(R.id.inner_building_content);
            layout_building = itemView.findViewById(R.id.inner_layout_building);

            // The row background is applied to the parent of layout_building, so the layout must
            // keep that view as a direct child of the block whose background should change.
            contentView = (View) layout_building.getParent();

            menu.setTag(this);
            menu.setOnClickListener(itemClickListener);

            layout_building.setTag(this);
            layout_building.setOnClickListener(itemClickListener);

            itemView.setTag(this);
            itemView.setOnClickListener(itemClickListener);
        }

        /**
         * Record currently bound to this holder. The click listener reads it at click time, so a
         * reused holder acts on the record it was last refreshed with.
         */
        private Record dataRecord;

        @Override
        public void refresh(int position, Record dataRecord) {
            // Stored first, so any click after this call acts on this record.
            this.dataRecord = dataRecord;

            title.setText(dataRecord.getField("EstateName"));
            property_usage.setText(dataRecord.getField("PropertyUsage"));
            district.setText(dataRecord.getField("DistrictName"));
            area.setText(dataRecord.getField("AreaName"));
            building_content.setText(dataRecord.getField("BuildingName"));

            // 菜单只有可编辑的楼盘才显示
            if (dataRecord.isYes("FlagEdit"))
                menu.setVisibility(View.VISIBLE);
            else
                menu.setVisibility(View.INVISIBLE);

            // The background shows whether the owning list currently treats this record as
            // selected. Within this holder it is set only here, during refresh.
            _setTableBg(contentView, listFragment.isSelectRecord(dataRecord));
        }


        /**
         * One listener is shared by three views. It first marks the record as selected. It then
         * compares the clicked view with the holder's menu and layout_building, and treats any
         * other tap on the row as a request for the estate browser.
         */
        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whichever of the three views was tapped, its tag is the holder set in the
                // constructor.
                MyEstateListHolder holder = (MyEstateListHolder) v.getTag();
                final Record dataRecord = holder.dataRecord;
                final Context context = listFragment.context;
                // The record is marked as selected before any menu is shown or any screen is
                // opened.
                listFragment.setSelectRecord(dataRecord);

                if (holder.menu == v) {
                    // Type 35 is always offered first, and each of the other four types appears
                    // only when the record's matching Right flag is yes. For example, a record
                    // with only RightEdit and RightPermit set gives types 35, 5 and 34, in that
                    // order.
                    List<ActionItem> items = new ArrayList<ActionItem>();
                    items.add(ActionItem.newByType(context, 35, 35));
                    if (dataRecord.isYes("RightEdit"))
                        items.add(ActionItem.newByType(context, 5, 5));
                    if (dataRecord.isYes("RightActivity"))
                        items.add(ActionItem.newByType(context, 32, 32));
                    if (dataRecord.isYes("RightOpenSale"))
                        items.add(ActionItem.newByType(context, 33, 33));
                    if (dataRecord.isYes("RightPermit"))
                        items.add(ActionItem.newByType(context, 34, 34));

                    // The callback maps each chosen action type to a target screen, and a type
                    // with no branch does nothing.
                    listFragment.showPullMenuForGrid("请选择您要执行的操作",
                            items, new ActionItem.OnActionItemClickListener() {
                                @Override
                                public void onItemClick(int actionType) {
                                    if (actionType == 5) { // 楼盘维护
                                        MyStack.MyData myData =
                                                EstateEditFragment.newInstance(
                                                        listFragment,
                                                        false, dataRecord.getField("EstateID"));
                                        listFragment.toFragment(EstateEditFragment.class, myData);

                                    } else if (actionType == 32) {// 楼盘活动
                                        MyStack.MyData myData =
                                                EstateActivityListFragment.newInstance(
                                                        listFragment,
                                                        dataRecord.getField("EstateID"));
                                        listFragment.toFragment(EstateActivityListFragment.class, myData);

                                    } else if (actionType == 33) { // 楼盘开盘信息
                                        MyStack.MyData myData =
                                                EstateOpenSaleListFragment.newInstance(
                                                        listFragment,
                                                        dataRecord.getField("EstateID"));
                                        listFragment.toFragment(EstateOpenSaleListFragment.class, myData);

                                    } else if (actionType == 34) { // 楼盘预售证
                                        MyStack.MyData myData =
                                                EstatePresalePermitListFragment.newInstance(
                                                        listFragment,
                                                        dataRecord.getField("EstateID"));
                                        listFragment.toFragment(EstatePresalePermitListFragment.class, myData);

                                    } else if (actionType == 35) { // 楼盘销控
                                        // Sale control gets true together with the EstateID and
                                        // the BuildingID, and the BuildingID is read with
                                        // getFieldNotEmpty.
                                        MyStack.MyData myData =
                                                PropertySaleControlFragment.newInstance(
                                                        listFragment,
                                                        true,
                                                        dataRecord.getField("EstateID"),
                                                        dataRecord.getFieldNotEmpty("BuildingID"));
                                        listFragment.toFragment(PropertySaleControlFragment.class, myData);
                                    }
                                }
                            });

                } else if (holder.layout_building == v) {
                    // A tap on the building area opens this estate's building list.
                    MyStack.MyData myData =
                            EstateBuildingListFragment.newInstance(
                                    listFragment,
                                    dataRecord.getField("EstateID"));
                    listFragment.toFragment(EstateBuildingListFragment.class, myData);

                } else {
                    // Any other tap on the row opens the estate browser in Browse mode.
                    MyStack.MyData myData =
                            EstateBrowserFragment.newInstance(
                                    listFragment,
                                    "Browse",
                                    dataRecord.getField("EstateID"));
                    listFragment.toFragment(EstateBrowserFragment.class, myData);
                }

            }
        };

    }


}
