/*
 * Renders the table record that the adapter returns for the key in the field "fd1" as a
 * horizontally scrollable grid. The first entry of "Rows" is the title row, whose cells show "dn".
 * Each later entry becomes a white row of values from RowBaseAdapter.getTableCellShowValue, tagged
 * with its index in "Rows". A tap sends that index to the adapter's toTableClick, and a long press
 * sends it to toTableLongClick. delRow removes a row from both the data and the grid and then
 * renumbers the tags; refreshMyself rebuilds only when the row count differs from the last build.
 */
package com.cyrotor.bagency.rows;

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

public class RowTableView extends RowView{

    public static final int bgColorForTableContent = Color.WHITE;
    public static final int bgColorForTableTitle = Colors.bgTitle;
    public static final int bgColorForTableBg = Colors._d4d4d4;
    public static final int fontColorForContent = Colors.bgTitle;
    public static final int fontColorForTitle = Color.WHITE;
    public static final int fontSizeForTable = 14;
    /**
     * One dp in pixels, used as the gap between cells. The outer padding is twice this and the
     * cell padding four times; at 3 px per dp that gives 3, 6 and 12 px. These statics are
     * computed once, when the class loads.
     */
    public static int marginInTable = ResourceUtils.dpToPixel(1);
    public static int paddingOutTable = marginInTable + marginInTable;
    public static int paddingInTable = paddingOutTable + paddingOutTable;
    /**
     * Caps each cell's width at the window width taken at class load.
     */
    public static int maxWidth = ResourceUtils.getWindowWidth();

    /**
     * Fetched once in the constructor. Rebuilds always read this same object, so they see changes
     * made to it in place, but not a different record the adapter might later return.
     */
    private Record rowsRecord;
    private TableLayout layout;
    /**
     * Size of "Rows" at the last full build, title row included; refreshMyself compares against
     * it.
     */
    private int curRows;

    public RowTableView(RowBaseAdapter adapter, Record dataRecord) {
        super(adapter, dataRecord, false);
        rowsRecord = baseAdapter.getTableData(dataRecord.getField("fd1"));
        setMinimumHeight(0);
        initViews();
    }

    private void initViews(){
        // Clearing first makes initViews safe to call again; with no data, the row is left empty.
        contentLayout.removeAllViews();
        if(rowsRecord == null){
            return;
        }
        List<Record> rowsRecords = rowsRecord.getRecords("Rows");
        if(rowsRecords == null || rowsRecords.size() <= 0){
            return;
        }
        curRows = rowsRecords.size();
        layout = new TableLayout(context);
        layout.setPadding(marginInTable, marginInTable, 0, 0);
        layout.setBackgroundColor(bgColorForTableBg);
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each cell gets a 1 dp right and bottom margin, and the table gets a matching 1 dp left
        // and top padding, so the table background shows through as a grid line around every cell.
        layoutParams.setMargins(0, 0, marginInTable, marginInTable);
        // cells typed "hd" in the first row are hidden in every row
        List<Record> rowRecords = rowsRecords.get(0).getRecords("Row");
        // Each flag is indexed by column position. Later rows must have no more cells than the
        // title row, because hdCells[j] is read for each of their cells.
        boolean[] hdCells = new boolean[rowRecords.size()];
        int count = rowRecords.size();
        for (int j = 0; j < count; j++) {
            Record row1 = rowRecords.get(j);
            if("hd".equals(row1.getField("dt"))){
                hdCells[j] = true;
            } else {
                hdCells[j] = false;
            }
        }
        int rows = rowsRecords.size();
        for (int i = 0; i < rows; i++) {
            TableRow tableRow = new TableRow(context);
            rowRecords = rowsRecords.get(i).getRecords("Row");
            // The title row gets no tag and no listeners, so it never reaches the click handlers,
            // which cast the tag to Integer.
            if(i == 0) {
                int color = bgColorForTableTitle;
                count = rowRecords.size();
                for (int j = 0; j < count; j++) {
                    if(hdCells[j]){
                        continue;
                    }
                    Record row1 = rowRecords.get(j);
                    TextView textView = new TextView(context);
                    textView.setMaxWidth(maxWidth);
                    textView.setSingleLine(true);
                    textView.setText(row1.getField("dn"));
                    textView.setPadding(paddingInTable, paddingInTable, paddingInTable, paddingInTable);
                    textView.setTextSize(fontSizeForTable);
                    textView.setTextColor(fontColorForTitle);
                    textView.setBackgroundColor(color);
                    tableRow.addView(textView, layoutParams);
                }
            } else {
                count = rowRecords.size();
                for (int j = 0; j < count; j++) {
                    if(hdCells[j]){
                        continue;
                    }
                    Record row1 = rowRecords.get(j);
                    TextView textView = new TextView(context);
                    textView.setMaxWidth(maxWidth);
                    textView.setSingleLine(true);
                    textView.setText(RowBaseAdapter.getTableCellShowValue(row1));
                    textView.setPadding(paddingInTable, paddingInTable, paddingInTable, paddingInTable);
                    textView.setTextSize(fontSizeForTable);
                    textView.setTextColor(fontColorForContent	);
                    textView.setBackgroundColor(bgColorForTableContent);
                    tableRow.addView(textView, layoutParams);
                }
                // The tag is the index into "Rows" counting the title row as 0, so the first data
                // row is tagged 1. This matches its child index in layout.
                tableRow.setTag(i);
                tableRow.setOnClickListener(clickListener);
                tableRow.setOnLongClickListener(longClickListener);
            }
            layout.addView(tableRow);
        }
        // only the title row exists: add an empty clickable row tagged -1
        if(rowsRecords.size() == 1){
            // rowRecords still holds the title row's cells from the loop above, so this blank row
            // gets one empty cell per visible title column.
            TableRow tableRow = new TableRow(context);
            int count2 = rowRecords.size();
            for (int j = 0; j < count2; j++) {
                if(hdCells[j]){
                    continue;
                }
                TextView textView = new TextView(context);
                textView.setPadding(paddingInTable, paddingInTable, paddingInTable, paddingInTable);
                textView.setTextSize(fontSizeForTable);
                textView.setTextColor(fontColorForContent	);
                textView.setBackgroundColor(bgColorForTableContent);
                tableRow.addView(textView, layoutParams);
            }
            // The blank row reaches toEditRow with index -1. It has no long-press listener, so it
            // cannot be deleted.
            tableRow.setTag(-1);
            tableRow.setOnClickListener(clickListener);
            layout.addView(tableRow);
        }
        // The table sits in a padded LinearLayout inside a HorizontalScrollView, so wide tables
        // scroll sideways rather than being squeezed to the row width.
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(context);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.addView(layout);
        linearLayout.setPadding(paddingOutTable, paddingOutTable, paddingOutTable, paddingOutTable);
        horizontalScrollView.addView(linearLayout);
        contentLayout.addView(horizontalScrollView, contentLayoutParams_MW);
    }

