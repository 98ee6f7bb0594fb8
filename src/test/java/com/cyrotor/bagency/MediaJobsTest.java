/*
 * Robolectric tests for the photo rows in the server's forms. Each test opens a form through the
 * generic list's row menu and adds a photo, by album or by camera, using faked activity results.
 * It may then crop or classify the photo and save the form. Afterwards it reads what the server
 * filed through App.webClient.Common and downloads the stored bytes to check them. The camera and
 * crop results are JPEG files that the test writes itself where the app's intent asks for them.
 */
package com.cyrotor.bagency;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvafen.buildin.Record;
import com.alvafen.lazyloader.FileManager;
import com.cyrotor.bagency.db.JSONToRecords;
import com.cyrotor.bagency.rows.RowPhotoView;
import com.cyrotor.ablum.act.LocalAlbum;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Jobs MD1–MD7: photos in the server's forms, entered through the generic list's row action 照片. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1200dp")
public class MediaJobsTest extends JobTestBase {

	/** FileProvider caches its roots statically: under Robolectric they would still name the previous test's folders. */
	@org.junit.Before
	public void forgetFileProviderRoots() throws Exception {
		// The private static sCache map is reached by reflection; clearing it before each test
		// makes FileProvider rebuild its roots from the current folders.
		java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((java.util.Map<?, ?>) cache.get(null)).clear();
	}

	/** Logs in, opens the generic list (home button 通用列表) and the photo form of its first row. */
	private MainAct photoForm() {
		return photoForm("照片", "事项照片");
	}

	/**
	 * action names the row-menu entry and title the form heading to wait for; the no-argument form
	 * uses 照片 and 事项照片.
	 */
	private MainAct photoForm(String action, String title) {
		MainAct main = loginToMain();
		tapHomeButton(main, "通用列表");
		// The list rows arrive from the server, so the test waits for 月度盘点 before opening its
		// menu.
		waitUntil(() -> findText(topPage(main), "月度盘点") != null);
		tapRowMenu(main, "月度盘点", action);
		waitUntil(() -> texts(topPage(main)).contains(title));
		return main;
	}

	/** Taps the photo row's add tile (the one without a photo) and picks from its menu. */
	private void addPhotoBy(MainAct main, String how) {
		RowPhotoView photos = findView(topPage(main), RowPhotoView.class);
		assertNotNull(texts(topPage(main)), photos);
		View add = null;
		// Photo tiles carry a tag and the add tile carries none, so the first clickable untagged
		// view is taken as the add tile.
		for (View v : allViews(photos)) if (add == null && v.hasOnClickListeners() && v.getTag() == null) add = v;
		click(add);
		// The choice menu is shown in the activity's _pullmenu view, not in a dialog.
		tapText(main.findViewById(R.id._pullmenu), how);
	}

	// MD1: 选取照片 opens the album module for result 2001; a picked photo's mark is not the others'
	@Test
	public void md1PickingPhotosOpensTheAlbum() throws Exception {
		MainAct main = photoForm();
		addPhotoBy(main, "选取照片");
		ShadowActivity.IntentForResult album = Shadows.shadowOf(main).getNextStartedActivityForResult();
		assertNotNull(album);
		assertEquals(LocalAlbum.class.getName(), album.intent.getComponent().getClassName());
		// 2001 is the request code the album result must come back under.
		assertEquals(2001, album.requestCode);
		// Registering EstateJobsTest.Media under the authority "media" gives the album something
		// to list.
		Robolectric.setupContentProvider(EstateJobsTest.Media.class, "media");
		// The album is built from the very intent the app sent, so it sees the same extras.
		GridView grid = findView(screen(Robolectric.buildActivity(LocalAlbum.class, album.intent).setup().get()), GridView.class);
		settle();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		settle();
		// Each cell's check box is found by its "check" tag; only the tapped first cell may be
		// checked.
		CheckBox picked = grid.getChildAt(0).findViewWithTag("check"), other = grid.getChildAt(1).findViewWithTag("check");
		assertTrue(picked.isChecked() && !other.isChecked());
		// the marks tell apart at a glance, not by a thin outline: their middles differ
		java.util.function.ToIntFunction<View> middle = v -> {
			// Each check box is drawn into its own bitmap, and its centre pixel is read.
			Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
			v.draw(new android.graphics.Canvas(b));
			return b.getPixel(v.getWidth() / 2, v.getHeight() / 2);
		};
		assertNotEquals("a picked photo's mark looks like the others'", middle.applyAsInt(other), middle.applyAsInt(picked));
	}

