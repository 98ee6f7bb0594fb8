/*
 * Screen for entering a property sign-back record: it builds a form of rows from field definitions
 * sent by the server, checks it, and submits it with any attached photos. Field definitions and
 * row data come from the bundle cache when the fragment is recreated. Otherwise loadData fetches
 * them once the enter animation ends and stores them back in the bundle. refreshMyself builds
 * MyBaseAdapter and one row view per field when data first arrives, and only refreshes the adapter
 * after that. save runs the photo checks, then the adapter's checks, then uploads. Each new load
 * or save first hands the previous task in the task field to removeTask.
 */
package com.cyrotor.bagency.fragment.property;

import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.model.ImageDownLoader;
import com.cyrotor.bagency.rows.RowBaseAdapter;
import com.cyrotor.bagency.rows.RowView;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.MyUtils;
import com.alvafen.views.MyScrollView;

import java.util.HashMap;
import java.util.List;

public class PropertySignBackEditFragment extends MainFragment{
	/**从前一个页面中传过来的数据**/
	private String vActionType,vPropertyID;
	
	/**Adapter的数据集**/
	private List<Record> fields,tableList;
	
	private MyBaseAdapter baseAdapter;
	private LinearLayout layoutContent;
	private MyScrollView scrollView;
	private MyAsyncTask task;
	/**
	 * Packs the action type and property ID into the map that onActivityCreated reads back, passed
	 * with request code 302.
	 */
	public static MyStack.MyData newInstance(MainFragment fragment,String vActionType,String vPropertyID){
		HashMap<String, Object> data=new HashMap<String, Object>();
		data.put("vActionType", vActionType);
		data.put("vPropertyID", vPropertyID);
		return newInstanceData(fragment, 302, data);
	}
	@Override
	public void onActivityCreated(int requestCode,
			HashMap<String, Object> data) {
		super.onActivityCreated(requestCode, data);
		vActionType=(String) data.get("vActionType");
		vPropertyID=(String) data.get("vPropertyID");
		// Reading the cached lists first lets a recreated screen rebuild its rows without a second
		// request, because onEnterAnimationEnd only loads while fields is still null.
		fields=(List<Record>) bundle.getResponseData("Fields");
		tableList=(List<Record>) bundle.getResponseData("List");
		if(ifCreateView()){
			setTitle("新反签");
			setTitleLeftBtn(R.drawable.btn_back);
			setTitleRightBtn("保存");
			initViews();
			refreshMyself();
		}
	}
	
	private void initViews(){
		layoutContent=addLinearLayoutParent(true);
		// The linear layout sits inside a MyScrollView, so its parent is cast to reach the scroll
		// view that scroll-to-top and the warning callback use.
		scrollView=(MyScrollView) layoutContent.getParent();
	}
	
