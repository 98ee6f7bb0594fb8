/*
 * Builds a horizontally scrolling segmented control. Each button is one comma-separated label from
 * "v2", and the button equal to "v1" is checked. Tapping a different button first lets the adapter
 * intercept the change. Otherwise the label is written to "v1", passed to setShowField, and a
 * forced refresh follows. refreshMyself removes the scroll view and rebuilds everything from the
 * record.
 */
package com.cyrotor.bagency.rows;

import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.alvafen.buildin.Record;
import com.alvafen.utils.ResourceUtils;
import com.alvafen.views.SegmentedRadioButton;
import com.alvafen.views.SegmentedRadioGroup;

/**
 * 选择某一标签页，用于在表格中切换
 */
public class RowSegmentView extends RowView {
    private SegmentedRadioGroup groupView;
    /**
     * Static minimum button width of 60dp, shared by every segment row.
     */
    static int minWidthForTab=ResourceUtils.dpToPixel(60);

    public RowSegmentView(RowBaseAdapter baseAdapter, Record record) {
        super(baseAdapter, record);
        initViews();
    }

    protected void initViews() {

        groupView = new SegmentedRadioGroup(context);
        groupView.setGravity(Gravity.CENTER_VERTICAL);
        groupView.setOrientation(LinearLayout.HORIZONTAL);
        // Example: "A,B,C" gives three buttons. An empty middle label as in "A,,B" gives an empty
        // button, while String.split drops trailing empty labels.
        String[] svs = dataRecord.getFieldNotEmpty("v2").split(",");
        String sv=dataRecord.getFieldNotEmpty("v1");

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SegmentedRadioButton btn = (SegmentedRadioButton) v;
                String vstr=btn.getText().toString();
                // Tapping the already selected label returns early, so no refresh is triggered.
                if (vstr.equals(getValue1())) return;
                // If the adapter returns true, the record is left unchanged and no refresh
                // happens.
                if(!baseAdapter.interceptSegmentOnClick(dataRecord,btn.getText().toString())) {
                    dataRecord.setField("v1",btn.getText().toString());
                    baseAdapter.setShowField(dataRecord, btn.getText().toString());
                    baseAdapter.refreshForce(dataRecord);
                }
            }
        };
        // isv stays -1 when "v1" matches no label. In that case no button is checked and
        // setShowField is not called. If labels repeat, the last match wins.
        int i,n=svs.length,isv=-1;
        for(i=0;i<n;i++) {
            SegmentedRadioButton btn = new SegmentedRadioButton(context);
            btn.setTextSize(14);
            btn.setMinWidth(minWidthForTab);
            btn.setGravity(Gravity.CENTER);
            btn.setText(svs[i]);
            btn.setOnClickListener(listener);
            if (sv.equals(svs[i])) isv=i;
            groupView.addView(btn);
        }

        groupView.postInvalidate();
        if(isv>=0){
            // Runs on every build, including each refresh, so the adapter is told the current
            // selection each time the views are created.
            baseAdapter.setShowField(dataRecord, sv);
            SegmentedRadioButton btn = (SegmentedRadioButton) groupView.getChildAt(isv);
            btn.setChecked(true);
        }

        // The group is wrapped in a scroll view so that many labels can scroll instead of
        // squeezing together.
        HorizontalScrollView scrollView=new HorizontalScrollView(context);
        scrollView.addView(groupView);
        scrollView.setHorizontalScrollBarEnabled(false);
        contentLayout.addView(scrollView, contentLayoutParams_WW);
    }

    @Override
    public void refreshMyself() {
        // groupView's parent is the scroll view added by initViews. Removing it before rebuilding
        // prevents a second control from being stacked beside the old one.
        contentLayout.removeView((View)groupView.getParent());
        initViews();
    }

    @Override
    public boolean checkValue() {
        return true;
    }

    @Override
    public boolean focusMyself() {
        // Always returns false; this row has no field to focus.
        return false;
    }
}
