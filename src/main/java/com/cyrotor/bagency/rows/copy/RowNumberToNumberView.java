/*
 * Edits a numeric range as two digit-only EditTexts with an interval view between them, filled
 * from getValue1() and getValue2() with hints from "ph1" and "ph2", plus an optional unit view.
 * Each field gets its own focus listener. focusMyself uses the inherited focusView to give focus
 * back to whichever field held it.
 */
package com.cyrotor.bagency.rows.copy;

import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;

import com.cyrotor.bagency.R;
import com.alvafen.buildin.Record;

public class RowNumberToNumberView extends RowView
{
	private EditText numberView;
	private EditText numberView2;

	public RowNumberToNumberView(RowBaseAdapter baseAdapter, Record data)
	{
		super(baseAdapter, data);
		initViews();
	}

	protected void initViews()
	{
		numberView = new EditText(context);
		// TYPE_CLASS_NUMBER without the decimal flag accepts digits only, unlike the single-number
		// row.
		numberView.setInputType(InputType.TYPE_CLASS_NUMBER);//只能"数字"填充
		numberView.setTextSize(12);
		numberView.setGravity(Gravity.CENTER_VERTICAL);
		numberView.setText(getValue1());
		numberView.setHint(getHintText(dataRecord.getField("ph1")));
		numberView.setSingleLine(true);
		numberView.setBackgroundResource(R.drawable.my_bg_edittext);
		contentLayout.addView(numberView, contentLayoutParams_WW1);
		
		addIntervalView();
		
		numberView2 = new EditText(context);
		numberView2.setInputType(InputType.TYPE_CLASS_NUMBER);//只能"数字"填充
		numberView2.setTextSize(12);
		numberView2.setGravity(Gravity.CENTER_VERTICAL);
		numberView2.setText(getValue2());
		numberView2.setHint(getHintText(dataRecord.getField("ph2")));
		numberView2.setSingleLine(true);
		numberView2.setBackgroundResource(R.drawable.my_bg_edittext);
		contentLayout.addView(numberView2, contentLayoutParams_WW1);

		if(!dataRecord.isEmpty("un")){//单位不为空才单位
			addUnitView(dataRecord.getField("un"));
		}
		setTextFocusChangeListener(numberView);
		setTextFocusChangeListener2(numberView2);

		// When "pn" is set, only the first field gets the selector, and the arrow view is appended
		// after the unit view.
		if (!dataRecord.isEmpty("pn"))
		{
			setSelectClickListenerForText(numberView, false);//设置选择器
			addANewArrowView(contentLayout);
		}
	}
	
	@Override
	public void clearFocus()
	{
		numberView.clearFocus();
		numberView2.clearFocus();
		super.clearFocus();
	}
	
	@Override
	public void refreshMyself()
	{
		numberView.setText(getValue1());
		numberView2.setText(getValue2());
	}
	
	@Override
	public boolean focusMyself()
	{
		// If focusView is neither field, no focus is requested; the method returns false in every
		// case.
		if (focusView == numberView)
			numberView.requestFocus();
		else if (focusView == numberView2)
			numberView2.requestFocus();
		return false;
	}

	@Override
	public boolean checkValue()
	{
		return true;
	}
}
