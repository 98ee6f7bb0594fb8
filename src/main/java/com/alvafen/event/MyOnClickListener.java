package com.alvafen.event;

import android.os.SystemClock;
import android.view.View;

/**
 * 防连击的点击事件：距上次点击不足 MIN_CLICK_DELAY 毫秒的点击被忽略，子类实现 _onClick
 */
public abstract class MyOnClickListener implements View.OnClickListener {

	public static final int MIN_CLICK_DELAY = 500;
	private long lastClickTime = -MIN_CLICK_DELAY;

	public MyOnClickListener() {
	}

	@Override
	public void onClick(View v) {
		long now = SystemClock.elapsedRealtime();
		if (now - lastClickTime < MIN_CLICK_DELAY) {
			return;
		}
		lastClickTime = now;
		_onClick(v);
	}

	public abstract void _onClick(View v);
}
