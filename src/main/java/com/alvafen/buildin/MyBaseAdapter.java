/*
 * Backs an Android list view with a generic in-memory list and hands all row view creation and
 * binding to a caller-supplied ItemViewManager. getView asks the manager to build a view only when
 * no recycled view is passed in, then always has it bind the row's item. The add, remove, refresh
 * and removeAll methods change the list and then call notifyDataSetChanged so the attached view
 * redraws.
 */
package com.alvafen.buildin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyBaseAdapter<T> extends BaseAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	/**
	 * Never null after construction or refresh, because a null argument is replaced by an empty
	 * ArrayList, so getCount and the add methods need no null check.
	 */
	protected List<T> list;
	protected ItemViewManager<T> itemViewManager;


	public MyBaseAdapter(Context context, List<T> list,
						 ItemViewManager<T> itemViewManager) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		if(list == null) this.list = new ArrayList<T>();
		else this.list = list;
		this.itemViewManager = itemViewManager;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// 初始化convertView
		if (view == null){
			// Only a fresh row is inflated here; a recycled convertView goes straight to
			// refreshItemView, so anything set only in getItemView stays stale on recycled rows.
			view = itemViewManager.getItemView(context, position, inflater, list.get(position));
		}

		// The view that refreshItemView returns is what the list shows, whether or not it is the
		// one passed in.
		return itemViewManager.refreshItemView(context, position, view, list.get(position));
	}

	public void add(T... models) {
		if (models != null) {
			Object obj = list;
			// Locks on the list object itself, so it only excludes other code that synchronizes on
			// the same list instance.
			synchronized (obj) {
				int len = models.length;
				for (int i = 0; i < len; i++) {
					list.add(models[i]);
				}
			}
			notifyDataSetChanged();
		}
	}

	public void add(int index, T... models) {
		if (models != null) {
			Object obj = list;
			synchronized (obj) {
				// Clamps the index into 0..size: for a list of size 3, index 7 becomes 3 (append)
				// and -2 becomes 0 (prepend).
				if (index >= list.size()) {
					index = list.size();
				} else if (index < 0) {
					index = 0;
				}
				int len = models.length;
				// Inserting from the last model backwards at one fixed index keeps the given
				// order: adding A,B at index 1 of [X,Y] inserts B, then A, giving [X,A,B,Y].
				for (int i = len - 1; i >= 0; i--) {
					list.add(index, models[i]);
				}
			}
			notifyDataSetChanged();
		}
	}

	public void refresh(List<T> list) {
		// Stores the caller's list itself, without copying it, as the new backing list.
		this.list = list;
		if (this.list == null) {
			this.list = new ArrayList<T>();
		}
		notifyDataSetChanged();
	}

	public void remove(T model) {
		// Removes the first element equal to model; if none matches, nothing changes but the view
		// is still notified.
		list.remove(model);
		notifyDataSetChanged();
	}
	
	public void removeAll() {
		list.clear();
		notifyDataSetChanged();
	}

	public void add(List<T> list) {
		if (list != null) {
			// Appends in order without the locking used by the varargs add methods; a null list is
			// ignored and no notify happens.
			for (int i = 0, len = list.size(); i < len; i++) {
				this.list.add(list.get(i));
			}
			notifyDataSetChanged();
		}
	}

	public T getData(int position) {
		return list.get(position);
	}

	public List<T> getList() {
		return list;
	}
	
	/**
	 * getItemView builds a row once per new view, and refreshItemView binds the item at that
	 * position on every getView call.
	 */
	public interface ItemViewManager<T> {
		public View getItemView(Context context, int position, LayoutInflater inflater, T data);
		public View refreshItemView(Context context, int position, View itemView, T data);
	}

}
