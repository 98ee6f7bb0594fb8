/*
 * Adds a horizontal condition (filter) bar to a list fragment and turns the chosen conditions into
 * search parameters. addListView creates the bar once. handleResult fills it from the menus in the
 * first web result, or from cached menus. The menus are cached in the bundle under "menus",
 * together with a "menusMap" lookup keyed by MenuID. getVSearchField adds each menu's chosen level
 * and any selected fields to the search parameters before sorts are added. Title clicks, onStop
 * and isOK all close the bar, so addListView must have run before any of them.
 */
package com.cyrotor.bagency.buildin;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.SearchForCommonFragment;
import com.cyrotor.bagency.views.ConditionView;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.NumberUtils;
import com.alvafen.utils.ResourceUtils;
import com.alvafen.views.MyWaterMarkView;

import java.util.HashMap;
import java.util.List;

/**
 * 带条件菜单的列表 Fragment
 */
public abstract class MainConditionListFragment extends MainListFragment {



	private ConditionView conditionView;
	
	public MainConditionListFragment(){}
	public MainConditionListFragment(MyStack.MyData data){
		super(data);
	}
	
	/**
	 * Only VERTICAL is applied, so any other value leaves the layout at its default orientation. A
	 * null params gets full width and wrapped height before the layout is added to layoutRoot.
	 */
	public LinearLayout addLinearLayout(int ori,LinearLayout.LayoutParams params){
		LinearLayout view = new LinearLayout(context);
		if(ori==LinearLayout.VERTICAL){
			view.setOrientation(ori);
		}
		if(params!=null){
			layoutRoot.addView(view,params);
		}else{
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutRoot.addView(view,params);
		}
		return view;
	}
	
	
	@Override
	protected void titleOnDoubleClick() {
		// Closes the bar first so it is not left open over the result of the title action.
		closeConditionView();
		super.titleOnDoubleClick();
	}
	@Override
	protected void titleOnClick() {
		closeConditionView();
		super.titleOnClick();
	}
	
	
	public void addListView() {
		// The bar is built only on the first call and stays hidden until handleResult has menus to
		// show.
		if(conditionView==null){
			conditionView = new ConditionView(context);
			conditionView.setConditionListFragment(this);
			conditionView.setVisibility(View.GONE);
			conditionView.setOrientation(LinearLayout.HORIZONTAL);
			conditionView.setBackgroundColor(App.dynamic.getTitleColor());
			conditionView.setCallback(new ConditionView.Callback() {
				@Override
				public void callback(Record searchRecord) {
					// An empty record opens SearchForCommonFragment with the "more" title, action,
					// current search record and sort record. Any other record goes to the subclass
					// hook and then refreshes the header, in that order.
					if(MyUtils.isEmpty(searchRecord)){
						MyStack.MyData myData = SearchForCommonFragment.newInstance(getFragment(),getConditionForMoreTitle(),getConditionForMoreAction(),getSearchRecord(),getSortParamRecord());
						toFragment(SearchForCommonFragment.class,myData);
					}else{
						//先调用 onConditionViewClick，再调用 showHeaderView();
						onConditionViewClick(searchRecord);
						
						showHeaderView();
					}
				}
			});
			// The bar height is dp_40, the same value handleResult later uses as the watermark's
			// top margin.
			layoutRoot.addView(conditionView, ResourceUtils.LayoutParams.newLinearLayout(LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtils.getDimension(R.dimen.dp_40)));
			
		}
		// The bar is added to layoutRoot before the widgets from beforeAddListView and before the
		// list itself.
		beforeAddListView();
		super.addListView();
	}
	
