/*
 * Adds a start-date and an end-date field, joined by " - ", to the dialog's content, each filled
 * from dataRecord's DateFrom or DateTo. A tap opens a year-month-day picker, and the picked date
 * is written both to the field and to dataRecord. A long press clears both.
 */
package com.cyrotor.bagency.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePopupWindow;
import com.cyrotor.bagency.R;
import com.alvafen.buildin.Record;
import com.alvafen.utils.ResourceUtils;
import com.alvafen.utils.TimeUtils;

import java.util.Date;

/**
 * 
* @ClassName: MyDialogForDateSectionFragment 
* @Description: 查询框，输入时间段
 */
public class MyDialogForDateSectionFragment extends MyDialogFragment {
	private LinearLayout layoutDateSection;
	private TextView dateView,dateView2;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after super.onActivityCreated returns, since it uses the inherited context and
		// dataRecord and adds its row to the content.
		initDateSection();
	}

	private void initDateSection() {
		int padding = ResourceUtils.Dimen.defaultPadding;
		layoutDateSection = new LinearLayout(context);
		layoutDateSection.setGravity(Gravity.CENTER);
		layoutDateSection.setPadding(padding, padding, padding, padding);
		dateView = new TextView(context);
		dateView.setTextSize(14);
		dateView.setHint("请选择开始日期");
		dateView.setText(dataRecord.getField("DateFrom"));
		dateView.setBackgroundResource(R.drawable.my_bg_edittext);
		setDateListener(dateView,true);	
		layoutDateSection.addView(dateView,ResourceUtils.LayoutParams.newLinearLayout_WW());
		// Called between adding the two fields so the separator sits in the middle of
		// layoutDateSection.
		addIntervalView();
		
		dateView2 = new TextView(context);
		dateView2.setTextSize(14);
		dateView2.setHint("请选择结束日期");
		dateView2.setText(dataRecord.getField("DateTo"));
		dateView2.setBackgroundResource(R.drawable.my_bg_edittext);
		this.setDateListener(dateView2,false);
		layoutDateSection.addView(dateView2,ResourceUtils.LayoutParams.newLinearLayout_WW());
		addViewToContent(layoutDateSection);
	}

	/**
	 * Adds the separator to layoutDateSection, so initDateSection must have created that layout
	 * first.
	 */
	protected void addIntervalView(){
		TextView text=new TextView(context);
		text.setText(" - ");
		text.setTextSize(14);
		layoutDateSection.addView(text);
	}
	
	/**
	 * isStart picks the key, with true writing DateFrom and false writing DateTo. The parameter
	 * shadows the field, so each listener acts on the view it was handed.
	 */
	protected void setDateListener(final TextView dateView,final boolean isStart){
		dateView.setTag(dataRecord);
		dateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Date date;
				// An empty field opens the picker at the current date. Otherwise the text is
				// parsed back, and this works because the picker writes it with
				// TimeUtils.parseToDateStr.
				if(dateView.length()==0){
					date=TimeUtils.getCurrentDateTime();
				}else{
					date=TimeUtils.parseToDate(dateView.getText().toString());
				}
				TimePopupWindow timePopupWindow = new TimePopupWindow(context, TimePopupWindow.Type.YEAR_MONTH_DAY);
				timePopupWindow.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
					@Override
					public void onTimeSelect(Date date) {
						String dateStr = TimeUtils.parseToDateStr(date);
						dateView.setText(dateStr);
						if(isStart){
						dataRecord.setField("DateFrom", dateStr);
						}else{
						dataRecord.setField("DateTo", dateStr);
						}
					}
				});
				timePopupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.LEFT, 0, 0, date);
			}
		});
		dateView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				dateView.setText("");
				if(isStart){
				dataRecord.setField("DateFrom", "");
				}else{
				dataRecord.setField("DateTo", "");
				}
				// Returning true consumes the long press, so the click listener does not also open
				// the picker.
				return true;
			}
		});
	}
	
	public MyDialogForDateSectionFragment(Record record) {
		super(record);
	}

	/** For the fragment manager, which rebuilds a showing dialog when the activity is recreated. */
	public MyDialogForDateSectionFragment() {
	}
}
