/*
 * Scans a QR code for a caller that waits for a result. toMe starts it, onCreate builds the layout
 * in code, the camera opens once the preview surface exists and is released when the surface goes,
 * and every preview frame is decoded until one succeeds. The first text found is returned with the
 * caller's mode and the activity finishes; if the camera fails, the activity finishes without
 * setting a result.
 */
package com.cyrotor.bagency;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alvafen.utils.ResourceUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * QR-code scanner: shows the camera preview, decodes the preview frames and returns the first
 * text found as the result.
 */
public class QRCodeAct extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Extra keys; _Mode and _Result are also the keys read from the result intent.
	 */
	private static final String _Mode = "_Mode";
	private static final String _Tip = "_Tip";
	private static final String _Result = "_Result";

	private Camera camera;
	/**
	 * Set by the first decoded frame, so frames that still arrive before finish takes effect are
	 * skipped and the result is set only once.
	 */
	private boolean isDecoded;
	/**
	 * One reader serves every frame; decode resets it after each attempt.
	 */
	private QRCodeReader reader = new QRCodeReader();

	/**
	 * Starts the scanner on act for a result; mode is given back with the result, tip (may be null)
	 * is the hint shown under the preview.
	 */
	public static void toMe(Activity act, String mode, int requestCode, String tip) {
		Intent intent = new Intent(act, QRCodeAct.class);
		intent.putExtra(_Mode, mode);
		intent.putExtra(_Tip, tip);
		act.startActivityForResult(intent, requestCode);
	}

	// 扫描到的内容
	public static String _getResult(Intent data) {
		return data.getStringExtra(_Result);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout layout = new FrameLayout(this);
		layout.setBackgroundColor(Color.BLACK);

		SurfaceView surfaceView = new SurfaceView(this);
		surfaceView.getHolder().addCallback(this);
		layout.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		TextView tipView = new TextView(this);
		String tip = getIntent().getStringExtra(_Tip);
		// A null tip falls back to the built-in hint text.
		tipView.setText(tip != null ? tip : "将二维码放入框内，即可自动扫描");
		tipView.setTextColor(Color.WHITE);
		tipView.setGravity(Gravity.CENTER);
		// The bottom padding keeps the hint 48 dp above the lower edge of the screen.
		tipView.setPadding(0, 0, 0, ResourceUtils.dpToPixel(48));
		layout.addView(tipView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		setContentView(layout);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Camera.open() takes the first back-facing camera and returns null when there is
			// none, so the next call throws and ends in the catch. The 90-degree turn shows the
			// preview upright on a portrait screen.
			camera = Camera.open();
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			closeCamera();
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		closeCamera();
	}

	/**
	 * Each preview frame is NV21: its first width*height bytes are the luminance the reader needs.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (isDecoded)
			return;
		// The frame bytes carry no dimensions, so they are read from the camera's current preview
		// size.
		Camera.Size size = camera.getParameters().getPreviewSize();
		String text = decode(data, size.width, size.height);
		if (text != null) {
			isDecoded = true;
			Intent intent = new Intent();
			intent.putExtra(_Mode, getIntent().getStringExtra(_Mode));
			intent.putExtra(_Result, text);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	// 解码一帧，没有二维码时返回null
	private String decode(byte[] data, int width, int height) {
		// The crop covers the whole frame, from 0,0 at full width and height, and false means the
		// image is not mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			// Runs on success and on failure alike, so the next frame starts with a clean reader.
			reader.reset();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is removed first so that no frame reaches onPreviewFrame after release.
			// Setting the field to null makes a second call do nothing, as when surfaceCreated
			// failed and surfaceDestroyed follows.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
