/*
 * Shows a full-screen dialog of input rows, one per Record in mList, built by RowBaseAdapter into
 * a scrolling column. OK runs the adapter's checks and, only if they pass, dismisses the dialog
 * and hands mList to MyDialogCallBack.onDialogOK. A failed check scrolls to the row, focuses it
 * and shows the message there, and Cancel dismisses and calls onDialogCancel. A photo row opens a
 * nested, non-cancelable instance of this dialog whose rows come from getItemListForPhoto, and
 * whose OK writes the picks back through setItemListResultForPhoto.
 */
package com.cyrotor.bagency.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.cyrotor.bagency.R;
import com.cyrotor.bagency.rows.RowBaseAdapter;
import com.cyrotor.bagency.rows.RowView;
import com.alvafen.buildin.Record;
import com.alvafen.event.MyOnClickListener;
import com.alvafen.utils.DialogUtils;
import com.alvafen.views.MyScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
* @ClassName: MyDialogForModelFragment 
* @Description: 将相同的弹出方法，以及弹出输入Model进行封装实现。
 */
public class MyDialogForModelFragment extends DialogFragment {
	public static final int _ShowTypeForPhoto = 1; // 显示照片
	private List<Record> mList;//list数据源
	private Record mDataRecord;
	protected Context context;
	
