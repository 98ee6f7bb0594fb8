/*
 * Builds a form row with a single-line numeric text field that also accepts decimals. The field is
 * filled from the row's value and takes its hint from the record's "ph1" field. A unit view
 * follows it when "un" is set. When "pn" is set, the field also gets a select click listener and a
 * trailing arrow view. Refreshing reloads the text from the record, and checkValue accepts any
 * input.
 */
package com.cyrotor.bagency.rows;

import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;

import com.cyrotor.bagency.R;
import com.alvafen.buildin.Record;

public class RowNumberView extends RowView {
    /**
     * clearFocus, refreshMyself and focusMyself all act on this field, so initViews must have
     * created it before any of them runs.
     */
    private EditText numberView;

    public RowNumberView(RowBaseAdapter baseAdapter, Record record) {
        super(baseAdapter, record);
        initViews();
    }

    protected void initViews() {
        numberView = new EditText(context);
        numberView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        numberView.setTextSize(14);
        numberView.setGravity(Gravity.CENTER_VERTICAL);
        numberView.setText(getValue1());
        numberView.setHint(getHintText(dataRecord.getField("ph1")));
        numberView.setSingleLine(true);
        numberView.setBackgroundResource(R.drawable.my_bg_edittext);

        // The field is added before the unit and arrow views, so those appear after it inside
        // contentLayout.
        contentLayout.addView(numberView, contentLayoutParams_0W1);

        if (!dataRecord.isEmpty("un")) {
            addUnitView(dataRecord.getField("un"));
        }
        setTextFocusChangeListener(numberView);
        // The select listener is attached after the focus listener, so the field carries both when
        // "pn" is set.
        if (!dataRecord.isEmpty("pn")) {
            setSelectClickListenerForText(numberView,false);
            addANewArrowView(contentLayout);
        }
    }

    @Override
    public void clearFocus() {
        numberView.clearFocus();
        super.clearFocus();
    }

    @Override
    public void refreshMyself() {
        numberView.setText(getValue1());
    }

    @Override
    public boolean focusMyself() {
        numberView.requestFocus();
        // Returns false whether or not requestFocus succeeds.
        return false;
    }

    @Override
    public boolean checkValue() {
        // No validation is done, so every entered value passes.
        return true;
    }
}
