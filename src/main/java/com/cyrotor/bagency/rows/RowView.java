/*
 * Builds one form row on top of a Record whose string fields hold both the row's settings and its
 * current values, and wires the row's widgets back into that Record and the shared RowBaseAdapter.
 * The constructor lays out either a horizontal row with a fixed-width title or a bare vertical
 * container, then adds a divider line; subclasses add their own widgets to contentLayout and call
 * the protected helpers to attach listeners. The click and long-press handlers first return early
 * when checkLocked reports the "lk" flag. Value handlers then write into "v1" or "v2" and call
 * back into the adapter. Selection handlers pass through the adapter's beforeSelect and
 * beforeShowSelect hooks before opening a pull-up menu or a property-selection fragment, and date
 * handlers check picks against the record's "mn" and "mx" bounds.
 */
package com.cyrotor.bagency.rows;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.cyrotor.bagency.fragment.property._PropertySelectFragment;
import com.alvafen.buildin.MyFocusChangeListener;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.InputMethodUtils;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.NumberUtils;
import com.alvafen.utils.ResourceUtils;
import com.alvafen.utils.TimeUtils;

import java.util.Date;

/**
 * Subclasses must supply refreshMyself, checkValue and focusMyself, and they rely on contentLayout
 * existing once the constructor returns, since every helper that adds widgets appends to it.
 */
public abstract class RowView extends LinearLayout {

    /**
     * Only created by initHorizontal, so it stays null for rows built with isViewBasic false;
     * setRowTitleColor checks for that.
     */
    protected TextView titleView;
    /**
     * Holds the title (in horizontal mode) followed by whatever widgets a subclass appends, so the
     * order of addView calls decides left-to-right or top-to-bottom placement.
     */
    protected LinearLayout contentLayout;
    /**
     * Set to the tapped TextView by the date and date-time click handlers just before their picker
     * opens.
     */
    protected View focusView;

