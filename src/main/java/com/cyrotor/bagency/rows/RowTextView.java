/*
 * Builds a single-line editable text row bound to the record's value. initViews creates the
 * EditText, may mask it and may attach a selector, then calls refreshMyself, which copies
 * getValue1() into the field and applies the lock state. Focus requests and clears go to the
 * EditText before the base class handles them.
 */
package com.cyrotor.bagency.rows;

import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;

import com.cyrotor.bagency.R;
import com.alvafen.buildin.Record;

public class RowTextView extends RowView
{
	private EditText textView;

	public RowTextView(RowBaseAdapter baseAdapter, Record data)
	{
		super(baseAdapter, data);
		initViews();
	}

	protected void initViews()
	{
		textView = new EditText(context);
		textView.setTextSize(14);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setHint(getHintText(dataRecord.getField("ph1")));
		
		textView.setSingleLine(true);
		textView.setBackgroundResource(R.drawable.my_bg_edittext);
		
		// Only the exact string "1" switches the field to masked password input; any other value,
		// including null, keeps plain text.
		String field1 = dataRecord.getField("pwd");
		if("1".equals(field1)){
			textView.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		contentLayout.addView(textView, contentLayoutParams_0W1);

		setTextFocusChangeListener(textView);

		if (!dataRecord.isEmpty("pn"))
		{
			setSelectClickListenerForText(textView, false);//设置选择器
			addANewArrowView(contentLayout);
		}
		// Fills the text and applies isLocked() through the same path that later refreshes use.
		refreshMyself();
	}
	
	public EditText getEditText()
	{
		return textView;
	}
	
	@Override
	public void clearFocus()
	{
		textView.clearFocus();
		super.clearFocus();
	}
	
	@Override
	public void refreshMyself()
	{
		textView.setText(getValue1());
		lockViews(isLocked());
	}

	@Override
	public void lockViews(boolean lock)
	{
		lockEditText(textView, lock);
	}

	@Override
	public boolean checkValue()
	{
		return true;
	}

	@Override
	public boolean focusMyself()
	{
		textView.requestFocus();
		return false;
	}
}
