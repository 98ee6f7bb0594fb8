package com.cyrotor.ablum.common;

import android.content.Context;
import android.media.MediaScannerConnection;

public class ImageUtils {

    /**
     * 通知媒體庫掃描該圖片，使它出現在相冊中
     */
    public static void scanPhoto(Context context, String imagePath) {
        MediaScannerConnection.scanFile(context, new String[]{imagePath}, null, null);
    }
}
