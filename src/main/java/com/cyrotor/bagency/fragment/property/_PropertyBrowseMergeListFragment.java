/*
 * Shows a paged list of the properties merged with one property, fetched through
 * `App.webClient.Property_ReadMergeList` for `vPropertyID`. The list base class creates rows
 * through `getItemView` and fills them through `refreshItemView`. `refreshItemView` copies the
 * record's display fields into the cached views and rebuilds the row's coloured tag chips, reusing
 * tag views from earlier binds. One click listener is shared by every row. A click on the title
 * opens the estate page; any other click opens the merged property's own browse page through the
 * host `MainFragment`.
 */
package com.cyrotor.bagency.fragment.property;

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
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.BitmapUtils;
import com.alvafen.utils.ResourceUtils;

import java.util.List;

public class _PropertyBrowseMergeListFragment extends ChildListFragment {

    /**
     * Host fragment that the click listener uses for navigation with `toFragment`, and as the
     * parent passed into the new pages.
     */
    private MainFragment fragment;
    /**
     * Property whose merge list is shown; it is sent with every page request in `loadData`.
     */
    private String vPropertyID;
    /**
     * Used both as the corner radius of each tag background and as that tag's left and right
     * padding.
     */
    private int tagRadius = ResourceUtils.getDimension(R.dimen.dp_6);
    private int tagStrokeWidth = ResourceUtils.getDimension(R.dimen.dp_1);
    /**
     * One `LayoutParams` instance is shared by every tag view added in every row, so a change to
     * it affects all tags.
     */
    private LinearLayout.LayoutParams tagLayoutParams = ResourceUtils.LayoutParams.newLinearLayout_WW();

    public _PropertyBrowseMergeListFragment(MainFragment fragment, String vPropertyID, MyStack.MyData bundle) {
        super(bundle);
        this.fragment = fragment;
        this.vPropertyID = vPropertyID;


        // Puts spacing to the right of each tag chip in the row.
        tagLayoutParams.rightMargin = ResourceUtils.Dimen.defaultPadding;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The header view is shown only while no rows are held; a list that already has rows is
        // left as it is.
        if (!hasData()) {
            showHeaderView();
        }
    }

    @Override
    public void addListView() {
        super.addListView();
        listView.setBackgroundColor(Colors.line);
    }

    @Override
    public BaseViewHolder getItemView(Context context, LayoutInflater inflater, int viewType) {
        // Every row uses the same `itemClickListener`; the holder caches the row's view lookups.
        return new MyHolder(inflater.inflate(R.layout.item_property_list, null), itemClickListener);
    }

    @Override
    public void refreshItemView(BaseViewHolder baseHolder, int position, Record data) {
        MyHolder holder = (MyHolder) baseHolder;
        // Stored on the holder because the click listener reads the record back through the view
        // tag, not from the adapter.
        holder.dataRecord = data;

        holder.propertyNO.setText(data.getField("PropertyNo"));
        holder.time.setText(data.getField("LastFollowDateDesc"));
        holder.photoCount.setText(data.getField("PhotoCountDesc"));
        // The photo count is hidden when its text is empty; `INVISIBLE` keeps its space, so the
        // rest of the row does not shift.
        if (holder.photoCount.length() == 0) {
            holder.photoCount.setVisibility(View.INVISIBLE);
        } else {
            holder.photoCount.setVisibility(View.VISIBLE);
        }
        holder.photoDesc.setText(data.getField("Trade"));
        // The target size comes from the `ImageView`'s current size, which Android reports as 0
        // before the view's first layout pass.
        ImageDownLoader.loadImageWithPicasso(holder.photo, data.getField("imgUrl"), R.drawable.bg_photo_null,
                R.drawable.bg_photo_null,
                holder.photo.getWidth(), holder.photo.getHeight(), null);
        holder.title.setText(data.getField("EstateNameDesc"));

        holder.price.setText(data.getField("PriceDesc"));
        holder.priceUnit.setText(data.getField("PriceUnitDesc"));

        holder.area.setText(data.getField("AreaDesc"));
        holder.address.setText(data.getField("DistrictNameDesc"));

        holder.followContent.setText(data.getField("LastFollowContent"));

        // The contact icon is always the disabled drawable in this list; only the contact number
        // text changes per row.
        holder.contactImg.setImageResource(R.drawable.action_btn_new_contact_disable);
        holder.contactContent.setText(data.getField("ContactNoDisp"));

        refreshLayoutTags(holder);
    }

