/*
 * Lists the properties that match one owner record, vOwnerRowID, page by page. Rows use one of two
 * layouts, chosen once when the fragment is built by the login flag FlagMobileSimpleList.
 * getItemView and refreshItemView both check that same flag, so the holder type they create and
 * the type they cast to always agree. Each row has a strip of coloured tag labels built from the
 * record's Tags JSON. The strip's TextViews are reused from one bind to the next, as in
 * refreshLayoutTags. All clickable views share itemClickListener. It gets the row's Record from
 * the holder stored as the view's tag, marks that record as selected, and then picks a target
 * fragment from the clicked view's id.
 */
package com.cyrotor.bagency.fragment.customer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.ChildListFragment;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.JSONToRecords;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.model.ImageDownLoader;
import com.cyrotor.bagency.fragment.property.EstateBrowserFragment;
import com.cyrotor.bagency.fragment.property.PropertyBrowseFragment;
import com.cyrotor.bagency.fragment.property.PropertyFollowEditFragment;
import com.cyrotor.bagency.fragment.property.PropertyNewContactApplyFragment;
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.BitmapUtils;
import com.alvafen.utils.ResourceUtils;

import java.util.List;

public class _CustomerBrowseMatchToPropertyFragment extends ChildListFragment {
    private String vOwnerRowID;
    private MainFragment fragment;
    private boolean isFlagMobileSimpleList;
    /**
     * tagLayoutParams is a field initializer, and field initializers run before the constructor
     * body. So it already exists here, and setting its right margin affects every tag view added
     * later, since they all share it.
     */
    public _CustomerBrowseMatchToPropertyFragment(MainFragment fragment, String vOwnerRowID, MyStack.MyData myData) {
        super(myData);
        tagLayoutParams.rightMargin = ResourceUtils.Dimen.defaultPadding;

        this.fragment = fragment;
        this.vOwnerRowID = vOwnerRowID;

        // The flag is read only once. Changing it while the fragment exists would not switch the
        // layout, and would break the casts in refreshItemView.
        isFlagMobileSimpleList = App.loginRecord.isYes("FlagMobileSimpleList");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 设置无数据时显示
        if (!hasData()){
            showHeaderView();
        }
    }

    @Override
    public void addListView() {
        super.addListView();
        // The background is set after super.addListView, which is where listView is expected to be
        // created.
        listView.setBackgroundColor(Colors.line);
    }

    @Override
    protected WebResult loadData(MyAsyncTask task, int pageIndex, boolean isPageUp) {
        // Only pageIndex is sent, wrapped in the paging Record that WebParams builds.
        Record page = WebParams.newVPageAttribute(pageIndex);
        return App.webClient.Customer_MatchToProperty(task, vOwnerRowID, page);
    }

    @Override
    public BaseViewHolder getItemView(Context context, LayoutInflater inflater, int position) {
        if(isFlagMobileSimpleList){// 简易列表
            return new MyHolderSimple(inflater.inflate(R.layout.item_property_list_simple, null), itemClickListener);
        }else {
            return new MyHolder(inflater.inflate(R.layout.item_property_list, null), itemClickListener);
        }
    }

