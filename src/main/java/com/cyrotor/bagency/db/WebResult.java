/*
 * Carries the outcome of a web call: a status code string, an error text and the response Record.
 * Only the code "200" counts as success. The accessors read named parts of the response, so
 * setResult must be called with a non-null Record before they are used. The instance
 * handleException returns false on success. For "401" it opens LoginAct with "ReLogin". For any
 * other code it shows the error text as a toast or dialog. The static overloads show a given text
 * without checking any code.
 */
package com.cyrotor.bagency.db;

import android.content.Context;

import com.cyrotor.bagency.LoginAct;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;

import java.util.List;

public class WebResult {
    public final static String FLAG_SUCCESS = "200";
    public final static String FLAG_FAILD = "0";
    public final static String FLAG_WEB_FAILD = "-3";
    public final static String FLAG_ERROR_FOR_LOCAL = "-1";
    public final static String FLAG_ERROR_FOR_WEB = "-2";

    /**
     * Code -1 marks a failure on the device side, before any server reply.
     */
    public static WebResult getNetworkCannotAccessInstance() {
        return new WebResult(FLAG_ERROR_FOR_LOCAL, "网络异常！");
    }

    public enum WarningType {
        None, Toast, Dialog,
    }

    private String flagFind;
    private String errorDesc;
    private Record result;

    public WebResult() {
    }

    public WebResult(String flagFind, String errorDesc) {
        this.flagFind = flagFind;
        this.errorDesc = errorDesc;
    }

    public String getAction() {
        return result.getField("Action");
    }

    public List<Record> getMenus() {
        return result.getRecords("menus");
    }

    public Record getPageObject() {
        return result.getRecord("Page");
    }

    public void setPageObject(Record PageObject) {
        result.setRecord("Page", PageObject);
    }

    /**
     * The same "content" key is read as text, a record or a list, depending on how the response is
     * shaped.
     */
    public String getContentStr() {
        return result.getField("content");
    }

    public Record getContent() {
        return result.getRecord("content");
    }

    public List<Record> getContentList() {
        return result.getRecords("content");
    }

    public boolean isError() {
        // A null or unknown code counts as an error.
        return !FLAG_SUCCESS.equals(flagFind);
    }

    public boolean isSuccess() {
        return FLAG_SUCCESS.equals(flagFind);
    }

    public void setFlagFind(String flagFind) {
        this.flagFind = flagFind;
    }

    public String getFlagFind() {
        // Replaces null with "" and stores it, so later reads see "".
        if (flagFind == null) flagFind = "";
        return flagFind;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }

    public void setResult(Record result) {
        this.result = result;
    }

    public Record getResult() {
        return result;
    }

    public boolean handleException(Context context) {
        return handleException(context, WarningType.Dialog);
    }

    /**
     * For example, a code of "401" leads to the login screen and no message is shown, while "0"
     * with Toast shows errorDesc. Both return true, because true means the result was not a
     * success.
     */
    public boolean handleException(Context context, WarningType warningType) {
        if (isSuccess()) return false; //服务器成功
        if ("401".equals(flagFind)) {
            LoginAct.toMe(context, "ReLogin");
            return true;
        }
        // WarningType.None shows nothing but still returns true.
        switch (warningType) {
            case Toast:
                DialogUtils.showToast(context, getErrorDesc());
                break;
            case Dialog:
                DialogUtils.showDialog(context, getErrorDesc(), null);
                break;
        }
        return true;
    }

    //Static

    public static boolean handleException(Context context, String errorDesc) {
        return handleException(context, WarningType.Dialog, errorDesc);
    }

    /**
     * Always returns true, so a caller can return its result directly after reporting an error.
     */
    public static boolean handleException(Context context, WarningType warningType, String errorDesc) {
        //处理错误
        switch (warningType) {
            case Toast:
                DialogUtils.showToast(context, errorDesc);
                break;
            case Dialog:
                DialogUtils.showDialog(context, errorDesc, null);
                break;
        }
        return true;
    }

}
