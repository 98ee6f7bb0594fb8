/*
 * Shows a date range as two date picker fields with an interval view between them. Each field's
 * hint is built from "ph1" or "ph2", and its text comes from the first or second stored value.
 * setDateListener gets true for the first field and false for the second, so the two fields stay
 * distinct. refreshMyself rereads both values.
 */
package com.cyrotor.bagency.rows;

import android.view.Gravity;
import android.widget.TextView;

import com.cyrotor.bagency.R;
import com.alvafen.buildin.Record;

public class RowDateToDateView extends RowView {

	private TextView dateView;
	private TextView dateView2;

	public RowDateToDateView(RowBaseAdapter adapter, Record dataRecord) {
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
		
		// The interval view is added between the two fields, so the row reads as first field,
		// interval, second field.
		addIntervalView();
		
		/* 2 */
		dateView2 = new TextView(context);
		dateView2.setGravity(Gravity.CENTER_VERTICAL);
		dateView2.setHint(getHintSelectDate(dataRecord.getField("ph2")));
		dateView2.setText(getValue2());
		dateView2.setBackgroundResource(R.drawable.my_bg_edittext);
		contentLayout.addView(dateView2, contentLayoutParams_WW);
		/* change listener */
		setDateListener(dateView2, false);
		
	}

	@Override
	public boolean checkValue() {
		return true;
	}

	@Override
	public void refreshMyself() {
		// Both fields are reset from the record, so a value changed elsewhere appears after a
		// refresh.
		dateView.setText(getValue1());
		dateView2.setText(getValue2());
	}

	@Override
	public boolean focusMyself() {
		return false;
	}

}
