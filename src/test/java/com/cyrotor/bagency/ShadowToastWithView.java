/*
 * Replaces Toast.makeText for the tests that name this shadow, so that a text toast carries a
 * view. The toast itself is still built by ShadowToast.makeText, so its text and duration are set
 * the way Robolectric sets them.
 */
package com.cyrotor.bagency;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part: a text toast has its view, as on a device for an app that targets SDK 28
 * (DialogUtils.showToastByView measures it); Robolectric's own toast has none.
 */
@Implements(Toast.class)
public class ShadowToastWithView extends ShadowToast {
	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = ShadowToast.makeText(context, text, duration);
		TextView view = new TextView(context);
		view.setText(text);
		// The TextView gets the same text as the toast, so getView returns a measurable view
		// instead of nothing for every toast made through makeText.
		toast.setView(view);
		return toast;
	}
}
