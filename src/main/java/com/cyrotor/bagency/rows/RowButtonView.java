/*
 * Builds a row with one full-width button labelled from the record's "dn" field. A tap calls the
 * adapter's btnClick with "fd1" and the record. The row holds no editable value, so validation
 * always succeeds and refresh does nothing.
 */
package com.cyrotor.bagency.rows;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotor.bagency.R;
import com.alvafen.buildin.Record;
import com.alvafen.utils.ResourceUtils;

public class RowButtonView extends RowView {

	private TextView lableView;

	/**
	 * A width of -1 is MATCH_PARENT, so the button fills the row; the doubled side margins replace
	 * the padding that initViews zeroes. The object is static and shared by every instance.
	 */
	protected static final LinearLayout.LayoutParams btnLayoutParams = ResourceUtils.LayoutParams.newLinearLayout(-1, ResourceUtils.dpToPixel(36));
	static {
		btnLayoutParams.leftMargin = default_padding + default_padding;
		btnLayoutParams.rightMargin = default_padding + default_padding;
	}
	
	public RowButtonView(RowBaseAdapter adapter, Record dataRecord) {
		super(adapter, dataRecord);
		initViews();
	}

	protected void initViews() {
		contentLayout.removeAllViews();
		contentLayout.setBackgroundColor(bgColorForGroup);
		// Padding is zeroed so that the margins in btnLayoutParams alone set the inset.
		contentLayout.setPadding(0, 0, 0, 0); // 此处要重置下
		
		/* 1 */
		lableView = new TextView(context);
		lableView.setTextSize(16);
		lableView.setText(dataRecord.getField("dn"));
		lableView.setGravity(Gravity.CENTER);
		lableView.setBackgroundResource(R.drawable.bg_btn_default);
		lableView.setTextColor(Color.WHITE);
		contentLayout.addView(lableView, btnLayoutParams);
		lableView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				baseAdapter.btnClick(dataRecord.getField("fd1"), dataRecord);
			}
		});

	}

	@Override
	public void refreshMyself() {}

	@Override
	public boolean checkValue() {
		return true;
	}

	@Override
	public boolean focusMyself() {
		return false;
	}

}
