/*
 * Works through follow-up tasks one at a time: it loads a server layout for the current task,
 * shows it as editable rows with a phone panel, and saves the result before moving on. The task
 * list and the chosen entry arrive as extras. The current record and a field-value record are kept
 * in the bundle cache so they survive a rebuild. loadData fetches the layout for curRecord and
 * calls refreshMyself(true), which rebuilds the rows, copies each field's value into filedRecord
 * and chooses a phone panel from it. save posts the form, drops the finished entry from the list,
 * swaps curRecord for the next task the server returns, then reloads, or goes back when none
 * remains.
 */
package com.cyrotor.bagency.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.buildin.MyPhonePanel;
import com.cyrotor.bagency.buildin.MyPhonePanelForNoPower;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.property.PropertyBrowseFragment;
import com.cyrotor.bagency.rows.RowBaseAdapter;
import com.cyrotor.bagency.rows.RowView;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.InputMethodUtils;
import com.alvafen.utils.MyUtils;
import com.alvafen.views.MyScrollView;

import java.util.HashMap;
import java.util.List;

/**
 * 跟进处理
 */
public class CallTaskProcessFragment extends MainFragment{
	
	/**
	 * Stores the whole list and the chosen entry; position must be a valid index into data, or get
	 * throws.
	 */
	public static MyStack.MyData newInstance(MainFragment fragment, List<Record> data, int position) {
		HashMap<String, Object> extra = new HashMap<String, Object>();
		extra.put("_Data", data);
		extra.put("_Data_2", data.get(position));
		return newInstanceData(fragment, 0, extra);
	}
	
	/**视图*/
	private LinearLayout layoutContent;
	
	/**数据*/
	/**布局数据*/
	private List<Record> fields;
	private List<Record> tableList;
	/**总数据*/
	private List<Record> dataList;
	/**
	 * The task being processed; its TaskID, RefTable and RefID drive the layout request and are
	 * replaced after each successful save.
	 */
	private Record curRecord;
	/**
	 * Maps each field's fd1 name to its v1 value, filled in refreshMyself; FlagOpenCallCenter and
	 * CustTel are read from it.
	 */
	private Record filedRecord;
	
	//====== 网络请求
	private MyAsyncTask task;
	/**
	 * Sent unchanged with every save; nothing in this page reassigns it.
	 */
	private String vActionType = "GetLayout";
	
	//=== 子类视图变量
	private MyScrollView scrollView;
	
	/**子类变量*/
	private MyBaseAdapter baseAdapter;
	/**电话面板*/
	private MyPhonePanel phonePanel; 
	/**电话面板*/
	private MyPhonePanelForNoPower phonePanelForNoPower;
	/**是否可以使用呼叫中心*/
	private boolean canOpenCallCenter;
	
	@Override
	public void onActivityCreated(int resultCode, HashMap<String, Object> extra) {
		super.onActivityCreated(resultCode, extra);
		
		//===== 更新缓存
		dataList = (List<Record>) extra.get("_Data");
		//=== 更新被修改的数据row
		curRecord = (Record) bundle.getCacheData("_Data_2");
		// The cached record wins over the extra because save writes the next task into the cache;
		// the extra only seeds the first task.
		if (curRecord == null) {
			curRecord = (Record) extra.get("_Data_2");
			bundle.setCacheData("_Data_2", curRecord);
		}
		// One object is reused for every task, and refreshMyself overwrites only the keys that the
		// current layout contains.
		filedRecord = (Record) bundle.getCacheData("_dataObject");
		if (filedRecord == null) {
			filedRecord = new Record();
			bundle.setCacheData("_dataObject", filedRecord);
		}
		
		//==== 缓冲数据
		fields = (List<Record>) bundle.getResponseData("Fields");
		tableList = (List<Record>) bundle.getResponseData("List");
		
		/*===== 如果视图没有创建 则进行初始化 =====*/
		if (ifCreateView()) {
			//===== title视图
			setTitle("跟进处理");
			setTitleLeftBtn(R.drawable.btn_back);
			setTitleRightBtn("下一个");
			// The next button stays hidden until a layout is shown; refreshMyself turns it on and
			// loadData turns it off again.
			showTitleRightBtn(false);
			
			initViews();
			// false keeps an existing adapter, but with no adapter yet the rows are still built.
			refreshMyself(false);
		}
	}
	
