/*
 * Shows a read-only photo browse page built from a server layout. The factories choose the lookup:
 * by photo ID, optionally through a named server action; by survey ID (Type 2); or by property ID
 * with a reference table (Type 3). onActivityCreated reads these and sets the title, and loadData
 * picks the matching web call. As in the survey form, the fields are cached in the bundle and
 * rendered once into rows by the nested adapter, which turns photo fields into browse-mode photo
 * rows and opens the full-screen viewer on tap.
 */
package com.cyrotor.bagency.fragment.property;

import android.view.View;
import android.view.ViewParent;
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
import com.alvafen.utils.NumberUtils;
import com.alvafen.views.MyScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 房源照片浏览
 */
public class PropertyRealLook_PhotoBrowseFragment extends MainFragment {

    /**
     * When set, loadData calls this server action instead of the layout call, and the title
     * depends on type.
     */
    private String vAction;
    private String vActionType;
    private String vPhotoID;
    private String vRealLookID;
    private String vPropertyID;
    private String vRefTable;
    private String vRefID;
    /**
     * Any value other than 2 or 3 makes loadData browse by vPhotoID.
     */
    private int type; // 2：按实勘ID浏览；3：按房源ID及关联表浏览

    private List<Record> fields;
    private List<Record> tableList;

    private LinearLayout layoutContent;
    private MyScrollView scrollView;
    private MyBaseAdapter baseAdapter;
    private MyAsyncTask task;

