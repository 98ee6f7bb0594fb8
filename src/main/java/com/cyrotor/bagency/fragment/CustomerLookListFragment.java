/*
 * Shows a paged and searchable list of customer look records and navigates from each row to
 * related screens. loadData turns the page number and the current search conditions into a
 * CustomerLook_ReadList request. The search form's layout comes from
 * CustomerLook/GetLayoutOfSearch. Each row is bound by MyHolderForCustomerLookList, which fills
 * its text fields and audit icon and reuses child views for the nested property list. Taps on the
 * customer name, the agent, the attachment area or a nested property open the matching fragment.
 */
package com.cyrotor.bagency.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainConditionListFragment;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.customer.CustomerBrowseFragment;
import com.cyrotor.bagency.fragment.model.ImageDownLoader;
import com.cyrotor.bagency.fragment.property.PropertyBrowseFragment;
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.NumberUtils;
import com.alvafen.utils.ResourceUtils;

import java.util.HashMap;
import java.util.List;

public class CustomerLookListFragment extends MainConditionListFragment
{
	public static MyStack.MyData newInstance(MainFragment fragment)
	{
		// Uses index 0 and an empty parameter map; no arguments are needed because the list is
		// driven by the search conditions.
		return newInstanceData(fragment, 0, new HashMap<String, Object>());
	}
	
	@Override
	public void onActivityCreated(int index, HashMap<String, Object> paramsHash)
	{
		super.onActivityCreated(index, paramsHash);
		
		if (this.ifCreateView())
		{
			setTitle("带看列表");
			setTitleLeftBtn(R.drawable.btn_back);
		}
	}
	
	@Override
	public void addListView()
	{
		super.addListView();
		listView.setBackgroundColor(Colors.line);
	}
	
	@Override
	public void onEnterAnimationEnd()
	{
		super.onEnterAnimationEnd();
		// When nothing has been loaded yet by the time the entry animation ends, the header view
		// is shown.
		if (!this.hasData())
		{
			this.showHeaderView();
		}
	}
	
	@Override
	public BaseViewHolder getItemView(Context context, LayoutInflater inflater, int position)
	{
		// Creates a new holder on every call; the position is not used because refreshItemView
		// binds the data afterwards.
		return new MyHolderForCustomerLookList(this);
	}
	
	@Override
	public void refreshItemView(BaseViewHolder holder, int position, Record data)
	{
		holder.refresh(position, data);
	}
	
	@Override
	protected WebResult loadData(MyAsyncTask task, int PageNo, boolean clearList)
	{
		// The request combines the requested page with the conditions currently returned by
		// getVSearchField and the menu flag from getVFlagMenu.
		Record vPageAttribute = WebParams.newVPageAttribute(PageNo);
		
		List<Record> vSearchFields = getVSearchField();
		
		Record vSearchField = WebParams.newVSearchFields(vSearchFields);
		
		// 带看列表
		return App.webClient.CustomerLook_ReadList(task, getVFlagMenu(), vPageAttribute, vSearchField);
	}
	
	@Override
	public String getConditionForMoreAction()
	{
		// 带看搜索Layout
		return "CustomerLook/GetLayoutOfSearch";
	}
	
	@Override
	public String getConditionForMoreTitle()
	{
		return "约看带看搜索";
	}
	
	/**
	 * Row holder for one look record. The customer name, the agent and the attachment area are
	 * tagged with the holder, so the one shared itemClickListener can find the holder and its
	 * current record.
	 */
	public static class MyHolderForCustomerLookList extends BaseViewHolder
	{
		private MainFragment fragment;
		private TextView custName;
		private TextView feedback;
		private TextView look_people; // 带看陪同人
		private TextView count; // 看房人数
		private TextView inner_look_estate_name; // 带看指定房源名称
		private TextView tab;
		private TextView tab2;
		private TextView emp; // 带看经纪人
		private TextView time; // 带看时间
		private TextView accessory; // 带看图片数
		private Record data;
		private LinearLayout layout; // 显示集中楼盘
		private View layoutAccessory;
		private ImageView statusAudit;
		/**
		 * Thumbnail width and height in pixels, taken from dp_85 and dp_59. The same pair sizes
		 * the thumbnail URL and the Picasso target.
		 */
		private int[] photoSize = new int[] { ResourceUtils.getDimension(R.dimen.dp_85), ResourceUtils.getDimension(R.dimen.dp_59) };
		