	/** 初始化控件 */
	private void initViews() {
		//====== 电话面板
		//如果面板为空
		if (phonePanel == null) {
			// Each panel is created once, hidden and added to the root view; refreshMyself later
			// makes exactly one of them visible.
			phonePanel = new MyPhonePanel(CallTaskProcessFragment.this);
			phonePanel.getView().setVisibility(View.GONE);
			//===== 添加到根布局
			addViewToRoot(phonePanel.getView());
		}
		//如果面板为空
		if (phonePanelForNoPower == null){
			phonePanelForNoPower = new MyPhonePanelForNoPower(CallTaskProcessFragment.this);
			phonePanelForNoPower.getView().setVisibility(View.GONE);
			//===== 添加到根布局
			addViewToRoot(phonePanelForNoPower.getView());
		}
		
		//============== 添加主视图
		layoutContent = addLinearLayoutParent(true);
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
			loadData();
		}
		else {
			//清空数据
			baseAdapter.clearAllData();
		}
	}
	
	@Override
	public void back() {
		//如果是可以弹出电话呼叫框 则关闭呼叫中心
		if (canOpenCallCenter) {
			// If the call-center panel is in use, the current session is ended through dialout
			// before leaving.
			phonePanel.dialout(false, phonePanel.getVSessionID());
		}
		super.back();
	}
	
	@Override
	protected void titleRightOnClick() {
		save();
	}

	/** 刷新视图数据 */
	private void refreshMyself(boolean isFirstRow) {
		// Nothing is built until the layout has arrived; a true argument clears old rows and makes
		// a new adapter, while false with an existing adapter only refreshes it.
		if (MyUtils.isEmpty(fields)) return;
		
		//==== 显示编辑
		showTitleRightBtn(true);
		
		//===== 重新创建视图
		if (isFirstRow || baseAdapter == null) {
			//==== 清空旧视图
			layoutContent.removeAllViews();
			//=== 初始化之后刷新listview
			baseAdapter = new MyBaseAdapter(this, fields, tableList);
			//=== 定位回调
			baseAdapter.setWarn(new RowBaseAdapter.Warn() {
				@Override
				public void warn(Record fieldRecord, String errorStr) {
					// On a validation failure for a field, scrolls to that row, focuses its editor
					// and shows the message beside the row's first child.
					RowView rowView = baseAdapter.getRowViewInViewMap(fieldRecord);
					
					int top = rowView.getTop();
					scrollView.mScrollTo(0, top);
					
					//==== 使编辑框获取焦点
					rowView.focusMyself();
					
					//==== 提示错误信息
					DialogUtils.showToastByView(context, rowView.getChildAt(0), errorStr);
				}
			});
			// Each field writes its v1 under its fd1 name; e.g. a field with fd1 "CustTel" and v1
			// "123" sets CustTel to "123", which the panel code below reads.
			Record tagRecord = filedRecord;
			int size = fields.size();
			for (int i = 0; i < size; i++) {
				Record field = fields.get(i);
				layoutContent.addView(baseAdapter.getView(i, null, null));
				//======= 这里记录的是传输的json数据对象
				tagRecord.setField(field.getField("fd1"), field.getField("v1"));
			}
		}
		else {
			//===== 2.如果adapter不为空 则刷新数据集合即可
			baseAdapter.refreshListViewAbsulote();
		}
		
		//是否呼叫中心
		canOpenCallCenter = filedRecord.isYes("FlagOpenCallCenter");
		//==== 是否呼叫中心面板
		if (canOpenCallCenter) {
            // The call-center panel shows when FlagOpenCallCenter is yes, otherwise the no-power
            // panel; either one is resumed with the customer's CustTel.
            phonePanelForNoPower.getView().setVisibility(View.GONE);
            phonePanel.getView().setVisibility(View.VISIBLE);
            phonePanel.resume(filedRecord.getField("CustTel"));
		}
		else {
			//==== 不可以打电话
			//===== 弹出
            phonePanel.getView().setVisibility(View.GONE);
            phonePanelForNoPower.getView().setVisibility(View.VISIBLE);
            phonePanelForNoPower.resume(filedRecord.getField("CustTel"));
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
		//=== 隐藏电话面板
		if (canOpenCallCenter) {
			// Both branches hide both panels, so neither panel shows while the next layout loads.
			phonePanel.getView().setVisibility(View.GONE);
			phonePanelForNoPower.getView().setVisibility(View.GONE);
		}
		else {
			phonePanel.getView().setVisibility(View.GONE);
			phonePanelForNoPower.getView().setVisibility(View.GONE);
		}
		
		//=== 隐藏按钮
		showTitleRightBtn(false);
		
		task = new MyAsyncTask(context) {
			@Override
			public WebResult doInBackground(Void... params) {
				// These three keys identify the task; after a save they hold the NextTaskID,
				// NextRefTable and NextRefID of the response.
				String TaskID = curRecord.getField("TaskID");
				String RefTables = curRecord.getField("RefTable");
				String RefID = curRecord.getField("RefID");
				return App.webClient.CallTask_GetLayoutOfProcess(this, TaskID, RefTables, RefID);
			}
			
			@Override
			public void onPostExecute(WebResult result) {
				if (result.isSuccess()) {
					fields = result.getContent().getRecords("Fields");
					tableList = result.getContent().getRecords("List");
					bundle.setResponseData("Fields", fields);
					bundle.setResponseData("List", tableList);
					// true forces a full rebuild so rows of the previous task are dropped.
					refreshMyself(true);
				}
				else {
					result.handleException(context);
				}
			}
			
			@Override
			public void onProgressDialogDismiss() {
				super.onProgressDialogDismiss();
				
				// When the progress dialog's dismiss callback fires, a toast reports the stop and
				// the page goes back.
				DialogUtils.showToast(context, "已终止本次操作！");
				
				back();
			}
		};
		task.setProgressDialog("正在加载数据！");
		task.execute();
	}
	
	/** task 提交 */
	private void save() {
		// Hides the soft keyboard before validating.
		InputMethodUtils.hideIme(context);
		
		if (baseAdapter == null) {
    		return;
    	}
		
		if (baseAdapter.checkDatas()) {
			//=== 保存前关闭呼叫中心
			if (canOpenCallCenter) {
				// The call session is closed only after validation has passed and before the
				// request is sent.
				phonePanel.dialout(false, phonePanel.getVSessionID());
			}
			final Record jsonDataRecord = new Record();
			baseAdapter.getCheckRecord(jsonDataRecord);
			
			//===== 网络请求
			removeTask(task);
			task = new MyAsyncTask(context) {
				@Override
				public WebResult doInBackground(Void... params) {
					return App.webClient.CallTask_SaveProcess(CallTaskProcessFragment.this.task, vActionType, jsonDataRecord);
				}
				
				@Override
				public void onPostExecute(WebResult result) {
					if (result.isSuccess()) {
						DialogUtils.showToast(context, result.getErrorDesc());
						
						//===== 删除前面的数据 然后加载下一次需要刷新的数据
						Record selectRecord = MyUtils.getSelectRecord(dataList, "RefID", curRecord.getField("RefID"));
						if (selectRecord != null) {
							dataList.remove(selectRecord);
						}
						//=== 更新缓存
						Record info = result.getContent();
						// A new record is built with all three keys because loadData reads them
						// together; if NextTaskID is empty, TaskID is empty and the page goes back
						// instead of loading.
						curRecord = new Record();
						//====注意 这里要赋值就要全部赋值 不然会查询不到数据
						curRecord.setField("TaskID", info.getField("NextTaskID"));
						curRecord.setField("RefTable", info.getField("NextRefTable"));
						curRecord.setField("RefID", info.getField("NextRefID"));
						bundle.setCacheData("_Data_2", curRecord);
						
						//=== 回调返回首页面 刷新数据
						setResult(100, null);
						if (curRecord.isEmpty("TaskID")) {
							back();
						}
						else {
							loadData();
						}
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
		removeTask(task);
		
		super.onDestroy();
	}

	/** 数据绑定适配器 */
    public static class MyBaseAdapter extends RowBaseAdapter{
    	/**
    	 * Holds the concrete fragment so the adapter can call its private save and navigate from
    	 * it.
    	 */
    	private CallTaskProcessFragment fragment;
    	
		public MyBaseAdapter(CallTaskProcessFragment fragment, List<Record> fieldsList, List<Record> tableList) {
			super(fragment, fieldsList, tableList);
			
			this.fragment = fragment;
		}
		
		@Override
		public void afterTextChanged(Record fieldRecord) {
			//======= 选择则保存数据
			if ("OptAction".equals(fieldRecord.getField("fd1")) && !"Req".equals(fieldRecord.getField("v1")) && !"ReCall".equals(fieldRecord.getField("v1"))) {
				// Choosing any OptAction value except Req or ReCall saves at once; the base
				// handling still runs afterwards.
				fragment.save();
			}
			
			super.afterTextChanged(fieldRecord);
		};
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Record fieldRecord = list.get(position);
			// The EstateDesc row gets _ShowArrow set to "1" before the base class builds its view,
			// so the base sees the flag.
			if ("EstateDesc".equals(fieldRecord.getField("fd1"))) {
				fieldRecord.setField("_ShowArrow", "1");
			}
			
			return super.getView(position, convertView, parent);
		}
		
		@Override
		public boolean beforeSelect(Record fieldRecord) {
			if ("EstateDesc".equals(fieldRecord.getField("fd1"))) {
				// Tapping EstateDesc opens the property page for the row data's PropertyID and
				// returns false so the base selection handling is skipped.
				String PropertyID = getDataValueByFieldName("PropertyID", "v1");
				
				MyStack.MyData data = PropertyBrowseFragment.newInstance(fragment, PropertyID, "跟进信息");
				fragment.toFragment(PropertyBrowseFragment.class, data);
				
				//=== 拦截其他事件
				return false;
			}
			
			return super.beforeSelect(fieldRecord);
		}
    }
}
