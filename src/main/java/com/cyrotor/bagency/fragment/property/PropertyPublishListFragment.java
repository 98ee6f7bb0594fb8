/*
 * Shows a paged list of property publish records split into two status tabs, published and
 * pending, which are picked with buttons centered in the title bar, and adds a batch mode for
 * acting on many rows at once. loadData sends the page attributes and search fields to the server,
 * getVSearchField adds the FlagPublish condition for the current tab, and refreshItemView binds
 * each returned Record into a MyHolder. The selected tab (selectRightBtnPos) and batch mode
 * (ifInOperation) are kept in fields and mirrored into the bundle cache under "_SelectPosition"
 * and "_IsInOperation", so onActivityCreated can restore them. Row selection lives in each
 * record's "_IsChecked" field. That field is read by refreshTitle, titleLeftOnClick and
 * titleRightOnClick, and changed by the item click listener.
 */
package com.cyrotor.bagency.fragment.property;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.action.ActionItem;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.JSONToRecords;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.model.BaseCommonListFragment;
import com.cyrotor.bagency.fragment.model.ImageDownLoader;
import com.cyrotor.bagency.fragment.model.Utility;
import com.cyrotor.bagency.fragment.notmix.WebBrowserFragment;
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.event.MyOnClickListener;
import com.alvafen.utils.BitmapUtils;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PropertyPublishListFragment extends BaseCommonListFragment {

	/**
	 * The four arrays are used in two ways. _status and _statusValues are indexed by tab: index 0
	 * is published ("1") and index 1 is pending ("0"). _statusColors and _statusBgs are indexed by
	 * style instead: index 0 is the unselected look and index 1 the selected look, as
	 * toSelectRightBtn applies them. The color -1 is the int 0xFFFFFFFF, which is opaque white.
	 */
	public static final String[] _status = {"已上架", "待上架"};
	public static final String[] _statusValues = {"1", "0"};
	public static final int[] _statusColors = {-1, Colors._ffd306};
	public static final int[] _statusBgs = {R.drawable.bg_transparent, R.drawable.ic_bg_tab_section_yellow};

	private LinearLayout layoutRightBtns; //标题栏中间的状态按钮
	/**
	 * Index into _status and _statusValues. It is restored from the cache in onActivityCreated,
	 * saved in onStop, and defaults to 0 (published).
	 */
	private int selectRightBtnPos; //右边选择的状态
	private int padding = ResourceUtils.Dimen.defaultPadding;
	private int padding8 = ResourceUtils.dpToPixel(10);
	/**
	 * padding8 pads the back image in batch mode and padding4 pads it in normal mode; refreshTitle
	 * switches between them.
	 */
	private int padding4 = ResourceUtils.dpToPixel(12);
	private int tagRadius = ResourceUtils.getDimension(R.dimen.dp_6);
	private int tagStrokeWidth = ResourceUtils.getDimension(R.dimen.dp_1);
	/**
	 * One LayoutParams instance is shared by every tag TextView created in refreshLayoutTags.
	 */
	private LinearLayout.LayoutParams tagLayoutParams = ResourceUtils.LayoutParams.newLinearLayout_WW();
	private TextView btn_for_list_refresh;//一键刷新按钮
	/**
	 * When true, rows show checkboxes, the left title button becomes select-all and the right one
	 * opens the action menu.
	 */
	private boolean ifInOperation;//标记是不是处于操作状态

	{
		// Instance initializers run after field initializers, so tagLayoutParams already exists
		// here.
		tagLayoutParams.rightMargin = ResourceUtils.Dimen.defaultPadding;
	}

	public static MyStack.MyData newInstance(MainFragment fragment) {
		HashMap<String, Object> data = new HashMap<>();
		return newInstanceData(fragment, 0, data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, Bundle savedInstanceState) {
		return inflater.inflate(R.layout._main_layout_batch, null);
	}
	@Override
	public void onActivityCreated(int stackLevel, HashMap<String, Object> data) {
		super.onActivityCreated(stackLevel, data);

		// A missing cache entry compares unequal to "1", so batch mode starts off.
		this.ifInOperation = "1".equals(bundle.getCacheData("_IsInOperation"));

		// Without a cached value the tab stays at 0, the published tab.
		if (bundle.getCacheData("_SelectPosition") != null){
			selectRightBtnPos = (Integer) bundle.getCacheData("_SelectPosition");
		}

		if (ifCreateView()) {
			RelativeLayout titleBar = (RelativeLayout) titleBarLayout;

			layoutRightBtns = new LinearLayout(context);
			layoutRightBtns.removeAllViews();
			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag is the loop index set when the button was created, so pos equals the
					// tab index.
					int pos = (Integer) v.getTag();
					toSelectRightBtn(pos);
					showHeaderView();
				}
			};
			LinearLayout.LayoutParams layoutParams = ResourceUtils.LayoutParams.newLinearLayout_WM();
			// Every button starts in the unselected style; toSelectRightBtn then highlights one of
			// them.
			for (int i = 0, len = _status.length; i < len; i++){
				TextView textView = new TextView(context);
				textView.setText(_status[i]);
				textView.setTag(i);
				textView.setTextColor(_statusColors[0]);
				textView.setBackgroundResource(_statusBgs[0]);
				textView.setOnClickListener(onClickListener);
				textView.setGravity(Gravity.CENTER);
				textView.setPadding(padding, 0, padding, 0);
				layoutRightBtns.addView(textView, layoutParams);
			}
			layoutRightBtns.setVisibility(View.VISIBLE);
			btn_for_list_refresh = (TextView) findViewById(R.id.btn_for_list_refresh);
			btn_for_list_refresh.setText("一键刷新");
			btn_for_list_refresh.setOnClickListener(new MyOnClickListener() {
				@Override
				public void _onClick(View v) {
					MyAsyncTask refreshAllAsyncTask = new MyAsyncTask(context) {
						@Override
						public WebResult doInBackground(Void... params) {
							Record record = new Record();
							// Sends an empty Record on the background thread; the endpoint needs
							// no parameters from this screen.
							return App.webClient.Common(this, "PropertyPublish/PublishRefreshAll", record);
						}

						@Override
						public void onPostExecute(WebResult webResult) {
							// On success the server's message is shown as a toast before
							// showHeaderView is called; failures go to handleException.
							if (webResult.isSuccess()) {
								DialogUtils.showToast(context, webResult.getErrorDesc());
								showHeaderView();
							} else {
								webResult.handleException(context);
							}
						}
					};
					refreshAllAsyncTask.setProgressDialog("正在执行中...", false);
					refreshAllAsyncTask.execute();
				}
			});
			RelativeLayout.LayoutParams layoutParams2 = ResourceUtils.LayoutParams.newRelativeLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
			titleBar.addView(layoutRightBtns, layoutParams2);
			// Must run after the buttons are added and btn_for_list_refresh is found, because
			// toSelectRightBtn reads both.
			toSelectRightBtn(selectRightBtnPos);
			refreshTitle();
		}
	}

	/**
	 * Rebuilds the title bar buttons for the current mode. In batch mode it counts checked rows to
	 * choose the select-all icon: 3 of 3 checked gives the selected icon and 2 of 3 the unselected
	 * one. An empty list gives 0 == 0, which also shows the selected icon.
	 */
	private void refreshTitle(){
		RelativeLayout titleBar = (RelativeLayout) titleBarLayout;
		TextView btn_selectAll = (TextView) titleBar.findViewById(R.id.titlebar_right_text2);
		if (ifInOperation) {
			List<Record> datas = adapter.getList();
			int len = datas.size();
			int selectLen = 0;
			for (int i = 0; i < len; i++) {
				if (datas.get(i).isYes("_IsChecked")) {
					selectLen++;
				}
			}
			if (selectLen == datas.size()) {
				setTitleLeftBtn(R.drawable.imgbtn_check_selected_white, "全选");
			} else {
				setTitleLeftBtn(R.drawable.imgbtn_check_unselected_white, "全选");
			}
			titleBarBackImg.setPadding(padding8, padding8, padding8, padding8);

			btn_selectAll.setText("取消");
			// Cancel leaves batch mode, persists "0" so the state survives recreation, restores
			// normal buttons and clears every checkbox.
			btn_selectAll.setOnClickListener(new MyOnClickListener() {
				@Override
				public void _onClick(View v) {
					ifInOperation = false;
					bundle.setCacheData("_IsInOperation", "0");
					refreshTitle();
					clearListSelected();
				}
			});
			btn_selectAll.setVisibility(View.VISIBLE);
			setTitleRightBtn("操作");
		} else {
			setTitleLeftBtn(R.drawable.btn_back);
			titleBarBackImg.setPadding(padding4, padding4, padding4, padding4);
			btn_selectAll.setVisibility(View.GONE);
			setTitleRightBtn("批量操作");
		}
	}

	/**
	 * Resets "_IsChecked" to "0" on every row and redraws. A null or empty list returns before
	 * notifyDataSetChanged.
	 */
	private void clearListSelected() {
		List<Record> datas = adapter.getList();
		if (MyUtils.isEmpty(datas)) {
			return;
		}
		for (int i = 0, len = datas.size(); i < len; i++) {
			datas.get(i).setField("_IsChecked", "0");
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void handleResult(boolean resetList, boolean disableLoadMore, WebResult webResult) {
		super.handleResult(resetList, disableLoadMore, webResult);
		// Runs after every load so the select-all icon matches the newly loaded rows.
		refreshTitle();
	}

	@Override
	protected void titleRightOnClick() {
		if (ifInOperation) {
			List<Record> datas = adapter.getList();
			final List<Record> selectedRecords = new ArrayList<>();
			for (int i = 0, len = datas.size(); i < len; i++) {
				if (datas.get(i).isYes("_IsChecked")) {
					selectedRecords.add(datas.get(i));
				}
			}
			if (MyUtils.isEmpty(selectedRecords)) {
				DialogUtils.showToast(context, "请选择盘源");
			} else {
				List<ActionItem> actions = new ArrayList<>();
				// The menu ids are 1 and 2 for the published tab and 11 and 22 for the pending
				// tab. The switch below maps them to endpoints; PublishAll serves both 1 and 11,
				// telling them apart by vFlagPublish "0" or "1".
				if ("1".equals(_statusValues[selectRightBtnPos])) {
					actions.add(new ActionItem(1, "下架选择盘源"));
					actions.add(new ActionItem(2, "刷新选择盘源"));
				} else {
					actions.add(new ActionItem(11, "上架选择盘源"));
					actions.add(new ActionItem(22, "删除选择盘源"));
				}
				showPullMenuForButton("请选择您要执行的操作", actions, new ActionItem.OnActionItemClickListener() {
					@Override
					public void onItemClick(int pos) {
						Record record = new Record();
						String action = null;
						switch (pos) {
							case 1:{
								action = "PropertyPublish/PublishAll";
								record.setField("vFlagPublish", "0");
								break;
							}
							case 11:{
								action = "PropertyPublish/PublishAll";
								record.setField("vFlagPublish", "1");
								break;
							}
							case 2:{
								action = "PropertyPublish/PublishRefresh";
								break;
							}
							case 22:{
								action = "PropertyPublish/PublishDeleteAll";
								break;
							}
						}
						// An id outside the four cases leaves action null, and nothing is sent.
						if (MyUtils.isEmpty(action)) {
							return;
						}
						// Builds a comma-separated list of quoted ids. For IDs A and B the builder
						// holds ",'A','B'" and substring(1) gives "'A','B'". The check above
						// guarantees at least one record, so substring(1) has a leading comma to
						// drop.
						StringBuilder builder = new StringBuilder();
						for (int i = 0, len = selectedRecords.size(); i < len; i++) {
							builder.append(",").append("'").append(selectedRecords.get(i).getFieldNotEmpty("PublishID")).append("'");
						}
						record.setField("vPublishIDs", builder.substring(1));
						// The anonymous task needs a final copy of action, which was assigned
						// inside the switch.
						final String actionStr = action;
						MyAsyncTask a = new MyAsyncTask(context){

							@Override
							public WebResult doInBackground(Void... params) {
								return App.webClient.CommonForLongConnect(this, actionStr, record);
							}

							@Override
							public void onPostExecute(WebResult webResult) {
								if (webResult.isSuccess()) {
									DialogUtils.showToast(context, webResult.getErrorDesc());
									showHeaderView();
								} else {
									webResult.handleException(context);
								}
							}
						};
						a.setProgressDialog("正在执行中...", false);
						a.execute();
					}
				});
			}
		} else {
			// Entering batch mode persists "1" and clears any checks left from a previous session.
			ifInOperation = true;
			bundle.setCacheData("_IsInOperation", "1");
			refreshTitle();
			clearListSelected();
		}
	}

	@Override
	protected void titleLeftOnClick() {
		if (ifInOperation) {
			List<Record> datas = adapter.getList();
			if (MyUtils.isEmpty(datas)) {
				return;
			}
			int len = datas.size();
			int selectLen = 0;
			for (int i = 0; i < len; i++) {
				if (datas.get(i).isYes("_IsChecked")) {
					selectLen++;
				}
			}
			String isSelect = "1";
			if (selectLen == datas.size()) {
				isSelect = "0";
			}
			for (int i = 0, lenAll = datas.size(); i < lenAll; i++) {
				Record record = datas.get(i);
				record.setField("_IsChecked", isSelect);
			}
			refreshTitle();
			adapter.notifyDataSetChanged();
		} else {
			super.titleLeftOnClick();
		}
	}

	@Override
	protected void refreshUI() {
		if (contentRecord != null) {
			// The setTitle override below discards this text.
			setTitle(contentRecord.getField("FormTitle"));
		}
	}

	/**
	 * First restyles the button at the old selectRightBtnPos as unselected, then restyles the
	 * button at pos as selected. On the first call from onActivityCreated both indices are the
	 * same, so that button ends up selected. The refresh-all button and its parent are shown only
	 * on tab 0, the published tab.
	 */
	private void toSelectRightBtn(int pos) {
		TextView previewTextView = (TextView) layoutRightBtns.getChildAt(selectRightBtnPos);
		previewTextView.setTextColor(_statusColors[0]);
		previewTextView.setBackgroundResource(_statusBgs[0]);
		// setBackgroundResource can replace a view's padding with the drawable's padding, so the
		// padding is set again after it.
		previewTextView.setPadding(padding, 0, padding, 0);

		selectRightBtnPos = pos;

		TextView view = (TextView) layoutRightBtns.getChildAt(selectRightBtnPos);
		view.setTextColor(_statusColors[1]);
		view.setBackgroundResource(_statusBgs[1]);
		view.setPadding(padding, 0, padding, 0);

		if (selectRightBtnPos == 0) {
			btn_for_list_refresh.setVisibility(View.VISIBLE);
			((ViewGroup)btn_for_list_refresh.getParent()).setVisibility(View.VISIBLE);
		} else {
			btn_for_list_refresh.setVisibility(View.GONE);
			((ViewGroup)btn_for_list_refresh.getParent()).setVisibility(View.GONE);
		}
	}

	@Override
	public void onStop() {
		// Saves the tab before stopping so onActivityCreated can restore it.
		bundle.setCacheData("_SelectPosition", selectRightBtnPos);
		super.onStop();
	}

	@Override
	public void setTitle(String title) {
		// Every title, including FormTitle from refreshUI, is replaced by an empty string; the
		// centered status buttons occupy that part of the title bar.
		super.setTitle("");
	}

	/**
	 * Caches a row's views. The title, tag strip, menu, check icon and whole row all share one
	 * listener and are tagged with this holder, so the listener can reach the holder and its
	 * dataRecord from whichever view was tapped.
	 */
	private static class MyHolder extends BaseViewHolder{

		private TextView propertyNO; //NO字段
		private TextView title; //楼盘名字
		private TextView time; //添加时间
		private TextView price; //放盘价格
		private TextView priceUnit; //放盘价格单位
		private TextView area; //面积
		private TextView address; //地址
		private TextView photoCount; //图片的数量
		private TextView photoDesc; //图片的描述
		private TextView emp; //发布人
		private ImageView menu; //菜单按钮
		private ImageView photo; //图片
		private LinearLayout layoutTabs; //Tab列表
		private HorizontalScrollView scrollView; //Tab背景
		private ImageView check; //编辑模式
		/**
		 * Set in refreshItemView and read by itemClickListener to find which record a tap belongs
		 * to.
		 */
		private Record dataRecord;

		public MyHolder(View itemView, View.OnClickListener onClickListener) {
			super(itemView);

			propertyNO = (TextView) itemView.findViewById(R.id.inner_property_no);
			title = (TextView) itemView.findViewById(R.id.inner_title);
			time = (TextView) itemView.findViewById(R.id.inner_time);
			price = (TextView) itemView.findViewById(R.id.inner_price);
			priceUnit = (TextView) itemView.findViewById(R.id.inner_price_unit);
			area = (TextView) itemView.findViewById(R.id.inner_area);
			address = (TextView) itemView.findViewById(R.id.inner_address);
			photoCount = (TextView) itemView.findViewById(R.id.inner_photo_count);
			photoDesc = (TextView) itemView.findViewById(R.id.inner_photo_desc);
			emp = (TextView) itemView.findViewById(R.id.inner_emp);
			menu = (ImageView) itemView.findViewById(R.id.inner_menu);
			photo = (ImageView) itemView.findViewById(R.id.inner_photo);
			layoutTabs = (LinearLayout) itemView.findViewById(R.id.inner_tabs);
			// The cast requires the tag strip's direct parent in item_property_publish_list to be
			// a HorizontalScrollView.
			scrollView = (HorizontalScrollView) layoutTabs.getParent();
			check = (ImageView) itemView.findViewById(R.id.inner_check);

			title.setTag(this);
			title.setOnClickListener(onClickListener);
			layoutTabs.setTag(this);
			layoutTabs.setOnClickListener(onClickListener);
			menu.setTag(this);
			menu.setOnClickListener(onClickListener);
			itemView.setTag(this);
			itemView.setOnClickListener(onClickListener);
			check.setTag(this);
			check.setOnClickListener(onClickListener);
		}

		@Override
		public void refresh(int position, Record d) {
			super.refresh(position, d);
		}
	}

	@Override
	protected WebResult loadData(MyAsyncTask task, int pageCount, boolean showProgressValue) {
		// Sends page attributes built from pageCount and the search fields, which include the
		// current tab's FlagPublish condition.
		Record vPageAttribute = WebParams.newVPageAttribute(pageCount);
		List<Record> vSearchFields = getVSearchField();
		WebResult data = App.webClient.PropertyPublishList_ReadList(task, getVFlagMenu(), vPageAttribute, WebParams.newVSearchFields(vSearchFields));
		return data;
	}

	@Override
	protected String getListStatusStatsMethodName() {
		return "PropertyPublishList/GetPropertyPublishStats";
	}

	@Override
	public BaseViewHolder getItemView(Context context, LayoutInflater layoutInflater, int viewType) {
		return new MyHolder(layoutInflater.inflate(R.layout.item_property_publish_list, null), itemClickListener);
	}

	@Override
	public void refreshItemView(final BaseViewHolder s, int position, Record d) {
		MyHolder holder = (MyHolder) s;

		holder.dataRecord = d;
		holder.propertyNO.setText(d.getField("PublishNo"));
		holder.time.setText(d.getField("CreateTime"));
		holder.photoCount.setText(d.getField("PhotoCountDesc"));
		// length() is the text length, so an empty PhotoCountDesc hides the badge while INVISIBLE
		// keeps its space in the layout.
		if (holder.photoCount.length() == 0){
			holder.photoCount.setVisibility(View.INVISIBLE);
		} else {
			holder.photoCount.setVisibility(View.VISIBLE);
		}
		holder.photoDesc.setText(d.getField("Trade"));
		ImageDownLoader.loadImageWithPicasso(holder.photo, d.getField("DefaultPhotoUrl"), R.drawable.bg_photo_null, R.drawable.bg_photo_null, holder.photo.getWidth(), holder.photo.getHeight(), null);
		holder.title.setText(d.getField("EstateName"));
		holder.price.setText(d.getField("PriceDesc"));
		holder.priceUnit.setText(d.getField("PriceUnitDesc"));
		holder.area.setText(d.getField("PropertyDesc"));
		holder.address.setText(d.getField("DistrictNameDesc"));
		holder.emp.setText(d.getField("EmpName"));
		// A RightOpt of "0" hides the menu button but keeps its space, so row layout does not
		// shift.
		if ("0".equals(d.getField("RightOpt"))) {//根据是否有权限来显示菜单按钮
			holder.menu.setVisibility(View.INVISIBLE);
		} else {
			holder.menu.setVisibility(View.VISIBLE);
		}

		// The check icon appears only in batch mode and reflects the row's "_IsChecked" value.
		if (ifInOperation) {
			if (d.isYes("_IsChecked")) {
				holder.check.setImageResource(R.drawable.imgbtn_check_selected);
			} else {
				holder.check.setImageResource(R.drawable.imgbtn_check_unselected);
			}
			holder.check.setVisibility(View.VISIBLE);
		} else {
			holder.check.setVisibility(View.GONE);
		}

		refreshLayoutTags(holder.layoutTabs, d);
		// Highlights the row that the item click listener last marked with setSelectRecord.
		_setTableBg(holder.itemView, isSelectRecord(d));
	}

	/**
	 * Fills the tag strip from the JSON "Tags" list, where each entry's "n" is the text and "c"
	 * the color. Existing child views are reused and new ones added only when needed, then extras
	 * are hidden. For example, a recycled row that had 4 tags and now gets 2 updates children 0
	 * and 1 and sets 2 and 3 to GONE.
	 */
	private void refreshLayoutTags(LinearLayout layoutTab, Record d) {
		List<Record> tabTypes2 = JSONToRecords.toRecordList(d.getField("Tags"));
		for (int i = 0, len = tabTypes2.size(); i < len; i++) {
			Record record = tabTypes2.get(i);

			TextView tagView;
			if (i < layoutTab.getChildCount()) {
				tagView = (TextView) layoutTab.getChildAt(i);
				tagView.setVisibility(View.VISIBLE);
			} else {
				tagView = new TextView(context);
				tagView.setTextSize(12);
				tagView.setPadding(tagRadius, 0, tagRadius, 0);
				layoutTab.addView(tagView, tagLayoutParams);
			}

			int color = Colors.changeToColor(record.getField("c"));
			tagView.setText(record.getField("n"));
			tagView.setTextColor(color);
			// The background drawable is built from the same color as the text.
			tagView.setBackgroundDrawable(BitmapUtils.getDrawable(tagRadius, tagStrokeWidth, color));
		}

		//隐藏剩下的
		if (tabTypes2.size() < layoutTab.getChildCount()){
			for (int i = tabTypes2.size(), len = layoutTab.getChildCount(); i < len; i++){
				layoutTab.getChildAt(i).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void toHandleActionRouter(final Record actionRouter, final Record dataRecord) {
		if ("BrowsePPLog".equals(actionRouter.getField("Key"))) {
			toFragment(PropertyPublishLogListFragment.class, PropertyPublishLogListFragment.newInstance(getFragment(), actionRouter.getField("Action"), dataRecord.getField("PublishID")));
		} else if ("7".equals(actionRouter.getField("NavToNewPage"))) {
			Record webRecord = WebBrowserFragment.newDataRecord("", dataRecord.getField(actionRouter.getField("RefFieldName")), null);
			MyStack.MyData myData = WebBrowserFragment.newInstance(getFragment(), 1001, webRecord);
			getFragment().toFragment(WebBrowserFragment.class, myData);
		} else if ("0".equals(actionRouter.getField("NavToNewPage"))) {
			MyAsyncTask a = new MyAsyncTask(context) {
				@Override
				public WebResult doInBackground(Void... params) {
					Record record = new Record();
					record.setField("vActionType", actionRouter.getField("ActionType"));
					// The parameter name is "v" plus the field name: a RefFieldName of "PublishID"
					// sends vPublishID with that record's PublishID.
					record.setField("v" + actionRouter.getFieldNotEmpty("RefFieldName"), dataRecord.getField(actionRouter.getField("RefFieldName")));
					return App.webClient.ExampleModel(this, actionRouter.getField("Action"), record);
				}

				@Override
				public void onPostExecute(WebResult webResult) {
					if (webResult.isSuccess()) {//重新请求接口完成，重新加载
						// After a successful action only this record is reloaded through
						// onLoadAData.
						onLoadAData(dataRecord);
					} else {
						webResult.handleException(context);
					}
				}
			};
			a.setProgressDialog("正在" + actionRouter.getFieldNotEmpty("Text") + "中...");
			a.execute();
		} else {
			Utility.PropertyPublish(getFragment(), actionRouter.getField("Action"), actionRouter.getField("ActionType"), actionRouter.getField("RefFieldName"), dataRecord.getField(actionRouter.getField("RefFieldName")), true);
		}
	}

	/**
	 * Matches by tab label. The published tab adds FlagPublish "1" and the pending tab adds "0";
	 * any other label adds no condition.
	 */
	private void addTabConditionToVSearchFields(List<Record> fields){
		String status = _status[selectRightBtnPos];
		if ("已上架".equals(status)) {
			fields.add(WebParams.newASearchField("FlagPublish", "FlagPublish", "", "1", "0", "1", ""));
		} else if ("待上架".equals(status)) {
			fields.add(WebParams.newASearchField("FlagPublish", "FlagPublish", "", "0", "0", "1", ""));
		}
	}

	@Override
	public List<Record> getVSearchField(boolean setProgressValue) {
		// Starts from the base search fields and appends the current tab's condition, so every
		// list request is filtered by status.
		List<Record> records = super.getVSearchField(setProgressValue);
		addTabConditionToVSearchFields(records);
		return records;
	}

	@Override
	public void addToSearchField(List<Record> searchFields, Record record) {
		// Adds the PublishID condition before the base class appends its own fields.
		searchFields.add(WebParams.newASearchField("PublishID", "PublishID", "", record.getFieldNotEmpty("PublishID"), "0", "1", ""));
		super.addToSearchField(searchFields, record);
	}

	/**
	 * In batch mode, shown by a visible check icon, a tap on any tagged view toggles the row's
	 * "_IsChecked" and icon in place without notifyDataSetChanged. refreshTitle then updates the
	 * select-all icon. Otherwise the row is marked as selected; the menu opens its action routers
	 * from contentRecord, the title opens PropertyBrowseFragment for PropertyID, and other views
	 * only select the row.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MyHolder holder = (MyHolder) v.getTag();
			Record s = holder.dataRecord;

			if (holder.check.getVisibility() == View.VISIBLE) {
				if (s.isYes("_IsChecked")) {
					s.setField("_IsChecked", "0");
					holder.check.setImageResource(R.drawable.imgbtn_check_unselected);
				} else {
					s.setField("_IsChecked", "1");
					holder.check.setImageResource(R.drawable.imgbtn_check_selected);
				}
				refreshTitle();
			} else {
				setSelectRecord(s);

				if (v == holder.menu) {
					toHandleActionRouters(contentRecord, s);
				} else if (v == holder.title) {
					MyStack.MyData data = PropertyBrowseFragment.newInstance(getFragment(), s.getField("PropertyID"));
					toFragment(PropertyBrowseFragment.class, data);
				}
			}
		}
	};
}
