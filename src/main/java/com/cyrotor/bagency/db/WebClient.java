/*
 * Turns each service call into one HTTP POST and its answer into a WebResult. A typed or generic
 * method builds the argument Record, mostly through params. post then adds the service root and
 * the vObjAuth header, gets a Call from OkHttpUtils and passes it to execute, which runs the call
 * on the shared pool and waits for it. Local, network, status and bad-JSON failures all come back
 * as flagged WebResults rather than exceptions; CommonForFile is the one method that can throw.
 * Saves that carry local photos first send them in blocks through upload.
 */
package com.cyrotor.bagency.db;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.Record;
import com.alvafen.utils.ActivityUtils;
import com.alvafen.utils.FileUtils;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.NumberUtils;
import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Client of the service: every call is a POST of a Record (as JSON) of v-named arguments to
 * getUrlPageRoot() + "/Controller/Action", with the header vObjAuth; the JSON answer becomes a WebResult.
 * Typed methods Controller_Action(task, ...) send "Controller/Action" through Common.
 */
public class WebClient {

    /**
     * With charset=UTF-8 in the type, okhttp encodes the JSON string as UTF-8 bytes.
     */
    private static final MediaType JSON_Content_Type = MediaType.parse("application/json; charset=UTF-8");
    /**
     * Type of the raw block part that CommonForFile sends.
     */
    private static final MediaType FILE_Content_Type = MediaType.parse("application/octet-stream");

    // Requests run here while the task's worker thread waits, so a cancelled task (AsyncTask.cancel(true)
    // interrupts the worker) can cancel the okhttp Call at once. Daemon threads, so they never keep the process.
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // The cached pool creates a thread here whenever none is idle, so requests running in
            // parallel never queue behind each other.
            Thread thread = new Thread(r, "WebClient");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Read by the static helpers that build URLs and headers and set only by the constructor, so a
     * WebClient must be created before any request is made. Each new instance overwrites it.
     */
    private static Context context;

    public WebClient(Context context) {
        // Keeping the application context means this static field holds no activity alive.
        WebClient.context = context.getApplicationContext();
    }

    //Static

    /**
     * The service root, without a trailing "/": the chosen company's "ServiceRoot", else R.string.service_root.
     */
    public static String getUrlPageRoot() {
        // An empty or missing ServiceRoot falls back to the resource string. Neither value is
        // trimmed, so each must be stored without a trailing "/", because post adds the separator
        // itself.
        String root = App.getBaseRecordField("ServiceRoot");
        if (MyUtils.isEmpty(root)) root = context.getString(R.string.service_root);
        return root;
    }

    /**
     * Sent as the header vObjAuth with every request.
     */
    public static Record newAuthRecord(Context context) {
        // The JSON of this record travels as a header, not in the body, so every call carries the
        // same identity fields whatever its arguments. App.loginRecord is read without a check, so
        // it must exist even before login.
        Record auth = new Record();
        auth.setField("Token", App.loginRecord.getField("Token"));
        auth.setField("EmpID", App.loginRecord.getField("EmpID"));
        auth.setField("DeviceID", getDeviceID(context));
        auth.setField("Version", ActivityUtils.getVersionName(context));
        return auth;
    }

    private static String getDeviceID(Context context) {
        // Only a SecurityException switches to the Android ID; any other exception reaches the
        // caller.
        try {
            return MyUtils.getDeviceUniqueId(context);
        } catch (SecurityException e) {
            // Android 10+ refuses the phone ids to ordinary apps: use the Android ID alone.
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }

    /**
     * Bundles the five values exactly as given; none is checked or given a default.
     */
    public static Record toAddAttachment(String imageName, String imageId, String imageType, String photoDate, String flagDefault) {
        Record attachment = new Record();
        attachment.setField("ImageName", imageName);
        attachment.setField("ImageID", imageId);
        attachment.setField("ImageType", imageType);
        attachment.setField("PhotoDate", photoDate);
        attachment.setField("FlagDefault", flagDefault);
        return attachment;
    }

    /**
     * Pairs of name and value into a Record: String -> field, Record -> record, List -> records,
     * Boolean -> field "1"/"0".
     */
    @SuppressWarnings("unchecked")
    private static Record params(Object... namesAndValues) {
        Record record = new Record();
        // Pairs are read two at a time: ("vADID", "7") gives {vADID: "7"}, and ("vFlagBrowse",
        // true) gives {vFlagBrowse: "1"}. An odd count throws ArrayIndexOutOfBoundsException, and
        // a value of any other type, such as an Integer, throws ClassCastException. A null value
        // takes the String branch and reaches setField as null.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            String name = (String) namesAndValues[i];
            Object value = namesAndValues[i + 1];
            if (value instanceof Record) record.setRecord(name, (Record) value);
            else if (value instanceof List) record.setRecords(name, (List<Record>) value);
            else if (value instanceof Boolean) record.setField(name, (Boolean) value ? "1" : "0");
            else record.setField(name, (String) value);
        }
        return record;
    }

    //Transport

    private static Request.Builder newRequest(String url) {
        // The header is rebuilt for every request, so it carries the Token and Version current at
        // the time of the call.
        return new Request.Builder().url(url).header("vObjAuth", newAuthRecord(context).toJson());
    }

    private static WebResult post(String vAction, Record record, boolean longTransfer) {
        // vAction is a route such as "AD/ADDelete", which gives the root followed by
        // "/AD/ADDelete".
        String url = getUrlPageRoot() + "/" + vAction;
        Call call;
        try {
            // Building the request can throw, for example on a URL okhttp cannot parse, and so can
            // OkHttpUtils; both become a local error, and nothing is sent.
            Request request = newRequest(url).post(RequestBody.create(JSON_Content_Type, record.toJson())).build();
            // The third argument is always true here; the fourth is longTransfer, which is true
            // only for CommonForLongConnect.
            call = OkHttpUtils.callForRequest(url, request, true, longTransfer);
        } catch (Exception e) {
            return new WebResult(WebResult.FLAG_ERROR_FOR_LOCAL, "网络请求出错，请稍后重试！");
        }
        return execute(call);
    }

    /**
     * Carries the status and body text out of the pool thread, because the Response is closed
     * there.
     */
    private static class Answer {
        int code;
        String body;
    }

    /**
     * Runs the call and turns its answer into a WebResult; failures come back as error results.
     */
    private static WebResult execute(final Call call) {
        Future<Answer> future = executor.submit(new Callable<Answer>() {
            @Override
            public Answer call() throws Exception {
                // execute() is okhttp's blocking call. A network error or a cancel makes it throw,
                // and get() reports that as ExecutionException.
                Response response = call.execute();
                try {
                    Answer answer = new Answer();
                    answer.code = response.code();
                    // string() reads the whole body into memory; the finally block releases the
                    // connection even when the read fails.
                    answer.body = response.body().string();
                    return answer;
                } finally {
                    response.close();
                }
            }
        });
        Answer answer;
        try {
            // get() is given no limit, so how long it waits depends on the timeouts OkHttpUtils
            // gave the call.
            answer = future.get();
        } catch (InterruptedException e) {
            // The task was cancelled: stop the request too.
            call.cancel();
            // The flag is set again because catching InterruptedException clears it, so the task's
            // thread can still see it was interrupted.
            Thread.currentThread().interrupt();
            return new WebResult(WebResult.FLAG_ERROR_FOR_LOCAL, "已取消");
        } catch (ExecutionException e) {
            // Network failures, cancels from elsewhere and errors while reading the body all end
            // here with the same message.
            return new WebResult(WebResult.FLAG_WEB_FAILD, "网络连接失败，请稍后重试！");
        }
        // Only 2xx passes; a 500, for example, becomes FLAG_ERROR_FOR_WEB with "500" in the
        // message.
        if (answer.code < 200 || answer.code >= 300)
            return new WebResult(WebResult.FLAG_ERROR_FOR_WEB, "服务器错误（" + answer.code + "），请稍后重试！");
        try {
            // A 2xx body that is not a JSON object, an empty body included, throws here and
            // becomes the bad-data error below.
            Record r = JSONToRecords.toRecords(answer.body);
            // The service's own flag and description become the result's, and setResult keeps the
            // whole answer Record for the caller.
            WebResult w = new WebResult(r.getField("flag"), r.getField("description"));
            w.setResult(r);
            return w;
        } catch (Exception e) {
            return new WebResult(WebResult.FLAG_ERROR_FOR_WEB, "服务器返回的数据有误，请稍后重试！");
        }
    }

    //Generic: the route is given

    public WebResult Common(MyAsyncTask task, String vAction, Record record) {
        return post(vAction, record, false);
    }

    /**
     * Same request as Common: a JSON POST with longTransfer false.
     */
    public WebResult CommonBrowse(MyAsyncTask task, String vAction, Record record) {
        return post(vAction, record, false);
    }

    /**
     * Another entry with the same transport as Common.
     */
    public WebResult ExampleModel(MyAsyncTask task, String vAction, Record record) {
        return post(vAction, record, false);
    }

    /**
     * Identical to Common; the route and record go to post unchanged.
     */
    public WebResult PostWithAction(MyAsyncTask task, String vAction, Record record) {
        return post(vAction, record, false);
    }

    /**
     * The only generic entry that passes longTransfer true to OkHttpUtils; in every other way it
     * is the same as Common.
     */
    public WebResult CommonForLongConnect(MyAsyncTask task, String vAction, Record record) {
        return post(vAction, record, true);
    }

    /**
     * A null vFiles adds no field, while any non-null list, even an empty one, is set. Unlike
     * saveWithFiles, local photos are not uploaded first.
     */
    public WebResult CommonEditModel(MyAsyncTask task, String vAction, Record record, List<Record> vFiles) {
        if (vFiles != null) record.setRecords("vFiles", vFiles);
        return post(vAction, record, false);
    }

