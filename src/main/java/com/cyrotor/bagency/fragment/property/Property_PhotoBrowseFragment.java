/*
 * Shows a read-only form of rows for one record, fetched through the action passed in, with photo
 * rows shown as thumbnail strips that open a full-screen viewer. onActivityCreated reads the four
 * parameters and any cached response from the bundle. If nothing is cached, onEnterAnimationEnd
 * calls loadData. On success, loadData stores Fields, List and the raw response in the bundle and
 * calls refreshMyself. refreshMyself builds the nested adapter once and adds one row view per
 * field into the scrolling layout; later calls only refresh that adapter.
 */
package com.cyrotor.bagency.fragment.property;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.JSONToRecords;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.model.ImageDownLoader;
import com.cyrotor.bagency.fragment.model.PhotoShowFragment;
import com.cyrotor.bagency.rows.RowBaseAdapter;
import com.cyrotor.bagency.rows.RowPhotoView;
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

public class Property_PhotoBrowseFragment extends MainFragment {

    private String vAction, vActionType, vIDName, vIDValue;// 参数
    private List<Record> fields, tableList;// 数据

    private LinearLayout layoutContent;
    private MyScrollView scrollView;
    private MyBaseAdapter baseAdapter;
    private MyAsyncTask task;

    /**
     * Packs the four strings into a params map under request code 1001; onActivityCreated reads
     * them back by the same keys.
     */
    public static MyStack.MyData newInstance(MainFragment fragment, String vAction, String vActionType, String vIDName, String vIDValue) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("vAction", vAction);
        params.put("vActionType", vActionType);
        params.put("vIDName", vIDName);
        params.put("vIDValue", vIDValue);
        return MainFragment.newInstanceData(fragment, 1001, params);
    }

    @Override
    public void onActivityCreated(int requestCode, HashMap<String, Object> params) {
        super.onActivityCreated(requestCode, params);

        // 获取参数
        vAction = (String) params.get("vAction");
        vActionType = (String) params.get("vActionType");
        vIDName = (String) params.get("vIDName");
        vIDValue = (String) params.get("vIDValue");

        // 获取数据
        fields = (List<Record>) bundle.getResponseData("Fields");
        tableList = (List<Record>) bundle.getResponseData("List");

        if (ifCreateView()) {
            setTitle("");
            setTitleLeftBtn(R.drawable.btn_back);

            // 初始化控件
            initViews();

            // 刷新自己
            refreshMyself();
        }
    }

    private void initViews() {
        layoutContent = addLinearLayoutParent(true);
        // The cast relies on addLinearLayoutParent(true) placing the layout directly inside a
        // MyScrollView.
        scrollView = (MyScrollView) layoutContent.getParent();
    }

    @Override
    protected void titleOnClick() {
        scrollView.scrollTo(0, 0);
    }

    @Override
    protected void titleOnDoubleClick() {
        // Double-tapping the title reloads when nothing has been built yet; otherwise it asks the
        // adapter to clear its data.
        if (baseAdapter == null) {
            loadData();
        } else {
            baseAdapter.clearAllData();
        }
    }

    @Override
    protected void titleRightOnClick() {
    }

    private void refreshMyself() {
        // Nothing is shown until fields exist; null and empty both return before the title is set.
        if (MyUtils.isEmpty(fields)) {
            return;
        }
        // The title comes from the FormTitle field of the raw response that loadData cached under
        // _response.
        WebResult result = (WebResult) bundle.getResponseData("_response");
        setTitle(result.getContent().getField("FormTitle"));
        if (baseAdapter == null) {
            baseAdapter = new MyBaseAdapter(getFragment(), fields, tableList);
            // On a validation warning, scroll so the offending row is at the top, focus it, and
            // show the message anchored to its first child.
            baseAdapter.setWarn(new RowBaseAdapter.Warn() {
                @Override
                public void warn(Record curWarnRecord, String msg) {
                    RowView view = baseAdapter.getRowViewInViewMap(curWarnRecord);
                    scrollView.mScrollTo(0, view.getTop());
                    view.focusMyself();
                    DialogUtils.showToastByView(context, view.getChildAt(0), msg);
                }
            });

            View itemView;
            int size = fields.size();
            // Rows are created eagerly, one per field, by calling getView with no recycled view,
            // and are added straight into the layout instead of a list view.
            for (int i = 0; i < size; i++) {
                itemView = baseAdapter.getView(i, null, null);
                layoutContent.addView(itemView);
            }
        } else {
            baseAdapter.refreshListViewAbsulote();
        }
    }

    @Override
    public void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();
        // Fetches only when onActivityCreated found no cached fields.
        if (fields == null) {
            loadData();
        }
    }

    private void loadData() {
        // The previous task is dropped before the field is replaced, so the new load is the only
        // one this page tracks.
        removeTask(task);
        task = new MyAsyncTask(context) {
            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    fields = result.getContent().getRecords("Fields");
                    tableList = result.getContent().getRecords("List");
                    bundle.setResponseData("Fields", fields);
                    bundle.setResponseData("List", tableList);
                    bundle.setResponseData("_response", result);
                    refreshMyself();
                } else {
                    result.handleException(context);
                }
            }

            @Override
            public WebResult doInBackground(Void... params) {
                Record behavior = new Record();
                // The ID is sent under its name prefixed with v; for example, vIDName KnownID with
                // value 12 sends vKnownID=12.
                behavior.setField("v" + vIDName, vIDValue);
                return App.webClient.Common(this, vAction, behavior);
            }

        };
        task.setProgressDialog("正在加载数据！");
        task.execute();
    }

    @Override
    public void onDestroy() {
        removeTask(task);
        super.onDestroy();
    }

    public static class MyBaseAdapter extends RowBaseAdapter {
        private MainFragment fragment;

        public MyBaseAdapter(MainFragment pFragment, List<Record> pfields, List<Record> ptableList) {
            super(pFragment, pfields, ptableList);
            fragment = pFragment;
        }

        @Override
        public RowView getRowView(int pos) {
            Record record = list.get(pos);
            RowView rowView;
            // Photo rows are switched to browse mode with marks hidden, and their v1 field, a JSON
            // string, is parsed into the List sub-records that RowPhotoView displays; every other
            // type uses the base row.
            if ("photo".equals(record.getField("dt"))) {
                record.setField("_StatusBrowse", "1");
                RowPhotoView.setIsHiddenMark(record, true);
                record.setRecords("List", JSONToRecords.toRecordList(record.getField("v1")));
                rowView = new RowPhotoView(this, record);
            } else {
                rowView = super.getRowView(pos);
            }
            return rowView;
        }

        @Override
        public void loadImage(ImageView ivPhoto, Record photo, int width, int height) {
            // Requests a thumbnail URL sized to the target width and height instead of the full
            // photo.
            String url = MyUtils.getThumbUrl(photo.getField("UrlPhoto"), width, height);
            ImageDownLoader.loadImageWithPicasso(ivPhoto, url, 0, 0, width, height, null);
        }

        @Override
        public void photoToClick(List<Record> photos, Record item) {
            List<Record> records = new ArrayList<Record>();
            // indexOf returns -1 when item is not in photos; the check below then opens the first
            // photo instead.
            int selectIndex = photos.indexOf(item);
            int size = photos.size();
            for (int i = 0; i < size; i++) {
                // Each photo is copied into the viewer's record shape from its UrlPhoto,
                // PhotoType, EmpName and MediaUrl fields, keeping the order so selectIndex still
                // points at the tapped photo.
                records.add(PhotoShowFragment.newPhotoRecord(photos.get(i).getField("UrlPhoto"), photos.get(i).getField("PhotoType"), photos.get(i).getField("EmpName"),
                        photos.get(i).getField("MediaUrl")));
            }
            if (selectIndex < 0) {
                selectIndex = 0;
            }
            MyStack.MyData data = PhotoShowFragment.newInstance(fragment, records, selectIndex);
            fragment.toFragment(PhotoShowFragment.class, data);
        }

        @Override
        public boolean photoToLongClick(View vItem, List<Record> photos, Record item) {
            // Returning true consumes the long press and takes no action.
            return true;
        }
    }

}
