/*
 * Lays out a row with two tappable text labels, surrounded by unit captions taken from the record
 * fields "un", "un2" and "un3". The first label shows the record field "v2" and the second shows
 * "v4". refreshMyself always updates both labels together, and setup ends by calling it so the
 * labels start filled. Both labels go through setClickListener, and only the second carries the
 * tag "fd3".
 */
package com.cyrotor.bagency.rows;

import android.view.Gravity;
import android.widget.TextView;

import com.cyrotor.bagency.R;
import com.alvafen.buildin.Record;

public class RowSelectCanSearch2View extends RowView{

    private TextView lableView;
    private TextView lableView2;

    public RowSelectCanSearch2View(RowBaseAdapter adapter, Record dataRecord) {
        super(adapter, dataRecord);
        initViews();
    }

    protected void initViews() {
        // The leading unit caption is added unconditionally, even when "un" is empty; so is the
        // trailing "un3" caption below.
        addUnitView(contentLayout, dataRecord.getField("un"), false, true, true);
        lableView = new TextView(context);
        lableView.setTextSize(14.0F);
        lableView.setHint(getHintSelect(dataRecord.getField("ph1")));
        lableView.setBackgroundResource(R.drawable.my_bg_edittext);
        lableView.setGravity(Gravity.CENTER_VERTICAL);
        contentLayout.addView(lableView, contentLayoutParams_0W1);
        baseAdapter.setShowField(dataRecord, getValue1());
        setClickListener(lableView);
        // The middle caption between the two labels is added only when "un2" is non-empty.
        if(!dataRecord.isEmpty("un2")) {
            addUnitView(contentLayout, dataRecord.getField("un2"), true, true);
        }
        lableView2 = new TextView(context);
        lableView2.setTextSize(14.0F);
        lableView2.setHint(getHintSelect(dataRecord.getField("ph3")));
        lableView2.setBackgroundResource(R.drawable.my_bg_edittext);
        lableView2.setGravity(Gravity.CENTER_VERTICAL);
        lableView2.setTag("fd3");
        contentLayout.addView(lableView2, contentLayoutParams_0W1);
        setClickListener(lableView2);
        addUnitView(contentLayout, dataRecord.getField("un3"), true, false, true);
        // The labels are created without text, and this call fills them. Both labels must already
        // exist here, because refreshMyself dereferences both.
        refreshMyself();
    }

    @Override
    public void refreshMyself() {
        lableView.setText(dataRecord.getField("v2"));
        lableView2.setText(dataRecord.getField("v4"));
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
