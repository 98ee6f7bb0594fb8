/*
 * Builds and submits a property field-survey form whose rows come from a server-supplied layout.
 * Opening parameters arrive through onActivityCreated, and the layout fields and data list come
 * from the bundle cache. If they are absent, onEnterAnimationEnd calls loadData to fetch them, and
 * refreshMyself turns each field record into a row view through the nested adapter. The right
 * title button runs save, which checks the photos against limits from the login record and may
 * first show an upload dialog that re-enters save(false). It then posts the form as JSON together
 * with the photo files and returns a result to the caller. The FlagDefault field switches both
 * save and the adapter into a mode where one photo must be marked as the default.
 */
package com.cyrotor.bagency.fragment.property;

import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.action.ActionItem;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.dialog.MyDialogForUploadFileFragment;
import com.cyrotor.bagency.fragment.model.ImageDownLoader;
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
 * 房源实勘
 */
public class PropertyRealLookFragment extends MainFragment {

    /**
     * Holds "New" or "Update" as chosen by newInstance; it is sent both when loading the layout
     * and when saving.
     */
    private String vActionType;
    private String vPropertyID;
    private String vRefTable;
    private String vRefID;
    /**
     * save reports result code 100 with an empty map when this equals 1, and code 1 with item data
     * otherwise; only the five-argument newInstance puts vFrom "1".
     */
    private int from;

    /**
     * Layout records, one per row, kept in the bundle as well so a recreated view can render
     * without reloading.
     */
    private List<Record> fields;
    private List<Record> tableList;

    /**
     * Direct child of the scroll view; layoutContent holds the generated rows and layoutProperty
     * is stacked below it.
     */
    private LinearLayout layoutParent;

    private LinearLayout layoutContent;
    private LinearLayout layoutProperty;
    private MyScrollView scrollView;
    private MyBaseAdapter baseAdapter;
    private MyAsyncTask task;

    /**
     * Set by refreshMyself from the FlagDefault field's v1; getRowView, the long-press menu and
     * save all read it to enable default-photo handling.
     */
    private boolean isFlagDefault;

