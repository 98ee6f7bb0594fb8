/*
 * Renders a record as a full-width button row labelled from "dn"; a tap passes the record to the
 * adapter's btnClick. initViews discards the base row content and padding so that only the button
 * fills the row.
 */
package com.cyrotor.bagency.rows.copy;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotor.bagency.R;
import com.alvafen.buildin.Record;
import com.alvafen.utils.ResourceUtils;

public class RowButtonView extends RowView {
	
	/**
	 * One static LayoutParams is shared by every button row, so changing it changes all of them.
	 * Width matches the parent, height is 36dp, and the static block adds twice default_padding on
	 * each side.
	 */
	protected static final LinearLayout.LayoutParams btnLayoutParams = ResourceUtils.LayoutParams.newLinearLayout(LinearLayout.LayoutParams.MATCH_PARENT,
			ResourceUtils.dpToPixel(36));
	static {
		btnLayoutParams.leftMargin = default_padding + default_padding;
		btnLayoutParams.rightMargin = default_padding + default_padding;
	}
	
	private TextView lableView;

	public RowButtonView(RowBaseAdapter baseAdapter, Record data) {
		super(baseAdapter, data);
		initViews();
	}

	protected void initViews()
	{
		contentLayout.removeAllViews();
		contentLayout.setBackgroundColor(bgColorForGroup);
		
		contentLayout.setPadding(0, 0, 0, 0);

		lableView = new TextView(context);
		lableView.setTextSize(16);
		lableView.setText(dataRecord.getField("dn"));
		lableView.setGravity(Gravity.CENTER);
		lableView.setBackgroundResource(R.drawable.bg_btn_default);
		// A color int of -1 is opaque white.
		lableView.setTextColor(-1);
		contentLayout.addView(lableView, btnLayoutParams);

		lableView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View paramView)
			{
				baseAdapter.btnClick(dataRecord);
			}
		});
	}

	@Override
	public void refreshMyself()
	{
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