	// MD2: 拍照 asks the camera for a file; the shot appears in the row, and an unclassified photo is not saved
	@Test
	public void md2APhotoTakenIsShownButNotSavedUnclassified() throws Exception {
		MainAct main = photoForm();
		// The photo row's view count is noted so that growth shows the shot was added.
		int before = allViews(findView(topPage(main), RowPhotoView.class)).size();
		takePhoto(main);
		assertTrue(allViews(findView(topPage(main), RowPhotoView.class)).size() > before);
		assertTrue(texts(topPage(main)), texts(topPage(main)).contains("未分类"));
		picture(main, "MD2-photo-taken");
		click(topPage(main).findViewById(R.id.titlebar_btn_right));
		// Saving with an unclassified photo is refused with this toast, and the form stays open.
		assertEquals("还有照片没有分类，请分类后再提交！", ShadowToast.getTextOfLatestToast());
		assertTrue(texts(topPage(main)).contains("事项照片"));
		// The server's list is still empty, which proves nothing was saved.
		assertTrue(App.webClient.Common(null, "ExamplePhotos/ReadList", new Record()).getContentList().isEmpty());
	}

	// MD4 + MD5: a long press picks the photo's category from the server's list; saving uploads the photo and files it with its category
	@Test
	public void md4md5AClassifiedPhotoIsUploadedAndSaved() throws Exception {
		MainAct main = photoForm();
		takePhoto(main);
		classify(main, "客厅");
		assertTrue(texts(topPage(main)), texts(topPage(main)).contains("客厅"));
		picture(main, "MD4-category");

		click(topPage(main).findViewById(R.id.titlebar_btn_right));
		// The form closes only after a successful save, so its title vanishing marks the end of
		// the upload.
		waitUntil(() -> !texts(topPage(main)).contains("事项照片"));
		// The first filed record's Files field holds a JSON list of the form's photos.
		List<Record> filed = JSONToRecords.toRecordList(
				App.webClient.Common(null, "ExamplePhotos/ReadList", new Record()).getContentList().get(0).getField("Files"));
		assertEquals(1, filed.size());
		assertEquals("客厅", filed.get(0).getField("MediaLabelName"));
		// 01 is the id the server's category list gives 客厅.
		assertEquals("01", filed.get(0).getField("MediaLabelID"));
		try (InputStream in = new URL(serviceRoot() + "/Files/" + filed.get(0).getField("MediaCode")).openStream()) {
			byte[] stored = in.readAllBytes();
			assertTrue(stored.length > 1000);
			// FF D8 is the JPEG start-of-image marker, so the server holds a JPEG copy, and one
			// larger than 1000 bytes.
			assertEquals((byte) 0xFF, stored[0]);	// a JPEG (the compressed copy of the shot)
			assertEquals((byte) 0xD8, stored[1]);
		}
	}

	// MD3: a photo of the wrong shape is cropped to the form's 400:300 in the crop screen, and the cropped copy is what is uploaded
	@Test
	public void md3APhotoIsCroppedToTheFormsShapeBeforeItIsSaved() throws Exception {
		MainAct main = photoForm("封面", "事项封面");
		// 1200×1000 does not match the form's 4:3, so the photo gets a crop button.
		takePhoto(main, 1200, 1000);
		View crop = findView(topPage(main), RowPhotoView.class).findViewById(R.id.inner_btn_crop);
		assertNotNull("no crop button on the photo", crop);
		click(crop);
		ShadowActivity.IntentForResult cropper = Shadows.shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MyCropAct.class.getName(), cropper.intent.getComponent().getClassName());
		assertEquals(UCrop.REQUEST_CROP, cropper.requestCode);
		// The app's crop intent names the output file; writing 800×600 there plays the crop
		// screen's part.
		Uri out = cropper.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
		jpeg(new File(out.getPath()), 800, 600);	// what the crop screen writes
		// The OK result carries the same output URI, which the app reads the cropped photo back
		// from.
		Shadows.shadowOf(main).receiveResult(cropper.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
		settle();
		classify(main, "客厅");
		picture(main, "MD3-cropped");
		click(topPage(main).findViewById(R.id.titlebar_btn_right));
		waitUntil(() -> !texts(topPage(main)).contains("事项封面"));
		Record file = JSONToRecords.toRecordList(
				App.webClient.Common(null, "ExampleCover/ReadList", new Record()).getContentList().get(0).getField("Files")).get(0);	// saved by Example/SaveCover
		try (InputStream in = new URL(serviceRoot() + "/Files/" + file.getField("MediaCode")).openStream()) {
			Bitmap stored = android.graphics.BitmapFactory.decodeStream(in);
			// width×300 equals height×400 only for a 4:3 shape; for 800×600 both give 240000. The
			// message shows the actual size.
			assertEquals(stored.getWidth() + "x" + stored.getHeight(), stored.getWidth() * 300, stored.getHeight() * 400);
		}
	}

