/*
 * Drives the estate pages: the list and its search, a new estate, an estate's details and its
 * properties, its buildings, the row menu's activity, opening and permit lists, the real-look
 * photo form and the sale-control table. Each test logs in through estates and finds the page on
 * top with topPage(main) and the pull menu with main.getPullMenuView(). PageJobTestBase, at the
 * end, adds a tall screen so long forms are laid out, and typeInRow to type by a row's label. The
 * Media provider answers the album's image query for e4, and photo() writes the one PNG file that
 * both the provider and the upload check read.
 */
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
import android.widget.EditText;
import android.widget.ImageView;

import com.alvafen.buildin.Record;
import com.cyrotor.bagency.db.JSONToRecords;
import com.cyrotor.ablum.common.LocalImageHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Jobs E1–E9: the estates, entered through the home button 楼盘管理. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EstateJobsTest extends PageJobTestBase {

	/**
	 * Logs in and taps the home button 楼盘管理, returning the activity that holds the estate list.
	 */
	private MainAct estates() {
		MainAct main = loginToMain();
		tapText(main.getWindow().getDecorView(), "楼盘管理");
		return main;
	}

	@Test
	public void e1TheEstateListShowsTheCompanysEstates() throws Exception {
		MainAct main = estates();
		// Only the page on top is read, so texts of pages underneath in the back stack do not
		// count.
		String shown = texts(topPage(main));
		assertTrue(shown, shown.contains("楼盘列表") && shown.contains("香蜜湖花园") && shown.contains("华侨城御湖") && shown.contains("龙华锦绣江南"));
		picture(main, "E1-estates");
		// the condition bar's 筛选 opens the server's search form; its conditions filter the list
		click((View) hinted(topPage(main), "筛选").getParent());
		typeInRow(topPage(main), "楼盘名称", "御湖");
		click(topPage(main).findViewById(R.id.titlebar_btn_right));	// 搜索
		shown = texts(topPage(main));
		// Only the estate whose name contains the typed text remains.
		assertTrue(shown, shown.contains("华侨城御湖") && !shown.contains("香蜜湖花园") && !shown.contains("龙华锦绣江南"));
		picture(main, "E1-searched");
	}

	@Test
	public void e2ANewEstateIsSavedAndListed() throws Exception {
		MainAct main = estates();
		// On the estate list the right title button opens the new-estate form.
		click(topPage(main).findViewById(R.id.titlebar_btn_right));
		String form = texts(topPage(main));
		assertTrue(form, form.contains("新楼盘") && form.contains("楼盘名称") && form.contains("请输入所在区域"));
		// The form shows readable labels; field keys such as EstateName, Pics or the ID fields
		// must never appear as text.
		assertFalse(form, form.contains("EstateName") || form.contains("Pics") || form.contains("BuildingID") || form.contains("EstateID"));
		// the name is required: without it nothing is saved
		click(topPage(main).findViewById(R.id.titlebar_btn_right));
		// The form stays open after the refused save.
		assertTrue(texts(topPage(main)).contains("新楼盘"));
		// Counts the estates before the save, so the check after it shows exactly one new record.
		int before = ask("EstateList/ReadList").size();
		typeInRow(topPage(main), "楼盘名称", "前海东岸");
		typeInRow(topPage(main), "所在区域", "南山区");
		picture(main, "E2-new-estate");
		click(topPage(main).findViewById(R.id.titlebar_btn_right));
		String shown = texts(topPage(main));
		assertTrue(shown, shown.contains("楼盘列表"));
		assertEquals(before + 1, ask("EstateList/ReadList").size());
		// the server holds it: the list opened afresh shows it, with the row menu of an estate one may edit
		click(topPage(main).findViewById(R.id.titlebar_btn_left));
		tapText(main.getWindow().getDecorView(), "楼盘管理");
		// The row menu button is shown only on rows the user may edit.
		assertTrue(listRow(topPage(main), "前海东岸").findViewById(R.id.inner_menu).isShown());
		click(listRow(topPage(main), "前海东岸").findViewById(R.id.inner_menu));
		assertTrue(texts(main.getPullMenuView()), texts(main.getPullMenuView()).contains("活动信息"));
		// given a building, its sale-control table opens on it
		tapText(main.getPullMenuView(), "取    消");
		// The building area opens the building list; its right button adds a building, which the
		// second right tap saves, and the left button goes back.
		click(listRow(topPage(main), "前海东岸").findViewById(R.id.inner_layout_building));
		click(topPage(main).findViewById(R.id.titlebar_btn_right));
		typeInRow(topPage(main), "栋座名称", "1号楼");
		click(topPage(main).findViewById(R.id.titlebar_btn_right));
		click(topPage(main).findViewById(R.id.titlebar_btn_left));
		click(listRow(topPage(main), "前海东岸").findViewById(R.id.inner_menu));
		tapText(main.getPullMenuView(), "销控表");
		// The table's title is the estate's name followed by 销控表, and the new building is offered
		// in it.
		assertTrue(texts(topPage(main)), texts(topPage(main)).contains("前海东岸销控表") && texts(topPage(main)).contains("1号楼"));
	}

	@Test
	public void e3AnEstateRowOpensItsDetailsAndItsSaleProperties() throws Exception {
		MainAct main = estates();
		// Tapping the row body, not its menu or building area, opens the details.
		click(listRow(topPage(main), "香蜜湖花园"));
		String shown = texts(topPage(main));
		assertTrue(shown, shown.contains("福田区香梅路88号") && shown.contains("85000") && shown.contains("在售房源"));
		picture(main, "E3-estate");
		// The properties tab lists only this estate's listings; no other estate's name appears.
		tapText(topPage(main), "在售房源");
		shown = texts(topPage(main));
		assertTrue(shown, shown.contains("FY20240001"));
		assertFalse(shown, shown.contains("御湖"));
	}

	@Test
	public void e5TheBuildingAreaListsTheEstatesBuildings() throws Exception {
		MainAct main = estates();
		// The row's building area opens that estate's buildings.
		click(listRow(topPage(main), "香蜜湖花园").findViewById(R.id.inner_layout_building));
		String shown = texts(topPage(main));
		assertTrue(shown, shown.contains("栋座列表") && shown.contains("3栋") && shown.contains("5栋") && shown.contains("共28层"));
		// 1栋 belongs to another estate, so it must not be listed here.
		assertFalse(shown, shown.contains("1栋"));
		picture(main, "E5-buildings");
		// a new building is kept under its estate: the building area opened afresh lists it
		click(topPage(main).findViewById(R.id.titlebar_btn_right));
		assertTrue(texts(topPage(main)), texts(topPage(main)).contains("栋座名称"));
		typeInRow(topPage(main), "栋座名称", "6栋");
		click(topPage(main).findViewById(R.id.titlebar_btn_right));
		// Going back and opening the area again reloads it, which shows the new building was
		// stored under this estate.
		click(topPage(main).findViewById(R.id.titlebar_btn_left));
		click(listRow(topPage(main), "香蜜湖花园").findViewById(R.id.inner_layout_building));
		shown = texts(topPage(main));
		assertTrue(shown, shown.contains("6栋") && shown.contains("3栋"));
	}

	/** E6 活动信息, E7 开盘信息, E8 预售许可证: the row menu opens the estate's own records. */
	@Test
	public void e6e7e8TheRowMenuOpensActivitiesOpeningSalesAndPermits() throws Exception {
		MainAct main = estates();
		// Each case is {row menu item, page title, a record the estate already has}.
		String[][] cases = {{"活动信息", "楼盘活动列表", "香蜜湖花园业主答谢会"}, {"开盘信息", "开盘信息列表", "第三期开盘"},
				{"预售许可证", "预售许可证信息", "深房许字(2024)福田012号"}};
		for (String[] c : cases) {
			click(listRow(topPage(main), "香蜜湖花园").findViewById(R.id.inner_menu));
			tapText(main.getPullMenuView(), c[0]);
			String shown = texts(topPage(main));
			assertTrue(shown, shown.contains(c[1]) && shown.contains(c[2]));
			picture(main, "E678-" + c[0]);
			// Goes back to the estate list so the next case opens the row menu again.
			click(topPage(main).findViewById(R.id.titlebar_btn_left));
		}
	}

	/** E6–E8: two records added to an estate's empty list both show, and stay the estate's when the list is opened again. */
	@Test
	public void e6e7e8NewActivitiesOpeningSalesAndPermitsAreKeptUnderTheirEstate() throws Exception {
		MainAct main = estates();
		// Each case is {row menu item, field label}; the label also ends the names typed, such as
		// 第一活动主题.
		String[][] cases = {{"活动信息", "活动主题"}, {"开盘信息", "开盘批次"}, {"预售许可证", "预售证号"}};
		for (String[] c : cases) {
			click(listRow(topPage(main), "龙华锦绣江南").findViewById(R.id.inner_menu));
			tapText(main.getPullMenuView(), c[0]);
			// Two records per list, each added with the right button and saved with the next right
			// tap.
			for (String name : new String[]{"第一" + c[1], "第二" + c[1]}) {
				click(topPage(main).findViewById(R.id.titlebar_btn_right));
				typeInRow(topPage(main), c[1], name);
				click(topPage(main).findViewById(R.id.titlebar_btn_right));
			}
			String shown = texts(topPage(main));
			// 已加载 2 条 is the list's loaded count, so both saves went in and neither was doubled.
			assertTrue(shown, shown.contains("第一" + c[1]) && shown.contains("第二" + c[1]) && shown.contains("已加载 2 条"));
			picture(main, "E678-new-" + c[0]);
			click(topPage(main).findViewById(R.id.titlebar_btn_left));
			click(listRow(topPage(main), "龙华锦绣江南").findViewById(R.id.inner_menu));
			tapText(main.getPullMenuView(), c[0]);
			shown = texts(topPage(main));
			// Reopening the list reloads it: both records stay and nothing of another estate
			// appears.
			assertTrue(shown, shown.contains("第一" + c[1]) && shown.contains("第二" + c[1]) && !shown.contains("香蜜湖"));
			click(topPage(main).findViewById(R.id.titlebar_btn_left));
		}
	}

	/** E4: the estate's 实勘 form refuses a save without photos, takes a photo picked in the album, and files it. */
	@Test
	public void e4AnEstateRealLookIsFiledWithItsPhotos() throws Exception {
		MainAct main = estates();
		click(listRow(topPage(main), "香蜜湖花园"));
		// On the estate's details the right title button opens the 实勘 form.
		click(topPage(main).findViewById(R.id.titlebar_btn_right));
		assertTrue(texts(topPage(main)), texts(topPage(main)).contains("楼盘实勘") && texts(topPage(main)).contains("实勘说明"));
		assertNotNull("the photo row's add tile", addTile(topPage(main)));
		// A save with no photos is refused with a toast.
		click(topPage(main).findViewById(R.id.titlebar_btn_right));
		assertEquals("您必须添加楼盘实勘照片！", ShadowToast.getTextOfLatestToast());
		// 选取照片 opens the album; the user picks a photo there and confirms, as LocalAlbum hands it back
		click(addTile(topPage(main)));
		// LocalAlbum is not run; the test puts the picked file into LocalImageHelper's checked
		// items and sets its result flag, as the album does, then returns RESULT_OK to the
		// activity.
		tapText(main.getPullMenuView(), "选取照片");
		Intent album = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(com.cyrotor.ablum.act.LocalAlbum.class.getName(), album.getComponent().getClassName());
		Robolectric.setupContentProvider(Media.class, "media");
		LocalImageHelper.LocalFile picked = new LocalImageHelper.LocalFile();
		// The original URI ends in 7, one of the two IDs the provider returns.
		picked.setOriginalUri("content://media/external/images/media/7");
		// photo() writes the PNG now, so the file exists before the form reads it.
		picked.setPath(Media.photo().getPath());
		LocalImageHelper.getInstance().getCheckedItems().add(picked);
		LocalImageHelper.getInstance().setResultOk(true);
		Shadows.shadowOf(main).receiveResult(album, Activity.RESULT_OK, new Intent());
		settle();
		// an unsorted photo is refused; a long press sorts it
		click(topPage(main).findViewById(R.id.titlebar_btn_right));
		assertEquals("还有照片没有分类，请分类后再提交！", ShadowToast.getTextOfLatestToast());
		// The photo tile is the parent of its inner_img, and the tile takes the long press.
		View tile = (View) topPage(main).findViewById(R.id.inner_img).getParent();
		// performLongClick returns true only if a listener handled it, so this proves the tile has
		// one.
		assertTrue(tile.performLongClick());
		settle();
		tapText(main.getPullMenuView(), "小区入口");
		typeInRow(topPage(main), "实勘说明", "入口已翻新");
		picture(main, "E4-estate-reallook");
		click(topPage(main).findViewById(R.id.titlebar_btn_right));
		Record filed = null;
		// Scans every real look for the typed remark; if several match, the last one is kept.
		for (Record r : ask("EstateRealLook/ReadList")) if ("入口已翻新".equals(r.getField("RealLookRemark"))) filed = r;
		assertNotNull(filed);
		assertEquals("ES01", filed.getField("EstateID"));
		// Files is a JSON list of the photos, and each carries its chosen category.
		assertTrue(filed.getField("Files"), filed.getField("Files").contains("小区入口"));
		// the photo itself reached the stand-in, and the estate's photos (its page, reloaded) show the stored file
		Record file = JSONToRecords.toRecordList(filed.getField("Files")).get(0);
		// The bytes served at MediaUrl equal the file written by photo(), so the upload arrived
		// whole.
		assertArrayEquals(Files.readAllBytes(new File("target/e4-photo.png").toPath()), fetch(file.getField("MediaUrl")));
		// Waits until the reloaded page draws a picture of the photo's fill colour 0xff33aa55.
		waitUntil(() -> showsPicture(topPage(main), 0xff33aa55));
		// 1/1 is the photo counter, so exactly one photo is stored.
		assertTrue(texts(topPage(main)), texts(topPage(main)).contains("1/1"));
	}

	/** E9: 销控表 from the row menu draws the building's rooms by floor; another building is picked; a room opens its property. */
	@Test
	public void e9TheSaleControlTableShowsABuildingsRooms() throws Exception {
		MainAct main = estates();
		click(listRow(topPage(main), "香蜜湖花园").findViewById(R.id.inner_menu));
		tapText(main.getPullMenuView(), "销控表");
		String shown = texts(topPage(main));
		// The table opens on 3栋: its room 1201 and status show, and room 0803 of 5栋 does not.
		assertTrue(shown, shown.contains("香蜜湖花园销控表") && shown.contains("3栋") && shown.contains("1201") && shown.contains("出售 有效"));
		assertFalse(shown, shown.contains("0803"));
		picture(main, "E9-sale-control");
		// The right title button opens the building pick list, which offers only this estate's
		// buildings.
		click(topPage(main).findViewById(R.id.titlebar_btn_right));
		assertFalse(texts(main.getPullMenuView()).contains("1栋"));	// another estate's
		tapText(main.getPullMenuView(), "5栋");
		shown = texts(topPage(main));
		// After switching to 5栋 only its rooms are drawn.
		assertTrue(shown, shown.contains("0803") && shown.contains("出租 有效") && !shown.contains("1201"));
		// Tapping a room opens the property listed in it.
		tapText(topPage(main), "0803");
		assertTrue(texts(topPage(main)).contains("FY20240002"));
		// another estate's table opens on the building of its listings, and offers its buildings
		click(topPage(main).findViewById(R.id.titlebar_btn_left));
		click(topPage(main).findViewById(R.id.titlebar_btn_left));
		click(listRow(topPage(main), "华侨城御湖").findViewById(R.id.inner_menu));
		tapText(main.getPullMenuView(), "销控表");
		shown = texts(topPage(main));
		// This estate's table opens on 2栋, the building its listings are in.
		assertTrue(shown, shown.contains("华侨城御湖销控表") && shown.contains("2栋") && shown.contains("2101"));
		click(topPage(main).findViewById(R.id.titlebar_btn_right));
		shown = texts(main.getPullMenuView());
		// The pick list holds this estate's 1栋 and 2栋 and not the other estate's 3栋.
		assertTrue(shown, shown.contains("1栋") && shown.contains("2栋") && !shown.contains("3栋"));
	}

	/** The album's media store: two photos of one small PNG file (the columns asked for: _ID, DATA). */
	public static class Media extends ContentProvider {
		/**
		 * Draws a 64×48 bitmap filled with 0xff33aa55 and writes it as a PNG to
		 * target/e4-photo.png; each call overwrites the file.
		 */
		static File photo() throws Exception {
			File f = new File("target/e4-photo.png");
			try (FileOutputStream out = new FileOutputStream(f)) {
				Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
				photo.eraseColor(0xff33aa55);
				photo.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			return f;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The cursor has exactly the columns that were asked for, in that order.
			MatrixCursor c = new MatrixCursor(projection);
			// Every query, whatever its selection, returns two rows with IDs 7 and 8 that point to
			// the same file.
			for (int id = 7; id <= 8; id++) {
				MatrixCursor.RowBuilder row = c.newRow();
				// The _ID column gets the row's ID; every other column gets the PNG's absolute
				// path.
				for (String column : projection) row.add(MediaStore.Images.Media._ID.equals(column) ? id : new File("target/e4-photo.png").getAbsolutePath());
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The album only reads, so insert, delete and update change nothing.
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
		// A photo tile carries a tag, so the clickable ImageView with no tag is the add tile; the
		// search is depth-first and returns the first match, or null.
		if (v instanceof ImageView && v.hasOnClickListeners() && v.getTag() == null) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View found = addTile(((ViewGroup) v).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}
}

/** What the estate and workflow tests share: the screen size, typing into form rows by their label. */
@Config(qualifiers = "w360dp-h1200dp")
abstract class PageJobTestBase extends JobTestBase {

	/** Types into the form row labelled so. */
	static void typeInRow(View page, String label, String text) {
		// Climbs from the label's text view until an ancestor also holds an EditText, so the label
		// and its field must share that row container.
		View v = findText(page, label);
		while (findView(v, EditText.class) == null) v = (View) v.getParent();
		// Types into the first EditText found below that ancestor.
		typeIn(findView(v, EditText.class), text);
	}
}
