package com.cyrotor.bagency;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alvafen.buildin.Record;
import com.cyrotor.bagency.db.WebResult;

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
		HttpURLConnection c = (HttpURLConnection) new URL(serviceRoot() + "/" + action).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("vObjAuth", new JSONObject().put("Token", token).put("EmpID", "E002").put("DeviceID", "LINA-PHONE").toString());
		try (OutputStream out = c.getOutputStream()) {
			out.write(args.getBytes(StandardCharsets.UTF_8));
		}
		JSONObject answer = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
		return "200".equals(answer.optString("flag")) && answer.optJSONObject("content") != null && answer.getJSONObject("content").has("Token")
				? answer.getJSONObject("content").getString("Token") : answer.optString("flag");
	}

	//Jobs

	@Test
	public void em1_browseEmployees() throws Exception {
		home("员工管理");
		waitUntil(() -> findText(screen(), "王强") != null);
		String shown = texts(screen());
		picture(main, "EM1-employees");
		assertTrue(shown, shown.contains("员工列表") && shown.contains("李娜") && shown.contains("A1003") && shown.contains("南山二部"));
	}

	@Test
	public void em2_addAnEmployee() throws Exception {
		home("员工管理");
		rowOf("王强");
		titleRight();
		typeHint("请输入员工姓名", "陈静");
		typeHint("请输入工号", "A1009");
		typeHint("请输入手机号码", "13800138009");
		picture(main, "EM2-new-employee");
		titleRight();
		List<Record> saved = list("Employee/ReadList", "vKeyword", "陈静");
		assertEquals(1, saved.size());
		assertEquals("A1009", saved.get(0).getField("EmpNo"));
	}

	@Test
	public void em2_editARowWithFlagEdit_butNotOneWithout() {
		home("员工管理");
		click(rowOf("王强"));	// FlagEdit 0: the card, not the form
		assertNull(findText(screen(), "员工资料修改"));
		click(main.findViewById(R.id.titlebar_btn_left));
		click(rowOf("李娜"));
		waitUntil(() -> findText(screen(), "员工资料修改") != null);
		waitUntil(() -> findHint(screen(), "请输入手机号码") != null && findHint(screen(), "请输入手机号码").length() > 0);
		typeHint("请输入手机号码", "13900000002");
		titleRight();
		assertEquals("13900000002", list("Employee/ReadList", "vEmpID", "E002").get(0).getField("Mobile"));
	}

	@Test
	public void em3_employeeCardCallsTheEmployee() throws Exception {
		home("员工管理");
		click(rowOf("王强").findViewById(R.id.inner_layout_emp));
		waitUntil(() -> findText(screen(), "138****8003") != null);
		picture(main, "EM3-employee-card");
		click(main.findViewById(R.id.inner_callphone));
		Intent call = Shadows.shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800138003", call.getDataString());
	}

	@Test
	public void em4_forceLogoutAllDevicesOfAnEmployee() throws Exception {
		String token = call("SystemUser/UserLogin", "", "{\"vUserName\":\"lina\",\"vPassword\":\"888888\"}");
		assertEquals("200", call("Employee/ReadList", token, "{}"));
		home("员工管理");
		rowOf("李娜").performLongClick();
		settle();
		tap("注销所有设备");
		assertEquals("401", call("Employee/ReadList", token, "{}"));
		assertEquals("200", App.webClient.Common(null, "Employee/ReadList", new Record()).getFlagFind());	// mine stay
	}

	@Test
	public void em5_blockAnEmployeeDevice() throws Exception {
		home("设备授权");
		click(rowOf("HUAWEI Mate 40"));
		tap("禁用该设备");
		assertEquals("0", list("EmployeeDevice/ReadList", "vRowID", "D01").get(0).getField("FlagOpen"));
		picture(main, "EM5-device-blocked");
		View row = rowOf("HUAWEI Mate 40");
		assertNotNull(findText(row, "已禁用"));
		click(row);
		assertNotNull(findText(screen(), "开放该设备"));
	}

	@Test
	public void em6_writeAWorkSummary() throws Exception {
		home("工作总结");
		click(rowOf("5月第二周工作总结"));	// RightEdit 0: stays on the list
		assertNull(findText(screen(), "工作总结修改"));
		titleRight();
		typeHint("请输入标题", "5月第四周工作总结");
		typeHint("请输入总结内容", "带看9组");
		titleRight();
		List<Record> saved = list("EmployeeWorkSummary/ReadList", "vKeyword", "第四周");
		assertEquals(1, saved.size());
		assertEquals("E001", saved.get(0).getField("EmpID"));
		waitUntil(() -> findText(screen(), "5月第四周工作总结") != null);
		picture(main, "EM6-summaries");
		assertFalse(texts(screen()).contains("新工作总结"));
	}
}

