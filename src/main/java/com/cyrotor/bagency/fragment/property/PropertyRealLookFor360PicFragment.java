/*
 * Edits a property's panoramic real-look record on a form whose fields are laid out by the server.
 * loadData fetches the layout as "Fields" and "List" records and caches them in the bundle, and
 * refreshMyself renders one row per field through MyBaseAdapter. When the screen is built again
 * with cached data, it renders at once; otherwise onEnterAnimationEnd starts the load. save checks
 * the photo rules, may show an upload dialog and call itself again, then posts the form and photo
 * files and hands a result back to the caller. isFlagDefault, read from the layout, controls both
 * the save checks and how the adapter reacts to photo taps.
 */
package com.cyrotor.bagency.fragment.property;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.action.ActionItem;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.dialog.MyDialogForModelFragment;
import com.cyrotor.bagency.dialog.MyDialogForUploadFileFragment;
import com.cyrotor.bagency.fragment._ImageAccessoryFor360PicFragment;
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

public class PropertyRealLookFor360PicFragment extends MainFragment {

    private MyBaseAdapter baseAdapter;
    private MyAsyncTask task;

    private String vActionType, vPropertyID, vRefTable, vRefID;
    /**
     * It is 1 only from the five-argument factory, which sets vFrom to "1"; the other factory
     * leaves vFrom unset, so from is whatever parseToInt returns for null.
     */
    private int from;
    private List<Record> fields;
    private List<Record> tableList;

    private MyScrollView scrollView;
    private LinearLayout layoutParent, layoutContent, layoutProperty;

    /**
     * Recomputed on each refreshMyself from the layout field FlagDefault; when set, photos can be
     * marked as the default and save requires one.
     */
    private boolean isFlagDefault;

