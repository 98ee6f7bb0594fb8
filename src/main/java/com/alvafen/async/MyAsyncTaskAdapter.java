/*
 * Wraps an Android AsyncTask so that subclasses implement plain callbacks and get an optional
 * progress dialog tied to the task's life. execute() checks the network, builds a fresh inner
 * task, shows any dialog prepared by setProgressDialog and starts the task. The inner task runs
 * both doInBackground hooks off the UI thread. Then, on the UI thread, it runs the pre-close hook,
 * closes the dialog, clears the task and calls onPostExecute. The task field doubles as the
 * running flag read by canExecute(), and every cancel path sets it to null.
 */
package com.alvafen.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.alvafen.utils.WebUtils;

public abstract class MyAsyncTaskAdapter<Params, Progress, Result> {

    protected Context context;
    private _AsyncTask task;
    private ProgressDialog progressDialog;

    public MyAsyncTaskAdapter(Context context) {
        this.context = context;
    }

    public void setProgressDialog(String message) {
        setProgressDialog(null, message, true);
    }

    public void setProgressDialog(String message, boolean cancelable) {
        setProgressDialog(null, message, cancelable);
    }

    /** 設置對話框，到執行 execute 時自動彈出並執行
     *
     * @param title
     * @param message
     */
    public void setProgressDialog(String title, String message, boolean cancelable) {
        closeProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);

        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clears the field only when the dismissed dialog is still the current one, so a
                // dialog that a later setProgressDialog call replaced cannot erase its successor.
                if(progressDialog == dialog) {
                    progressDialog = null;
                }
            }
        });

        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // When the user cancels the dialog, the task stops too. An AsyncTask cancelled
                // this way does not reach onPostExecute, so onProgressDialogDismiss is the
                // subclass's only notice.
                progressDialog = null;
                instantOffTask();
                onProgressDialogDismiss();
            }
        });
    }

    public void onProgressDialogDismiss() {}

    /** 開始執行異步
     * 如果之前有執行 setProgressDialog，會先顯示對話框
     */
    public void execute(Params... params) {
        // With no network, no task is created and no dialog is shown; onNetworkCannotAccess runs
        // synchronously instead.
        if(WebUtils.checkNetwork(context)) {
            createTask();
            showProgressDialog();
            executeTask(params);
        } else {
            onNetworkCannotAccess();
        }
    }

    public void onNetworkCannotAccess() {}

    /** 關閉進度對話框，並取消目前的任務
     */
    public void cancel() {
        closeProgressDialog();
        instantOffTask();
    }

    /** 顯示進度對話框
     */
    protected void showProgressDialog() {
        if(progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /** 關閉進度對話框
     */
    protected void closeProgressDialog() {
        // A dialog that was set but never shown is kept, so it still appears on the next
        // execute(). Once a dialog has been shown and closed, the field is null, and later runs
        // show no dialog until setProgressDialog is called again.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * 建立或重置異步任務
     */
    private void createTask() {
        task = new _AsyncTask();
    }

    /** 執行任務
     * 啟動 _AsyncTask 異步類，入口就是 doInBackground 方法
     */
    private void executeTask(Params... params) {
        if(this.task == null) {
            createTask();
        }

        this.task.execute(params);
    }

    /**
     * 取消目前的任務。
     * task.cancel() 並不會馬上結束 doInBackground，
     * 要在 doInBackground 方法中經常判斷 isCancelled()，才能提早退出
     */
    protected void instantOffTask() {
        if(task != null && !task.isCancelled()) {
            task.cancel(true);
        }

        // Clearing the field, even for a task that was already cancelled, makes canExecute() true
        // again and turns later toPublishProgress calls into no-ops.
        task = null;
    }

    /** 是否可以執行
     */
    public boolean canExecute() {
        return task == null;
    }

    /** 在背景執行中發佈進度，交由 onProgressUpdate 處理
     *
     * @param values
     */
    public void toPublishProgress(Progress... values) {
        // Called from doInBackground; publishProgress carries the values to onProgressUpdate on
        // the UI thread. After a cancel the field is null and the values are dropped.
        if(this.task != null) {
            this.task.toPublishProgress(values);
        }
    }

    public void doInBackground() {

    }

    public abstract Result doInBackground(Params... params);

    /**
     * 在關閉進度對話框之前呼叫
     * @param result
     */
    public void onPostExecuteBeforeCloseProgressDialog(Result result) {

    }

    /** 實現 execute 異步執行結束
     */
    public abstract void onPostExecute(Result result);

    /** 實現 execute 異步執行事件
     * @param values
     */
    public abstract void onProgressUpdate(Progress... values);

    private class _AsyncTask extends AsyncTask<Params, Progress, Result> {

        @Override
        protected Result doInBackground(Params... params) {
            // The no-argument hook runs first, on the same background thread, before the overload
            // that produces the result.
            MyAsyncTaskAdapter.this.doInBackground();
            return MyAsyncTaskAdapter.this.doInBackground(params);
        }

        public void toPublishProgress(Progress... values) {
            publishProgress(values);
        }

        @Override
        protected void onPostExecute(Result result) {
            onPostExecuteBeforeCloseProgressDialog(result);

            // Clearing the task before the subclass callback makes canExecute() true inside
            // onPostExecute, so that callback can start another run.
            closeProgressDialog();
            task = null;

            MyAsyncTaskAdapter.this.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Progress... values) {
            MyAsyncTaskAdapter.this.onProgressUpdate(values);
        }
    }
}
