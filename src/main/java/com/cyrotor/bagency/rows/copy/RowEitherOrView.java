/*
 * Renders a record's value as a row of segmented tabs inside a horizontal scroll view, using the
 * label and value arrays chosen by the constructor's type. When a tab is tapped, the adapter is
 * asked whether to intercept; if it does not, the tab's value is stored in "v1", passed to
 * setShowField, and the row is force-refreshed. refreshMyself removes the scroll view and rebuilds
 * the tabs.
 */
package com.cyrotor.bagency.rows.copy;

import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.alvafen.buildin.Record;
import com.alvafen.utils.ResourceUtils;
import com.alvafen.views.SegmentedRadioButton;
import com.alvafen.views.SegmentedRadioGroup;

public class RowEitherOrView extends RowView
{
	public static final int type_yes_or_no = 0;
	public static final int type_sex = 1;
	public static final int type_sex_with_value = 2;
	public static final int type_seg = 3;

	private SegmentedRadioGroup groupView;

	/**
	 * Chooses the label and value arrays in initViews; any type other than the three handled
	 * constants falls back to _arr_normal and _arr_normal_value.
	 */
	private int type;
	private String[] arr;
	private String[] arrValue;

	private static final String[] _arr_sex = new String[] { "男", "女" };
	private static final String[] _arr_sex_value = new String[] { "0", "1" };
	private static final String[] _arr_normal = new String[] { "否", "是" };
	private static final String[] _arr_normal_value = new String[] { "0", "1" };

	static int minWidthForTab = ResourceUtils.dpToPixel(60);

	public RowEitherOrView(RowBaseAdapter baseAdapter, Record data, int type)
	{
		super(baseAdapter, data);
		this.type = type;
		initViews();
	}

	protected void initViews()
	{
		groupView = new SegmentedRadioGroup(context);
		groupView.setGravity(Gravity.CENTER_VERTICAL);
		groupView.setOrientation(LinearLayout.HORIZONTAL);

		if (type == type_sex_with_value)
		{
			arr = _arr_sex;
			arrValue = _arr_sex_value;
		}
		else if (type == type_sex)
		{
			arr = _arr_sex;
			arrValue = _arr_sex;
		}
		else if (type == type_seg)
		{
			// Labels and values are the same strings, split on commas, so "A,B" gives two tabs
			// whose values are "A" and "B".
			arr = dataRecord.getFieldNotEmpty("sv").split(",");
			arrValue = arr;
		}
		else
		{
			arr = _arr_normal;
			arrValue = _arr_normal_value;
		}
		String fieldValue = dataRecord.getFieldNotEmpty("v1");
		View.OnClickListener listener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SegmentedRadioButton tab = (SegmentedRadioButton) v;
				String value = tab.getText().toString();
				// Compares the tapped tab's label with the current value; when they match, the tap
				// is ignored.
				if (value.equals(getValue1()))
				{
					return;// 不必选
				}
				// The tag is the tab's index from the build loop, and the same index selects the
				// entry in arrValue.
				int index = (Integer) v.getTag();
				//回调是否拦截
				boolean intercept = baseAdapter.interceptSegmentOnClick(dataRecord, arrValue[index]);
				if (!intercept)
				{
					dataRecord.setField("v1", arrValue[index]);
					baseAdapter.setShowField(dataRecord, dataRecord.getField("v1"));
					baseAdapter.refreshForce(dataRecord);
				}
			}
		};
		
		int checkedIndex = -1;
		int i = 0;
		for (int len = arr.length; i < len; i++)
		{
			SegmentedRadioButton tab = new SegmentedRadioButton(context);
			tab.setTextSize(12);
			tab.setMinWidth(minWidthForTab);
			tab.setGravity(Gravity.CENTER);
			tab.setText(arr[i]);
			tab.setTag(i);
			tab.setOnClickListener(listener);
			// If several values match, the loop keeps the last one; for example, "A,A" with v1 "A"
			// checks index 1.
			if (fieldValue.equals(arrValue[i]))
			{
				checkedIndex = i;
			}
			groupView.addView(tab);
		}

		groupView.postInvalidate();

		// When no value matches, no tab is checked and setShowField is not called.
		if (checkedIndex >= 0)
		{
			baseAdapter.setShowField(dataRecord,fieldValue);
			((SegmentedRadioButton) groupView.getChildAt(checkedIndex)).setChecked(true);
		}

		HorizontalScrollView horizontalScrollView = new HorizontalScrollView(context);
		
		horizontalScrollView.addView(groupView);
		horizontalScrollView.setHorizontalScrollBarEnabled(false);
		contentLayout.addView(horizontalScrollView, contentLayoutParams_WW);
	}

	@Override
	public void refreshMyself()
	{
		// The parent of groupView is the scroll view. It must be removed before initViews replaces
		// groupView, or the old tabs would stay in the row.
		contentLayout.removeView((View) groupView.getParent());
		initViews();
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
