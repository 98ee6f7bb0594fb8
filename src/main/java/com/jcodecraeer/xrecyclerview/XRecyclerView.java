/*
 * Extends RecyclerView with pull-to-refresh and load-more. setAdapter wraps the caller's adapter
 * in WrapAdapter, which puts the one RefreshHeader view at position 0 and the LoadingFooter view
 * at the end, and shifts every data notification by one. onTouchEvent turns finger movement into
 * header height, and on release it may start a refresh that calls LoadingListener.onRefresh.
 * onScrolled and onScrollStateChanged call checkLoadMore, which calls onLoadMore once the last
 * real item shows.
 */
package com.jcodecraeer.xrecyclerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView with pull-to-refresh and load-more. The adapter given to setAdapter is wrapped:
 * position 0 is the refresh header and the last position is the loading footer, so the wrapped
 * adapter's item i sits at position i + 1.
 */
public class XRecyclerView extends RecyclerView {
    //header、footer 的 viewType，與 adapter 的 viewType 不能相同
    static final int TYPE_REFRESH_HEADER = -10000;
    static final int TYPE_LOADING_FOOTER = -10001;

    /**
     * These are header states. The footer states below reuse the values 0 to 2 with other
     * meanings, so each state int is read only by its own view.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_RELEASE_TO_REFRESH = 1;
    private static final int STATE_REFRESHING = 2;

    private static final int STATE_LOADING = 0;
    private static final int STATE_COMPLETE = 1;
    private static final int STATE_NOMORE = 2;

    //下拉距離與 header 高度之比
    private static final float DRAG_RATE = 2f;

    /**
     * Both views are created once in init and reused as the only header and footer item views, so
     * they exist before setAdapter wraps any adapter.
     */
    private RefreshHeader refreshHeader;
    private LoadingFooter loadingFooter;
    private LoadingListener loadingListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    /**
     * Set by checkLoadMore and cleared only by loadMoreComplete or noMoreLoading. While it is
     * true, no further onLoadMore is sent.
     */
    private boolean isLoadingMore = false;
    /**
     * Set by noMoreLoading and cleared by startRefresh or by setLoadingMoreEnabled(true);
     * checkLoadMore stays silent while it is true.
     */
    private boolean isNoMore = false;
    /**
     * Raw screen Y of the previous touch event. -1 means no gesture is being tracked, and the next
     * event seeds it.
     */
    private float lastY = -1;
    /**
     * The styles are kept, but header and footer always show the platform's ProgressBar.
     */
    private int refreshProgressStyle;
    private int loadingMoreProgressStyle;

    public XRecyclerView(Context context) {
        super(context);
        init();
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        refreshHeader = new RefreshHeader(getContext());
        loadingFooter = new LoadingFooter(getContext());
    }

    public void setRefreshProgressStyle(int style) {
        refreshProgressStyle = style;
    }

    public void setLaodingMoreProgressStyle(int style) {
        loadingMoreProgressStyle = style;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
        // Collapses a header that is showing, even during a refresh, and calls no listener.
        if (!enabled) {
            refreshHeader.reset();
        }
    }

    /**
     * Enabling clears the no-more state, so paging can go on after a refresh.
     */
    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (enabled) {
            isNoMore = false;
        }
        // While a load is running, the footer keeps its loading state; loadMoreComplete or
        // noMoreLoading sets the final one later.
        if (!isLoadingMore) {
            loadingFooter.setState(isNoMore ? STATE_NOMORE : STATE_COMPLETE);
        }
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    /**
     * 顯示「共 totalRows 条，已加载 loadedCount 条，用时 queryTime 毫秒」；(0, 0, 0) 則不顯示
     */
    public void setDisplayDesc(int totalRows, int loadedCount, int queryTime) {
        // For (120, 20, 35) the text is 共 120 条，已加载 20 条，用时 35 毫秒. For (120, 20, 0) the time part
        // is dropped, and the empty string hides the footer's description row.
        String desc = "";
        if (totalRows > 0 || loadedCount > 0) {
            desc = "共 " + totalRows + " 条，已加载 " + loadedCount + " 条";
            if (queryTime > 0) {
                desc += "，用时 " + queryTime + " 毫秒";
            }
        }
        loadingFooter.setDesc(desc);
    }

