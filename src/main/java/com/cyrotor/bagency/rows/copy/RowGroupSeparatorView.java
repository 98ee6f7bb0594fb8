/*
 * Turns a record into an empty spacer row whose height is the top padding of contentLayout, read
 * in dp from getValue1().
 */
package com.cyrotor.bagency.rows.copy;

import com.alvafen.buildin.Record;
import com.alvafen.utils.NumberUtils;
import com.alvafen.utils.ResourceUtils;

public class RowGroupSeparatorView extends RowView
{
	

	public RowGroupSeparatorView(RowBaseAdapter baseAdapter, Record data)
	{
		super(baseAdapter, data, true);
		initViews();
	}

	private void initViews()
	{
		contentLayout.removeAllViews();//需要的
		
		int dp = NumberUtils.parseToInt(getValue1());
		
		int height;
		// A parsed value of 0 uses default_padding_vertical; any other value, such as 8, becomes
		// dpToPixel(8) pixels.
		if(dp == 0){
			height = default_padding_vertical;//默认高度
		}else{
			height = ResourceUtils.dpToPixel(dp);
		}
		
		contentLayout.setPadding(0, height, 0, 0);
		// Setting the minimum height to 0 lets the padding alone set the row's height.
		contentLayout.setMinimumHeight(0);
		
		contentLayout.setBackgroundColor(bgColorForGroup);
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
