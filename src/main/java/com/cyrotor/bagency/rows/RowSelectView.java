/*
 * Shows a single tappable label for a selectable value. Its text comes from getValue2(), its hint
 * from "ph1", and its click handling from setSelectClickListener with the flag false.
 * refreshMyself re-reads getValue2() into the label. Validation always passes, and focusMyself
 * returns false.
 */
package com.cyrotor.bagency.rows;

import android.view.Gravity;
import android.widget.TextView;

import com.cyrotor.bagency.R;
import com.alvafen.buildin.Record;

public class RowSelectView extends RowView{

    private TextView lableView;

    public RowSelectView(RowBaseAdapter adapter, Record dataRecord) {
        super(adapter, dataRecord);
        initViews();
    }

    protected void initViews() {
        lableView = new TextView(context);
        lableView.setTextSize(14.0F);
        lableView.setText(getValue2());
        lableView.setHint(getHintSelect(dataRecord.getField("ph1")));
        lableView.setBackgroundResource(R.drawable.bg_model_item_pref_more);
        lableView.setGravity(Gravity.CENTER_VERTICAL);
        contentLayout.addView(lableView, contentLayoutParams_MW);
        // getValue1() goes to the adapter, while the label shows getValue2().
        baseAdapter.setShowField(dataRecord, getValue1());

        setSelectClickListener(lableView, false);
    }

    @Override
    public void refreshMyself() {
        lableView.setText(getValue2());
    }

    @Override
    public boolean checkValue() {
        return true;
    }

    @Override
    public boolean focusMyself() {
        return false;
    }

}