		public MyHolderForCustomerLookList(MainFragment fragment)
		{
			super(fragment.getLayoutInflater().inflate(R.layout.item_customer_browse__look, null));
			
			this.fragment = fragment;
			View itemView = this.itemView;
			custName = (TextView) itemView.findViewById(R.id.inner_cust_name);
			feedback = (TextView) itemView.findViewById(R.id.inner_feedback);
			look_people = (TextView) itemView.findViewById(R.id.inner_look_people);
			count = (TextView) itemView.findViewById(R.id.inner_count);
			inner_look_estate_name = (TextView) itemView.findViewById(R.id.inner_look_estate_name);
			tab = (TextView) itemView.findViewById(R.id.inner_tab);
			tab2 = (TextView) itemView.findViewById(R.id.inner_tab2);
			time = (TextView) itemView.findViewById(R.id.inner_time);
			emp = (TextView) itemView.findViewById(R.id.inner_emp);
			accessory = (TextView) itemView.findViewById(R.id.inner_accessory);
			layout = (LinearLayout) itemView.findViewById(R.id.inner_layout);
			statusAudit = (ImageView) itemView.findViewById(R.id.inner_status_audit);
			
			emp.setTag(this);
			emp.setOnClickListener(itemClickListener);
			
			// The click target is the accessory's parent, so the whole area around the attachment
			// count responds to taps.
			layoutAccessory = (View) accessory.getParent();
			layoutAccessory.setTag(this);
			layoutAccessory.setOnClickListener(itemClickListener);
			
			custName.setTag(this);
			custName.setOnClickListener(itemClickListener);
		}
		
		@Override
		public void refresh(int position, Record data)
		{
			super.refresh(position, data);
			// The record is kept so that click handlers act on the row's current binding rather
			// than an earlier one.
			this.data = data;
			
			custName.setText(data.getField("CustName"));
			feedback.setText(data.getField("Feedback"));
			look_people.setText(data.getField("LookWithEmpName"));
			// A missing PersonNumber goes through getFieldNotEmpty before the suffix is appended.
			count.setText(data.getFieldNotEmpty("PersonNumber") + "人");
			tab.setText(data.getField("Trade"));//行业
			tab2.setText(data.getField("LookType"));//带看类型
			emp.setText(data.getField("EmpFullName"));//带看人
			time.setText(data.getField("ReserveTime"));//带看时间
			accessory.setText(data.getField("ListCount"));
			inner_look_estate_name.setText(data.getField("LookEstateNames"));
			
			// 如果查销，且带看指定楼盘名不为空则显示
			if (data.isYes("FlagXMP") && inner_look_estate_name.length() > 0)
			{
				inner_look_estate_name.setVisibility(View.VISIBLE);
			}
			else
			{
				inner_look_estate_name.setVisibility(View.GONE);
			}
			
			// 1：客户状态审核通过；-1：客户状态审核未通过；0：客户状态审核中
			String FlagAudit = data.getField("FlagAudit");
			if ("1".equals(FlagAudit))
			{
				statusAudit.setImageResource(R.drawable.img_audit_select);
				statusAudit.setVisibility(View.VISIBLE);
			}
			else if ("-1".equals(FlagAudit))
			{
				statusAudit.setImageResource(R.drawable.img_audit_refuse);
				statusAudit.setVisibility(View.VISIBLE);
			}
			else if ("0".equals(FlagAudit))
			{
				statusAudit.setImageResource(R.drawable.img_audit_normal);
				statusAudit.setVisibility(View.VISIBLE);
			}
			else
			{
				statusAudit.setVisibility(View.INVISIBLE);
			}
			
			refreshListLayout(layout, data.getRecords("List"));
		}
		
