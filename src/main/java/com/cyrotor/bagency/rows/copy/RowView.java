/*
 * Base class for one row of a form list: the row is a vertical LinearLayout holding a content
 * layout and, unless the record's "hl" field is yes, a thin divider line below it. Each row is
 * bound to a Record and to a RowBaseAdapter. The Record supplies the title and takes back input in
 * its "v1" and "v2" fields. The adapter is told of changes through afterTextChanged,
 * onAfterTextChanged, setShowField and refreshListView. Subclasses add their input views to
 * contentLayout and then call one of the set*Listener helpers. Those helpers tag the view with the
 * Record, point baseAdapter.dataRecord at it on interaction, and open a date picker or the pull-up
 * menu.
 */
package com.cyrotor.bagency.rows.copy;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePopupWindow;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.action.PullUpMenuForListSearch;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainFragment;
import com.alvafen.buildin.Record;
import com.alvafen.utils.InputMethodUtils;
import com.alvafen.utils.ResourceUtils;
import com.alvafen.utils.TimeUtils;

import java.util.Date;

/**
 * 行元件的基类
 */
public abstract class RowView extends LinearLayout
{
	protected static final int TRANSPARENT = 0;
	protected static final int bgColorForGroup = Colors.bgGroup;
	protected static final int bgForArrow = R.drawable.bg_model_item_pref_more;
	protected static final int bgForText = R.drawable.my_bg_edittext;
	
	/**
	 * As an ARGB int, -1 is 0xFFFFFFFF, so every row's content layout starts opaque white; the
	 * constructor applies this after the layout is built.
	 */
	protected static final int defaultBg = -1; //Color.WHITE;
	protected static final int fontSize = 12;
	protected static final int fontSizeForGroupTitle = 16;
	
	/**
	 * One listener instance is shared by every row, so it keeps no row state and finds its Record
	 * through the view's tag. It runs on both focus gain and loss, copying the current text into
	 * "v1" each time. The view must be an EditText tagged with a Record, or the casts throw.
	 */
	protected static final OnFocusChangeListener textFocusChangeListener = new OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText editText= (EditText)v;
			