    /**
     * All factories use request code 1001; this one loads by photo ID through the layout call.
     */
    public static MyStack.MyData newInstance(MainFragment parent, String vActionType, String vPhotoID) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("vActionType", vActionType);
        map.put("vPhotoID", vPhotoID);
        return newInstanceData(parent, 1001, map);
    }

    /**
     * Adding vAction makes loadData call that action with vPhotoID as vLinkID.
     */
    public static MyStack.MyData newInstance(MainFragment parent, String vAction, String vActionType, String vPhotoID) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("vActionType", vActionType);
        map.put("vPhotoID", vPhotoID);
        map.put("vAction", vAction);
        return newInstanceData(parent, 1001, map);
    }

    /**
     * Type "2" makes loadData pass vRealLookID and the flag true.
     */
    public static MyStack.MyData newInstanceWidthRealLookID(MainFragment parent, String vActionType, String vRealLookID) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("vActionType", vActionType);
        map.put("vRealLookID", vRealLookID);
        map.put("Type", "2");
        return newInstanceData(parent, 1001, map);
    }

    /**
     * Always uses action type "New" and loads by property ID plus reference table and ID.
     */
    public static MyStack.MyData newInstanceWidthPropertyID(MainFragment parent, String vPropertyID, String vRefTable, String vRefID) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("vActionType", "New");
        map.put("vPropertyID", vPropertyID);
        map.put("vRefTable", vRefTable);
        map.put("vRefID", vRefID);
        map.put("Type", "3");
        return newInstanceData(parent, 1001, map);
    }

    @Override
    public void onActivityCreated(int requestCode, HashMap<String, Object> mapVal) {
        super.onActivityCreated(requestCode, mapVal);
        vAction = (String) mapVal.get("vAction");
        vActionType = (String) mapVal.get("vActionType");
        vPhotoID = (String) mapVal.get("vPhotoID");
        vRealLookID = (String) mapVal.get("vRealLookID");
        vPropertyID = (String) mapVal.get("vPropertyID");
        vRefTable = (String) mapVal.get("vRefTable");
        vRefID = (String) mapVal.get("vRefID");
        type = NumberUtils.parseToInt((String) mapVal.get("Type"));

        fields = (List<Record>) bundle.getResponseData("Fields");
        tableList = (List<Record>) bundle.getResponseData("List");
        if (ifCreateView()) {
            // Example: with vAction set and type 3 the title is "房源实勘"; with no vAction it is
            // "照片浏览" whatever the type.
            if (MyUtils.isEmpty(vAction)) {
                setTitle("照片浏览");
            } else {
                if (type == 3) {
                    setTitle("房源实勘");
                } else if (type == 2) {
                    setTitle("浏览实勘照片");
                } else {
                    setTitle("浏览房源照片");
                }
            }
            setTitleLeftBtn(R.drawable.btn_back);
            initViews();
            refreshMyself();
        }
    }

    private void initViews() {
        // Here the scroll view's child is itself the row container, and the cast relies on
        // addLinearLayoutParent(true) placing it directly inside a MyScrollView.
        layoutContent = addLinearLayoutParent(true);
        ViewParent parent = layoutContent.getParent();
        scrollView = (MyScrollView) parent;
    }

    @Override
    protected void titleOnClick() {
        scrollView.scrollTo(0, 0);
    }

    @Override
    protected void titleOnDoubleClick() {
        // With no adapter the layout was never loaded, so a double tap retries; otherwise the rows
        // are cleared.
        if (baseAdapter == null) {
            loadData();
        } else {
            baseAdapter.clearAllData();
        }
    }

    private void refreshMyself() {
        // Nothing is drawn until fields arrive, either from the bundle or from loadData.
        if (MyUtils.isEmpty(fields)) {
            return;
        }

        // Rows are built once, one per field; later calls only refresh them.
        if (baseAdapter == null) {
            baseAdapter = new MyBaseAdapter(getFragment(), fields, tableList);
            baseAdapter.setWarn(new RowBaseAdapter.Warn() {

                @Override
                public void warn(Record record, String msg) {
                    RowView row = baseAdapter.getRowViewInViewMap(record);
                    scrollView.mScrollTo(0, row.getTop());
                    row.focusMyself();
                    DialogUtils.showToastByView(context, row.getChildAt(0), msg);
                }
            });
            int size = fields.size();
            for (int i = 0; i < size; i++) {
                View view = baseAdapter.getView(i, null, null);
                layoutContent.addView(view);
            }
        } else {
            baseAdapter.refreshListViewAbsulote();
        }
    }

    @Override
    public void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();
        // Fetches only when nothing was restored from the bundle.
        if (fields == null) {
            loadData();
        }
    }

    private void loadData() {
        removeTask(task);
        task = new MyAsyncTask(context) {

            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    fields = result.getContent().getRecords("Fields");
                    tableList = result.getContent().getRecords("List");

                    // Cached so a recreated view renders without another request.
                    bundle.setResponseData("Fields", fields);
                    bundle.setResponseData("List", tableList);
                    refreshMyself();
                } else {
                    result.handleException(context);
                }
            }

            @Override
            public WebResult doInBackground(Void... params) {
                WebResult result = null;
                // vAction is checked first, then Type 3; otherwise the ID passed depends on type.
                // Example: type 2 sends vRealLookID with true, and any other type sends vPhotoID
                // with false.
                if (!MyUtils.isEmpty(vAction)) {
                    Record record = new Record();
                    record.setField("vLinkID", vPhotoID);
                    record.setField("vPhotoSource", "Screenshot");
                    result = App.webClient.Common(this, vAction, record);
                } else if (type == 3) {
                    result = App.webClient.PropertyRealLook_GetLayoutOfPhotoBrowse(this, vActionType, vPropertyID, vRefTable, vRefID);
                } else {
                    result = App.webClient.PropertyRealLook_GetLayoutOfPhotoBrowse(this, vActionType, type == 2 ? vRealLookID : vPhotoID, type == 2);
                }
                return result;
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

    /**
     * There is no right title button, so this is empty.
     */
    @Override
    protected void titleRightOnClick() {
    }

    /**
     * Turns photo fields into browse-mode rows and opens the full-screen viewer when a photo is
     * tapped.
     */
    public static class MyBaseAdapter extends RowBaseAdapter {

        private MainFragment fragment;

        public MyBaseAdapter(MainFragment parent, List<Record> fields, List<Record> dataList) {
            super(parent, fields, dataList);
            this.fragment = parent;
        }

        @Override
        public RowView getRowView(int position) {
            Record item = list.get(position);
            // The photo list arrives as JSON in v1 and is parsed into List; the RowPhotoView is
            // built here instead of by the base class.
            if ("photo".equals(item.getField("dt"))) {
                item.setField("_StatusBrowse", "1");
                item.setRecords("List", JSONToRecords.toRecordList(item.getField("v1")));
                return new RowPhotoView(this, item);
            }
            return super.getRowView(position);
        }

        @Override
        public void loadImage(ImageView iv, Record item, int thumbWidth, int thumbHeight) {
            // Unlike the survey form, thumbnails come from UrlPhoto, rewritten by getThumbUrl to
            // the requested size.
            String imgPath = item.getField("UrlPhoto");
            imgPath = MyUtils.getThumbUrl(imgPath, thumbWidth, thumbHeight);
            ImageDownLoader.loadImageWithPicasso(iv, imgPath, 0, 0, thumbWidth, thumbHeight, null);
        }

        @Override
        public void photoToClick(List<Record> dataPhoto, Record item) {
            // Passes every photo to the viewer in order and starts at the tapped one. Example:
            // tapping the third photo opens at index 2, and an item not in the list opens at 0.
            List<Record> list = new ArrayList<>();
            int index = dataPhoto.indexOf(item);

            int size = dataPhoto.size();
            for (int i = 0; i < size; i++) {
                list.add(PhotoShowFragment.newPhotoRecord(dataPhoto.get(i).getField("UrlPhoto"),
                        dataPhoto.get(i).getField("PhotoType"),
                        dataPhoto.get(i).getField("EmpName"),
                        dataPhoto.get(i).getField("MediaUrl")));
            }
            MyStack.MyData myData = PhotoShowFragment.newInstance(fragment, list, index < 0 ? 0 : index);
            fragment.toFragment(PhotoShowFragment.class, myData);
        }

        /**
         * Consumes the long press without doing anything, so no menu appears.
         */
        @Override
        public boolean photoToLongClick(View v, List<Record> dataPhoto, Record item) {
            return true;
        }
    }
}