		/** layout控件和数据的一一对应 */
		private void refreshListLayout(LinearLayout layout, List<Record> data)
		{
			if (MyUtils.isEmpty(data))
			{
				layout.setVisibility(View.GONE);
			}
			else
			{
				int size = data.size();
				for (int i = 0; i < size; i++)
				{
					View view = layout.getChildAt(i);
					if (view == null)
					{
						view = fragment.getLayoutInflater().inflate(R.layout.item_customer_browse__look_inner, null);
						this.refreshListItem(view, data.get(i));
						layout.addView(view);
					}
					else
					{
						this.refreshListItem(view, data.get(i));
						view.setVisibility(View.VISIBLE);
					}
				}
				
				int size2 = layout.getChildCount();
				int size3 = data.size();
				for (int i = size3; i < size2; i++)
				{
					layout.getChildAt(i).setVisibility(View.GONE);
				}
				layout.setVisibility(View.VISIBLE);
			}
		}
		
		/**
		 * The title joins estate name, building, room, CountF and area, separated by spaces. The
		 * thumbnail URL is built from "imgUrl" at photoSize, with bg_photo_null passed for both
		 * placeholder arguments.
		 */
		private void refreshListItem(View convertView, Record data)
		{
			String EstateName = data.getField("EstateName");
			String BuildingName = data.getFieldNotEmpty("BuildingName");
			String RoomNo = data.getFieldNotEmpty("RoomNo");
			String CountF = data.getFieldNotEmpty("CountF");
			String Area = data.getFieldNotEmpty("Area");
			((TextView) convertView.findViewById(R.id.inner_title)).setText(EstateName + " " + BuildingName + " " + RoomNo + " " + CountF + " " + Area);
			((TextView) convertView.findViewById(R.id.inner_desc)).setText(data.getField("Price"));
			ImageView image_header = (ImageView) convertView.findViewById(R.id.inner_header);
			ImageDownLoader.loadImageWithPicasso(image_header, MyUtils.getThumbUrl(data.getField("imgUrl"), photoSize[0], photoSize[1]), R.drawable.bg_photo_null,
					R.drawable.bg_photo_null, photoSize[0], photoSize[1], null);
			// The record is stored as the view's tag because the view is reused, so the listener
			// always reads the latest record bound to it.
			convertView.setTag(data);
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Record rowData = (Record) v.getTag();
					// A LookType of "二手房" opens PropertyBrowseFragment with the record's
					// PropertyID.
					if ("二手房".equals(rowData.getField("LookType")))
					{
						MyStack.MyData myData = PropertyBrowseFragment.newInstance(fragment, rowData.getField("PropertyID"));
						fragment.toFragment(PropertyBrowseFragment.class, myData);
					}
					else if ("新房".equals(rowData.getField("LookType")))
					{
						
					}
				}
			});
		}
		
		/**
		 * Created by a field initializer, so it exists before the constructor attaches it. It
		 * tells the three tagged views apart by identity against the holder's fields.
		 */
		private View.OnClickListener itemClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				MyHolderForCustomerLookList holder = (MyHolderForCustomerLookList) view.getTag();
				if (view == holder.layoutAccessory)
				{
					//加载附件图片后打开
					int ListCount = NumberUtils.parseToInt(holder.data.getField("ListCount"));
					if (ListCount > 0)
					{
						MyStack.MyData initParams = CustomerLookPhotoListFragment.newInstance(fragment, holder.data.getField("LookID"));
						fragment.toFragment(CustomerLookPhotoListFragment.class, initParams);
					}
				}
				else if (view == holder.custName)
				{
					// Opens the customer's detail screen using the record's OwnerRowID.
					MyStack.MyData initParams = CustomerBrowseFragment.newInstance(fragment, holder.data.getField("OwnerRowID"));
					fragment.toFragment(CustomerBrowseFragment.class, initParams);
				}
				else if (view == holder.emp)
				{
					// Opens the agent's information screen using the record's EmpID.
					EmployeeInfoFragment.toMe(fragment, holder.data.getField("EmpID"));
				}
			}
		};
	}
	
}
