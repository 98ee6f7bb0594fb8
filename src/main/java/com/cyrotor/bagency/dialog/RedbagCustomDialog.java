/*
 * Dialog that sets its content from a layout resource when it is created.
 */
package com.cyrotor.bagency.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

public class RedbagCustomDialog extends Dialog {
    private Context context;
    /**
     * Set only by the three-argument constructor; the other constructors leave it at zero.
     */
    private int layoutRes;//布局文件  

    public RedbagCustomDialog(Context context) {
        super(context);
    }


    /**
     * @param context
     * @param themeResId
     */
    public RedbagCustomDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * 构造方法
     *
     * @param context         context上下文
     * @param themeResId      样式id
     * @param viewResourceId  布局id
     */
    public RedbagCustomDialog(Context context, int themeResId, int viewResourceId) {
        super(context, themeResId);
        this.layoutRes = viewResourceId;
        this.context = context;
    }


    public RedbagCustomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * 引入布局页面
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Zero means no layout was given, so no content view is set here and the caller must set
        // one.
        if (layoutRes != 0) {
            setContentView(layoutRes);
        }
    }

}