	/**
	 * 在添加列表之前，如果要加widget，则需要先加入在这里重写
	 */
	public void beforeAddListView(){
	}
	
	
	
	
	
	
	@Override
	public Record getSearchRecord() {
		// The cached record is created lazily with an empty "menusMap", so getVSearchField can
		// read the map before any menus have arrived.
		Record record = (Record) bundle.getCacheData("menus");
		if(MyUtils.isEmpty(record)){
			record = new Record();
			Record children = new Record();
			record.setRecord("menusMap",children);
			bundle.setCacheData("menus", record);
		}
		return record;
	}
	@Override
	public void setSearchList(List<Record> records) {
		getSearchRecord().setRecords("menus",records);
		// Rebuilds the lookup map from scratch, keyed by each menu's MenuID, so it always matches
		// the list just stored.
		Record _map = new Record();
		for (int i = 0, len = records.size(); i < len; i++) {
			_map.setRecord(records.get(i).getField("MenuID"), records.get(i));
		}
		getSearchRecord().setRecord("menusMap",_map);
	}
	@Override
	public List<Record> getSearchList() {
		return getSearchRecord().getRecords("menus");
	}
	
	public void handleConditionList(List<Record> records){}
	
	/**
	 * conditionView 的点击回调，供子类重写
	 */
	protected void onConditionViewClick(Record record){};
	
