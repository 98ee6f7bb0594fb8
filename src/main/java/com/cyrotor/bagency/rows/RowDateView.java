/*
 * Shows a single date picker field whose text is the first stored value and whose hint is built
 * from "ph1". setDateListener with true attaches the picker, and refreshMyself rewrites the text
 * from the record.
 */
package com.cyrotor.bagency.rows;

import android.view.Gravity;
import android.widget.TextView;

import com.cyrotor.bagency.R;
import com.alvafen.buildin.Record;

public class RowDateView extends RowView {

	private TextView dateView;

	public RowDateView(RowBaseAdapter adapter, Record dataRecord) {
		super(adapter, dataRecord);
		initViews();
	}
	
	protected void initViews() {
		/* 1 */
		dateView = new TextView(context);
		dateView.setTextSize(14);
		dateView.setHint(getHintSelectDate(dataRecord.getField("ph1")));
		dateView.setText(getValue1());
		dateView.setGravity(Gravity.CENTER_VERTICAL);
		dateView.setBackgroundResource(R.drawable.my_bg_edittext);
		contentLayout.addView(dateView, contentLayoutParams_WW);
		
		/* change listener */
		setDateListener(dateView, true);
	}

	@Override
	public boolean checkValue() {
		return true;
	}

	@Override
	public void refreshMyself() {
		// This reads the value again from the record and does not keep a copy in the row.
		dateView.setText(getValue1());
	}

	@Override
	public boolean focusMyself() {
		return false;
	}

}
