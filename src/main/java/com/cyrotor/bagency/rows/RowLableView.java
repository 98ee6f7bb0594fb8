/*
 * Shows a read-only label, with a unit view when "un" is set. When "_ShowArrow" is not empty, a
 * tap on the text opens a selection and an arrow view is added. The show field reported to the
 * adapter is the first value.
 */
package com.cyrotor.bagency.rows;

import android.widget.TextView;

import com.alvafen.buildin.Record;
import com.alvafen.utils.MyUtils;

public class RowLableView extends RowView {

	private TextView lableView;

	public RowLableView(RowBaseAdapter adapter, Record dataRecord) {
		super(adapter, dataRecord);
		initViews();
	}

	protected void initViews() {
		lableView = new TextView(context);
		lableView.setTextSize(14);

		lableView.setText(getShowValue());
		contentLayout.addView(lableView, contentLayoutParams_0W1);

		if (!dataRecord.isEmpty("un")) {
			addUnitView(dataRecord.getField("un"));
		}

		if (!dataRecord.isEmpty("_ShowArrow")) {
			setSelectClickListenerForText(lableView, false);
			addANewArrowView(contentLayout);
		}

		// This always reports v1, even when the label is showing v2.
		baseAdapter.setShowField(dataRecord, getValue1());
	}

	/** v2不为空时显示v2，否则显示v1 */
	private String getShowValue() {
		// For example, v1 "3" with v2 "three" displays "three"; with an empty v2 it displays "3".
		return MyUtils.isEmpty(getValue2()) ? getValue1() : getValue2();
	}

	@Override
	public boolean checkValue() {
		return true;
	}

	@Override
	public void refreshMyself() {
		lableView.setText(getShowValue());
	}

	@Override
	public boolean focusMyself() {
		return false;
	}

}
