/*
 * Shows a pickup form whose rows come from a layout sent by the server, and submits the filled
 * values back. The "Fields" and "List" layout lists are first read from the bundle's response
 * cache. When they are missing, onEnterAnimationEnd calls loadData, which fetches them, stores
 * them in the bundle and calls refreshMyself to build the rows. The right title button calls save,
 * which validates through the adapter, posts the collected record, and on success sets result 200
 * and goes back.
 */
package com.cyrotor.bagency.fragment;

import android.widget.LinearLayout;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.rows.RowBaseAdapter;
import com.cyrotor.bagency.rows.RowView;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.MyUtils;
import com.alvafen.views.MyScrollView;

import java.util.HashMap;
import java.util.List;

/**
 * 任务领取页面
 */
public class CallTaskPickupFragment extends MainFragment{
	
	/**任务领取页面*/
	public static MyStack.MyData newInstance(MainFragment fragment) {
		// Request code 1003 with empty extras; the page needs no input because the layout comes
		// from the server.
		return newInstanceData(fragment, 1003, new HashMap<String, Object>());
	}
	
	/**视图*/
	private LinearLayout layoutContent;
	
	/**数据*/
	private List<Record> fields;
	/**
	 * fields holds one entry per row and sets how many row views are built; tableList goes to the
	 * adapter alongside it.
	 */
	private List<Record> tableList;
	
	//====== 网络请求
	private MyAsyncTask task;
	
	//=== 子类视图变量
	private MyScrollView scrollView;
	
	/**子类变量*/
	private MyBaseAdapter baseAdapter;
	
	@Override
	public void onActivityCreated(int resultCode, HashMap<String, Object> extra) {
		super.onActivityCreated(resultCode, extra);
		
		//==== 缓冲数据
		fields = (List<Record>) bundle.getResponseData("Fields");
		// Reusing cached response data lets a rebuilt page show its rows without a new request;
		// when these come back null, onEnterAnimationEnd triggers loadData instead.
		tableList = (List<Record>) bundle.getResponseData("List");
		
		/*===== 如果视图没有创建 则进行初始化 =====*/
		if (ifCreateView()) {
			//===== title视图
			setTitle("任务领取");
			setTitleLeftBtn(R.drawable.btn_back);
			setTitleRightBtn("领取");
			
			// initViews must run first because refreshMyself adds rows to layoutContent; with no
			// cached fields refreshMyself returns at once.
			initViews();
			refreshMyself();
		}
	}
	
	/** 初始化控件 */
	private void initViews() {
		//============== 添加主视图
		layoutContent = addLinearLayoutParent(true);
		// The content layout must sit directly inside a MyScrollView or this cast throws; the
		// scroll view is used for scroll-to-top and for error positioning.
		scrollView = (MyScrollView) layoutContent.getParent();
	}
	
	@Override
	protected void titleOnClick() {
		//==== 进入最顶部
		scrollView.scrollTo(0, 0);
	}
	
	@Override
	protected void titleOnDoubleClick() {
		// 如果出错 则重新装填数据
		if (baseAdapter == null) {
			// No adapter means the layout never loaded, so a double tap retries the request;
			// otherwise it clears the entered values.
			loadData();
		}
		else {
			//清空数据
			baseAdapter.clearAllData();
		}
	}
	
	@Override
	protected void titleRightOnClick() {
		save();	
	}


	/** 刷新视图数据 */
	private void refreshMyself() {
		// Builds nothing while the layout is null or empty, for example before loadData has
		// returned.
		if (MyUtils.isEmpty(fields)) return;
		
		if (baseAdapter == null) {
			//=== 初始化之后刷新listview
			baseAdapter = new MyBaseAdapter(getFragment(), fields, tableList);
			//=== 定位回调
			baseAdapter.setWarn(new RowBaseAdapter.Warn() {
				@Override
				public void warn(Record fieldRecord, String errorStr) {
					// Runs when adapter validation fails on a field: scrolls to that row's top,
					// focuses its editor and shows the message next to the row's first child.
					RowView rowView = baseAdapter.getRowViewInViewMap(fieldRecord);
					
					int top = rowView.getTop();
					scrollView.mScrollTo(0, top);
					
					//==== 使编辑框获取焦点
					rowView.focusMyself();
					
					//==== 提示错误信息
					DialogUtils.showToastByView(context, rowView.getChildAt(0), errorStr);
				}
			});
			
			// Every row is built up front into a plain LinearLayout, not recycled; for example 8
			// fields give 8 child views built for positions 0 to 7.
			int size = fields.size();
			for (int i = 0; i < size; i++) {
				layoutContent.addView(baseAdapter.getView(i, null, null));
			}
		}
		else {
			//===== 2.如果adapter不为空 则刷新数据集合即可
			baseAdapter.refreshListViewAbsulote();
		}
	}
	
	@Override
	public void onEnterAnimationEnd() {
		super.onEnterAnimationEnd();
		
		//===== 刷新布局数据
		if (fields == null)	loadData();
	}

	/** 加载布局数据 */
	private void loadData() {
		// The earlier request, if any, goes to removeTask before task is replaced, the same as in
		// save and onDestroy.
		removeTask(task);
		task = new MyAsyncTask(context) {
			@Override
			public WebResult doInBackground(Void... params) {
				return App.webClient.CallTask_GetLayoutOfPickup(this);
			}
			
			@Override
			public void onPostExecute(WebResult result) {
				if (result.isSuccess()) {
					fields = result.getContent().getRecords("Fields");
					tableList = result.getContent().getRecords("List");
					// Caching the lists in the bundle lets onActivityCreated reuse them if the
					// page is rebuilt.
					bundle.setResponseData("Fields", fields);
					bundle.setResponseData("List", tableList);
					refreshMyself();
				}
				else {
					result.handleException(context);
				}
			}
		};
		task.setProgressDialog("正在加载数据！");
		task.execute();
	}
	
	/** task 提交 */
	private void save() {
		// Nothing can be submitted until the layout has loaded and the adapter exists.
		if (baseAdapter == null) {
    		return;
    	}
		
		// Failures are reported through the warn callback set in refreshMyself; only a form that
		// passes is gathered into jsonDataRecord.
		if (baseAdapter.checkDatas()) {
			final Record jsonDataRecord = new Record();
			baseAdapter.getCheckRecord(jsonDataRecord);
			
			//===== 网络请求
			removeTask(task);
			task = new MyAsyncTask(context) {
				@Override
				public WebResult doInBackground(Void... params) {
					// The outer task field is already assigned to this same task object by the
					// time doInBackground runs.
					return App.webClient.CallTask_CallTaskPickup(CallTaskPickupFragment.this.task, jsonDataRecord);
				}
				
				@Override
				public void onPostExecute(WebResult result) {
					if (result.isSuccess()) {
						DialogUtils.showToast(context, result.getErrorDesc());
						
						//======= 上传成功自动返回
						setResult(200, null);
						back();
					}
					else {
						result.handleException(context);
					}
				}
			};
			task.setProgressDialog("正在保存中...");
			task.execute();
		}
	}
	
	@Override
	public void onDestroy() {
		// Hands any outstanding request to removeTask before the base class tears the page down.
		removeTask(task);
		
		super.onDestroy();
	}

	/** 数据绑定适配器 */
    public static class MyBaseAdapter extends RowBaseAdapter{

		/**
		 * Adds nothing to RowBaseAdapter and only gives this page its own adapter type.
		 */
		public MyBaseAdapter(MainFragment fragment, List<Record> fieldsList, List<Record> tableList) {
			super(fragment, fieldsList, tableList);
		}
    	
    }
}
