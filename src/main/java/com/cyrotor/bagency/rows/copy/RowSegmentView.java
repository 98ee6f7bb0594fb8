/*
 * Shows a horizontally scrolling segmented control whose segments come from the record's
 * comma-separated "v2" field, with the segment equal to "v1" checked. Picking another segment
 * writes its text into "v1", passes it to setShowField and calls refreshForce, unless
 * interceptSegmentOnClick returns true. refreshMyself rebuilds the whole control from the record.
 */
package com.cyrotor.bagency.rows.copy;

import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.alvafen.buildin.Record;
import com.alvafen.utils.ResourceUtils;
import com.alvafen.views.SegmentedRadioButton;
import com.alvafen.views.SegmentedRadioGroup;

public class RowSegmentView extends RowView {

	static int minWidthForTab = ResourceUtils.dpToPixel(60);
	private SegmentedRadioGroup groupView;

	public RowSegmentView(RowBaseAdapter parent, Record prpRecord) {
		super(parent, prpRecord);
		initViews();
	}

	protected void initViews() {

		groupView = new SegmentedRadioGroup(context);
		groupView.setGravity(Gravity.CENTER_VERTICAL);
		groupView.setOrientation(LinearLayout.HORIZONTAL);

		// "A,B,C" gives three segments, and with "v1" equal to "B" checkIndex becomes 1. If no
		// segment matches, checkIndex stays -1, so nothing is checked and setShowField is not
		// called.
		final String[] texts = dataRecord.getFieldNotEmpty("v2").split(",");

		final String defaultText = dataRecord.getFieldNotEmpty("v1");
		int checkIndex = -1;
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {

				SegmentedRadioButton button = (SegmentedRadioButton) v;
				// Clicking the segment that already holds the value does nothing.
				if (button.getText().toString().equals(getValue1())) {
					return;
				}
				if (!baseAdapter.interceptSegmentOnClick(dataRecord, button.getText().toString())) {
					dataRecord.setField("v1", button.getText().toString());
					baseAdapter.setShowField(dataRecord, button.getText().toString());
					baseAdapter.refreshForce(dataRecord);
				}

			}
		};
		for (int i = 0, length = texts.length; i < length; i++) {
			SegmentedRadioButton button = new SegmentedRadioButton(context);
			button.setTextSize(defaultTextSize_12);
			button.setMinWidth(minWidthForTab);
			button.setGravity(Gravity.CENTER);
			button.setText(texts[i]);
			button.setOnClickListener(onClickListener);
			if ((defaultText.equals(texts[i]))) {
				checkIndex = i;
			}
			groupView.addView(button);
		}
		groupView.postInvalidate();
		if (checkIndex >= 0) {
			baseAdapter.setShowField(dataRecord, defaultText);
			SegmentedRadioButton button = (SegmentedRadioButton) groupView.getChildAt(checkIndex);
			button.setChecked(true);
		}
		HorizontalScrollView sv = new HorizontalScrollView(context);
		sv.addView(groupView);
		sv.setHorizontalScrollBarEnabled(false);

		contentLayout.addView(sv, contentLayoutParams_WW);
	}

	@Override
	public void refreshMyself() {
		// groupView's parent is the HorizontalScrollView added by the previous build. Removing it
		// before initViews leaves only one control in the row.
		contentLayout.removeView((View) groupView.getParent());
		initViews();
	}

	@Override
	public boolean focusMyself() {
		// do nothing
		return false;
	}

	@Override
	public boolean checkValue() {
		// do nothing
		return true;
	}

}
