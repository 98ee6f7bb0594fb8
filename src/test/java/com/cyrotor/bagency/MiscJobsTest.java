package com.cyrotor.bagency;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.alvafen.utils.LoanUtils;
import com.alvafen.utils.NumberUtils;
import com.cyrotor.bagency.fragment.customer.CustomerBrowseFragment;
import com.cyrotor.bagency.fragment.notmix.WebBrowserFragment;
import com.iflytek.cloud.SpeechRecognizer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs PU1 (a tapped push notification opens the app) and X1–X4 (the mortgage calculator; web pages, their
 * bridge BAgency, voice input and the device's location). PU2 is unreached: no test.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MiscJobsTest.PlaceGeocoder.class)
public class MiscJobsTest extends JobTestBase {

	@After
	public void silence() {
		SpeechRecognizer.setInput(null);
		PlaceGeocoder.place = null;
	}

	//Helpers

	/** Logs in and opens the home button 联动平台, a server-configured web page. */
	private WebView webPage(MainAct main) {
		tapPaged(screen(main), "联动平台");
		assertTrue(content(main) instanceof WebBrowserFragment);
		return findView(content(main).getView(), WebView.class);
	}

	/** What the app last ran in the page (a javascript: address). */
	private static String script(WebView web) {
		String url = Shadows.shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url != null && url.startsWith("javascript:"));
		return url.substring("javascript:".length());
	}

	/** The object the page's script sees as BAgency. */
	private static WebBrowserFragment.MyFunction bridge(WebView web) {
		return (WebBrowserFragment.MyFunction) Shadows.shadowOf(web).getJavascriptInterface("BAgency");
	}

	/** The page asks to go to this address (a link or location.href). */
	private void navigate(WebView web, String url) {
		assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
		settle();
	}

	/** The device's last fix, from the GPS, and the place the geocoder names for it. */
	private static void fix(double lat, double lng, String address) {
		Context app = RuntimeEnvironment.getApplication();
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		Shadows.shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Shadows.shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		PlaceGeocoder.place = address;
	}

	/** The host's geocoding service: it names one place for any position (Robolectric's answers per Geocoder object). */
	@Implements(Geocoder.class)
	public static class PlaceGeocoder {
		static String place;

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			Address address = new Address(Locale.getDefault());
			address.setAddressLine(0, place);
			return place == null ? new ArrayList<>() : Collections.singletonList(address);
		}
	}

	// PU1: JPush's "notification opened" broadcast starts LogoAct in a new task with the push's extras.
	@Test
	public void PU1_openedNotificationStartsTheApp() {
		Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra("cn.jpush.android.ALERT", "新的跟进提醒");
		RuntimeEnvironment.getApplication().sendBroadcast(push);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(LogoAct.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertEquals("新的跟进提醒", started.getStringExtra("cn.jpush.android.ALERT"));
	}

	// PU1: the other JPush broadcasts start nothing.
	@Test
	public void PU1_receivedNotificationStartsNothing() {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtras(new Bundle()));
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	// X1: 房贷计算: a 30-year commercial loan of 100万 at the server's 4.9% (等额本息): the results and the monthly
	// schedule show LoanUtils' figures (5,307.27 a month is the bank's figure for it).
	@Test
	public void X1_mortgageScheduleMatchesLoanUtils() throws Exception {
		MainAct main = loginToMain();
		tapPaged(screen(main), "房贷计算");
		assertTrue(content(main) instanceof MortgageCalculatorFragment);
		pick(main, "20 年", "30 年");
		fillField(screen(main), "商贷金额，单位 万元", "100");
		pick(main, "请选择", "基准利率 4.9%");
		tapPaged(screen(main), "计算");
		assertEquals("计算完毕！", ShadowToast.getTextOfLatestToast());
		LoanUtils.Housing loan = LoanUtils.getHousing(1000000, LoanUtils.PaymentMethod.PrincipalAndInterest, 360, 0.049);
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		String result = texts(content(main).getView());
		assertTrue(result, result.contains("100万\n") && result.contains("30年\n") && result.contains("5,307.27元\n")
				&& result.contains(nf.format(loan.getRepaymentAtFirstMonth()) + "元\n") && result.contains(nf.format(loan.getTotal() - 1000000) + "元\n")
				&& result.contains(nf.format(loan.getTotal()) + "元\n"));
		picture(main, "X1-result");

		tapPaged(screen(main), "查看还贷明细");
		assertTrue(content(main) instanceof MortgageCalculatorDetailFragment);
		String schedule = texts(content(main).getView());
		NumberFormat f = NumberUtils.getFormtNumberFormat("0.00");
		double remain = 1000000;
		StringBuilder rows = new StringBuilder();
		for (int month = 1; month <= 2; month++) {
			double pay = loan.getRepaymentAtMonth(month), interest = loan.getInterestAtMonth(month);
			remain -= pay - interest;
			rows.append("第" + month + "期\n" + f.format(pay) + "\n" + f.format(pay - interest) + "\n" + f.format(interest) + "\n" + f.format(remain) + "\n");
		}
		assertTrue(schedule, schedule.contains("贷款总额：100.00万元") && schedule.contains("贷款期数：360期(30年)") && schedule.contains(rows));
		assertTrue(schedule.contains("第1期\n5307.27\n1223.93\n4083.33\n998776.07\n"));
		picture(main, "X1-schedule");

		// a provident-fund loan computed next on the same page: its schedule holds that loan only
		click(content(main).getView().findViewById(R.id.titlebar_btn_left));
		tapPaged(screen(main), "公积金");
		fillField(screen(main), "公积金金额，单位 万元", "40");
		pick(main, "请选择", "公积金基准利率 3.25%");
		tapPaged(screen(main), "计算");
		tapPaged(screen(main), "查看还贷明细");
		schedule = texts(content(main).getView());
		assertTrue(schedule, schedule.contains("贷款总额：40.00万元"));
	}

	// X1: a combined loan (组合贷) asks for the provident-fund rate too, then adds both loans; 等额本金 shows the
	// first and the last month.
	@Test
	public void X1_combinedLoanByEqualPrincipal() throws Exception {
		MainAct main = loginToMain();
		tapPaged(screen(main), "房贷计算");
		tapPaged(screen(main), "等额本金");
		tapPaged(screen(main), "组合贷");
		fillField(screen(main), "商贷金额，单位 万元", "60");
		fillField(screen(main), "公积金金额，单位 万元", "40");
		pick(main, "请选择", "基准利率 4.9%");
		tapPaged(screen(main), "计算");
		assertEquals("请选择公积金利率", ShadowToast.getTextOfLatestToast());
		pick(main, "请选择", "公积金基准利率 3.25%");
		tapPaged(screen(main), "计算");
		LoanUtils.Housing sy = LoanUtils.getHousing(600000, LoanUtils.PaymentMethod.Principal, 240, 0.049);
		LoanUtils.Housing gjj = LoanUtils.getHousing(400000, LoanUtils.PaymentMethod.Principal, 240, 0.0325);
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(2);
		String result = texts(content(main).getView());
		// first month: 1,000,000/240 + 600,000×4.9%/12 + 400,000×3.25%/12
		assertTrue(result, result.contains("100万\n") && result.contains("20年\n") && result.contains("7,700元\n")
				&& result.contains(nf.format(sy.getRepaymentAtFirstMonth() + gjj.getRepaymentAtFirstMonth()) + "元\n")
				&& result.contains(nf.format(sy.getRepaymentAtMonth(240) + gjj.getRepaymentAtMonth(240)) + "元\n")
				&& result.contains(nf.format(sy.getTotal() + gjj.getTotal() - 1000000) + "元\n") && !result.contains("每月还款"));
		tapPaged(screen(main), "查看还贷明细");
		String schedule = texts(content(main).getView());
		assertTrue(schedule, schedule.contains("贷款期数：240期(20年)") && schedule.contains("第1期\n7700.00\n4166.67\n3533.33\n995833.33\n"));
	}

	// X1: the schedule jumped straight to its last month, the months before never shown, still counts the
	// remaining principal down to that month's.
	@Test
	public void X1_scheduleJumpedToItsEndShowsTheLastMonthsRemainingPrincipal() throws Exception {
		MainAct main = loginToMain();
		tapPaged(screen(main), "房贷计算");
		fillField(screen(main), "商贷金额，单位 万元", "100");
		pick(main, "请选择", "基准利率 4.9%");
		tapPaged(screen(main), "计算");
		tapPaged(screen(main), "查看还贷明细");
		ListView list = findView(content(main).getView(), ListView.class);
		list.setSelection(list.getCount() - 1);
		settle();
		LoanUtils.Housing loan = LoanUtils.getHousing(1000000, LoanUtils.PaymentMethod.PrincipalAndInterest, 240, 0.049);
		NumberFormat f = NumberUtils.getFormtNumberFormat("0.00");
		String schedule = texts(content(main).getView());
		// the last row: 第240期, …, its interest and nothing left to repay
		assertTrue(schedule, schedule.contains("第240期\n") && schedule.endsWith("\n" + f.format(loan.getInterestAtMonth(240)) + "\n0.00\n"));
	}

	// X2: the page's script opens app pages through BAgency: a customer, another web page; it hides the more button.
	@Test
	public void X2_bridgeOpensAppPages() throws Exception {
		MainAct main = loginToMain();
		WebView web = webPage(main);
		WebBrowserFragment.MyFunction bridge = bridge(web);
		assertNotNull(bridge);
		View more = content(main).getView().findViewById(R.id.titlebar_btn_right);
		bridge.hiddenMoreButton("0");
		settle();
		assertTrue(more.isShown());
		bridge.hiddenMoreButton("1");
		settle();
		assertFalse(more.isShown());

		bridge.customerBrowse("C0001");
		settle();
		assertTrue(content(main) instanceof CustomerBrowseFragment);
		waitUntil(() -> texts(content(main).getView()).contains("王先生"));
		picture(main, "X2-customer");
		click(content(main).getView().findViewById(R.id.titlebar_btn_left));
		assertTrue(content(main) instanceof WebBrowserFragment);

		bridge.webNavigate(serviceRoot() + "/Web/News.aspx?id=N1");
		settle();
		WebView next = findView(content(main).getView(), WebView.class);
		assertTrue(next != web);
		assertEquals(serviceRoot() + "/Web/News.aspx?id=N1", Shadows.shadowOf(next).getLastLoadedUrl());
		assertTrue(Shadows.shadowOf(next).getLastAdditionalHttpHeaders().get("vObjAuth").contains(App.loginRecord.getField("Token")));

		// another site's page gets no login record
		bridge(next).webNavigate("https://news.example.org/today");
		settle();
		WebView outside = findView(content(main).getView(), WebView.class);
		assertEquals("https://news.example.org/today", Shadows.shadowOf(outside).getLastLoadedUrl());
		assertFalse(Shadows.shadowOf(outside).getLastAdditionalHttpHeaders().containsKey("vObjAuth"));
	}

	// X2: paramSelect shows the server's pick list and hands the picked item back to the page's callback.
	@Test
	public void X2_paramSelectAnswersThePage() throws Exception {
		MainAct main = loginToMain();
		WebView web = webPage(main);
		bridge(web).paramSelect("{\"ParamName\":\"MortgageYears\",\"Caption\":\"贷款年限\",\"CallBack\":\"onPicked\",\"CtrlID\":\"years\"}");
		settle();
		View menu = main.findViewById(R.id._pullmenu);
		waitUntil(() -> showing(menu, "25 年") != null);
		assertTrue(texts(menu).contains("贷款年限"));
		picture(main, "X2-param-select");
		tapPaged(menu, "25 年");
		String js = script(web);
		assertTrue(js, js.startsWith("onPicked('years',{") && js.endsWith("})"));
		JSONObject item = new JSONObject(js.substring(js.indexOf('{'), js.length() - 1));
		assertEquals("25", item.getString("Code"));
		assertEquals("25 年", item.getString("Name"));
	}

	// X2: a tel: link asks first and then starts the call; userLogin() opens the login screen again.
	@Test
	public void X2_telLinkAndUserLogin() throws Exception {
		MainAct main = loginToMain();
		WebView web = webPage(main);
		navigate(web, "tel:13800138001");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("是否呼叫 13800138001 ？"));
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		Intent call = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800138001", call.getDataString());

		bridge(web).userLogin();
		settle();
		Intent login = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(LoginAct.class.getName(), login.getComponent().getClassName());
		assertEquals("ReLogin", login.getStringExtra("_Flag"));
	}

	// X3: a page asks for voice input (centamevoice:); what the user says comes back to voicecallback with the page's id.
	@Test
	public void X3_voiceInputReachesThePage() throws Exception {
		MainAct main = loginToMain();
		WebView web = webPage(main);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		SpeechRecognizer.setInput("三室两厅 近地铁");
		navigate(web, "centamevoice://record?uniqueid=memo7");
		assertEquals("voicecallback('memo7', '三室两厅 近地铁');", script(web));
		assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());

		// nothing said: the recording dialog closes and the page gets no text
		SpeechRecognizer.setInput(null);
		navigate(web, "centamevoice://record?uniqueid=memo8");
		assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
		assertEquals("voicecallback('memo7', '三室两厅 近地铁');", script(web));
	}

	// X4: the device's fix goes to the page: cyrotor:getGeoLocation (with the geocoded address), getMyLocation and getMyInfo.
	@Test
	public void X4_locationGoesToThePage() throws Exception {
		MainAct main = loginToMain();
		WebView web = webPage(main);
		fix(22.5431, 114.0579, "深圳市福田区深南大道1001号");
		navigate(web, "cyrotor:" + URLEncoder.encode("{\"action\":\"getGeoLocation\",\"callback\":\"onGeo\"}", "UTF-8"));
		String js = script(web);
		assertTrue(js, js.startsWith("onGeo({") && js.endsWith("});"));
		JSONObject answer = new JSONObject(js.substring(6, js.length() - 2));
		assertEquals(0, answer.getInt("code"));
		assertEquals("22.5431", answer.getJSONObject("data").getString("lat"));
		assertEquals("114.0579", answer.getJSONObject("data").getString("lng"));
		assertEquals("深圳市福田区深南大道1001号", answer.getJSONObject("data").getString("address"));

		bridge(web).getMyLocation("{\"CallBack\":\"onWhere\"}");
		settle();
		js = script(web);
		assertTrue(js, js.startsWith("onWhere({"));
		JSONObject where = new JSONObject(js.substring(8, js.length() - 1));
		assertEquals("22.5431", where.getString("latitude"));
		assertEquals("114.0579", where.getString("longitude"));

		bridge(web).getMyInfo("{\"CallBack\":\"onMe\"}");
		settle();
		js = script(web);
		assertTrue(js, js.startsWith("onMe('{") && js.endsWith("}')"));
		JSONObject me = new JSONObject(js.substring(6, js.length() - 2));
		assertEquals("张伟", me.getString("EmpName"));
		assertEquals("福田一部", me.getString("DeptName"));
		assertEquals("13800138001", me.getString("EmpTel"));
		assertEquals("22.5431", me.getString("latitude"));
	}
}