    @Override
    public void refreshItemView(BaseViewHolder baseHolder, int position, Record item) {
        if(isFlagMobileSimpleList){// 简易列表
            MyHolderSimple holder = (MyHolderSimple) baseHolder;
            holder.dataRecord = item;
            holder.title.setText(item.getField("Caption"));
            holder.propertyNO.setText(item.getField("SubCaption"));
            holder.price.setText(item.getField("PriceDesc"));
            holder.priceUnit.setText(item.getField("PriceUnitDesc"));
            // Rows alternate backgrounds by position: odd positions get the transparent drawable.
            // For example, position 3 gives 3 & 1 = 1, so it uses my_bg_row_item_trans, and
            // position 4 uses my_bg_row_item.
            baseHolder.itemView.setBackgroundResource((position & 1) == 1 ? R.drawable.my_bg_row_item_trans : R.drawable.my_bg_row_item);
            refreshLayoutTags(holder.layoutTabs, item);
        }else {
            MyHolder holder = (MyHolder) baseHolder;
            holder.dataRecord = item;
            holder.propertyNO.setText(item.getField("PropertyNo"));
            holder.time.setText(item.getField("LastFollowDateDesc"));
            holder.photoCount.setText(item.getField("PhotoCountDesc"));
            // The photo-count text is checked after setText. When it is empty the badge becomes
            // INVISIBLE, so it keeps its space in the layout.
            if(holder.photoCount.length() == 0){
                holder.photoCount.setVisibility(View.INVISIBLE);
            }else{
                holder.photoCount.setVisibility(View.VISIBLE);
            }
            holder.photoDesc.setText(item.getField("Trade"));

            // The target size passed to Picasso is the photo view's current measured width and
            // height.
            ImageDownLoader.loadImageWithPicasso(holder.photo, item.getField("imgUrl"), R.drawable.bg_photo_null, R.drawable.bg_photo_null, holder.photo.getWidth(), holder.photo.getHeight(), null);

            holder.title.setText(item.getField("EstateNameDesc"));

            holder.price.setText(item.getField("PriceDesc"));
            holder.priceUnit.setText(item.getField("PriceUnitDesc"));
            holder.area.setText(item.getField("AreaDesc"));
            holder.address.setText(item.getField("DistrictNameDesc"));

            holder.followContent.setText(item.getField("LastFollowContent"));

            // The new-contact icon shows an enabled or a disabled drawable. The click handler
            // checks the same FlagNewContact before opening the apply screen.
            if(item.isYes("FlagNewContact")){
                holder.contactImg.setImageResource(R.drawable.action_btn_new_contact);
            }else{
                holder.contactImg.setImageResource(R.drawable.action_btn_new_contact_disable);
            }
            holder.contactContent.setText(item.getField("ContactNoDisp"));

            refreshLayoutTags(holder.layoutTabs, item);

            // Highlights the row when its record is the selected one. setSelectRecord in
            // itemClickListener sets that selection.
            _setTableBg(holder.itemView, isSelectRecord(item));
        }
    }

    /**
     * tagRadius is used both as the label's corner radius and as its left and right padding.
     */
    private int tagRadius = ResourceUtils.getDimension(R.dimen.dp_6);
    private int tagStrokeWidth = ResourceUtils.getDimension(R.dimen.dp_1);
    /**
     * One LayoutParams instance is shared by all tag views in every row.
     */
    private LinearLayout.LayoutParams tagLayoutParams = ResourceUtils.LayoutParams.newLinearLayout_WW();

