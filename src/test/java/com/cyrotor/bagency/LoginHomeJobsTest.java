/*
 * Robolectric tests that drive the login screen and the home tab of the app against the local
 * server held in the inherited `server` field. Each test either launches LoginAct or logs straight
 * into MainAct through the JobTestBase helpers. It then clicks, types and taps views, and uses
 * waitUntil to wait for the server's answers, which arrive asynchronously. Some state outlives a
 * single screen: WXEntryActivity.WeixinCode, App.loginRecord and the SPUtils.System preferences.
 * The tests set these or check them to see what a flow left behind. picture saves screenshots of
 * the states being checked.
 */
package com.cyrotor.bagency;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyrotor.bagency.db.SPUtils;
import com.cyrotor.bagency.fragment.SystemMessageListFragment;
import com.cyrotor.bagency.fragment._HomeUserDefinedFragment;
import com.cyrotor.bagency.fragment.CustomerListFragment;
import com.cyrotor.bagency.fragment.notmix.WebBrowserFragment;
import com.cyrotor.bagency.fragment.property.PropertyBrowseFragment;
import com.cyrotor.bagency.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs A2, A4–A7 (the login's other ways, re-login, exit) and B1–B7 (the home tab). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginHomeJobsTest extends JobTestBase {

	/** Taps the row or cell that shows this text, swiping the home grid on to a button on a later page. */
	private void tap(Activity activity, String text) {
		// screen(activity) gives the root view that tapPaged searches and swipes through.
		tapPaged(screen(activity), text);
	}

	/**
	 * Only the activity's own window is read, so text in a separate dialog window never shows up
	 * here; tests read those through ShadowAlertDialog instead.
	 */
	private static String shown(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	// A2: the company picked from the server's list is kept, and the login goes to it.
	@Test
	public void A2_pickedCompanyIsKept() throws Exception {
		pickCompany();
		Activity login = launchToLogin();
		// Tapping the city row asks the server for its company list, and the list arrives
		// asynchronously, so the test waits for the row before tapping it.
		click(login.findViewById(R.id.layout_city));
		waitUntil(() -> findText(login.getWindow().getDecorView(), "广州置业房产") != null);
		picture(login, "A2-companies");
		tap(login, "广州置业房产");
		// The full shown text is the failure message, so a miss prints what the screen actually
		// held.
		assertTrue(shown(login), shown(login).contains("广州置业房产"));
		// The pick must land in both stores under the same id: the saved preference and the base
		// record the login reads.
		assertEquals("GZ01", SPUtils.System.getString(login, "CompanyID"));
		assertEquals("GZ01", App.getBaseRecordField("CompanyID"));
		// The login succeeds and yields EmpID E001, which shows it reached the server under the
		// picked company.
		MainAct main = login(login, USER, PASSWORD);
		assertEquals("E001", App.loginRecord.getField("EmpID"));
		assertFalse(main.isFinishing());
	}

	// A4: with WeChat absent the user is told so; a saved openid the server knows logs in.
	@Test
	public void A4_weixinLogin() {
		pickCompany();
		Activity login = launchToLogin();
		// Robolectric has no WeChat client, so the first tap can only end in the not-installed
		// toast.
		click(login.findViewById(R.id.layout_weixin));
		assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());

		// With an openid saved, the second tap sends it to the server instead of needing WeChat.
		SPUtils.System.save(login, new String[][]{{"WX_openid", "oWX_wangqiang"}});
		click(login.findViewById(R.id.layout_weixin));
		// MainAct is started only after the server answers, so the test waits for the start intent
		// before running it.
		waitUntil(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
		startNext(login, MainAct.class);
		// The server answers this openid with employee E003, and the openid stays saved for the
		// next login.
		assertEquals("E003", App.loginRecord.getField("EmpID"));
		assertEquals("oWX_wangqiang", SPUtils.System.getString(login, "WX_openid"));
	}

	// A4: WeChat's answer (an authorisation code) is sent on resume; the server's refusal is shown.
	@Test
	public void A4_weixinCodeIsSentOnResume() {
		pickCompany();
		Activity login = launchToLogin();
		// The static code is set the way WeChat's callback activity would leave it.
		WXEntryActivity.WeixinCode = "CODE1";
		// setup() runs onResume on a fresh LoginAct, which is where the code is picked up.
		Robolectric.buildActivity(LoginAct.class).setup();
		settle();
		// The code is cleared once read, so a later resume cannot send it a second time.
		assertNull(WXEntryActivity.WeixinCode);
		// A ProgressDialog is showing while the request runs, so the wait skips it and stops at
		// the first real alert, which carries the refusal.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		assertTrue(texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("微信登录暂不可用"));
	}

	// A5: a login answered with WX_Rebind asks WeChat again, and the code WeChat returns binds the account.
	@Test
	public void A5_weixinRebindAfterLogin() {
		pickCompany();
		// The server answers this user's login with WX_Rebind, so MainAct tries to open WeChat and
		// gets the not-installed toast.
		MainAct main = login(launchToLogin(), "zhaolei", "777777");
		assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
		WXEntryActivity.WeixinCode = "CODE9";
		// Calling onResume by hand stands for returning from WeChat with CODE9 set; the server
		// binds it as the openid wx_CODE9.
		main.onResume();
		waitUntil(() -> "wx_CODE9".equals(App.loginRecord.getField("WX_openid")));
		assertEquals("wx_CODE9", SPUtils.System.getString(main, "WX_openid"));
		// Both the login record and the saved preference hold the new openid, and the code has
		// been consumed.
		assertNull(WXEntryActivity.WeixinCode);
	}

	// A6: an expired login (the server restarted) opens the login screen with the company locked; logging in
	// again closes it without a second MainAct.
	@Test
	public void A6_reloginAfterExpiry() throws Exception {
		MainAct main = loginToMain();
		// The token is kept so the test can show that the re-login issued a new one.
		String oldToken = App.loginRecord.getField("Token");
		int port = server.getPort();
		server.stop();
		// The server restarts on the same port, so the app's address still works but the server no
		// longer knows the old token.
		server = StandInServer.start(port);
		// Opening tab_2 makes a request with the stale token, which starts LoginAct.
		click(main.findViewById(R.id.tab_2));
		waitUntil(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
		Activity relogin = startNext(main, LoginAct.class);
		// No click listener on the city row means the company cannot be changed during a re-login.
		assertFalse(relogin.findViewById(R.id.layout_city).hasOnClickListeners());
		type(relogin, R.id.edt_uname, USER);
		type(relogin, R.id.edt_pwd, PASSWORD);
		click(relogin.findViewById(R.id.btn_ok));
		waitUntil(relogin::isFinishing);
		// The re-login only finishes itself and starts no activity, so no second MainAct is
		// created.
		assertNull(Shadows.shadowOf(relogin).getNextStartedActivity());
		assertFalse(oldToken.equals(App.loginRecord.getField("Token")));
		assertFalse(main.isFinishing());
	}

	// A7: Back on the home tab asks 是否退出？, and yes logs out and closes.
	@Test
	public void A7_backOnHomeExits() {
		MainAct main = loginToMain();
		// true means MainAct handled Back itself instead of closing straight away.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		settle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("是否退出？"));
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		// The positive button finishes MainAct at once.
		assertTrue(main.isFinishing());
		// The login record is emptied later, after the logout, hence the wait.
		waitUntil(() -> App.loginRecord.getFieldCount() == 0);
	}

	// B1: the home tab shows the server's function grid; a button opens its page (公客池 hides the tabs).
	@Test
	public void B1_homeShowsTheFunctionGrid() throws Exception {
		MainAct main = loginToMain();
		String shown = shown(main);
		// These three labels come from the server's function grid; any one missing fails with the
		// whole screen text.
		assertTrue(shown, shown.contains("新增客户") && shown.contains("房贷计算") && shown.contains("潜在盘"));
		picture(main, "B1-home");
		// 公客池 may sit on a later page of the grid; tap swipes until it is found.
		tap(main, "公客池");
		assertTrue(content(main) instanceof CustomerListFragment);
		assertFalse(main.findViewById(R.id.tab_1).isShown());
		picture(main, "B1-public-customers");
	}

	// B2: a button with FlagUrl opens its address in the web browser page.
	@Test
	public void B2_webButtonOpensItsPage() throws Exception {
		MainAct main = loginToMain();
		tap(main, "联动平台");
		assertTrue(content(main) instanceof WebBrowserFragment);
		WebView web = findView(content(main).getView(), WebView.class);
		// The loaded address is the service root followed by the button's FlagUrl path.
		assertEquals(serviceRoot() + "/Web/LinkPlatform.aspx", Shadows.shadowOf(web).getLastLoadedUrl());
	}

	// B3: the 动态 rows show the server's unread counts, the tab badge sums them, a row opens its list.
	@Test
	public void B3_dynamicCategoriesAndBadge() throws Exception {
		MainAct main = loginToMain();
		String shown = shown(main);
		assertTrue(shown, shown.contains("动态") && shown.contains("系统消息") && shown.contains("跟进提醒"));
		int sum = 0;
		ViewGroup rows = (ViewGroup) content(main).getView();
		// Each touchable view under the 动态 content is treated as a row that may carry its own
		// unread count.
		for (View row : rows.getTouchables()) {
			TextView count = row.findViewById(R.id.inner_text_new);
			// Only a count whose grandparent is this row belongs to it, which keeps a nested
			// touchable from adding another row's number. Hidden counts add nothing. For example,
			// visible counts 3 and 2 sum to 5, and the badge must read "5".
			if (count != null && count.getParent().getParent() == row && count.getVisibility() == View.VISIBLE) sum += Integer.parseInt(count.getText().toString());
		}
		TextView badge = main.findViewById(R.id.tab_1).findViewById(R.id.inner_text_new);
		// A positive sum keeps the badge check from passing on an empty screen where both would be
		// zero.
		assertTrue(sum > 0);
		assertTrue(badge.isShown());
		assertEquals("" + sum, badge.getText().toString());
		tap(main, "系统消息");
		assertTrue(content(main) instanceof SystemMessageListFragment);
	}

	// B4: 工作量化 shows the counts per work type for the chosen period: none of the seeded May 2024 work today,
	// all of it for a range over May 2024 picked in 自定义's date-range form.
	@Test
	public void B4_workCounts() throws Exception {
		MainAct main = loginToMain();
		String shown = shown(main);
		assertTrue(shown, shown.contains("工作量化") && shown.contains("客户中心") && shown.contains("客户跟进"));
		// The seeded work is all in May 2024, so today's period counts zero.
		assertEquals("0", count(main, "客户跟进"));
		// 昨日 makes the grid reload; the wait makes sure it is back before 自定义 is tapped.
		tap(main, "昨日");
		waitUntil(() -> shown(main).contains("客户跟进"));
		pickMay2024(main);
		// The range is applied asynchronously; the wait ends once 客户跟进 reads the full May count of
		// 4.
		waitUntil(() -> "4".equals(count(main, "客户跟进")));
		assertEquals("2", count(main, "房源跟进"));	// 张伟's, not 王强's
		assertEquals("1", count(main, "通话次数"));
		picture(main, "B4-work-counts");
	}

	/** 自定义: the date-range form, 2024-05-01 to 2024-05-31 picked in its date popups, then 确定. */
	private void pickMay2024(MainAct main) {
		tap(main, "自定义");
		assertTrue(content(main) instanceof _HomeUserDefinedFragment);
		assertTrue(shown(main).contains("确定"));
		// Months count from zero, as in java.util.Calendar: {2024, 4, 1} is 1 May and {2024, 4,
		// 31} is 31 May.
		pickDates(content(main).getView(), new int[]{2024, 4, 1}, new int[]{2024, 4, 31});
		// The title bar's right button is 确定 and applies the range.
		click(content(main).getView().findViewById(R.id.titlebar_btn_right));
	}

	/** The number shown above this title in 工作量化. */
	private static String count(MainAct main, String title) {
		// A cell is a ViewGroup with exactly two TextViews: the number first and the title second.
		for (View v : allViews(content(main).getView())) {
			ViewGroup cell = v instanceof ViewGroup ? (ViewGroup) v : null;
			// contentEquals compares the characters of any CharSequence, so a styled title still
			// matches.
			if (cell != null && cell.getChildCount() == 2 && cell.getChildAt(0) instanceof TextView && cell.getChildAt(1) instanceof TextView
					&& title.contentEquals(((TextView) cell.getChildAt(1)).getText())) return ((TextView) cell.getChildAt(0)).getText().toString();
		}
		// The first matching cell wins. null means no cell carries this title.
		return null;
	}

	// B5: a work-type title opens the report page for all its keys and the chosen period; the page lists the period's
	// counts, and a count's drill-down (the page's BAgency.showEmployeeWorkDetail) lists the records it counted.
	@Test
	public void B5_workReportOpens() throws Exception {
		MainAct main = loginToMain();
		View title = findText(content(main).getView(), "盘源");
		while (!title.hasOnClickListeners()) title = (View) title.getParent();
		click(title);
		assertTrue(content(main) instanceof WebBrowserFragment);
		// The raw address is kept for fetching. The decoded copy lets 今日 be compared as plain
		// text, since it travels percent-encoded.
		String loaded = Shadows.shadowOf(findView(content(main).getView(), WebView.class)).getLastLoadedUrl(), url = URLDecoder.decode(loaded, "UTF-8");
		// Tapping 盘源 asks for WorkType=Property with key=ALL and the current period, which is
		// today.
		assertTrue(url, url.startsWith(serviceRoot()) && url.contains("/Report/frmMobileHomePage.aspx?WorkType=Property&key=ALL&ReportDimension=今日"));
		// The report is fetched separately because the shadow WebView only records addresses and
		// loads nothing.
		assertTrue(page(loaded), page(loaded).contains("房源跟进：0"));

		// The title bar's left button leads back to the home grid, so the period can be changed.
		click(content(main).getView().findViewById(R.id.titlebar_btn_left));
		pickMay2024(main);
		title = findText(content(main).getView(), "盘源");
		while (!title.hasOnClickListeners()) title = (View) title.getParent();
		click(title);
		WebView web = findView(content(main).getView(), WebView.class);
		String report = page(Shadows.shadowOf(web).getLastLoadedUrl());
		assertTrue(report, report.contains("房源跟进：2"));
		// The call's argument is cut out as text: it starts 23 characters after the opening of
		// "showEmployeeWorkDetail(" and ends before ")'>房源跟进".
		String detail = report.substring(report.indexOf("showEmployeeWorkDetail(") + 23, report.indexOf(")'>房源跟进"));
		((WebBrowserFragment.MyFunction) Shadows.shadowOf(web).getJavascriptInterface("BAgency")).showEmployeeWorkDetail(detail);
		settle();
		waitUntil(() -> texts(content(main).getView()).contains("业主诚心出售，可谈"));
		String shown = texts(content(main).getView());
		// The list must hold the counted records' texts and must not hold 高层望湖.
		assertTrue(shown, shown.contains("已实勘拍照") && shown.contains("香蜜湖花园 3栋1201") && !shown.contains("高层望湖"));
		picture(main, "B5-work-detail");
	}

	/** The page at this address as the web view gets it (with the logged-in user's vObjAuth). */
	private static String page(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// The token travels as the JSON header vObjAuth, {"Token":"…"}, so the server treats the
		// request as coming from the logged-in user.
		c.setRequestProperty("vObjAuth", "{\"Token\":\"" + App.loginRecord.getField("Token") + "\"}");
		// getInputStream throws on an HTTP error status, so a refused page fails the test instead
		// of returning an error body.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	// B6: the title's left button starts the scanner; a scanned pid: opens that property when home resumes.
	@Test
	public void B6_scanOpensAProperty() throws Exception {
		MainAct main = loginToMain();
		// On the home page, the title's left button starts QRCodeAct for a result.
		click(content(main).getView().findViewById(R.id.titlebar_btn_left));
		Intent scan = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(QRCodeAct.class.getName(), scan.getComponent().getClassName());
		scanned(content(main), "pid:P0001");
		settle();
		picture(main, "B6-scanned-property");
		// If the page did not open, the failure message collects the current fragment, the last
		// toast and any dialog text.
		assertTrue(content(main) + " " + ShadowToast.getTextOfLatestToast() + " " + (ShadowAlertDialog.getLatestAlertDialog() == null ? "" : texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView())),
				content(main) instanceof PropertyBrowseFragment);
		assertTrue(shown(main), shown(main).contains("香蜜湖花园") && shown(main).contains("FY20240001"));
	}

	// B7: a scanned ssid: asks the server (flag 600), shows 扫码登录, and 确认 lets the web page in (flag 700).
	@Test
	public void B7_scanToLoginOnTheWeb() throws Exception {
		MainAct main = loginToMain();
		Fragment home = content(main);
		// An ssid: text sends the scan to the server (flag 600). The confirmation page opens only
		// after the answer, hence the wait.
		scanned(home, "ssid:WEB42");
		waitUntil(() -> content(main) instanceof com.cyrotor.bagency.fragment.QRCodeLoginFragment);
		assertTrue(shown(main).contains("扫码登录"));
		// btn_ok is 确认; its request (flag 700) ends in the success toast, and then the home page
		// comes back.
		click(content(main).getView().findViewById(R.id.btn_ok));
		waitUntil(() -> "扫码登录成功！".equals(ShadowToast.getTextOfLatestToast()));
		settle();
		assertTrue(content(main) instanceof com.cyrotor.bagency.fragment.HomeFragment);
	}

	/** The scanner's answer as QRCodeAct returns it to the home page, then the page resumes. */
	private static void scanned(Fragment home, String text) {
		// The result comes back under request code 500 with the text in the "_Result" extra.
		// onResume follows because the page acts on the scan only when it resumes.
		home.onActivityResult(500, Activity.RESULT_OK, new Intent().putExtra("_Result", text));
		home.onResume();
	}
}
