/*
 * Lists follow-up reminder messages, filtered by read state through three title-bar tabs.
 * onActivityCreated builds the tabs from the parallel _status arrays; the selected index,
 * selectRightBtnPos, chooses the isRead value loadData sends, is saved to the bundle in onStop and
 * restored on creation. Each row shows sender, time, type and body with an action button and a
 * mark-read button: the action opens a customer or property browse screen and marks the message
 * read silently, while the mark-read button does it with a progress dialog and redraws the list.
 * Tapping the sender area opens EmployeeInfoFragment.
 */
package com.cyrotor.bagency.fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.buildin.MainListFragment;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.customer.CustomerBrowseFragment;
import com.cyrotor.bagency.fragment.property.PropertyBrowseFragment;
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.ResourceUtils;

import java.util.HashMap;
import java.util.List;

public class FollowAlertMessageListFragment extends MainListFragment {

    /**
     * Tabs all, read and unread; _statusValues at the same index is the isRead filter sent to the
     * server, with "" for all.
     */
    public static final String[] _status = new String[]{"全部", "已读", "未读"};
    public static final String[] _statusValues = new String[]{"", "1", "0"};
    /**
     * Index 0 styles an unselected tab and index 1 the selected one.
     */
    public static final int[] _statusColors = new int[]{Color.WHITE, Colors._ffd306};
    public static final int[] _statusBgs = new int[]{R.drawable.bg_transparent, R.drawable.ic_bg_tab_section_yellow};

    public static MyStack.MyData newInstance(MainFragment fragment) {
        return newInstanceData(fragment, 0, new HashMap<String, Object>());
    }

    private LinearLayout layoutRightBtns;
    private int padding = ResourceUtils.Dimen.defaultPadding;
    private int selectRightBtnPos;