			Record rec= (Record)v.getTag();
			rec.setField("v1", editText.getText().toString());
		}
		
	};
	
	protected static final int groupColor = Colors.textGroup;
	/**
	 * Indexed by setRowTitleColor: index 0 when the "mf" flag is off, index 1 when it is on.
	 */
	protected static final int [] titleColors = {Colors._c0c0c0,Colors.bgRed};
	protected static final int hintColors = Colors._c0c0c0;
	
	
	/**
	 * Each getHint* method returns the caller's hint unless it is null or empty, in which case a
	 * fixed Chinese prompt is used; for example, getHintText(null) gives "请输入", while
	 * getHintText("Name") gives "Name".
	 */
	public static final String getHintSelect(String hintText)
	{
		return TextUtils.isEmpty(hintText) ? "请选择" : hintText;
	}
	
	public static final String getHintSelectDateTime(String hintText)
	{
		return TextUtils.isEmpty(hintText) ? "请选择日期与时间" : hintText;
	}
	
	public static final String getHintSelectDate(String hintText)
	{
		return TextUtils.isEmpty(hintText) ? "请选择日期" : hintText;
	}
	
	public static final String getHintSelectTime(String hintText)
	{
		return TextUtils.isEmpty(hintText) ? "请选择时间" : hintText;
	}
	
	public static final String getHintText(String hintText)
	{
		return TextUtils.isEmpty(hintText) ? "请输入" : hintText;
	}

	/**
	 * These sizes are converted from dp once, when the class loads, and are public and non-final,
	 * so any change affects every row created afterwards. With the values below, horizontal
	 * padding is 2 × 8dp = 16dp and vertical padding is 8dp.
	 */
	public static int default_padding_for_line = ResourceUtils.dpToPixel(1);
	public static int default_padding = ResourceUtils.dpToPixel(8);
	public static int default_padding_horizontal = 2*default_padding;
	public static int default_padding_vertical = default_padding;
	public static int minHeight = ResourceUtils.dpToPixel(40);
	
	/**
	 * The LayoutParams below are single static objects attached to many views at once, so mutating
	 * one (as the static block does with margins) changes every row using it. Here -2 is
	 * wrap_content and -1 is match_parent; the 0-width, weight-1 variants make a child share the
	 * leftover width.
	 */
	protected static final LinearLayout.LayoutParams titleLayoutParams = ResourceUtils.LayoutParams.newLinearLayout(ResourceUtils.dpToPixel(52), -2);
	protected static final LinearLayout.LayoutParams titleLayoutParams2 = ResourceUtils.LayoutParams.newLinearLayout(0, -2, 1);
	protected static final LinearLayout.LayoutParams contentLayoutParams_WM = ResourceUtils.LayoutParams.newLinearLayout_WM();
	protected static final LinearLayout.LayoutParams contentLayoutParams_MW = ResourceUtils.LayoutParams.newLinearLayout_MW();
	protected static final LinearLayout.LayoutParams contentLayoutParams_WW = ResourceUtils.LayoutParams.newLinearLayout_WW();
	protected static final LinearLayout.LayoutParams contentLayoutParams_0W1 = ResourceUtils.LayoutParams.newLinearLayout(0, -2, 1);
	protected static final LinearLayout.LayoutParams contentLayoutParams_M1 = ResourceUtils.LayoutParams.newLinearLayout(
			-1, 
			ResourceUtils.Dimen.line);
	public static final int bgColorForLine = Colors.line;
	
	protected static final LinearLayout.LayoutParams contentLayoutParams_ArrowView = ResourceUtils.LayoutParams.newLinearLayout(ResourceUtils.dpToPixel(12), ResourceUtils.dpToPixel(20));
	
	protected static final LinearLayout.LayoutParams contentLayoutParams_WW1 = ResourceUtils.LayoutParams.newLinearLayout(-2, -2, 1);
	
	/**
	 * Margins are set once here rather than per row because the LayoutParams objects are shared;
	 * titles and the arrow get an 8dp gap from their neighbours.
	 */
	static 
	{
		titleLayoutParams.rightMargin = default_padding;
		titleLayoutParams2.rightMargin = default_padding;
		contentLayoutParams_ArrowView.leftMargin = default_padding;
	}

	/**
	 * The adapter's context, fragment and dataRecord field are read and written by the listeners
	 * below; dataRecord on the adapter tracks whichever row the user touched last.
	 */
	protected RowBaseAdapter baseAdapter;
    protected Context context;	
    
    protected LinearLayout	contentLayout;
    
    protected TextView titleView;
    /**
     * Set to the date text view the user last clicked, so other code can tell which picker field
     * is active.
     */
    protected View  focusView;
    
    protected Record	dataRecord;
    
    /**
     * The arrow is appended at the end of contentLayout, so call it after the row's other content
     * to keep it rightmost.
     */
    protected void addANewArrowView(LinearLayout contentLayout)
    {
    	ImageView imageView = new ImageView(context);
    	imageView.setImageResource(R.drawable.arrow_to);
    	contentLayout.addView(imageView, contentLayoutParams_ArrowView);
    }
    
    public RowView(RowBaseAdapter baseAdapter, Record dataRecord)
    {
    	this(baseAdapter, dataRecord, true);
    }
    
    /**
     * The orientation is set before init* runs, so the content layout sits above the divider line.
     * Any override of initHorizontal or initVertical must assign contentLayout, because the
     * background call after it dereferences it.
     */
    public RowView(RowBaseAdapter baseAdapter, Record dataRecord, boolean isHorizontal)
    {
    	super(baseAdapter.context);
    	
    	this.baseAdapter = baseAdapter;
    	this.context = baseAdapter.context;
    	this.dataRecord = dataRecord;
    	this.setOrientation(VERTICAL);

    	if(isHorizontal)
    		initHorizontal();
    	else
    		initVertical();
    	
    	contentLayout.setBackgroundColor(defaultBg);
    }
    
    /**
     * Builds a row with a right-aligned title taken from the "dn" field, in a fixed 52dp column.
     * It is coloured by the "mf" flag, and subclasses add their content to its right.
     */
    protected void initHorizontal()
    {
		titleView = new TextView(context);
		titleView.setTextSize(fontSize);
		titleView.setGravity(Gravity.RIGHT);
		titleView.setText(dataRecord.getField("dn"));
		setRowTitleColor(dataRecord.isYes("mf"));
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(HORIZONTAL);
		contentLayout.setGravity(Gravity.CENTER_VERTICAL);
		contentLayout.addView(titleView, titleLayoutParams);
		contentLayout.setMinimumHeight(minHeight);
		contentLayout.setPadding(default_padding_horizontal, default_padding_vertical, default_padding_horizontal, default_padding_vertical);
    	// super.addView calls LinearLayout's own addView directly, so any addView override in a
    	// subclass is not triggered while the row skeleton is built.
    	super.addView(contentLayout, contentLayoutParams_MW);  
    	
    	setLineView();
    }
    
    /**
     * A vertical row has no title view, so titleView stays null here; setRowTitleColor checks for
     * that.
     */
    protected void initVertical()
    {	
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(VERTICAL);
		contentLayout.setMinimumHeight(minHeight);
    	super.addView(contentLayout, contentLayoutParams_MW);  
    	
    	setLineView();   	
    }
    
    public String getField1()
    {
    	return dataRecord.getField("fd1");
    }
    
    public String getField2()
    {
    	return dataRecord.getField("fd2");
    }
    
    public String getValue1()
    {
    	return dataRecord.getField("v1");
    }
    
    public String getValue2()
    {
    	return dataRecord.getField("v2");
    }
    
    /**
     * Stores the flag in "mf" as "1" or "0" and recolours the title at once, so the record and the
     * display stay in step.
     */
    public void changeMustStatus(boolean isMust)
    {
    	dataRecord.setField("mf", isMust ? "1" : "0");
    	setRowTitleColor(isMust);
    }
    
    /**
     * The divider is added to the row itself, not to contentLayout, so it always spans the full
     * width under the content.
     */
    private void setLineView()
    {   
        if(!dataRecord.isYes("hl"))
        {
        	View divideLine = new View(context);
        	divideLine.setBackgroundColor(bgColorForLine);
        	this.addView(divideLine, contentLayoutParams_M1);
        }	
    }

	abstract public boolean focusMyself();
	
    abstract public boolean checkValue();

    abstract public void refreshMyself();
	
	/**
	 * Empty default hook; subclasses that need it override it.
	 */
	protected void restoreMyself()
	{}
	
	/**
	 * Appended to contentLayout in call order, so it belongs between two value views, as in a
	 * range.
	 */
	protected void addIntervalView()
	{
		TextView intervalView = new TextView(context);
		intervalView.setText(" - ");
		intervalView.setTextSize(fontSize);
		contentLayout.addView(intervalView);
	}
	
	/**
	 * A leading space is added so the unit does not touch the value before it.
	 */
	protected void addUnitView(String unitName)
	{
		TextView unitView = new TextView(context);
		unitView.setText(" "+unitName);
		unitView.setTextSize(fontSize);
		contentLayout.addView(unitView);
	}
	
	/**
	 * On each click the box text and "v1" are set together: checked gives "是" and "1", unchecked
	 * gives "否" and "0". The adapter is then given the new value, and the whole list is refreshed
	 * only when the record's "fr" flag is yes.
	 */
	protected void setActiveClickListener(final CheckBox checkForActive)
	{
		checkForActive.setTag(dataRecord);
		checkForActive.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				CheckBox checkView = (CheckBox)v;
				Record rec = (Record)v.getTag();

				if(checkView.isChecked())
				{
					checkView.setText("是");
					rec.setField("v1", "1");
				}
				else
				{
					checkView.setText("否");
					rec.setField("v1", "0");
				}
				
				baseAdapter.setShowField(rec, rec.getField("v1"));
				
				if(rec.isYes("fr"))
					baseAdapter.refreshListView();
			}
		});
	}

	/**
	 * The soft keyboard is hidden first so it does not cover the menu. baseAdapter.fragment must
	 * be a MainFragment, or the cast throws; the adapter supplies the menu adapter built from both
	 * records.
	 */
	public void showPullMenu(Record dataRecord, Record showRecord) 
	{
		InputMethodUtils.hideIme(context);
		
		PullUpMenuForListSearch pullSearchMenu = new PullUpMenuForListSearch(context, 
				((MainFragment)baseAdapter.fragment).getPullMenuView(), 
				baseAdapter.getPullMenuAdapter(dataRecord, showRecord));

		pullSearchMenu.show();
	}
	
	/**
	 * The click target is the whole contentLayout, not contentView, so tapping anywhere in the row
	 * opens the selection. The menu is shown only when beforeSelect returns true, using the record
	 * beforeShowSelect returns.
	 */
	protected void setSelectClickListenerForText(final TextView contentView, final boolean isSelectWithArrow)
	{	
		contentLayout.setTag(dataRecord);
		contentLayout.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				Record contentRecord = (Record) v.getTag();
				
				baseAdapter.dataRecord = contentRecord;
				
				if(baseAdapter.beforeSelect(contentRecord))
				{
					Record pullMenuData = baseAdapter.beforeShowSelect(contentRecord); 
					
					showPullMenu(contentRecord, pullMenuData);
				}
			}
			
		});
	}
	
	/**
	 * Same flow as the text selector, but here the listener and the tag sit on the image view
	 * itself, so only taps on the image react.
	 */
	protected void setTagsClickListener(final ImageView contentView, boolean isSelectWithArrow) {

		contentView.setTag(dataRecord);
		contentView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View argView) {
				Record contentRecord = (Record) argView.getTag();

				baseAdapter.dataRecord = contentRecord;

				if (baseAdapter.beforeSelect(contentRecord)) {
					Record pullMenuData = baseAdapter
							.beforeShowSelect(contentRecord);

					showPullMenu(contentRecord, pullMenuData);
				}
			}
		});
	}
	
	protected void setSelectClickListener(final TextView contentView, final boolean isSelectWithArrow)
	{	
		contentLayout.setTag(dataRecord);
		contentLayout.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				Record contentRecord = (Record) v.getTag();

				baseAdapter.dataRecord = contentRecord;
				
				if(baseAdapter.beforeSelect(contentRecord))
				{
					Record pullMenuData = baseAdapter.beforeShowSelect(contentRecord); 
					
					showPullMenu(contentRecord, pullMenuData);
				}
			}
			
		});
	}
	
	/**
	 * Only marks this record as current and calls beforeShowSelect, ignoring its result; no
	 * pull-up menu is opened from here.
	 */
	protected void setSelectMultiClickListener(final TextView contentView)
	{	
			contentLayout.setTag(dataRecord);
			contentLayout.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v) 
				{
					Record contentRecord = (Record) v.getTag();

					baseAdapter.dataRecord = contentRecord;
					
					baseAdapter.beforeShowSelect(contentRecord); 
				}
			});
	}
	
	/**
	 * The caller's watcher does the value writing. The touch listener only records this row as the
	 * adapter's current record on ACTION_UP, and returns false so the EditText still handles the
	 * touch for focus and cursor placement.
	 */
	protected void setTextFocusChangeListener(EditText contentView, TextWatcher textWather)
	{
		contentView.setTag(dataRecord);
		contentView.addTextChangedListener(textWather);
		
		contentView.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View editView, MotionEvent event) {
				if(event.getAction()!=MotionEvent.ACTION_DOWN && event.getAction()== MotionEvent.ACTION_UP)
					baseAdapter.dataRecord = dataRecord;
				
				return false;
			}
		});
	}
	
	protected void setTextFocusChangeListener(final EditText contentView)
	{
		contentView.setTag(dataRecord);
		contentView.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s) 
			{
				// This reads the row's dataRecord field at the moment the text changes, not the
				// view's tag, so a record swapped in by setDataRecord receives later edits.
				dataRecord.setField("v1", s.toString());
        		baseAdapter.onAfterTextChanged(dataRecord);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) 
			{ }

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) 
			{ }
		});
		
		contentView.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View editView, MotionEvent event) {
				if(event.getAction()!=MotionEvent.ACTION_DOWN && event.getAction()== MotionEvent.ACTION_UP)
					baseAdapter.dataRecord = dataRecord;
				
				return false;
			}
		});
	}
	
	/**
	 * Twin of the one-argument setTextFocusChangeListener, writing to "v2" instead of "v1", for
	 * the second box of a two-value row.
	 */
	protected void setTextFocusChangeListener2(final EditText contentView)
	{
		contentView.setTag(dataRecord);
		contentView.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s) 
			{
				dataRecord.setField("v2", s.toString());
        		baseAdapter.onAfterTextChanged(dataRecord);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) 
			{ }

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) 
			{ }
		});
		
		contentView.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View editView, MotionEvent event) {
				if(event.getAction()!=MotionEvent.ACTION_DOWN && event.getAction()== MotionEvent.ACTION_UP)
					baseAdapter.dataRecord = dataRecord;
				
				return false;
			}
		});
	}
	
	/**
	 * The keyboard is hidden once, when the listener is installed. On click, the picker opens at
	 * the date already shown, or at the current time when the view is empty. A picked date is
	 * written to the text and then to "v1" (start) or "v2" (end) before the adapter is notified
	 * and the list refreshed.
	 */
	protected void setDateListener(final TextView contentView, final boolean isStartDate)
	{
		InputMethodUtils.hideIme(context);
		
		contentView.setTag(dataRecord);
		contentView.setOnClickListener(new OnClickListener()
		{
			public void onClick(final View dateView) 
			{
				final Record dataRecord = (Record)dateView.getTag();
				final TextView currentTextView = (TextView)dateView;
				focusView = currentTextView;
				
				baseAdapter.dataRecord = dataRecord;
				
				// An empty view gives the current time, so the picker never opens without a date.
				Date date = currentTextView.length() == 0 ? TimeUtils.getCurrentDateTime() : TimeUtils.parseToDate(currentTextView.getText().toString());
				TimePopupWindow popWin = new TimePopupWindow(context, TimePopupWindow.Type.YEAR_MONTH_DAY);
				
				popWin.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener()
				{
					@Override
					public void onTimeSelect(Date date) 
					{
						currentTextView.setText(TimeUtils.parseToDateStr(date));
						
						if(isStartDate)
							dataRecord.setField("v1", currentTextView.getText().toString());
						else
							dataRecord.setField("v2", currentTextView.getText().toString());
						
						baseAdapter.afterTextChanged(dataRecord);
						baseAdapter.refreshListView();
					}
				});
				
				popWin.showAtLocation(dateView, Gravity.BOTTOM, 0, 0, date);
			}
			
		});
		
		// Long-press clears both the text and the matching field. Returning true consumes the
		// press, so the click listener does not also open the picker.
		contentView.setOnLongClickListener(new OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View dateView) 
			{
				Record dataRecord = (Record)dateView.getTag();
				TextView currentTextView = (TextView)dateView;
				
				currentTextView.setText("");
				
				if(isStartDate)
					dataRecord.setField("v1", "");
				else
					dataRecord.setField("v2", "");
				
				return true;
			}
		});
	}
	
	/**
	 * Single date-time field: the view shows the combined value, while the record stores the date
	 * part in "v1" and the time part in "v2". Long-press clears all three.
	 */
	protected void setDateTimeListener(final TextView contentView)
	{
		InputMethodUtils.hideIme(context);
		
		contentView.setTag(dataRecord);
		contentView.setOnClickListener(new OnClickListener()
		{
			public void onClick(final View dateView) 
			{
				final Record dataRecord = (Record)dateView.getTag();
				final TextView currentTextView = (TextView)dateView;
				focusView = currentTextView;
				
				baseAdapter.dataRecord = dataRecord;

				Date date = currentTextView.length() == 0 ? TimeUtils.getCurrentDateTime() : TimeUtils.parseToDateTimeStandard(currentTextView.getText().toString());
				TimePopupWindow popWin = new TimePopupWindow(context, TimePopupWindow.Type.ALL);
				
				popWin.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener()
				{
					@Override
					public void onTimeSelect(Date date) 
					{
						currentTextView.setText(TimeUtils.parseToDateTimeStandardStr(date));
						
						dataRecord.setField("v1", TimeUtils.parseToDateStr(date));
						dataRecord.setField("v2", TimeUtils.parseToTimeStr(date));
						
						baseAdapter.afterTextChanged(dataRecord);
						baseAdapter.refreshListView();
					}
				});
				
				popWin.showAtLocation(dateView, Gravity.BOTTOM, 0, 0, date);
			}
			
		});
		
		contentView.setOnLongClickListener(new OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View dateView) 
			{
				Record dataRecord = (Record)dateView.getTag();
				TextView currentTextView = (TextView)dateView;
				
				currentTextView.setText("");
				
				dataRecord.setField("v1", "");
				dataRecord.setField("v2", "");
				
				return true;
			}
		});
	}
	
	/**
	 * Date-time range variant: the full formatted text goes to "v1" for the start or "v2" for the
	 * end, unlike the single-field version, which splits date and time.
	 */
	protected void setDateTimeListener(final TextView contentView, final boolean isStartDateTime)
	{
		InputMethodUtils.hideIme(context);
		
		contentView.setTag(dataRecord);
		contentView.setOnClickListener(new OnClickListener()
		{
			public void onClick(final View dateView) 
			{
				final Record dataRecord = (Record)dateView.getTag();
				final TextView currentTextView = (TextView)dateView;
				focusView = currentTextView;
				
				baseAdapter.dataRecord = dataRecord;

				Date date = currentTextView.length() == 0 ? TimeUtils.getCurrentDateTime() : TimeUtils.parseToDateTimeStandard(currentTextView.getText().toString());
				TimePopupWindow popWin = new TimePopupWindow(context, TimePopupWindow.Type.ALL);
				
				popWin.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener()
				{
					@Override
					public void onTimeSelect(Date date) 
					{
						currentTextView.setText(TimeUtils.parseToDateTimeStandardStr(date));
						
						if(isStartDateTime)
							dataRecord.setField("v1", currentTextView.getText().toString());
						else
							dataRecord.setField("v2", currentTextView.getText().toString());
						
						baseAdapter.afterTextChanged(dataRecord);
						baseAdapter.refreshListView();
					}
				});
				
				popWin.showAtLocation(dateView, Gravity.BOTTOM, 0, 0, date);
			}
			
		});
		
		contentView.setOnLongClickListener(new OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View dateView) 
			{
				Record dataRecord = (Record)dateView.getTag();
				TextView currentTextView = (TextView)dateView;
				
				currentTextView.setText("");
				
				if(isStartDateTime)
					dataRecord.setField("v1", "");
				else
					dataRecord.setField("v2", "");
				
				return true;
			}
		});
	}
	
	/**
	 * Only the field changes. Listeners installed earlier keep the old Record in their view tags,
	 * while the text watchers above read this field and so follow the new one.
	 */
	protected void setDataRecord(Record dataRecord)
	{
		this.dataRecord = dataRecord;
	}
	
	public Record getDataRecord()
	{
		return this.dataRecord;
	}
	
	/**
	 * titleView is null for rows built with initVertical, so this is then a no-op.
	 */
	public void setRowTitleColor(boolean isMustHaveMySelf)
	{
		if(titleView != null)
			titleView.setTextColor(titleColors[isMustHaveMySelf ? 1 : 0]);
	}
	
	public String getFieldType()
	{
		return dataRecord.getField("dt");
	}
	
	/**
	 * Returns the same field as getField1.
	 */
	public String getMyKey()
	{
		return dataRecord.getField("fd1");
	}
}
