/*
 * Robolectric screen tests for the 我的 tab: each test logs in, opens the tab, acts on its screens,
 * then checks the outcome on screen and against the server or the stored preferences. Server state
 * is read back directly through login flags, panel-stats flags and WeChat logins, so every UI
 * change is proved to have reached the server. WeChat, the installed app version and share targets
 * are simulated with Robolectric shadows and reflection, so no real app is needed. The tests share
 * the inherited main activity field, which openMine sets before anything else reads it.
 */
package com.cyrotor.bagency;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrotor.bagency.db.SPUtils;
import com.cyrotor.bagency.wxapi.Constants;
import com.cyrotor.bagency.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs MI1–MI8: the 我的 tab. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineJobsTest extends ScreenJobs {

	/** Logs in and taps the 我的 tab. */
	private void openMine() {
		// Assigns the inherited main field that later helpers and assertions read, so openMine
		// must come before any check on the screen.
		main = loginToMain();
		click(main.findViewById(R.id.tab_4));
	}

	/**
	 * Posts a login with the given password and an empty token and returns the response flag;
	 * these tests read 200 as accepted and 0 as refused.
	 */
	private String loginFlag(String password) throws Exception {
		return post("SystemUser/UserLogin", "", new JSONObject().put("vUserName", USER).put("vPassword", password)).getString("flag");
	}

	/** The user comes back from WeChat: the main screen pauses and resumes. */
	private void backToFront() {
		// Calls the activity's hidden performPause and performResume by reflection, so its onPause
		// and onResume code runs as on a real return from another app. The false argument says no
		// pause follows, and the string only labels the reason.
		ReflectionHelpers.callInstanceMethod(Activity.class, main, "performPause");
		ReflectionHelpers.callInstanceMethod(Activity.class, main, "performResume", ReflectionHelpers.ClassParameter.from(boolean.class, false),
				ReflectionHelpers.ClassParameter.from(String.class, "back from WeChat"));
	}

	/**
	 * Counts rows in the server's seed JSON for the given table whose EmpID matches, so the count
	 * checks follow the seed data instead of fixed numbers. The path is relative to the working
	 * directory and a missing file throws. Rows without EmpID give "" from optString and never
	 * match, so three E001 rows out of five give 3.
	 */
	private static int seeded(String table, String empID) throws Exception {
		JSONArray rows = new JSONArray(new String(Files.readAllBytes(new File("stubs/server/data/" + table + ".json").toPath()), StandardCharsets.UTF_8));
		int n = 0;
		for (int i = 0; i < rows.length(); i++) if (empID.equals(rows.getJSONObject(i).optString("EmpID"))) n++;
		return n;
	}

	@Test
	public void mi1_profileCardShowsMyCountsAndOpensMyCustomers() throws Exception {
		openMine();
		View panel = main.findViewById(R.id.layout_count_customer);
		// Each count panel's first child is the number's TextView; the customer and property
		// counts must equal the seed rows for E001.
		assertEquals("" + seeded("Customer", "E001"), ((TextView) ((ViewGroup) panel).getChildAt(0)).getText().toString());
		assertEquals("" + seeded("Property", "E001"), ((TextView) ((ViewGroup) main.findViewById(R.id.layout_count_property)).getChildAt(0)).getText().toString());
		// 192 s is 3 × 60 + 12, shown as minutes:seconds.
		assertEquals("03:12", ((TextView) ((ViewGroup) main.findViewById(R.id.layout_count_call_time)).getChildAt(0)).getText().toString());	// the seeded call's 192 s
		String shown = texts(screen());
		assertTrue(shown, shown.contains("修改登录密码") && shown.contains("检查版本（1.0）") && shown.contains("未设置") && shown.contains("075588880001"));	// the answering seat
		picture(main, "MI1-mine");
		click(panel);
		// After the panel is tapped, 客户 must be shown and the 我的 list gone, so the panel opens the
		// customer list.
		assertTrue(texts(screen()), findText(screen(), "客户") != null && findText(screen(), "修改登录密码") == null);
	}

	@Test
	public void mi2_changeLoginPassword() throws Exception {
		openMine();
		tap("修改登录密码");
		fillField(screen(), "请输入原密码", PASSWORD);
		fillField(screen(), "请输入新密码", "654321");
		fillField(screen(), "请输入确认密码", "654321");
		picture(main, "MI2-password");
		tap("提交");
		assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());
		assertNotNull("back on 我的", findText(screen(), "修改登录密码"));
		// The new password must log in and the old one be refused, proving the change was stored
		// on the server.
		assertEquals("200", loginFlag("654321"));
		assertEquals("0", loginFlag(PASSWORD));
	}

	@Test
	public void mi2_aWrongOldPasswordIsRefused() throws Exception {
		openMine();
		tap("修改登录密码");
		fillField(screen(), "请输入原密码", "000000");
		fillField(screen(), "请输入新密码", "654321");
		fillField(screen(), "请输入确认密码", "654321");
		tap("提交");
		// A wrong old password brings up an error dialog, keeps the form open and leaves the
		// original password valid at login.
		assertTrue(dialogText(), dialogText().contains("原密码错误！"));
		assertNotNull("stays on the form", findText(screen(), "提交"));
		assertEquals("200", loginFlag(PASSWORD));
	}

	@Test
	public void mi3_changeCustomerPasswordIsOfferedInShenzhen() throws Exception {
		openMine();
		tap("修改客户密码");
		fillField(screen(), "请输入原密码", "111111");
		fillField(screen(), "请输入新密码", "222222");
		fillField(screen(), "请输入确认密码", "222222");
		picture(main, "MI3-customer-password");
		tap("提交");
		assertEquals("密码修改成功！", ShadowToast.getTextOfLatestToast());
		assertNotNull("back on 我的", findText(screen(), "修改客户密码"));
		// the portal's password is the new one now: the old one no longer changes it
		tap("修改客户密码");
		// Uses the first old password again; it must now be rejected, since 222222 replaced it.
		fillField(screen(), "请输入原密码", "111111");
		fillField(screen(), "请输入新密码", "333333");
		fillField(screen(), "请输入确认密码", "333333");
		tap("提交");
		assertTrue(dialogText(), dialogText().contains("原密码错误！"));
		standIn("Employee/ChangePassword2", "vPasswordOld", "222222", "vPasswordNew", "333333", "vPasswordNewConfirm", "333333");
	}

	@Test
	public void mi4_bindWeixinWithTheCodeWeChatReturns() throws Exception {
		openMine();
		tap("微信绑定");
		// No WeChat on this device: the app says so and sends nothing.
		assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());

		// WeChat answers the login request: WXEntryActivity gets the code, then the app comes back to the front.
		WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		// errCode 0 marks a successful auth response, and the state is set to the app's own
		// Constants.STATE.
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = 0;
		resp.code = "C0DE";
		resp.state = Constants.STATE;
		wx.onResp(resp);
		// The entry activity must finish itself once it has handled the response.
		assertTrue(wx.isFinishing());
		// The test expects the binding to complete only after the main screen resumes and pending
		// work settles. The resulting openid is wx_ followed by the code.
		backToFront();
		settle();
		assertEquals("wx_C0DE", App.loginRecord.getField("WX_openid"));
		assertNotNull(texts(screen()), findText(screen(), "取消绑定(微信用户)"));
		// The openid is also kept in SPUtils.System preferences, beyond the in-memory login
		// record.
		assertEquals("wx_C0DE", SPUtils.System.getString(main, "WX_openid"));
		// The stand-in now knows the binding: a WeChat login with that openid gets in.
		assertEquals("登录成功！", post("SystemUser/UserLoginForWX", "", new JSONObject().put("vCode", "wx_C0DE").put("vFlagCode", "0")).getString("description"));
		picture(main, "MI4-weixin");
	}

	@Test
	public void mi4_unbindWeixinAfterConfirming() throws Exception {
		openMine();
		// Binds code OLD on the server and mirrors it in the login record, so 微信绑定 sees an
		// existing binding and offers to unbind instead of calling WeChat.
		post("Weixin/UserBindWX", App.loginRecord.getField("Token"), new JSONObject().put("vCode", "OLD").put("vFlagBind", "1"));
		App.loginRecord.setField("WX_openid", "wx_OLD");
		tap("微信绑定");
		assertTrue(dialogText(), dialogText().contains("是否取消绑定？"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// A pending WeChat code is set before resuming, and the check below expects it not to
		// rebind: after unbinding the openid stays empty.
		WXEntryActivity.WeixinCode = "C0DE2";
		backToFront();
		settle();
		assertEquals("", App.loginRecord.getField("WX_openid"));
		assertNotNull(texts(screen()), findText(screen(), "未设置"));
		// A WeChat login with the old openid now gets Action ReWeixinLogon instead of a login, so
		// the server dropped the binding.
		assertEquals("ReWeixinLogon", post("SystemUser/UserLoginForWX", "", new JSONObject().put("vCode", "wx_OLD").put("vFlagCode", "0")).optString("Action"));
	}

	@Test
	public void mi5_checkVersionOffersTheNewerVersion() throws Exception {
		// Sets the installed versionName to 0.9 before login, so the item reads 0.9 and the
		// server's 1.0 counts as newer.
		PackageInfo info = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
		info.versionName = "0.9";
		openMine();
		tap("检查版本（0.9）");
		assertTrue(dialogText(), dialogText().contains("发现新版本 1.0") && dialogText().contains("客户列表支持VIP标记"));
		// FlagNewVersion is stored as 1 when a newer version exists and as 0 when not, as the next
		// test shows.
		assertEquals("1", SPUtils.System.getString(main, "FlagNewVersion"));
		picture(main, "MI5-version");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// Confirming starts a VIEW intent on the APK address, leaving the download to whatever
		// handles that URL.
		Intent download = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertTrue(download.getDataString(), download.getDataString().endsWith("/Files/app.apk"));
	}

	@Test
	public void mi5_theSameVersionIsTheNewest() {
		openMine();
		tap("检查版本（1.0）");
		assertTrue(dialogText(), dialogText().contains("已是最新版本！"));
		assertEquals("0", SPUtils.System.getString(main, "FlagNewVersion"));
	}

	@Test
	public void mi6_logOutAnotherDevice() throws Exception {
		// A second session for the same user, opened before the UI login, so the all-devices
		// logout can be seen ending it.
		String other = tokenOf(USER, PASSWORD);
		openMine();
		tap("我的登录设备");
		String shown = texts(screen());
		// Three devices must be listed and the fourth seeded name left out.
		assertTrue(shown, shown.contains("iPhone 12") && shown.contains("HUAWEI P30") && shown.contains("Android 手机") && !shown.contains("Xiaomi 10"));
		picture(main, "MI6-devices");
		tap("Android 手机");
		assertNull("the current device offers no logout", findText(screen(), "注销该设备的登录"));
		tap("iPhone 12");
		tap("注销该设备的登录");
		shown = texts(screen());
		assertTrue(shown, !shown.contains("iPhone 12") && shown.contains("HUAWEI P30"));
		// a long press offers to log out of every device: another session of the user ends too
		assertEquals("200", post("ReportOfMy/GetMyPanelStats", other, new JSONObject()).getString("flag"));
		press("HUAWEI P30", true);
		tap("注销所有设备");
		// The other session's token, which got 200 before, now gets 401 from the same protected
		// call.
		assertEquals("401", post("ReportOfMy/GetMyPanelStats", other, new JSONObject()).getString("flag"));
	}

	@Test
	public void mi7_logoutThisDevice() throws Exception {
		openMine();
		// The token is read before logout because the login record is emptied afterwards.
		String token = App.loginRecord.getField("Token");
		tap("注    销");
		tap("注销当前设备");
		Intent next = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(LoginAct.class.getName(), next.getComponent().getClassName());
		// Both the emptied record and the 401 for the old token are polled, so they may finish
		// after LoginAct has started.
		waitUntil(() -> App.loginRecord.getFieldCount() == 0);
		waitUntil(() -> {
			try {
				// The checked exceptions of post and getString are rethrown unchecked because the
				// polled condition cannot throw them.
				return "401".equals(post("ReportOfMy/GetMyPanelStats", token, new JSONObject()).getString("flag"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	public void mi7_logoutAllDevicesEndsTheOtherSessionsToo() throws Exception {
		String other = tokenOf(USER, PASSWORD);
		openMine();
		tap("注    销");
		tap("注销所有设备");
		assertEquals(LoginAct.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		waitUntil(() -> {
			try {
				return "401".equals(post("ReportOfMy/GetMyPanelStats", other, new JSONObject()).getString("flag"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	public void mi8_promotionCardIsShownSharedAndSaved() throws Exception {
		// A share app is installed.
		ResolveInfo shareApp = new ResolveInfo();
		shareApp.activityInfo = new ActivityInfo();
		shareApp.activityInfo.packageName = "com.example.share";
		shareApp.activityInfo.name = "ShareAct";
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), shareApp);
		openMine();
		tap("中原找房推广");
		View image = findImage(screen());
		assertNotNull("the card is shown", image);
		picture(main, "MI8-promotion");
		tap("分享");
		Intent share = Shadows.shadowOf(main).getNextStartedActivity();
		assertNotNull("a share sheet is started", share);
		// A chooser wrapping is unwrapped through EXTRA_INTENT, so a direct send and a wrapped one
		// both pass.
		Intent send = Intent.ACTION_CHOOSER.equals(share.getAction()) ? (Intent) share.getParcelableExtra(Intent.EXTRA_INTENT) : share;
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		// The long press must be consumed (true) and must lead to the save-to-album prompt.
		assertTrue(image.performLongClick());
		settle();
		assertTrue(dialogText(), dialogText().contains("是否保存到相册？"));
	}

	/**
	 * Depth-first search that returns the first ImageView holding a BitmapDrawable and accepting
	 * long clicks, or null if there is none. The long-click condition picks the card over other
	 * bitmap images.
	 */
	private static View findImage(View root) {
		if (root instanceof android.widget.ImageView && ((android.widget.ImageView) root).getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				&& root.isLongClickable()) return root;
		if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
			View found = findImage(((ViewGroup) root).getChildAt(i));
			if (found != null) return found;
		}
		return null;
	}
}
