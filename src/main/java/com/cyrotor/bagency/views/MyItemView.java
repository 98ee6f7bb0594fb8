package com.cyrotor.bagency.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainFragment;
import com.alvafen.utils.ResourceUtils;

public class MyItemView extends LinearLayout {

    protected static int default_padding = ResourceUtils.dpToPixel(8);

    private Context context;
    private TextView titleView;
    public MyItemView(Context context) {
        super(context);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        initViews();
    }
    private void initViews() {
        titleView = new TextView(context);
        titleView.setTextSize(16);
        titleView.setTextColor(Colors.textGroup);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setSingleLine(true);
        titleView.setPadding(default_padding, default_padding, default_padding, default_padding);
        addView(titleView, ResourceUtils.LayoutParams.newLinearLayout_MW());

        // Called after the title is added, so with vertical orientation the divider lands below
        // it.
        MainFragment.addLineView(this);
    }

    public void setTitleStr(String text) {
        titleView.setText(text);
    }

}
