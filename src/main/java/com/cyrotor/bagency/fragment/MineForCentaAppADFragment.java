/*
 * Fetches a promotional image from "Employee/GetCentaAPPAD", decodes the response content string
 * into a Bitmap, and shows it at full view height inside a horizontal scroll view, with its width
 * scaled to keep the bitmap's aspect ratio. A successful WebResult is kept in the bundle under
 * "_response"; hasResult checks that entry to decide whether entering the screen or tapping the
 * title starts a new load, and onActivityCreated replays it instead of calling the server again.
 * The right title button writes the bitmap to "share.jpg" and opens the share sheet, and a long
 * press on the image offers to save it to the gallery.
 */
package com.cyrotor.bagency.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.Colors;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.WebResult;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.lazyloader.FileManager;
import com.alvafen.utils.ActivityUtils;
import com.alvafen.utils.BitmapUtils;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.ResourceUtils;

import java.io.File;
import java.util.HashMap;

/**
 * 中原找房推广
 */
public class MineForCentaAppADFragment extends MainFragment  {

	/**
	 * 设置当前的参数
	 */
	public static MyStack.MyData newInstance(MainFragment mainFragment) {
		HashMap<String, Object> mapParams = new HashMap<String, Object>();
		// No arguments are needed, and 0 is passed as the enter animation.
		MyStack.MyData myData = newInstanceData(mainFragment, 0, mapParams);
		return myData;
	}


	private LinearLayout mLayoutContent;


	@Override
	public void onActivityCreated(int reason, HashMap<String, Object> savedInstanceState) {
		super.onActivityCreated(reason, savedInstanceState);

		if (ifCreateView()) {
			setTitle("中原找房推广");
			setTitleLeftBtn(R.drawable.btn_back);
			setTitleRightBtn("分享");

			initViews();

		}
		
		// Re-renders a stored response, for example after the view is recreated, without a new
		// request.
		if(hasResult()){
			handleResult((WebResult) bundle.getResponseData("_response"));
		}
	}

	@Override
	protected void titleOnClick() {

		// Only reloads while nothing is stored, for example after a failed load has cleared
		// "_response".
		if(! hasResult()){
			loadBusinessCard();
		}
	}

	@Override
	public void onEnterAnimationEnd() {
		super.onEnterAnimationEnd();

		if(! hasResult()){
			loadBusinessCard();
		}
	}
	
	private ImageView mImageView;
	private void initViews() {

		// The views are built once; later calls only reapply the background color.
		if (mLayoutContent == null) {
			
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setMinimumWidth(ResourceUtils.getWindowWidth());
			layout.setGravity(Gravity.CENTER_HORIZONTAL);
			
			LinearLayout.LayoutParams params;
			params = ResourceUtils.LayoutParams.newLinearLayout_MM();
			
			HorizontalScrollView scroll = new HorizontalScrollView(context);
			// The child wraps its content horizontally, so an image wider than the screen can be
			// scrolled sideways.
			scroll.addView(layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
			
			this.layoutRoot.addView(scroll, params);
			
			mLayoutContent = layout;
			mLayoutContent.setOrientation(LinearLayout.VERTICAL);
			mLayoutContent.setGravity(Gravity.CENTER_HORIZONTAL);
			mLayoutContent.setPadding(0,0,0,0);
			
			mImageView = new ImageView(context);
			mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The width given here is replaced in handleResult by a value derived from the view's
			// height.
			mLayoutContent.addView(mImageView, ResourceUtils.LayoutParams.newLinearLayout_WM());

		}

		layoutRoot.setBackgroundColor(Colors.line);
	}
	

	@Override
	protected void titleRightOnClick() {
		// Sharing is a no-op until an image has been decoded.
		if(bitmapForContent == null){
			return;
		}
		
		toShare();
	}


	
	/**
	 * Decoded promotional image; null means nothing is loaded yet or decoding failed, and it gates
	 * sharing and saving.
	 */
	private Bitmap bitmapForContent;

	

	final void toSave() {
		DialogUtils.showDialog(context, "是否保存到相册？", new DialogUtils.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ActivityUtils.saveImageToGallery(context, bitmapForContent, "中原找房推广","" );
			}
		}, null);
	}

	final void toShare() {

		// The fixed file name means each share overwrites the previous file; missing parent
		// directories are created first.
		File file = FileManager.getExternalSaveFile("share.jpg");
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}

		// Saves at quality 100; if writing fails, an error dialog appears instead of the share
		// sheet.
		if(BitmapUtils.saveBitmap(bitmapForContent, file, 100)){
			ActivityUtils.toShareImage(context, "发送给朋友", file.getAbsolutePath());
		}else{
			DialogUtils.showDialog(context, "缓存文件时，出错了！", null);
		}
	}
	

	private boolean hasResult(){
		if(bundle.getResponseData("_response") != null){
			return true;
		}
		return false;
	}
	
	private void handleResult(final WebResult web) {
		
		// Before layout the height is 0, so the call re-posts itself until the view has a real
		// height to size the width from.
		if(mImageView.getHeight() <= 0){
			mImageView.post(new Runnable() {
				@Override
				public void run() {
					handleResult(web);
				}
			});
			return;
		}
		
		// Decodes only when no bitmap is held yet; otherwise the existing bitmap is reused.
		if(bitmapForContent == null){
			String base = web.getContentStr();
			if(MyUtils.isEmpty(base)){
				bitmapForContent = null;
			}else{
				bitmapForContent = BitmapUtils.streamToBitmap(base);
			}
		}
		
		// Empty content, a failed decode or a zero dimension all count as failure, and clearing
		// "_response" lets the next title tap or screen entry load again.
		if(bitmapForContent==null || bitmapForContent.getWidth()==0 || bitmapForContent.getHeight()==0){
			
			bitmapForContent = null;
			DialogUtils.showDialog(context, "推广信息获取失败！", null);
			bundle.setResponseData("_response", null);
		}else{
			
			bundle.setResponseData("_response", web);
			
			// Example: view height 800 and bitmap 1080x1920 give 800*1080/1920 = 450 pixels wide,
			// using integer arithmetic.
			int width = mImageView.getHeight() * bitmapForContent.getWidth() / bitmapForContent.getHeight();
			mImageView.getLayoutParams().width = width;
			mImageView.setLayoutParams(mImageView.getLayoutParams());
			mImageView.setImageBitmap(bitmapForContent);
			
			mImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
			// Returning true consumes the long press after offering to save.
			mImageView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					toSave();
					return true;
				}
			});
		}
	}
	

	private void loadBusinessCard() {

		MyAsyncTask task = new MyAsyncTask(context) {

			@Override
			public void onPostExecute(WebResult result) {

				// Only successful results reach handleResult; failures go to handleException.
				if (result.isSuccess()) {
					
					handleResult(result);
					
				} else {
					result.handleException(context);
				}
			}

			@Override
			public WebResult doInBackground(Void... params) {

				// The request carries no fields.
				Record dataRequest = new Record();
				
				WebResult web = App.webClient.Common(this, "Employee/GetCentaAPPAD", dataRequest);
				// 返回图片

				return web;
			}
		};

		task.setProgressDialog("正在获取中...");
		task.execute();
	}
}
