/*
 * Builds a drop-down menu of one to three side-by-side list columns over a tree of Record objects.
 * Subclasses supply each record's children through getItemList and its label through getShowName.
 * getContentView inflates the columns and calls refreshView, which fills column one from the root
 * record and, for deeper levels, fills columns two and three from the remembered selections. The
 * root record doubles as shared state: committed picks live under _cacheLevel, _cacheLevel_2 and
 * _cacheLevel_3, and picks made while drilling down wait under _tempLevel and _tempLevel_2 until a
 * leaf is tapped. setDataRecord must run before the content view is built, since refreshView reads
 * it without a null check.
 */
package com.cyrotor.bagency.action;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.Colors;
import com.alvafen.buildin.MyBaseAdapter;
import com.alvafen.buildin.MyBaseAdapter.ItemViewManager;
import com.alvafen.buildin.Record;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.NumberUtils;
import com.alvafen.utils.ResourceUtils;

import java.util.List;

public abstract class PullDownMenuForList extends PullMenuAdapter {
	/**
	 * Number of columns in use, kept within 1 to 3 by setLevel; the click handlers read it at tap
	 * time to decide whether a tap commits or drills down.
	 */
	private int level = 1; //默认1级菜单
	private OnItemOnClick itemOnClick;
	/**
	 * Root of the menu tree and store for the cached and temporary selection keys;
	 * getItemList(dataRecord) gives the first column.
	 */
	private Record dataRecord;
	private View addBottomView;
	/**
	 * Selection markers for the three columns; each holds the record drawn with a check mark,
	 * matched through compare().
	 */
	private MyItemViewManager itemViewManager, itemViewManager2, itemViewManager3;
	private LinearLayout layoutContent;
	private ListView listView, listView2, listView3;
	private MyBaseAdapter<Record> adapter, adapter2, adapter3;
	
	public PullDownMenuForList(Context context, FrameLayout layoutPullView) {
		super(context, layoutPullView);
		setDirection(PullMenuAdapter.Direction.Down);
	}
	/**
	 * Clamps out-of-range values instead of rejecting them, e.g. 0 becomes 1 and 5 becomes 3.
	 */
	public void setLevel(int level) {
		if(level <= 0) {
			this.level = 1;
		} else if(level > 3) {
			this.level = 3;
		} else {
			this.level = level;
		}
	}
	public void setDataRecord(Record dataRecord) {
		this.dataRecord = dataRecord;
		// The depth comes from the record's Level field and goes through setLevel, so a value such
		// as 7 still yields three columns.
		setLevel(NumberUtils.parseToInt(dataRecord.getField("Level")));
	}
	public void setItemOnClick(OnItemOnClick onItemClick) {
		this.itemOnClick = onItemClick;
	}
	protected int getMeasuredHeight() {
		// Height of showView, a field set up by the base class.
		return showView.getHeight();
	}
	protected View getContentView() {
		View view = LayoutInflater.from(context).inflate(R.layout.pullmenu_down_list, null);
		layoutContent = (LinearLayout) view.findViewById(R.id.layout_content);
		listView = (ListView) view.findViewById(R.id.listview);
		listView2 = (ListView) view.findViewById(R.id.listview2);
		listView3 = (ListView) view.findViewById(R.id.listview3);
		
		listView.setDividerHeight(0);
		listView2.setDividerHeight(0);
		listView3.setDividerHeight(0);
		// A tap on the content container itself, outside the list rows, closes the menu.
		layoutContent.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		// A bottom view only appears if addBottomView ran before this method, because it is
		// attached once here; its own layout params are used when it has them.
		if(addBottomView != null) {
			if(addBottomView.getLayoutParams() == null) {
				layoutContent.addView(addBottomView);
			} else {
				layoutContent.addView(addBottomView, addBottomView.getLayoutParams());
			}
		}
		
		// Lists are filled only after all three views are found, because refreshView touches
		// listView2 and listView3 at every level.
		refreshView();
		return view;
	}
	public void addBottomView(View view, LayoutParams layoutParams) {
		// A null layoutParams keeps whatever params the view already has, and getContentView then
		// reuses them.
		if(layoutParams != null) view.setLayoutParams(layoutParams);
		addBottomView = view;
	}
	
