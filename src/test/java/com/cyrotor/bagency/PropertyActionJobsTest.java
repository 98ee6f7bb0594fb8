package com.cyrotor.bagency;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alvafen.buildin.Record;
import com.cyrotor.bagency.db.WebResult;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs P19–P37: the actions on a property (row menu of the 盘源 tab, the browse page's tabs). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PropertyActionJobsTest extends JobTestBase {

	//Helpers

	/** Logs in and taps the 盘源 tab. */
	private MainAct propertyTab() {
		MainAct main = loginToMain();
		click(main.findViewById(R.id.tab_3));
		waitUntil(() -> findText(screen(main), "FY20240001") != null);
		return main;
	}

	private static View screen(MainAct main) {
		return main.getWindow().getDecorView();
	}

	/** The row of the page's list that shows this text, scrolled to when it is further down. */
	private View rowOf(View root, String text) {
		RecyclerView list = find(root, RecyclerView.class);
		for (int i = 0; findText(root, text) == null && list != null && i < list.getAdapter().getItemCount(); i++) {
			list.scrollToPosition(i);
			settle();
		}
		View v = findText(root, text);
		assertNotNull("no row shows " + text + " in:\n" + texts(root), v);
		while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
		return v;
	}

	/** Taps the view showing this text (or its nearest clickable parent). */
	private void tap(View root, String text) {
		View v = findText(root, text);
		assertNotNull("not shown: " + text + " in:\n" + texts(root), v);
		while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
		if (v.getParent() instanceof AdapterView) {	// a row of a pick list or a home button
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int pos = list.getPositionForView(v);
			list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
			settle();
		} else {
			click(v);
		}
	}

	/** Opens a row's menu (…) and pages its grid to the item with this title; null when it offers none. */
	private View menuItem(MainAct main, String rowText, String item) {
		click(rowOf(screen(main), rowText).findViewById(R.id.inner_menu));
		FrameLayout menu = main.findViewById(R.id._pullmenu);
		ViewPager pager = find(menu, ViewPager.class);
		for (int i = 0; findText(pager, item) == null && i < pager.getAdapter().getCount(); i++) {
			pager.setCurrentItem(i, false);
			settle();
		}
		return findText(pager, item);
	}

	private void rowMenu(MainAct main, String rowText, String item) {
		assertNotNull(item + " not in the menu", menuItem(main, rowText, item));
		tap(find(main.findViewById(R.id._pullmenu), ViewPager.class), item);
	}

	/** Types into the form row whose hint is this text. */
	private void fill(View root, String hint, String text) {
		waitUntil(() -> withHint(root, hint) != null);
		EditText edit = withHint(root, hint);
		assertNotNull("no field " + hint + " in:\n" + texts(root), edit);
		edit.requestFocus();
		edit.setText(text);
	}

	private static EditText withHint(View root, String hint) {
		if (root.getVisibility() != View.VISIBLE) return null;
		if (root instanceof EditText && hint.contentEquals(String.valueOf(((EditText) root).getHint()))) return (EditText) root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				EditText found = withHint(((ViewGroup) root).getChildAt(i), hint);
				if (found != null) return found;
			}
		}
		return null;
	}

	private void confirm() {
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/** The one record of a table that the stand-in holds for this property. */
	private static Record filed(String table, String propertyID) {
		List<Record> rows = ask(table + "/ReadList", "vPropertyID", propertyID).getContentList();
		assertEquals(table + " rows for " + propertyID, 1, rows.size());
		return rows.get(0);
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) return (T) root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Asks the stand-in through the app's own client (as the logged-in user). */
	private static WebResult ask(String action, String... fields) {
		Record r = new Record();
		for (int i = 0; i < fields.length; i += 2) r.setField(fields[i], fields[i + 1]);
		WebResult w = App.webClient.Common(null, action, r);
		assertTrue(action + ": " + w.getErrorDesc(), w.isSuccess());
		return w;
	}

	private static Record property(String id) {
		List<Record> rows = ask("PropertyList/ReadList", "vPropertyID", id).getContentList();
		assertEquals(1, rows.size());
		return rows.get(0);
	}

	private static String dialogText() {
		return texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
	}

	//Jobs

	@Test
	public void p20_transferToPotential() throws Exception {
		MainAct main = propertyTab();
		rowMenu(main, "FY20240001", "转潜房");
		fill(screen(main), "请输入转潜原因", "业主暂不出售");
		picture(main, "P20-to-potential");
		tap(screen(main), "保存");
		assertEquals("业主暂不出售", filed("PropertyApply", "P0001").getField("Reason"));
		assertNotNull(findText(screen(main), "房源列表"));
	}

	@Test
	public void p21_activateAPotentialProperty() throws Exception {
		MainAct main = propertyTab();
		assertNull("a property on offer has no 激活", menuItem(main, "FY20240001", "激活"));
		tap(main.findViewById(R.id._pullmenu), "取    消");
		click(main.findViewById(R.id.tab_1));
		tap(screen(main), "潜在盘");	// home button PropertyPotential
		rowMenu(main, "FY20240005", "激活");
		fill(screen(main), "请输入激活原因", "业主重新放盘");
		picture(main, "P21-activate");
		tap(screen(main), "提交");
		assertEquals("业主重新放盘", filed("PropertyApply", "P0005").getField("Reason"));
	}

	@Test
	@Config(shadows = ShadowToastWithView.class)
	public void p20_aReasonIsRequired() {
		MainAct main = propertyTab();
		rowMenu(main, "FY20240001", "转潜房");
		waitUntil(() -> withHint(screen(main), "请输入转潜原因") != null);
		tap(screen(main), "保存");
		assertEquals("[转潜原因]为必填项，请填写！", ShadowToast.getTextOfLatestToast());
		assertTrue(ask("PropertyApply/ReadList").getContentList().isEmpty());
		assertNotNull("the form stays open", findText(screen(main), "转潜房"));
	}

	@Test
	public void p22_adjustTradeStatus() throws Exception {
		MainAct main = propertyTab();
		rowMenu(main, "FY20240001", "交易调整");
		EditText status = withHint(screen(main), "有效/预定/暂缓");
		assertEquals("有效", status.getText().toString());
		status.requestFocus();
		status.setText("预定");
		picture(main, "P22-status-adjust");
		tap(screen(main), "保存");
		assertEquals("预定", property("P0001").getField("Status"));
	}

	@Test
	public void p23_recommendAndCancel() throws Exception {
		MainAct main = propertyTab();
		rowMenu(main, "FY20240001", "经理推荐");
		assertEquals("1", property("P0001").getField("FlagRecommend"));
		assertNotNull("the reloaded row offers the cancel", menuItem(main, "FY20240001", "取消推荐"));
		picture(main, "P23-recommended");
		tap(find(main.findViewById(R.id._pullmenu), ViewPager.class), "取消推荐");
		assertEquals("0", property("P0001").getField("FlagRecommend"));
	}

	@Test
	public void p24_favoriteAProperty() throws Exception {
		MainAct main = propertyTab();
		rowMenu(main, "FY20240001", "收藏");
		assertEquals("1", property("P0001").getField("FlagFavorite"));
		assertNotNull(menuItem(main, "FY20240001", "取消收藏"));
		picture(main, "P24-favorite");
	}

	@Test
	public void p26_sendToTheCallCenterPool() throws Exception {
		MainAct main = propertyTab();
		rowMenu(main, "FY20240001", "转客户中心");
		assertTrue(dialogText(), dialogText().contains("是否转客户中心？"));
		confirm();
		assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());
		assertNull("offered once only", menuItem(main, "FY20240001", "转客户中心"));
	}

	@Test
	public void p27_markAsQuestionable() throws Exception {
		MainAct main = propertyTab();
		assertNull(menuItem(main, "FY20240001", "标记为质疑"));
		tap(main.findViewById(R.id._pullmenu), "取    消");
		rowMenu(main, "FY20240004", "标记为质疑");
		fill(screen(main), "请输入质疑内容", "房源已售");
		picture(main, "P27-question");
		tap(screen(main), "保存");
		assertEquals("房源已售", filed("PropertyQuestion", "P0004").getField("QuestionContent"));
	}

	@Test
	public void p28_reportAProperty() throws Exception {
		MainAct main = propertyTab();
		rowMenu(main, "FY20240001", "举报盘源");
		fill(screen(main), "请输入举报内容", "价格虚假");
		picture(main, "P28-report");
		tap(screen(main), "提交");
		assertEquals("价格虚假", filed("PropertyPropertyReport", "P0001").getField("ReportContent"));
	}

	@Test
	public void p29_registerADeal() throws Exception {
		MainAct main = propertyTab();
		rowMenu(main, "FY20240004", "转中原成交");
		fill(screen(main), "请输入成交价（万）", "500");
		picture(main, "P29-deal");
		tap(screen(main), "保存");
		assertEquals("500", filed("PropertyContract", "P0004").getField("ContractPrice"));
	}

	@Test
	public void p30_allocateCommission() throws Exception {
		MainAct main = propertyTab();
		rowMenu(main, "FY20240004", "业绩分配");
		fill(screen(main), "如：盘源方", "盘源方");
		fill(screen(main), "请输入比例", "30");
		picture(main, "P30-commission");
		tap(screen(main), "保存");
		assertEquals("30", filed("PropertyCommission", "P0004").getField("Ratio"));
	}

	@Test
	public void p31_publishAProperty() throws Exception {
		MainAct main = propertyTab();
		rowMenu(main, "FY20240004", "放盘");
		fill(screen(main), "请输入放盘标题", "香蜜湖满五唯一");
		picture(main, "P31-publish");
		tap(screen(main), "确认放盘");
		Record published = filed("PropertyPublish", "P0004");
		assertEquals("香蜜湖满五唯一", published.getField("PublishTitle"));
		assertEquals("出售", published.getField("Trade"));
	}

	@Test
	public void p37_matchCustomersAndPushCooperation() throws Exception {
		MainAct main = propertyTab();
		click(rowOf(screen(main), "FY20240001"));
		tap(screen(main), "匹配客户");
		click(rowOf(screen(main), "王先生"));
		tap(main.findViewById(R.id._pullmenu), "推送合作消息给  张伟");
		assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());
		picture(main, "P37-match");
		assertNotNull("the row is still the customer's", findText(rowOf(screen(main), "王先生"), "300-400万"));
	}

	@Test
	public void p36_priceHistoryTab() throws Exception {
		MainAct main = propertyTab();
		click(rowOf(screen(main), "FY20240001"));
		tap(screen(main), "叫价记录");
		View row = rowOf(screen(main), "-30万");
		assertNotNull(findText(row, "520万"));
		assertNotNull(findText(row, "550万"));
		picture(main, "P36-price-log");
		assertNull("the rent log of another property is not listed", findText(screen(main), "+500元/月"));
	}

	@Test
	public void p19_propertiesUnderTheSameNumber() throws Exception {
		MainAct main = propertyTab();
		click(rowOf(screen(main), "FY20240001"));
		tap(screen(main), "联系方式");
		tap(rowOf(screen(main), "林先生"), "林先生");
		tap(main.findViewById(R.id._pullmenu), "该号码下的房源");
		assertNotNull(findText(screen(main), "该号码下的房源"));
		rowOf(screen(main), "FY20240003");
		picture(main, "P19-same-number");
		assertNull("another owner's property is not listed", findText(screen(main), "FY20240002"));
	}

	@Test
	public void p25_mergeTwoProperties() throws Exception {
		MainAct main = propertyTab();
		rowMenu(main, "FY20240001", "合并/取消");
		click(rowOf(screen(main), "1201"));
		click(rowOf(screen(main), "0803"));
		picture(main, "P25-merge");
		tap(screen(main), "操作");
		tap(main.findViewById(R.id._pullmenu), "合并选中的房源");
		assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("1", property("P0001").getField("FlagMerged"));
		assertEquals("1", property("P0002").getField("FlagMerged"));
	}

	@Test
	public void p33_bulkAssignProperties() throws Exception {
		MainAct main = loginToMain();
		tap(screen(main), "房源指派");
		fill(screen(main), "请输入原经纪人工号", "E001");
		fill(screen(main), "请输入新经纪人工号", "E002");
		picture(main, "P33-tran");
		tap(screen(main), "指派");
		assertEquals("已将 5 套房源指派给李娜", ShadowToast.getTextOfLatestToast());
		assertEquals("李娜", property("P0003").getField("EmpName"));
	}

	@Test
	public void p34_deleteAPhoto() throws Exception {
		MainAct main = propertyTab();
		click(rowOf(screen(main), "FY20240001"));
		tap(screen(main), "房源图片");
		View photo = rowOf(screen(main), "主卧");
		assertNotNull(findText(screen(main), "客厅"));
		picture(main, "P34-photos");
		while (!photo.isLongClickable()) photo = ((ViewGroup) photo).getChildAt(0);
		assertTrue(photo.performLongClick());
		settle();
		tap(main.findViewById(R.id._pullmenu), "删除");
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		List<Record> left = ask("PropertyRealLook/ReadPhotoList", "vPropertyID", "P0001").getContentList();
		assertEquals(1, left.size());
		assertEquals("客厅", left.get(0).getField("PhotoType"));
		assertNull("the grid is reloaded", findText(screen(main), "主卧"));
	}

	@Test
	public void p35_reportAnImproperPhoto() throws Exception {
		MainAct main = propertyTab();
		click(rowOf(screen(main), "FY20240001"));
		tap(screen(main), "房源图片");
		View photo = rowOf(screen(main), "主卧");
		while (!photo.isLongClickable()) photo = ((ViewGroup) photo).getChildAt(0);
		assertTrue(photo.performLongClick());
		settle();
		tap(main.findViewById(R.id._pullmenu), "举报");
		fill(screen(main), "请输入举报原因", "照片与房源不符");
		picture(main, "P35-photo-report");
		tap(screen(main), "举报");
		List<Record> reports = ask("PropertyRealLookApply/ReadList", "vPhotoID", "PH2").getContentList();
		assertEquals(1, reports.size());
		assertEquals("照片与房源不符", reports.get(0).getField("ReportReason"));
	}
}
