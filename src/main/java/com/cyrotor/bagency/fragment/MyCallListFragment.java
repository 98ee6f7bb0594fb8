/*
 * Shows the user's call records as a paged, searchable list. loadData sends the page number, the
 * menu flag and the search fields to CallLog_ReadList, and refreshItemView fills each MyHolder
 * from the returned Record. Taps on a row's employee, customer name and play button all go to one
 * click listener, which checks which view was hit. That listener opens employee info, opens a
 * property or customer browse page, or plays the recording. Playback uses a MyMediaPlayer that
 * beforeAddListView adds to the root layout, and onPause and onStop then pause and stop it. A long
 * press offers to re-download the recording when the record allows it, and the selected
 * right-button position is cached in the bundle across a pause.
 */
package com.cyrotor.bagency.fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.action.ActionItem;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainConditionListFragment;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.buildin.MyMediaPlayer;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.customer.CustomerBrowseFragment;
import com.cyrotor.bagency.fragment.property.PropertyBrowseFragment;
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyCallListFragment extends MainConditionListFragment {
	private int selectRightBtnPos;
	/**
	 * The four status arrays are read by matching index: the label, value, text colour and
	 * background at index i belong together. Index 0 is the unselected style and index 1 the
	 * selected one.
	 */
	public static final String[] _status = new String[] { "已接通", "未接通" };
	public static final String[] _statusValues = new String[] { "1", "0" };
	public static final int[] _statusColors = new int[] { Color.WHITE,
			Colors._ffd306 };
	public static final int[] _statusBgs = new int[] { R.drawable.bg_transparent, R.drawable.ic_bg_tab_section_yellow, };
	private int padding = ResourceUtils.Dimen.defaultPadding;
	private MyMediaPlayer mediaPlayer;

	public static MyStack.MyData newInstance(MainFragment frg){
		return newInstanceData(frg, 0, new HashMap<String, Object>());
	}
	
	@Override
	public void onActivityCreated(int flag, HashMap<String, Object> params) {
		super.onActivityCreated(flag, params);

		// The cached position is absent on the first creation, and the null check keeps the
		// Integer cast from unboxing null. The value comes from onPause.
		if(bundle.getCacheData("_SelectPosition") != null)
			selectRightBtnPos = (Integer)bundle.getCacheData("_SelectPosition");
		
		if(ifCreateView()){
			setTitle("我的通话记录");
			setTitleLeftBtn(R.drawable.btn_back);
		}
	}
	
	private LinearLayout layoutRightBtns;
	
	/**
	 * Puts the previously selected child back to the index-0 style and then gives the child at the
	 * new position the index-1 style. Padding is set again after each background change.
	 */
	private void toSelectRightBtn(int position){
		TextView tv = (TextView) layoutRightBtns.getChildAt(selectRightBtnPos);
		tv.setTextColor(_statusColors[0]);
		tv.setBackgroundResource(_statusBgs[0]);
		tv.setPadding(padding, 0, padding, 0);
		selectRightBtnPos = position;
		tv = (TextView) layoutRightBtns.getChildAt(selectRightBtnPos);
		tv.setTextColor(_statusColors[1]);
		tv.setBackgroundResource(_statusBgs[1]);
		tv.setPadding(padding, 0, padding, 0);
	}
	
	public void onPause() {
		//记录选择
		bundle.setCacheData("_SelectPosition", selectRightBtnPos);
		// Relies on beforeAddListView having created mediaPlayer, since this line does not check
		// it for null.
		mediaPlayer.pause();
		super.onPause();
	};
	
	public void onStop() {
		mediaPlayer.stop();
		super.onStop();
	};
	
	private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			MyHolder holder = (MyHolder)v.getTag();
			final Record dataRecord = holder.data;
			// 按钮控制
			if (dataRecord.isYes("RightDownloadVoice")){
				List<ActionItem> lists = new ArrayList<ActionItem>();
				lists.add(new ActionItem(1, "重新下载录音"));
				showPullMenuForButton("请选择您要执行的操作", lists, new ActionItem.OnActionItemClickListener() {
					@Override
					public void onItemClick(int actionId) {
						switch (actionId) {
						case 1:
							MyAsyncTask task = new MyAsyncTask(context) {
								@Override
								public WebResult doInBackground(Void... params) {
									Record record = new Record();
									record.setField("vSessionID", dataRecord.getFieldNotEmpty("SessionID"));
									return App.webClient.Common(this, "CallLog/ReDownloadVoice", record);
								}

								@Override
								public void onPostExecute(WebResult result) {
									if (result.isSuccess()) {
										// A successful re-download is reported by showing the
										// server's description text as a toast. Any other outcome
										// goes to handleException.
										DialogUtils.showToast(context, result.getErrorDesc());
									} else
										result.handleException(context);
								}
							};
							task.setProgressDialog("正在执行中...", false);
							task.execute();
							break;
						default:
							break;
						}
					}
				});
			}
			return true;
		}
	};
	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MyHolder holder = (MyHolder) v.getTag();
			// Views are compared by identity, and the employee view is checked first. Because of
			// that order, employee taps still work on rows whose RefTable is CustomerImportDetail,
			// even though that check returns early for everything else.
			if(v == holder.emp){
				EmployeeInfoFragment.toMe(getFragment(), holder.data.getField("EmpID"));
			}else{
				if("CustomerImportDetail".equals(holder.data.getField("RefTable"))){
					//此时不做点击处理
					return;
				}
				if(v == holder.btnView){
					toPlay(holder.data.getField("VoiceID"));
				}else if(v == holder.custName){
					// Only RefTable "Property" opens the property browser. Any other value,
					// including an empty one, opens the customer browser with the same RefID.
					if("Property".equals(holder.data.getField("RefTable"))){
						MyStack.MyData mDta = PropertyBrowseFragment.newInstance(getFragment(), holder.data.getField("RefID"));
						toFragment(PropertyBrowseFragment.class, mDta);
					}else{
						MyStack.MyData mDta = CustomerBrowseFragment.newInstance(getFragment(), holder.data.getField("RefID"));
						toFragment(CustomerBrowseFragment.class, mDta);
					}
				}
			}
		}
	};
	
	/**播放**/
	private void toPlay(String voiceID){
		// The voice view starts GONE (see beforeAddListView) and is shown on the first playback.
		mediaPlayer.getVoiceView().setVisibility(View.VISIBLE);
		mediaPlayer.playUrl(voiceID, true);
	}
	@Override
	public void addListView() {
		super.addListView();
		listView.setBackgroundColor(Colors.line);
	}
	
	@Override
	public void beforeAddListView() {
		//播放界面
		if(mediaPlayer == null){
			// The null check makes sure only one player view is ever added to layoutRoot, however
			// many times this method runs.
			mediaPlayer = new MyMediaPlayer(context);
			mediaPlayer.getVoiceView().setVisibility(View.GONE);
			layoutRoot.addView(mediaPlayer.getVoiceView());
		}
	}
	
	@Override
	public void onEnterAnimationEnd() {
		super.onEnterAnimationEnd();
		// showHeaderView is called only when the list has no data yet, so coming back to a filled
		// list does not call it.
		if(!hasData()){
			showHeaderView();
		}
	}
	
	@Override
	public BaseViewHolder getItemView(Context context, LayoutInflater inflater, int position) {
		return new MyHolder(inflater.inflate(R.layout.item_my_call_list, null), itemClickListener, onLongClickListener);
	}

	@Override
	public void refreshItemView(BaseViewHolder holder, int position, Record record) {
		MyHolder h = (MyHolder) holder;
		h.data = record;
		
		h.time.setText(record.getField("CallTimeDesc"));
		h.voiceTime.setText(record.getField("CallHours"));
		h.custName.setText(record.getField("CustName"));
		// Shows department and employee joined by a hyphen, for example "Sales-Li".
		h.emp.setText(record.getField("DeptName") + "-" + record.getField("EmpName"));
		h.status.setText(record.getField("SourceType"));
		h.callType.setText(record.getField("CallType"));
		
		if(record.isEmpty("VoiceID")){
			// INVISIBLE rather than GONE keeps the button's space, so rows with and without a
			// recording lay out alike.
			h.btnView.setVisibility(View.INVISIBLE);
		}else{
			h.btnView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Every clickable child and the root view carry this holder as their tag, so the shared
	 * listeners get the row's Record back through getTag. The root view has only a long-click
	 * listener, so tapping empty row space does nothing.
	 */
	private static class MyHolder extends BaseViewHolder {
		private TextView custName, time, voiceTime, emp, status, callType;
		private View btnView;
		private Record data;

		public MyHolder(View view, View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener) {
			super(view);
			custName = (TextView) view.findViewById(R.id.inner_cust_name);
			time = (TextView) view.findViewById(R.id.inner_time);
			voiceTime = (TextView) view.findViewById(R.id.inner_voice_time);
			btnView = view.findViewById(R.id.inner_btn);
			emp = (TextView) view.findViewById(R.id.inner_emp);
			status = (TextView) view.findViewById(R.id.inner_status);
			callType = (TextView) view.findViewById(R.id.inner_call_type);
			
			emp.setTag(this);
			emp.setOnClickListener(onClickListener);
			emp.setOnLongClickListener(onLongClickListener);
			custName.setTag(this);
			custName.setOnClickListener(onClickListener);
			custName.setOnLongClickListener(onLongClickListener);
			btnView.setTag(this);
			btnView.setOnClickListener(onClickListener);
			btnView.setOnLongClickListener(onLongClickListener);
			view.setTag(this);
			view.setOnLongClickListener(onLongClickListener);
		}
		
	}
	@Override
	protected WebResult loadData(MyAsyncTask task, int page_number, boolean isLoadMore) {
		// Each page request is built from page_number plus the current search fields taken from
		// the condition list.
		Record record = WebParams.newVPageAttribute(page_number);
		List<Record> vSearchFields = getVSearchField();
		return App.webClient.CallLog_ReadList(task, getVFlagMenu(), record, WebParams.newVSearchFields(vSearchFields));
	}
	
	@Override
	public String getConditionForMoreAction() {
		// The server action that supplies the layout of the extra search conditions, shown under
		// the title below.
		return "CallLog/GetLayoutOfSearch";
	}
	@Override
	public String getConditionForMoreTitle() {
		return "通话记录搜索";
	}
}
