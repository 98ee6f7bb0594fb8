package com.alvafen.buildin;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * 输入框有文字时显示清除按钮，没有文字时隐藏
 */
public class MyTextWatcher implements TextWatcher {

	private View clearButton;

	public MyTextWatcher(View clearButton) {
		this.clearButton = clearButton;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
	}
}
