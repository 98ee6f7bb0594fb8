/*
 * Shows one date value as a text field filled from getValue1() with a hint from "ph1".
 * setDateListener(dateView, true) handles taps, refreshMyself rewrites the text from the record,
 * checkValue accepts any value and focusMyself requests no focus.
 */
package com.cyrotor.bagency.rows.copy;

import android.widget.TextView;

import com.cyrotor.bagency.R;
import com.alvafen.buildin.Record;

public class RowDateView extends RowView{
	private TextView dateView;

	public RowDateView(RowBaseAdapter the, Record data)
	{
		super(the,data);
		initViews();
	}

	protected void initViews()
	{
		dateView = new TextView(context);
		dateView.setTextSize(12);
		dateView.setHint(getHintSelectDate(dataRecord.getField("ph1")));
		dateView.setText(getValue1());
		//设置选择器
		dateView.setBackgroundResource(R.drawable.my_bg_edittext);
		contentLayout.addView(dateView, contentLayoutParams_WW);
		setDateListener(dateView, true);
	}

	@Override
	public void refreshMyself()
	{
		dateView.setText(getValue1());
	}

	@Override
	public boolean checkValue()
	{
		return true;
	}

	@Override
	public boolean focusMyself()
	{
		return false;
	}
}
