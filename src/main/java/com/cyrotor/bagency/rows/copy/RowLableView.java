/*
 * Shows a read-only value, and adds a unit view when "un" is not empty.
 */
package com.cyrotor.bagency.rows.copy;

import android.widget.TextView;

import com.alvafen.buildin.Record;
import com.alvafen.utils.MyUtils;

public class RowLableView extends RowView
{
	private TextView lableView;

	public RowLableView(RowBaseAdapter baseAdapter, Record data)
	{
		super(baseAdapter, data);
		initViews();
	}

	protected void initViews()
	{
		lableView = new TextView(context);
		lableView.setTextSize(12);
		lableView.setText(getShowValue());
		contentLayout.addView(lableView, contentLayoutParams_0W1);
		if(!dataRecord.isEmpty("un")){//单位不为空才单位
			addUnitView(dataRecord.getField("un"));
		}
	}

	/**
	 * Prefers getValue2() and falls back to getValue1() only when getValue2() is empty; for
	 * example, v1 "x" with v2 "y" shows "y", while v1 "x" with an empty v2 shows "x".
	 */
	private String getShowValue()
	{
		if(MyUtils.isEmpty(getValue2())){
			return getValue1();
		}else{
			return getValue2();
		}
	}
	
	@Override
	public void refreshMyself()
	{
		lableView.setText(getShowValue());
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
