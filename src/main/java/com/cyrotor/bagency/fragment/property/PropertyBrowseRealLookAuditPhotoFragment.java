/*
 * Shows the photos and other fields of a property survey from a server audit layout, with each
 * photo tile labelled with its type and audit status. newInstance packs the action type, survey ID
 * and a data record, and onActivityCreated unpacks them and uses any layout cached in the bundle.
 * If nothing is cached, onEnterAnimationEnd calls loadData. The response is cached and
 * refreshMyself rebuilds every row from scratch. toAudit and a child result code of 1 both set
 * result 100 for the caller and reload, so the shown statuses reflect the server. onActivityResult
 * merges imported or captured photos into the PhotoList row, or into its record when the row has
 * no view.
 */
package com.cyrotor.bagency.fragment.property;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.JSONToRecords;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.model.ImageDownLoader;
import com.cyrotor.bagency.fragment.model.PhotoShowFragment;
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
import com.alvafen.utils.ResourceUtils;
import com.alvafen.views.MyScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unused")
public class PropertyBrowseRealLookAuditPhotoFragment extends MainFragment {
	private LinearLayout layoutContent;
	private MyScrollView scrollView;
	private List<Record> fields;
	private List<Record> tableList;
	private MyBaseAdapter baseAdapter;
	private String vActionType;
	private String vRealLookID;
	private MyAsyncTask task;
	private Record dataRecord;
	
	public static MyStack.MyData newInstance(MainFragment context, String vActionType, String vRealLookID, Record dataRecord) {
		HashMap<String, Object> map = new HashMap<>();
		map.put("vActionType", vActionType);
		map.put("vRealLookID", vRealLookID);
		map.put("dataRecord", dataRecord);
		return newInstanceData(context, 1002, map);
	}
	
	@Override
	public void onActivityCreated(int action, HashMap<String, Object> map) {
		super.onActivityCreated(action, map);
		// A missing dataRecord is replaced by an empty Record, so later reads never see null.
		dataRecord = (Record) map.get("dataRecord");
		vActionType = (String) map.get("vActionType");
		vRealLookID = (String) map.get("vRealLookID");
		if (dataRecord == null) {
			dataRecord = new Record();
		}
		fields = (List<Record>) bundle.getResponseData("Fields");
		tableList = (List<Record>) bundle.getResponseData("List");
		if (ifCreateView()) {
			// Only the action type New selects the audit title; any other value gets the browse
			// title.
			if ("New".equals(vActionType)) {
				setTitle("房源实勘审核");
			} else {
				setTitle("浏览房源实勘照片");
			}
			setTitleLeftBtn(R.drawable.btn_back);
			initViews();
			refreshMyself();
		}
	}
	
	private void initViews() {
		layoutContent = addLinearLayoutParent(true);
		scrollView = (MyScrollView) layoutContent.getParent();
	}
	
	@Override
	protected void titleOnClick() {
		scrollView.scrollTo(0, 0);
	}
	
	@Override
	protected void titleOnDoubleClick() {
		loadData();
	}
	
	private void refreshMyself() {
		// Unlike a refresh of existing rows, every call clears the layout and creates a new
		// adapter, so after a reload the tiles show the fresh server data.
		if (MyUtils.isEmpty(fields)) {
			return;
		}
		layoutContent.removeAllViews();
		baseAdapter = new MyBaseAdapter(this, fields, tableList);
		baseAdapter.setWarn(new RowBaseAdapter.Warn() {
			
			@Override
			public void warn(Record record, String warn) {
				RowView rowView = baseAdapter.getRowViewInViewMap(record);
				scrollView.mScrollTo(0, rowView.getTop());
				rowView.focusMyself();
				DialogUtils.showToastByView(context, rowView.getChildAt(0), warn);
			}
		});
		for (int i = 0, count = fields.size(); i < count; i++) {
			layoutContent.addView(baseAdapter.getView(i, null, null));
		}
	}
	
