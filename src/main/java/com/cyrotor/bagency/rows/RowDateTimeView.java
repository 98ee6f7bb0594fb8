/*
 * Shows one date-time picker field whose text joins the record's "v1" and "v2" fields with a
 * space. setDateTimeListener attaches the picker, and refreshMyself rebuilds the same text.
 */
package com.cyrotor.bagency.rows;

import android.view.Gravity;
import android.widget.TextView;

import com.cyrotor.bagency.R;
import com.alvafen.buildin.Record;

public class RowDateTimeView extends RowView {

	private TextView dateView;

	public RowDateTimeView(RowBaseAdapter adapter, Record dataRecord) {
		super(adapter, dataRecord);
		initViews();
	}
	
	protected void initViews() {
		/* 1 */
		dateView = new TextView(context);
		dateView.setTextSize(14);
		dateView.setGravity(Gravity.CENTER_VERTICAL);
		dateView.setHint(getHintSelectDateTime(dataRecord.getField("ph1")));
		/* v1、v2都为空时显示为空文本 */
		dateView.setText((dataRecord.getFieldNotEmpty("v1") + " " + dataRecord.getFieldNotEmpty("v2")).trim());
		dateView.setBackgroundResource(R.drawable.my_bg_edittext);
		contentLayout.addView(dateView, contentLayoutParams_WW);
		/* change listener */
		setDateTimeListener(dateView);
		
	}

	@Override
	public boolean checkValue() {
		return true;
	}

	@Override
	public void refreshMyself() {
		// This must stay the same expression as the one in initViews, or a refresh would show
		// different text from the first build.
		dateView.setText((dataRecord.getFieldNotEmpty("v1") + " " + dataRecord.getFieldNotEmpty("v2")).trim());
	}

	@Override
	public boolean focusMyself() {
		return false;
	}

}
