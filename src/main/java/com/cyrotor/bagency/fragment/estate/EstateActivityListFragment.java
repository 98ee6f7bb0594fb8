/*
 * Lists the activities of one estate page by page, filtered by the current search fields. It opens
 * EstateActivityEditFragment for a new activity from the title's add button, or for an existing
 * one when a row is tapped. When an editor returns result code 1, this list sets its own result to
 * 100, so its caller learns that something changed.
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

public class EstateActivityListFragment extends MainListFragment {
    private String vEstateID;

    public EstateActivityListFragment() {
    }

    /**
     * Passes request code 0; the estate ID is the only launch argument.
     */
    public static MyStack.MyData newInstance(MainFragment fragment, String vEstateID) {
        HashMap<String, Object> sets = new HashMap<>();
        sets.put("vEstateID", vEstateID);
        return newInstanceData(fragment, 0, sets);
    }

    @Override
    public void onActivityCreated(int requestCode, HashMap<String, Object> sets) {
        super.onActivityCreated(requestCode, sets);
        vEstateID = (String) sets.get("vEstateID");

        if (ifCreateView()) {
            setTitle("楼盘活动列表");
            setTitleLeftBtn(R.drawable.btn_back);
            setTitleRightBtn(R.drawable.btn_add, null);
        }
    }

    @Override
    protected void titleRightOnClick() {
        // Opens the editor in new mode. The estate ID is passed as the row ID argument, which the
        // editor forwards to its detail request.
        toFragment(EstateActivityEditFragment.class, EstateActivityEditFragment.newInstance
                (getFragment(), true, vEstateID));
    }

    @Override
    public void addListView() {
        super.addListView();
        listView.setBackgroundColor(Colors.line);
    }

    @Override
    public void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();
        // The header is shown on entry only when there are no records yet.
        if (!hasData()) {
            showHeaderView();
        }
    }

    @Override
    public BaseViewHolder getItemView(Context context, LayoutInflater layoutInflater, int viewType) {
        // The holder gets this fragment so its click listener can record the selection and
        // navigate from it.
        return new MyEstateOpenSaleListHolder(this, layoutInflater.inflate(R.layout
                .item_estate_activity_list, null));
    }

    @Override
    public void refreshItemView(BaseViewHolder baseViewHolder, int position, Record record) {
        MyEstateOpenSaleListHolder holder = (MyEstateOpenSaleListHolder) baseViewHolder;
        holder.refresh(position, record);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, HashMap<String, Object> sets) {
        // Result code 1 comes from a successful save in EstateActivityEditFragment; any other code
        // leaves this list's result unchanged. The base handler runs in every case.
        if (resultCode == 1) {
            setResult(100, new HashMap<String, Object>());
        }
        super.onActivityResult(requestCode, resultCode, sets);
    }

    @Override
    protected WebResult loadData(MyAsyncTask task, int currentPage, boolean isMore) {
        Record vPgAttr = WebParams.newVPageAttribute(currentPage);
        // The current search fields are wrapped into request parameters on every page load, so a
        // changed search takes effect from the next load.
        List<Record> vSearchField = getVSearchField();
        return App.webClient.EstateActivityList_ReadListOfEstate(task, vEstateID, vPgAttr,
                WebParams.newVSearchFields(vSearchField));
    }

    private static class MyEstateOpenSaleListHolder extends BaseViewHolder {
        private MainListFragment listFragment;
        private TextView title, time, content;
        /**
         * Record bound to this holder; it is replaced on each refresh and read on click.
         */
        private Record dataRecord;

        public MyEstateOpenSaleListHolder(MainListFragment listFragment, View itemView) {
            super(itemView);
            this.listFragment = listFragment;
            title = (TextView) itemView.findViewById(R.id.inner_title);
            time = (TextView) itemView.findViewById(R.id.inner_time);
            content = (TextView) itemView.findViewById(R.id.inner_content);

            // The tag lets the listener find this holder and its current record.
            itemView.setTag(this);
            // The listener field is already set here, because field initializers run right after
            // super(itemView) returns and before the rest of this constructor.
            itemView.setOnClickListener(itemClickListener);
        }

        public void refresh(int position, Record record){
            dataRecord = record;
            title.setText(record.getField("ActivityCaption"));
            time.setText(record.getField("DateDesc"));
            content.setText(record.getField("ActivityDesc"));
        }

        /**
         * Marks the tapped record as selected in the list, then opens the editor in update mode
         * with that record's RowID.
         */
        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Record record = ((MyEstateOpenSaleListHolder) v.getTag()).dataRecord;
                listFragment.setSelectRecord(record);
                MyStack.MyData data = EstateActivityEditFragment.newInstance(listFragment,
                        false, record.getField("RowID"));
                listFragment.toFragment(EstateActivityEditFragment.class, data);
            }
        };
    }
}
