/*
 * Draws a solid divider beside each row of a RecyclerView and skips XRecyclerView's refresh header
 * and loading footer. getItemOffsets reserves dividerHeight pixels below or to the right of each
 * row. onDraw then paints a rectangle into exactly that gap with the shared paint. Both methods
 * must therefore test the orientation and the header/footer types in the same way.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider of dividerHeight px in dividerColor (an ARGB colour). HORIZONTAL draws a horizontal line
 * under each item (for vertical lists), VERTICAL a vertical line to the right of each item.
 * XRecyclerView's header and footer rows get none.
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {
    private int orientation;
    private int dividerHeight;
    private Paint paint;

    public RecycleViewDivider(Context context, int orientation, int dividerHeight, int dividerColor) {
        this.orientation = orientation;
        this.dividerHeight = dividerHeight;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(dividerColor);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Header and footer get no offset, so a collapsed header of height 0 leaves no gap at the
        // top of the list.
        if (isHeaderOrFooter(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayoutManager.HORIZONTAL) {
            outRect.set(0, 0, 0, dividerHeight);
        } else {
            outRect.set(0, 0, dividerHeight, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (isHeaderOrFooter(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                // The line starts below the child's bottom margin. With dividerHeight 2 and
                // bottomMargin 4, it fills the 2 px that follow those 4 px, which is the offset
                // reserved above.
                int top = child.getBottom() + params.bottomMargin;
                c.drawRect(child.getLeft(), top, child.getRight(), top + dividerHeight, paint);
            } else {
                int left = child.getRight() + params.rightMargin;
                c.drawRect(left, child.getTop(), left + dividerHeight, child.getBottom(), paint);
            }
        }
    }

    private boolean isHeaderOrFooter(View view, RecyclerView parent) {
        // The view type comes from the list's adapter, so this matches only the two negative types
        // that WrapAdapter gives to position 0 and to the last position.
        int viewType = parent.getChildViewHolder(view).getItemViewType();
        return viewType == XRecyclerView.TYPE_REFRESH_HEADER || viewType == XRecyclerView.TYPE_LOADING_FOOTER;
    }
}