/** What the employee, message and phone job tests share: the user's taps, list rows, form boxes, and the stand-in's answers. */
abstract class ScreenJobs extends JobTestBase {

	protected MainAct main;

	protected View screen() {
		return main.getWindow().getDecorView();
	}

	/** Logs in and taps the home tab's button (or message item) with this title, paging the button grid to it. */
	protected void home(String button) {
		main = loginToMain();
		ViewPager grid = find(screen(), ViewPager.class);
		for (int i = 0; findText(screen(), button) == null && grid != null && i < grid.getAdapter().getCount(); i++) {
			grid.setCurrentItem(i, false);
			settle();
		}
		tap(button);
	}

	/** Logs in and taps the 我的 tab's item with this title. */
	protected void mine(String item) {
		main = loginToMain();
		click(main.findViewById(R.id.tab_4));
		tap(item);
	}

	/** Taps the visible text (or the nearest parent that takes the tap). */
	protected void tap(String text) {
		waitUntil(() -> findText(screen(), text) != null);
		View v = findText(screen(), text);
		while (!v.performClick()) v = (View) v.getParent();
		settle();
	}

	/** Types into the form box with this hint as a user does: the row takes the value when the box loses focus. */
	protected void typeHint(String hint, String text) {
		EditText edit = findHint(screen(), hint);
		assertNotNull(hint + " not in:\n" + texts(screen()), edit);
		assertTrue(edit.requestFocus());
		edit.setText(text);
		edit.clearFocus();
	}

	protected static EditText findHint(View root, String hint) {
		if (root instanceof EditText && ((EditText) root).getHint() != null && hint.contentEquals(((EditText) root).getHint())) return (EditText) root;
		if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
			EditText found = findHint(((ViewGroup) root).getChildAt(i), hint);
			if (found != null) return found;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	protected static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) return (T) root;
		if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}

	/** The view with this id that the user sees (pages may hold a hidden one of the same id). */
	protected static View shown(View root, int id) {
		if (root.getId() == id && root.isShown()) return root;
		if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
			View found = shown(((ViewGroup) root).getChildAt(i), id);
			if (found != null) return found;
		}
		return null;
	}

	/** The list row that shows this text. */
	protected View rowOf(String text) {
		waitUntil(() -> findText(screen(), text) != null);
		View v = findText(screen(), text);
		while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
		return v;
	}

	/** The right button of the page's title bar (+, 保存, …). */
	protected void titleRight() {
		click(main.findViewById(R.id.titlebar_btn_right));
	}

	/** Checks the open dialog's message and taps its button (AlertDialog.BUTTON_POSITIVE/NEGATIVE). */
	protected void answer(String message, int button) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue("no dialog", dialog != null && dialog.isShowing());
		assertEquals(message, Shadows.shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		settle();
	}

	/** Asks the stand-in through the app's own client (as the logged-in user). */
	protected static List<Record> list(String action, String... fields) {
		Record r = new Record();
		for (int i = 0; i < fields.length; i += 2) r.setField(fields[i], fields[i + 1]);
		WebResult w = App.webClient.Common(null, action, r);
		assertTrue(action + ": " + w.getErrorDesc(), w.isSuccess());
		return w.getContentList();
	}
}
