/*
 * Shows a paged list of call-log entries for one property, read through the web client with the
 * property id given to the constructor, and can play the recorded audio of each call.
 * ChildListFragment drives paging through loadData, builds rows with getItemView and fills them in
 * refreshItemView. Each row holder is stored as the tag of its clickable views, so the shared
 * click and long-click listeners can find the row's Record. A single MyMediaPlayer is created when
 * the list view is first added; its voice view stays hidden until a recording is played.
 */
package com.cyrotor.bagency.fragment.property;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.action.ActionItem;
import com.cyrotor.bagency.buildin.ChildListFragment;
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

import java.util.ArrayList;
import java.util.List;

public class _PropertyBrowseCallLogListFragment extends ChildListFragment {
	/**
	 * Host fragment, used to show the pull-down action menu and as the origin when opening
	 * employee details.
	 */
	private MainFragment fragment;
	/**
	 * Created once in addListView; onPause pauses and onStop stops it, so playback does not go on
	 * after the fragment leaves the screen.
	 */
	private MyMediaPlayer mediaPlayer;
	private String vPropertyID;
	
	public _PropertyBrowseCallLogListFragment(MainFragment fgmt,String vPropertyID,MyStack.MyData layoutData) {
		super(layoutData);
		this.fragment = fgmt;
		this.vPropertyID = vPropertyID;
	}
	
	@Override
	public void onPause() {
		mediaPlayer.pause();
		super.onPause();
	}
	
	@Override
	public void onStop() {
		mediaPlayer.stop();
		super.onStop();
	}
	
	/**
	 * Shows the player's voice view, which starts out GONE, and then plays the given URL; the
	 * caller passes the row's VoiceID field as that URL.
	 */
	private void toPlay(String url) {
		mediaPlayer.getVoiceView().setVisibility(View.VISIBLE);
		mediaPlayer.playUrl(url, true);
	}
	
	@Override
	public void addListView() {
		// The null check keeps a second call from creating another player and adding a second
		// voice view to layoutRoot.
		if(mediaPlayer==null) {
			mediaPlayer = new MyMediaPlayer(context);
			// The voice view is added to layoutRoot before super.addListView runs, so it comes
			// ahead of the list in that layout.
			layoutRoot.addView(mediaPlayer.getVoiceView());
			mediaPlayer.getVoiceView().setVisibility(View.GONE); // default GONE
		}
		super.addListView();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A reload is only started here when nothing has been loaded yet, so a list that already
		// holds data keeps it.
		if(!this.hasData()) {
			showHeaderView();
		}
	}

	@Override
	public BaseViewHolder getItemView(Context context, LayoutInflater inflater, int viewType) {
		// The click listener and the long-click listener are shared by all rows; the holder tells
		// rows apart through view tags.
		return new MyHolder(inflater.inflate(R.layout.item_property_browse__calllog, null), itemClickListener,onLongClickListener);
	}
	
	@Override
	public void refreshItemView(BaseViewHolder itemHolder, int position, Record item) {
		MyHolder holder = (MyHolder)itemHolder;
		holder.data = item;
		holder.time.setText(item.getField("CallTimeDesc"));
		holder.status.setText(item.getField("CallHours"));
		// The employee text joins department and employee name with a hyphen, for example "Sales"
		// and "Li" give "Sales-Li".
		holder.emp.setText(item.getField("DeptName")+"-"+item.getField("EmpName"));
		holder.callType.setText(item.getField("CallType"));
		holder.phone.setText(item.getField("CallTel"));
		
		// The play button appears only when the row has a VoiceID, so toPlay is never reached from
		// a row without a recording.
		if(item.isEmpty("VoiceID")) {
			holder.btn.setVisibility(View.GONE);
		}else {
			holder.btn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected WebResult loadData(MyAsyncTask task, int currentPage, boolean isRefresh) {
		// Builds the paging attribute for the requested page and asks the server for that page of
		// call logs for vPropertyID.
		Record attribute = WebParams.newVPageAttribute(currentPage);
		WebResult result = App.webClient.CallLog_ReadListForSpecialProperty(task, vPropertyID, attribute);
		return result;
	}

	private static class MyHolder extends BaseViewHolder {
		private TextView time,phone,status,emp,callType;
		private ImageView btn;
		private Record data;
		public MyHolder(View v,View.OnClickListener onClickListener,View.OnLongClickListener onLongClickListener) {
			super(v);
			time = (TextView) v.findViewById(R.id.inner_time);
			phone = (TextView) v.findViewById(R.id.inner_phone);
			status = (TextView) v.findViewById(R.id.inner_status);
			emp = (TextView) v.findViewById(R.id.inner_emp);
			btn = (ImageView) v.findViewById(R.id.inner_btn);
			callType = (TextView) v.findViewById(R.id.inner_call_type);
			phone.setVisibility(View.VISIBLE);
			
			// Tagging the button, the employee label and the row view with this holder lets the
			// shared listeners read holder.data and compare the clicked view with btn or emp.
			btn.setTag(this);
			btn.setOnClickListener(onClickListener);
			btn.setOnLongClickListener(onLongClickListener);
			
			emp.setTag(this);
			emp.setOnClickListener(onClickListener);
			emp.setOnLongClickListener(onLongClickListener);
			
			v.setTag(this);
			// The row view gets only a long-click listener; plain taps do something only on the
			// button or the employee label.
			v.setOnLongClickListener(onLongClickListener);
		}
	}
	
	/**
	 * Offers a re-download of the recording when the row grants RightDownloadVoice; without that
	 * right no menu appears.
	 */
	private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			final MyHolder holder = (MyHolder)v.getTag();
			final Record dataRecord = holder.data;
			if(dataRecord.isYes("RightDownloadVoice")) {
				List<ActionItem> menus = new ArrayList<ActionItem>();
				menus.add(new ActionItem(1, "重新下载录音"));
				fragment.showPullMenuForButton("请选择您要执行的操作", menus, new ActionItem.OnActionItemClickListener() {
					@Override
					public void onItemClick(int pos) {
						// Only the callback value 1 starts the re-download request.
						if(pos==1){
							MyAsyncTask myTask = new MyAsyncTask(context) {
								@Override
								public WebResult doInBackground(Void... params) {
									Record attribute = new Record();
									// The request identifies the call by its SessionID, sent as
									// vSessionID to the CallLog/ReDownloadVoice endpoint.
									attribute.setField("vSessionID", dataRecord.getFieldNotEmpty("SessionID"));
									WebResult result = App.webClient.Common(this, "CallLog/ReDownloadVoice", attribute);
									return result;
								}
								@Override
								public void onPostExecute(WebResult result) {
									// On success the server's description text is shown as a
									// toast; on failure the result handles its own error display.
									if(result.isSuccess()) {
										DialogUtils.showToast(context, result.getErrorDesc());
									}else {
										result.handleException(context);
									}
								}
							};
							myTask.setProgressDialog("正在执行中...", false);
							myTask.execute();
						}
					}
				});
			}
			// Always returns true, so the long press counts as handled even when no menu was
			// shown.
			return true;
		}
	};
	
	private View.OnClickListener itemClickListener = new View.OnClickListener() { 
        public void onClick(View v) { 
        	MyHolder holder = (MyHolder)v.getTag();
        	// Dispatches on which tagged view was tapped: the play button starts playback, the
        	// employee label opens that employee's details.
        	if(v==holder.btn) {
        		toPlay(holder.data.getField("VoiceID"));
        	}else
            if(v==holder.emp) {
            	EmployeeInfoFragment.toMe(fragment, holder.data.getField("EmpID"));
            }
        } 
	}; 
}
