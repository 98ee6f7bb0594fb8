/*
 * Drives panning, zooming, flinging and edge hand-off for one ImageView by editing its image
 * matrix, and measures every zoom against a fitted baseline. startEvent switches the view to
 * MATRIX scale type, records the fitted matrix and its values as that baseline, and copies the
 * displayed matrix into the working matrix. isToTheEdge and onMove then move the image, or scroll
 * the owning MyImageContainer once an image edge is reached, and stopEvent snaps the result back
 * inside the view. startFling animates a pan on a worker thread that posts matrix updates to the
 * Looper captured at construction. Big-image region display is hidden when a gesture or fling
 * begins and is requested again when it settles, and recovery resets everything to fit-center.
 */
package com.alvafen.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class MyImageView
{
    /**
     * Built by setMyImageContainer through getContentView.
     */
    protected View contentView;//内容视图
    protected Context context;
    protected int mPosition = Integer.MIN_VALUE;
    private ImageView imageView;
    /**
     * Raw switch from setCanDragView; dragging also needs a non-null imageView (see canDragView).
     */
    private boolean canDragView;
    protected MyImageContainer imageContainer;

    /**
     * Working matrix that gestures edit; it only reaches the screen when passed to setSavedMatrix.
     */
    private Matrix matrix = new Matrix();//记录当前矩阵
    /**
     * Snapshot of the displayed matrix taken in startEvent and onMove, then copied into matrix.
     */
    private Matrix savedMatrix = new Matrix();
    /**
     * Fitted matrix captured on the first switch to MATRIX scale type; zoom-out and any scale
     * below 1 return to it.
     */
    private Matrix primitiveMatrix = new Matrix();//记录初始状态矩阵
    /**
     * Baseline values filled by startEvent: dividing by its MSCALE_X gives zoom relative to the
     * fitted image (1.0 = fitted), and view size minus twice its MTRANS_X/MTRANS_Y gives the
     * fitted image size.
     */
    private float[] oldMatrixValue = new float[9];//记录初始状态数据
    /**
     * Shared scratch buffer that every getter and stopEvent overwrite; startFling reads whatever
     * scale it last held.
     */
    private float[] matrixValue = new float[9];//记录当前状态数据

    private boolean isControlScaleSize = false;//控制缩放大小

    private static final float ZERO = 0f;//零点
    /**
     * Latched by startEvent; stopEvent, isToTheEdge, the zoom methods and isBigScaleMode all check
     * it.
     */
    private boolean canDragInEvent;

    /**
     * Created lazily by addEventView, so it stays null until the first view is added.
     */
    private List<View> mEventViews;
    /**
     * Current fling worker, or null when none is running.
     */
    private MyImageContainer.MyThread mThreadForFling;
    /**
     * A no-argument Handler binds to the constructing thread's Looper, so fling updates run on
     * that thread.
     */
    private Handler mHandler = new Handler();

    public MyImageView(Context context)
    {
        this.context = context;
    }

    public boolean isUseOwnEvent()
    {
        return false;
    }

    public void setCanDragView(boolean canDragView)
    {
        this.canDragView = canDragView;
    }

    /**
     * Each call builds a fresh plain ImageView and makes it the managed view; that view is not a
     * MyImageItem, so the big-image region calls do nothing for it.
     */
    public View getContentView()
    {
        ImageView iv = new ImageView(context);
        setImageView(iv);
        return iv;
    }

    protected boolean canDragInEvent()
    {
        return canDragInEvent;
    }

    public boolean isControlScaleSize()
    {
        return isControlScaleSize;
    }

    /**
     * Must run before any gesture, because isToTheEdge and getHandler dereference imageContainer.
     */
    public void setMyImageContainer(MyImageContainer imageContainer)
    {
        this.imageContainer = imageContainer;
        contentView = getContentView();
    }

    /**
     * 设置管理内容视图
     * @param v
     */
    public void setImageView(ImageView v)
    {
        imageView = v;
        // A MyImageItem gets a back-reference to this object, which lets it take part in big-image
        // region loading.
        if(imageView instanceof MyImageItem)
        {
            ((MyImageItem)imageView).setImageItem(this);
        }
    }

    public ImageView getImageView()
    {
        return imageView;
    }

    private int getImageViewWidth()
    {
        return imageView.getWidth();
    }

    private int getImageViewHeight()
    {
        return imageView.getHeight();
    }

    /**
     * Resets to a fresh state: stops any fling, replaces all three matrices with identity and
     * clears the bitmap. Because the scale type returns to FIT_CENTER, the next startEvent
     * recaptures the baseline.
     */
    public void recovery()
    {
        stopFling();

        matrix = new Matrix();//记录当前矩阵
        savedMatrix = new Matrix();
        primitiveMatrix = new Matrix();//记录初始状态矩阵
        imageView.setImageMatrix(primitiveMatrix);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        getImageView().setImageBitmap(null);

        toHiddenBigImageRegion();
    }

    public void setIfControlScaleSize(boolean controlScaleSize)
    {
    }

    /**
     * 开始事件
     */
    public void startEvent()
    {
        // The drag permission is latched here for the whole gesture, so later calls to
        // setCanDragView only take effect at the next startEvent.
        canDragInEvent = canDragView();

        if (!canDragInEvent) return;

        toHiddenBigImageRegion();

        // The baseline is captured only when leaving a non-MATRIX scale type, so later gestures
        // keep the first fitted values instead of a zoomed matrix.
        if (!imageView.getScaleType().equals(ImageView.ScaleType.MATRIX))
        {
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            primitiveMatrix.set(imageView.getImageMatrix());
            primitiveMatrix.getValues(oldMatrixValue);
        }

        // Both matrices start from what is on screen, so gesture edits apply relative to the
        // current position.
        savedMatrix.set(imageView.getImageMatrix());
        matrix.set(savedMatrix);
    }

    /**
     * Returns the container's handler, not mHandler.
     */
    public Handler getHandler()
    {
        return imageContainer.getHandler();
    }

    /**
     * Turns the image's translation into a scroll position inside the zoomed content, flings a
     * Scroller over that range and applies the position deltas back as negative translations.
     */
    public void startFling(int velocityX, int velocityY)
    {
        toHiddenBigImageRegion();

        //得到当前图片显示参数
        final float[] values = new float[9];
        imageView.getImageMatrix().getValues(values);
        final int imgAgeViewWidth = getImageViewWidth();
        final int imageViewHeight = getImageViewHeight();

        // Relative zoom read from matrixValue as last filled elsewhere. For example, a fitted
        // scale of 0.5 and a current scale of 1.0 give 2, so a 1080-wide view with zero fitted
        // margin has 2160-wide content.
        float scale = matrixValue[Matrix.MSCALE_X] / oldMatrixValue[Matrix.MSCALE_X];
        final int imageWidth = (int) ((imgAgeViewWidth - 2 * oldMatrixValue[Matrix.MTRANS_X]) * scale + ZERO);
        int imageHeight = (int) ((imageViewHeight - 2 * oldMatrixValue[Matrix.MTRANS_Y]) * scale + ZERO);

        // The image's current top-left translation on screen.
        final Point mLastPonit = new Point((int) (values[Matrix.MTRANS_X] + ZERO),
            (int) (values[Matrix.MTRANS_Y] + ZERO));

        final Scroller mScroller = new Scroller(context);
        int startX;
        int maxX;
        // A positive translation leaves a gap at the left, so there is no horizontal range.
        // Otherwise the scroll position is -transX over 0..content-view; for example, transX -300
        // with content 2160 and view 1080 gives startX 300 and maxX 1080.
        if(mLastPonit.x > 0)
        {
            startX = 0;
            maxX = 0;
        }
        else
        {
            startX = -mLastPonit.x;
            maxX = imageWidth - imgAgeViewWidth;
        }
        int startY;
        int maxY;
        if(mLastPonit.y > 0)
        {
            startY = 0;
            maxY = 0;
        }
        else
        {
            startY = -mLastPonit.y;
            maxY = imageHeight - imageViewHeight;
        }
        // From here on mLastPonit holds the last scroll position already applied to the matrix.
        mLastPonit.set(startX, startY);
        // Velocities are negated because the scroll offset grows as the translation shrinks.
        mScroller.fling(startX, startY, -velocityX, -velocityY, 0, maxX, 0, maxY);


        mThreadForFling = new MyImageContainer.MyThread()
        {
            // Keeps at most one update runnable queued: it is cleared when an update is posted and
            // set again when that update finishes on the handler thread, so the worker skips
            // posting in between.
            boolean isFinishRefresh;

            @Override
            public void run()
            {
                isFinishRefresh = true;
                while(!mScroller.isFinished())
                {
                    try
                    {
                        // Polls roughly every 5 ms; an interruption is ignored and the loop
                        // carries on.
                        Thread.sleep(5);
                    } catch(Exception e)
                    {
                    }
                    if(isStop())
                    {
                        break;
                    }
                    //当前位置
                    mScroller.computeScrollOffset();
                    if(isFinishRefresh)
                    {
                        isFinishRefresh = false;
                        mHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if(isStop())
                                {
                                    return;
                                }
                                synchronized(mScroller)
                                {
                                    // Edits the view's own matrix in place by the negative of the
                                    // scroll delta, then hands it back through setSavedMatrix so
                                    // the view picks up the change.
                                    imageView.getImageMatrix().postTranslate(
                                        -(mScroller.getCurrX() - mLastPonit.x),
                                        -(mScroller.getCurrY() - mLastPonit.y));
                                    mLastPonit.set(mScroller.getCurrX(), mScroller.getCurrY());
                                }
                                setSavedMatrix(imageView.getImageMatrix());
                                imageView.postInvalidate();
                                isFinishRefresh = true;
                            }
                        });
                    }
                }
                // Runs once the Scroller finishes or the loop breaks; it applies the remaining
                // delta and asks for the big-image region, unless the fling was stopped.
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(isStop())
                        {
                            return;
                        }
                        //执行结束
                        imageView.getImageMatrix().postTranslate(
                            -(mScroller.getCurrX() - mLastPonit.x),
                            -(mScroller.getCurrY() - mLastPonit.y));
                        setSavedMatrix(imageView.getImageMatrix());
                        imageView.postInvalidate();

                        toLoadingBigImageRegion();
                    }
                });
            }
        };
        mThreadForFling.start();
    }

    /**
     * Marks the worker stopped and drops the reference; the loop and its queued runnables check
     * isStop() and return without touching the matrix.
     */
    public void stopFling()
    {
        if(mThreadForFling != null)
        {
            mThreadForFling.setStop(true);
            mThreadForFling = null;
        }
    }

    /**
     * 结束事件
     */
    public void stopEvent()
    {
        // Settles the working matrix after a gesture: below fitted scale it snaps back to the
        // baseline, otherwise it pulls the edges inside the view or centres any axis that is
        // smaller than the view.
        if (!canDragInEvent) return;

        matrix.getValues(matrixValue);

        // Fitted content size, found as view size minus twice the baseline margins.
        int imgAgeViewWidth = (int) (getImageViewWidth() - 2 * oldMatrixValue[Matrix.MTRANS_X]);
        int imageViewHeight = (int) (getImageViewHeight() - 2 * oldMatrixValue[Matrix.MTRANS_Y]);

        float scale = matrixValue[Matrix.MSCALE_X] / oldMatrixValue[Matrix.MSCALE_X];

        float imageWidth = imgAgeViewWidth * scale;
        float imageHeight = imageViewHeight * scale;

        // How far the content overflows the view, or how much empty space it leaves.
        final float borderWidth = Math.abs(imageWidth - getImageViewWidth());
        final float borderHeight = Math.abs(imageHeight - getImageViewHeight());

        // The lowest translation allowed when the content is wider than the view.
        float minXTrans = -borderWidth;

        float moveXTo = matrixValue[Matrix.MTRANS_X];
        float moveYTo = matrixValue[Matrix.MTRANS_Y];

        if(scale < 1.0f)
        {//缩小到比原始图还小
            matrix.set(primitiveMatrix);
        }
        else
        {
            moveXTo = 0;
            float moveYToCenter = borderHeight / 2 - moveYTo;
            moveYTo = 0;
            // The delta that centres narrower content, since the centred translation is
            // borderWidth/2.
            float moveToCenter = borderWidth / 2 - matrixValue[Matrix.MTRANS_X];
            if(imageWidth > getImageViewWidth())
            {
                // Clamps the translation to [-overflow, 0]. For example, with content 2160 and
                // view 1080, transX -1200 gives a move of -1080 - (-1200) = 120, which ends at
                // -1080.
                if (matrixValue[Matrix.MTRANS_X] > 0)
                {//向右移动到0
                    moveXTo = ZERO - matrixValue[Matrix.MTRANS_X];
                }
                else if (matrixValue[Matrix.MTRANS_X] < minXTrans)
                {
                    moveXTo = minXTrans- matrixValue[Matrix.MTRANS_X];
                }
            }
            else
            {
                // Narrower content is centred. For example, content 900 in a 1080 view gives
                // border 180 and a target of 90, so transX 30 moves by 60.
                moveXTo = moveToCenter;
            }
            if (imageHeight > getImageViewHeight())
            {
                // Same clamp vertically, with -(imageHeight - viewHeight) as the lowest
                // translation.
                if (matrixValue[Matrix.MTRANS_Y] > 0)
                {
                    moveYTo = ZERO - matrixValue[Matrix.MTRANS_Y];
                }
                else if (matrixValue[Matrix.MTRANS_Y] < -(imageHeight - getImageViewHeight()))
                {
                    moveYTo = -(imageHeight - getImageViewHeight()) - matrixValue[Matrix.MTRANS_Y];
                }
            }
            else
            {
                moveYTo = moveYToCenter;
            }
            // Both axis corrections go into one translation so the view redraws only once.
            matrix.postTranslate(moveXTo, moveYTo);
        }
        setSavedMatrix(matrix);

        // The region is requested only after the matrix has settled.
        toLoadingBigImageRegion();
    }

    /**
     * Returns the working matrix, not the savedMatrix field.
     */
    public Matrix getSavedMatrix()
    {
        return matrix;
    }

    public void setSavedMatrix(Matrix savedMatrix)
    {
        // The only path by which matrix changes reach the screen.
        imageView.setImageMatrix(savedMatrix);
    }

    /**
     * 是否可拖动
     * @return
     */
    public boolean canDragView()
    {
        if(imageView == null || !canDragView)
        {
            return false;
        }
        return true;
    }

    /**
     * Relative to the fitted baseline, unlike getCurScale(), which returns the raw MSCALE_X of the
     * displayed matrix; both overwrite matrixValue.
     */
    public float getCurScale(Matrix matrix)
    {
        matrix.getValues(matrixValue);
        return matrixValue[Matrix.MSCALE_X] / oldMatrixValue[Matrix.MSCALE_X];
    }

    public float getCurScale()
    {
        imageView.getImageMatrix().getValues(matrixValue);
        return matrixValue[Matrix.MSCALE_X];
    }

    public float getCurX()
    {
        imageView.getImageMatrix().getValues(matrixValue);
        return matrixValue[Matrix.MTRANS_X];
    }

    public float getCurY()
    {
        imageView.getImageMatrix().getValues(matrixValue);
        return matrixValue[Matrix.MTRANS_Y];
    }

    public float getOldScale()
    {
        return oldMatrixValue[Matrix.MSCALE_X];
    }

    /**
     * 是否已经到达边界
     * @param dis
     * @return
     */
    public boolean isToTheEdge(int dis, int dis2)
    {
        if (!canDragInEvent) return true;

        matrix.getValues(matrixValue);
        float scale = matrixValue[Matrix.MSCALE_X] / oldMatrixValue[Matrix.MSCALE_X];
        // Current content width: fitted width times relative zoom.
        float width = (getImageViewWidth() - 2 * oldMatrixValue[Matrix.MTRANS_X])
                * scale;
        float leftBorder = matrixValue[Matrix.MTRANS_X];
        // bottomBorder is the lowest allowed left translation: minus the overflow for wide
        // content, otherwise 0.
        float bottomBorder;
        if (width > getImageViewWidth())
        {
            bottomBorder = -(width - getImageViewWidth());
        }
        else
        {
            bottomBorder = 0;
        }
        if (width > getImageViewWidth())
        {
            if (dis > 0)
            {
                // The left edge is pinned at 0, so a rightward step cannot pan the image and goes
                // to the container instead. This exact float compare depends on earlier clamps
                // landing on exactly 0 or bottomBorder.
                if (leftBorder == 0)
                {//滑到右边边界
                    matrix.postTranslate(0, dis2);
                    setSavedMatrix(matrix);

                    imageContainer.scrollTo(imageContainer.getScrollX() - dis, 0);
                }
                else if (leftBorder == bottomBorder)
                {
                    if (imageContainer.isToTheBorder())
                    {//之前已经到达最大值
                        matrix.postTranslate(dis, dis2);
                        setSavedMatrix(matrix);
                    }
                    else
                    {//向最大值移动
                        int localDis = 0;
                        if (imageContainer.getScrollX() < imageContainer.getCurBorder())
                        {
                            if (imageContainer.getScrollX() - dis >= imageContainer.getCurBorder())
                            {//直接滑动到最大边界
                                localDis = imageContainer.getCurBorder() - imageContainer.getScrollX();
                                imageContainer.scrollTo(imageContainer.getCurBorder(), 0);
                            }
                            else
                            {
                                imageContainer.scrollTo(imageContainer.getScrollX() - dis, 0);
                            }
                        }
                        else if (imageContainer.getScrollX() > imageContainer.getCurBorder())
                        {
                            if (imageContainer.getScrollX() - dis <= imageContainer.getCurBorder())
                            {//直接滑动到最大边界
                                // For example, scrollX 1200, border 1080 and dis 200 give 1000 <=
                                // 1080, so the container stops at 1080 and localDis = 200 + 1080 -
                                // 1200 = 80 pans the image.
                                localDis = dis + imageContainer.getCurBorder() - imageContainer.getScrollX();
                                imageContainer.scrollTo(imageContainer.getCurBorder(), 0);
                            }
                            else
                            {
                                imageContainer.scrollTo(imageContainer.getScrollX() - dis, 0);
                            }
                        }
                        else
                        {
                            imageContainer.scrollTo(imageContainer.getScrollX() - dis, 0);
                        }
                        matrix.postTranslate(localDis, dis2);
                        setSavedMatrix(matrix);
                    }
                }
                else
                {
                    // The image is between its edges, so it moves by dis clamped to [bottomBorder,
                    // 0]. For example, leftBorder -50 and dis 80 give afterMove 30 > 0, so it
                    // moves by 50 and lands at 0.
                    float afterMove = leftBorder + dis;
                    if (afterMove > 0)
                    {//直接滑动到右边边界
                        matrix.postTranslate(0 - leftBorder, dis2);
                    }
                    else if (afterMove < bottomBorder)
                    {//直接滑动到左边边界
                        matrix.postTranslate(bottomBorder - leftBorder, dis2);
                    }
                    else
                    {//移动dis
                        matrix.postTranslate(dis, dis2);
                    }
                    setSavedMatrix(matrix);
                }
            }
            else if (dis < 0)
            {
                // Mirror case moving left: at the right end the horizontal step scrolls the
                // container.
                if (leftBorder == bottomBorder)
                {//滑到左边边界
                    matrix.postTranslate(0, dis2);
                    setSavedMatrix(matrix);

                    imageContainer.scrollTo(imageContainer.getScrollX() - dis, 0);
                }
                else if (leftBorder == 0)
                {
                    if (imageContainer.isToTheBorder())
                    {//之前已经到达最大值
                        matrix.postTranslate(dis, dis2);
                        setSavedMatrix(matrix);
                    }
                    else
                    {//向最大值移动
                        int localDis = 0;
                        if (imageContainer.getScrollX() < imageContainer.getCurBorder())
                        {
                            if (imageContainer.getScrollX() - dis >= imageContainer.getCurBorder())
                            {//直接滑动到最大边界
                                // For example, scrollX 1000, border 1080 and dis -200 give 1200 >=
                                // 1080, so the container stops at 1080 and localDis = -200 + 80 =
                                // -120.
                                localDis = dis + imageContainer.getCurBorder() - imageContainer.getScrollX();
                                imageContainer.scrollTo(imageContainer.getCurBorder(), 0);
                            }
                            else
                            {
                                imageContainer.scrollTo(imageContainer.getScrollX() - dis, 0);
                            }
                        }
                        else if (imageContainer.getScrollX() > imageContainer.getCurBorder())
                        {
                            if (imageContainer.getScrollX() - dis <= imageContainer.getCurBorder())
                            {//直接滑动到最大边界
                                localDis = imageContainer.getCurBorder() - imageContainer.getScrollX();
                                imageContainer.scrollTo(imageContainer.getCurBorder(), 0);
                            }
                            else
                            {
                                imageContainer.scrollTo(imageContainer.getScrollX() - dis, 0);
                            }
                        }
                        else
                        {
                            imageContainer.scrollTo(imageContainer.getScrollX() - dis, 0);
                        }

                        matrix.postTranslate(localDis, dis2);
                        setSavedMatrix(matrix);
                    }
                }
                else
                {
                    float afterMove = leftBorder + dis;
                    if (afterMove > 0)
                    {//直接滑动到右边边界
                        matrix.postTranslate(0 - leftBorder, dis2);
                    }
                    else if (afterMove < bottomBorder)
                    {//直接滑动到左边边界
                        matrix.postTranslate(bottomBorder - leftBorder, dis2);
                    }
                    else
                    {//移动dis
                        matrix.postTranslate(dis, dis2);
                    }
                    setSavedMatrix(matrix);
                }
            }
            else
            {
                // No horizontal step, so only the vertical part is applied.
                matrix.postTranslate(0, dis2);
                setSavedMatrix(matrix);
            }
        }
        else
        {
            // Content no wider than the view cannot pan horizontally, so the whole horizontal step
            // scrolls the container.
            matrix.postTranslate(0, dis2);
            setSavedMatrix(matrix);
            imageContainer.scrollTo(imageContainer.getScrollX() - dis, 0);
        }
        return true;
    }

    public boolean onMove()
    {
        // Resyncs both matrices with what is displayed, such as after a fling has moved the view's
        // matrix directly.
        savedMatrix.set(imageView.getImageMatrix());
        matrix.set(savedMatrix);
        return true;
    }

    public boolean isBigScaleMode()
    {
        if(!canDragInEvent) return false;

        // Compares raw scales: any scale above the fitted one counts as zoomed in.
        imageView.getImageMatrix().getValues(matrixValue);
        if (matrixValue[Matrix.MSCALE_X] > oldMatrixValue[Matrix.MSCALE_X])
            return true;
        return false;
    }

    /**
     * 双点放大
     */
    public void toZoomIn()
    {
        if (!canDragInEvent) return;

        // Zoom always starts from the fitted matrix, so repeated calls do not compound.
        matrix.set(primitiveMatrix);

        //限定放大倍数为两倍
        float scale = 2.0f;
        // With region display on and a MyImageItem whose getInSampleSize is positive, the item's
        // own scale is used. The container maximum caps the default 2 only when this first
        // condition is false.
        if (isOpenBigImageRegion && imageView instanceof MyImageItem)
        {
            if(((MyImageItem)imageView).getInSampleSize() > 0)
            {
                scale = ((MyImageItem)imageView).getOriginalSizeScale();
            }
        }
        else if (scale > imageContainer.getMaxScaleSize())
        {
            scale = imageContainer.getMaxScaleSize();
        }
        // Scales about the view centre, using integer halves of the size.
        matrix.postScale(scale, scale, getImageViewWidth() / 2,
                getImageViewHeight() / 2);
        setSavedMatrix(matrix);
    }

    /**
     * 缩小到初始化
     */
    public void toZoomOut()
    {
        if (!canDragInEvent) return;

        // Shows the fitted matrix but leaves the working matrix unchanged until the next
        // startEvent or onMove.
        setSavedMatrix(primitiveMatrix);
    }

    /**
     * When false, the region show/hide calls and the zoom-in scale override are all skipped.
     */
    private boolean isOpenBigImageRegion = true;//是否开启大图局部显示
    public void setIsOpenBigImageRegion(boolean isOpenBigImageRegion)
    {
        this.isOpenBigImageRegion = isOpenBigImageRegion;
    }
    public void toLoadingBigImageRegion()
    {
        if (isOpenBigImageRegion)
        {
            if (imageView instanceof MyImageItem)
            {
                ((MyImageItem)imageView).toLoadingBigImageRegion();
            }
        }
    }
    public void toHiddenBigImageRegion()
    {
        if (isOpenBigImageRegion)
        {
            if (imageView instanceof MyImageItem)
            {
                ((MyImageItem)imageView).toHiddenBigImageRegion();
            }
        }
    }

    public void addEventView(View v)
    {
        // The list is allocated on first add, so getEventViews returns null before that.
        if(mEventViews == null)
        {
            mEventViews = new ArrayList<>();
        }
        mEventViews.add(v);
    }

    public void clearEventViews()
    {
        if(mEventViews != null)
        {
            mEventViews.clear();
        }
    }

    public List<View> getEventViews()
    {
        return mEventViews;
    }
}