    public WebResult CommonList(MyAsyncTask task, String vAction, String vRowIDFieldName, String vRowID, Record vPageAttribute) {
        // The caller names its key field, for example "vPropertyID".
        Record record = params("vPageAttribute", vPageAttribute);
        // Set after params, so with the name "vPropertyID" and the value "12" the body becomes
        // {vPageAttribute: {...}, vPropertyID: "12"}.
        record.setField(vRowIDFieldName, vRowID);
        return post(vAction, record, false);
    }

    public WebResult CommonService(MyAsyncTask task, String vAction, String vActionType, String vOwnerRowID) {
        // Sends the same action-type and owner-row pair that the typed GetLayoutOfNew and
        // ReadDetail methods send.
        return post(vAction, params("vActionType", vActionType, "vOwnerRowID", vOwnerRowID), false);
    }

    public WebResult Common_ReadList(MyAsyncTask task, String vAction, String vFlagMenu, Record vPageAttribute, Record vSearchFields) {
        // The generic form of the typed ReadList methods: the flag as text, with the page and
        // search records nested.
        return post(vAction, params("vFlagMenu", vFlagMenu, "vPageAttribute", vPageAttribute, "vSearchFields", vSearchFields), false);
    }

    public WebResult GetListStatusStats(MyAsyncTask task, String vAction, Record vSearchFields, String vFlagMenu) {
        // Note the parameter order, with vSearchFields before vFlagMenu; no vPageAttribute is
        // sent.
        return post(vAction, params("vSearchFields", vSearchFields, "vFlagMenu", vFlagMenu), false);
    }

    public WebResult SearchForCommon(MyAsyncTask task, String vAction) {
        // The body has no arguments; only the route and the auth header vary.
        return post(vAction, new Record(), false);
    }

    /**
     * One block of a chunked upload: vObjUploadRequest {Token, FileName, FileSize, FileExtension, UploadSize,
     * BlockSize, FileContent (Base64)} goes as multipart: the part "vObjUploadRequest" holds the record's JSON
     * without FileContent, the part "File" the block's bytes.
     */
    public WebResult CommonForFile(MyAsyncTask task, String vAction, Record record) throws Exception {
        Record uploadRequest = record.getRecord("vObjUploadRequest");
        // FileContent is removed from vObjUploadRequest before it is serialised, so the block
        // travels only once, as the File part.
        Record vObjUploadRequest = uploadRequest.copyFields();
        vObjUploadRequest.removeField("FileContent");
        String fileContent = uploadRequest.getFieldNotEmpty("FileContent");
        // DEFAULT decoding skips the line breaks that upload's DEFAULT encoding puts in every 76
        // characters.
        byte[] block = Base64.decode(fileContent, Base64.DEFAULT);
        // The block part is named Token.FileExtension; for example, a token "abc" with the
        // extension "jpg" gives "abc.jpg".
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("vObjUploadRequest", vObjUploadRequest.toJson())
                .addFormDataPart("File", uploadRequest.getFieldNotEmpty("Token") + "." + uploadRequest.getFieldNotEmpty("FileExtension"), RequestBody.create(FILE_Content_Type, block))
                .build();
        // Unlike post, a failure while building this request is not caught; it reaches the caller
        // as an exception, which upload turns into a local error.
        String url = getUrlPageRoot() + "/" + vAction;
        // Same timeouts as OkHttpUtils.callForUpload, which cannot carry the vObjAuth header.
        return execute(OkHttpUtils.callForRequest(url, newRequest(url).post(body).build(), true, true));
    }

    /**
     * Saves whose screens hand over photos still on the device (MyDialogForUploadFileFragment's local files:
     * _LocalAddress, not FlagFinished): each goes up first, block by block through CommonForFile as that dialog
     * sends it, and its record takes the stored file's MediaID, MediaCode, MediaDate and MediaUrl; then the save.
     */
    private WebResult saveWithFiles(MyAsyncTask task, String vAction, String vActionType, Record vJsonData, List<Record> vFiles) {
        // Only files with _LocalAddress and without a yes FlagFinished are sent. upload marks
        // finished files in these same records, so a save retried after a partial failure skips
        // the photos already stored.
        for (int i = 0; vFiles != null && i < vFiles.size(); i++) {
            Record file = vFiles.get(i);
            if (!file.containsField("_LocalAddress") || file.isYes("FlagFinished")) continue;
            WebResult result = upload(task, file);
            // The first failed upload stops the loop and is returned; the later files are not
            // tried and the save is not posted.
            if (!result.isSuccess()) return result;
        }
        // vFiles goes as child records that now carry the Media fields from upload; a null vFiles
        // becomes a null field through params' String branch.
        return Common(task, vAction, params("vActionType", vActionType, "vJsonData", vJsonData, "vFiles", vFiles));
    }

    private WebResult upload(MyAsyncTask task, Record file) {
        // A missing file has a length of 0 and throws when opened, and the catch turns that into
        // the upload error.
        File local = new File(file.getFieldNotEmpty("_LocalAddress"));
        // The Token is made once per file and sent with every block of it; the first pass starts
        // at offset 0.
        Record request = params("Token", MyUtils.getUUID(), "FileName", FileUtils.getFileName(local), "FileSize", local.length() + "",
                "FileExtension", FileUtils.getFileExtension(local, "jpg"), "UploadSize", "0");
        // Copied into the file record so that the later save carries the extension the upload
        // used.
        file.setField("FileExtension", request.getField("FileExtension"));
        try (RandomAccessFile raf = new RandomAccessFile(local, "r")) {
            while (true) {
                // The server names the next block: Start is where it goes on, BlockSize how long it is.
                raf.seek(NumberUtils.parseToLong(request.getField("UploadSize")));
                // BlockSize is not set before the first answer, so that pass uses 512 * 1024 =
                // 524288 bytes; later passes use the size the service returned.
                byte[] buffer = new byte[NumberUtils.parseToInt(request.getField("BlockSize"), 512 * 1024)];
                // read returns -1 at end of file, which is clamped to 0 so the block encodes as
                // empty. A short last block, say 100000 bytes left in a 524288-byte buffer,
                // encodes only those 100000 bytes.
                int readLength = Math.max(raf.read(buffer), 0);
                request.setField("FileContent", Base64.encodeToString(buffer, 0, readLength, Base64.DEFAULT));
                // Each block goes through CommonForFile, which can throw; the catch below turns
                // that into the upload error.
                WebResult result = CommonForFile(task, "FileUpload/Upload", params("vObjUploadRequest", request));
                if (!result.isSuccess()) return result;
                Record answer = result.getContent();
                // A successful transport is not enough: the service's own Success field must also
                // be yes, and otherwise its Message becomes the error text.
                if (!answer.isYes("Success")) return new WebResult(WebResult.FLAG_ERROR_FOR_WEB, answer.getField("Message"));
                if (answer.isYes("FlagFinished")) {
                    // Content is JSON text inside the answer, so it is parsed a second time to
                    // read the stored file's fields.
                    Record stored = JSONToRecords.toRecords(answer.getFieldNotEmpty("Content"));
                    for (String name : new String[]{"MediaID", "MediaCode", "MediaDate", "MediaUrl"}) file.setField(name, stored.getFieldNotEmpty(name));
                    file.setField("FlagFinished", "1");
                    // The last block's answer is returned, and saveWithFiles only checks isSuccess
                    // on it.
                    return result;
                }
                // Without this check, an unfinished answer at end of file would keep sending empty
                // blocks forever, so the upload stops with an error.
                if (readLength == 0) return new WebResult(WebResult.FLAG_ERROR_FOR_LOCAL, "上传出错，请联系管理员！");
                request.setField("BlockSize", answer.getField("BlockSize"));
                // Both values come from the answer; if the service returns the same Start, the
                // same block is read and sent again.
                request.setField("UploadSize", answer.getField("Start"));
            }
        } catch (Exception e) {
            // Any IO, JSON or CommonForFile exception ends the upload with one message, and
            // try-with-resources closes the file either way.
            return new WebResult(WebResult.FLAG_ERROR_FOR_LOCAL, "上传出错，请联系管理员！");
        }
    }

    //Typed: Controller_Action -> "Controller/Action"

    public WebResult AD_ADDelete(MyAsyncTask task, String vADID) {
        // A single text field; params turns a null vADID into a null field rather than failing.
        return Common(task, "AD/ADDelete", params("vADID", vADID));
    }

    public WebResult AD_GetLayoutOfNew(MyAsyncTask task, String vActionType, String vOwnerRowID) {
        // The same two fields that CommonService sends, here with a fixed route.
        return Common(task, "AD/GetLayoutOfNew", params("vActionType", vActionType, "vOwnerRowID", vOwnerRowID));
    }

    public WebResult AD_ReadList(MyAsyncTask task, Record vPageAttribute) {
        // Only vPageAttribute, nested as a child record; no flag or search fields are sent.
        return Common(task, "AD/ReadList", params("vPageAttribute", vPageAttribute));
    }

    public WebResult AD_SetEntity(MyAsyncTask task, String vActionType, Record vJsonData, List<Record> vFiles) {
        // Any local photos in vFiles are uploaded first and then the save is posted, as
        // saveWithFiles describes.
        return saveWithFiles(task, "AD/SetEntity", vActionType, vJsonData, vFiles);
    }

    public WebResult AppCheck_Check(MyAsyncTask task) {
        // An empty argument record; only the auth header carries Token, EmpID, DeviceID and
        // Version.
        return Common(task, "AppCheck/Check", new Record());
    }