    private void refreshLayoutTags(LinearLayout layoutTab, Record item) {
        // Each entry in Tags supplies "n", the label text, and "c", a colour string that
        // Colors.changeToColor turns into an int. That colour is used for the text and for the
        // outlined background.
        List<Record> tags = JSONToRecords.toRecordList(item.getField("Tags"));
        int count = tags.size();
        for(int i = 0; i < count; i++) {
            Record tag = tags.get(i);
            View tabView;
            // Existing children are reused and made visible again. A new TextView is created only
            // when this record has more tags than the strip holds.
            if (i < layoutTab.getChildCount()) {
                tabView = layoutTab.getChildAt(i);
                tabView.setVisibility(View.VISIBLE);
            } else {
                tabView = new TextView(context);

                ((TextView)tabView).setTextSize(12);
                ((TextView)tabView).setPadding(tagRadius, 0, tagRadius, 0);

                layoutTab.addView(tabView, tagLayoutParams);
            }
            // The background drawable is rebuilt on every bind because a reused label may now need
            // a different colour.
            int colorText = Colors.changeToColor(tag.getField("c"));
            ((TextView)tabView).setText(tag.getField("n"));
            ((TextView)tabView).setTextColor(colorText);
            ((TextView)tabView).setBackgroundDrawable(BitmapUtils.getDrawable(tagRadius, tagStrokeWidth, colorText));
        }

        // Labels past this record's tag count are hidden, not removed, so they can be reused
        // later. For example, a strip that held 4 labels and now gets 2 sets children 2 and 3 to
        // GONE.
        if (tags.size() < layoutTab.getChildCount()) {
            int j = tags.size();
            int lastCount = layoutTab.getChildCount();
            for (; j < lastCount; j++) {
                layoutTab.getChildAt(j).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holder for the simple layout. It has no photo, follow or contact views. The root view and
     * each clickable child carry this holder as their tag, so itemClickListener can reach
     * dataRecord.
     */
    private static class MyHolderSimple extends BaseViewHolder {
        private LinearLayout layoutTabs;
        private HorizontalScrollView scrollView;
        private ImageView callPhone, menu;
        private TextView price, priceUnit, propertyNO, title;
        private Record dataRecord;

        public MyHolderSimple(View view, View.OnClickListener listener) {
            super(view);
            propertyNO = (TextView) view.findViewById(R.id.inner_property_no);
            title = (TextView) view.findViewById(R.id.inner_title);
            price = (TextView) view.findViewById(R.id.inner_price);
            priceUnit = (TextView) view.findViewById(R.id.inner_price_unit);
            menu = (ImageView) view.findViewById(R.id.inner_menu);

            layoutTabs = (LinearLayout) view.findViewById(R.id.inner_tabs);
            scrollView = (HorizontalScrollView) layoutTabs.getParent();
            callPhone = (ImageView) view.findViewById(R.id.inner_callphone);

            title.setTag(this);
            title.setOnClickListener(listener);

            callPhone.setTag(this);
            callPhone.setOnClickListener(listener);
            layoutTabs.setTag(this);
            layoutTabs.setOnClickListener(listener);
            menu.setTag(this);
            menu.setOnClickListener(listener);
            view.setTag(this);
            view.setOnClickListener(listener);

            // The menu is hidden but keeps its space. The call button is removed from the layout
            // entirely.
            menu.setVisibility(View.INVISIBLE);
            callPhone.setVisibility(View.GONE);
        }
    }

    /**
     * Holder for the full layout. Besides the views in the simple holder, it adds the photo, the
     * follow and contact icons, and their containers. All of these are tagged with this holder and
     * wired to the shared listener.
     */
    private static class MyHolder extends BaseViewHolder {

        private TextView price, priceUnit, propertyNO, area, time, title, address, photoCount, photoDesc;
        private ImageView photo;
        private LinearLayout layoutTabs;
        private HorizontalScrollView scrollView;
        private ImageView callPhone, menu, followImg, contactImg;
        private TextView followContent, contactContent;
        private View layoutFollow, layoutContact;
        private Record dataRecord;

        public MyHolder(View view, View.OnClickListener listener) {
            super(view);
            propertyNO = (TextView) view.findViewById(R.id.inner_property_no);
            title = (TextView) view.findViewById(R.id.inner_title);
            time = (TextView) view.findViewById(R.id.inner_time);

            price = (TextView) view.findViewById(R.id.inner_price);
            priceUnit = (TextView) view.findViewById(R.id.inner_price_unit);
            area = (TextView) view.findViewById(R.id.inner_area);
            address = (TextView) view.findViewById(R.id.inner_address);
            photoCount = (TextView) view.findViewById(R.id.inner_photo_count);
            photoDesc = (TextView) view.findViewById(R.id.inner_photo_desc);

            menu = (ImageView) view.findViewById(R.id.inner_menu);
            photo = (ImageView) view.findViewById(R.id.inner_photo);
            layoutTabs = (LinearLayout) view.findViewById(R.id.inner_tabs);
            scrollView = (HorizontalScrollView) layoutTabs.getParent();
            callPhone = (ImageView) view.findViewById(R.id.inner_callphone);

            followImg = (ImageView) view.findViewById(R.id.inner_follow_img);
            followContent = (TextView) view.findViewById(R.id.inner_follow_content);
            layoutFollow = view.findViewById(R.id.inner_layout_follow);
            contactImg = (ImageView) view.findViewById(R.id.inner_contact_img);
            contactContent = (TextView) view.findViewById(R.id.inner_contact_content);
            layoutContact = view.findViewById(R.id.inner_layout_contact);

            followImg.setTag(this);
            followImg.setOnClickListener(listener);
            layoutFollow.setTag(this);
            layoutFollow.setOnClickListener(listener);
            contactImg.setTag(this);
            contactImg.setOnClickListener(listener);
            layoutContact.setTag(this);
            layoutContact.setOnClickListener(listener);

            title.setTag(this);
            title.setOnClickListener(listener);
            callPhone.setTag(this);
            callPhone.setOnClickListener(listener);
            layoutTabs.setTag(this);
            layoutTabs.setOnClickListener(listener);
            menu.setTag(this);
            menu.setOnClickListener(listener);
            view.setTag(this);
            view.setOnClickListener(listener);

            menu.setVisibility(View.INVISIBLE);
            callPhone.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Record row;
            // The tag's type shows which layout is active. Both holder types keep their bound
            // Record in dataRecord.
            if(view.getTag() instanceof MyHolderSimple) {
                MyHolderSimple holder = (MyHolderSimple) view.getTag();
                row = holder.dataRecord;
            }else{
                MyHolder holder = (MyHolder) view.getTag();
                row = holder.dataRecord;
            }
            // The record is marked selected before any branch runs, even for menu clicks, which do
            // nothing else.
            setSelectRecord(row);
            // Dispatch goes by view id. A click on the root view, the tag strip, or anything else
            // not matched below falls through to the final else and opens the property browser.
            if (view.getId() == R.id.inner_follow_img) {
                // The follow editor opens in "New" mode only when the record allows following.
                // Otherwise a click on the icon does nothing.
                if (row.isYes("FlagFollow")) {
                    MyStack.MyData myData = PropertyFollowEditFragment.newInstance(fragment.getFragment(), "New", row.getField("PropertyID"));
                    fragment.toFragment(PropertyFollowEditFragment.class, myData);
                }
            }else if (view.getId() == R.id.inner_layout_follow) {
                // Opens the property browser for this PropertyID with the extra "跟进信息" argument.
                // The contact container below passes "联系方式" in the same way.
                MyStack.MyData myData = PropertyBrowseFragment.newInstance(fragment.getFragment(), row.getField("PropertyID"), "跟进信息");
                fragment.toFragment(PropertyBrowseFragment.class, myData);
            } else if (view.getId() == R.id.inner_contact_img) {
                if (row.isYes("FlagNewContact")) {
                    MyStack.MyData myData = PropertyNewContactApplyFragment.newInstance(fragment.getFragment(), "New", row.getField("PropertyID"));
                    fragment.toFragment(PropertyNewContactApplyFragment.class, myData);
                }
            }else if (view.getId() == R.id.inner_layout_contact) {
                MyStack.MyData myData = PropertyBrowseFragment.newInstance(fragment.getFragment(), row.getField("PropertyID"), "联系方式");
                fragment.toFragment(PropertyBrowseFragment.class, myData);
            }else if(view.getId() == R.id.inner_title){
                MyStack.MyData myData = EstateBrowserFragment.newInstance(fragment.getFragment(), "Browse", row.getField("EstateID"));
                fragment.toFragment(EstateBrowserFragment.class, myData);
            }else if (view.getId() == R.id.inner_callphone) {
                // ContactNo holds JSON that is parsed into a list of records. That list goes to
                // callTelephone on the owning MainFragment.
                List<Record> rows = JSONToRecords.toRecordList(row.getField("ContactNo"));
                fragment.callTelephone(rows);
            } else if (view.getId() == R.id.inner_menu) {
                // 菜单点击不处理
            } else {
                // Opens the property browser for PropertyID with no extra argument, for any click
                // not handled above.
                MyStack.MyData myData = PropertyBrowseFragment.newInstance(fragment.getFragment(), row.getField("PropertyID"));
                fragment.toFragment(PropertyBrowseFragment.class, myData);
            }
        }
    };
}
