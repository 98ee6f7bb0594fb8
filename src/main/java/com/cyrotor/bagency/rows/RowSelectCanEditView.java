/*
 * Builds a form row that pairs a decimal-number input with a tappable selection label, both added
 * to the inherited contentLayout. The number input starts from the record field "tmpV1", and its
 * TextWatcher writes each edit back to that field. The label shows getValue2(), and refreshMyself
 * re-reads it from there. Validation always passes, and the row never takes focus itself.
 */
package com.cyrotor.bagency.rows;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrotor.bagency.R;
import com.alvafen.buildin.Record;

public class RowSelectCanEditView extends RowView{

    private TextView lableView;
    private EditText numberView;

    public RowSelectCanEditView(RowBaseAdapter adapter, Record dataRecord) {
        super(adapter, dataRecord);
        initViews();
    }

    protected void initViews() {
        numberView = new EditText(context);
        numberView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        numberView.setTextSize(14.0F);
        numberView.setGravity(Gravity.CENTER_VERTICAL);
        // The input and the record share the field "tmpV1": it is read here, and afterTextChanged
        // below writes it back after every edit.
        numberView.setText(dataRecord.getField("tmpV1"));
        numberView.setHint("可输入");
        numberView.setSingleLine(true);
        numberView.setBackgroundResource(R.drawable.my_bg_edittext);
        contentLayout.addView(numberView, titleLayoutParams);

        lableView = new TextView(context);
        lableView.setTextSize(14.0F);
        lableView.setText(getValue2());
        lableView.setGravity(Gravity.CENTER_VERTICAL);
        lableView.setHint(getHintSelect(dataRecord.getField("ph1")));
        lableView.setBackgroundResource(R.drawable.bg_model_item_pref_more);
        contentLayout.addView(lableView, contentLayoutParams_MW);
        baseAdapter.setShowField(dataRecord, getValue1());
        setTextFocusChangeListener(numberView, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Stores the raw, untrimmed text, while getText trims. With the input " 12 ", the
                // field holds " 12 " but getText returns "12".
                dataRecord.setField("tmpV1", editable.toString());
            }
        });
        setSelectClickListener(lableView, false);
    }

    /**
     * Writes the record first, then the view. If the watcher is active, setText also fires
     * afterTextChanged, which stores the same text again.
     */
    public void setText(String text){
        dataRecord.setField("tmpV1", text);
        numberView.setText(text);
    }
    public String getText(){
        return numberView.getText().toString().trim();
    }

    @Override
    public void refreshMyself() {
        // Only the label is refreshed; the number input keeps whatever the user typed.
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
