/*
 * Builds a horizontal row of condition tabs from a list of records, with a white vertical line
 * between neighbours. Each tab is a LinearLayout wrapping one TextView and tagged with its record.
 * A tap opens a pull-down list of that record's "menuItems" in the shared pullMenuView frame, or
 * opens the more-conditions view for a "more" record. A long press clears the tab's value. Each
 * record keeps its choice under "_Level" (picked menu item) and "_Level_Other" (search-area
 * value); refreshConditionView turns these into tab text. Every change is reported through
 * Callback, so setPullMenuView and setConditionListFragment must be called before tabs are tapped.
 */
package com.cyrotor.bagency.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.action.PullDownMenuForList;
import com.cyrotor.bagency.action.PullMenuAdapter;
import com.cyrotor.bagency.action.SearchForCommonView;
import com.cyrotor.bagency.buildin.MainFragment;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.InputMethodUtils;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.NumberUtils;
import com.alvafen.utils.ResourceUtils;

import java.util.List;

public class ConditionView extends LinearLayout {

	/**
	 * Key of the field holding a record's display name, used for tab hints, toasts and menu
	 * labels.
	 */
	private static final String _showName = "dn";// 要显示的字段名称
    /**
     * Tab backgrounds: index 0 is applied when the tab text is empty, index 1 when it has a value.
     */
    private static final int[] arrows = {
            R.drawable.bg_condition_normal,
            R.drawable.bg_condition_normal
    };

    public interface Callback {
        /**
         * Receives the record whose selection changed, or null when the older "more" path is
         * taken.
         */
        void callback(Record data);
    }

    private Context context;
    private LayoutInflater inflater;
    private Callback callback;
    private MainFragment conditionListFragment;// 条件列表
    /**
     * Tab opened last; a second tap on the same tab toggles its menu instead of reopening it.
     */
    private LinearLayout curConditionView;
    /**
     * Frame the pull-down menus and the more view are shown in; while null, no menu counts as
     * showing.
     */
    private FrameLayout pullMenuView;
    
    protected List<Record> searchList;

    public ConditionView(Context c) {
        super(c);
        initViews();
    }
    public ConditionView(Context c, AttributeSet attrs) {
        super(c, attrs);
        initViews();
    }
    public ConditionView(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
        initViews();
    }
    private void initViews() {
        context = getContext();
        inflater = LayoutInflater.from(context);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setConditionListFragment(MainFragment f) {
        conditionListFragment = f;
    }
    public void setCallback(Callback callback) {
        this.callback = callback;
    }
    public boolean hasSearch() {
    	return searchList != null;
     }
    
    private boolean isConditionMore(Record record) {
    	return "more".equals(record.getField("MenuID"));
    }

    public void setSearchList(List<Record> list) {
    	searchList = list;
    	// Rebuilds every child, so calling this again replaces all tabs; saved choices survive
    	// because they live on the records.
    	removeAllViews();
    	View.OnClickListener itemOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodUtils.hideIme(context);
                Record record = (Record) v.getTag();
                if(isConditionMore(record)) {
                	// A login-level flag picks the older "more" handling (callback only) or the
                	// newer SearchForCommonView.
                	if(App.loginRecord.isNo("FlagNewSearchView")) {
                		showConditionMore((LinearLayout) v);
                	}else {
                		showConditionMoreNew((LinearLayout) v,record);
                	}
                }else {
                	showConditionView((LinearLayout) v, (Record) v.getTag());
                }
            }
        };
        
        View.OnLongClickListener itemOnLongClickListener = new OnLongClickListener() {
        	@Override
        	public boolean onLongClick(View v) {
        		InputMethodUtils.hideIme(context);
        		// While a menu is open, a long press does nothing. Returning true still consumes
        		// it so no click follows.
        		if(isShowConditionView()) {
        			return true;
        		}
        		Record record = (Record) v.getTag();
        		// A "more" tab has no value of its own to clear.
        		if(!isConditionMore(record)) {
        			// Both keys are cleared so refreshConditionView falls back to empty text and
        			// the hint shows the condition name.
        			record.setRecord("_Level", null);
        			record.setRecord("_Level_Other", null);
        			refreshConditionView();
        			DialogUtils.showToast(context, "条件【" + record.getField(_showName) + "】已被清空！");
        			_callback(record);
        		}
        		return true;
        	}
        };

