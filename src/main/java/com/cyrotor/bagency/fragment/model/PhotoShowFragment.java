/*
 * Shows a list of media records as a pager of pages that the user can swipe between. newInstance
 * stores the list and start position as request data, and onActivityCreated reads them back before
 * building the pager once in initViews. The adapter branches on each record's type. PDF records
 * show an icon and go through toLoadFile, which downloads the file, then opens or saves it. 360,
 * VR and small-video records show a button and open WebBrowserFragment when tapped. Plain images
 * load into an MD5-named cache file, which the title Save button copies into the gallery.
 */
package com.cyrotor.bagency.fragment.model;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.fragment.notmix.WebBrowserFragment;
import com.alvafen.async.MyAsyncTaskForFile;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.event.MyOnClickListener;
import com.alvafen.lazyloader.FileManager;
import com.alvafen.utils.ActivityUtils;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.MyCallback;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.ResourceUtils;
import com.alvafen.views.MyImageContainer;
import com.alvafen.views.MyImageView;
import com.squareup.picasso.Callback;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 图片显示页面 <br>
 * 
 */
public class PhotoShowFragment extends com.cyrotor.bagency.buildin.MainFragment {

	/**
	 * Turns an image URL or local path into the cache file that FileManager names by the MD5 of
	 * that string; an empty input uses the key "null" instead, so it still yields a path.
	 */
	public static String changeUrlToFile(String photoUrl){
		if(MyUtils.isEmpty(photoUrl)){
			return FileManager.getImageFileByUrl("null").getAbsolutePath();
		}else {
			return FileManager.getImageFileByUrl(MyUtils.md5(photoUrl)).getAbsolutePath();
		}
	}

	/**
	 * Records being paged. The code below reads their MediaUrl, MediaDesc and EmpName fields, and
	 * also FileExtension, MediaTypeID, UrlContent and _LocalAddress.
	 */
	private List<Record> vImageList;

	/**
	 * Index of the page currently shown; toSelected updates it on every selection.
	 */
	private int selectPos;

	/**
	 * Arguments travel as request data under "selectPos" and "vImageList", the keys
	 * onActivityCreated reads. A negative position is clamped, so -1 becomes 0; positions past the
	 * end of the list are not clamped here.
	 */
	public static MyStack.MyData newInstance(final MainFragment sender, List<Record> vImageList, int selectPos) {
		HashMap<String, Object> param = new HashMap<String, Object>();
		if (selectPos < 0) {
			selectPos = 0;
		}
		MyStack.MyData myData = MainFragment.newInstanceData(sender, 0, param);
		myData.setRequestData("selectPos", selectPos);
		myData.setRequestData("vImageList", vImageList);
		return myData;
	}

	/**
	 * Builds a record with only the fields that refreshImageView displays; use the four-argument
	 * overload when a VR or small-video tap needs UrlContent.
	 */
	public static Record newPhotoRecord(String mediaUrl, String mediaDesc, String empName) {
		Record record = new Record();
		record.setField("MediaUrl", mediaUrl);
		record.setField("MediaDesc", mediaDesc);
		record.setField("EmpName", empName);
		return record;
	}
	
	public static Record newPhotoRecord(String mediaUrl, String mediaDesc, String empName,String url) {
		Record record = new Record();
		record.setField("MediaUrl", mediaUrl);
		record.setField("MediaDesc", mediaDesc);
		record.setField("EmpName", empName);
		record.setField("UrlContent", url);
		return record;
	}

	@Override
	public void onActivityCreated(final int requestCode, final HashMap<String, Object> last_data) {
		// Both fields must be set before initViews uses them; a missing "selectPos" would fail
		// when unboxed to int.
		vImageList = (List<Record>) bundle.getRequestData("vImageList");
		selectPos = (Integer) bundle.getRequestData("selectPos");
		super.onActivityCreated(requestCode, last_data);
		if (ifCreateView()) {
			setTitle("图片详情");
			setTitleLeftBtn(R.drawable.btn_back);
			setTitleRightBtn("保存");
			// The Save button starts hidden; toSelected shows it only for plain image records.
			showTitleRightBtn(false);
			initViews();
		}
	}