    /**
     * Shows the refresh header as if pulled and calls onRefresh at once.
     */
    public void moveToRefresh() {
        // When pull refresh is off, the header stays hidden but onRefresh is still called through
        // startRefresh.
        if (pullRefreshEnabled) {
            refreshHeader.setState(STATE_REFRESHING);
            refreshHeader.smoothScrollTo(refreshHeader.refreshHeight);
        }
        startRefresh();
    }

    public void refreshComplete() {
        refreshHeader.setState(STATE_NORMAL);
        // Animates from the current height back to 0 over 300 ms while the header shows its normal
        // text.
        refreshHeader.smoothScrollTo(0);
    }

    /**
     * Ends the refresh without animation.
     */
    public void refreshComplateSuddenly() {
        // Cancels any running animation and sets the height to 0 at once; no listener is called.
        refreshHeader.reset();
    }

    public void loadMoreComplete() {
        isLoadingMore = false;
        // Keeps the no-more text if noMoreLoading ran earlier; otherwise it hides the footer's
        // state row.
        loadingFooter.setState(isNoMore ? STATE_NOMORE : STATE_COMPLETE);
    }

    public void noMoreLoading() {
        isLoadingMore = false;
        isNoMore = true;
        loadingFooter.setState(STATE_NOMORE);
    }

    /**
     * Jumps to position (header included) and puts it at the top, without animation.
     */
    public void scrollToPositionFast(int position) {
        LayoutManager layoutManager = getLayoutManager();
        // An offset of 0 aligns the item's top with the list's top. The plain scrollToPosition
        // fallback only scrolls until the item is visible.
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            scrollToPosition(position);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Every adapter is wrapped, so getAdapter returns the WrapAdapter and positions are one
        // greater than the caller's. The adapter must not be null, because WrapAdapter registers
        // an observer on it.
        super.setAdapter(new WrapAdapter(adapter));
    }

    private void startRefresh() {
        // A refresh reloads from the start, so the earlier no-more state is dropped, and the
        // footer's state row is hidden unless a load is still running.
        isNoMore = false;
        if (!isLoadingMore) {
            loadingFooter.setState(STATE_COMPLETE);
        }
        if (loadingListener != null) {
            loadingListener.onRefresh();
        }
    }

