/*
 * Provides two static helpers that send scanned QR text to the server on a background task behind
 * a progress dialog. toQRCodeScan treats the flag "600" as success, and toQRCodeAuth treats "700"
 * as success and passes "1" as an extra argument. Any other flag is passed to handleException and
 * the callback is not called.
 */
package com.cyrotor.bagency.buildin;

import android.content.Context;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.db.WebResult;
import com.alvafen.async.MyAsyncTask;

public class MyQRCode
{
    public static void toQRCodeScan(final Context context, String resultParm, final Callback callback)
    {
        MyAsyncTask myAsyncTask = new MyAsyncTask(context)
        {
            @Override
            public void onPostExecute(WebResult resultBean)
            {
                if("600".equals(resultBean.getFlagFind()))
                {
                    // The callback may be null, in which case success does nothing further.
                    if(callback != null) { callback.success(resultBean); }
                }
                else
                {
                    resultBean.handleException(context);
                }
            }

            @Override
            public WebResult doInBackground(Void... params)
            {
                return App.webClient.QRCode_QRCodeScan(this, resultParm);
            }
        };

        myAsyncTask.setProgressDialog("正在执行中...");
        myAsyncTask.execute();
    }

    public static void toQRCodeAuth(final Context context, String resultParm, final Callback callback)
    {
        MyAsyncTask myAsyncTask = new MyAsyncTask(context)
        {
            @Override
            public void onPostExecute(WebResult resultBean)
            {
                if("700".equals(resultBean.getFlagFind()))
                {
                    if(callback != null) { callback.success(resultBean); }
                }
                else
                {
                    resultBean.handleException(context);
                }
            }

            @Override
            public WebResult doInBackground(Void... params)
            {
                // Same flow as the scan helper, but it uses the auth endpoint and a different
                // success flag.
                return App.webClient.QRCode_QRCodeAuth(this, resultParm, "1");
            }
        };

        myAsyncTask.setProgressDialog("正在执行中...");
        myAsyncTask.execute();
    }

    /**
     * Called only on success, from onPostExecute, with the full server result.
     */
    public interface Callback
    {
        void success(WebResult resultBean);
    }
}