    /**
     * Parses the record's `Tags` JSON into records, each giving a label in "n" and a colour in
     * "c". The method reuses existing child `TextView`s by index, adds new ones when more are
     * needed, and hides any surplus. Example: a row last bound with 3 tags and now bound with 1
     * reuses child 0 and sets children 1–2 to `GONE`; binding a later record with 4 tags makes
     * children 0–2 visible again and adds one new view.
     */
    private void refreshLayoutTags(MyHolder holder) {
        List<Record> listTags = JSONToRecords.toRecordList(holder.dataRecord.getField("Tags"));
        Record rec;
        TextView view;
        int size = listTags.size();
        for (int i = 0; i < size; i++) {
            rec = listTags.get(i);
            if (i < holder.layoutTabs.getChildCount()) {
                view = (TextView) holder.layoutTabs.getChildAt(i);
                // A reused view may have been hidden by an earlier bind, so it is made visible
                // again here.
                view.setVisibility(View.VISIBLE);
            } else {
                view = new TextView(context);
                // `setTextSize(float)` takes sp units.
                view.setTextSize(12);
                view.setPadding(tagRadius, 0, tagRadius, 0);
                holder.layoutTabs.addView(view, tagLayoutParams);
            }
            // One colour drives both the text and the outlined background, so each tag is tinted
            // as a whole.
            int color = Colors.changeToColor(rec.getField("c"));
            view.setText(rec.getField("n"));
            view.setTextColor(color);
            view.setBackgroundDrawable(BitmapUtils.getDrawable(tagRadius, tagStrokeWidth, color));

        }
        // hide tag views left over from a previously bound item
        if (listTags.size() < holder.layoutTabs.getChildCount()) {
            // Surplus views are set to `GONE` rather than removed, so the loop above can reuse
            // them for a later record with more tags.
            for (int i = listTags.size(), count = holder.layoutTabs.getChildCount(); i < count; i++) {
                holder.layoutTabs.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected WebResult loadData(MyAsyncTask task, int pageIndex, boolean isListNow) {
        // The page index is wrapped in a page-attribute record, and `getVSearchField` supplies the
        // current search filters for the request.
        Record pageAttribute = WebParams.newVPageAttribute(pageIndex);
        List<Record> vSearchFields = getVSearchField();
        return App.webClient.Property_ReadMergeList(task, vPropertyID, pageAttribute, WebParams.newVSearchFields(vSearchFields));
    }

    /**
     * Holds the record bound to the row; the title, tag strip, menu icon and whole row all carry
     * this holder as their tag so the shared listener can find the record.
     */
    private static class MyHolder extends BaseViewHolder {
        private Record dataRecord;

        private TextView propertyNO;
        private TextView title;
        private TextView time;
        private TextView price;
        private TextView priceUnit;
        private TextView area;

        private TextView address;
        private TextView photoCount;
        private TextView photoDesc;

        private ImageView menu;
        private ImageView callphone;
        private ImageView photo;
        private LinearLayout layoutTabs;
        private HorizontalScrollView scrollView;

        private View layoutFollow;
        private ImageView followImg;
        private TextView followContent;

        private View layoutContact;
        private ImageView contactImg;
        private TextView contactContent;

        public MyHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            propertyNO = (TextView) itemView.findViewById(R.id.inner_property_no);
            title = (TextView) itemView.findViewById(R.id.inner_title);
            time = (TextView) itemView.findViewById(R.id.inner_time);
            price = (TextView) itemView.findViewById(R.id.inner_price);
            priceUnit = (TextView) itemView.findViewById(R.id.inner_price_unit);
            area = (TextView) itemView.findViewById(R.id.inner_area);

            address = (TextView) itemView.findViewById(R.id.inner_address);
            photoCount = (TextView) itemView.findViewById(R.id.inner_photo_count);
            photoDesc = (TextView) itemView.findViewById(R.id.inner_photo_desc);

            menu = (ImageView) itemView.findViewById(R.id.inner_menu);
            callphone = (ImageView) itemView.findViewById(R.id.inner_callphone);
            photo = (ImageView) itemView.findViewById(R.id.inner_photo);
            layoutTabs = (LinearLayout) itemView.findViewById(R.id.inner_tabs);
            // Requires `inner_tabs` to be a direct child of a `HorizontalScrollView` in the
            // layout, otherwise this cast throws `ClassCastException`.
            scrollView = (HorizontalScrollView) layoutTabs.getParent();

            followImg = (ImageView) itemView.findViewById(R.id.inner_follow_img);
            followContent = (TextView) itemView.findViewById(R.id.inner_follow_content);
            layoutFollow = itemView.findViewById(R.id.inner_layout_follow);

            contactImg = (ImageView) itemView.findViewById(R.id.inner_contact_img);
            contactContent = (TextView) itemView.findViewById(R.id.inner_contact_content);
            layoutContact = itemView.findViewById(R.id.inner_layout_contact);

            title.setTag(this);
            title.setOnClickListener(listener);

            layoutTabs.setTag(this);
            layoutTabs.setOnClickListener(listener);

            menu.setTag(this);
            menu.setOnClickListener(listener);
            // The menu and call icons are hidden in this list, though the menu icon still has the
            // click listener attached.
            menu.setVisibility(View.INVISIBLE);
            callphone.setVisibility(View.INVISIBLE);

            itemView.setTag(this);
            itemView.setOnClickListener(listener);
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every view wired to this listener has the holder as its tag, so the cast holds for
            // all of them.
            MyHolder holder = (MyHolder) v.getTag();
            Record data = holder.dataRecord;
            // Marks the record as selected before navigating away.
            setSelectRecord(data);
            // Only the title opens the estate; taps on the tags, the menu or the row background
            // all go to the property page.
            if (v == holder.title) {
                MyStack.MyData bundle = EstateBrowserFragment.newInstance(fragment, "Browse", holder.dataRecord.getField("EstateID"));
                fragment.toFragment(EstateBrowserFragment.class, bundle);
            } else {
                MyStack.MyData bundle = PropertyBrowseFragment.newInstance(fragment, data.getField("PropertyID"));
                fragment.toFragment(PropertyBrowseFragment.class, bundle);
            }
        }
    };
}
