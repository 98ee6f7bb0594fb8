/*
 * Base row for ItemBaseAdapter lists: a LinearLayout that keeps the adapter, its context and the
 * record it shows, with the row background applied. Subclasses add their child views and call
 * setOnClick to route clicks to the adapter's onItemClick with this row's record. refreshMyself is
 * an empty hook that refreshViews calls on each row.
 */
package com.cyrotor.bagency.items;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.cyrotor.bagency.R;
import com.alvafen.buildin.Record;
import com.alvafen.utils.ResourceUtils;

public class ItemView extends LinearLayout {
	protected Context context;
	protected ItemBaseAdapter baseAdapter;
	protected Record dataRecord;
	
	protected final static int defaultBg = R.drawable.my_bg_row_item;
	/**
	 * Row height read once in the static block; subclass static blocks run after it, so they can
	 * use it.
	 */
	protected static int minHeight;
	
	static {
		minHeight = ResourceUtils.Dimen.itemHeight;
	}
	
	public ItemView(ItemBaseAdapter baseAdapter, Record dataRecord) {
		super(baseAdapter.context);
		context = baseAdapter.context;
		
		this.baseAdapter = baseAdapter;
		this.dataRecord = dataRecord;
		setBackgroundResource(defaultBg);
	}
	
	public Record getDataRecord() {
		return dataRecord;
	}
	
	protected void setOnClick(View view) {
		// The listener ignores which view was clicked and always reports this row's record.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				baseAdapter.onItemClick(dataRecord);
			}
		});
	}
	
	public void refreshMyself() {
		
	}
	
}
