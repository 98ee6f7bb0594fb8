/*
 * Edits one number, decimals allowed, in an EditText filled from getValue1() with a hint from
 * "ph1". An optional unit view follows, and when "pn" is set, a selector and an arrow are added.
 * refreshMyself rewrites the text, and clearFocus clears the EditText before the base class.
 */
package com.cyrotor.bagency.rows.copy;

import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;

import com.cyrotor.bagency.R;
import com.alvafen.buildin.Record;

public class RowNumberView extends RowView{
	private EditText numberView;

	public RowNumberView(RowBaseAdapter baseAdapter, Record data) {
		super(baseAdapter, data);
		initViews();
	}

	protected void initViews() {
		numberView = new EditText(context);
		// The decimal flag lets the field accept a fractional part, unlike the range row's
		// digit-only fields.
		numberView.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);//... 可以"数字 小数"填充
		numberView.setTextSize(12);
		numberView.setGravity(Gravity.CENTER_VERTICAL);
		numberView.setText(getValue1());
		numberView.setHint(getHintText(dataRecord.getField("ph1")));
		numberView.setSingleLine(true);
		numberView.setBackgroundResource(R.drawable.my_bg_edittext);
		contentLayout.addView(numberView, contentLayoutParams_WW1);

		if (!dataRecord.isEmpty("un")) {//单位不为空才单位
			addUnitView(dataRecord.getField("un"));
		}
		
		setTextFocusChangeListener(numberView);

		if (!dataRecord.isEmpty("pn")) {
			setSelectClickListenerForText(numberView, false);//设置选择器
			addANewArrowView(contentLayout);
		}
	}
	
	@Override
	public void clearFocus()
	{
		numberView.clearFocus();
		super.clearFocus();
	}
	
	@Override
	public void refreshMyself()
	{
		numberView.setText(getValue1());
	}

	@Override
	public boolean focusMyself() {
		// Always requests focus on the single field, yet reports false.
		this.numberView.requestFocus();
		return false;
	}

	@Override
	public boolean checkValue() {
		return true;
	}
}
