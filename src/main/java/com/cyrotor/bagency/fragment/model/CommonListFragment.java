/*
 * Shows a searchable, paged list whose title, add button and more-search action come from the
 * server's content record, and routes taps to the base list's selection and action-router
 * handling. Each page is requested with the menu flag, a page attribute for the index and the
 * current search fields. Every result passes through the base handler and then through refreshUI,
 * so the title and add button follow the latest content. The add button opens CommonEditFragment
 * with the content's NewButton action, its foreign key and action type 0. Rows show a name and a
 * modified-date text, and show a menu only when the content defines action routers.
 */
package com.cyrotor.bagency.fragment.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainConditionListFragment;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.buildin.MainListFragment;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.MyUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 描述：通用列表页面（ListForm）
 */

public class CommonListFragment extends MainConditionListFragment {

    /**
     * Passes no parameters; the title and buttons come from the content the base list loads.
     */
    public static MyStack.MyData newInstance(MainFragment fragment) {
        HashMap<String, Object> datas = new HashMap<>();
        return newInstanceData(fragment, 0, datas);
    }

    @Override
    public void onActivityCreated(int requestCode, HashMap<String,Object> datas) {
        super.onActivityCreated(requestCode, datas);

        if (ifCreateView()) {
            setTitle("");
            setTitleLeftBtn(R.drawable.btn_back);
        }

        // Runs even when no view is created, so restored content still sets the title.
        refreshUI();
    }

    private void refreshUI() {
        if (contentRecord != null) {
            setTitle(contentRecord.getField("FormTitle"));
            // A missing NewButtonTitle hides the add button; otherwise the add icon is shown and
            // the title text is not used.
            if (contentRecord.isEmpty("NewButtonTitle")) {
                showTitleRightBtn(false);
            } else {
                setTitleRightBtn(R.drawable.btn_add, null);
            }
        }
    }

    @Override
    protected void titleRightOnClick() {
        toFragment(CommonEditFragment.class,
                CommonEditFragment.newInstance(getFragment(), contentRecord.getField("NewButtonAction"), "0",
                        contentRecord.getField("NewButtonForeignKey"), contentRecord.getField("NewButtonForeignKeyValue")));
    }

    @Override
    public String getConditionForMoreAction() {
        // Falls back to the base action until content has loaded.
        if (contentRecord != null) {
            return contentRecord.getField("SearchMoreAction");
        }
        return super.getConditionForMoreAction();
    }

    @Override
    public String getConditionForMoreTitle() {
        return super.getConditionForMoreTitle();
    }

    @Override
    public void addListView() {
        super.addListView();

        listView.setBackgroundColor(Colors.line);
    }

    @Override
    public void handleResult(WebResult result) {
        super.handleResult(result);

        refreshUI();
    }

    @Override
    public void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();

        if (!hasData()) {
            showHeaderView();
        }
    }

    @Override
    public BaseViewHolder getItemView(Context context, LayoutInflater layoutInflater, int viewType) {
        return new MyHolderForCommonList(this);
    }

    @Override
    public void refreshItemView(BaseViewHolder baseHolder, int position, Record dataRecord) {
        baseHolder.refresh(position, dataRecord);
    }

    @Override
    public void toHandleActionRouter(Record actionRouter, Record dataRecord) {
        dataRecord.getField("Key");

        super.toHandleActionRouter(actionRouter, dataRecord);
    }

    @Override
    protected WebResult loadData(MyAsyncTask task, int index, boolean isRefresh) {
        // The page index goes into the page attribute, and the search fields from the condition UI
        // go into vSearchFields.
        Record vPageAttr = WebParams.newVPageAttribute(index);
        List<Record> fields = getVSearchField();
        return App.webClient.Example_ReadListOfSearchModel(task, getVFlagMenu(), vPageAttr, WebParams.newVSearchFields(fields));
    }

    public static class MyHolderForCommonList extends BaseViewHolder {

        private MainListFragment fragment;
        private View menu;
        private TextView title, time;

        private Record dataRecord;

        public MyHolderForCommonList(MainListFragment fragment) {
            super(fragment.getLayoutInflater().inflate(R.layout.item_common_list, null));

            final View view = itemView;
            this.fragment = fragment;

            time = (TextView) view.findViewById(R.id.inner_time);
            title = (TextView) view.findViewById(R.id.inner_title);
            menu = view.findViewById(R.id.inner_menu);

            // The row and its menu both carry the holder as their tag, so the shared listener can
            // find the row record whichever one was tapped.
            menu.setTag(this);
            menu.setOnClickListener(itemClickListener);

            view.setTag(this);
            view.setOnClickListener(itemClickListener);
        }

        @Override
        public void refresh(int position, Record dataRecord) {
            super.refresh(position, dataRecord);
            this.dataRecord = dataRecord;

            title.setText(this.dataRecord.getField("Name"));
            time.setText(this.dataRecord.getField("ModDateDesc"));

            //菜单显示
            if (MyUtils.isEmpty(fragment.contentRecord.getRecords("ActionRouters"))) {
                menu.setVisibility(View.INVISIBLE);
            } else {
                menu.setVisibility(View.VISIBLE);
            }
        }

        private final View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyHolderForCommonList holder = (MyHolderForCommonList) v.getTag();
                Record dataRecord = holder.dataRecord;

                // Every tap marks the row as selected; only a tap on the menu goes on to the
                // action routers.
                fragment.setSelectRecord(dataRecord);

                if (v == holder.menu) {
                    fragment.toHandleActionRouters(fragment.contentRecord, dataRecord);
                }
            }
        };
    }
}