	@Override
	public void onEnterAnimationEnd() {
		super.onEnterAnimationEnd();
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
					bundle.setResponseData("Fields", fields);
					bundle.setResponseData("List", tableList);
					refreshMyself();
				} else {
					result.handleException(context);
				}
			}
			
			@Override
			public WebResult doInBackground(Void... params) {
				// The layout request always sends New as the action type, whatever vActionType
				// holds.
				return App.webClient.PropertyRealLook_GetLayoutOfAudit(task, "New", vRealLookID);
			}
		};
		task.setProgressDialog("正在加载数据！");
		task.execute();
	}
	
	private void toAudit(final Record record, final String vFlagAudit, final String vAuditDesc) {
		// The workflow IDs come from the record's WorkflowID, ActionType, RefTable and RefID
		// fields. On success the server message is shown, result 100 is set for the caller, and
		// the layout is reloaded so the status labels update.
		task = new MyAsyncTask(context) {
			
			@Override
			public void onPostExecute(WebResult result) {
				if (result.isSuccess()) {
					DialogUtils.showToast(context, result.getErrorDesc());
					setResult(100, null);
					loadData();
				} else {
					result.handleException(context);
				}
			}
			
			@Override
			public WebResult doInBackground(Void... params) {
				return App.webClient.Workflow_Audit(this, record.getField("WorkflowID"), record.getField("ActionType"), vFlagAudit, vAuditDesc, record.getField("RefTable"), record.getField("RefID"));
			}
		};
		task.setProgressDialog("正在执行中...");
		task.execute();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2001 is handled entirely here: photos from getImportPhotoList go to the
		// visible PhotoList row, or are appended to its record's List when the row has no view;
		// then the method returns.
		if (requestCode == 2001) {
			Record record = baseAdapter.getDataRecordByFieldName("PhotoList");
			RowPhotoView rowView = (RowPhotoView) baseAdapter.getRowViewInViewMap(record);
			List<Record> images = baseAdapter.getImportPhotoList();
			if (!MyUtils.isEmpty(images)) {
				if (rowView != null) {
					rowView.addPhoto(images);
				} else {
					record.getRecords("List").addAll(images);
				}
			}
			return;
		}
		// -1 is Activity.RESULT_OK, so the branches below run only for completed requests.
		if (resultCode == -1) {
			Record record = baseAdapter.getDataRecordByFieldName("PhotoList");
			RowPhotoView rowView = (RowPhotoView) baseAdapter.getRowViewInViewMap(record);
			if (requestCode == 2001) {
				try {
					// 从相册中获取图片
					String filePath = ActivityUtils.getFilePath(getActivity(), data.getData());
					baseAdapter.getAccessoryRecord().setField("ImagePath", filePath);
				} catch (Exception e) {
					// If the picked URI can't be resolved to a path, the bitmap is decoded from
					// the content resolver, given a new UUID as ImageID, and assigned a path from
					// FileManager.
					try {
						Uri uri = data.getData();
						final Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
						String ImageID = MyUtils.getUUID();
						baseAdapter.getAccessoryRecord().setField("ImageID", ImageID);
						final String filePath = FileManager.getAccessoryFile(ImageID).getAbsolutePath();
						baseAdapter.getAccessoryRecord().setField("ImagePath", filePath);
						// The bitmap is written on a background thread, so ImagePath is set before
						// the file exists.
						new Thread() {
							
							@Override
							public void run() {
								FileManager.saveMyBitmap(bitmap, filePath);
							}
						}.start();
					} catch (Exception exx) {
						DialogUtils.showToast(context, "未能找到文件");
					}
					return;
				}
			} else if (requestCode == 2002) {
				// For 2002, the adapter's accessory record is added to the photo row, or to the
				// record's List when the row has no view.
				if (rowView != null) {
					rowView.addPhoto(baseAdapter.getAccessoryRecord());
				} else {
					record.getRecords("List").add(baseAdapter.getAccessoryRecord());
				}
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, HashMap<String, Object> map) {
		switch (resultCode) {
		// A child result code of 1 is passed upward as 100 and triggers a reload; other codes go
		// to the base handling.
		case 1:
			setResult(100, null);
			loadData();
			break;
		default:
			super.onActivityResult(requestCode, resultCode, map);
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		removeTask(task);
		super.onDestroy();
	}
	
	public static class MyBaseAdapter extends RowBaseAdapter {
		private PropertyBrowseRealLookAuditPhotoFragment fragment;
		/**
		 * Shared padding for both labels on each photo tile.
		 */
		private int padding = ResourceUtils.getDimension(R.dimen.dp_2); // 2dp
		
		public MyBaseAdapter(PropertyBrowseRealLookAuditPhotoFragment context, List<Record> fields, List<Record> list) {
			super(context, fields, list);
			fragment = context;
		}
		
		@Override
		public void loadImage(ImageView imageView, Record record, int width, int height) {
			// The URL is a thumbnail of UrlPhoto sized to the tile's width and height.
			ImageDownLoader.loadImageWithPicasso(imageView, MyUtils.getThumbUrl(record.getField("UrlPhoto"), width, height), 0, 0, width, height, null);
		}
		
		@Override
		public RowView getRowView(int position) {
			Record record = list.get(position);
			// Photo rows become a RowPhotoView in browse mode. Setting fd1 to PhotoList lets
			// onActivityResult look the row up by name, and the photo list is parsed from the JSON
			// in the record's v1 field.
			if ("photo".equals(record.getField("dt"))) {
				record.setField("fd1", "PhotoList");
				record.setField("_StatusBrowse", "1");
				RowPhotoView photoView = new RowPhotoView(this, record);
				photoView.refrreshPhotoList(3, JSONToRecords.toRecordList(record.getField("v1")));
				return photoView;
			} else {
				return super.getRowView(position);
			}
		}
		
		@Override
		public void photoToClick(List<Record> list, final Record record) {
			// The tapped record's index opens the viewer; a negative index from getSelectPos is
			// clamped to 0, so an unknown record opens at the first photo. The viewer records
			// carry only each photo's UrlPhoto.
			int pos = MyUtils.getSelectPos(list, record);
			List<Record> photos = new ArrayList<>();
			for (int i = 0, size = list.size(); i < size; i++) {
				photos.add(PhotoShowFragment.newPhotoRecord(list.get(i).getField("UrlPhoto"), "", ""));
			}
			MyStack.MyData data = PhotoShowFragment.newInstance(fragment, photos, pos < 0 ? 0 : pos);
			fragment.toFragment(PhotoShowFragment.class, data);
		}
		
		@Override
		public boolean photoToLongClick(View clickView, final List<Record> list, final Record record) {
			// Returns true and does nothing else.
			return true;
		}
		
		@Override
		public View photoToCreateView(Record record) {
			// 自定义Item布局
			RelativeLayout vContent = new RelativeLayout(context);
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setId(R.id.inner_img);
			vContent.addView(imageView, RowPhotoView.itemImageLayoutParams);
			TextView textView1 = new TextView(context);
			textView1.setId(R.id.inner_text);
			textView1.setText(record.getField("ImageType"));
			textView1.setTextColor(Color.WHITE);
			textView1.setTextSize(12);
			textView1.setHint("未分类");
			textView1.setHintTextColor(Color.WHITE);
			textView1.setPadding(padding, padding, padding, padding);
			textView1.setBackgroundColor(Colors.bgBlack_3f);
			textView1.setSingleLine(true);
			textView1.setEllipsize(TextUtils.TruncateAt.END);
			textView1.setGravity(Gravity.CENTER_HORIZONTAL);
			vContent.addView(textView1, RowPhotoView.itemDescLayoutParams);
			TextView textView2 = new TextView(context);
			textView2.setTextSize(12);
			textView2.setPadding(padding, padding, padding, padding);
			textView2.setBackgroundColor(Colors.bgBlack_3f);
			textView2.setSingleLine(true);
			textView2.setEllipsize(TextUtils.TruncateAt.END);
			textView2.setGravity(Gravity.CENTER_HORIZONTAL);
			setStatusText(textView2, record.getField("FlagAudit"));
			vContent.addView(textView2, RowPhotoView.itemTopLayoutParams);
			return vContent;
		}
		
		// 设置审核状态
		private void setStatusText(TextView view, String FlagAudit) {
			// FlagAudit 1 gives green, -1 gives red and 0 gives white text; any other value,
			// including null, gives empty white text.
			if ("1".equals(FlagAudit)) {
				view.setText("已通过");
				view.setTextColor(Color.GREEN);
			} else if ("-1".equals(FlagAudit)) {
				view.setText("已拒绝");
				view.setTextColor(Color.RED);
			} else if ("0".equals(FlagAudit)) {
				view.setText("待审");
				view.setTextColor(Color.WHITE);
			} else {
				view.setText("");
				view.setTextColor(Color.WHITE);
			}
		}
	}
}
