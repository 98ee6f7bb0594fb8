/*
 * Robolectric screen tests for the message lists reached from the home screen: system messages,
 * follow-up reminders and news. Each test drives the UI through helpers inherited from ScreenJobs,
 * such as tapping labelled rows and buttons or polling a condition with waitUntil. It then checks
 * both what the screen shows and the records read back from the server through ask and post. A
 * read flag or a report therefore has to reach the server before its check passes. Native graphics
 * mode makes screenshots and text measurement use real rendering.
 */
package com.cyrotor.bagency;

import android.view.View;
import android.widget.TextView;
import android.webkit.WebView;

import com.alvafen.buildin.Record;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs M1–M6: system messages and their buttons, follow-up reminders, news. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageJobsTest extends ScreenJobs {

	//Jobs

	@Test
	public void m1_readSystemMessages_filterUnread_openTheProperty() throws Exception {
		home("系统消息");
		// Finding this row first makes the loaded list a precondition. The text check then expects
		// the price-change message to be present and the follow-up reminder absent, because
		// reminders belong to the other home entry.
		rowOf("五月业务培训通知");
		String shown = texts(screen());
		assertTrue(shown, shown.contains("房源香蜜湖花园3栋1201已调价") && !shown.contains("客户王先生今日需跟进"));
		tap("未读");
		// Under the unread filter the training notice must vanish, so the seeded data has it read
		// already; waitUntil polls instead of checking once.
		waitUntil(() -> findText(screen(), "五月业务培训通知") == null);
		picture(main, "M1-unread");
		TextView title = (TextView) topPage(main).findViewById(R.id.titlebar_title);
		// The title's right edge must not pass the right button area's left edge, and its first
		// line must not be ellipsized, so the filter buttons leave the whole title readable.
		assertTrue("the 全部/已读/未读 buttons cover the title", title.getRight() <= topPage(main).findViewById(R.id.titlebar_btn_right).getLeft()
				&& title.getLayout().getEllipsisCount(0) == 0);
		tap("房源香蜜湖花园3栋1201已调价");
		// Opening the message must flip FlagRead for M02 from 0 to 1 on the server; the record is
		// polled because the flag is set after the tap.
		waitUntil(() -> "1".equals(ask("Message/ReadListOfSystemMessage", "vMsgID", "M02").get(0).getField("FlagRead")));
	}

	// M2: a button that runs in place after a confirmation, and one that opens a page; 李娜 reports the agent's property with a photo
	// on her phone, and one of its photos, and the messages he gets show them.
	@Test
	public void m2_actOnAMessagesButtons() throws Exception {
		String lina = tokenOf("lina", "888888");
		// The report is posted with the second account's token before the list opens, so its
		// message is already there, with the photo URL built from serviceRoot.
		post("Property/SavePropertyReport", lina, new JSONObject().put("vJsonData", new JSONObject().put("PropertyID", "P0001").put("ReportContent", "照片是别家的"))
				.put("vFiles", new JSONArray().put(new JSONObject().put("MediaUrl", serviceRoot() + "/Files/Download.aspx?File=P0001-garden.png"))));
		home("系统消息");
		click(findText(rowOf("房源香蜜湖花园3栋1201已调价"), "标记已读"));
		// Cancelling must leave FlagRead at 0, which proves the button acts only after the
		// confirmation.
		tap("取　消");
		assertEquals("0", ask("Message/ReadListOfSystemMessage", "vMsgID", "M02").get(0).getField("FlagRead"));
		click(findText(rowOf("房源香蜜湖花园3栋1201已调价"), "标记已读"));
		tap("确　认");
		assertEquals("1", ask("Message/ReadListOfSystemMessage", "vMsgID", "M02").get(0).getField("FlagRead"));
		click(findText(rowOf("房源香蜜湖花园3栋1201已调价"), "浏览房源"));
		waitUntil(() -> texts(screen()).contains("FY20240001"));
		picture(main, "M2-property");
		click(topPage(main).findViewById(R.id.titlebar_btn_left));
		click(findText(rowOf("香蜜湖花园 3栋1201 举报 照片是别家的"), "浏览照片"));
		waitForPhoto(topPage(main), "P0001-garden.png");
		assertTrue(texts(topPage(main)), texts(topPage(main)).contains("照片是别家的"));
		picture(main, "M2-report-photos");
		click(topPage(main).findViewById(R.id.titlebar_btn_left));
		// A second report, on photo PH2, is posted while this screen is open; it shows only after
		// the list is left and reopened.
		post("PropertyRealLook/RealLookReportApply", lina, new JSONObject().put("vJsonData", new JSONObject().put("PhotoID", "PH2").put("ReportReason", "照片是旧的")));
		click(topPage(main).findViewById(R.id.titlebar_btn_left));	// the list anew
		tap("系统消息");
		click(findText(rowOf("香蜜湖花园 3栋1201 照片举报 照片是旧的"), "浏览照片"));	// the photo she reported
		// The opened photo must be the one tied to PH2, not the garden photo from the first
		// report.
		waitForPhoto(topPage(main), "P0001-bedroom.png");
	}

	@Test
	public void m3_forceLogoutASuspiciousLogin() throws Exception {
		home("系统消息");
		click(findText(rowOf("账号在新设备登录"), "注销登录"));
		tap("强制注销该登录");
		assertEquals("注销成功！", ShadowToast.getTextOfLatestToast());
		List<Record> devices = ask("SystemUser/GetMyLoginDeviceList");
		// Every remaining device must differ from the logged-out one; an empty list would pass
		// this loop, hence the size check after it.
		for (Record d : devices) assertTrue(!"HUAWEI-22C8".equals(d.getField("DeviceID")));
		assertTrue(devices.size() > 0);	// this device stays logged in
	}

	@Test
	public void m4_readAFollowUpReminder_openTheCustomer() throws Exception {
		home("跟进提醒");
		View row = rowOf("上次跟进：看过香蜜湖花园");
		picture(main, "M4-reminders");
		// Only reminders are listed here, so M1's system message must be absent.
		assertNull(findText(screen(), "五月业务培训通知"));
		click(findText(row, "点击客户浏览"));
		// Opening the customer marks reminder M01 read, polled until FlagRead is 1.
		waitUntil(() -> "1".equals(ask("Message/ReadListOfFollowAlertMessage", "vMsgID", "M01").get(0).getField("FlagRead")));
	}

	// M5: the news row opens its page (asked as the logged-in user), which has nothing to share.
	@Test
	public void m5_readCompanyNews() throws Exception {
		home("公司新闻");
		click(rowOf("公司五月业绩表彰"));
		WebView page = findView(screen(), WebView.class);
		assertEquals(serviceRoot() + "/News/NW01", Shadows.shadowOf(page).getLastLoadedUrl());
		// The page request carries a vObjAuth header that contains the current login token, so the
		// news is fetched as that user.
		assertTrue(Shadows.shadowOf(page).getLastAdditionalHttpHeaders().get("vObjAuth").contains(App.loginRecord.getField("Token")));
		// No right title-bar button means the page offers no share action.
		assertNull(visible(screen(), R.id.titlebar_btn_right));
		picture(main, "M5-news");
	}

	// M6: the official news page opens from its home item, with the share button; its share parameter names the
	// employee logged in (李娜 here).
	@Test
	public void m6_readOfficialNews() throws Exception {
		pickCompany();
		// Logs in as a second account instead of the default user, so the share parameter can be
		// matched to that account's employee ID.
		main = login(launchToLogin(), "lina", "888888");
		tap("官方资讯");
		WebView page = findView(screen(), WebView.class);
		assertEquals(serviceRoot() + "/News/Official", Shadows.shadowOf(page).getLastLoadedUrl());
		assertNotNull(visible(screen(), R.id.titlebar_btn_right));	// share
		picture(main, "M6-official-news");
		String parm = null;
		// The share parameter comes from the dynamic-count list: the last entry keyed OfficialNews
		// supplies UrlParm, and with no such entry parm stays null and the assertion fails.
		for (Record r : ask("AppHomePage/GetDynamicCount")) if ("OfficialNews".equals(r.getField("Key"))) parm = r.getField("UrlParm");
		assertEquals("EmpID=E002", parm);
	}
}
