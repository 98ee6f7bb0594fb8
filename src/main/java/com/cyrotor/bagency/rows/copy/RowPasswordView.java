/*
 * Shows a single-line masked text field for the record's value, filled from getValue1 with a hint
 * built from the record's "ph1" field. When "pn" is not empty, the field also gets the select
 * click listener. refreshMyself reloads the text from getValue1, and checkValue accepts any input.
 */
package com.cyrotor.bagency.rows.copy;

import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;

import com.cyrotor.bagency.R;
import com.alvafen.buildin.Record;

public class RowPasswordView extends RowView {

	private EditText textView;

	public RowPasswordView(RowBaseAdapter parent, Record prpRecord) {
		super(parent, prpRecord);
		initViews();
	}

	protected void initViews() {

		textView = new EditText(context);
		textView.setTextSize(12.0F);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		String value = getValue1();
		textView.setText(value);
		String hint = getHintText(dataRecord.getField("ph1"));
		textView.setHint(hint);
		textView.setSingleLine(true);
		textView.setBackgroundResource(R.drawable.my_bg_edittext);
		textView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		contentLayout.addView(textView, contentLayoutParams_MW);

		setTextFocusChangeListener(textView);
		// The select click handler goes onto the text field only when the record's "pn" field is
		// not empty; otherwise the field stays plain text entry.
		final boolean shouldNotRequired = !dataRecord.isEmpty("pn");
		if (shouldNotRequired) {
			setSelectClickListenerForText(textView, false);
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
		textView.setText(getValue1());
	}

	@Override
	public boolean focusMyself() {
		textView.requestFocus();
		return false;
	}

	@Override
	public boolean checkValue() {
		// do nothing
		return true;
	}
}
