package com.cyrotor.ablum.act;

import android.content.Context;

import com.cyrotor.ablum.common.LocalImageHelper;

/**
 * Created once at start (LogoAct): hands the application context to LocalImageHelper, which
 * LocalAlbum uses to read the device's images.
 */
public class AppContext {

    public AppContext(Context context) {
        LocalImageHelper.init(context.getApplicationContext());
    }
}
