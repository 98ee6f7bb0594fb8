/*
 * Shows a titled dialog whose body a caller fills with views, and reports a Record through
 * MyDialogCallBack when OK or Cancel is tapped. Either button closes it. The record is kept in the
 * saved instance state so a rebuilt dialog still has it.
 */
package com.cyrotor.bagency.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.cyrotor.bagency.R;
import com.alvafen.buildin.Record;

public class MyDialogFragment extends DialogFragment implements View.OnClickListener {
	protected Context context;
	private TextView titleView, btnOk, btnCancel;
	private String titleStr;
	private MyDialogCallBack dialogCallBack;
	/**
	 * Never null once setDataRecord has run.
	 */
	protected Record dataRecord;
	private LinearLayout layoutContent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.dialog_select_time, container);
		return view;
	}

	public MyDialogFragment(Record dataRecord) {
		setDataRecord(dataRecord);
	}

	/** For the fragment manager, which rebuilds a showing dialog when the activity is recreated. */
	public MyDialogFragment() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Record is stored with putSerializable, so it must be serializable.
		outState.putSerializable("dataRecord", dataRecord);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A dialog rebuilt by the fragment manager closes: its callback can't come back, so what
		// is chosen there would be lost. Its record comes back so that it builds before it goes.
		if (savedInstanceState != null) {
			setDataRecord((Record) savedInstanceState.getSerializable("dataRecord"));
			dismiss();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		initViews();
		// Applies a title that setTitle stored before the view existed.
		titleView.setText(titleStr);
	}

	private void initViews() {
		titleView = (TextView) getView().findViewById(R.id.dialog_title);
		layoutContent = (LinearLayout) getView().findViewById(R.id.dialog_content);
		btnOk = (TextView) getView().findViewById(R.id.dialog_ok);
		btnCancel = (TextView) getView().findViewById(R.id.dialog_cancel);
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	public void setTitle(String title) {
		titleStr = title;
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	/**
	 * Only valid after onActivityCreated, because layoutContent is null until initViews runs.
	 */
	public void addViewToContent(View view) {
		layoutContent.addView(view);
	}

	public void setMyDialogCallBack(MyDialogCallBack dialogCallBack) {
		this.dialogCallBack = dialogCallBack;
	}

	public void setDataRecord(Record dataRecord) {
		this.dataRecord = dataRecord;
		// A null record becomes an empty one, so onDialogOK never receives null.
		if (this.dataRecord == null)
			this.dataRecord = new Record();
	}

	@Override
	public void onClick(View v) {
		if (v == btnOk) {
			if (dialogCallBack != null)
				dialogCallBack.onDialogOK(dataRecord);
		} else if (v == btnCancel) {
			if (dialogCallBack != null)
				dialogCallBack.onDialogCancel();
		}
		// Any click routed here closes the dialog, after the callback has run.
		dismiss();
	}

	public abstract static class MyDialogCallBack {
		public abstract void onDialogOK(Record dataRecord);

		public void onDialogCancel() {
		}

	}

	/**
	 * The caller passes a built instance, possibly a subclass with its own content; the tag is
	 * this class's simple name.
	 */
	public static void showDialog(FragmentManager fm, MyDialogFragment dialogFragment, String title, MyDialogCallBack dialogCallBack) {
		dialogFragment.setTitle(title);
		dialogFragment.setMyDialogCallBack(dialogCallBack);
		dialogFragment.show(fm, MyDialogFragment.class.getSimpleName());
	}
}
