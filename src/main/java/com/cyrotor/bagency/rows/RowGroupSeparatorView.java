/*
 * Renders an empty spacer in the group background colour whose height comes only from top padding.
 * That padding is set from the first stored value in dp.
 */
package com.cyrotor.bagency.rows;

import com.alvafen.buildin.Record;
import com.alvafen.utils.NumberUtils;
import com.alvafen.utils.ResourceUtils;

/**
 * 组分隔符（带个颜色的空白区）
 * 
 */
public class RowGroupSeparatorView extends RowView {

	public RowGroupSeparatorView(RowBaseAdapter adapter, Record dataRecord) {
		super(adapter, dataRecord, true);
		initViews();
	}

	private void initViews() {
		contentLayout.removeAllViews();

		// A stored "12" gives dpToPixel(12); a value that parses to 0 falls back to
		// default_padding_vertical.
		int pixel = NumberUtils.parseToInt(getValue1());
		if (pixel == 0) {
			pixel = default_padding_vertical;
		} else {
			pixel = ResourceUtils.dpToPixel(pixel);
		}
		contentLayout.setPadding(0, pixel, 0, 0);
		// The minimum height is zeroed so the padding alone sets the spacer's height.
		contentLayout.setMinimumHeight(0);
		contentLayout.setBackgroundColor(bgColorForGroup);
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
