/*
 * Bridges a WebView page's JavaScript to the rows held by a RowBaseAdapter, so script can read and
 * change a row's values by its field name. Reads go straight to the adapter on the calling thread.
 * Writes to a record change it at once, and the view refresh is then posted through a Handler so
 * the redraw runs on the thread that built this object.
 */
package com.cyrotor.bagency.fragment.notmix;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.cyrotor.bagency.rows.RowBaseAdapter;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;

public class WebFormData {
	private RowBaseAdapter baseAdapter;
	private Handler handler;

	public WebFormData(RowBaseAdapter baseAdapter) {
		super();
		this.baseAdapter = baseAdapter;
		// The no-argument Handler binds to the Looper of the constructing thread, so this object
		// must be created on the UI thread for posted refreshes to run there.
		handler = new Handler();
	}

	@JavascriptInterface
	public String getV1ByField1(String field1) {
		return baseAdapter.getDataValueByFieldName(field1, "v1");
	}

	@JavascriptInterface
	public String getV2ByField1(String field1) {
		return baseAdapter.getDataValueByFieldName(field1, "v2");
	}

	@JavascriptInterface
	public String getDNByField1(String field1) {
		return baseAdapter.getDataValueByFieldName(field1, "dn");
	}

	@JavascriptInterface
	public String getAttrByField1(String field1, String attrName) {
		return baseAdapter.getDataValueByFieldName(field1, attrName);
	}

	@JavascriptInterface
	public void setV1AndV2ByField1(String field1, String v1, String v2) {
		baseAdapter.refreshRowViewData(field1, v1, v2);
	}

	@JavascriptInterface
	public void refreshCellByField1(String field1) {
		handler.post(new Runnable(){
			@Override
			public void run() {
				baseAdapter.refreshListView();
			}
		});
	}
	
	@JavascriptInterface
	public void setAttrByField1(final String field1, String attrName, String attrValue) {
		// When no record matches the field name, the update is skipped but the row refresh is
		// still posted.
		Record r = baseAdapter.getDataRecordByFieldName(field1);
		if (r != null) {
			r.setField(attrName, attrValue);
		}
		handler.post(new Runnable(){
			@Override
			public void run() {
				baseAdapter.refreshRowViews(field1);
			}
		});
	}

	@JavascriptInterface
	public void setAttrByField1(String field1, String attrName,
			String attrValue, boolean refresh) {
		setAttrByField1(field1, attrName, attrValue);
	}

	@JavascriptInterface
	public void showError(final String field1, final String error) {
		// A null or empty message returns before anything is posted, so neither warn nor the
		// dialog runs.
		if (error == null || error.length() == 0)
			return;
		handler.post(new Runnable() {

			@Override
			public void run() {
				Record r = null;
				// A null or empty field name leaves the record null, so warn receives null and the
				// error text appears only in the dialog.
				if (field1 != null && field1.length() > 0) {
					r = baseAdapter.getDataRecordByFieldName(field1);
				}
				baseAdapter.warn(r, "");
				DialogUtils.showDialog(baseAdapter.context, error, null);
			}
		});
	}

}
