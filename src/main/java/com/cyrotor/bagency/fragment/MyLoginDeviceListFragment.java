/*
 * Lists the devices the current user is logged in on, loaded page by page from
 * SystemUser_GetMyLoginDeviceList. Tapping a row that is not the current device offers to log out
 * that one device through toLogonOut. Long-pressing any row offers to log out every device through
 * toRemoveUserAllDevice. Both actions run a MyAsyncTask with a progress dialog, call
 * showHeaderView on success and pass failures to handleException. onActivityResult also calls
 * showHeaderView when request 601 returns result 1.
 */
package com.cyrotor.bagency.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.action.ActionItem;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.buildin.MainListFragment;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyLoginDeviceListFragment extends MainListFragment {
	public static MyStack.MyData newInstance(MainFragment fragment, int mode){
		return newInstanceData(fragment, mode, new HashMap<String, Object>());
	}
	
	/**
	 * onActivityCreated(用于初始化)
	 * @param requestCode 请求编号
	 */
	@Override
	public void onActivityCreated(int requestCode, HashMap<String, Object> params) {
		super.onActivityCreated(requestCode,params);
		/**根页面显示**/
		if (ifCreateView()) {
			setTitle("我的登录设备");
			setTitleLeftBtn(R.drawable.btn_back);
		}
		
	}
	
	@Override
	public void addListView() {
		super.addListView();
		listView.setBackgroundColor(Colors.lineSep);
	}
	
	@Override
	public void onEnterAnimationEnd() {
		super.onEnterAnimationEnd();
		// The header is shown only when no rows are loaded, which also covers an empty first
		// result.
		if(!hasData()){
			showHeaderView();
		}
	}
	
	/**
	 * 长按条目显示的界面
	 */
	private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			final MyHolder holder = (MyHolder)v.getTag();
			List<ActionItem> lists = new ArrayList<ActionItem>();
			// This menu offers only ids 2 and -1. So case 1 in the switch below is never chosen
			// from it, and -1 (cancel) falls to default.
			lists.add(new ActionItem(2, "注销所有设备"));
			lists.add(new ActionItem(-1, "取消"));
			showPullMenuForButton("请选择您要执行的操作", lists, new ActionItem.OnActionItemClickListener() {
				@Override
				public void onItemClick(int actionId) {
					switch (actionId) {
					case 1:
						//不可以注销
						break;
					case 2:
						// The row's record is passed in, but the request uses EmpID from
						// App.loginRecord, so the result is the same whichever row was pressed.
						toRemoveUserAllDevice(holder.data);
						break;
					default:
						break;
					}
				}
			});
			return true;
		}
	};
	
	/**
	 * 点击条目显示的界面
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final MyHolder holder = (MyHolder)v.getTag();
			
			// The row for the current device ignores taps, so it can't be logged out on its own. A
			// long press on it still reaches the log-out-all menu.
			if(holder.data.isYes("FlagCurrentDeviceForList")){
				return;
			}
			
			List<ActionItem> lists = new ArrayList<ActionItem>();
			lists.add(new ActionItem(1, "注销该设备的登录"));
			lists.add(new ActionItem(-1, "取消"));
			showPullMenuForButton(false, "请选择对该设备的操作", lists, new ActionItem.OnActionItemClickListener() {
				@Override
				public void onItemClick(int actionId) {
					switch (actionId) {
					case 1:
						toLogonOut(holder.data);
						break;
					default:
						break;
					}
				}
			});
		}
	};
	
	@Override
	public BaseViewHolder getItemView(Context context, LayoutInflater inflater, int position) {
		return new MyHolder(inflater.inflate(R.layout.item_my_logon_out_device_list, null), itemClickListener, itemLongClickListener);
	}

	@Override
	public void refreshItemView(BaseViewHolder holder, int position,	Record record) {
		MyHolder h = (MyHolder) holder;
		h.data = record;
		h.title.setText(record.getField("DeviceName"));
		h.time.setText(record.getField("LastAccessTime"));
		h.device_ip.setText(record.getField("DeviceIP"));
		h.platform.setText(record.getField("DeviceFlatform"));
	}

	private static class MyHolder extends BaseViewHolder {
		private TextView title, time, device_ip, platform;
		private Record data;

		public MyHolder(View view, View.OnClickListener listener, View.OnLongClickListener onLongClickListener) {
			super(view);
			title = (TextView) view.findViewById(R.id.inner_title);
			time = (TextView) view.findViewById(R.id.inner_time);
			device_ip = (TextView) view.findViewById(R.id.inner_device_ip);
			platform = (TextView) view.findViewById(R.id.inner_platform);
			// Each row is given the list's table background when it is created, and the root view
			// gets the tag and both listeners, so the whole row responds.
			MainListFragment._setTableBg(view, false);
			view.setTag(this);
			view.setOnClickListener(listener);
			view.setOnLongClickListener(onLongClickListener);
		}
		
	}

	@Override
	protected WebResult loadData(MyAsyncTask task, int page_number, boolean isLoadMore) {
		Record record = WebParams.newVPageAttribute(page_number);
		List<Record> vSearchFields = getVSearchField();
		// Unlike the call list, this request sends no menu flag, only the page attribute and the
		// search fields.
		return App.webClient.SystemUser_GetMyLoginDeviceList(task, record, WebParams.newVSearchFields(vSearchFields));
	}
	
	private void toRemoveUserAllDevice(final Record record){
		MyAsyncTask task = new MyAsyncTask(context) {
			@Override
			public WebResult doInBackground(Void... params) {
				Record r = new Record();
				// The logged-in employee's id is sent as vEmpID, which is why the record passed to
				// this method is unused.
				r.setField("vEmpID", App.loginRecord.getField("EmpID"));
				return App.webClient.Common(this, "Employee/RemoveUserAllDevice", r);
			}
			
			@Override
			public void onPostExecute(WebResult result) {
				if(result.isSuccess()){
					showHeaderView();
				}else{
					result.handleException(context);
				}
			}
		};
		task.setProgressDialog("正在执行中...", false);
		task.execute();
	}
	
	
	/**
	 * Holds the most recent single-device logout task. toRemoveUserAllDevice keeps its task in a
	 * local variable instead.
	 */
	private MyAsyncTask task;
	private void toLogonOut(final Record record){
		task = new MyAsyncTask(context) {
			
			@Override
			public void onPostExecute(WebResult result) {
				if(result.isSuccess()){
					showHeaderView();
				}else{
					result.handleException(context);
				}
			}
			
			@Override
			public WebResult doInBackground(Void... params) {
				// The DeviceID of the tapped row is the only value sent to log that device out.
				return App.webClient.SystemUser_UserLogonOutSpecialDevice(this, record.getField("DeviceID"));
			}
		};
		task.setProgressDialog("正在执行中...");
		task.execute();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, HashMap<String, Object> params) {
		// Both codes must match, request 601 and result 1, for the list to reload through
		// showHeaderView. Every other result goes to the superclass.
		if(resultCode == 1 && requestCode == 601){
			showHeaderView();
		}else
			super.onActivityResult(requestCode, resultCode, params);
	}
}
