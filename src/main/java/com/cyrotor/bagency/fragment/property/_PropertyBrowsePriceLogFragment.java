/*
 * Shows the price-change log of one property as a paged list beneath a strip of three tappable
 * tabs, each choosing which price kind is requested. addListView builds the tab strip into
 * layoutRoot before the base list is added. onActivityCreated restores the last chosen tab from
 * the shared bundle cache and highlights it, and onStop writes the choice back. loadData maps the
 * selected index through tabValues for the web request, refreshItemView colors each row by its
 * FlagUp field, and tapping a row's employee area opens that employee's info page.
 */
package com.cyrotor.bagency.fragment.property;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.ChildListFragment;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.EmployeeInfoFragment;
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.BitmapUtils;
import com.alvafen.utils.ResourceUtils;

public class _PropertyBrowsePriceLogFragment extends ChildListFragment {
	/**
	 * tabTitles labels the tabs and tabValues holds the value sent to the server for the same
	 * position, so both arrays must keep the same length and order.
	 */
	private static final String[] tabTitles = {"售价","租价","评估价"},
			tabValues = {"出售","出租","评估价"};

	/**
	 * Index 0 of each array styles an unselected tab and index 1 styles the selected tab.
	 */
	public static final int[] _statusColors = {Colors.textDefault, Colors.bgRed},
			_statusBgs = {R.drawable.bg_transparent, R.drawable.bg_tab_section};
	/*--------------------------------------------------*
	 * 
	 * 
	 *                 页面元素变量
	 * 
	 * 
	 *--------------------------------------------------*/
	private int padding = ResourceUtils.Dimen.defaultPadding;
	private LinearLayout layoutTabs;

	/*--------------------------------------------------*
	 * 
	 * 
	 *                 业务逻辑/数据变量
	 * 
	 * 
	 *--------------------------------------------------*/
	private int selectRightBtnPos;
	/**
	 * Row price colors picked by FlagUp: index 1 for "1", index 2 for "-1", and index 0 for any
	 * other value, including a missing one.
	 */
	private int[] textColors = {0xFFCCCCCC,0xFFFF0000,0xFF0000FF};
	
	/*--------------------------------------------------*
	 * 
	 * 
	 *                 生命周期
	 * 
	 * 
	 *--------------------------------------------------*/
	private MainFragment fragment;
	private String vActionType, vPropertyID;

