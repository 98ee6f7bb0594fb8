/*
 * Drives the main screen through employee management, device authorisation and work-summary jobs
 * under Robolectric, and checks each result twice: once in the texts the screen shows and once in
 * the rows the service returns through ask. ScreenJobs, at the end, keeps the logged-in MainAct in
 * its field main. home or mine must set that field before screen, tap, rowOf, titleRight or answer
 * can be used. call bypasses the app and posts raw HTTP as a second client on another device, so a
 * test can see what an action does to sessions other than the app's own.
 */
package com.cyrotor.bagency;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.alvafen.buildin.Record;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs EM1–EM6: employees, their devices and work summaries. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmployeeJobsTest extends ScreenJobs {

	/** Posts one call to the stand-in as another client (token, device) would; returns its flag. */
	private String call(String action, String token, String args) throws Exception {
		// The address is serviceRoot() plus "/" plus the action, so "Employee/ReadList" is posted
		// to root/Employee/ReadList, with the arguments as a JSON body.
		HttpURLConnection c = (HttpURLConnection) new URL(serviceRoot() + "/" + action).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		// The vObjAuth header is a JSON object with the given token and a fixed employee and
		// device ID, so every call comes from the same other device; the login call sends an empty
		// token.
		c.setRequestProperty("vObjAuth", new JSONObject().put("Token", token).put("EmpID", "E002").put("DeviceID", "LINA-PHONE").toString());
		try (OutputStream out = c.getOutputStream()) {
			out.write(args.getBytes(StandardCharsets.UTF_8));
		}
		// The \A delimiter makes Scanner return the whole response body as one token, which is
		// then parsed as one JSON object.
		JSONObject answer = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
		// A successful login (flag "200" with a content object that holds Token) returns the
		// token; any other answer returns only its flag, so a later read gives "200" while its
		// token is valid and "401" once it is not.
		return "200".equals(answer.optString("flag")) && answer.optJSONObject("content") != null && answer.getJSONObject("content").has("Token")
				? answer.getJSONObject("content").getString("Token") : answer.optString("flag");
	}

	//Jobs

	@Test
	public void em1_browseEmployees() throws Exception {
		// Logs in and taps the home button with this title, paging the home grid to it if needed.
		home("员工管理");
		// The list loads asynchronously, so the test waits for a known row before it reads the
		// texts.
		waitUntil(() -> findText(screen(), "王强") != null);
		String shown = texts(screen());
		picture(main, "EM1-employees");
		assertTrue(shown, shown.contains("员工列表") && shown.contains("李娜") && shown.contains("A1003") && shown.contains("南山二部"));
		// the condition bar's 筛选 opens the server's search form; its conditions filter the list
		click((View) hinted(screen(), "筛选").getParent());
		// Types part of a name; after 搜索 only rows whose name contains it should remain.
		fillField(screen(), "请输入员工姓名", "李");
		titleRight();	// 搜索
		// A row that does not match disappearing marks the end of the filtered reload, so the
		// texts read next belong to the new list.
		waitUntil(() -> findText(screen(), "王强") == null);
		shown = texts(screen());
		assertTrue(shown, shown.contains("李娜") && !shown.contains("张伟"));
		picture(main, "EM1-searched");
	}

	@Test
	public void em2_addAnEmployee() throws Exception {
		home("员工管理");
		// The returned row is not used; the call only waits until the list has loaded before the
		// title bar's add button is tapped.
		rowOf("王强");
		titleRight();
		fillField(screen(), "请输入员工姓名", "陈静");
		fillField(screen(), "请输入工号", "A1009");
		fillField(screen(), "请输入手机号码", "13800138009");
		picture(main, "EM2-new-employee");
		titleRight();
		// Queries the service directly; exactly one match shows that the save created the record
		// once and stored the typed staff number.
		List<Record> saved = ask("Employee/ReadList", "vKeyword", "陈静");
		assertEquals(1, saved.size());
		assertEquals("A1009", saved.get(0).getField("EmpNo"));
		// she is in service, and her card calls her mobile
		assertNotNull(findText(rowOf("陈静"), "在职"));
		click(rowOf("陈静").findViewById(R.id.inner_layout_emp));
		// The card masks the middle of the number: 13800138009 is shown as 138****8009.
		waitUntil(() -> findText(screen(), "138****8009") != null);
		click(main.findViewById(R.id.inner_callphone));
		// The dial intent carries the full, unmasked number as a tel: URI.
		assertEquals("tel:13800138009", Shadows.shadowOf(main.getApplication()).getNextStartedActivity().getDataString());
		click(main.findViewById(R.id.titlebar_btn_left));
		// another row edited next comes back into its own place: the new one stays listed
		click(rowOf("李娜"));
		// Waits until the form's phone field holds the loaded value, so the typed number replaces
		// a loaded record and is not itself overwritten by the load.
		waitUntil(() -> hinted(screen(), "请输入手机号码", EditText.class) != null && hinted(screen(), "请输入手机号码", EditText.class).length() > 0);
		fillField(screen(), "请输入手机号码", "13900000002");
		titleRight();
		String shown = texts(screen());
		// indexOf equal to lastIndexOf means the edited row appears exactly once, and the new
		// employee is still listed after the edited row is put back.
		assertTrue(shown, shown.contains("陈静") && shown.indexOf("李娜") == shown.lastIndexOf("李娜"));
	}

	@Test
	public void em2_editARowWithFlagEdit_butNotOneWithout() {
		home("员工管理");
		click(rowOf("王强"));	// FlagEdit 0: the card, not the form
		// The edit form's title never appears for a row without FlagEdit.
		assertNull(findText(screen(), "员工资料修改"));
		click(main.findViewById(R.id.titlebar_btn_left));
		click(rowOf("李娜"));
		waitUntil(() -> findText(screen(), "员工资料修改") != null);
		waitUntil(() -> hinted(screen(), "请输入手机号码", EditText.class) != null && hinted(screen(), "请输入手机号码", EditText.class).length() > 0);
		fillField(screen(), "请输入手机号码", "13900000002");
		titleRight();
		// The one phone field updates both Mobile and EmpTel on the service.
		assertEquals("13900000002", ask("Employee/ReadList", "vEmpID", "E002").get(0).getField("Mobile"));
		assertEquals("13900000002", ask("Employee/ReadList", "vEmpID", "E002").get(0).getField("EmpTel"));	// the number her card calls
	}

	@Test
	public void em3_employeeCardCallsTheEmployee() throws Exception {
		home("员工管理");
		click(rowOf("王强").findViewById(R.id.inner_layout_emp));
		// The masked number confirms that the card has loaded this employee before the call button
		// is tapped.
		waitUntil(() -> findText(screen(), "138****8003") != null);
		picture(main, "EM3-employee-card");
		click(main.findViewById(R.id.inner_callphone));
		Intent call = Shadows.shadowOf(main.getApplication()).getNextStartedActivity();
		// ACTION_CALL is expected, so the number is called directly and not only offered in the
		// dialer.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800138003", call.getDataString());
	}

	@Test
	public void em4_forceLogoutAllDevicesOfAnEmployee() throws Exception {
		// Logs in as another user through the raw client; the returned string is that device's
		// token.
		String token = call("SystemUser/UserLogin", "", "{\"vUserName\":\"lina\",\"vPassword\":\"888888\"}");
		// The token works before the logout, so the later 401 can only come from the logout.
		assertEquals("200", call("Employee/ReadList", token, "{}"));
		home("员工管理");
		// A long press on the row opens its menu; settle lets the menu show before it is tapped.
		rowOf("李娜").performLongClick();
		settle();
		tap("注销所有设备");
		// After 注销所有设备 the other device's token is refused with 401.
		assertEquals("401", call("Employee/ReadList", token, "{}"));
		assertEquals("200", App.webClient.Common(null, "Employee/ReadList", new Record()).getFlagFind());	// mine stay
	}

	@Test
	public void em5_blockAnEmployeeDevice() throws Exception {
		home("设备授权");
		standIn("EmployeeDevice/SetOpen", "vRowID", "D02", "vFlagOpen", "1");	// opened elsewhere: no device reads 已禁用 now
		click(rowOf("HUAWEI Mate 40"));
		tap("禁用该设备");
		// Device D01 is stored with FlagOpen "0" once it is blocked.
		assertEquals("0", ask("EmployeeDevice/ReadList", "vRowID", "D01").get(0).getField("FlagOpen"));
		picture(main, "EM5-device-blocked");
		View row = rowOf("HUAWEI Mate 40");
		// The row now carries the blocked mark, and tapping it offers the opposite action.
		assertNotNull(findText(row, "已禁用"));
		click(row);
		assertNotNull(findText(screen(), "开放该设备"));
	}

	@Test
	public void em6_writeAWorkSummary() throws Exception {
		home("工作总结");
		click(rowOf("5月第二周工作总结"));	// RightEdit 0: stays on the list
		assertNull(findText(screen(), "工作总结修改"));
		// On this list the right title button opens a new, empty summary form.
		titleRight();
		fillField(screen(), "请输入标题", "5月第四周工作总结");
		fillField(screen(), "请输入总结内容", "带看9组");
		titleRight();
		List<Record> saved = ask("EmployeeWorkSummary/ReadList", "vKeyword", "第四周");
		assertEquals(1, saved.size());
		// The form was given only a title and content, so the employee ID on the saved summary
		// comes from the logged-in session.
		assertEquals("E001", saved.get(0).getField("EmpID"));
		waitUntil(() -> findText(screen(), "5月第四周工作总结") != null);
		picture(main, "EM6-summaries");
		// After the save no new-summary form title remains on screen.
		assertFalse(texts(screen()).contains("新工作总结"));
	}
}

