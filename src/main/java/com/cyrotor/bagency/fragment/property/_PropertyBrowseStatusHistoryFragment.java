/*
 * Lists the status-change history of one property as a paged list. loadData requests the entries
 * by property ID, and refreshItemView fills each row. Each row's transition text is drawn as an
 * outlined tag whose color depends on the transition. Tapping a row's employee area opens that
 * employee's info page through the host fragment.
 */
package com.cyrotor.bagency.fragment.property;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class _PropertyBrowseStatusHistoryFragment extends ChildListFragment {

	/*--------------------------------------------------*
	 * 
	 * 
	 *                 业务逻辑/数据变量
	 * 
	 * 
	 *--------------------------------------------------*/
	
	private int [] textColors = new int [] {0xFFFF0000,Colors.bgTitle};		//红色,标题色
	
	/*--------------------------------------------------*
	 * 
	 * 
	 *                 生命周期
	 * 
	 * 
	 *--------------------------------------------------*/
	private MainFragment fragment;
	private String vPropertyID, vActionType;
	/**
	 * Tag metrics are read once per fragment, and tagRadius doubles as the tag's side padding in
	 * refreshItemView.
	 */
	private int tagRadius = ResourceUtils.getDimension(R.dimen.dp_6), tagStrokeWidth = ResourceUtils.getDimension(R.dimen.dp_1);

	public _PropertyBrowseStatusHistoryFragment(MainFragment fragment, String vPropertyID, MyStack.MyData bundle) {
		super(bundle);
		this.fragment = fragment;
		this.vPropertyID = vPropertyID;
		this.vActionType = "New";
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// showHeaderView is only called when hasData reports nothing loaded yet.
		if (!hasData())
			showHeaderView();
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
		super.addListView();

		listView.setBackgroundColor(Colors.line);
	}

	
	@Override
	public BaseViewHolder getItemView(Context context, LayoutInflater inflater, int viewType) {
		View view = inflater.inflate(R.layout.item_property_browse__status_history, null);
		MyHolder holder = new MyHolder(view, itemClickListener);
		return holder;
	}

	@Override
	public void refreshItemView(BaseViewHolder myHolder, int position, Record dataRecord) {
		MyHolder holder = (MyHolder) myHolder;
		// The holder keeps the bound record so the employee tap uses the row now shown.
		holder.dataRecord = dataRecord;
		holder.emp.setText(dataRecord.getField("EmpName"));
		holder.time.setText(dataRecord.getField("ModDateDesc"));
		holder.tran.setText(dataRecord.getField("TranDesc"));
		holder.statusOld.setText(dataRecord.getField("StatusNameOld"));
		holder.statusNew.setText(dataRecord.getField("StatusNameNew"));
		holder.remark.setText(dataRecord.getField("Remark"));

		// When TranDesc equals the literal compared here, the tag uses textColors[0], and any
		// other or missing value uses textColors[1]; equals is called on the literal, so a null
		// field cannot throw.
		int textColor = "活跃转活跃".equals(dataRecord.getField("TranDesc"))?textColors[0]:textColors[1];
		holder.tran.setTextColor(textColor);
		holder.tran.setPadding(tagRadius, 0, tagRadius, 0);
		// The outline drawable is rebuilt on every bind because its color follows the row's
		// transition, so a reused row cannot keep an earlier color.
		holder.tran.setBackgroundDrawable(BitmapUtils.getDrawable(tagRadius, tagStrokeWidth, textColor));
	}

	private static class MyHolder extends BaseViewHolder {
		private View layoutEmp;
		private TextView emp, time, tran, statusOld, statusNew, remark;
		private Record dataRecord;

		public MyHolder(View itemView, OnClickListener listener) {
			super(itemView);
			time = (TextView) itemView.findViewById(R.id.inner_time);
			emp = (TextView) itemView.findViewById(R.id.inner_emp);
			tran = (TextView) itemView.findViewById(R.id.inner_tran);
			statusOld = (TextView) itemView.findViewById(R.id.inner_status_old);
			statusNew = (TextView) itemView.findViewById(R.id.inner_status_new);
			remark = (TextView) itemView.findViewById(R.id.inner_remark);
			
			layoutEmp = itemView.findViewById(R.id.inner_layout_emp);
			// The holder is the tag, letting the shared listener get from the clicked view back to
			// the row's record.
			layoutEmp.setTag(this);
			layoutEmp.setOnClickListener(listener);
		}
	}

	private OnClickListener itemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			MyHolder holder = (MyHolder) v.getTag();
			// The employee area is the only view registered with this listener.
			if(v==holder.layoutEmp){
				EmployeeInfoFragment.toMe(fragment,holder.dataRecord.getField("EmpID"));
			}
		}
	};

	@Override
	protected WebResult loadData(MyAsyncTask task, int vPageAttribute, boolean hasProgress) {
		// The paging attribute supplied by the base list is wrapped into a record and sent with
		// the property ID.
		Record vPageAttr = WebParams.newVPageAttribute(vPageAttribute);
		return App.webClient.PropertyStatusHistory_ReadListForSpecialProperty(task, vPropertyID, vPageAttr);
	}
}
