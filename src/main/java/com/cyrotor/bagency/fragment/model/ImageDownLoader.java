package com.cyrotor.bagency.fragment.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;

import com.cyrotor.bagency.R;
import com.cyrotor.bagency.db.OkHttpUtils;
import com.alvafen.utils.FileUtils;
import com.alvafen.utils.MyCallback;
import com.alvafen.utils.MyUtils;
import com.alvafen.utils.ResourceUtils;
import com.alvafen.utils.entrypt.EncryptCoder;
import com.alvafen.views.MyImageItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.picasso.Callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Response;

public class ImageDownLoader {
	/**
	 * Shared display settings for every loadImageFile call: memory cache on and disk cache off,
	 * since the sources are already local files. One placeholder covers empty URIs, failures and
	 * loading, and RGB_565 decoding uses 2 bytes per pixel instead of 4.
	 */
	private static DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(false)
			.showImageForEmptyUri(R.drawable.album_dangkr_no_picture_small) // 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.album_dangkr_no_picture_small) // 设置图片加载/解码过程中错误时候显示的图片
			.showImageOnLoading(R.drawable.album_dangkr_no_picture_small).bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
			.displayer(new SimpleBitmapDisplayer())
			.build(); // 构建完成

	/**
	 * At most five downloads run at once; later submissions wait in the pool's queue.
	 */
	private static final ExecutorService executorService = Executors.newFixedThreadPool(5);

