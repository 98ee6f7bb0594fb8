package com.cyrotor.bagency;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alvafen.buildin.Record;
import com.cyrotor.bagency.db.WebParams;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Jobs G1–G10: the forms, lists, menus and pick lists the server defines. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1200dp")
public class GenericFormJobsTest extends JobTestBase {

	/** G2 entry: the home button with Key Test (通用列表), on whichever page of the home grid it is. */
	private MainAct genericList() {
		MainAct main = loginToMain();
		homeButton(main, "通用列表");
		waitUntil(() -> findText(page(main), "月度盘点") != null);
		return main;
	}

	@Test
	public void g2TheGenericListShowsTheServersTitleRowsAndConditions() throws Exception {
		MainAct main = genericList();
		String shown = texts(page(main));
		assertTrue(shown, shown.contains("通用列表") && shown.contains("月度盘点") && shown.contains("门店巡检") && shown.contains("2024-05-03 14:00"));
		assertTrue(shown, shown.contains("状态"));	// the server's condition menu (filtering: P1)
		picture(main, "G2-generic-list");
	}

	@Test
	public void g1TheNewButtonsFormIsFilledInSavedAndListed() throws Exception {
		MainAct main = genericList();
		click(page(main).findViewById(R.id.titlebar_btn_right));
		waitUntil(() -> texts(page(main)).contains("新增事项"));
		assertTrue(texts(page(main)), texts(page(main)).contains("名称") && texts(page(main)).contains("进行中"));
		assertEquals(2, rows().size());
		fill(page(main), "请输入名称", "季度培训");
		picture(main, "G1-new-form");
		click(page(main).findViewById(R.id.titlebar_btn_right));
		String shown = texts(page(main));
		assertTrue(shown, shown.contains("通用列表") && shown.contains("季度培训"));
		Record saved = rows().get(2);
		assertEquals("季度培训", saved.getField("Name"));
		assertEquals("进行中", saved.getField("Status"));
	}

	@Test
	public void g3RowActionRoutersOpenAFormOrRunOnTheServer() throws Exception {
		MainAct main = genericList();
		rowMenu(main, "月度盘点", "编辑");
		waitUntil(() -> texts(page(main)).contains("编辑事项"));
		EditText name = field(page(main), "月度盘点");
		assertNotNull(texts(page(main)), name);
		name.requestFocus();
		name.setText("月度大盘点");
		click(page(main).findViewById(R.id.titlebar_btn_right));
		assertTrue(texts(page(main)), texts(page(main)).contains("月度大盘点"));
		assertEquals("月度大盘点", rows().get(0).getField("Name"));

		// NavToNewPage 0 with FlagAlert: asks first, then runs the action in place
		rowMenu(main, "月度大盘点", "关闭");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(texts(alert.getWindow().getDecorView()), texts(alert.getWindow().getDecorView()).contains("确定关闭该事项吗？"));
		assertEquals("0", rows().get(0).getField("FlagClosed"));
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("1", rows().get(0).getField("FlagClosed"));
		assertTrue(texts(page(main)).contains("通用列表"));
	}

