/*
 * Shows a three-row form (old, new and confirm password) and sends the values to the server's
 * "Employee/ChangePassword2" endpoint. The row definitions are stored in the bundle under
 * "Fields", so a recreated fragment reuses the same Record list instead of building it again.
 * refreshMyself builds the adapter and adds one row view per field on its first run, and only asks
 * the adapter to refresh on later runs. Tapping the title's right button runs save, which
 * validates the rows, checks that the new and confirm values match, and only then starts the
 * background request; on success it shows the server's message and navigates back.
 */
package com.cyrotor.bagency.fragment;

import android.widget.LinearLayout;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.rows.RowBaseAdapter;
import com.cyrotor.bagency.rows.RowView;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.MyUtils;
import com.alvafen.views.MyScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 修改客户密码
 */
public class MineChangeCustomerPasswordFragment extends MainFragment {

    /**
     * The single pending save request; save passes the previous one to removeTask before replacing
     * it, and onDestroy passes it on teardown.
     */
    private MyAsyncTask task;

    /**
     * 设置当前的参数
     */
    public static MyStack.MyData newInstance(MainFragment mainFragment, int enterAnim) {
        // The screen takes no arguments, so the parameter map stays empty.
        HashMap<String, Object> mapParams = new HashMap<String, Object>();
        MyStack.MyData myData = newInstanceData(mainFragment, enterAnim, mapParams);
        return myData;
    }

    /**
     * Row definitions, shared with the bundle under "Fields" so they outlive a recreated view.
     */
    private List<Record> fields;

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityCreated(int reason, HashMap<String, Object> savedInstanceState) {
        super.onActivityCreated(reason, savedInstanceState);

        // init fields
        fields = (List<Record>) bundle.getResponseData("Fields");
        // Nothing in this class writes "List", so this is whatever the bundle carries, possibly
        // null, and it goes straight to the adapter.
        tableList = (List<Record>) bundle.getResponseData("List");
        // Rows are built only when the bundle has none saved; otherwise the stored Record objects
        // are reused.
        if (fields == null) {

            fields = new ArrayList<Record>();
            Record data;

            // The third argument is the key that save later reads from the check record, so
            // "Password", "PasswordNew" and "PasswordNewConfirm" must match the names used there.
            data = MyUtils.newData("原密码", "t", "Password", "", "");
            data.setField("mf", "1");
            data.setField("pwd", "1");
            data.setField("ph1", "请输入原密码");
            fields.add(data);

            data = MyUtils.newData("新密码", "t", "PasswordNew", "", "");
            data.setField("mf", "1");
            data.setField("pwd", "1");
            data.setField("ph1", "请输入新密码");
            fields.add(data);

            // This row must stay third, because save points at it by index with
            // baseAdapter.warn(2, ...).
            data = MyUtils.newData("确认密码", "t", "PasswordNewConfirm", "", "");
            data.setField("mf", "1");
            data.setField("pwd", "1");
            data.setField("ph1", "请输入确认密码");
            fields.add(data);

            bundle.setResponseData("Fields", fields);
        }

        // Fields are prepared before this check, so the bundle holds them even when no view is
        // created.
        if (ifCreateView()) {
            setTitle("修改客户密码");
            setTitleLeftBtn(R.drawable.btn_back);
            setTitleRightBtn("提交");

            // initViews must run first: refreshMyself adds rows to layoutContent, and the warn
            // callback scrolls scrollView.
            initViews();

            refreshMyself();
        }
    }

    private MyBaseAdapter baseAdapter;
    private LinearLayout layoutContent;
    private MyScrollView scrollView;
    private List<Record> tableList;

    private void initViews() {

        layoutContent = addLinearLayoutParent(true);
        // The scroll view is the direct parent of the layout from addLinearLayoutParent(true); the
        // cast relies on that parent being a MyScrollView.
        scrollView = (MyScrollView) layoutContent.getParent();
    }


