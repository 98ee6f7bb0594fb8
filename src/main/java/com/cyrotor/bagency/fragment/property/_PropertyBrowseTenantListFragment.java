/*
 * Shows a paged list of the tenants of one property inside a host MainFragment. loadData fetches
 * each page from the web client for vPropertyID, and refreshItemView copies each Record into a
 * MyHolder and draws two tag labels, one for status and one for industry. A single click listener
 * serves every row. Tapping the employee area opens that employee's info through the host
 * fragment. Tapping anywhere else opens a one-item menu that marks the tenant as moved out; that
 * runs an async server call, merges the returned fields into the row's Record and redraws the
 * list.
 */
package com.cyrotor.bagency.fragment.property;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.action.ActionItem;
import com.cyrotor.bagency.buildin.ChildListFragment;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.EmployeeInfoFragment;
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.BitmapUtils;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class _PropertyBrowseTenantListFragment extends ChildListFragment {
    private String vPropertyID;
    private View.OnClickListener itemClickListener;
    private MyAsyncTask task;
    /**
     * tagRadius is used both as the tag's corner radius and as its left and right padding.
     */
    private int tagRadius = ResourceUtils.getDimension(R.dimen.dp_6);
    private int tagStrokeWidth = ResourceUtils.getDimension(R.dimen.dp_1);
    /**
     * One LayoutParams instance is shared by every tag TextView in every row; its rightMargin is
     * set in the constructor.
     */
    private LinearLayout.LayoutParams tagLayoutParams = ResourceUtils.LayoutParams.newLinearLayout_WW();
    private MainFragment fragment;

    public _PropertyBrowseTenantListFragment(MainFragment fragment, String vPropertyID, MyStack.MyData myData) {
        super(myData);
        tagLayoutParams.rightMargin = ResourceUtils.Dimen.defaultPadding;
        // The listener reads the outer fragment field only when a click happens, so assigning that
        // field after this block still works.
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the row view and layoutEmp carry their MyHolder as tag, so either one leads
                // back to the row's current Record.
                final MyHolder holder = (MyHolder) v.getTag();
                final Record dataRecord = holder.dataRecord;
                if (v == holder.layoutEmp) {
                    EmployeeInfoFragment.toMe(_PropertyBrowseTenantListFragment.this.fragment, dataRecord.getField("RegEmpID"));
                } else {
                    final List<ActionItem> actionItems = new ArrayList<ActionItem>();
                    actionItems.add(new ActionItem(1, "租户已搬走"));
                    // Only one action is offered, and the callback acts only when it receives 1.
                    _PropertyBrowseTenantListFragment.this.fragment.showPullMenuForButton("请选择您要执行的操作", actionItems, new ActionItem.OnActionItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            if (position == 1) {
                                toTranToOldTenant(dataRecord);
                            }
                        }
                    });
                }
            }
        };
        this.fragment = fragment;
        this.vPropertyID = vPropertyID;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only when the list has no data yet is showHeaderView called; a list that already holds
        // rows is left alone.
        if (!hasData()) {
            showHeaderView();
        }
    }

    @Override
    public void addListView() {
        super.addListView();
        // The colour is applied after super.addListView(), which sets up listView.
        listView.setBackgroundColor(Colors.line);
    }

    @Override
    public BaseViewHolder getItemView(Context ctx, LayoutInflater inflater, int viewType) {
        return new MyHolder(inflater.inflate(R.layout.item_property_browse__tenant_list, null), itemClickListener);
    }

    @Override
    public void refreshItemView(BaseViewHolder itemHodler, int position, Record dataRecord) {
        final MyHolder holder = (MyHolder) itemHodler;
        // Holders are recycled, so the Record is replaced on every bind; clicks then act on the
        // row currently shown.
        holder.dataRecord = dataRecord;
        holder.title.setText(dataRecord.getField("TenantName"));
        holder.time.setText(dataRecord.getField("RegDateDesc"));
        holder.content.setText(dataRecord.getField("ExpiredRent"));
        holder.emp.setText(dataRecord.getField("RegPerson"));
        refreshLayoutTags(holder);
    }

    /**
     * The two tag TextViews are created lazily on a holder's first bind and reused afterwards.
     * Child 0 shows TenantStatus and child 1 shows TenantIndustry.
     */
    private void refreshLayoutTags(MyHolder holder) {
        if (holder.layoutTabs.getChildCount() == 0) {
            for (int i = 0; i < 2; i++) {
                TextView textView = new TextView(context);
                textView.setTextSize(12f);
                textView.setPadding(tagRadius, 0, tagRadius, 0);
                holder.layoutTabs.addView(textView, tagLayoutParams);
            }
        }
        int color = Colors.bgTitle;
        TextView textView = (TextView) holder.layoutTabs.getChildAt(0);
        // A status containing "当前租户" keeps the Colors.bgTitle colour; any other status, such as an
        // empty one, turns light gray. The same colour is used for the text and the outlined
        // background.
        if (holder.dataRecord.getFieldNotEmpty("TenantStatus").indexOf("当前租户") >= 0) {
            color = Colors.bgTitle;
        } else {
            color = Color.LTGRAY;
        }
        textView.setText(holder.dataRecord.getField("TenantStatus"));
        textView.setTextColor(color);
        textView.setBackgroundDrawable(BitmapUtils.getDrawable(tagRadius, tagStrokeWidth, color));
        // An empty tag becomes INVISIBLE rather than GONE, so it still takes its slot and the
        // industry tag does not shift left.
        if (textView.length() == 0) {
            textView.setVisibility(View.INVISIBLE);
        } else {
            textView.setVisibility(View.VISIBLE);
        }

        color = Colors.bgTitle;
        textView = (TextView) holder.layoutTabs.getChildAt(1);
        textView.setText(holder.dataRecord.getField("TenantIndustry"));
        textView.setTextColor(color);
        textView.setBackgroundDrawable(BitmapUtils.getDrawable(tagRadius, tagStrokeWidth, color));
        if (textView.length() == 0) {
            textView.setVisibility(View.INVISIBLE);
        } else {
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The request sends the row's RowID. On success the server message is shown as a toast, and
     * the first returned Record's fields are merged into the row's Record in place before the
     * adapter is notified. If nothing comes back, showHeaderView runs instead. The task is kept in
     * a field so that onDestroy can remove it; only the latest task is held.
     */
    private void toTranToOldTenant(final Record dataRecord) {
        task = new MyAsyncTask(context) {
            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    DialogUtils.showToast(context, result.getErrorDesc());
                    List<Record> contentList = result.getContentList();
                    Record data = null;
                    if (!MyUtils.isEmpty(contentList)) {
                        data = contentList.get(0);
                    }
                    if (data != null) {
                        dataRecord.addAllFields(data.getFields());
                        _PropertyBrowseTenantListFragment.this.adapter.notifyDataSetChanged();
                    } else {
                        showHeaderView();
                    }
                } else {
                    result.handleException(context);
                }
            }

            @Override
            public WebResult doInBackground(Void... params) {
                return App.webClient.PropertyTenant_TranToOldTenant(this, dataRecord.getField("RowID"));
            }
        };
        task.setProgressDialog("正在执行中...");
        task.execute();
    }

    @Override
    public void onDestroy() {
        // The pending task is removed before the fragment tears itself down.
        removeTask(task);
        super.onDestroy();
    }

    @Override
    protected WebResult loadData(MyAsyncTask task, int pageID, boolean showDialog) {
        // Paging attributes are built from the page number that the base class passes in.
        Record vPageAttribute = WebParams.newVPageAttribute(pageID);
        return App.webClient.PropertyTenant_ReadListForSpecialProperty(task, vPropertyID, vPageAttribute);
    }

    /**
     * MyHolder registers itself as the tag and click target on both the row and its layoutEmp
     * child. Because the child handles its own clicks, taps on the employee area go to the
     * employee branch of the listener and not to the row's menu.
     */
    private static class MyHolder extends BaseViewHolder {
        private Record dataRecord;
        private TextView time, emp, title, content;
        private LinearLayout layoutTabs;// 标签
        private HorizontalScrollView scrollView;// 含标签
        private View layoutEmp;

        public MyHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.inner_time);
            emp = (TextView) itemView.findViewById(R.id.inner_emp);
            title = (TextView) itemView.findViewById(R.id.inner_title);
            content = (TextView) itemView.findViewById(R.id.inner_content);
            layoutTabs = (LinearLayout) itemView.findViewById(R.id.inner_tabs);
            scrollView = (HorizontalScrollView) layoutTabs.getParent();
            layoutEmp = itemView.findViewById(R.id.inner_layout_emp);
            layoutEmp.setTag(this);
            layoutEmp.setOnClickListener(clickListener);
            itemView.setTag(this);
            itemView.setOnClickListener(clickListener);
        }
    }
}
