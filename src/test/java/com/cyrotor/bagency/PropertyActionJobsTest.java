/*
 * Exercises the per-property actions reachable from the 盘源 tab's row menu and the property detail
 * page's tabs. Each test opens the tab for a logged-in agent, runs one action through its form or
 * menu, and then reads the server's records back to check the saved fields and flags. The helpers
 * filed and property turn a query into the single record expected and fail loudly when there is
 * none or more than one. selectPhotos finds the photo row's add tile and opens the photo picker.
 * The data asserted (property numbers, counts, toasts) assumes the seeded records, and a few tests
 * log in as a second account to reach rights the first one lacks.
 */
package com.cyrotor.bagency;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alvafen.buildin.Record;
import com.cyrotor.bagency.fragment.property.PropertyFollowEditFragment;
import com.cyrotor.bagency.fragment.property.PropertyMergeList2Fragment;
import com.cyrotor.bagency.fragment.property.PropertyNewContactApplyFragment;
import com.cyrotor.bagency.rows.RowPhotoView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs P19–P37: the actions on a property (row menu of the 盘源 tab, the browse page's tabs). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PropertyActionJobsTest extends JobTestBase {

	//Helpers

	/** Logs in and taps the 盘源 tab. */
	private MainAct propertyTab() {
		// Opens the third tab and passes the first seeded property's number for openTab to look
		// for in the list.
		return openTab(R.id.tab_3, "FY20240001");
	}

	/** The one record of a table that the stand-in holds for this property. */
	private static Record filed(String table, String propertyID) {
		// Filters the table's ReadList action by property ID. The assertion names the table and
		// the property, and it fails on zero rows as well as on duplicates, so callers can take
		// the one saved record.
		List<Record> rows = ask(table + "/ReadList", "vPropertyID", propertyID);
		assertEquals(table + " rows for " + propertyID, 1, rows.size());
		return rows.get(0);
	}

	/**
	 * Reads a property's current list record, where flags set by a menu action (recommend,
	 * favourite, merged) become visible.
	 */
	private static Record property(String id) {
		List<Record> rows = ask("PropertyList/ReadList", "vPropertyID", id);
		assertEquals(1, rows.size());
		return rows.get(0);
	}

	/** Taps the add tile of the form's photo row: the page 选择照片 of the property's photos. */
	private View selectPhotos(MainAct main) {
		View add = null;
		// The add tile is a clickable ImageView with no tag, while the photos already in the row
		// carry a tag. The loop has no break, so it keeps the last such view.
		for (View v : allViews(findView(topPage(main), RowPhotoView.class))) if (v instanceof ImageView && v.hasOnClickListeners() && v.getTag() == null) add = v;
		click(add);
		// The picker is a new top page titled 选择照片, and it is returned for the caller to tap photo
		// types in.
		waitUntil(() -> texts(topPage(main)).contains("选择照片"));
		return topPage(main);
	}

	//Jobs

	@Test
	public void p20_transferToPotential() throws Exception {
		MainAct main = propertyTab();
		tapRowMenu(main, "FY20240001", "转潜房");
		fillField(screen(main), "请输入转潜原因", "业主暂不出售");
		picture(main, "P20-to-potential");
		tapText(screen(main), "保存");
		assertEquals("业主暂不出售", filed("PropertyApply", "P0001").getField("Reason"));
		assertNotNull(findText(screen(main), "房源列表"));
	}

	@Test
	public void p21_activateAPotentialProperty() throws Exception {
		MainAct main = propertyTab();
		// rowMenuItem leaves the pull menu open whether or not the item is found, so the next line
		// cancels it before switching tabs.
		assertNull("a property on offer has no 激活", rowMenuItem(main, "FY20240001", "激活"));
		// The item's label has four spaces inside it, exactly as the menu shows it.
		tapText(main.findViewById(R.id._pullmenu), "取    消");
		click(main.findViewById(R.id.tab_1));
		tapText(screen(main), "潜在盘");	// home button PropertyPotential
		// Only the potential list, reached from home, offers 激活 on the potential property
		// FY20240005.
		tapRowMenu(main, "FY20240005", "激活");
		fillField(screen(main), "请输入激活原因", "业主重新放盘");
		picture(main, "P21-activate");
		tapText(screen(main), "提交");
		assertEquals("业主重新放盘", filed("PropertyApply", "P0005").getField("Reason"));
	}

	@Test
	@Config(shadows = ShadowToastWithView.class)
	public void p20_aReasonIsRequired() {
		MainAct main = propertyTab();
		tapRowMenu(main, "FY20240001", "转潜房");
		// Waits for the form so the save tap reaches it rather than the menu.
		waitUntil(() -> hinted(screen(main), "请输入转潜原因", EditText.class) != null);
		tapText(screen(main), "保存");
		// With the reason empty, the save is refused with the required-field toast. Nothing is
		// filed, and the form's title is still on screen.
		assertEquals("[转潜原因]为必填项，请填写！", ShadowToast.getTextOfLatestToast());
		assertTrue(ask("PropertyApply/ReadList").isEmpty());
		assertNotNull("the form stays open", findText(screen(main), "转潜房"));
	}

	@Test
	public void p22_adjustTradeStatus() throws Exception {
		MainAct main = propertyTab();
		tapRowMenu(main, "FY20240001", "交易调整");
		// The status field is found by its hint and starts at 有效. It takes focus before the new
		// text, as it would under typing.
		EditText status = hinted(screen(main), "有效/预定/暂缓", EditText.class);
		assertEquals("有效", status.getText().toString());
		status.requestFocus();
		status.setText("预定");
		picture(main, "P22-status-adjust");
		tapText(screen(main), "保存");
		assertEquals("预定", property("P0001").getField("Status"));
	}

	@Test
	public void p23_recommendAndCancel() throws Exception {
		MainAct main = propertyTab();
		tapRowMenu(main, "FY20240001", "经理推荐");
		// A recommended row offers 取消推荐 on the reload. That item is tapped inside the menu's
		// ViewPager, where the item view sits, and the flag goes back to 0.
		assertEquals("1", property("P0001").getField("FlagRecommend"));
		assertNotNull("the reloaded row offers the cancel", rowMenuItem(main, "FY20240001", "取消推荐"));
		picture(main, "P23-recommended");
		tapText(findView(main.findViewById(R.id._pullmenu), ViewPager.class), "取消推荐");
		assertEquals("0", property("P0001").getField("FlagRecommend"));
		// The general manager's recommendation is a separate flag, FlagRecommendByGM, reached only
		// by logging in as that account; its 取消推荐 clears that flag.
		MainAct gm = login(launchToLogin(), "wujianguo", "555555");	// the 总经理's own recommendation
		click(gm.findViewById(R.id.tab_3));
		waitUntil(() -> findText(screen(gm), "FY20240001") != null);
		tapRowMenu(gm, "FY20240001", "总经理推荐");
		assertEquals("1", property("P0001").getField("FlagRecommendByGM"));
		tapRowMenu(gm, "FY20240001", "取消推荐");
		assertEquals("0", property("P0001").getField("FlagRecommendByGM"));
	}

	@Test
	public void p24_favoriteAProperty() throws Exception {
		MainAct main = propertyTab();
		tapRowMenu(main, "FY20240001", "收藏");
		assertEquals("1", property("P0001").getField("FlagFavorite"));
		assertNotNull(rowMenuItem(main, "FY20240001", "取消收藏"));
		picture(main, "P24-favorite");
	}

	@Test
	public void p26_sendToTheCallCenterPool() throws Exception {
		MainAct main = propertyTab();
		tapRowMenu(main, "FY20240001", "转客户中心");
		// The confirm dialog comes first, and the toast and flag follow only after confirm.
		assertTrue(dialogText(), dialogText().contains("是否转客户中心？"));
		confirm();
		assertEquals("已转入客户中心！", ShadowToast.getTextOfLatestToast());
		// Once the property is in the pool, the row menu no longer offers the transfer, so it
		// cannot be sent twice.
		assertNull("offered once only", rowMenuItem(main, "FY20240001", "转客户中心"));
		assertEquals("1", property("P0001").getField("FlagInCallTask"));
		// the owner is in the call-centre pool: 客户中心's 领取任务 hands the task out, to call the property's contact
		tapText(main.findViewById(R.id._pullmenu), "取    消");
		pickUpTasks(main);
		// Two tasks are claimed: the one already pooled and this property's owner.
		assertEquals("成功领取2个任务！", ShadowToast.getTextOfLatestToast());	// 孙先生's and the new one
		waitUntil(() -> findText(topPage(main), "领取任务") != null);
		click(listRow(topPage(main), "林先生"));
		waitUntil(() -> texts(topPage(main)).contains("请输入跟进内容"));
		click(visible(topPage(main), R.id.btn_dial));
		// The dial confirmation for the claimed task shows the property contact's number, proving
		// the task calls the property's owner.
		assertTrue(dialogText(), dialogText().contains("13722220001"));
	}

	@Test
	public void p27_markAsQuestionable() throws Exception {
		MainAct main = propertyTab();
		// The first property's menu has no 标记为质疑 item, while FY20240004's has one.
		assertNull(rowMenuItem(main, "FY20240001", "标记为质疑"));
		tapText(main.findViewById(R.id._pullmenu), "取    消");
		tapRowMenu(main, "FY20240004", "标记为质疑");
		fillField(screen(main), "请输入质疑内容", "房源已售");
		picture(main, "P27-question");
		tapText(screen(main), "保存");
		assertEquals("房源已售", filed("PropertyQuestion", "P0004").getField("QuestionContent"));
	}

	@Test
	public void p28_reportAProperty() throws Exception {
		MainAct main = propertyTab();
		tapRowMenu(main, "FY20240001", "举报盘源");
		fillField(screen(main), "请输入举报内容", "价格虚假");
		picture(main, "P28-report");
		tapText(screen(main), "提交");
		assertEquals("价格虚假", filed("PropertyPropertyReport", "P0001").getField("ReportContent"));
	}

	@Test
	public void p29_registerADeal() throws Exception {
		MainAct main = propertyTab();
		tapRowMenu(main, "FY20240004", "转中原成交");
		fillField(screen(main), "请输入成交价（万）", "500");
		picture(main, "P29-deal");
		tapText(screen(main), "保存");
		assertEquals("500", filed("PropertyContract", "P0004").getField("ContractPrice"));
	}

	@Test
	public void p30_allocateCommission() throws Exception {
		MainAct main = propertyTab();
		tapRowMenu(main, "FY20240004", "业绩分配");
		fillField(screen(main), "如：盘源方", "盘源方");
		fillField(screen(main), "请输入比例", "30");
		picture(main, "P30-commission");
		tapText(screen(main), "保存");
		// The commission must be saved exactly once with the type and ratio typed. The query
		// filters on all three fields.
		List<Record> mine = ask("PropertyCommission/ReadList", "vPropertyID", "P0004", "vCommissionType", "盘源方", "vRatio", "30");
		assertEquals(1, mine.size());
		click(listRow(screen(main), "FY20240004"));
		tapText(screen(main), "业绩贡献");
		// The detail page's 业绩贡献 tab shows the allocation as type plus ratio, credited to the
		// current agent.
		View row = rowInLists(screen(main), "盘源方 30%");
		assertTrue(texts(row), texts(row).contains("张伟"));
		click(row.findViewById(R.id.inner_menu));
		tapText(main.findViewById(R.id._pullmenu), "撤销");
		assertEquals("撤销成功！", ShadowToast.getTextOfLatestToast());
		// The cancelled row is re-read by its RowID. The cancel marks FlagTrashed as 3 and clears
		// RightCommissionCancel, so the reloaded row hides its menu button.
		Record cancelled = ask("PropertyCommission/ReadList", "vRowID", mine.get(0).getField("RowID")).get(0);
		assertEquals("3", cancelled.getField("FlagTrashed"));
		assertEquals("0", cancelled.getField("RightCommissionCancel"));
		picture(main, "P30-cancelled");
		assertEquals("no 撤销 on a cancelled one", View.GONE, rowInLists(screen(main), "盘源方 30%").findViewById(R.id.inner_menu).getVisibility());
	}

	@Test
	public void p31_publishAProperty() throws Exception {
		MainAct main = propertyTab();
		tapRowMenu(main, "FY20240004", "放盘");
		// A property that is both for sale and for rent is published one way per pass, and picking
		// 放售 records the trade as 出售.
		tapText(main.findViewById(R.id._pullmenu), "放售");	// a 租售 property is published one way at a time
		fillField(screen(main), "请输入放盘标题", "香蜜湖满五唯一");
		View page = selectPhotos(main);
		// Ticks two photo types in the picker, and the title bar's right button takes them into
		// the form.
		for (String type : new String[]{"客厅", "户型图"}) click(listRow(page, type).findViewById(R.id.inner_img));
		titleRight(main);
		// The long press goes to the label's parent, the photo tile, and it opens the menu that
		// sets the default picture.
		assertTrue(((View) findText(findView(topPage(main), RowPhotoView.class), "户型图").getParent()).performLongClick());
		tapText(main.findViewById(R.id._pullmenu), "设置为默认图片");
		picture(main, "P31-publish");
		tapText(screen(main), "确认放盘");
		Record published = filed("PropertyPublish", "P0004");
		assertEquals("香蜜湖满五唯一", published.getField("PublishTitle"));
		assertEquals("出售", published.getField("Trade"));
		// The published record lists the chosen photos and counts two of them; the default photo
		// URL ends with the file of the photo set as default.
		assertTrue(published.getField("photo"), published.getField("photo").contains("File=P0001-living.png") && published.getField("PhotoCountDesc").equals("2张"));
		assertTrue(published.getField("DefaultPhotoUrl").endsWith("File=P0001-garden.png"));
		// After publishing, the row menu offers 发布出售 and 发布出租 directly. The rent listing takes its
		// price unit as 元/月, not the sale unit.
		assertNotNull(rowMenuItem(main, "FY20240004", "发布出售"));	// RightPS, RightPR: straight to either way
		tapText(main.findViewById(R.id._pullmenu), "发布出租");
		fillField(screen(main), "请输入放盘标题", "锦绣江南两房出租");
		tapText(screen(main), "确认放盘");
		Record rent = ask("PropertyPublish/ReadList", "vPublishTitle", "锦绣江南两房出租").get(0);
		assertEquals("出租 元/月", rent.getField("Trade") + " " + rent.getField("PriceUnitDesc"));	// not the sale price's 万
	}

	@Test
	public void p37_matchCustomersAndPushCooperation() throws Exception {
		MainAct main = propertyTab();
		click(listRow(screen(main), "FY20240001"));
		tapText(screen(main), "匹配客户");
		// a sale at 520万, 98㎡ suits the 求购 customers of that price and area who have an agent: not 求租 刘女士,
		// not 陈先生 (100-120㎡), not the pool's 周先生
		String shown = texts(screen(main));
		// Of the customers listed, only the one who fits the price, area and trade shows, and the
		// server's match returns exactly that one.
		assertTrue(shown, shown.contains("王先生") && !shown.contains("刘女士"));
		List<Record> matched = ask("Property/MatchToCustomer", "vPropertyID", "P0001");
		assertEquals(1, matched.size());
		assertEquals("王先生", matched.get(0).getField("CustName"));
		click(listRow(screen(main), "王先生"));
		tapText(main.findViewById(R.id._pullmenu), "推送合作消息给  张伟");
		assertEquals("已推送合作消息给张伟！", ShadowToast.getTextOfLatestToast());
		Record message = null;
		// Keeps the first message for this property and that employee, the list being read as
		// newest first.
		for (Record m : ask("Message/ReadListOfSystemMessage")) if (message == null && "P0001".equals(m.getField("LinkObjValue")) && "E001".equals(m.getField("EmpID"))) message = m;	// the newest
		assertNotNull("the customer's agent has the cooperation among his messages", message);
		// The message title names the property's caption, and its description names the matched
		// customer.
		assertTrue(message.getField("Title"), message.getField("Title").contains("香蜜湖花园 3栋1201") && message.getField("MsgDesc").contains("王先生"));
		picture(main, "P37-match");
		// After the push, the row still shows the customer's own price range.
		assertNotNull("the row is still the customer's", findText(listRow(screen(main), "王先生"), "400-550万"));
	}

	@Test
	public void p36_priceHistoryTab() throws Exception {
		MainAct main = propertyTab();
		click(listRow(screen(main), "FY20240001"));
		tapText(screen(main), "叫价记录");
		// The price-change row carries both the old and new price.
		View row = listRow(screen(main), "-30万");
		assertNotNull(findText(row, "520万"));
		assertNotNull(findText(row, "550万"));
		picture(main, "P36-price-log");
		assertNull("the rent log of another property is not listed", findText(screen(main), "+500元/月"));
		tapText(screen(main), "状态记录");
		assertNotNull(findText(listRow(screen(main), "新增房源"), "有效"));
		tapText(screen(main), "小区房源");
		rowInLists(screen(main), "FY20240002");	// the estate's rental
		assertNull("another estate's property is not listed", findText(screen(main), "FY20240003"));
		View sale = null;	// the list's own tab 出售 (rows show their trade too)
		// The list's own 出售 tab is told apart from the rows' trade labels by its Integer tag and
		// by being shown. The last match is kept.
		for (View v : allViews(screen(main))) if (v instanceof TextView && "出售".contentEquals(((TextView) v).getText()) && v.getTag() instanceof Integer && v.isShown()) sale = v;
		click(sale);
		// Filtering to 出售 drops the estate's rental and still lists the sale.
		waitUntil(() -> findText(screen(main), "FY20240002") == null);
		rowInLists(screen(main), "FY20240001");
	}

	@Test
	public void p19_propertiesUnderTheSameNumber() throws Exception {
		MainAct main = propertyTab();
		click(listRow(screen(main), "FY20240001"));
		tapText(screen(main), "联系方式");
		// Tapping the contact's name opens its pull menu.
		tapText(listRow(screen(main), "林先生"), "林先生");
		tapText(main.findViewById(R.id._pullmenu), "该号码下的房源");
		assertNotNull(findText(screen(main), "该号码下的房源"));
		listRow(screen(main), "FY20240003");
		picture(main, "P19-same-number");
		// 该号码下的房源 lists properties under this number only, while 业主名下的房源 also lists the owner's
		// property under his other number.
		assertNull("the owner's property under another number is not listed", findText(screen(main), "FY20240002"));
		click(topPage(main).findViewById(R.id.titlebar_btn_left));
		tapText(listRow(screen(main), "林先生"), "林先生");
		tapText(main.findViewById(R.id._pullmenu), "业主名下的房源");
		listRow(screen(main), "FY20240002");	// 林先生 is its co-owner, under his other number
		listRow(screen(main), "FY20240003");
		assertNull("another owner's property is not listed", findText(screen(main), "FY20240004"));
		// the row's follow and new-contact icons open that property's forms
		click(listRow(screen(main), "FY20240003").findViewById(R.id.inner_follow_img));
		assertTrue(content(main) instanceof PropertyFollowEditFragment);
		click(content(main).getView().findViewById(R.id.titlebar_btn_left));
		click(listRow(screen(main), "FY20240003").findViewById(R.id.inner_contact_img));
		assertTrue(content(main) instanceof PropertyNewContactApplyFragment);
	}

	@Test
	public void p25_mergeTwoProperties() throws Exception {
		MainAct main = propertyTab();
		tapRowMenu(main, "FY20240001", "合并/取消");
		// Rows are selected by room number, and the 操作 menu merges the selection, setting
		// FlagMerged on both properties.
		click(listRow(screen(main), "1201"));
		click(listRow(screen(main), "0803"));
		picture(main, "P25-merge");
		tapText(screen(main), "操作");
		tapText(main.findViewById(R.id._pullmenu), "合并选中的房源");
		assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("1", property("P0001").getField("FlagMerged"));
		assertEquals("1", property("P0002").getField("FlagMerged"));
		click(topPage(main).findViewById(R.id.titlebar_btn_left));
		click(listRow(screen(main), "FY20240001"));
		// The detail page's 合并房源 tab lists the other property of the merge.
		tapText(topPage(main), "合并房源");	// lists the one merged with it
		waitUntil(() -> findText(topPage(main), "FY20240002") != null);
		picture(main, "P25-merged");
		// 跨层合并 (RightCrossLayerMerge): FY20240006's building, floor by floor; it is merged with 2101 below it
		click(topPage(main).findViewById(R.id.titlebar_btn_left));
		tapRowMenu(main, "FY20240006", "合并/取消");
		// A property whose account has cross-layer merge opens the floor-by-floor merge page
		// instead.
		assertTrue(content(main) instanceof PropertyMergeList2Fragment);
		tapText(topPage(main), "2101");
		tapText(topPage(main), "2201");
		picture(main, "P25-cross-layer");
		tapText(topPage(main), "操作");
		tapText(main.findViewById(R.id._pullmenu), "合并选中的房源");
		assertEquals("1", property("P0003").getField("FlagMerged"));
		click(topPage(main).findViewById(R.id.titlebar_btn_left));
		click(listRow(screen(main), "FY20240006"));
		tapText(topPage(main), "合并房源");
		waitUntil(() -> findText(topPage(main), "FY20240003") != null);
	}

	@Test
	public void p33_bulkAssignProperties() throws Exception {
		MainAct main = loginToMain();
		tapText(screen(main), "房源指派");
		fillField(screen(main), "请输入原经纪人工号", "E001");
		fillField(screen(main), "请输入新经纪人工号", "E002");
		picture(main, "P33-tran");
		tapText(screen(main), "指派");
		// The toast reports how many properties moved to the new agent, and P0003 then names that
		// agent.
		assertEquals("已将 5 套房源指派给李娜", ShadowToast.getTextOfLatestToast());
		assertEquals("李娜", property("P0003").getField("EmpName"));
	}

	@Test
	public void p34_deleteAPhoto() throws Exception {
		MainAct main = propertyTab();
		// The first part runs on the publish photo picker: the long press there sets 户型图 as
		// FlagDefault on the server.
		tapRowMenu(main, "FY20240004", "放盘");	// the photos a listing is offered take the long press too
		tapText(main.findViewById(R.id._pullmenu), "放售");
		assertTrue(listRow(selectPhotos(main), "户型图").findViewById(R.id.inner_img).performLongClick());
		tapText(main.findViewById(R.id._pullmenu), "设为默认图片");
		waitUntil(() -> "1".equals(ask("PropertyRealLook/ReadPhotoList", "vPropertyID", "P0004", "vPhotoType", "户型图").get(0).getField("FlagDefault")));
		// Two back taps leave the publish form and return to the list.
		for (int i = 0; i < 2; i++) click(topPage(main).findViewById(R.id.titlebar_btn_left));
		click(listRow(screen(main), "FY20240001"));
		tapText(screen(main), "房源图片");
		View photo = listRow(screen(main), "主卧");
		assertNotNull(findText(screen(main), "客厅"));
		picture(main, "P34-photos");
		while (!photo.isLongClickable()) photo = ((ViewGroup) photo).getChildAt(0);
		assertTrue(photo.performLongClick());
		settle();
		tapText(main.findViewById(R.id._pullmenu), "设为默认图片");
		// Setting 主卧 as default leaves it the only photo of P0001 flagged. Another property's
		// photos stay unflagged, and the property's imgUrl moves to the bedroom file.
		for (Record r : ask("PropertyRealLook/ReadPhotoList", "vPropertyID", "P0001")) assertEquals(r.getField("PhotoType"), "主卧".equals(r.getField("PhotoType")) ? "1" : "0", r.getField("FlagDefault"));
		for (Record r : ask("PropertyRealLook/ReadPhotoList", "vPropertyID", "P0002")) assertTrue("another property's photos keep theirs", "0".equals(r.getField("FlagDefault")) && r.isEmpty("FlagDefaultPhoto"));
		assertTrue(property("P0001").getField("imgUrl").endsWith("File=P0001-bedroom.png"));
		assertTrue(photo.performLongClick());
		settle();
		tapText(main.findViewById(R.id._pullmenu), "删除");
		// Deleting leaves only the living-room photo, and the grid is reloaded without the deleted
		// one.
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		List<Record> left = ask("PropertyRealLook/ReadPhotoList", "vPropertyID", "P0001");
		assertEquals(1, left.size());
		assertEquals("客厅", left.get(0).getField("PhotoType"));
		assertNull("the grid is reloaded", findText(screen(main), "主卧"));
	}

	@Test
	public void p35_reportAnImproperPhoto() throws Exception {
		MainAct main = propertyTab();
		click(listRow(screen(main), "FY20240001"));
		tapText(screen(main), "房源图片");
		View photo = listRow(screen(main), "主卧");
		while (!photo.isLongClickable()) photo = ((ViewGroup) photo).getChildAt(0);
		assertTrue(photo.performLongClick());
		settle();
		tapText(main.findViewById(R.id._pullmenu), "举报");
		fillField(screen(main), "请输入举报原因", "照片与房源不符");
		picture(main, "P35-photo-report");
		tapText(screen(main), "举报");
		// The report is filed against photo PH2, the one long-pressed, with the reason typed.
		List<Record> reports = ask("PropertyRealLookReport/ReadList", "vPhotoID", "PH2");
		assertEquals(1, reports.size());
		assertEquals("照片与房源不符", reports.get(0).getField("ReportReason"));
	}
}
