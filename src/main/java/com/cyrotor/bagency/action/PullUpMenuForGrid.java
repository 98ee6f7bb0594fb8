/*
 * Builds a pull-up menu that shows ActionItems as an icon grid paged in a ViewPager, with a title,
 * a row of page dots and a cancel button. getPagerItems splits the list into pages of
 * default_pager_size items. MyAdapter turns each page into rows of default_column cells and caches
 * page views by position. An item's icon comes from the ActionItem or, when that is missing, from
 * the caller's MyInterface loader. Tapping an item closes the menu at once and reports the item to
 * the listener; cancel, the content background and row space outside the items close it with the
 * slide-out animation.
 */
package com.cyrotor.bagency.action;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyrotor.bagency.R;
import com.alvafen.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Title: 从下往上拉动的网格菜单
 */
public class PullUpMenuForGrid extends PullMenuAdapter {
    public static final int ic_dot_normal = R.drawable.pullmenu_dot_normal;
    public static final int ic_dot_focus = R.drawable.pullmenu_dot_select;
    /**
     * Row height in dp; the pager is one or two rows of this height.
     */
    public static final int default_row_height = 80;
    public static final int default_column = 4;
    public static final int default_pager_size = 8;

    private String titleStr;
    private List<ActionItem> list;
    /**
     * Consulted only for items without an icon; when it is null, those images stay as inflated.
     */
    private MyInterface myInterface;

    private ActionItem.OnActionItemClickListener actionItemClickListener;

