/*
 * Shows a dialog that cannot be cancelled by back or outside touch and that uploads, one at a
 * time, each record in the list that still points at an unfinished local file. Each file goes to
 * the FileUpload/Upload service as Base64 blocks. startToNext picks the first unfinished record,
 * and startToNextStep runs one request in a MyAsyncTask through UploadAFile. onPostExecute then
 * asks for the next block, moves to the next file, or stops and shows the rerun button. Upload
 * state lives on each record: an _Upload sub-record holds token, offset and block size, and
 * FlagFinished marks completion, which the rows and title count read. When none remain, the
 * callback receives the same list.
 */
package com.cyrotor.bagency.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.db.JSONToRecords;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.model.ImageDownLoader;
import com.jcodecraeer.xrecyclerview.BaseAdapter;
import com.jcodecraeer.xrecyclerview.BaseViewHolder;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.Record;
import com.alvafen.event.MyOnClickListener;
import com.alvafen.utils.BitmapUtils;
import com.alvafen.utils.FileUtils;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.NumberUtils;
import com.alvafen.utils.ResourceUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class MyDialogForUploadFileFragment extends DialogFragment {
	protected Context context;
	private TextView titleView, btnRerun, btnCancel;
	private String titleStr;
	private MyDialogCallBack dialogCallBack;
	private List<Record> files;
	private XRecyclerView xRecyclerView;
	private BaseAdapter<Record, BaseViewHolder> adapter;
	private LinearLayoutManager linearLayoutManager;
	/**
	 * Static so the static path helpers can read it without an instance; the value set by the
	 * latest showDialog applies to every instance. When true the original file is sent as is and
	 * the temporary upload folder is not deleted at the end.
	 */
	private static boolean isUseOriginalImage = false;
	/**
	 * The request currently in flight; the cancel button stops it through MyAsyncTask.stopTask.
	 */
	private MyAsyncTask mUploadTask;

	protected MyOnClickListener myOnClickListener = new MyOnClickListener() {

		@Override
		public void _onClick(View v) {
			MyDialogForUploadFileFragment.this.onClick(v);
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.dialog_upload_file, container);
		return view;
	}

	/**
	 * Only the reference is kept: upload results are written into these same records, and the same
	 * list is handed to onDialogOK.
	 */
	public MyDialogForUploadFileFragment(List<Record> files) {
		this.files = files;
	}

	public void setUseOriginalImage(boolean isUseOriginalImage) {
		MyDialogForUploadFileFragment.isUseOriginalImage = isUseOriginalImage;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: initViews must create the views and adapter before refreshTitle and
		// startToNext touch titleView, btnRerun and xRecyclerView, and the upload starts as soon
		// as the view is ready.
		context = getActivity();
		initViews();
		refreshTitle();
		startToNext();
	}

	private void initViews() {
		titleView = (TextView) getView().findViewById(R.id.dialog_title);
		btnRerun = (TextView) getView().findViewById(R.id.dialog_rerun);
		btnCancel = (TextView) getView().findViewById(R.id.dialog_cancel);
		btnRerun.setOnClickListener(myOnClickListener);
		btnRerun.setVisibility(View.INVISIBLE);
		btnCancel.setOnClickListener(myOnClickListener);

		xRecyclerView = (XRecyclerView) getView().findViewById(R.id.dialog_listview);
		// The list is capped at half the window height, so a long list scrolls inside the dialog.
		xRecyclerView.getLayoutParams().height = ResourceUtils.getWindowHeight() / 2;
		xRecyclerView.setLayoutParams(xRecyclerView.getLayoutParams());
		linearLayoutManager = new LinearLayoutManager(context);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		xRecyclerView.setLayoutManager(linearLayoutManager);
		xRecyclerView.setLoadingMoreEnabled(false);
		xRecyclerView.setPullRefreshEnabled(false);
		xRecyclerView.noMoreLoading();// remove load more UI

		// Every row uses the single MyHolder type; refreshItemView hands each record to
		// MyHolder.refresh, so notifyDataSetChanged after each block redraws every progress bar
		// from the records' state.
		adapter = new BaseAdapter<>(context, files, new BaseAdapter.ItemViewManager<Record, BaseViewHolder>() {

			@Override
			public BaseViewHolder getItemView(Context context, LayoutInflater inflater, int viewType) {
				return new MyHolder(MyDialogForUploadFileFragment.this);
			}

			@Override
			public int getItemViewType(int position, Record data) {
				return 0;
			}

			@Override
			public void refreshItemView(BaseViewHolder holder, int position, Record data) {
				holder.refresh(position, data);
			}
		});
		xRecyclerView.setAdapter(adapter);

	}

	/** 刷新标题 */
	public void refreshTitle() {
		// Before the view exists only titleStr is kept; the progress suffix is appended once views
		// are built.
		if (titleView != null) {
			String progress = getCurrentProgressDesc();
			titleView.setText(titleStr + progress);
		}
	}

	/** 获取当前进度描述 */
	public String getCurrentProgressDesc() {
		// With 2 of 5 records done this gives "（2/5）"; with none done it is empty, so the title
		// shows titleStr alone.
		int currentProgress = getCurrentProgress();
		if (currentProgress > 0) {
			return "（" + currentProgress + "/" + getTotalProgress() + "）";
		}
		return "";
	}

	/** 获取当前进度 */
	public int getCurrentProgress() {
		// Counts records that isLocalFile rejects, meaning finished uploads and records that never
		// had a local file.
		int uploadCompleteNum = 0;
		int size = files.size();
		for (int index = 0; index < size; ++index) {
			if (!isLocalFile(files.get(index))) {
				++uploadCompleteNum;
			}
		}
		return uploadCompleteNum;
	}

	/** 获取进度总数 */
	public int getTotalProgress() {
		return files.size();
	}

	/** 是否上传完成 */
	public boolean isUploadCompleted() {
		// Also true when no record needs uploading, in which case startToNext closes the dialog at
		// once.
		return getCurrentProgress() == getTotalProgress();
	}

	public void setTitle(String title) {
		titleStr = title;
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	public void setMyDialogCallBack(MyDialogCallBack dialogCallBack) {
		this.dialogCallBack = dialogCallBack;
	}

	public static class MyHolder extends BaseViewHolder {

		private TextView title;
		private ImageView img;
		private ProgressBar progressbar;
		private View space_line;
		private Record dataRecord;
		/**
		 * One value is used for both thumbnail width and height.
		 */
		private static int _ImgWidth = ResourceUtils.padding36;
		private MyDialogForUploadFileFragment fragment;
		private File file;

		public MyHolder(MyDialogForUploadFileFragment fragment) {
			// Inflated with attachToRoot false because the recycler view attaches the row itself.
			super(fragment.getLayoutInflater().inflate(R.layout.dialog_item__upload_file, fragment.xRecyclerView, false));
			this.fragment = fragment;
			title = (TextView) itemView.findViewById(R.id.item_title);
			img = (ImageView) itemView.findViewById(R.id.item_img);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			progressbar = (ProgressBar) itemView.findViewById(R.id.item_progressbar);
			space_line = itemView.findViewById(R.id.item_space_line);
			// Progress is shown in percent.
			progressbar.setMax(100);
			itemView.setTag(this);
			itemView.setOnClickListener(myOnClickListener);
		}

		@Override
		public void refresh(int position, Record data) {
			dataRecord = data;
			// For an unfinished file, getUploadRecord creates the _Upload sub-record if it is
			// absent, with UploadSize 0, so merely drawing a row can set up upload state.
			if (isLocalFile(dataRecord)) {
				file = new File(getTempLocalFile(dataRecord));
				Record uploadRecord = getUploadRecord(dataRecord);

				title.setText(dataRecord.getField("MediaLabelName"));

				// The length check avoids dividing by zero before the compressed copy has been
				// written.
				if (file.exists() && file.length() > 0) {
					// Bytes accepted so far over the size of the file being sent: 262144 * 100 /
					// 1048576 = 25. Multiplying first in long arithmetic keeps the result from
					// truncating to 0.
					progressbar.setProgress((int) (NumberUtils.parseToLong(uploadRecord.getField("UploadSize")) * 100 / file.length()));
				} else
					progressbar.setProgress(0);
			} else {
				// Finished or remote records show a full bar.
				title.setText(dataRecord.getField("MediaLabelName"));
				progressbar.setProgress(100);
			}

			// The thumbnail comes from the local path when there is one, otherwise from the remote
			// MediaUrl.
			String localAddress = dataRecord.getField("_LocalAddress");
			if (MyUtils.isEmpty(localAddress))
				localAddress = dataRecord.getField("MediaUrl");

			ImageDownLoader.loadImageWithPicasso(img, localAddress, -1, R.drawable.ic_launcher, _ImgWidth, _ImgWidth, null);
		}

		@Override
		public void onClick(View v) {

		}
	}

	/**
	 * Sends one block of dataRecord's file and lets the server's reply choose the next step. On an
	 * unfinished reply the method calls itself with the same record, so the blocks of one file go
	 * strictly one request after another.
	 */
	private void startToNextStep(final Record dataRecord) {
		mUploadTask = new MyAsyncTask(context) {

			private UploadAFile mUploadAFile;

			@Override
			public void onPostExecute(WebResult result) {
				// Three failures stop the run: a failed request, a reply without Success, and
				// unparsable Content. Each clears _Upload so a rerun starts that file over from
				// offset 0 with a new token, shows the error, and reveals the rerun button.
				if (result.isSuccess()) {
					Record record = result.getContent();
					if (record.isYes("Success")) {
						boolean isUploadSuccess = false;
						// FlagFinished in the reply means the whole file was accepted; Content
						// then holds JSON with the stored media's identifiers, which are copied
						// onto the record.
						if (record.isYes("FlagFinished")) {
							isUploadSuccess = true;
							try {
								Record returnFileParams = JSONToRecords.toRecords(record.getFieldNotEmpty("Content"));
								mUploadAFile.mDataRecord.setField("MediaCode", returnFileParams.getField("MediaCode"));
								mUploadAFile.mDataRecord.setField("MediaDate", returnFileParams.getField("MediaDate"));
								mUploadAFile.mDataRecord.setField("MediaID", returnFileParams.getField("MediaID"));
								if (returnFileParams.isEmpty("MediaUrl"))
									mUploadAFile.mDataRecord.setField("MediaUrl", "");
								else
									mUploadAFile.mDataRecord.setField("MediaUrl", returnFileParams.getField("MediaUrl"));
								// This flag makes isLocalFile false, so the file counts as done in
								// the title and startToNext skips it.
								mUploadAFile.mDataRecord.setField("FlagFinished", "1");

								removeUploadRecord(mUploadAFile.mDataRecord);
							} catch (Exception e) {
								removeUploadRecord(mUploadAFile.mDataRecord);
								WebResult.handleException(context, "上传出错，请联系管理员！");
								btnRerun.setVisibility(View.VISIBLE);
								return;
							}
						} else {
							// Not finished: the server supplies the size of the next block and the
							// offset to read from, which execute uses on the next call.
							mUploadAFile.mUploadRecord.setField("BlockSize", record.getField("BlockSize"));
							mUploadAFile.mUploadRecord.setField("UploadSize", record.getField("Start"));
						}

						// Rows and title are redrawn before the next request, so progress advances
						// block by block.
						adapter.notifyDataSetChanged();
						refreshTitle();

						if (isUploadSuccess) {
							removeUploadRecord(mUploadAFile.mDataRecord);
							startToNext();
						} else
							startToNextStep(mUploadAFile.mDataRecord);
					} else {
						removeUploadRecord(mUploadAFile.mDataRecord);
						WebResult.handleException(context, record.getField("Message"));
						btnRerun.setVisibility(View.VISIBLE);
					}
				} else {
					removeUploadRecord(mUploadAFile.mDataRecord);
					result.handleException(context);
					btnRerun.setVisibility(View.VISIBLE);
				}
			}

			// Any exception, including file or compression errors, becomes a "-1" result so
			// onPostExecute reports it and offers rerun.
			@Override
			public WebResult doInBackground(Void... params) {
				mUploadAFile = new UploadAFile(this, dataRecord);
				try {
					return mUploadAFile.execute();
				} catch (Exception e) {
					return new WebResult("-1", "上传出错，请联系管理员！");
				}
			}

			// Clearing _Upload on cancel means a later start uses a new token from offset 0.
			@Override
			public void cancel() {
				super.cancel();
				removeUploadRecord(mUploadAFile.mDataRecord);
			}

		};

		mUploadTask.execute();
	}

	/**
	 * Called at start, after each finished file and by the rerun button; it either starts the
	 * first unfinished record or ends the dialog.
	 */
	private void startToNext() {
		if (isUploadCompleted() == false) {
			// When not completed at least one record is still local, so the loop always sets index
			// before use.
			int index = 0;
			int size = files.size();
			for (int i = 0; i < size; ++i) {
				if (isLocalFile(files.get(i))) {
					index = i;
					break;
				}
			}
			btnRerun.setVisibility(View.INVISIBLE);
			xRecyclerView.scrollToPositionFast(index + 1);
			final Record record = files.get(index);
			// Dropping _Upload before every start means a file is never resumed mid-way: each
			// attempt begins at offset 0 with a fresh token.
			removeUploadRecord(record);
			startToNextStep(record);
		} else {
			if (isUseOriginalImage == false) {
				// Deletes the whole temp/upload folder on a background thread; with original
				// images no copies were written there by this flow, so it is skipped.
				new Thread(new Runnable() {

					@Override
					public void run() {
						// 删除上传缓存
						File tempFile = FileUtils.getImageCacheFile();
						tempFile = FileUtils.changeToFile(tempFile, "temp/upload");
						String path = tempFile.getAbsolutePath();
						FileUtils.delFolder(path);
					}
				}).start();
			}

			// 停止循环
			dismiss();
			// The records now carry MediaID, MediaCode, MediaDate and MediaUrl from the server.
			if (dialogCallBack != null)
				dialogCallBack.onDialogOK(files);
		}
	}

	/** 是否是本地文件 */
	private static boolean isLocalFile(Record dataRecord) {
		// A record without _LocalAddress counts as already uploaded.
		return dataRecord.containsField("_LocalAddress") && !dataRecord.isYes("FlagFinished");
	}

	/** 获取本地文件路径 */
	private static String getLocalFile(Record dataRecord) {
		return dataRecord.getFieldNotEmpty("_LocalAddress");
	}

	/**
	 * Without original images the copy goes to temp/upload/<md5 of the source path> under the
	 * image cache, and the path is cached in _TempLocalAddress. The same source path therefore
	 * maps to the same copy, and a rerun reuses it.
	 */
	private static String getTempLocalFile(Record dataRecord) {
		if (isUseOriginalImage)
			return getLocalFile(dataRecord);

		String localAddress = dataRecord.getField("_TempLocalAddress");
		if (localAddress == null) {
			String endPath = MyUtils.md5(getLocalFile(dataRecord));
			File tempFile = FileUtils.getImageCacheFile();
			tempFile = FileUtils.changeToFile(tempFile, "temp/upload/" + endPath);
			localAddress = tempFile.getAbsolutePath();
			dataRecord.setField("_TempLocalAddress", localAddress);
		}
		return localAddress;
	}

	/**
	 * Pointing a record at an existing file makes UploadAFile.execute send that file without
	 * compressing the source again.
	 */
	public static void setTempLocalFile(Record dataRecord, String localAddress) {
		dataRecord.setField("_TempLocalAddress", localAddress);
	}

	private static void removeUploadRecord(Record dataRecord) {
		dataRecord.setRecord("_Upload", null);
	}

	private static Record getUploadRecord(Record dataRecord) {
		// Built once per upload attempt. FileSize here is the source's size, which execute later
		// replaces with the sent file's size. The extension defaults to "jpg".
		Record uploadRecord = dataRecord.getRecord("_Upload");
		if (uploadRecord == null) {
			uploadRecord = new Record();
			File file = new File(getLocalFile(dataRecord));
			// The same token goes with every block of this file until _Upload is cleared.
			uploadRecord.setField("Token", MyUtils.getUUID());
			uploadRecord.setField("FileName", FileUtils.getFileName(file));
			uploadRecord.setField("FileSize", file.length() + "");
			uploadRecord.setField("FileExtension", FileUtils.getFileExtension(file, "jpg"));
			uploadRecord.setField("UploadSize", "0");

			// Copied onto the data record so changeToFileParams can pass it on.
			dataRecord.setField("FileExtension", uploadRecord.getField("FileExtension"));

			dataRecord.setRecord("_Upload", uploadRecord);
		}
		return uploadRecord;
	}

	public void onClick(View v) {
		// Cancel stops the running request, notifies the callback and closes; rerun restarts from
		// the first unfinished record.
		if (v == btnCancel) {
			MyAsyncTask.stopTask(mUploadTask);
			if (dialogCallBack != null)
				dialogCallBack.onDialogCancel();
			dismiss();
		} else if (v == btnRerun) {
			startToNext();
		}
	}

	/** 是否能够上传 */
	public static boolean isCanUpload(Record record, List<Record> files) {
		// True as soon as one record still needs uploading; a null or empty list gives false.
		if (MyUtils.isEmpty(files) == false) {
			int size = files.size();
			for (int index = 0; index < size; ++index) {
				if (isLocalFile(files.get(index)))
					return true;
			}
		}
		return false;
	}

	/** 转换成文件参数功能 */
	public static List<Record> changeToFileParams(List<Record> uploadFiles) {
		// Builds one new record per input, in the same order, holding a fixed set of media fields
		// with FlagDeleted always "1"; a null or empty input gives an empty list.
		List<Record> destFileParams = new ArrayList<Record>();
		if (MyUtils.isEmpty(uploadFiles) == false) {
			Record sourceFileParam, destFileParam;
			int size = uploadFiles.size();
			for (int index = 0; index < size; ++index) {
				sourceFileParam = uploadFiles.get(index);
				destFileParam = new Record();
				destFileParam.setField("MediaID", sourceFileParam.getField("MediaID"));
				destFileParam.setField("MediaCode", sourceFileParam.getField("MediaCode"));
				destFileParam.setField("MediaDate", sourceFileParam.getField("MediaDate"));
				destFileParam.setField("FlagUrl", sourceFileParam.getField("FlagUrl"));
				destFileParam.setField("FileExtension", sourceFileParam.getField("FileExtension"));
				destFileParam.setField("MediaUrl", sourceFileParam.getField("MediaUrl"));
				destFileParam.setField("MediaLabelName", sourceFileParam.getField("MediaLabelName"));
				destFileParam.setField("MediaLabelID", sourceFileParam.getField("MediaLabelID"));
				destFileParam.setField("MediaDescCN", sourceFileParam.getField("MediaDescCN"));
				destFileParam.setField("FlagDefault", sourceFileParam.getField("FlagDefault"));
				destFileParam.setField("FlagDeleted", "1");
				destFileParam.setField("MediaTypeID", sourceFileParam.getField("MediaTypeID"));
				destFileParams.add(destFileParam);
			}
		}
		return destFileParams;
	}

	/**
	 * 分块上传一个文件
	 */
	private static class UploadAFile {
		/**
		 * Each instance prepares and sends exactly one block.
		 */
		private MyAsyncTask mTask;
		private Record mDataRecord, mUploadRecord;
		private File mFile;
		/**
		 * 512 * 1024 = 524288 bytes.
		 */
		private static int _DefaultBlockSize = 512 * 1024;

		public UploadAFile(MyAsyncTask task, Record dataRecord) {
			mTask = task;
			mDataRecord = dataRecord;
			mUploadRecord = getUploadRecord(mDataRecord);

			mFile = new File(getTempLocalFile(mDataRecord));
		}

		public WebResult execute() throws Exception {
			// The source is compressed into the temporary path only when that file is missing, so
			// later blocks and reruns reuse the copy. On failure the partial file is removed and a
			// "-1" result returned.
			if (mFile.exists() == false) {
				int minWidth = App.getPicMinWidth();
				int quality = App.getPicQuality();
				if (!BitmapUtils.saveImageByMinWidth(new File(getLocalFile(mDataRecord)), mFile, minWidth, quality)) {
					mFile.delete();
					return new WebResult("-1", "上传出错，请联系管理员！");
				}
			}
			// FileSize must describe the file actually sent, not the source recorded by
			// getUploadRecord.
			mUploadRecord.setField("FileSize", mFile.length() + "");

			RandomAccessFile raf = new RandomAccessFile(mFile, "r");
			byte[] buffer;
			int readLength;
			// try/finally closes the file even when seek or read throws.
			try {
				raf.seek(NumberUtils.parseToLong(mUploadRecord.getField("UploadSize")));
				// Uses the block size last returned by the server, with _DefaultBlockSize as the
				// fallback for the first block.
				buffer = new byte[NumberUtils.parseToInt(mUploadRecord.getField("BlockSize"), _DefaultBlockSize)];
				// The last block may be shorter than the buffer, and at end of file read returns
				// -1, which leaves the content empty.
				readLength = raf.read(buffer);
			} finally {
				raf.close();
			}
			String fileContent = "";
			if (readLength > 0) {
				// Only the bytes actually read are encoded, not the whole buffer.
				fileContent = Base64.encodeToString(buffer, 0, readLength, Base64.DEFAULT);
			}
			mUploadRecord.setField("FileContent", fileContent);
			Record record = new Record();
			record.setRecord("vObjUploadRequest", mUploadRecord);
			WebResult result = App.webClient.CommonForFile(mTask, "FileUpload/Upload", record);
			// The upload record stays attached to the data record between blocks, so the encoded
			// block is dropped once sent.
			mUploadRecord.setField("FileContent", null);
			return result;
		}
	}

	/**
	 * onDialogOK receives the uploaded list; overriding onDialogCancel is optional.
	 */
	public abstract static class MyDialogCallBack {
		public abstract void onDialogOK(Object o);

		public void onDialogCancel() {
		}

	}

	public static void showDialog(FragmentManager fm, String title, List<Record> uploadFiles, MyDialogCallBack dialogCallBack) {
		showDialog(fm, title, uploadFiles, dialogCallBack, false);
	}

	public static void showDialog(FragmentManager fm, String title, List<Record> uploadFiles, MyDialogCallBack dialogCallBack, boolean isUseOriginalImage) {
		// A null or empty list shows nothing and never calls the callback.
		if (MyUtils.isEmpty(uploadFiles))
			return;

		MyDialogForUploadFileFragment dialog = new MyDialogForUploadFileFragment(uploadFiles);
		dialog.setTitle(title);
		// Only the cancel button or completion closes the dialog.
		dialog.setCancelable(false);
		dialog.setUseOriginalImage(isUseOriginalImage);
		dialog.setMyDialogCallBack(dialogCallBack);
		dialog.show(fm, MyDialogForUploadFileFragment.class.getSimpleName());
	}
}
