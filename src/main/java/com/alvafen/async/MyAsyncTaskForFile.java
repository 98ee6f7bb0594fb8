/*
 * Downloads one URL to a file in a background task, with String parameters, a String result and
 * Integer progress. A subclass calls download() from doInBackground. The HttpClient that
 * download() creates is kept in a field so cancel() can shut it down mid-transfer. The id is an
 * arbitrary tag, returned by getId(), that callers can use to tell several tasks apart.
 */
package com.alvafen.async;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/** 多參數異步
 * 第一個參數 : doInBackground(Params... params)  （傳入 execute 時的參數類型）
 * 第二個參數 : onProgressUpdate(Progress... values) （傳入 publishProgress(values) 方法的參數類型）
 * 第三個參數 : onPostExecute(Result result) （doInBackground 返回的類型）
 *
 */
public abstract class MyAsyncTaskForFile extends MyAsyncTaskAdapter<String, Integer, String> {
    private Object id;
    private HttpClient client;
    private long length;

    public MyAsyncTaskForFile(Context context, Object id, int length) {
        super(context);
        this.id = id;
        this.length = length;
    }

    public Object getId() {
        return this.id;
    }

    @Override
    public void cancel() {
        super.cancel();
        // Shutting down the connection manager lets a running download() be aborted; any exception
        // this causes inside download() is caught there and gives false.
        if(client != null) {
            try {
                this.client.getConnectionManager().shutdown();
            } catch(Exception e) {}
        }
    }

    public boolean download(String url , String path)  {
        InputStream is = null;
        FileOutputStream fos = null;

        try {
            client = new DefaultHttpClient();
            HttpGet get = new HttpGet(url);
            HttpResponse response = client.execute(get);

            // Any status other than 200 is turned into an exception, so it takes the same path as
            // a network error: a printed stack trace and a result of false.
            if(response.getStatusLine().getStatusCode() == 200) {
                is = response.getEntity().getContent();
                // Data is written first to path plus ".temp", for example /sdcard/app.apk.temp. It
                // is renamed to path only after the whole body is copied, so a failed transfer
                // writes nothing under the final name.
                File file = new File(path + ".temp");
                if(!file.getParentFile().exists()){
                    file.getParentFile().mkdirs();
                }

                fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024*4];
                int len;

                while((len = is.read(buffer)) != -1){
                    fos.write(buffer, 0, len);
                }

                // Progress is published once, as 100, after the copy ends; nothing is reported
                // while bytes are arriving.
                toPublishProgress(100);
                fos.flush();

                file.renameTo(new File(path));
                return true;
            }else{
                throw new RuntimeException("请求出错了！");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if(is != null) {
                    is.close();
                }

                if(fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return false;
    }
}