	@Override
	protected void titleRightOnClick() {
		// Acts on the page currently shown: a PDF is downloaded to the downloads folder through
		// loadFile with isDownload true, and any other record is saved to the gallery.
		final Record imgRecord = adapter.getData(imageContainer.getSelectPos());
		if (isFilePdf(imgRecord)) {
			PhotoShowFragment.loadFile(this.getActivity(), imgRecord, true);
		} else {
			toSaveImage(imgRecord);
		}
	}

	private void toSaveImage(Record record) {
		// Prefers the local path when present, matching the choice refreshImageView makes, so both
		// compute the same cache file name.
		String localAddress = record.getField("_LocalAddress");
		String photoUrl = MyUtils.isEmpty(localAddress)?record.getField("MediaUrl"):localAddress;
		final File file = new File(changeUrlToFile(photoUrl));
		// Saving needs the cache file to exist already; otherwise the user only gets an error
		// dialog.
		if (file.exists()) {
			ImageDownLoader.saveImageToPhoneGallery(context, file, file.getName(), "", new MyCallback() {
				@Override
				public void myCallback(String response, Runnable runnable) {
					runnable.run();
				}
			});
		} else {
			DialogUtils.showDialog(context, "图片保存失败，文件还不存在", null);
		}
	}

	private MyImageContainer imageContainer;
	private MyImageContainer.ImageAdapter<Record> adapter;

