/*
 * Drives the publish station through a logged-in session and, after each action, checks both the
 * rows on screen and the records the server returns. Every test starts with openStation, which
 * leaves the listed tab loaded. Batch actions follow a fixed order: 批量操作, then row clicks or 全选,
 * then 操作, then a choice in the _pullmenu popup. Their effect is read back through listing, which
 * rereads the whole list, and share, which reads the property's share card.
 */
package com.cyrotor.bagency;

import com.alvafen.buildin.Record;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.fragment.property.PropertyPublishLogListFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job P32: the publish station (我的 → 放盘站), its tabs 已上架/待上架 and batch operations. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PropertyPublishJobsTest extends ScreenJobs {

	/** Logs in, taps 我的 and 放盘站; the 已上架 tab shows its listings. */
	private void openStation() {
		// main is set here first because the later lookups of _pullmenu, content and picture all
		// read it.
		main = loginToMain();
		click(main.findViewById(R.id.tab_4));
		tapText(screen(), "放盘站");
		// Waiting for the first listed row keeps later taps from landing on a list that is still
		// loading.
		waitUntil(() -> findText(screen(), "FB20240001") != null);
	}

	/** The station's listing as the stand-in holds it now; null when it is gone. */
	private static Record listing(String publishID) {
		// An empty Record reads every listing, and the loop below scans for the wanted one. A
		// failed call fails the test with the server's error text instead of returning null.
		WebResult w = App.webClient.Common(null, "PropertyPublishList/ReadList", new Record());
		assertTrue(w.getErrorDesc(), w.isSuccess());
		// Matches on PublishID, not on the FB number shown on screen. The first match wins.
		for (Record r : w.getContent().getRecords("Rows")) if (publishID.equals(r.getField("PublishID"))) return r;
		return null;
	}

	// P32: the 已上架 tab lists what is on the portals; a checked one taken off moves to 待上架
	@Test
	public void p32_aListingTakenOffMovesToPending() throws Exception {
		openStation();
		String shown = texts(screen());
		// 全部(2) counts only the listed rows, so the pending FB20240003 must be absent.
		assertTrue(shown, shown.contains("FB20240002") && shown.contains("全部(2)") && shown.contains("一键刷新") && shown.contains("满五唯一"));
		assertFalse("a pending listing is not on the listed tab", shown.contains("FB20240003"));
		picture(main, "P32-station");
		tapText(screen(), "批量操作");
		// In batch mode, clicking a row checks it rather than opening it.
		click(rowOf("FB20240001"));
		tapText(screen(), "操作");
		assertNull("the listed tab offers no 上架", findText(main.findViewById(R.id._pullmenu), "上架选择盘源"));
		tapText(main.findViewById(R.id._pullmenu), "下架选择盘源");
		assertEquals("已下架1套盘源！", ShadowToast.getTextOfLatestToast());
		// PB001 flips to 0 while PB002 stays 1, which shows that only the checked row was taken
		// off.
		assertEquals("0", listing("PB001").getField("FlagPublish"));
		assertEquals("1", listing("PB002").getField("FlagPublish"));
		assertEquals("off the portals, the property's share is the web page", "0", share("P0001").getField("Published"));
		// The list redraws asynchronously, so the test waits for the row to vanish before
		// switching tabs.
		waitUntil(() -> findText(screen(), "FB20240001") == null);
		tapText(screen(), "待上架");
		shown = texts(screen());
		// The pending count rises from 2 to 3 because the row just taken off has joined it.
		assertTrue(shown, shown.contains("全部(3)") && shown.contains("FB20240001") && shown.contains("FB20240003") && !shown.contains("FB20240002"));
		assertNull("一键刷新 is for the listed tab only", findText(screen(), "一键刷新"));
		click(rowOf("FB20240001"));	// still in the batch mode
		tapText(screen(), "操作");
		tapText(main.findViewById(R.id._pullmenu), "上架选择盘源");
		assertEquals("已上架1套盘源！", ShadowToast.getTextOfLatestToast());
		Record share = share("P0001");
		assertEquals("on the portals again, the share is the mini-program's", "1", share.getField("Published"));
		assertTrue(share.getRecord("MiniProgramObj").getField("path"), share.getRecord("MiniProgramObj").getField("path").contains("id=P0001"));
	}

	/** The share card the stand-in answers now for the property's sale (S1). */
	private static Record share(String propertyID) {
		// The trade code is fixed to sale, so only the sale share card is ever checked.
		return standIn("Property/GetReturnOfPropertyShare", "vPropertyID", propertyID, "vTradeCode", "sale").getContent();
	}

	// P32: on 待上架, 全选 + 删除选择盘源 deletes every pending listing and leaves the listed ones
	@Test
	public void p32_pendingListingsAreDeletedTogether() throws Exception {
		openStation();
		tapText(screen(), "待上架");
		waitUntil(() -> findText(screen(), "FB20240003") != null);
		tapText(screen(), "批量操作");
		tapText(screen(), "全选");
		tapText(screen(), "操作");
		picture(main, "P32-pending-menu");
		assertNull("the pending tab offers no 下架", findText(main.findViewById(R.id._pullmenu), "下架选择盘源"));
		tapText(main.findViewById(R.id._pullmenu), "删除选择盘源");
		// 全选 checked both pending rows, so the toast counts 2. PB003 and PB005 disappear while the
		// listed PB001 stays.
		assertEquals("已删除2套盘源！", ShadowToast.getTextOfLatestToast());
		assertNull(listing("PB003"));
		assertNull(listing("PB005"));
		assertNotNull(listing("PB001"));
		assertNull(findText(screen(), "FB20240003"));
	}

	// P32: 操作 with nothing checked is refused; 取消 leaves the batch mode
	@Test
	public void p32_nothingCheckedIsRefused() {
		openStation();
		tapText(screen(), "批量操作");
		tapText(screen(), "操作");
		// With nothing checked, 操作 only shows this toast, and the popup never opens.
		assertEquals("请选择盘源", ShadowToast.getTextOfLatestToast());
		assertNull(findText(main.findViewById(R.id._pullmenu), "下架选择盘源"));
		tapText(screen(), "取消");
		assertNotNull(findText(screen(), "批量操作"));
		// The refused attempt must leave the server data untouched.
		assertEquals("1", listing("PB001").getField("FlagPublish"));
	}

	// P32: 一键刷新 refreshes every listed one (not the pending ones); the row menu's 放盘日志 shows it
	@Test
	public void p32_refreshAllIsLogged() throws Exception {
		openStation();
		tapText(screen(), "一键刷新");
		assertEquals("已刷新2套盘源！", ShadowToast.getTextOfLatestToast());
		// Any new refresh stamp passes, as long as it differs from the seeded one. The pending
		// PB003 keeps an empty RefreshTime.
		assertFalse("2024-05-10 09:30".equals(listing("PB001").getField("RefreshTime")));
		assertFalse("2024-05-12 14:00".equals(listing("PB002").getField("RefreshTime")));
		assertEquals("", listing("PB003").getField("RefreshTime"));
		// inner_menu opens the row's own menu, which is separate from the batch menu.
		click(rowOf("FB20240001").findViewById(R.id.inner_menu));
		tapText(main.findViewById(R.id._pullmenu), "放盘日志");
		assertTrue(content(main) instanceof PropertyPublishLogListFragment);
		// The test waits for the log entries to load before reading the fragment's text.
		waitUntil(() -> findText(screen(), "刷新") != null);
		String shown = texts(content(main).getView());
		assertTrue(shown, shown.contains("上架") && shown.contains("香蜜湖花园 南北通透三房 已刷新"));
		assertFalse("only this listing's log", shown.contains("精装两房"));
		picture(main, "P32-log");
	}
}
