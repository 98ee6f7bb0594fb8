/*
 * Shows two read-only title and value pairs in one row. The inherited titleView holds getField1()
 * and lableView holds getValue1(); titleView2 holds getField2() and lableView2 holds getValue2().
 * refreshMyself updates only the two values, so the titles keep their first text.
 */
package com.cyrotor.bagency.rows.copy;

import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.alvafen.buildin.Record;

public class RowLableTwoView extends RowView {
	private TextView lableView;
	private TextView titleView2;
	private TextView lableView2;

	public RowLableTwoView(RowBaseAdapter baseAdapter, Record data) {
		super(baseAdapter, data);
		initViews();
	}

	protected void initViews() {
		lableView = new TextView(context);
		lableView.setTextSize(12);
		lableView.setSingleLine(true);
		// Long values stay on one line and are cut with an ellipsis at the end.
		lableView.setEllipsize(TextUtils.TruncateAt.END);
		contentLayout.addView(lableView, contentLayoutParams_0W1);
		
		titleView2 = new TextView(context);
		titleView2.setTextSize(12);
		titleView2.setGravity(Gravity.RIGHT);
		// The color index is 1 when "mf" is yes and 0 otherwise, so titleColors needs at least two
		// entries.
		titleView2.setTextColor(titleColors[dataRecord.isYes("mf")?1:0]);
		contentLayout.addView(titleView2, titleLayoutParams);
		
		lableView2 = new TextView(context);
		lableView2.setTextSize(12);
		lableView2.setSingleLine(true);
		lableView2.setEllipsize(TextUtils.TruncateAt.END);
		contentLayout.addView(lableView2, contentLayoutParams_0W1);

		titleView.setText(getField1());
		lableView.setText(getValue1());
		titleView2.setText(getField2());
		lableView2.setText(getValue2());
	}

	@Override
	public void refreshMyself() {
		lableView.setText(getValue1());
		lableView2.setText(getValue2());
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
