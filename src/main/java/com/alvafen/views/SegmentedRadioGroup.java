/*
 * Gives the buttons of a radio group segment backgrounds by position: the first child gets the
 * left shape, the last the right shape, those in between the middle shape, and a lone child a
 * standalone button. The backgrounds are applied after inflation and again on every postInvalidate
 * call.
 */
package com.alvafen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.cyrotor.bagency.R;

public class SegmentedRadioGroup extends RadioGroup {
	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public SegmentedRadioGroup(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		changeButtonsImages();
	}

	@Override
	public void postInvalidate() {
		// Overriding postInvalidate lets code that adds buttons at runtime call it to reapply the
		// backgrounds.
		super.postInvalidate();
		changeButtonsImages();
	}

	private void changeButtonsImages() {
		int count = super.getChildCount();
		if (count > 1) {
			getChildAt(0)
					.setBackgroundResource(R.drawable.mysegment_radio_left);
			// With 4 children, indexes 1 and 2 get the middle shape; with 2 children the loop
			// never runs, and an empty group is left untouched.
			for (int i = 1; i < count - 1; i++) {
				getChildAt(i).setBackgroundResource(
						R.drawable.mysegment_radio_middle);
			}
			getChildAt(count - 1).setBackgroundResource(
					R.drawable.mysegment_radio_right);
		}else if(count == 1){
			getChildAt(0)
			.setBackgroundResource(R.drawable.mysegment_button);
		}
	}
}