    public WebResult AppHomePage_HomePage(MyAsyncTask task) {
        // An empty argument record, as for AppCheck_Check.
        return Common(task, "AppHomePage/HomePage", new Record());
    }

    public WebResult CallLog_ReadList(MyAsyncTask task, String vFlagMenu, Record vPageAttribute, Record vSearchFields) {
        // The common list body: {vFlagMenu, vPageAttribute: {...}, vSearchFields: {...}}, with the
        // flag as text and both records nested.
        return Common(task, "CallLog/ReadList", params("vFlagMenu", vFlagMenu, "vPageAttribute", vPageAttribute, "vSearchFields", vSearchFields));
    }

    public WebResult CallLog_ReadListForSpecialCustomer(MyAsyncTask task, String vCustID, Record vPageAttribute) {
        // The customer id plus nested paging; no search fields are sent.
        return Common(task, "CallLog/ReadListForSpecialCustomer", params("vCustID", vCustID, "vPageAttribute", vPageAttribute));
    }

    public WebResult CallLog_ReadListForSpecialProperty(MyAsyncTask task, String vPropertyID, Record vPageAttribute) {
        // The same paging body as the customer variant, keyed by vPropertyID.
        return Common(task, "CallLog/ReadListForSpecialProperty", params("vPropertyID", vPropertyID, "vPageAttribute", vPageAttribute));
    }

    public WebResult CallTask_AddCustomerToTask(MyAsyncTask task, String vOwnerRowID) {
        // Only the owner row id is sent.
        return Common(task, "CallTask/AddCustomerToTask", params("vOwnerRowID", vOwnerRowID));
    }

    public WebResult CallTask_AddPropertyToTask(MyAsyncTask task, String vPropertyID) {
        // Only the property id is sent.
        return Common(task, "CallTask/AddPropertyToTask", params("vPropertyID", vPropertyID));
    }

    public WebResult CallTask_CallTaskPickup(MyAsyncTask task, Record vJsonData) {
        // The whole form record goes nested under vJsonData.
        return Common(task, "CallTask/CallTaskPickup", params("vJsonData", vJsonData));
    }

    public WebResult CallTask_GetLayoutOfPickup(MyAsyncTask task) {
        // An empty argument record.
        return Common(task, "CallTask/GetLayoutOfPickup", new Record());
    }

    public WebResult CallTask_GetLayoutOfProcess(MyAsyncTask task, String vTaskID, String vRefTable, String vRefID) {
        // Three text ids; nulls pass through params as null fields.
        return Common(task, "CallTask/GetLayoutOfProcess", params("vTaskID", vTaskID, "vRefTable", vRefTable, "vRefID", vRefID));
    }

    public WebResult CallTask_ReadList(MyAsyncTask task, String vFlagMenu, Record vPageAttribute, Record vSearchFields) {
        // The same list body as CallLog_ReadList.
        return Common(task, "CallTask/ReadList", params("vFlagMenu", vFlagMenu, "vPageAttribute", vPageAttribute, "vSearchFields", vSearchFields));
    }

    public WebResult CallTask_SaveProcess(MyAsyncTask task, String vActionType, Record vJsonData) {
        // The common save body: the action type as text and vJsonData nested.
        return Common(task, "CallTask/SaveProcess", params("vActionType", vActionType, "vJsonData", vJsonData));
    }

    public WebResult CustomerFollow_ReadDetail(MyAsyncTask task, String vActionType, String vOwnerRowID) {
        // The common read body: the action type and the owner row id, both text.
        return Common(task, "CustomerFollow/ReadDetail", params("vActionType", vActionType, "vOwnerRowID", vOwnerRowID));
    }

    public WebResult CustomerFollow_ReadList(MyAsyncTask task, String vFlagMenu, Record vPageAttribute, Record vSearchFields) {
        // The same list body as CallLog_ReadList.
        return Common(task, "CustomerFollow/ReadList", params("vFlagMenu", vFlagMenu, "vPageAttribute", vPageAttribute, "vSearchFields", vSearchFields));
    }

    public WebResult CustomerFollow_ReadListForSpecialCustomer(MyAsyncTask task, String vCustID, Record vPageAttribute) {
        // The customer id plus nested paging.
        return Common(task, "CustomerFollow/ReadListForSpecialCustomer", params("vCustID", vCustID, "vPageAttribute", vPageAttribute));
    }

    public WebResult CustomerFollow_SetEntity(MyAsyncTask task, String vActionType, Record vJsonData) {
        // The save body with no files, so nothing is uploaded first.
        return Common(task, "CustomerFollow/SetEntity", params("vActionType", vActionType, "vJsonData", vJsonData));
    }

    public WebResult CustomerLook_ReadDetail(MyAsyncTask task, String vActionType, String vOwnerRowID, String vFlagLook) {
        // vFlagLook is text sent as given, unlike the boolean flags that params encodes as "1" or
        // "0".
        return Common(task, "CustomerLook/ReadDetail", params("vActionType", vActionType, "vOwnerRowID", vOwnerRowID, "vFlagLook", vFlagLook));
    }

    public WebResult CustomerLook_ReadList(MyAsyncTask task, String vFlagMenu, Record vPageAttribute, Record vSearchFields) {
        // The common list body with flag, page and search.
        return Common(task, "CustomerLook/ReadList", params("vFlagMenu", vFlagMenu, "vPageAttribute", vPageAttribute, "vSearchFields", vSearchFields));
    }

    public WebResult CustomerLook_ReadListForSpecialCustomer(MyAsyncTask task, String vCustID, Record vPageAttribute) {
        // The customer id plus nested paging.
        return Common(task, "CustomerLook/ReadListForSpecialCustomer", params("vCustID", vCustID, "vPageAttribute", vPageAttribute));
    }

    public WebResult CustomerLook_ReadPhotoList(MyAsyncTask task, String vLookID, Record vPageAttribute, Record vSearchFields) {
        // The photo list keyed by vLookID, with the page and search records nested.
        return Common(task, "CustomerLook/ReadPhotoList", params("vLookID", vLookID, "vPageAttribute", vPageAttribute, "vSearchFields", vSearchFields));
    }

    public WebResult CustomerRecommendEstate_ReadListForSpecialCustomer(MyAsyncTask task, String vOwnerRowID, Record vPageAttribute, Record vSearchFields) {
        // The owner row id with nested page and search records.
        return Common(task, "CustomerRecommendEstate/ReadListForSpecialCustomer", params("vOwnerRowID", vOwnerRowID, "vPageAttribute", vPageAttribute, "vSearchFields", vSearchFields));
    }

    public WebResult CustomerRecommendEstate_RecommendEstateAdd(MyAsyncTask task, String vOwnerRowID, String vEstateID) {
        // The owner row id and the estate id, both text.
        return Common(task, "CustomerRecommendEstate/RecommendEstateAdd", params("vOwnerRowID", vOwnerRowID, "vEstateID", vEstateID));
    }

    public WebResult CustomerRecommendEstate_RecommendEstateDelete(MyAsyncTask task, String vOwnerRowID, String vRecommendID) {
        // The owner row id and the recommendation id.
        return Common(task, "CustomerRecommendEstate/RecommendEstateDelete", params("vOwnerRowID", vOwnerRowID, "vRecommendID", vRecommendID));
    }

    public WebResult CustomerRecommendEstate_RecommendEstateInterest(MyAsyncTask task, String vOwnerRowID, String vRecommendID) {
        // The same fields as RecommendEstateDelete; only the route differs.
        return Common(task, "CustomerRecommendEstate/RecommendEstateInterest", params("vOwnerRowID", vOwnerRowID, "vRecommendID", vRecommendID));
    }

    public WebResult CustomerRecommendEstate_RecommendEstateInterestNot(MyAsyncTask task, String vOwnerRowID, String vRecommendID) {
        // The same two fields again, on the InterestNot route.
        return Common(task, "CustomerRecommendEstate/RecommendEstateInterestNot", params("vOwnerRowID", vOwnerRowID, "vRecommendID", vRecommendID));
    }

    public WebResult CustomerReferralConfirm_GetLayoutOfConfirm(MyAsyncTask task, String vReferralID) {
        // A single text id.
        return Common(task, "CustomerReferralConfirm/GetLayoutOfConfirm", params("vReferralID", vReferralID));
    }

    public WebResult CustomerReferralConfirm_ReadList(MyAsyncTask task, String vFlagMenu, Record vPageAttribute, Record vSearchFields) {
        // The common list body.
        return Common(task, "CustomerReferralConfirm/ReadList", params("vFlagMenu", vFlagMenu, "vPageAttribute", vPageAttribute, "vSearchFields", vSearchFields));
    }

    public WebResult CustomerReferralConfirm_ReferralConfirm(MyAsyncTask task, String vActionType, Record vJsonData) {
        // The common save body.
        return Common(task, "CustomerReferralConfirm/ReferralConfirm", params("vActionType", vActionType, "vJsonData", vJsonData));
    }

    public WebResult CustomerReferral_ReadDetail(MyAsyncTask task, String vActionType, String vOwnerRowID) {
        // The common read body.
        return Common(task, "CustomerReferral/ReadDetail", params("vActionType", vActionType, "vOwnerRowID", vOwnerRowID));
    }

    public WebResult CustomerReferral_ReadList(MyAsyncTask task, String vFlagMenu, Record vPageAttribute, Record vSearchFields) {
        // The common list body.
        return Common(task, "CustomerReferral/ReadList", params("vFlagMenu", vFlagMenu, "vPageAttribute", vPageAttribute, "vSearchFields", vSearchFields));
    }

