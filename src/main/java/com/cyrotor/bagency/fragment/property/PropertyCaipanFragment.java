/*
 * Builds a form from a server-supplied field layout, checks its photo row against limits taken
 * from the login record, can upload pending photos through a dialog, and then posts the form and
 * returns the server's records to the caller. The Fields list, the List table and the whole
 * content record are cached in the bundle's response data, so a recreated view rebuilds without a
 * new request. When no fields are cached, onEnterAnimationEnd calls loadData, and its callback
 * calls refreshMyself to render the rows. save runs in two passes: the first may open the upload
 * dialog and stop, and the dialog's OK callback calls save(false) to continue to the server
 * request.
 */
package com.cyrotor.bagency.fragment.property;

import android.view.View;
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

public class PropertyCaipanFragment extends MainFragment {
    /**
     * Either "New" or "Update", as chosen by newInstance; it is sent with both the layout request
     * and the save request.
     */
    private String vActionType;
    private String vPropertyID;

    private LinearLayout layoutParent;
    private LinearLayout layoutContent;
    private LinearLayout layoutProperty;

    private MyScrollView scrollView;

    private List<Record> fields;
    private List<Record> tableList;
    private MyBaseAdapter baseAdapter;

    /**
     * Recomputed in refreshMyself from the layout's FlagDefault field. The adapter reads it to
     * allow marking a default photo, and save reads it to require that every photo is classified
     * and that a default is set.
     */
    private boolean isFlagDefault;


    /**
     * @param fragment
     * @param isNew       true: vActionType=New, false: vActionType=Update
     * @param vPropertyID
     * @return
     */
    public static MyStack.MyData newInstance(MainFragment fragment, boolean isNew, String vPropertyID) {
        // The keys written here are read back in onActivityCreated, so both places must use the
        // same names.
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("vActionType", isNew ? "New" : "Update");
        data.put("vPropertyID", vPropertyID);
        return newInstanceData(fragment, 1002, data);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityCreated(int requestCode, HashMap<String, Object> data) {
        super.onActivityCreated(requestCode, data);
        vActionType = (String) data.get("vActionType");
        vPropertyID = (String) data.get("vPropertyID");
        // These are null on first creation because nothing is cached yet, and that null fields
        // value is what makes onEnterAnimationEnd start loadData.
        fields = (List<Record>) bundle.getResponseData("Fields");
        tableList = (List<Record>) bundle.getResponseData("List");
        contentRecord = (Record) bundle.getResponseData("content");
        if (ifCreateView()) {
            setTitle("");
            setTitleLeftBtn(R.drawable.btn_back);
            initViews();
            refreshMyself();
        }
    }

    /**
     * The parent of layoutParent is cast to MyScrollView, so addLinearLayoutParent(true) must wrap
     * the layout in one. Form rows go into layoutContent; layoutProperty is added below it empty.
     */
    private void initViews() {
        layoutParent = addLinearLayoutParent(true);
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
        // Before the layout has been built there is nothing to clear, so a double tap on the title
        // fetches it instead.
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

    /**
     * Returns early until fields are loaded. The adapter is built only once: the first call adds
     * one view per field index to layoutContent, and later calls refresh the existing rows instead
     * of adding duplicates.
     */
    private void refreshMyself() {
        if (MyUtils.isEmpty(fields)) {
            return;
        }
        if (contentRecord != null) {
            setTitle(contentRecord.getField("FormTitle"));
            // Falls back to the default save label when the server leaves SaveButtonTitle empty.
            if (contentRecord.isEmpty("SaveButtonTitle")) {
                setTitleRightBtn("保存");
            } else {
                setTitleRightBtn(contentRecord.getField("SaveButtonTitle"));
            }
        }
        // Reset before the lookup so that a reloaded layout without a yes value in v1 turns the
        // flag off again.
        isFlagDefault = false;
        Record result = MyBaseAdapter.getDataRecordByFieldName(fields, "FlagDefault");
        if (result != null && result.isYes("v1")) {
            isFlagDefault = true;
        }
        if (baseAdapter == null) {
            baseAdapter = new MyBaseAdapter(this, fields, tableList);
            // Validation warnings scroll the row's top into view before showing the toast, because
            // the toast is anchored on the row's first child.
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
        // Cached fields mean the form is already on screen, so no request is made.
        if (fields == null) {
            loadData();
        }
    }

    private MyAsyncTask task;

    /**
     * removeTask is called first because load and save share the one task field. On success the
     * three values are cached in the bundle before refreshMyself runs; on failure the result
     * handles its own error.
     */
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
                data.setField("vPropertyID", vPropertyID);
                return App.webClient.Common(this, "PropertyKnownByEmployee/GetLayoutOfNew", data);
            }
        };
        task.setProgressDialog("正在加载数据！");
        task.execute();
    }


