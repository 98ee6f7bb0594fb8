/*
 * Builds an ad-publishing form from a server-supplied field layout and submits it with its
 * attached photos. The field and table lists are first read from the stacked bundle. If they are
 * absent, onEnterAnimationEnd fetches them through loadData, which also stores them back into the
 * bundle. refreshMyself then turns each field into a row view through MyBaseAdapter. Saving needs
 * at least one record under the "Pics" field's "List" and a passing adapter check; it then sends
 * the collected record with the photos and returns the created item to the caller.
 */
package com.cyrotor.bagency.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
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
import com.alvafen.lazyloader.FileManager;
import com.alvafen.utils.ActivityUtils;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.MyUtils;
import com.alvafen.views.MyScrollView;

import java.util.HashMap;
import java.util.List;

public class ADEditFragment extends MainFragment {
	/**
	 * Both values come from newInstance; both go to the layout request, and the action type also
	 * goes to the save request.
	 */
	private String vActionType;
	private String vOwnerRowID;
	
	//源数据
	private List<Record> fields;
	/**
	 * Null until the bundle or loadData supplies them; refreshMyself does nothing while fields is
	 * empty.
	 */
	private List<Record> tableList;
	
	private LinearLayout layoutParent;
	private LinearLayout layoutContent;
	private MyScrollView scrollView;
	/**
	 * Only one request is kept at a time: loadData and save remove the previous task before
	 * starting their own, and onDestroy removes it.
	 */
	private MyAsyncTask task;

	/**
	 * Created on the first non-empty refresh and reused afterwards; while it is null, save returns
	 * at once.
	 */
	private MyBaseAdapter baseAdapter;
	