	/**
	 * The null check builds the pager only once, so a second onActivityCreated call does not add
	 * another container.
	 */
	private void initViews() {
		if (imageContainer == null) {
			imageContainer = new MyImageContainer(context);
			// With looping off, paging stops at the first and last record.
			imageContainer.setLoop(false);
			imageContainer.setImageAdapter(adapter = new MyImageContainer.ImageAdapter<Record>(imageContainer,
					vImageList) {
				@Override
				public MyImageView newImageView(Context context) {
					// Each page inflates photo_item_show once, on first request, and gives its
					// item_img view to MyImageView as the image target.
					return new MyPhotoView(context) {
						@Override
						public View getContentView() {
							if (contentView == null) {
								contentView = LayoutInflater.from(context)
										.inflate(R.layout.photo_item_show, null);
								ImageView image_view = (ImageView) contentView
										.findViewById(R.id.item_img);
								this.setImageView(image_view);
							}
							return contentView;
						};
					};
				}

				@Override
				public void onClick(MotionEvent event, MyImageView view, int position) {
					// Taps are routed by record type in the order PDF, 360, VR, small video; a
					// plain image gets only the base handling.
					super.onClick(event, view, position);
					final Record imgRecord = getData(position);
					if(isFilePdf(imgRecord)){
						PhotoShowFragment.loadFile(getActivity(), imgRecord, false);
					}else if(isFile360Pic(imgRecord)){
						// A 360 page opens MediaUrl with frmPhotoView.aspx replaced by
						// frmPhotoView360.html, while VR and small video open UrlContent as given.
						MyStack.MyData myData = WebBrowserFragment.newInstance(getFragment(), 0, WebBrowserFragment
								.newDataRecord("",PhotoShowFragment.getFile360PicUrl(imgRecord), null));
						toFragment(WebBrowserFragment.class, myData);
					}else if(isFileVR(imgRecord)){
						MyStack.MyData myData = WebBrowserFragment.newInstance(getFragment(), 0, WebBrowserFragment
								.newDataRecord("", imgRecord.getFieldNotEmpty("UrlContent") ,null));
						toFragment(WebBrowserFragment.class, myData);
					}else if(isFileSmallVideo(imgRecord)){
						MyStack.MyData myData = WebBrowserFragment.newInstance(getFragment(), 0, WebBrowserFragment
								.newDataRecord("", imgRecord.getFieldNotEmpty("UrlContent") ,null));
						toFragment(WebBrowserFragment.class, myData);
					}
				};

				@Override
				public void toSelected(int position) {
					final Record imgRecord = getData(position);
					if(isFilePdf(imgRecord)||isFile360Pic(imgRecord)||isFileVR(imgRecord)||isFileSmallVideo(imgRecord)){
						showTitleRightBtn(false);
					}else {
						showTitleRightBtn(true);
					}
					// Shows a 1-based counter; for example, data position 2 of 5 records gives the
					// title suffix 3/5.
					setTitle("图片详情　" + (getCurDataPos(position) + 1) + "/" + getCount());
					selectPos = position;
					// Stores the position in the bundle so that the next read in onActivityCreated
					// returns the page last viewed.
					bundle.setRequestData("selectPos", selectPos);
				}

				@Override
				public void refreshImageView(final MyImageView myImageView, int position) {
					Record data = getData(position);
					// The cast holds because newImageView only creates MyPhotoView instances.
					final MyPhotoView photoView = ((MyPhotoView) myImageView);
					photoView.setDataRecord(data);
					myImageView.setIfControlScaleSize(false);
					photoView.getContentView().setTag(data);
					final ProgressBar tempProgressBar = (ProgressBar) photoView.getContentView()
							.findViewById(R.id.item_progressbar);
					TextView item_desc = (TextView) photoView.getContentView().findViewById(
							R.id.item_desc);
					TextView item_emp_name = (TextView) photoView.getContentView().findViewById(
							R.id.item_emp_name);
					View item_layout_others = photoView.getContentView().findViewById(
							R.id.item_layout_others);
					final ImageView item_btn_show_big = (ImageView) photoView.getContentView()
							.findViewById(R.id.item_btn_show_big);

					item_desc.setText(data.getField("MediaDesc"));
					item_emp_name.setText(data.getField("EmpName"));
					
					// A PDF page hides the image and spinner and shows the PDF icon; dragging
					// stays off.
					if (isFilePdf(data)) {
						photoView.setCanDragView(false);
						tempProgressBar.setVisibility(View.INVISIBLE);
						photoView.getImageView().setVisibility(View.GONE);
						item_btn_show_big.setVisibility(View.INVISIBLE);
						ImageView item_icon = (ImageView) item_layout_others
								.findViewById(R.id.item_icon);
						item_icon.setImageResource(R.drawable.mimetype_pdf);
						item_layout_others.setVisibility(View.VISIBLE);
					} else {
						if(isFile360Pic(data)){
							item_btn_show_big.setImageResource(R.drawable.btn_view_360_pic);
							item_btn_show_big.setVisibility(View.VISIBLE);
						}else if(isFileVR(data)){
							item_btn_show_big.setImageResource(R.drawable.btn_view_vr);
							item_btn_show_big.setVisibility(View.VISIBLE);
						}else if(isFileSmallVideo(data)){
							item_btn_show_big.setImageResource(R.drawable.btn_view_small_video);
							item_btn_show_big.setVisibility(View.VISIBLE);
						}else{
							item_btn_show_big.setVisibility(View.INVISIBLE);
						}
						// Dragging stays off while loading. Both the success and error callbacks
						// turn it back on and hide the spinner, so the page never stays locked.
						photoView.setCanDragView(false);
						tempProgressBar.setVisibility(View.VISIBLE);
						String localAddress = data.getField("_LocalAddress");
						String photoUrl = MyUtils.isEmpty(localAddress)?data.getField("MediaUrl"):localAddress;
						// This is the same file that toSaveImage checks for before saving.
						final File file = new File(changeUrlToFile(photoUrl));
						ImageDownLoader.loadImageWithMyImageItem(photoView.getImageView(), photoUrl,
								file, -1, R.drawable.bg_photo_null, new Callback() {
									@Override
									public void onSuccess() {
										photoView.setCanDragView(true);
										tempProgressBar.setVisibility(View.INVISIBLE);
									}

									@Override
									public void onError() {
										photoView.setCanDragView(true);
										tempProgressBar.setVisibility(View.INVISIBLE);
									}
								});
						// Undoes the PDF branch's visibility changes in case this view last showed
						// a PDF record.
						item_layout_others.setVisibility(View.GONE);
						photoView.getImageView().setVisibility(View.VISIBLE);
					}
				}
			});
			// The start page is set only after the adapter is attached.
			imageContainer.setSelectPos(selectPos);
			imageContainer.setOnClickListener(new MyOnClickListener() {
				@Override
				public void _onClick(View view) {
				}
			});
			addViewToRoot(imageContainer, ResourceUtils.LayoutParams.newLinearLayout(
					-1, 0, 1));
		}
	}

	/**
	 * A page view that remembers its record so it can refuse dragging for PDF records.
	 */
	public static class MyPhotoView extends MyImageView {
		private Record mDataRecord;

		public void setDataRecord(Record mDataRecord) {
			this.mDataRecord = mDataRecord;
		}

		public MyPhotoView(Context context) {
			super(context);
		}