	@Test
	public void g7AFormsSelectRowPicksFromTheServersParameterList() throws Exception {
		MainAct main = genericList();
		click(page(main).findViewById(R.id.titlebar_btn_right));
		waitUntil(() -> texts(page(main)).contains("新增事项"));
		fill(page(main), "请输入名称", "季度培训");
		View select = null;
		for (View v : all(page(main))) if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getHint() != null && ((android.widget.TextView) v).getHint().toString().contains("请选择类别")) select = v;
		while (!select.hasOnClickListeners()) select = (View) select.getParent();
		click(select);
		waitUntil(() -> findText(main.findViewById(R.id._pullmenu), "巡检") != null);
		assertTrue(texts(main.findViewById(R.id._pullmenu)).contains("盘点"));
		tap(main.findViewById(R.id._pullmenu), "培训");
		assertTrue(texts(page(main)), findText(page(main), "培训") != null);
		picture(main, "G7-picked");
		click(page(main).findViewById(R.id.titlebar_btn_right));
		Record saved = rows().get(2);
		assertEquals("T2", saved.getField("TypeCode"));	// the code is sent, the row shows the name
	}

	@Test
	public void g9AContactRowIsAddedToTheFormsTableAndSavedWithIt() throws Exception {
		MainAct main = genericList();
		click(page(main).findViewById(R.id.titlebar_btn_right));
		waitUntil(() -> texts(page(main)).contains("新增事项"));
		fill(page(main), "请输入名称", "业主回访");
		View empty = null;
		for (View v : all(page(main))) if (empty == null && v instanceof android.widget.TableRow && Integer.valueOf(-1).equals(v.getTag())) empty = v;
		click(empty);
		assertTrue(texts(page(main)), texts(page(main)).contains("新增联系方式"));
		fill(page(main), "请输入姓名", "李经理");
		fill(page(main), "请输入电话", "13800001111");
		click(page(main).findViewById(R.id.titlebar_btn_right));	// 确定: the server validates the contact
		String shown = texts(page(main));
		assertTrue(shown, shown.contains("新增事项") && shown.contains("李经理") && shown.contains("13800001111"));
		picture(main, "G9-contact-row");
		click(page(main).findViewById(R.id.titlebar_btn_right));
		List<Record> contacts = com.cyrotor.bagency.db.JSONToRecords.toRecordList(rows().get(2).getField("Contacts"));
		assertEquals(1, contacts.size());
		assertEquals("李经理", contacts.get(0).getField("ContactName"));
		assertEquals("13800001111", contacts.get(0).getField("Tel"));
	}

	@Test
	public void g4MoreOpensTheServersSearchFormWhoseConditionsFilterTheList() throws Exception {
		MainAct main = loginToMain();
		click(main.findViewById(R.id.tab_2));
		waitUntil(() -> findText(page(main), "王先生") != null);
		View more = null;
		for (View v : all(page(main))) if (v instanceof android.widget.TextView && v.isShown() && ((android.widget.TextView) v).getHint() != null && "更多".contentEquals(((android.widget.TextView) v).getHint())) more = v;
		while (!more.hasOnClickListeners()) more = (View) more.getParent();
		click(more);
		waitUntil(() -> texts(page(main)).contains("客户姓名"));
		assertTrue(texts(page(main)), texts(page(main)).contains("客户搜索") && texts(page(main)).contains("意向楼盘"));
		fill(page(main), "请输入楼盘名称", "华侨城");
		picture(main, "G4-more-search");
		click(page(main).findViewById(R.id.titlebar_btn_right));	// 搜索
		waitUntil(() -> findText(page(main), "陈先生") != null && findText(page(main), "王先生") == null);
		assertTrue(texts(page(main)).contains("客户列表-私客"));
	}

	@Test
	public void g5SortingTheCustomerListAsksTheServerInTheChosenOrder() throws Exception {
		MainAct main = loginToMain();
		click(main.findViewById(R.id.tab_2));
		waitUntil(() -> findText(page(main), "王先生") != null);
		assertTrue(firstRow(main).contains("王先生"));
		click(page(main).findViewById(R.id.btn_sort_for_list));
		waitUntil(() -> findText(main.findViewById(R.id._pullmenu), "客户等级") != null);
		String offered = texts(main.findViewById(R.id._pullmenu));
		assertTrue(offered, offered.contains("请选择排序方式") && offered.contains("最近跟进"));
		tap(main.findViewById(R.id._pullmenu), "价格");
		waitUntil(() -> firstRow(main).contains("赵女士"));	// 200-250万 first
		picture(main, "G5-sorted");
	}

	@Test
	public void g10AnEstatesOverviewOpensTheServersReadOnlyLayout() throws Exception {
		MainAct main = loginToMain();
		homeButton(main, "楼盘管理");
		waitUntil(() -> findText(page(main), "香蜜湖花园") != null);
		View v = findText(page(main), "香蜜湖花园");
		while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
		click(v);
		tap(page(main), "小区概况");
		waitUntil(() -> texts(page(main)).contains("建成年代"));
		String shown = texts(page(main));
		assertTrue(shown, shown.contains("小区详情") && shown.contains("2008") && shown.contains("住宅") && shown.contains("福田区香梅路88号"));
		picture(main, "G10-estate-overview");
	}

	/** The texts of the first row of the list on top. */
	private static String firstRow(MainAct main) {
		RecyclerView list = find(page(main), RecyclerView.class);
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (texts(child).contains("先生") || texts(child).contains("女士")) return texts(child);
		}
		return "";
	}

	//Helpers

	/** Taps the home tab's button with this title, paging the button grid to it. */
	private void homeButton(MainAct main, String title) {
		androidx.viewpager.widget.ViewPager home = find(main.getWindow().getDecorView(), androidx.viewpager.widget.ViewPager.class);
		assertNotNull("the home tab shows no buttons", home);
		for (int i = 0; findText(home, title) == null && i < home.getAdapter().getCount(); i++) {
			home.setCurrentItem(i, false);
			settle();
		}
		tap(home, title);
	}


	/** The stand-in's rows of the generic list, asked through the app's own client. */
	private static List<Record> rows() {
		return App.webClient.Example_ReadListOfSearchModel(null, "", WebParams.newVPageAttribute(1), null).getContent().getRecords("Rows");
	}

	/** The page on top: the last visible fragment's view. */
	private static View page(MainAct main) {
		View found = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f.isVisible() && f.getView() != null) found = f.getView();
		return found;
	}

	private void tap(View root, String text) {
		View v = findText(root, text);
		assertNotNull("not shown: " + text + " in:\n" + texts(root), v);
		while (!v.hasOnClickListeners()) {
			View parent = (View) v.getParent();
			if (parent instanceof android.widget.AdapterView) {	// a pick list's row
				android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) parent;
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
				settle();
				return;
			}
			v = parent;
		}
		click(v);
	}

	/** Opens a row's menu (…) and taps the item with this title. */
	private void rowMenu(MainAct main, String rowText, String item) {
		View v = findText(page(main), rowText);
		assertNotNull(texts(page(main)), v);
		while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
		click(v.findViewById(R.id.inner_menu));
		tap(main.findViewById(R.id._pullmenu), item);
	}

	/** The form field showing this text or hint. */
	private static EditText field(View root, String textOrHint) {
		if (root.getVisibility() != View.VISIBLE) return null;
		if (root instanceof EditText) {
			EditText e = (EditText) root;
			if (textOrHint.contentEquals(e.getText()) || e.getHint() != null && textOrHint.contentEquals(e.getHint())) return e;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				EditText found = field(((ViewGroup) root).getChildAt(i), textOrHint);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static void fill(View root, String hint, String value) {
		EditText e = field(root, hint);
		assertNotNull("no field " + hint + " in:\n" + texts(root), e);
		e.requestFocus();
		e.setText(value);
	}

	private static List<View> all(View root) {
		List<View> views = new java.util.ArrayList<>();
		views.add(root);
		if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) views.addAll(all(((ViewGroup) root).getChildAt(i)));
		return views;
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View root, Class<T> type) {
		for (View v : all(root)) if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) return (T) v;
		return null;
	}
}
