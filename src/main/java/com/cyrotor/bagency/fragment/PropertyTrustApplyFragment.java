/*
 * Builds a property-trust application form from a field layout ("Fields") and table data ("List").
 * Both are first taken from the bundle's cached response; if none is cached when the enter
 * animation ends, they are fetched through App.webClient and cached back. refreshMyself creates
 * MyBaseAdapter once and adds one row view per field to a vertical layout inside the scroll view;
 * later calls only refresh the existing rows. The right title button saves: it checks photos and
 * fields, collects the values into a Record and sends them with the photo list in a background
 * task. On success it hands the first result record back to the caller under "_ItemData"; each new
 * task first passes the previous one to removeTask, as onDestroy does.
 */
package com.cyrotor.bagency.fragment;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.model.ImageDownLoader;
import com.cyrotor.bagency.rows.RowBaseAdapter;
import com.cyrotor.bagency.rows.RowPhotoView;
import com.cyrotor.bagency.rows.RowView;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.MyUtils;
import com.alvafen.views.MyScrollView;

import java.util.HashMap;
import java.util.List;

/**  
 * @Title: PropertyTrustApplyFragment.java
 * @Package com.cyrotor.bagency.fragment
 * @Description: 房源委托申请  
 */
public class PropertyTrustApplyFragment extends MainFragment {
	/**
	 * Packs the action type and property id into the intent data that onActivityCreated reads
	 * back; 1002 is passed through as the fragment id.
	 */
	public static MyStack.MyData newInstance(MainFragment parentFragment,String vActionType,String vPropertyID) {
		HashMap<String, Object> hashMap=new HashMap<>();
		hashMap.put("vActionType", vActionType);
		hashMap.put("vPropertyID", vPropertyID);
		return newInstanceData(parentFragment, 1002, hashMap);
	}
	private String vPropertyID,vActionType;
	private MyBaseAdapter baseAdapter;
	private List<Record> fields,tableList;
	private LinearLayout layoutParent,layoutContent;
	private MyScrollView scrollView;
	@Override
	public void onActivityCreated(int times,HashMap<String, Object> intentData) {
		super.onActivityCreated(times,intentData);
		vActionType = (String) intentData.get("vActionType");
		vPropertyID = (String) intentData.get("vPropertyID");
		// The cached lists are read before the ifCreateView check, so they are set even on a pass
		// that builds no views.
		fields=(List<Record>)bundle.getResponseData("Fields");
		tableList=(List<Record>)bundle.getResponseData("List");
		if(!ifCreateView())return;
		setTitle("房源委托");
		setTitleLeftBtn(R.drawable.btn_back);
		setTitleRightBtn("保存");
		initViews();
		refreshMyself();
	}
	private void initViews() {
		layoutParent=addLinearLayoutParent(true);
		// The layout's parent is cast to MyScrollView; titleOnClick and the warn callback scroll
		// this view.
		scrollView=(MyScrollView) layoutParent.getParent();
		layoutContent=new LinearLayout(context);
		layoutContent.setOrientation(LinearLayout.VERTICAL);
		layoutParent.addView(layoutContent);
		layoutParent.setBackgroundColor(Colors.bgGroup);
	}
	@Override
	protected void titleOnClick() {
		scrollView.scrollTo(0, 0);
	}
	@Override
	protected void titleOnDoubleClick() {
		// With no adapter yet (nothing loaded or fields empty), a double tap retries the request;
		// otherwise the adapter's data is cleared.
		if(baseAdapter==null){
			loadData();
		}else{
			baseAdapter.clearAllData();
		}
	}
	@Override
	protected void titleRightOnClick() {
		save();
	}
	private void refreshMyself() {
		// Null or empty fields build nothing; a later successful loadData calls this method again.
		if(MyUtils.isEmpty(fields))return;
		if(baseAdapter==null){
			baseAdapter=new MyBaseAdapter(this, fields, tableList);
			// On a validation warning, the offending row is scrolled to its top, focused, and the
			// message is shown as a toast anchored on its first child.
			baseAdapter.setWarn(new RowBaseAdapter.Warn() {
				@Override
				public void warn(Record fieldRecord, String warnMsg) {
					RowView v=baseAdapter.getRowViewInViewMap(fieldRecord);
					scrollView.mScrollTo(0, v.getTop());
					v.focusMyself();
					DialogUtils.showToastByView(context, v.getChildAt(0), warnMsg);
				}
			});
			// Rows are added directly instead of through a list view, so position i always maps to
			// fields entry i and every row exists at once.
			int size=fields.size();
			for (int i = 0; i < size; i++) {
				layoutContent.addView(baseAdapter.getView(i, null, null));
			}
		}else{
			// Later calls keep the existing row views and let the adapter refresh them in place.
			baseAdapter.refreshListViewAbsulote();
		}
	}
	@Override
	public void onEnterAnimationEnd() {
		super.onEnterAnimationEnd();
		// Loads only when nothing was cached, so a fragment created with a cached "Fields"
		// response skips the request.
		if(fields==null){
			loadData();
		}
	}
	private MyAsyncTask task;
	private void loadData() {
		removeTask(task);
		task=new MyAsyncTask(context) {
			@Override
			public void onPostExecute(WebResult webResult) {
				if (webResult.isSuccess()) {
					fields =  webResult.getContent().getRecords("Fields");
					tableList =  webResult.getContent().getRecords("List");
					// Caching the lists in the bundle lets onActivityCreated restore them on a
					// later pass without fetching again.
					bundle.setResponseData("Fields", fields);
					bundle.setResponseData("List", tableList);
					refreshMyself();
				} else {
					webResult.handleException(context);
				}
			}
			@Override
			public WebResult doInBackground(Void... params) {
				return App.webClient.PropertyTrust_GetLayoutOfNew(this, vActionType, vPropertyID);
			}
		};
		task.setProgressDialog("正在加载数据！");
		task.execute();
	}
	private void save() {
		if(baseAdapter==null)return;
		// The photo row is found by the name "Pics", which getRowView assigns to every row whose
		// dt is "photo".
		Record fieldRecord=baseAdapter.getDataRecordByFieldName("Pics");
		List<Record> photoFiles=null;
		if(fieldRecord!=null){
			photoFiles=fieldRecord.getRecords("List");
		}
		// With no photos, a FlagPhoto field whose v1 is yes makes photos mandatory, so the save
		// stops with a warning on the photo row.
		if(MyUtils.isEmpty(photoFiles)){
			Record flagRecord=baseAdapter.getDataRecordByFieldName("FlagPhoto");
			if(flagRecord!=null){
				if(flagRecord.isYes("v1")){
					baseAdapter.warn(fieldRecord, "您必须添加房源委托照片！", -1);
					return;
				}
			}
		}
		// The photo check runs before the field check; either returning false ends the save before
		// any request is made.
		if(!baseAdapter.checkFiles(fieldRecord,photoFiles))return;
		if(!baseAdapter.checkDatas())return;
		final Record jsonDataRecord=new Record();
		baseAdapter.getCheckRecord(jsonDataRecord);
		// A final copy is needed because the anonymous task reads the photo list later, on its
		// background thread.
		final List<Record> records=photoFiles;
		removeTask(task);
		task=new MyAsyncTask(context) {
			@Override
			public void onPostExecute(WebResult webResult) {
				if (webResult.isSuccess()) {
					DialogUtils.showToast(context,webResult.getErrorDesc());
					Record record=null;
					// A missing or empty content list leaves record null, and that null is still
					// returned to the caller.
					try{record=webResult.getContentList().get(0);
					}catch(Exception e){}
					setResult(1, new String[]{"_ItemData"},new Object[]{record});
					back();
				} else {
					webResult.handleException(context);
				}
			}
			@Override
			public WebResult doInBackground(Void... params) {
				return App.webClient.PropertyTrust_TrustApply(task,vActionType,jsonDataRecord,records);
			}
		};
		task.setProgressDialog("正在保存中...");
		task.execute();
	}
	
