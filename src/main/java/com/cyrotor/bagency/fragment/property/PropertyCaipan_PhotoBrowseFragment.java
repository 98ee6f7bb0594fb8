/*
 * Shows a read-only screen whose layout comes from a server action chosen by the caller. Photo
 * rows are shown in browse mode, and tapping a photo opens PhotoShowFragment at that photo.
 * Fields, List and content are cached in the bundle as on the editing screen, and loadData runs
 * after the enter animation only when no fields are cached. The request carries vActionType plus
 * every field of the reference record, each key prefixed with "v". The right title button does
 * nothing.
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
import java.util.Map;

public class PropertyCaipan_PhotoBrowseFragment extends MainFragment {
    private String vAction;
    private String vActionType;
    private Record vRefRecord;

    private LinearLayout layoutContent;

    private MyScrollView scrollView;

    private List<Record> fields;
    private List<Record> tableList;
    private MyBaseAdapter baseAdapter;


    /**
     * @param fragment
     * @param vAction
     * @param vActionType
     * @param vRefKey
     * @param vRefValue
     * @return
     */
    public static MyStack.MyData newInstance(MainFragment fragment, String vAction, String vActionType, String vRefKey, String vRefValue) {
        // Wraps a single key/value pair in a Record. For example, key "PropertyID" with value "42"
        // is later sent as vPropertyID=42.
        Record vRefRecord = new Record();
        vRefRecord.setField(vRefKey, vRefValue);
        return newInstance(fragment, vAction, vActionType, vRefRecord);
    }

    public static MyStack.MyData newInstance(MainFragment fragment, String vAction, String vActionType, Record vRefRecord) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("vAction", vAction);
        data.put("vActionType", vActionType);
        data.put("vRefRecord", vRefRecord);
        return newInstanceData(fragment, 1001, data);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityCreated(int requestCode, HashMap<String, Object> data) {
        super.onActivityCreated(requestCode, data);
        vAction = (String) data.get("vAction");
        vActionType = (String) data.get("vActionType");
        vRefRecord = (Record) data.get("vRefRecord");
        contentRecord = (Record) bundle.getResponseData("content");
        fields = (List<Record>) bundle.getResponseData("Fields");
        tableList = (List<Record>) bundle.getResponseData("List");
        if (ifCreateView()) {
            setTitle("");
            setTitleLeftBtn(R.drawable.btn_back);
            initViews();
            refreshMyself();
        }
    }

    private void initViews() {
        // Unlike the editing screen, rows go straight into the parent layout; its own parent must
        // be a MyScrollView for the cast below.
        layoutContent = addLinearLayoutParent(true);
        scrollView = (MyScrollView) layoutContent.getParent();
    }

    @Override
    protected void titleOnClick() {
        scrollView.scrollTo(0, 0);
    }

    @Override
    protected void titleOnDoubleClick() {
        if (baseAdapter == null) {
            loadData();
        } else {
            baseAdapter.clearAllData();
        }
    }

    /**
     * Left empty because this screen has no save step.
     */
    @Override
    protected void titleRightOnClick() {
    }

    private void refreshMyself() {
        if (MyUtils.isEmpty(fields)) {
            return;
        }
        if (contentRecord != null) {
            setTitle(contentRecord.getField("FormTitle"));
        }
        if (baseAdapter == null) {
            // The fragment is passed as a MainFragment, which the adapter uses to navigate to the
            // photo viewer.
            baseAdapter = new MyBaseAdapter(getFragment(), fields, tableList);
            baseAdapter.setWarn(new RowBaseAdapter.Warn() {
                @Override
                public void warn(Record item, String toastMsg) {
                    RowView rowViewInMap = baseAdapter.getRowViewInViewMap(item);
                    scrollView.mScrollTo(0, rowViewInMap.getTop());// 移动到可见的位置让下面的toast显示出来
                    rowViewInMap.focusMyself();
                    DialogUtils.showToastByView(context, rowViewInMap.getChildAt(0), toastMsg);
                }
            });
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
        if (fields == null) {
            loadData();
        }
    }

    private MyAsyncTask task;

    private void loadData() {
        removeTask(task);
        task = new MyAsyncTask(context) {
            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    fields = result.getContent().getRecords("Fields");
                    tableList = result.getContent().getRecords("List");
                    bundle.setResponseData("Fields", fields);
                    bundle.setResponseData("List", tableList);
                    contentRecord = result.getContent();
                    bundle.setResponseData("content", contentRecord);
                    // 刷新页面
                    refreshMyself();
                } else {
                    result.handleException(context);
                }
            }

            @Override
            public WebResult doInBackground(Void... params) {
                Record data = new Record();
                data.setField("vActionType", vActionType);
                // The raw Map.Entry casts assume that every key and value in vRefRecord is a
                // String.
                for (Map.Entry item : vRefRecord.getFields().entrySet()) {
                    data.setField("v" + (String) item.getKey(), (String) item.getValue());
                }
                return App.webClient.Common(this, vAction, data);
            }
        };
        task.setProgressDialog("正在加载数据！");
        task.execute();
    }


    public static class MyBaseAdapter extends RowBaseAdapter {

        private MainFragment fragment;

        public MyBaseAdapter(MainFragment fragment, List<Record> fields, List<Record> tableList) {
            super(fragment, fields, tableList);
            this.fragment = fragment;
        }

        @Override
        public RowView getRowView(int position) {
            Record item = list.get(position);
            // Photo rows are switched to browse mode, their v1 JSON is parsed into the List
            // records, and they are built directly as RowPhotoView instead of through the base row
            // factory.
            if ("photo".equals(item.getField("dt"))) {
                item.setField("_StatusBrowse", "1");
                item.setRecords("List", JSONToRecords.toRecordList(item.getField("v1")));
                return new RowPhotoView(this, item);
            }
            return super.getRowView(position);
        }

        @Override
        public void loadImage(ImageView imageView, Record item, int width, int height) {
            // Requests a thumbnail URL sized to the target view instead of the full photo.
            ImageDownLoader.loadImageWithPicasso(imageView, MyUtils.getThumbUrl(item.getField("UrlPhoto"), width, height), 0, 0, width, height, null);
        }

        /**
         * Builds one viewer record per file in the same order, so the selected index still
         * matches. indexOf returns -1 when the item is not found, and that falls back to 0. For
         * example, tapping the third of five photos opens the viewer at index 2.
         */
        @Override
        public void photoToClick(List<Record> files, Record selectItem) {
            // 跳转到照片浏览界面
            List<Record> photoRecords = new ArrayList<Record>();
            int selectIndex = files.indexOf(selectItem);
            int size = files.size();
            for (int i = 0; i < size; i++) {
                photoRecords.add(PhotoShowFragment.newPhotoRecord(files.get(i).getField("UrlPhoto"),
                        files.get(i).getField("PhotoType"), files.get(i).getField("EmpName"), files.get(i).getField("MediaUrl")));
            }
            if (selectIndex < 0) {
                selectIndex = 0;
            }
            MyStack.MyData data = PhotoShowFragment.newInstance(fragment, photoRecords, selectIndex);
            fragment.toFragment(PhotoShowFragment.class, data);
        }

        @Override
        public boolean photoToLongClick(View photo, List<Record> files, Record item) {
            return true;
        }

    }

    /**
     * Releases the pending load task before base teardown.
     */
    @Override
    public void onDestroy() {
        removeTask(task);
        super.onDestroy();
    }
}
