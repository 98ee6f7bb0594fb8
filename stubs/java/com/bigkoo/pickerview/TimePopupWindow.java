// Stand-in for com.bigkoo.pickerview.TimePopupWindow of the pickerview library (com.bigkoo:pickerview 1.0.x),
// which no registry serves. A working date (and time) popup built in code, without layout resources: the
// platform's DatePicker (and a 24-hour TimePicker for Type.ALL) in spinner form, and an OK button that hands
// the chosen Date to the OnTimeSelectListener.
package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * A popup at the given place that picks a date (YEAR_MONTH_DAY) or a date and time (ALL).
 */
public class TimePopupWindow extends PopupWindow implements View.OnClickListener {
	public enum Type {
		ALL, YEAR_MONTH_DAY
	}

	public interface OnTimeSelectListener {
		public void onTimeSelect(Date date);
	}

	private DatePicker datePicker;
	// null for YEAR_MONTH_DAY
	private TimePicker timePicker;
	private Button btnSubmit;
	private OnTimeSelectListener timeSelectListener;

	public TimePopupWindow(Context context, Type type) {
		super(context);
		// The Holo pickers come as spinners, which fit a popup at the bottom.
		Context pickerContext = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light);

		LinearLayout rootView = new LinearLayout(context);
		rootView.setOrientation(LinearLayout.VERTICAL);

		btnSubmit = new Button(context);
		btnSubmit.setText("确定");
		btnSubmit.setOnClickListener(this);
		LinearLayout.LayoutParams submitParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		submitParams.gravity = Gravity.RIGHT;
		rootView.addView(btnSubmit, submitParams);

		LinearLayout pickerLayout = new LinearLayout(context);
		pickerLayout.setOrientation(LinearLayout.HORIZONTAL);
		pickerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		datePicker = new DatePicker(pickerContext);
		datePicker.setCalendarViewShown(false);
		pickerLayout.addView(datePicker);
		if (type == Type.ALL) {
			timePicker = new TimePicker(pickerContext);
			timePicker.setIs24HourView(true);
			pickerLayout.addView(timePicker);
		}
		rootView.addView(pickerLayout);

		setContentView(rootView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
		this.timeSelectListener = timeSelectListener;
	}

	/**
	 * Shows the popup with the pickers set to date (now when date is null).
	 */
	public void showAtLocation(View parent, int gravity, int x, int y, Date date) {
		Calendar calendar = Calendar.getInstance();
		if (date != null) {
			calendar.setTime(date);
		}
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		if (timePicker != null) {
			timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		}
		super.showAtLocation(parent, gravity, x, y);
	}

	/**
	 * The OK button: closes the popup and hands on the picked date; without a time it is midnight.
	 */
	@Override
	public void onClick(View v) {
		// A number typed into a spinner is taken once its field loses focus.
		datePicker.clearFocus();
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
		if (timePicker != null) {
			timePicker.clearFocus();
			calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
			calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
		}
		dismiss();
		if (timeSelectListener != null) {
			timeSelectListener.onTimeSelect(calendar.getTime());
		}
	}
}
