/*
 * Lists the maintainers of one property on top of BaseCommonListFragment, which supplies the title
 * bar, search fields, action routers and notify actions used here. The title bar area is hidden
 * and rows are loaded page by page for vPropertyID with the current search fields. Clicking a row
 * marks it as selected. Clicking its more button also opens the action routes for contentRecord
 * and that row, and the button is shown only when hasRightInActionRouters allows it. The
 * getNotiAction methods supply the action names for new, edit and delete and the key field RowID,
 * and openNotiAction turns those actions on.
 */
package com.cyrotor.bagency.fragment.property;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.model.BaseCommonListFragment;
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;

import java.util.HashMap;
import java.util.List;

public class _PropertyMaintaintorListFragment extends BaseCommonListFragment {
    private String vPropertyID;
    private MyAsyncTask task;
    /**
     * Every click first stores the row as the selection, so the base class knows the target before
     * any action runs.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final MyHolder holder = (MyHolder) v.getTag();
            final Record dataRecord = holder.data;
            setSelectRecord(dataRecord);
            if (v == holder.btnMore) {
                toHandleActionRouters(contentRecord, dataRecord);
            }
        }
    };

    public _PropertyMaintaintorListFragment(String vPropertyID, MyStack.MyData myData) {
        super(myData);
        this.vPropertyID = vPropertyID;
    }

    @Override
    public void onActivityCreated(int requestCode, HashMap<String, Object> hashParams) {
        super.onActivityCreated(requestCode, hashParams);
        ((ViewGroup) titleBarTitle.getParent()).setVisibility(View.GONE);
        // showHeaderView is also called from onEnterAnimationEnd when there is no data, so an
        // empty list is handled in both places.
        if (!hasData()) {
            showHeaderView();
        }
    }

    @Override
    protected void titleRightOnClick() {
        toBrowseContact();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void addListView() {
        super.addListView();
        listView.setBackgroundColor(Colors.line);
    }

    @Override
    public void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();
        if (!hasData()) {
            showHeaderView();
        }
    }

    private void toBrowseContact() {
        // On success the server message is shown and showHeaderView runs. On failure the result
        // handles its own error display. The task is kept in the task field.
        task = new MyAsyncTask(context) {
            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    DialogUtils.showToast(context, result.getErrorDesc());
                    showHeaderView();
                } else {
                    result.handleException(context);
                }
            }

            @Override
            public WebResult doInBackground(Void... params) {
                return App.webClient.PropertyContact_BrowseContact(this, vPropertyID);
            }
        };
        task.setProgressDialog("正在执行中...");
        task.execute();
    }

    @Override
    public BaseViewHolder getItemView(Context ctx, LayoutInflater inflater, int viewType) {
        return new MyHolder(inflater.inflate(R.layout.item_property_browse__maintaintor_list, null), itemClickListener);
    }

    @Override
    public void refreshItemView(BaseViewHolder itemHodler, int position, Record dataRecord) {
        final MyHolder holder = (MyHolder) itemHodler;
        holder.data = dataRecord;
        holder.title.setText(dataRecord.getField("EmpName"));
        holder.time.setText(dataRecord.getField("ModDateDesc"));
        holder.trade.setText(dataRecord.getField("Trade"));
        holder.maintaintorType.setText(dataRecord.getField("MaintaintorType"));
        // If the row has no allowed route, the button becomes INVISIBLE rather than GONE, so the
        // row layout keeps its width.
        if (hasRightInActionRouters(contentRecord, dataRecord)) {
            holder.btnMore.setVisibility(View.VISIBLE);
        } else {
            holder.btnMore.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, HashMap<String, Object> hashObject) {
        // Example: resultCode 1 with requestCode 1002 runs showHeaderView and returns without
        // calling super. Resultcode 1 with any other requestCode, or any other resultCode, falls
        // through to the base handling.
        if (resultCode == 1) {
            if (requestCode == 1002) {
                showHeaderView();
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, hashObject);
    }

    @Override
    protected WebResult loadData(MyAsyncTask task, int pageID, boolean showDialog) {
        Record vPageAttribute = WebParams.newVPageAttribute(pageID);
        // The current search fields from the base class are wrapped and sent with every page, next
        // to the property ID and paging attributes. The argument between the ID and the page
        // attributes is passed as null.
        List<Record> vSearchField = getVSearchField();
        return App.webClient.PropertyMaintaintorList_ReadListForSpecialProperty(task, vPropertyID, null, vPageAttribute, WebParams.newVSearchFields(vSearchField));
    }

    @Override
    protected String getNotiActionDel() {
        return "PropertyMaintaintorDel";
    }

    @Override
    protected String getNotiActionEdit() {
        return "PropertyMaintaintorEdit";
    }

    @Override
    protected String getNotiAction_PrimaryFieldName() {
        // RowID is the field the base class uses as the primary key for the notify actions named
        // above.
        return "RowID";
    }

    @Override
    protected String getNotiActionNew() {
        return "PropertyMaintaintorNew";
    }

    @Override
    public boolean openNotiAction() {
        return true;
    }

    /**
     * The holder is tagged onto both the row and btnMore, so the shared listener can tell a plain
     * row click from a more-button click by comparing the view it receives.
     */
    private static class MyHolder extends BaseViewHolder {
        private Record data;
        private TextView time, title, trade, maintaintorType;
        private ImageView btnMore;

        public MyHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.inner_title);
            time = (TextView) itemView.findViewById(R.id.inner_time);
            trade = (TextView) itemView.findViewById(R.id.inner_trade);
            maintaintorType = (TextView) itemView.findViewById(R.id.inner_maintaintor_type);
            btnMore = (ImageView) itemView.findViewById(R.id.inner_btn_more);
            btnMore.setTag(this);
            btnMore.setOnClickListener(clickListener);
            itemView.setTag(this);
            itemView.setOnClickListener(clickListener);
        }
    }
}
