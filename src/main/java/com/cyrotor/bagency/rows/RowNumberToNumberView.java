/*
 * Edits a numeric range in two number-only fields with an interval view between them, followed by
 * a unit view when "un" is set. Each field gets its own focus-change listener, first field and
 * second field. When "pn" is set, a tap on the first field opens a selection and an arrow view is
 * added. clearFocus clears both fields, and focusMyself gives focus back to whichever field
 * focusView names.
 */
package com.cyrotor.bagency.rows;

import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.cyrotor.bagency.R;
import com.alvafen.buildin.Record;

public class RowNumberToNumberView extends RowView {

	private EditText numberView;
	private EditText numberView2;

	public RowNumberToNumberView(RowBaseAdapter adapter, Record dataRecord) {
		super(adapter, dataRecord);
		initViews();
	}

	protected void initViews() {
		numberView = new EditText(context);
		// TYPE_CLASS_NUMBER without the signed or decimal flags gives a digits-only keyboard.
		numberView.setInputType(InputType.TYPE_CLASS_NUMBER);
		numberView.setTextSize(14);
		numberView.setGravity(Gravity.CENTER_VERTICAL);
		numberView.setText(getValue1());
		numberView.setHint(getHintText(dataRecord.getField("ph1")));
		numberView.setSingleLine(true);
		numberView.setBackgroundResource(R.drawable.my_bg_edittext);
		contentLayout.addView(numberView, contentLayoutParams_0W1);

		addIntervalView();

		/* 2 */
		numberView2 = new EditText(context);
		numberView2.setInputType(InputType.TYPE_CLASS_NUMBER);
		numberView2.setTextSize(14);
		numberView2.setGravity(Gravity.CENTER_VERTICAL);
		numberView2.setText(getValue2());
		numberView2.setHint(getHintText(dataRecord.getField("ph2")));
		numberView2.setSingleLine(true);
		numberView2.setBackgroundResource(R.drawable.my_bg_edittext);
		contentLayout.addView(numberView2, contentLayoutParams_0W1);

		if (!dataRecord.isEmpty("un")) {
			addUnitView(dataRecord.getField("un"));
		}

		// The two fields use separate listener methods, one for the first value and one for the
		// second.
		setTextFocusChangeListener(numberView);
		setTextFocusChangeListener2(numberView2);

		// Only the first field gets the selection click; the second stays plain text entry.
		if (!dataRecord.isEmpty("pn")) {
			/* 增加事件 */
			setSelectClickListenerForText(numberView, false);

			addANewArrowView(contentLayout);
		}

	}

	@Override
	public void clearFocus() {
		// Both child fields are cleared before the parent's clearFocus, so neither EditText keeps
		// focus.
		numberView.clearFocus();
		numberView2.clearFocus();
		super.clearFocus();
	}

	@Override
	public boolean checkValue() {
		return true;
	}

	@Override
	public void refreshMyself() {
		numberView.setText(getValue1());
		numberView2.setText(getValue2());
	}

	@Override
	public boolean focusMyself() {
		// When focusView is neither field nothing is focused; in every case the method returns
		// false.
		if (focusView == numberView) {
			numberView.requestFocus();
		} else if (focusView == numberView2) {// 是否有焦点要到这个控件中
			numberView2.requestFocus();
		}
		return false;
	}

}
