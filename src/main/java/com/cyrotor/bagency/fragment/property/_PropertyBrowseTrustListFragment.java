/*
 * Shows a paged list of the trusts recorded for one property, inside a host MainFragment. loadData
 * fetches each page for vPropertyID, and refreshItemView fills a MyHolder from each Record. A
 * status image appears only for trashed-flag value "3". Clicks are wired only on the employee area
 * and the attachment description: the first opens the employee's info, and the second either opens
 * the trust's photo list or, without the RightBrowsePhoto right, shows a no-permission dialog.
 */
package com.cyrotor.bagency.fragment.property;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.ChildListFragment;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.EmployeeInfoFragment;
import com.cyrotor.bagency.fragment.PropertyTrustPhotoListFragment;
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;

public class _PropertyBrowseTrustListFragment extends ChildListFragment {
    private String vPropertyID;
    private View.OnClickListener itemClickListener;

    private MainFragment fragment;

    public _PropertyBrowseTrustListFragment(MainFragment fragment, String vPropertyID, MyStack.MyData myData) {
        super(myData);
        // The listener reads the outer fragment field only when clicked, so it can be created
        // before that field is assigned below.
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MyHolder holder = (MyHolder) v.getTag();
                if (v == holder.layoutEmp) {
                    EmployeeInfoFragment.toMe(_PropertyBrowseTrustListFragment.this.fragment, holder.dataRecord.getField("EmpID"));
                } else if (v == holder.accessoryDesc) {
                    // The permission comes from each row's own Record, so it can differ from trust
                    // to trust.
                    if (holder.dataRecord.isYes("RightBrowsePhoto")) {
                        MyStack.MyData myData;
                        // The photo list is built for this row's TrustID, and the host fragment
                        // then navigates to it.
                        myData = PropertyTrustPhotoListFragment.newInstance(_PropertyBrowseTrustListFragment.this.fragment, holder.dataRecord.getField("TrustID"));
                        _PropertyBrowseTrustListFragment.this.fragment.toFragment(PropertyTrustPhotoListFragment.class, myData);
                    } else {
                        DialogUtils.showDialog(context, "您没有权限查看委托附件！", null);
                    }
                }
            }
        };
        this.fragment = fragment;
        this.vPropertyID = vPropertyID;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only when the list has no data yet is showHeaderView called.
        if (!hasData()) {
            showHeaderView();
        }
    }

    @Override
    public void addListView() {
        super.addListView();
        listView.setBackgroundColor(Colors.line);
    }
    
    @Override
    public BaseViewHolder getItemView(Context ctx, LayoutInflater inflater, int viewType) {
        return new MyHolder(inflater.inflate(R.layout.item_property_browse__trust_list, null), itemClickListener);
    }

    @Override
    public void refreshItemView(BaseViewHolder itemHodler, int position, Record dataRecord) {
        final MyHolder holder = (MyHolder) itemHodler;
        // Holders are recycled, so the Record is replaced on every bind; a click then uses the row
        // currently shown.
        holder.dataRecord = dataRecord;
        holder.title.setText(dataRecord.getField("TrustType"));
        holder.time.setText(dataRecord.getField("TrustDateDesc"));
        holder.remark.setText(dataRecord.getField("Remark"));
        holder.trustTime.setText(dataRecord.getField("DateFromDesc"));
        holder.status.setText(dataRecord.getField("Trade"));
        holder.accessoryDesc.setText(dataRecord.getField("PhotoCountDesc"));
        holder.emp.setText(dataRecord.getField("EmpName"));

        // Calling equals on the literal means that a null FlagTrashed simply gives false. For
        // example, "3" shows imgStatus, while "0" or a missing value hides it with GONE, which
        // frees its space.
        final boolean print = "3".equals(dataRecord.getField("FlagTrashed"));
        if (print) {
            holder.imgStatus.setVisibility(View.VISIBLE);
        } else {
            holder.imgStatus.setVisibility(View.GONE);
        }
    }

    @Override
    protected WebResult loadData(MyAsyncTask task, int pageID, boolean showDialog) {
        // Paging attributes are built from the page number supplied by the base class.
        Record vPageAttribute = WebParams.newVPageAttribute(pageID);
        //得到房源下委托列表参看 PropertyTrust_ReadListForSpecialProperty
        return App.webClient.PropertyTrust_ReadListForSpecialProperty(task, vPropertyID, vPageAttribute);
    }

    /**
     * Only layoutEmp and accessoryDesc get the holder as tag and the click listener; the row view
     * itself is not wired, so tapping elsewhere on a row does nothing here.
     */
    private static class MyHolder extends BaseViewHolder {
        private Record dataRecord;
        private TextView time, emp, title, remark, trustTime, status, accessoryDesc;
        private View layoutEmp;
        private ImageView imgStatus;

        public MyHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.inner_title);
            time = (TextView) itemView.findViewById(R.id.inner_time);
            remark = (TextView) itemView.findViewById(R.id.inner_remark);
            trustTime = (TextView) itemView.findViewById(R.id.inner_trust_time);
            status = (TextView) itemView.findViewById(R.id.inner_status);
            accessoryDesc = (TextView) itemView.findViewById(R.id.inner_accessory_desc);
            emp = (TextView) itemView.findViewById(R.id.inner_emp);
            layoutEmp = itemView.findViewById(R.id.inner_layout_emp);
            imgStatus = (ImageView) itemView.findViewById(R.id.inner_img_status);
            layoutEmp.setTag(this);
            layoutEmp.setOnClickListener(clickListener);
            accessoryDesc.setTag(this);
            accessoryDesc.setOnClickListener(clickListener);
        }
    }
}