    /**
     * Offers a menu with a single delete item; only item index 0, that item, leads to delRow.
     */
    public void toDelRow(View view, final int indexRow){
        List<ActionItem> actionItems = new ArrayList<ActionItem>();
        actionItems.add(ActionItem.Item_Del);
        baseAdapter.showQuickActionForButton(view, actionItems, new ActionItem.OnActionItemClickListener() {
            @Override
            public void onItemClick(int itemIndex) {
                if(itemIndex == 0){
                    delRow( indexRow);
                }
            }
        });
    }

    /**
     * indexRow serves both as the "Rows" index and as the TableLayout child index. The two line up
     * because the title row is record 0 and child 0.
     */
    public void delRow(int indexRow){
        List<Record> rowsRecords = rowsRecord.getRecords("Rows");
        if(rowsRecords.size() > indexRow) {
            Record record = rowsRecords.get(indexRow);
            // Rows flagged "_IsNew" are simply dropped. Any other row gets "FlagDeleted" = "1" and
            // is appended to "_DelRows", so it remains reachable from rowsRecord after leaving
            // "Rows".
            if(!record.isYes("_IsNew")){
                record.setField("FlagDeleted","1");
                rowsRecord.addRecords("_DelRows",record);
            }
            rowsRecords.remove(indexRow);
        }
        if(layout.getChildCount() > indexRow){
            // Two children means the title plus the last data row. A full rebuild then adds the
            // blank placeholder, because "Rows" now holds only the title. In the removeViewAt
            // branch curRows keeps the old count, so the next refreshMyself sees a mismatch and
            // rebuilds.
            if(layout.getChildCount() == 2){
                initViews();
            } else {
                layout.removeViewAt(indexRow);
            }
        }
        initTags();
    }

    /**
     * Lowers each row's tag to its current child index after a removal. For example, rows tagged
     * 1, 2 and 3 lose index 2; the remaining 1 and 3 sit at positions 1 and 2, so 3 becomes 2.
     * Child 0, the untagged title row, is skipped, and the placeholder's -1 is never raised.
     */
    private void initTags(){
        int count = layout.getChildCount();
        for (int i = 1; i < count; i++) {
            View view = layout.getChildAt(i);
            if(i < (Integer)view.getTag()){
                view.setTag(i);
            }
        }
    }

    /**
     * The adapter receives the table's own record, the rows record and the row index; -1 comes
     * from the blank placeholder.
     */
    public void toEditRow(int indexRow){
        baseAdapter.toTableClick(dataRecord, rowsRecord, indexRow);
    }

    public void refreshTable(){
        initViews();
    }

    @Override
    public void refreshMyself() {
        if(rowsRecord != null){
            List<Record> rowsRecords = rowsRecord.getRecords("Rows");
            // A missing "Rows" counts as zero rows. Only the count is compared, so edits that keep
            // the count do not rebuild here; refreshTable always rebuilds.
            if(curRows != (rowsRecords == null ? 0 : rowsRecords.size())){
                initViews();
            }
        }
    }

    @Override
    public boolean checkValue() {
        return true;
    }

    @Override
    public boolean focusMyself() {
        return false;
    }

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // The cast relies on every row with listeners carrying an Integer tag, which initViews
            // and initTags maintain.
            int index = (Integer) view.getTag();
            baseAdapter.toTableLongClick(RowTableView.this, view,
                    dataRecord, rowsRecord, index);
            // Returning true consumes the long press, so the click listener does not also fire.
            return true;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = (Integer) view.getTag();
            toEditRow(index);
        }
    };

}
