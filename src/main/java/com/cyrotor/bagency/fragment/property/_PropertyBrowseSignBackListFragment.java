/*
 * Lists the sign-back records of one property as a paged list. loadData requests them by property
 * ID, and refreshItemView fills each row and shows a status image only when FlagTrashed is "3". A
 * shared listener handles row taps: the employee area opens the employee info page, and the
 * attachment count opens the sign-back photo list when the record's RightPhotoBrowse is yes, or
 * shows a toast otherwise.
 */
package com.cyrotor.bagency.fragment.property;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.ChildListFragment;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.EmployeeInfoFragment;
import com.cyrotor.bagency.fragment.PropertyTrustPhotoListFragment;
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;

public class _PropertyBrowseSignBackListFragment extends ChildListFragment {
	/*--------------------------------------------------*
	 * 
	 * 
	 *                 业务逻辑/数据变量
	 * 
	 * 
	 *--------------------------------------------------*/
	private MainFragment fragment;
	private String vPropertyID;

	/*--------------------------------------------------*
	 * 
	 * 
	 *                 生命周期
	 * 
	 * 
	 *--------------------------------------------------*/
	public _PropertyBrowseSignBackListFragment(MainFragment fragment, String vPropertyID, MyStack.MyData bundle) {
		super(bundle);
		this.fragment = fragment;
		this.vPropertyID = vPropertyID;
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
		View view = inflater.inflate(R.layout.item_property_browse__sign_back_list, null);
		MyHolder holder = new MyHolder(view, itemClickListener);
		return holder;
	}

	@Override
	public void refreshItemView(BaseViewHolder myHolder, int position, Record dataRecord) {
		MyHolder holder = (MyHolder) myHolder;
		// The holder keeps the bound record so the click listener acts on the row now shown, even
		// after the holder is reused.
		holder.dataRecord = dataRecord;
		holder.time.setText(dataRecord.getField("SignBackTimeDesc"));
		holder.area.setText(dataRecord.getField("AreaDesc"));
		holder.price.setText(dataRecord.getField("PriceDesc"));
		holder.emp.setText(dataRecord.getField("EmpName"));
		holder.remark.setText(dataRecord.getField("Remark"));
		holder.duringTime.setText(dataRecord.getField("SignDueTime"));
		holder.accessory.setText(dataRecord.getField("PhotoCountDesc"));
		
		// The status image shows only when FlagTrashed is exactly "3"; the explicit GONE branch
		// matters because a reused holder may still show the image from an earlier row.
		if("3".equals(dataRecord.getField("FlagTrashed"))){
			holder.imgStatus.setVisibility(View.VISIBLE);
		}else{
			holder.imgStatus.setVisibility(View.GONE);
		}
	}

	private static class MyHolder extends BaseViewHolder {
		private View layoutEmp;
		private TextView time, emp, area, price, accessory, duringTime, remark;
		private ImageView imgStatus;
		private Record dataRecord;

		public MyHolder(View itemView, OnClickListener listener) {
			super(itemView);
			time = (TextView) itemView.findViewById(R.id.inner_time);
			emp = (TextView) itemView.findViewById(R.id.inner_emp);
			area = (TextView) itemView.findViewById(R.id.inner_area);
			price = (TextView) itemView.findViewById(R.id.inner_price);
			accessory = (TextView) itemView.findViewById(R.id.inner_accessory);
			duringTime = (TextView) itemView.findViewById(R.id.inner_during_time);
			remark = (TextView) itemView.findViewById(R.id.inner_remark);
			
			layoutEmp = itemView.findViewById(R.id.inner_layout_emp);
			imgStatus = (ImageView) itemView.findViewById(R.id.inner_img_status);

			// Both clickable views are tagged with the holder, so the listener can reach the bound
			// record and tell which view was tapped.
			layoutEmp.setTag(this);
			layoutEmp.setOnClickListener(listener);
			accessory.setTag(this);
			accessory.setOnClickListener(listener);
		}
	}

	private OnClickListener itemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			MyHolder holder = (MyHolder) v.getTag();
			Record dataRecord = holder.dataRecord;
			if (v == holder.layoutEmp) {
				EmployeeInfoFragment.toMe(fragment, holder.dataRecord.getField("EmpID"));
			} else if (v == holder.accessory) {
				// The permission is checked per record through its RightPhotoBrowse field, not
				// once for the whole page.
				if(holder.dataRecord.isYes("RightPhotoBrowse")) {
					String parentID = dataRecord.getField("RowID"),
							actionType = "SignBack";
					MyStack.MyData bundle = PropertyTrustPhotoListFragment.newInstance(fragment, actionType, parentID);
					fragment.toFragment(PropertyTrustPhotoListFragment.class, bundle);
				} else {
					// Without the permission, no navigation happens and only a toast is shown.
					DialogUtils.showToast(context,"您没有权限浏览反签协议照片！");
				}
			}

		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected WebResult loadData(MyAsyncTask task, int vPageAttribute, boolean hasProgress) {
		// The paging attribute supplied by the base list is wrapped into a record and sent with
		// the property ID.
		Record vPageAttr = WebParams.newVPageAttribute(vPageAttribute);
		return App.webClient.PropertySignBack_ReadListForSpecialProperty(task, vPropertyID, vPageAttr);
	}
}
