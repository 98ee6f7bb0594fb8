/*
 * Pairs a decimal-number field with a selection label in one row. The number is kept in the
 * record's "tmpV1" field, which a TextWatcher rewrites after every edit. The label shows getValue2
 * and opens selection through setSelectClickListener. refreshMyself updates only the label, so a
 * new "tmpV1" reaches the field only through setText.
 */
package com.cyrotor.bagency.rows.copy;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrotor.bagency.R;
import com.alvafen.buildin.Record;

public class RowSelectCanEditView extends RowView {

	private EditText numberView;
	private TextView lableView;

	public RowSelectCanEditView(RowBaseAdapter parent, Record prpRecord) {
		super(parent, prpRecord);
		initViews();
	}

	protected void initViews() {


		numberView = new EditText(context);
		numberView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		numberView.setTextSize(12.0F);
		numberView.setGravity(Gravity.CENTER_VERTICAL);
		// The field is filled from "tmpV1", not from getValue1, which goes to setShowField below.
		String value = dataRecord.getField("tmpV1");
		numberView.setText(value);
		String hint = "可输入";
		numberView.setHint(hint);
		numberView.setSingleLine(true);

		numberView.setBackgroundResource(R.drawable.my_bg_edittext);

		contentLayout.addView(numberView, titleLayoutParams);

		lableView = new TextView(context);
		lableView.setTextSize(defaultTextSize_12);
		lableView.setText(getValue2());
		hint = getHintSelect(dataRecord.getField("ph1"));
		lableView.setHint(hint);

		lableView.setBackgroundResource(R.drawable.bg_model_item_pref_more);

		contentLayout.addView(lableView, contentLayoutParams_MW);

		baseAdapter.setShowField(dataRecord, getValue1());
		
		setTextFocusChangeListener(numberView, new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				dataRecord.setField("tmpV1", s.toString());
			}
		});
		
		setSelectClickListener(lableView, false);
	}

	public void setText(String text){
		// The record is written along with the view, and the watcher then stores the same text
		// again.
		dataRecord.setField("tmpV1", text);
		numberView.setText(text);
	}
	public String getText(){
		// Leading and trailing spaces are trimmed here, unlike the "tmpV1" value the watcher
		// stores.
		return numberView.getText().toString().trim();
	}
	@Override
	public void refreshMyself() {
		lableView.setText(getValue2());
	}

	@Override
	public boolean focusMyself() {

		return false;
	}

	@Override
	public boolean checkValue() {
		// do nothing
		return true;
	}
}
