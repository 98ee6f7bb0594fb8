/*
 * Shows one full-size image as a door that covers its area; an upward drag slides it with the
 * finger, and on release it either slides off and hides or bounces back. mScroller bounces the
 * view back, and mScroller2 slides it off with acceleration. curScroller selects which of the two
 * computeScroll drives, and once the closing scroll finishes the view becomes GONE. setDelay
 * starts a timer thread that sleeps and then posts a close to the main thread. isContinue decides
 * whether a touch cancels and restarts that timer and whether gestures still work after closing.
 */
package com.alvafen.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

/**
 * 广告控件、拉门效果
 * 默认直接显示、手动滑动关闭、延时后自动关闭
 */
public class PullDoorView extends RelativeLayout implements GestureDetector.OnGestureListener {
    private Context mContext;
    private GestureDetector detector;
    private Scroller mScroller, mScroller2, curScroller;

    private int mScreenWidth = 0;
    /**
     * Full display height in pixels; it sets both the quarter-height close threshold and the
     * closing scroll distance.
     */
    private int mScreenHeigh = 0;
    private int mLastDownY = 0;
    private int mDelY, mCurryY;
    private boolean mCloseFlag = false;
    private ImageView mImgView;
    /**
     * A Handler built with no arguments binds to the looper of the thread that creates the view,
     * so the timer's posts run there.
     */
    private Handler handler = new Handler();//使用Handler回到主线程执行关闭
    private Callback callback;

    public interface Callback {
        void close();
    }

    public PullDoorView(Context context) {
        super(context);
        mContext = context;
        setupView();
    }

