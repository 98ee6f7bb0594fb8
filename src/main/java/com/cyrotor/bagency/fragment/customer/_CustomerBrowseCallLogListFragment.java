/*
 * Shows a paged list of call logs for one customer and plays call recordings. addListView creates
 * a single MyMediaPlayer and adds its hidden voice view to layoutRoot before the list. The play
 * button reveals that view and plays the row's VoiceID, and onPause and onStop pause and stop the
 * player. Tapping the employee opens EmployeeInfoFragment. Long-pressing a row, its button or its
 * employee offers a re-download menu when the record allows it. Each holder is stored as the tag
 * of its views, so the two shared listeners can find the bound record.
 */
package com.cyrotor.bagency.fragment.customer;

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

public class _CustomerBrowseCallLogListFragment extends ChildListFragment {

	private MainFragment fragment;
	private String vCustID;

	/**
	 * The player is created in addListView; onPause, onStop and toPlay rely on that having already
	 * run.
	 */
	private MyMediaPlayer mediaPlayer;

	// 构造

	public _CustomerBrowseCallLogListFragment(MainFragment f, String vCustID, MyStack.MyData myData) {
		super(myData);

		this.fragment = f;
		this.vCustID = vCustID;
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

	private void toPlay(String voiceID) {

		// The voice view starts GONE, so it is revealed before playback begins.
		mediaPlayer.getVoiceView().setVisibility(View.VISIBLE);
		mediaPlayer.playUrl(voiceID, true);
	}

	@Override
	public void addListView() {

		// The null check keeps repeated addListView calls from adding a second voice view. The
		// player is added before super.addListView(), so in layoutRoot the voice view comes before
		// the list.
		if (mediaPlayer == null) {

			mediaPlayer = new MyMediaPlayer(context);
			layoutRoot.addView(mediaPlayer.getVoiceView());

			mediaPlayer.getVoiceView().setVisibility(View.GONE);
		}

		super.addListView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 提示页面

		if (!hasData())
			showHeaderView();
	}

	@Override
	public BaseViewHolder getItemView(Context context, LayoutInflater inflater, int position) {

		View itemView = inflater.inflate(R.layout.item_property_browse__calllog, null);
		// All holders share the same click and long-click listeners, which tell rows apart through
		// view tags.
		return new MyHolder(itemView, itemClickListener, onLongClickListener);
	}

	private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {

			// The tag is the holder set in its constructor, and data is the record last bound by
			// refreshItemView.
			final Record dataRecord = ((MyHolder) v.getTag()).data;

			// Without RightDownloadVoice no menu is shown, but the long press is still consumed
			// below.
			if (dataRecord.isYes("RightDownloadVoice")) {

				List<ActionItem> actionList = new ArrayList<ActionItem>();
				// The menu has a single item built with 1 as its first argument, and the listener
				// below acts only when position is 1.
				actionList.add(new ActionItem(1, "重新下载录音"));

				fragment.showPullMenuForButton("请选择您要执行的操作", actionList, new ActionItem.OnActionItemClickListener() {
					@Override
					public void onItemClick(int position) {

						if (position == 1) {
							MyAsyncTask task = new MyAsyncTask(context) {
								@Override
								public WebResult doInBackground(Void... params) {

									Record data = new Record();
									// The record's SessionID is sent as vSessionID; the network
									// call runs in doInBackground.
									data.setField("vSessionID", dataRecord.getFieldNotEmpty("SessionID"));

									return App.webClient.Common(this, "CallLog/ReDownloadVoice", data);
								}

								@Override
								public void onPostExecute(WebResult result) {

									// On success the result's description text is shown as a
									// toast; on failure the result handles its own exception
									// against this context.
									if (result.isSuccess())
										DialogUtils.showToast(context, result.getErrorDesc());
									else
										result.handleException(context);
								}
							};
							task.setProgressDialog("正在执行中...", false);
							task.execute();
						}
					}
				});
			}

			// Returning true marks the long press as consumed, so Android does not also deliver a
			// click for the same touch.
			return true;
		}
	};

	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			MyHolder holder = (MyHolder) v.getTag();

			// The views are compared by identity. Only btn and emp have this listener, so a click
			// comes from one of those two.
			if (v == holder.btn) {
				toPlay(holder.data.getField("VoiceID"));
			}

			else if (v == holder.emp) {
				EmployeeInfoFragment.toMe(fragment, holder.data.getField("EmpID"));
			}
		}
	};

	@Override
	public void refreshItemView(BaseViewHolder baseHolder, int position, Record data) {

		MyHolder holder = (MyHolder) baseHolder;
		holder.data = data;

		holder.time.setText(data.getField("CallTimeDesc"));
		holder.status.setText(data.getField("CallHours"));
		holder.emp.setText(data.getField("DeptName") + "-" + data.getField("EmpName"));
		holder.callType.setText(data.getField("CallType"));
		holder.phone.setText(data.getField("CallTel"));

		// The play button is hidden when VoiceID is empty, so toPlay is only reachable for rows
		// that have a recording. The explicit VISIBLE branch restores the button on reused
		// holders.
		if (data.isEmpty("VoiceID"))
			holder.btn.setVisibility(View.GONE);
		else
			holder.btn.setVisibility(View.VISIBLE);
	}

	@Override
	protected WebResult loadData(MyAsyncTask task, int pageIndex, boolean needDialog) {

		Record vPageAttribute = WebParams.newVPageAttribute(pageIndex);
		return App.webClient.CallLog_ReadListForSpecialCustomer(task, vCustID, vPageAttribute);
	}

	private static class MyHolder extends BaseViewHolder {

		private Record data;

		private ImageView btn;
		private TextView time;
		private TextView phone;
		private TextView status;
		private TextView emp;
		private TextView callType;

		public MyHolder(View itemView, View.OnClickListener clickListener, View.OnLongClickListener lc) {
			super(itemView);

			View view = itemView;

			time = (TextView) view.findViewById(R.id.inner_time);
			phone = (TextView) view.findViewById(R.id.inner_phone);
			status = (TextView) view.findViewById(R.id.inner_status);
			emp = (TextView) view.findViewById(R.id.inner_emp);
			btn = (ImageView) view.findViewById(R.id.inner_btn);

			callType = (TextView) view.findViewById(R.id.inner_call_type);

			// The phone field is forced visible here whatever the layout's own setting.
			phone.setVisibility(View.VISIBLE);

			btn.setTag(this);
			btn.setOnClickListener(clickListener);
			btn.setOnLongClickListener(lc);

			emp.setTag(this);
			emp.setOnClickListener(clickListener);
			emp.setOnLongClickListener(lc);

			// The whole row takes long presses only; plain taps are handled solely by btn and emp.
			view.setTag(this);
			view.setOnLongClickListener(lc);
		}
	}
}
