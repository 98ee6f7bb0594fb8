/*
 * Shows a date-time range as two tappable text fields with an interval view between them. The
 * first field reads getValue1() with its hint from "ph1", and the second reads getValue2() with
 * its hint from "ph2". setDateTimeListener receives true for the first field and false for the
 * second, and refreshMyself rewrites both texts from the record.
 */
package com.cyrotor.bagency.rows.copy;

import android.widget.TextView;

import com.cyrotor.bagency.R;
import com.alvafen.buildin.Record;

public class RowDateTimeToDateTimeView extends RowView {
	private TextView dateView;
	private TextView dateView2;

	public RowDateTimeToDateTimeView(RowBaseAdapter baseAdapter, Record data) {
		super(baseAdapter, data);
		initViews();
	}

	protected void initViews() {
		dateView = new TextView(context);
		dateView.setTextSize(12);
		dateView.setHint(getHintSelectDateTime(dataRecord.getField("ph1")));
		dateView.setText(getValue1());
		// 设置选择器
		dateView.setBackgroundResource(R.drawable.my_bg_edittext);
		contentLayout.addView(dateView, contentLayoutParams_0W1);
		setDateTimeListener(dateView, true);

		addIntervalView();

		dateView2 = new TextView(context);
		dateView2.setTextSize(12);
		dateView2.setHint(getHintSelectDateTime(dataRecord.getField("ph2")));
		dateView2.setText(getValue2());
		dateView2.setBackgroundResource(R.drawable.my_bg_edittext);
		contentLayout.addView(dateView2, contentLayoutParams_0W1);
		// The false flag is the only difference from the first field's listener setup.
		setDateTimeListener(dateView2, false);
	}

	@Override
	public void refreshMyself() {
		dateView.setText(getValue1());
		dateView2.setText(getValue2());
	}

	@Override
	public boolean checkValue() {
		return true;
	}

	@Override
	public boolean focusMyself() {
		return false;
	}

}
