/*
 * A horizontally paging image carousel that keeps only three reusable MyImageView pages (left,
 * center, right) side by side in scroll space, with page n resting at scrollX = n * width. An
 * ImageAdapter maps the unbounded page index onto its data list by modulo and fills each page.
 * toNext and toPrev rotate the three page references and their layout params, and refill only the
 * page that moved to the far side. Once pages exist, every touch is intercepted; onTouchEvent
 * chooses between paging the container, panning, pinch-scaling or rotating the center image, and
 * forwarding events to touched child views. A background thread can post toNext to the main
 * Handler at a fixed interval; a touch stops it and a release restarts it.
 */
package com.alvafen.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class MyImageContainer extends ViewGroup {

	/** 默认自动切换的时间 ―-毫秒 */
	public final static int defaultTimeForAutoSkip = 5000;
	
	// 左中右三个MyImageView
	private MyImageView leftImageView;
	private MyImageView centerImageView;
	private MyImageView rightImageView;

	private ImageAdapter<?> adapter;// ImageView适配器

	private GestureDetector detector;
	private Scroller mScroller;

	private boolean isDragging;// 控制是否正在拖动
	private boolean isEventCompletedForEventView;// 是否结束响应其它mEventViews的touch事件
	private boolean canLoop = true;// 控制是否循环
	private boolean canRotationView = false;// 控制图片是否能够旋转,双指操作

	/**
	 * mTouchSlop is the paging touch slop, reused as the drag threshold and as the minimum
	 * two-finger spacing for a pinch. reservePos holds a page asked for by to() before the width
	 * is known, and onLayout applies it; 0 means nothing is pending.
	 */
	private int mTouchSlop, reservePos;
	/**
	 * curPos is the unbounded page index, which can go negative or past the data size when
	 * looping. curScrollX is curPos * curWidth, the resting offset that drags snap back to.
	 * curWidth is the width used by the last resetSites, and it stays 0 until a real layout.
	 */
	private int curPos, curWidth, curScrollX;
	/**
	 * Filled by the GestureDetector's onFling in pixels per second. The detector is fed before the
	 * switch in onTouchEvent, so a fling ending on ACTION_UP is already stored when the UP branch
	 * reads it.
	 */
	private int[] mFlingVelocity = new int[2];


	// 布局用
	private LayoutParams leftLayoutParams = new LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	/**
	 * These params move with their pages: toNext and toPrev rotate them along with the views, and
	 * each leftMargin is that page's x position in scroll space.
	 */
	private LayoutParams centerLayoutParams = new LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	private LayoutParams rightLayoutParams = new LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

	/**
	 * oldPoint is where ACTION_DOWN landed and is used for slop tests; lastPoint is the previous
	 * event's position and gives per-event drag deltas.
	 */
	private PointF oldPoint = new PointF();
	private PointF lastPoint = new PointF();
	/**
	 * Parallel lists holding the center page's child views that were under the finger at
	 * ACTION_DOWN and their hit rects taken then; the rect origins shift forwarded events into
	 * each child's coordinates.
	 */
	private List<View> mEventViews = new ArrayList<View>();
	private List<Rect> mEventRect = new ArrayList<Rect>();
	private MyImageView eventImageView;
	/**
	 * Set on a secondary finger lift so that the next event resets lastPoint instead of treating
	 * the jump to the remaining finger as a drag.
	 */
	private boolean isActionPointerUp;

	/**
	 * Set once a second finger goes down during a gesture; it blocks the inner fling on release.
	 */
	private boolean isActionPointerHanppened;
	private static final float minDragDistance = 10f;

	/**
	 * Limits used only when the center image reports isControlScaleSize; the underscored constants
	 * are the fallbacks for setControlScaleSize.
	 */
	private float maxScaleSize = 5f;
	private float minScaleSize = 0.5f;
	private static final float _maxScaleSize = 5f;
	private static final float _minScaleSize = 0.5f;

	// 中点
	private PointF mid = new PointF();
	/**
	 * oldDist and oldScale are the finger spacing and the image scale captured at
	 * ACTION_POINTER_DOWN; each pinch move is measured against them rather than against the
	 * previous move.
	 */
	private float oldRotation = 0, oldDist = 1f;
	private float oldScale = 1f;

	// 自动跳转,以下属性和多线程有关
	private Handler mHandler = new Handler();// 让多线程中所定义的工作放到主线程中去做
	private MyThread myThreadForAutoSkip;
	private int mTimeForAutoSkip = defaultTimeForAutoSkip;// 自动跳转切换的间隔时间
	private boolean isStartAutoSkip;
	/**
	 * canStart turns true once the pages exist and an adapter is set, and it gates navigation and
	 * touch handling. canRestart is set by start() so that a touch release resumes auto-skip.
	 */
	private boolean canStart, canRestart;
	/**
	 * Remembers across a detach whether auto-skip was running, so that attaching again resumes it.
	 */
	private boolean isAutoSkipPaused;

	// 可通过setStop停止的线程
	public static class MyThread extends Thread {
		/**
		 * Polled by the auto-skip loop after each sleep; stop() sets it from the main thread.
		 */
		private boolean isStop;

		public boolean isStop() {
			return isStop;
		}

		public void setStop(boolean isStop) {
			this.isStop = isStop;
		}
	}

	/**
	 * Subclasses supply newImageView and refreshImageView. The container passes unbounded page
	 * indexes, which getCurDataPos wraps into the list. The adapter keeps the list it was given
	 * (or a new empty one for null), so addData, addDataList and clear change what later refreshes
	 * show.
	 */
	public static abstract class ImageAdapter<T> {

		private MyImageContainer container;
		private List<T> dataList;// 数据源

		public ImageAdapter(MyImageContainer container, List<T> list) {
			this.container = container;
			this.dataList = list;
			if (this.dataList == null) {
				this.dataList = new ArrayList<T>();
			}
		}

		/**
		 * Resolves the data index of the current page and reports the tapped child, or the center
		 * page's inner image view when the tap hit no registered child.
		 */
		private void _onClick(MotionEvent e, View childView) {

			int dataCurPos = getCurDataPos(container.curPos);
			onClick(e, container.centerImageView, (childView == null ? container.centerImageView
					.getImageView() : childView), dataCurPos);

		}

		private void _onLongClick(MotionEvent e, View childView) {

			int dataCurPos = getCurDataPos(container.curPos);
			onLongClick(e, container.centerImageView, (childView == null ? container.centerImageView
					.getImageView() : childView), dataCurPos);

		}

		/**
		 * By default drops the child view and forwards to the shorter overload, so a subclass may
		 * override either one.
		 */
		public void onClick(MotionEvent e, MyImageView centerImageView,
				View childView, int dataCurPos) {
			onClick(e, centerImageView, dataCurPos);
		}

		public void onClick(MotionEvent e, MyImageView centerImageView,
				int dataCurPos) {

		}

		public void onLongClick(MotionEvent e, MyImageView centerImageView,
				View childView, int dataCurPos) {
			onLongClick(e, centerImageView, dataCurPos);
		}

		public void onLongClick(MotionEvent e, MyImageView centerImageView,
				int dataCurPos) {

		}

		/**
		 * Called three times, once for each page, the first time refreshMySelf runs with an
		 * adapter.
		 */
		public abstract MyImageView newImageView(Context context);

		private boolean isTouchInView(View view, int x, int y) {
			return _isTouchInView(view, x, y) ;
		}

		protected boolean isTouchInView(View view, MotionEvent e) {
			return _isTouchInView(view, e) ;
		}

		// 此时的position是绝对坐标位置
		private void _refreshImageView(MyImageView imageView, int position) {

			// With an empty list the page is left untouched. Without looping, out-of-range indexes
			// are skipped and that page keeps its recovered state; with canLoop false, 3 items and
			// curPos 2, the right page (index 3) is not filled.
			if (getCount() == 0)
				return;
			if (!container.canLoop)
				if (position >= getCount() || position < 0)
					return;

			int dataCurPos = getCurDataPos(position);
			// Stores the wrapped data index on the page itself.
			imageView.mPosition = dataCurPos;// 保存下当前的索引ID
			refreshImageView(imageView, dataCurPos);

		}

		public abstract void refreshImageView(MyImageView imageView,
				int dataCurPos);

		// 选中页面position的位置,此方法是在To() ,和 toPrev() 和toNext()中调用,不可以考虑成用户手动滚动
		public void toSelected(int dataCurPos) {

		}

		// 通过current绝对索引,找到实质ListData中对应的索引
		public int getCurDataPos(int current) {
			// Empty lists map to 0. Otherwise out-of-range indexes wrap: with 5 items, -1 maps to
			// 4 and 7 maps to 2.
			if (dataList.size() == 0)
				return 0;
			if (current < 0 || current >= dataList.size())
				return mod(current, dataList.size());
			return current;
		}

		public T getData(int index) {
			if (dataList.size() == 0)
				return null;
			if (index < 0 || index >= dataList.size())
				return dataList.get(mod(index, dataList.size()));
			return dataList.get(index);
		}

		public int getCount() {
			return dataList.size();
		}

		public List<T> getDataList() {
			return dataList;
		}

		public void addData(T t) {
			this.dataList.add(t);
		}

		public void addDataList(List<T> dataList) {
			this.dataList.addAll(dataList);
		}

		public void clear() {
			this.dataList.clear();
		}

		/**
		 * Returns a value in [0, j) for positive j. Java's % keeps the dividend's sign, so -7 % 5
		 * is -2, which is corrected to 3. Callers check for an empty list first, because j of 0
		 * would throw.
		 */
		public static int mod(int i, int j) {
			if (i > 0)
				return i % j;
			else {
				int k = i % j;
				return k < 0 ? k + j : k;
			}
		}

	}

	public static class LayoutParams extends MarginLayoutParams {

		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}

	public MyImageContainer(Context context) {
		super(context);
		// The context is stored before inits() because inits reads it for the touch slop and the
		// Scroller.
		this.context = context;
		inits();
	}

	public MyImageContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inits();
	}

	public MyImageContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		inits();
	}

	public ImageAdapter<?> getImageAdapter() {
		return adapter;
	}

	public void setImageAdapter(ImageAdapter<?> adapter) {

		this.stop();// 这里设置,初始化先剔除自动跳转标志,主要针对,会重新设置adapter这个行为

		this.adapter = adapter;
		// A null adapter hides every child and blocks navigation. A non-null adapter turns
		// navigation on only if the pages were already built; otherwise canStart waits for
		// refreshMySelf to create them.
		if (this.adapter == null) {
			// 初始化,未准备好
			canStart = false;
			if (getChildCount() > 0) {
				int size = getChildCount();
				for (int i = 0; i < size; i++)
					getChildAt(i).setVisibility(View.GONE);
			}
		}
		else {
			if (centerImageView != null)
				canStart = true;
			if (getChildCount() > 0) {
				int size = getChildCount();
				for (int i = 0; i < size; i++)
					getChildAt(i).setVisibility(View.VISIBLE);
			}
		}

	}

	private void inits() {

		mTouchSlop = ViewConfiguration.get(context)
				.getScaledPagingTouchSlop();

		mScroller = new Scroller(context);

		// Fed every event from onTouchEvent. Its listener only records fling velocity and reports
		// long presses; single taps and double taps come from the double-tap listener set below.
		detector = new GestureDetector(
				new GestureDetector.OnGestureListener() {

					public boolean onSingleTapUp(MotionEvent e) { // 轻击一下屏幕的时候执行。手机屏幕被轻轻地点了一下（没有移动），然后迅速地弹开
						return false;
					}

					public void onShowPress(MotionEvent e) {

					}

					public void onLongPress(MotionEvent e) {
						if (adapter != null) {
							if (adapter.getCount() > 0) {
								// If the press lands on a child registered at ACTION_DOWN, that
								// child is reported, unless the center page handles its own
								// events, in which case nothing is reported. Otherwise a null
								// child makes the adapter report the center's image view.
								if (mEventViews.size() > 0) {
									int size = mEventViews.size();
									for (int i = 0; i < size; i++) {
										if (_isTouchInView(mEventViews.get(i), e)) {
											if (!centerImageView.isUseOwnEvent())
												adapter._onLongClick(e,
														mEventViews.get(i));
											return;
										}
									}
								}
								adapter._onLongClick(e, null);
							}
						}

					}

					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {

						return false;
					}

					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						mFlingVelocity[0] = (int) velocityX;
						mFlingVelocity[1] = (int) velocityY;
						return false;
					}

					public boolean onDown(MotionEvent e) {

						return false;
					}

				});

		detector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

			// Runs only after the double-tap timeout has passed without a second tap. It uses the
			// same child matching as onLongPress.
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (adapter != null) {
					if (adapter.getCount() > 0) {
						if (mEventViews.size() > 0) {
							int size = mEventViews.size();
							for (int i = 0; i < size; i++) {
								if (_isTouchInView(mEventViews.get(i), e)) {
									if (!centerImageView.isUseOwnEvent())
										adapter._onClick(e, mEventViews.get(i));
									return true;
								}
							}
						}
						adapter._onClick(e, null);
					}
				}

				return true;
			}

			public boolean onDoubleTap(MotionEvent e) {

				if (adapter != null) {
					if (adapter.getCount() == 0)
						return false;

					// A double tap toggles the center page between zoomed in and zoomed out.
					if (centerImageView.isBigScaleMode())
						centerImageView.toZoomOut();
					else
						centerImageView.toZoomIn();
					return true;
				}

				return false;
			}

			public boolean onDoubleTapEvent(MotionEvent e) {

				return false;
			}

		});
	}

	public void smoothScrollTo(int fx, int fy) {
		// Turns an absolute target into a delta from the current scroll position.
		smoothScrollBy(fx - getScrollX(), fy - getScrollY());
	}

	public void smoothScrollBy(int dx, int dy) {
		// startScroll only records the animation; invalidate leads to computeScroll, which steps
		// it.
		mScroller.startScroll(getScrollX(), getScrollY(), dx, dy);
		invalidate();
	}

	@Override
	public void computeScroll() {

		// Each frame moves the scroll to the Scroller's current value and asks for another frame
		// until it finishes. The values pass through the overridden scrollTo, so the non-loop
		// clamp applies to animations too.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	public void setLoop(boolean canLoop) {
		this.canLoop = canLoop;
	}

	@Override
	public void scrollTo(int x, int y) {
		// Without looping, x is clamped to [0, (count - 1) * width]; with width 1080 and 4 items
		// the maximum is 3240. When looping, any x is accepted, including negative offsets for
		// pages before the first.
		if (!canLoop) {// 不循环
			// 控制边界问题
			if (adapter != null) {
				if (adapter.getCount() > 0) {
					if (x < 0)
						x = 0;
					else {
						int w = adapter.getCount() - 1;
						w = w * getWidth();
						if (x > w)
							x = w;
					}
				}
			}
		}
		super.scrollTo(x, y);
	}

	/**
	 * 测量
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int size = this.getChildCount();// 控件个数
		for (int i = 0; i < size; i++) {
			// Each child is measured with the container's own specs, so every page fills the
			// container.
			measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * 布局
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		int size = this.getChildCount();
		for (int i = 0; i < size; i++) {
			View childView = getChildAt(i);
			if (childView.getVisibility() == View.GONE)
				continue;
			// Each visible page is placed at its leftMargin in scroll space and is curWidth wide.
			// The cast relies on resetSites having added the pages with this class's LayoutParams.
			LayoutParams lp = (LayoutParams) childView.getLayoutParams();
			childView.layout(lp.leftMargin, lp.topMargin, lp.leftMargin
					+ curWidth, this.getHeight() - lp.bottomMargin
					- lp.topMargin);
		}

		// A size change recomputes every page position and the scroll offset for the new width.
		if (changed)
			resetSites(getWidth(), curPos);
		// Applies a page requested by to() before the width was known, now that layout has
		// happened.
		if (reservePos != 0) {
			int pos = reservePos;
			reservePos = 0;
			refreshMySelf(pos, true);
		}
	}

	public MyImageView getCenterImageView() {
		return centerImageView;
	}

	public MyImageView getLeftImageView() {
		return leftImageView;
	}

	public MyImageView getRightImageView() {
		return rightImageView;
	}

	public int getSelectPos() {
		return curPos;
	}

	/**
	 * Builds the pages without data if there are none yet and repositions them if the width has
	 * changed, then posts to(curPos) so that the data loads after the current layout pass.
	 */
	public void setSelectPos(int pos) {
		curPos = pos;

		if (getChildCount() == 0)
			refreshMySelf(pos);

		if (curWidth != getWidth())// 此时还未测量完成.
			resetSites(getWidth(), pos);

		/**
		 * 因为界面终究要回到主线程中去刷新,所以放到消息队列中来
		 */
		post(new Runnable() {

			public void run() {
				to(curPos);
			}
		});

	}

	private Context context;

	/**
	 * Rebuilds or repositions the pages at pos without asking the adapter for data.
	 */
	private void refreshMySelf(int pos) {
		refreshMySelf(pos, false);
	}

	// 重新回到pos位置,取得pos的上一个下一个以及pos自身的内容
	private void refreshMySelf(int pos, boolean refresh) {

		if (adapter == null)
			return;

		curPos = pos;

		// The first call creates the three pages and turns navigation on. removeAllViews clears
		// any children before resetSites adds the pages; later calls only reset the existing
		// pages.
		if (centerImageView == null) {

			this.removeAllViews();
			canStart = true;

			// 开始实例化
			leftImageView = adapter.newImageView(context);
			centerImageView = adapter.newImageView(context);
			rightImageView = adapter.newImageView(context);
			leftImageView.setMyImageContainer(this);
			centerImageView.setMyImageContainer(this);
			rightImageView.setMyImageContainer(this);
		} else {
			leftImageView.recovery();
			centerImageView.recovery();
			rightImageView.recovery();
		}

		// Loads the data for pos - 1, pos and pos + 1 into the left, center and right pages.
		if (refresh) {
			// 同步到这三个
			adapter._refreshImageView(leftImageView, curPos - 1);
			adapter._refreshImageView(centerImageView, curPos);
			adapter._refreshImageView(rightImageView, curPos + 1);
		}

		resetSites(getWidth(), curPos);

		if (refresh)
			adapter.toSelected(curPos);
	}

	/**
	 * Example: with width 1080 and pos 2, the scroll goes to 2160 and the left, center and right
	 * margins become 1080, 2160 and 3240. A width of 0 means no layout yet, so nothing changes.
	 */
	private void resetSites(int width, int pos) {

		if (adapter == null || centerImageView == null)
			return;

		if (width == 0)
			return;

		// The width is read from getWidth(); every caller passes getWidth() as width as well.
		curWidth = getWidth();
		curScrollX = curWidth * pos;// pos表示图片的位置

		scrollTo(curScrollX, 0);

		leftLayoutParams.leftMargin = curScrollX - curWidth;
		centerLayoutParams.leftMargin = curScrollX + 0;
		rightLayoutParams.leftMargin = curScrollX + curWidth;

		// A content view without LayoutParams has not been added yet, so it is added here;
		// otherwise only its position is updated.
		if (leftImageView.getContentView().getLayoutParams() == null)
			addView(leftImageView.getContentView(), leftLayoutParams);
		else
			leftImageView.getContentView().setLayoutParams(leftLayoutParams);

		if (centerImageView.getContentView().getLayoutParams() == null)
			addView(centerImageView.getContentView(), centerLayoutParams);
		else
			centerImageView.getContentView().setLayoutParams(
					centerLayoutParams);

		if (rightImageView.getContentView().getLayoutParams() == null)
			addView(rightImageView.getContentView(), rightLayoutParams);
		else
			rightImageView.getContentView().setLayoutParams(rightLayoutParams);
	}

	/**
	 * Rotates the pages forward: the old left page becomes the new right page and is the only one
	 * refilled. With curPos 3 and width 1000, the scroll targets 4000 and the new right margin is
	 * 4000 + 1000 = 5000.
	 */
	public void toNext() {

		if (!canStart)
			return;

		curPos++;

		curScrollX = curWidth * curPos;
		smoothScrollTo(curScrollX, 0);

		// 数据在左中右之间向前平移，仅仅修改了左中右坐标的对应数据
		MyImageView viewTemp = leftImageView;
		leftImageView = centerImageView;
		centerImageView = rightImageView;
		rightImageView = viewTemp;

		LayoutParams layoutParamsTemp = leftLayoutParams;
		leftLayoutParams = centerLayoutParams;
		centerLayoutParams = rightLayoutParams;
		rightLayoutParams = layoutParamsTemp;

		// --------------重新刷新View的位置
		rightLayoutParams.leftMargin = centerLayoutParams.leftMargin
				+ curWidth;
		// --------------重设数据
		rightImageView.recovery();

		rightImageView.getContentView()
				.setLayoutParams(rightLayoutParams);

		adapter._refreshImageView(rightImageView, curPos + 1);

		adapter.toSelected(curPos);
	}

	/**
	 * Mirrors toNext: the old right page becomes the new left page, is placed one width before the
	 * center, and is filled with curPos - 1.
	 */
	public void toPrev() {

		if (!canStart)
			return;

		curPos--;

		curScrollX = curWidth * curPos;
		smoothScrollTo(curScrollX, 0);

		// 数据在左中右之间向后平移，仅仅修改了左中右坐标的对应数据
		MyImageView viewTemp = rightImageView;
		rightImageView = centerImageView;
		centerImageView = leftImageView;
		leftImageView = viewTemp;

		LayoutParams layoutParamsTemp = rightLayoutParams;
		rightLayoutParams = centerLayoutParams;
		centerLayoutParams = leftLayoutParams;
		leftLayoutParams = layoutParamsTemp;

		// --------------重新刷新View的位置
		leftLayoutParams.leftMargin = centerLayoutParams.leftMargin
				- curWidth;
		// --------------重设数据
		leftImageView.recovery();

		leftImageView.getContentView()
				.setLayoutParams(leftLayoutParams);

		adapter._refreshImageView(leftImageView, curPos - 1);

		adapter.toSelected(curPos);
	}

	public void to(int pos) {

		if (!canStart)
			return;

		// Before the first layout curWidth is 0, so the request is parked in reservePos and
		// onLayout applies it.
		if (curWidth == 0)
			reservePos = pos;
		else {
			refreshMySelf(pos, true);
		}
	}

	public boolean onTouchEvent(MotionEvent e) {

		// Until the pages exist the default view handling applies.
		if (centerImageView == null)
			return super.onTouchEvent(e);

		// After a secondary finger lifts, lastPoint is moved to the remaining pointer so that the
		// next move produces no jump.
		if (isActionPointerUp) {
			isActionPointerUp = false;
			lastPoint.set(e.getX(), e.getY());
		}

		if ((e.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
			if (!mScroller.isFinished())// 设置了滚动动画,未完成前,不能让系统自动处理,所以自己处理INTERCEPT时间
				mScroller.abortAnimation();
		}

		// The detector is fed before the canStart check, so gesture detection and fling velocity
		// keep working while the control is not ready.
		detector.onTouchEvent(e);

		if (!canStart) {
			lastPoint.set(e.getX(), e.getY());
			return true;// 此刻,此控件还未准备好.
		}

		switch (e.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:// 主要准备一些参数

			isDragging = false;
			isEventCompletedForEventView = false;
			isActionPointerHanppened = false;

			stop();// 此时点击该控件,先清理自动跳转
			// 在左中右中找到要是要控制的image

			// 事件对象
			eventImageView = centerImageView;
			eventImageView.stopFling();
			eventImageView.startEvent();
			oldPoint.set(e.getX(), e.getY());

			mEventViews.clear();
			mEventRect.clear();

			List<View> childViews = eventImageView.getEventViews();
			if (childViews != null && childViews.size() > 0) {
				int size = childViews.size();
				for (int i = 0; i < size; i++) {
					View view = childViews.get(i);
					if (_isTouchInView(view, e)) {
						Rect rect = new Rect();
						view.getHitRect(rect);
						mEventViews.add(view);
						mEventRect.add(rect);
					}
				}
			}

			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:

			boolean isNeedToStartFling = false;

			// 1.正在拖动
			if (Math.abs(getScrollX() - curScrollX) < (getWidth() / 3)) {
				// 处于中间
				if (eventImageView.isBigScaleMode()) {// 大尺度缩放模式
					// 判断是否滑动

					if (Math.abs(oldPoint.x - e.getX()) > mTouchSlop
							|| Math.abs(oldPoint.y - e.getY()) > mTouchSlop) { // 此时
						// 滑动
						isNeedToStartFling = true;
						smoothScrollTo(curScrollX, 0);

					} else {
						// 当作点击事件处理
						smoothScrollTo(curScrollX, 0);
					}

				} else {

					// 小尺度缩放(正常的滚动效果)
					if (Math.abs(getScrollX() - curScrollX) > mTouchSlop
							&& Math.abs(mFlingVelocity[0]) > Math.min(
									ViewConfiguration.getMinimumFlingVelocity() << 4, 
										ViewConfiguration.getMaximumFlingVelocity() >> 4)) {// 惯性滑动

						// 达到一定速度,直接跳转图片
						if (mFlingVelocity[0] > 0) {// 右方惯性滑动
							toPrev();
						} else {
							toNext();
						}
					} else {
						smoothScrollTo(curScrollX, 0);
					}

				}

			} else {
				if (getScrollX() - curScrollX > 0)
					toNext();
				else
					toPrev();
			}
			
			// 结束event事件
			eventImageView.stopEvent();
			
			// The inner fling starts only after a single-finger drag on a zoomed image.
			if (!isActionPointerHanppened)// 有多点操作后，则没有状态
				if (isNeedToStartFling)
					eventImageView.startFling(mFlingVelocity[0], mFlingVelocity[1]);	

			// 重新开始
			if (canRestart)
				start();

			break;

		case MotionEvent.ACTION_POINTER_UP:// primary

			isActionPointerUp = true;

			break;

		case MotionEvent.ACTION_MOVE:// 2.正在拖动,允许拖动的时候,只能在这里设置..否则,老是抖动,摆动,有残影

			boolean isActionMoved = false;// 此时正在执行放大和移动,或旋转
				// isDragging latches once the finger leaves the slop around the DOWN point, and
				// from then on touched children get cancels.
				if (!isDragging)
					if (Math.abs(oldPoint.x - e.getX()) > mTouchSlop
							|| Math.abs(oldPoint.y - e.getY()) > mTouchSlop) {
						isDragging = true;
					}

				if (eventImageView.canDragInEvent()) {

					// 多点操作,缩放或旋转
					if (e.getPointerCount() > 1 && oldDist > mTouchSlop) {// 多点
						float newDist = spacing(e);

							if (newDist > minDragDistance) {
								isActionMoved = true;
								Matrix matrix = eventImageView.getSavedMatrix();
								float scale = newDist / oldDist;// 缩放比例
								float scaleDelta = eventImageView
										.getCurScale(matrix);// 当前缩放比例

								if (!eventImageView.isControlScaleSize()) {// 不需要控制缩放
									float ss = scale * oldScale;
									// The target total scale is (newDist / oldDist) * oldScale;
									// dividing by the current scale gives the step to post onto
									// the saved matrix. With oldScale 1, spacing growing from 200
									// to 300 and a current scale of 1.2, the target is 1.5 and the
									// step is 1.25.
									ss = ss / scaleDelta;// 需要要扩大多少倍
									matrix.postScale(ss, ss, mid.x, mid.y);// 即时更新的,在此刻使用这样的方程来缩放
								} else {
									// At or above the maximum only shrinking is allowed, and at or
									// below the minimum only growing. Between them the target is
									// clamped: with a maximum of 5, a current scale of 4 and a
									// target of 6, the step is 5 / 4 = 1.25.
									if (scaleDelta >= maxScaleSize) {// 比较界限开始
										if (scale < 1)
											matrix.postScale(scale, scale, mid.x,
													mid.y);
									} else if (scaleDelta <= minScaleSize) {
										if (scale > 1)
											matrix.postScale(scale, scale, mid.x,
													mid.y);
									} else {
										float ss = scale * oldScale;
										if (ss > maxScaleSize) {
											scale = maxScaleSize / scaleDelta;
										} else if (ss < minScaleSize) {
											scale = minScaleSize / scaleDelta;
										} else {
											scale = ss / scaleDelta;
										}
										matrix.postScale(scale, scale, mid.x, mid.y);
									}
								}
								

								// 图片旋转
								if (canRotationView) {
									float r = rotation(e);
									matrix.postRotate(r - oldRotation, mid.x,
											mid.y);
								}

								eventImageView.setSavedMatrix(matrix);
							}
					}
					if (e.getPointerCount() > 1)
						requestDisallowInterceptTouchEvent(true);//阻止中间父类处理事件机制
				}

				// With one finger, a zoomed image pans by the rounded delta since the last event;
				// at an edge, break leaves only the switch, so lastPoint still advances below.
				// Otherwise the container scrolls opposite to the finger.
				if (!isActionMoved) {
					// 多点操作,缩放或移动的时候,不能再多点拖动
					// 来源于Image内部的移动
					if (eventImageView.isBigScaleMode()) {
						// 这里需要阻止父类事件的响应
						requestDisallowInterceptTouchEvent(true);

						int x = (int) (e.getX() - lastPoint.x + 0.5f);
						int y = (int) (e.getY() - lastPoint.y + 0.5f);
						Matrix matrix = eventImageView.getSavedMatrix();
						if (eventImageView.isToTheEdge(x, y))
							break;
						matrix.postTranslate(x, y);
						eventImageView.setSavedMatrix(matrix);
					} else// 来源于父类的移动
						scrollTo((int) (-e.getX() + lastPoint.x + 0.5f) + getScrollX(), 0);
				}

			break;

		case MotionEvent.ACTION_POINTER_DOWN:

			isActionPointerHanppened = true;
			isActionPointerUp = false;

			// 最初的distance和mid
			oldDist = spacing(e);
			oldScale = eventImageView.getCurScale(eventImageView
					.getSavedMatrix());// 取得最初的比例
			midPoint(mid, e);
			break;

		case MotionEvent.ACTION_OUTSIDE:
			if (canRestart)
				start();
			break;
		}

		// Once a drag starts, each touched child gets a CANCEL copy of every event. Without a
		// drag, only DOWN, UP and CANCEL are forwarded. Each copy is shifted by minus the child's
		// hit-rect origin into that child's coordinates.
		if (isDragging) {// 正在拖动控制本身则不触发子类事件
			if (!isEventCompletedForEventView) {
				if (mEventViews.size() > 0) {
					int size = mEventViews.size();
					for (int i = 0; i < size; i++)
						mEventViews.get(i)
								.dispatchTouchEvent(
										copyMotionEvent(e,
												MotionEvent.ACTION_CANCEL,
												-mEventRect.get(i).left,
												-mEventRect.get(i).top));
				}
			}
		} else if (e.getAction() == MotionEvent.ACTION_DOWN
				|| e.getAction() == MotionEvent.ACTION_UP
				|| e.getAction() == MotionEvent.ACTION_CANCEL) {// POINTER相关,不需要处理
			if (mEventViews.size() > 0) {
				int size = mEventViews.size();
				for (int i = 0; i < size; i++) {
					mEventViews.get(i).dispatchTouchEvent(
							copyMotionEvent(e, e.getAction(),
									-mEventRect.get(i).left,-mEventRect.get(i).top));
				}
			}
		}

		lastPoint.set(e.getX(), e.getY());

		return true;
	}

	public boolean isToTheBorder() {
		// True when the scroll rests exactly on the current page.
		return curScrollX == getScrollX();
	}

	public int getCurBorder() {
		return curScrollX;
	}

	/**
	 * 设置缩放大小比例,参数不合适时使用默认的0.5倍---5倍
	 * 
	 * @param maxScaleSize 最大缩放比例,需大于1
	 * @param minScaleSize 最小缩放比例,需小于1
	 */
	public void setControlScaleSize(float maxScaleSize, float minScaleSize) {
		// Arguments on the wrong side of 1 fall back to the defaults: (0.8, 2) gives a maximum of
		// 5 and a minimum of 0.5.
		this.maxScaleSize = maxScaleSize <= 1 ? _maxScaleSize : maxScaleSize;
		this.minScaleSize = minScaleSize >= 1 ? _minScaleSize : minScaleSize;
	}

	public float getMaxScaleSize() {
		return maxScaleSize;
	}

	public float getMinScaleSize() {
		return minScaleSize;
	}

	// 取两指连线的旋转角度
	private float rotation(MotionEvent event) {
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		// atan2 gives the angle of the line from the second finger to the first, from -180 to 180
		// degrees after conversion.
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}

	// 取手势中心点
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	// 取两点的距离
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	protected static boolean _isTouchInView(View view, int x, int y) {

		if (view == null)
			return false;

		boolean containInView = false;
		int[] lacs = new int[2];
		// Both the point and the view bounds are in screen coordinates, and every edge counts as
		// inside.
		view.getLocationOnScreen(lacs);

		int left = lacs[0];
		int top = lacs[1];
		int right = left + view.getWidth();
		int bottom = top + view.getHeight();

		if (y >= top && y <= bottom && x >= left && x <= right)
			containInView = true;

		return containInView;
	}

	protected static boolean _isTouchInView(View view, MotionEvent e) {
		// Raw coordinates are screen-based, which matches getLocationOnScreen; adding 0.5 rounds
		// to the nearest pixel.
		int x = (int) (e.getRawX() + 0.5f);
		int y = (int) (e.getRawY() + 0.5f);
		return _isTouchInView(view, x, y);
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {

		if (centerImageView == null)
			return super.onInterceptTouchEvent(ev);

		// Once pages exist, every event is taken here, and touched children get only the copies
		// forwarded by onTouchEvent.
		return true;// 拦截所有事件,由本控件自己处理
	}

	public static final MotionEvent copyMotionEvent(MotionEvent e, int action,
			int bx, int by) {
		// Builds a single-pointer event with the same times and meta state but a new action, and
		// shifts the position by (bx, by).
		return MotionEvent.obtain(e.getDownTime(), e.getEventTime(), action,
				e.getX() + bx, e.getY() + by, e.getMetaState());
	}

	@Override
	public Handler getHandler() {
		// Returns the handler created with this view, which the auto-skip thread posts toNext
		// through.
		return mHandler;
	}

	public void start() {
		start(mTimeForAutoSkip);
	}

	/**
	 * Needs an adapter with items and looping on. With one item the flags are set but no thread
	 * runs. The thread sleeps for the interval, checks the stop flag again, and then posts toNext
	 * to the main thread.
	 */
	public void start(final int displayTimeInMills) {

		if (adapter == null)
			return;

		if (adapter.getCount() == 0)
			return;

		if (!canLoop)
			return;

		stop();// 先停止之前的自动跳转

		canRestart = true;
		isStartAutoSkip = true;
		mTimeForAutoSkip = displayTimeInMills;

		// 开启循环自动加载
		if (adapter.getCount() > 1) {

			myThreadForAutoSkip = new MyThread() {

				public void run() {

					while (!isStop()) {
						try {
							sleep(displayTimeInMills);// 定义休息间
						} catch (Exception e) {

						}
						if (isStop())
							break;
						mHandler.post(new Runnable() {

							public void run() {
								toNext();
							}

						});
					}

				}

			};
			myThreadForAutoSkip.start();
		}
	}

	public void stop() {

		// Only flags the thread; it exits after its current sleep without posting.
		if (!isStartAutoSkip)
			return;

		isStartAutoSkip = false;
		if (myThreadForAutoSkip != null) {
			myThreadForAutoSkip.setStop(true);
			myThreadForAutoSkip = null;
		}
	}

	public void stopAbsolutely() {
		stop();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Records whether auto-skip was running before stopping it, so that onAttachedToWindow can
		// resume it.
		isAutoSkipPaused = isStartAutoSkip;
		stop();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isAutoSkipPaused) {
			isAutoSkipPaused = false;
			start();
		}
	}

}