    //header 在列表中，即列表在頂部
    private boolean isOnTop() {
        return refreshHeader.getParent() != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Seeds lastY when no gesture is tracked, so a move that arrives without a preceding down
        // gives a delta of 0 rather than a jump from -1.
        if (lastY == -1) {
            lastY = e.getRawY();
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = e.getRawY() - lastY;
                lastY = e.getRawY();
                if (pullRefreshEnabled && isOnTop() && refreshHeader.state != STATE_REFRESHING) {
                    // The drag is halved: a 100 px finger move grows or shrinks the header by 50
                    // px.
                    refreshHeader.onMove(deltaY / DRAG_RATE);
                    // While the header is pulled out the move drags it instead of scrolling.
                    if (refreshHeader.getVisibleHeight() > 0) {
                        // Once the header is back at height 0, the same gesture falls through to
                        // super and scrolls the list normally.
                        return false;
                    }
                }
                break;
            default:
                // Up, cancel and any other action end the gesture. release then either starts a
                // refresh, if the header is past refreshHeight, or animates the header back to 0.
                lastY = -1;
                if (pullRefreshEnabled && isOnTop() && refreshHeader.state != STATE_REFRESHING) {
                    if (refreshHeader.release()) {
                        startRefresh();
                    }
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // The check also runs when scrolling stops, so reaching the end by a fling or a drag is
        // caught once movement ends.
        if (state == SCROLL_STATE_IDLE) {
            checkLoadMore();
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Only a positive dy, with content moving toward the end, can bring the last item into
        // view.
        if (dy > 0) {
            checkLoadMore();
        }
    }

    /**
     * Calls onLoadMore once the last item of the wrapped adapter is visible.
     */
    private void checkLoadMore() {
        // Only one request runs at a time: nothing is sent while a load or refresh is running,
        // after noMoreLoading, or without a listener.
        if (loadingListener == null || !loadingMoreEnabled || isLoadingMore || isNoMore
                || refreshHeader.state == STATE_REFRESHING) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so grids pass this test; other layout
        // managers never load more.
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        int itemCount = layoutManager.getItemCount();
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        // itemCount counts header and footer; itemCount - 2 is the last item of the adapter.
        if (itemCount > 2 && lastVisible >= itemCount - 2) {
            // The flag is set before the callback, so a scroll event during onLoadMore cannot send
            // a second request.
            isLoadingMore = true;
            loadingFooter.setState(STATE_LOADING);
            loadingListener.onLoadMore();
        }
    }

    private int dp(int value) {
        // Converts dp to pixels and truncates the result; at density 2.75, dp(56) gives 154.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * 下拉刷新的 header：ProgressBar + 文字，高度隨下拉改變
     */
    private class RefreshHeader extends LinearLayout {
        private ProgressBar progressBar;
        private TextView textView;
        private ValueAnimator animator;
        /**
         * XRecyclerView reads this to ignore pulls and to block load-more while a refresh is
         * running.
         */
        private int state = STATE_NORMAL;
        //超過此高度鬆手即刷新，刷新時 header 也停在此高度
        private int refreshHeight;

        RefreshHeader(Context context) {
            super(context);
            refreshHeight = dp(56);
            setOrientation(HORIZONTAL);
            // Bottom gravity keeps the progress bar and text at the header's lower edge, so they
            // come out from under the list top as the header grows.
            setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            // Height 0 is the hidden state. The visible height is this layout height, and
            // setVisibleHeight changes it.
            setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            LayoutParams params = new LayoutParams(dp(20), dp(20));
            params.setMargins(0, 0, dp(8), dp(18));
            addView(progressBar, params);

            textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setTextColor(Color.GRAY);
            params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, dp(18));
            addView(textView, params);

            setState(STATE_NORMAL);
        }

        void setState(int state) {
            this.state = state;
            progressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
            if (state == STATE_REFRESHING) {
                textView.setText("正在刷新...");
            } else if (state == STATE_RELEASE_TO_REFRESH) {
                textView.setText("释放立即刷新");
            } else {
                textView.setText("下拉刷新");
            }
        }

        int getVisibleHeight() {
            return getLayoutParams().height;
        }

        void setVisibleHeight(int height) {
            ViewGroup.LayoutParams params = getLayoutParams();
            // The height is clamped, so pushing up past the top never gives a negative height.
            params.height = Math.max(0, height);
            // Setting the params again requests a new layout, so the list moves down or up with
            // the header.
            setLayoutParams(params);
        }

        void onMove(float delta) {
            // A hidden header starts growing only on a downward move; once it shows, it follows
            // moves in both directions.
            if (getVisibleHeight() > 0 || delta > 0) {
                setVisibleHeight(getVisibleHeight() + (int) delta);
                // With refreshHeight 154 px, a height of 155 shows 释放立即刷新, and a height of 154 or
                // less shows 下拉刷新.
                setState(getVisibleHeight() > refreshHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
            }
        }

        /**
         * On release: refreshes when pulled past refreshHeight, else hides. Returns true when the
         * refresh starts.
         */
        boolean release() {
            if (getVisibleHeight() == 0) {
                return false;
            }
            // Relies on onMove having set the state. A header pulled beyond refreshHeight snaps
            // back to refreshHeight and stays there while refreshing.
            boolean refresh = state == STATE_RELEASE_TO_REFRESH;
            if (refresh) {
                setState(STATE_REFRESHING);
            }
            smoothScrollTo(refresh ? refreshHeight : 0);
            return refresh;
        }

        void reset() {
            // Stops any running animation first, or its next update would set the height again
            // after the reset.
            if (animator != null) {
                animator.cancel();
            }
            setState(STATE_NORMAL);
            setVisibleHeight(0);
        }

        void smoothScrollTo(int height) {
            // Only one animator runs at a time. A new target cancels the old one, and the new
            // animation starts from whatever height the old one reached.
            if (animator != null) {
                animator.cancel();
            }
            animator = ValueAnimator.ofInt(getVisibleHeight(), height);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setVisibleHeight((Integer) animation.getAnimatedValue());
                }
            });
            animator.start();
        }
    }

    /**
     * 加載更多的 footer：正在加載 / 沒有更多，及 setDisplayDesc 的說明
     */
    private class LoadingFooter extends LinearLayout {
        private LinearLayout stateLayout;
        private ProgressBar progressBar;
        private TextView stateView;
        private TextView descView;

        LoadingFooter(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER_HORIZONTAL);
            // The width follows the list and the height wraps its content, so hiding both rows
            // leaves the footer with zero height.
            setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            stateLayout = new LinearLayout(context);
            stateLayout.setOrientation(HORIZONTAL);
            stateLayout.setGravity(Gravity.CENTER);
            stateLayout.setPadding(0, dp(12), 0, dp(12));
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            LayoutParams params = new LayoutParams(dp(20), dp(20));
            params.setMargins(0, 0, dp(8), 0);
            stateLayout.addView(progressBar, params);
            stateView = new TextView(context);
            stateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            stateView.setTextColor(Color.GRAY);
            stateLayout.addView(stateView);
            addView(stateLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            descView = new TextView(context);
            descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            descView.setTextColor(Color.GRAY);
            descView.setGravity(Gravity.CENTER);
            descView.setPadding(0, dp(6), 0, dp(6));
            // Stays hidden until setDesc receives a non-empty text.
            descView.setVisibility(View.GONE);
            addView(descView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            setState(STATE_COMPLETE);
        }

        void setState(int state) {
            if (state == STATE_LOADING) {
                progressBar.setVisibility(View.VISIBLE);
                stateView.setText("正在加载...");
                stateLayout.setVisibility(View.VISIBLE);
            } else if (state == STATE_NOMORE) {
                progressBar.setVisibility(View.GONE);
                stateView.setText("没有更多了");
                stateLayout.setVisibility(View.VISIBLE);
            } else {
                // STATE_COMPLETE, and any other value, hides the state row; only setDesc controls
                // the description row.
                stateLayout.setVisibility(View.GONE);
            }
        }

        void setDesc(String desc) {
            descView.setText(desc);
            // desc must not be null; setDisplayDesc passes an empty string to hide the row.
            descView.setVisibility(desc.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Holds the prebuilt header or footer view and does no binding.
     */
    private static class SimpleViewHolder extends ViewHolder {
        SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Puts the header before and the footer after the given adapter's items and passes its data
     * changes on, shifted by the header.
     */
    private class WrapAdapter extends Adapter<ViewHolder> {
        /**
         * The caller's adapter is a raw type, so its view holders pass through without a type
         * check.
         */
        private Adapter adapter;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
            // Every range callback maps the inner position p to p + 1. onChanged needs no shift,
            // because it refreshes everything.
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(positionStart + 1, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    // Each moved item is reported on its own: moving 2 items from 3 to 7 reports 4
                    // to 8 and 5 to 9.
                    for (int i = 0; i < itemCount; i++) {
                        notifyItemMoved(fromPosition + 1 + i, toPosition + 1 + i);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Header and footer are always present, so an empty inner adapter still gives a count
            // of 2.
            return adapter.getItemCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            // This is checked after position 0, so with an empty adapter, position 1 is the
            // footer.
            if (position == getItemCount() - 1) {
                return TYPE_LOADING_FOOTER;
            }
            // Position 3 here is the caller's item 2.
            return adapter.getItemViewType(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                // The same header view goes into every header holder; only position 0 has this
                // type.
                return new SimpleViewHolder(refreshHeader);
            }
            if (viewType == TYPE_LOADING_FOOTER) {
                return new SimpleViewHolder(loadingFooter);
            }
            ViewHolder holder = adapter.onCreateViewHolder(parent, viewType);
            // Rows are inflated without a parent, so their root's layout_width is lost: they span the list.
            if (holder.itemView.getLayoutParams() == null) {
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return holder;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Header and footer are prebuilt and updated by their own setState calls, so binding
            // is skipped for them.
            if (position > 0 && position < getItemCount() - 1) {
                adapter.onBindViewHolder(holder, position - 1);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            // header、footer 在 GridLayoutManager 中佔滿一行
            LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Reads the layout manager at attach time, so a GridLayoutManager must be set before
            // setAdapter to give the header and footer full width.
            if (layoutManager instanceof GridLayoutManager) {
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Uses the wrapper's own getItemViewType, so these positions include the
                        // header.
                        int viewType = getItemViewType(position);
                        if (viewType == TYPE_REFRESH_HEADER || viewType == TYPE_LOADING_FOOTER) {
                            return gridLayoutManager.getSpanCount();
                        }
                        return 1;
                    }
                });
            }
        }
    }

    /**
     * onRefresh comes from a release past refreshHeight or from moveToRefresh, and onLoadMore
     * comes from checkLoadMore. Answer each with refreshComplete, or with loadMoreComplete or
     * noMoreLoading, so the next request can be sent.
     */
    public interface LoadingListener {

        void onRefresh();

        void onLoadMore();
    }
}
