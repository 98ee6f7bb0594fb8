/*
 * Base list adapter that builds one ItemView per record and keeps it, ignoring Android's
 * convertView recycling. Subclasses supply getItemView to create the view for a record; rows
 * report clicks back through onItemClick, and refreshViews asks each cached row to update itself
 * from its record.
 */
package com.cyrotor.bagency.items;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.MainFragment;
import com.alvafen.buildin.Record;
import com.alvafen.utils.MyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class ItemBaseAdapter extends BaseAdapter {
	protected Context context;
	/**
	 * Cache of views keyed by record; HashMap lookup uses Record's equals and hashCode, so equal
	 * records share one view.
	 */
	private HashMap<Record, ItemView> viewMap;
	protected List<Record> list;
	
	protected MainFragment fragment;
	
	public ItemBaseAdapter(MainFragment fragment, List<Record> dataList) {
		super();
		this.fragment = fragment;
		this.context = fragment.context;
		this.list = dataList;
		
		viewMap = new HashMap<Record, ItemView>();
		
		// A null list is replaced by an empty one so getCount and the loops never meet null; a
		// non-null list is used directly, so later changes to it show up here.
		if (list == null) list = new ArrayList<>();
		
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the record.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		Record record = list.get(position);
		ItemView itemView = viewMap.get(record);
		if (itemView == null) {
			itemView = getItemView(position, record);
			viewMap.put(record, itemView);
		}
		return itemView;
	}

	public abstract ItemView getItemView(int position, Record record);
	
	protected void onItemClick(Record record) {
	}
	
	public ItemView getItemViewByRecord(Record record) {
		return viewMap.get(record);
	}
	
	/**
	 * Linear search on the "Key" field that returns the first match, or null for an empty key or
	 * when nothing matches.
	 */
	public Record getDataRecordByKey(String key) {
		if(!MyUtils.isEmpty(key)) {
			List<Record> list = this.list;
			for(int i = 0, count = list.size(); i < count; i++) {
				if (key.equals(list.get(i).getField("Key"))) {
					return list.get(i);
				}
			}
		}
		return null;
	}
	
	/**
	 * Requires that getView has already built a view for every record in the list, since the cache
	 * lookup below is used without a null check.
	 */
	public void refreshViews() {
		List<Record> list = this.list;
		for(int i = 0, count = list.size(); i < count; i++) {
			ItemView itemView = getItemViewByRecord(list.get(i));
			if(!itemView.isShown()) {
				itemView.setVisibility(View.VISIBLE);
			}
			itemView.refreshMyself();
		}
	}
	
	public int getImageResourse(Record record) {
		return R.drawable.ic_launcher;
	}
}