    public WebResult CustomerReferral_ReadListForSpecialCustomer(MyAsyncTask task, String vCustID, Record vPageAttribute) {
        // The customer id plus nested paging.
        return Common(task, "CustomerReferral/ReadListForSpecialCustomer", params("vCustID", vCustID, "vPageAttribute", vPageAttribute));
    }

    public WebResult CustomerReferral_Referral(MyAsyncTask task, String vActionType, Record vJsonData) {
        // The common save body on the Referral route.
        return Common(task, "CustomerReferral/Referral", params("vActionType", vActionType, "vJsonData", vJsonData));
    }

    public WebResult CustomerTrace_ReadListForSpecialCustomer(MyAsyncTask task, String vCustID, Record vPageAttribute) {
        // The customer id plus nested paging.
        return Common(task, "CustomerTrace/ReadListForSpecialCustomer", params("vCustID", vCustID, "vPageAttribute", vPageAttribute));
    }

    public WebResult Customer_CustomerGiveUp(MyAsyncTask task, String vOwnerRowID) {
        // Only the owner row id.
        return Common(task, "Customer/CustomerGiveUp", params("vOwnerRowID", vOwnerRowID));
    }

    public WebResult Customer_CustomerPublicToSelf(MyAsyncTask task, String vOwnerRowID) {
        // The same single field as Customer_CustomerGiveUp.
        return Common(task, "Customer/CustomerPublicToSelf", params("vOwnerRowID", vOwnerRowID));
    }

    public WebResult Customer_CustomerTran(MyAsyncTask task, String vActionType, Record vJsonData) {
        // The common save body.
        return Common(task, "Customer/CustomerTran", params("vActionType", vActionType, "vJsonData", vJsonData));
    }

    public WebResult Customer_GetLayoutOfTran(MyAsyncTask task, String vActionType) {
        // Only the action type; no row id is sent.
        return Common(task, "Customer/GetLayoutOfTran", params("vActionType", vActionType));
    }

    public WebResult Customer_MatchToProperty(MyAsyncTask task, String vOwnerRowID, Record vPageAttribute) {
        // The owner row id with nested paging and no search fields.
        return Common(task, "Customer/MatchToProperty", params("vOwnerRowID", vOwnerRowID, "vPageAttribute", vPageAttribute));
    }

    public WebResult Customer_ReadDetail(MyAsyncTask task, String vActionType, String vOwnerRowID) {
        // The common read body.
        return Common(task, "Customer/ReadDetail", params("vActionType", vActionType, "vOwnerRowID", vOwnerRowID));
    }

    public WebResult Customer_ReadList(MyAsyncTask task, String vFlagMenu, Record vPageAttribute, Record vSearchFields) {
        // The common list body.
        return Common(task, "Customer/ReadList", params("vFlagMenu", vFlagMenu, "vPageAttribute", vPageAttribute, "vSearchFields", vSearchFields));
    }

    public WebResult Customer_SetEntity(MyAsyncTask task, String vActionType, Record vJsonData) {
        // The common save body.
        return Common(task, "Customer/SetEntity", params("vActionType", vActionType, "vJsonData", vJsonData));
    }

    public WebResult Customer_SetVIP(MyAsyncTask task, String vOwnerRowID, String vFlagVIP) {
        // vFlagVIP is text passed through unchanged.
        return Common(task, "Customer/SetVIP", params("vOwnerRowID", vOwnerRowID, "vFlagVIP", vFlagVIP));
    }

    public WebResult EmployeeDevice_ReadList(MyAsyncTask task, String vFlagMenu, Record vPageAttribute, Record vSearchFields) {
        // The common list body.
        return Common(task, "EmployeeDevice/ReadList", params("vFlagMenu", vFlagMenu, "vPageAttribute", vPageAttribute, "vSearchFields", vSearchFields));
    }

    public WebResult EmployeeDevice_SetOpen(MyAsyncTask task, String vRowID, String vFlagOpen) {
        // vFlagOpen is text, sent unchanged along with the row id.
        return Common(task, "EmployeeDevice/SetOpen", params("vRowID", vRowID, "vFlagOpen", vFlagOpen));
    }

    public WebResult EmployeeSeatTel_ApplyNew(MyAsyncTask task, String vTel) {
        // The number goes as text and is not checked here.
        return Common(task, "EmployeeSeatTel/ApplyNew", params("vTel", vTel));
    }

    public WebResult EmployeeSeatTel_DeleteSeatTel(MyAsyncTask task, String vRowID) {
        // Only the row id.
        return Common(task, "EmployeeSeatTel/DeleteSeatTel", params("vRowID", vRowID));
    }

    public WebResult EmployeeSeatTel_GetMySeatList(MyAsyncTask task, Record vPageAttribute, Record vSearchFields) {
        // Page and search records with no flag.
        return Common(task, "EmployeeSeatTel/GetMySeatList", params("vPageAttribute", vPageAttribute, "vSearchFields", vSearchFields));
    }

    public WebResult EmployeeSeatTel_ReadTelSupplierList(MyAsyncTask task, Record vPageAttribute, Record vSearchFields) {
        // Page and search records, as in GetMySeatList.
        return Common(task, "EmployeeSeatTel/ReadTelSupplierList", params("vPageAttribute", vPageAttribute, "vSearchFields", vSearchFields));
    }

    public WebResult EmployeeSeatTel_SetDefault(MyAsyncTask task, String vRowID) {
        // Only the row id.
        return Common(task, "EmployeeSeatTel/SetDefault", params("vRowID", vRowID));
    }

    public WebResult EmployeeSeatTel_SetDefaultSupplier(MyAsyncTask task, String vRowID) {
        // The same single field as SetDefault, on the supplier route.
        return Common(task, "EmployeeSeatTel/SetDefaultSupplier", params("vRowID", vRowID));
    }

    public WebResult EmployeeWorkSummary_ReadDetail(MyAsyncTask task, String vActionType, String vSumID) {
        // The action type plus vSumID.
        return Common(task, "EmployeeWorkSummary/ReadDetail", params("vActionType", vActionType, "vSumID", vSumID));
    }

    public WebResult EmployeeWorkSummary_ReadList(MyAsyncTask task, String vFlagMenu, Record vPageAttribute, Record vSearchFields) {
        // The common list body.
        return Common(task, "EmployeeWorkSummary/ReadList", params("vFlagMenu", vFlagMenu, "vPageAttribute", vPageAttribute, "vSearchFields", vSearchFields));
    }

    public WebResult EmployeeWorkSummary_SetEntity(MyAsyncTask task, String vActionType, Record vJsonData) {
        // The common save body.
        return Common(task, "EmployeeWorkSummary/SetEntity", params("vActionType", vActionType, "vJsonData", vJsonData));
    }

    public WebResult Employee_GetLayoutOfEmployeeInfo(MyAsyncTask task, String vActionType, String vEmpID) {
        // The action type plus vEmpID.
        return Common(task, "Employee/GetLayoutOfEmployeeInfo", params("vActionType", vActionType, "vEmpID", vEmpID));
    }

    public WebResult Employee_ReadDetail(MyAsyncTask task, String vActionType, String vEmpID) {
        // The same two fields as GetLayoutOfEmployeeInfo.
        return Common(task, "Employee/ReadDetail", params("vActionType", vActionType, "vEmpID", vEmpID));
    }

    public WebResult Employee_ReadList(MyAsyncTask task, String vFlagMenu, Record vPageAttribute, Record vSearchFields) {
        // The common list body.
        return Common(task, "Employee/ReadList", params("vFlagMenu", vFlagMenu, "vPageAttribute", vPageAttribute, "vSearchFields", vSearchFields));
    }

    public WebResult Employee_SetEntity(MyAsyncTask task, String vActionType, Record vJsonData) {
        // The common save body.
        return Common(task, "Employee/SetEntity", params("vActionType", vActionType, "vJsonData", vJsonData));
    }

    public WebResult EstateActivityList_ReadListOfEstate(MyAsyncTask task, String vEstateID, Record vPageAttribute, Record vSearchFields) {
        // The estate id with the page and search records nested.
        return Common(task, "EstateActivityList/ReadListOfEstate", params("vEstateID", vEstateID, "vPageAttribute", vPageAttribute, "vSearchFields", vSearchFields));
    }

    public WebResult EstateActivity_ReadDetail(MyAsyncTask task, String vActionType, String vRowID, boolean vFlagBrowse) {
        // vFlagBrowse is a boolean, so true is sent as "1" and false as "0".
        return Common(task, "EstateActivity/ReadDetail", params("vActionType", vActionType, "vRowID", vRowID, "vFlagBrowse", vFlagBrowse));
    }

    public WebResult EstateActivity_SetEntity(MyAsyncTask task, String vActionType, Record vJsonData) {
        // The common save body.
        return Common(task, "EstateActivity/SetEntity", params("vActionType", vActionType, "vJsonData", vJsonData));
    }

    public WebResult EstateBuilding_ReadDetail(MyAsyncTask task, String vActionType, String vBuildingID, boolean vFlagBrowse) {
        // vFlagBrowse is encoded as "1" or "0" by params.
        return Common(task, "EstateBuilding/ReadDetail", params("vActionType", vActionType, "vBuildingID", vBuildingID, "vFlagBrowse", vFlagBrowse));
    }

    public WebResult EstateBuilding_SetEntity(MyAsyncTask task, String vActionType, Record vJsonData) {
        // The common save body.
        return Common(task, "EstateBuilding/SetEntity", params("vActionType", vActionType, "vJsonData", vJsonData));
    }

    public WebResult EstateList_ReadList(MyAsyncTask task, String vFlagMenu, Record vPageAttribute, Record vSearchFields) {
        // The common list body.
        return Common(task, "EstateList/ReadList", params("vFlagMenu", vFlagMenu, "vPageAttribute", vPageAttribute, "vSearchFields", vSearchFields));
    }

