/*
 * Builds a one-number call dialog. It finds the page shown in the content frame, wraps a
 * MyPhonePanel for that page in an AlertDialog, and then feeds the panel a one-item phone list
 * built from the arguments. The dismiss listener passes the panel's session id to dialout.
 */
package com.cyrotor.bagency.buildin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.alvafen.buildin.Record;

import java.util.ArrayList;
import java.util.List;

/**
 * The call-centre window: the MyPhonePanel of the current page in a dialog, set to the one number
 * to call. Closing the window hangs up an open call.
 */
public class MyWindowForPhone {

	/**
	 * context must be a FragmentActivity whose content frame holds a MainFragment; otherwise one
	 * of the casts throws ClassCastException.
	 */
	public static void showView(Context context, String refTable, String refID, String rowID, String phone, String custName) {
		// The page that asks for the call is the one shown in the content frame.
		MainFragment fragment = (MainFragment) ((FragmentActivity) context).getSupportFragmentManager()
				.findFragmentById(MyBaseAct._getContentId());
		final MyPhonePanel phonePanel = new MyPhonePanel(fragment);

		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(custName + " " + phone)
				.setView(phonePanel.getView()).setNegativeButton("关闭", null).create();
		// Runs for the close button and for every other dismissal, such as back or a tap outside
		// the dialog.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				phonePanel.dialout(false, phonePanel.getVSessionID());
			}
		});
		dialog.show();

		// The panel reads its numbers as the JSON list of phone records that CustTel holds.
		Record record = new Record();
		record.setField("RefTable", refTable);
		record.setField("RefID", refID);
		record.setField("RowID", rowID);
		record.setField("Code", phone);
		record.setField("Name", custName + " " + phone);
		// The single number is wrapped in a list because the panel takes the list form.
		List<Record> list = new ArrayList<Record>();
		list.add(record);
		phonePanel.resume(Record.toJson(list));
	}
}
