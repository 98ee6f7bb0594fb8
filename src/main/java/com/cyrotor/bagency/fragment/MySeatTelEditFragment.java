/*
 * Shows a form for requesting a new seat telephone number. onActivityCreated takes field
 * definitions and a table list from the bundle's response data. When no fields are stored, it uses
 * getDefaultList, a single CustTel field, and stores that back so the same list is reused.
 * refreshMyself then builds one row per field with MyBaseAdapter inside a MyScrollView. The Save
 * title button validates the rows, reads the CustTel value and sends it to
 * EmployeeSeatTel_ApplyNew. On success it sets result 1 and goes back once the dialog is
 * dismissed.
 */
package com.cyrotor.bagency.fragment;

import android.content.DialogInterface;
import android.text.InputType;
import android.widget.LinearLayout;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.rows.RowBaseAdapter;
import com.cyrotor.bagency.rows.RowTextView;
import com.cyrotor.bagency.rows.RowView;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.InputMethodUtils;
import com.alvafen.utils.MyUtils;
import com.alvafen.views.MyScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MySeatTelEditFragment extends MainFragment {

	private LinearLayout layoutContent;
	private MyScrollView scrollView;
	private MyBaseAdapter baseAdapter;
	private MyAsyncTask task;
	
	public static MyStack.MyData newInstance(MainFragment fragment, int requestCode){
		return newInstanceData(fragment, requestCode, new HashMap<String, Object>());
	}
	
	/**
	 * onActivityCreated(用于初始化)
	 * @param requestCode 请求编号
	 */
	@Override
	public void onActivityCreated(int requestCode, HashMap<String, Object> params) {
		super.onActivityCreated(requestCode,params);
		// Both lists come from the bundle without a type check and are null on first entry.
		// tableList stays null if the bundle has none.
		fields = (List<Record>) bundle.getResponseData("Fields");
		tableList = (List<Record>) bundle.getResponseData("List");

		if (fields == null) {
			/**默认属性**/
			fields = getDefaultList();
			bundle.setResponseData("Fields", fields);
		}
		
		/**根页面显示**/
		if (ifCreateView()) {
			setTitle("申请新坐席");
			setTitleLeftBtn(R.drawable.btn_back);
			setTitleRightBtn("保存");
			
			initViews();
			refreshMyself();
		}
	}
	
	/**初始化main布局**/
	private void initViews(){
		layoutContent = addLinearLayoutParent(true);
		// The cast assumes the layout from addLinearLayoutParent(true) sits directly inside a
		// MyScrollView. The title tap and the warn callback both scroll that view.
		scrollView = (MyScrollView) layoutContent.getParent();//用于statusTitle
	}
	
	/**标题点击效果**/
	protected void titleOnClick() {
		scrollView.scrollTo(0, 0);
	};
	
	/**标题点击效果**/
	protected void titleOnDoubleClick() {
		// A double tap on the title wipes every value entered in the form.
		if(baseAdapter != null)
			baseAdapter.clearAllData();
	};
	
	@Override
	protected void titleRightOnClick() {
		save();
	}
	
	private void refreshMyself(){
		if(MyUtils.isEmpty(fields))
			return;
		// The adapter and its rows are built only once. Later calls refresh the existing rows
		// instead of adding them to layoutContent again.
		if(baseAdapter == null){
			//生成条目
			baseAdapter = new MyBaseAdapter(getFragment(), fields, tableList);
			
			//warn的显示操作
			baseAdapter.setWarn(new RowBaseAdapter.Warn() {
				
				@Override
				public void warn(Record record, String warn) {
					// Finds the row of the failing field, scrolls so the row's top is visible,
					// focuses it, and shows the message as a toast anchored to the row's first
					// child.
					RowView rowView = baseAdapter.getRowViewInViewMap(record);
					scrollView.mScrollTo(0, rowView.getTop());
					rowView.focusMyself();
					DialogUtils.showToastByView(context, rowView.getChildAt(0), warn);
				}
			});
			
			int size = fields.size();
			// Rows go straight into the LinearLayout rather than a list view, one per field, with
			// no view recycling.
			for (int i = 0; i < size; i++) {
				//生成布局
				layoutContent.addView(baseAdapter.getView(i, null, null));
			}
		}else{
			//刷新基础组件
			baseAdapter.refreshListViewAbsulote();
		}
	}
	
	@Override
	public void onEnterAnimationEnd() {
		super.onEnterAnimationEnd();
		
	}
	
	/**保存操作**/
	private void save(){
		InputMethodUtils.hideIme(context);
		
		if(baseAdapter == null) 
			return;
		// When checkDatas fails, nothing is sent.
		if(!baseAdapter.checkDatas())
			return;
		final String vTel = baseAdapter.getDataValueByFieldName("CustTel", "v1");
		
		// Any earlier save task is handed to removeTask before the field is replaced, the same
		// call onDestroy makes.
		removeTask(task);
		task = new MyAsyncTask(context) {
			@Override
			public void onPostExecute(WebResult result) {
				if(result.isSuccess()){
					// The result 1 for the caller is set before the dialog appears. back() runs
					// only from the dialog's button.
					setResult(1, null);
					DialogUtils.showDialogOnclickSameWithCancel(context, "提示", result.getErrorDesc(), new DialogUtils.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							back();
						}
					});
				}else{
					result.handleException(context);
				}
			}
			
			@Override
			public WebResult doInBackground(Void... params) {
				return App.webClient.EmployeeSeatTel_ApplyNew(this, vTel);
			}
		};
		task.setProgressDialog("正在保存中...");
		task.execute();
	}
	
	/*
	 * Field的属性
	 */
	private List<Record> fields;
	/*
	 * 表的属性
	 */
	private List<Record> tableList;
	public static class MyBaseAdapter extends RowBaseAdapter{
		public MyBaseAdapter(MainFragment fragment, List<Record> fields, List<Record> tableList) {
			super(fragment, fields, tableList);
		}
	
		/**手机号码字段使用电话输入类型**/
		@Override
		public RowView getRowView(int position) {
			Record r = list.get(position);
			// fd1 holds the field name. Only the CustTel row gets phone input, which allows * and
			// #, and every other field uses the base row.
			if("CustTel".equals(r.getField("fd1"))){
				RowTextView row = new RowTextView(this, r);
				row.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);//电话包含*和#
				return row;
			}
			return super.getRowView(position);
		}
		
	}
	
	/**
	 * @declaration 获取默认的属性值, 手机号码为可编辑框
	 */
	public static final List<Record> getDefaultList(){
		List<Record> fields2 = new ArrayList<Record>();
		Record f;
		// Builds the single default field record for CustTel, which getRowView matches through
		// fd1, and sets mf to "1" on it.
		f = MyUtils.newData("手机号码", "t", "CustTel", "", "");f.setField("mf", "1");fields2.add(f);
		return fields2;
	}
	
	@Override
	public void onDestroy() {
		// The pending save task is handed to removeTask before the fragment is destroyed.
		removeTask(task);
		super.onDestroy();
	}
}
