/*
 * Draws a radio button without the standard indicator; its text color is colors[0] when unchecked
 * and colors[1] when checked. When the image field is set, that drawable is also drawn over the
 * button, centered and scaled down to fit.
 */
package com.alvafen.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class SegmentedRadioButton extends RadioButton {
	/**
	 * Index 0 is the unchecked color and index 1 the checked color, as chosen in setChecked.
	 */
	public static final int[] colors = {Color.parseColor("#929292"),Color.parseColor("#ffffff")};
	/**
	 * Package-visible and null by default; while it is null, onDraw draws only the normal button.
	 */
	Drawable image;

	public SegmentedRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A transparent button drawable hides the radio circle, so the background and text form
		// the whole button.
		setButtonDrawable(android.R.color.transparent);
		setTextColor(colors[0]);
	}

	public SegmentedRadioButton(Context context) {
		super(context);
		setButtonDrawable(android.R.color.transparent);
		setTextColor(colors[0]);
	}
	
	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		setTextColor(colors[checked?1:0]);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(image != null){
			final Drawable buttonDrawable = image;
			// Scale down if needed and center the drawable
			
			buttonDrawable.setState(getDrawableState());
			// Intrinsic sizes are used, so a drawable that reports no intrinsic size gives a zero
			// or negative scale basis.
			final int drawableHeight = buttonDrawable.getIntrinsicHeight();
			final int drawableWidth = buttonDrawable.getIntrinsicWidth();
			
			final int measuredWidth = getWidth();
			final int measuredHeight = getHeight();
			
			float scale = 1;
			// The drawable is never scaled up: 200x100 in a 100x100 view gives scale min(0.5, 1.0)
			// = 0.5, so 100x50, left 0 and top (100-50)*0.5+0.5 = 25.5, which truncates to 25.
			if (drawableWidth > measuredWidth || drawableHeight > measuredHeight) {
				float scaleX = (float) measuredWidth / drawableWidth;
				float scaleY = (float) measuredHeight / drawableHeight;
				scale = Math.min(scaleX, scaleY);
			}

			float finalw = drawableWidth * scale;
			int left = (int) ((measuredWidth - finalw) * 0.5f + 0.5f);

			float finalh = drawableHeight * scale;
			int top = (int) ((measuredHeight - finalh) * 0.5f + 0.5f);

			buttonDrawable.setBounds(left, top, (int) (left + finalw),
					(int) (top + finalh));
			
			buttonDrawable.draw(canvas);
		}
	}
}