    public WebResult EstateOpeningSaleList_ReadListOfEstate(MyAsyncTask task, String vEstateID, Record vPageAttribute, Record vSearchFields) {
        // The estate id with page and search.
        return Common(task, "EstateOpeningSaleList/ReadListOfEstate", params("vEstateID", vEstateID, "vPageAttribute", vPageAttribute, "vSearchFields", vSearchFields));
    }

    public WebResult EstateOpeningSale_ReadDetail(MyAsyncTask task, String vActionType, String vEOSRowID, boolean vFlagBrowse) {
        // The boolean flag goes as "1" or "0".
        return Common(task, "EstateOpeningSale/ReadDetail", params("vActionType", vActionType, "vEOSRowID", vEOSRowID, "vFlagBrowse", vFlagBrowse));
    }

    public WebResult EstateOpeningSale_SetEntity(MyAsyncTask task, String vActionType, Record vJsonData) {
        // The common save body.
        return Common(task, "EstateOpeningSale/SetEntity", params("vActionType", vActionType, "vJsonData", vJsonData));
    }

    public WebResult EstatePresalePermitList_ReadListOfEstate(MyAsyncTask task, String vEstateID, Record vPageAttribute, Record vSearchFields) {
        // The estate id with page and search.
        return Common(task, "EstatePresalePermitList/ReadListOfEstate", params("vEstateID", vEstateID, "vPageAttribute", vPageAttribute, "vSearchFields", vSearchFields));
    }

    public WebResult EstatePresalePermit_ReadDetail(MyAsyncTask task, String vActionType, String vRowID, boolean vFlagBrowse) {
        // The boolean vFlagBrowse goes as "1" or "0".
        return Common(task, "EstatePresalePermit/ReadDetail", params("vActionType", vActionType, "vRowID", vRowID, "vFlagBrowse", vFlagBrowse));
    }

    public WebResult EstatePresalePermit_SetEntity(MyAsyncTask task, String vActionType, Record vJsonData) {
        // The common save body.
        return Common(task, "EstatePresalePermit/SetEntity", params("vActionType", vActionType, "vJsonData", vJsonData));
    }

    public WebResult EstateRealLook_GetLayoutOfRealLook(MyAsyncTask task, String vActionType, String vEstateID) {
        // The action type plus vEstateID.
        return Common(task, "EstateRealLook/GetLayoutOfRealLook", params("vActionType", vActionType, "vEstateID", vEstateID));
    }

    public WebResult EstateRealLook_SetEntity(MyAsyncTask task, String vActionType, Record vJsonData, List<Record> vFiles) {
        // Local photos in vFiles are uploaded before the save is posted.
        return saveWithFiles(task, "EstateRealLook/SetEntity", vActionType, vJsonData, vFiles);
    }

    public WebResult Estate_ReadBuildingList(MyAsyncTask task, String vEstateID, Record vPageAttribute, Record vSearchFields) {
        // The estate id with page and search.
        return Common(task, "Estate/ReadBuildingList", params("vEstateID", vEstateID, "vPageAttribute", vPageAttribute, "vSearchFields", vSearchFields));
    }

    public WebResult Estate_ReadDetail(MyAsyncTask task, String vActionType, String vEstateID) {
        // The action type plus vEstateID.
        return Common(task, "Estate/ReadDetail", params("vActionType", vActionType, "vEstateID", vEstateID));
    }

    public WebResult Estate_SetEntity(MyAsyncTask task, String vActionType, Record vJsonData) {
        // The common save body.
        return Common(task, "Estate/SetEntity", params("vActionType", vActionType, "vJsonData", vJsonData));
    }

    public WebResult Example_ReadListOfSearchModel(MyAsyncTask task, String vFlagMenu, Record vPageAttribute, Record vSearchFields) {
        // The common list body.
        return Common(task, "Example/ReadListOfSearchModel", params("vFlagMenu", vFlagMenu, "vPageAttribute", vPageAttribute, "vSearchFields", vSearchFields));
    }

    public WebResult Favorite_FavoriteSet(MyAsyncTask task, String vRefTable, String vRefID, String vFlagAction) {
        // vFlagAction is text, passed as given with the two reference ids.
        return Common(task, "Favorite/FavoriteSet", params("vRefTable", vRefTable, "vRefID", vRefID, "vFlagAction", vFlagAction));
    }

    public WebResult GetCityList(MyAsyncTask task) {
        // The route is SystemUser/GetCityList, which the method name does not show; the argument
        // record is empty.
        return Common(task, "SystemUser/GetCityList", new Record());
    }

    public WebResult Message_ReadListOfFollowAlertMessage(MyAsyncTask task, String vFlagRead, Record vPageAttribute, Record vSearchFields) {
        // vFlagRead is text; page and search are nested.
        return Common(task, "Message/ReadListOfFollowAlertMessage", params("vFlagRead", vFlagRead, "vPageAttribute", vPageAttribute, "vSearchFields", vSearchFields));
    }

    public WebResult Message_ReadListOfSystemMessage(MyAsyncTask task, String vFlagRead, Record vPageAttribute, Record vSearchFields) {
        // The same fields as the follow-alert list.
        return Common(task, "Message/ReadListOfSystemMessage", params("vFlagRead", vFlagRead, "vPageAttribute", vPageAttribute, "vSearchFields", vSearchFields));
    }

    public WebResult Message_SetFlagRead(MyAsyncTask task, String vMsgID, String vMsgType) {
        // The message id and type, both as text.
        return Common(task, "Message/SetFlagRead", params("vMsgID", vMsgID, "vMsgType", vMsgType));
    }

    public WebResult Message_SetFlagReadV2(MyAsyncTask task, String vMsgID, String vMsgType) {
        // The same fields as Message_SetFlagRead; only the route differs.
        return Common(task, "Message/SetFlagReadV2", params("vMsgID", vMsgID, "vMsgType", vMsgType));
    }

    public WebResult News_ReadList(MyAsyncTask task, Record vPageAttribute, Record vSearchFields) {
        // Page and search records with no flag.
        return Common(task, "News/ReadList", params("vPageAttribute", vPageAttribute, "vSearchFields", vSearchFields));
    }

    public WebResult PhoneCall_CacheToRedisOfHuaweiIms(MyAsyncTask task) {
        // An empty argument record.
        return Common(task, "PhoneCall/CacheToRedisOfHuaweiIms", new Record());
    }

    public WebResult PhoneCall_Dial(MyAsyncTask task, String vRefTable, String vRefID, String vTelRowID, String vTel) {
        // Four text fields: the reference table and id plus the phone row id and number.
        return Common(task, "PhoneCall/Dial", params("vRefTable", vRefTable, "vRefID", vRefID, "vTelRowID", vTelRowID, "vTel", vTel));
    }

    public WebResult PhoneCall_Dialout(MyAsyncTask task, String vSessionID) {
        // vSessionID is passed as given.
        return Common(task, "PhoneCall/Dialout", params("vSessionID", vSessionID));
    }

    public WebResult PhoneCall_GetCallState(MyAsyncTask task, String vSessionID) {
        // The same single session id as PhoneCall_Dialout.
        return Common(task, "PhoneCall/GetCallState", params("vSessionID", vSessionID));
    }

    public WebResult PhoneCall_HuaweiBuyFeePoints(MyAsyncTask task, String vRowID) {
        // Only the row id.
        return Common(task, "PhoneCall/HuaweiBuyFeePoints", params("vRowID", vRowID));
    }

    public WebResult PhoneCall_HuaweiBuyFeePointsForAll(MyAsyncTask task) {
        // An empty argument record.
        return Common(task, "PhoneCall/HuaweiBuyFeePointsForAll", new Record());
    }

    public WebResult PhoneCall_HuaweiRegTel(MyAsyncTask task) {
        // An empty argument record.
        return Common(task, "PhoneCall/HuaweiRegTel", new Record());
    }

    public WebResult PhoneCall_ReadHuaweiChargeNumberList(MyAsyncTask task, Record vPageAttribute, Record vSearchFields) {
        // Page and search records with no flag.
        return Common(task, "PhoneCall/ReadHuaweiChargeNumberList", params("vPageAttribute", vPageAttribute, "vSearchFields", vSearchFields));
    }

    public WebResult PropertyCommission_CommissionCancel(MyAsyncTask task, String vRowID) {
        // Only the row id.
        return Common(task, "PropertyCommission/CommissionCancel", params("vRowID", vRowID));
    }

    public WebResult PropertyCommission_ReadDetail(MyAsyncTask task, String vActionType, String vPropertyID) {
        // The action type plus the property id.
        return Common(task, "PropertyCommission/ReadDetail", params("vActionType", vActionType, "vPropertyID", vPropertyID));
    }

    public WebResult PropertyCommission_ReadListForSpecialCommissionType(MyAsyncTask task, String vPropertyID, String vCommissionType, String vTrade, Record vPageAttribute) {
        // Three text filters and nested paging; vTrade is text.
        return Common(task, "PropertyCommission/ReadListForSpecialCommissionType", params("vPropertyID", vPropertyID, "vCommissionType", vCommissionType, "vTrade", vTrade, "vPageAttribute", vPageAttribute));
    }

    public WebResult PropertyCommission_ReadListForSpecialProperty(MyAsyncTask task, String vPropertyID, Record vPageAttribute) {
        // The property id plus nested paging.
        return Common(task, "PropertyCommission/ReadListForSpecialProperty", params("vPropertyID", vPropertyID, "vPageAttribute", vPageAttribute));
    }

