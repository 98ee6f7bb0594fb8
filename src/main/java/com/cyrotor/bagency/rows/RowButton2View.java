/*
 * Builds a row of two equal-width buttons side by side, labelled from the record's "ph1" and "ph2"
 * fields. A tap on either button calls the adapter's btnClick with that button's key ("fd1" or
 * "fd2") and the whole record, so the adapter decides what the tap does. The row holds no editable
 * value, so checkValue always passes and refreshMyself does nothing.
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

public class RowButton2View extends RowView {

	private TextView lableView;
	private TextView lableView2;

	/**
	 * Width 0 with weight 1 makes the two buttons split the row evenly; this object is static and
	 * shared by every instance, so changing it changes all such rows.
	 */
	protected static final LinearLayout.LayoutParams btnLayoutParams = ResourceUtils.LayoutParams.newLinearLayout(0, ResourceUtils.dpToPixel(36));
	static {
		btnLayoutParams.weight = 1;
		btnLayoutParams.leftMargin = default_padding;
		btnLayoutParams.rightMargin = default_padding;
	}
	
	public RowButton2View(RowBaseAdapter adapter, Record dataRecord) {
		super(adapter, dataRecord);
		initViews();
	}

	protected void initViews() {
		// Drops any children the parent constructor placed in contentLayout so only the two
		// buttons remain.
		contentLayout.removeAllViews();
		contentLayout.setBackgroundColor(bgColorForGroup);
		// Only horizontal padding is kept, so the buttons sit default_padding from the row edges
		// with no vertical padding.
		contentLayout.setPadding(default_padding, 0, default_padding, 0); // 此处要重置下
		
		/* 1 */
		lableView = new TextView(context);
		lableView.setTextSize(16);
		lableView.setText(dataRecord.getField("ph1"));
		lableView.setGravity(Gravity.CENTER);
		lableView.setBackgroundResource(R.drawable.bg_btn_default);
		lableView.setTextColor(Color.WHITE);
		contentLayout.addView(lableView, btnLayoutParams);
		lableView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first button sends "fd1" as its key; the second sends "fd2".
				baseAdapter.btnClick(dataRecord.getField("fd1"), dataRecord);
			}
		});
		
		/* 2 */
		lableView2 = new TextView(context);
		lableView2.setTextSize(16);
		lableView2.setText(dataRecord.getField("ph2"));
		lableView2.setGravity(Gravity.CENTER);
		lableView2.setBackgroundResource(R.drawable.bg_btn_default);
		lableView2.setTextColor(Color.WHITE);
		contentLayout.addView(lableView2, btnLayoutParams);
		lableView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				baseAdapter.btnClick(dataRecord.getField("fd2"), dataRecord);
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