/** What the job tests that keep the main screen in a field share: the user's taps on it, its list rows, the dialogs. */
abstract class ScreenJobs extends JobTestBase {

	/**
	 * Stays null until home or mine has run; every helper below reads the screen through it.
	 */
	protected MainAct main;

	protected View screen() {
		// Searching from the decor view covers every page and pull menu in the activity's window;
		// dialogs live in their own windows and are reached through ShadowAlertDialog in answer.
		return main.getWindow().getDecorView();
	}

	/** Logs in and taps the home tab's button (or message item) with this title, paging the button grid to it. */
	protected void home(String button) {
		main = loginToMain();
		ViewPager grid = findView(screen(), ViewPager.class);
		// The grid is paged only when it exists and the button is not already visible, so a button
		// on the first page, or a message item, is tapped directly.
		if (grid != null && findText(screen(), button) == null) pageTo(grid, button);
		tap(button);
	}

	/** Logs in and taps the 我的 tab's item with this title. */
	protected void mine(String item) {
		main = loginToMain();
		// tab_4 is the 我的 tab; its items are then tapped by their text.
		click(main.findViewById(R.id.tab_4));
		tap(item);
	}

	/** Taps the visible text (or the nearest parent that takes the tap). */
	protected void tap(String text) {
		press(text, false);
	}

