/*
 * Tests the layer every job rests on, against a StandInServer on a free port. They cover Record to
 * JSON and back through JSONToRecords, the search conditions and paging that WebParams builds, how
 * WebResult judges a flag and reports it on an activity, and how App.webClient turns server
 * answers and failures into WebResults. Before each test the server is started, App.loginRecord is
 * emptied and ServiceRoot points at that server. After each test the server is stopped. Tests that
 * need a token call logIn first.
 */
package com.cyrotor.bagency.db;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.alvafen.buildin.Record;
import com.cyrotor.bagency.App;
import com.cyrotor.bagency.LoginAct;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The rules every job rests on: Record ↔ JSON, the search fields and paging sent, WebResult's flags, WebClient's errors. */
@RunWith(RobolectricTestRunner.class)
public class RecordAndWebTest {
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 takes any free port, and getPort() reports the one chosen.
		server = StandInServer.start(0);
		// An empty record means no token from an earlier test, which the 401 check in the token
		// test relies on.
		App.loginRecord = new Record();
		// webClient sends to ServiceRoot, so the failure test can redirect it to another port.
		App.setBaseRecord("ServiceRoot", "http://127.0.0.1:" + server.getPort());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	//Record <-> JSON

	@Test
	public void aRecordComesBackWholeFromItsJson() throws Exception {
		Record tel = new Record();
		tel.setField("Tel", "13800000000");
		Record inner = new Record();
		inner.setField("PageIndex", "2");
		inner.setRecords("Rows", new ArrayList<>(Arrays.asList(tel)));
		Record r = new Record();
		r.setField("CustName", "王先生");
		// A String field whose text happens to be a JSON array stays text in the round trip and is
		// parsed only by toRecordList.
		r.setField("CustTel", "[{\"Tel\":\"13900000000\"}]");	// an array travelling as text
		r.setRecord("Page", inner);
		r.setRecords("menus", new ArrayList<>(Arrays.asList(tel, new Record())));

		String json = r.toJson();
		// Neither "__r_" nor "__l_" may appear anywhere in the JSON text.
		assertFalse(json, json.contains("__r_") || json.contains("__l_"));
		Record back = JSONToRecords.toRecords(json);
		assertEquals("王先生", back.getField("CustName"));
		assertEquals("2", back.getRecord("Page").getField("PageIndex"));
		assertEquals("13800000000", back.getRecord("Page").getRecords("Rows").get(0).getField("Tel"));
		// An empty record inside a list still counts, so the list keeps its two entries.
		assertEquals(2, back.getRecords("menus").size());
		assertEquals("13900000000", JSONToRecords.toRecordList(back.getField("CustTel")).get(0).getField("Tel"));
	}

	@Test
	public void jsonValuesBecomeFieldsRecordsListsOrNothing() throws Exception {
		Record r = JSONToRecords.toRecords("{\"flag\":200,\"FlagMore\":true,\"Gone\":null,\"Tabs\":[\"基本资料\",\"跟进信息\"],"
				+ "\"content\":[],\"Page\":{\"Rows\":\"5\"},\"menus\":[{\"MenuID\":\"more\"}]}");
		// A number and a boolean become the text fields "200" and "true".
		assertEquals("200", r.getField("flag"));
		assertEquals("true", r.getField("FlagMore"));
		// A JSON null leaves no field at all, not an empty one.
		assertFalse(r.containsField("Gone"));
		// An array of plain values stays a field holding JSON text, which toBaseList turns into a
		// list.
		assertEquals(Arrays.asList("基本资料", "跟进信息"), JSONToRecords.toBaseList(r.getField("Tabs")));
		// An empty array becomes an empty list of records, an object becomes a record and an array
		// of objects becomes a list.
		assertTrue(r.getRecords("content").isEmpty());
		assertEquals("5", r.getRecord("Page").getField("Rows"));
		assertEquals("more", r.getRecords("menus").get(0).getField("MenuID"));
	}