	@Override
	public void handleResult(WebResult webResult) {
		//条件视图已有内容时不再重建
		if(conditionView.getChildCount() > 0){
			// The bar is filled only while it is empty, so later results do not rebuild it.
			return;
		}
		List<Record> records = webResult.getMenus();
		if(MyUtils.isEmpty(records)){
			// Falls back to the cached menus when the response carries none. If both are empty,
			// the bar stays hidden.
			records = getSearchList();
		}
		if(MyUtils.isEmpty(records)){
			return;
		}
		setSearchList(records);
		
		handleConditionList(records);
		conditionView.setPullMenuView(pulldownmenu);
		conditionView.setSearchList(records);
		conditionView.setVisibility(View.VISIBLE);
		
		MyWaterMarkView water_mark = (MyWaterMarkView)findViewById(R.id.water_mark);
		// A visible watermark is moved down by the bar's height so the bar does not cover it.
		if(water_mark!=null&&water_mark.getVisibility()==View.VISIBLE){
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) water_mark.getLayoutParams();
			params.topMargin = ResourceUtils.getDimension(R.dimen.dp_40);
			water_mark.setLayoutParams(water_mark.getLayoutParams());
		}
		
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Closes the bar when the fragment stops, so it is not still open when the user comes
		// back.
		closeConditionView();
	}
	
	public boolean isOK() {
		if(isShowConditionView()){
			// While the bar is open, the call is consumed by closing the bar and returns false
			// instead of asking super.
			closeConditionView();
			return false;
		}
		return super.isOK();
	}
	
	
	public void refreshConditionView(){
		conditionView.refreshConditionView();
	}
	
	public boolean isShowConditionView(){
		return conditionView.isShowConditionView();
	}
	
	public void closeConditionView(){
		conditionView.closeConditionView();
	}
	
	private boolean hasMenus(){
		List<Record> records = getSearchList();
		return !MyUtils.isEmpty(records);
	}
	
	@Override
	public String getVFlagMenu() {
		// Returns "0" when cached menus exist and "1" when there are none.
		if(hasMenus()){
			return "0";
		}else{
			return "1";
		}
	}
	
	
	
	
	public void onLoadData(final int index, final boolean change) {
		// Removes any earlier task before a new one is created.
		removeTask(_mTask);
		
		_mTask = new MyAsyncTask(context) {

			@Override
			public WebResult doInBackground(Void... params) {
				return loadData(this, index, change);
			}

			@Override
			public void onPostExecute(WebResult result) {
				if (result.isSuccess()) {
					// pageIndex moves to index only on success, so a failed load keeps the
					// previous page.
					MainConditionListFragment.this.pageIndex = index;
					handleResult(false, change, result);
					showBtnSort();
				} else {
					result.handleException(context);
					// On failure, a changed query clears the list and calls showListLayout(-1).
					if (change) {
						MainConditionListFragment.this.clearListView();
						showListLayout(-1);
					}
				}
				onLoadCompleted();
			}

			@Override
			public void cancel() {
				super.cancel();
				// A cancelled task also calls onLoadCompleted, just as onPostExecute does.
				onLoadCompleted();
			}

			@Override
			public void onProgressDialogDismiss() {

			}
		};
		canShowProgressOnLoadData();
		_mTask.execute();
	};
	
	
	
	public List<Record> getVSearchField(boolean isSTDCondition){
		final List<Record> mVSearchFields = super.getVSearchField(isSTDCondition);
		//1.如果还没有条件
		if(conditionView.getChildCount()==0){
			//将菜单的field都放入条件中
			List<Record> field_menus = getSearchList();
			if(!MyUtils.isEmpty(field_menus)){
				for (int i = 0,len = field_menus.size(); i < len; i++) {
					Record field_menu = field_menus.get(i);
					if(MyUtils.isEmpty(field_menu.getRecord("_Level_Other"))&&MyUtils.isEmpty(field_menu.getRecord("_Level"))){
						int defaultIndex = NumberUtils.parseToInt(field_menu.getField("DefaultIndex"),-1);
						if(defaultIndex>0){
							List<Record> records = field_menu.getRecords("menuItems");
							if(!MyUtils.isEmpty(records)&&defaultIndex<records.size()){
								field_menu.setRecord("_Level",records.get(defaultIndex));
							}
						}
					}
					addMenuItemToConditionFields(mVSearchFields, field_menu);
				}
			}
			
		}else{
			
			//2.1 如果没有选中的条件
			List<Record> selFields = getSearchRecord().getRecords("Fields");
			if(MyUtils.isEmpty(selFields)){
				//将菜单的field都放入mVSearchFields
				List<Record> field_menus = getSearchList();
				if(!MyUtils.isEmpty(field_menus)){//将现有的条件放入筛选条件中
					for (int i = 0,len = field_menus.size(); i < len; i++) {
						Record field_menu = field_menus.get(i);
						addMenuItemToConditionFields(mVSearchFields, field_menu);
					}
				}
			}else{
				//2.2 有选中的条件
				List<Record> field_menus = getSearchList();
				if(!MyUtils.isEmpty(field_menus)){//将现有的条件放入筛选条件中
					for (int i = 0,len = field_menus.size(); i < len; i++) {
						Record field_menu = field_menus.get(i);
						addMenuItemToConditionFields(mVSearchFields, field_menu);
					}
				}
				
				Record menus = getSearchRecord().getRecord("menusMap");
				for (int i = 0,len = selFields.size(); i < len; i++) {
					Record selField = selFields.get(i);
					Record field_menu = menus.getRecord(selField.getField("fd1"));
					if(field_menu==null){
						WebParams.newASearchField(mVSearchFields, selField);
					}else{
						addMenuItemToConditionFields(mVSearchFields, field_menu);
					}
				}
			}
		}
		
		// Sort parameters are applied only after all condition fields are in the list.
		surroundSorts(mVSearchFields);
		return mVSearchFields;
	}
	
	/**
	 * 将conditon参数加入到条件中
	 */
	private void addMenuItemToConditionFields(List<Record> list,Record item){
		// "_Level_Other" takes precedence over "_Level". A menu with neither adds nothing to the
		// list.
		if(item.getRecord("_Level_Other")==null){
			if(item.getRecord("_Level")!=null){
				WebParams.newASearchField(list, item.getRecord("_Level"));
			}
		}else{
			WebParams.newASearchField(list, item.getRecord("_Level_Other"));
		}
	}
	
	
	
	/**
	 * 刷新条件菜单，并刷新数据
	 */
	@Override
	public void refreshConditionViewAndRefreshData(){
		// Rebuilds the bar before showHeaderView runs.
		conditionView.refreshConditionView();
		showHeaderView();
	}
	
	/**
	 * 获取更多按钮的标题
	 */
	public String getConditionForMoreTitle() {
		// Subclasses override this and the next method. Both are passed to SearchForCommonFragment
		// when the "more" entry is chosen.
		return "";
	}
	
	/**
	 * 点击更多按钮后跳转界面的action
	 */
	public String getConditionForMoreAction() {
		return "";
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode,HashMap<String, Object> selValue) {
		// Only requestCode 100 with resultCode 1 refreshes the bar and the data; every other
		// result goes to super.
		if(resultCode==1&&requestCode==100){
			refreshConditionViewAndRefreshData();
		}else{
			super.onActivityResult(requestCode, resultCode, selValue);
		}
	}
}
