/*
 * Shows the follow-up records of one property as a paged list, with optional tab rows that filter
 * which records the server returns. `addListView` builds a hidden voice player and the tab rows
 * before the base list is added. `loadData` turns the selected tab positions into request
 * arguments. Tab positions are restored from the bundle cache in `onActivityCreated` and saved
 * back in `onStop`. Row taps open the follower's profile, play the recording, or offer pin/unpin.
 * A long press can request a fresh voice download.
 */
package com.cyrotor.bagency.fragment.property;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.action.ActionItem;
import com.cyrotor.bagency.buildin.ChildListFragment;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.buildin.MyMediaPlayer;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.EmployeeInfoFragment;
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 房源查看/跟进记录
 */

public class _PropertyBrowseFollowFragment extends ChildListFragment {

	// tab button
	private static final String[] tabTitles = new String[]{"全部跟进", "有效跟进"};
	/**
	 * Parallel to `tabTitles`: position 0 sends an empty filter and position 1 sends "1", so the
	 * index in `selectRightBtnPos` maps straight to the request value.
	 */
	private static final String[] tabValues = new String[]{"", "1"};

	/**
	 * Index 0 styles an unselected tab and index 1 the selected one; `toSelectRightBtn` and
	 * `toSelectTabAll` rely on this pairing in both arrays.
	 */
	public static final int[] _statusColors = {Colors.textDefault, Colors.bgRed};
	public static final int[] _statusBgs    = {R.drawable.bg_transparent, R.drawable.bg_tab_section};

	private final String   vPropertyID;
	private       MainFragment fragment;