    public PullDoorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setupView();
    }

    private void setupView() {
        detector = new GestureDetector(this);
        mScroller = new Scroller(mContext, new BounceInterpolator());
        mScroller2 = new Scroller(mContext, new AccelerateInterpolator());
        curScroller = mScroller;

        WindowManager winMgr = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        winMgr.getDefaultDisplay().getMetrics(dm);
        mScreenHeigh = dm.heightPixels;
        mScreenWidth = dm.widthPixels;
        // A transparent background lets whatever lies behind show through as the image scrolls
        // away.
        setBackgroundColor(Color.argb(0, 0, 0, 0));

        mImgView = new ImageView(mContext);
        mImgView.setBackgroundColor(Color.WHITE);
        LayoutParams l = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mImgView.setLayoutParams(l);
        mImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        this.addView(mImgView);// 只有一个广告位无需设定id
    }

    /**
     * 设定显示的广告图片
     *
     * @param resId 　图片资源ＩＤ
     */
    public void setBgImage(int resId, boolean isCallBack) {
        mImgView.setImageResource(resId);
        if (isCallBack)
            startMyAnimation();
    }

    public void setBgImage(Drawable drawable, boolean isCallBack) {
        mImgView.setImageDrawable(drawable);
        if (isCallBack)
            startMyAnimation();
    }

    public void setBgImage(Bitmap bitmap, boolean isCallBack) {
        mImgView.setImageDrawable(new BitmapDrawable(bitmap));
        if (isCallBack)
            startMyAnimation();
    }

    private void startMyAnimation() {
        Animation alphaAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);

        mImgView.startAnimation(alphaAnimation);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In continue mode a closed door swallows every touch; in one-shot mode touches are still
        // handled after closing.
        if (isClose() && isContinue) {//此时手势无效
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://手指按下屏幕
                if (!curScroller.isFinished()) {//若动画未完成则停止动画（有可能在向下滑动）
                    // Stopping a running bounce or close keeps it from moving the scroll against
                    // the finger.
                    curScroller.abortAnimation();
                }
                //删除回调任务
                if (!isContinue)//如果是一次性,否则不用删除；因为下一次任务生成时，前一次的模拟计时会自动删除
                    cancelCallback();
                mLastDownY = (int) event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                mCurryY = (int) event.getY();
                mDelY = mCurryY - mLastDownY;
                if (mDelY < 0) {//向上滑动时跟随手指
                    // Only upward drags move the content: a finger 200px above the down point
                    // gives mDelY -200 and scrollY 200.
                    scrollTo(0, -mDelY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE://超出边界
                mCurryY = (int) event.getY();
                mDelY = mCurryY - mLastDownY;
                boolean isCont = false;//只修改一次
                if (mDelY < 0) {//手势向上滑动
                    // With a 1920px screen the threshold is 480: a 500px upward drag closes, and a
                    // 400px drag bounces back.
                    if (Math.abs(mDelY) > mScreenHeigh / 4) {//超过四分之一则关闭
                        close();
                        // In continue mode the callback is left to the timer task, which still
                        // runs after its delay.
                        if (!isContinue && callback != null) callback.close();
                    } else {//否则恢复
                        recover();
                        isCont = true;
                    }
                } else {
                    recover();//否则恢复;这里包括mDelY为0的情况
                    isCont = true;
                }

                if (isCont && !isContinue) {//继续时只启动一次,isContinue为true;停止则需要每次都修改(在此方法内结束动画、删除回调;在点击时启动)
                    // The timer was cancelled on finger down, so the stored delay, mode and
                    // callback restart it once the door bounces back.
                    if (runnable == null)//再次启动之前无此任务,isContinue必为false
                        setDelay(delay, isContinue, callback);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public boolean isClose() {
        return mCloseFlag;
    }

    /**
     * 关闭广告
     */
    public void close() {
        mCloseFlag = true;
        // A running bounce is aborted before closing; if the closing scroller is already current,
        // startScroll below restarts it.
        if (curScroller != mScroller2) {//   不使用||运算，可能在改方法执行时curScroller为mScroller2,此时应该执行下列语句
            if (!curScroller.isFinished()) {
                curScroller.abortAnimation();
            }
        }
        curScroller = mScroller2;
        // Slides from the current scroll by one screen height in 500ms, for example from 300 to
        // 300 plus 1920.
        curScroller.startScroll(0, getScrollY(), 0, mScreenHeigh, 500);
        invalidate();
    }

    public void recover() {
        if (curScroller != mScroller) {//可能在该方法执行时curScroller为mScroller,此时直接执行下列语句
            if (!curScroller.isFinished()) {
                curScroller.abortAnimation();
            }
        }

        curScroller = mScroller;
        // Scrolls back to 0 over 900ms with a bounce; a zero distance makes a scroll that is
        // already at rest.
        curScroller.startScroll(0, getScrollY(), 0, -getScrollY(), 900);
        invalidate();
    }

    private MyRunnable runnable;
    private boolean isContinue;
    private int delay;

    private abstract static class MyRunnable implements Runnable {
        /**
         * The timer thread checks this only after its sleep, so setting it makes a pending timer
         * end without acting.
         */
        protected boolean isCancel;
        public MyRunnable(boolean isCancel) {
            this.isCancel = isCancel;
        }
    }

    private void cancelCallback() {
        if (runnable != null) {
            runnable.isCancel = true;
            runnable = null;
        }
    }

    /**
     * @param miliseconds  毫秒
     * @param continueFlag 为true时按下不取消计时,关闭后不再响应手势
     * @param callback     过程调用接口
     */
    public void setDelay(final int miliseconds, boolean continueFlag, final Callback callback) {
        // Any earlier timer is cancelled first, so only the newest setDelay call can close the
        // door.
        cancelCallback();

        this.isContinue = continueFlag;
        this.delay = miliseconds;
        this.callback = callback;

        runnable = new MyRunnable(false) {
            @Override
            public void run() {
                try {
                    // The sleep runs on the new thread, not the UI thread; an interrupt just ends
                    // the wait early.
                    Thread.sleep(miliseconds);
                } catch (Exception e) {
                }

                if (isCancel) return;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mScroller.isFinished()) {
                            mScroller.abortAnimation();
                        }
                        if(!isClose()){
                            close();
                        }
                        // The callback runs even if the door was already closed by a drag.
                        if (callback != null) callback.close();
                    }
                });
            }
        };
        new Thread(runnable).start();
    }

    @Override
    public void computeScroll() {
        // The framework calls this while drawing; each step scrolls and posts another redraw until
        // the scroller finishes.
        if (curScroller.computeScrollOffset()) {//若未停止滑动,继续刷新
            scrollTo(curScroller.getCurrX(), curScroller.getCurrY());
            postInvalidate();
        } else {
            // After a bounce-back the flag is false and the view stays visible; after a close it
            // is hidden.
            if (mCloseFlag) {
                setVisibility(View.GONE);
            }
        }
    }

    /**
     * 快速关闭 UP（mDelY < 0）
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // Upward fling velocity is negative, so only a fling faster than 300 pixels per second
        // upward closes an open door.
        if (isClose() || velocityY >= -300) {
        } else {
            close();
        }
        return false;
    }

    /**
     * 为长按预留
     */
    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        // These listener methods return false, so they consume no gesture.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
}
