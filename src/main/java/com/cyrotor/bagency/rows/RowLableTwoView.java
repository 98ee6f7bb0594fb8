/*
 * Shows two read-only values on one row: the first value beside the inherited title, then a second
 * title, then the second value. The second title's colour depends on the record's "mf" flag. The
 * two value labels are single-line and end with an ellipsis. refreshMyself updates only the two
 * values; both titles keep the text set at build time.
 */
package com.cyrotor.bagency.rows;

import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.alvafen.buildin.Record;

public class RowLableTwoView extends RowView {

	private TextView lableView;
	private TextView titleView2;
	private TextView lableView2;

	public RowLableTwoView(RowBaseAdapter adapter, Record dataRecord) {
		super(adapter, dataRecord);
		initViews();
	}

	protected void initViews() {
		/* 1 */
		lableView = new TextView(context);
		lableView.setTextSize(14);
		lableView.setSingleLine(true);
		lableView.setEllipsize(TextUtils.TruncateAt.END);
		contentLayout.addView(lableView, contentLayoutParams_0W1);

		/* 中间 */
		titleView2 = new TextView(context);
		titleView2.setTextSize(14);
		titleView2.setGravity(Gravity.RIGHT);
		// titleColors[1] is used when "mf" is yes, otherwise titleColors[0].
		titleView2.setTextColor(titleColors[dataRecord.isYes("mf") ? 1 : 0]); // 获取颜色
		contentLayout.addView(titleView2, titleLayoutParams);

		/* 2 */
		lableView2 = new TextView(context);
		lableView2.setTextSize(14);
		lableView2.setSingleLine(true);
		lableView2.setEllipsize(TextUtils.TruncateAt.END);
		contentLayout.addView(lableView2, contentLayoutParams_0W1);

		// titleView is inherited, not created here; all four texts are set after the views are
		// added.
		titleView.setText(getField1());
		lableView.setText(getValue1());
		titleView2.setText(getField2());
		lableView2.setText(getValue2());
	}

	@Override
	public boolean checkValue() {
		return true;
	}

	@Override
	public void refreshMyself() {
		// The titles are not refreshed, so a change to field1 or field2 shows only after a
		// rebuild.
		lableView.setText(getValue1());
		lableView2.setText(getValue2());
	}

	@Override
	public boolean focusMyself() {
		return false;
	}

}
