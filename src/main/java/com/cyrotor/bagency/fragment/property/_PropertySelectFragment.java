/*
 * Provides a property search screen built on the common edit form: the form's fields are submitted
 * as search criteria, and the matching rows are listed below the form as tappable items. The
 * result list is kept in the bundle's response data under "_dataList", and a search flag is kept
 * in its cache data, so a recreated fragment gets back both the rows and whether a search has
 * already run. Tapping a row hands it back to the caller as a one-element list under "content"
 * with result code 999, then navigates back.
 */
package com.cyrotor.bagency.fragment.property;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.WebParams;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.model.CommonEditFragment;
import com.cyrotor.bagency.views.MyItemView;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class _PropertySelectFragment extends CommonEditFragment {
	
	private LinearLayout layoutProperty;
	
	private List<Record> propertyList;
	private boolean hasSearch;
	
	public _PropertySelectFragment() {
		super();
	}
	
	/**
	 * Builds the launch data for the common edit form with a fixed layout action; the default
	 * value travels inside the search-fields record under "vDefaultValue".
	 */
	public static MyStack.MyData newInstance(MainFragment fragment, Record vRecord, String vDefaultValue) {
		Record vSearchFields = new Record();
		vSearchFields.setField("vDefaultValue", vDefaultValue);
		return CommonEditFragment.newInstance(fragment, "SystemReference/GetLayoutOfPropertySearch", "New", "Param", "ParamSearch", vSearchFields, "0");
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityCreated(int from, HashMap<String, Object> requestData) {
		// Restores earlier results before super.onActivityCreated runs; on first entry an empty
		// list is created and stored, so "_dataList" always holds a list from here on.
		propertyList = (List<Record>)bundle.getResponseData("_dataList");
		if (propertyList == null) {
			propertyList = new ArrayList<>();
			bundle.setResponseData("_dataList", propertyList);
		}
		
		// The flag only becomes "1" after a response arrives in save(), so an empty list on first
		// entry leaves the result area blank instead of showing the not-found message.
		hasSearch = "1".equals(bundle.getCacheData("bundle_IfSearch"));
		
		super.onActivityCreated(from, requestData);
		
		if (ifCreateView()) {
			refreshLayoutProperty();
		}
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		
		// The result container is added after the form views in layoutParent.
		layoutProperty = new LinearLayout(context);
		layoutProperty.setOrientation(LinearLayout.VERTICAL);
		layoutParent.addView(layoutProperty);
	}
	
	@Override
	protected void refreshMyself() {
		// The result container is detached around the parent refresh and re-added last, so it ends
		// up after whatever super.refreshMyself() adds to layoutParent.
		layoutParent.removeView(layoutProperty);
		super.refreshMyself();
		layoutParent.addView(layoutProperty);
	}
	
	/**
	 * Rebuilds the result area from propertyList: one item per record, titled by its "Name" field
	 * and tagged with the record for the click handler; an empty list shows the not-found message
	 * only once a search has run.
	 */
	private void refreshLayoutProperty() {
		layoutProperty.removeAllViews();
		if (!MyUtils.isEmpty(propertyList)) {
			for (int i = 0, count = propertyList.size(); i < count; i++) {
				Record record = propertyList.get(i);
				MyItemView view = new MyItemView(context);
				view.setOnClickListener(propertyItemOnClickListener);
				view.setTag(record);
				view.setTitleStr(record.getField("Name"));
				layoutProperty.addView(view);
			}
		} else if (hasSearch) {
			LinearLayout layout = new LinearLayout(context);
			TextView textView = new TextView(context);
			textView.setTextSize(14f);
			textView.setText("亲，暂时没有找到数据~~");
			textView.setTextColor(Colors.bgRed);
			layout.setGravity(Gravity.CENTER);
			
			// 88 dp of top padding sets the message well below the form.
			layout.setPadding(0, ResourceUtils.dpToPixel(88), 0, 0);
			layout.addView(textView);
			layoutProperty.addView(layout);
		}
	}
	

	private View.OnClickListener propertyItemOnClickListener = new View.OnClickListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View view) {
			// The record comes from the tag set in refreshLayoutProperty.
			Record record = (Record) view.getTag();
			
			List<Record> result = new ArrayList<>();
			result.add(record);
			
			HashMap<String, Object> dataMap = new HashMap<>();
			dataMap.put("content", result);
			setResult(999, dataMap);
			back();
		}
	};
	
	@Override
	protected void save() {
		// Nothing is sent until the form adapter exists.
		if (baseAdapter == null) return;
		
		// Any pending task is removed before a new one replaces it in the task field.
		removeTask(task);
		task = new MyAsyncTask(context) {
			
			@Override
			public void onPostExecute(WebResult result) {
				// The search flag is set and persisted for every response, even a failed one, but
				// only success redraws the result area.
				hasSearch = true;
				bundle.setCacheData("bundle_IfSearch", "1");
				
				if (result.isSuccess()) {
					// Success replaces the list with the "Rows" records of the response and stores
					// it under "_dataList" for restoring later.
					propertyList = result.getContent().getRecords("Rows");
					bundle.setResponseData("_dataList", propertyList);
					refreshLayoutProperty();
				} else { 
					result.handleException(context);
				}
			}
			
			@Override
			public WebResult doInBackground(Void... params) {
				Record vSearchFields;
				Record vSearchRecord = new Record();
				final String fieldEmpty = "";
				vSearchRecord.setField("vActionType", vActionType);
				
				List<Record> searchList = new ArrayList<>();
				// searchList is handed to newVSearchFields while still empty and is filled by the
				// loop below.
				vSearchFields = WebParams.newVSearchFields(searchList);
				
				Record item;
				for (int i = 0, count = fields.size(); i < count; i++) {
					item = fields.get(i);
					// Only form fields with a non-empty "fd1" become search conditions; "fd1"
					// fills both name arguments, and "v1", "sdt", "op" and "dn" are passed through
					// as they are.
					if (!item.isEmpty("fd1")) {
						searchList.add(WebParams.newASearchField(item.getField("fd1"), item.getField("fd1"), fieldEmpty, item.getField("v1"), item.getField("sdt"), item.getField("op"), item.getField("dn")));
					}
				}
				vSearchRecord.setRecord("vSearchFields", vSearchFields);
				
				// Entries of vOtherRecord are copied after addOtherParams and the search fields.
				addOtherParams(vSearchRecord);
				if (vOtherRecord != null && vOtherRecord.getFieldCount() > 0) {
					for(Map.Entry<String, String> entry : vOtherRecord.getFields().entrySet()) {
						vSearchRecord.setField(entry.getKey(), entry.getValue());
					}
				}
				// The search is sent through the form's own save action, read from
				// "SaveButtonAction" of the layout content.
				return App.webClient.CommonEditModel(this, contentRecord.getField("SaveButtonAction"), vSearchRecord, getVFiles());
			}
		};
		
		task.setProgressDialog("正在保存中...");
		task.execute();
	}
}