    public WebResult PropertyCommission_SetEntity(MyAsyncTask task, String vActionType, Record vJsonData) {
        // The common save body.
        return Common(task, "PropertyCommission/SetEntity", params("vActionType", vActionType, "vJsonData", vJsonData));
    }

    public WebResult PropertyContact_BrowseContact(MyAsyncTask task, String vPropertyID) {
        // Only the property id.
        return Common(task, "PropertyContact/BrowseContact", params("vPropertyID", vPropertyID));
    }

    public WebResult PropertyContact_GetLayoutOfNew(MyAsyncTask task, String vActionType, String vPropertyID) {
        // The action type plus the property id.
        return Common(task, "PropertyContact/GetLayoutOfNew", params("vActionType", vActionType, "vPropertyID", vPropertyID));
    }

    public WebResult PropertyContact_NewContactApply(MyAsyncTask task, String vActionType, Record vJsonData) {
        // The common save body.
        return Common(task, "PropertyContact/NewContactApply", params("vActionType", vActionType, "vJsonData", vJsonData));
    }

    public WebResult PropertyContact_ReadListForSpecialProperty(MyAsyncTask task, String vPropertyID, Record vPageAttribute, Record vSearchFields) {
        // The overload without vFlagValid; both overloads post to the same route.
        return Common(task, "PropertyContact/ReadListForSpecialProperty", params("vPropertyID", vPropertyID, "vPageAttribute", vPageAttribute, "vSearchFields", vSearchFields));
    }

    public WebResult PropertyContact_ReadListForSpecialProperty(MyAsyncTask task, String vPropertyID, String vFlagValid, Record vPageAttribute, Record vSearchFields) {
        // Adds vFlagValid as text; otherwise the body matches the overload above.
        return Common(task, "PropertyContact/ReadListForSpecialProperty", params("vPropertyID", vPropertyID, "vFlagValid", vFlagValid, "vPageAttribute", vPageAttribute, "vSearchFields", vSearchFields));
    }

    public WebResult PropertyContact_SetContactDisplay(MyAsyncTask task, String vRowID, String vFlagDisplay) {
        // vFlagDisplay is text sent with the row id.
        return Common(task, "PropertyContact/SetContactDisplay", params("vRowID", vRowID, "vFlagDisplay", vFlagDisplay));
    }

    public WebResult PropertyContract_GetLayoutofNewForNotCyrotor(MyAsyncTask task, String vActionType, String vPropertyID) {
        // The action type plus the property id.
        return Common(task, "PropertyContract/GetLayoutofNewForNotCyrotor", params("vActionType", vActionType, "vPropertyID", vPropertyID));
    }

    public WebResult PropertyContract_SetEntityNotCyrotor(MyAsyncTask task, String vActionType, Record vJsonData) {
        // The common save body.
        return Common(task, "PropertyContract/SetEntityNotCyrotor", params("vActionType", vActionType, "vJsonData", vJsonData));
    }

    public WebResult PropertyFollow_ReadDetail(MyAsyncTask task, String vActionType, String vPropertyID) {
        // The action type plus the property id.
        return Common(task, "PropertyFollow/ReadDetail", params("vActionType", vActionType, "vPropertyID", vPropertyID));
    }

    public WebResult PropertyFollow_ReadList(MyAsyncTask task, String vFlagMenu, Record vPageAttribute, Record vSearchFields) {
        // The common list body.
        return Common(task, "PropertyFollow/ReadList", params("vFlagMenu", vFlagMenu, "vPageAttribute", vPageAttribute, "vSearchFields", vSearchFields));
    }

    public WebResult PropertyFollow_ReadListForSpecialProperty(MyAsyncTask task, String vPropertyID, String vFlagValid, Record vPageAttribute, Record vSearchFields, String vFilterPropertyID) {
        // Five fields; vFilterPropertyID is a second property id sent as text.
        return Common(task, "PropertyFollow/ReadListForSpecialProperty", params("vPropertyID", vPropertyID, "vFlagValid", vFlagValid, "vPageAttribute", vPageAttribute, "vSearchFields", vSearchFields, "vFilterPropertyID", vFilterPropertyID));
    }

    public WebResult PropertyFollow_SetEntity(MyAsyncTask task, String vActionType, Record vJsonData) {
        // The common save body.
        return Common(task, "PropertyFollow/SetEntity", params("vActionType", vActionType, "vJsonData", vJsonData));
    }

    public WebResult PropertyFollow_SetTop(MyAsyncTask task, String vFollowID, String vFlagTop) {
        // vFlagTop is text sent with the follow id.
        return Common(task, "PropertyFollow/SetTop", params("vFollowID", vFollowID, "vFlagTop", vFlagTop));
    }

    public WebResult PropertyKey_KeyBorrow(MyAsyncTask task, String vKeyID) {
        // Only the key id.
        return Common(task, "PropertyKey/KeyBorrow", params("vKeyID", vKeyID));
    }

    public WebResult PropertyKey_KeyRecycle(MyAsyncTask task, String vKeyID) {
        // Only the key id.
        return Common(task, "PropertyKey/KeyRecycle", params("vKeyID", vKeyID));
    }

    public WebResult PropertyKey_KeyRecycleForce(MyAsyncTask task, String vKeyID) {
        // The same single field on the Force route.
        return Common(task, "PropertyKey/KeyRecycleForce", params("vKeyID", vKeyID));
    }

    public WebResult PropertyKey_KeyReturn(MyAsyncTask task, String vKeyID) {
        // Only the key id.
        return Common(task, "PropertyKey/KeyReturn", params("vKeyID", vKeyID));
    }

    public WebResult PropertyKey_ReadDetail(MyAsyncTask task, String vActionType, String vPropertyID) {
        // The action type plus the property id.
        return Common(task, "PropertyKey/ReadDetail", params("vActionType", vActionType, "vPropertyID", vPropertyID));
    }

    public WebResult PropertyKey_ReadList(MyAsyncTask task, String vPropertyID, Record vPageAttribute, Record vSearchFields) {
        // The property id with the page and search records.
        return Common(task, "PropertyKey/ReadList", params("vPropertyID", vPropertyID, "vPageAttribute", vPageAttribute, "vSearchFields", vSearchFields));
    }

    public WebResult PropertyKey_SetEntity(MyAsyncTask task, String vActionType, Record vJsonData) {
        // The common save body.
        return Common(task, "PropertyKey/SetEntity", params("vActionType", vActionType, "vJsonData", vJsonData));
    }

    public WebResult PropertyList_ReadList(MyAsyncTask task, String vFlagMenu, Record vPageAttribute, Record vSearchFields) {
        // The common list body.
        return Common(task, "PropertyList/ReadList", params("vFlagMenu", vFlagMenu, "vPageAttribute", vPageAttribute, "vSearchFields", vSearchFields));
    }

    public WebResult PropertyMaintaintorList_ReadListForSpecialProperty(MyAsyncTask task, String vPropertyID, String vFlagValid, Record vPageAttribute, Record vSearchFields) {
        // The property id, vFlagValid as text, then page and search.
        return Common(task, "PropertyMaintaintorList/ReadListForSpecialProperty", params("vPropertyID", vPropertyID, "vFlagValid", vFlagValid, "vPageAttribute", vPageAttribute, "vSearchFields", vSearchFields));
    }

    public WebResult PropertyPriceLog_ReadListForSpecialProperty(MyAsyncTask task, String vPropertyID, String vPriceType, Record vPageAttribute) {
        // vPriceType is text; page is nested and no search fields are sent.
        return Common(task, "PropertyPriceLog/ReadListForSpecialProperty", params("vPropertyID", vPropertyID, "vPriceType", vPriceType, "vPageAttribute", vPageAttribute));
    }

    public WebResult PropertyPublishList_ReadList(MyAsyncTask task, String vFlagMenu, Record vPageAttribute, Record vSearchFields) {
        // The common list body.
        return Common(task, "PropertyPublishList/ReadList", params("vFlagMenu", vFlagMenu, "vPageAttribute", vPageAttribute, "vSearchFields", vSearchFields));
    }

    public WebResult PropertyRealLookApplyList_ReadList(MyAsyncTask task, String vFlagMenu, Record vPageAttribute, Record vSearchFields) {
        // The common list body.
        return Common(task, "PropertyRealLookApplyList/ReadList", params("vFlagMenu", vFlagMenu, "vPageAttribute", vPageAttribute, "vSearchFields", vSearchFields));
    }

    public WebResult PropertyRealLookList_ReadListForSpecialProperty(MyAsyncTask task, String vPropertyID, Record vPageAttribute) {
        // The property id plus nested paging.
        return Common(task, "PropertyRealLookList/ReadListForSpecialProperty", params("vPropertyID", vPropertyID, "vPageAttribute", vPageAttribute));
    }

    public WebResult PropertyRealLook_GetLayoutOfAudit(MyAsyncTask task, String vActionType, String vRealLookID) {
        // The action type plus vRealLookID.
        return Common(task, "PropertyRealLook/GetLayoutOfAudit", params("vActionType", vActionType, "vRealLookID", vRealLookID));
    }

    public WebResult PropertyRealLook_GetLayoutOfPhotoBrowse(MyAsyncTask task, String vActionType, String vPropertyID, String vRefTable, String vRefID) {
        // The overload with property and reference ids; it shares its route with the vLinkID form
        // below.
        return Common(task, "PropertyRealLook/GetLayoutOfPhotoBrowse", params("vActionType", vActionType, "vPropertyID", vPropertyID, "vRefTable", vRefTable, "vRefID", vRefID));
    }

