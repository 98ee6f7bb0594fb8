/*
 * Shows a pull-up menu of up to three side-by-side lists for picking a path down a tree of Record
 * items, where a subclass supplies each record's children and display text. getContentView
 * inflates the layout and calls refreshView, which builds one adapter and click listener per
 * visible column. The chosen path is written back onto dataRecord under the "_cacheLevel",
 * "_cacheLevel_2" and "_cacheLevel_3" keys, and the next build preselects it. The "_tempLevel"
 * keys hold choices in upper columns until a deeper column completes the path. setDataRecord,
 * setTitle and addTopView must be called before the content view is built, because they are only
 * read there.
 */
package com.cyrotor.bagency.action;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.Colors;
import com.alvafen.buildin.MyBaseAdapter;
import com.alvafen.buildin.Record;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.NumberUtils;
import com.alvafen.utils.ResourceUtils;

import java.util.List;

public abstract class PullUpMenuForList extends PullMenuAdapter {
	/**
	 * Number of columns to show, kept in the range 1 to 3 by setLevel.
	 */
	private int level = 1;
	private Record dataRecord;
	private LinearLayout layoutContent, layoutTop;
	private TextView tvTitle;
	private ListView listView, listView2, listView3;
	private MyBaseAdapter<Record> adapter, adapter2, adapter3;
	private MyItemViewManager itemViewManager, itemViewManager2, itemViewManager3;
	private OnItemOnClick itemOnClick;
	private String titleStr;
	private View addTopView;

	public PullUpMenuForList(Context context, FrameLayout fl_layout) {
		super(context, fl_layout);
		this.setDirection(Direction.Up);
	}

	public void setLevel(int level) {
		// Clamps the value, so 0 or -2 gives 1 and 5 gives 3.
		if (level <= 0) {
			this.level = 1;
		} else if (level > 3) {
			this.level = 3;
		} else {
			this.level = level;
		}
	}

	public void setDataRecord(Record dataRecord) {
		this.dataRecord = dataRecord;
		// The "Level" field of the record sets the depth, so this replaces any earlier setLevel
		// call.
		setLevel(NumberUtils.parseToInt(dataRecord.getField("Level")));
	}

	public void setItemOnClick(OnItemOnClick itemOnClick) {
		this.itemOnClick = itemOnClick;
	}

	@Override
	protected int getMeasuredHeight() {
		// The height of the base class's showView is reported as the menu's measured height.
		return this.showView.getHeight();
	}

	@Override
	protected View getContentView() {
		View view = LayoutInflater.from(context).inflate(R.layout.pullmenu_up_list, null);
		layoutContent = (LinearLayout) view.findViewById(R.id.layout_content);
		layoutTop = (LinearLayout) view.findViewById(R.id.layout_top);
		tvTitle = (TextView) view.findViewById(R.id.title);
		listView = (ListView) view.findViewById(R.id.listview);
		listView2 = (ListView) view.findViewById(R.id.listview2);
		listView3 = (ListView) view.findViewById(R.id.listview3);
		listView.setDividerHeight(0);
		listView2.setDividerHeight(0);
		listView3.setDividerHeight(0);
		// A tap on the content layout itself, outside the lists, closes the menu.
		layoutContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		tvTitle.setText(titleStr);
		// The extra top view is added only on this build, and the top area is shown only when such
		// a view exists.
		if (addTopView != null) {
			if (addTopView.getLayoutParams() == null) {
				layoutTop.addView(addTopView);
			} else {
				layoutTop.addView(addTopView, addTopView.getLayoutParams());
			}
			layoutTop.setVisibility(View.VISIBLE);
		}
		refreshView();
		return view;
	}

	public void setTitle(String title) {
		this.titleStr = title;
	}

	/**
	 * Only the last view passed here is kept; when lp is null, any layout params already on the
	 * view stay in use.
	 */
	public void addTopView(View view, LinearLayout.LayoutParams lp) {
		if (lp != null) {
			view.setLayoutParams(lp);
		}
		addTopView = view;
	}

