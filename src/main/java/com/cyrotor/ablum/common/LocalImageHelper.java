package com.cyrotor.ablum.common;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds LocalAlbum's pick: the checked images and whether the pick was confirmed. Callers read
 * both after LocalAlbum returns, then reset them.
 */
public class LocalImageHelper {
    private static final LocalImageHelper instance = new LocalImageHelper();

    private Context context;
    private final List<LocalFile> checkedItems = new ArrayList<>();
    private boolean resultOk = false;

    private LocalImageHelper() {
    }

    /**
     * Called by AppContext with the application context.
     */
    public static void init(Context context) {
        instance.context = context;
    }

    public static LocalImageHelper getInstance() {
        return instance;
    }

    public boolean isResultOk() {
        return resultOk;
    }

    public void setResultOk(boolean resultOk) {
        this.resultOk = resultOk;
    }

    public List<LocalFile> getCheckedItems() {
        return checkedItems;
    }

    /**
     * 手機中所有圖片，新加入的在前；沒有媒體庫時為空
     */
    public List<LocalFile> getImages() {
        List<LocalFile> images = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                LocalFile localFile = new LocalFile();
                localFile.setOriginalUri(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        cursor.getLong(0)).toString());
                localFile.setPath(cursor.getString(1));
                images.add(localFile);
            }
            cursor.close();
        }
        return images;
    }

    public static class LocalFile {
        //content:// 形式的圖片地址
        private String originalUri;
        //圖片文件路徑，用於顯示縮略圖
        private String path;

        public String getOriginalUri() {
            return originalUri;
        }

        public void setOriginalUri(String originalUri) {
            this.originalUri = originalUri;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }
}
