/*
 * Draws a group header row that shows the "dn" title in groupColor on bgColorForGroup. When
 * getField1() is not empty, an image is appended, and only taps on that image pass the record to
 * the adapter's toGroupClick. The content is built once in the constructor, and refreshMyself does
 * nothing.
 */
package com.cyrotor.bagency.rows.copy;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotor.bagency.R;
import com.alvafen.buildin.Record;
import com.alvafen.utils.MyUtils;

public class RowGroupView extends RowView
{
	private TextView titleView;
	private ImageView imageView;

	public RowGroupView(RowBaseAdapter baseAdapter, Record data)
	{
		super(baseAdapter, data, true);
		initViews();
	}

	private void initViews()
	{
		// Removes the base row's default content so that the header replaces it.
		contentLayout.removeAllViews();
		titleView = new TextView(context);
		titleView.setText(dataRecord.getField("dn"));
		titleView.setTextSize(16);
		titleView.setTextColor(groupColor);
		titleView.setSingleLine(true);
		titleView.setPadding(default_padding, default_padding,
				default_padding, default_padding);
		contentLayout.addView(titleView, contentLayoutParams_WW1);
		contentLayout.setBackgroundColor(bgColorForGroup);
		// Sets left padding only; the title's own padding supplies the rest of the spacing.
		contentLayout.setPadding(default_padding_horizontal, 0, 0, 0);

		if (!MyUtils.isEmpty(getField1()))
		{
			setImageType(R.drawable.btn_add_for_model);
		}
	}

	private void setImageType(int image)
	{
		imageView = new ImageView(context);
		imageView.setImageResource(image);
		imageView.setPadding(default_padding_horizontal, default_padding_horizontal, default_padding_horizontal,default_padding_horizontal);
		contentLayout.addView(imageView, contentLayoutParams_WM);
		imageView.setOnClickListener(new View.OnClickListener()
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
