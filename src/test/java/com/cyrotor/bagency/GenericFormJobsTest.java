/*
 * Robolectric tests that drive the server-defined generic list, its forms, row menus, pick lists,
 * search and sort bars, and form scripts, as a user would. Each test logs in through the base
 * class's helpers, finds views by their shown text or hint, and calls settle() or waitUntil()
 * after each step so the server's answers reach the screen before anything is asserted. Results
 * are checked twice: on screen through texts(), and on the server by reading the list's rows back
 * through rows(). The script tests reach the form's hidden WebView by reflection and call its
 * "formData" bridge from a thread of their own.
 */
package com.cyrotor.bagency;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alvafen.buildin.Record;
import com.cyrotor.bagency.fragment.notmix.WebBrowserFragment;
import com.cyrotor.bagency.db.WebParams;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Jobs G1–G10: the forms, lists, menus and pick lists the server defines. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1200dp")
public class GenericFormJobsTest extends JobTestBase {

	/** G2 entry: the home button with Key Test (通用列表), on whichever page of the home grid it is. */
	private MainAct genericList() {
		// loginToMain() points the app at the server, logs in with the default account and returns
		// the main screen on its home tab.
		MainAct main = loginToMain();
		tapHomeButton(main, "通用列表");
		// The list loads asynchronously, so the wait is for a row's text to appear, not only the
		// page title.
		waitUntil(() -> findText(topPage(main), "月度盘点") != null);
		return main;
	}

	@Test
	public void g2TheGenericListShowsTheServersTitleRowsAndConditions() throws Exception {
		MainAct main = genericList();
		String shown = texts(topPage(main));
		// texts() joins every visible text (or hint) one per line; it doubles as the failure
		// message, so a failed check prints the whole screen.
		assertTrue(shown, shown.contains("通用列表") && shown.contains("月度盘点") && shown.contains("门店巡检") && shown.contains("2024-05-03 14:00"));
		assertTrue(shown, shown.contains("状态"));	// the server's condition menu (filtering: P1)
		picture(main, "G2-generic-list");
	}

	@Test
	public void g1TheNewButtonsFormIsFilledInSavedAndListed() throws Exception {
		MainAct main = genericList();
		click(topPage(main).findViewById(R.id.titlebar_btn_right));
		waitUntil(() -> texts(topPage(main)).contains("新增事项"));
		assertTrue(texts(topPage(main)), texts(topPage(main)).contains("名称") && texts(topPage(main)).contains("进行中"));
		assertEquals(2, rows().size());
		// fillField() finds the box by its hint, then focuses it, sets the text and clears focus,
		// since form rows take the value only when focus leaves.
		fillField(topPage(main), "请输入名称", "季度培训");
		picture(main, "G1-new-form");
		click(topPage(main).findViewById(R.id.titlebar_btn_right));
		String shown = texts(topPage(main));
		assertTrue(shown, shown.contains("通用列表") && shown.contains("季度培训"));
		// rows() reads the server's list again, so this checks what was stored, not what the
		// screen shows.
		Record saved = rows().get(2);
		assertEquals("季度培训", saved.getField("Name"));
		assertEquals("进行中", saved.getField("Status"));
	}

	@Test
	public void g3RowActionRoutersOpenAFormOrRunOnTheServer() throws Exception {
		MainAct main = genericList();
		tapRowMenu(main, "月度盘点", "编辑");
		waitUntil(() -> texts(topPage(main)).contains("编辑事项"));
		// The edit form is found by the box that already shows the row's current name.
		EditText name = editShowing(topPage(main), "月度盘点");
		assertNotNull(texts(topPage(main)), name);
		name.requestFocus();
		name.setText("月度大盘点");
		click(topPage(main).findViewById(R.id.titlebar_btn_right));
		assertTrue(texts(topPage(main)), texts(topPage(main)).contains("月度大盘点"));
		assertEquals("月度大盘点", rows().get(0).getField("Name"));

		// NavToNewPage 0 with FlagAlert: asks first, then runs the action in place
		tapRowMenu(main, "月度大盘点", "关闭");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(texts(alert.getWindow().getDecorView()), texts(alert.getWindow().getDecorView()).contains("确定关闭该事项吗？"));
		// Still "0" while the dialog is open: the close action waits for the positive answer.
		assertEquals("0", rows().get(0).getField("FlagClosed"));
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// performClick() bypasses the click() helper, so settle() runs separately to let the
		// server call finish.
		settle();
		assertEquals("1", rows().get(0).getField("FlagClosed"));
		assertTrue(texts(topPage(main)).contains("通用列表"));

		// NavToNewPage 7: the web page at the row's address (PageUrl)
		tapRowMenu(main, "门店巡检", "网页");
		assertTrue(content(main) instanceof WebBrowserFragment);
		// The row's PageUrl is resolved against the server root: "/Example/X2" becomes
		// serviceRoot() + "/Example/X2".
		assertEquals(serviceRoot() + "/Example/X2", Shadows.shadowOf(findView(content(main).getView(), WebView.class)).getLastLoadedUrl());
	}

