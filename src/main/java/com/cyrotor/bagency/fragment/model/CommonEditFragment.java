/*
 * Builds a form screen from server-described field records, lets the user fill it in, and posts
 * the collected values back to the server. The field descriptions either arrive already in the
 * stack data (the Record overload) or are fetched by loadData once the enter animation ends.
 * refreshMyself then hands them to a RowBaseAdapter that creates one row view per field. save
 * validates through that adapter, may first show an upload dialog for a photo row, serialises the
 * rows into vJsonData and, on success, reports a result code chosen by fromType before leaving.
 * Loading and saving share the fields, the adapter and one task slot, and each new task first
 * passes the previous one to removeTask.
 */
package com.cyrotor.bagency.fragment.model;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.dialog.MyDialogForUploadFileFragment;
import com.cyrotor.bagency.rows.RowBaseAdapter;
import com.cyrotor.bagency.rows.RowView;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.NumberUtils;
import com.alvafen.views.MyScrollView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：通用编辑页面
 */

public class CommonEditFragment extends MainFragment {

    /**
     * Minimal entry point: with no vOtherRecord, loadData sends only vActionType and the optional
     * foreign key.
     */
    public static MyStack.MyData newInstance(MainFragment fragment, String actionStr, String vActionType, String vForeignKey, String vForeignValue) {
        final HashMap<String, Object> params = new HashMap<>();
        params.put("actionStr", actionStr);
        params.put("vActionType", vActionType);
        params.put("vForeignKey", vForeignKey);
        params.put("vForeignValue", vForeignValue);

        return newInstanceData(fragment, 8888, params);
    }

    /**
     * Same as above, plus vOtherRecord, whose fields are all copied into the load request, and
     * fromType, which picks the result code that save reports.
     */
    public static MyStack.MyData newInstance(MainFragment fragment, String actionStr, String vActionType, String vForeignKey, String vForeignValue, Record vOtherRecord, String fromType) {
        final HashMap<String, Object> params = new HashMap<>();
        params.put("actionStr", actionStr);
        params.put("vActionType", vActionType);
        params.put("vForeignKey", vForeignKey);
        params.put("vForeignValue", vForeignValue);
        params.put("vOtherRecord", vOtherRecord);
        params.put("fromType", fromType);

        return newInstanceData(fragment, 8888, params);
    }

    /**
     * Opens the form with content already in hand: the content record and its Fields and List
     * sub-records become response data, which onActivityCreated reads back, so onEnterAnimationEnd
     * skips loadData when Fields was present; fromType is forced to 2.
     */
    public static MyStack.MyData newInstance(MainFragment fragment, String vActionType, Record content) {
        final HashMap<String, Object> params = new HashMap<>();
        params.put("vActionType", vActionType);
        params.put("fromType", "2");

        MyStack.MyData data = newInstanceData(fragment, 8888, params);
        //加入content
        data.setResponseData("content", content);
        data.setResponseData("Fields", content.getRecords("Fields"));
        data.setResponseData("List", content.getRecords("List"));

        //并且更改缓存MyData
        setCacheRequestResponse(fragment.getMyData(), data);

        return data;
    }

    /**
     * Read in the save success handler: 2 restores cached responses and leaves through
     * backAndStopPrev, 1 reports code 100, 3 reports code 1, and any other value reports 999.
     */
    protected int fromType;
    /**
     * When true, a successful save sends the Notification to callbacks and fromType is ignored.
     */
    protected boolean canSendNotiAction;
    protected String actionStr, vActionType, vForeignKey, vForeignValue;
    protected Record vOtherRecord;

    protected Record contentRecord;
    /**
     * Fields holds one descriptor per row and tableList the table data, both taken from the
     * content record; fields stays null until content is available.
     */
    protected List<Record> fields, tableList;

    protected LinearLayout layoutParent;
    protected MyScrollView scrollView;

