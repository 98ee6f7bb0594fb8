/*
 * Focus listener that carries an arbitrary tag object and does nothing on focus changes, leaving
 * subclasses to override onFocusChange and read the tag.
 */
package com.alvafen.buildin;

import android.view.View;

public class MyFocusChangeListener implements View.OnFocusChangeListener {

	private Object mTag;

	public MyFocusChangeListener(){
	}
	
	public MyFocusChangeListener(Object tag){
		setTag(tag);
	}
	
	public MyFocusChangeListener setTag(Object tag){
		mTag = tag;
		return this;
	}
	
	public Object getTag(){
		return mTag;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// 默认不处理，由子类覆盖
	}

}
