/*
 * Shows a property's rooms as a grid of cells loaded from Property/ReadListForCrossLayerMerge, and
 * lets the user tick cells and then merge them or cancel their merge through
 * Property_PropertyMerge. The response Record holds "Rooms", where each row keeps its cells under
 * "_null", plus RowMaxCount, CellWidth and CellHeight, which set the column count and the cell
 * size. Cell clicks flip FlagSelected directly on the response records, so getPropertyIDList reads
 * the selection from the same data that drew the grid. After a successful merge action the grid
 * reloads, and the result code depends on fromList. The Record is cached in the bundle so a
 * recreated view can redraw without a request.
 */
package com.cyrotor.bagency.fragment.property;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.action.ActionItem;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.NumberUtils;
import com.alvafen.utils.ResourceUtils;
import com.alvafen.views.MyScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PropertyMergeList2Fragment extends MainFragment {
	private String vPropertyID;
	/**
	 * halfPadding serves as both the margin around each cell and the padding of the grid, so
	 * neighbouring cells sit two halfPadding apart.
	 */
	private int fromList, halfPadding = ResourceUtils.padding1, padding = ResourceUtils.padding4;

	/** 参数：vPropertyID, fromList:表示是否来自列表页面 */
	public static MyStack.MyData newInstance(MainFragment form, boolean fromList,
			String vPropertyID) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("vPropertyID", vPropertyID);
		// The boolean is stored as "1" or "0" and parsed back to an int in onActivityCreated. The
		// fragment opens with form type 1002.
		params.put("fromList", fromList ? "1" : "0");
		return newInstanceData(form, 1002, params);
	}

	@Override
	public void onActivityCreated(int formType, HashMap<String, Object> params) {
		super.onActivityCreated(formType, params);

		this.vPropertyID = (String) params.get("vPropertyID");
		this.fromList = NumberUtils.parseToInt((String) params.get("fromList"));

		// This is the Record saved by an earlier load, or null on first open, in which case
		// onEnterAnimationEnd fetches it.
		this.contentRecord = (Record) bundle.getResponseData("content");
		this.fromList = NumberUtils.parseToInt((String) params.get("fromList"));
		if (ifCreateView()) {
			setTitle("房源合并与取消");
			setTitleLeftBtn(R.drawable.btn_back);
			setTitleRightBtn("操作");
			// The action button stays hidden until refreshMyself finds at least one room row.
			this.showTitleRightBtn(false);

			initViews();
			refreshMyself();
		}
	}

	private void initViews() {
		// Grid rows go into layoutContent, which sits inside a horizontal scroll view inside a
		// vertical one, so a large grid can scroll both ways. The empty-data message and the pull
		// menu are stacked over the scroll view in one FrameLayout. The message starts GONE and
		// the menu starts INVISIBLE.
		this.layoutContent = new LinearLayout(context);
		layoutContent.setOrientation(LinearLayout.VERTICAL);

		FrameLayout layout = new FrameLayout(context);
		this.scrollView = new MyScrollView(context);
		this.horizontalScrollView = new HorizontalScrollView(context);
		horizontalScrollView.addView(layoutContent);
		scrollView.addView(horizontalScrollView);
		scrollView.setBackgroundColor(Colors.line);

		this.pullMenuView = new FrameLayout(context);
		pullMenuView.setVisibility(View.INVISIBLE);

		this.layoutNull = new LinearLayout(context);
		layoutNull.setGravity(Gravity.CENTER);
		TextView title = new TextView(context);
		title.setText("亲，没有数据哦！");
		title.setTextColor(Color.RED);
		layoutNull.addView(title);
		layoutNull.setVisibility(View.GONE);

		layout.addView(scrollView, ResourceUtils.LayoutParams.newFrameLayout_MM());
		layout.addView(layoutNull, ResourceUtils.LayoutParams.newFrameLayout_MM());
		layout.addView(pullMenuView, ResourceUtils.LayoutParams.newFrameLayout_MM());

		layoutRoot.addView(layout, ResourceUtils.LayoutParams.newLinearLayout_MM());
	}

	private LinearLayout layoutContent;
	private HorizontalScrollView horizontalScrollView;
	private MyScrollView scrollView;
	private FrameLayout pullMenuView;
	private LinearLayout layoutNull;

	@Override
	protected void titleOnClick() {
		scrollView.scrollTo(0, 0);
	}

	@Override
	protected void titleOnDoubleClick() {
		loadData();
	}

	/** 合并和取消 */
	@Override
	protected void titleRightOnClick() {
		// The selection is read here only to check it before the menu opens. toMerge reads it
		// again when it builds the IDs to send.
		final List<Record> selectPropertyList = getPropertyIDList();
		if (MyUtils.isEmpty(selectPropertyList)) {
			DialogUtils.showToast(context, "您没有选择任何房源，无法操作！");
			return;
		}

		List<ActionItem> selectActions = new ArrayList<ActionItem>();
		selectActions.add(new ActionItem(1, "合并选中的房源"));
		selectActions.add(new ActionItem(2, "取消选中房源的合并"));

		showPullMenuForButton("请选择您要执行的操作", selectActions,
				new ActionItem.OnActionItemClickListener() {
					@Override
					public void onItemClick(int which) {
						if (which == 1) {
							// A merge needs at least two selected, non-trashed cells, while
							// cancelling a merge accepts a single cell.
							if (selectPropertyList.size() < 2) {
								DialogUtils.showToast(context,
										"合并房源至少需要选择 2 套房源！");
								return;
							}
							toMerge("1");
						} else if (which == 2)
							toMerge("0");
					}
				});
	}

	/** 返回选中且未作废的房源记录 */
	private List<Record> getPropertyIDList() {
		List<Record> list = new ArrayList<Record>();

		if (contentRecord == null)
			return list;

		List<Record> roomList = contentRecord.getRecords("Rooms");
		if (!MyUtils.isEmpty(roomList)) {
			// Each row is read only up to RowMaxCount cells, the same limit refreshMyself draws.
			// For example, RowMaxCount 4 with a row of 6 cells checks cells 0 to 3, and a row of 2
			// cells checks both.
			int cellCount = NumberUtils.parseToInt(contentRecord.getField("RowMaxCount")), lineCount;
			int rowCount = roomList.size();
			for (int i = 0; i < rowCount; i++) {
				List<Record> cellList = roomList.get(i).getRecords("_null");
				if (!MyUtils.isEmpty(cellList)) {
					lineCount = cellCount;
					if (cellCount > cellList.size())
						lineCount = cellList.size();
					for (int n = 0; n < lineCount; n++) {
						Record room = cellList.get(n);
						// Null entries and trashed cells are skipped. addACell draws both as blank
						// blocks, so they can never look ticked.
						if (room == null || room.isYes("FlagTrashed"))
							continue;
						if (room.isYes("FlagSelected"))
							list.add(room);
					}
				}
			}
		}
		return list;
	}

	private String getPropertyIDs() {
		List<Record> propertyIDs = getPropertyIDList();
		StringBuilder builder = new StringBuilder();
		int size = propertyIDs.size();
		for (int i = 0; i < size; i++) {
			// Each ID is quoted and prefixed with a comma, and the leading comma is dropped. For
			// example, PropertyID 12 and 15 build ,'12','15' and return '12','15'. With no
			// selection the result is empty.
			builder.append(",'");
			builder.append(propertyIDs.get(i).getField("PropertyID"));
			builder.append("'");
		}
		if (builder.length() > 1)
			return builder.substring(1);
		else
			return "";
	}

	private MyAsyncTask task;

	/** vFlagAction 值分别为 "1" 或 "0" */
	private void toMerge(final String vFlagAction) {
		final String vPropertyIDs = getPropertyIDs();
		this.task = new MyAsyncTask(context) {
			@Override
			public void onPostExecute(WebResult result) {
				if (result.isSuccess()) {
					// Result 100 is set when the screen was opened from a list and 1 otherwise,
					// each with an empty map. The grid then reloads so it shows the server's state
					// after the merge.
					setResult(fromList > 0 ? 100 : 1,
							new HashMap<String, Object>());
					DialogUtils.showToast(context, result.getErrorDesc());
					loadData(true);
				} else {
					result.handleException(context);
				}
			}

			@Override
			public WebResult doInBackground(Void... params) {
				return App.webClient.Property_PropertyMerge(this, vPropertyIDs,
						vFlagAction);
			}
		};
		this.task.setProgressDialog("正在执行中...");
		this.task.execute();
	}

	private void refreshMyself() {
		refreshMyself(false);
	}

	private void refreshMyself(boolean isRefreshParent) {
		// The grid is rebuilt from scratch each time, and the old cell views are discarded.
		layoutContent.removeAllViews();

		if (contentRecord == null) {
			layoutNull.setVisibility(View.INVISIBLE);
			return;
		}

		List<Record> roomList = contentRecord.getRecords("Rooms");
		// A response without rooms shows the empty message and leaves the action button hidden.
		if (MyUtils.isEmpty(roomList)) {
			layoutNull.setVisibility(View.VISIBLE);
			return;
		}
		layoutNull.setVisibility(View.INVISIBLE);
		showTitleRightBtn(true);

		// RowMaxCount sets the column count of every row. CellWidth and CellHeight are read as dp
		// and converted to pixels, and a single LayoutParams object is shared by all cells.
		int cellCount = NumberUtils.parseToInt(contentRecord.getField("RowMaxCount"));
		LinearLayout.LayoutParams cellLayoutParams = ResourceUtils.LayoutParams
				.newLinearLayout(
						ResourceUtils.dpToPixel(NumberUtils.parseToInt(contentRecord
								.getField("CellWidth"))),
						ResourceUtils.dpToPixel(NumberUtils.parseToInt(contentRecord
								.getField("CellHeight"))));
		cellLayoutParams.setMargins(halfPadding, halfPadding, halfPadding,
				halfPadding);
		layoutContent.setPadding(halfPadding, halfPadding, halfPadding,
				halfPadding);

		final View.OnClickListener cellClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is the room Record itself, so toggling FlagSelected changes the data
				// that getPropertyIDList reads later. Only the check icon is updated, and the grid
				// is not redrawn. Trashed cells also get this listener, so the early return keeps
				// them from being selected.
				Record tag = (Record) v.getTag();
				if (tag.isYes("FlagTrashed"))
					return;
				tag.setField("FlagSelected", tag.isYes("FlagSelected") ? "0"
						: "1");
				if (tag.isYes("FlagSelected"))
					((ImageView) v.findViewById(R.id.inner_check))
							.setImageResource(R.drawable.imgbtn_check_selected);
				else
					((ImageView) v.findViewById(R.id.inner_check))
							.setImageResource(R.drawable.imgbtn_check_unselected);
			}
		};

		int rowCount = roomList.size(), lineCount;
		for (int i = 0; i < rowCount; i++) {
			List<Record> lineList = roomList.get(i).getRecords("_null");

			LinearLayout layoutLine = new LinearLayout(context);
			layoutLine.setOrientation(LinearLayout.HORIZONTAL);

			// rows shorter than RowMaxCount are padded with empty cells
			for (int n = 0; n < cellCount; n++) {
				LinearLayout layoutCell;
				lineCount = n;
				// A null cell list makes the whole row blank. For example, RowMaxCount 4 with 3
				// cells gives three data cells and a blank fourth, while a row with 5 cells shows
				// only the first 4.
				if (lineList == null || lineCount >= lineList.size())
					layoutCell = addACell(null);
				else {
					layoutCell = addACell(lineList.get(lineCount));
					layoutCell.setTag(lineList.get(lineCount));
					layoutCell.setOnClickListener(cellClickListener);
				}
				layoutLine.addView(layoutCell, cellLayoutParams);
			}
			layoutContent.addView(layoutLine);
		}
		// Both scroll views return to the top-left corner after a rebuild.
		horizontalScrollView.scrollTo(0, 0);
		scrollView.scrollTo(0, 0);
	}

	private LinearLayout addACell(Record cell) {
		// Null and trashed cells become a plain white block that keeps its column position but
		// shows no room data and gets no click listener.
		if (cell == null || cell.isYes("FlagTrashed")) {
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER_HORIZONTAL);
			layout.setBackgroundColor(Color.WHITE);
			return layout;
		}

		LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.item_property_merge_list2, null);
		// The second child's background uses RoomColor, with white passed as the default.
		// RoomTColor colours both the room number and the area text, with Colors.textGray as the
		// default.
		layout.getChildAt(1).setBackgroundColor(
				Colors.changeToColor(cell.getField("RoomColor"), Color.WHITE));
		((TextView) layout.findViewById(R.id.inner_title)).setText(cell
				.getField("RoomNo"));
		((TextView) layout.findViewById(R.id.inner_title))
				.setTextColor(Colors.changeToColor(cell.getField("RoomTColor"),
						Colors.textGray));

		((TextView) layout.findViewById(R.id.inner_content)).setText(cell
				.getField("Area"));
		((TextView) layout.findViewById(R.id.inner_content))
				.setTextColor(Colors.changeToColor(cell.getField("RoomTColor"),
						Colors.textGray));

		// The check icon follows FlagSelected in the data, so a rebuild of the same Record keeps
		// the user's ticks.
		if (cell.isYes("FlagSelected"))
			((ImageView) layout.findViewById(R.id.inner_check))
					.setImageResource(R.drawable.imgbtn_check_selected);
		else
			((ImageView) layout.findViewById(R.id.inner_check))
					.setImageResource(R.drawable.imgbtn_check_unselected);
		return layout;
	}

	@Override
	public void onEnterAnimationEnd() {
		super.onEnterAnimationEnd();
		// On first open there is no cached Record, so the data is fetched once the enter animation
		// ends.
		if (contentRecord == null)
			loadData(true);
	}

	private void loadData() {
		loadData(false);
	}

	private void loadData(final boolean isRefreshParent) {
		this.removeTask(task);
		task = new MyAsyncTask(context) {
			@Override
			public void onPostExecute(WebResult result) {
				if (result.isSuccess()) {
					contentRecord = result.getContent();
					bundle.setResponseData("content", contentRecord);
					refreshMyself(isRefreshParent);
				} else {
					result.handleException(context);
					// A failed load goes back only when nothing was loaded before. A failed reload
					// keeps the grid already shown.
					if (contentRecord == null)
						back();
				}
			}

			@Override
			public WebResult doInBackground(Void... params) {
				// The request always asks for page 1 and sends the property ID together with the
				// page attribute in a single vRecord.
				Record vPageAttribute = WebParams.newVPageAttribute(1);
				Record vRecord = new Record();
				vRecord.setField("vPropertyID", vPropertyID);
				vRecord.setRecord("vPageAttribute", vPageAttribute);
				return App.webClient.Common(this,
						"Property/ReadListForCrossLayerMerge", vRecord);
			}
		};
		this.task.setProgressDialog("正在加载数据！");
		task.execute();
	}

	@Override
	public void onDestroy() {
		this.removeTask(task);
		super.onDestroy();
	}
}
