/*
 * Lists the expired to-do items of one work list a page at a time, using the row holder and layout
 * from WorkflowListFragment. newInstance stores the work-list ID, onActivityCreated reads it back,
 * and loadData sends it with the page attributes to the workflow web call.
 */
package com.cyrotor.bagency.fragment;

import android.content.Context;
import android.view.LayoutInflater;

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

/**
 * 过期待办事项
 */
public class WorkExpiredListFragment extends MainListFragment {
    private MyAsyncTask task;
    /**
     * Filled from the keys map in onActivityCreated and sent with every page request.
     */
    private String vWorkListID;

    public static MyStack.MyData newInstance(MainFragment fragment, String vWorkListID) {
        HashMap<String, Object> keys = new HashMap<>();
        keys.put("vWorkListID", vWorkListID);
        return newInstanceData(fragment, 0, keys);
    }

    @Override
    public void onActivityCreated(int flag, HashMap<String, Object> keys) {
        super.onActivityCreated(flag, keys);

        vWorkListID = (String) keys.get("vWorkListID");

        if (ifCreateView()) {
            setTitle("过期待办事项");
            setTitleLeftBtn(R.drawable.btn_back);
        }
    }

    @Override
    public void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();
        // The header view is shown only while the list has no data.
        if (!hasData()) showHeaderView();
    }

    @Override
    public void addListView() {
        super.addListView();
        listView.setBackgroundColor(Colors.line);
    }

    @Override
    public BaseViewHolder getItemView(Context appContext, LayoutInflater inflater, int viewType) {
        return new WorkflowListFragment.MyHolder(this, inflater.inflate(R.layout.item_workflow_list, null));
    }

    @Override
    public void refreshItemView(BaseViewHolder myHolder, int position, Record data) {
        // The cast holds because getItemView creates only WorkflowListFragment.MyHolder. The
        // holder is passed to its own refreshMySelf.
        WorkflowListFragment.MyHolder holder = (WorkflowListFragment.MyHolder) myHolder;
        holder.refreshMySelf(holder, data);
    }

    @Override
    public void onDestroy() {
        removeTask(task);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int toActivityID, int resultCode, HashMap<String, Object> resultDatas) {
        // Only result code 1 from destination 1004 redraws the current rows. Other results go to
        // the base class.
        if (resultCode == 1 && toActivityID == 1004) {
            notifyDataSetChanged();
        } else {
            super.onActivityResult(toActivityID, resultCode, resultDatas);
        }
    }

    @Override
    protected WebResult loadData(MyAsyncTask task, int pageIndex, boolean showTaskDialog) {
        // Each page request carries only the page attributes and the stored work-list ID, with no
        // extra search fields.
        Record vPageAttribute = WebParams.newVPageAttribute(pageIndex);
        return App.webClient.Workflow_ReadListOfExpired(task, vWorkListID, vPageAttribute);
    }
}
