/*
 * Animates a FrameLayout overlay that slides a content view, supplied by a subclass, in from the
 * bottom or top edge while a black backdrop fades in, and slides it back out when asked. show()
 * and dismissSlow() each build a new MyRun and post it to the Handler. The MyRun reposts itself
 * every 10 ms, maps elapsed time through the interpolator, and updates the overlay's scroll offset
 * and backdrop alpha until its duration ends. Starting a new animation or calling dismiss() sets
 * isStop on the current MyRun, so a tick already in the queue returns without drawing.
 * contentHeight and totalOffset are shared by both animations, and dismiss() empties and hides the
 * overlay.
 */
package com.cyrotor.bagency.action;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.alvafen.async.MyAsyncTask;
import com.alvafen.utils.InputMethodUtils;

/**
 * Title: 拉动式菜单
 */
public abstract class PullMenuAdapter {

    /**
     * Alpha of the backdrop when the menu is fully shown; the fade runs between 0 and this value.
     */
    public final static int colorBackgroundAlpha = 128;
    public final static int colorBackground = Color.argb(colorBackgroundAlpha, 0, 0, 0);
    public final static float dimAmount = 0.5f;
    public final static int defaultDuringTime = 300;

    /**
     * Called only on the first show(), when contentView is still null; the view is then kept and
     * reused by later shows, so state read while building it is not picked up again.
     */
    protected abstract View getContentView();

    public enum Direction {
        Up, Down
    }

    protected Context context;
    protected FrameLayout showView;
    protected View contentView;
    protected int contentHeight;
    protected int oldHeight;// showView 原有的高度
    private Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private Handler handler = new Handler();
    private MyRun myRun;
    private Direction direction;
    private int totalOffset; // 消失或显示时左上角坐标偏移值

    public PullMenuAdapter(Context context, FrameLayout showView) {
        this.context = context;
        this.showView = showView;
        direction = Direction.Up;
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    /**
     * Zero means no bound: show() clamps contentHeight to minHeight and maxHeight only when they
     * are non-zero.
     */
    private int maxHeight, minHeight;

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
    }

    /**
     * Runs on clicks that reach the overlay's own listener; subclasses can override it to replace
     * the animated close.
     */
    protected void outsideOnClick() {
        dismissSlow();
    }

    /**
     * The slide distance defaults to the overlay's current height, so the content travels across
     * the whole overlay; override it to slide a shorter distance.
     */
    protected int getMeasuredHeight() {
        return showView.getHeight();
    }