	/**
	 * Blocks while it writes the response body to targetFilePath. Errors are printed and never
	 * thrown, so callers can only tell success by checking whether the target file exists
	 * afterwards.
	 */
	public static void downloadFile(String url, String targetFilePath) {
		InputStream is = null;
		FileOutputStream os = null;
		try {
			Response response = OkHttpUtils.callForDefault(url, null, false, false).execute();
			if (response.isSuccessful()) {
				is = response.body().byteStream();
			} else {
				// A non-success response jumps to the catch block before any file is created.
				throw new RuntimeException("请求出错了！");
			}
			// Bytes go to a ".temp" sibling first, e.g. /cache/abc becomes /cache/abc.temp. The
			// exists() checks in the loaders therefore never see a half-written target file.
			File outFile = new File(targetFilePath + ".temp");
			if (!outFile.getParentFile().exists()) {
				outFile.getParentFile().mkdirs();
			}
			os = new FileOutputStream(outFile);
			byte[] bys = new byte[4096];
			int len;
			while ((len = is.read(bys)) != -1) {
				os.write(bys, 0, len);
			}
			os.flush();
			// The renameTo result is ignored; if the rename fails, the target stays absent and the
			// .temp file is left behind.
			outFile.renameTo(new File(targetFilePath));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Both streams are closed even after an exception; a failure closing one is printed
			// and skips closing the other.
			try {
				if (is != null) {
					is.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 从图片的URL地址可以得到磁盘缓存的位置
	 * 
	 * @param imgUrl
	 * @return
	 */
	public static File getCacheFile(String imgUrl) {
		// The same repaired URL always hashes to the same file, which is how later loads find an
		// earlier download.
		return FileUtils.changeToFile(FileUtils.getImageCacheFile(), EncryptCoder.MD5(imgUrl));
	}

	/**
	 * 当网络没连接和网络异常时都返回false，其他情况返回true
	 * 
	 * 
	 */
	private static boolean checkNetwork(Context context) {
		// Returns true only when an active network exists, reports connected and is in state
		// CONNECTED; a missing service or any exception gives false.
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 保存图片到手机中的相册中
	 * 
	 * @param localFile
	 * @param imgName
	 * @param folder
	 * @param myCallback
	 */
	public static void saveImageToPhoneGallery(Context context, File localFile, String imgName, String folder,
			MyCallback myCallback) {
		FileUtils.saveImageToGallery(context, localFile, imgName, folder, true, myCallback);
	}

	/**
	 * 将url中的\\u0026还原为&，url为空时返回"123"
	 * 
	 * @param url
	 * @return
	 */
	public static final String repairUrl(String url) {
		return MyUtils.isEmpty(url) ? "123" : url.replaceAll("\\\\u0026", "&");
	}

	/**
	 * 直接加载imageview占满整个屏幕
	 * 
	 * 
	 * @param imageView
	 * @param url
	 *            网络图片的URL或者本地图片文件
	 */
	public static final void loadImageWithPicasso(ImageView imageView, String url) {
		// Uses the defaults: no crop, the launcher icon for loading and error, and the window
		// width for both width and height.
		loadImageWithPicasso(imageView, url, false, R.drawable.ic_launcher, R.drawable.ic_launcher,
				ResourceUtils.getWindowWidth(), ResourceUtils.getWindowWidth(), null);
	}

	/**
	 * 直接加载imageview占满整个屏幕
	 * 
	 * 
	 * @param imageView
	 * @param url
	 *            网络图片的URL或者本地图片文件
	 */
	public static final void loadImageWithPicasso(ImageView imageView, String url, int loadingAndErrorRid) {
		// Routes through the big-picture loader, which passes 0 for both sizes and takes no width
		// or height.
		loadImageWithPicassoForBigPic(imageView, url, loadingAndErrorRid, loadingAndErrorRid, null);
	}

	/**
	 * 直接加载imageview占满整个屏幕
	 * 
	 * 
	 * @param imageView
	 * @param url
	 *            网络图片的URL或者本地图片文件
	 */
	public static final void loadImageWithPicassoCrop(ImageView imageView, String url, int loadingRid, int errorRid,
			Callback myCallback) {
		// Before layout an ImageView reports 0 for its size, so the window size is used until both
		// measured dimensions are positive.
		int widht = -1;
		int height = -1;
		if (imageView.getWidth() > 0 && imageView.getHeight() > 0) {
			widht = imageView.getWidth();
			height = imageView.getHeight();
		} else {
			widht = ResourceUtils.getWindowWidth();
			height = ResourceUtils.getWindowHeight();
		}
		loadImageWithPicasso(imageView, url, false, loadingRid, errorRid, widht, height,  myCallback);
	}
	
	public static final void loadImageWithPicassoCrop(ImageView imageView, String url, int loadingRid, int errorRid,int targetWidth,int targetHeight,
			Callback myCallback) {
		loadImageWithPicasso(imageView, url, false, loadingRid, errorRid, targetWidth, targetHeight,  myCallback);
	}

	/**
	 * 加载ImageView为指定的尺寸
	 * 
	 * @param imageView
	 * @param url
	 * @param loadingRid
	 * @param errorRid
	 * @param targetWidth
	 * @param targetHeight
	 * @param myCallback
	 */
	public static final void loadImageWithPicasso(ImageView imageView, String url, int loadingRid, int errorRid,
			int targetWidth, int targetHeight, Callback myCallback) {
		loadImageWithPicasso(imageView, url, false, loadingRid, errorRid, targetWidth, targetHeight, myCallback);
	}

	/*
	 * 加载大图
	 */
	public static final void loadImageWithPicassoForBigPic(final ImageView imageView, final String url, int loadingRid,
			final int errorRid, final Callback myCallback) {
		// Same flow as the eight-argument loader below, but every branch passes 0,0 as the size
		// and the scale type is left unchanged.
		final String originalUrl = repairUrl(url);
		if (!originalUrl.startsWith("http")) {
			loadImageFile(imageView, originalUrl, 0, 0, loadingRid, errorRid, myCallback);
		} else {
			final File cacheFile = getCacheFile(originalUrl);
			if (cacheFile.exists()) {
				loadImageFile(imageView, cacheFile.getAbsolutePath(), 0, 0, loadingRid, errorRid, myCallback);
			} else {
				// Across the class, 0 and -1 both mean "no placeholder resource".
				if (loadingRid != 0 && loadingRid != -1) {
					imageView.setImageResource(loadingRid);
				}
				executorService.submit(new Runnable() {

					@Override
					public void run() {
						// 需要下载
						downloadFile(originalUrl, cacheFile.getAbsolutePath());
						// Without an Activity there is no runOnUiThread, so the downloaded file is
						// kept but nothing is shown and the callback is not called.
						if (!(imageView.getContext() instanceof Activity)) {
							return;
						}
						((Activity) imageView.getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (cacheFile.exists()) {
									// Passing -1 stops the listener from setting the loading
									// drawable again over the one set before the download.
									loadImageFile(imageView, cacheFile.getAbsolutePath(), 0, 0, -1, errorRid,
											myCallback);
								} else {
									if (myCallback != null) {
										myCallback.onError();
									}
								}
							}
						});

					}
				});
			}
		}
	}

	/**
	 * 加载网络图片
	 * 
	 * @param imageView
	 * @param url
	 * @param isCrop
	 * @param loadingRid
	 * @param errorRid
	 * @param targetWidth
	 * @param targetHeight
	 * @param myCallback
	 */
	public static final void loadImageWithPicasso(final ImageView imageView, String url, boolean isCrop, int loadingRid,
			final int errorRid, final int targetWidth, final int targetHeight, final Callback myCallback) {
		final String originalUrl = repairUrl(url);
		// With isCrop set, CENTER_CROP is forced so that the image fills the view.
		if (isCrop && imageView.getScaleType() != ImageView.ScaleType.CENTER_CROP) {
			// 如果图片加载要显示为裁剪的样式，但是imageView不是
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// Any string not starting with "http" is treated as a file path, including the "123" that
		// repairUrl returns for empty input.
		if (!originalUrl.startsWith("http")) {
			loadImageFile(imageView, originalUrl, targetWidth, targetHeight, loadingRid, errorRid, myCallback);
		} else {
			final File cacheFile = getCacheFile(originalUrl);
			if (cacheFile.exists()) {
				// A cache hit passes 0,0, while the post-download branch passes targetWidth and
				// targetHeight.
				loadImageFile(imageView, cacheFile.getAbsolutePath(), 0, 0, loadingRid, errorRid, myCallback);
			} else {
				if (loadingRid != 0 && loadingRid != -1) {
					imageView.setImageResource(loadingRid);
				}
				executorService.submit(new Runnable() {

					@Override
					public void run() {
						// 需要下载
						downloadFile(originalUrl, cacheFile.getAbsolutePath());
						// Same Activity requirement as the big-picture loader: other contexts get
						// no display and no callback.
						if (!(imageView.getContext() instanceof Activity)) {
							return;
						}
						((Activity) imageView.getContext()).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (cacheFile.exists()) {
									loadImageFile(imageView, cacheFile.getAbsolutePath(), targetWidth, targetHeight, -1,
											errorRid, myCallback);
								} else {
									if (myCallback != null) {
										myCallback.onError();
									}
								}
							}
						});

					}
				});
			}
		}
	}

	/**
	 * 加载ImageView
	 * 
	 * @param imageView
	 * @param fileUri
	 * @param targetWidth
	 * @param targetHeight
	 * @param loadingRid
	 * @param errorRid
	 * @param myCallback
	 */
	private static final void loadImageFile(final ImageView imageView, final String fileUri, final int targetWidth,
			final int targetHeight, final int loadingRid, final int errorRid, final Callback myCallback) {
		ImageViewAware imageViewAware = new ImageViewAware(imageView, true);
		ImageLoader.getInstance().displayImage("file://" + fileUri, imageViewAware, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// Sets the caller's own placeholder as the load starts, in addition to the
						// one in options.
						if (loadingRid != 0 && loadingRid != -1) {
							imageView.setImageResource(loadingRid);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// Without a usable error resource the view is cleared rather than left
						// showing the placeholder.
						if (errorRid != 0 && errorRid != -1) {
							imageView.setImageResource(errorRid);
						} else {
							imageView.setImageBitmap(null);
						}
						if (myCallback != null) {
							myCallback.onError();
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// A completed load with a null bitmap is handled like a failure and
						// reports onError.
						if (loadedImage != null) {
							imageView.setImageBitmap(loadedImage);
							if (myCallback != null) {
								myCallback.onSuccess();
							}
						} else {
							if (errorRid != 0 && errorRid != -1) {
								imageView.setImageResource(errorRid);
							} else {
								imageView.setImageBitmap(loadedImage);
							}
							if (myCallback != null) {
								myCallback.onError();
							}
						}
					}

					// A cancelled load calls neither callback method.
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				}, null);

	}

	/**
	 * 加载用MyImageItem显示的网络图片
	 * 
	 * @param imageView
	 * @param url
	 * @param localFile
	 * @param loadingRid
	 * @param errorRid
	 * @param myCallback
	 */
	public static final void loadImageWithMyImageItem(final ImageView imageView, String url, final File localFile,
			int loadingRid, final int errorRid, final Callback myCallback) {
		// 还原url中转义的&
		String originalUrl = repairUrl(url);
		// MyImageItem loads the file itself; its string events "_succeed" and "_failed" are mapped
		// onto the Picasso Callback.
		if (imageView instanceof MyImageItem) {
			final MyImageItem myImageItem = (MyImageItem) imageView;
			if (myCallback != null) {
				myImageItem.setMyCallback(new MyCallback() {

					@Override
					public void myCallback(String what, Object... obj) {
						if ("_succeed".equals(what)) {
							// 下载成功
							myCallback.onSuccess();
						} else if ("_failed".equals(what)) {
							// 下载失败
							if (errorRid != 0 && errorRid != -1) {
								myImageItem.setImageResource(errorRid);
							}
							myCallback.onError();
						}
					}
				});
			}
			// The placeholder is shown only while the file does not exist yet; an existing file
			// goes straight to setImageFile.
			if (!localFile.exists() && loadingRid != 0 && loadingRid != -1) {
				myImageItem.setImageResource(loadingRid);
			}
			// 加载图片
			myImageItem.setImageFile(localFile, new Runnable() {

				@Override
				public void run() {
					// When MyImageItem runs this Runnable it fetches the image into localFile
					// through the same temp-and-rename download.
					downloadFile(originalUrl, localFile.getAbsolutePath());
				}
			});

		} else {
			// Other ImageViews fall back to the crop loader, which sizes from the view or the
			// window.
			loadImageWithPicassoCrop(imageView, originalUrl, loadingRid, errorRid, myCallback);
		}
	}

	public static final void loadImageWithMyImageItem(final ImageView imageView, String url, int loadingRid,
			final int errorRid, final Callback myCallback) {
		// 还原url中转义的&
		String originalUrl = repairUrl(url);
		// An http URL maps to the same MD5-named cache file that the Picasso-named loaders use, so
		// both paths share downloads.
		File localFile = null;
		if (!originalUrl.startsWith("http")) {
			localFile = new File(originalUrl);
		}
		if (localFile == null) {
			// 使用图片缓存文件
			localFile = getCacheFile(originalUrl);
		}
		loadImageWithMyImageItem(imageView, originalUrl, localFile, loadingRid, errorRid, myCallback);
	}
}
