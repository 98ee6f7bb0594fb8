/*
 * Shows, page by page, the viewing records of one customer, fetched by vCustID. Each row lists its
 * viewed properties in a nested LinearLayout whose child views are reused from one bind to the
 * next. loadData fetches the pages, getItemView builds a MyHolder, and refreshItemView fills it
 * for each record. Two listeners handle clicks. One is itemClickListener, shared by all holders,
 * which uses the holder stored as the clicked view's tag. The other is set on each inner property
 * view, which carries its own Record as its tag. All navigation goes through the enclosing
 * MainFragment.
 */
package com.cyrotor.bagency.fragment.customer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.ChildListFragment;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.CustomerLookPhotoListFragment;
import com.cyrotor.bagency.fragment.EmployeeInfoFragment;
import com.cyrotor.bagency.fragment.model.ImageDownLoader;
import com.cyrotor.bagency.fragment.property.PropertyBrowseFragment;
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.NumberUtils;
import com.alvafen.utils.ResourceUtils;

import java.util.List;

public class _CustomerBrowseLookListFragment extends ChildListFragment {
    private String vCustID;
    private MainFragment fragment;
    private int[] photoSize;
    /**
     * The owning MainFragment is kept so that click handlers can open other fragments through it.
     * myData goes to ChildListFragment.
     */
    public _CustomerBrowseLookListFragment(MainFragment fragment, String vCustID, MyStack.MyData myData) {
        super(myData);
        // Thumbnail width and height in pixels, from the dp_85 and dp_59 dimensions. Both the
        // thumbnail URL and the Picasso target size in refreshListItem use them, so the requested
        // image and the decoded bitmap match.
        photoSize = new int[]{ResourceUtils.getDimension(R.dimen.dp_85), ResourceUtils.getDimension(R.dimen.dp_59)};

        this.fragment = fragment;
        this.vCustID = vCustID;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list background is set after super.onActivityCreated, which is where listView is
        // expected to be available.
        listView.setBackgroundColor(Colors.line);
        // 设置无数据时显示
        if (!hasData()){
            showHeaderView();
        }
    }

    @Override
    protected WebResult loadData(MyAsyncTask task, int pageIndex, boolean isPageUp) {
        // Only pageIndex is passed to the server, wrapped in the paging Record that WebParams
        // builds.
        Record page = WebParams.newVPageAttribute(pageIndex);
        return App.webClient.CustomerLook_ReadListForSpecialCustomer(task, vCustID, page);
    }


    @Override
    public BaseViewHolder getItemView(Context context, LayoutInflater inflater, int position) {
        // Every row uses the same layout. itemClickListener is a field initializer, so it already
        // exists by the time any holder is created.
        return new MyHolder(inflater.inflate(R.layout.item_customer_browse__look, null), itemClickListener);
    }

    @Override
    public void refreshItemView(BaseViewHolder baseHolder, int position, Record item) {
        MyHolder holder = (MyHolder) baseHolder;
        holder.data = item;
		holder.custName.setText(item.getField("CustName"));
		holder.feedback.setText(item.getField("Feedback"));
		holder.look_people.setText(item.getField("LookWithEmpName"));
		// getFieldNotEmpty is used so the count label never shows just the "人" suffix with nothing
		// in front of it.
		holder.count.setText(item.getFieldNotEmpty("PersonNumber") + "人");

		holder.tab.setText(item.getField("Trade"));
		holder.tab2.setText(item.getField("LookType"));
		holder.emp.setText(item.getField("EmpFullName"));
		holder.time.setText(item.getField("ReserveTime"));
		holder.accessory.setText(item.getField("CountPhoto"));
		holder.inner_look_estate_name.setText(item.getField("LookEstateNames"));
		// The text length is checked after setText, so the estate-name line is shown only when
		// FlagXMP is yes and this record's LookEstateNames is not empty.
		if (item.isYes("FlagXMP") && holder.inner_look_estate_name.length() > 0) {
			holder.inner_look_estate_name.setVisibility(View.VISIBLE);
		} else {
			holder.inner_look_estate_name.setVisibility(View.GONE);
		}
		// Audit state "1", "-1" and "0" each get their own icon. Any other value, including an
		// empty one, makes the icon INVISIBLE rather than GONE, so the row keeps its layout space.
		String auditStatus = item.getField("FlagAudit");
		if ("1".equals(auditStatus)) {
			holder.statusAudit.setImageResource(R.drawable.img_audit_select);
			holder.statusAudit.setVisibility(View.VISIBLE);
		} else if ("-1".equals(auditStatus)) {
			holder.statusAudit.setImageResource(R.drawable.img_audit_refuse);
			holder.statusAudit.setVisibility(View.VISIBLE);
		} else if ("0".equals(auditStatus)) {
			holder.statusAudit.setImageResource(R.drawable.img_audit_normal);
			holder.statusAudit.setVisibility(View.VISIBLE);
		} else {
			holder.statusAudit.setVisibility(View.INVISIBLE);
		}
		// 追加列表
		List<Record> list = item.getRecords("List");
		// The nested layout belongs to a recycled holder, so it must be rebuilt on every bind or
		// it would show the previous record's properties.
		refreshListLayout(holder.layout, list);
    }