    /**
     * Clears any earlier layer, then places the content just outside the chosen edge and animates
     * the scroll back to 0 over defaultDuringTime. For Up the content sits at the bottom, and a
     * negative scroll pushes it below; for Down it sits at the top, and a positive scroll pushes
     * it above.
     */
    public void show() {
        dismiss();
        if (myRun != null) {
            myRun.isStop = true;
        }

        InputMethodUtils.hideIme(context);

        showView.removeAllViews();
        if (contentView == null) {
            contentView = getContentView();
        }
        contentHeight = getMeasuredHeight();
        if (minHeight != 0 && contentHeight < minHeight) {
            contentHeight = minHeight;
        }
        if (maxHeight != 0 && contentHeight > maxHeight) {
            contentHeight = maxHeight;
        }

        // Show always travels the full height, while dismissSlow may start part-way.
        totalOffset = contentHeight;
        oldHeight = showView.getHeight();
        showView.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        switch (direction) {
            case Down:
                showView.scrollTo(0, contentHeight);
                break;
            default:
                showView.scrollTo(0, -contentHeight);
                params.gravity = Gravity.BOTTOM;
                break;
        }

        showView.addView(contentView, params);

        showView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                outsideOnClick();
            }
        });

        this.myRun = new MyRun() {

            @Override
            public void run() {
                if (isStop) {
                    return;
                }
                if (showView.getVisibility() != View.VISIBLE) {
                    isStop = true;
                    dismiss();
                    return;
                }
                // The clock starts on the first tick the Handler runs, not when the task is
                // posted.
                if (originalTime == 0) {
                    originalTime = System.currentTimeMillis();
                }
                long currentTime = System.currentTimeMillis() - originalTime;
                // Sets the exact end state, so rounding in the last frame never leaves a gap.
                if (currentTime >= duringTime) {
                    showView.setBackgroundColor(getBackgroudColorByAlpha(colorBackgroundAlpha));
                    showView.scrollTo(0, 0);
                    isStop = true;
                    return;
                }
                // Example: with duringTime 300 and 150 ms elapsed, the accelerate-decelerate curve
                // gives 0.5; for totalOffset 400 the Up case scrolls to -200, and the alpha is
                // (int)(0.5*128+0.5) = 64.
                float percent = getInterpolator(currentTime, duringTime);
                int offset = (int) (totalOffset * percent);
                showView.setBackgroundColor(getBackgroudColorByAlpha((int) (percent * colorBackgroundAlpha + 0.5f)));
                switch (direction) {
                    case Down:
                        showView.scrollTo(0, totalOffset - offset);
                        break;
                    default:
                        showView.scrollTo(0, -totalOffset + offset);
                        break;
                }
                handler.postDelayed(this, 10);
            }

        };
        myRun.duringTime = defaultDuringTime;
        handler.post(myRun);
    }

    /**
     * Slides the content out from wherever it is now, so a close during the opening animation
     * continues from the partial position. For Up, totalOffset is the visible part: the overlay
     * height minus the on-screen gap between the content's top and the overlay's top. For example,
     * overlay 800 and gap 600 leave 200 px visible.
     */
    public void dismissSlow() {

        if (myRun != null) {
            myRun.isStop = true;
        }

        InputMethodUtils.hideIme(context);

        int[] showViewLoca = new int[2];
        showView.getLocationOnScreen(showViewLoca);
        int[] contentViewLoca = new int[2];
        contentView.getLocationOnScreen(contentViewLoca);

        switch (direction) {
            case Down:
                // Down always restarts from the fully shown position.
                totalOffset = contentHeight;
                showView.scrollTo(0, 0);
                break;
            default:
                totalOffset = showView.getHeight() - (contentViewLoca[1] - showViewLoca[1]);
                showView.scrollTo(0, -contentHeight + totalOffset);
                break;
        }
        // Read after the start scroll is set, so that scroll uses the height from show(), while
        // the timing and fade below use the content view's real height.
        contentHeight = contentView.getHeight(); // 动画执行过程中高度会一直变

        this.myRun = new MyRun() {

            @Override
            public void run() {
                if (isStop) {
                    return;
                }
                if (showView.getVisibility() != View.VISIBLE) {
                    isStop = true;
                    dismiss();
                    return;
                }
                if (originalTime == 0) {
                    originalTime = System.currentTimeMillis();
                }
                long currentTime = System.currentTimeMillis() - originalTime;
                if (currentTime >= duringTime) {

                    // Moves the content fully out, then dismiss() strips and hides the layer.
                    showView.setBackgroundColor(getBackgroudColorByAlpha(0));
                    showView.scrollTo(0, -contentHeight);
                    dismiss();
                    isStop = true;
                    return;
                }
                float percent = getInterpolator(currentTime, duringTime);
                int offset = (int) (totalOffset * percent + 0.5f);
                showView.setBackgroundColor(
                        getBackgroudColorByAlpha((int) (colorBackgroundAlpha * totalOffset / contentHeight * (1 - percent) + 0.5f)));
                switch (direction) {
                    case Down:
                        showView.scrollTo(0, offset);
                        break;
                    default:
                        showView.scrollTo(0, -contentHeight + totalOffset - offset);
                        break;
                }
                handler.postDelayed(this, 10);
            }

        };
        // A zero height gives a duration of 0, so the first tick takes the finish branch and
        // dismisses before the fade formula could divide by zero.
        if (contentHeight == 0) {
            myRun.duringTime = 0;
        } else {
            // The duration is proportional to the distance left: 200 of 400 px gives 200*300/400 =
            // 150 ms, using integer division.
            myRun.duringTime = totalOffset * defaultDuringTime / contentHeight;
        }
        handler.post(myRun);
    }

    /**
     * Stops the animation at once and clears the layer without sliding; contentView stays cached
     * for the next show().
     */
    public void dismiss() {
        if (myRun != null) {
            myRun.isStop = true;
        }
        leaveOnScreen(showView);
    }

    /**
     * @param nowTime 已执行的时长
     * @param oldTime 总时长
     * @return 百分比
     */
    public float getInterpolator(long nowTime, long oldTime) {
        return interpolator.getInterpolation((float) nowTime / (float) oldTime);
    }

    /**
     * 拿掉层
     */
    public static void leaveOnScreen(FrameLayout showView) {
        showView.removeAllViews();
        showView.setBackgroundDrawable(null);
        showView.setOnClickListener(null);
        showView.setVisibility(View.INVISIBLE);
    }

    /**
     * Black with the given alpha; the value is cast to int and not clamped.
     */
    public static final int getBackgroudColorByAlpha(long Alpha) {
        return Color.argb((int) Alpha, 0, 0, 0);
    }

    /**
     * Null is ignored; cancel() is called only when canExecute() returns false.
     */
    public void removeTask(MyAsyncTask task) {
        if (task == null) {
            return;
        }
        if (!task.canExecute()) {
            task.cancel();
        }
    }

    /**
     * isStop cancels a posted run on its next tick; originalTime 0 means not yet started;
     * duringTime is in milliseconds.
     */
    abstract static class MyRun implements Runnable {
        boolean isStop;
        long originalTime, duringTime;

    }
}