	private void refreshView() {
		List<Record> pinList = getItemList(dataRecord);
		// The cached first-level choice is used both to mark its row and to rebuild the deeper
		// columns.
		Record pinRecord = dataRecord.getRecord("_cacheLevel");
		itemViewManager = new MyItemViewManager(this, pinRecord);
		adapter = new MyBaseAdapter<Record>(context, pinList, itemViewManager);
		// Only the first column's manager gets an adapter, so only that column adjusts its divider
		// lines per row.
		itemViewManager.setMyBaseAdapter(adapter);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
				Record itemRecord = adapter.getData(pos);
				// With a single column, a tap commits the choice at once.
				if (level == 1) {
					dataRecord.setRecord("_cacheLevel", adapter.getData(pos));
					dismissSlow();
					if (itemOnClick != null) {
						itemOnClick.success(level, pos, itemRecord);
					}
					return;
				}
				// At deeper levels the tapped row is held as a tentative choice until a column
				// below it completes the path.
				dataRecord.setRecord("_tempLevel", itemRecord);
				// Tapping the row that is already selected closes the menu without calling the
				// listener.
				if (itemRecord == itemViewManager.selectRecord) {
					dismissSlow();
					return;
				}
				itemViewManager.setSelectRecord(itemRecord);
				adapter.notifyDataSetChanged();
				// A new first-level choice makes any third column stale, so that column is hidden
				// until it is filled again.
				if (level == 3) {
					listView3.setVisibility(View.INVISIBLE);
				}
				List<Record> pinList = itemRecord == null ? null : getItemList(itemRecord);
				// A record with no children ends the path, so it is committed and the deeper
				// cached choices are cleared.
				if (MyUtils.isEmpty(pinList)) {
					listView2.setVisibility(View.INVISIBLE);
					dataRecord.setRecord("_cacheLevel", itemRecord);
					dataRecord.setRecord("_cacheLevel_2", null);
					dataRecord.setRecord("_cacheLevel_3", null);
					dismissSlow();
					if (itemOnClick != null) {
						itemOnClick.success(level, pos, itemRecord);
					}
				} else {
					// adapter2 is built in both the level 2 and level 3 branches, so it exists
					// whenever this path runs.
					adapter2.refresh(pinList);
					if (!listView2.isShown()) {
						listView2.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		// Scrolls the first list to the cached choice.
		int pinSelectPos = MyUtils.getSelectPos(pinList, pinRecord);
		listView.setSelection(pinSelectPos);
		switch (level) {
		case 2:
			// With no cached level-1 choice, the first row is preselected so the second column has
			// content. An empty first list leaves no choice selected.
			if (pinRecord == null && !MyUtils.isEmpty(pinList)) {
				pinRecord = pinList.get(0);
				itemViewManager.setSelectRecord(pinRecord);
			}
			// Seeding the tentative first-level choice lets a tap in the second column commit the
			// pair without a tap in the first column.
			dataRecord.setRecord("_tempLevel", pinRecord);
			pinList = pinRecord == null ? null : getItemList(pinRecord);
			Record pinRecord2 = dataRecord.getRecord("_cacheLevel_2");
			pinSelectPos = MyUtils.getSelectPos(pinList, pinRecord2);
			itemViewManager2 = new MyItemViewManager(this, pinRecord2);
			adapter2 = new MyBaseAdapter<Record>(context, pinList, itemViewManager2);
			listView2.setAdapter(adapter2);
			listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
					Record itemRecord = adapter2.getData(pos);
					// At level 2 any tap in the second column commits the first-level choice
					// together with the tapped row.
					if (level == 2) {
						dataRecord.setRecord("_cacheLevel", dataRecord.getRecord("_tempLevel"));
						dataRecord.setRecord("_cacheLevel_2", adapter2.getData(pos));
						dismissSlow();
						if (itemOnClick != null) {
							itemOnClick.success(level, pos, itemRecord);
						}
						return;
					} else {
						dataRecord.setRecord("_tempLevel_2", itemRecord);
						if (itemRecord == itemViewManager2.selectRecord) {
							dismissSlow();
							return;
						}
						itemViewManager2.setSelectRecord(itemRecord);
						adapter2.notifyDataSetChanged();
						List<Record> pinList = itemRecord == null ? null : getItemList(itemRecord);
						if (MyUtils.isEmpty(pinList)) {
							listView3.setVisibility(View.INVISIBLE);
							dataRecord.setRecord("_cacheLevel", dataRecord.getRecord("_tempLevel"));
							dataRecord.setRecord("_cacheLevel_2", itemRecord);
							dataRecord.setRecord("_cacheLevel_3", null);
							dismissSlow();
							if (itemOnClick != null) {
								itemOnClick.success(level, pos, itemRecord);
							}
						} else {
							adapter3.refresh(pinList);
							if (!listView3.isShown()) {
								listView3.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			});
			// The second column becomes INVISIBLE rather than GONE, so it keeps its space; the
			// unused third column is removed with GONE.
			if (MyUtils.isEmpty(pinList)) {
				listView2.setVisibility(View.INVISIBLE);
			} else {
				listView2.setSelection(pinSelectPos);
				listView2.setVisibility(View.VISIBLE);
			}
			listView3.setVisibility(View.GONE);
			break;
		case 3:
			if (pinRecord == null && !MyUtils.isEmpty(pinList)) {
				pinRecord = pinList.get(0);
				itemViewManager.setSelectRecord(pinRecord);
			}
			dataRecord.setRecord("_tempLevel", pinRecord);
			// Level 3 repeats the level 2 setup and then builds a third column from the cached
			// second-level choice.
			List<Record> pinList2 = (pinRecord == null ? null : getItemList(pinRecord));
			pinRecord2 = dataRecord.getRecord("_cacheLevel_2");
			// Seeding the tentative second-level choice from the cache lets a tap in the third
			// column commit the whole path straight away.
			dataRecord.setRecord("_tempLevel_2", pinRecord2);
			pinSelectPos = MyUtils.getSelectPos(pinList2, pinRecord2);
			itemViewManager2 = new MyItemViewManager(this, pinRecord2);
			adapter2 = new MyBaseAdapter<Record>(context, pinList2, itemViewManager2);
			listView2.setAdapter(adapter2);
			listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
					Record itemRecord = adapter2.getData(pos);
					// This branch runs only if level is 2, and this case is built only when level
					// is 3.
					if (level == 2) {
						dataRecord.setRecord("_cacheLevel", dataRecord.getRecord("_tempLevel"));
						dataRecord.setRecord("_cacheLevel_2", adapter2.getData(pos));
						dismissSlow();
						if (itemOnClick != null) {
							itemOnClick.success(level, pos, itemRecord);
						}
						return;
					} else {
						dataRecord.setRecord("_tempLevel_2", itemRecord);
						if (itemRecord == itemViewManager2.selectRecord) {
							dismissSlow();
							return;
						}
						itemViewManager2.setSelectRecord(itemRecord);
						adapter2.notifyDataSetChanged();
						List<Record> pinList = itemRecord == null ? null : getItemList(itemRecord);
						if (MyUtils.isEmpty(pinList)) {
							listView3.setVisibility(View.INVISIBLE);
							dataRecord.setRecord("_cacheLevel", dataRecord.getRecord("_tempLevel"));
							dataRecord.setRecord("_cacheLevel_2", itemRecord);
							dataRecord.setRecord("_cacheLevel_3", null);
							dismissSlow();
							if (itemOnClick != null) {
								itemOnClick.success(level, pos, itemRecord);
							}
						} else {
							adapter3.refresh(pinList);
							if (!listView3.isShown()) {
								listView3.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			});
			// The third column lists the children of the cached second-level choice, or nothing
			// when there is none.
			pinList = (pinRecord2 == null ? null : getItemList(pinRecord2));
			Record pinRecord3 = dataRecord.getRecord("_cacheLevel_3");
			int pinSelectPos3 = MyUtils.getSelectPos(pinList, pinRecord3);
			itemViewManager3 = new MyItemViewManager(this, pinRecord3);
			adapter3 = new MyBaseAdapter<Record>(context, pinList, itemViewManager3);
			listView3.setAdapter(adapter3);
			listView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
					Record itemRecord = adapter3.getData(pos);
					// Tapping the already-checked row closes the menu without calling the listener
					// and without writing the cache.
					if (itemRecord == itemViewManager3.selectRecord) {
						dismissSlow();
						return;
					}
					itemViewManager3.setSelectRecord(itemRecord);
					adapter3.notifyDataSetChanged();
					// A third-level tap commits all three choices, taking the upper two from the
					// tentative keys.
					dataRecord.setRecord("_cacheLevel", dataRecord.getRecord("_tempLevel"));
					dataRecord.setRecord("_cacheLevel_2", dataRecord.getRecord("_tempLevel_2"));
					dataRecord.setRecord("_cacheLevel_3", itemRecord);
					dismissSlow();
					if (itemOnClick != null) {
						itemOnClick.success(level, pos, itemRecord);
					}
				}
			});
			if (MyUtils.isEmpty(pinList2)) {
				listView2.setVisibility(View.INVISIBLE);
			} else {
				listView2.setSelection(pinSelectPos);
				listView2.setVisibility(View.VISIBLE);
			}
			if (MyUtils.isEmpty(pinList)) {
				listView3.setVisibility(View.INVISIBLE);
			} else {
				listView3.setSelection(pinSelectPos3);
				listView3.setVisibility(View.VISIBLE);
			}
			break;
		default:
			// With one column, both deeper lists are removed from the layout.
			listView2.setVisibility(View.GONE);
			listView3.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Builds and updates the rows of one column, showing a check mark on the row that matches
	 * selectRecord.
	 */
	private class MyItemViewManager implements MyBaseAdapter.ItemViewManager<Record> {
		public Record selectRecord;
		private int defaultColor = Colors.textDefault;
		private int focusColor = Colors.bgTitle;
		private PullUpMenuForList pullUpMenu;
		/**
		 * Left margin of the divider: 15dp for inner rows, 0 for the last row.
		 */
		private int[] lineMarginLeft = {ResourceUtils.getDimension(R.dimen.dp_15), 0 };
		private boolean retract;
		private MyBaseAdapter<Record> adapter;

		public MyItemViewManager(PullUpMenuForList pullUpMenu, Record record) {
			this.pullUpMenu = pullUpMenu;
			selectRecord = record;
		}

		public void setSelectRecord(Record record) {
			selectRecord = record;
		}

		public void setMyBaseAdapter(MyBaseAdapter<Record> adapter) {
			this.adapter = adapter;
			// Divider margins are adjusted only after an adapter is attached, because the row
			// count comes from it.
			retract = true;
		}

		@Override
		public View getItemView(Context context, int position, LayoutInflater layoutInflater, Record record) {
			// Inflates a new row and stores its child views in a holder, so refreshItemView can
			// fill the row without looking them up again.
			MyHolder vh = new MyHolder();
			View view = layoutInflater.inflate(R.layout.pullmenu_down_list__item, null);
			vh.text = (TextView) view.findViewById(R.id.item_text);
			vh.check = (ImageView) view.findViewById(R.id.item_check);
			vh.check.setVisibility(View.GONE);
			vh.check.setImageResource(R.drawable.pullupmenu_selected);
			vh.line = view.findViewById(R.id.item_line);
			view.setTag(vh);
			return view;
		}

		@Override
		public View refreshItemView(Context context, int position, View convertView, Record record) {
			MyHolder vh = (MyHolder) convertView.getTag();
			vh.text.setText(pullUpMenu.getShowName(record));
			// Matching goes through compare, so a subclass can change how the selected row is
			// recognised.
			if (pullUpMenu.compare(record, selectRecord)) {
				vh.check.setVisibility(View.VISIBLE);
			} else {
				vh.check.setVisibility(View.GONE);
			}
			if (retract) {
				// With 4 rows, positions 0 to 2 get the 15dp indent and position 3 gets a
				// full-width line, since 3 + 1 == 4.
				if (position + 1 == adapter.getCount()) {
					((LinearLayout.LayoutParams) vh.line.getLayoutParams()).leftMargin = lineMarginLeft[1];
				} else {
					((LinearLayout.LayoutParams) vh.line.getLayoutParams()).leftMargin = lineMarginLeft[0];
				}
				// The params are set again so the changed margin is applied.
				vh.line.setLayoutParams(vh.line.getLayoutParams());
				vh.line.setVisibility(View.VISIBLE);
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
	 * 判断两个record是否为同一对象
	 */
	public boolean compare(Record record1, Record record2) {
		// Checks identity, so two distinct records with equal content do not match; a subclass can
		// override this to compare by content.
		return record1 == record2;
	}

	/**
	 * Text shown for a record in any column.
	 */
	public abstract String getShowName(Record record);

	/**
	 * Returns the children of a record; an empty result marks that record as the end of the path.
	 */
	public abstract List<Record> getItemList(Record record);

	/**
	 * 选择按钮的操作
	 */
	public interface OnItemOnClick {
		/**
		 * level is the menu's column count, not the column that was tapped; position is the row
		 * within the tapped column.
		 */
		public void success(int level, int position, Record itemRecord);
	}

	/**
	 * 选择按钮的操作 for CheckBox
	 */
	public interface OnItemOnClickForCheckBox {
		public void success(boolean[] checkArray, int position, boolean value);
	}

	public interface Comparable<T> {
		public boolean isIn(String str, T t);
	}
}
