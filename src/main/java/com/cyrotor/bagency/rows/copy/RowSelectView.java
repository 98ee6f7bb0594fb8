/*
 * Shows the record's display value from getValue2 in a label with a selection hint from "ph1", and
 * hands getValue1 to setShowField. Selection is wired through setSelectClickListener with false,
 * and refreshMyself resets only the label text.
 */
package com.cyrotor.bagency.rows.copy;

import android.widget.TextView;

import com.cyrotor.bagency.R;
import com.alvafen.buildin.Record;

public class RowSelectView extends RowView {


	private TextView lableView;

	public RowSelectView(RowBaseAdapter parent, Record prpRecord) {
		super(parent, prpRecord);
		initViews();
	}

	protected void initViews() {


		lableView = new TextView(context);
		lableView.setTextSize(defaultTextSize_12);
		lableView.setText(getValue2());
		String hint = getHintSelect(dataRecord.getField("ph1"));
		lableView.setHint(hint);

		lableView.setBackgroundResource(R.drawable.bg_model_item_pref_more);

		contentLayout.addView(lableView, contentLayoutParams_MW);

		// setShowField runs once, at build time; refreshing does not call it again.
		baseAdapter.setShowField(dataRecord, getValue1());

		setSelectClickListener(lableView,false);
	}


	@Override
	public void refreshMyself() {
		lableView.setText(getValue2());
	}

	@Override
	public boolean focusMyself() {
		return false;
	}

	@Override
	public boolean checkValue() {
		// do nothing
		return true;
	}

}