	// 全部盘源跟进/本盘跟进
	private final String[] tabAllTitles;
	/**
	 * Built in the constructor because it needs `vPropertyID`: index 0 sends null (no property
	 * scope) and index 1 sends this property's ID.
	 */
	private final String[] tabAllValues;
	private int padding = ResourceUtils.Dimen.defaultPadding;
	private boolean showTabAll;
	private LinearLayout layoutTabAll;
	/**
	 * Child index of the highlighted view in `layoutTabAll`; also read as the "old" index when the
	 * selection changes, so it must always be a valid child index.
	 */
	private int selectTabAllPos;
	private LinearLayout layoutTabs;
	private int selectRightBtnPos;
	private MyMediaPlayer mediaPlayer;
	/**
	 * Computed once when the fragment is created, from the logged-in user's `CityName`; only those
	 * two values show the all/valid tab row.
	 */
	private boolean showTabBtns = "深圳写字楼部".equals(App.loginRecord.getField("CityName"))
			|| "中央".equals(App.loginRecord.getField("CityName"));
	/**
	 * Shared by every row's views; the row is found through the holder stored as the view's tag,
	 * and the event is always consumed even when no menu is shown.
	 */
	private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {
			final Record dataRecord = ((MyHolder) view.getTag()).dataRecord;
			// The re-download menu appears only for records flagged `RightDownloadVoice`;
			// otherwise the long press does nothing visible.
			if (dataRecord.isYes("RightDownloadVoice")) {
				List<ActionItem> items = new ArrayList<>();
				items.add(new ActionItem(1, "重新下载录音"));

				fragment.showPullMenuForButton("请选择您要执行的操作", items, new ActionItem.OnActionItemClickListener() {
					@Override
					public void onItemClick(int actionId) {
						if (actionId == 1) {
							// 重新下载录音
							MyAsyncTask task = new MyAsyncTask(context) {
								@Override
								public WebResult doInBackground(Void... params) {
									Record vDataRecord = new Record();
									// The session ID from the row is sent to the
									// `CallLog/ReDownloadVoice` endpoint, and on success the
									// server's description text is shown as a toast.
									vDataRecord.setField("vSessionID", dataRecord.getFieldNotEmpty("SessionID"));
									return App.webClient.Common(this, "CallLog/ReDownloadVoice", vDataRecord);
								}

								@Override
								public void onPostExecute(WebResult result) {
									if (result.isSuccess()) {
										DialogUtils.showToast(context, result.getErrorDesc());
									} else {
										result.handleException(context);
									}
								}
							};
							task.setProgressDialog("正在执行中...", false);
							task.execute();
						}
					}
				});
			}

			return true;
		}
	};
	/**
	 * Distinguishes the three tagged views of a row by identity: the employee area, the voice
	 * button, and otherwise the whole item view.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			final MyHolder myHolder = (MyHolder) view.getTag();
			final Record dataRecord = myHolder.dataRecord;

			if (view == myHolder.layoutEmp) {
				// 跟进人
				EmployeeInfoFragment.toMe(fragment, dataRecord.getField("EmpID"));
			} else if (view == myHolder.btnVoice) {
				// 播放
				toPlay(dataRecord.getField("UrlVoice"));
			} else {
				// Pinning is offered only when the record grants `RightTop`; the menu holds just
				// the opposite of the current state, id 2 to unpin when `FlagTop` is set, else id
				// 1 to pin.
				if (dataRecord.isYes("RightTop")) {
					// 置顶
					List<ActionItem> items = new ArrayList<>();
					if (dataRecord.isYes("FlagTop")) {
						items.add(new ActionItem(2, "取消置顶"));
					} else {
						items.add(new ActionItem(1, "置顶"));
					}

					fragment.showPullMenuForButton(false, "请选择您要执行的操作", items, new ActionItem.OnActionItemClickListener() {
						@Override
						public void onItemClick(int actionId) {
							if (actionId == 1) {
								// 置顶
								toSetTop(dataRecord, "1");
							} else if (actionId == 2) {
								// 取消置顶
								toSetTop(dataRecord, "0");
							}
						}
					});
				}
			}
		}
	};

	public _PropertyBrowseFollowFragment(MainFragment fragment, String vPropertyID, MyStack.MyData data) {
		super(data);
		this.fragment = fragment;
		this.vPropertyID = vPropertyID;

		this.tabAllTitles = new String[]{"全部盘源跟进", "本盘跟进"};
		this.tabAllValues = new String[]{null, vPropertyID};
	}

	/**
	 * Must be called before `addListView` runs, since that is where the whole-scope tab row is
	 * created or skipped.
	 */
	public void setTabAllVisible(boolean showTabAll) {
		this.showTabAll = showTabAll;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A missing cache entry defaults to position 1 ("本盘跟进"). Old and new positions are then
		// equal, so `toSelectTabAll` only applies the highlight.
		if (showTabAll) {
			Object cacheData = this.bundle.getCacheData("selectTabAllPos");
			if (cacheData != null) selectTabAllPos = (int) cacheData;
			else selectTabAllPos = 1;

			toSelectTabAll(layoutTabAll, selectTabAllPos);
		}

		// Same restore pattern for the all/valid row, defaulting to position 1, so a fresh screen
		// starts on valid follow-ups only.
		if (showTabBtns) {
			Object cacheData = this.bundle.getCacheData("_SelectPosition");
			if (cacheData != null) selectRightBtnPos = (int) cacheData;
			else selectRightBtnPos = 1;

			toSelectRightBtn(layoutTabs, selectRightBtnPos);
			if (!hasData()) showHeaderView();
		} else {
			if (!hasData()) showHeaderView();
		}
	}

	private void addLayoutTabAll() {
		layoutTabAll = new LinearLayout(context);
		layoutTabAll.setGravity(Gravity.RIGHT);

		View.OnClickListener tabClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag set in the build loop is the tab's index, so it is both the child
				// position and the index into `tabAllValues`.
				int viewTag = (int) v.getTag();
				toSelectTabAll(layoutTabAll, viewTag);
				showHeaderView();
			}
		};

		int size = tabAllTitles.length;
		final LinearLayout.LayoutParams layoutParams = ResourceUtils.LayoutParams.newLinearLayout_WM();
		for (int i = 0; i < size; i++) {
			TextView tv = new TextView(context);
			tv.setText(tabAllTitles[i]);
			tv.setTag(i);
			tv.setTextColor(_statusColors[0]);
			tv.setBackgroundResource(_statusBgs[0]);
			tv.setOnClickListener(tabClickListener);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(padding, 0, padding, 0);
			layoutTabAll.addView(tv, layoutParams);
		}

		// Added to `layoutRoot` ahead of the base list, with a fixed 32dp height.
		layoutRoot.addView(layoutTabAll, ResourceUtils.LayoutParams.newLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtils.getDimension(R.dimen.dp_32)));
	}


	private void addLayoutTabs() {
		layoutTabs = new LinearLayout(context);
		layoutTabs.setGravity(Gravity.RIGHT);
		layoutTabs.setBackgroundColor(Colors._f4f4f4);

		View.OnClickListener tabClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int viewTag = (int) v.getTag();
				toSelectRightBtn(layoutTabs, viewTag);
				showHeaderView();
			}
		};

		int size = tabTitles.length;
		final LinearLayout.LayoutParams layoutParams = ResourceUtils.LayoutParams.newLinearLayout_WM();
		for (int i = 0; i < size; i++) {
			TextView tv = new TextView(context);
			tv.setText(tabTitles[i]);
			tv.setTag(i);
			tv.setTextColor(_statusColors[0]);
			tv.setBackgroundResource(_statusBgs[0]);
			tv.setOnClickListener(tabClickListener);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(padding, 0, padding, 0);
			layoutTabs.addView(tv, layoutParams);
		}

		layoutRoot.addView(layoutTabs, ResourceUtils.LayoutParams.newLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtils.getDimension(R.dimen.dp_32)));
	}

	/**
	 * Restyles the previously selected child as unselected, then the new one as selected. It
	 * returns early when the row was never built, which happens when `showTabBtns` is false.
	 */
	private void toSelectRightBtn(LinearLayout layoutTabs, int newSelect) {
		if (layoutTabs == null) return;
		TextView tvOld = (TextView) layoutTabs.getChildAt(selectRightBtnPos);
		tvOld.setTextColor(_statusColors[0]);
		tvOld.setBackgroundResource(_statusBgs[0]);
		// Padding is reapplied after the background change because setting a background drawable
		// can replace a view's padding with the drawable's own.
		tvOld.setPadding(padding, 0, padding, 0);

		selectRightBtnPos = newSelect;
		TextView tvNew = (TextView) layoutTabs.getChildAt(selectRightBtnPos);
		tvNew.setTextColor(_statusColors[1]);
		tvNew.setBackgroundResource(_statusBgs[1]);
		tvNew.setPadding(padding, 0, padding, 0);
	}

	private void toSelectTabAll(LinearLayout layoutTabAll, int newSelect) {
		if (layoutTabAll == null) return;
		TextView tvOld = (TextView) layoutTabAll.getChildAt(selectTabAllPos);
		tvOld.setTextColor(_statusColors[0]);
		tvOld.setBackgroundResource(_statusBgs[0]);
		tvOld.setPadding(padding, 0, padding, 0);

		selectTabAllPos = newSelect;
		TextView tvNew = (TextView) layoutTabAll.getChildAt(selectTabAllPos);
		tvNew.setTextColor(_statusColors[1]);
		tvNew.setBackgroundResource(_statusBgs[1]);
		tvNew.setPadding(padding, 0, padding, 0);
	}

	@Override
	public void onPause() {
		// Relies on `mediaPlayer` having been created in `addListView`.
		mediaPlayer.pause();
		super.onPause();
	}

	@Override
	public void onStop() {
		// Positions are cached so a later `onActivityCreated` for this bundle restores the same
		// tabs.
		this.bundle.setCacheData("_SelectPosition", selectRightBtnPos);
		this.bundle.setCacheData("selectTabAllPos", selectTabAllPos);

		mediaPlayer.stop();
		super.onStop();
	}

	private void toPlay(String voiceUrl) {
		// The player's view stays hidden until the first playback, then remains visible.
		mediaPlayer.getVoiceView().setVisibility(View.VISIBLE);
		mediaPlayer.playUrl(voiceUrl, true);
	}

	/**
	 * ListView
	 */
	@Override
	public void addListView() {
		// mediaPlay
		if (mediaPlayer == null) {
			// Created once per fragment instance; the null check stops a second voice view being
			// added if `addListView` runs again.
			mediaPlayer = new MyMediaPlayer(context);
			layoutRoot.addView(mediaPlayer.getVoiceView());
			mediaPlayer.getVoiceView().setVisibility(View.GONE);
		}

		// 全部盘源跟进/本盘跟进
		if (showTabAll) addLayoutTabAll();
		// 全部跟进/有效跟进
		if (showTabBtns) addLayoutTabs();

		// The player and tab rows are added before the base class adds the list, so they sit above
		// it in `layoutRoot`.
		super.addListView();
		listView.setBackgroundColor(Colors.line);
	}

	@Override
	protected WebResult loadData(MyAsyncTask task, int page, boolean isRefresh) {
		Record vPageAttribute = WebParams.newVPageAttribute(page);
		List<Record> vSearchFields = getVSearchField();

		// Example: with the all/valid row shown and position 1 selected, `showTab` is "1"; with
		// the row hidden, null is sent regardless of `selectRightBtnPos`.
		String showTab    = showTabBtns ? tabValues[selectRightBtnPos] : null;
		String showTabAll = this.showTabAll ? tabAllValues[selectTabAllPos] : null;

		return App.webClient.PropertyFollow_ReadListForSpecialProperty(task, vPropertyID, showTab, vPageAttribute, WebParams.newVSearchFields(vSearchFields), showTabAll);
	}

	@Override
	public BaseViewHolder getItemView(Context context, LayoutInflater inflater, int viewType) {
		return new MyHolder(inflater.inflate(R.layout.item_property_browse__follow, null), mOnClickListener, onLongClickListener);
	}

	@Override
	public void refreshItemView(BaseViewHolder baseViewHolder, int position, Record dataRecord) {
		MyHolder viewHolder = (MyHolder) baseViewHolder;
		// The holder is recycled across rows, so the current record is stored here for the click
		// handlers to act on.
		viewHolder.dataRecord = dataRecord;

		viewHolder.emp.setText(dataRecord.getField("EmpName"));
		viewHolder.time.setText(dataRecord.getField("FollowDateDesc"));
		viewHolder.content.setText(dataRecord.getField("FollowContent"));

		// 标识是否置顶
		if (dataRecord.isYes("FlagTop"))
			viewHolder.imgStatus.setVisibility(View.VISIBLE);
		else
			viewHolder.imgStatus.setVisibility(View.INVISIBLE);

		// 播放录音
		if (dataRecord.isEmpty("UrlVoice")) viewHolder.btnVoice.setVisibility(View.INVISIBLE);
		else viewHolder.btnVoice.setVisibility(View.VISIBLE);
	}

	/**
	 * Holds only the most recent pin/unpin task; each call replaces it.
	 */
	private MyAsyncTask task;

	private void toSetTop(final Record dataRecord, final String vFlagTop) {
		task = new MyAsyncTask(context) {
			@Override
			public void onPostExecute(WebResult result) {
			if (result.isSuccess()) {
				DialogUtils.showToast(context, result.getErrorDesc());
				// When the server returns no record, only `FlagTop` is updated locally. Otherwise
				// all fields of the first returned record are merged into the row's record.
				// `notifyDataSetChanged` then redraws the pin marker.
				if (MyUtils.isEmpty(result.getContentList())) {
					dataRecord.setField("FlagTop", vFlagTop);
				} else {
					dataRecord.addAllFields(result.getContentList().get(0).getFields());
				}
				notifyDataSetChanged();
			} else {
				result.handleException(context);
			}
			}

			@Override
			public WebResult doInBackground(Void... params) {
				// Uses the row's `FollowID` with "1" to pin or "0" to unpin, as chosen in the
				// click menu.
				return App.webClient.PropertyFollow_SetTop(this, dataRecord.getField("FollowID"), vFlagTop);
			}
		};
		task.setProgressDialog("正在执行中...");
		task.execute();
	}

	/**
	 * Static so it holds no reference to the fragment; the listeners are passed in from the
	 * fragment instead.
	 */
	private static class MyHolder extends BaseViewHolder {
		private           TextView time, content, emp;
		private View imgStatus, layoutEmp, btnVoice;

		private Record dataRecord;

		public MyHolder(View itemView, View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener) {
			super(itemView);
			time = (TextView) itemView.findViewById(R.id.inner_time);
			content = (TextView) itemView.findViewById(R.id.inner_content);
			imgStatus = itemView.findViewById(R.id.inner_img_status);
			emp = (TextView) itemView.findViewById(R.id.inner_emp);
			layoutEmp = itemView.findViewById(R.id.inner_layout_emp);
			btnVoice = itemView.findViewById(R.id.inner_btn);

			// The employee area, voice button and whole item all carry this holder as their tag
			// and share both listeners, which tell them apart by view identity.
			layoutEmp.setTag(this);
			layoutEmp.setOnClickListener(onClickListener);
			layoutEmp.setOnLongClickListener(onLongClickListener);
			btnVoice.setTag(this);
			btnVoice.setOnClickListener(onClickListener);
			btnVoice.setOnLongClickListener(onLongClickListener);
			itemView.setTag(this);
			itemView.setOnClickListener(onClickListener);
			itemView.setOnLongClickListener(onLongClickListener);
		}
	}
}
