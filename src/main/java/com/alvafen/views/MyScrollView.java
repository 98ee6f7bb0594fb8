/*
 * Extends ScrollView so that an in-progress fling can be aborted before a programmatic jump, and
 * so that a listener hears each scroll position. init pulls ScrollView's private mScroller through
 * reflection and keeps it. If that lookup fails, the reference stays null and aborting does
 * nothing.
 */
package com.alvafen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.OverScroller;
import android.widget.ScrollView;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class MyScrollView extends ScrollView {
    private Object _mScroller;
    private OnScroll onScroll;

    public MyScrollView(Context context) {
        super(context);
        init();
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        try {
            // Reads the framework's private scroller field; either a Scroller or an OverScroller
            // is handled below.
            Field _smFid = ScrollView.class.getDeclaredField("mScroller");
            _smFid.setAccessible(true);
            _mScroller = _smFid.get(this);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(e.toString() + " " + e.getMessage());
        }
    }

    /**
     * Stops the framework fling animation, if one is running, so it cannot move the view again on
     * the next computeScroll.
     */
    public void _abortscr() {
        if (_mScroller == null) return;
        if (_mScroller instanceof Scroller) {
            Scroller scr = (Scroller) _mScroller;
            if (!scr.isFinished())
                scr.abortAnimation();
        } else {
            try {
                if (_mScroller instanceof OverScroller) {
                    OverScroller scr = (OverScroller) _mScroller;
                    if (!scr.isFinished())
                        scr.abortAnimation();
                }
            } catch (Exception e) {
            }
        }
    }

    public void mScrollTo(int vx, int vy) {
        // The abort must come first; otherwise an unfinished fling would overwrite the new
        // position on the next frame.
        _abortscr();
        super.scrollTo(vx, vy);
    }

    @Override
    public void computeScroll() {
        // super advances any running fling first, so the listener receives the updated position.
        super.computeScroll();
        int top = getScrollY();
        if(onScroll != null)
        {
            onScroll.scroll(this, getScrollX(), top);
        }
    }

    public void setOnScroll(OnScroll onScroll)
    {
        this.onScroll = onScroll;
    }

    public interface OnScroll
    {
        void scroll(MyScrollView scrollView, int x, int y);
    }
}
