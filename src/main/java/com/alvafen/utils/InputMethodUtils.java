/*
 * Hides, shows and detects the soft keyboard through one InputMethodManager, cached in a static
 * field from the first context that asks for it. Both hideIme overloads share the static curTime,
 * so a hide request within 300 ms of the previous performed hide is ignored, whichever overload
 * made it. Keyboard visibility is measured from window geometry for an Activity and taken from the
 * manager otherwise.
 */
package com.alvafen.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputMethodUtils
{
	private static InputMethodManager imm;
	private static long curTime;
	private static View oldView;

	/**
	 * 隐藏输入法
	 * 
	 * @param context
	 */
	public static void hideIme(Context context)
	{
		if (context == null)
		{
			return;
		}
		if (!isImeShow(context))
		{
			return;
		}
		// Only an Activity is handled; for any other context that reports the keyboard as shown,
		// nothing is hidden.
		if (context instanceof Activity)
		{
			View curView = ((Activity) context).getWindow().peekDecorView();
			// A decor view that is detached or not yet created has no window token to hide from.
			if (curView == null || curView.getWindowToken() == null)
			{
				oldView = null;
				return;
			}

			// Example: a hide at t=1000 ms sets curTime, so a request at t=1200 is dropped and one
			// at t=1301 goes through.
			if (System.currentTimeMillis() - curTime > 300)
			{
				getInputMethodManager(context).hideSoftInputFromWindow(curView.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				oldView = curView;
				curTime = System.currentTimeMillis();
			}
		}
	}

	public static void hideIme(EditText editText)
	{
		if (editText == null)
		{
			return;
		}
		if (!isImeShow(editText.getContext()))
		{
			return;
		}
		if (editText.getWindowToken() == null)
		{
			return;
		}
		if (System.currentTimeMillis() - curTime > 300)
		{
			getInputMethodManager(editText.getContext()).hideSoftInputFromWindow(editText.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			oldView = editText;
			curTime = System.currentTimeMillis();
		}
	}

	/**
	 * 获取InputMethodManager，减少内存消耗
	 * 
	 * @param context
	 * @return
	 */
	private static InputMethodManager getInputMethodManager(Context context)
	{
		if (imm == null)
		{
			// Later calls reuse this manager even when they pass a different context.
			imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		return imm;
	}

	/**
	 * 输入法键盘是否显示
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isImeShow(Context context)
	{
		if (context == null)
		{
			return false;
		}
		if (context instanceof Activity)
		{
			return isKeyboardVisible((Activity) context);
		}
		else
		{
			return getInputMethodManager(context).isActive();
		}
	}

	/**
	 * 输入法键盘是否展开
	 * 
	 * @return
	 */
	private static boolean isKeyboardVisible(Activity activity)
	{
		Rect r = new Rect();
		ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
		View mChildOfContent = contentView.getChildAt(0);
		// The threshold is the sum of three ResourceUtils paddings; the keyboard counts as shown
		// when the root view is taller than the visible frame by more than that.
		int normalViewHeight = ResourceUtils.padding64 + ResourceUtils.padding32 + ResourceUtils.padding4;
		mChildOfContent.getWindowVisibleDisplayFrame(r);

		int heightDiff = mChildOfContent.getRootView().getHeight() - r.height();
		return heightDiff > normalViewHeight;
	}

	/**
	 * 打开输入法
	 * 
	 * @param editText
	 */
	public static void openIme(EditText editText)
	{
		if (editText == null)
		{
			return;
		}
		// The view is made focusable and focused before the request, so the keyboard has a target.
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();

		getInputMethodManager(editText.getContext()).showSoftInput(editText, 1);
	}

	/**
	 * 显示IME
	 * 
	 * @param editView
	 * @param context
	 */
	public static void showIme(View editView, Context context)
	{
		if (context == null || editView == null)
		{
			return;
		}
		if (context instanceof Activity)
		{
			View curView = ((Activity) context).getWindow().peekDecorView();
			// Nothing is shown until the activity's window is attached.
			if (curView != null && curView.getWindowToken() != null)
			{
				getInputMethodManager(context).showSoftInput(editView, InputMethodManager.SHOW_IMPLICIT);
			}
		}
	}

}
