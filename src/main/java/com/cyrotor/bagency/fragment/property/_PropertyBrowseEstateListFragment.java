/*
 * Shows a paged list of estates for one property, filtered by a right-aligned row of three tabs
 * that is added above the list. The selected tab position is kept in selectRightBtnPos: it is
 * saved into the bundle cache in onStop, restored in onActivityCreated, and read by loadData to
 * choose the filter text sent with each page request. refreshItemView fills each row from a
 * Record, including a row of coloured tag labels that are reused across bindings. Tapping a row's
 * title opens EstateBrowserFragment through the host MainFragment.
 */
package com.cyrotor.bagency.fragment.property;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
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

public class _PropertyBrowseEstateListFragment extends ChildListFragment {
    /**
     * Shown as the tab labels; the same index picks the filter string from tabValues, so both
     * arrays must keep the same length and order.
     */
    private static final String[] tabTitles = {"全部", "出租", "出售"};
    private static final String[] tabValues = {"全部", "出租", "出售"};

    /**
     * Index into tabValues and into the children of layoutTabs; starts at 0 until a saved value is
     * restored.
     */
    private int selectRightBtnPos;
    private int padding = ResourceUtils.Dimen.defaultPadding;
    /**
     * Used both as the tag corner radius and as each tag's left and right padding.
     */
    private int tagRadius = ResourceUtils.getDimension(R.dimen.dp_6);
    private int tagStrokeWidth = ResourceUtils.getDimension(R.dimen.dp_1);
    /**
     * One params object is shared by every tag TextView; the constructor sets its right margin to
     * space tags apart.
     */
    private LinearLayout.LayoutParams tagLayoutParams = ResourceUtils.LayoutParams.newLinearLayout_WW();
    private MainFragment fragment;
    private String vPropertyID;

    public _PropertyBrowseEstateListFragment(MainFragment fragment, String vPropertyID, MyStack.MyData bundle) {
        super(bundle);
        tagLayoutParams.rightMargin = ResourceUtils.Dimen.defaultPadding;
        this.fragment = fragment;
        this.vPropertyID = vPropertyID;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cached value is present only after onStop has saved it, so a first visit stays on
        // tab 0.
        if (bundle.getCacheData("_SelectPosition") != null)
            this.selectRightBtnPos = (int) bundle.getCacheData("_SelectPosition");

        // Depends on layoutTabs already holding its three children, which addListView creates
        // through addLayoutTabs.
        toSelectRightBtn(this.selectRightBtnPos);

        if (!hasData())
            showHeaderView();
    }

    //Tabs============================================================================================
    private LinearLayout layoutTabs;

