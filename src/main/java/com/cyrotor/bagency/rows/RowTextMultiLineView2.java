/*
 * Shows a multi-line text box whose height is read in dp from the record field "fd2", filled from
 * getValue1(), with a hint from "ph1". For example, "fd2" = "120" gives dpToPixel(120); the
 * fallback passed to parseToInt is minHeight, which is then converted as dp too. Each
 * refreshMyself reloads the text and reapplies isLocked() through lockEditText. When "pn" is
 * non-empty, a selection click listener and an arrow view are added. focusMyself requests focus
 * but returns false.
 */
package com.cyrotor.bagency.rows;

import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cyrotor.bagency.R;
import com.alvafen.buildin.Record;
import com.alvafen.utils.NumberUtils;
import com.alvafen.utils.ResourceUtils;

public class RowTextMultiLineView2 extends RowView{

    private EditText multiTextView;

    public RowTextMultiLineView2(RowBaseAdapter adapter, Record dataRecord) {
        super(adapter, dataRecord);
        initViews();
    }

    protected void initViews() {
        multiTextView = new EditText(context);
        multiTextView.setTextSize(14.0F);
        multiTextView.setGravity(Gravity.TOP);
        multiTextView.setHint(getHintText(dataRecord.getField("ph1")));
        multiTextView.setBackgroundResource(R.drawable.my_bg_edittext);

        // height in dp comes from "fd2"
        contentLayout.addView(multiTextView, ResourceUtils.LayoutParams.newLinearLayout(
                LinearLayout.LayoutParams.WRAP_CONTENT, ResourceUtils.dpToPixel(NumberUtils.parseToInt(dataRecord.getField("fd2"), minHeight)), 1));
        // Attached after the box is in the layout and before refreshMyself fills it.
        setTextFocusChangeListener(multiTextView);
        // The selection listener and the arrow appear only when "pn" has a value.
        if(!dataRecord.isEmpty("pn")){
            setSelectClickListenerForText(multiTextView, false);
            addANewArrowView(contentLayout);
        }
        // Sets the text and lock state last, once the listeners are in place.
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

    @Override
    public boolean focusMyself() {
        // Focus is requested, yet false is returned.
        multiTextView.requestFocus();
        return false;
    }

    @Override
    public boolean checkValue() {
        return true;
    }

}
