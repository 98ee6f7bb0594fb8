/*
 * Shows a browse page whose rows come from a generic server action chosen by the caller, and can
 * submit the rows back. newInstance packs the title, the action name, the owner row ID and a fixed
 * action type into extras. onActivityCreated reads them, and loadData sends the last three to
 * CommonService. As in the other row pages, the layout lists are cached in the bundle and turned
 * into row views by refreshMyself. save validates, posts the record with CustomerFollow_SetEntity
 * and returns the first response record to the opening page.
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
 * 通用浏览页面
 */
public class CommonBrowseFragment extends MainFragment{
	
	/**通用浏览页面*/
	public static MyStack.MyData newInstance(MainFragment fragment, String title, String mvcActionName, String vOwnerRowID) {
		HashMap<String, Object> extra = new HashMap<String, Object>();
		extra.put("Title", title);
		// The action type is fixed to Browse and is sent both when loading and when saving.
		extra.put("vActionType", "Browse");
		extra.put("MvcActionName", mvcActionName);
		extra.put("vOwnerRowID", vOwnerRowID);
		return newInstanceData(fragment, 1001, extra);
	} 
	/**转介详情*/
	public static void toCustomerReferralBrowse (MainFragment fragment, String CustomerReferralID, String title) {
		// The referral ID is sent as vOwnerRowID, which loadData passes to the server as the
		// row key.
		MyStack.MyData data = CommonBrowseFragment.newInstance(fragment, "转介信息浏览", "CustomerReferralConfirm/ReadDetail", CustomerReferralID);
		fragment.toFragment(CommonBrowseFragment.class, data);
	}
	
	/**视图*/
	private LinearLayout layoutContent;
	
	/**数据*/
	private List<Record> fields;
	private List<Record> tableList;
	private String vActionType;
	private String vOwnerRowID;
	private String MvcActionName;
	private String titleStr;
	
	//====== 网络请求
	private MyAsyncTask task;
	
	//=== 子类视图变量
	private MyScrollView scrollView;
	
	/**子类变量*/
	private MyBaseAdapter baseAdapter;
	
	@Override
	public void onActivityCreated(int resultCode, HashMap<String, Object> extra) {
		super.onActivityCreated(resultCode, extra);
		
		//==== 接收数据 
		vActionType = (String) extra.get("vActionType");
		// These extras are read on every creation and not cached in the bundle, so the page relies
		// on them being present again when it is rebuilt.
		vOwnerRowID = (String) extra.get("vOwnerRowID");
		MvcActionName = (String) extra.get("MvcActionName");
		titleStr = (String) extra.get("Title");
		
		//==== 缓冲数据
		fields = (List<Record>) bundle.getResponseData("Fields");
		tableList = (List<Record>) bundle.getResponseData("List");
		
		/*===== 如果视图没有创建 则进行初始化 =====*/
		if (ifCreateView()) {
			//===== title视图
			setTitle(titleStr);
			setTitleLeftBtn(R.drawable.btn_back);
			
			initViews();
			// With no cached layout this returns at once, and onEnterAnimationEnd then issues the
			// request.
			refreshMyself();
		}
	}
	
	/** 初始化控件 */
	private void initViews() {
		//============== 添加主视图
		layoutContent = addLinearLayoutParent(true);
		// The content layout must sit directly inside a MyScrollView or this cast throws.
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
			// No adapter means loading failed, so a double tap retries; otherwise it clears the
			// entered values.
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
		// Builds nothing while the layout is null or empty.
		if (MyUtils.isEmpty(fields)) return;
		
		if (baseAdapter == null) {
			//=== 初始化之后刷新listview
			baseAdapter = new MyBaseAdapter(getFragment(), fields, tableList);
			//=== 定位回调
			baseAdapter.setWarn(new RowBaseAdapter.Warn() {
				@Override
				public void warn(Record fieldRecord, String errorStr) {
					// On a validation failure for a field, scrolls to that row, focuses it and
					// shows the message beside its first child.
					RowView rowView = baseAdapter.getRowViewInViewMap(fieldRecord);
					
					int top = rowView.getTop();
					scrollView.mScrollTo(0, top);
					
					//==== 使编辑框获取焦点
					rowView.focusMyself();
					
					//==== 提示错误信息
					DialogUtils.showToastByView(context, rowView.getChildAt(0), errorStr);
				}
			});
			
			// All rows are built up front; e.g. 5 fields give 5 child views for positions 0 to 4.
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
		removeTask(task);
		task = new MyAsyncTask(context) {
			@Override
			public WebResult doInBackground(Void... params) {
				// MvcActionName selects the server operation, and vOwnerRowID is the row it reads.
				return App.webClient.CommonService(this, MvcActionName, vActionType, vOwnerRowID);
			}
			
			@Override
			public void onPostExecute(WebResult result) {
				if (result.isSuccess()) {
					fields = result.getContent().getRecords("Fields");
					tableList = result.getContent().getRecords("List");
					// Cached so a rebuilt page can skip the request.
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
		if (baseAdapter == null) {
    		return;
    	}
		
		if (baseAdapter.checkDatas()) {
			final Record jsonDataRecord = new Record();
			baseAdapter.getCheckRecord(jsonDataRecord);
			
			//===== 网络请求
			removeTask(task);
			task = new MyAsyncTask(context) {
				@Override
				public WebResult doInBackground(Void... params) {
					// The outer task field already refers to this task when doInBackground runs.
					return App.webClient.CustomerFollow_SetEntity(CommonBrowseFragment.this.task, vActionType, jsonDataRecord);
				}
				
				@Override
				public void onPostExecute(WebResult result) {
					if (result.isSuccess()) {
						DialogUtils.showToast(context, result.getErrorDesc());
						
						// The first response record, or null when isEmpty reports the list empty,
						// goes back under _ItemData with result code 1.
						List<Record> records = result.getContentList();
						Record itemRecord = null;
						if (!MyUtils.isEmpty(records)) {
							itemRecord = records.get(0);
						}
						setResult(1, new String[]{"_ItemData"}, new Object[]{itemRecord});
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
		// Hands any outstanding request to removeTask before the base teardown.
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