    /**
     * Created on the first refresh that has non-empty fields; while it is null, save and
     * checkDatas have nothing to submit.
     */
    protected RowBaseAdapter baseAdapter;


    @Override
    public void onActivityCreated(int requestCode, HashMap<String,Object> datas) {
        super.onActivityCreated(requestCode, datas);

        //是否支持发送到前面的link
        canSendNotiAction = "1".equals(bundle.getRequestData("_CanSendNotiAction"));

        // Keys that the chosen overload did not put come back null.
        fromType = NumberUtils.parseToInt((String) datas.get("fromType"));
        actionStr = (String) datas.get("actionStr");
        vActionType = (String) datas.get("vActionType");
        vForeignKey = (String) datas.get("vForeignKey");
        vForeignValue = (String) datas.get("vForeignValue");
        vOtherRecord = (Record) datas.get("vOtherRecord");

        // Content stored by the Record overload or by an earlier successful load is restored here,
        // so a non-null Fields lets onEnterAnimationEnd skip the request.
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

    protected void initViews() {
        layoutParent = addLinearLayoutParent(true);
        // The cast requires the new linear layout to sit directly inside a MyScrollView, which
        // title taps and validation warnings scroll.
        scrollView = (MyScrollView) layoutParent.getParent();
    }

    @Override
    protected void titleOnClick() {
        scrollView.scrollTo(0, 0);
    }

    @Override
    protected void titleOnDoubleClick() {
        // Double-tapping the title retries the load when no rows exist yet; otherwise it clears
        // the data in the adapter.
        if (baseAdapter == null) {
            loadData();
        } else {
            baseAdapter.clearAllData();
        }
    }

    @Override
    protected void titleRightOnClick() {
        save();
    }

    protected void refreshMyself() {

        if (contentRecord != null) {
            setTitle(contentRecord.getField("FormTitle"));
            setTitleRightBtn(contentRecord.getField("SaveButtonTitle"));
        }

        // With no fields nothing is built yet; a successful load calls back in here.
        if (MyUtils.isEmpty(fields)) {
            return;
        }

        if (baseAdapter == null) {
            //这里是第一次加载
            baseAdapter = getRowBaseAdapter(this, fields, tableList);
            // contentRecord is dereferenced here, so fields must always come together with
            // content, as both the Record overload and loadData provide.
            baseAdapter.setScripts(contentRecord.getField("Scripts"));
            // On a validation failure, scrolls to the offending row, focuses it and shows the
            // error as a toast anchored to its first child.
            baseAdapter.setWarn(new RowBaseAdapter.Warn() {
                @Override
                public void warn(Record item, String errorTip) {
                    RowView view = baseAdapter.getRowViewInViewMap(item);
                    scrollView.mScrollTo(0, view.getTop());
                    view.focusMyself();
                    DialogUtils.showToastByView(context, view.getChildAt(0), errorTip);
                }
            });

            // A row view is created for each field and added to the layout in field order, with no
            // recycling.
            int size = fields.size();
            for (int i = 0; i < size; i++) {
                layoutParent.addView(baseAdapter.getView(i, null, null));
            }
        } else {
            // Later refreshes reuse the existing rows instead of adding views again.
            baseAdapter.refreshListViewAbsulote();
        }
    }

    /**
     * Subclasses can override this to supply a different adapter; the default is MyBaseAdapter.
     */
    protected RowBaseAdapter getRowBaseAdapter(CommonEditFragment fragment, List<Record> fields, List<Record> tableList) {
        return new MyBaseAdapter(fragment, fields, tableList);
    }

    @Override
    public void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();

        //异步加载
        if (fields == null) {
            // Only loads when nothing was restored, and only after the enter animation has
            // finished.
            loadData();
        }
    }

    protected MyAsyncTask task;

