/*
 * Shows one date-time value as a text field that joins "v1" and "v2" with a space; for example,
 * "A" and "B" display as "A B". setDateTimeListener handles taps, and refreshMyself rebuilds the
 * same joined text.
 */
package com.cyrotor.bagency.rows.copy;

import android.widget.TextView;

import com.cyrotor.bagency.R;
import com.alvafen.buildin.Record;

public class RowDateTimeView extends RowView
{
	private TextView dateView;

	public RowDateTimeView(RowBaseAdapter the, Record data)
	{
		super(the,data);
		initViews();
	}

	protected void initViews()
	{
		dateView = new TextView(context);
		dateView.setTextSize(12);
		dateView.setHint(getHintSelectDateTime(dataRecord.getField("ph1")));
		dateView.setText(dataRecord.getFieldNotEmpty("v1") + " " + dataRecord.getFieldNotEmpty("v2"));
		//设置选择器
		dateView.setBackgroundResource(R.drawable.my_bg_edittext);
		contentLayout.addView(dateView, contentLayoutParams_WW);
		setDateTimeListener(dateView);
	}

	@Override
	public void refreshMyself()
	{
		// Reads the fields directly rather than through getValue1(), matching initViews so both
		// show the same format.
		dateView.setText(dataRecord.getFieldNotEmpty("v1") + " " + dataRecord.getFieldNotEmpty("v2"));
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