	protected MyScrollView scrollView;
	private int mShowType;
	protected RowBaseAdapter baseAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View parentView = inflater.inflate(R.layout.dialog_model, container);
		return parentView;
	}

	public MyDialogForModelFragment(Record mDataRecord, List<Record> mList) {
		this.mDataRecord = mDataRecord;
		this.mList = mList;
	}

	/** For the fragment manager, which rebuilds a showing dialog when the activity is recreated. */
	public MyDialogForModelFragment() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("mDataRecord", mDataRecord);
		outState.putSerializable("mList", new ArrayList<Record>(mList));
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A dialog rebuilt by the fragment manager closes: its callback can't come back, so a
		// choice made there would be lost. Its rows come back so that it builds before it goes.
		if (savedInstanceState != null) {
			mDataRecord = (Record) savedInstanceState.getSerializable("mDataRecord");
			mList = (List<Record>) savedInstanceState.getSerializable("mList");
			dismiss();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		initViews();
		// The title is applied here because setTitle may run before the views exist, and in that
		// case it only stores the text.
		setTitle(titleStr);
	}

	@Override
	public void onResume() {
		Window window = getDialog().getWindow();
		if (window != null) {
			// Stretches the dialog window to fill the screen in both directions.
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		super.onResume();
	}

	public void setShowType(int _type) {
		mShowType = _type;
	}

	private TextView titleView, btnOK, btnCancel;
	protected LinearLayout layoutParent;

	private void initViews() {
		titleView = (TextView) getView().findViewById(R.id.dialog_title);
		btnOK = (TextView) getView().findViewById(R.id.dialog_ok);
		btnCancel = (TextView) getView().findViewById(R.id.dialog_cancel);

		btnOK.setOnClickListener(myOnClickListener);
		btnCancel.setOnClickListener(myOnClickListener);

		layoutParent = (LinearLayout) getView().findViewById(R.id.dialog_listview);
		// Relies on the layout placing dialog_listview directly inside a MyScrollView, which the
		// warn handler scrolls.
		scrollView = (MyScrollView) layoutParent.getParent();
		pullupmenu = (FrameLayout) getView().findViewById(R.id.dialog_pullupmenu);
		// Rows are added only when this method creates the adapter. With an adapter already
		// present, it calls refreshListViewAbsulote and adds no rows.
		if(baseAdapter==null)
		{
			baseAdapter = new RowBaseAdapter(MyDialogForModelFragment.this, mList, null)
		{

			@Override
			public FrameLayout getPullMenuView() {
				return MyDialogForModelFragment.this.pullupmenu;
			}

			@Override
			public void photoNameToClick(final View view, final Record dataRecord, final Record recordRoot) {
				// The nested dialog edits its own list, built from this row's data and recordRoot.
				// The picks reach recordRoot only through setItemListResultForPhoto on OK.
				final List<Record> list = getItemListForPhoto(dataRecord, recordRoot);
				MyDialogForModelFragment dialog = new MyDialogForModelFragment(dataRecord, list);
				dialog.setTitle("请选择分类");
				// Not cancelable, so the back key and outside taps do not close it, and it leaves
				// only through its OK or cancel button.
				dialog.setCancelable(false);
				dialog.setShowType(_ShowTypeForPhoto);
				dialog.setMyDialogCallBack(new MyDialogCallBack() {
					@Override
					public void onDialogOK(List<Record> list) {
						setItemListResultForPhoto(dataRecord, recordRoot, list);
						// Shows the new label name in the row that was tapped.
						TextView view0 = (TextView) view.findViewById(R.id.inner_text);
						view0.setText(recordRoot.getField("MediaLabelName"));
					}
				});
				showDialog(getFragmentManager(), dialog);
			}
		};

		baseAdapter.setWarn(new RowBaseAdapter.Warn() {
			@Override
			public void warn(Record data, String validInfo) {
				RowView rowView = baseAdapter.getRowViewInViewMap(data);
				// Scrolls the failing row's top into view, then focuses the row and anchors the
				// toast on its first child.
				scrollView.mScrollTo(0, rowView.getTop());
				rowView.focusMyself();
				DialogUtils.showToastByView(context, rowView.getChildAt(0), validInfo);
			}
		});
		int size = mList.size();
		for (int i = 0; i < size; i++) {
			layoutParent.addView(baseAdapter.getView(i, null, null));
		}
	}else{baseAdapter.refreshListViewAbsulote();}
	}

	private String titleStr;

	public void setTitle(String title) {
		titleStr = title;
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	private MyDialogCallBack dialogCallBack;
	protected MyOnClickListener myOnClickListener = new MyOnClickListener() {
		@Override
		public void _onClick(View v) {
			// Clicks on OK and cancel arrive here through MyOnClickListener._onClick and go on to
			// onClick.
			MyDialogForModelFragment.this.onClick(v);
		}
	};
	private FrameLayout pullupmenu;

	public void setMyDialogCallBack(MyDialogCallBack callBack) {
		dialogCallBack = callBack;
	}

	/**
	 * On OK, a failed checkDatas leaves the dialog open, and the callback gets the same mList
	 * instance the rows were built from.
	 */
	public void onClick(View v) {
		if (v == btnCancel) {
			this.dismiss();
			if (dialogCallBack != null) {
				dialogCallBack.onDialogCancel();
			}
		} else if (v == btnOK) {
			if (baseAdapter.checkDatas()) {
				this.dismiss();
				if (dialogCallBack != null) {
					dialogCallBack.onDialogOK(mList);
				}
			}
		}
	}
	/**
	 * onDialogOK must be implemented, and onDialogCancel does nothing unless overridden.
	 */
	public static abstract class MyDialogCallBack {
		public abstract void onDialogOK(List<Record> list);

		public void onDialogCancel() {
		}
	}
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	//为附件分类框生成条目列表
	public static final List<Record> getItemListForPhoto(Record dataRecord, Record recordRoot) {
		// Entry 0 is always the label category, with pn from dataRecord. Entry 1, the attachment
		// type with pn from MediaTypePN, is added only when dataRecord says yes to
		// RightMediaTypeID, so the list holds one or two entries.
		List<Record> list = new ArrayList<Record>();
		list.add(newData("标签类别", "so", "MediaLabelID", recordRoot.getField("MediaLabelID"),
				recordRoot.getField("MediaLabelName"), "1"));
		list.get(0).setField("pn", dataRecord.getField("pn"));

		if (dataRecord.isYes("RightMediaTypeID")) {
			list.add(newData("附件分类", "so", "MediaTypeID", recordRoot.getField("MediaTypeID"),
					recordRoot.getField("MediaTypeIDName"), "1"));
			list.get(1).setField("pn", dataRecord.getField("MediaTypePN"));
		}
		return list;
	}

	public static final void setItemListResultForPhoto(Record dataRecord, Record recordRoot, List<Record> list) {
		// Looks entries up by the same names getItemListForPhoto passed as fd1, taking v1 as the
		// ID and v2 as the name. When no entry is found, the field is set to null.
		recordRoot.setField("MediaLabelID", getDataAttrByFieldName(list, "MediaLabelID", "v1"));
		recordRoot.setField("MediaLabelName", getDataAttrByFieldName(list, "MediaLabelID", "v2"));

		// ImageType copies the label name stored just above.
		recordRoot.setField("ImageType", recordRoot.getField("MediaLabelName"));

		// Uses the same check as getItemListForPhoto, so the type fields are read only when that
		// entry was built.
		if (dataRecord.isYes("RightMediaTypeID")) {
			recordRoot.setField("MediaTypeID", getDataAttrByFieldName(list, "MediaTypeID", "v1"));
			recordRoot.setField("MediaTypeIDName", getDataAttrByFieldName(list, "MediaTypeID", "v2"));
		}
	}

	/**
	 * Builds one row Record, storing the six arguments under the keys of the same names, in order.
	 */
	public static final Record newData(String dn, String dt, String fd1, String v1, String v2, String mf) {
		Record data = new Record();
		data.setField("dn", dn);
		data.setField("dt", dt);
		data.setField("fd1", fd1);
		data.setField("v1", v1);
		data.setField("v2", v2);

		data.setField("mf", mf);
		return data;
	}

	// 得到DataRecord的属性
	public static final String getDataAttrByFieldName(List<Record> list, String value, String attr) {
		Record data = RowBaseAdapter.getDataRecordByFieldName(list, value);
		// Returns null when no Record is found, so callers may receive a null value.
		return data == null ? null : data.getField(attr);
	}
	public static void showDialog(FragmentManager fragmentManager, MyDialogForModelFragment dialogFragment) {
		// The tag is the class's simple name, and any callback must be set beforehand through
		// setMyDialogCallBack.
		dialogFragment.show(fragmentManager, MyDialogForModelFragment.class.getSimpleName());
	}

}