    private void loadData() {

        // Only one task runs through this field, and the previous load or save is passed to
        // removeTask before it is replaced.
        removeTask(task);

        task = new MyAsyncTask(context) {

            @Override
            public void onPostExecute(WebResult result) {
                if (result.isSuccess()) {
                    //成功
                    contentRecord = result.getContent();
                    // On success the three values are kept in the fields and also stored back into
                    // the stack data, so onActivityCreated can restore them without another
                    // request.
                    fields = result.getContent().getRecords("Fields");
                    tableList = result.getContent().getRecords("List");

                    bundle.setResponseData("content", contentRecord);
                    bundle.setResponseData("Fields", fields);
                    bundle.setResponseData("List", tableList);

                    //刷新
                    refreshMyself();
                } else {
                    // On failure the error is shown and the screen closes, since it has no form to
                    // display.
                    result.handleException(context);
                    back();
                }
            }

            @Override
            public void onProgressDialogDismiss() {
                super.onProgressDialogDismiss();
                //进度框关闭时直接返回
                back();
            }

            @Override
            public WebResult doInBackground(Void... params) {
                Record vParams = new Record();
                vParams.setField("vActionType", vActionType);

                if (!MyUtils.isEmpty(vForeignKey)) {
                    // The foreign key name gets a v prefix: key OrderId with value 7 becomes the
                    // field vOrderId=7.
                    vParams.setField("v" + vForeignKey, vForeignValue);
                }

                // The extra fields are copied last, so a key that matches vActionType or the
                // prefixed foreign key overwrites it.
                if (vOtherRecord != null && vOtherRecord.getFieldCount() > 0) {
                    for (Map.Entry<String, String> entry : vOtherRecord.getFields().entrySet()) {
                        vParams.setField(entry.getKey(), entry.getValue());
                    }
                }

                return App.webClient.ExampleModel(this, actionStr, vParams);
            }
        };

        task.setProgressDialog("正在加载数据！");
        task.execute();
    }

    public static class MyBaseAdapter extends RowBaseAdapter {

        private CommonEditFragment fragment;

        public MyBaseAdapter(CommonEditFragment fragment, List<Record> fields, List<Record> tableList) {
            super(fragment, fields, tableList);
            this.fragment = fragment;
        }

        @Override
        public void loadImage(ImageView view, Record item, int width, int height) {
            // The image URL comes from the row record's ImagePath field.
            ImageDownLoader.loadImageWithPicasso(view, item.getField("ImagePath"), 0, 0, width, height, null);
        }

        @Override
        public String photoToLongClick_vParamName() {
            // Uses the Pics row's pn value as the parameter name when Pics is a photo row with a
            // non-empty pn; otherwise falls back to CustLookPhotoType.
            Record item = getDataRecordByFieldName("Pics");
            if (item != null && "photo".equals(item.getField("dt")) && !item.isEmpty("pn")) {
                return item.getField("pn");
            }
            return "CustLookPhotoType";
        }

    }

    /**
     * Returns false when no rows were built; otherwise the adapter decides.
     */
    protected boolean checkDatas() {
        if (baseAdapter == null) {
            return false;
        }

        return baseAdapter.checkDatas();
    }

    /**
     * File parameters built from the Pics photo list during save and returned by getVFiles to the
     * save request; they stay null while no photo row has been saved.
     */
    private List<Record> mFiles;

    protected List<Record> getVFiles() {
        return mFiles;
    }

    protected void save() {
        save(true);
    }