    public WebResult PropertyRealLook_GetLayoutOfPhotoBrowse(MyAsyncTask task, String vActionType, String vLinkID, boolean vFlagRealLook) {
        // vFlagRealLook is a boolean, sent as "1" or "0".
        return Common(task, "PropertyRealLook/GetLayoutOfPhotoBrowse", params("vActionType", vActionType, "vLinkID", vLinkID, "vFlagRealLook", vFlagRealLook));
    }

    public WebResult PropertyRealLook_GetLayoutOfRealLook(MyAsyncTask task, String vActionType, String vPropertyID, String vRefTable, String vRefID) {
        // The same four fields as the first GetLayoutOfPhotoBrowse, on the RealLook route.
        return Common(task, "PropertyRealLook/GetLayoutOfRealLook", params("vActionType", vActionType, "vPropertyID", vPropertyID, "vRefTable", vRefTable, "vRefID", vRefID));
    }

    public WebResult PropertyRealLook_GetLayoutOfRealLookReport(MyAsyncTask task, String vActionType, String vPhotoID) {
        // The action type plus vPhotoID.
        return Common(task, "PropertyRealLook/GetLayoutOfRealLookReport", params("vActionType", vActionType, "vPhotoID", vPhotoID));
    }

    public WebResult PropertyRealLook_PhotoDelete(MyAsyncTask task, String vPropertyID, String vPhotoID) {
        // The property id and the photo id.
        return Common(task, "PropertyRealLook/PhotoDelete", params("vPropertyID", vPropertyID, "vPhotoID", vPhotoID));
    }

    public WebResult PropertyRealLook_ReadPhotoList(MyAsyncTask task, String vPropertyID, Record vPageAttribute) {
        // The property id plus nested paging.
        return Common(task, "PropertyRealLook/ReadPhotoList", params("vPropertyID", vPropertyID, "vPageAttribute", vPageAttribute));
    }

    public WebResult PropertyRealLook_ReadPhotoListForPublish(MyAsyncTask task, String vPropertyID, Record vPageAttribute) {
        // The same body as ReadPhotoList on the ForPublish route.
        return Common(task, "PropertyRealLook/ReadPhotoListForPublish", params("vPropertyID", vPropertyID, "vPageAttribute", vPageAttribute));
    }

    public WebResult PropertyRealLook_RealLookReportApply(MyAsyncTask task, String vActionType, Record vJsonData) {
        // The common save body.
        return Common(task, "PropertyRealLook/RealLookReportApply", params("vActionType", vActionType, "vJsonData", vJsonData));
    }

    public WebResult PropertyRealLook_SetDefaultPhoto(MyAsyncTask task, String vPropertyID, String vPhotoID) {
        // The same two ids as PhotoDelete.
        return Common(task, "PropertyRealLook/SetDefaultPhoto", params("vPropertyID", vPropertyID, "vPhotoID", vPhotoID));
    }

    public WebResult PropertySaleControl_GetTenantsOfEstate(MyAsyncTask task, String vFlagMenu, String vEstateID, String vBuildingID, Record vSearchFields) {
        // The flag, estate and building ids as text, with search nested and no paging.
        return Common(task, "PropertySaleControl/GetTenantsOfEstate", params("vFlagMenu", vFlagMenu, "vEstateID", vEstateID, "vBuildingID", vBuildingID, "vSearchFields", vSearchFields));
    }

    public WebResult PropertySignBack_ReadDetail(MyAsyncTask task, String vActionType, String vPropertyID) {
        // The action type plus the property id.
        return Common(task, "PropertySignBack/ReadDetail", params("vActionType", vActionType, "vPropertyID", vPropertyID));
    }

    public WebResult PropertySignBack_ReadListForSpecialProperty(MyAsyncTask task, String vPropertyID, Record vPageAttribute) {
        // The property id plus nested paging.
        return Common(task, "PropertySignBack/ReadListForSpecialProperty", params("vPropertyID", vPropertyID, "vPageAttribute", vPageAttribute));
    }

    public WebResult PropertySignBack_ReadPhotoList(MyAsyncTask task, String vTrustID, Record vPageAttribute, Record vSearchFields) {
        // vTrustID with the page and search records.
        return Common(task, "PropertySignBack/ReadPhotoList", params("vTrustID", vTrustID, "vPageAttribute", vPageAttribute, "vSearchFields", vSearchFields));
    }

    public WebResult PropertySignBack_SetEntity(MyAsyncTask task, String vActionType, Record vJsonData, List<Record> vFiles) {
        // Local photos in vFiles are uploaded first through saveWithFiles.
        return saveWithFiles(task, "PropertySignBack/SetEntity", vActionType, vJsonData, vFiles);
    }

    public WebResult PropertyStatusHistory_ReadListForSpecialProperty(MyAsyncTask task, String vPropertyID, Record vPageAttribute) {
        // The property id plus nested paging.
        return Common(task, "PropertyStatusHistory/ReadListForSpecialProperty", params("vPropertyID", vPropertyID, "vPageAttribute", vPageAttribute));
    }

    public WebResult PropertyTenant_ReadDetail(MyAsyncTask task, String vActionType, String vPropertyID) {
        // The action type plus the property id.
        return Common(task, "PropertyTenant/ReadDetail", params("vActionType", vActionType, "vPropertyID", vPropertyID));
    }

    public WebResult PropertyTenant_ReadListForSpecialProperty(MyAsyncTask task, String vPropertyID, Record vPageAttribute) {
        // The property id plus nested paging.
        return Common(task, "PropertyTenant/ReadListForSpecialProperty", params("vPropertyID", vPropertyID, "vPageAttribute", vPageAttribute));
    }

    public WebResult PropertyTenant_SetEntity(MyAsyncTask task, String vActionType, Record vJsonData) {
        // The common save body.
        return Common(task, "PropertyTenant/SetEntity", params("vActionType", vActionType, "vJsonData", vJsonData));
    }

    public WebResult PropertyTenant_TranToOldTenant(MyAsyncTask task, String vRowID) {
        // Only the row id.
        return Common(task, "PropertyTenant/TranToOldTenant", params("vRowID", vRowID));
    }

    public WebResult PropertyTrust_GetLayoutOfNew(MyAsyncTask task, String vActionType, String vPropertyID) {
        // The action type plus the property id.
        return Common(task, "PropertyTrust/GetLayoutOfNew", params("vActionType", vActionType, "vPropertyID", vPropertyID));
    }

    public WebResult PropertyTrust_ReadListForSpecialProperty(MyAsyncTask task, String vPropertyID, Record vPageAttribute) {
        // The property id plus nested paging.
        return Common(task, "PropertyTrust/ReadListForSpecialProperty", params("vPropertyID", vPropertyID, "vPageAttribute", vPageAttribute));
    }

    public WebResult PropertyTrust_ReadPhotoList(MyAsyncTask task, String vTrustID, Record vPageAttribute, Record vSearchFields) {
        // The trust id with page and search.
        return Common(task, "PropertyTrust/ReadPhotoList", params("vTrustID", vTrustID, "vPageAttribute", vPageAttribute, "vSearchFields", vSearchFields));
    }

    public WebResult PropertyTrust_TrustApply(MyAsyncTask task, String vActionType, Record vJsonData, List<Record> vFiles) {
        // Uploads local photos first, like the other saves that take vFiles.
        return saveWithFiles(task, "PropertyTrust/TrustApply", vActionType, vJsonData, vFiles);
    }

    public WebResult Property_ChangeToQuestionProperty(MyAsyncTask task, String vPropertyID) {
        // Only the property id.
        return Common(task, "Property/ChangeToQuestionProperty", params("vPropertyID", vPropertyID));
    }

    public WebResult Property_GetLayoutOfActiveStatusAdjust(MyAsyncTask task, String vActionType, String vPropertyID) {
        // The action type plus the property id.
        return Common(task, "Property/GetLayoutOfActiveStatusAdjust", params("vActionType", vActionType, "vPropertyID", vPropertyID));
    }

    public WebResult Property_GetLayoutOfNewStep1(MyAsyncTask task, String vActionType) {
        // Only the action type.
        return Common(task, "Property/GetLayoutOfNewStep1", params("vActionType", vActionType));
    }

    public WebResult Property_GetLayoutOfTelReport(MyAsyncTask task, String vActionType, String vPropertyID, String vRowID) {
        // The action type, property id and row id, all text.
        return Common(task, "Property/GetLayoutOfTelReport", params("vActionType", vActionType, "vPropertyID", vPropertyID, "vRowID", vRowID));
    }

    public WebResult Property_GetLayoutOfTran(MyAsyncTask task, String vActionType) {
        // Only the action type.
        return Common(task, "Property/GetLayoutOfTran", params("vActionType", vActionType));
    }

    public WebResult Property_GetLayoutOfTranActive(MyAsyncTask task, String vActionType, String vPropertyID) {
        // The action type plus the property id.
        return Common(task, "Property/GetLayoutOfTranActive", params("vActionType", vActionType, "vPropertyID", vPropertyID));
    }

    public WebResult Property_GetLayoutOfTranNotActive(MyAsyncTask task, String vActionType, String vPropertyID) {
        // The same two fields as GetLayoutOfTranActive.
        return Common(task, "Property/GetLayoutOfTranNotActive", params("vActionType", vActionType, "vPropertyID", vPropertyID));
    }

    public WebResult Property_MatchToCustomer(MyAsyncTask task, String vPropertyID, Record vPageAttribute) {
        // The property id plus nested paging.
        return Common(task, "Property/MatchToCustomer", params("vPropertyID", vPropertyID, "vPageAttribute", vPageAttribute));
    }

    public WebResult Property_PropertyMerge(MyAsyncTask task, String vPropertyIDs, String vFlagAction) {
        // vPropertyIDs is one text value, not a list; vFlagAction is text too.
        return Common(task, "Property/PropertyMerge", params("vPropertyIDs", vPropertyIDs, "vFlagAction", vFlagAction));
    }