    /**
     * The checks run in order and each one stops at its first failure: photo rules, crop check,
     * optional upload dialog, field validation, then the request. The title button passes true;
     * the dialog callback passes false so the dialog is not shown a second time.
     */
    private void save(boolean isNeedFile) {
        if (baseAdapter == null) {
            return;
        }
        Record record = new Record();
        // 带看结果为"自己拍"时才检查踩盘照片
        Record realLookResult = baseAdapter.getDataRecordByFieldName("RealLookType");
        // Photo presence, count and classification rules apply only when the RealLookType row's v1
        // equals this one value; otherwise they are skipped.
        boolean isLookedByMyself = realLookResult != null && "自己拍".equals(realLookResult.getField("v1"));
        Record photoItem = null;
        List<Record> photoFiles = null;
        // Found by the fixed name "Pics", which getRowView assigns to every photo row. If there is
        // no such row, photoItem and photoFiles both stay null.
        photoItem = baseAdapter.getDataRecordByFieldName("Pics");
        if (photoItem != null) {
            photoFiles = photoItem.getRecords("List");
        }
        if (isLookedByMyself) {
            // 必须添加踩盘照片
            if (MyUtils.isEmpty(photoFiles)) {
                baseAdapter.warn(photoItem, "您必须添加踩盘照片！", -1);
                return;
            }
            // A limit of zero or less turns its check off. For example, with a minimum of 3 and 2
            // photos, 2 < 3 triggers the warning and the save stops.
            int countMinOfRealLookPic = NumberUtils.parseToInt(App.loginRecord.getField("CountMinOfRealLookPic"));
            if (countMinOfRealLookPic > 0 && photoFiles.size() < countMinOfRealLookPic) {
                baseAdapter.warn(photoItem, "踩盘至少需要上传" + countMinOfRealLookPic + "张图片！", -1);
                return;
            }
            int countMaxOfRealLookPic = NumberUtils.parseToInt(App.loginRecord.getField("CountMaxOfRealLookPic"));
            if (countMaxOfRealLookPic > 0 && photoFiles.size() > countMaxOfRealLookPic) {
                baseAdapter.warn(photoItem, "踩盘最多只能上传" + countMaxOfRealLookPic + "张图片！", -1);
                return;
            }
            if (isFlagDefault) {
                if (!baseAdapter.checkFiles(photoItem, photoFiles, "还有照片没有分类，请点击图片标签进行设置！")) {
                    return;
                }
                if (!baseAdapter.checkFilesHasDefault(photoItem, photoFiles, "您必须设置默认照片，长按照片进行设置！")) {
                    return;
                }
            } else {
                if (!baseAdapter.checkFiles(photoItem, photoFiles)) {
                    return;
                }
            }
        }
        // 检查所有照片是否已经裁剪过
        if (!baseAdapter.checkFilesIsCrop(photoItem, photoFiles)) {
            return;
        }

        // Returning here leaves the rest of the save to onDialogOK, which re-enters save(false)
        // and repeats the earlier checks.
        if (isNeedFile && MyDialogForUploadFileFragment.isCanUpload(photoItem, photoFiles)) {
            MyDialogForUploadFileFragment.showDialog(getFragmentManager(), "上传文件", photoFiles, new MyDialogForUploadFileFragment.MyDialogCallBack() {
                @Override
                public void onDialogOK(Object data) {
                    save(false);
                }
            });
            return;
        }
        // 没有上传文件的，进行正常的保存步骤
        if (!baseAdapter.checkDatas()) {
            return;
        }


        // The record is filled on the calling thread, and the background step only serializes it
        // to JSON.
        baseAdapter.getCheckRecord(record);
        removeTask(task);
        // Copied into a final local so the anonymous task can use it.
        final List<Record> uploadFiles = photoFiles;
        task = new MyAsyncTask(context) {
            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    // The server's description text is shown as the success message.
                    DialogUtils.showToast(context, result.getErrorDesc());
                    List<Record> returnList = result.getContentList();
                    Record stData = null;
                    List<Record> lsData = null;
                    // The first returned record becomes _ItemData; the whole list is passed as
                    // _ItemList only when there is more than one record. With one record,
                    // _ItemData is set and _ItemList is null.
                    if (!MyUtils.isEmpty(returnList)) {
                        stData = returnList.get(0);
                        if (returnList.size() > 1) {
                            lsData = returnList;
                        }
                    }
                    setResult(1, new String[]{"_ItemData", "_ItemList"}, new Object[]{stData, lsData});
                    back();
                } else {
                    result.handleException(context);
                }
            }

