/*
 * Builds an editable text row four lines tall, with text from getValue1() and the hint from field
 * ph1. A non-empty pn field adds a selection click handler and an arrow view.
 */
package com.cyrotor.bagency.rows.copy;

import android.view.Gravity;
import android.widget.EditText;

import com.cyrotor.bagency.R;
import com.alvafen.buildin.Record;

public class RowTextMultiLineView extends RowView {

    private EditText multiTextView;

    public RowTextMultiLineView(RowBaseAdapter adapter, Record dataRecord) {
        super(adapter, dataRecord);
        initViews();
    }

    protected void initViews() {
        multiTextView = new EditText(context);
        multiTextView.setTextSize(12);
        multiTextView.setGravity(Gravity.TOP);
        multiTextView.setText(getValue1());
        multiTextView.setHint(getHintText(dataRecord.getField("ph1")));
        // Fixes the box at four text lines whatever its content.
        multiTextView.setLines(4);
        multiTextView.setBackgroundResource(R.drawable.my_bg_edittext);
        contentLayout.addView(multiTextView, contentLayoutParams_WW1);

        // 设置文本焦点变化监听器
        setTextFocusChangeListener(multiTextView);

        // The arrow is added after the text box, so it follows it inside contentLayout.
        if (!dataRecord.isEmpty("pn")) {
            setSelectClickListenerForText(multiTextView, false);
            addANewArrowView(contentLayout);
        }
    }

    @Override
    public void clearFocus() {
        multiTextView.clearFocus();
        super.clearFocus();
    }

    @Override
    public void refreshMyself() {
        // Overwrites any typed text with the stored value.
        multiTextView.setText(getValue1());
    }

    /**
     * @return true 表示值已填写， false 表示值未填写
     */
    @Override
    public boolean checkValue() {
        return true;
    }

    @Override
    public boolean focusMyself() {
        // Requests focus on the box yet still returns false.
        multiTextView.requestFocus();
        return false;
    }

}