	@Test
	public void g7AFormsSelectRowPicksFromTheServersParameterList() throws Exception {
		MainAct main = genericList();
		click(topPage(main).findViewById(R.id.titlebar_btn_right));
		waitUntil(() -> texts(topPage(main)).contains("新增事项"));
		fillField(topPage(main), "请输入名称", "季度培训");
		View select = null;
		// Keeps the last TextView whose hint contains the category prompt; the hinted view itself
		// may have no click listener.
		for (View v : allViews(topPage(main))) if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getHint() != null && ((android.widget.TextView) v).getHint().toString().contains("请选择类别")) select = v;
		while (!select.hasOnClickListeners()) select = (View) select.getParent();
		click(select);
		// The pull-up menu belongs to the activity, not the page, so it is looked up on main.
		waitUntil(() -> findText(main.findViewById(R.id._pullmenu), "巡检") != null);
		assertTrue(texts(main.findViewById(R.id._pullmenu)).contains("盘点"));
		tapText(main.findViewById(R.id._pullmenu), "培训");
		assertTrue(texts(topPage(main)), findText(topPage(main), "培训") != null);
		picture(main, "G7-picked");
		click(topPage(main).findViewById(R.id.titlebar_btn_right));
		Record saved = rows().get(2);
		assertEquals("T2", saved.getField("TypeCode"));	// the code is sent, the row shows the name
	}

	@Test
	public void g9AContactRowIsAddedToTheFormsTableAndSavedWithIt() throws Exception {
		MainAct main = genericList();
		click(topPage(main).findViewById(R.id.titlebar_btn_right));
		waitUntil(() -> texts(topPage(main)).contains("新增事项"));
		fillField(topPage(main), "请输入名称", "业主回访");
		View empty = null;
		// Takes the first TableRow tagged with the Integer -1; the test treats it as the table's
		// empty row that adds a contact.
		for (View v : allViews(topPage(main))) if (empty == null && v instanceof android.widget.TableRow && Integer.valueOf(-1).equals(v.getTag())) empty = v;
		click(empty);
		assertTrue(texts(topPage(main)), texts(topPage(main)).contains("新增联系方式"));
		fillField(topPage(main), "请输入姓名", "李经理");
		fillField(topPage(main), "请输入电话", "138000");
		click(topPage(main).findViewById(R.id.titlebar_btn_right));	// 确定: the server validates the contact
		// dialogText() is "" when no dialog shows, so this fails unless the server's validation
		// error appeared.
		assertTrue(dialogText(), dialogText().contains("格式不正确"));
		// The contact form stays open after the rejection, so its values can be corrected in
		// place.
		assertTrue(texts(topPage(main)).contains("新增联系方式"));
		// The box is now found by the text it shows ("138000"), since it is no longer empty.
		fillField(topPage(main), "138000", "13800001111");
		click(topPage(main).findViewById(R.id.titlebar_btn_right));
		String shown = texts(topPage(main));
		assertTrue(shown, shown.contains("新增事项") && shown.contains("李经理") && shown.contains("13800001111"));
		picture(main, "G9-contact-row");
		// The first right-button tap confirmed the contact; this one saves the whole form, which
		// carries the contact with it.
		click(topPage(main).findViewById(R.id.titlebar_btn_right));
		// The Contacts field holds JSON, which JSONToRecords turns back into records.
		List<Record> contacts = com.cyrotor.bagency.db.JSONToRecords.toRecordList(rows().get(2).getField("Contacts"));
		assertEquals(1, contacts.size());
		assertEquals("李经理", contacts.get(0).getField("ContactName"));
		assertEquals("13800001111", contacts.get(0).getField("Tel"));
	}

	@Test
	public void g4MoreOpensTheServersSearchFormWhoseConditionsFilterTheList() throws Exception {
		MainAct main = loginToMain();
		click(main.findViewById(R.id.tab_2));
		waitUntil(() -> findText(topPage(main), "王先生") != null);
		click(more(main));
		waitUntil(() -> texts(topPage(main)).contains("客户姓名"));
		assertTrue(texts(topPage(main)), texts(topPage(main)).contains("客户搜索") && texts(topPage(main)).contains("意向楼盘"));
		fillField(topPage(main), "请输入楼盘名称", "华侨城");
		picture(main, "G4-more-search");
		click(topPage(main).findViewById(R.id.titlebar_btn_right));	// 搜索
		// Both halves are needed: a match must appear and a former row must be gone, because the
		// list reloads asynchronously.
		waitUntil(() -> findText(topPage(main), "陈先生") != null && findText(topPage(main), "王先生") == null);
		assertTrue(texts(topPage(main)).contains("客户列表-私客"));
	}

	// G4 (FlagNewSearchView): for 赵磊's account 更多 opens the server's search form in place, over the list it filters.
	@Test
	public void g4MoreSearchesInPlaceForAnAccountThatHasIt() throws Exception {
		// The company must be saved before launch so that the login screen points at this server.
		pickCompany();
		MainAct main = login(launchToLogin(), "zhaolei", "777777");
		click(main.findViewById(R.id.tab_3));
		waitUntil(() -> findText(topPage(main), "香蜜湖花园 3栋1201") != null);
		click(more(main));
		fillField(topPage(main), "请输入楼盘名称", "华侨城");	// the page's own drop-down, not SearchForCommonFragment
		click(topPage(main).findViewById(R.id.pullmenu_btn_ok));
		waitUntil(() -> findText(topPage(main), "香蜜湖花园 3栋1201") == null && findText(topPage(main), "华侨城御湖 2栋2101") != null);

		// typed in the reopened 更多 and closed without 搜索: not searched when the list is pulled to refresh
		click(more(main));
		// The reopened search box still shows the last search, so it is found by that text and
		// overtyped.
		fillField(topPage(main), "华侨城", "香蜜湖");
		click(more(main));	// closed, not searched
		View list = findView(topPage(main), RecyclerView.class);	// pulled down to refresh
		long t = SystemClock.uptimeMillis();
		// A pull-down drag: DOWN at y=10, twelve MOVEs from y=60 to y=610 in 50 px steps, then UP
		// at 610, all stamped with the same time t.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 610; y += 50) list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 610, 0));
		settle();
		String shown = texts(topPage(main));
		// Only the earlier search applies: the closed, unsearched text must not filter the
		// refreshed list.
		assertTrue(shown, shown.contains("华侨城御湖 2栋2101") && !shown.contains("香蜜湖花园 3栋1201"));
	}

	/** The condition bar's 更多. */
	private static View more(MainAct main) {
		View more = null;
		// Keeps the last shown TextView whose hint is exactly 更多; isShown() skips copies on hidden
		// pages.
		for (View v : allViews(topPage(main))) if (v instanceof android.widget.TextView && v.isShown() && ((android.widget.TextView) v).getHint() != null && "更多".contentEquals(((android.widget.TextView) v).getHint())) more = v;
		while (!more.hasOnClickListeners()) more = (View) more.getParent();
		return more;
	}

	@Test
	public void g5SortingTheCustomerListAsksTheServerInTheChosenOrder() throws Exception {
		MainAct main = loginToMain();
		click(main.findViewById(R.id.tab_2));
		waitUntil(() -> findText(topPage(main), "王先生") != null);
		// firstRow() returns the first visible row holding 先生 or 女士, so the default order puts
		// this customer first.
		assertTrue(firstRow(main).contains("王先生"));
		click(topPage(main).findViewById(R.id.btn_sort_for_list));
		// The wait is for a sort option, since the menu fills in after the tap.
		waitUntil(() -> findText(main.findViewById(R.id._pullmenu), "客户等级") != null);
		String offered = texts(main.findViewById(R.id._pullmenu));
		assertTrue(offered, offered.contains("请选择排序方式") && offered.contains("最近跟进"));
		tapText(main.findViewById(R.id._pullmenu), "价格");
		// 400-550万, 500-600万, then 6000-8000元/月: 陈先生 moves up before 刘女士
		waitUntil(() -> texts(topPage(main)).indexOf("陈先生") >= 0 && texts(topPage(main)).indexOf("陈先生") < texts(topPage(main)).indexOf("刘女士"));
		picture(main, "G5-sorted");
	}

	@Test
	public void g10AnEstatesOverviewOpensTheServersReadOnlyLayout() throws Exception {
		MainAct main = loginToMain();
		tapHomeButton(main, "楼盘管理");
		waitUntil(() -> findText(topPage(main), "香蜜湖花园") != null);
		// Climbs from the text to the direct child of the RecyclerView, which is the whole row to
		// tap.
		View v = findText(topPage(main), "香蜜湖花园");
		while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
		click(v);
		tapText(topPage(main), "小区概况");
		waitUntil(() -> texts(topPage(main)).contains("建成年代"));
		String shown = texts(topPage(main));
		assertTrue(shown, shown.contains("小区详情") && shown.contains("2008") && shown.contains("住宅") && shown.contains("福田区香梅路88号"));
		picture(main, "G10-estate-overview");

		// the estate's address changed on the server: a double tap on the title (双击刷新) shows the page anew
		standIn("Estate/SetEntity", "vJsonData", "{\"EstateID\":\"ES01\",\"Address\":\"福田区香梅路99号\"}");
		doubleTapTitle(topPage(main));
		shown = texts(topPage(main));
		assertTrue(shown, shown.contains("2008") && shown.contains("福田区香梅路99号") && !shown.contains("福田区香梅路88号"));
	}

	// G8: the form hands the server's Scripts to a hidden WebView; a field's onChange runs there and the
	// script's answer comes back through the "formData" bridge. Robolectric runs no JavaScript, so the test
	// acts as the script would on the bridge the form registered.
	@Test
	public void g8AFieldsScriptComputesTheTotalThroughTheFormDataBridge() throws Exception {
		MainAct main = genericList();
		tapRowMenu(main, "门店巡检", "编辑");
		waitUntil(() -> texts(topPage(main)).contains("单价"));
		ShadowWebView web = Shadows.shadowOf(scriptView(main));
		// The server's Scripts are loaded into the hidden view as data, so the script must appear
		// in that loaded page.
		assertTrue(web.getLastLoadDataWithBaseURL().data, web.getLastLoadDataWithBaseURL().data.contains("function computeTotal()"));
		fillField(topPage(main), "请输入名称", "门店大巡检");	// no onChange: no script runs
		// Still null: no javascript: URL has been loaded, so nothing ran.
		assertEquals(null, web.getLastLoadedUrl());
		fillField(topPage(main), "请输入数量", "3");
		// A field with onChange runs its script by loading a javascript: URL into the hidden view.
		assertEquals("javascript:computeTotal();", web.getLastLoadedUrl());
		fillField(topPage(main), "请输入单价", "12.5");
		assertEquals("javascript:computeTotal();", web.getLastLoadedUrl());

		// The bridge object registered under "formData" is what the page's script would call.
		Object formData = web.getJavascriptInterface("formData");
		script(() -> {
			// Example: Qty "3" and Price "12.5" give 37.5, and "" + 37.5 sends "37.5" as both
			// values.
			double q = Double.parseDouble((String) js(formData, "getV1ByField1", "Qty")), p = Double.parseDouble((String) js(formData, "getV1ByField1", "Price"));
			js(formData, "setV1AndV2ByField1", "Total", "" + q * p, "" + q * p);
			// Setting the value does not redraw; the cell is refreshed so its box shows the new
			// total.
			js(formData, "refreshCellByField1", "Total");
		});
		assertNotNull(texts(topPage(main)), editShowing(topPage(main), "37.5"));
		picture(main, "G8-computed");
		click(topPage(main).findViewById(R.id.titlebar_btn_right));
		Record saved = null;
		// The edited row is found by its id, not its index, since editing does not move it.
		for (Record r : rows()) if ("X2".equals(r.getField("ExampleID"))) saved = r;
		assertEquals("门店大巡检", saved.getField("Name"));
		assertEquals("3", saved.getField("Qty"));
		assertEquals("37.5", saved.getField("Total"));
	}

	// G8: a script's error reaches the user: showError as a dialog, an undefined name as a toast.
	@Test
	public void g8AScriptsErrorsAreShownToTheUser() throws Exception {
		MainAct main = genericList();
		tapRowMenu(main, "门店巡检", "编辑");
		waitUntil(() -> texts(topPage(main)).contains("单价"));
		ShadowWebView web = Shadows.shadowOf(scriptView(main));
		Object formData = web.getJavascriptInterface("formData");
		// showError takes the field and the message; its message must appear in a dialog.
		script(() -> js(formData, "showError", "Qty", "数量不能超过100"));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(alert);
		assertTrue(texts(alert.getWindow().getDecorView()), texts(alert.getWindow().getDecorView()).contains("数量不能超过100"));
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		String error = "Uncaught ReferenceError: computeTotl is not defined";
		// The WebView's chrome client is called directly with an ERROR message; true means the
		// form handled it, which here is a toast with the same text.
		assertTrue(web.getWebChromeClient().onConsoleMessage(new ConsoleMessage(error, "", 1, ConsoleMessage.MessageLevel.ERROR)));
		assertEquals(error, ShadowToast.getTextOfLatestToast());
	}

	/** The texts of the first row of the list on top. */
	private static String firstRow(MainAct main) {
		RecyclerView list = findView(topPage(main), RecyclerView.class);
		// Children come in layout order, so the first match is the top row; header views without
		// these words are skipped, and "" is returned when none matches.
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (texts(child).contains("先生") || texts(child).contains("女士")) return texts(child);
		}
		return "";
	}

	//Helpers

	/** The form's hidden script page (RowBaseAdapter's WebView, made by setScripts; it is in no layout). */
	private static WebView scriptView(MainAct main) throws Exception {
		Fragment form = null;
		// The last visible fragment is taken as the open form.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f.isVisible()) form = f;
		Object adapter = null;
		// getDeclaredFields() lists one class's own fields only, so the hierarchy is walked until
		// a field named baseAdapter is found.
		for (Class<?> c = form.getClass(); adapter == null && c != null; c = c.getSuperclass()) {
			for (java.lang.reflect.Field f : c.getDeclaredFields()) if (f.getName().equals("baseAdapter")) { f.setAccessible(true); adapter = f.get(form); }
		}
		// mWebview is declared on RowBaseAdapter, so it is read through that class whatever the
		// adapter's subclass.
		java.lang.reflect.Field web = com.cyrotor.bagency.rows.RowBaseAdapter.class.getDeclaredField("mWebview");
		web.setAccessible(true);
		assertNotNull("the form made no script page", web.get(adapter));
		return (WebView) web.get(adapter);
	}

	/** A call from the page's script: only @JavascriptInterface methods are reachable from it. */
	private static Object js(Object bridge, String name, Object... args) {
		for (Method m : bridge.getClass().getMethods()) {
			// Methods are matched by name and argument count only; the first public match is
			// invoked.
			if (!m.getName().equals(name) || m.getParameterCount() != args.length) continue;
			// Only methods with @JavascriptInterface are callable from a page, so the call fails
			// the test for any other method.
			assertNotNull(name + " is not callable from the page", m.getAnnotation(JavascriptInterface.class));
			try {
				return m.invoke(bridge, args);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError("the bridge has no " + name);
	}

	/** Runs the script's part on a thread of its own, as the WebView calls the bridge, then lets the form catch up. */
	private void script(Runnable js) throws InterruptedException {
		// A one-slot array lets the lambda hand its failure back to this thread.
		Throwable[] failed = new Throwable[1];
		Thread t = new Thread(() -> {
			try {
				js.run();
			} catch (Throwable e) {
				failed[0] = e;
			}
		});
		t.start();
		// join() waits for the bridge calls to finish before the failure is checked and the looper
		// is run.
		t.join();
		// Errors such as a failed assertion are rethrown as they are so JUnit reports them; other
		// throwables are wrapped.
		if (failed[0] instanceof Error) throw (Error) failed[0];
		if (failed[0] != null) throw new RuntimeException(failed[0]);
		// The bridge's work posted to the main looper runs only once settle() idles it.
		settle();
	}

	/** The stand-in's rows of the generic list, asked through the app's own client. */
	private static List<Record> rows() {
		// Reads only the first page of the list and takes its "Rows" records.
		return App.webClient.Example_ReadListOfSearchModel(null, "", WebParams.newVPageAttribute(1), null).getContent().getRecords("Rows");
	}
}