	/**
	 * @param actionType 来自常量
	 */
	public static MyStack.MyData newInstance(MainFragment fragment, String actionType, String ownerRowID) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("vActionType", actionType);
		params.put("vOwnerRowID", ownerRowID);
		// Packs both arguments under the same keys that onActivityCreated reads back.
		return newInstanceData(fragment, 1003, params);
	}

	@Override
	public void onActivityCreated(int resultCode, HashMap<String, Object> bundle) {
		super.onActivityCreated(resultCode, bundle);
		vActionType = (String) bundle.get("vActionType");
		vOwnerRowID = (String) bundle.get("vOwnerRowID");
		// Restores a previously loaded layout from the bundle, so a recreated screen rebuilds its
		// form without a new request.
		fields = (List<Record>) this.bundle.getResponseData("Fields");
		tableList = (List<Record>) this.bundle.getResponseData("List");
		
		if (ifCreateView()) {
			setTitle("广告发布");
			setTitleLeftBtn(R.drawable.btn_back);
			setTitleRightBtn("保存");
			initViews();
			refreshMyself();
		}
	}

	private void initViews() {
		layoutParent = addLinearLayoutParent(true);
		// The parent layout must sit directly inside a MyScrollView or this cast fails; the scroll
		// view is later used to jump to a row that fails validation.
		scrollView = (MyScrollView) layoutParent.getParent();
		layoutContent = new LinearLayout(context);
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
		// Loads the layout when no form has been built yet; otherwise calls clearAllData on the
		// existing adapter.
		if (baseAdapter == null) {
			loadData();
		} else {
			baseAdapter.clearAllData();
		}
	}

	@Override
	protected void titleRightOnClick() {
		save();
	}

	/**
	 * 刷新自己
	 */
	private void refreshMyself() {
		if (MyUtils.isEmpty(fields)) {
			return;
		}
		if (baseAdapter == null) {
			baseAdapter = new MyBaseAdapter(this, fields, tableList);
			// On a validation warning, scrolls to the row's top, focuses it and shows the message
			// as a toast anchored at the row's first child.
			baseAdapter.setWarn(new RowBaseAdapter.Warn() {
				
				@Override
				public void warn(Record record, String warn) {
					RowView rowView = baseAdapter.getRowViewInViewMap(record);
					scrollView.mScrollTo(0, rowView.getTop());
					rowView.focusMyself();
					DialogUtils.showToastByView(context, rowView.getChildAt(0), warn);
				}
			});
			// Rows are built eagerly in field order and stacked in layoutContent rather than
			// recycled by a list, so every field's view exists at once.
			int size = fields.size();
			for(int i = 0; i < size; i++) {
				View view = baseAdapter.getView(i, null, null);
				layoutContent.addView(view);
			}
		} else {
			// Later refreshes keep the existing rows and only ask the adapter to redraw them.
			baseAdapter.refreshListViewAbsulote();
		}
	}

	@Override
	public void onEnterAnimationEnd() {
		super.onEnterAnimationEnd();
		// Fetches from the server only after the enter animation, and only when the bundle did not
		// supply fields.
		if (fields == null) {
			loadData();
		}
	}

	private void loadData() {
		removeTask(task);
		task = new MyAsyncTask(context) {

			@Override
			public void onPostExecute(WebResult result) {
				if (result.isSuccess()) {
					fields = result.getContent().getRecords("Fields");
					tableList = result.getContent().getRecords("List");
					// Writing the results into the bundle lets onActivityCreated restore them
					// later without another request.
					bundle.setResponseData("Fields", fields);
					bundle.setResponseData("List", tableList);
					refreshMyself();
				} else {
					result.handleException(context);
				}
			}

			@Override
			public WebResult doInBackground(Void... params) {
				return App.webClient.AD_GetLayoutOfNew(this, vActionType, vOwnerRowID);
			}
		};
		task.setProgressDialog("正在加载数据！");
		task.execute();
	}

	/**
	 * 保存入口
	 */
	private void save() {
		if (baseAdapter == null) {
			return;
		}
		// A missing "Pics" field and an empty photo list both stop the save, with a warning on
		// that row.
		Record accessory = baseAdapter.getDataRecordByFieldName("Pics");
		List<Record> photoFiles = null;
		if (accessory != null) {
			photoFiles = accessory.getRecords("List");
		}
		if (MyUtils.isEmpty(photoFiles)) {
			baseAdapter.warn(accessory, "您必须添加一张广告照片！", -1);
			return;
		}
		// When checkDatas fails, nothing is sent; otherwise getCheckRecord is handed an empty
		// record to fill before the request starts.
		if (baseAdapter.checkDatas()) {
			final Record jsonDataRecord = new Record();
			
			baseAdapter.getCheckRecord(jsonDataRecord);
			removeTask(task);
			// Copied into a final local so the anonymous task can read it.
			final List<Record> photos = photoFiles;
			task = new MyAsyncTask(context) {

				@Override
				public void onPostExecute(WebResult result) {
					if (result.isSuccess()) {
						DialogUtils.showToast(context, result.getErrorDesc());
						Record itemData = null;
						try {
							// A missing or empty content list leaves itemData null, and the caller
							// still receives result 1 under "_ItemData" before the screen closes.
							itemData = result.getContentList().get(0);
						} catch (Exception e) {
						}
						setResult(1, new String[] { "_ItemData" }, new Object[] { itemData });
						back();
					} else {
						result.handleException(context);
					}
				}

				@Override
				public WebResult doInBackground(Void... params) {
					return App.webClient.AD_SetEntity(task, vActionType, jsonDataRecord, photos);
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, HashMap<String, Object> bundle) {
		// Result code 100 refreshes the photo row if it is built; other codes get the default
		// handling.
		if (resultCode == 100) {
			Record accessory = baseAdapter.getDataRecordByFieldName("Pics");
			RowPhotoView rowView = (RowPhotoView) baseAdapter.getRowViewInViewMap(accessory);
			if (rowView != null) {
				rowView.refreshPhotos();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, bundle); 
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 2001 takes the photos from getImportPhotoList and adds them to the built row, or
		// straight into the "Pics" list when no row exists, then returns without reading the
		// Intent.
		if (requestCode == 2001) {
			Record accessory = baseAdapter.getDataRecordByFieldName("Pics");
			RowPhotoView rowView = (RowPhotoView) baseAdapter.getRowViewInViewMap(accessory);
			List<Record> photoFiles = baseAdapter.getImportPhotoList();
			if (!MyUtils.isEmpty(photoFiles)) {
				if (rowView != null) {
					rowView.addPhoto(photoFiles);
				} else {
					accessory.getRecords("List").addAll(photoFiles);
				}
			}
			return;
		} else if (resultCode == Activity.RESULT_OK) {
			Record accessory = baseAdapter.getDataRecordByFieldName("Pics");
			RowPhotoView rowView = (RowPhotoView) baseAdapter.getRowViewInViewMap(accessory);
			
			if (requestCode == 2001) {
				try {
					String tempPath = ActivityUtils.getFilePath(getActivity(), data.getData());
					baseAdapter.getAccessoryRecord().setField("ImagePath", tempPath);
				} catch (Exception e) {
					try {
						Uri uri = data.getData();
						final Bitmap imageBitmap = MediaStore.Images.Media.getBitmap(getActivity()
								.getContentResolver(), uri);
						String tempSaveID = MyUtils.getUUID();
						baseAdapter.getAccessoryRecord().setField("ImageID", tempSaveID);
						final String tempPath = FileManager.getAccessoryFile(tempSaveID).getAbsolutePath();
						baseAdapter.getAccessoryRecord().setField("ImagePath", tempPath);
						new Thread(){public void run() {
							FileManager.saveMyBitmap(imageBitmap, tempPath);
						};}.start();
					} catch (Exception e2) {
						DialogUtils.showToast(context, "未能找到文件");
					}
					return;
				}
			} 
			if (rowView != null) {
				rowView.addPhoto(baseAdapter.getAccessoryRecord());
			} else {
				accessory.getRecords("List").add(baseAdapter.getAccessoryRecord());
			}
		}
	}
	
	/**
	 * Row adapter that loads photo previews from each record's "ImagePath" and reports
	 * "PhotoTypeAD" as its photo type.
	 */
	public static class MyBaseAdapter extends RowBaseAdapter {
		
		private ADEditFragment fragment;

		public MyBaseAdapter(ADEditFragment fragment, List<Record> dataList, List<Record> tableList) {
			super(fragment, dataList, tableList);
			this.fragment = fragment;
		}

		//照片加载URL替换
		@Override
		public void loadImage(ImageView imageView, Record record, int width, int height) {
			// The path is passed unchanged, with no thumbnail rewriting, and a loading resource of
			// 0.
			String url = record.getField("ImagePath");
			int loadingRes = 0;
			ImageDownLoader.loadImageWithPicasso(imageView, url, 0, loadingRes, width, height, null);
		}
		
		/**
		 * 照片类型
		 */
		@Override
		public String photoToLongClick_vParamName() {
			return "PhotoTypeAD";
		}

	}
	

}
