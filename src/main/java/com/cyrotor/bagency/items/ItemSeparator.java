/*
 * Thin separator row: an ItemView holding one View of the line height in the line colour, with an
 * optional horizontal inset and no click handling.
 */
package com.cyrotor.bagency.items;

import android.view.View;

import com.cyrotor.bagency.buildin.Colors;
import com.alvafen.buildin.Record;
import com.alvafen.utils.ResourceUtils;

public class ItemSeparator extends ItemView {

	private View contentView;

	public ItemSeparator(ItemBaseAdapter adapter, Record dataRecord) {
		super(adapter, dataRecord);
		contentView = new View(context);
		contentView.setMinimumHeight(ResourceUtils.Dimen.line);
		contentView.setBackgroundColor(Colors.line);
		
		addView(contentView);
	}
	
	/**
	 * Chainable inset setter; top and bottom padding are always zero so the line height stays
	 * unchanged.
	 */
	public ItemSeparator setPadding(int left, int right) {
		super.setPadding(left, 0, right, 0);
		return this;
	}
	
}