	public _PropertyBrowsePriceLogFragment(MainFragment fragment, String vPropertyID, MyStack.MyData bundle) {
		super(bundle);
		this.fragment = fragment;
		this.vPropertyID = vPropertyID;
		this.vActionType = "New";
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// selectRightBtnPos starts at 0 on a new fragment, and a "_SelectPosition" cached by an
		// earlier onStop restores the tab, which then drives both the highlight and loadData.
		if(bundle.getCacheData("_SelectPosition")!=null)
			selectRightBtnPos = (Integer)bundle.getCacheData("_SelectPosition");
		// Runs even when nothing is cached, so the first tab is highlighted by default.
		toSelectRightBtn(selectRightBtnPos);
		// showHeaderView is only called when hasData reports nothing loaded yet.
		if(!hasData())
			showHeaderView();
	}
	private void addLayoutTabs(){
		// The strip is right-aligned, and each tab TextView keeps its index as its tag for the
		// click listener to read back.
		layoutTabs = new LinearLayout(context);
		layoutTabs.setGravity(Gravity.RIGHT);

		OnClickListener listener = new OnClickListener(){
			@Override
			public void onClick(View v) {
				int pos = (Integer)v.getTag();
				// The selection is updated before showHeaderView because loadData reads
				// selectRightBtnPos to pick the tabValues entry; for example, tapping the third
				// tab makes the request use tabValues[2].
				toSelectRightBtn(pos);
				showHeaderView();
			}
		};

		LinearLayout.LayoutParams params = ResourceUtils.LayoutParams.newLinearLayout_WM();
		TextView textView;
		for(int i=0,len=tabTitles.length; i<len; i++) {
			textView = new TextView(context);
			textView.setText(tabTitles[i]);
			textView.setTag(i);
			textView.setTextColor(_statusColors[0]);
			textView.setBackgroundResource(_statusBgs[0]);
			textView.setOnClickListener(listener);
			textView.setGravity(Gravity.CENTER);
			// Only horizontal padding is set, so the tab height comes from the 32dp strip height
			// given below.
			textView.setPadding(padding, 0, padding, 0);
			layoutTabs.addView(textView,params);
		}
		layoutRoot.addView(layoutTabs,ResourceUtils.LayoutParams.newLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtils.getDimension(R.dimen.dp_32)));
	}
	private void toSelectRightBtn(int pos){
		// Restyles the previously selected tab as unselected first; if pos equals the current
		// selection, the same view is restyled twice and ends up highlighted.
		TextView textView = (TextView) layoutTabs.getChildAt(selectRightBtnPos);
		textView.setTextColor(_statusColors[0]);
		textView.setBackgroundResource(_statusBgs[0]);
		// Padding is set again after each setBackgroundResource because a background drawable can
		// replace a view's padding.
		textView.setPadding(padding, 0, padding, 0);

		selectRightBtnPos = pos;
		textView = (TextView) layoutTabs.getChildAt(selectRightBtnPos);
		textView.setTextColor(_statusColors[1]);
		textView.setBackgroundResource(_statusBgs[1]);
		textView.setPadding(padding, 0, padding, 0);
	}
	@Override
	public void onStop() {
		// Saved before super.onStop so the next onActivityCreated on the same bundle restores this
		// tab.
		bundle.setCacheData("_SelectPosition", selectRightBtnPos);
		super.onStop();
	}

	/*--------------------------------------------------*
	 * 
	 * 
	 *               实现特定的父类函数
	 * 
	 * 
	 *--------------------------------------------------*/
	@Override
	public void addListView() {
		// Called before super.addListView so the tab strip goes into layoutRoot ahead of the list.
		addLayoutTabs();
		super.addListView();
		
		listView.setBackgroundColor(Colors.line);
	}
	@Override
	public BaseViewHolder getItemView(Context context, LayoutInflater inflater, int viewType) {
		View view = inflater.inflate(R.layout.item_property_browse__price_log, null);
		MyHolder holder = new MyHolder(view, itemClickListener);
		return holder;
	}
	@Override
	public void refreshItemView(BaseViewHolder myHolder, int position, Record dataRecord) {
		MyHolder holder = (MyHolder)myHolder;
		// The holder keeps the bound record so the click listener reads the EmpID of the row now
		// shown, not of an earlier row this reused holder displayed.
		holder.dataRecord = dataRecord;
		holder.emp.setText(dataRecord.getField("EmpName"));
		holder.time.setText(dataRecord.getField("AdjustDateDesc"));
		holder.status.setText(dataRecord.getField("PriceType"));
		holder.priceNew.setText(dataRecord.getField("PriceNewDesc"));
		holder.priceOld.setText(dataRecord.getField("PriceOldDesc"));
		holder.adjustPercent.setText(dataRecord.getField("AdjustPercent"));
		holder.priceChanged.setText(dataRecord.getField("PriceChangedDesc"));
		holder.unit.setText(dataRecord.getField("UnitName"));
		
		// For FlagUp "1", the new price, percent and change all use textColors[1], and "-1" uses
		// textColors[2]; every branch sets all three views, so a reused row never keeps the
		// previous row's colors.
		if("1".equals(dataRecord.getField("FlagUp"))){
			holder.priceNew.setTextColor(textColors[1]);
			holder.adjustPercent.setTextColor(textColors[1]);
			holder.priceChanged.setTextColor(textColors[1]);
		} else if("-1".equals(dataRecord.getField("FlagUp"))){
			holder.priceNew.setTextColor(textColors[2]);
			holder.adjustPercent.setTextColor(textColors[2]);
			holder.priceChanged.setTextColor(textColors[2]);
		} else {
			holder.priceNew.setTextColor(textColors[0]);
			holder.adjustPercent.setTextColor(textColors[0]);
			holder.priceChanged.setTextColor(textColors[0]);
		}
		
		// The old price text is measured and deleteLine is given that measured width, so the
		// line's width follows the old price text of each bound row.
		holder.priceOld.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		holder.deleteLine.getLayoutParams().width = holder.priceOld.getMeasuredWidth();
		// setLayoutParams is called again so the changed width takes effect in a new layout pass.
		holder.deleteLine.setLayoutParams(holder.deleteLine.getLayoutParams());
	}

	private static class MyHolder extends BaseViewHolder {
		private View layoutEmp;
		private TextView emp, time, status, priceNew, priceOld, adjustPercent, priceChanged, unit;
		private View deleteLine;
		private Record dataRecord;

		private int tagRadius = ResourceUtils.getDimension(R.dimen.dp_6), tagStrokeWidth = ResourceUtils.getDimension(R.dimen.dp_1);

		public MyHolder(View itemView, OnClickListener listener) {
			super(itemView);
			time = (TextView) itemView.findViewById(R.id.inner_time);
			emp = (TextView) itemView.findViewById(R.id.inner_emp);
			status = (TextView) itemView.findViewById(R.id.inner_status);
			priceNew = (TextView) itemView.findViewById(R.id.inner_price_new);
			priceOld = (TextView) itemView.findViewById(R.id.inner_price_old);
			adjustPercent = (TextView) itemView.findViewById(R.id.inner_adjust_percent);
			priceChanged = (TextView) itemView.findViewById(R.id.inner_price_changed);
			unit = (TextView) itemView.findViewById(R.id.inner_unit);
			deleteLine = itemView.findViewById(R.id.inner_delete_line);
			
			layoutEmp = itemView.findViewById(R.id.inner_layout_emp);
			// The holder itself is the tag, letting the shared listener get from the clicked view
			// back to the row's record.
			layoutEmp.setTag(this);
			layoutEmp.setOnClickListener(listener);
			
			// These styles do not depend on the row, so they are set once per holder rather than
			// on every bind.
			priceOld.setTextColor(0xFFCCCCCC);
			status.setTextColor(Colors.bgTitle);
			status.setPadding(tagRadius, 0, tagRadius, 0);
			// status gets an outlined background built by BitmapUtils.getDrawable from tagRadius,
			// tagStrokeWidth and the title color, and tagRadius also serves as its side padding.
			status.setBackgroundDrawable(BitmapUtils.getDrawable(tagRadius, tagStrokeWidth, Colors.bgTitle));
		}
	}

	private OnClickListener itemClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			MyHolder holder = (MyHolder)v.getTag();
			// The employee area is the only view registered with this listener.
			if(v==holder.layoutEmp){
				EmployeeInfoFragment.toMe(fragment,holder.dataRecord.getField("EmpID"));
			}
		}
	};
	

	@Override
	protected WebResult loadData(MyAsyncTask task, int vPageAttribute, boolean hasProgress) {
		// The paging attribute supplied by the base list is wrapped into a record for the request.
		Record vPageAttr = WebParams.newVPageAttribute(vPageAttribute);
		// The price kind sent is the tabValues entry at the selected tab, together with the
		// property ID given to the constructor.
		return App.webClient.PropertyPriceLog_ReadListForSpecialProperty(task, vPropertyID, tabValues[selectRightBtnPos], vPageAttr);
	}
}
