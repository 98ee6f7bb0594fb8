/*
 * Builds a form row with a single-line text field whose input is masked as a password. The field
 * is filled from the row's value and hinted from "ph1". When "pn" is set, a select click listener
 * is added to it. getEditText exposes the field, refreshMyself reloads it from the record, and
 * checkValue accepts any input.
 */
package com.cyrotor.bagency.rows;

import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;

import com.cyrotor.bagency.R;
import com.alvafen.buildin.Record;

/**
 * 单行文本，输入密码的行
 *
 */
public class RowPasswordView extends RowView {
    private EditText textView;


    public RowPasswordView(RowBaseAdapter baseAdapter, Record record) {
        super(baseAdapter, record);
        initViews();
    }

    protected void initViews() {
        textView = new EditText(context);
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText(getValue1());
        textView.setHint(getHintText(dataRecord.getField("ph1")));
        textView.setSingleLine(true);
        textView.setBackgroundResource(R.drawable.my_bg_edittext);
        // The input type is the text class combined with the password variation, so entered
        // characters are shown masked.
        textView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // Unlike the numeric row, no unit view or arrow is added, and the field spans the content
        // width.
        contentLayout.addView(textView, contentLayoutParams_MW);

        setTextFocusChangeListener(textView);
        if (!dataRecord.isEmpty("pn")) {
            setSelectClickListenerForText(textView,false);
        }
    }

    /**
     * Gives callers outside the row direct access to the field, for example to read what was
     * typed.
     */
    public EditText getEditText(){
        return textView;
    }

    @Override
    public void clearFocus() {
        textView.clearFocus();
        super.clearFocus();
    }

    @Override
    public void refreshMyself() {
        textView.setText(getValue1());
    }

    @Override
    public boolean focusMyself() {
        textView.requestFocus();
        // Returns false whether or not requestFocus succeeds.
        return false;
    }

    @Override
    public boolean checkValue() {
        return true;
    }
}
