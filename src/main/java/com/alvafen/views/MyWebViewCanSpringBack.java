/*
 * Turns a WebView into a view that the user can drag off its laid-out position when the page is
 * scrolled to its top or bottom, and that springs back when the finger lifts, but only after
 * setCanMove(true). onScrollChanged and ACTION_DOWN keep the top and bottom flags current, and
 * onLayout records the view's frame. dispatchTouchEvent then moves the frame with layout() by half
 * of each finger movement before the WebView handles the event. If a drag crosses back over the
 * resting position, it sets mOffsetType, which the onTouchEvent that runs afterwards reads to snap
 * the page scroll to its top or bottom.
 */
package com.alvafen.views;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;

public class MyWebViewCanSpringBack extends WebView{

	//用于滑动结束后自动复位动画
	private static final int ANIM_TIME = 300;
	//滑动过程中的移动因子，越小拉下来的越多
	private static final float MOVE_FACTOR = 0.5f;
	//本次触屏事件开始的Y座标
	private float startY;
	//在顶部底部的标志
	private boolean onTheTop = true,onTheBottom = true;
	/**
	 * Page height in pixels, as content height times scale; it is refreshed on scroll and on
	 * finger down.
	 */
	private int webviewHeight;
	//复位的矩形
	private Rect originalRect = new Rect();
	//移动临界点方向 1向上 -1向下
	private int mOffsetType;
	//是否允许拉动
	private boolean canMove = false;

	public MyWebViewCanSpringBack(Context ctx) {
		super(ctx);
	}

	public MyWebViewCanSpringBack(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
	}

	public MyWebViewCanSpringBack(Context ctx, AttributeSet attrs, int defSty) {
		super(ctx, attrs, defSty);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// 通过getContentHeight() * getScale()得到页面的真实高度。
		webviewHeight = (int) (getContentHeight() * getScale());

		// webviewHeight - (getHeight() + getScrollY()) 为0就是滚动到底了。webview高度 - (屏幕高度 +
		// getScrollY()距离顶部偏移的距离) 小于10也认为是到底了。
		if (webviewHeight - (getHeight() + getScrollY()) < 10) {
			onTheBottom = true;
		} else {
			onTheBottom = false;
		}
		if (getScrollY() == 0) {
			onTheTop = true;
		} else {
			onTheTop = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The WebView handles the touch first; the scroll correction below then overrides any
		// scroll it made for this event.
		boolean res = super.onTouchEvent(ev);
		if((!canMove))
			return res;
		if (mOffsetType == 1) {//向上偏移临界
			scrollTo(0,0);
			
		} else if (mOffsetType == -1) {
			// The scroll position webviewHeight minus view height is the last screen of the page.
			scrollTo(0,webviewHeight-getHeight());
		}
		mOffsetType = 0;
		return res;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(!canMove){
			return super.dispatchTouchEvent(ev);
		}

		// 当在顶部且是向下滑动或在底部且是向上滑动时通过 layout 移动控件
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 按下时按当前滚动位置刷新是否在底部
				webviewHeight = (int) (getContentHeight() * getScale());
				onTheBottom = webviewHeight - (getHeight() + getScrollY()) < 10;
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_OUTSIDE:
				// 手指松开 执行动画
				if (originalRect.top != 0) {
					TranslateAnimation anim = new TranslateAnimation(0, 0, getTop(), 0);
					anim.setDuration(ANIM_TIME);
					startAnimation(anim);
					// Puts the frame back at top 0 while the animation, which runs from the
					// current top to 0, draws the slide.
					this.layout(originalRect.left, 0, originalRect.right, getHeight());
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// 移动距离
				int deltaY = (int) (ev.getY() - startY);
				// A 20px finger move gives a 10px frame move.
				int offset = (int) (deltaY * MOVE_FACTOR);
				// Calling layout() runs onLayout, which records the new frame in originalRect, so
				// offsets add up across MOVE events.
				int top = originalRect.top + offset;
				int bottom = originalRect.bottom + offset;
				boolean needMove = false;// 是否需要移动布局

				// From the resting position, the frame moves only when pulling down at the page
				// top or pushing up at the page bottom.
				if (originalRect.top == 0 && (onTheTop || onTheBottom)) {
					// 在顶部且是向下滑动时
					if (onTheTop && deltaY > 0) {
						needMove = true;
					}
					//  在底部且是向上滑动时
					if (onTheBottom && deltaY < 0) {
						needMove = true;
					}
				}else{
					if(originalRect.top > 0){
						// Crossing back past the resting position clamps the frame to top 0 with
						// full height, so it never overshoots to the other side.
						if(originalRect.top + offset < 0){
							top = 0;
							bottom = getHeight();
							needMove = true;
						}else{
							needMove = true;
						}

						// An upward move while pulled down sets 1, so onTouchEvent scrolls the
						// page back to 0,0.
						if(offset < 0)
							mOffsetType = 1;
					}
					else if (originalRect.top < 0){
						if(originalRect.top + offset > 0){
							top = 0;
							bottom = getHeight();
							needMove = true;
						}else{
							needMove = true;
						}

						// A downward move while pushed up sets -1, so onTouchEvent scrolls the
						// page to its bottom.
						if(offset > 0)
							mOffsetType = -1;
					}
				}

				if (needMove) {
					// 移动布局
					this.layout(originalRect.left, top, originalRect.right, bottom);
				}
				break;
		}
		startY = ev.getY();
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// 记录布局时的位置
		originalRect.set(getLeft(), getTop(), getRight(), getBottom());
	}

	public void setCanMove(boolean canMove) {
		this.canMove = canMove;
	}

	public float getwebviewHight(){
		return webviewHeight;
	}
	
	public boolean onTheTop(){
		return onTheTop;
	}
	
	public boolean onTheBottom(){
		return onTheBottom;
	}
}
