/*
 * Lists the buildings of one estate in a paged list and sends each tap either to the building edit
 * form or to the sales control screen. The estate ID arrives through newInstance and is used by
 * loadData for each page request and by every row holder. The add button is shown only when the
 * login record has FlagEstateBuildingAdd, and it opens the edit form in new mode. When a child
 * screen returns result code 1, this fragment sets result 100 for its own caller.
 */
package com.cyrotor.bagency.fragment.estate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.buildin.MainListFragment;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.property.PropertySaleControlFragment;
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;

import java.util.HashMap;
import java.util.List;

public class EstateBuildingListFragment extends MainListFragment {
    /**
     * Set from the launch map in onActivityCreated, then reused for paging, new-building launches
     * and row taps.
     */
    private String vEstateID;

    public static MyStack.MyData newInstance(MainFragment fragment, String vEstateID) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("vEstateID", vEstateID);
        // This screen is launched with request code 0.
        return newInstanceData(fragment, 0, map);
    }

    @Override
    public void onActivityCreated(int requestCode, HashMap<String, Object> map) {
        super.onActivityCreated(requestCode, map);
        vEstateID = (String) map.get("vEstateID");

        if (ifCreateView()) {
            setTitle("栋座列表");
            setTitleLeftBtn(R.drawable.btn_back);
            // Without FlagEstateBuildingAdd there is no right button, so titleRightOnClick has
            // nothing to trigger it.
            if (App.loginRecord.isYes("FlagEstateBuildingAdd")) {
                setTitleRightBtn(R.drawable.btn_add, null);
            }
        }
    }

    @Override
    protected void titleRightOnClick() {
        // In new mode the estate ID is passed in the vBuildingID slot of the edit form's
        // arguments.
        toFragment(EstateBuildingEditFragment.class,
                EstateBuildingEditFragment.newInstance(getFragment(), true, vEstateID));
    }

    @Override
    public void addListView() {
        super.addListView();
        listView.setBackgroundColor(Colors.line);
    }

    @Override
    public void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();
        // 预先请求数据
        if (!hasData()) {
            showHeaderView();
        }
    }

    @Override
    public BaseViewHolder getItemView(Context context, LayoutInflater inflater, int viewType) {
        // Every viewType gets the same row layout, and each holder receives the estate ID its tap
        // handling needs.
        return new MyEstateOpenSaleListHolder(this, inflater.inflate(
                R.layout.item_estate_building_list, null), vEstateID);
    }

    @Override
    public void refreshItemView(BaseViewHolder holder, int position, Record dataRecord) {
        holder.refresh(position, dataRecord);
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode,
                                 HashMap<String, Object> map) {
        // Code 1 is what the edit fragments set after a successful save. It is passed on as result
        // 100 with an empty map, so the screen that opened this list also receives a result.
        if (responseCode == 1) {// 返回上级结果
            setResult(100, new HashMap<String, Object>());
        }
        super.onActivityResult(requestCode, responseCode, map);
    }

    @Override
    protected WebResult loadData(MyAsyncTask task, int vPageIndex,
                                 boolean isRefresh) {
        // Each page request carries the page index and the current search fields. isRefresh does
        // not change the request.
        Record vPageAttribute = WebParams.newVPageAttribute(vPageIndex);
        List<Record> vSearchFields = getVSearchField();
        Record vSearchField = WebParams.newVSearchFields(vSearchFields);
        return App.webClient.Estate_ReadBuildingList(task, vEstateID,
                vPageAttribute, vSearchField);
    }

    /**
     * Binds one building row and keeps the record it shows, so the click handler acts on whatever
     * was bound last as the holder is reused across positions.
     */
    private static class MyEstateOpenSaleListHolder extends BaseViewHolder {
        private MainListFragment listFragment;
        private TextView title, floor;
        private Record dataRecord;
        private String vEstateID;

        public MyEstateOpenSaleListHolder(MainListFragment listFragment, View v, String vEstateID) {
            super(v);
            this.listFragment = listFragment;
            this.vEstateID = vEstateID;
            title = (TextView) v.findViewById(R.id.inner_title);
            floor = (TextView) v.findViewById(R.id.inner_floor);

            // The view carries its holder as its tag so the listener can find the holder and its
            // record. itemClickListener is already set at this point because field initializers
            // run before the rest of the constructor body.
            v.setTag(this);
            v.setOnClickListener(itemClickListener);
        }

        /**
         * 给每组item设置监听
         */
        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyEstateOpenSaleListHolder holder = (MyEstateOpenSaleListHolder) v
                        .getTag();
                Record record = holder.dataRecord;
                // The tapped record is handed to setSelectRecord before either screen is opened.
                listFragment.setSelectRecord(record);
                // Rows flagged FlagEdit open the edit form in update mode for that BuildingID. All
                // other rows open the sales control screen for the estate and building.
                if (record.isYes("FlagEdit")) {
                    MyStack.MyData myData = EstateBuildingEditFragment
                            .newInstance(listFragment, false,
                                    record.getField("BuildingID"));
                    listFragment.toFragment(EstateBuildingEditFragment.class,
                            myData);
                } else {
                    MyStack.MyData myData = PropertySaleControlFragment
                            .newInstance(listFragment, true,
                                    vEstateID,
                                    record.getFieldNotEmpty("BuildingID"));
                    listFragment.toFragment(PropertySaleControlFragment.class,
                            myData);
                }
            }
        };

        @Override
        public void refresh(int position, Record dataRecord) {
            // Storing the record here is what lets the click listener, which reads
            // holder.dataRecord, see the row that is currently shown.
            this.dataRecord = dataRecord;

            title.setText(dataRecord.getField("BuildingName"));
            floor.setText(dataRecord.getField("FloorAllCN"));
        }
    }
}
