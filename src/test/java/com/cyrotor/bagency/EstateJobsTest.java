package com.cyrotor.bagency;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.alvafen.buildin.Record;
import com.cyrotor.ablum.common.LocalImageHelper;
import com.cyrotor.bagency.db.WebResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Jobs E1–E9: the estates, entered through the home button 楼盘管理. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EstateJobsTest extends PageJobTestBase {

	private MainAct estates() {
		MainAct main = loginToMain();
		tap(main.getWindow().getDecorView(), "楼盘管理");
		return main;
	}

	@Test
	public void e1TheEstateListShowsTheCompanysEstates() throws Exception {
		MainAct main = estates();
		String shown = texts(page(main));
		assertTrue(shown, shown.contains("楼盘列表") && shown.contains("香蜜湖花园") && shown.contains("华侨城御湖") && shown.contains("龙华锦绣江南"));
		picture(main, "E1-estates");
	}

	@Test
	public void e2ANewEstateIsSavedAndListed() throws Exception {
		MainAct main = estates();
		click(page(main).findViewById(R.id.titlebar_btn_right));
		assertTrue(texts(page(main)), texts(page(main)).contains("新楼盘"));
		typeInRow(page(main), "EstateName", "前海东岸");
		typeInRow(page(main), "DistrictName", "南山区");
		picture(main, "E2-new-estate");
		click(page(main).findViewById(R.id.titlebar_btn_right));
		String shown = texts(page(main));
		assertTrue(shown, shown.contains("楼盘列表"));
		// the server holds it: the list opened afresh shows it
		click(page(main).findViewById(R.id.titlebar_btn_left));
		tap(main.getWindow().getDecorView(), "楼盘管理");
		assertTrue(texts(page(main)).contains("前海东岸"));
	}

	@Test
	public void e3AnEstateRowOpensItsDetailsAndItsSaleProperties() throws Exception {
		MainAct main = estates();
		click(row(page(main), "香蜜湖花园"));
		String shown = texts(page(main));
		assertTrue(shown, shown.contains("福田区香梅路88号") && shown.contains("85000") && shown.contains("在售房源"));
		picture(main, "E3-estate");
		tap(page(main), "在售房源");
		shown = texts(page(main));
		assertTrue(shown, shown.contains("FY20240001"));
		assertFalse(shown, shown.contains("御湖"));
	}

	@Test
	public void e5TheBuildingAreaListsTheEstatesBuildings() throws Exception {
		MainAct main = estates();
		click(row(page(main), "香蜜湖花园").findViewById(R.id.inner_layout_building));
		String shown = texts(page(main));
		assertTrue(shown, shown.contains("栋座列表") && shown.contains("3栋") && shown.contains("5栋") && shown.contains("共28层"));
		assertFalse(shown, shown.contains("1栋"));
		picture(main, "E5-buildings");
	}

	/** E6 活动信息, E7 开盘信息, E8 预售许可证: the row menu opens the estate's own records. */
	@Test
	public void e6e7e8TheRowMenuOpensActivitiesOpeningSalesAndPermits() throws Exception {
		MainAct main = estates();
		String[][] cases = {{"活动信息", "楼盘活动列表", "香蜜湖花园业主答谢会"}, {"开盘信息", "开盘信息列表", "第三期开盘"},
				{"预售许可证", "预售许可证信息", "深房许字(2024)福田012号"}};
		for (String[] c : cases) {
			click(row(page(main), "香蜜湖花园").findViewById(R.id.inner_menu));
			tap(main.getPullMenuView(), c[0]);
			String shown = texts(page(main));
			assertTrue(shown, shown.contains(c[1]) && shown.contains(c[2]));
			picture(main, "E678-" + c[0]);
			click(page(main).findViewById(R.id.titlebar_btn_left));
		}
	}

	/** E4: the estate's 实勘 form refuses a save without photos, takes a photo picked in the album, and files it. */
	@Test
	public void e4AnEstateRealLookIsFiledWithItsPhotos() throws Exception {
		MainAct main = estates();
		click(row(page(main), "香蜜湖花园"));
		click(page(main).findViewById(R.id.titlebar_btn_right));
		assertTrue(texts(page(main)), texts(page(main)).contains("楼盘实勘") && texts(page(main)).contains("实勘说明"));
		assertNotNull("the photo row's add tile", addTile(page(main)));
		click(page(main).findViewById(R.id.titlebar_btn_right));
		assertEquals("您必须添加楼盘实勘照片！", ShadowToast.getTextOfLatestToast());
		// 选取照片 opens the album; the user picks a photo there and confirms, as LocalAlbum hands it back
		click(addTile(page(main)));
		tap(main.getPullMenuView(), "选取照片");
		Intent album = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(com.cyrotor.ablum.act.LocalAlbum.class.getName(), album.getComponent().getClassName());
		Robolectric.setupContentProvider(Media.class, "media");
		LocalImageHelper.LocalFile picked = new LocalImageHelper.LocalFile();
		picked.setOriginalUri("content://media/external/images/media/7");
		picked.setPath(Media.photo().getPath());
		LocalImageHelper.getInstance().getCheckedItems().add(picked);
		LocalImageHelper.getInstance().setResultOk(true);
		Shadows.shadowOf(main).receiveResult(album, Activity.RESULT_OK, new Intent());
		settle();
		// an unsorted photo is refused; a long press sorts it
		click(page(main).findViewById(R.id.titlebar_btn_right));
		assertEquals("还有照片没有分类，请分类后再提交！", ShadowToast.getTextOfLatestToast());
		View tile = (View) page(main).findViewById(R.id.inner_img).getParent();
		assertTrue(tile.performLongClick());
		settle();
		tap(main.getPullMenuView(), "小区入口");
		typeInRow(page(main), "实勘说明", "入口已翻新");
		picture(main, "E4-estate-reallook");
		click(page(main).findViewById(R.id.titlebar_btn_right));
		Record filed = null;
		for (Record r : server("EstateRealLook/ReadList")) if ("入口已翻新".equals(r.getField("RealLookRemark"))) filed = r;
		assertNotNull(filed);
		assertEquals("ES01", filed.getField("EstateID"));
		assertTrue(filed.getField("Files"), filed.getField("Files").contains("小区入口"));
	}

	/** E9: 销控表 from the row menu draws the building's rooms by floor; another building is picked; a room opens its property. */
	@Test
	public void e9TheSaleControlTableShowsABuildingsRooms() throws Exception {
		MainAct main = estates();
		click(row(page(main), "香蜜湖花园").findViewById(R.id.inner_menu));
		tap(main.getPullMenuView(), "销控表");
		String shown = texts(page(main));
		assertTrue(shown, shown.contains("香蜜湖花园销控表") && shown.contains("3栋") && shown.contains("1201") && shown.contains("出售 有效"));
		assertFalse(shown, shown.contains("0803"));
		picture(main, "E9-sale-control");
		click(page(main).findViewById(R.id.titlebar_btn_right));
		assertFalse(texts(main.getPullMenuView()).contains("1栋"));	// another estate's
		tap(main.getPullMenuView(), "5栋");
		shown = texts(page(main));
		assertTrue(shown, shown.contains("0803") && shown.contains("出租 有效") && !shown.contains("1201"));
		tap(page(main), "0803");
		assertTrue(texts(page(main)).contains("FY20240002"));
	}

	/** The album's media store: one photo, a small PNG file. */
	public static class Media extends ContentProvider {
		static File photo() throws Exception {
			File f = new File("target/e4-photo.png");
			try (FileOutputStream out = new FileOutputStream(f)) {
				Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			return f;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
			c.addRow(new Object[]{new File("target/e4-photo.png").getAbsolutePath()});
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The photo row's add tile: the image without a photo record. */
	private static View addTile(View v) {
		if (v instanceof ImageView && v.hasOnClickListeners() && v.getTag() == null) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View found = addTile(((ViewGroup) v).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}
}

/** What the estate and workflow tests share: the page on top, taps on shown texts, typing into form rows. */
@Config(qualifiers = "w360dp-h1200dp")
abstract class PageJobTestBase extends JobTestBase {

	/** The page on top: the last visible fragment's view. */
	static View page(MainAct main) {
		View found = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f.isVisible() && f.getView() != null) found = f.getView();
		return found;
	}

	/** Taps the view showing this text, or the nearest parent that takes the tap (a list row through its list). */
	void tap(View root, String text) {
		View v = findText(root, text);
		assertNotNull(text + " not shown in:\n" + (root == null ? "" : texts(root)), v);
		while (!v.hasOnClickListeners()) {
			View parent = (View) v.getParent();
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				settle();
				return;
			}
			v = parent;
		}
		click(v);
	}

	/** Types into the form row labelled so. */
	static void typeInRow(View page, String label, String text) {
		View v = findText(page, label);
		while (!(v instanceof ViewGroup) || firstEdit((ViewGroup) v) == null) v = (View) v.getParent();
		EditText edit = firstEdit((ViewGroup) v);
		edit.requestFocus();	// the rows take the value when the focus leaves
		edit.setText(text);
		edit.clearFocus();
	}

	static EditText firstEdit(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View c = group.getChildAt(i);
			if (c instanceof EditText) return (EditText) c;
			if (c instanceof ViewGroup && firstEdit((ViewGroup) c) != null) return firstEdit((ViewGroup) c);
		}
		return null;
	}

	/** The rows the stand-in answers now for this call (asked as the logged-in app). */
	static List<Record> server(String action, String... fields) {
		Record r = new Record();
		for (int i = 0; i < fields.length; i += 2) r.setField(fields[i], fields[i + 1]);
		WebResult w = App.webClient.Common(null, action, r);
		assertTrue(action + ": " + w.getErrorDesc(), w.isSuccess());
		return w.getContentList() != null ? w.getContentList() : w.getContent().getRecords("Rows");	// a generic list's rows
	}

	/** The list row (its item view) that shows this text. */
	static View row(View page, String text) {
		View v = findText(page, text);
		assertNotNull(text + " not shown in:\n" + texts(page), v);
		while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) v = (View) v.getParent();
		return v;
	}
}
