/*
 * Fragment form of the OK/Cancel layout used by MyDialogFragment, with the same title, content
 * area and callback but shown inside a screen rather than a window. Clicks only reach the
 * callback; nothing removes the fragment.
 */
package com.cyrotor.bagency.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyrotor.bagency.R;
import com.alvafen.buildin.Record;

public class testFragment extends Fragment implements View.OnClickListener {
	protected Context context;
	private TextView titleView, btnOk, btnCancel;
	private String titleStr;
	private MyDialogCallBack dialogCallBack;
	protected Record dataRecord;
	private LinearLayout layoutContent;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the view to the container
		// itself.
		View view = inflater.inflate(R.layout.dialog_select_time, container, false);
		return view;
	}

	public testFragment(Record dataRecord) {
		setDataRecord(dataRecord);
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

	/**
	 * Unlike MyDialogFragment, a click leaves the fragment in place; the callback decides what
	 * happens next.
	 */
	@Override
	public void onClick(View v) {
		if (v == btnOk) {
			if (dialogCallBack != null)
				dialogCallBack.onDialogOK(dataRecord);
		} else if (v == btnCancel) {
			if (dialogCallBack != null)
				dialogCallBack.onDialogCancel();
		}
	}
	
	public abstract static class MyDialogCallBack {
		public abstract void onDialogOK(Record dataRecord);

		public void onDialogCancel() {
		}

	}
}
