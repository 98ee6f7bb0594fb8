/*
 * Builds a group header: a thin coloured bar, a single-line title from "dn" in the group colour
 * and, when getField1 is not empty, an arrow image. With the arrow present the whole row becomes
 * clickable and reports toGroupClick to the adapter. The header holds no value, so checks pass and
 * refresh does nothing.
 */
package com.cyrotor.bagency.rows;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.Colors;
import com.alvafen.buildin.Record;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.ResourceUtils;

/**
 * 组视图（整行可点击）
 * 
 */
public class RowGroupMoreView extends RowView {

	private TextView titleView;
	private ImageView imageView;
	private View spView;

	/**
	 * The bar's width and height come from dimension resources; the object is static and shared by
	 * all instances.
	 */
	private static LinearLayout.LayoutParams spLayoutParams = ResourceUtils.LayoutParams.newLinearLayout(ResourceUtils.getDimension(R.dimen.dp_4),
			ResourceUtils.getDimension(R.dimen.dp_20));

	public RowGroupMoreView(RowBaseAdapter adapter, Record dataRecord) {
		super(adapter, dataRecord, true);
		initViews();
	}

	private void initViews() {
		// Drops the parent's default children so the row holds only the bar, the title and, when
		// present, the arrow.
		contentLayout.removeAllViews();

		/* 组前面的间隔 */
		spView = new View(context);
		spView.setBackgroundColor(Colors.bgTitle);
		contentLayout.addView(spView, spLayoutParams);

		/* 加上标题部分 */
		titleView = new TextView(context);
		titleView.setText(dataRecord.getField("dn"));
		titleView.setTextSize(16);
		titleView.setTextColor(groupColor);
		titleView.setSingleLine(true);
		titleView.setPadding(default_padding, default_padding, default_padding, default_padding);
		contentLayout.addView(titleView, contentLayoutParams_0W1);

		// Only left padding is set, so the arrow reaches the row's right edge.
		contentLayout.setPadding(default_padding_horizontal, 0, 0, 0);

		// Without getField1 no image and no click listener are added, so tapping the row does
		// nothing.
		if (!MyUtils.isEmpty(getField1()))
			setImageType(R.drawable.arrow_to);
	}

	private void setImageType(int resid) {
		/* 标志部分 */
		imageView = new ImageView(context);
		imageView.setImageResource(resid);
		imageView.setPadding(default_padding, default_padding, default_padding, default_padding);
		contentLayout.addView(imageView, contentLayoutParams_WM);

		/* 绑定点击事件 */
		setOnClickListener(new View.OnClickListener() {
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