		@Override
		public boolean canDragView() {
			// Dragging needs the base class to allow it, a record to be set, and that record not
			// to be a PDF.
			if (super.canDragView() && mDataRecord != null && !isFilePdf(mDataRecord)) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * PDFs are stored in external storage under the MD5 of MediaUrl plus the lowercased extension.
	 * An existing file is used at once; otherwise it is downloaded first behind a progress dialog.
	 */
	public static void loadFile(Activity activity, Record photoRecord, boolean isDownload) {
		toLoadFile(activity, photoRecord, isDownload);
	}

	private static void toLoadFile(final Context context, final Record photoRecord, final boolean isDownload) {
		final String mediaUrl = photoRecord.getField("MediaUrl");
		// For example, extension "PDF" gives "<md5>.pdf"; the same URL always maps to the same
		// file, so later calls skip the download.
		final File file = FileManager.getExternalSaveFile(MyUtils.md5(mediaUrl) + "."
						+ photoRecord.getFieldNotEmpty("FileExtension").toLowerCase());
		if (file.exists()) {
			// The MIME type is fixed to application/pdf whatever the extension.
			openFile(context, photoRecord, file, "application/pdf", isDownload);
		} else {
			final MyAsyncTaskForFile myAsyncTask = new MyAsyncTaskForFile(context, null,
					-1) {
				@Override
				public void onPostExecute(String result) {
					// A null result means doInBackground's download failed.
					if (result == null) {
						DialogUtils.showDialog(context, "文件下载失败！", null);
					} else {
						openFile(context, photoRecord, file, "application/pdf", isDownload);
					}
				}

				@Override
				public String doInBackground(String... strArr) {
					// Arguments arrive as URL then file path, the order used in execute below.
					if (this.download(strArr[0] /* url */, strArr[1] /* filePath */)) {
						return strArr[1]/* filePath */;
					} else {
						return null;
					}
				}

				@Override
				public void onProgressUpdate(Integer... values) {
				}
			};
			myAsyncTask.setProgressDialog("正在下载中...");
			myAsyncTask.execute(mediaUrl /* url */, file.getAbsolutePath() /* filePath */);
		}
	}

	public static String getPhotoFileName(Record photoRecord) {
		// Appends the current time in milliseconds so repeated saves of one record get distinct
		// names.
		return photoRecord.getFieldNotEmpty("MediaDesc") + System.currentTimeMillis();
	}

	public static String getPhotoFileDesc(Record photoRecord) {
		return photoRecord.getFieldNotEmpty("MediaDesc");
	}
	
	/**
	 * With isDownload true, the file is copied to downloads and its path is put on the clipboard
	 * with a message; with false, it is opened in a viewer app. Nothing happens if the file is
	 * missing.
	 */
	private static void openFile(Context context, final Record photoRecord, File file,
			String mimeType, final boolean isDownload) {
		if (file.exists()) {
			if (isDownload) {
				ActivityUtils.saveFileToDownload(context, file, PhotoShowFragment.getPhotoFileName(photoRecord),
						PhotoShowFragment.getPhotoFileDesc(photoRecord), mimeType);
				ActivityUtils.copyToClipboard(context, file.getAbsolutePath(), false, "文件保存成功，地址："+file.getAbsolutePath());
			} else {
				ActivityUtils.openFile(context, file, mimeType);
			}
		}
	}
	
	public static boolean isFilePdf(Record photoRecord){
		// The extension is compared without regard to case.
		return "pdf".equals(photoRecord.getFieldNotEmpty("FileExtension").toLowerCase());
	}
	
	public static boolean isFile360Pic(Record photoRecord){
		// The type is taken from the MediaTypeID string; a missing or different value gives false.
		return "6".equals(photoRecord.getField("MediaTypeID"));
	}
	
	public static boolean isFileVR(Record photoRecord){
		return "2".equals(photoRecord.getField("MediaTypeID"));
	}
	
	public static boolean isFileSmallVideo(Record photoRecord){
		return "1".equals(photoRecord.getField("MediaTypeID"));
	}
	
	public static String getFile360PicUrl(Record photoRecord){
		return photoRecord.getFieldNotEmpty("MediaUrl").replace("frmPhotoView.aspx", "frmPhotoView360.html");
	}
	
	public static String getFileVRUrl(Record photoRecord){
		return photoRecord.getFieldNotEmpty("MediaUrl");
	}
	
	public static String getFileSmallVideoUrl(Record photoRecord){
		return photoRecord.getFieldNotEmpty("MediaUrl");
	}
	
}