        // Zero width with weight 1 makes all tabs share the row width equally.
        LinearLayout.LayoutParams lp = ResourceUtils.LayoutParams.newLinearLayout(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        ResourceUtils.LayoutParams.newLinearLayout_WM();
        // Separator size: the shared line thickness by 16dp high.
        LinearLayout.LayoutParams lpImage = ResourceUtils.LayoutParams.newLinearLayout(ResourceUtils.Dimen.line, ResourceUtils.getDimension(R.dimen.dp_16));
        int padding = ResourceUtils.dpToPixel(8);
        int size = list.size();
        for(int i = 0; i < size; i++) {
            if(i > 0) {
            	View v = inflater.inflate(R.layout._line_vertical, null);
            	v.setBackgroundColor(Color.WHITE);
                addView(v, lpImage);
			}
            Record record = list.get(i);
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(12);
            
            // A default applies only when nothing is chosen yet, so user picks are kept on
            // rebuild. Example: DefaultIndex "1" with three menuItems sets _Level to item 1; a
            // missing value parses to -1, and index 5 of three items is skipped.
            if(MyUtils.isEmpty(record.getRecord("_Level_Other")) && MyUtils.isEmpty(record.getRecord("_Level"))) {
            	int defindex = NumberUtils.parseToInt(record.getField("DefaultIndex"),-1);
            	if(defindex >= 0) {
                	List<Record> defaultRecords = record.getRecords("menuItems");
                	if(!MyUtils.isEmpty(defaultRecords) && defindex < defaultRecords.size()) {
                		record.setRecord("_Level", defaultRecords.get(defindex));
                	}
            	}
            }
            textView.setHint(record.getField(_showName));
            textView.setSingleLine(true);
            textView.setBackgroundResource(arrows[0]);
            textView.setTextColor(Color.WHITE);
            textView.setHintTextColor(Color.WHITE);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.addView(textView);
            linearLayout.setOnLongClickListener(itemOnLongClickListener);
            linearLayout.setOnClickListener(itemOnClickListener);
            // The tag is the list's own record object, so changes made through the tag are seen by
            // every holder of searchList.
            linearLayout.setTag(list.get(i));
            linearLayout.setPadding(padding, 0, padding, 0);
            addView(linearLayout, lp);
        }

        refreshConditionView();
    }
    public void setPullMenuView(FrameLayout pullMenuView) {
        this.pullMenuView = pullMenuView;
    }

    public void refreshConditionView() {
        LinearLayout _childView;
        TextView textView;
        Record record;
        int size = getChildCount();
        // 条件项与分隔线交替排列，只处理条件项
        for (int i = 0; i < size; i+=2) {
            _childView = (LinearLayout) getChildAt(i);
            textView = (TextView) _childView.getChildAt(0);
            record = (Record) _childView.getTag();

            // A search-area value takes priority over the picked menu item.
            Record levelOtherRecord = record.getRecord("_Level_Other");
            if(levelOtherRecord == null) {
                Record levelRecord = record.getRecord("_Level");
                if(levelRecord == null) {
                    setConditionTextView(textView, "");
                }else {
                    setConditionTextView(textView, getLevelOtherShowName(levelRecord));
                }

            }else {
            	//搜索区域
                setConditionTextView(textView, getLevelOtherShowName(levelOtherRecord));
            }
        }
    }


    /**
     * Toggle rules: tap A opens its list; tap A again while open closes it; tap B opens B's list
     * in the same frame.
     */
    public void showConditionView(LinearLayout linearLayout, Record record) {
        setConditionViewStyle(linearLayout);
        if(curConditionView == linearLayout) {
            if(isShowConditionView()) {
                closeConditionView();
            }else {
                showConditionList(linearLayout, record);
            }
        }else {
            showConditionList(linearLayout, record);
        }
        curConditionView = linearLayout;
    }
    /**打开更多条件*/
    public void showConditionMore(LinearLayout linearLayout) {
        // Closes any open list and reports null, leaving the caller to show its own more view.
        setConditionViewStyle(linearLayout);
        closeConditionView();
        curConditionView = linearLayout;
        _callback(null);
    }

    /**
     * Moves the selected state from the previous tab's TextView to this one; does nothing when the
     * tab is unchanged.
     */
    private void setConditionViewStyle(LinearLayout linearLayout) {
        if(curConditionView == linearLayout) {
            return;
        }
        if(curConditionView != null) {
            View tv = curConditionView.getChildAt(0);
            tv.setSelected(false);
        }
        View tv = linearLayout.getChildAt(0);
        tv.setSelected(true);
    }

