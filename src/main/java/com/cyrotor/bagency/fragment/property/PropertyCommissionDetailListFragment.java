/*
 * Shows a paged list of commission records for one property, filtered by commission type and
 * trade. newInstance packs the three filter values and a fromList flag into a string map under
 * request code 1002, and onActivityCreated reads them back into fields. loadData sends those
 * fields to the web client for each requested page. refreshItemView copies each Record into a
 * MyHolder. A tap on a row's employee area reads the record held by that holder and opens the
 * employee's info.
 */
package com.cyrotor.bagency.fragment.property;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.buildin.MainListFragment;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.EmployeeInfoFragment;
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.NumberUtils;

import java.util.HashMap;

public class PropertyCommissionDetailListFragment extends MainListFragment {
    /**
     * Filter values passed to loadData on every page request. They are set only in
     * onActivityCreated, so loading relies on that having run first.
     */
    private String vPropertyID, vCommissionType, vTrade;

    /**
     * Holds 1 when opened from a list and 0 otherwise, decoded from the "1"/"0" string that
     * newInstance stores.
     */
    private int fromList;


    /**
     * The boolean is stored as the string "1" or "0" because onActivityCreated casts every map
     * value to String. Storing a Boolean would throw ClassCastException there.
     */
    public static MyStack.MyData newInstance(MainFragment fragmentFrom, boolean fromList, String vPropertyID, String vCommissionType, String vTrade) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("vPropertyID", vPropertyID);
        map.put("vCommissionType", vCommissionType);
        map.put("vTrade", vTrade);
        map.put("fromList", fromList ? "1" : "0");
        return newInstanceData(fragmentFrom, 1002, map);
    }

    @Override
    public void onActivityCreated(int source, HashMap<String, Object> map) {
        super.onActivityCreated(source, map);
        vPropertyID = (String) map.get("vPropertyID");
        vCommissionType = (String) map.get("vCommissionType");
        vTrade = (String) map.get("vTrade");
        fromList = NumberUtils.parseToInt((String) map.get("fromList"));


        // The title and back button are set only when ifCreateView returns true. The map values
        // above are read in every case.
        if (ifCreateView()) {
            setTitle("业绩贡献历史");
            setTitleLeftBtn(R.drawable.btn_back);

        }
    }

    @Override
    public void addListView() {
        super.addListView();
        listView.setBackgroundColor(Colors.line);
    }

    @Override
    public void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();
        // The header is shown only when there are no rows yet.
        if (!hasData()) {
            showHeaderView();
        }
    }

    @Override
    public BaseViewHolder getItemView(Context context, LayoutInflater inflater, int position) {
        // Every row's holder gets the same itemClickListener, so employee taps from all rows go
        // through one handler.
        return new MyHolder(inflater.inflate(R.layout.item_property_browse__commission_list, null), itemClickListener);
    }

    @Override
    public void refreshItemView(BaseViewHolder baseHolder, int position, Record recordData) {
        MyHolder holder = (MyHolder) baseHolder;

        // The record is kept on the holder because the click listener reads EmpID from it.
        // Rebinding replaces it, so a reused holder always points at the row it currently shows.
        holder.dataRecord = recordData;

        holder.title.setText(recordData.getField("CommissionTypeDesc"));
        holder.time.setText(recordData.getField("ModDateDesc"));
        holder.content.setText(recordData.getField("Remark"));
        holder.emp.setText(recordData.getField("EmpName"));

        // The status image is shown only when FlagTrashed is exactly "3". Calling equals on the
        // literal means a missing or null field simply hides the image.
        String flagTrashed = recordData.getField("FlagTrashed");
        if ("3".equals(flagTrashed))
            holder.imgStatus.setVisibility(View.VISIBLE);
        else
            holder.imgStatus.setVisibility(View.GONE);

        // The row menu icon is hidden for every row.
        holder.menu.setVisibility(View.GONE);
    }

    @Override
    protected WebResult loadData(MyAsyncTask task, int vPageIndex, boolean ifLoadMore) {
        // The page index is turned into a page attribute record, which is sent together with the
        // three filter values.
        Record vPageAttribute = WebParams.newVPageAttribute(vPageIndex);
        return App.webClient.PropertyCommission_ReadListForSpecialCommissionType(task, vPropertyID, vCommissionType, vTrade, vPageAttribute);

    }

    /**
     * Left empty because no right title button is set here.
     */
    @Override
    protected void titleRightOnClick() {

    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is the holder itself, set in the MyHolder constructor, so the handler knows
            // which row was tapped.
            MyHolder holder = (MyHolder) v.getTag();
            // Only layoutEmp registers this listener, and any other view falls through without
            // action.
            if (v == holder.layoutEmp) {//员工信息
                EmployeeInfoFragment.toMe(getFragment(), holder.dataRecord.getField("EmpID"));
                return;
            }
        }
    };


    private static class MyHolder extends BaseViewHolder {
        private Record dataRecord;
        private TextView title;
        private TextView time;
        private TextView content;
        private ImageView menu;
        private ImageView imgStatus;
        private TextView emp;
        private View layoutEmp;

        public MyHolder(View itemView, View.OnClickListener onClickListener) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.inner_title);
            time = (TextView) itemView.findViewById(R.id.inner_time);
            content = (TextView) itemView.findViewById(R.id.inner_content);
            menu = (ImageView) itemView.findViewById(R.id.inner_menu);
            imgStatus = (ImageView) itemView.findViewById(R.id.inner_img_status);
            emp = (TextView) itemView.findViewById(R.id.inner_emp);
            layoutEmp = itemView.findViewById(R.id.inner_layout_emp);
            // The tag lets the shared listener get back from the tapped view to this holder and
            // its current dataRecord.
            layoutEmp.setTag(this);
            layoutEmp.setOnClickListener(onClickListener);
        }
    }
}
