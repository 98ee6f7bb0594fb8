/*
 * Group separator row: an ItemView holding one View of lineSep height in the lineSep colour; it
 * sets no click listener, so it never calls onItemClick.
 */
package com.cyrotor.bagency.items;

import android.view.View;

import com.cyrotor.bagency.buildin.Colors;
import com.alvafen.buildin.Record;
import com.alvafen.utils.ResourceUtils;

public class ItemSeparatorGroup extends ItemView {

	private View contentView;

	public ItemSeparatorGroup(ItemBaseAdapter adapter, Record dataRecord) {
		super(adapter, dataRecord);
		contentView = new View(context);
		contentView.setMinimumHeight(ResourceUtils.Dimen.lineSep);
		contentView.setBackgroundColor(Colors.lineSep);
		
		addView(contentView);
	}
	
}