	/** Taps (or long-presses) the visible text, or the nearest parent that takes it; gives the page up to 10 s to show it. */
	protected void press(String text, boolean longPress) {
		// Waits for the text first, so a page that is still loading does not fail the lookup.
		waitShown(() -> findText(screen(), text) != null);
		View v = findText(screen(), text);
		// On failure the message lists everything the screen shows.
		assertNotNull(text + " not shown in:\n" + texts(screen()), v);
		// performClick and performLongClick return false when no listener took the event, so the
		// loop climbs parents until one does; the assertion ends the climb at the view root.
		while (!(longPress ? v.performLongClick() : v.performClick())) {
			assertTrue("nothing takes a tap on " + text, v.getParent() instanceof View);
			v = (View) v.getParent();
		}
		// Lets the looper run the page changes and loads that the tap started.
		settle();
	}

	/** The list row that shows this text. */
	protected View rowOf(String text) {
		// Waits until the row's text is shown, then returns the list row that contains it.
		waitUntil(() -> findText(screen(), text) != null);
		return listRow(screen(), text);
	}

	/** The right button of the page's title bar (+, 保存, …). */
	protected void titleRight() {
		titleRight(main);
	}

	/** Checks the open dialog's message and taps its button (AlertDialog.BUTTON_POSITIVE/NEGATIVE). */
	protected void answer(String message, int button) {
		// Only the latest shown dialog is checked; its message must equal the expected text
		// exactly.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue("no dialog", dialog != null && dialog.isShowing());
		assertEquals(message, Shadows.shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		// Settles after the button so the dialog's action has finished before the test continues.
		settle();
	}
}
