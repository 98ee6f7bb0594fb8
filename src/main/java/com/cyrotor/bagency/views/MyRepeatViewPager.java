/*
 * A ViewPager that can auto-advance and wrap around. A background thread sleeps for the interval,
 * then posts setCurrentItem(current + 1) to a Handler. The adapter reports a very large page count
 * and maps each page back to a record by remainder, so pages appear to cycle. A finger down stops
 * cycling and lifting it restarts it when start() enabled restarting. Attach the adapter before
 * calling start, and reattach or restart after changing repeat mode, since setAdapter stops the
 * cycle.
 */
package com.cyrotor.bagency.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alvafen.buildin.Record;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyRepeatViewPager extends ViewPager {

    /**
     * A no-argument Handler binds to the looper of the thread that builds the view, so posted page
     * changes run there.
     */
    private Handler handler;
    private boolean isStart;
    private MyViewPagerAdapter adapter;

    /**
     * Set by start and cleared only by stopAbs; plain stop keeps it, so lifting a finger restarts
     * cycling.
     */
    private boolean canRestart;//触摸的时候是否能重新启动

    public static final int defaultReplaceTime = 3000;

    public static class MyThread extends Thread {
        /**
         * Polled by the cycling loop before and after each sleep.
         */
        private boolean isStop;


        public boolean isStop() {
            return isStop;
        }
        public void setStop(boolean stop) {
            isStop = stop;
        }
    }
    private MyThread myThread;

    public interface MyOnTouch {
        boolean onTouch(MotionEvent ev);
    }
    /**
     * Returns false so touches still reach the pager; replacing it via setMyOnTouch drops this
     * stop/restart behaviour.
     */
    private MyOnTouch myOnTouch = new MyOnTouch() {
        @Override
        public boolean onTouch(MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    stop();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    if(canRestart) {
                        start();
                    }
                    break;
            }
            return false;
        }
    };

	/**
	 * 是否禁止滑动
	 */
	private boolean noScroll = false;

	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Both touch hooks notify the listener, so one gesture may call start twice; that still
		// leaves one thread, since start stops the previous one first.
		if(myOnTouch != null){
			myOnTouch.onTouch(ev);
		}
		// With noScroll set, swipes are ignored but the listener is still told about touches.
		if (noScroll)
			return false;
		else
			return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(myOnTouch != null){
			myOnTouch.onTouch(ev);
		}
		if (noScroll)
			return false;
		else
			return super.onInterceptTouchEvent(ev);
	}
    public void setMyOnTouch(MyOnTouch myOnTouch) {
        this.myOnTouch = myOnTouch;
    }

    public MyRepeatViewPager(Context ctx) {
        super(ctx);

        handler = new Handler();
    }
    public MyRepeatViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        handler = new Handler();
    }

    // 每5秒更换一次页面
    private int replaceTime = 5000;
    /**
     * setAdapter(null) resolves to the typed overload, which runs stopAbs and clears the field;
     * reattaching then makes the pager re-read the count for the new mode. Cycling is stopped
     * afterwards and returns this for chaining.
     */
    public MyRepeatViewPager setCanRepeat(boolean canRepeat) {
        this.canRepeat = canRepeat;
        MyViewPagerAdapter adapter = this.adapter;
        if(adapter != null) {
            setAdapter(null);
            adapter.setCanRepeat(canRepeat);
            setAdapter(adapter);
        }
        return this;
    }
    private boolean canRepeat;
    public void start() {
        start(replaceTime);
    }
    /**
     * Needs an adapter to be set. No thread starts when repeating is off or there are fewer than
     * two pages.
     */
    public void start(final int replaceTime) {
        canRestart = true;
        isStart = true;
        this.replaceTime = replaceTime;
        stop();
        if(!canRepeat) {
            return;
        }
        if(adapter.getCount() > 1) {
            myThread = new MyThread() {
                @Override
                public void run() {
                    while (!isStop()) {
                        try {
                            Thread.sleep(replaceTime);
                        } catch (Exception e) {
                        }
                        // Rechecked after waking so a stop issued during the sleep does not
                        // advance one extra page.
                        if(isStop()) {
                            break;
                        }
                        // The page change is posted to the handler's thread because the view must
                        // be changed on its own thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setCurrentItem(getCurrentItem() + 1);
                            }
                        });

                    }
                }
            };
            myThread.start();
        }
    }
    @Override
    @Deprecated
    public final void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
    }
    public void setAdapter(MyViewPagerAdapter adapter){
        stopAbs();
        this.adapter = adapter;
        if(adapter != null) {
            adapter.setCanRepeat(canRepeat);
        }
        super.setAdapter(adapter);
    }
    //完全停止,设置不让重启动
    public void stopAbs() {
        isStart = false;
        canRestart = false;
        if(myThread != null) {
            myThread.setStop(true);
            myThread = null;
        }
    }
    public void stop() {
        isStart = false;
        if(myThread != null) {
            myThread.setStop(true);
            myThread = null;
        }
    }


	/**跳转到position位置*/
	public void toPosition(int position) {
		// Moves by the difference in list index. Example: four records and current page 2000 give
		// index 0; toPosition(3) moves to page 2003. Needs a non-empty list, since getCurPos takes
		// a remainder by its size.
		int widthTo = position;
		int curPos = adapter.getCurPos(getCurrentItem());
		int num = widthTo - curPos;
		setCurrentItem(getCurrentItem() + num);
	}

	/**定位到中间的position*/
	public void toCenterPosition() {
        // Skipped for an empty list, where no page exists to select.
        if(adapter.getListSize() > 0) {
            setCurrentItem(adapter.getCenterPosition());
        }

	}
	public int getCurPosition() {
		return adapter.getCurPos(getCurrentItem());
	}
	public int getTotal() {
		return adapter.getListSize();
	}



    /**
     * Subclasses build each page in getView from its absolute position; viewsMap keys views by
     * that position so destroyItem removes the same view it added.
     */
    public static abstract class MyViewPagerAdapter extends PagerAdapter implements View.OnClickListener {

        protected Context context;
        protected List<Record> list;
        protected HashMap<Integer,View> viewsMap;

        public MyViewPagerAdapter(Context ctx, List<Record> data) {
            context = ctx;
            viewsMap = new HashMap<Integer, View>();
            list = data;
            if(list == null) {
                list = new ArrayList<Record>();
            }else {
                setCanRepeat(canRepeat);
            }
        }

        private boolean canRepeat;
        private int centerPosition;
        public void setCanRepeat(boolean canRepeat) {
            this.canRepeat = canRepeat;
            if(this.canRepeat) {
                // A multiple of the list size, so the centre maps to record 0 with many pages on
                // each side. For example, four records give 2000, and 2000 % 4 = 0. The value is
                // fixed from the list size at the time of the call.
                centerPosition = list.size() * 500;
            }else {
                centerPosition = 0;
            }
        }

        @Override
        public void destroyItem(ViewGroup viewGroup, int position, Object obj) {
            if(viewsMap.get(position) != null) {
                viewGroup.removeView(viewsMap.get(position));
                viewsMap.remove(position);
            }
        }
        @Override
        public Object instantiateItem(ViewGroup viewGroup, int position) {
        	View v = getView(viewGroup, position);
        	viewGroup.addView(v);
            viewsMap.put(position, v);
            return v;
        }
        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        @Deprecated
        public int getCount() {
            // In repeat mode, two or more records give Integer.MAX_VALUE / 4 (536870911) pages. A
            // single record gives one page so it cannot wrap.
            if(canRepeat) {
            	if(list.size() == 0) {
            		return 0;
            	}else if(list.size() == 1) {
            		return 1;
            	}
                return Integer.MAX_VALUE / 4;
            }else {
                return list.size();
            }
        }
        public int getListSize() {
            return list.size();
        }
        public int getCenterPosition() {
            if(canRepeat) {
            	if(list.size() == 1) {
            		return 0;
            	}
                return centerPosition;
            }else {
                return 0;
            }
        }
        public Record getData(int pos) {
            // Maps an absolute page to its record; for example, page 2005 with four records is
            // index 1.
            return list.get(pos % getListSize());
        }
        public int getCurPos(int pos) {
        	return pos % getListSize();
        }

        /**
         * @param position 为getCount中的某个数
         */
        public abstract View getView(ViewGroup container, int position);
    }

}
