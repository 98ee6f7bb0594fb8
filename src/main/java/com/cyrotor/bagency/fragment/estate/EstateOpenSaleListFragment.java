/*
 * Lists the opening-sale entries of one estate page by page. A tap on an entry opens its edit
 * form, and the title bar button opens a new form. The estate ID comes in through newInstance and
 * is read back in onActivityCreated. It is then used both in the list request and as the ID given
 * to new entries. Each row is bound by MyEstateOpenSaleListHolder from the record's sale fields.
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
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;

import java.util.HashMap;
import java.util.List;

/**
 * 开盘信息列表
 */
public class EstateOpenSaleListFragment extends MainListFragment {
    /**
     * Read from the flag data in onActivityCreated, then used by loadData and by the add button.
     */
    private String vEstateID;

    public EstateOpenSaleListFragment() {
        super();
    }

    /**
     * Stores the estate ID under vEstateID, the key that onActivityCreated reads back.
     */
    public static MyStack.MyData newInstance(MainFragment bindFragment, String estateID) {
        HashMap<String, Object> flagData = new HashMap<>();
        flagData.put("vEstateID", estateID);
        return newInstanceData(bindFragment, 0, flagData);
    }

    @Override
    public void onActivityCreated(int flagCreate, HashMap<String, Object> flagData) {
        super.onActivityCreated(flagCreate, flagData);
        vEstateID = (String) flagData.get("vEstateID");

        if (ifCreateView()) {
            setTitle("开盘信息列表");
            setTitleLeftBtn(R.drawable.btn_back);
            // The add button is always shown here, with no login flag check.
            setTitleRightBtn(R.drawable.btn_add, null);
        }
    }

    //===== Title Related ===========================================
    @Override
    protected void titleRightOnClick() {
        // A new entry is opened with the estate ID in the vEOSRowID slot.
        toFragment(EstateOpenSaleEditFragment.class,
                EstateOpenSaleEditFragment.newInstance(getFragment(), true, vEstateID));
    }

    //===== List View Related =======================================

    @Override
    public void addListView() {
        super.addListView();
        listView.setBackgroundColor(Colors.line);
    }


    @Override
    public void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();
        // Once the enter animation ends, the header view is shown only while no records are
        // loaded.
        if (!hasData()) {
            showHeaderView();
        }
    }

    @Override
    public BaseViewHolder getItemView(Context context, LayoutInflater inflater, int viewType) {
        // One layout serves every row, and each holder keeps this fragment for selection and
        // navigation.
        return new MyEstateOpenSaleListHolder(this, inflater.inflate(R.layout.item_estate_open_sale_list, null));
    }

    @Override
    public void refreshItemView(BaseViewHolder baseHolder, int viewType, Record dataRecord) {
        baseHolder.refresh(viewType, dataRecord);
    }

    @Override
    public void onActivityResult(int resultCode, int requestCode, HashMap<String, Object> flagData) {
        // When requestCode is 1, this page sets its own result 100 with an empty map before the
        // base handling runs.
        if (requestCode == 1) {
            setResult(100, new HashMap<String, Object>());
        }

        super.onActivityResult(resultCode, requestCode, flagData);
    }

    @Override
    protected WebResult loadData(MyAsyncTask task, int vPageSize, boolean RefreshOrMore) {
        Record vPageAttribute = WebParams.newVPageAttribute(vPageSize);
        List<Record> vSearchFields = getVSearchField();

        // Requests entries for vEstateID only, with the page size and the current search fields.
        return App.webClient.EstateOpeningSaleList_ReadListOfEstate(
                task,
                vEstateID,
                vPageAttribute,
                WebParams.newVSearchFields(vSearchFields));
    }


    /**
     * 每个列表项对应的一种模板，这些模板使用Holder模式
     */
    private static class MyEstateOpenSaleListHolder extends BaseViewHolder {
        /**
         * Owning list, used to mark the tapped record and to open the edit form.
         */
        private MainListFragment listFragment;

        private TextView title;
        private TextView time;
        private TextView building;
        private TextView status;
        private TextView price;

        public MyEstateOpenSaleListHolder(MainListFragment owner, View itemView) {
            super(itemView);
            this.listFragment = owner;

            title = (TextView) itemView.findViewById(R.id.inner_title);
            time = (TextView) itemView.findViewById(R.id.inner_time);
            building = (TextView) itemView.findViewById(R.id.inner_building);
            status = (TextView) itemView.findViewById(R.id.inner_status);
            price = (TextView) itemView.findViewById(R.id.inner_price);

            // The holder is the tag of its own row, so the shared listener can find the record
            // bound to the tapped row.
            itemView.setTag(this);
            itemView.setOnClickListener(itemClickListener);
        }

        private Record dataRecord;

        @Override
        public void refresh(int position, Record dataRecord) {
            // Kept so the click listener acts on the record bound most recently.
            this.dataRecord = dataRecord;

            title.setText(dataRecord.getField("SaleNo"));
            time.setText(dataRecord.getField("SaleDate"));
            building.setText(dataRecord.getField("SaleBuilding"));
            status.setText(dataRecord.getField("SaleStatus"));
            // The price column shows the AveragePriceDesc text as it stands, with no formatting
            // here.
            price.setText(dataRecord.getField("AveragePriceDesc"));
        }


        /**
         * Marks the record as selected, then opens the edit form in update mode with the entry's
         * EOSRowID.
         */
        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyEstateOpenSaleListHolder holder = (MyEstateOpenSaleListHolder) v.getTag();
                final Record dataRecord = holder.dataRecord;

                listFragment.setSelectRecord(dataRecord);

                MyStack.MyData myData =
                        EstateOpenSaleEditFragment.newInstance(
                                listFragment,
                                false,
                                dataRecord.getField("EOSRowID"));
                listFragment.toFragment(EstateOpenSaleEditFragment.class, myData);
            }
        };

    }

}