    /**
     * Both factories use request code 1002; this one leaves vRefTable, vRefID and vFrom unset.
     */
    public static MyStack.MyData newInstance(MainFragment parent, boolean isNew, String vPropertyID) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("vActionType", isNew ? "New" : "Update");
        map.put("vPropertyID", vPropertyID);
        return newInstanceData(parent, 1002, map);
    }

    /**
     * Adds vFrom "1", so a successful save returns code 100 and an empty map instead of the saved
     * item data.
     */
    public static MyStack.MyData newInstance(MainFragment parent, boolean isNew, String vPropertyID, String vRefTable, String vRefID) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("vActionType", isNew ? "New" : "Update");
        map.put("vPropertyID", vPropertyID);
        map.put("vRefTable", vRefTable);
        map.put("vRefID", vRefID);
        map.put("vFrom", "1");
        return newInstanceData(parent, 1002, map);
    }

    @Override
    public void onActivityCreated(int requestCode, HashMap<String, Object> mapVal) {
        super.onActivityCreated(requestCode, mapVal);
        vActionType = (String) mapVal.get("vActionType");
        vPropertyID = (String) mapVal.get("vPropertyID");
        vRefTable = (String) mapVal.get("vRefTable");
        vRefID = (String) mapVal.get("vRefID");
        from = NumberUtils.parseToInt((String) mapVal.get("vFrom"));

        // On first open these are null, which makes onEnterAnimationEnd call loadData; when cached
        // they let refreshMyself render at once.
        fields = (List<Record>) bundle.getResponseData("Fields");
        tableList = (List<Record>) bundle.getResponseData("List");
        if (ifCreateView()) {
            setTitle("房源实勘");
            setTitleLeftBtn(R.drawable.btn_back);
            setTitleRightBtn("保存");
            // initViews must run before refreshMyself because the rows are added to layoutContent.
            initViews();
            refreshMyself();
        }
    }

    private void initViews() {
        layoutParent = addLinearLayoutParent(true);
        // The cast relies on addLinearLayoutParent(true) placing layoutParent directly inside a
        // MyScrollView; scrollView is needed for title taps and for scrolling to warned rows.
        ViewParent parent = layoutParent.getParent();
        scrollView = (MyScrollView) parent;

        layoutContent = new LinearLayout(context);
        layoutContent.setOrientation(LinearLayout.VERTICAL);
        layoutParent.addView(layoutContent);
        layoutProperty = new LinearLayout(context);
        layoutProperty.setOrientation(LinearLayout.VERTICAL);
        layoutParent.addView(layoutProperty);
    }

    @Override
    protected void titleOnClick() {
        scrollView.scrollTo(0, 0);
    }

    @Override
    protected void titleOnDoubleClick() {
        // With no adapter yet the layout was never loaded, so a double tap retries the load;
        // otherwise it clears the form through clearAllData.
        if (baseAdapter == null) {
            loadData();
        } else {
            baseAdapter.clearAllData();
        }
    }

    @Override
    protected void titleRightOnClick() {
        save(true);
    }

    private void refreshMyself() {
        // Nothing is drawn until fields arrive; loadData calls this again on success.
        if (MyUtils.isEmpty(fields)) {
            return;
        }

        isFlagDefault = false;
        // Uses the static lookup on the raw fields list because the adapter may not exist yet, and
        // isFlagDefault must be set before the adapter builds rows, since getRowView reads it.
        Record record = MyBaseAdapter.getDataRecordByFieldName(fields, "FlagDefault");
        if (record != null && record.isYes("v1")) {
            isFlagDefault = true;
        }

        // The first call creates one row per field in order; later calls only refresh those rows,
        // so the row set is fixed at the first build.
        if (baseAdapter == null) {
            baseAdapter = new MyBaseAdapter(this, fields, tableList);
            baseAdapter.setWarn(new RowBaseAdapter.Warn() {

                @Override
                public void warn(Record record, String msg) {
                    // A validation warning scrolls to the offending row, focuses it and anchors
                    // the toast to the row's first child.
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
        if (fields == null) {
            loadData();
        }
    }

    private void loadData() {
        // Removes any earlier task first; this field is shared with save, so at most one tracked
        // load or save runs.
        removeTask(task);
        task = new MyAsyncTask(context) {

            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    fields = result.getContent().getRecords("Fields");
                    tableList = result.getContent().getRecords("List");

                    // Cached so a later onActivityCreated can restore the form without another
                    // request.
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
                result = App.webClient.PropertyRealLook_GetLayoutOfRealLook(this, vActionType, vPropertyID, vRefTable, vRefID);
                return result;
            }
        };
        task.setProgressDialog("正在加载数据！");
        task.execute();
    }

    /*
     * 保存表单
     */
    private void save(final boolean isCheckUpload) {
        // Nothing can be saved before the layout has been loaded.
        if (baseAdapter == null) {
            return;
        }

        // Count and classification checks on photos apply only when the RealLookType field's v1 is
        // "自己拍".
        boolean isMustCheck = false;
        Record record = baseAdapter.getDataRecordByFieldName("RealLookType");
        if (record != null && "自己拍".equals(record.getField("v1"))) {
            /**
             * 拍摄方式选择“自己拍”
             * 照片数量必须>=CountMinOfRealLookPic;
             * 照片数量必须<=CountMaxOfRealLookPic.
             */
            isMustCheck = true;
        }

        List<Record> photoRecords = null;
        // getRowView sets fd1 to "Pics" on every photo-type field, which is what lets this lookup
        // find the photo row.
        Record photoRecord = baseAdapter.getDataRecordByFieldName("Pics");
        if (photoRecord != null) {
            photoRecords = photoRecord.getRecords("List");
        }

        if (isMustCheck) {
            if (MyUtils.isEmpty(photoRecords)) {
                baseAdapter.warn(photoRecord, "您必须添加房源实勘照片！", -1);
                return;
            }
            // A limit that parses to 0 or less disables that bound. Example: min 3, max 10; 2
            // photos fail the minimum check, 11 fail the maximum, 3 to 10 pass.
            int countMin = NumberUtils.parseToInt(App.loginRecord.getField("CountMinOfRealLookPic")); // 至少需要上传的照片数
            if (countMin > 0 && photoRecords.size() < countMin) {
                baseAdapter.warn(photoRecord, "房源实勘至少需要上传" + countMin + "张图片！", -1);
                return;
            }
            int countMax = NumberUtils.parseToInt(App.loginRecord.getField("CountMaxOfRealLookPic")); // 最多只能上传的照片数
            if (countMax > 0 && photoRecords.size() > countMax) {
                baseAdapter.warn(photoRecord, "房源实勘最多只能上传" + countMax + "张图片！", -1);
                return;
            }

            // In FlagDefault mode every photo needs a category and one must be the default;
            // otherwise only the category check runs, with the adapter's own message.
            if (isFlagDefault) {
                if (!baseAdapter.checkFiles(photoRecord, photoRecords, "还有照片没有分类，请点击图片标签进行设置！")) {
                    return;
                }
                if (!baseAdapter.checkFilesHasDefault(photoRecord, photoRecords, "您必须设置默认照片，长按照片进行设置！")) {
                    return;
                }
            } else {
                if (!baseAdapter.checkFiles(photoRecord, photoRecords)) {
                    return;
                }
            }
        }

        // The crop check runs on every save, even when the photo checks above were skipped.
        if (!baseAdapter.checkFilesIsCrop(photoRecord, photoRecords)) {
            return;
        }

        // On the first pass, files that can be uploaded open the upload dialog and save stops; its
        // OK callback calls save(false), which reruns all checks but skips this step, so the
        // dialog cannot reopen.
        if (isCheckUpload && MyDialogForUploadFileFragment.isCanUpload(photoRecord, photoRecords)) {
            MyDialogForUploadFileFragment.showDialog(getFragmentManager(), "上传文件", photoRecords, new MyDialogForUploadFileFragment.MyDialogCallBack() {

                @Override
                public void onDialogOK(Object obj) {
                    save(false);
                }
            });
            return;
        }

        if (baseAdapter.checkDatas()) {
            final Record jsonDataRecord = new Record();
            // Fills jsonDataRecord with the form values after checkDatas has accepted them.
            baseAdapter.getCheckRecord(jsonDataRecord);

            removeTask(task);

            // A final copy is needed so the anonymous task can read the photo list.
            final List<Record> photoFiles = photoRecords;
            task = new MyAsyncTask(context) {

                @Override
                public void onPostExecute(WebResult result) {
                    if (result.isSuccess()) {
                        DialogUtils.showToast(context, result.getErrorDesc());
                        if (from == 1) {
                            setResult(100, new HashMap<String, Object>());
                        } else {
                            // The first returned record becomes _ItemData, and the whole list is
                            // passed as _ItemList only when there are two or more; with one record
                            // the list is null.
                            List<Record> contentList = result.getContentList();
                            Record itemData = null;
                            List<Record> list = null;
                            if (!MyUtils.isEmpty(contentList)) {
                                itemData = contentList.get(0);
                                if (contentList.size() > 1) {
                                    list = contentList;
                                }
                            }
                            String[] key = {"_ItemData", "_ItemList"};
                            Object[] values = {itemData, list};
                            setResult(1, key, values);
                        }
                        back();
                    } else {
                        result.handleException(context);
                    }
                }

                @Override
                public WebResult doInBackground(Void... params) {
                    // The request bundles the file parameters, the action type and the form as a
                    // JSON string, posted to the PropertyRealLook/SetEntity action.
                    Record record = new Record();
                    record.setRecords("vFiles", MyDialogForUploadFileFragment.changeToFileParams(photoFiles));
                    record.setField("vActionType", vActionType);
                    record.setField("vJsonData", jsonDataRecord.toJson());
                    WebResult result = App.webClient.Common(this, "PropertyRealLook/SetEntity", record);
                    return result;
                }
            };
            task.setProgressDialog("正在保存中...");
            task.execute();
        }
    }

    @Override
    public void onDestroy() {
        // Removes the pending load or save task before the base teardown runs.
        removeTask(task);
        super.onDestroy();
    }

    /**
     * Specializes the row adapter for this form and keeps the fragment so it can read
     * isFlagDefault and show the pull menu.
     */
    public static class MyBaseAdapter extends RowBaseAdapter {

        private PropertyRealLookFragment fragment;

        public MyBaseAdapter(PropertyRealLookFragment parent, List<Record> fields, List<Record> dataList) {
            super(parent, fields, dataList);
            this.fragment = parent;
        }

        @Override
        public void loadImage(ImageView iv, Record item, int thumbWidth, int thumbHeight) {
            // Thumbnails load from the item's ImagePath field, resized to the requested thumbnail
            // size.
            String imgPath = item.getField("ImagePath");
            ImageDownLoader.loadImageWithPicasso(iv, imgPath, 0, 0, thumbWidth, thumbHeight, null);
        }

        @Override
        public RowView getRowView(int position) {
            Record item = list.get(position);
            // Changes the shared field record before the base class builds the row: photo fields
            // get fd1 "Pics" for save's lookup, and _CanCheck only in FlagDefault mode.
            if ("photo".equals(item.getField("dt"))) {
                item.setField("fd1", "Pics");
                if (fragment.isFlagDefault) {
                    item.setField("_CanCheck", "1");
                }
            }
            return super.getRowView(position);
        }

        @Override
        public void photoNameToClick(View v, List<Record> dataPhoto, Record item) {
            // Tapping a photo name goes straight to the base long-press handling, not this class's
            // override.
            if (fragment.isFlagDefault) {
                super.photoToLongClick(v, dataPhoto, item);
            } else {
                super.photoToLongClick(v, dataPhoto, item);
            }
        }

        @Override
        public boolean photoToLongClick(View v, final List<Record> dataPhoto, final Record item) {
            // Choosing the single action marks the pressed photo (compared by identity) with
            // FlagDefault "1" and every other photo with "0", so exactly one photo is the default.
            // Example: with three photos, pressing the second gives 0, 1, 0; the photo row is then
            // redrawn. Returning true consumes the press.
            if (fragment.isFlagDefault) {
                List<ActionItem> items = new ArrayList<ActionItem>();
                items.add(new ActionItem(1, "设置为默认图片"));
                fragment.showPullMenuForButton("请选择您要的操作", items, new ActionItem.OnActionItemClickListener() {

                    @Override
                    public void onItemClick(int actionId) {
                        if (actionId == 1) {
                            int size = dataPhoto.size();
                            for (int i = 0; i < size; i++) {
                                if (dataPhoto.get(i) == item) {
                                    item.setField("FlagDefault", "1");
                                } else {
                                    dataPhoto.get(i).setField("FlagDefault", "0");
                                }
                            }
                            try {
                                Record record = (Record) getTag();
                                RowPhotoView row = (RowPhotoView) getRowViewInViewMap(record);
                                row.refreshPhotos();
                            } catch (Exception e) {
                            }
                        }
                    }
                });
                return true;
            } else {
                return super.photoToLongClick(v, dataPhoto, item);
            }
        }

        @Override
        public String photoToLongClick_vParamName() {
            return "PhotoTypeProperty";
        }
    }
}
