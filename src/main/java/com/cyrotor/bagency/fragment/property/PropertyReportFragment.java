/*
 * Shows a property report form whose layout, title, save button caption, scripts and save endpoint
 * all come from one server response, and uploads the entered data together with any attached
 * photos. The layout is loaded after the enter animation. The whole response is cached in the
 * bundle as "_response" next to Fields and List, because refreshMyself and the save task read it
 * later. Saving runs photo checks and may first show an upload dialog whose confirm re-enters
 * save(false); it then posts the rows as JSON with the file list. The nested adapter customises
 * photo rows and opens an image screen when a photo is tapped.
 */
package com.cyrotor.bagency.fragment.property;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.dialog.MyDialogForUploadFileFragment;
import com.cyrotor.bagency.fragment._ImageAccessoryFragment;
import com.cyrotor.bagency.fragment.model.ImageDownLoader;
import com.cyrotor.bagency.rows.RowBaseAdapter;
import com.cyrotor.bagency.rows.RowPhotoView;
import com.cyrotor.bagency.rows.RowView;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.NumberUtils;
import com.alvafen.views.MyScrollView;

import java.util.HashMap;
import java.util.List;

public class PropertyReportFragment extends MainFragment {
	private String vActionType;
	private String vPropertyID;
	private String vRefTable;
	private String vRefID;

	private int from;