    @Override
    protected void titleOnClick() {
        scrollView.scrollTo(0, 0);
    }


    @Override
    protected void titleOnDoubleClick() {
        // Guarded because the adapter exists only after refreshMyself has found a non-empty field
        // list.
        if (baseAdapter != null) {
            baseAdapter.clearAllData();
        }
    }

    @Override
    protected void titleRightOnClick() {
        save();
    }


    /**
     * [刷新自身数据]
     */
    private void refreshMyself() {

        // With no fields no adapter is made, so save later returns without doing anything.
        if (MyUtils.isEmpty(fields)) {
            return;
        }

        if (baseAdapter == null) {

            baseAdapter = new MyBaseAdapter(getFragment(), fields, tableList);
            // On a validation warning, finds the row view for the record, scrolls its top into
            // view, focuses it and shows the message as a toast anchored to its first child.
            baseAdapter.setWarn(new RowBaseAdapter.Warn() {
                @Override
                public void warn(Record data, String message) {
                    RowView rowView = baseAdapter.getRowViewInViewMap(data);
                    scrollView.mScrollTo(0, rowView.getTop());
                    rowView.focusMyself();
                    DialogUtils.showToastByView(context, rowView.getChildAt(0), message);
                }
            });

            // Rows go straight into the LinearLayout rather than a ListView, with one getView call
            // per position and no recycled view.
            int size = fields.size();
            for (int i = 0; i < size; i++) {
                layoutContent.addView(baseAdapter.getView(i, null, null));
            }
        } else {
            baseAdapter.refreshListViewAbsulote();
        }
    }

    @Override
    public void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();


    }


    private void save() {

        if (baseAdapter == null) {
            return;
        }

        // No request is sent unless checkDatas returns true.
        if (baseAdapter.checkDatas()) {

            Record jsonDataRecord = new Record();
            // Fills jsonDataRecord with the row values, keyed by the names given when the rows
            // were built.
            baseAdapter.getCheckRecord(jsonDataRecord);

            String pwdNew = jsonDataRecord.getFieldNotEmpty("PasswordNew");
            String pwdConfirm = jsonDataRecord.getField("PasswordNewConfirm");
            // Example: new "abc123" and confirm "abc124" are not equal, so the confirm row is
            // flagged and the method returns without contacting the server.
            if (!pwdNew.equals(pwdConfirm)) {
                baseAdapter.warn(2, "新密码与确认密码不符，请修改！");
                return;
            }

            removeTask(task);
            task = new MyAsyncTask(context) {

                @Override
                public void onPostExecute(WebResult result) {

                    // On success the toast shows the result's getErrorDesc text before leaving the
                    // screen; on failure handleException deals with it.
                    if (result.isSuccess()) {
                        DialogUtils.showToast(context, result.getErrorDesc());
                        back();
                    } else {
                        result.handleException(context);
                    }
                }

                @Override
                public WebResult doInBackground(Void... params) {

                    // The form keys are renamed with a "v" prefix for the request body.
                    Record dataRequest = new Record();
                    dataRequest.setField("vPasswordOld", jsonDataRecord.getField("Password"));
                    dataRequest.setField("vPasswordNew", jsonDataRecord.getField("PasswordNew"));
                    dataRequest.setField("vPasswordNewConfirm", jsonDataRecord.getField("PasswordNewConfirm"));
                    WebResult web = App.webClient.Common(this, "Employee/ChangePassword2", dataRequest);
                    return web;
                }
            };

            task.setProgressDialog("正在保存中...");
            task.execute();
        }
    }

    @Override
    public void onDestroy() {
        removeTask(task);
        super.onDestroy();
    }


    /**
     * Adds nothing to RowBaseAdapter beyond its constructor.
     */
    public static class MyBaseAdapter extends RowBaseAdapter {


        public MyBaseAdapter(MainFragment mainFragment, List<Record> fields, List<Record> tableList) {
            super(mainFragment, fields, tableList);
        }


    }
}
