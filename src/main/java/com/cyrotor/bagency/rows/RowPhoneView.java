/*
 * Builds a form row with a single-line text field that shows the record's "un" field. Its hint
 * comes from "ph1", or from "dn" when "ph1" is empty. When "pn" is set, the field is followed by a
 * thin separator, a label showing "v2" that opens a selection on tap, and an arrow. The lock state
 * is applied once the views are built and again on every refresh, and it only affects the text
 * field.
 */
package com.cyrotor.bagency.rows;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.Colors;
import com.alvafen.buildin.Record;
import com.alvafen.utils.ResourceUtils;

public class RowPhoneView extends RowView {
    private EditText textView;
    private TextView lableView;
    /**
     * Static and shared by every phone row: 1dp wide, full height, with 6dp side margins and 4dp
     * top and bottom margins set in the static block. Changing them affects all instances.
     */
    private static final LinearLayout.LayoutParams sepLayoutParams = ResourceUtils.LayoutParams.newLinearLayout(ResourceUtils.dpToPixel(1), LinearLayout.LayoutParams.MATCH_PARENT);
    static {
        sepLayoutParams.leftMargin = ResourceUtils.dpToPixel(6);
        sepLayoutParams.rightMargin = ResourceUtils.dpToPixel(6);
        sepLayoutParams.topMargin = ResourceUtils.dpToPixel(4);
        sepLayoutParams.bottomMargin = ResourceUtils.dpToPixel(4);
    }

    public RowPhoneView(RowBaseAdapter baseAdapter,Record record) {
        super(baseAdapter,record);
        initViews();
    }

    protected void initViews() {
        textView = new EditText(context);
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setText(dataRecord.getField("un"));
        //判断图标后的提示文字
        if (TextUtils.isEmpty(dataRecord.getField("ph1"))) {
            textView.setHint(getHintText(dataRecord.getField("dn")));
        } else {
            textView.setHint(getHintText(dataRecord.getField("ph1")));
        }
        textView.setSingleLine(true);
        textView.setBackgroundResource(R.drawable.my_bg_edittext);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);

        contentLayout.addView(textView, contentLayoutParams_0W1);

        // Unlike the other rows, the focus listener here also receives the field names "fd1", "un"
        // and "dc1" along with the view.
        setTextFocusChangeListener(textView,"fd1","un","dc1");
        if (!dataRecord.isEmpty("pn")) {
            View v=new View(context);
            v.setBackgroundColor(Colors.line);
            contentLayout.addView(v,sepLayoutParams);

            // The label exists only when "pn" was non-empty at build time. That is why later
            // methods check it for null.
            lableView = new TextView(context);
            lableView.setTextSize(14);
            lableView.setText(dataRecord.getField("v2"));
            lableView.setTextColor(Color.BLACK);
            lableView.setSingleLine(true);
            lableView.setEllipsize(TextUtils.TruncateAt.END);

            contentLayout.addView(lableView, contentLayoutParams_0W1);

            addANewArrowView(contentLayout);
            // The select listener is attached to the label, not to the text field, so the field
            // stays editable.
            setSelectClickListenerForText(lableView,false);
        }

        // Locking runs after every view is added. lockViews only touches the text field, so the
        // label and its click listener are unaffected.
        lockViews(isLocked());
    }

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
        // Reads "un" directly rather than getValue1, matching how the field was first filled.
        textView.setText(dataRecord.getField("un"));
        if(lableView!=null)lableView.setText(dataRecord.getField("v2"));
        lockViews(isLocked());
    }

    @Override
    public void lockViews(boolean locked) {
        lockEditText(textView,locked);
    }

    @Override
    public boolean focusMyself() {
        textView.requestFocus();
        // Focusing also re-reads "v2" into the label, so a selection stored in the record shows up
        // even without a full refresh.
        if(lableView!=null)lableView.setText(dataRecord.getField("v2"));
        return false;
    }

    @Override
    public boolean checkValue() {
        return true;
    }
}
