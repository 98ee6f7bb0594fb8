package com.alvafen.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alvafen.utils.BitmapUtils;
import com.alvafen.utils.ResourceUtils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** 異步讀取圖片
 * execute(url, filePath)：本地文件存在時讀文件（按屏幕大小縮小），否則從 url 下載；
 * 結果（失敗為 null）交給 CallBack.imageLoaded
 */
public class MyAsyncTaskForImage extends MyAsyncTaskAdapter<String, Void, Bitmap> {

    public interface CallBack {
        void imageLoaded(Bitmap bitmap);
    }

    private CallBack callBack;

    public MyAsyncTaskForImage(Context context) {
        super(context);
    }

    public void setCallBak(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public Bitmap doInBackground(String... params) {
        String url = params.length > 0 ? params[0] : null;
        String filePath = params.length > 1 ? params[1] : null;

        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
            return BitmapUtils.decodeSampledBitmapFromFile(filePath,
                    ResourceUtils.getWindowWidth(), ResourceUtils.getWindowHeight());
        }

        if (!TextUtils.isEmpty(url)) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                if (conn.getResponseCode() == 200) {
                    InputStream is = conn.getInputStream();
                    try {
                        return BitmapFactory.decodeStream(is);
                    } finally {
                        is.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Bitmap bitmap) {
        if (callBack != null) {
            callBack.imageLoaded(bitmap);
        }
    }

    @Override
    public void onProgressUpdate(Void... values) {
    }
}