	/**
	 * isNew becomes vActionType "New" or "Update"; the ids are read back in onActivityCreated.
	 */
	public static MyStack.MyData newInstance(MainFragment fragment,boolean isNew, String propertyID) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("vActionType", isNew?"New":"Update");
		params.put("vPropertyID", propertyID);
		return newInstanceData(fragment, 1002, params);
	}
	
	/**
	 * Adds the referenced table and id, which loadData forwards to the layout request.
	 */
	public static MyStack.MyData newInstance(MainFragment fragment,boolean isNew, String propertyID,String vRefTable,String vRefID) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("vActionType", isNew?"New":"Update");
		params.put("vPropertyID", propertyID);
		params.put("vRefTable", vRefTable);
		params.put("vRefID", vRefID);
		// Only this overload sets vFrom, so only it can make from equal 1, which switches the save
		// result to code 100 with an empty map.
		params.put("vFrom", "1");
		return newInstanceData(fragment, 1002, params);
	}
	
	//实现父类方法，获取上一个Activity/Fragment返回的信息
	@Override
	public void onActivityCreated(int requestCode, HashMap<String, Object> params) {
		super.onActivityCreated(requestCode, params);
		vActionType = (String)params.get("vActionType");
		vPropertyID = (String)params.get("vPropertyID");
		vRefTable = (String)params.get("vRefTable");
		vRefID = (String)params.get("vRefID");
		from = NumberUtils.parseToInt((String)params.get("vFrom"));
		// Cached lists from an earlier load; the _response entry that refreshMyself needs is
		// cached alongside them.
		fields = (List<Record>) bundle.getResponseData("Fields");
		tableList = (List<Record>) bundle.getResponseData("List");
		boolean is1st = ifCreateView();
		if(is1st){
			setTitle("");
			setTitleLeftBtn(R.drawable.btn_back);
			initViews();
			refreshMyself();
		}
	}

	private LinearLayout layoutParent;
	private LinearLayout layoutContent;
	private LinearLayout layoutProperty;
	private MyScrollView scrollView;

	/**
	 * layoutContent holds the form rows, and layoutProperty sits below it inside the same
	 * scrolling parent.
	 */
	private void initViews() {
		layoutParent = addLinearLayoutParent(true);
		scrollView = (MyScrollView) layoutParent.getParent();
		
		//创建content的layout
		layoutContent = new LinearLayout(context);
		layoutContent.setOrientation(LinearLayout.VERTICAL);
		layoutParent.addView(layoutContent);
		
		//创建物业列表的layout
		layoutProperty = new LinearLayout(context);
		layoutProperty.setOrientation(LinearLayout.VERTICAL);
		layoutParent.addView(layoutProperty);
	}

	//单击标题事件
	@Override
	protected void titleOnClick() {
		scrollView.scrollTo(0, 0);
	}

	//双击标题事件
	@Override
	protected void titleOnDoubleClick() {
		if (baseAdapter == null) {
			loadData();
		} else {
			baseAdapter.clearAllData();
		}
	}
	
	//顶部标题的右按钮被点击
	@Override
	protected void titleRightOnClick() {
		save(true);
	}

	private List<Record> fields;
	private List<Record> tableList;
	private MyBaseAdapter baseAdapter;

	private boolean isFlagDefault;
	private void refreshMyself() {
		if (MyUtils.isEmpty(fields)) {
			return;
		}
		// isFlagDefault is reset and recomputed from the FlagDefault field's v1 value on every
		// refresh, before any rows are built. MyBaseAdapter.getRowView reads it to make photos
		// checkable, and save uses it to pick which photo checks run.
		isFlagDefault = false;
		Record tempR = MyBaseAdapter.getDataRecordByFieldName(fields,"FlagDefault");
		if(tempR!=null && tempR.isYes("v1")){
			isFlagDefault = true;
		}
		// Relies on _response being in the bundle; loadData stores it before calling here, and a
		// restored view finds it next to the cached fields.
		WebResult xml =  (WebResult) bundle.getResponseData("_response");
		setTitle(xml.getContent().getField("FormTitle"));
		setTitleRightBtn(xml.getContent().getField("SaveButtonTitle"));
		if (baseAdapter == null) {
			//创建表单适配器
			baseAdapter = new MyBaseAdapter(this, fields, tableList);

			// Scripts from the response are attached once, when the adapter is first created.
			baseAdapter.setScripts(xml.getContent().getField("Scripts"));
			
			baseAdapter.setWarn(new RowBaseAdapter.Warn() {
				@Override
				public void warn(Record record, String msg) {
					RowView rowView = baseAdapter.getRowViewInViewMap(record);
					scrollView.mScrollTo(0,rowView.getTop());
					rowView.focusMyself();
					DialogUtils.showToastByView(context, rowView.getChildAt(0),msg);
				}
			});
			
			
			int size = fields.size();
			for (int i = 0; i < size; i++) {
				layoutContent.addView(baseAdapter.getView(i, null, null));
			}
		} else {
			baseAdapter.refreshListViewAbsulote();
		}
	}

	@Override
	public void onEnterAnimationEnd() {
		super.onEnterAnimationEnd();
		if(fields == null){
			loadData();
		}
	}
	
	private MyAsyncTask task;
	private void loadData() {
		removeTask(task);
		task = new MyAsyncTask(context) {
			@Override
			public WebResult doInBackground(Void... params) {
		        // The four ids go into one record for the generic Common call, which is given the
		        // endpoint path as a string.
		        final Record record = new Record();
		    	record.setField("vActionType", vActionType);
		        record.setField("vPropertyID", vPropertyID);
		    	record.setField("vRefTable", vRefTable);
		        record.setField("vRefID", vRefID);
				return App.webClient.Common(this, "Property/GetLayoutOfPropertyReport", record);
			}

			@Override
			public void onPostExecute(WebResult result) {
				if (result.isSuccess()) {
					fields = result.getContent().getRecords("Fields");
					tableList = result.getContent().getRecords("List");
					bundle.setResponseData("Fields", fields);
					bundle.setResponseData("List", tableList);
					// The full response is kept so refreshMyself can read the title texts and the
					// save task can read SaveButtonAction.
					bundle.setResponseData("_response", result);
					refreshMyself();	
				} else {
					result.handleException(context);
				}
			}
		};
		task.setProgressDialog("正在加载数据！");
		task.execute();
	}

	
	private void save(boolean isCheckBeforeUpload){
		if(baseAdapter == null){
			return;
		}
		//判断是否是自己拍的实勘图
		boolean isSelflPhoto = false;
		// A photo counts as self-taken only when the RealLookType row's v1 equals the exact text
		// compared here; any other value skips the count and tag checks below.
		Record recordTemp = baseAdapter.getDataRecordByFieldName("RealLookType");
		if(recordTemp!=null && "自己拍".equals(recordTemp.getField("v1"))){
			isSelflPhoto = true;
		}
		// files stays null when there is no Pics row or when that row has no List.
		List<Record> files = null;
		Record filesRecord = baseAdapter.getDataRecordByFieldName("Pics");
		if(filesRecord!=null){
			files = filesRecord.getRecords("List");
		}
		//自己拍资料的相关处理
		if(isSelflPhoto){
			if(MyUtils.isEmpty(files)){
				baseAdapter.warn(filesRecord, "您必须添加房源实勘照片！",  -1);
				return;
			}
			// Limits come from the login record and apply only when greater than zero; with a
			// minimum of 3 and 2 photos, for example, the warning asks for at least 3 and save
			// stops.
			int imgCountMin = NumberUtils.parseToInt(App.loginRecord.getField("CountMinOfRealLookPic"));
			if(imgCountMin>0 && files.size()<imgCountMin){
				baseAdapter.warn(filesRecord, "房源实勘至少需要上传"+imgCountMin+"张图片！",  -1);
				return;
			}
			int imgCountMax = NumberUtils.parseToInt(App.loginRecord.getField("CountMaxOfRealLookPic"));
			if(imgCountMax>0 && files.size()>imgCountMax){
				baseAdapter.warn(filesRecord, "房源实勘最多只能上传"+imgCountMax+"张图片！",  -1);
				return;
			}
			//图片分类判断
			if(isFlagDefault){
				if(!baseAdapter.checkFiles(filesRecord,files,"还有照片没有分类，请点击图片标签进行设置！")){
					return;
				}
				if(!baseAdapter.checkFilesHasDefault(filesRecord,files,"您必须设置默认照片，长按照片进行设置！")){
					return;
				}
			}else{
				if(!baseAdapter.checkFiles(filesRecord, files)){
					return;
				}
			}
		}
		//检验图片是否已编辑裁切
		if(!baseAdapter.checkFilesIsCrop(filesRecord, files)){
			return;
		}

		// On the first pass, if isCanUpload reports files to send, the upload dialog is shown and
		// save stops. Confirming calls save(false), which repeats all checks above but skips this
		// dialog and goes straight to submitting.
		if (isCheckBeforeUpload) {
			if (MyDialogForUploadFileFragment.isCanUpload(filesRecord, files)) {
				MyDialogForUploadFileFragment.showDialog(getFragmentManager(), "上传文件", files,new MyDialogForUploadFileFragment.MyDialogCallBack() {
					@Override
					public void onDialogOK(Object obj) {
						save(false);
					}
				});
				return;
			}
		}
		
		if (baseAdapter.checkDatas()) {
			final Record jsonDataRecord = new Record();
			baseAdapter.getCheckRecord(jsonDataRecord);
			removeTask(task);
			// Copied into a final local so the anonymous task can use it.
			final List<Record> photoFiles = files;
			task = new MyAsyncTask(context) {
				@Override
				public WebResult doInBackground(Void... params) {
					// The save endpoint is not fixed: it is the SaveButtonAction text from the
					// cached layout response.
					final Record sendR = new Record();
					sendR.setRecords("vFiles",MyDialogForUploadFileFragment.changeToFileParams(photoFiles));
					sendR.setField("vActionType", vActionType);
					sendR.setField("vJsonData", jsonDataRecord.toJson());
					WebResult xml =  (WebResult) bundle.getResponseData("_response");
					return App.webClient.Common(this, xml.getContent().getField("SaveButtonAction"), sendR);
				}

				@Override
				public void onPostExecute(WebResult result) {
					if (result.isSuccess()) {
						DialogUtils.showToast(context,result.getErrorDesc());
						if(from == 1){
							setResult(100,new HashMap<String, Object>());
						}else{
							// The first returned record is passed as _ItemData, and the whole list
							// is passed as _ItemList only when it has more than one entry. One
							// record gives that item and a null list, three give the first and all
							// three, and none gives two nulls.
							List<Record> retList = result.getContentList();
							Record itemRecord = MyUtils.isEmpty(retList)?null:retList.get(0);
							List<Record> itemList = MyUtils.isEmpty(retList)?null:retList.size()>1?retList:null;
							setResult(1,new String[]{"_ItemData","_ItemList"},new Object[]{itemRecord,itemList});
						}
						back();
					}else {
						result.handleException(context);
					}
				}
			};
			task.setProgressDialog("正在保存中...");
			task.execute();
		}
	}

	@Override
	public void onDestroy() {
		removeTask(task);
		super.onDestroy();
	}
	
	public static class MyBaseAdapter extends RowBaseAdapter{
		/**
		 * Kept as the concrete fragment type so getRowView can read its isFlagDefault flag.
		 */
		private PropertyReportFragment fragment;
		public MyBaseAdapter(PropertyReportFragment fragment, List<Record> fieldList,List<Record> list) {
			super(fragment, fieldList, list);
			this.fragment = fragment;
		}
		
		@Override
		public void loadImage(ImageView imgView,Record itemRecord, int width,int height) {
			// Loads the photo from its ImagePath through Picasso at the requested width and
			// height.
			ImageDownLoader.loadImageWithPicasso(imgView, itemRecord.getField("ImagePath"), 0,0,width,height,null);
		}
		
		@Override
		public RowView getRowView(int position) {
			Record tempR =  list.get(position);
			// Each photo row's record is changed in place before the base class builds it. fd1 is
			// set to Pics, the name save passes to getDataRecordByFieldName, its mark is hidden,
			// and it becomes checkable when FlagDefault is on.
			if("photo".equals(tempR.getField("dt"))){//photo
				tempR.setField("fd1", "Pics");
				RowPhotoView.setIsHiddenMark(tempR,true);
				if(fragment.isFlagDefault){
					tempR.setField("_CanCheck", "1");
				}
			}
			return super.getRowView(position);
		}
		
		@Override
		public void photoToClick(Record fieldRecord, Record itemRecord) {
			if(fragment instanceof MainFragment){
				// Opens the image screen with the field's whole photo list, the tapped item and
				// the parameter name below, then attaches the field record to that screen's data.
				MyStack.MyData data = _ImageAccessoryFragment.newInstance(fragment, fieldRecord.getRecords("List"), itemRecord, photoToLongClick_vParamName());
				_ImageAccessoryFragment.addDataRecord(data,fieldRecord);
				fragment.toFragment(_ImageAccessoryFragment.class, data);
			}
		}
		
		/**
		 * Tapping a photo name does nothing on this screen.
		 */
		@Override
		public void photoNameToClick(View v, List<Record> photoList,Record record) {
		}
		
		@Override
		public boolean photoToLongClick(View v, List<Record> photoList,final Record record) {
			return true;//去掉删除
		}
		
		/**
		 * This name is passed to the image screen opened in photoToClick.
		 */
		@Override
		public String photoToLongClick_vParamName(){
			return "PhotoTypeProperty";//默认
		}
		
		
	}

}