    /**
     * canUpload false skips the upload dialog; the dialog's OK passes false, so the second pass
     * goes straight to submitting instead of reopening the dialog.
     */
    protected void save(boolean canUpload) {
        //通过baseAdapter从所有的RowView中取出数据，并同时检查合不合法
        if (baseAdapter == null) {
            return;
        }

        if (checkDatas()) {
            //验证文件是否合格
            Record files = baseAdapter.getDataRecordByFieldName("Pics");
            // Photo rows get two extra checks, for required files and for cropping, and a failure
            // in either stops the save.
            if (files != null && "photo".equals(files.getField("dt"))) {//图片文件

                List<Record> duplicates = files.getRecords("List");

                //不可为空的文件
                if (!baseAdapter.checkFiles(files, duplicates)) {
                    return;
                }
                //检查当前的是否都是可以的
                if (!baseAdapter.checkFilesIsCrop(files, duplicates)) {
                    return;
                }
                //是否都可以上传
                if (canUpload && MyDialogForUploadFileFragment.isCanUpload(files, duplicates)) {
                    //显示上传文件对话框，确定后再次保存
                    MyDialogForUploadFileFragment.showDialog(getFragmentManager(), "上传文件", duplicates, new MyDialogForUploadFileFragment.MyDialogCallBack() {
                        @Override
                        public void onDialogOK(Object data) {
                            // Re-entering save runs validation again, then submits.
                            save(false);
                        }
                    });
                    return;
                }

                // Reached when no upload is needed or the upload was already confirmed; the photo
                // list becomes file parameters for the request.
                mFiles = MyDialogForUploadFileFragment.changeToFileParams(duplicates);
            }

            // Collects the row values into one record, which becomes the vJsonData JSON string.
            final Record jsonDataRecord = new Record();
            baseAdapter.getCheckRecord(jsonDataRecord);

            removeTask(task);

            task = new MyAsyncTask(context) {
                @Override
                public void onPostExecute(WebResult result) {
                    if (result.isSuccess()) {
                        //成功
                        DialogUtils.showToast(context, result.getErrorDesc());

                        //保存成功
                        HashMap<String, Object> datas = new HashMap<>();
                        datas.put("Action", result.getResult().getField("Action"));
                        datas.put("Notification", result.getResult().getField("Notification"));
                        datas.put("content", result.getContentList());
                        datas.put("ActionType", vActionType);

                        // With notification sending enabled, the Notification field and the datas
                        // map go to traversalAllCallback, and code 9999 is set with no data.
                        if (canSendNotiAction) {
                            //发消息(消息内容，传的参数)
                            traversalAllCallback(result.getResult().getField("Notification"), datas);
                            setResult(9999, null);
                        } else {
                            // For fromType 2 the cached responses are put back into the bundle,
                            // 999 is reported, and the screen leaves through backAndStopPrev; the
                            // return skips the plain back below.
                            if (fromType == 2) {
                                //替换所有的缓存response
                                changeMyRequestResponse(bundle, getCacheRequestResponse(bundle));
                                setResult(999, datas);
                                backAndStopPrev();
                                return;
                            } else if (fromType == 1) {
                                setResult(100, datas);
                            } else if (fromType == 3) {
                                setResult(1, datas);
                            } else {
                                setResult(999, datas);
                            }
                        }

                        back();
                    } else {
                        // On failure the screen stays open, so the user can correct the form and
                        // retry.
                        result.handleException(context);
                    }
                }

                @Override
                public WebResult doInBackground(Void... params) {
                    Record vParams = new Record();
                    vParams.setField("vActionType", vActionType);

                    // This subclass hook runs before serialisation, so its additions end up inside
                    // vJsonData.
                    addToJsonRecord(jsonDataRecord);

                    vParams.setField("vJsonData", jsonDataRecord.toJson());

                    // Subclass extras go in as top-level request fields next to vActionType and
                    // vJsonData.
                    addOtherParams(vParams);

                    // The save target comes from the loaded content's SaveButtonAction.
                    return App.webClient.CommonEditModel(this, contentRecord.getField("SaveButtonAction"), vParams, getVFiles());
                }
            };

            task.setProgressDialog("正在保存中...");
            task.execute();
        }
    }

    /**
     * 子类在保存请求时传递其他的参数
     */
    protected void addOtherParams(Record vParams) {

    }

    /**
     * 子类在提交时向 vJsonData 添加其他的参数
     */
    protected void addToJsonRecord(Record jsonDataRecord) {

    }

    @Override
    public void onDestroy() {
        // Passes any pending load or save task to removeTask before teardown.
        removeTask(task);
        super.onDestroy();
    }
}