	@Override
	public void onDestroy() {
		removeTask(task);
		super.onDestroy();
	}

	/**
	 * Adds photo rows, Picasso image loading and a fixed photo-type parameter name to the generic
	 * row adapter.
	 */
	public static class MyBaseAdapter extends RowBaseAdapter{
		private PropertyTrustApplyFragment fragment;
		public MyBaseAdapter(PropertyTrustApplyFragment fragment, List<Record> fields,List<Record> childFields) {
			super(fragment, fields, childFields);
			this.fragment=fragment;
		}
		@Override
		public RowView getRowView(int position) {
			Record fieldRecord=list.get(position);
			// Renaming fd1 to "Pics" here is what lets save look the photo row up by that name;
			// all other rows use the default row view.
			if("photo".equals(fieldRecord.getField("dt"))){
				fieldRecord.setField("fd1", "Pics");
				return new RowPhotoView(this, fieldRecord);
			}
			return super.getRowView(position);
		}
		@Override
		public void loadImage(ImageView img, Record records, int w, int h) {
			// Loads the record's ImagePath into the view, sized to the given w by h.
			ImageDownLoader.loadImageWithPicasso(img, records.getField("ImagePath"), 0, 0, w, h, null);
		}
		@Override
		public String photoToLongClick_vParamName() {
			return "PhotoTypePropertyTrust";
		}
	}
}