            @Override
            public WebResult doInBackground(Void... params) {
                Record data = new Record();
                data.setRecords("vFiles", MyDialogForUploadFileFragment.changeToFileParams(uploadFiles));
                data.setField("vActionType", vActionType);
                data.setField("vJsonData", record.toJson());
                // The save endpoint comes from the layout's SaveButtonAction, and the fixed path
                // is used when that field is empty.
                String action = contentRecord.getField("SaveButtonAction");
                if (MyUtils.isEmpty(action)) {
                    action = "PropertyKnownByEmployee/SetEntity";
                }
                return App.webClient.Common(this, action, data);
            }
        };
        task.setProgressDialog("正在保存中...");
        task.execute();
    }


    public static class MyBaseAdapter extends RowBaseAdapter {

        /**
         * Held as the concrete fragment type so the adapter can read isFlagDefault and open its
         * pull-down menu.
         */
        private PropertyCaipanFragment fragment;

        public MyBaseAdapter(PropertyCaipanFragment fragment, List<Record> fields, List<Record> tableList) {
            super(fragment, fields, tableList);
            this.fragment = fragment;
        }

        @Override
        public void loadImage(ImageView imageView, Record item, int width, int height) {
            ImageDownLoader.loadImageWithPicasso(imageView, item.getField("ImagePath"), 0, 0, width, height, null);
        }

        @Override
        public RowView getRowView(int position) {
            Record item = list.get(position);
            if ("photo".equals(item.getField("dt"))) {
                // Renames each photo row's field to "Pics", which is the name save looks up. When
                // the default flag is on, the row is also marked checkable.
                item.setField("fd1", "Pics");// 只显示一组图片上传的位置
                if (fragment.isFlagDefault) {
                    item.setField("_CanCheck", "1");
                }
            }
            return super.getRowView(position);
        }

        @Override
        public void photoNameToClick(View v, List<Record> photoItems, Record item) {
            if (fragment.isFlagDefault) {
                super.photoToLongClick(v, photoItems, item);
            } else {
                super.photoToLongClick(v, photoItems, item);
            }
        }

        /**
         * When isFlagDefault is set, the long press is consumed and a one-item menu is shown.
         * Choosing it compares files by identity, gives the chosen photo FlagDefault "1" and all
         * others "0", so exactly one photo is the default. The photo row is then found through the
         * adapter's tag and redrawn. Without the flag, the base handling applies.
         */
        @Override
        public boolean photoToLongClick(View v, final List<Record> files, final Record selItem) {
            // 长按图片之后提示设置为默认图片
            if (fragment.isFlagDefault) {
                List<ActionItem> actionItems = new ArrayList<ActionItem>();
                actionItems.add(new ActionItem(1, "设置为默认图片"));
                fragment.showPullMenuForButton("请选择您要的操作", actionItems, new ActionItem.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(int actionId) {
                        switch (actionId) {
                            case 1:// 设置为默认图片
                                int size = files.size();
                                for (int i = 0; i < size; i++) {
                                    if (files.get(i) == selItem) {// 这是目标的项，设置为默认
                                        selItem.setField("FlagDefault", "1");
                                    } else {
                                        files.get(i).setField("FlagDefault", "0");
                                    }
                                }
                                try {
                                    Record item = (Record) MyBaseAdapter.this.getTag();
                                    RowPhotoView rpv = (RowPhotoView) getRowViewInViewMap(item);
                                    rpv.refreshPhotos();
                                } catch (Exception e) {
                                }
                                break;
                        }
                    }
                });
                return true;
            }
            // 默认保持不变
            return super.photoToLongClick(v, files, selItem);
        }

        @Override
        public String photoToLongClick_vParamName() {
            return "PhotoTypePropertyKnown";
        }
    }

    /**
     * The current task goes through removeTask before base teardown, as loadData and save do
     * before starting a new one.
     */
    @Override
    public void onDestroy() {
        removeTask(task);
        super.onDestroy();
    }
}
