/*
 * Watches the MediaStore image tables for new rows and reports the ones that look like
 * screenshots. The constructor starts a background HandlerThread, register records the current
 * time and attaches one observer each to the internal and external image URIs, and destory
 * detaches both and stops the thread. Each change triggers a query for the newest added image. Its
 * path and date taken go through checkScreenShot, and accepted images reach Callback.onScreenShot
 * on the handler thread, not the caller's thread.
 */
package com.alvafen.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;

public class MyScreenShotListener {
    private static String TAG = "UP.Link";
    private ContentObserver mInternalObserver;
    private ContentObserver mExternalObserver;
    private Context context;
    private Handler mHandler;
    private HandlerThread mHandlerThread;
    private Callback callback;
    // The time of the newest screenshot reported, or of register: anything older is not new.
    private long mLastDateTaken;

    private static final String[] KEYWORDS = {
            "screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture",
            "screencap", "screen_cap", "screen-cap", "screen cap"};

    private static final String[] MEDIA_PROJECTIONS = {
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN
    };

    public MyScreenShotListener(Context context, Callback callback){
        this.context = context;
        this.callback = callback;
        this.mHandlerThread = new HandlerThread("Screenshot_Observer");
        this.mHandlerThread.start();
        // Observers built with this handler get onChange delivered on the background thread, so
        // the queries below run off the caller's thread.
        this.mHandler = new Handler(mHandlerThread.getLooper());
    }

    public void register(){
        // Images taken before registering are never reported, since checkScreenShot requires a
        // later date taken.
        mLastDateTaken = System.currentTimeMillis();
        mInternalObserver = new MediaContentObserver(
                MediaStore.Images.Media.INTERNAL_CONTENT_URI, mHandler);
        mExternalObserver = new MediaContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mHandler);
        context.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.INTERNAL_CONTENT_URI, false, mInternalObserver
        );

        context.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, mExternalObserver
        );
    }

    /**
     * The handler thread is stopped here; calling this before register passes null observers.
     */
    public void destory(){
        context.getContentResolver().unregisterContentObserver(mInternalObserver);
        context.getContentResolver().unregisterContentObserver(mExternalObserver);
        mHandlerThread.quit();
    }

    private class MediaContentObserver extends ContentObserver{
        private Uri mContentUri;

        public MediaContentObserver(Uri contentUri, Handler handler){
            super(handler);
            this.mContentUri = contentUri;
        }

        @Override
        public void onChange(boolean selfChange){
            super.onChange(selfChange);
            LogUtils.d(TAG, this.mContentUri.toString());
            // Only the URI this observer was created for is queried, so the internal and external
            // tables are checked independently.
            handleMediaContentChange(this.mContentUri);
        }
    }

    private void handleMediaContentChange(Uri contentUri){
        Cursor cursor = null;
        try {
            // The sort order carries " limit 1", so at most the single most recently added row
            // comes back.
            cursor = context.getContentResolver().query(
                    contentUri,
                    MEDIA_PROJECTIONS,
                    null,
                    null,
                    MediaStore.Images.ImageColumns.DATE_ADDED + " desc limit 1"
            );

            if (cursor == null) {
                return;
            }

            if (!cursor.moveToFirst()) {
                return;
            }

            // A missing column gives -1, and the read below then throws; the catch prints the
            // error and the change is dropped.
            int index_DATA = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            int index_DATE_TAKEN = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);

            String path = cursor.getString(index_DATA);
            long dateTaken = cursor.getLong(index_DATE_TAKEN);

            handleMediaRowData(path, dateTaken);
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            // The cursor is closed on every path, including the early returns above.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    private void handleMediaRowData(String path, long dateTaken){
        if(checkScreenShot(path, dateTaken)){
            // Raising the mark to this date makes a second notification for the same image, from
            // either observer, fail the date check, so the image is not reported twice.
            mLastDateTaken = dateTaken;
            if(this.callback != null){
                this.callback.onScreenShot(path, dateTaken);
            }

            LogUtils.d(TAG, path + " " + dateTaken);
        }else{
            LogUtils.d(TAG, "Not screenshot event");
        }
    }

    private boolean checkScreenShot(String path, long dateTaken){
        // Only a screenshot taken after the last one reported is new. Matching ignores case and
        // checks the file path against KEYWORDS; a null path throws and is caught by the caller.
        if (dateTaken <= mLastDateTaken) {
            return false;
        }
        String pathstring = path.toLowerCase();
        for (String keyword : KEYWORDS) {
            if (pathstring.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Implemented by the owner and called on the observer's background thread with the image path
     * and its date taken.
     */
    public static interface Callback{
        public void onScreenShot(String path, long dateTaken);
    }
}