    public WebResult Property_PropertyNewStep1Save(MyAsyncTask task, String vActionType, Record vJsonData) {
        // The common save body.
        return Common(task, "Property/PropertyNewStep1Save", params("vActionType", vActionType, "vJsonData", vJsonData));
    }

    public WebResult Property_PropertyStatusAdjustApply(MyAsyncTask task, String vActionType, Record vJsonData) {
        // The common save body.
        return Common(task, "Property/PropertyStatusAdjustApply", params("vActionType", vActionType, "vJsonData", vJsonData));
    }

    public WebResult Property_PropertyTran(MyAsyncTask task, String vActionType, Record vJsonData) {
        // The common save body.
        return Common(task, "Property/PropertyTran", params("vActionType", vActionType, "vJsonData", vJsonData));
    }

    public WebResult Property_PushCooperationToCustomer(MyAsyncTask task, String vPropertyID, String vOwnerRowID) {
        // The property id plus the owner row id.
        return Common(task, "Property/PushCooperationToCustomer", params("vPropertyID", vPropertyID, "vOwnerRowID", vOwnerRowID));
    }

    public WebResult Property_ReadDetail(MyAsyncTask task, String vActionType, String vPropertyID) {
        // The action type plus the property id.
        return Common(task, "Property/ReadDetail", params("vActionType", vActionType, "vPropertyID", vPropertyID));
    }

    public WebResult Property_ReadListForMerge(MyAsyncTask task, String vPropertyID, Record vPageAttribute) {
        // The property id plus nested paging.
        return Common(task, "Property/ReadListForMerge", params("vPropertyID", vPropertyID, "vPageAttribute", vPageAttribute));
    }

    public WebResult Property_ReadListOfEstate(MyAsyncTask task, String vPropertyID, String vTrade, Record vPageAttribute) {
        // vTrade is text, sent between the id and the nested paging.
        return Common(task, "Property/ReadListOfEstate", params("vPropertyID", vPropertyID, "vTrade", vTrade, "vPageAttribute", vPageAttribute));
    }

    public WebResult Property_ReadListOfOwner(MyAsyncTask task, String vPropertyID, String vContactRowID, Record vPageAttribute) {
        // The property id, contact row id and nested paging.
        return Common(task, "Property/ReadListOfOwner", params("vPropertyID", vPropertyID, "vContactRowID", vContactRowID, "vPageAttribute", vPageAttribute));
    }

    public WebResult Property_ReadMergeList(MyAsyncTask task, String vPropertyID, Record vPageAttribute, Record vSearchFields) {
        // The property id with page and search.
        return Common(task, "Property/ReadMergeList", params("vPropertyID", vPropertyID, "vPageAttribute", vPageAttribute, "vSearchFields", vSearchFields));
    }

    public WebResult Property_RecommendSet(MyAsyncTask task, String vPropertyID, String vFlag) {
        // vFlag is text sent with the property id.
        return Common(task, "Property/RecommendSet", params("vPropertyID", vPropertyID, "vFlag", vFlag));
    }

    public WebResult Property_SetEntity(MyAsyncTask task, String vActionType, Record vJsonData) {
        // The common save body.
        return Common(task, "Property/SetEntity", params("vActionType", vActionType, "vJsonData", vJsonData));
    }

    public WebResult Property_TelReportApply(MyAsyncTask task, String vActionType, Record vJsonData) {
        // The common save body.
        return Common(task, "Property/TelReportApply", params("vActionType", vActionType, "vJsonData", vJsonData));
    }

    public WebResult Property_TranToActiveApply(MyAsyncTask task, String vActionType, Record vJsonData) {
        // The common save body.
        return Common(task, "Property/TranToActiveApply", params("vActionType", vActionType, "vJsonData", vJsonData));
    }

    public WebResult Property_TranToNotActiveApply(MyAsyncTask task, String vActionType, Record vJsonData) {
        // The common save body.
        return Common(task, "Property/TranToNotActiveApply", params("vActionType", vActionType, "vJsonData", vJsonData));
    }

    public WebResult QRCode_QRCodeAuth(MyAsyncTask task, String vQRCode, String vFlagAuth) {
        // vQRCode and vFlagAuth are both text.
        return Common(task, "QRCode/QRCodeAuth", params("vQRCode", vQRCode, "vFlagAuth", vFlagAuth));
    }

    public WebResult QRCode_QRCodeScan(MyAsyncTask task, String vQRCode) {
        // Only vQRCode.
        return Common(task, "QRCode/QRCodeScan", params("vQRCode", vQRCode));
    }

    public WebResult ReportOfMy_GetMyPanelStats(MyAsyncTask task) {
        // An empty argument record.
        return Common(task, "ReportOfMy/GetMyPanelStats", new Record());
    }

    public WebResult ReportOfMy_HomePageWorkCount(MyAsyncTask task, String vWorkType, String vReportDimension, String vDateFrom, String vDateTo) {
        // Four text fields; the dates are sent in whatever format the caller gives.
        return Common(task, "ReportOfMy/HomePageWorkCount", params("vWorkType", vWorkType, "vReportDimension", vReportDimension, "vDateFrom", vDateFrom, "vDateTo", vDateTo));
    }

    public WebResult SystemReference_GetParamList(MyAsyncTask task, String vParamName, String vParentValue, String vKeyword, String vExtValue) {
        // Four text filters; nulls become null fields.
        return Common(task, "SystemReference/GetParamList", params("vParamName", vParamName, "vParentValue", vParentValue, "vKeyword", vKeyword, "vExtValue", vExtValue));
    }

    public WebResult SystemUser_ChangePassword(MyAsyncTask task, String vPasswordOld, String vPasswordNew, String vPasswordNewConfirm) {
        // All three password fields go as text, and nothing here compares the two new ones.
        return Common(task, "SystemUser/ChangePassword", params("vPasswordOld", vPasswordOld, "vPasswordNew", vPasswordNew, "vPasswordNewConfirm", vPasswordNewConfirm));
    }

    public WebResult SystemUser_GetMyLoginDeviceList(MyAsyncTask task, Record vPageAttribute, Record vSearchFields) {
        // Page and search records with no flag.
        return Common(task, "SystemUser/GetMyLoginDeviceList", params("vPageAttribute", vPageAttribute, "vSearchFields", vSearchFields));
    }

    public WebResult SystemUser_LogoutAll(MyAsyncTask task) {
        // An empty argument record.
        return Common(task, "SystemUser/LogoutAll", new Record());
    }

    public WebResult SystemUser_UserLoginForWX(MyAsyncTask task, String vCode, String vFlagCode, String vDeviceToken) {
        // The code, code flag and device token, all as text.
        return Common(task, "SystemUser/UserLoginForWX", params("vCode", vCode, "vFlagCode", vFlagCode, "vDeviceToken", vDeviceToken));
    }

    public WebResult SystemUser_UserLogonOutSpecialDevice(MyAsyncTask task, String vDeviceID) {
        // vDeviceID names a device in the body, apart from the DeviceID in the auth header.
        return Common(task, "SystemUser/UserLogonOutSpecialDevice", params("vDeviceID", vDeviceID));
    }

    public WebResult SystemUser_UserLogout(MyAsyncTask task) {
        // An empty argument record.
        return Common(task, "SystemUser/UserLogout", new Record());
    }

    public WebResult UserLogin(MyAsyncTask task, String vUserName, String vPassword, String vDeviceToken) {
        // Before login, the auth header carries whatever Token and EmpID App.loginRecord holds at
        // that moment.
        return Common(task, "SystemUser/UserLogin", params("vUserName", vUserName, "vPassword", vPassword, "vDeviceToken", vDeviceToken));
    }

    public WebResult Utility_ValidateContact(MyAsyncTask task, Record vJsonData) {
        // Only the nested vJsonData record.
        return Common(task, "Utility/ValidateContact", params("vJsonData", vJsonData));
    }

    public WebResult Weixin_UserBindWX(MyAsyncTask task, String vCode, String vFlagBind) {
        // vCode and vFlagBind, both as text.
        return Common(task, "Weixin/UserBindWX", params("vCode", vCode, "vFlagBind", vFlagBind));
    }

    public WebResult Workflow_AssignTo(MyAsyncTask task, String vWorkflowID, String vEmpID, String vEmpName) {
        // The workflow id plus the employee id and name, all text.
        return Common(task, "Workflow/AssignTo", params("vWorkflowID", vWorkflowID, "vEmpID", vEmpID, "vEmpName", vEmpName));
    }

    public WebResult Workflow_Audit(MyAsyncTask task, String vWorkflowID, String vActionType, String vFlagAudit, String vAuditDesc, String vRefTable, String vRefID) {
        // Six text fields in one flat record.
        return Common(task, "Workflow/Audit", params("vWorkflowID", vWorkflowID, "vActionType", vActionType, "vFlagAudit", vFlagAudit, "vAuditDesc", vAuditDesc, "vRefTable", vRefTable, "vRefID", vRefID));
    }

    public WebResult Workflow_ReadList(MyAsyncTask task, String vFlagMenu, Record vPageAttribute, Record vSearchFields) {
        // The common list body.
        return Common(task, "Workflow/ReadList", params("vFlagMenu", vFlagMenu, "vPageAttribute", vPageAttribute, "vSearchFields", vSearchFields));
    }

    public WebResult Workflow_ReadListOfExpired(MyAsyncTask task, String vWorkListID, Record vPageAttribute) {
        // The work list id plus nested paging.
        return Common(task, "Workflow/ReadListOfExpired", params("vWorkListID", vWorkListID, "vPageAttribute", vPageAttribute));
    }
}
