/*
 * Specializes the task adapter for web calls that end in a WebResult and owns one Apache
 * HttpClient. That client is shut down whenever the task is switched off, so cancelling the task
 * or its progress dialog also aborts the request that doInBackground made through getHttpClient().
 */
package com.alvafen.async;

import android.content.Context;

import com.cyrotor.bagency.db.WebResult;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

public abstract class MyAsyncTask extends MyAsyncTaskAdapter<Void, Integer, WebResult> {
    private HttpClient httpClient;

    public MyAsyncTask(Context context) {
        super(context);
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    /**
     * Cancels only a task that is running: canExecute() is false exactly while a task object is
     * held, so an idle task, a finished task or null is left alone.
     */
    public static void stopTask(MyAsyncTask myAsyncTask) {
        if(myAsyncTask != null) {
            if(!myAsyncTask.canExecute()) {
                myAsyncTask.cancel();
            }
        }
    }

    @Override
    public void onNetworkCannotAccess() {
        // No background thread runs on this path; the network-failure result reaches onPostExecute
        // synchronously, on the thread that called execute().
        onPostExecute(WebResult.getNetworkCannotAccessInstance());
    }

    @Override
    protected void instantOffTask() {
        super.instantOffTask();

        if(httpClient != null) {
            try {
                httpClient.getConnectionManager().shutdown();
            } catch (Exception e) {}
        }
    }

    @Override
    public void onProgressUpdate(Integer... values) {

    }

    /**
     * Each call shuts down the previous client and makes a fresh one, so instantOffTask() can
     * reach only the latest client.
     */
    public HttpClient getHttpClient() {
        if(httpClient != null) {
            try {
                httpClient.getConnectionManager().shutdown();
            } catch (Exception e) {}
        }
        return httpClient = new DefaultHttpClient();
    }
}
