package com.cyrotor.bagency;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.alvafen.buildin.Record;
import com.cyrotor.bagency.dialog.MyDialogForModelFragment;
import com.cyrotor.bagency.rows.RowPhotoView;
import com.cyrotor.bagency.rows.RowView;
import com.alvafen.lazyloader.FileManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs P1–P18: the property list, its row menu and the pages it opens. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PropertyJobsTest extends JobTestBase {

	//Helpers

	/** Logs in and taps the 盘源 tab. */
	private MainAct propertyTab() {
		return openTab(R.id.tab_3, "FY20240001");
	}

	/** Types into the form row labelled so (or the field showing this text or hint). */
	private void fill(MainAct main, String labelOrText, String value) {
		View v = findText(screen(main), labelOrText);
		EditText e = v instanceof EditText ? (EditText) v : null;
		while (e == null && v != null && !(v instanceof RowView)) v = (View) v.getParent();
		if (e == null && v != null) e = findView(v, EditText.class);
		if (e == null) e = hinted(screen(main), labelOrText, EditText.class);
		assertNotNull("no field " + labelOrText + " in:\n" + texts(screen(main)), e);
		typeIn(e, value);
	}

	/** The one record the stand-in lists for these arguments, once the save has reached it. */
	private Record one(String action, String... fields) {
		waitUntil(() -> ask(action, fields).size() == 1);
		return ask(action, fields).get(0);
	}

	private void waitFor(MainAct main, String text) {
		waitShown(() -> findText(screen(main), text) != null || hinted(screen(main), text) != null);
		assertTrue("not shown: " + text + " in:\n" + texts(screen(main)), findText(screen(main), text) != null || hinted(screen(main), text) != null);
	}

	/** FileProvider caches its roots statically: under Robolectric they would still name the previous test's folders. */
	@org.junit.Before
	public void forgetFileProviderRoots() throws Exception {
		java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((java.util.Map<?, ?>) cache.get(null)).clear();
	}

	/** Long-presses each photo taken that has no category yet and picks this one from the server's list for the form. */
	private void classify(MainAct main, String category) {
		for (View photo = unclassified(main); photo != null; photo = unclassified(main)) {
			assertTrue(photo.performLongClick());
			waitUntil(() -> findText(main.findViewById(R.id._pullmenu), category) != null);
			tapText(main.findViewById(R.id._pullmenu), category);
			waitUntil(() -> !main.findViewById(R.id._pullmenu).isShown());	// the menu slides away (in real time)
		}
	}

	private static View unclassified(MainAct main) {
		for (View v : allViews(findView(screen(main), RowPhotoView.class))) {
			if (v.getTag() instanceof Record && v.isLongClickable() && ((Record) v.getTag()).isEmpty("MediaLabelName")) return v;
		}
		return null;
	}

	/** Opens the property's detail page from its list row and taps one of its tabs. */
	private void openTab(MainAct main, String propertyNo, String tab) {
		click(listRow(screen(main), propertyNo));
		waitFor(main, tab);
		tapText(screen(main), tab);
	}

	/** Picks an item of the list page's own condition drop-down (交易, 类别, …). */
	private void condition(MainAct main, String menu, String itemText) {
		tapText(screen(main), menu);
		View menuView = visible(screen(main), R.id.pulldownmenu);	// the list page's own drop-down
		assertNotNull(texts(screen(main)), menuView);
		ListView list = findView(menuView, ListView.class);
		assertNotNull(texts(screen(main)), list);
		View item = findText(list, itemText);
		assertNotNull(texts(list), item);
		while (item.getParent() != list) item = (View) item.getParent();
		list.performItemClick(item, list.getPositionForView(item), 0);
		settle();
	}

	//Jobs

	// P1: the 盘源 tab lists the valid properties with their status counts; the 交易 condition narrows it.
	@Test
	public void p1PropertyTabListsAndFiltersByTrade() throws Exception {
		MainAct main = propertyTab();
		String shown = texts(screen(main));
		picture(main, "P1-list");
		assertTrue(shown, shown.contains("房源列表") && shown.contains("全部(5)") && shown.contains("FY20240002"));
		assertFalse(shown, shown.contains("FY20240005"));	// 潜在盘
		condition(main, "交易", "出租");
		waitUntil(() -> findText(screen(main), "FY20240001") == null);
		shown = texts(screen(main));
		assertTrue(shown, shown.contains("FY20240002") && shown.contains("FY20240004") && !shown.contains("FY20240003"));	// 0004 is 租售
	}

	// P1 (FlagMobileSimpleList): 赵磊's account lists each property in a simple row (caption, layout, price), which opens it.
	@Test
	public void p1SimpleRows() throws Exception {
		pickCompany();
		MainAct main = login(launchToLogin(), "zhaolei", "777777");
		click(main.findViewById(R.id.tab_3));
		waitFor(main, "香蜜湖花园 3栋1201");
		assertTrue(texts(screen(main)), findText(screen(main), "三房两厅 98㎡") != null && findText(screen(main), "FY20240001") == null);
		picture(main, "P1-simple-rows");
		click(listRow(screen(main), "香蜜湖花园 3栋1201"));
		waitFor(main, "钥匙管理");
	}

	// P2: home's 潜在盘 opens the list of potential properties only.
	@Test
	public void p2HomeOpensPotentialProperties() throws Exception {
		MainAct main = loginToMain();
		tapText(screen(main), "潜在盘");
		waitFor(main, "房源列表-潜在盘");
		waitFor(main, "FY20240005");
		String shown = texts(screen(main));
		picture(main, "P2-potential");
		assertFalse(shown, shown.contains("FY20240001") || shown.contains("FY20240002"));
		condition(main, "交易", "出租");
		waitUntil(() -> findText(screen(main), "FY20240005") != null);	// a rental potential property, under the list's own category
	}

	// P3: a row opens the property's detail page with the tabs the server names.
	@Test
	public void p3RowOpensDetailWithTabs() throws Exception {
		MainAct main = propertyTab();
		click(listRow(screen(main), "FY20240001"));
		waitFor(main, "钥匙管理");
		String shown = texts(screen(main));
		picture(main, "P3-browse");
		assertTrue(shown, shown.contains("基本资料") && shown.contains("跟进信息") && shown.contains("联系方式"));
		assertTrue("the carousel shows the property's 2 photos:\n" + shown, shown.contains("1/2") || shown.contains("2/2"));
		assertTrue(shown, shown.contains("楼盘名称") && shown.contains("委托日期") && !shown.contains("EstateID") && !shown.contains("PropertyNo"));
		tapText(topPage(main), "维护人");	// its records name the agent and the key's holder
		waitUntil(() -> findText(topPage(main), "钥匙人") != null);
		assertNotNull(findText(rowInLists(topPage(main), "实勘人"), "2024-05-18 14:00"));	// its photos' real look's date
		tapText(topPage(main), "联系方式");	// 查看号码 is logged on 联系人查看 and 操作日志
		click(rowInLists(topPage(main), "137****0001"));
		tapText(main.findViewById(R.id._pullmenu), "查看号码");
		tapText(topPage(main), "联系人查看");
		waitFor(main, "查看号码：林先生 137****0001");
		tapText(topPage(main), "操作日志");
		waitUntil(() -> findText(topPage(main), "查看号码") != null && findText(topPage(main), "林先生 137****0001") != null);
		picture(main, "P3-tel-log");
	}

	// P4: "+" → step 1 (estate, building, room, trade) → 下一步 → the full form → 保存 files a new property, its owner its
	// first contact.
	@Test
	public void p4NewPropertyInTwoSteps() throws Exception {
		MainAct main = propertyTab();
		titleRight(main);
		waitFor(main, "楼盘名称");
		fill(main, "楼盘名称", "华侨城御湖");
		fill(main, "栋座", "8栋");
		fill(main, "房号", "0808");
		pick(main, "请选择交易类型", "出售");
		picture(main, "P4-step1");
		titleRight(main);
		waitUntil(() -> findText(screen(main), "下一步") == null && findText(screen(main), "华侨城御湖") != null);
		picture(main, "P4-step2");
		String form = texts(screen(main));
		assertTrue(form, form.contains("价格") && form.contains("出售") && !form.contains("新增Property") && !form.contains("PropertyNo"));
		fill(main, "售价(万)或租价(元/月)", "600");
		fill(main, "请输入面积", "89");
		fill(main, "请输入业主姓名", "何女士");
		fill(main, "请输入业主电话", "1350001234");	// a digit short
		titleRight(main);
		assertTrue(dialogText(), dialogText().contains("格式不正确"));
		assertTrue(ask("PropertyList/ReadList", "vRoomNo", "0808").isEmpty());
		confirm();
		fill(main, "1350001234", "13500001234");
		titleRight(main);
		Record saved = one("PropertyList/ReadList", "vRoomNo", "0808");
		assertEquals("华侨城御湖", saved.getField("EstateName"));
		assertEquals("8栋", saved.getField("BuildingName"));
		assertEquals("ES02", saved.getField("EstateID"));
		assertEquals("华侨城御湖 8栋0808", saved.getField("Caption"));
		assertEquals("出售", saved.getField("Trade"));
		assertEquals("13500001234", one("PropertyContact/ReadListForSpecialProperty", "vPropertyID", saved.getField("PropertyID")).getField("ContactNo"));
		assertNotNull("its row shows the owner", findText(listRow(screen(main), saved.getField("PropertyNo")), "何女士 135****1234"));
	}

	// P4 (branch): step 1 of a property that already exists opens that property instead of a new form.
	@Test
	public void p4ExistingPropertyOpensItsDetail() {
		MainAct main = propertyTab();
		titleRight(main);
		waitFor(main, "楼盘名称");
		fill(main, "楼盘名称", "香蜜湖花园");
		fill(main, "栋座", "3栋");
		fill(main, "房号", "1201");
		titleRight(main);
		waitFor(main, "钥匙管理");
		assertEquals(6, ask("PropertyList/ReadList").size());
	}

	// P5: menu 资料完善 opens the server's edit form; saving changes the property on the server.
	@Test
	public void p5EditPropertySavesTheChange() throws Exception {
		MainAct main = propertyTab();
		tapRowMenu(main, "FY20240001", "资料完善");
		waitFor(main, "520");
		String form = texts(screen(main));
		assertTrue(form, form.contains("房源资料") && form.contains("楼盘名称") && !form.contains("EstateID") && !form.contains("编辑Property"));
		fill(main, "520", "500");
		picture(main, "P5-edit");
		titleRight(main);
		waitUntil(() -> "500".equals(ask("PropertyList/ReadList", "vPropertyID", "P0001").get(0).getField("Price")));
		assertEquals("500", ask("PropertyList/ReadList", "vPropertyID", "P0001").get(0).getField("PriceDesc"));
	}

	// P6: the follow icon opens 新跟进; saving files the follow-up under the property.
	@Test
	public void p6FollowUpIsFiledUnderTheProperty() throws Exception {
		MainAct main = propertyTab();
		click(listRow(screen(main), "FY20240001").findViewById(R.id.inner_follow_img));
		waitFor(main, "请输入跟进内容");
		fill(main, "请输入跟进内容", "业主同意降价到500万");
		picture(main, "P6-follow");
		titleRight(main);
		Record saved = one("PropertyFollow/ReadList", "vFollowContent", "业主同意降价到500万");
		assertEquals("P0001", saved.getField("PropertyID"));
		assertEquals("香蜜湖花园 3栋1201", saved.getField("PropertyDesc"));
		assertEquals("listed first", saved.getField("FollowID"), ask("PropertyFollow/ReadList").get(0).getField("FollowID"));
		assertNotNull("the row is still the property's, with its last follow-up", findText(listRow(screen(main), "FY20240001"), "业主同意降价到500万"));
	}

	// P6 (rule): a follow-up without its must-fill content is not sent.
	@Test
	public void p6EmptyFollowUpIsRefused() {
		MainAct main = propertyTab();
		click(listRow(screen(main), "FY20240001").findViewById(R.id.inner_follow_img));
		waitFor(main, "请输入跟进内容");
		titleRight(main);
		assertEquals(3, ask("PropertyFollow/ReadList").size());
		assertNotNull(findText(screen(main), "新跟进"));
	}

	// P7: the follow area opens the 跟进信息 tab; a follow-up there can be pinned.
	@Test
	public void p7FollowTabListsAndPins() throws Exception {
		MainAct main = propertyTab();
		click(listRow(screen(main), "FY20240001").findViewById(R.id.inner_layout_follow));
		waitFor(main, "已实勘拍照");
		picture(main, "P7-follows");
		assertNull(findText(screen(main), "高层望湖，业主换房"));	// another property's
		click(listRow(screen(main), "已实勘拍照"));
		tapText(main.findViewById(R.id._pullmenu), "置顶");
		assertEquals("1", one("PropertyFollow/ReadList", "vFollowID", "PF02").getField("FlagTop"));
		String voice = serviceRoot() + "/Files/Download.aspx?File=PF01-voice.wav";	// the recording of the phone follow-up
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(1000, 0));
		click(listRow(screen(main), "业主诚心出售，可谈").findViewById(R.id.inner_btn));
		SeekBar player = (SeekBar) visible(screen(main), R.id.seekbar);
		assertNotNull("the player shows", player);
		assertEquals("the recording is prepared to play", 1000, player.getMax());
		click(topPage(main).findViewById(R.id.titlebar_btn_left));	// two listings merged (P25) show each other's under 全部盘源跟进
		tapRowMenu(main, "FY20240001", "合并/取消");
		click(listRow(screen(main), "1201"));
		click(listRow(screen(main), "0803"));
		tapText(screen(main), "操作");
		tapText(main.findViewById(R.id._pullmenu), "合并选中的房源");
		click(topPage(main).findViewById(R.id.titlebar_btn_left));
		click(listRow(screen(main), "FY20240002").findViewById(R.id.inner_layout_follow));
		tapText(screen(main), "全部盘源跟进");
		waitFor(main, "业主诚心出售，可谈");
	}

	// P7: home's 房源跟进 lists the follow-ups with their property and time; 排序 sorts them by the field picked.
	@Test
	public void p7FollowListShowsPropertyAndTime() throws Exception {
		MainAct main = loginToMain();
		tapHomeButton(main, "房源跟进");
		View row = listRow(screen(main), "业主诚心出售，可谈");
		assertNotNull(texts(row), findText(row, "香蜜湖花园 3栋1201"));
		assertNotNull(texts(row), findText(row, "2024-05-20 11:00"));
		picture(main, "P7-follow-list");
		tapText(screen(main), "排序");
		tapText(main.findViewById(R.id._pullmenu), "跟进时间");
		String shown = texts(screen(main));
		assertTrue("the latest first: " + shown, shown.indexOf("业主诚心出售，可谈") < shown.indexOf("高层望湖，业主换房") && shown.indexOf("高层望湖，业主换房") < shown.indexOf("已实勘拍照"));
	}

	// P8: menu 实勘 opens the real-look form; shooting it oneself without photos is refused. The real look is one row of the property's
	// 实勘列表, whose button shows its photo, and a to-do of the 店长 (张伟 himself), whose title shows its photo to audit (W6).
	@Test
	public void p8RealLookNeedsPhotos() throws Exception {
		MainAct main = propertyTab();
		int photos = ask("PropertyRealLook/ReadList").size();
		tapRowMenu(main, "FY20240001", "实勘");
		waitFor(main, "请输入实勘说明");	// the photo row shows its add button, not its name
		picture(main, "P8-reallook");
		titleRight(main);
		assertEquals("您必须添加房源实勘照片！", ShadowToast.getTextOfLatestToast());
		assertEquals(photos, ask("PropertyRealLook/ReadList").size());
		fill(main, "自己拍", "同事拍");
		takePhoto(main, 0xff3366cc);
		classify(main, "厨房");
		titleRight(main);
		waitUntil(() -> ask("PropertyRealLook/ReadPhotoList", "vPropertyID", "P0001").size() == 3);
		Record kitchen = one("PropertyRealLook/ReadPhotoList", "vPropertyID", "P0001", "vPhotoType", "厨房");
		assertTrue(kitchen.getField("UrlPhoto"), kitchen.getField("UrlPhoto").startsWith(serviceRoot() + "/Files/"));
		assertNotNull("the row is still the property's, with its photos counted", findText(listRow(screen(main), "FY20240001"), "3张"));
		assertEquals("the seeded one and this", 2, ask("PropertyRealLookList/ReadListForSpecialProperty", "vPropertyID", "P0001").size());
		Record look = one("PropertyRealLookList/ReadListForSpecialProperty", "vPropertyID", "P0001", "vStatus", "待审");
		openTab(main, "FY20240001", "实勘列表");
		View row = rowInLists(screen(main), look.getField("RealLookCategoryAndDateDesc"));
		assertTrue(texts(row), texts(row).contains("张伟") && texts(row).contains("待审"));
		picture(main, "P8-reallook-list");
		click(row.findViewById(R.id.inner_img_btn));
		waitUntil(() -> showsPicture(topPage(main), 0xff3366cc));
		click(main.findViewById(R.id.tab_1));
		tapText(screen(main), "待办事项");
		click(listRow(topPage(main), "香蜜湖花园 3栋1201 实勘").findViewById(R.id.inner_layout_title));
		assertTrue(texts(topPage(main)), texts(topPage(main)).contains("厨房") && texts(topPage(main)).contains("待审"));
		waitUntil(() -> showsPicture(topPage(main), 0xff3366cc));
		picture(main, "P8-reallook-audit");
		click(topPage(main).findViewById(R.id.titlebar_btn_left));
		tapText(listRow(topPage(main), "香蜜湖花园 3栋1201 实勘"), "同意");	// agreed, the real look and its photo are passed
		tapText(main.findViewById(R.id._pullmenu), "同意");
		assertEquals("已通过", one("PropertyRealLookList/ReadListForSpecialProperty", "vRealLookID", look.getField("RealLookID")).getField("Status"));
		assertEquals("1", one("PropertyRealLook/ReadPhotoList", "vPropertyID", "P0001", "vPhotoType", "厨房").getField("FlagAudit"));
	}

	// P9: a property open to panorama shots offers 全景实勘; a look not shot oneself saves its photo under the category and kind of file its caption gives.
	@Test
	public void p9PanoramaRealLookIsSaved() throws Exception {
		MainAct main = propertyTab();
		tapRowMenu(main, "FY20240003", "全景实勘");
		waitFor(main, "请输入全景实勘说明");
		fill(main, "自己拍", "同事拍");
		fill(main, "请输入全景实勘说明", "客厅全景");
		takePhoto(main, 0xff3366cc);
		assertTrue(unclassified(main).performLongClick());	// its caption dialog: the property photo categories and the kind of file
		settle();
		View dialog = null;
		for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof MyDialogForModelFragment) dialog = ((MyDialogForModelFragment) f).getDialog().getWindow().getDecorView();
		View menu = dialog.findViewById(R.id.dialog_pullupmenu);
		for (String[] pick : new String[][]{{"标签类别", "客厅"}, {"附件分类", "全景照片"}}) {
			tapText(dialog, pick[0]);
			tapText(menu, pick[1]);
			waitUntil(() -> !menu.isShown());	// the menu slides away (in real time)
		}
		click(dialog.findViewById(R.id.dialog_ok));
		picture(main, "P9-panorama");
		titleRight(main);
		Record saved = one("PropertyRealLookList/ReadListForSpecialProperty", "vPropertyID", "P0003", "vRealLookCategory", "全景实勘");
		assertEquals("客厅全景", saved.getField("RealLookRemark"));
		Record photo = one("PropertyRealLook/ReadPhotoList", "vRealLookID", saved.getField("RealLookID"));
		assertEquals("客厅 6", photo.getField("PhotoType") + " " + photo.getField("MediaTypeID"));
		assertNotNull("the row is still the property's", findText(listRow(screen(main), "FY20240003"), "华侨城御湖 四房两厅"));
	}

	// P9: the screen rebuilt by the system while the caption dialog shows: the app comes back without a dialog whose choice would go nowhere.
	@Test
	public void p9CaptionDialogWhenTheScreenIsRebuilt() throws Exception {
		MainAct main = propertyTab();
		tapRowMenu(main, "FY20240003", "全景实勘");
		waitFor(main, "请输入全景实勘说明");
		takePhoto(main, 0xff3366cc);
		assertTrue(unclassified(main).performLongClick());
		settle();
		MainAct again = (MainAct) recreate(main);
		for (androidx.fragment.app.Fragment f : again.getSupportFragmentManager().getFragments()) assertFalse(f instanceof MyDialogForModelFragment);
		waitUntil(() -> texts(again.getWindow().getDecorView()).contains("我的工作台"));
	}

	// P10: menu 踩盘 opens the visit form; a visit not shot oneself saves without photos.
	@Test
	public void p10CaipanIsSaved() throws Exception {
		MainAct main = propertyTab();
		tapRowMenu(main, "FY20240001", "踩盘");
		waitFor(main, "请输入踩盘说明");
		fill(main, "请输入踩盘说明", "小区环境好");
		for (int i = 0; i < 3; i++) takePhoto(main, 0xff3366cc);	// shot oneself: the account's minimum of 3 photos
		classify(main, "楼栋外观");
		picture(main, "P10-caipan");
		titleRight(main);
		Record saved = one("PropertyKnownByEmployee/ReadList", "vKnownContent", "小区环境好");
		assertEquals("P0001", saved.getField("PropertyID"));
		assertEquals("3张", saved.getField("PhotoCountDesc"));
		assertNotNull("the row is still the property's", findText(listRow(screen(main), "FY20240001"), "香蜜湖花园 三房两厅"));
		openTab(main, "FY20240001", "踩盘记录");
		View row = rowInLists(screen(main), saved.getField("ApplyTime"));
		assertNotNull(findText(row, "张伟"));
		click(row.findViewById(R.id.item_btn));
		waitFor(main, "踩盘详情");
		String shown = texts(screen(main));
		picture(main, "P10-caipan-browse");
		assertTrue(shown, shown.contains("小区环境好") && shown.contains("踩盘人") && shown.contains("楼栋外观") && !shown.contains("KnownContent"));
		assertNotNull("its photos are shown", findView(screen(main), RowPhotoView.class));
		click(main.findViewById(R.id.tab_1));	// a to-do of the 店长 (张伟 himself), whose title opens them too
		tapText(screen(main), "待办事项");
		click(listRow(topPage(main), "香蜜湖花园 3栋1201 踩盘 小区环境好").findViewById(R.id.inner_layout_title));
		waitUntil(() -> showsPicture(topPage(main), 0xff3366cc));
	}

	// P11: menu 收钥 registers a key for the property.
	@Test
	public void p11KeyIsRegistered() throws Exception {
		MainAct main = propertyTab();
		tapRowMenu(main, "FY20240001", "收钥");
		waitFor(main, "请输入钥匙编号");
		fill(main, "请输入钥匙编号", "钥匙B-002");
		picture(main, "P11-key");
		titleRight(main);
		assertEquals("P0001", one("PropertyKey/ReadList", "vKeyNo", "钥匙B-002").getField("PropertyID"));
		openTab(main, "FY20240001", "钥匙管理");
		waitFor(main, "钥匙B-002");
		click(listRow(screen(main), "钥匙B-002"));
		assertNotNull("a new key is in the key box: " + texts(main.findViewById(R.id._pullmenu)), findText(main.findViewById(R.id._pullmenu), "回收"));
		tapText(main.findViewById(R.id._pullmenu), "借钥");
		assertEquals("借出", one("PropertyKey/ReadList", "vKeyNo", "钥匙B-002").getField("Status"));
		assertNotNull(findText(listRow(screen(main), "钥匙B-002"), "借出：张伟"));
		click(listRow(screen(main), "钥匙B-002"));
		assertNull("a lent key is not lent again", findText(main.findViewById(R.id._pullmenu), "借钥"));
		tapText(main.findViewById(R.id._pullmenu), "还钥");
		assertEquals("钥匙箱", one("PropertyKey/ReadList", "vKeyNo", "钥匙B-002").getField("Status"));
	}

	// P12: the 钥匙管理 tab lists the keys; a key's menu deletes it.
	@Test
	public void p12KeyTabDeletesAKey() throws Exception {
		MainAct main = propertyTab();
		click(listRow(screen(main), "FY20240001"));
		waitFor(main, "钥匙管理");
		tapText(screen(main), "钥匙管理");
		waitFor(main, "钥匙A-001");
		picture(main, "P12-keys");
		click(listRow(screen(main), "钥匙A-001"));
		tapText(main.findViewById(R.id._pullmenu), "回收");
		assertEquals("已回收", one("PropertyKey/ReadList", "vKeyID", "K01").getField("Status"));
		assertNotNull(findText(listRow(screen(main), "钥匙A-001"), "已回收（业主取回）"));
		click(listRow(screen(main), "钥匙A-001"));
		tapText(main.findViewById(R.id._pullmenu), "删除");
		if (ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog && ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
			((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			settle();
		}
		assertTrue(ask("PropertyKey/ReadList", "vPropertyID", "P0001").isEmpty());
		waitUntil(() -> findText(screen(main), "钥匙A-001") == null);	// gone from the tab too
	}

	// P13: menu 新租户 files a tenant for the property.
	@Test
	public void p13TenantIsAdded() throws Exception {
		MainAct main = propertyTab();
		tapRowMenu(main, "FY20240001", "新租户");
		waitFor(main, "请输入租户姓名");
		fill(main, "请输入租户姓名", "赵女士");
		fill(main, "请输入租户电话", "13900001111");
		fill(main, "yyyy-MM-dd", "2025-06-30");
		picture(main, "P13-tenant");
		titleRight(main);
		assertEquals("P0001", one("PropertyTenant/ReadList", "vTenantName", "赵女士").getField("PropertyID"));
		openTab(main, "FY20240001", "租户信息");
		waitFor(main, "赵女士");
		View row = listRow(screen(main), "赵女士");
		assertTrue(texts(row), texts(row).contains("2025-06-30") && texts(row).contains("当前租户") && texts(row).contains("张伟"));
		click(row);
		tapText(main.findViewById(R.id._pullmenu), "租户已搬走");
		assertEquals("旧租户", one("PropertyTenant/ReadList", "vTenantName", "赵女士").getField("TenantStatus"));
		assertNotNull(findText(listRow(screen(main), "赵女士"), "旧租户"));
		click(listRow(screen(main), "赵女士"));
		tapText(main.findViewById(R.id._pullmenu), "租户已搬走");
		assertTrue("not twice: " + dialogText(), dialogText().contains("该租户已搬走"));
	}

	/** 拍照 in the form's photo row: the camera app writes a JPEG of this colour to the file asked for and answers OK. */
	private File takePhoto(MainAct main, int color) throws Exception {
		View add = null;
		for (View v : allViews(findView(topPage(main), RowPhotoView.class))) if (add == null && v instanceof ImageView && v.hasOnClickListeners() && v.getTag() == null) add = v;
		click(add);
		tapText(main.findViewById(R.id._pullmenu), "拍　照");
		ShadowActivity.IntentForResult camera = Shadows.shadowOf(main).getNextStartedActivityForResult();
		File shot = new File(FileManager.getAccessoryFile("x").getParentFile(), ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
		Bitmap bitmap = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(shot)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Shadows.shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
		settle();
		return shot;
	}

	/** 我的申请 (home) → the application showing this text → its image button: the application's photos (W5). */
	private void applicationPhotos(MainAct main, String application) {
		click(main.findViewById(R.id.tab_1));
		tapText(screen(main), "我的申请");
		click(listRow(topPage(main), application).findViewById(R.id.inner_img_btn));
	}

	// P14: menu 新委托 files a trust application with a photo of the deed: the photo goes up, and the application's
	// photo list shows the stored file.
	@Test
	public void p14TrustApplication() throws Exception {
		MainAct main = propertyTab();
		tapRowMenu(main, "FY20240001", "新委托");
		waitFor(main, "独家/普通");
		fill(main, "独家/普通", "独家");
		File shot = takePhoto(main, 0xff2266aa);
		classify(main, "房产证");
		picture(main, "P14-trust");
		titleRight(main);
		Record trust = one("PropertyTrust/ReadListForSpecialProperty", "vPropertyID", "P0001", "vTrustType", "独家");
		assertEquals("1张", trust.getField("PhotoCountDesc"));
		Record photo = one("PropertyTrust/ReadPhotoList", "vTrustID", trust.getField("TrustID"));
		assertEquals("房产证", photo.getField("PhotoType"));
		assertArrayEquals(Files.readAllBytes(shot.toPath()), fetch(photo.getField("UrlPhoto")));
		assertNotNull("the row is still the property's", findText(listRow(screen(main), "FY20240001"), "香蜜湖花园 三房两厅"));
		openTab(main, "FY20240001", "委托信息");
		String row = texts(rowInLists(screen(main), "独家"));	// below the seeded one
		assertTrue(row, row.contains("1张") && row.contains("出售"));
		applicationPhotos(main, "香蜜湖花园 3栋1201 独家委托");
		assertTrue(texts(topPage(main)), texts(topPage(main)).contains("委托照片") && texts(topPage(main)).contains("房产证"));
		waitUntil(() -> showsPicture(topPage(main), 0xff2266aa));
		picture(main, "P14-trust-photos");
		// the 店长 (张伟 himself) agrees in his 待办事项: the trust is in effect and dates the property's trust
		click(main.findViewById(R.id.tab_1));
		tapText(screen(main), "待办事项");
		tapText(listRow(topPage(main), "香蜜湖花园 3栋1201 独家委托"), "同意");
		tapText(main.findViewById(R.id._pullmenu), "同意");
		assertEquals("委托已生效", one("PropertyTrust/ReadListForSpecialProperty", "vPropertyID", "P0001", "vTrustType", "独家").getField("Remark"));
		assertEquals(trust.getField("TrustDateDesc").split(" ")[0], ask("PropertyList/ReadList", "vPropertyID", "P0001").get(0).getField("TrustDate"));
	}

	// P15: menu 新反签 records a sign-back with a photo of the agreement: the photo goes up, and the sign-back's
	// photo list shows the stored file.
	@Test
	public void p15SignBackIsRecorded() throws Exception {
		MainAct main = propertyTab();
		tapRowMenu(main, "FY20240001", "新反签");
		waitFor(main, "请输入反签说明");
		fill(main, "请输入反签说明", "业主已签回委托书");
		File shot = takePhoto(main, 0xffaa4488);
		classify(main, "反签委托书");
		picture(main, "P15-signback");
		titleRight(main);
		Record signBack = one("PropertySignBack/ReadList", "vRemark", "业主已签回委托书");
		assertEquals("P0001", signBack.getField("PropertyID"));
		Record photo = one("PropertySignBack/ReadPhotoList", "vTrustID", signBack.getField("RowID"));
		assertEquals("反签委托书", photo.getField("PhotoType"));
		assertArrayEquals(Files.readAllBytes(shot.toPath()), fetch(photo.getField("UrlPhoto")));
		openTab(main, "FY20240001", "反签记录");
		String row = texts(rowInLists(screen(main), "业主已签回委托书"));
		assertTrue(row, row.contains(signBack.getField("SignBackTimeDesc")) && row.contains("98㎡") && row.contains("1张"));
		applicationPhotos(main, "香蜜湖花园 3栋1201 业主已签回委托书");
		assertTrue(texts(topPage(main)), texts(topPage(main)).contains("反签协议照片") && texts(topPage(main)).contains("反签委托书"));
		waitUntil(() -> showsPicture(topPage(main), 0xffaa4488));
	}

	// P16: the contact icon opens 新联系方式; saving files the application.
	@Test
	public void p16NewContactApplication() throws Exception {
		MainAct main = propertyTab();
		click(listRow(screen(main), "FY20240001").findViewById(R.id.inner_contact_img));
		waitFor(main, "请输入联系电话");
		fill(main, "请输入联系人", "林太太");
		fill(main, "请输入联系电话", "13722229999");
		picture(main, "P16-contact");
		titleRight(main);
		assertEquals("P0001", one("PropertyContactApply/ReadList", "vContactNo", "13722229999").getField("PropertyID"));
	}

	// P17: the 联系方式 tab shows the owner's masked number; its call button dials the number on this phone.
	@Test
	public void p17ContactTabDialsTheOwner() throws Exception {
		MainAct main = propertyTab();
		click(listRow(screen(main), "FY20240001").findViewById(R.id.inner_layout_contact));
		waitFor(main, "137****0001");
		picture(main, "P17-contacts");
		click(listRow(screen(main), "137****0001").findViewById(R.id.inner_callphone));
		tapText(main.findViewById(R.id._pullmenu), "使用本机拨号");
		Intent call = Shadows.shadowOf(main).getNextStartedActivity();
		if (call == null) call = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(call);
		assertEquals("tel:13722220001", String.valueOf(call.getData()));
		click(listRow(screen(main), "137****0001"));
		tapText(main.findViewById(R.id._pullmenu), "查看号码");
		waitUntil(() -> findText(screen(main), "13722220001") != null);	// 查看号码 shows the whole number
		click(listRow(screen(main), "13722220001"));
		tapText(main.findViewById(R.id._pullmenu), "修　改");
		waitFor(main, "修改联系方式");
		assertTrue("the record keeps it masked", findText(screen(main), "137****0001") != null && findText(screen(main), "13722220001") == null);
	}

	// P17: an account of a city that keeps valid numbers apart (深圳写字楼部) marks a number invalid; 修　改 changes the
	// contact itself, in a form that shows the number masked.
	@Test
	public void p17ContactIsMarkedInvalidAndEdited() throws Exception {
		pickCompany();
		MainAct main = login(launchToLogin(), "wangqiang", "666666");
		standIn("PropertyContact/BrowseContact", "vPropertyID", "P0001");	// 查看号码 first
		click(main.findViewById(R.id.tab_3));
		waitFor(main, "FY20240001");
		openTab(main, "FY20240001", "联系方式");
		waitFor(main, "有效号码");
		click(listRow(screen(main), "林先生"));
		tapText(main.findViewById(R.id._pullmenu), "设置为无效号码");
		assertEquals("0", one("PropertyContact/ReadListForSpecialProperty", "vPropertyID", "P0001").getField("FlagDisplay"));
		click(listRow(screen(main), "林先生"));
		tapText(main.findViewById(R.id._pullmenu), "修　改");
		waitFor(main, "修改联系方式");
		String form = texts(screen(main));
		picture(main, "P17-contact-edit");
		assertTrue(form, form.contains("联系人") && form.contains("137****0001") && !form.contains("13722220001") && !form.contains("PropertyContact"));
		fill(main, "林先生", "林老板");
		tapText(screen(main), "保存");
		assertEquals("林老板", one("PropertyContact/ReadListForSpecialProperty", "vPropertyID", "P0001").getField("ContactName"));
		assertTrue("no application is filed instead", ask("PropertyContactEdit/ReadList").isEmpty());
		assertEquals("林老板 137****0001", ask("PropertyList/ReadList", "vPropertyID", "P0001").get(0).getField("ContactNoDisp"));
		tapText(topPage(main), "联系人记录");
		waitFor(main, "联系人：林先生→林老板");
		tapText(topPage(main), "操作日志");
		waitFor(main, "修改联系人");
		assertEquals("the latest first", "修改联系人", ask("PropertyContact/ReadListForPropertyTelLog", "vPropertyID", "P0001").get(0).getField("OptType"));
	}

	// P18: a contact's menu 举报 reports the number.
	@Test
	public void p18ReportOwnerNumber() throws Exception {
		MainAct main = propertyTab();
		click(listRow(screen(main), "FY20240001").findViewById(R.id.inner_layout_contact));
		waitFor(main, "137****0001");
		click(listRow(screen(main), "137****0001"));
		tapText(main.findViewById(R.id._pullmenu), "举　报");
		waitFor(main, "请输入举报原因");
		fill(main, "请输入举报原因", "空号");
		picture(main, "P18-report");
		titleRight(main);
		Record report = one("PropertyApply/ReadList", "vReportReason", "空号");
		assertEquals("P0001", report.getField("PropertyID"));
		assertEquals("the contact row reported", "PC1", report.getField("ContactRowID"));
		assertEquals("13722220001", report.getField("ContactNo"));
	}
}
