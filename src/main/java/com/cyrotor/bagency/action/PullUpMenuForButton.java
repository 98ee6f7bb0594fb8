/*
 * Builds a pull-up menu whose content is a title over a vertical column of buttons, one per
 * ActionItem, with an optional cancel button at the end. Tapping an item closes the menu at once
 * through dismiss() and then passes that item to the listener. Tapping the cancel button or the
 * content's own background closes it with the slide-out animation.
 */
package com.cyrotor.bagency.action;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.Colors;

import java.util.ArrayList;
import java.util.List;

/**
 * Title: 从下往上拉动的按钮菜单
 */
public class PullUpMenuForButton extends PullMenuAdapter {

    public static final int ButtonBg_Default = Colors.bgTitle;
    public static final int ButtonBg_Cancel = Colors.textDefault;

    private String titleStr;
    private List<ActionItem> list;
    /**
     * Read only while the content view is built, which the base class does once, on the first
     * show(); changing it later has no effect.
     */
    private boolean hasDefaultButton = true;

    /**
     * Looked up at click time, so it can be set before or after show().
     */
    private ActionItem.OnActionItemClickListener actionItemClickListener;

    /**
     * ActionItem方式
     */
    public PullUpMenuForButton(Context context, FrameLayout showView, String titleStr,
                               List<ActionItem> list) {
        super(context, showView);
        this.titleStr = titleStr;
        // The list is kept as given and must be non-null by the time getContentView reads its
        // size.
        this.list = list;
    }

    /**
     * ActionItem方式
     */
    public PullUpMenuForButton(Context context, FrameLayout showView, String titleStr,
                               ActionItem[] items) {
        super(context, showView);
        this.titleStr = titleStr;

        // A null array gives an empty list, leaving only the title and the optional cancel button.
        list = new ArrayList<>();
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                list.add(items[i]);
            }
        }
    }

    public PullUpMenuForButton setHasDefaultButton(boolean hasDefaultButton) {
        this.hasDefaultButton = hasDefaultButton;
        return this;
    }

    @Override
    public View getContentView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.pullmenu_up_button, null);
        LinearLayout layoutContent = (LinearLayout) view.findViewById(R.id.layout_content);

        // Clicks on the content's own background slide the menu out.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissSlow();
            }
        });

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(titleStr);

        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // dismiss() runs before the callback, so the layer is already cleared when the
                // listener runs; the clicked item comes from the view tag set below.
                dismiss();
                if (actionItemClickListener != null)
                    actionItemClickListener.onItemClick((ActionItem) v.getTag());
            }
        };

        int size = list.size();
        for (int i = 0; i < size; i++) {
            ActionItem item = list.get(i);

            View itemView = inflater.inflate(R.layout.pullmenu_up_button__item, null);
            TextView tview = (TextView) itemView.findViewById(R.id.item_button);
            tview.setText(item.getTitle());
            // A color of 0 counts as unset and keeps the layout's text color; since 0 is fully
            // transparent black, transparency cannot be chosen this way.
            if (item.getTextColor() != 0) {
                tview.setTextColor(item.getTextColor());
            }
            // The same 0-as-unset rule applies to the background, which then falls back to
            // ButtonBg_Default.
            if (item.getBgColor() == 0) {
                tview.setBackgroundColor(PullUpMenuForButton.ButtonBg_Default);
            } else {
                tview.setBackgroundColor(item.getBgColor());
            }
            tview.setOnClickListener(onClickListener);
            tview.setTag(item);
            layoutContent.addView(itemView);
        }

        if (hasDefaultButton) {
            View itemView = inflater.inflate(R.layout.pullmenu_up_button__item, null);
            TextView tview = (TextView) itemView.findViewById(R.id.item_button);
            // The cancel button uses the same item layout, but with fixed white text and
            // ButtonBg_Cancel.
            tview.setText("取    消");
            tview.setTextColor(Color.WHITE);
            tview.setBackgroundColor(ButtonBg_Cancel);

            tview.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismissSlow();
                }
            });
            layoutContent.addView(itemView);
        }

        return view;
    }

    public void setOnActionItemClickListener(ActionItem.OnActionItemClickListener l) {
        actionItemClickListener = l;
    }

}
