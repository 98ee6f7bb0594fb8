/*
 * Builds a group title row with the group background colour and a single-line title from "dn".
 * When getField1 is not empty it adds an add-button image, and only that image reports
 * toGroupClick to the adapter. The row has no value: checks pass and refresh does nothing.
 */
package com.cyrotor.bagency.rows;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotor.bagency.R;
import com.alvafen.buildin.Record;
import com.alvafen.utils.MyUtils;

/**
 * 组视图
 * 
 */
public class RowGroupView extends RowView {

	private TextView titleView;
	private ImageView imageView;

	public RowGroupView(RowBaseAdapter adapter, Record dataRecord) {
		super(adapter, dataRecord, true);
		initViews();
	}

	private void initViews() {
		contentLayout.removeAllViews();

		/* 加上标题部分 */
		titleView = new TextView(context);
		titleView.setText(dataRecord.getField("dn"));
		titleView.setTextSize(16);
		titleView.setTextColor(groupColor);
		titleView.setSingleLine(true);
		titleView.setPadding(default_padding, default_padding, default_padding, default_padding);
		contentLayout.addView(titleView, contentLayoutParams_0W1);

		contentLayout.setBackgroundColor(bgColorForGroup);
		// Only left padding is set, so the image sits flush with the right edge.
		contentLayout.setPadding(default_padding_horizontal, 0, 0, 0);

		// Without getField1 the row is plain text and cannot be clicked.
		if (!MyUtils.isEmpty(getField1()))
			setImageType(R.drawable.btn_add_for_model);
	}

	private void setImageType(int resid) {
		/* 标志部分 */
		imageView = new ImageView(context);
		imageView.setImageResource(resid);
		imageView.setPadding(default_padding, default_padding, default_padding, default_padding);
		contentLayout.addView(imageView, contentLayoutParams_WM);

		/* 绑定点击事件 */
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				baseAdapter.toGroupClick(dataRecord);
			}
		});
	}

	@Override
	public boolean checkValue() {
		return true;
	}

	@Override
	public void refreshMyself() {
	}

	@Override
	public boolean focusMyself() {
		return false;
	}

}