	// MD6: an estate's photo opens full screen; swiping shows the next with its caption
	@Test
	public void md6AnEstatePhotoOpensFullScreenAndSwipes() throws Exception {
		MainAct main = loginToMain();
		tapHomeButton(main, "楼盘管理");
		waitUntil(() -> findText(topPage(main), "华侨城御湖") != null);
		View row = findText(topPage(main), "华侨城御湖");
		while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
		click(row);
		View carousel = null;
		// The estate photo is the first visible, clickable ImageView whose tag is an Integer.
		for (View v : allViews(topPage(main))) if (carousel == null && v instanceof android.widget.ImageView && v.getTag() instanceof Integer && v.hasOnClickListeners() && v.isShown()) carousel = v;
		assertNotNull("no estate photo shown", carousel);
		click(carousel);
		String title = ((android.widget.TextView) topPage(main).findViewById(R.id.titlebar_title)).getText().toString();
		// A title ending in /2 means the estate has two photos; the caption 小区正门 identifies the
		// first.
		assertTrue(texts(topPage(main)), title.startsWith("图片详情") && title.endsWith("/2") && texts(topPage(main)).contains("小区正门"));
		picture(main, "MD6-photo");
		findView(topPage(main), com.alvafen.views.MyImageContainer.class).toNext();	// what a fling to the left does
		settle();
		String next = ((android.widget.TextView) topPage(main).findViewById(R.id.titlebar_title)).getText().toString();
		// After toNext the count stays /2 but the title changes, which shows another photo is now
		// shown.
		assertTrue(next, next.endsWith("/2") && !next.equals(title));
	}

	/** 拍照 in the photo row: the camera app writes its JPEG to the file asked for and answers OK. */
	private void takePhoto(MainAct main) throws Exception {
		takePhoto(main, 1200, 900);
	}

	private void takePhoto(MainAct main, int width, int height) throws Exception {
		addPhotoBy(main, "拍　照");
		ShadowActivity.IntentForResult camera = Shadows.shadowOf(main).getNextStartedActivityForResult();
		// The camera is asked for with ACTION_IMAGE_CAPTURE under request code 2002.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(2002, camera.requestCode);
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The shot is written into the accessory folder under the file name that ends the output
		// URI; that is the file the app reads back.
		File shot = new File(FileManager.getAccessoryFile("x").getParentFile(), out.getLastPathSegment());
		jpeg(shot, width, height);
		// No result data is sent, because the app takes the photo from the file it asked for.
		Shadows.shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
		settle();
	}

	private static void jpeg(File file, int width, int height) throws Exception {
		// The parent folder may not exist yet in a fresh test, so it is created first.
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The picture is a single solid colour, compressed at quality 90.
		bitmap.eraseColor(0xff3366cc);
		try (FileOutputStream o = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
	}

	/** Long-presses the first photo of the row and picks this category. */
	private void classify(MainAct main, String category) {
		View photo = null;
		// The photo itself is the first long-clickable view in the row whose tag is a Record.
		for (View v : allViews(findView(topPage(main), RowPhotoView.class))) if (photo == null && v.getTag() instanceof Record && v.isLongClickable()) photo = v;
		assertTrue(photo.performLongClick());
		waitUntil(() -> findText(main.findViewById(R.id._pullmenu), category) != null);
		// The category menu, headed 请选择照片的类别, appears only after the server's category list
		// arrives, hence the wait for the category first.
		assertTrue(texts(main.findViewById(R.id._pullmenu)).contains("请选择照片的类别"));
		tapText(main.findViewById(R.id._pullmenu), category);
	}
}