    private void addLayoutTabs() {
        layoutTabs = new LinearLayout(context);
        layoutTabs.setGravity(Gravity.RIGHT);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab's tag holds its index, set when the tab is built.
                int pos = (int) v.getTag();
                // The position is updated before showHeaderView so that loadData, which reads
                // selectRightBtnPos, picks the filter for the tapped tab.
                toSelectRightBtn(pos);
                showHeaderView();
            }
        };
        LinearLayout.LayoutParams layoutParams = ResourceUtils.LayoutParams.newLinearLayout_WM();
        // Builds one TextView per title, all unselected, in array order, so child index equals tab
        // index.
        for (int i = 0, size = tabTitles.length; i < size; i++) {
            TextView tv = new TextView(context);
            tv.setText(tabTitles[i]);
            tv.setTag(i);
            tv.setTextColor(_statusColors[0]);
            tv.setBackgroundResource(_statusBgs[0]);
            tv.setOnClickListener(listener);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(padding, 0, padding, 0);
            layoutTabs.addView(tv, layoutParams);
        }
        layoutRoot.addView(layoutTabs,
                ResourceUtils.LayoutParams.newLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtils.getDimension(R.dimen.dp_32)));
    }

    // Restores the previously selected tab's style, then highlights the new one
    private void toSelectRightBtn(int pos) {
        // Uses the old position before it is overwritten; when pos equals the old position, the
        // same view is reset and then highlighted again.
        TextView tv = (TextView) layoutTabs.getChildAt(this.selectRightBtnPos);
        tv.setTextColor(_statusColors[0]);
        tv.setBackgroundResource(_statusBgs[0]);
        tv.setPadding(padding, 0, padding, 0);

        this.selectRightBtnPos = pos;
        tv = (TextView) layoutTabs.getChildAt(this.selectRightBtnPos);
        tv.setTextColor(_statusColors[1]);
        tv.setBackgroundResource(_statusBgs[1]);
        tv.setPadding(padding, 0, padding, 0);
    }

    /**
     * Index 0 styles an unselected tab and index 1 the selected one; _statusBgs follows the same
     * order.
     */
    public static final int[] _statusColors = new int[]{
            Colors.textDefault, Colors.bgRed,
    };
    public static final int[] _statusBgs = new int[]{
            R.drawable.bg_transparent, R.drawable.bg_tab_section,
    };

    @Override
    public void onStop() {
        // Stored before super.onStop so that onActivityCreated can bring back the same tab when
        // the fragment is shown again.
        bundle.setCacheData("_SelectPosition", this.selectRightBtnPos);
        super.onStop();
    }

    @Override
    public void addListView() {
        // The tabs are added to layoutRoot before super.addListView, presumably so the tab row
        // sits above the list.
        addLayoutTabs();
        super.addListView();
        listView.setBackgroundColor(Colors.line);
    }

    @Override
    public BaseViewHolder getItemView(Context context, LayoutInflater layoutInflater, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_property_browse__estate_list, null);
        return new MyHolder(view, itemClickListener);
    }

    private static class MyHolder extends BaseViewHolder {
        private TextView propertyNO;
        private TextView title;
        private TextView time;
        private TextView price;
        private TextView priceUnit;
        private TextView area;
        private TextView address;
        private TextView photoCount;
        private TextView photoDesc;
        private ImageView photo;

        private LinearLayout layoutTabs;
        private HorizontalScrollView scrollView;
        private ImageView followImg;
        private TextView followContent;
        private View layoutFollow;

        private ImageView contactImg;
        private TextView contactContent;
        private View layoutContact;

        public MyHolder(View view, View.OnClickListener listener) {
            super(view);

            this.propertyNO = (TextView) view.findViewById(R.id.inner_property_no);
            this.title = (TextView) view.findViewById(R.id.inner_title);
            this.time = (TextView) view.findViewById(R.id.inner_time);
            this.price = (TextView) view.findViewById(R.id.inner_price);
            this.priceUnit = (TextView) view.findViewById(R.id.inner_price_unit);
            this.area = (TextView) view.findViewById(R.id.inner_area);
            this.address = (TextView) view.findViewById(R.id.inner_address);
            this.photoCount = (TextView) view.findViewById(R.id.inner_photo_count);
            this.photoDesc = (TextView) view.findViewById(R.id.inner_photo_desc);
            this.photo = (ImageView) view.findViewById(R.id.inner_photo);

            this.layoutTabs = (LinearLayout) view.findViewById(R.id.inner_tabs);
            // Assumes the layout places inner_tabs directly inside a HorizontalScrollView; any
            // other parent type fails this cast.
            this.scrollView = ((HorizontalScrollView) layoutTabs.getParent());
            this.followImg = (ImageView) view.findViewById(R.id.inner_follow_img);
            this.followContent = (TextView) view.findViewById(R.id.inner_follow_content);
            this.layoutFollow = view.findViewById(R.id.inner_layout_follow);

            this.contactImg = (ImageView) view.findViewById(R.id.inner_contact_img);
            this.contactContent = (TextView) view.findViewById(R.id.inner_contact_content);
            this.layoutContact = view.findViewById(R.id.inner_layout_contact);

            // The holder is stored as the title's tag because itemClickListener gets its row data
            // back through v.getTag().
            title.setTag(this);
            title.setOnClickListener(listener);
            view.setTag(this);
        }

        private Record dataRecord;
    }

    @Override
    public void refreshItemView(BaseViewHolder baseHolder, int pos, Record record) {
        MyHolder holder = (MyHolder) baseHolder;
        holder.dataRecord = record;
        holder.propertyNO.setText(record.getField("PropertyNo"));
        holder.time.setText(record.getField("LastFollowDateDesc"));
        holder.photoCount.setText(record.getField("PhotoCountDesc"));
        // INVISIBLE instead of GONE keeps the badge's space when PhotoCountDesc is empty, so the
        // row layout does not shift.
        if (holder.photoCount.length() == 0)
            holder.photoCount.setVisibility(View.INVISIBLE);
        else
            holder.photoCount.setVisibility(View.VISIBLE);
        holder.photoDesc.setText(record.getField("Trade"));
        // The same placeholder drawable is passed for both the loading image and the failed image,
        // with the photo view's current size.
        ImageDownLoader.loadImageWithPicasso(holder.photo, record.getField("imgUrl"),
                R.drawable.bg_photo_null,
                R.drawable.bg_photo_null,
                holder.photo.getWidth(),
                holder.photo.getHeight(),
                null);
        holder.title.setText(record.getField("EstateNameDesc"));
        holder.price.setText(record.getField("PriceDesc"));
        holder.priceUnit.setText(record.getField("PriceUnitDesc"));
        holder.area.setText(record.getField("AreaDesc"));
        holder.address.setText(record.getField("DistrictNameDesc"));

        holder.followContent.setText(record.getField("LastFollowContent"));

        // Every row gets the disabled contact icon, whatever ContactNoDisp holds.
        holder.contactImg.setImageResource(R.drawable.action_btn_new_contact_disable);
        holder.contactContent.setText(record.getField("ContactNoDisp"));

        refreshLayoutTags(holder);
    }

    private void refreshLayoutTags(MyHolder holder) {
        // The Tags field holds a JSON list of records, each with "n" for the text and "c" for the
        // colour.
        List<Record> records = JSONToRecords.toRecordList(holder.dataRecord.getField("Tags"));
        for (int i = 0, length = records.size(); i < length; i++) {
            TextView tv;
            Record recordTag = records.get(i);
            // Existing tag views are reused while their count lasts, and new ones are added only
            // after that. For example, three existing views and five tags reuse views 0 to 2 and
            // add views 3 and 4.
            if (i < holder.layoutTabs.getChildCount()) {
                tv = (TextView) holder.layoutTabs.getChildAt(i);
                tv.setVisibility(View.VISIBLE);
            } else {
                tv = new TextView(context);
                tv.setTextSize(12);
                tv.setPadding(tagRadius, 0, tagRadius, 0);
                holder.layoutTabs.addView(tv, tagLayoutParams);
            }

            // The text colour and the outline colour use the same value, so each tag's text
            // matches its border.
            int color = Colors.changeToColor(recordTag.getField("c"));
            tv.setText(recordTag.getField("n"));
            tv.setTextColor(color);
            tv.setBackgroundDrawable(BitmapUtils.getDrawable(tagRadius, tagStrokeWidth, color));
        }
        // Views left over from a row that had more tags are hidden, not removed. For example, with
        // three views and one tag, views 1 and 2 become GONE and stay available for later reuse.
        if (records.size() < holder.layoutTabs.getChildCount()) {
            for (int i = records.size(), size = holder.layoutTabs.getChildCount(); i < size; i++) {
                holder.layoutTabs.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MyHolder holder = (MyHolder) v.getTag();
            Record record = holder.dataRecord;
            // Only the title has this listener, so this branch handles every click that reaches
            // here; the host fragment builds the bundle and performs the navigation.
            if (v == holder.title) {
                MyStack.MyData bundle = EstateBrowserFragment.newInstance(fragment, "Browse", holder.dataRecord.getField("EstateID"));
                fragment.toFragment(EstateBrowserFragment.class, bundle);
            }
        }
    };

    @Override
    protected WebResult loadData(MyAsyncTask task, int pageIndex, boolean pullFromHead) {
        // Builds the paging record from pageIndex; pullFromHead is not passed on to the request.
        Record recordPage = WebParams.newVPageAttribute(pageIndex);
        // Sends the tab's filter text; the first tab's value is sent as text like the others.
        String tab = tabValues[this.selectRightBtnPos];
        return App.webClient.Property_ReadListOfEstate(task, vPropertyID, tab, recordPage);
    }
}
