/*
 * Robolectric tests for the ads screens. Each test logs in, drives the screens by taps, and then
 * checks both what is shown and what the service returns through call, which posts a JSON body to
 * serviceRoot()/action with the token in a vObjAuth header. page and adPopup read the fragments of
 * the shared main activity, so a test must set main with loginToMain before using them. The
 * @Before hook empties FileProvider's static root cache so that each test's camera output URI
 * resolves against that test's folders.
 */
package com.cyrotor.bagency;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alvafen.lazyloader.FileManager;
import com.cyrotor.bagency.dialog.MyDialogForADsFragment;
import com.cyrotor.bagency.rows.RowPhotoView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs AD1–AD3: the ads. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdJobsTest extends ScreenJobs {

	/**
	 * Uses the token of the logged-in record, so it works only after a login; ad1 calls the other
	 * overload because it seeds an ad before the app logs in.
	 */
	private JSONObject call(String action, JSONObject args) throws Exception {
		return call(App.loginRecord.getField("Token"), action, args);
	}

	private JSONObject call(String token, String action, JSONObject args) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(serviceRoot() + "/" + action).openConnection();
		// Turning output on makes HttpURLConnection send a POST, with args as the body.
		c.setDoOutput(true);
		c.setRequestProperty("vObjAuth", new JSONObject().put("Token", token).toString());
		c.getOutputStream().write(args.toString().getBytes(StandardCharsets.UTF_8));
		// Reading the response is what sends the request, and a 4xx or 5xx status makes
		// getInputStream throw, which fails the test.
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			// The reply is decoded as UTF-8 to match the body sent, since the data carries Chinese
			// names.
			return new JSONObject(out.toString("UTF-8"));
		}
	}

	@Test
	public void ad2_deleteAPublishedAd() throws Exception {
		main = loginToMain();
		tap("广告管理");
		String shown = texts(screen());
		assertTrue(shown, shown.contains("广告管理") && shown.contains("张伟") && shown.contains("李娜") && shown.contains("2024-07-10"));
		waitForPhoto(screen(), "ES02-garden.png");	// the ads' thumbnails load
		waitForPhoto(screen(), "ES02-gate.png");
		picture(main, "AD2-ads");
		// Picks 李娜's ad row; the delete label is spelt with a full-width space, so it must be
		// matched exactly.
		press("李娜", true);
		tap("删　除");
		shown = texts(screen());
		assertTrue(shown, !shown.contains("李娜") && shown.contains("张伟"));
		// The service must agree with the screen: exactly one ad is left, and it is AD01, so the
		// row was deleted on the server and not only hidden.
		JSONArray left = call("AD/ReadList", new JSONObject()).getJSONArray("content");
		assertEquals(1, left.length());
		assertEquals("AD01", left.getJSONObject(0).getString("ADID"));
	}

	/** FileProvider caches its roots statically: under Robolectric they would still name the previous test's folders. */
	@Before
	public void forgetFileProviderRoots() throws Exception {
		// The field is private, hence the reflection, and static, so get(null) reads it without an
		// instance.
		java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((java.util.Map<?, ?>) cache.get(null)).clear();
	}

	/** The page on top (the last visible fragment that is not a dialog). */
	private View page() {
		// found is overwritten on each match, so the result is the last visible non-dialog
		// fragment in the manager's list, or null when none is visible.
		View found = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f.isVisible() && f.getView() != null && !(f instanceof MyDialogForADsFragment)) found = f.getView();
		return found;
	}

	private MyDialogForADsFragment adPopup() {
		// A dialog fragment counts only while its dialog exists and is showing, so a dismissed one
		// still held by the manager gives null.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof MyDialogForADsFragment && ((MyDialogForADsFragment) f).getDialog() != null && ((MyDialogForADsFragment) f).getDialog().isShowing()) return (MyDialogForADsFragment) f;
		return null;
	}

	// AD1: an ad in effect pops up after the first home load; closed, the title's ads button shows it again;
	// tapping the ad opens what it links to
	@Test
	public void ad1_adPopupAndFollowingTheAd() throws Exception {
		// A separate login through the service gives a token for seeding, so the ad exists before
		// the app's own login loads the home.
		String other = call(null, "SystemUser/UserLogin", new JSONObject().put("vUserName", USER).put("vPassword", PASSWORD)).getJSONObject("content").getString("Token");
		// The ad runs from today to today plus 30 days, so it is in effect on whatever day the
		// test runs.
		call(other, "AD/SetEntity", new JSONObject().put("vActionType", "New").put("vJsonData", new JSONObject().put("Title", "龙华新盘开放日")
				.put("DateFromDesc", LocalDate.now().toString()).put("DateToDesc", LocalDate.now().plusDays(30).toString())
				.put("ADAction", "OpenWeb").put("ActionID", serviceRoot() + "/ad/open-day").put("imgUrl", serviceRoot() + "/Files/ES02-gate.png")));
		main = loginToMain();
		MyDialogForADsFragment popup = adPopup();
		assertNotNull("no ad popup after the home load", popup);
		assertEquals(1, ((ViewGroup) popup.getView().findViewById(R.id.viewpager_dots)).getChildCount());	// the seeded ads are out of date
		View adsButton = page().findViewById(R.id.titlebar_btn_right);
		// While the popup shows, the title's ads button stays hidden; the later assertion checks
		// that it appears once the popup closes.
		assertFalse(adsButton.isShown());
		View box = popup.getDialog().getWindow().getDecorView();
		// The dialog has its own window, so its decor view is drawn into a bitmap of its own size
		// and saved as a PNG.
		Bitmap shot = Bitmap.createBitmap(box.getWidth(), box.getHeight(), Bitmap.Config.ARGB_8888);
		box.draw(new android.graphics.Canvas(shot));
		// mkdirs creates the folder on the first run; without it the FileOutputStream would fail.
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/AD1-popup.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		click(popup.getView());	// a tap outside the ad closes it
		assertNull(adPopup());
		assertTrue(adsButton.isShown());
		click(adsButton);
		popup = adPopup();
		assertNotNull("the ads button shows no popup", popup);
		ViewPager pager = popup.getView().findViewById(R.id.viewpager_photo);
		View ad = null;
		// The pager keeps the pages beside the current one as children too, so the page shown is
		// the child whose tag equals the current item's index; Integer.equals copes with getTag
		// returning an Object.
		for (int i = 0; i < pager.getChildCount(); i++) if (Integer.valueOf(pager.getCurrentItem()).equals(pager.getChildAt(i).getTag())) ad = pager.getChildAt(i);
		click(ad);
		assertNull(adPopup());
		// The link opens asynchronously, so the test waits for a WebView in the top page before
		// reading the URL it loaded.
		waitUntil(() -> findView(page(), WebView.class) != null);
		assertEquals(serviceRoot() + "/ad/open-day", Shadows.shadowOf(findView(page(), WebView.class)).getLastLoadedUrl());

		// the screen rebuilt by the system while the ad shows: the home shows it once, and closing it brings the button back
		click(page().findViewById(R.id.titlebar_btn_left));
		click(page().findViewById(R.id.titlebar_btn_right));
		// recreate rebuilds the activity from saved state; the count below includes hidden dialog
		// fragments, so a second copy added by the home load would fail it.
		main = (MainAct) recreate(main);
		long shown = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MyDialogForADsFragment).count();
		assertEquals(1, shown);
		click(adPopup().getView());
		assertTrue(page().findViewById(R.id.titlebar_btn_right).isShown());
	}

	// AD3: 广告管理 "+" → the server's form; without a photo it warns and sends nothing; with a photo taken it
	// publishes the ad with its photo and goes back to the list
	@Test
	public void ad3_publishANewAdWithAPhoto() throws Exception {
		main = loginToMain();
		tap("广告管理");
		click(page().findViewById(R.id.titlebar_btn_right));
		waitUntil(() -> texts(screen()).contains("请输入广告标题"));
		fillField(screen(), "请输入广告标题", "龙华新盘开放日");
		fillField(screen(), "请输入链接地址", serviceRoot() + "/ad/open-day");
		// Months count from 0, so {2024, 5, 1} is June 1.
		pickDates(page(), new int[]{2024, 5, 1}, new int[]{2024, 5, 30});	// 投放日期: 2024-06-01 to 2024-06-30
		click(page().findViewById(R.id.titlebar_btn_right));
		assertEquals("您必须添加一张广告照片！", ShadowToast.getTextOfLatestToast());
		// Still two ads on the server, which shows the refused save sent nothing.
		assertEquals(2, call("AD/ReadList", new JSONObject()).getJSONArray("content").length());

		RowPhotoView photos = findView(page(), RowPhotoView.class);
		View add = null;
		// The add tile is the first touchable view with a listener and no tag, because the photos
		// already in the row carry tags.
		for (View v : photos.getTouchables()) if (add == null && v.hasOnClickListeners() && v.getTag() == null) add = v;
		click(add);
		// The menu text itself may not be clickable, so the loop below climbs to the nearest
		// parent that has a listener.
		View item = findText(main.findViewById(R.id._pullmenu), "拍　照");
		while (!item.hasOnClickListeners()) item = (View) item.getParent();
		click(item);
		// No camera runs; Robolectric records the intent, and its EXTRA_OUTPUT URI tells where the
		// app expects the photo.
		ShadowActivity.IntentForResult camera = Shadows.shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap bitmap = Bitmap.createBitmap(800, 1200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xffcc6633);
		// The JPEG is written into the accessory folder under the URI's last segment, in place of
		// the camera's output.
		try (FileOutputStream o = new FileOutputStream(new File(FileManager.getAccessoryFile("x").getParentFile(), out.getLastPathSegment()))) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		// Returning RESULT_OK with no data intent makes the app take the file it asked for.
		Shadows.shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
		settle();
		picture(main, "AD3-new-ad");

		click(page().findViewById(R.id.titlebar_btn_right));
		// The form's title 广告发布 disappearing marks the save finishing and the return to the list.
		waitUntil(() -> !texts(screen()).contains("广告发布"));
		assertTrue(texts(screen()), texts(screen()).contains("广告管理"));
		JSONArray ads = call("AD/ReadList", new JSONObject()).getJSONArray("content");
		JSONObject added = null;
		for (int i = 0; i < ads.length(); i++) if ("龙华新盘开放日".equals(ads.getJSONObject(i).optString("Title"))) added = ads.getJSONObject(i);
		assertNotNull(ads.toString(), added);
		assertEquals("OpenWeb", added.getString("ADAction"));
		assertEquals(serviceRoot() + "/ad/open-day", added.getString("ActionID"));
		JSONArray files = new JSONArray(added.getString("Files"));
		assertEquals(1, files.length());
		// More than 1000 bytes rules out an empty file, while an 800×1200 JPEG is well above that
		// size.
		assertTrue(files.toString(), new File(files.getJSONObject(0).getString("ImagePath")).length() > 1000);
		// the range is stored as its two ends; the owner and the time are filled in; the list row shows them
		assertEquals("2024-06-01", added.getString("DateFromDesc"));
		assertEquals("2024-06-30", added.getString("DateToDesc"));
		assertEquals("张伟", added.getString("EmpName"));
		assertFalse(added.optString("ModDateDesc").isEmpty());
		waitUntil(() -> findText(screen(), "2024-06-30") != null);
		// the shot itself reached the stand-in, and the list's new row shows the stored file
		File shot = new File(files.getJSONObject(0).getString("ImagePath"));
		assertTrue(added.getString("imgUrl"), added.getString("imgUrl").endsWith(files.getJSONObject(0).getString("MediaCode")));
		// The bytes served at imgUrl must equal the stored file byte for byte.
		assertArrayEquals(Files.readAllBytes(shot.toPath()), fetch(added.getString("imgUrl")));
		// 0xffcc6633 is the colour painted over the shot, so this passes only once a list
		// thumbnail shows the stored photo.
		waitUntil(() -> showsPicture(page(), 0xffcc6633));
		picture(main, "AD3-listed");
	}
}
