/*
 * Robolectric tests of the workflow pages, reached from the home tab's rows. Each test logs in,
 * opens a row by its title, and acts through taps on list rows and in the pull menu. It then
 * checks both the page's texts and what the server stored, asked for through ask as the logged-in
 * app or through tokenOf and post as another employee. Rows are found by the description text the
 * server gives them, so the tests depend on the server's data. W4 also decides as a second user,
 * to follow one to-do across two employees.
 */
package com.cyrotor.bagency;

import android.app.ProgressDialog;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Jobs W1–W9: the to-dos and applications, entered through the home 动态 rows. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorkflowJobsTest extends PageJobTestBase {

	/**
	 * Logs in afresh and taps the first view showing the title anywhere in the window.
	 */
	private MainAct open(String title) {
		MainAct main = loginToMain();
		tapText(main.getWindow().getDecorView(), title);
		return main;
	}

	private MainAct todos() {
		return open("待办事项");
	}

	/** Taps the button showing this text in the to-do row whose content is rowText. */
	private void tapInRow(MainAct main, String rowText, String button) {
		// The search for the button is limited to the row that holds rowText, so a button with the
		// same text in another row is never hit.
		tapText(listRow(topPage(main), rowText), button);
	}

	@Test
	public void w1TheToDoListShowsMyToDosAndAgreeingDecidesOne() throws Exception {
		MainAct main = todos();
		String shown = texts(topPage(main));
		assertTrue(shown, shown.contains("待办事项") && shown.contains("客户转公申请") && shown.contains("王先生长期联系不上，申请转为公客"));
		// The list shows only the logged-in employee's to-dos.
		assertFalse("another's to-do is not mine: " + shown, shown.contains("客户转私申请"));
		picture(main, "W1-todos");
		tapInRow(main, "王先生长期联系不上，申请转为公客", "同意");
		// The row's 同意 opens a confirmation in the pull menu, and only its 同意 sends the decision.
		tapText(main.getPullMenuView(), "同意");
		shown = texts(listRow(topPage(main), "王先生长期联系不上，申请转为公客"));
		assertTrue(shown, shown.contains("已同意"));
		picture(main, "W1-agreed");
		// 转质疑盘 is stored as such, and the to-do's property becomes a questionable one
		tapInRow(main, "香蜜湖花园 3栋1201 业主已自售，申请调为无效", "同意");
		// 转质疑盘 is a third answer next to 同意. The server keeps it as FlagAudit "2" (an agreement is
		// "1", as in W3) and moves property P0001 to the 质疑盘 category.
		tapText(main.getPullMenuView(), "转质疑盘");
		assertEquals("2", ask("Workflow/ReadList", "vWorkflowID", "WF02").get(0).getField("FlagAudit"));
		assertEquals("质疑盘", ask("Property/ReadList", "vPropertyID", "P0001").get(0).getField("PropertyCategory"));
	}

	@Test
	public void w2RefusingAToDoTakesItsReason() throws Exception {
		MainAct main = todos();
		tapInRow(main, "香蜜湖花园 3栋1201 业主已自售，申请调为无效", "拒绝");
		String shown = texts(topPage(main));
		assertTrue(shown, shown.contains("拒绝申请") && shown.contains("拒绝原因"));
		// The reason goes into the row labelled 拒绝原因 on the refusal page, and the right title
		// button sends it.
		typeInRow(topPage(main), "拒绝原因", "业主仍在出售");
		picture(main, "W2-refuse");
		click(topPage(main).findViewById(R.id.titlebar_btn_right));
		shown = texts(listRow(topPage(main), "香蜜湖花园 3栋1201 业主已自售，申请调为无效"));	// the list's row follows at once
		assertTrue(shown, shown.contains("已拒绝") && !shown.contains("同意"));
		click(topPage(main).findViewById(R.id.titlebar_btn_left));
		main = todos();
		shown = texts(listRow(topPage(main), "香蜜湖花园 3栋1201 业主已自售，申请调为无效"));
		assertTrue(shown, shown.contains("已拒绝"));
	}

	@Test
	public void w4AToDoIsHandedOverToAnotherPerson() throws Exception {
		MainAct main = todos();
		// The employee is added after the list has opened, so finding 陈静 shows that the pick list
		// asks the server each time rather than using a list taken earlier.
		standIn("Employee/SetEntity", "vActionType", "New", "vJsonData", "{\"EmpName\":\"陈静\",\"EmpNo\":\"A1010\"}");	// a colleague just added
		tapInRow(main, "华侨城御湖 独家委托", "转交");
		// setText alone starts the search, and settle() lets its answer fill the list.
		findView(main.getPullMenuView(), android.widget.EditText.class).setText("陈");	// the pick list searches what is typed
		settle();
		assertNotNull(texts(main.getPullMenuView()), findText(main.getPullMenuView(), "陈静"));
		findView(main.getPullMenuView(), android.widget.EditText.class).setText("王");
		settle();
		tapText(main.getPullMenuView(), "王强");
		assertTrue(texts(main.getPullMenuView()).contains("是否转交给王强？"));
		tapText(main.getPullMenuView(), "同意");
		String shown = texts(listRow(topPage(main), "华侨城御湖 独家委托"));
		// The space between 已转交 and 王强 is a full-width one, and the text must match it exactly.
		assertTrue(shown, shown.contains("已转交　王强"));
		picture(main, "W4-assigned");
		// it is 王强's to-do now, to decide
		JSONArray his = todosOf("wangqiang", "666666");
		JSONObject handed = null;
		// If several rows match, the last one is kept. With none, handed stays null and the next
		// assertion fails with the whole list.
		for (int i = 0; i < his.length(); i++) if ("华侨城御湖 独家委托".equals(his.getJSONObject(i).getString("ApplyDesc"))) handed = his.getJSONObject(i);
		assertNotNull(his.toString(), handed);
		// "0" means the handed-over to-do is still undecided.
		assertEquals("0", handed.getString("FlagAudit"));
		assertEquals("E002", handed.getString("ApplyEmpID"));	// its applicant's card opens from his row
		// 李娜's 我的申请 holds her application once, handed over
		JSONArray hers = todosOf("lina", "888888", "Workflow/ReadListOfMyApply");
		int n = 0;
		// Handing over must not copy the application, so exactly one row carries its description.
		for (int i = 0; i < hers.length(); i++) if ("华侨城御湖 独家委托".equals(hers.getJSONObject(i).getString("ApplyDesc"))) n++;
		assertEquals(hers.toString(), 1, n);
		// 王强's decision is what her application shows
		String wang = tokenOf("wangqiang", "666666");
		// 王强 agrees (vFlagAudit "1") with his own token, and a flag of "200" means the server
		// accepted it.
		assertEquals("200", post("Workflow/Audit", wang, new JSONObject().put("vWorkflowID", handed.getString("WorkflowID")).put("vFlagAudit", "1")).getString("flag"));
		hers = todosOf("lina", "888888", "Workflow/ReadListOfMyApply");
		for (int i = 0; i < hers.length(); i++) if ("华侨城御湖 独家委托".equals(hers.getJSONObject(i).getString("ApplyDesc"))) assertEquals("1", hers.getJSONObject(i).getString("FlagAudit"));
	}

	/** The to-do list of another employee, as his own device asks for it. */
	private JSONArray todosOf(String user, String password) throws Exception {
		// With no list named, the to-dos themselves are read.
		return todosOf(user, password, "Workflow/ReadList");
	}

	/** A workflow list (to-dos, applications) of another employee, as his own device asks for it. */
	private JSONArray todosOf(String user, String password, String list) throws Exception {
		// Logs in as that employee and asks for the list with empty parameters.
		String token = tokenOf(user, password);
		JSONObject answer = post(list, token, new JSONObject());
		// Two shapes are read: content holding an object with Rows, e.g. {"content":{"Rows":[…]}},
		// or content being the array itself. optJSONObject gives null for an array, which chooses
		// the second case.
		return answer.optJSONObject("content") != null ? answer.getJSONObject("content").getJSONArray("Rows") : answer.getJSONArray("content");	// the to-do list's rows come under its content
	}

	@Test
	public void w7MyApplicationsShowWhatIAppliedFor() throws Exception {
		MainAct main = open("我的申请");
		String shown = texts(topPage(main));
		assertTrue(shown, shown.contains("我的申请") && shown.contains("刘女士再次来电，申请转为私客") && shown.contains("待审"));
		assertFalse(shown, shown.contains("客户转公申请"));
		picture(main, "W7-my-applications");
	}

	/** Error path: a to-do another device decided meanwhile is refused by the server, and the app says so. */
	@Test
	public void agreeingToAToDoAlreadyDecidedIsRefused() throws Exception {
		MainAct main = todos();
		// WF01 is agreed through the client as the logged-in employee before the tap, while the
		// page still shows it as undecided.
		assertTrue(App.webClient.Workflow_Audit(null, "WF01", "客户转公申请", "1", "", "Customer", "C0001").isSuccess());	// decided elsewhere
		tapInRow(main, "王先生长期联系不上，申请转为公客", "同意");
		tapText(main.getPullMenuView(), "同意");
		// As in the login test, the dialog is read only after the ProgressDialog has been
		// replaced.
		waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		String said = texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
		assertTrue(said, said.contains("该事项已处理！"));
	}

	/** W5: a trust application's image button lists its photos (not another trust's); a report's and a photo report's show theirs. */
	@Test
	public void w5ATrustApplicationShowsItsPhotos() throws Exception {
		MainAct main = loginToMain();
		// Files a report on P0001 with one photo, which later appears in the to-dos as the 举报 row
		// whose images are checked below.
		post("Property/SavePropertyReport", App.loginRecord.getField("Token"), new JSONObject().put("vJsonData", new JSONObject().put("PropertyID", "P0001")
				.put("ReportContent", "价格虚假")).put("vFiles", new JSONArray().put(new JSONObject().put("MediaUrl", serviceRoot() + "/Files/Download.aspx?File=P0001-garden.png"))));
		standIn("PropertyRealLook/RealLookReportApply", "vJsonData", "{\"PhotoID\":\"PH2\",\"ReportReason\":\"照片模糊\"}");	// as the app sends it
		// The to-dos open after both posts, so the list already holds the two new rows.
		tapText(main.getWindow().getDecorView(), "待办事项");
		// inner_img_btn opens the row's photos, unlike the row's title, which W6 uses.
		click(listRow(topPage(main), "华侨城御湖 独家委托").findViewById(R.id.inner_img_btn));
		String shown = texts(topPage(main));
		assertTrue(shown, shown.contains("委托照片") && shown.contains("委托书") && shown.contains("房产证"));
		assertFalse(shown, shown.contains("业主身份证"));
		// waitForPhoto waits until the image with that file name has loaded on the page.
		waitForPhoto(topPage(main), "ES02-garden.png");	// the thumbnails load
		waitForPhoto(topPage(main), "ES02-gate.png");
		picture(main, "W5-trust-photos");
		click(topPage(main).findViewById(R.id.titlebar_btn_left));
		click(listRow(topPage(main), "香蜜湖花园 3栋1201 举报 价格虚假").findViewById(R.id.inner_img_btn));
		waitForPhoto(topPage(main), "P0001-garden.png");
		click(topPage(main).findViewById(R.id.titlebar_btn_left));
		click(listRow(topPage(main), "香蜜湖花园 3栋1201 照片举报 照片模糊").findViewById(R.id.inner_img_btn));
		waitForPhoto(topPage(main), "P0001-bedroom.png");
	}

	/** W6: a real-look to-do's title opens its real look's photos with each one's audit state. */
	@Test
	public void w6ARealLookToDoShowsItsPhotosAndTheirStates() throws Exception {
		MainAct main = todos();
		// Here the title, not the image button, opens the real look's photos.
		click(listRow(topPage(main), "华侨城御湖 2栋2101 实勘照片待审核").findViewById(R.id.inner_layout_title));
		String shown = texts(topPage(main));
		assertTrue(shown, shown.contains("浏览房源实勘照片") && shown.contains("客厅") && shown.contains("待审") && shown.contains("卧室") && shown.contains("已通过"));
		waitForPhoto(topPage(main), "ES02-garden.png");	// the thumbnails load
		waitForPhoto(topPage(main), "ES02-gate.png");
		picture(main, "W6-reallook-photos");
	}

	/** W8: a system message's 浏览待办事项 opens the expired to-dos of its work list. */
	@Test
	public void w8AMessageOpensTheExpiredToDos() throws Exception {
		MainAct main = open("系统消息");
		click(findText(listRow(topPage(main), "您有待办事项已超时"), "浏览待办事项"));
		String shown = texts(topPage(main));
		assertTrue(shown, shown.contains("过期待办事项") && shown.contains("龙华锦绣江南 7栋0506 申请激活") && shown.contains("超时未处理，已过期"));
		assertFalse(shown, shown.contains("王先生长期联系不上"));
		picture(main, "W8-expired");
	}

	/** W9: 实勘委托 lists the applications with their status tabs; a server button runs after 是 and the server holds it. */
	@Test
	public void w9RealLookApplicationsRunTheServersButtons() throws Exception {
		MainAct main = loginToMain();	// a real look of 龙华锦绣江南 7栋0506 with a photo waits in 实勘委托
		// Adds a real look for P0004 with one photo, which adds the 实勘申请 row and makes the 待审
		// count 2.
		post("PropertyRealLook/SetEntity", App.loginRecord.getField("Token"), new JSONObject().put("vJsonData", new JSONObject().put("PropertyID", "P0004")
				.put("RealLookRemark", "阳台朝东")).put("vFiles", new JSONArray().put(new JSONObject().put("MediaUrl", serviceRoot() + "/Files/Download.aspx?File=P0001-garden.png"))));
		tapText(main.getWindow().getDecorView(), "实勘委托");
		String shown = texts(topPage(main));
		assertTrue(shown, shown.contains("实勘委托申请") && shown.contains("华侨城御湖 2栋2101 实勘申请") && shown.contains("待审(2)") && shown.contains("已通过(1)"));
		picture(main, "W9-applications");
		// 浏览房源 is a button the server lists for the row, found by its text.
		click(findText(listRow(topPage(main), "龙华锦绣江南 7栋0506 委托申请"), "浏览房源"));
		assertTrue(texts(topPage(main)).contains("FY20240004"));
		click(topPage(main).findViewById(R.id.titlebar_btn_left));
		click(findText(listRow(topPage(main), "龙华锦绣江南 7栋0506 实勘申请"), "浏览实勘照片"));
		waitForPhoto(topPage(main), "P0001-garden.png");	// its real look's photo
		click(topPage(main).findViewById(R.id.titlebar_btn_left));
		click(findText(listRow(topPage(main), "龙华锦绣江南 7栋0506 实勘申请"), "审核通过"));
		// A server button asks for confirmation with its own label, and only 是 runs it.
		assertTrue(texts(main.getPullMenuView()).contains("确认需要 审核通过 吗？"));
		tapText(main.getPullMenuView(), "是");
		// the row reads as approved and has no button to approve it again; the tabs count it; its real look is passed
		shown = texts(listRow(topPage(main), "龙华锦绣江南 7栋0506 实勘申请"));
		assertFalse(shown, shown.contains("审核通过"));
		shown = texts(topPage(main));
		// Approving one moves it from one tab to the other: 待审 goes from 2 to 1 and 已通过 from 1 to
		// 2.
		assertTrue(shown, shown.contains("已通过(2)") && shown.contains("待审(1)"));
		// The server's own list confirms the real look of P0004 passed.
		assertEquals("已通过", ask("PropertyRealLookList/ReadListForSpecialProperty", "vPropertyID", "P0004").get(0).getField("Status"));
		picture(main, "W9-approved");
	}

	/** W3: searching one kind of undecided to-do allows 批量操作; the checked ones are agreed one after another. */
	@Test
	public void w3CheckedToDosAreAgreedInABatch() throws Exception {
		MainAct main = todos();
		// isShown is also false while a parent is hidden, so this checks that the button cannot be
		// seen.
		assertFalse(topPage(main).findViewById(R.id.titlebar_btn_right).isShown());	// no batch over mixed kinds
		click((View) hinted(topPage(main), "筛选").getParent());	// the condition bar's item shows its name as a hint
		typeInRow(topPage(main), "事项类型", "房源状态调整申请");
		// After the search the same button reads 批量操作 and enters checking mode; later, with rows
		// checked, it reads 操作.
		click(topPage(main).findViewById(R.id.titlebar_btn_right));	// 搜索
		String shown = texts(topPage(main));
		assertTrue(shown, shown.contains("批量操作") && shown.contains("香蜜湖花园 3栋1201 业主已自售，申请调为无效") && !shown.contains("王先生长期联系不上"));
		click(topPage(main).findViewById(R.id.titlebar_btn_right));
		click(listRow(topPage(main), "香蜜湖花园 3栋1201 业主已自售，申请调为无效"));	// checks it
		picture(main, "W3-batch");
		click(topPage(main).findViewById(R.id.titlebar_btn_right));	// 操作
		tapText(main.getPullMenuView(), "批量同意");
		// The batch agrees the same way a single tap does, so WF02 stores "1", not the "2" of
		// 转质疑盘.
		assertEquals("1", ask("Workflow/ReadList", "vWorkflowID", "WF02").get(0).getField("FlagAudit"));
		// An agreed to-do no longer meets the undecided search, so it leaves the list.
		assertFalse(texts(topPage(main)).contains("业主已自售"));
	}
}
