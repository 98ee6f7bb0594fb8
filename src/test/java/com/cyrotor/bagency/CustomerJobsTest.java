package com.cyrotor.bagency;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvafen.buildin.Record;
import com.cyrotor.ablum.act.LocalAlbum;
import com.cyrotor.ablum.common.LocalImageHelper;
import com.cyrotor.bagency.rows.RowPhotoView;
import com.cyrotor.bagency.rows.RowTagsView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs C1–C21: the customers, entered from the 客户 tab. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomerJobsTest extends JobTestBase {

	//Helpers

	/** Logs in and taps the 客户 tab. */
	private MainAct customerTab() {
		return openTab(R.id.tab_2, "王先生");
	}

	/** Logs in and taps the home grid's button with this title. */
	private MainAct homeButton(String title) {
		MainAct main = loginToMain();
		tapHomeButton(main, title);
		return main;
	}

	private static Record customer(String id) {
		List<Record> rows = ask("Customer/ReadList", "vOwnerRowID", id);
		assertEquals(1, rows.size());
		return rows.get(0);
	}

	/** The texts of the list's first customer row. */
	private static String firstCustomer(MainAct main) {
		RecyclerView list = findView(topPage(main), RecyclerView.class);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).matches("(?s).*(先生|女士).*")) return texts(list.getChildAt(i));
		}
		return "";
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	//Jobs

	// C1: the private list holds the user's own customers (李娜's 赵女士 is not among them); 最近跟进 puts the latest followed first
	@Test
	public void c1PrivateListAndStatusStrip() throws Exception {
		MainAct main = customerTab();
		String shown = texts(screen(main));
		assertTrue(shown, shown.contains("客户列表-私客") && shown.contains("刘女士") && shown.contains("全部(3)") && !shown.contains("赵女士"));
		picture(main, "C1-customers");
		click(listRow(screen(main), "陈先生").findViewById(R.id.inner_follow_img));
		fillField(screen(main), "请输入跟进内容", "客户改主意，下周看房");
		titleRight(main);
		click(topPage(main).findViewById(R.id.btn_sort_for_list));
		tapText(main.findViewById(R.id._pullmenu), "最近跟进");
		waitUntil(() -> firstCustomer(main).contains("陈先生"));
		assertTrue(firstCustomer(main), firstCustomer(main).contains("客户改主意，下周看房"));
		tapText(screen(main), "暂缓(1)");
		shown = texts(screen(main));
		assertTrue(shown, shown.contains("陈先生") && !shown.contains("王先生"));
		// 价格 orders by the price's value: 400-550万 (王先生) first, not 1050-1250万
		standIn("Customer/SetEntity", "vJsonData", "{\"CustName\":\"黄先生\",\"Trade\":\"求购\",\"Price\":\"1050-1250万\"}");
		tapText(screen(main), "全部(3)");
		click(topPage(main).findViewById(R.id.btn_sort_for_list));
		tapText(main.findViewById(R.id._pullmenu), "价格");
		waitUntil(() -> firstCustomer(main).contains("王先生"));
	}

	// C3: a customer's tabs list that customer's rows: 刘女士's have neither 王先生's call and viewing nor 赵女士's referral
	@Test
	public void c3RowOpensCustomerDetailWithTabs() throws Exception {
		MainAct main = customerTab();
		click(listRow(screen(main), "刘女士"));
		String shown = texts(screen(main));
		picture(main, "C3-browse");
		assertTrue(shown, shown.contains("客户信息") && shown.contains("基本资料") && shown.contains("跟进信息") && shown.contains("刘女士"));
		tapText(screen(main), "通话信息");
		shown = texts(screen(main));
		assertTrue(shown, shown.contains("暂无数据") && !shown.contains("03:12"));
		tapText(screen(main), "带看信息");
		shown = texts(screen(main));
		assertTrue(shown, shown.contains("暂无数据") && !shown.contains("客户对三房户型满意，嫌价格偏高"));
		tapText(screen(main), "转介信息");
		shown = texts(screen(main));
		assertTrue(shown, shown.contains("同意接收") && !shown.contains("待确认"));
		tapText(screen(main), "客户行为");	// hers: the rental she looked at, not 王先生's; its button opens it
		shown = texts(screen(main));
		assertTrue(shown, shown.contains("浏览房源：香蜜湖花园 5栋0803") && shown.contains("76㎡") && shown.contains("9500元/月") && !shown.contains("收藏房源"));
		tapText(screen(main), "查看房源");
		waitUntil(() -> texts(screen(main)).contains("FY20240002"));
	}

	@Test
	public void c4CreateCustomerFromTitlePlus() throws Exception {
		MainAct main = customerTab();
		titleRight(main);
		picture(main, "C4-new");
		fillField(screen(main), "请输入客户姓名", "赵先生");
		pick(main, "交易类型", "求租");
		addContact(main, "13655556666");	// the contact table: the editor takes the customer's name
		titleRight(main);
		List<Record> found = ask("Customer/ReadList", "vKeyword", "赵先生");
		assertEquals(1, found.size());
		assertEquals("E001", found.get(0).getField("EmpID"));
		assertEquals("求租", found.get(0).getField("Trade"));
		assertFalse(found.get(0).getField("CustNo").isEmpty());	// the detail page's NO:
		String shown = texts(screen(main));
		assertTrue(shown, shown.contains("客户列表-私客") && shown.contains("赵先生"));
		// his row calls the number typed
		assertTrue(listRow(screen(main), "赵先生").findViewById(R.id.inner_callphone).isShown());
		Record tel = com.cyrotor.bagency.db.JSONToRecords.toRecordList(found.get(0).getField("CustTel")).get(0);
		assertEquals("13655556666", tel.getField("Code"));
		assertEquals("赵先生", tel.getField("CustName"));
	}

	/** Adds a row to the form's contact table through the contact editor (the + of its group 联系方式). */
	private void addContact(MainAct main, String tel) {
		View add = null;
		for (View v : allViews(topPage(main))) if (v instanceof android.widget.ImageView && v.hasOnClickListeners() && texts((View) v.getParent()).equals("联系方式\n")) add = v;
		click(add);
		fillField(topPage(main), "请输入电话号码", tel);
		titleRight(main);
	}

	@Test
	public void c4NewCustomerWithoutNameIsRefused() {
		MainAct main = customerTab();
		int before = ask("Customer/ReadList").size();
		titleRight(main);
		titleRight(main);
		assertEquals(before, ask("Customer/ReadList").size());
		assertNotNull(editShowing(screen(main), "请输入客户姓名"));
	}

	@Test
	public void c5EditCustomerFromRowMenu() throws Exception {
		MainAct main = customerTab();
		tapRowMenu(main, "刘女士", "资料完善");
		picture(main, "C5-edit");
		fillField(screen(main), "刘女士", "刘小姐");
		assertNotNull(texts(screen(main)), findText(screen(main), "13912340002"));	// her number, in the contact table
		addContact(main, "075583330002");
		titleRight(main);
		assertEquals("刘小姐", customer("C0002").getField("CustName"));
		assertNotNull(texts(screen(main)), findText(screen(main), "刘小姐"));
		tapRowMenu(main, "刘小姐", "号码黑名单");	// both numbers are hers
		String numbers = texts(main.findViewById(R.id._pullmenu));
		assertTrue(numbers, numbers.contains("13912340002") && numbers.contains("075583330002"));
	}

	@Test
	public void c6FollowUpFromFollowIcon() throws Exception {
		MainAct main = customerTab();
		click(listRow(screen(main), "王先生").findViewById(R.id.inner_follow_img));
		picture(main, "C6-follow");
		fillField(screen(main), "请输入下次跟进安排", "周六上午");	// a row the server makes required for viewings
		fillField(screen(main), "请输入跟进内容", "先打个电话");
		doubleTapTitle(screen(main));	// clears the form
		assertFalse(texts(screen(main)), texts(screen(main)).contains("周六上午") || texts(screen(main)).contains("先打个电话"));
		fillField(screen(main), "请输入跟进内容", "约周六再看一次");
		titleRight(main);
		String row = texts(listRow(screen(main), "王先生"));	// the row takes the answer: it stays 王先生's, with his last follow-up
		assertTrue(row, row.contains("400-550万") && row.contains("约周六再看一次"));
		List<Record> follows = ask("CustomerFollow/ReadList", "vKeyword", "约周六再看一次");
		assertEquals(1, follows.size());
		assertEquals("C0001", follows.get(0).getField("OwnerRowID"));
	}

	@Test
	public void c13GiveUpToPublicPool() throws Exception {
		MainAct main = customerTab();
		tapRowMenu(main, "王先生", "转公客");
		confirm();
		assertEquals("0", customer("C0001").getField("FlagPrivate"));
		assertNull(findText(screen(main), "王先生"));
		assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void c17SetVipFromRowMenu() throws Exception {
		MainAct main = customerTab();
		tapRowMenu(main, "刘女士", "设置VIP");
		assertEquals("1", customer("C0002").getField("FlagVIP"));
		assertNotNull(findText(listRow(screen(main), "刘女士"), "VIP"));
		click(listRow(screen(main), "刘女士").findViewById(R.id.inner_menu));
		View menu = main.findViewById(R.id._pullmenu);
		assertTrue(texts(menu), texts(menu).contains("取消VIP") && !texts(menu).contains("设置VIP"));
	}

	@Test
	public void c18SendToCallCenterOnce() throws Exception {
		MainAct main = customerTab();
		tapRowMenu(main, "王先生", "转客户中心");
		assertEquals("1", customer("C0001").getField("FlagInCallTask"));
		click(listRow(screen(main), "王先生").findViewById(R.id.inner_menu));
		assertFalse(texts(main.findViewById(R.id._pullmenu)).contains("转客户中心"));
		// the customer is in the call-centre pool: 客户中心's 领取任务 hands him out
		pickUpTasks(main);
		assertEquals("成功领取2个任务！", ShadowToast.getTextOfLatestToast());	// 孙先生's and the new one
		assertNotNull(findText(listRow(topPage(main), "王先生"), "洗客任务"));
	}

	// C10–C12: 转介 on a row goes to the colleague picked, 待确认: 我的转介 shows whom it went to, and her 转介确认 lists it
	@Test
	public void c10ReferCustomerFromRowMenu() throws Exception {
		MainAct main = customerTab();
		tapRowMenu(main, "王先生", "转介");
		fillField(screen(main), "请输入转介原因", "客户要求换区域");
		pick(main, "请选择转介给哪位同事", "李娜");
		picture(main, "C10-referral");
		titleRight(main);
		assertNotNull(texts(screen(main)), findText(listRow(screen(main), "王先生"), "400-550万"));	// the row takes the answer
		List<Record> saved = ask("CustomerReferral/ReadList", "vOwnerRowID", "C0001");
		assertEquals(1, saved.size());
		assertEquals("客户要求换区域", saved.get(0).getField("ReferralReason"));
		assertEquals("E001", saved.get(0).getField("EmpIDFrom"));
		assertEquals("E002", saved.get(0).getField("EmpIDTo"));
		assertEquals("0", saved.get(0).getField("FlagComfirm"));
		click(main.findViewById(R.id.tab_1));
		tapHomeButton(main, "我的转介");
		waitShown(() -> findText(screen(main), "王先生") != null);
		String shown = texts(listRow(screen(main), "王先生"));
		assertTrue(shown, shown.contains("张伟") && shown.contains("李娜") && shown.contains("南山二部") && shown.contains("待确认"));
		MainAct lina = login(launchToLogin(), "lina", "888888");
		tapHomeButton(lina, "转介确认");
		waitShown(() -> findText(screen(lina), "王先生") != null);
		picture(lina, "C12-lina-confirm");
		assertNotNull(texts(screen(lina)), findText(screen(lina), "王先生"));
		assertEquals(2, ask("CustomerReferral/ReadList").size());	// her 我的转介: R001 and the new one, not 张伟's R002 to 王强
	}

	@Test
	public void c19BlacklistAPhoneNumber() throws Exception {
		MainAct main = customerTab();
		tapRowMenu(main, "王先生", "号码黑名单");
		tapText(main.findViewById(R.id._pullmenu), "13912340001");
		picture(main, "C19-tel-report");
		fillField(screen(main), "请输入举报原因", "空号");
		titleRight(main);
		List<Record> reports = ask("CustomerTelReport/ReadList", "vKeyValue", "C0001|T1");
		assertEquals(1, reports.size());
		assertEquals("空号", reports.get(0).getField("ReportReason"));
	}

	@Test
	public void c21MatchPropertiesTab() throws Exception {
		MainAct main = customerTab();
		click(listRow(screen(main), "王先生"));
		tapText(screen(main), "匹配房源");
		picture(main, "C21-match");
		String shown = texts(screen(main));
		assertTrue(shown, shown.contains("FY20240001"));
		// 求购 at 400-550万, 80-100㎡: the sale at 520万 and 98㎡ only, not the rentals nor the sales at 860万 and 265万
		List<Record> matched = ask("Customer/MatchToProperty", "vOwnerRowID", "C0001");
		assertEquals(1, matched.size());
		assertEquals("P0001", matched.get(0).getField("PropertyID"));
	}

	@Test
	public void c1ConditionMenuFiltersTheList() throws Exception {
		MainAct main = customerTab();
		tapText(screen(main), "交易");
		picture(main, "C1-condition");
		assertNotSame("the chosen condition looks like the others", showing(screen(main), "交易").getBackground().getCurrent().getConstantState(),
				showing(screen(main), "等级").getBackground().getCurrent().getConstantState());
		View menu = showing(screen(main), "不限");	// the drop-down, in the list page's own pull-down layer
		assertNotNull(texts(screen(main)), menu);
		while (!(menu instanceof AdapterView)) menu = (View) menu.getParent();
		tapText(menu, "求租");
		waitShown(() -> findText(screen(main), "王先生") == null);
		String shown = texts(screen(main));
		assertTrue(shown, shown.contains("刘女士") && !shown.contains("王先生"));
	}

	// C1: a condition that leaves the chosen status tab out of the strip; the tabs still take a tap
	@Test
	public void c1StatusTabsAfterAConditionDropsTheChosenStatus() throws Exception {
		MainAct main = customerTab();
		tapText(screen(main), "暂缓(1)");	// the last tab
		tapText(screen(main), "交易");
		View menu = showing(screen(main), "不限");
		while (!(menu instanceof AdapterView)) menu = (View) menu.getParent();
		tapText(menu, "求租");	// no 暂缓 customer wants to rent
		waitShown(() -> findText(screen(main), "全部(1)") != null);
		tapText(screen(main), "全部(1)");
		String shown = texts(screen(main));
		assertTrue(shown, shown.contains("刘女士") && !shown.contains("陈先生") && !shown.contains("王先生"));
	}

	@Test
	public void c17ActionOnACustomerGoneFromTheServerShowsTheRefusal() {
		MainAct main = customerTab();
		ask("Customer/Delete", "vOwnerRowID", "C0002");
		tapRowMenu(main, "刘女士", "设置VIP");
		String shown = texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
		assertTrue(shown, shown.contains("记录不存在或已被删除"));
		assertNull(findText(listRow(screen(main), "刘女士"), "VIP"));
	}

	// C2: the home button 公客池 opens the public pool: the public customers only, with a back button
	@Test
	public void c2PublicPoolFromHome() throws Exception {
		MainAct main = homeButton("公客池");
		waitShown(() -> findText(screen(main), "周先生") != null);
		picture(main, "C2-public");
		String shown = texts(screen(main));
		assertTrue(shown, shown.contains("客户列表-公客") && shown.contains("周先生") && shown.contains("公客"));
		assertFalse(shown, shown.contains("王先生") || shown.contains("刘女士"));
	}

	// C14: 转私客 on a public customer makes it the user's own and takes it off the pool
	@Test
	public void c14PullAPublicCustomerIntoMyList() throws Exception {
		MainAct main = homeButton("公客池");
		tapRowMenu(main, "周先生", "转私客");
		confirm();
		Record pulled = customer("C0005");
		assertEquals("1", pulled.getField("FlagPrivate"));
		assertEquals("E001", pulled.getField("EmpID"));
		assertNull(texts(screen(main)), findText(screen(main), "周先生"));
		assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());
	}

	// C7: 客户跟进 lists the follow-ups with their customer and time, a new one too; a customer's name opens that customer
	@Test
	public void c7FollowUpListFromHome() throws Exception {
		MainAct main = customerTab();
		click(listRow(screen(main), "刘女士").findViewById(R.id.inner_follow_img));
		fillField(screen(main), "请输入跟进内容", "想看地铁口的两房");
		titleRight(main);
		click(main.findViewById(R.id.tab_1));
		tapHomeButton(main, "客户跟进");
		waitShown(() -> findText(screen(main), "带看香蜜湖花园3栋1201") != null);
		picture(main, "C7-follows");
		String shown = texts(screen(main));
		assertTrue(shown, shown.contains("跟进列表") && shown.contains("预算有限，要求近地铁") && shown.contains("王先生") && shown.contains("2024-05-19 09:10"));
		shown = texts(listRow(screen(main), "想看地铁口的两房"));
		assertTrue(shown, shown.contains("刘女士") && shown.contains(today()));
		tapText(listRow(screen(main), "想看地铁口的两房"), "刘女士");
		waitShown(() -> findText(screen(main), "客户信息") != null);
		shown = texts(screen(main));
		assertTrue(shown, shown.contains("客户信息") && shown.contains("刘女士"));
		MainAct lina = login(launchToLogin(), "lina", "888888");	// 李娜's 客户跟进: none of 张伟's
		tapHomeButton(lina, "客户跟进");
		waitShown(() -> texts(screen(lina)).contains("暂无数据"));
		assertFalse(texts(screen(lina)), texts(screen(lina)).contains("想看地铁口的两房") || texts(screen(lina)).contains("预算有限，要求近地铁"));
	}

	// C9: 我的带看 lists the viewings with their properties; the photo count opens the viewing's photos, a photo the viewer
	@Test
	public void c9ViewingsAndTheirPhotos() throws Exception {
		MainAct main = homeButton("我的带看");
		waitShown(() -> findText(screen(main), "客户对三房户型满意，嫌价格偏高") != null);
		picture(main, "C9-looks");
		String shown = texts(screen(main));
		assertTrue(shown, shown.contains("带看列表") && shown.contains("王先生") && shown.contains("香蜜湖花园 3栋 1201 3房2厅 98㎡") && !shown.contains("楼盘："));
		assertNotNull("a new-home viewing names its estate", findText(listRow(screen(main), "陈先生"), "香蜜湖花园三期"));
		click((View) listRow(screen(main), "王先生").findViewById(R.id.inner_accessory).getParent());
		waitShown(() -> findText(screen(main), "看房确认书") != null);
		picture(main, "C9-photos");
		shown = texts(screen(main));
		assertTrue(shown, shown.contains("带看照片") && shown.contains("带看合影"));
		click(screen(main).findViewById(R.id.inner_img));
		waitShown(() -> texts(screen(main)).contains("图片详情"));
		assertTrue(texts(screen(main)), texts(screen(main)).contains("图片详情　1/2"));
		MainAct lina = login(launchToLogin(), "lina", "888888");	// 李娜's 我的带看: not 张伟's
		tapHomeButton(lina, "我的带看");
		waitShown(() -> texts(screen(lina)).contains("暂无数据"));
		assertNull(texts(screen(lina)), findText(screen(lina), "客户对三房户型满意，嫌价格偏高"));
	}

	// C11: 我的转介 lists the referrals with their state; a row opens the referral's detail
	@Test
	public void c11MyReferralsAndOneOpened() throws Exception {
		MainAct main = homeButton("我的转介");
		waitShown(() -> findText(screen(main), "刘女士") != null);
		picture(main, "C11-referrals");
		String shown = texts(screen(main));
		assertTrue(shown, shown.contains("转介列表") && shown.contains("已确认") && shown.contains("同意接收") && shown.contains("待确认"));
		click(listRow(screen(main), "刘女士"));
		waitShown(() -> findText(screen(main), "客户改为求租") != null);
		picture(main, "C11-referral");
		shown = texts(screen(main));
		assertTrue(shown, shown.contains("转介信息浏览") && shown.contains("客户改为求租"));
	}

	// C12: 转介确认 lists the referrals made to the user; agreeing to one gives him the customer and takes it off the list
	@Test
	public void c12ConfirmAnIncomingReferral() throws Exception {
		MainAct main = homeButton("转介确认");
		waitShown(() -> findText(screen(main), "赵女士") != null);
		String shown = texts(screen(main));
		assertTrue(shown, shown.contains("转介确认列表") && !shown.contains("刘女士"));	// R002 went to 王强
		click(listRow(screen(main), "赵女士").findViewById(R.id.inner_btn_more));
		pick(main, "请选择审核结果", "同意接收");
		fillField(screen(main), "请输入审核意见", "同意，由我跟进");
		picture(main, "C12-confirm");
		titleRight(main);
		Record referral = ask("CustomerReferral/ReadList", "vReferralID", "R001").get(0);
		assertEquals("1", referral.getField("FlagComfirm"));
		assertEquals("同意，由我跟进", referral.getField("ComfirmMemo"));
		assertEquals("E001", customer("C0004").getField("EmpID"));
		assertNull(texts(screen(main)), findText(screen(main), "赵女士"));
	}

	// C16: 客户指派 hands all customers of one agent to another
	@Test
	public void c16BulkAssignFromHome() throws Exception {
		MainAct main = homeButton("客户指派");
		pick(main, "请选择转出经纪人", "李娜");
		pick(main, "请选择转入经纪人", "王强");
		picture(main, "C16-tran");
		titleRight(main);
		assertEquals("E003", customer("C0004").getField("EmpID"));
		assertEquals("王强", customer("C0004").getField("EmpName"));
		assertEquals("E001", customer("C0001").getField("EmpID"));
		assertEquals("成功指派1个客户！", ShadowToast.getTextOfLatestToast());
	}

	// C16: without the agent to hand them to, nothing is sent
	@Test
	public void c16BulkAssignWithoutTargetIsRefused() {
		MainAct main = homeButton("客户指派");
		pick(main, "请选择转出经纪人", "李娜");
		titleRight(main);
		assertEquals("E002", customer("C0004").getField("EmpID"));
		assertTrue(texts(screen(main)).contains("客户指派"));
	}

	// C15: 指派给 on a row gives that one customer to the agent picked
	@Test
	public void c15AssignOneCustomerFromRowMenu() throws Exception {
		MainAct main = customerTab();
		tapRowMenu(main, "王先生", "指派给");
		pick(main, "请选择经纪人", "李娜");
		picture(main, "C15-assign");
		titleRight(main);
		assertEquals("E002", customer("C0001").getField("EmpID"));
		assertEquals("李娜", customer("C0001").getField("EmpName"));
		assertEquals("E001", customer("C0002").getField("EmpID"));
	}

	// C20: the estate icon of a row (FlagEstateAdd) recommends a picked estate; the row shows it; the customer loses interest in it
	@Test
	public void c20RecommendAnEstateFromTheRow() throws Exception {
		MainAct main = customerTab();
		click(listRow(screen(main), "刘女士").findViewById(R.id.inner_estate_img));
		tapText(main.findViewById(R.id._pullmenu), "华侨城御湖");
		List<Record> recommended = ask("CustomerRecommendEstate/ReadListForSpecialCustomer", "vOwnerRowID", "C0002");
		assertEquals(1, recommended.size());
		assertEquals("ES02", recommended.get(0).getField("EstateID"));
		waitShown(() -> findText(listRow(screen(main), "刘女士"), "华侨城御湖") != null);
		picture(main, "C20-recommended");
		assertNotNull(findText(listRow(screen(main), "刘女士"), "华侨城御湖"));
		click(listRow(screen(main), "刘女士").findViewById(R.id.inner_estate_img));	// again: refused, still one
		tapText(main.findViewById(R.id._pullmenu), "华侨城御湖");
		assertTrue(dialogText(), dialogText().contains("已向该客户推荐过华侨城御湖"));
		confirm();
		assertEquals(1, ask("CustomerRecommendEstate/ReadListForSpecialCustomer", "vOwnerRowID", "C0002").size());
		tapText(listRow(screen(main), "刘女士"), "华侨城御湖");	// the estate strip: the recommendations
		click(listRow(topPage(main), "华侨城御湖"));
		tapText(main.findViewById(R.id._pullmenu), "客户已无兴趣");
		assertEquals("0", ask("CustomerRecommendEstate/ReadListForSpecialCustomer", "vOwnerRowID", "C0002").get(0).getField("FlagInterest"));
		assertEquals("", customer("C0002").getField("RecommendEstateName"));
		click(listRow(topPage(main), "华侨城御湖"));
		assertNotNull(texts(main.findViewById(R.id._pullmenu)), findText(main.findViewById(R.id._pullmenu), "客户仍旧有兴趣"));
	}

	// C8: 带看 on a row: two properties are searched and added, two photos picked in the album (the outside boundary) and
	// sorted; the viewing is filed and 我的带看 (C9) shows it with its customer, agent, time, properties and photos
	@Test
	public void c8RecordAViewingFromRowMenu() throws Exception {
		MainAct main = customerTab();
		tapRowMenu(main, "王先生", "带看");
		waitShown(() -> texts(screen(main)).contains("新带看"));
		for (String[] p : new String[][]{{"华侨城", "华侨城御湖 2栋2101"}, {"香蜜湖", "香蜜湖花园 3栋1201"}}) {
			click(tagAdd(findView(screen(main), RowTagsView.class)));	// 带看房源 +: the property search
			fillField(screen(main), "请输入楼盘名称", p[0]);
			titleRight(main);	// 搜索
			tapText(screen(main), p[1]);
			waitShown(() -> texts(screen(main)).contains("新带看"));
			assertNotNull(texts(screen(main)), findText(findView(screen(main), RowTagsView.class), p[1]));
		}
		RowPhotoView photos = findView(screen(main), RowPhotoView.class);
		assertNotNull(texts(screen(main)), photos);
		View add = addTile(photos);
		assertNotNull(add);
		click(add);
		tapText(main.findViewById(R.id._pullmenu), "选取照片");
		ShadowActivity.IntentForResult album = Shadows.shadowOf(main).getNextStartedActivityForResult();
		assertEquals(LocalAlbum.class.getName(), album.intent.getComponent().getClassName());
		assertEquals(2001, album.requestCode);
		Robolectric.setupContentProvider(EstateJobsTest.Media.class, "media");
		String file = EstateJobsTest.Media.photo().getPath();
		for (int i = 7; i <= 8; i++) {
			LocalImageHelper.LocalFile picked = new LocalImageHelper.LocalFile();
			picked.setOriginalUri("content://media/external/images/media/" + i);
			picked.setPath(file);
			LocalImageHelper.getInstance().getCheckedItems().add(picked);
		}
		LocalImageHelper.getInstance().setResultOk(true);
		Shadows.shadowOf(main).receiveResult(album.intent, Activity.RESULT_OK, new Intent());
		settle();
		String[] kinds = {"带看合影", "房源照片"};
		for (int i = 0; i < kinds.length; i++) {	// a long press on a photo sorts it
			assertTrue(((View) allOf(findView(screen(main), RowPhotoView.class), R.id.inner_img).get(i).getParent()).performLongClick());
			settle();
			tapText(main.findViewById(R.id._pullmenu), kinds[i]);
			waitUntil(() -> !main.findViewById(R.id._pullmenu).isShown());	// the menu slides away (in real time)
		}
		fillField(screen(main), "请输入客户的看房反馈", "客户喜欢南向两房");
		picture(main, "C8-look");
		titleRight(main);
		List<Record> looks = ask("CustomerLook/ReadList", "vKeyword", "客户喜欢南向两房");
		assertEquals(1, looks.size());
		assertEquals("C0001", looks.get(0).getField("OwnerRowID"));
		assertEquals("1", looks.get(0).getField("FlagLook"));
		assertEquals("张伟", looks.get(0).getField("LookWithEmpName"));	// 看房人
		assertTrue(looks.get(0).getField("Properties"), looks.get(0).getField("Properties").contains("\"Code\":\"P0003\""));
		click(main.findViewById(R.id.tab_1));
		tapHomeButton(main, "我的带看");
		waitShown(() -> findText(screen(main), "客户喜欢南向两房") != null);
		View row = listRow(screen(main), "客户喜欢南向两房");
		picture(main, "C8-in-looks");
		String shown = texts(row);
		assertTrue(shown, shown.contains("王先生") && shown.contains("张伟") && shown.contains(today())
				&& shown.contains("华侨城御湖 2栋 2101 四房两厅 128㎡") && shown.contains("香蜜湖花园 3栋 1201 三房两厅 98㎡"));
		click((View) row.findViewById(R.id.inner_accessory).getParent());
		waitShown(() -> findText(screen(main), "房源照片") != null);
		shown = texts(screen(main));
		assertTrue(shown, shown.contains("带看照片") && shown.contains("带看合影") && shown.contains("房源照片") && !shown.contains("看房确认书"));
	}

	/** The views with this id under root. */
	private static List<View> allOf(View root, int id) {
		List<View> found = new java.util.ArrayList<>();
		for (View v : allViews(root)) if (v.getId() == id) found.add(v);
		return found;
	}

	/** The tags row's + button: its last clickable picture (each tag before it has its delete picture). */
	private static View tagAdd(View root) {
		if (root instanceof android.widget.ImageView && root.hasOnClickListeners()) return root;
		if (root instanceof ViewGroup) for (int i = ((ViewGroup) root).getChildCount() - 1; i >= 0; i--) {
			View found = tagAdd(((ViewGroup) root).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}

	/** The photo row's add tile: the clickable view that holds no photo. */
	private static View addTile(View root) {
		if (root.hasOnClickListeners() && root.getTag() == null && root.getVisibility() == View.VISIBLE) return root;
		if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
			View found = addTile(((ViewGroup) root).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}
}
