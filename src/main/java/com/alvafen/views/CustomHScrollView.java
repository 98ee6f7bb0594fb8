package com.alvafen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class CustomHScrollView extends HorizontalScrollView {

	private static final String TAG = "CustomHScrollView";

	private GestureDetector mGestureDetector = new GestureDetector(new HScrollDetector());

	private View.OnTouchListener mGestureListener;

	public CustomHScrollView(Context context) {
		super(context);
		this.setFadingEdgeLength(0);
	}

	public CustomHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setFadingEdgeLength(0);
	}

	public CustomHScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setFadingEdgeLength(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepts only when the scroll view itself would intercept and the detector sees a
		// mostly horizontal scroll. The non-short-circuit & lets the detector receive every event,
		// including those for which super returned false.
		return super.onInterceptTouchEvent(ev)
				& mGestureDetector.onTouchEvent(ev);
	}

	class HScrollDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, final float distanceX, final float distanceY) {
			// Equal horizontal and vertical movement counts as not horizontal.
			return Math.abs(distanceX) > Math.abs(distanceY);
		}
	}
}
