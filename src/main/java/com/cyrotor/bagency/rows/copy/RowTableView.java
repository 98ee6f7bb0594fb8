/*
 * Renders the table named by the record's "fd1" field, fetched through getTableData, as a
 * horizontally scrollable grid of text cells. The first record in "Rows" is the title row and the
 * rest are data rows. Columns whose title cell has "dt" equal to "hd" are hidden in every row.
 * Each data row is tagged with its index: a click sends it to toTableClick, a long click goes to
 * toTableLongClick, and delRow removes a row from both the data and the layout and then renumbers
 * the tags.
 */
package com.cyrotor.bagency.rows.copy;

import android.graphics.Color;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.cyrotor.bagency.action.ActionItem;
import com.cyrotor.bagency.buildin.Colors;
import com.alvafen.buildin.Record;
import com.alvafen.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class RowTableView extends RowView {

	public static final int fontSizeForTable = 14;
	public static final int fontColorForTitle = Color.WHITE;
	public static final int fontColorForContent = Colors.bgTitle;
	public static final int bgColorForTableTitle = Colors.bgTitle;
	public static final int bgColorForTableContent = Color.WHITE;
	public static final int bgColorForTableBg = Colors._d4d4d4;
	/**
	 * These pixel values are computed once, when the class loads. With 1dp equal to 3 pixels, the
	 * cell gap is 3, the outer padding 6 and the cell padding 12.
	 */
	public static int marginInTable = ResourceUtils.dpToPixel(1);
	public static int paddingOutTable = marginInTable + marginInTable;
	public static int paddingInTable = paddingOutTable + paddingOutTable;

	/**
	 * Also read once at class load; single-line cells are capped at this width, and the scroll
	 * view holds any overflow.
	 */
	public static int maxWidth = ResourceUtils.getWindowWidth();

	private Record rowsRecord;
	private TableLayout layout;
	/**
	 * Row count at the last build, which refreshMyself compares with the current count.
	 */
	private int curRows;

	public RowTableView(RowBaseAdapter parent, Record prpRecord) {
		super(parent, prpRecord, false);
		this.rowsRecord = baseAdapter.getTableData(prpRecord.getField("fd1"));
		setMinimumHeight(0);
		initViews();
	}

	private void initViews() {

		contentLayout.removeAllViews();

		// With no table data or no rows, contentLayout is left empty.
		if (null != rowsRecord) {
			List<Record> rows = rowsRecord.getRecords("Rows");
			if (null != rows && rows.size() > 0) {

				curRows = rows.size();

				layout = new TableLayout(context);
				// Cells get right and bottom margins and the table gets left and top padding, so
				// the gray background shows as lines around every cell.
				layout.setPadding(marginInTable, marginInTable, 0, 0);
				layout.setBackgroundColor(bgColorForTableBg);

				TableRow.LayoutParams cellParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
				cellParams.setMargins(0, 0, marginInTable, marginInTable);

				// columns typed "hd" in the first row are hidden
				List<Record> firstRowCells = rows.get(0).getRecords("Row");
				// mask is sized from the title row, so no later row may have more cells than the
				// title row.
				boolean[] mask = new boolean[firstRowCells.size()];
				int length = firstRowCells.size();
				for (int i = 0; i < length; i++) {
					if ("hd".equals(firstRowCells.get(i).getField("dt"))) {
						mask[i] = true;
					} else {
						mask[i] = false;
					}
				}

				int rowsLength = rows.size();
				for (int rowIndex = 0; rowIndex < rowsLength; rowIndex++) {
					TableRow row = new TableRow(context);
					List<Record> curCells = rows.get(rowIndex).getRecords("Row");
					if (rowIndex == 0) {
						int color = bgColorForTableTitle;

						int cellsLength = curCells.size();
						for (int cellIndex = 0; cellIndex < cellsLength; cellIndex++) {
							if (!mask[cellIndex]) {
								Record cell = curCells.get(cellIndex);
								TextView cellView = new TextView(context);
								cellView.setMaxWidth(maxWidth);
								cellView.setSingleLine(true);
								cellView.setText(cell.getField("dn"));
								cellView.setPadding(paddingInTable, paddingInTable, paddingInTable, paddingInTable);

								cellView.setTextSize(fontSizeForTable);
								cellView.setTextColor(fontColorForTitle);
								cellView.setBackgroundColor(color);
								row.addView(cellView, cellParams);
							}
						}
					} else {
						int cellsLength = curCells.size();
						for (int cellIndex = 0; cellIndex < cellsLength; cellIndex++) {
							if (!mask[cellIndex]) {
								Record cell = curCells.get(cellIndex);
								TextView cellView = new TextView(context);
								cellView.setMaxWidth(maxWidth);
								cellView.setSingleLine(true);
								cellView.setText(RowBaseAdapter.getTableCellShowValue(cell));
								cellView.setPadding(paddingInTable, paddingInTable, paddingInTable, paddingInTable);
								cellView.setTextSize(fontSizeForTable);
								cellView.setTextColor(fontColorForContent);
								cellView.setBackgroundColor(bgColorForTableContent);
								row.addView(cellView, cellParams);
							}
						}

						// The tag is the row's index in "Rows", which matches its child index in
						// layout because the title row sits at 0 in both.
						row.setTag(rowIndex);
						row.setOnClickListener(clickListener);
						row.setOnLongClickListener(longClickListener);

					}
					layout.addView(row);
				}

				// only the title row exists: add an empty row that can be clicked
				if (rows.size() == 1) {
					TableRow row = new TableRow(context);
					List<Record> curCells = rows.get(0).getRecords("Row");

					int cellsLength = curCells.size();
					for (int cellIndex = 0; cellIndex < cellsLength; cellIndex++) {
						if (!mask[cellIndex]) {
							TextView cellView = new TextView(context);
							cellView.setPadding(paddingInTable, paddingInTable, paddingInTable, paddingInTable);
							cellView.setTextSize(fontSizeForTable);
							cellView.setTextColor(fontColorForContent);
							cellView.setBackgroundColor(bgColorForTableContent);
							row.addView(cellView, cellParams);
						}
					}

					// The empty row is tagged -1 and has no long-click listener, so only a click
					// on it reaches toTableClick, with -1.
					row.setTag(-1);
					row.setOnClickListener(clickListener);
					layout.addView(row);
				}
				HorizontalScrollView sv = new HorizontalScrollView(context);

				LinearLayout ll = new LinearLayout(context);
				ll.addView(layout);
				ll.setPadding(paddingOutTable, paddingOutTable, paddingOutTable, paddingOutTable);
				sv.addView(ll);

				contentLayout.addView(sv, contentLayoutParams_MW);
			}
		}
	}

	private OnLongClickListener longClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// Returning true consumes the long click.
			int tag = (Integer) v.getTag();
			baseAdapter.toTableLongClick(RowTableView.this, v, dataRecord, rowsRecord, tag);
			return true;
		}
	};
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int tag = (Integer) v.getTag();
			toEditRow(tag);
		}
	};

	public void toDelRow(View v, final int tag) {
		// The menu holds only Item_Del, so position 0 means delete.
		List<ActionItem> list = new ArrayList<ActionItem>();
		list.add(ActionItem.Item_Del);

		baseAdapter.showQuickActionForButton(v, list, new ActionItem.OnActionItemClickListener() {

			@Override
			public void onItemClick(int position) {
				if (position == 0) {
					delRow(tag);
				}

			}
		});

	}

	
	public void delRow(int tag){
		
		// Rows not flagged "_IsNew" get "FlagDeleted" set to "1" and are kept in "_DelRows"; new
		// rows are simply dropped.
		List<Record> rows = rowsRecord.getRecords("Rows");
		if(rows.size() > tag){
			Record removeRecord = rows.get(tag);
			if(!removeRecord.isYes("_IsNew")){
				removeRecord.setField("FlagDeleted", "1");
				rowsRecord.addRecords("_DelRows", removeRecord);
			}
			rows.remove(tag);
		}
		
		if (layout.getChildCount() > tag) {
			// Two children means the title row and this last row, so the table is rebuilt, which
			// brings back the empty clickable row.
			if(layout.getChildCount() == 2)
				initViews();
			else
				layout.removeViewAt(tag);
		}
		
		initTags();
	}

	/**
	 * The rows below a removed one shift up one child, and each tag above its child index is
	 * lowered to that index. Deleting tag 2 from rows tagged 1, 2, 3 leaves tags 1 and 3 at
	 * children 1 and 2, so 3 becomes 2. A -1 tag is never above its index and stays.
	 */
	private void initTags(){
		int length = layout.getChildCount();
		for (int i = 1; i < length; i++) {
			View v = layout.getChildAt(i);
			int vTag = (Integer) v.getTag();
			if (i < vTag) {
				v.setTag(i);
			}
		}
	}
	
	public void toEditRow(int tag) {
		baseAdapter.toTableClick(dataRecord, rowsRecord, tag);
	}

	public void refreshTable() {
		initViews();
	}

	@Override
	public void refreshMyself() {
		// Only a change in row count triggers a rebuild; cell values edited with the count
		// unchanged need refreshTable.
		if (rowsRecord != null) {
			List<Record> rows = rowsRecord.getRecords("Rows");
			if (curRows != rows.size()) {
				initViews();
			}
		}
	}

	@Override
	public boolean focusMyself() {
		return false;
	}

	@Override
	public boolean checkValue() {
		return true;
	}

}
