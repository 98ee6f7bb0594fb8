package com.cyrotor.bagency.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotor.bagency.buildin.Colors;
import com.alvafen.utils.ResourceUtils;

/**
 * 组
 */
public class MyGroupView extends LinearLayout {

    /**
     * Pixel values computed once when the class loads and shared with subclasses.
     */
    protected static int default_padding = ResourceUtils.dpToPixel(8);
    protected static int default_height = ResourceUtils.dpToPixel(40);

    private Context context;
    private TextView titleView;

    public MyGroupView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }
    private void initViews() {
        titleView = new TextView(context);
        titleView.setTextSize(16);
        titleView.setTextColor(Colors.textGroup);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setSingleLine(true);
        titleView.setMinHeight(default_height);
        titleView.setPadding(default_padding, default_padding, default_padding, default_padding);
        addView(titleView, ResourceUtils.LayoutParams.newLinearLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setBackgroundColor(Colors.bgGroup);
    }

    public void setTitleStr(String text) {
        titleView.setText(text);
    }

}
