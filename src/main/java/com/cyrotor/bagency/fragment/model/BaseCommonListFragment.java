/*
 * Base for generic list screens whose title, add button and extra search action come from the
 * server's contentRecord. refreshUI applies those settings after the fragment is created and again
 * after every handleResult, so the header updates once content arrives. doAction posts a button
 * action for one record through the common web call and, on success, reloads the selected record.
 */
package com.cyrotor.bagency.fragment.model;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainConditionListFragment;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.WebResult;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;

import java.util.HashMap;

public abstract class BaseCommonListFragment extends MainConditionListFragment {

	public static MyStack.MyData newInstance(MainFragment fragment, String vButtonAction) {
		HashMap<String, Object> args = new HashMap<String, Object>();
		return newInstanceData(fragment, 0, args);
	}

	public BaseCommonListFragment() {
		super();
	}

	public BaseCommonListFragment(MyStack.MyData data) {
		super(data);
	}

	@Override
	public void onActivityCreated(int requestCode, HashMap<String, Object> map) {
		super.onActivityCreated(requestCode, map);
		if (ifCreateView()) {
			setTitle("");
			setTitleLeftBtn(R.drawable.btn_back);
		}
		// contentRecord may still be null here; refreshUI then changes nothing until handleResult
		// calls it again.
		refreshUI();
	}

	public void doAction(String vButtonAction, String vActionType, String vPrimaryKey, String vKeyValue) {
		MyAsyncTask task = new MyAsyncTask(context) {

			@Override
			public void onPostExecute(WebResult result) {
				if (result.isSuccess()) {
					DialogUtils.showToast(context, result.getErrorDesc());
					// After a successful action, reloads only the currently selected record.
					onLoadAData(getSelectRecord());
				} else {
					result.handleException(context);
				}
			}

			@Override
			public WebResult doInBackground(Void... params) {
				// The key field is named by prefixing "v", so a primary key "RowID" with value "7"
				// is sent as vRowID=7, next to vActionType.
				Record jsonDataRecord = new Record();
				jsonDataRecord.setField("vActionType", vActionType);
				jsonDataRecord.setField("v" + vPrimaryKey, vKeyValue);
				return App.webClient.Common(this, vButtonAction, jsonDataRecord);
			}
		};
		task.setProgressDialog("正在执行中...", false);
		task.execute();
	}

	protected void refreshUI() {
		if (contentRecord != null) {
			setTitle(contentRecord.getField("FormTitle"));
			// The add button is hidden when the server gives no NewButtonTitle, and is otherwise
			// shown with the add icon.
			if (contentRecord.isEmpty("NewButtonTitle")) {
				showTitleRightBtn(false);
			} else {
				setTitleRightBtn(R.drawable.btn_add, null);
			}
		}
	}

	@Override
	protected void titleRightOnClick() {
		// Opens the generic edit screen with the new-button action, foreign key and foreign key
		// value taken from contentRecord.
		toFragment(CommonEditFragment.class, CommonEditFragment.newInstance(getFragment(), contentRecord.getField("NewButtonAction"), "0", contentRecord.getField("NewButtonForeignKey"), contentRecord.getField("NewButtonForeignKeyValue")));
	}

	@Override
	public String getConditionForMoreAction() {
		// Uses the server's SearchMoreAction once content is loaded and otherwise falls back to
		// the parent's default.
		if (contentRecord != null) {
			return contentRecord.getField("SearchMoreAction");
		}
		return super.getConditionForMoreAction();
	}

	@Override
	public String getConditionForMoreTitle() {
		return super.getConditionForMoreTitle();
	}

	@Override
	public void addListView() {
		super.addListView();
		listView.setBackgroundColor(Colors.line);
	}

	@Override
	public void handleResult(WebResult result) {
		super.handleResult(result);
		refreshUI();
	}

	@Override
	public void onEnterAnimationEnd() {
		super.onEnterAnimationEnd();
		if (!hasData()) {
			showHeaderView();
		}
	}

}