	@Test
	public void emptyOrBadTextGivesEmptyListsButNoRecord() {
		// toRecords throws JSONException for null, empty text, text that is not JSON and a
		// top-level array alike.
		for (String bad : new String[]{null, "", "not json", "[1,2]"}) {
			try {
				JSONToRecords.toRecords(bad);
				fail("a record from " + bad);
			} catch (JSONException expected) {
			}
		}
		// The list readers are lenient: the same bad inputs, and blank text too, give empty lists
		// instead of throwing.
		for (String bad : new String[]{null, "", " ", "not json"}) {
			assertTrue(bad, JSONToRecords.toRecordList(bad).isEmpty());
			assertTrue(bad, JSONToRecords.toBaseList(bad).isEmpty());
		}
		// A null element is dropped and the number 1 comes back as the text "1".
		assertEquals(Arrays.asList("a", "1"), JSONToRecords.toBaseList("[\"a\",null,1]"));
		// An element that is not an object, here "x", is skipped, so one record remains.
		assertEquals(1, JSONToRecords.toRecordList("[{\"Tel\":\"1\"},\"x\"]").size());
	}

	//WebParams

	@Test
	public void searchFieldsKeepOnlyFilledNamedConditions() throws Exception {
		List<Record> fields = new ArrayList<>();
		WebParams.newASearchField(fields, field("Trade", "", "求购", "", "t"));	// no display name: left out
		WebParams.newASearchField(fields, field("Trade", "交易", "", "", "t"));	// no value: left out
		WebParams.newASearchField(fields, field("Area", "面积", "", "", "iTi"));	// a range with no ends: left out
		// A range condition with only its lower end kept: v1 "300" and an empty v2 make the
		// SearchValue "300^".
		WebParams.newASearchField(fields, field("Price", "价格", "300", "", "iTi"));
		WebParams.newASearchField(fields, field("Status", "状态", "有效", "", "t"));
		// Only Price and Status are kept, so they sit at positions 0 and 1, and a condition that
		// was left out is at -1.
		assertEquals(2, fields.size());
		assertEquals("300^", fields.get(0).getField("SearchValue"));
		assertEquals(1, WebParams.inTheSearchFieldPos(fields, "Status"));
		assertEquals(-1, WebParams.inTheSearchFieldPos(fields, "Trade"));

		JSONObject sent = new JSONObject(WebParams.newVSearchFields(fields).toJson());
		// Conditions are sent under "Fields" in the order they were added, so index 1 is Status,
		// whose fd1 fills both GroupName and FieldName1.
		JSONObject status = sent.getJSONArray("Fields").getJSONObject(1);
		assertEquals("Status", status.getString("GroupName"));
		assertEquals("Status", status.getString("FieldName1"));
		assertEquals("有效", status.getString("SearchValue"));
		assertEquals("1", status.getString("Operation"));
		assertEquals("3", new JSONObject(WebParams.newVPageAttribute(3).toJson()).getString("PageIndex"));

		// the server reads them: only the customers with status 有效 come back, on the page asked for
		logIn();
		// subList(1, 2) sends the Status condition alone. The server returns the four 有效
		// customers, and FlagMoreData "0" says there is no further page.
		WebResult page1 = App.webClient.Customer_ReadList(null, "", WebParams.newVPageAttribute(1), WebParams.newVSearchFields(fields.subList(1, 2)));
		assertTrue(page1.getErrorDesc(), page1.isSuccess());
		assertEquals(4, page1.getContentList().size());
		for (Record c : page1.getContentList()) assertEquals("有效", c.getField("Status"));
		assertEquals("0", page1.getPageObject().getField("FlagMoreData"));
		// Page 2 with both conditions comes back empty.
		assertTrue(App.webClient.Customer_ReadList(null, "", WebParams.newVPageAttribute(2), WebParams.newVSearchFields(fields)).getContentList().isEmpty());
	}

	/**
	 * Builds a condition record in the raw form that newASearchField reads, with op fixed at "1"
	 * and sdt at "s".
	 */
	private static Record field(String fd1, String dn, String v1, String v2, String dt) {
		Record f = new Record();
		f.setField("fd1", fd1);
		f.setField("dn", dn);
		f.setField("v1", v1);
		f.setField("v2", v2);
		f.setField("dt", dt);
		f.setField("op", "1");
		f.setField("sdt", "s");
		return f;
	}

	//WebResult

