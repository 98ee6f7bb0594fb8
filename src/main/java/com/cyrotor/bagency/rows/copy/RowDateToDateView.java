/*
 * Shows a date range as two date text fields with an interval view between them, filled from
 * getValue1() and getValue2() with hints from "ph1" and "ph2". setDateListener receives true for
 * the first field and false for the second. refreshMyself rewrites both texts, and checkValue
 * accepts any value.
 */
package com.cyrotor.bagency.rows.copy;

import android.widget.TextView;

import com.cyrotor.bagency.R;
import com.alvafen.buildin.Record;

public class RowDateToDateView extends RowView
{
	private TextView dateView;
	private TextView dateView2;

	public RowDateToDateView(RowBaseAdapter the, Record data)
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
		
		// Adds the separator between the two fields; the order of the addView calls fixes their
		// left-to-right order.
		addIntervalView();
		
		dateView2 = new TextView(context);
		dateView2.setTextSize(12);
		dateView2.setHint(getHintSelectDate(dataRecord.getField("ph2")));
		dateView2.setText(getValue2());
		//设置选择器
		dateView2.setBackgroundResource(R.drawable.my_bg_edittext);
		contentLayout.addView(dateView2, contentLayoutParams_WW);
		setDateListener(dateView2, false);
	}

	@Override
	public void refreshMyself()
	{
		dateView.setText(getValue1());
		dateView2.setText(getValue2());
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
