/*
 * Shows a four-line text box filled from getValue1(), with a hint from "ph1". Each refreshMyself
 * reloads the text and reapplies isLocked() through lockViews, which locks the box with
 * lockEditText. When the record field "pn" is non-empty, the box also gets a selection click
 * listener and an arrow view is appended after it. focusMyself requests focus but still returns
 * false.
 */
package com.cyrotor.bagency.rows;

import android.view.Gravity;
import android.widget.EditText;

import com.cyrotor.bagency.R;
import com.alvafen.buildin.Record;

public class RowTextMultiLineView extends RowView{

    private EditText multiTextView;

    public RowTextMultiLineView(RowBaseAdapter adapter, Record dataRecord) {
        super(adapter, dataRecord);
        initViews();
    }

    protected void initViews() {
        multiTextView = new EditText(context);
        multiTextView.setTextSize(14.0F);
        multiTextView.setGravity(Gravity.TOP);
        multiTextView.setHint(getHintText(dataRecord.getField("ph1")));
        multiTextView.setLines(4);
        multiTextView.setBackgroundResource(R.drawable.my_bg_edittext);
        contentLayout.addView(multiTextView, contentLayoutParams_0W1);
        setTextFocusChangeListener(multiTextView);
        // The selection listener and the arrow are added only when "pn" has a value; otherwise the
        // box stays plain text input.
        if(!dataRecord.isEmpty("pn")){
            setSelectClickListenerForText(multiTextView, false);
            addANewArrowView(contentLayout);
        }
        // Text and lock state are applied only after the listeners above are attached.
        refreshMyself();
    }

    @Override
    public void clearFocus() {
        // The box drops its own focus before the inherited clearing runs.
        multiTextView.clearFocus();
        super.clearFocus();
    }

    @Override
    public void refreshMyself() {
        multiTextView.setText(getValue1());
        boolean isLocked = isLocked();
        lockViews(isLocked);
    }

    @Override
    public void lockViews(boolean isLocked){
        lockEditText(multiTextView, isLocked);
    }

    /**
     * Focus is requested, yet false is returned.
     */
    @Override
    public boolean focusMyself() {
        multiTextView.requestFocus();
        return false;
    }

    @Override
    public boolean checkValue() {
        return true;
    }

}
