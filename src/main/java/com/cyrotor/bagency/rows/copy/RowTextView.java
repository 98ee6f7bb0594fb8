/*
 * Builds a single-line editable text row from getValue1() with the hint from ph1 and picks the
 * keyboard from the record. pwd "1" gives a masked password field; otherwise a dn label mentioning
 * phone or contact details gives a phone keypad. getEditText hands the box to callers.
 */
package com.cyrotor.bagency.rows.copy;

import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;

import com.cyrotor.bagency.R;
import com.alvafen.buildin.Record;

public class RowTextView extends RowView {

    private EditText textView;

    public RowTextView(RowBaseAdapter adapter, Record dataRecord) {
        super(adapter, dataRecord);
        initViews();
    }

    protected void initViews() {
        textView = new EditText(context);
        textView.setTextSize(12);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText(getValue1());
        textView.setHint(getHintText(dataRecord.getField("ph1")));
        textView.setSingleLine(true);
        textView.setBackgroundResource(R.drawable.my_bg_edittext);
        String lableStr;
        // The password check runs first, so a password row whose label mentions a phone still gets
        // the masked text keyboard.
        if ("1".equals(dataRecord.getField("pwd"))) {
            textView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // 标签含“电话”或“联系方式”时使用电话键盘
        else if ((lableStr = dataRecord.getFieldNotEmpty("dn")).indexOf("电话") >= 0 || lableStr.indexOf("联系方式") >= 0) {
            textView.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        contentLayout.addView(textView, contentLayoutParams_WW1);

        // 设置文本焦点变化监听器
        setTextFocusChangeListener(textView);

        // With a pn value the box also gets setSelectClickListenerForText(false) and a trailing
        // arrow.
        if (!dataRecord.isEmpty("pn")) {
            setSelectClickListenerForText(textView, false);
            addANewArrowView(contentLayout);
        }
    }

    public EditText getEditText() {
        return textView;
    }

    @Override
    public void clearFocus() {
        textView.clearFocus();
        super.clearFocus();
    }

    @Override
    public void refreshMyself() {
        // Overwrites any typed text with the stored value.
        textView.setText(getValue1());
    }

    /**
     * @return true 表示值已填写， false 表示值未填写
     */
    @Override
    public boolean checkValue() {
        // Always true, so an empty box never counts as unfilled.
        return true;
    }

    @Override
    public boolean focusMyself() {
        textView.requestFocus();
        return false;
    }

}