	@Override
	protected void titleOnClick() {
		scrollView.scrollTo(0, 0);
	}
	@Override
	protected void titleOnDoubleClick() {
		// Before any data has arrived, a double tap retries the load; once the form exists, it
		// clears the entered values instead.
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
	
	private void refreshMyself(){
		// A null or empty field list leaves the screen blank, for example after a failed load.
		if(MyUtils.isEmpty(fields)){
			return;
		}
		// Row views are added only on the first call; later calls refresh the existing adapter,
		// because adding the views again would duplicate every row.
		if(baseAdapter==null){
			baseAdapter=new MyBaseAdapter(this,fields,tableList);
			baseAdapter.setWarn(new RowBaseAdapter.Warn() {
				@Override
				public void warn(Record dataRecord, String message) {
					// Scrolls the failing row to the top of the view, focuses it and shows the
					// message next to its first child.
					RowView rowView=baseAdapter.getRowViewInViewMap(dataRecord);
					scrollView.mScrollTo(0, rowView.getTop());
					rowView.focusMyself();
					DialogUtils.showToastByView(context, rowView.getChildAt(0), message);
				}
			});
			int size=fields.size();
			for(int i=0;i<size;i++){
				layoutContent.addView(baseAdapter.getView(i, null, null));
			}
		}else{
			baseAdapter.refreshListViewAbsulote();
		}
	}
	@Override
	public void onEnterAnimationEnd() {
		super.onEnterAnimationEnd();
		if (fields == null) {
			loadData();
		}
	}
	
	private void loadData(){
		removeTask(task);
		task=new MyAsyncTask(context) {
			@Override
			public void onPostExecute(WebResult result) {
				if(result.isSuccess()){
					fields=result.getContent().getRecords("Fields");
					tableList=result.getContent().getRecords("List");
					// These bundle entries are what onActivityCreated reads when the screen is
					// recreated.
					bundle.setResponseData("Fields", fields);
					bundle.setResponseData("List", tableList);
					refreshMyself();
				}else{
					result.handleException(context);
				}
			}
			
			@Override
			public WebResult doInBackground(Void... params) {
				return App.webClient.PropertySignBack_ReadDetail(this, vActionType, vPropertyID);
			}
		};
		task.setProgressDialog("正在加载数据！");
		task.execute();
	}
	
	private void save(){
		if(baseAdapter==null){
			return;
		}
		// Photos live in the "List" of the Pics row record; when no such row exists, picsRecord is
		// null and photoFiles stays null.
		Record picsRecord=baseAdapter.getDataRecordByFieldName("Pics");
		List<Record> photoFiles = null;
		if(picsRecord!=null){
			photoFiles = picsRecord.getRecords("List");
		}
		// With no photos, the save is blocked only when the FlagPhoto field is yes in v1; for
		// example, FlagPhoto v1 yes with zero photos shows the warning on the Pics row and
		// returns.
		if(MyUtils.isEmpty(photoFiles)){
			Record FlagPhotoRecord = baseAdapter.getDataRecordByFieldName("FlagPhoto");
			if(FlagPhotoRecord!=null && FlagPhotoRecord.isYes("v1")){
				baseAdapter.warn(picsRecord, "您必须添加房源反签协议照片！", -1);
				return;
			}
		}
		if(baseAdapter.checkFiles(picsRecord, photoFiles)==false){
			return;
		}
		if(baseAdapter.checkDatas()){
			final Record jsonDataRecord=new Record();
			baseAdapter.getCheckRecord(jsonDataRecord);
			removeTask(task);
			// photoFiles is reassigned above, so it is not effectively final; the anonymous task
			// needs this final copy to capture it.
			final List<Record> uploadFiles=photoFiles;
			task=new MyAsyncTask(context) {
				@Override
				public void onPostExecute(WebResult result) {
					if(result.isSuccess()){
						DialogUtils.showToast(context, result.getErrorDesc());
						HashMap<String, Object> data=new HashMap<String, Object>();
						// Result code 1 with an empty map tells the caller the save succeeded
						// before back() closes this screen.
						setResult(1, data);
						back();
					}else{
						result.handleException(context);
					}
				}
				
				@Override
				public WebResult doInBackground(Void... params) {
					return App.webClient.PropertySignBack_SetEntity(task, vActionType, jsonDataRecord,uploadFiles);
				}
			};
			task.setProgressDialog("正在保存中...",false);
			task.execute();
		}
	}
	@Override
	public void onDestroy() {
		removeTask(task);
		super.onDestroy();
	}
	
	public static class MyBaseAdapter extends RowBaseAdapter{
		private PropertySignBackEditFragment fragment;
		public MyBaseAdapter(PropertySignBackEditFragment fragment,List<Record> listFields,List<Record> listDatas) {
			super(fragment, listFields,listDatas);
			this.fragment=fragment;
		}
		
		@Override
		public void loadImage(ImageView iv, Record photoRecord,
				int minWidth, int minHeight) {
			ImageDownLoader.loadImageWithPicasso(iv, photoRecord.getField("ImagePath"), 0,0,minWidth, minHeight, null);
		}
		@Override
		public RowView getRowView(int position) {
			Record fieldRecord = list.get(position);
			// Photo rows get fd1 set to "Pics" before the row is built; this is the same name that
			// save() passes to getDataRecordByFieldName.
			if("photo".equals(fieldRecord.getField("dt"))){
				fieldRecord.setField("fd1", "Pics");
			}
			return super.getRowView(position);
		}
		@Override
		public String getImportPhotoDesc() {
			return "";
		}
		@Override
		public String photoToLongClick_vParamName() {
			return "ALAssetPropertyType";
		}
	}
}
