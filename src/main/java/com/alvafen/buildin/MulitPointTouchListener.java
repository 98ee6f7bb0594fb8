/*
 * Touch handler for an ImageView that supports dragging, pinch zoom, optional rotation and
 * double-tap zoom. On release it snaps the image back inside the view. It also toggles a parent
 * MyViewPager's no-scroll flag, so a zoomed image can pan while the pager stays still until the
 * image edge is reached. State starts on the first touch: the image's fitted matrix and size are
 * recorded, the view switches to matrix scaling and a GestureDetector is created for double and
 * single taps. Each gesture then rebuilds `matrix` from the snapshot taken at finger down.
 */
package com.alvafen.buildin;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvafen.views.MyViewPager;

public class MulitPointTouchListener implements View.OnTouchListener, View.OnClickListener {

	private GestureDetector gd;

	/**
	 * Working matrix applied to the view after every event; savedMatrix is the snapshot at gesture
	 * start, and primitiveMatrix is the fitted, unzoomed state.
	 */
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private Matrix primitiveMatrix = new Matrix();

	// 图片最初的矩阵值
	private float[] oldMatrixValue = new float[9];
	/**
	 * Latest matrix values; index 0 is the X scale, compared with the original to tell whether the
	 * image is zoomed.
	 */
	private float[] matrixValue = new float[9];

	// 触摸模式
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private int mode = NONE;

	private int[] viewSize = new int[2];
	/**
	 * Displayed image size at the fitted scale, derived from the view size minus the centring
	 * margins on both sides.
	 */
	private int[] bitmapSize = new int[2];

	private PointF start = new PointF();
	private PointF last = new PointF();
	private PointF mid = new PointF();

	private float oldRotation = 0;
	private float oldDist = 1f;

	private ImageView view;
	private boolean listenTouchUp = true;
	private boolean isonDoubleTap;
	private boolean openScalePattern = false; // 是否开启旋转缩放模式

	private ViewGroup viewGroup;

	public MulitPointTouchListener setViewGroup(ViewGroup viewGroup) {
		this.viewGroup = viewGroup;
		return this;
	}

	private boolean ifArriveTheRight;
	private boolean ifArriveTheLeft;
	private boolean canForbidSlidingAround = true;

	public void setCanForbidSlidingAround(boolean canForbidSlidingAround) {
		this.canForbidSlidingAround = canForbidSlidingAround;
	}

	public boolean canClick() {
		// True only when the X scale equals the original one, meaning the image is not zoomed.
		return matrixValue[0] == oldMatrixValue[0];
	}

	// 监听触摸
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The listener has to be attached to an ImageView, or this cast fails.
		view = (ImageView) v;

		// 首次触摸时切换为矩阵缩放，并记录初始矩阵
		if (!view.getScaleType().equals(ImageView.ScaleType.MATRIX)) {
			view.setScaleType(ImageView.ScaleType.MATRIX);
			primitiveMatrix.set(view.getImageMatrix());
			primitiveMatrix.getValues(oldMatrixValue);
		}

