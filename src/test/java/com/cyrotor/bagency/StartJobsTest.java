/*
 * Robolectric tests walk the app from launch through choosing a company to logging in, driving
 * real activities with helpers inherited from JobTestBase. Each test checks what the user would
 * see (view texts, dialogs, toasts), what was stored in preferences, and the shared
 * App.loginRecord. Tests that must get past the company check call pickCompany before
 * launchToLogin; the last test deliberately skips it.
 */
package com.cyrotor.bagency;

import android.app.Activity;
import android.app.ProgressDialog;

import com.cyrotor.bagency.db.SPUtils;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs A1–A3: the start, the company and the login. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartJobsTest extends JobTestBase {

	@Test
	public void launchReachesTheLoginScreen() throws Exception {
		Activity login = launchToLogin();
		String shown = texts(login.getWindow().getDecorView());
		assertTrue(shown, shown.contains("请输入用户名") && shown.contains("请输入密码"));
		picture(login, "A1-login");
	}

	@Test
	public void loggingInOpensTheHomeTab() throws Exception {
		MainAct main = loginToMain();
		// A successful login fills the shared App.loginRecord, so its EmpID confirms the session
		// belongs to USER.
		assertEquals("E001", App.loginRecord.getField("EmpID"));
		String shown = texts(main.getWindow().getDecorView());
		// the home tab shows the server's function grid
		assertTrue(shown, shown.contains("我的工作台") && shown.contains("新增客户"));
		picture(main, "A3-home");
	}

	// the login screen keeps the name typed but not the password, and a rotation leaves it working
	@Test
	public void theLoginScreenRotated() {
		pickCompany();
		Activity login = launchToLogin();
		type(login, R.id.edt_uname, USER);
		type(login, R.id.edt_pwd, PASSWORD);
		// recreate returns a new activity instance, so the variable must be reassigned before the
		// later checks.
		login = recreate(login);
		assertEquals(USER, SPUtils.System.getString(login, "UserName"));
		assertEquals("", SPUtils.System.getString(login, "Password"));
		assertEquals(USER, ((android.widget.TextView) login.findViewById(R.id.edt_uname)).getText().toString());
		login(login, USER, PASSWORD);
		assertEquals("E001", App.loginRecord.getField("EmpID"));
	}

	@Test
	public void aWrongPasswordShowsTheRefusal() {
		pickCompany();
		Activity login = launchToLogin();
		type(login, R.id.edt_uname, USER);
		type(login, R.id.edt_pwd, "wrong");
		click(login.findViewById(R.id.btn_ok));
		// ProgressDialog is itself an AlertDialog, so waiting until the latest dialog is not one
		// means the request finished and its result dialog replaced it.
		waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		String shown = texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
		assertTrue(shown, shown.contains("用户名或密码错误"));
		// The refused login must leave App.loginRecord without any fields.
		assertFalse(App.loginRecord.getFieldCount() > 0);
	}

	@Test
	public void loggingInAsksForTheCompanyFirst() {
		// No company is picked here, so the login button should stop before any request is made.
		Activity login = launchToLogin();
		type(login, R.id.edt_uname, USER);
		type(login, R.id.edt_pwd, PASSWORD);
		click(login.findViewById(R.id.btn_ok));
		assertEquals("请选择公司", ShadowToast.getTextOfLatestToast());
		// No next activity was queued, so the user stays on the login screen.
		assertNull(Shadows.shadowOf(login).peekNextStartedActivity());
	}
}
