/*
 * Drives the phone features end to end under Robolectric: each test opens a screen with the
 * inherited navigation helpers, taps through it, and then checks both what the screen shows and
 * what the server has recorded, read back through ask. A dial or SMS is checked by the intent the
 * application started, taken from its shadow, so no real call is made. Loads and call states
 * change asynchronously, so steps that move to a new page or state wait with waitUntil before
 * asserting. picture saves a screenshot under the job's name, which is why native graphics mode is
 * on. The names, numbers and counts asserted assume the seeded records.
 */
package com.cyrotor.bagency;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs PH1–PH9: calls, the call-centre tasks, call records, seat numbers and telephone suppliers. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneJobsTest extends ScreenJobs {

	//Jobs

	// PH2: the row menu's 发短信 opens the SMS app on the customer's number.
	@Test
	public void ph2_textACustomerFromTheRowMenu() throws Exception {
		// Stores the session in the inherited main field so the later lookups on main find this
		// activity.
		main = loginToMain();
		click(main.findViewById(R.id.tab_2));
		click(rowOf("王先生").findViewById(R.id.inner_menu));
		tap("发短信");
		// The SMS app never runs: the intent is taken off the application's started-activity
		// queue, and its SENDTO action and smsto URI are what prove the tap worked.
		Intent sms = Shadows.shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13912340001", sms.getDataString());
	}

	// PH3 + PH5 + PH1 (local dial): the task list, a task processed, the next one loaded, the last one closing the page.
	@Test
	public void ph3_ph5_workTheCallTaskList() throws Exception {
		home("客户中心");
		// The returned row is unused; the lookup is there so the task list has loaded before its
		// text is captured.
		rowOf("钱女士");
		String shown = texts(screen());
		picture(main, "PH3-call-tasks");
		// One due task shows with its callback time, while a third customer's task is absent. The
		// failure message is the whole screen text.
		assertTrue(shown, shown.contains("赵先生") && shown.contains("回访时间：2024-05-21 10:00") && !shown.contains("孙先生"));
		click(rowOf("赵先生"));
		waitUntil(() -> hinted(screen(), "请输入跟进内容", EditText.class) != null);
		click(visible(screen(), R.id.btn_dial));	// the local dial panel (no call centre)
		// The local dial asks for confirmation first; only the positive button lets the tel:
		// intent start.
		answer("是否呼叫13900000001？", AlertDialog.BUTTON_POSITIVE);
		Intent call = Shadows.shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals("tel:13900000001", call.getDataString());
		fillField(screen(), "请输入跟进内容", "客户周末看房");
		picture(main, "PH5-process");
		// Saves the follow-up and loads the next task. The wait checks for both the next customer
		// and an empty follow-up field, so a half-loaded page cannot pass.
		titleRight();	// 下一个
		waitUntil(() -> findText(screen(), "钱女士") != null && hinted(screen(), "请输入跟进内容", EditText.class) != null);
		// After one task is processed, the server lists one task left, and the typed text is filed
		// under task T01.
		assertEquals(1, ask("CallTask/ReadList").size());
		assertEquals("客户周末看房", ask("CallTaskProcess/ReadList", "vTaskID", "T01").get(0).getField("ProcessContent"));
		// PH5 with the call centre (钱女士's task): the server rings the answering seat, then her; the panel follows the call
		// until 挂断, and the call is logged with its length and recording
		click(visible(screen(), R.id.btn_dial));
		waitUntil(() -> texts(screen()).contains("通话中"));
		picture(main, "PH5-call-centre");
		// While the call is live, the dial button reads 挂断; a second tap hangs up and turns it
		// back to 拨号.
		assertEquals("挂断", ((android.widget.TextView) visible(screen(), R.id.btn_dial)).getText().toString());
		click(visible(screen(), R.id.btn_dial));
		assertEquals("拨号", ((android.widget.TextView) visible(screen(), R.id.btn_dial)).getText().toString());
		com.alvafen.buildin.Record logged = null;
		// No break in the loop, so the last log row for this customer is the one checked.
		for (com.alvafen.buildin.Record r : ask("CallLog/ReadList")) if ("钱女士".equals(r.getField("CustName"))) logged = r;
		assertNotNull(logged);
		// The failure message is the raw CallSeconds text, which shows the value when it fails to
		// parse or is zero.
		assertTrue(logged.getField("CallSeconds"), Integer.parseInt(logged.getField("CallSeconds")) > 0);
		assertFalse(logged.getField("VoiceID").isEmpty());
		assertEquals("13900000002", logged.getField("CallTel"));	// the number the call tabs show
		fillField(screen(), "请输入跟进内容", "无人接听");
		titleRight();
		// The last task closes the page and returns to 客户中心, leaving no tasks on the server.
		waitUntil(() -> findText(screen(), "客户中心") != null);
		assertTrue(ask("CallTask/ReadList").isEmpty());
	}

	// PH5: 挂断 tapped before the call centre answers the dial leaves the panel ready to dial again.
	@Test
	public void ph5_hangUpBeforeTheCallCentreAnswers() throws Exception {
		home("客户中心");
		click(rowOf("钱女士"));
		tap("手动拨号");
		waitUntil(() -> hinted(screen(), "请输入跟进内容", EditText.class) != null);
		View dial = visible(screen(), R.id.btn_dial);
		// Both clicks run before settle, so the hang-up lands before any answer from the call
		// centre is handled.
		dial.performClick();	// 拨号
		dial.performClick();	// 挂断, the dial not answered yet
		// settle lets the pending call work run, after which the button must still read 拨号.
		settle();
		assertEquals("拨号", ((android.widget.TextView) dial).getText().toString());
	}

	@Test
	public void ph4_claimCallTasks() throws Exception {
		home("客户中心");
		rowOf("钱女士");
		tap("领取任务");
		// Asks for five tasks while the success toast reports one, so the count claimed is capped
		// by what the pool holds. The list then holds three tasks.
		fillField(screen(), "请输入领取数量", "5");
		titleRight();	// 领取
		assertEquals("成功领取1个任务！", ShadowToast.getTextOfLatestToast());
		waitUntil(() -> findText(screen(), "孙先生") != null);
		picture(main, "PH4-claimed");
		assertEquals(3, ask("CallTask/ReadList").size());
	}

	@Test
	public void ph6_reviewCallRecords() throws Exception {
		mine("我的通话记录");
		View row = rowOf("王先生");
		picture(main, "PH6-calls");
		assertNotNull(findText(row, "福田一部-张伟"));
		assertNotNull(findText(row, "03:12"));
		// A call made by another agent must not appear. The message dumps the screen text.
		assertNull(texts(screen()), findText(screen(), "赵女士"));	// 李娜's call is not among his
		// the call has a recording: its play button shows, the address serves it, and it can be fetched again
		assertTrue(row.findViewById(R.id.inner_btn).isShown());
		// VoiceID holds a fetchable address. A WAV file starts with the four ASCII bytes RIFF, so
		// reading just those bytes proves the recording is served.
		String voice = ask("CallLog/ReadList").get(0).getField("VoiceID");
		try (java.io.InputStream in = new java.net.URL(voice).openStream()) {
			assertEquals("RIFF", new String(in.readNBytes(4), "US-ASCII"));
		}
		// The long press opens the row's menu, which offers the re-download.
		press("福田一部-张伟", true);
		tap("重新下载录音");
		assertEquals("录音已重新下载！", ShadowToast.getTextOfLatestToast());
		// Tapping the customer's name on the row opens that customer's page; the wait needs both
		// the page title and the customer number.
		click(findText(row, "王先生"));	// the called customer's page
		waitUntil(() -> findText(screen(), "客户信息") != null && texts(screen()).contains("KH20240001"));
		picture(main, "PH6-customer");
	}

	@Test
	public void ph7_makeAnotherSeatTheAnsweringSeat_thenApplyForANewOne() throws Exception {
		mine("坐席号码");
		click(rowOf("075588880002"));
		tap("将(075588880002)设置为接听坐席");
		// Choosing the answering seat updates the logged-in record in place as well as the seat
		// flags, so ST02 becomes the default and ST01 loses the flag.
		assertEquals("075588880002", App.loginRecord.getField("SeatTelDefault"));
		assertEquals("1", ask("EmployeeSeatTel/GetMySeatList", "vRowID", "ST02").get(0).getField("FlagDefault"));
		assertEquals("0", ask("EmployeeSeatTel/GetMySeatList", "vRowID", "ST01").get(0).getField("FlagDefault"));
		picture(main, "PH7-seats");
		assertNotNull(findText(rowOf("075588880002"), "接听坐席"));
		tap("申请新坐席");
		fillField(screen(), "请输入", "13700001111");
		titleRight();
		assertEquals("13700001111", ask("EmployeeSeatTelApply/ReadList").get(0).getField("Tel"));
	}

	@Test
	public void ph8_chooseTheTelephoneSupplier() throws Exception {
		home("电话线路");
		click(rowOf("华为云通信"));
		tap("是");
		// Waits for the list to reload with the new default.
		waitUntil(() -> findText(rowOf("华为云通信"), "默认线路") != null);
		picture(main, "PH8-suppliers");
		// Only one supplier may be the default, so the others drop the flag and lose the label.
		assertEquals("0", ask("EmployeeSeatTel/ReadTelSupplierList", "vRowID", "TS02").get(0).getField("FlagDefault"));
		assertNull(findText(rowOf("电信线路"), "默认线路"));
	}

	@Test
	public void ph9_buyAPackageForAHuaweiChargeNumber() throws Exception {
		home("电话线路");
		click(rowOf("华为云通信").findViewById(R.id.inner_title));
		click(rowOf("+8675512345001"));
		tap("是");
		picture(main, "PH9-huawei");
		// Tapping a number and confirming sets its package flag. H03 starts without one.
		assertEquals("1", ask("PhoneCall/ReadHuaweiChargeNumberList", "vRowID", "H01").get(0).getField("FlagBuyPointsSpId"));
		// 为所有号码购买套餐 buys one for the numbers that have none
		assertEquals("0", ask("PhoneCall/ReadHuaweiChargeNumberList", "vRowID", "H03").get(0).getField("FlagBuyPointsSpId"));
		// The title bar's right button opens the menu that holds the buy-for-all item.
		titleRight();
		tap("为所有号码购买套餐");
		assertEquals("1", ask("PhoneCall/ReadHuaweiChargeNumberList", "vRowID", "H03").get(0).getField("FlagBuyPointsSpId"));
		titleRight();
		// A second buy-for-all finds no number left, and the dialog says so instead of buying.
		tap("为所有号码购买套餐");	// none is left without one
		assertTrue(dialogText(), dialogText().contains("所有号码都已购买套餐！"));
	}

	// PH5 on a task from the call-centre pool: 张伟 sends a property's owner there (P26); 王强, whose account has the call centre,
	// claims the task and calls her through it; the call is logged under her name.
	@Test
	public void ph5_aTaskFromThePoolIsCalledThroughTheCallCentre() throws Exception {
		// The property is sent to the pool through the API with the first account's token. The
		// JSON reply's flag field is "200" on success.
		String zhang = tokenOf(USER, PASSWORD);
		assertEquals("200", post("CallTask/AddPropertyToTask", zhang, new JSONObject().put("vPropertyID", "P0004")).getString("flag"));
		pickCompany();
		// Logs in again as a second account, which has the call centre, to claim the pooled task.
		main = login(launchToLogin(), "wangqiang", "666666");
		pickUpTasks(main);
		click(listRow(topPage(main), "郑女士"));
		tapText(main.getPullMenuView(), "手动拨号");
		waitUntil(() -> texts(topPage(main)).contains("请输入跟进内容"));
		click(visible(screen(), R.id.btn_dial));
		waitUntil(() -> texts(screen()).contains("通话中"));
		click(visible(screen(), R.id.btn_dial));	// 挂断
		com.alvafen.buildin.Record logged = null;
		// The call is matched by the number dialled, and the log must carry the owner's name even
		// though the task came from a property.
		for (com.alvafen.buildin.Record r : ask("CallLog/ReadList")) if ("13722220004".equals(r.getField("CallTel"))) logged = r;
		assertNotNull(logged);
		assertEquals("郑女士", logged.getField("CustName"));
		// The property's 操作日志 must show a 拨打电话 entry for the call.
		click(main.findViewById(R.id.tab_3));	// the property's 操作日志 shows the call
		click(listRow(screen(), "FY20240004"));
		tapText(topPage(main), "操作日志");
		waitUntil(() -> findText(topPage(main), "拨打电话") != null);
	}
}