		// Runs until the view reports a positive width, so sizes are not taken before layout.
		if (viewSize[0] <= 0) {
			viewSize[0] = view.getWidth();
			viewSize[1] = view.getHeight();
			primitiveMatrix.getValues(matrixValue);

			// For example, a 1080-wide view with a fitted X translation of 40 gives an image 1000
			// wide.
			bitmapSize[0] += viewSize[0] - matrixValue[Matrix.MTRANS_X] * 2;
			bitmapSize[1] += viewSize[1] - matrixValue[Matrix.MTRANS_Y] * 2;

			gd = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDoubleTap(MotionEvent event) {
					isonDoubleTap = true;
					// Double tap zooms 2x about the view centre from the fitted state, or restores
					// the fitted state if already zoomed, then starts a fresh drag from the new
					// matrix.
					if (canClick()) {
						matrix.set(primitiveMatrix);
						matrix.postScale(2, 2, view.getWidth() / 2, view.getHeight() / 2);
						view.setImageMatrix(matrix);
					} else {
						regress();
					}
					savedMatrix.set(view.getImageMatrix());
					matrix.set(savedMatrix);
					start.set(event.getX(), event.getY());
					mode = DRAG;
					return super.onDoubleTap(event);
				}

				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					MulitPointTouchListener.this.onClick(view); 
					return super.onSingleTapConfirmed(e);
				}

			});

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// 主点按下
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(view.getImageMatrix());
			matrix.set(savedMatrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			ifArriveTheLeft = false;
			ifArriveTheRight = false;
			
			// A zoomed image blocks pager scrolling from the start of the touch.
			if(canForbidSlidingAround) {
				if (matrixValue[0] > oldMatrixValue[0]) {
					startForbidSlidingAround();
				}
			}
			
			break;
		// 副点按下
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// A second finger closer than 10 px is ignored, so the scale ratio is not taken from a
			// near-zero distance.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
				if (openScalePattern) {
					oldRotation = rotation(event);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) { // 拖动
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);

				matrix.getValues(matrixValue);

				// For example, a 1000-wide image at twice the original scale is 2000 wide. In a
				// 1080 view, xValue is 920, so the X translation may range from -920 to 0.
				float realSizeX = bitmapSize[0] * (matrixValue[0] / oldMatrixValue[0]);
				float newX = event.getX() - last.x;
				float newY = event.getY() - last.y;

				// An image no wider than the view cannot pan horizontally, so the pager is allowed
				// to scroll.
				if (viewSize[0] >= realSizeX) {
					if (canForbidSlidingAround) {
						centerForbidSlidingAround();
					} else {
						requestDisallowInterceptTouchEvent(false);
					}
					break;
				}

				float xValue = realSizeX - viewSize[0];

				// The next step would pass the right edge, so translation is clamped to -xValue
				// and the pager is released.
				if (matrixValue[Matrix.MTRANS_X] + newX < -xValue) {
					matrix.postTranslate(-xValue - matrixValue[Matrix.MTRANS_X], newY);
					if (canForbidSlidingAround) {
						ifArriveTheRight = true;
						centerForbidSlidingAround();
					} else {
						requestDisallowInterceptTouchEvent(false);
					}
					break;
				}

				if (matrixValue[Matrix.MTRANS_X] + newX > 0) {
					matrix.postTranslate(0 - matrixValue[Matrix.MTRANS_X], newY);
					if (canForbidSlidingAround) {
						ifArriveTheLeft = true;
						centerForbidSlidingAround();
					} else {
						requestDisallowInterceptTouchEvent(false);
					}
					break;
				}

				// Moving back inside the edges blocks the pager again.
				if (ifArriveTheLeft) {
					ifArriveTheLeft = false;
					startForbidSlidingAround();
				}
				if (ifArriveTheRight) {
					ifArriveTheRight = false;
					startForbidSlidingAround();
				}

				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
				if (!canForbidSlidingAround) {
					requestDisallowInterceptTouchEvent(true);
				}
			} else if (mode == ZOOM) { // 缩放
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// Scale is relative to the finger distance at the second finger's down,
					// applied about the midpoint saved then.
					float scale = newDist / oldDist;
					matrix.postScale(scale, scale, mid.x, mid.y);

					if (openScalePattern) {
						float r = rotation(event) - oldRotation;
						matrix.postRotate(r, mid.x, mid.y);
					}
				}
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			// Lifting either finger ends the gesture; movement resumes only after a new down.
			mode = NONE;
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = NONE;
			if (!listenTouchUp) {
				stopForbidSlidingAround();
				return gd.onTouchEvent(event);
			} else {
				matrix.set(view.getImageMatrix());
				matrix.getValues(matrixValue);

				// Zoomed out below the fitted scale, the image resets to the fitted matrix and
				// returns early.
				if (matrixValue[0] < oldMatrixValue[0]) {
					view.setImageMatrix(primitiveMatrix);
					return gd.onTouchEvent(event);
				}

				float scale = matrixValue[0] / oldMatrixValue[0];

				float newX = bitmapSize[0] * scale;
				float newY = bitmapSize[1] * scale;

				float moveX = 0, moveY = 0;
				// When wider than the view, the X translation is kept within [view - width, 0].
				// Otherwise it is kept within [0, view - width]. For example, with a view 1080,
				// width 2000 and translation -1000, moveX is 80, leaving -920.
				if (viewSize[0] < newX) {
					if (viewSize[0] - newX > matrixValue[Matrix.MTRANS_X]) {
						moveX = viewSize[0] - newX - matrixValue[Matrix.MTRANS_X];
					} else if (0 < matrixValue[Matrix.MTRANS_X]) {
						moveX = -matrixValue[Matrix.MTRANS_X];
					}
				} else {
					float xValue = viewSize[0] - newX;

					if (matrixValue[Matrix.MTRANS_X] < 0) {
						moveX = -matrixValue[Matrix.MTRANS_X];
					} else if (matrixValue[Matrix.MTRANS_X] > xValue) {
						moveX = xValue - matrixValue[Matrix.MTRANS_X];
					}
				}

				if (viewSize[1] < newY) {
					if (viewSize[1] - newY > matrixValue[Matrix.MTRANS_Y]) {
						moveY = viewSize[1] - newY - matrixValue[Matrix.MTRANS_Y];
					} else if (0 < matrixValue[Matrix.MTRANS_Y]) {
						moveY = -matrixValue[Matrix.MTRANS_Y];
					}
				} else {
					float yValue = viewSize[1] - newY;

					if (matrixValue[Matrix.MTRANS_Y] < 0) {
						moveY = -matrixValue[Matrix.MTRANS_Y];
					} else if (matrixValue[Matrix.MTRANS_Y] > yValue) {
						moveY = yValue - matrixValue[Matrix.MTRANS_Y];
					}
				}
				
				matrix.postTranslate(moveX, moveY);
			}
			
			
			stopForbidSlidingAround();
			break;
		}

		view.setImageMatrix(matrix);

		last.set(event.getX(), event.getY());

		// Consuming the down event makes sure the rest of the gesture is delivered here; later
		// events return the detector's result.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			gd.onTouchEvent(event);
			return true;
		} else {
			return gd.onTouchEvent(event);
		}
	}



	/**
	 * Acts only when the parent is a MyViewPager; this sets its no-scroll flag to true, while the
	 * two helpers below set it to false.
	 */
	private void startForbidSlidingAround() {
		if (viewGroup != null && viewGroup instanceof MyViewPager)
			((MyViewPager) viewGroup).setNoScroll(true);
	}

	private void centerForbidSlidingAround() {
		if (viewGroup != null && viewGroup instanceof MyViewPager)
			((MyViewPager) viewGroup).setNoScroll(false);
	}

	private void stopForbidSlidingAround() {
		if (viewGroup != null && viewGroup instanceof MyViewPager)
			((MyViewPager) viewGroup).setNoScroll(false);
	}

	/**
	 * Tells the parent whether to stop intercepting this touch stream.
	 */
	private void requestDisallowInterceptTouchEvent(boolean isDisallow) {
		// 按请求设置父控件是否拦截触摸事件
		if (viewGroup != null) {
			// The request is passed to the parent as given, whether or not the image is zoomed.
			viewGroup.requestDisallowInterceptTouchEvent(isDisallow);
		}
	}

	// 取旋转角度
	private float rotation(MotionEvent event) {
		// Angle in degrees of the line from the second pointer to the first, so the difference
		// between two calls gives the rotation.
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}

	// 取手势中心点
	private void midPoint(PointF point, MotionEvent event) {
		// Average of the first two pointers' coordinates.
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	// 取两点的距离
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		// Euclidean distance between the first two pointers, in pixels.
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 子类点击事件
	 */
	@Override
	public void onClick(View v) {
		
	}
	

	/**
	 * true 时手指抬起后校正图片的缩放与位置
	 */
	public MulitPointTouchListener setListenTouchUp(boolean listenTouchUp) {
		this.listenTouchUp = listenTouchUp;
		return this;
	}

	/**
	 * 是否开启旋转缩放模式
	 */
	public void setOpenScalePattern(boolean openScalePattern) {
		this.openScalePattern = openScalePattern;
	}

	/**
	 * 恢复到未缩放状态
	 */
	public void regress() {
		// Does nothing before the first touch, when no view has been captured yet.
		if (view != null) {
			view.setImageMatrix(primitiveMatrix);
		}
	}
}
