/*
 * The same editable text row as the four-line variant, except that the box height comes from field
 * fd2 instead of a line count. Text, the ph1 hint, the focus listener and the pn-driven selection
 * arrow are set up the same way.
 */
package com.cyrotor.bagency.rows.copy;

import android.view.Gravity;
import android.widget.EditText;

import com.cyrotor.bagency.R;
import com.alvafen.buildin.Record;
import com.alvafen.utils.NumberUtils;
import com.alvafen.utils.ResourceUtils;

public class RowTextMultiLineView2 extends RowView {

    private EditText multiTextView;

    public RowTextMultiLineView2(RowBaseAdapter adapter, Record dataRecord) {
        super(adapter, dataRecord);
        initViews();
    }

    /**
     * fd2 is read as a dp count, e.g. "80" becomes dpToPixel(80) pixels. The minHeight fallback
     * also passes through dpToPixel, so it is taken as dp too. Width -2 is WRAP_CONTENT, with
     * weight 1 taking the spare space.
     */
    protected void initViews() {
        multiTextView = new EditText(context);
        multiTextView.setTextSize(12);
        multiTextView.setGravity(Gravity.TOP);
        multiTextView.setText(getValue1());
        multiTextView.setHint(getHintText(dataRecord.getField("ph1")));
        multiTextView.setBackgroundResource(R.drawable.my_bg_edittext);

        // 高度取 fd2 (dp)，缺省为 minHeight
        contentLayout.addView(multiTextView,
                ResourceUtils.LayoutParams.newLinearLayout(-2, ResourceUtils.dpToPixel(NumberUtils.parseToInt(dataRecord.getField("fd2"), minHeight)), 1));

        // 设置文本焦点变化监听器
        setTextFocusChangeListener(multiTextView);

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
        multiTextView.requestFocus();
        return false;
    }

}