    /**
     * Reuses the layout's existing children first. It inflates a new child only when the list is
     * longer than the current child count, then hides the extra children. For example, a row bound
     * earlier with 3 properties and now given 1 refreshes child 0 and sets children 1 and 2 to
     * GONE. An empty list, as judged by MyUtils.isEmpty, hides the whole layout.
     */
    private void refreshListLayout(LinearLayout layout, List<Record> list) {
        if (MyUtils.isEmpty(list)) {
            layout.setVisibility(View.GONE);
        } else {
            int count = list.size();
            for (int i = 0; i < count; i++) {
                View view = layout.getChildAt(i);
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.item_customer_browse__look_inner, null);
                    refreshListItem(view, list.get(i));
                    layout.addView(view);
                } else {
                    refreshListItem(view, list.get(i));
                    // A reused child may have been hidden by an earlier shorter list, so it is
                    // made visible again.
                    view.setVisibility(View.VISIBLE);
                }
            }
            int j = list.size();
            int lastCount = layout.getChildCount();
            for (; j < lastCount; j++) {
                layout.getChildAt(j).setVisibility(View.GONE);
            }
            // Visibility is restored here because an earlier empty list may have set the layout to
            // GONE.
            layout.setVisibility(View.VISIBLE);
        }
    }

    private void refreshListItem(View view, Record item) {
        String EstateName	=item.getField("EstateName");
        String BuildingName	=item.getFieldNotEmpty("BuildingName");
        String RoomNo = item.getFieldNotEmpty("RoomNo");
        String CountF = item.getFieldNotEmpty("CountF");
        String Area = item.getFieldNotEmpty("Area");
        TextView txtTitle = (TextView) view.findViewById(R.id.inner_title);
        // The title joins five fields with spaces. Each field except EstateName goes through
        // getFieldNotEmpty.
        txtTitle.setText(EstateName+" "+BuildingName+" "+RoomNo+" "+CountF+" "+Area);

        TextView txtDesc = (TextView) view.findViewById(R.id.inner_desc);
        txtDesc.setText(item.getField("Price"));

        ImageView img = (ImageView) view.findViewById(R.id.inner_header);
        String url = item.getField("imgUrl");
        // The thumbnail URL is sized to photoSize, so the server can return an image already at
        // the displayed size.
        url = MyUtils.getThumbUrl(url, photoSize[0], photoSize[1]);
        ImageDownLoader.loadImageWithPicasso(img, url, R.drawable.bg_photo_null, R.drawable.bg_photo_null, photoSize[0], photoSize[1], null);

        // The Record is stored as the tag so the listener reads the property of the view as it is
        // bound now, not the one captured when the listener was made.
        view.setTag(item);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 二手房跳转到房源浏览, 新房不跳转
                Record view = (Record) v.getTag();
                // Only LookType "二手房" opens the property browser, using PropertyID. "新房" is
                // matched and deliberately ignored.
                if("二手房".equals(view.getField("LookType"))){
                    MyStack.MyData myData = PropertyBrowseFragment.newInstance(fragment, view.getField("PropertyID"));
                    fragment.toFragment(PropertyBrowseFragment.class, myData);
                }else if("新房".equals(view.getField("LookType"))){
                }
            }
        });
    }

    /**
     * Caches the row's views. Only layoutAccessory and emp respond to clicks. Both carry the
     * holder as their tag, so itemClickListener can reach data, the Record bound last.
     */
    private static class MyHolder extends BaseViewHolder {
        private LinearLayout layout;
		private TextView custName;
		private TextView feedback;
		private TextView look_people;
        private TextView count,inner_look_estate_name;
        private TextView tab,tab2,time,emp,accessory;
        private View layoutAccessory;
        private Record data;
		private ImageView statusAudit;

        public MyHolder(View view, View.OnClickListener listener) {
            super(view);
			custName =(TextView) view.findViewById(R.id.inner_cust_name);
			feedback =(TextView) view.findViewById(R.id.inner_feedback);
			look_people = (TextView) view.findViewById(R.id.inner_look_people);
            count = (TextView) view.findViewById(R.id.inner_count);
            inner_look_estate_name = (TextView) view.findViewById(R.id.inner_look_estate_name);

            tab = (TextView) view.findViewById(R.id.inner_tab);
            tab2 = (TextView) view.findViewById(R.id.inner_tab2);
            time = (TextView) view.findViewById(R.id.inner_time);
            emp = (TextView) view.findViewById(R.id.inner_emp);
            accessory = (TextView) view.findViewById(R.id.inner_accessory);

            layout = (LinearLayout) view.findViewById(R.id.inner_layout);
			statusAudit = (ImageView) view.findViewById(R.id.inner_status_audit);

            // The clickable area is the accessory text's parent view, not the text itself.
            layoutAccessory = (View) accessory.getParent();

            layoutAccessory.setTag(this);
            layoutAccessory.setOnClickListener(listener);
            emp.setTag(this);
            emp.setOnClickListener(listener);
        }
    }


    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MyHolder holder = (MyHolder) view.getTag();
            // The view is matched by identity against the holder's own fields. That works because
            // only these two views are tagged with the holder.
            if (view == holder.layoutAccessory) {
                // The photo list opens only when ListCount, parsed as an int, is greater than 0.
                // It is opened for this record's LookID.
                if (NumberUtils.parseToInt(holder.data.getField("ListCount")) > 0) {
                    MyStack.MyData myData = CustomerLookPhotoListFragment.newInstance(fragment, holder.data.getField("LookID"));
                    fragment.toFragment(CustomerLookPhotoListFragment.class, myData);
                }
            } else {
                if (view == holder.emp) {
                    EmployeeInfoFragment.toMe(fragment, holder.data.getField("EmpID"));
                }
            }
        }
    };
}