	@Test
	public void onlyFlag200IsSuccessAndEachErrorIsShownItsWay() {
		// A plain Activity is enough to host the dialogs, toasts and started activities that
		// handleException produces.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// "200" is the only success: handleException returns false and shows nothing.
		assertFalse(new WebResult("200", "").handleException(activity));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(new WebResult(null, "").isError());
		assertTrue(new WebResult("0", "").isError());

		// By default an error shows its description as the message of a dialog.
		assertTrue(new WebResult("0", "客户不存在！").handleException(activity));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("客户不存在！", Shadows.shadowOf(dialog).getMessage().toString());

		assertTrue(new WebResult("-3", "网络连接失败").handleException(activity, WebResult.WarningType.Toast));
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());

		// With None the result is still an error, but the latest dialog and toast stay the ones
		// from before.
		assertTrue(new WebResult("0", "不显示").handleException(activity, WebResult.WarningType.None));
		assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());

		// 401: no message, the login screen opens for a re-login
		assertTrue(new WebResult("401", "登录已过期").handleException(activity));
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginAct.class.getName(), next.getComponent().getClassName());
		// The Intent's extras hold a ReLogin entry, found through their text form.
		assertTrue(next.getExtras().toString(), next.getExtras().toString().contains("ReLogin"));
		assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	//WebClient

	@Test
	public void theServiceAnswersWithFlagsAndKnowsTheLoggedInToken() {
		WebResult cities = App.webClient.GetCityList(null);
		assertTrue(cities.getErrorDesc(), cities.isSuccess());
		// The city list needs no token, and its first city's ServiceRoot is this server's address.
		assertEquals("http://127.0.0.1:" + server.getPort(), cities.getContentList().get(0).getField("ServiceRoot"));

		WebResult refused = App.webClient.UserLogin(null, "zhangwei", "wrong", "");
		// A refusal is flag "0" and carries the server's message.
		assertEquals("0", refused.getFlagFind());
		assertEquals("用户名或密码错误！", refused.getErrorDesc());

		// Without logIn, loginRecord is empty and the server answers with flag 401.
		assertEquals("401", App.webClient.Customer_ReadList(null, "", WebParams.newVPageAttribute(1), null).getFlagFind());
		logIn();
		assertTrue(App.webClient.Customer_ReadList(null, "", WebParams.newVPageAttribute(1), null).isSuccess());
	}

	@Test
	public void aServerDownOrFailingGivesAnErrorResultNeverAThrow() throws Exception {
		int closed;
		// A port taken and then closed at once has nothing listening on it, so the request fails
		// to connect.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		App.setBaseRecord("ServiceRoot", "http://127.0.0.1:" + closed);
		WebResult down = App.webClient.GetCityList(null);
		assertTrue(down.isError());
		assertEquals(WebResult.FLAG_WEB_FAILD, down.getFlagFind());

		// One server with two failures: status 500 with no body (length -1), and a 200 page that
		// is HTML, not JSON.
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		failing.createContext("/SystemUser/GetCityList", ex -> {
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		failing.createContext("/SystemUser/UserLogin", ex -> {
			byte[] page = "<html>维护中</html>".getBytes("UTF-8");
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		failing.start();
		try {
			App.setBaseRecord("ServiceRoot", "http://127.0.0.1:" + failing.getAddress().getPort());
			WebResult error500 = App.webClient.GetCityList(null);
			assertTrue(error500.isError());
			// The error description names the HTTP status.
			assertTrue(error500.getErrorDesc(), error500.getErrorDesc().contains("500"));
			WebResult notJson = App.webClient.UserLogin(null, "zhangwei", "123456", "");
			assertTrue(notJson.isError());
			// A body that cannot be read as JSON has its own flag, FLAG_ERROR_FOR_WEB, apart from
			// the connection failure's FLAG_WEB_FAILD.
			assertEquals(WebResult.FLAG_ERROR_FOR_WEB, notJson.getFlagFind());
		} finally {
			failing.stop(0);
		}
	}

	/**
	 * The login record is replaced by the server's content, which later calls read their token
	 * from. idleMainLooper then runs whatever the login posted to the main thread.
	 */
	private void logIn() {
		WebResult login = App.webClient.UserLogin(null, "zhangwei", "123456", "");
		assertTrue(login.getErrorDesc(), login.isSuccess());
		App.loginRecord = login.getContent();
		ShadowLooper.idleMainLooper();
	}
}