    public PullUpMenuForGrid(Context context, FrameLayout showView, String titleStr,
                             ActionItem[] items) {
        super(context, showView);
        this.titleStr = titleStr;

        list = new ArrayList<>();
        // A null array gives an empty list.
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                list.add(items[i]);
            }
        }
    }

    public PullUpMenuForGrid(Context context, FrameLayout showView, String titleStr,
                             List<ActionItem> list) {
        super(context, showView);
        this.titleStr = titleStr;
        // Kept as given; getPagerItems treats a null list as empty.
        this.list = list;
    }

    /**
     * Returns this for chaining; it is read each time a page view is first created.
     */
    public PullUpMenuForGrid setMyInterface(MyInterface myInterface) {
        this.myInterface = myInterface;
        return this;
    }

    @Override
    public View getContentView() {
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.pullmenu_up_grid, null);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSlow();
            }
        });

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(titleStr);

        // viewpager
        final ViewPager viewpager = (ViewPager) view.findViewById(R.id.viewpager);
        final MyAdapter adapter = new MyAdapter(this, getPagerItems());
        viewpager.setAdapter(adapter);
        // One row (80 dp) is used only when there are no items, or a single page with at most
        // default_column items; otherwise two rows. Example: 3 items give 80 dp; 5 items fit one
        // page but need two rows, so 160 dp; 11 items span two pages, so 160 dp.
        if (adapter.getCount() == 0 || adapter.getCount() == 1 && adapter.getActionItems(0).length <= default_column) {
            viewpager.getLayoutParams().height = ResourceUtils.dpToPixel(default_row_height);
        } else {
            viewpager.getLayoutParams().height = ResourceUtils.dpToPixel(default_row_height * 2);
        }

        final LinearLayout layoutDots = (LinearLayout) view.findViewById(R.id.viewpager_dots);
        int padding = ResourceUtils.dpToPixel(2);
        // 2 dp is doubled, so each dot gets 4 dp on its left and on its right.
        padding += padding; // 左右padding
        for (int j = 0; j < adapter.getCount(); j++) {// 动态生成对应的下部点集合
            ImageView ic = new ImageView(context);
            ic.setImageResource(ic_dot_normal);
            ic.setPadding(padding, 0, padding, 0);
            layoutDots.addView(ic);
        }
        ((ImageView) layoutDots.getChildAt(0)).setImageResource(ic_dot_focus);
        // The tag holds the index of the highlighted dot; onPageSelected moves the highlight from
        // that index to the new page.
        layoutDots.setTag(0);

        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                int old = (int) layoutDots.getTag();
                ((ImageView) layoutDots.getChildAt(old)).setImageResource(ic_dot_normal);
                ((ImageView) layoutDots.getChildAt(arg0)).setImageResource(ic_dot_focus);
                layoutDots.setTag(arg0);
            }
        });

        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        btn_cancel.setText("取    消");
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissSlow();
            }
        });

        return view;
    }

    /**
     * Example: 11 items give pagerNum 1, one full page of 8 and then a tail page of 3; 16 items
     * give two full pages and no tail, because index reaches count.
     */
    private List<ActionItem[]> getPagerItems() {
        List<ActionItem[]> list1 = new ArrayList<>();

        if (list == null || list.size() <= 0) {
            return list1;
        }

        // page的分割，按照菜单条目的多少[分割为一个二维数组]
        int count = this.list.size();

        int pagerNum = count / default_pager_size;
        int index = 0;
        for (int i = 0; i < pagerNum; i++) {
            ActionItem[] items = new ActionItem[default_pager_size];

            int item = 0;
            // Inside the full pages, index < count always holds, because
            // pagerNum*default_pager_size never exceeds count.
            while (item < default_pager_size && index < count) {
                // 存放每页的数据
                items[item] = this.list.get(index);
                item++;
                index++;
            }
            list1.add(items);
        }
        if (index < count) {
            ActionItem[] items = new ActionItem[count - index];

            int item = 0;
            while (index < count) {
                // 存放每页的数据
                items[item] = this.list.get(index);
                item++;
                index++;
            }
            list1.add(items);
        }
        return list1;
    }

    public void setOnActionItemClickListener(ActionItem.OnActionItemClickListener l) {
        actionItemClickListener = l;
    }

    private static class MyAdapter extends PagerAdapter {

        /**
         * MyAdapter is static, so this reference gives it the outer menu's context, listeners,
         * loader and dismiss calls.
         */
        private PullUpMenuForGrid menu;
        private Context context;
        private LayoutInflater inflater;
        private List<ActionItem[]> list;
        /**
         * Page views keyed by position; entries are never removed, so each page is built once and
         * re-added whenever the pager returns to it.
         */
        public HashMap<Integer, View> mapViews;
        private LinearLayout.LayoutParams rowLayoutParams, itemLayoutParams;

        public MyAdapter(PullUpMenuForGrid menu, List<ActionItem[]> list) {
            this.menu = menu;
            context = this.menu.context;
            inflater = LayoutInflater.from(context);
            this.list = list;
            mapViews = new HashMap<>();

            // A single row params object and a single cell params object are shared by every row
            // and cell that getView adds; -1 is the value of MATCH_PARENT.
            rowLayoutParams = ResourceUtils.LayoutParams.newLinearLayout(-1, ResourceUtils.dpToPixel(default_row_height));
            itemLayoutParams = ResourceUtils.LayoutParams.newLinearLayout(0, -1, 1);
        }

        /**
         * Removes the cached view from the pager but keeps it in mapViews, so instantiateItem can
         * add the same view back.
         */
        @Override
        public void destroyItem(View pager, int arg1, Object arg2) {
            ((ViewPager) pager).removeView(mapViews.get(arg1));
        }

        @Override
        public int getCount() {
            return list.size();
        }

        public ActionItem[] getActionItems(int i) {
            return list.get(i);
        }

        /**
         * Returns the page view itself as the page key, which is why isViewFromObject compares by
         * identity.
         */
        @Override
        public Object instantiateItem(View pager, int postion) {
            if (mapViews.get(postion) == null) {// 不存在，则新建
                mapViews.put(postion, getView(postion));
            }
            ((ViewPager) pager).addView(mapViews.get(postion), 0);
            return mapViews.get(postion);
        }

        @Override
        public boolean isViewFromObject(View v, Object arg1) {
            return v == arg1;
        }

        /**
         * Builds one page as a vertical stack of rows. i is the column within the current row; it
         * wraps to 0 after default_column, which starts a new row on the next item.
         */
        public View getView(int position) {
            LinearLayout layoutContent = new LinearLayout(context);
            layoutContent.setOrientation(LinearLayout.VERTICAL);

            LinearLayout lineView = null;

            View.OnClickListener onClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Closes the whole menu without animation before the listener gets the item
                    // from the tag.
                    menu.dismiss();
                    // 使用回调函数返回事件
                    if (menu.actionItemClickListener != null)
                        menu.actionItemClickListener.onItemClick((ActionItem) v.getTag());
                }
            };

            int i = 0;
            ActionItem[] items = getActionItems(position);

            for (ActionItem item : items) {
                if (i == 0) {// 第一个一定要新建一行的
                    lineView = new LinearLayout(context);
                    layoutContent.addView(lineView, rowLayoutParams);
                    // Clicks that land on the row itself rather than on an item slide the menu
                    // out.
                    lineView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            menu.dismissSlow();
                        }
                    });
                }

                View itemView = inflater.inflate(R.layout.pullmenu_up_grid__item, null);

                TextView itemText = (TextView) itemView.findViewById(R.id.item_text);
                itemText.setText(item.getTitle());

                // An item with no icon asks the loader to fill its image from the thumbnail URL;
                // without a loader, the image stays as the layout has it.
                if (item.getIcon() == null) {
                    if (menu.myInterface != null) {
                        menu.myInterface.loadImage((ImageView) itemView.findViewById(R.id.item_img),
                                item.getThumbUrl());
                    }
                } else {
                    ImageView itemImg = (ImageView) itemView.findViewById(R.id.item_img);
                    itemImg.setImageDrawable(item.getIcon());
                }

                itemView.setTag(item);
                itemView.setOnClickListener(onClickListener);
                lineView.addView(itemView, itemLayoutParams);

                i++;
                if (i == default_column) {
                    i = 0;// 重新开始一行的效果
                }
            }// 循环结束

            // Pads a partial last row with blank cells that have no background. 3 items leave i =
            // 3 and add one blank; 8 items wrap i to 0 and add none.
            if (i > 0) {// 补齐
                while (i < default_column) {
                    View itemView = inflater.inflate(R.layout.pullmenu_up_grid__item, null);
                    itemView.setBackgroundDrawable(null);
                    lineView.addView(itemView, itemLayoutParams);
                    i++;
                }
            }

            return layoutContent;
        }

    }

    /**
     * Implemented by the caller to load an item's image from a URL into the given ImageView.
     */
    public interface MyInterface {
        void loadImage(ImageView img, String url);
    }

}