    @Override
    public void onActivityCreated(int status, HashMap<String, Object> params) {
        super.onActivityCreated(status, params);
        // Restores the tab chosen before the fragment was stopped; a fresh screen starts on index
        // 0, all messages.
        if (bundle.getCacheData("_SelectPosition") != null)
            selectRightBtnPos = (int) bundle.getCacheData("_SelectPosition");
        if (ifCreateView()) {
            setTitle("跟进提醒　　");
            setTitleLeftBtn(R.drawable.btn_back);

            LinearLayout layoutTitleRight = (LinearLayout) getTitleBarRightLayout();
            // Clears the title bar's right side so only the tabs built below are in it, their
            // child index matching the _status index.
            layoutTitleRight.removeAllViews();

            View.OnClickListener rightOnClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tab's index was stored as its tag; after switching the highlight,
                    // showHeaderView is called.
                    int pos = (int) v.getTag();
                    toSelectRightBtn(pos);
                    showHeaderView();
                }
            };
            LinearLayout.LayoutParams lp = ResourceUtils.LayoutParams.newLinearLayout_WM();
            TextView btnRight;
            // Every tab starts unselected; the toSelectRightBtn call after the loop highlights the
            // chosen one.
            for (int i = 0, l = _status.length; i < l; i++) {
                btnRight = new TextView(context);
                btnRight.setText(_status[i]);
                btnRight.setTag(i);
                btnRight.setTextColor(_statusColors[0]);
                btnRight.setBackgroundResource(_statusBgs[0]);
                btnRight.setOnClickListener(rightOnClick);
                btnRight.setGravity(Gravity.CENTER);
                btnRight.setPadding(padding, 0, padding, 0);
                layoutTitleRight.addView(btnRight, lp);
            }
            layoutRightBtns = layoutTitleRight;
            toSelectRightBtn(selectRightBtnPos);
        }
    }

    /**
     * Resets the tab at the old selectRightBtnPos first, then stores pos and highlights that tab;
     * with the same index both steps hit one tab and it ends selected. It needs the tabs to exist,
     * as getChildAt returns null for a missing index.
     */
    private void toSelectRightBtn(int pos) {
        TextView btnRight = (TextView) layoutRightBtns.getChildAt(selectRightBtnPos);
        btnRight.setTextColor(_statusColors[0]);
        btnRight.setBackgroundResource(_statusBgs[0]);
        // Padding is set again after setBackgroundResource, which can replace it with the
        // background drawable's own padding.
        btnRight.setPadding(padding, 0, padding, 0);
        selectRightBtnPos = pos;
        btnRight = (TextView) layoutRightBtns.getChildAt(selectRightBtnPos);
        btnRight.setTextColor(_statusColors[1]);
        btnRight.setBackgroundResource(_statusBgs[1]);
        btnRight.setPadding(padding, 0, padding, 0);
    }

    @Override
    public void onStop() {
        // Saves the tab so onActivityCreated can restore it when the screen is rebuilt.
        bundle.setCacheData("_SelectPosition", selectRightBtnPos);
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

    @Override
    public BaseViewHolder getItemView(Context context, LayoutInflater layoutInflater, int viewType) {
        return new MyHolder(layoutInflater.inflate(R.layout.item_follow_alert_message_list, null), itemClickListener);
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MyHolder holder = (MyHolder) v.getTag();
            // The action button chooses a target screen by the MsgAction text; each recognised
            // action also marks the message read, and any other action only shows a toast.
            if (v == holder.btn) {
                String msgAction = holder.data.getField("MsgAction");
                if ("客户浏览".equals(msgAction) || "浏览客户".equals(msgAction)) {
                    MyStack.MyData myData = CustomerBrowseFragment.newInstance(getFragment(), holder.data.getField("ActionObjID"));
                    toFragment(CustomerBrowseFragment.class, myData);
                    toRead(holder.data, true);
                } else if ("房源".equals(msgAction) || "浏览房源".equals(msgAction)) {
                    MyStack.MyData myData = PropertyBrowseFragment.newInstance(getFragment(), holder.data.getField("ActionObjID"));
                    toFragment(PropertyBrowseFragment.class, myData);
                    toRead(holder.data, true);
                } else {
                    DialogUtils.showToast(context, "功能还没有实现！");
                }
            } else if (v == holder.btn2) {
                // The mark-read button reports errors and redraws the row, unlike the silent call
                // above.
                toRead(holder.data, false);
            } else if (v == holder.layoutEmp) {
                EmployeeInfoFragment.toMe(getFragment(), holder.data.getField("SendEmpID"));
            }
        }
    };

    @Override
    public void refreshItemView(BaseViewHolder baseViewHolder, int position, Record item) {
        MyHolder holder = (MyHolder) baseViewHolder;
        holder.data = item;
        holder.emp.setText(item.getField("SendEmpName"));
        holder.content.setText(item.getField("MsgBody"));
        holder.time.setText(item.getField("DisplayTimeDesc"));
        // Time descriptions containing "后" are drawn in Colors.bgRed, all others in the default
        // text color.
        if (item.getFieldNotEmpty("DisplayTimeDesc").indexOf("后") >= 0) {
            holder.time.setTextColor(Colors.bgRed);
        } else {
            holder.time.setTextColor(Colors.textDefault);
        }
        holder.btn.setText("点击" + item.getField("MsgAction"));
        holder.title.setText(item.getField("MsgType"));
        // Unread rows get the unread background and a visible mark-read button; read rows are
        // white with the button hidden but still taking space.
        if (item.isYes("FlagRead")) {
            holder.layoutContent.setBackgroundColor(Color.WHITE);
            holder.btn2.setVisibility(View.INVISIBLE);
        } else {
            holder.layoutContent.setBackgroundColor(Colors.bgUnread);
            holder.btn2.setVisibility(View.VISIBLE);
        }
    }

    private static class MyHolder extends BaseViewHolder {
        private View layoutContent;
        private ImageView header;
        private TextView emp;
        private TextView time;
        private TextView title;
        private TextView content;
        private TextView btn;
        private TextView btn2;
        private View layoutEmp;

        private Record data;

        public MyHolder(View conteiner, View.OnClickListener itemClickListener) {
            super(conteiner);
            layoutContent = conteiner.findViewById(R.id.inner_layout_content);
            header = (ImageView) conteiner.findViewById(R.id.inner_header);
            emp = (TextView) conteiner.findViewById(R.id.inner_emp);
            time = (TextView) conteiner.findViewById(R.id.inner_time);
            title = (TextView) conteiner.findViewById(R.id.inner_title);
            content = (TextView) conteiner.findViewById(R.id.inner_content);
            btn = (TextView) conteiner.findViewById(R.id.inner_btn);
            btn2 = (TextView) conteiner.findViewById(R.id.inner_btn2);
            layoutEmp = conteiner.findViewById(R.id.inner_layout_emp);
            layoutEmp.setTag(this);
            layoutEmp.setOnClickListener(itemClickListener);
            btn.setTag(this);
            btn.setOnClickListener(itemClickListener);
            btn2.setTag(this);
            btn2.setOnClickListener(itemClickListener);
        }
    }

    /**
     * Holds only the last mark-read task started from the button, so onDestroy can remove it;
     * silent tasks are not kept.
     */
    private MyAsyncTask task;

    /**
     * With auto true the request runs without a dialog, failures are ignored and only the record's
     * FlagRead changes, showing as read once the row is bound again. With auto false a progress
     * dialog is shown, errors are reported and notifyDataSetChanged redraws the list at once.
     */
    private void toRead(final Record data, final boolean auto) {
        // This local task shadows the field; it is copied into the field only in the auto false
        // branch.
        MyAsyncTask task = new MyAsyncTask(context) {
            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    data.setField("FlagRead", "1");
                    if (!auto) {
                        adapter.notifyDataSetChanged();
                    }
                } else if (!auto) {
                    result.handleException(context);
                }
            }

            @Override
            public WebResult doInBackground(Void... params) {

                // Marks this MsgID read on the server under the "跟进提醒" type.
                return App.webClient.Message_SetFlagRead(this, data.getField("MsgID"), "跟进提醒");
            }
        };
        if (auto) {
            task.execute();
        } else {
            task.setProgressDialog("正在执行中...");
            task.execute();
            this.task = task;
        }
    }

    @Override
    public void onDestroy() {
        removeTask(task);
        super.onDestroy();
    }

    @Override
    protected WebResult loadData(MyAsyncTask task, int pageIdx, boolean init) {
        Record vPageAttribute = WebParams.newVPageAttribute(pageIdx);
        List<Record> vSearchField = getVSearchField();
        // Example: with the unread tab selected, index 2 sends isRead "0"; the all tab sends "".
        String isRead = _statusValues[selectRightBtnPos];
        return App.webClient.Message_ReadListOfFollowAlertMessage(task, isRead, vPageAttribute, WebParams.newVSearchFields(vSearchField));
    }
}
