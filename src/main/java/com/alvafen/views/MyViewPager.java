/*
 * A ViewPager that reports every touch event to an optional MyOnTouch listener, and that stops
 * paging while noScroll is set. The listener is called from both onInterceptTouchEvent and
 * onTouchEvent, so one event can be reported twice.
 */
package com.alvafen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MyViewPager extends ViewPager
{
    private boolean noScroll = false;
    private MyOnTouch myOnTouch;

    public MyViewPager(Context context)
    {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll)
    {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if(myOnTouch != null)
        {
            // The listener is called before the noScroll check, so it still sees events while
            // paging is off.
            myOnTouch.onTouch(ev);
        }
        if (noScroll) {
            // Not consuming the event keeps the pager from swiping.
            return false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (myOnTouch != null)
        {
            myOnTouch.onTouch(ev);
        }
        if (noScroll) {
            // Never intercepting leaves every event for the child views while paging is off.
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setMyOnTouch(MyOnTouch myOnTouch) {
        this.myOnTouch = myOnTouch;
    }

    public interface MyOnTouch
    {
        void onTouch(MotionEvent ev);
    }
}
