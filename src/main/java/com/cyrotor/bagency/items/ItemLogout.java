/*
 * Item view that shows its record's "Title" as one centred red text line and forwards clicks on
 * the whole row to the adapter's onItemClick.
 */
package com.cyrotor.bagency.items;

import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotor.bagency.buildin.Colors;
import com.alvafen.buildin.Record;
import com.alvafen.utils.ResourceUtils;

public class ItemLogout extends ItemView {

	/**
	 * Built once when the class loads; the superclass static block has already set minHeight by
	 * then.
	 */
	private static LinearLayout.LayoutParams layoutParams;

	static {
		layoutParams = ResourceUtils.LayoutParams.newLinearLayout(0, minHeight, 1);
	}

	private TextView textView;

	public ItemLogout(ItemBaseAdapter adapter, Record dataRecord) {
		super(adapter, dataRecord);

		textView = new TextView(context);
		textView.setMinimumHeight(minHeight);
		textView.setTextColor(Colors.bgRed);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(16);
		textView.setText(dataRecord.getField("Title"));
		addView(textView, layoutParams);

		setOnClick(this);
	}

}