    public void showConditionList(final LinearLayout linearLayout, final Record record) {
        final TextView conditionTextView = (TextView) linearLayout.getChildAt(0);

        // Menu items come from the record's "menuItems", labelled by the display-name field.
        PullDownMenuForList menu = new PullDownMenuForList(context, pullMenuView) {
            @Override
            public List<Record> getItemList(Record record) {
                return record.getRecords("menuItems");
            }

            @Override
            public String getShowName(Record record) {
                return record.getField(ConditionView._showName);
            }

            @Override
            public boolean compare(Record d1, Record d2) {
                return false;
            }
        };
        // _cacheLevel is seeded with the value currently in effect (search value first, else menu
        // item) for the menu to start from.
        if(record.getRecord("_Level_Other") == null) {
            //还没有选中搜索记录
            record.setRecord("_cacheLevel", record.getRecord("_Level"));
        }else {
        	//已经选中了搜索记录
            record.setRecord("_cacheLevel", record.getRecord("_Level_Other"));
        }
        menu.setDataRecord(record);
        menu.setItemOnClick(new PullDownMenuForList.OnItemOnClick() {
            @Override
            public void success(int lastIndex, int index, Record selectedRecord) {
                // On a pick, whatever _cacheLevel holds becomes _Level and any search-area value
                // is dropped, so a list choice replaces a search choice.
                record.setRecord("_Level", record.getRecord("_cacheLevel"));
				record.setRecord("_Level_Other", null);

				if(selectedRecord != null) {
					// Copies the pick's v1 and v2 into the first entry of the fragment's search
					// "_Fields" whose fd1 matches, keeping the search form in step.
					List<Record> _fields = conditionListFragment.getSearchRecord().getRecords("_Fields");
					if(!MyUtils.isEmpty(_fields)) {
						String _item_fd1 = selectedRecord.getFieldNotEmpty("fd1");
						int _size = _fields.size();
						for (int i = 0; i < _size; i++) {
							Record _item = _fields.get(i);
							if (_item_fd1.equals(_item.getField("fd1"))) {
								//找到相同的
								_item.setField("v1", selectedRecord.getField("v1"));
								_item.setField("v2", selectedRecord.getField("v2"));
								break;
							}
						}
					}
				}

				// Sets the tab text directly from the pick rather than through
				// refreshConditionView.
				setConditionTextView(conditionTextView, selectedRecord.getFieldWithFilter(_showName));
                _callback(record);
            }
        });
        menu.show();
    }

    private void setConditionTextView(TextView tv, String showStr) {
    	tv.setText(showStr);

        // Checks the text as the TextView holds it after setText, so a null string also counts as
        // empty.
        if(tv.getText().length() == 0) {
            tv.setBackgroundResource(arrows[0]);
        }else {
            tv.setBackgroundResource(arrows[1]);
        }
    }

    private void _callback(Record record) {
        if(callback != null) {
            callback.callback(record);
        }
    }

    public boolean isShowConditionView() {
        // True only when a frame is set and it is shown, meaning it and all its ancestors are
        // visible.
        return pullMenuView == null?false:pullMenuView.isShown();
    }
    
    public void closeConditionView() {
        if(isShowConditionView()) {
        	PullMenuAdapter.leaveOnScreen(pullMenuView);
        }
    }

    /**
     * 值可能是描述 也可能是键
     */
    public final static String getLevelOtherShowName(Record record) {
    	// The dt field picks the format. "iTi" gives a number range with unit from v1, v2 and un;
    	// "dTd" gives a date range. "so" or "sos" returns v2, and any other type returns v1. For
    	// example, dt "so" with v2 "North" yields "North".
    	String dt = record.getField("dt");
    	String res;
    	if("iTi".equals(dt)) {
    		//数字区域
    		res = MyUtils.getSectionStr(record.getField("v1"), record.getField("v2"), record.getField("un"));
    	}else if("dTd".equals(dt)) {
    		//日期区域
        	res = MyUtils.getSectionDateStr(record.getField("v1"), record.getField("v2"));
    	}else if("so".equals(dt) || "sos".equals(dt)) {
    		res = record.getField("v2");
    	}else {
    		res = record.getField("v1");
    	}
    	return res;
    }


	/**更多选择*/
	public void showConditionMoreNew(final LinearLayout linearLayout,Record r) {
		// Same toggle rules as showConditionView, but opening the newer more-conditions view
		// instead of a list.
		setConditionViewStyle(linearLayout);
		if(curConditionView == linearLayout) {
			if(isShowConditionView()) {
				closeConditionView();
			}else {
				showConditionMoreLayout(r);
			}
		}else {
			showConditionMoreLayout(r);
		}
		curConditionView = linearLayout;
	}

	private void showConditionMoreLayout(Record r) {
		// Builds a fresh SearchForCommonView on each open from the fragment's more action, search
		// record and sort parameters, shown in pullMenuView.
		new SearchForCommonView(conditionListFragment,conditionListFragment.getConditionForMoreAction(),conditionListFragment.getSearchRecord(),conditionListFragment.getSortParamRecord(),pullMenuView).show();

	}

}
