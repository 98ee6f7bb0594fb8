/*
 * Draws a group header row: a narrow colored bar, then the title from "dn" in groupColor. When
 * getField1() is not empty, it appends an arrow image and makes the whole row clickable, passing
 * the record to the adapter's toGroupClick. The header is built once, and refreshMyself leaves it
 * unchanged.
 */
package com.cyrotor.bagency.rows.copy;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.Colors;
import com.alvafen.buildin.Record;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.ResourceUtils;

public class RowGroupMoreView extends RowView
{
	/**
	 * Static, so every instance shares these bar size params, which come from the dp_4 and dp_20
	 * dimension resources.
	 */
	private static LinearLayout.LayoutParams spLayoutParams = ResourceUtils.LayoutParams.newLinearLayout(
			ResourceUtils.getDimension(R.dimen.dp_4), ResourceUtils.getDimension(R.dimen.dp_20));

	private TextView titleView;
	private ImageView imageView;
	private View spView;

	public RowGroupMoreView(RowBaseAdapter baseAdapter, Record data)
	{
		super(baseAdapter, data, true);
		initViews();
	}

	private void initViews()
	{
		// Clears what the base constructor placed in contentLayout, so only the bar, the title and
		// the optional arrow remain.
		contentLayout.removeAllViews();
		
		spView = new View(context);
		spView.setBackgroundColor(Colors.bgTitle);
		
		contentLayout.addView(spView, spLayoutParams);
		
		titleView = new TextView(context);
		titleView.setText(dataRecord.getField("dn"));
		titleView.setTextSize(16);
		titleView.setTextColor(groupColor);
		titleView.setSingleLine(true);
		titleView.setPadding(default_padding, default_padding,
				default_padding, default_padding);
		contentLayout.addView(titleView, contentLayoutParams_WW1);
		contentLayout.setPadding(default_padding_horizontal, 0, 0, 0);

		if (!MyUtils.isEmpty(getField1()))
		{
			setImageType(R.drawable.arrow_to);
		}
	}

	private void setImageType(int image)
	{
		imageView = new ImageView(context);
		imageView.setImageResource(image);
		imageView.setPadding(default_padding_horizontal, default_padding_horizontal, default_padding_horizontal,default_padding_horizontal);
		contentLayout.addView(imageView, contentLayoutParams_WM);
		// The listener goes on the row itself, so a tap anywhere on the row reaches toGroupClick,
		// not only a tap on the arrow.
		setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				baseAdapter.toGroupClick(dataRecord);
			}
		});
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

	@Override
	public void refreshMyself()
	{
	}
}
