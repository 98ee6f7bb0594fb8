/*
 * Tests for the media entries of property FY20240002's 房源图片 tab. Each test opens the tab through
 * the ScreenJobs helpers and taps one grid thumbnail. It then checks the address the
 * WebBrowserFragment's WebView was last asked to load, compared against serviceRoot() so that the
 * port in use does not matter.
 */
package com.cyrotor.bagency;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.alvafen.views.MyImageContainer;
import com.cyrotor.bagency.fragment.model.PhotoShowFragment;
import com.cyrotor.bagency.fragment.notmix.WebBrowserFragment;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job MD7: a property's 房源图片 tab holds a 360° photo, a VR tour and a short video (MediaTypeID 6/2/1);
 * each opens in the app's web page. (The PDF branch of PhotoShowFragment needs a FileExtension that no
 * page of the app passes to it, so it is not reached.)
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaAttachmentJobsTest extends ScreenJobs {

	/** Logs in, opens FY20240002 from the 盘源 tab and its tab 房源图片. */
	private void openPhotos() {
		// openTab stores the MainAct in the inherited `main` field, which the other helpers read.
		main = openTab(R.id.tab_3, "FY20240002");
		click(rowOf("FY20240002"));
		tap("房源图片");
		// The media grid loads asynchronously; 视频看房 showing means the cells exist.
		waitUntil(() -> findText(screen(), "视频看房") != null);
	}

	/** Taps the thumbnail of the grid cell captioned with this text. */
	private void tapCell(String caption) {
		// Only the thumbnail inner_img opens the entry, so the tap goes to it and not to the
		// caption.
		click(rowOf(caption).findViewById(R.id.inner_img));
	}

	/** The address the web page opened (as the stand-in wrote it, on the port in use). */
	private String loadedUrl() {
		// The check runs first, so a wrong page fails with its fragment named instead of a
		// NullPointerException.
		assertTrue("not the web page: " + content(main), content(main) instanceof WebBrowserFragment);
		WebView web = findView(content(main).getView(), WebView.class);
		assertNotNull(web);
		return Shadows.shadowOf(web).getLastLoadedUrl();
	}

	// MD7: the VR tour opens its page in the web browser
	@Test
	public void md7_aVrTourOpensInTheWebPage() throws Exception {
		openPhotos();
		picture(main, "MD7-media-grid");
		tapCell("VR看房");
		assertEquals(serviceRoot() + "/VR/Tour.aspx?PhotoID=PH4", loadedUrl());
	}

	// MD7: the short video opens its player page in the web browser
	@Test
	public void md7_aShortVideoOpensInTheWebPage() {
		openPhotos();
		tapCell("视频看房");
		assertEquals(serviceRoot() + "/Video/Play.aspx?PhotoID=PH5", loadedUrl());
	}

	// MD7: a 360° photo opens full screen without 保存; tapping it opens the 360 viewer page (frmPhotoView360.html)
	@Test
	public void md7_a360PhotoOpensThe360Viewer() throws Exception {
		openPhotos();
		tapCell("客厅全景");
		assertTrue("not the photo viewer: " + content(main), content(main) instanceof PhotoShowFragment);
		String shown = texts(content(main).getView());
		// 1/3 is the photo's position in the three-item set the viewer was opened with.
		assertTrue(shown, shown.contains("客厅全景") && shown.contains("1/3"));
		assertNull("a 360 photo is not saved to the gallery", findText(content(main).getView(), "保存"));
		picture(main, "MD7-360-photo");
		MyImageContainer container = findView(content(main).getView(), MyImageContainer.class);
		// The down and the up go to the centre of the container, 50 ms apart, so they make one
		// short tap.
		long t = SystemClock.uptimeMillis();
		float x = container.getWidth() / 2f, y = container.getHeight() / 2f;
		container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		container.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);	// past the double-tap wait: a single tap
		settle();
		assertEquals(serviceRoot() + "/Photo/frmPhotoView360.html?PhotoID=PH3", loadedUrl());
	}
}
