/*
 * Shows a date-time range as two picker fields with an interval view between them, showing the
 * first and second stored values. Each field's hint is built from "ph1" or "ph2". The boolean
 * passed to setDateTimeListener is true for the first field and false for the second.
 * refreshMyself rereads both values into the fields.
 */
package com.cyrotor.bagency.rows;

import android.view.Gravity;
import android.widget.TextView;

import com.cyrotor.bagency.R;
import com.alvafen.buildin.Record;

public class RowDateTimeToDateTimeView extends RowView {

	private TextView dateView;
	private TextView dateView2;

	public RowDateTimeToDateTimeView(RowBaseAdapter adapter, Record dataRecord) {
		super(adapter, dataRecord);
		initViews();
	}
	
	protected void initViews() {
		/* 1 */
		dateView = new TextView(context);
		dateView.setTextSize(14);
		dateView.setGravity(Gravity.CENTER_VERTICAL);
		dateView.setHint(getHintSelectDateTime(dataRecord.getField("ph1")));
		dateView.setText(getValue1());
		dateView.setBackgroundResource(R.drawable.my_bg_edittext);
		contentLayout.addView(dateView, contentLayoutParams_0W1);
		/* change listener */
		setDateTimeListener(dateView, true);
		
		addIntervalView();
		
		/* 2 */
		dateView2 = new TextView(context);
		dateView2.setGravity(Gravity.CENTER_VERTICAL);
		dateView2.setTextSize(14);
		dateView2.setHint(getHintSelectDateTime(dataRecord.getField("ph2")));
		dateView2.setText(getValue2());
		dateView2.setBackgroundResource(R.drawable.my_bg_edittext);
		// Both fields use the same layout params, so they are laid out alike within the row.
		contentLayout.addView(dateView2, contentLayoutParams_0W1);
		/* change listener */
		setDateTimeListener(dateView2, false);
		
	}

	@Override
	public boolean checkValue() {
		return true;
	}

	@Override
	public void refreshMyself() {
		// This relies on initViews having created both fields, which the constructor does before
		// any refresh can happen.
		dateView.setText(getValue1());
		dateView2.setText(getValue2());
	}

	@Override
	public boolean focusMyself() {
		return false;
	}

}