    /**
     * Request code 1002 is used; isNew maps to action type New or Update, and the server receives
     * it on both load and save.
     */
    public static MyStack.MyData newInstance(MainFragment fragment, boolean isNew, String vPropertyID) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("vActionType", isNew ? "New" : "Update");
        hashMap.put("vPropertyID", vPropertyID);
        return newInstanceData(fragment, 1002, hashMap);
    }

    /**
     * Also sets a reference table and ID for the layout request, and vFrom "1", so a successful
     * save returns result code 100 with an empty map instead of the saved item data.
     */
    public static MyStack.MyData newInstance(MainFragment fragment, boolean isNew, String vPropertyID, String vRefTable, String vRefID) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("vActionType", isNew ? "New" : "Update");
        hashMap.put("vPropertyID", vPropertyID);
        hashMap.put("vRefTable", vRefTable);
        hashMap.put("vRefID", vRefID);
        hashMap.put("vFrom", "1");
        return newInstanceData(fragment, 1002, hashMap);
    }

    @Override
    public void onActivityCreated(int requestCode, HashMap<String, Object> hashMap) {
        super.onActivityCreated(requestCode, hashMap);
        vActionType = (String) hashMap.get("vActionType");
        vPropertyID = (String) hashMap.get("vPropertyID");
        vRefTable = (String) hashMap.get("vRefTable");
        vRefID = (String) hashMap.get("vRefID");
        from = NumberUtils.parseToInt((String) hashMap.get("vFrom"));
        // These come from an earlier load stored in the bundle; if they are present, refreshMyself
        // renders straight away with no network call.
        fields = (List<Record>) bundle.getResponseData("Fields");
        tableList = (List<Record>) bundle.getResponseData("List");
        if (ifCreateView()) {
            setTitle("全景实勘");
            setTitleLeftBtn(R.drawable.btn_back);
            setTitleRightBtn("保存");

            initViews();
            refreshMyself();
        }
    }

    private void initViews() {
        layoutParent = addLinearLayoutParent(true);
        // The parent view is cast to MyScrollView so the title tap and the field warnings can
        // scroll it.
        scrollView = (MyScrollView) layoutParent.getParent();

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
        // A double tap on the title reloads the layout if no adapter exists yet; otherwise it only
        // clears the adapter's data.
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
        // With no layout there is nothing to render; onEnterAnimationEnd loads it later, and this
        // method runs again when the load succeeds.
        if (MyUtils.isEmpty(fields)) {
            return;
        }

        // isFlagDefault is set before the adapter is built because getRowView reads it while
        // creating the rows.
        isFlagDefault = false;
        Record temp = MyBaseAdapter.getDataRecordByFieldName(fields, "FlagDefault");
        if (temp != null && temp.isYes("v1"))
            isFlagDefault = true;

        if (baseAdapter == null) {
            baseAdapter = new MyBaseAdapter(this, fields, tableList);
            baseAdapter.setWarn(new RowBaseAdapter.Warn() {
                @Override
                public void warn(Record dataRecord, String message) {
                    RowView rowView = baseAdapter.getRowViewInViewMap(dataRecord);
                    scrollView.mScrollTo(0, rowView.getTop());
                    rowView.focusMyself();
                    DialogUtils.showToastByView(context, rowView.getChildAt(0), message);
                }
            });

            // Rows are created and added only once, with the first adapter; later refreshes update
            // those rows in place instead of adding new ones.
            for (int i = 0, size = fields.size(); i < size; i++) {
                layoutContent.addView(baseAdapter.getView(i, null, null));
            }
        } else {
            baseAdapter.refreshListViewAbsulote();
        }
    }

    @Override
    public void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();
        // A null fields value means no cached layout, so the fetch waits until the enter animation
        // ends.
        if (fields == null)
            loadData();
    }

    private void loadData() {
        // Any running task is handed to removeTask before it is replaced, so only one load or save
        // task is held in task at a time.
        removeTask(task);
        task = new MyAsyncTask(context) {

            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    fields = result.getContent().getRecords("Fields");
                    tableList = result.getContent().getRecords("List");
                    // The layout is cached in the bundle so that a later onActivityCreated can
                    // render without fetching again.
                    bundle.setResponseData("Fields", fields);
                    bundle.setResponseData("List", tableList);
                    refreshMyself();
                } else {
                    result.handleException(context);
                }
            }

            @Override
            public WebResult doInBackground(Void... params) {
                Record jsonParam = new Record();
                jsonParam.setField("vActionType", vActionType);
                jsonParam.setField("vPropertyID", vPropertyID);
                jsonParam.setField("vRefTable", vRefTable);
                jsonParam.setField("vRefID", vRefID);
                return App.webClient.Common(task, "PropertyRealLook/GetLayoutOfPanoramaRealLook", jsonParam);
            }
        };
        task.setProgressDialog("正在加载数据！");
        task.execute();
    }

    private void save(boolean isShowDialogForFiles) {
        if (baseAdapter == null)
            return;

        Record recordJustme = baseAdapter.getDataRecordByFieldName("RealLookType");
        // Photos are needed only when the RealLookType value v1 equals the fixed literal; any
        // other value or a missing field skips every photo check.
        boolean isBringToSee = recordJustme != null && "自己拍".equals(recordJustme.getField("v1"));
        Record recordPhotos = baseAdapter.getDataRecordByFieldName("Pics");
        List<Record> photoFiles = null;
        if (recordPhotos != null)
            photoFiles = recordPhotos.getRecords("List");

        if (isBringToSee) {
            if (MyUtils.isEmpty(photoFiles)) {
                baseAdapter.warn(recordPhotos, "您必须添加房源实勘照片！", -1);
                return;
            }

            // Limits come from the login record, and a value of 0 or less turns a check off; with
            // a minimum of 3 and 2 photos, save warns on the photo row and stops.
            int vMaxCount = NumberUtils.parseToInt(App.loginRecord.getField("CountMinOfRealLookPic"));
            if (vMaxCount > 0 && photoFiles.size() < vMaxCount) {
                baseAdapter.warn(recordPhotos, "房源实勘至少需要上传" + vMaxCount + "张图片！", -1);
                return;
            }

            // The same variable is reused for the maximum; with a maximum of 10 and 11 photos,
            // save warns and stops.
            vMaxCount = NumberUtils.parseToInt(App.loginRecord.getField("CountMaxOfRealLookPic"));
            if (vMaxCount > 0 && photoFiles.size() > vMaxCount) {
                baseAdapter.warn(recordPhotos, "房源实勘最多只能上传" + vMaxCount + "张图片！", -1);
                return;
            }

            // In default-photo mode every photo must have a category and one must be marked as the
            // default; otherwise only the base file check runs.
            if (isFlagDefault) {
                //有默认图片
                if (!baseAdapter.checkFiles(recordPhotos, photoFiles, "还有照片没有分类，请点击图片标签进行设置！")) {
                    return;
                }
                if (!baseAdapter.checkFilesHasDefault(recordPhotos, photoFiles, "您必须设置默认照片，长按照片进行设置！")) {
                    return;
                }
            } else {
                if (!baseAdapter.checkFiles(recordPhotos, photoFiles)) {
                    return;
                }
            }
        }

        // The first pass, called from the title button with true, may show the upload dialog and
        // then stop; its OK handler calls save(false), which runs the checks again but skips the
        // dialog, so it is not shown twice.
        if (isShowDialogForFiles && MyDialogForUploadFileFragment.isCanUpload(recordPhotos, photoFiles)) {
            MyDialogForUploadFileFragment.showDialog(getFragmentManager(), "上传文件", photoFiles, new MyDialogForUploadFileFragment.MyDialogCallBack() {
                @Override
                public void onDialogOK(Object dialogData) {
                    save(false);
                }
            }, true);
            return;
        }

        // The request is sent only if every row passes checkDatas; getCheckRecord then fills
        // jsonDataRecord with the form values.
        if (baseAdapter.checkDatas()) {
            final Record jsonDataRecord = new Record();
            baseAdapter.getCheckRecord(jsonDataRecord);
            // A final copy is made because the anonymous task's doInBackground has to capture the
            // list.
            final List<Record> finalPhotoFiles = photoFiles;
            removeTask(task);
            task = new MyAsyncTask(context) {

                @Override
                public void onPostExecute(WebResult result) {
                    if (result.isSuccess()) {
                        DialogUtils.showToast(context, result.getErrorDesc());
                        if (from == 1) {
                            setResult(100, new HashMap<String, Object>());
                        } else {
                            // The caller gets the first returned record as _ItemData, and the
                            // whole list as _ItemList only when more than one record came back:
                            // one record gives item set and data null, and three give the first
                            // record plus all three.
                            List<Record> array = result.getContentList();
                            Record item = null;
                            List<Record> data = null;
                            if (!MyUtils.isEmpty(array)) {
                                item = array.get(0);
                                if (array.size() > 1)
                                    data = array;
                            }
                            setResult(1, new String[]{"_ItemData", "_ItemList"}, new Object[]{item, data});
                        }
                        back();
                    } else {
                        result.handleException(context);
                    }
                }

                @Override
                public WebResult doInBackground(Void... params) {
                    Record jsonParam = new Record();
                    // The photo list is converted to file parameters and sent along with the
                    // action type and the form serialized to JSON.
                    jsonParam.setRecords("vFiles", MyDialogForUploadFileFragment.changeToFileParams(finalPhotoFiles));
                    jsonParam.setField("vActionType", vActionType);
                    jsonParam.setField("vJsonData", jsonDataRecord.toJson());
                    return App.webClient.Common(this, "PropertyRealLook/SetPanoramaRealLookEntity", jsonParam);
                }
            };
            task.setProgressDialog("正在保存中...");
            task.execute();
        }
    }

    @Override
    public void onDestroy() {
        // The pending task is removed before the base class destroys the fragment, so a load or
        // save in progress is dropped with the screen.
        removeTask(task);
        super.onDestroy();
    }

    /**
     * Adapts the generic row adapter to this screen: it names the photo field "Pics" and switches
     * photo-tap behaviour between choosing a default photo and choosing a category.
     */
    public static class MyBaseAdapter extends RowBaseAdapter {
        private PropertyRealLookFor360PicFragment fragment;

        public MyBaseAdapter(PropertyRealLookFor360PicFragment fragment, List<Record> mdata, List<Record> listAll) {
            super(fragment, mdata, listAll);
            this.fragment = fragment;
        }

        @Override
        public void loadImage(ImageView imageView, Record dataRecord, int width, int height) {
            // Each image loads from the item's ImagePath at the width and height the row requests.
            ImageDownLoader.loadImageWithPicasso(imageView, dataRecord.getField("ImagePath"), 0, 0, width, height, null);
        }

        @Override
        public RowView getRowView(int position) {
            final Record dataRecord = list.get(position);
            // Photo-type rows get fd1 set to "Pics", the name save() looks up, and they get
            // _CanCheck only in default-photo mode.
            if ("photo".equals(dataRecord.getField("dt"))) {
                dataRecord.setField("fd1", "Pics");
                if (fragment.isFlagDefault)
                    dataRecord.setField("_CanCheck", "1");
            }
            return super.getRowView(position);
        }

        @Override
        public void photoNameToClick(final View view, final Record photoRecord, final Record photoItemRecord) {
            // In default-photo mode, a tap opens a one-item menu whose action ID 1 makes the
            // tapped photo the only default.
            if (fragment.isFlagDefault) {
                List<ActionItem> actionItems = new ArrayList<>();
                actionItems.add(new ActionItem(1, "设置为默认图片"));
                final List<Record> dataList = photoRecord.getRecords("List");
                fragment.showPullMenuForButton("请选择您要的操作", actionItems, new ActionItem.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (position == 1) {
                            int size = dataList.size();
                            for (int i = 0; i < size; i++) {
                                // Records are matched by reference, so the tapped photo gets "1"
                                // and every other photo in the list gets "0", even if two records
                                // hold equal data.
                                if (dataList.get(i) == photoItemRecord)
                                    photoItemRecord.setField("FlagDefault", "1");
                                else
                                    dataList.get(i).setField("FlagDefault", "0");
                            }
                            try {
                                // The photo row is found through the record stored in the
                                // adapter's tag and repainted to show the new default; a failed
                                // lookup or cast is ignored.
                                Record root = (Record) getTag();
                                RowPhotoView rowPhotoView = (RowPhotoView) getRowViewInViewMap(root);
                                rowPhotoView.refreshPhotos();
                            } catch (Exception e) {
                            }
                        }
                    }
                });
            } else {
                // Otherwise a category dialog is built from the photo item; on OK the choice is
                // written back to the item, and its ImageType is shown on the tapped view's text.
                final List<Record> itemList = MyDialogForModelFragment.getItemListForPhoto(photoRecord, photoItemRecord);
                MyDialogForModelFragment myDialogForModelFragment = new MyDialogForModelFragment(photoRecord, itemList);
                myDialogForModelFragment.setTitle("请选择分类");
                myDialogForModelFragment.setCancelable(false);
                myDialogForModelFragment.setShowType(1);
                myDialogForModelFragment.setMyDialogCallBack(new MyDialogForModelFragment.MyDialogCallBack() {
                    @Override
                    public void onDialogOK(List<Record> dialogData) {
                        MyDialogForModelFragment.setItemListResultForPhoto(photoRecord, photoItemRecord, itemList);
                        ((TextView) view.findViewById(R.id.inner_text)).setText(photoItemRecord.getField("ImageType"));
                    }
                });
                MyDialogForModelFragment.showDialog(fragment.getFragmentManager(), myDialogForModelFragment);
            }
        }

        @Override
        public boolean photoToLongClick(View view, Record photoRecord, Record photoItemRecord) {
            // A long press acts like a tap on the name; returning true marks the long click as
            // handled.
            photoNameToClick(view, photoRecord, photoItemRecord);
            return true;
        }

        @Override
        public void photoToClick(List<Record> files, Record photoItemRecord) {
            if (fragment instanceof MainFragment) {
                // Opens the image viewer on all files with the tapped item, passing the same param
                // name this adapter reports for photo typing.
                MyStack.MyData temp = _ImageAccessoryFor360PicFragment.newInstance(fragment, files, photoItemRecord, photoToLongClick_vParamName());
                fragment.toFragment(_ImageAccessoryFor360PicFragment.class, temp);
            }
        }

        @Override
        public String photoToLongClick_vParamName() {
            return "PhotoTypeProperty";
        }
    }
}
