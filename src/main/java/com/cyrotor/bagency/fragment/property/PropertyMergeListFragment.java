/*
 * Shows the properties that can be merged with one given property, lets the user tick rows, and
 * sends a merge or cancel-merge request for the ticked rows. The list comes from
 * Property_ReadListForMerge, one page at a time. Each row's ticked state lives in that row's
 * Record as "FlagSelected". The row click listener writes that field, refreshItemView reads it
 * when a row is drawn, and getPropertyIDList collects the ticked rows. The title's right button
 * opens a menu, and the chosen action runs toMerge, which sends the quoted ID list with flag "1"
 * or "0". On success it sets a result code that depends on fromList.
 */
package com.cyrotor.bagency.fragment.property;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.action.ActionItem;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.buildin.MainListFragment;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PropertyMergeListFragment extends MainListFragment {
    private String vPropertyID;
    private int fromList;// 来自房源列表的调用为1，否则为0

    /**
     * fromList is stored as the string "1" or "0" because onActivityCreated reads it back with
     * parseToInt.
     */
    public static MyStack.MyData newInstance(MainFragment fragment, boolean isFromList, String vPropertyID) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("vPropertyID", vPropertyID);
        map.put("fromList", isFromList ? "1" : "0");
        return newInstanceData(fragment, 1002, map);
    }

    @Override
    public void onActivityCreated(int newId, HashMap<String, Object> map) {
        super.onActivityCreated(newId, map);
        vPropertyID = (String) map.get("vPropertyID");
        fromList = NumberUtils.parseToInt((String) map.get("fromList"));
        if (ifCreateView()) {
            setTitle("房源合并与取消");
            setTitleLeftBtn(R.drawable.btn_back);
            setTitleRightBtn("操作");
        }
    }

    @Override
    protected void titleRightOnClick() {
        // The selection is read once, before the menu is shown, and only this snapshot is used for
        // the size checks. toMerge reads the selection again through getPropertyIDs when the
        // action runs.
        final List<Record> selectPropertyList = getPropertyIDList();
        if (MyUtils.isEmpty(selectPropertyList)) {
            DialogUtils.showToast(context, "您没有选择任何房源，无法操作！");
            return;
        }

        List<ActionItem> list = new ArrayList<>();
        list.add(new ActionItem(1, "合并选中的房源"));
        list.add(new ActionItem(2, "取消选中房源的合并"));
        showPullMenuForButton("请选择您要执行的操作", list,
                new ActionItem.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(int actionId) {
                        if (actionId == 1) {
                            // A merge needs at least two ticked rows. Cancelling a merge only
                            // needs the non-empty check above.
                            if (selectPropertyList.size() < 2) {
                                DialogUtils.showToast(context, "合并房源至少需要选择 2 套房源！");
                            } else {
                                // The flag goes straight to the web call: "1" merges and "0"
                                // cancels the merge.
                                toMerge("1");
                            }
                        } else if (actionId == 2) {
                            toMerge("0");
                        }
                    }
                });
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

    @Override
    public BaseViewHolder getItemView(Context context, LayoutInflater mInflater,
                                      int position) {
        // Every row shares the one itemClickListener. The holder is stored as the view's tag so
        // the listener can find the row's data again.
        return new MyHolder(
                mInflater.inflate(R.layout.item_property_merge_list, null),
                itemClickListener);
    }

    private static class MyHolder extends BaseViewHolder {
        private int pos;
        private Record dataRecord;
        private TextView title, content;
        private ImageView check;
        private ImageView borderLeft, borderRight, borderTop, borderBottom;

        @SuppressWarnings("deprecation")
        public MyHolder(View v, View.OnClickListener l) {
            super(v);
            title = (TextView) v.findViewById(R.id.inner_title);
            content = (TextView) v.findViewById(R.id.inner_content);
            check = (ImageView) v.findViewById(R.id.inner_check);
            borderLeft = (ImageView) v.findViewById(R.id.inner_border_left);
            borderRight = (ImageView) v.findViewById(R.id.inner_border_right);
            borderTop = (ImageView) v.findViewById(R.id.inner_border_top);
            borderBottom = (ImageView) v.findViewById(R.id.inner_border_bottom);
            v.setTag(this);
            v.setOnClickListener(l);
        }
    }

    @Override
    public void refreshItemView(BaseViewHolder holder, int pos, Record record) {
        MyHolder h = (MyHolder) holder;
        // The position and record are kept on the holder because holders are reused. A click then
        // acts on the row that is bound now, not on an earlier one.
        h.pos = pos;
        h.dataRecord = record;
        h.title.setText(record.getField("RoomNo"));
        h.content.setText(record.getField("Area"));
        if (record.isYes("FlagSelected")) {
            h.check.setImageResource(R.drawable.imgbtn_check_selected);
        } else {
            h.check.setImageResource(R.drawable.imgbtn_check_unselected);
        }
        // The record's "l", "r", "t" and "b" flags decide which border lines show. INVISIBLE hides
        // a line but keeps its space, so the row layout does not shift.
        h.borderLeft.setVisibility(record.isYes("l") ? View.VISIBLE : View.INVISIBLE);
        h.borderRight.setVisibility(record.isYes("r") ? View.VISIBLE : View.INVISIBLE);
        h.borderTop.setVisibility(record.isYes("t") ? View.VISIBLE : View.INVISIBLE);
        h.borderBottom.setVisibility(record.isYes("b") ? View.VISIBLE : View.INVISIBLE);
    }

    @SuppressWarnings("deprecation")
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tap flips "FlagSelected" on the record itself and swaps the icon directly. A
            // later refreshItemView shows the same state because it reads that field.
            MyHolder h = (MyHolder) v.getTag();
            Record r = h.dataRecord;
            // checkCanSelect returns true for every row, so each tap toggles the row.
            if (checkCanSelect(h.pos, r)) {
                if (r.isYes("FlagSelected")) {
                    // 点击的是选中的
                    r.setField("FlagSelected", "0");
                    h.check.setImageResource(R.drawable.imgbtn_check_unselected);
                } else {
                    // 点击的是未选中的
                    r.setField("FlagSelected", "1");
                    h.check.setImageResource(R.drawable.imgbtn_check_selected);
                }
            }
        }
    };

    /** 返回选中的房源列表项 */
    private List<Record> getPropertyIDList() {
        // The adapter list is walked in order, so rows come out in list order. When isEmpty
        // reports the list as empty, an empty list is returned rather than null.
        List<Record> list = new ArrayList<>();
        List<Record> records = adapter.getList();
        if (!MyUtils.isEmpty(records)) {
            int size = records.size();
            for (int i = 0; i < size; i++) {
                if (records.get(i).isYes("FlagSelected")) {
                    list.add(records.get(i));
                }
            }
        }
        return list;
    }

    /**
     * Example: IDs A and B build ",'A','B'", and dropping the first character gives "'A','B'".
     * With no selection the builder stays empty and "" is returned.
     */
    private String getPropertyIDs() {
        List<Record> propertyIDList = getPropertyIDList();
        StringBuilder builder = new StringBuilder();
        int size = propertyIDList.size();
        for (int i = 0; i < size; i++) {
            builder.append(",'");
            builder.append(propertyIDList.get(i).getField("PropertyID"));
            builder.append("'");
        }
        if (builder.length() > 1) {
            return builder.substring(1);
        } else {
            return "";
        }
    }

    private MyAsyncTask task;

    private void toMerge(final String vFlagAction) {
        // The IDs are read from the adapter here, before the task starts, so the background call
        // does not touch the list.
        final String vPropertyIDs = getPropertyIDs();
        task = new MyAsyncTask(context) {
            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    // The result code is 100 when the page was opened from the property list and 1
                    // otherwise. Both codes come with an empty map.
                    setResult(fromList > 0 ? 100 : 1,
                            new HashMap<String, Object>());
                    DialogUtils.showToast(context, result.getErrorDesc());
                    showHeaderView();
                } else {
                    result.handleException(context);
                }
            }

            @Override
            public WebResult doInBackground(Void... params) {
                return App.webClient.Property_PropertyMerge(this, vPropertyIDs,
                        vFlagAction);
            }
        };
        task.setProgressDialog("正在执行中...");
        task.execute();
    }

    @Override
    protected WebResult loadData(MyAsyncTask task, int vCurrentPageIndex,
                                 boolean forPullFresh) {
        // Only the page index goes into the page attribute. vPropertyID chooses which property's
        // merge candidates are listed.
        Record vPageAttribute = WebParams.newVPageAttribute(vCurrentPageIndex);
        return App.webClient.Property_ReadListForMerge(task, vPropertyID,
                vPageAttribute);
    }

    /**
     * 是否可以选中该房源
     * @param pos 该房源位于列表的索引
     * @param record 该房源的数据
     */
    private boolean checkCanSelect(int pos, Record record) {
        return true;
    }
}