    /**
     * Shared by all rows; on both focus gain and focus loss it copies the EditText's current text
     * into "v1" of the Record held in the view's tag, so it only works on an EditText whose tag is
     * a Record, otherwise the casts throw ClassCastException.
     */
    protected final static OnFocusChangeListener textFocusChangeListener = new OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            EditText text = (EditText) v;
            ((Record) v.getTag()).setField("v1", text.getText().toString());
        }
    };
    /**
     * Indexed by setRowTitleColor: entry 0 for ordinary rows, entry 1 when the row is marked as
     * required.
     */
    protected static final int[] titleColors = {Colors.bgTitle, Colors.bgRed};
    protected static final int groupColor = Colors.textGroup;
    protected static final int fontSize = 14;
    protected static final int fontSizeForGroupTitle = 16;
    protected static final int bgColorForGroup = Colors.bgGroup;
    protected static final int defaultBg = Color.WHITE;
    protected static final int bgForText = R.drawable.my_bg_edittext;
    protected static final int bgForArrow = R.drawable.bg_model_item_pref_more;
    /**
     * Computed once when the class loads; the vertical and horizontal paddings copy it at that
     * moment, and the static title and arrow layout params read the horizontal value during class
     * initialisation too, so changing these public fields later only affects code that reads them
     * afterwards.
     */
    public static int default_padding = ResourceUtils.dpToPixel(8);// 表格内边距
    public static int default_padding_vertical = default_padding;
    public static int default_padding_horizontal = default_padding;
    public static int minHeight = ResourceUtils.dpToPixel(40);

    /**
     * Each hint helper returns the caller's placeholder unless it is null or empty, in which case
     * it falls back to a fixed Chinese prompt for select, date-time, date, time or text input.
     */
    public static final String getHintSelect(String placeholder) {
        return TextUtils.isEmpty(placeholder) ? "请选择" : placeholder;
    }

    public static final String getHintSelectDateTime(String placeholder) {
        return TextUtils.isEmpty(placeholder) ? "请选择日期与时间" : placeholder;
    }

    public static final String getHintSelectDate(String placeholder) {
        return TextUtils.isEmpty(placeholder) ? "请选择日期" : placeholder;
    }

    public static final String getHintSelectTime(String placeholder) {
        return TextUtils.isEmpty(placeholder) ? "请选择时间" : placeholder;
    }

    public static final String getHintText(String placeholder) {
        return TextUtils.isEmpty(placeholder) ? "请输入" : placeholder;
    }

    /**
     * A single LayoutParams instance shared by every row's title; the width is fixed at 84dp so
     * titles line up across rows, and changing its fields changes all rows that use it.
     */
    protected static final LinearLayout.LayoutParams titleLayoutParams;
    static {
        titleLayoutParams = ResourceUtils.LayoutParams.newLinearLayout(ResourceUtils.dpToPixel(84), ViewGroup.LayoutParams.WRAP_CONTENT);

        titleLayoutParams.rightMargin = default_padding_horizontal;
    }

    /**
     * Weighted alternative for titles that should share the row width instead of using the fixed
     * 84dp.
     */
    protected static final LinearLayout.LayoutParams titleLayoutParams2 = ResourceUtils.LayoutParams.newLinearLayout(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
    static {
        titleLayoutParams2.rightMargin = default_padding_horizontal;
    }
    protected static final LinearLayout.LayoutParams contentLayoutParams_WM = ResourceUtils.LayoutParams.newLinearLayout_WM();
    protected static final LinearLayout.LayoutParams contentLayoutParams_MW = ResourceUtils.LayoutParams.newLinearLayout_MW();
    protected static final LinearLayout.LayoutParams contentLayoutParams_MM = ResourceUtils.LayoutParams.newLinearLayout_MM();
    protected static final LinearLayout.LayoutParams contentLayoutParams_WW = ResourceUtils.LayoutParams.newLinearLayout_WW();
    protected static final LinearLayout.LayoutParams contentLayoutParams_0W1 = ResourceUtils.LayoutParams.newLinearLayout(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
    protected static final LinearLayout.LayoutParams contentLayoutParams_WW1 = ResourceUtils.LayoutParams.newLinearLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
    /**
     * Full-width, one-line-high params used by setLineView for the divider under each row.
     */
    protected static final LinearLayout.LayoutParams contentLayoutParams_M1 = ResourceUtils.LayoutParams.newLinearLayout(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtils.Dimen.line);


    /**
     * Fixed 16x20dp box with a left gap so the arrow sits apart from the value it follows.
     */
    protected static final LinearLayout.LayoutParams contentLayoutParams_ArrowView;

    static {
        contentLayoutParams_ArrowView = ResourceUtils.LayoutParams.newLinearLayout(ResourceUtils.dpToPixel(16), ResourceUtils.dpToPixel(20));
        contentLayoutParams_ArrowView.leftMargin = default_padding_horizontal;
    }

    /**
     * Appends to the end of the given layout, so callers add it after the value widgets to put the
     * arrow at the far end.
     */
    protected void addANewArrowView(LinearLayout layout) {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(bgForArrow);
        layout.addView(imageView, contentLayoutParams_ArrowView);
    }

    /**
     * Adds nothing for vertical rows (isViewBasic false) or when the unit is empty; otherwise
     * delegates to the four-argument overload and drops the returned view.
     */
    protected void addUnitView(LinearLayout layout, String unit, boolean isVariable, boolean isHorizontal, boolean isViewBasic) {
        if (!isViewBasic) {
            return;
        }
        if (!MyUtils.isEmpty(unit)) {
            addUnitView(layout, unit, isVariable, isHorizontal);
        }
    }

    /**
     * Left padding is applied only when isVariable and right padding only when isHorizontal, so a
     * unit placed after a value gets a gap on the needed side only; the view is appended to the
     * given layout and returned for further styling.
     */
    protected TextView addUnitView(LinearLayout layout, String unit, boolean isVariable, boolean isHorizontal) {
        TextView textView = new TextView(context);

        int padding = ResourceUtils.padding4;
        int paddingLeft = isVariable ? padding : 0;
        int paddingRight = isHorizontal ? padding : 0;
        textView.setPadding(paddingLeft, 0, paddingRight, 0);
        textView.setText(unit);

        textView.setTextSize(15);

        setUnitViewMaxWidth(textView);

        layout.addView(textView);

        return textView;
    }

    /**
     * Overridable hook; the width cap keeps a long unit text from squeezing the value widgets
     * beside it.
     */
    protected void setUnitViewMaxWidth(TextView textView) {
        textView.setMaxWidth(ResourceUtils.padding64);
    }

    /**
     * Provides the context and the callbacks; many handlers overwrite its public dataRecord field
     * so the adapter knows which row is being edited when its hooks run.
     */
    protected RowBaseAdapter baseAdapter;
    protected Context context;
    protected Record dataRecord;// 表格数据，必须存在
    public static final int bgColorForLine = Colors.line;

    /**
     * Delegates with isViewBasic true, giving the titled horizontal layout.
     */
    public RowView(RowBaseAdapter baseAdapter, Record dataRecord) {
        this(baseAdapter, dataRecord, true);
    }

    /**
     * The adapter must already have a context, since it is read here before any layout is built
     * and handed to LinearLayout.
     */
    public RowView(RowBaseAdapter baseAdapter, Record dataRecord, boolean isViewBasic) {
        super(baseAdapter.context);
        this.baseAdapter = baseAdapter;
        context = baseAdapter.context;
        this.dataRecord = dataRecord;
        setOrientation(VERTICAL);

        // 设置基本风格
        if (isViewBasic) {
            initHorizontal();
        } else {
            initVertical();
        }
        // Both init methods create contentLayout, so a subclass overriding either one must still
        // create it or this line throws a NullPointerException.
        contentLayout.setBackgroundColor(defaultBg);
    }

    /**
     * 初始化横向布局，默认的框架
     */
    protected void initHorizontal() {
        // The title is right-aligned text from the record's "dn" field, coloured by the "mf" flag,
        // and added first so subclass widgets appear to its right.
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
        super.addView(contentLayout, contentLayoutParams_MW);
        setLineView();
    }

    /**
     * 初始化纵向布局，不使用提示行
     */
    protected void initVertical() {
        // No title view is created, so the row is just a vertical container for the subclass's
        // widgets, still with the minimum height and divider.
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(VERTICAL);
        contentLayout.setMinimumHeight(minHeight);
        super.addView(contentLayout, contentLayoutParams_MW);
        setLineView();
    }

    /**
     * These accessors read straight from the record, so they reflect whatever the listeners last
     * wrote into "fd1", "fd2", "v1" and "v2".
     */
    public String getField1() {
        return dataRecord.getField("fd1");
    }

    public String getField2() {
        return dataRecord.getField("fd2");
    }

    public String getValue1() {
        return dataRecord.getField("v1");
    }

    public String getValue2() {
        return dataRecord.getField("v2");
    }

    public void changeMustStatus(boolean must) {
        // Stores the flag as "1" or "0" in "mf", the same field initHorizontal reads, then
        // recolours the title to match.
        dataRecord.setField("mf", must ? "1" : "0");
        setRowTitleColor(must);
    }

    private void setLineView() {
        // The divider is added to the row itself, not to contentLayout, so it always sits below
        // the content; setting "hl" to a yes value suppresses it.
        if (!dataRecord.isYes("hl")) {
            View lineView = new View(context);
            lineView.setBackgroundColor(bgColorForLine);
            this.addView(lineView, contentLayoutParams_M1);//高度为一像素，即感觉不到高度也能显示
        }
    }

    protected void addIntervalView() {
        // The text is a dash padded with full-width spaces, appended to contentLayout so it falls
        // between whatever was added before and after it, such as two range inputs.
        TextView intervalView = new TextView(context);
        intervalView.setText("　-　");
        intervalView.setTextSize(fontSize);
        contentLayout.addView(intervalView);
    }

    /**
     * 在内容布局中添加单位文本
     *
     * @param unit 单位
     */
    protected void addUnitView(String unit) {
        // Unlike the four-argument overload this always appends to contentLayout, prefixes a space
        // instead of padding, and uses the row font size of 14 rather than 15.
        TextView textView = new TextView(context);
        textView.setText(" " + unit);
        textView.setTextSize(fontSize);
        contentLayout.addView(textView);
    }

    protected void setActiveClickListener(final CheckBox checkText) {
        // The record goes into the checkbox tag so the click handler reads it from the view rather
        // than from this row.
        checkText.setTag(dataRecord);
        checkText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkLocked()) {
                    return;
                }
                CheckBox textView = (CheckBox) v;
                Record dataRecord = (Record) v.getTag();
                if(textView.isChecked()) {
                    textView.setText("是");
                    // A checked box stores "1" and shows "是" (yes); unchecked stores "0" and shows
                    // "否" (no).
                    dataRecord.setField("v1", "1");
                }else {
                    textView.setText("否");
                    dataRecord.setField("v1", "0");
                }
                // The adapter is told about the new value first; only records with the "fr" flag
                // also trigger a full list refresh.
                baseAdapter.setShowField(dataRecord, dataRecord.getField("v1"));
                if (dataRecord.isYes("fr")) {
                    baseAdapter.refreshListView();
                }
            }
        });
    }

    public void showPullMenu(Record dataRecord, Record model) {
        // Same as the three-argument form with no tag name.
        showPullMenu(dataRecord, model, null);
    }

    public void showPullMenu(Record dataRecord, Record model, String tagName) {
        // The soft keyboard is hidden before the menu opens; the adapter supplies both the menu's
        // view and its item adapter for this record, model and tag name.
        InputMethodUtils.hideIme(context);
        new PullUpMenuForListSearch(context, this.baseAdapter.getPullMenuView(),
                this.baseAdapter.getPullMenuAdapter(dataRecord, model, tagName)).show();
    }

    /**
     * The click target is the whole contentLayout, not valueText, so tapping anywhere in the row
     * opens the selection.
     */
    protected void setSelectClickListenerForText(final TextView valueText, boolean isSelectMultiple) {
        contentLayout.setTag(dataRecord);
        contentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkLocked()) {
                    return;
                }
                TextView textView = valueText;
                Record dataRecord = (Record) v.getTag();
                // Marking this row as the adapter's current record before beforeSelect lets the
                // hook and the later menu selection act on the right row.
                baseAdapter.dataRecord = dataRecord;
                if (baseAdapter.beforeSelect(dataRecord)) {//false就中断
                    // 获取数据项
                    Record model = baseAdapter.beforeShowSelect(dataRecord);
                    // 弹框
                    showPullMenu(dataRecord, model);
                }
            }
        });
    }

    /**
     * 房源编号的选择
     *
     * @param tagBtn
     * @param isSelectMultiple
     */
    protected  void setTagsClickListener(final ImageView tagBtn, final boolean isSelectMultiple) {
        // Attaches to the tag button; the "pn" field decides whether a click opens a
        // property-selection fragment or the usual pull-up menu.
        tagBtn.setTag(dataRecord);
        tagBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkLocked()) {
                    return;
                }
                Record dataRecord = (Record) v.getTag();
                baseAdapter.dataRecord = dataRecord;
                if (baseAdapter.beforeSelect(dataRecord)) {//false就中断
                    // A "/" anywhere in "pn" selects the fragment path; the adapter's fragment
                    // must then be a MainFragment, since it is cast without a check.
                    if (dataRecord.getFieldNotEmpty("pn").indexOf("/") >= 0) {
                        String rf = dataRecord.getFieldNotEmpty("rf");
                        String value = "";
                        if (!MyUtils.isEmpty(rf)) {
                            // When "rf" names another field, that row's "v1" is fetched through
                            // the adapter and passed on as the related value; otherwise an empty
                            // string is passed.
                            value = baseAdapter.getDataValueByFieldName(rf, "v1");
                        }

                        // The parameter record carries this row's current "v1" as the default and
                        // its "dt" as the data type, and the row record itself is cached under
                        // "_DataModel" in the fragment's data before navigation.
                        Record _param = new Record();
                        _param.setField("vDefaultValue", dataRecord.getFieldNotEmpty("v1"));
                        _param.setField("vDataType", dataRecord.getFieldNotEmpty("dt"));

                        ((MainFragment) baseAdapter.fragment).getMyData().setCacheData("_DataModel", dataRecord);
                        MyStack.MyData myData = _PropertySelectFragment.newInstance((MainFragment) baseAdapter.fragment,
                                dataRecord.getFieldNotEmpty("pn"), "New", rf, value, _param, "0");
                        ((MainFragment) baseAdapter.fragment).toFragment(_PropertySelectFragment.class, myData);
                    } else {
                        // 获取数据项
                        Record model = baseAdapter.beforeShowSelect(dataRecord);
                        // 弹框
                        showPullMenu(dataRecord, model);
                    }
                }
            }
        });
    }

    /**
     * 下拉框条目点击监听，适配器中有使用
     *
     * @param valueText
     */
    protected void setClickListener(final TextView valueText) {
        // Unlike the other select helpers this listens on valueText itself and reads this row's
        // dataRecord field at click time instead of a tag; valueText's own tag is passed as the
        // menu tag name, so it must be a String or null.
        valueText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkLocked()) {
                    return;
                }
                TextView textView = valueText;
                baseAdapter.dataRecord = dataRecord;
                if (baseAdapter.beforeSelect(dataRecord)) {//false就中断
                    // 获取数据项
                    Record model = baseAdapter.beforeShowSelect(dataRecord);
                    // 弹框
                    showPullMenu(dataRecord, model, (String) valueText.getTag());
                }
            }
        });
    }

    /**
     * Same flow as setSelectClickListenerForText, except valueText's tag is passed to the menu as
     * its tag name, so that tag must be a String or null.
     */
    protected void setSelectClickListener(final TextView valueText, boolean isSelectMultiple) {
        contentLayout.setTag(dataRecord);
        contentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkLocked()) {
                    return;
                }
                TextView textView = valueText;
                Record dataRecord = (Record) v.getTag();
                baseAdapter.dataRecord = dataRecord;
                if (baseAdapter.beforeSelect(dataRecord)) {//false就中断
                    // 获取数据项
                    Record model = baseAdapter.beforeShowSelect(dataRecord);
                    // 弹框
                    showPullMenu(dataRecord, model, (String) valueText.getTag());
                }
            }
        });
    }

    protected void setSelectMultiClickListener(final TextView valueText) {
        contentLayout.setTag(dataRecord);
        contentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkLocked()) {
                    return;
                }
                TextView textView = valueText;
                Record dataRecord = (Record) v.getTag();
                baseAdapter.dataRecord = dataRecord;
                // Only beforeShowSelect runs here: there is no beforeSelect gate and no pull-up
                // menu, so the adapter hook must handle showing the multi-select itself.
                baseAdapter.beforeShowSelect(dataRecord);
            }
        });
    }

    /**
     * 添加文本变化监听，抬起触摸时记录当前数据
     * @param editText
     * @param watcher
     */
    protected void setTextFocusChangeListener(EditText editText, TextWatcher watcher) {
        // The caller's watcher is attached once and stays attached, so it sees every text change,
        // including ones made in code.
        editText.setTag(dataRecord);
        editText.addTextChangedListener(watcher);
        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                } else if(event.getAction() == MotionEvent.ACTION_UP) {
                    // Marking the row on ACTION_UP means the adapter treats it as current once the
                    // user has tapped into the field; ACTION_DOWN does nothing.
                    baseAdapter.dataRecord = dataRecord;
                }
                // Returning false leaves the touch unconsumed, so the EditText still gains focus
                // and moves the cursor normally.
                return false;
            }
        });
    }

    /**
     * 数值输入框：获取焦点时监听文本变化，并校验长度与小数位数
     * @param editText
     * @param fieldName
     * @param valueField
     * @param decimalField
     */
    protected void setTextFocusChangeListener(final EditText editText, final String fieldName, final String valueField, final String decimalField) {
        editText.setTag(dataRecord);
        // A decimal-places field of "0" switches the keyboard to plain number input, which has no
        // decimal point.
        if ("0".equals(dataRecord.getField(decimalField))) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        // The watcher exists only while the field has focus, so text set in code while the field
        // is unfocused, such as during a refresh, is not written back into the record.
        OnFocusChangeListener focusChangeListener = new MyFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    TextWatcher watcher = new TextWatcher() {
                        // mStart holds the cursor position before the edit and mChangeCount the
                        // number of characters inserted, both used to restore the cursor
                        // afterwards.
                        private int mStart;
                        private int mChangeCount;

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            mChangeCount = count;
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            // Captured before the edit so afterTextChanged can tell a real change
                            // from a replacement with identical text.
                            mStart = editText.getSelectionStart();
                            mBeforeChangeText = editText.getText().toString();
                        }

                        private String mBeforeChangeText;

                        @Override
                        public void afterTextChanged(Editable s) {
                            // The watcher detaches itself so that setText and setSelection below,
                            // and any text change made by the adapter callback, do not re-enter
                            // it; each return path re-attaches it.
                            editText.removeTextChangedListener(this);
                            String beforeChangeText = mBeforeChangeText;
                            // Example: text "12" fully selected and "12" pasted gives mStart 0 and
                            // mChangeCount 2 equal to the length, so the cursor is put at 2, after
                            // the pasted text, and nothing is saved.
                            if (beforeChangeText.equals(editText.getText().toString())) {//文本未变化，只需调整一下光标即可
                                if (mChangeCount == editText.length()) {
                                    if (mChangeCount > 0 && mStart == 0) {//当新增文本至最前方时，光标应该移动到新增文本后
                                        editText.setSelection(mChangeCount);
                                    } else {//删除文本或者在中间增加
                                        editText.setSelection(mChangeCount > 0 ? mStart : 0);
                                    }
                                }
                                editText.addTextChangedListener(this);
                                return;
                            }
                            // checkFloat has already put the old value back and moved the cursor
                            // to the end; this moves it back to where the edit started when that
                            // position still fits.
                            if (!checkFloat(editText, s, decimalField, valueField)) {//超出长度或小数位数时已恢复原值
                                if (mStart <= editText.length()) {
                                    editText.setSelection(mStart);
                                }
                            }
                            editText.addTextChangedListener(this);
                            // The trimmed text is saved even after a rejected edit, so the record
                            // then gets the restored value.
                            dataRecord.setField(valueField, editText.getText().toString().trim());
                            // "_IsEdit" and the operate-field marker exist only while
                            // onAfterTextChanged runs and are removed right after, so the adapter
                            // can tell a user edit from other calls.
                            dataRecord.setField("_IsEdit", "1");
                            setOperateFieldName(fieldName);
                            baseAdapter.onAfterTextChanged(dataRecord);
                            removeOperateFieldName();
                            dataRecord.removeField("_IsEdit");
                        }
                    };
                    editText.addTextChangedListener(watcher);
                    // Kept via setTag so the focus-loss branch can find and detach the same
                    // watcher instance; each focus gain replaces it with a new one.
                    setTag(watcher);
                } else {
                    Object _v = getTag();
                    if (_v instanceof TextWatcher) {
                        editText.removeTextChangedListener((TextWatcher) _v);
                    }
                }
            }

        };
        editText.setOnFocusChangeListener(focusChangeListener);
    }

    /**
     * Returns false after restoring the stored value when the text breaks a limit; "mx" caps the
     * total character count and the field named by decimalField caps the digits after the point.
     */
    protected boolean checkFloat(EditText editText, CharSequence s, String decimalField, String valueField) {
        // 检查整数部分
        int length = NumberUtils.parseToInt(dataRecord.getField("mx"));
        String value = s.toString();
        // Example: "mx" of "5" and input "123456" (length 6) puts the text back to the stored
        // value with the cursor at the end; "mx" that parses to 0 or less disables the length
        // check.
        if (length > 0 && value.length() > length) {
            editText.setText(dataRecord.getField(valueField));
            editText.setSelection(editText.length());
            return false;
        }

        // 如果小数字段为空，则不校验小数
        if (dataRecord.isEmpty(decimalField)) {
            return true;
        }
        String decimalLength = dataRecord.getField(decimalField);
        if (TextUtils.isEmpty(decimalLength)) {
            return true;
        }

        // 检查小数部分
        int intDecimalLength = NumberUtils.parseToInt(decimalLength);
        // Example: a limit of 2 and input "3.145" gives a point at index 1, digits from index 2
        // reading "145", length 3 over 2, so the edit is undone; "3." passes because nothing
        // follows the point yet.
        if (intDecimalLength > 0) {// 精度需要校验
            int indexPoint = value.indexOf('.');
            if (indexPoint >= 0 && ++indexPoint < value.length()) {// 存在小数点，且小数点后存在值
                String decimal = value.substring(indexPoint);
                if (decimal.length() > intDecimalLength) {
                    editText.setText(dataRecord.getField(valueField));
                    editText.setSelection(editText.length());
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Plain-text variant: while focused, every change is written raw (untrimmed) into "v1" and
     * reported to the adapter, with the same attach-on-focus and self-detach rules as the numeric
     * version.
     */
    protected void setTextFocusChangeListener(final EditText editText) {
        OnFocusChangeListener focusChangeListener = new MyFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    TextWatcher watcher = new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            editText.removeTextChangedListener(this);
                            baseAdapter.dataRecord = dataRecord;
                            dataRecord.setField("v1", s.toString());
                            baseAdapter.onAfterTextChanged(dataRecord);
                            editText.addTextChangedListener(this);
                        }
                    };
                    editText.addTextChangedListener(watcher);
                    setTag(watcher);
                } else {
                    Object _v = getTag();
                    if (_v instanceof TextWatcher) {
                        editText.removeTextChangedListener((TextWatcher) _v);
                    }
                }
            }
        };
        editText.setOnFocusChangeListener(focusChangeListener);
    }

    /**
     * Identical to the one-argument version except that the text goes into "v2", for the second
     * input of a two-value row.
     */
    protected void setTextFocusChangeListener2(final EditText editText) {
        OnFocusChangeListener focusChangeListener = new MyFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    TextWatcher watcher = new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            editText.removeTextChangedListener(this);
                            baseAdapter.dataRecord = dataRecord;
                            dataRecord.setField("v2", s.toString());
                            baseAdapter.onAfterTextChanged(dataRecord);
                            editText.addTextChangedListener(this);
                        }
                    };
                    editText.addTextChangedListener(watcher);
                    setTag(watcher);
                } else {
                    Object _v = getTag();
                    if (_v instanceof TextWatcher) {
                        editText.removeTextChangedListener((TextWatcher) _v);
                    }
                }
            }
        };
        editText.setOnFocusChangeListener(focusChangeListener);
    }

    /**
     * isStart picks whether the picked date goes into "v1" or "v2"; the keyboard is hidden once
     * when the listener is attached, not on each click.
     */
    protected void setDateListener(final TextView valueText,  final boolean isStart) {
        InputMethodUtils.hideIme(context);
        valueText.setTag(dataRecord);
        valueText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkLocked()) {
                    return;
                }
                Record r = (Record) v.getTag();
                TextView text = (TextView) v;
                focusView = text;
                baseAdapter.dataRecord = r;

                Date date;
                // An empty field opens the picker at the current date and time; otherwise the
                // shown text is parsed as a date to preset the picker.
                if(text.length() == 0) {
                    date = TimeUtils.getCurrentDateTime();
                } else {
                    date = TimeUtils.parseToDate(text.getText().toString());
                }

                TimePopupWindow timePopupWindow = new TimePopupWindow(context, TimePopupWindow.Type.YEAR_MONTH_DAY);
                timePopupWindow.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        // A pick outside the record's "mn"/"mx" bounds shows a dialog and leaves
                        // both the text and the record unchanged.
                        if (!checkDateIfLegal(r, date)) {
                            return;
                        }
                        text.setText(TimeUtils.parseToDateStr(date));
                        if(isStart) {
                            r.setField("v1", text.getText().toString());
                        } else {
                            r.setField("v2", text.getText().toString());
                        }

                        // The stored value is the formatted text just shown, so the record and the
                        // screen hold the same string before the adapter is notified and the list
                        // refreshed.
                        baseAdapter.afterTextChanged(r);
                        baseAdapter.refreshListView();

                    }
                });
                timePopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0, date);
            }
        });
        // A long press clears the shown text and the matching value without notifying the adapter
        // or refreshing the list.
        valueText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(checkLocked()) {
                    return true;
                }
                Record r = (Record) v.getTag();
                TextView text = (TextView) v;
                text.setText("");
                if(isStart) {
                    r.setField("v1", "");
                } else {
                    r.setField("v2", "");
                }
                // Returning true consumes the long press so the click listener does not also open
                // the picker.
                return true;
            }
        });
    }

    /**
     * Single-field date-time picker: the text shows the combined date and time while the record
     * keeps the date part in "v1" and the time part in "v2".
     */
    protected void setDateTimeListener(final TextView valueText) {
        InputMethodUtils.hideIme(context);
        valueText.setTag(dataRecord);
        valueText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkLocked()) {
                    return;
                }
                Record r = (Record) v.getTag();
                final TextView text = (TextView) v;
                focusView = text;
                baseAdapter.dataRecord = r;

                Date date;
                if(text.length() == 0) {
                    date = TimeUtils.getCurrentDateTime();
                } else {
                    date = TimeUtils.parseToDateTimeStandard(text.getText().toString());
                }

                TimePopupWindow timePopupWindow = new TimePopupWindow(context, TimePopupWindow.Type.ALL);
                timePopupWindow.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        if (!checkDateIfLegal(r, date, true)) {
                            return;
                        }
                        text.setText(TimeUtils.parseToDateTimeStandardStr(date));
                        // Both halves are formatted from the same Date, so a long-press clear has
                        // to empty both fields as well.
                        r.setField("v1", TimeUtils.parseToDateStr(date));
                        r.setField("v2", TimeUtils.parseToTimeStr(date));

                        baseAdapter.afterTextChanged(r);
                        baseAdapter.refreshListView();

                    }
                });
                timePopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0, date);
            }
        });
        valueText.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(checkLocked()) {
                    return true;
                }
                Record r = (Record) v.getTag();
                final TextView text = (TextView) v;
                text.setText("");
                r.setField("v1", "");
                r.setField("v2", "");
                return true;
            }
        });
    }

    /**
     * Range variant: the full date-time string goes into "v1" for the start field or "v2" for the
     * end field, and the picked value is validated with time included.
     */
    protected void setDateTimeListener(final TextView valueText, final boolean isStart) {
        InputMethodUtils.hideIme(context);
        valueText.setTag(dataRecord);
        valueText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkLocked()) {
                    return;
                }
                Record r = (Record) v.getTag();
                final TextView text = (TextView) v;
                focusView = text;
                baseAdapter.dataRecord = r;

                Date date;
                if(text.length() == 0) {
                    date = TimeUtils.getCurrentDateTime();
                } else {
                    date = TimeUtils.parseToDateTimeStandard(text.getText().toString());
                }

                TimePopupWindow timePopupWindow = new TimePopupWindow(context, TimePopupWindow.Type.ALL);
                timePopupWindow.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        if (!checkDateIfLegal(r, date, true)) {
                            return;
                        }
                        text.setText(TimeUtils.parseToDateTimeStandardStr(date));
                        if(isStart) {
                            r.setField("v1", text.getText().toString());
                        } else {
                            r.setField("v2", text.getText().toString());
                        }

                        baseAdapter.afterTextChanged(r);
                        baseAdapter.refreshListView();

                    }
                });
                timePopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0, date);
            }
        });
        // Like the other long-press handlers this one checks the lock, so a locked row is not
        // cleared.
        valueText.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(checkLocked()) {
                    return true;
                }
                Record r = (Record) v.getTag();
                final TextView text = (TextView) v;
                text.setText("");
                if(isStart) {
                    r.setField("v1", "");
                } else {
                    r.setField("v2", "");
                }
                return true;
            }
        });
    }

    /**
     * 判断日期是否合法
     * @param dataR -- 数据记录
     * @param newDate -- 指定日期
     * @return
     */
    public boolean checkDateIfLegal(Record dataR, Date newDate) {
        // Validates as a date only, with bounds parsed without a time part.
        return checkDateIfLegal(dataR, newDate, false);
    }

    /**
     * 判断日期是否合法
     * @param dataR -- 数据记录
     * @param newDate -- 指定日期
     * @param isHasTime -- 日期是否包含时间
     * @return
     */
    public boolean checkDateIfLegal(Record dataR, Date newDate, boolean isHasTime) {
        // The "mn" bound is parsed with the same format as the pick; a bound that fails to parse
        // becomes null and is ignored rather than rejecting the pick.
        String min = dataR.getField("mn");
        if(!MyUtils.isEmpty(min)) {
            Date date = parseToTime(min, isHasTime);
            // before and after are strict, so a pick equal to a bound is accepted.
            if (date != null && newDate.before(date)) {
                DialogUtils.showDialog(context, "选择的日期不能小于 [" + min + "] ！", null);
                return false;
            }
        }

        // "mx" is the upper bound here, the same field checkFloat reads as a length limit.
        String max = dataR.getField("mx");
        if(!MyUtils.isEmpty(max)) {
            Date date = parseToTime(max, isHasTime);
            if (date != null && newDate.after(date)) {
                DialogUtils.showDialog(context, "选择的日期不能大于 [" + max + "] ！", null);
                return false;
            }
        }

        return true;
    }

    /**
     * 将指定日期字符串转为日期或日期时间的时间对象
     * @param dateStr -- 日期字符串
     * @param isHasTime -- 是否包含时间
     * @return
     */
    private static Date parseToTime(String dateStr, boolean isHasTime) {
        // Any parse failure is swallowed and returns null, which checkDateIfLegal treats as no
        // bound.
        try {
            return isHasTime ? TimeUtils.sdf_DateTime_standard.parse(dateStr) : TimeUtils.sdf_Date.parse(dateStr);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 设置数据记录
     * @param dataRecord
     */
    protected void setDataRecord(Record dataRecord) {
        // Listeners wired earlier put the old record into view tags, so those keep using it; only
        // code that reads the dataRecord field later, such as setClickListener's handler, sees the
        // new one.
        this.dataRecord = dataRecord;
    }

    /**
     * 获取数据记录
     * @return
     */
    public Record getDataRecord() {
        return dataRecord;
    }

    /**
     * 设置行标题颜色，在构造方法中设置，后期需要修改时也可调用此方法
     * @param mustFieldFlag
     */
    public void setRowTitleColor(boolean mustFieldFlag) {
        // Vertical rows have no title view, so the colour change is skipped for them.
        if(titleView != null) {
            titleView.setTextColor(titleColors[mustFieldFlag ? 1 : 0]);
        }
    }

    /**
     * 刷新当前视图
     */
    public abstract void refreshMyself();

    /**
     * 恢复页面至默认设置，或者丢弃未保存的修改，或者为空
     */
    protected void restoreMyself() {
    }

    /**
     * 检查值的合法性
     *
     * @return
     */
    public abstract boolean checkValue();

    /**
     * 当前控件获取焦点
     *
     * @return
     */
    public abstract boolean focusMyself();

    /**
     * 字段类型
     * @return
     */
    public String getFieldType() {
        return dataRecord.getField("dt");
    }

    /**
     * 控件的key值
     * @return
     */
    public String getMyKey() {
        // Reads the same "fd1" field as getField1.
        return dataRecord.getField("fd1");
    }

    /**
     * 该view是否被锁定（不可编辑）
     * @return
     */
    public boolean isLocked() {
        // Every click and long-press handler here consults this flag through checkLocked before
        // changing anything.
        return dataRecord.isYes("lk");
    }

    /**
     * 检查该view是否被锁定（不可编辑）
     * @return
     */
    public boolean checkLocked() {
        boolean disable = isLocked();
        return disable;
    }

    protected void lockEditText(EditText editText, boolean isLock) {
        // Locking disables the EditText outright, so it can neither take focus nor accept input.
        editText.setEnabled(!isLock);
    }

    public void lockViews(boolean visible) {

    }

    public void setOperateFieldName(String fieldName) {
        // Stores the value of the record field named by fieldName, not the name itself, under
        // "_MyParmasFieldName" for the adapter callback to read.
        dataRecord.setField("_MyParmasFieldName", dataRecord.getField(fieldName));
    }

    public void removeOperateFieldName() {
        // Called right after the adapter callback so the marker never outlives the single text
        // change.
        dataRecord.removeField("_MyParmasFieldName");
    }
}