	private void refreshView() {
		List<Record> itemList = getItemList(dataRecord);
		// The committed first-column pick, used to mark and scroll to the previous choice; null
		// when nothing was chosen yet.
		Record record = dataRecord.getRecord("_cacheLevel");
		
		/**
		 * listView
		 */
		adapter = new MyBaseAdapter<Record>(context, itemList, itemViewManager = new MyItemViewManager(this, record));
		// Only the first column's manager gets its adapter, which enables the separator adjustment
		// in refreshItemView for that column alone.
		itemViewManager.setMyBaseAdapter(adapter);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long arg3) {
				Record sRecord = adapter.getData(position);
				// With one column every tap is final: the pick is stored under _cacheLevel and the
				// listener gets level 1.
				if(level == 1) {
					/**
					 * 点击一级
					 */
					dataRecord.setRecord("_cacheLevel", adapter.getData(position));
					
					/**
					 * 关闭dialog
					 */
					dismissSlow();
					
					if(itemOnClick != null) {
						itemOnClick.success(level, position, sRecord);
					}
				} else {
					//写入缓存
					dataRecord.setRecord("_tempLevel", sRecord);
					// Tapping the item already marked closes the menu without calling the
					// listener; records match by identity here, not through compare.
					if(sRecord == itemViewManager.selectRecord) {
						/**
						 * 相同则关闭
						 */
						dismissSlow();
						return;
					}
					itemViewManager.setSelectRecord(sRecord);
					adapter.notifyDataSetChanged();
					// The third column still shows children of the old second-column pick, so it
					// is hidden until a new second-column item is tapped.
					if(level == 3) {
						listView3.setVisibility(View.INVISIBLE);
					}
					// The tapped item's children decide the next step: none makes it a leaf that
					// is committed at once, otherwise column two is refilled with them.
					List<Record> itemList = null == sRecord ? null : getItemList(sRecord);
					/**
					 * 二级数据为空
					 * 点击一级项直接关闭
					 */
					if(MyUtils.isEmpty(itemList)) {
						listView2.setVisibility(View.INVISIBLE);
						
						dataRecord.setRecord("_cacheLevel", sRecord);
						// Deeper cache entries are cleared so a later refreshView does not mark
						// items from another branch.
						dataRecord.setRecord("_cacheLevel_2", null);
						dataRecord.setRecord("_cacheLevel_3", null);
						
						/**
						 * 关闭dialog
						 */
						dismissSlow();
						
						if(itemOnClick != null) {
							// The listener receives the configured level, e.g. 2 in a two-column
							// menu, even though the tap was in column one.
							itemOnClick.success(level, position, sRecord);
						}
						return;
					}
					
					// adapter2 exists here because a level above 1 means refreshView built it
					// further down; the menu stays open for the next pick.
					adapter2.refresh(itemList);
					if(!listView2.isShown()) listView2.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// Scrolls column one to the previously committed item, at the position
		// MyUtils.getSelectPos finds.
		int selectPos = MyUtils.getSelectPos(itemList, record);
		listView.setSelection(selectPos);
		
		/**
		 * listView2
		 */
		if(level == 2) {
			List<Record> itemList2 = null;
			// Without a committed pick the first item is preselected so column two has content; an
			// empty first column leaves column two empty.
			if(record == null && !MyUtils.isEmpty(itemList)) {
				record = itemList.get(0);
				itemViewManager.setSelectRecord(record);
			}
			// _tempLevel is seeded with the shown parent so a column-two tap without touching
			// column one still commits a matching pair.
			dataRecord.setRecord("_tempLevel", record);
			if(record != null) {
				itemList2 = getItemList(record);
			}
			Record record2 = dataRecord.getRecord("_cacheLevel_2");
			int selectPos2 = MyUtils.getSelectPos(itemList2, record2);
			adapter2 = new MyBaseAdapter<Record>(context, itemList2, itemViewManager2 = new MyItemViewManager(this, record2));
			listView2.setAdapter(adapter2);
			listView2.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> adapterView, View v, int position, long arg3) {
					Record sRecord = adapter2.getData(position);
					// In a two-column menu a column-two tap is final: the parent waiting in
					// _tempLevel and the tapped item are committed together.
					if(level == 2) {
						/**
						 * 点击二级
						 */
						dataRecord.setRecord("_cacheLevel", dataRecord.getRecord("_tempLevel"));
						dataRecord.setRecord("_cacheLevel_2", adapter2.getData(position));
						
						/**
						 * 关闭dialog
						 */
						dismissSlow();
						
						if(itemOnClick != null) {
							itemOnClick.success(level, position, sRecord);
						}
					} else {
						//写入缓存
						dataRecord.setRecord("_tempLevel_2", sRecord);
						if(sRecord == itemViewManager2.selectRecord) {
							/**
							 * 相同则关闭
							 */
							dismissSlow();
							return;
						}
						itemViewManager2.setSelectRecord(sRecord);
						adapter2.notifyDataSetChanged();
						List<Record> itemList = null == sRecord ? null : getItemList(sRecord);
						/**
						 * 三级数据为空
						 * 点击二级项直接关闭
						 */
						if(MyUtils.isEmpty(itemList)) {
							listView3.setVisibility(View.INVISIBLE);
							
							dataRecord.setRecord("_cacheLevel", dataRecord.getRecord("_tempLevel"));
							dataRecord.setRecord("_cacheLevel_2", sRecord);
							dataRecord.setRecord("_cacheLevel_3", null);
							
							/**
							 * 关闭dialog
							 */
							dismissSlow();
							
							if(itemOnClick != null) {
								itemOnClick.success(level, position, sRecord);
							}
							return;
						}
						
						adapter3.refresh(itemList);
						if(!listView3.isShown()) listView3.setVisibility(View.VISIBLE);
					}
				}
			});
			// INVISIBLE keeps the empty column's space in the row, while GONE for column three
			// removes it from the layout entirely.
			if(MyUtils.isEmpty(itemList2)) {
				listView2.setVisibility(View.INVISIBLE);
			} else {
				listView2.setSelection(selectPos2);
				listView2.setVisibility(View.VISIBLE);
			}
			listView3.setVisibility(View.GONE);
		} else if(level == 3) {
			List<Record> itemList2 = null;
			if(record == null && !MyUtils.isEmpty(itemList)) {
				record = itemList.get(0);  //默认第一栏
				itemViewManager.setSelectRecord(record);
			}
			dataRecord.setRecord("_tempLevel", record);
			if(record != null) {
				itemList2 = getItemList(record);
			}
			Record record2 = dataRecord.getRecord("_cacheLevel_2");
			// _tempLevel_2 is seeded with the committed second pick so a column-three tap alone
			// still commits all three levels consistently.
			dataRecord.setRecord("_tempLevel_2", record2);
			int selectPos2 = MyUtils.getSelectPos(itemList2, record2);
			adapter2 = new MyBaseAdapter<Record>(context, itemList2, itemViewManager2 = new MyItemViewManager(this, record2));
			listView2.setAdapter(adapter2);
			listView2.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> adapterView, View v, int position, long arg3) {
					Record sRecord = adapter2.getData(position);
					if(level == 2) {
						/**
						 * 点击二级
						 */
						dataRecord.setRecord("_cacheLevel", dataRecord.getRecord("_tempLevel"));
						dataRecord.setRecord("_cacheLevel_2", adapter2.getData(position));
						
						/**
						 * 关闭dialog
						 */
						dismissSlow();
						
						if(itemOnClick != null) {
							itemOnClick.success(level, position, sRecord);
						}
					} else {
						//写入缓存
						dataRecord.setRecord("_tempLevel_2", sRecord);
						if(sRecord == itemViewManager2.selectRecord) {
							/**
							 * 相同则关闭
							 */
							dismissSlow();
							return;
						}
						itemViewManager2.setSelectRecord(sRecord);
						adapter2.notifyDataSetChanged();
						List<Record> itemList = null == sRecord ? null : getItemList(sRecord);
						/**
						 * 三级数据为空
						 * 点击二级项直接关闭
						 */
						if(MyUtils.isEmpty(itemList)) {
							listView3.setVisibility(View.INVISIBLE);
							
							dataRecord.setRecord("_cacheLevel", dataRecord.getRecord("_tempLevel"));
							dataRecord.setRecord("_cacheLevel_2", sRecord);
							dataRecord.setRecord("_cacheLevel_3", null);
							
							/**
							 * 关闭dialog
							 */
							dismissSlow();
							
							if(itemOnClick != null) {
								itemOnClick.success(level, position, sRecord);
							}
							return;
						}
						
						adapter3.refresh(itemList);
						if(!listView3.isShown()) listView3.setVisibility(View.VISIBLE);
					}
				}
			});
			
			List<Record> itemList3 = null;
			// Column three is built from the committed second pick only; unlike column one no
			// default is taken, so without a cached second pick column three starts hidden.
			if(record2 != null) {
				itemList3 = getItemList(record2);
			}
			Record record3 = dataRecord.getRecord("_cacheLevel_3");
			int selectPos3 = MyUtils.getSelectPos(itemList3, record3);
			adapter3 = new MyBaseAdapter<Record>(context, itemList3, itemViewManager3 = new MyItemViewManager(this, record3));
			listView3.setAdapter(adapter3);
			listView3.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> adapterView, View v, int position, long arg3) {
					Record sRecord = adapter3.getData(position);
					// Re-tapping the marked item closes the menu and leaves the caches as they
					// were.
					if(sRecord == itemViewManager3.selectRecord) {
						/**
						 * 相同
						 */
						dismissSlow();
						return;
					}
					itemViewManager3.setSelectRecord(sRecord);
					adapter3.notifyDataSetChanged();
					
					/**
					 * 写入缓存
					 */
					dataRecord.setRecord("_cacheLevel", dataRecord.getRecord("_tempLevel"));
					// All three levels are committed from the temporary keys, so the stored path
					// matches what was on screen when the leaf was tapped.
					dataRecord.setRecord("_cacheLevel_2", dataRecord.getRecord("_tempLevel_2"));
					dataRecord.setRecord("_cacheLevel_3", sRecord);
					
					/**
					 * 关闭dialog
					 */
					dismissSlow();
					
					if(itemOnClick != null) {
						itemOnClick.success(level, position, sRecord);
					}
				}
			});
			
			if(MyUtils.isEmpty(itemList2)) {
				listView2.setVisibility(View.INVISIBLE);
			} else {
				listView2.setSelection(selectPos2);
				listView2.setVisibility(View.VISIBLE);
			}
			if(MyUtils.isEmpty(itemList3)) {
				listView3.setVisibility(View.INVISIBLE);
			} else {
				listView3.setSelection(selectPos3);
				listView3.setVisibility(View.VISIBLE);
			}
		} else {
			// With one column the other two take no space.
			listView2.setVisibility(View.GONE);
			listView3.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Matching used for the check mark; identity by default, and a subclass can override it to
	 * match equal records that are distinct objects.
	 */
	public boolean compare(Record data, Record cacheData) {
		return data == cacheData;
	}
	/**
	 * Children of a record; for the root this gives column one, and a result MyUtils.isEmpty
	 * reports empty makes the tapped record a leaf.
	 */
	public abstract List<Record> getItemList(Record record);
	public abstract String getShowName(Record record);
	
	/**
	 * Row renderer shared by the three columns; selectRecord is public so the click handlers can
	 * compare taps against the marked item.
	 */
	private static class MyItemViewManager implements ItemViewManager<Record> {
		private MyBaseAdapter<Record> adapter;
		private int defaultColor = Colors.textDefault, focusColor = Colors.bgTitle;
		/**
		 * Separator indents: index 0 for inner rows, index 1 (zero) for the last row so its line
		 * runs full width.
		 */
		private int[] lineMarginLeft = {ResourceUtils.getDimension(R.dimen.dp_15), 0};
		private PullDownMenuForList pullDownMenu;
		/**
		 * True only once setMyBaseAdapter has run, since the last-row check needs the adapter's
		 * count.
		 */
		private boolean retract;
		public Record selectRecord;
		public MyItemViewManager(PullDownMenuForList pullDownMenu, Record cacheData) {
			this.pullDownMenu = pullDownMenu;
			selectRecord = cacheData;
		}
		public void setMyBaseAdapter(MyBaseAdapter<Record> adapter) {
			this.adapter = adapter;
			retract = true;
		}
		public void setSelectRecord(Record record) {
			selectRecord = record;
		}
		public View getItemView(Context context, int position, LayoutInflater mInflater, Record itemData) {
			// Each call inflates a new row and stores a holder as its tag; the check mark starts
			// hidden until refreshItemView decides.
			MyHolder holder = new MyHolder();
			View convertView = mInflater.inflate(R.layout.pullmenu_down_list__item, null);
			
			holder.text = (TextView) convertView.findViewById(R.id.item_text);
			holder.check = (ImageView) convertView.findViewById(R.id.item_check);
			holder.line = convertView.findViewById(R.id.item_line);
			holder.check.setImageResource(R.drawable.pullupmenu_selected);
			holder.check.setVisibility(View.GONE);
			convertView.setTag(holder);
			return convertView;
		}
		public View refreshItemView(Context context, int position, View convertView, Record itemData) {
			// Needs a view created by getItemView, because the holder is read back from the tag.
			final MyHolder holder = (MyHolder) convertView.getTag();
			holder.text.setText(pullDownMenu.getShowName(itemData));
			
			if(pullDownMenu.compare(itemData, selectRecord)) {
				holder.check.setVisibility(View.VISIBLE);
			} else {
				holder.check.setVisibility(View.GONE);
			}
			
			if(retract) {
				// E.g. with 5 items, position 4 is last and gets margin 0, while positions 0 to 3
				// get the dp_15 indent.
				if(position + 1 == adapter.getCount()) {
					((LayoutParams) holder.line.getLayoutParams()).leftMargin = lineMarginLeft[1];
				} else {
					((LayoutParams) holder.line.getLayoutParams()).leftMargin = lineMarginLeft[0];
				}
				// Setting the params again makes the changed margin take effect.
				holder.line.setLayoutParams(holder.line.getLayoutParams());
				holder.line.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}
	
	private static class MyHolder {
		TextView text;
		ImageView check;
		View line;
	}

	/**
	 * 自定义对比
	 */
	public static interface Comparable<T> {
		boolean isIn(String parentItemName, T data);
	}
	public static interface OnItemOnClickForCheckBox {
		void success(boolean[] checks, int groupPosition, boolean isClose);
	}
	public static interface OnItemOnClick {
		/**
		 * level is the menu's configured depth, position is the index within the tapped column,
		 * and record is the tapped item.
		 */
		void success(int level, int position, Record record);
	}
}
