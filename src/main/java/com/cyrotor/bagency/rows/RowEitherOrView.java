/*
 * Renders a segmented one-of-several choice that stores the picked value in the record's "v1"
 * field. The type chooses parallel arrays of labels and stored values. A tap checks with the
 * adapter's interceptSegmentOnClick, then writes "v1", updates the show field and asks the adapter
 * to refresh. refreshMyself removes the scroll wrapper and rebuilds the whole group from the
 * record, so the checked segment always follows "v1".
 */
package com.cyrotor.bagency.rows;

import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.alvafen.buildin.Record;
import com.alvafen.utils.ResourceUtils;
import com.alvafen.views.SegmentedRadioButton;
import com.alvafen.views.SegmentedRadioGroup;

public class RowEitherOrView extends RowView {

	/** 与服务器约定,args type 传"0" 表示"备注是否等表现形式"是/否， 传"1" 表示"性别男女"， 传"2" 表示性别取值为0 1 */
	public static final int type_yes_or_no = 0;
	/**
	 * These codes are passed to the constructor; any type other than 1, 2 or 3 (including 0) takes
	 * the yes/no branch in initViews.
	 */
	public static final int type_sex = 1;
	public static final int type_sex_with_value = 2;
	public static final int type_seg = 3;

	/**
	 * Label arrays and value arrays are parallel: the segment at index i shows arr[i] and stores
	 * arrValue[i], so "女" stores "1" for type_sex_with_value.
	 */
	private static final String[] _arr_sex = new String[] { "男", "女" };
	private static final String[] _arr_sex_value = new String[] { "0", "1" };
	private static final String[] _arr_normal = new String[] { "否", "是" };
	private static final String[] _arr_normal_value = new String[] { "0", "1" };

	private int type;
	private SegmentedRadioGroup groupView;
	private String[] arr;
	private String[] arrValue;

	public RowEitherOrView(RowBaseAdapter adapter, Record dataRecord, int type) {
		super(adapter, dataRecord);
		this.type = type;
		initViews();
	}

	protected void initViews() {
		groupView = new SegmentedRadioGroup(context);
		groupView.setGravity(Gravity.CENTER_VERTICAL);
		groupView.setOrientation(LinearLayout.HORIZONTAL);

		/* 数据准备 */
		if (type == type_sex_with_value) {
			arr = _arr_sex;
			arrValue = _arr_sex_value;
		} else if (type == type_sex) {
			arr = _arr_sex;
			arrValue = arr;
		} else if (type == type_seg) {
			// Splitting on "," keeps spaces, so "a, b" gives the labels "a" and " b", and a stored
			// "b" would not match " b".
			arr = dataRecord.getFieldNotEmpty("sv").split(","); //要注意这里边不能有空格
			arrValue = arr;
		} else {
			arr = _arr_normal;
			arrValue = _arr_normal_value;
		}
		
		/* 初始化控件操作 */
		final String compareValue = dataRecord.getFieldNotEmpty("v1");
		View.OnClickListener segmentClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = ((SegmentedRadioButton) v).getText().toString();
				// Tapping a segment whose label equals the current stored value returns early,
				// with no adapter calls.
				if (text.equals(getValue1())) {
					return;
				}
				// The tag holds the Integer index set in the loop; joining it with "" gives a
				// string that parseInt turns back into the index into arrValue.
				int position = Integer.parseInt(v.getTag() + "");
				// When the adapter returns true the tap is vetoed and "v1" stays unchanged.
				if (!baseAdapter.interceptSegmentOnClick(dataRecord, arrValue[position])) {//检测此操作是否被拦截
					dataRecord.setField("v1", arrValue[position]);
					baseAdapter.setShowField(dataRecord, dataRecord.getField("v1"));
					baseAdapter.refreshForce(dataRecord);
				}
			}
		};

		/* 第二步构建标签 */
		int tempIndex = -1;
		// i runs alongside the for-each loop so each button's tag and arrValue[i] refer to the
		// same position.
		int i = 0;
		for (String s : arr) {
			SegmentedRadioButton rb = new SegmentedRadioButton(context);
			rb.setTextSize(14);
			rb.setMinWidth(minWidthForTab);
			rb.setGravity(Gravity.CENTER);
			rb.setText(s);
			rb.setTag(i); // 设置的值
			rb.setOnClickListener(segmentClickListener); // 监听器
			// When several values match, the last one wins; when none matches, tempIndex stays -1
			// and no segment is checked.
			if (compareValue.equals(arrValue[i])) {
				tempIndex = i;
			}
			groupView.addView(rb);
			i++;
		}

		/* 设置当前选中 */
		groupView.postInvalidate();
		if (tempIndex >= 0) {
			// The show field is set from the stored value only when that value matched a segment.
			baseAdapter.setShowField(dataRecord, compareValue);
			((SegmentedRadioButton) groupView.getChildAt(tempIndex)).setChecked(true);
		}

		/* 四，添加控件 */
		HorizontalScrollView parent = new HorizontalScrollView(context);
		parent.addView(groupView);
		parent.setHorizontalScrollBarEnabled(false);
		contentLayout.addView(parent, contentLayoutParams_WW);
	}

	@Override
	public boolean checkValue() {
		return true;
	}

	@Override
	public void refreshMyself() {
		/* 直接重新刷新 */
		contentLayout.removeView((View)groupView.getParent()); //groupView的外面嵌套了一层HorizontalScrollView
		// Rebuilding runs the type branch and reads "v1" again, so a "seg" row also re-splits
		// "sv".
		initViews();
	}

	@Override
	public boolean focusMyself() {
		return false;
	}

	/**
	 * Each segment is at least 60 dp wide, converted to pixels once when the class loads.
	 */
	static int minWidthForTab = ResourceUtils.dpToPixel(60);
	
}
