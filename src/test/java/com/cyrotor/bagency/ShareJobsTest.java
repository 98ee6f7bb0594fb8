/*
 * Robolectric tests of sharing. They cover a property's sale or rent card, the page open in a
 * WebView, and a share that a page asks for with a cyrotor: address. Each test drives MainAct
 * through the JobTestBase helpers, then reads what left the app: the next started activity's
 * Intent with its extras, or the latest toast. QQ exists only after installQQ registers an
 * activity for ACTION_SEND of text/plain, and WeChat never does, so taps on WeChat targets end in
 * a toast. The share ways and the share targets both appear in the pull menu, which menu() looks
 * up again on every call.
 */
package com.cyrotor.bagency;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs S1–S3: sharing. Neither WeChat nor QQ is on this device: the WeChat SDK finds no WeChat app, and QQ takes a
 * share (an ACTION_SEND to its package) only where a test installs a QQ activity.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1200dp", shadows = ShareJobsTest.ShadowWebViewRunningScript.class)
public class ShareJobsTest extends JobTestBase {

	/**
	 * The host's part: a "javascript:" address runs its script in the page and leaves the page's address as it
	 * is (Robolectric's WebView would take it as the new address).
	 */
	@Implements(WebView.class)
	public static class ShadowWebViewRunningScript extends ShadowWebView {
		@Implementation
		protected void loadUrl(String url) {
			// "javascript:" has 11 characters, so substring(11) is the script alone. It is
			// evaluated, which is why getLastEvaluatedJavascript sees it and getLastLoadedUrl
			// still holds the page. Null and every other address take Robolectric's normal path.
			if (url != null && url.startsWith("javascript:")) evaluateJavascript(url.substring(11), null);
			else super.loadUrl(url);
		}
	}

	/**
	 * Set by shareSaleOfProperty or officialNews. menu() and the assertions read it, so one of
	 * those must run first in each test.
	 */
	private MainAct main;

	/**
	 * Searches the current main on each call, so it sees the menu as it is after the latest tap.
	 */
	private View menu() {
		return main.findViewById(R.id._pullmenu);
	}

	/** A QQ app on the device that takes shared text. */
	private static void installQQ() throws Exception {
		// The filter matches the Intent the app hands to QQ: ACTION_SEND, CATEGORY_DEFAULT and
		// text/plain. The activity is added before its filter because addIntentFilterForActivity
		// works on an activity that the package manager already knows, hence also the throws
		// clause.
		ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType("text/plain");
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(qq);
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(qq, filter);
	}

	/** Logs in, opens the 盘源 tab and the share of FY20240003 (both share rights) for 出售. */
	private void shareSaleOfProperty() {
		// openTab logs in and opens the third tab at the row FY20240003, and tapRowMenu picks that
		// row's 分享至客户 entry.
		main = openTab(R.id.tab_3, "FY20240003");
		tapRowMenu(main, "FY20240003", "分享至客户");
		String shown = texts(menu());
		// Both ways must be offered before the sale is chosen, and the menu's texts become the
		// failure message.
		assertTrue(shown, shown.contains("分享出租") && shown.contains("分享出售"));
		tapText(menu(), "分享出售");
	}

	// S1: a property's sale card (from the server) goes to QQ as a share; WeChat isn't installed, which the app says
	@Test
	public void s1_shareAPropertyToQQOrWeChat() throws Exception {
		// QQ has to be there before the tap, otherwise the share fails the way
		// s1_qqShareWithoutQQFails checks.
		installQQ();
		shareSaleOfProperty();
		String shown = texts(menu());
		assertTrue(shown, shown.contains("分享") && shown.contains("QQ") && shown.contains("微信") && shown.contains("朋友圈"));
		waitUntil(() -> menu().getScrollY() == 0);	// the menu slides in by the wall clock
		picture(main, "S1-share-menu");
		TextView label = (TextView) findText(menu(), "QQ");
		// A label shorter than its text layout clips its last lines, which the picture alone would
		// not catch.
		assertTrue("the label is cut off", label.getHeight() >= label.getLayout().getHeight());
		tapText(menu(), "QQ");
		// getNextStartedActivity removes the Intent from the queue, so each share is read exactly
		// once.
		Intent sent = Shadows.shadowOf(main).getNextStartedActivity();
		assertNotNull("nothing handed to QQ", sent);
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.tencent.mobileqq", sent.getPackage());
		assertEquals("华侨城御湖 2栋2101 出售", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		// The card's address is built from the service root with the property's ID and the trade:
		// P0003 shared for sale gives /Share/Property?PropertyID=P0003&TradeCode=sale.
		assertEquals(serviceRoot() + "/Share/Property?PropertyID=P0003&TradeCode=sale", sent.getStringExtra("targetUrl"));
		assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());

		// The same row is shared again, this time for rent and to WeChat, and only the toast
		// shows, since no WeChat app is found.
		tapRowMenu(main, "FY20240003", "分享至客户");
		tapText(menu(), "分享出租");
		tapText(menu(), "微信");
		assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
		tapRowMenu(main, "FY20240004", "分享至客户");	// 租售, its sale shared only: the rent way shows, greyed
		assertTrue(texts(menu()), texts(menu()).contains("分享出租") && texts(menu()).contains("分享出售"));
	}

	// S1: without QQ on the device the QQ share fails and the app says why
	@Test
	public void s1_qqShareWithoutQQFails() throws Exception {
		// installQQ is not called, so no activity takes the share: nothing is started and the
		// toast gives the reason.
		shareSaleOfProperty();
		tapText(menu(), "QQ");
		assertNull(Shadows.shadowOf(main).getNextStartedActivity());
		assertEquals("分享失败！原因是：没有安装QQ", ShadowToast.getTextOfLatestToast());
	}

	/** Logs in and opens 官方资讯 (a page that may be shared) from the home tab's 动态. */
	private WebView officialNews() {
		// The WebView is added after the tap, so the test waits until one is found and then looks
		// it up again.
		main = loginToMain();
		tapText(topPage(main), "官方资讯");
		waitUntil(() -> findView(topPage(main), WebView.class) != null);
		return findView(topPage(main), WebView.class);
	}

	/** What the page's script does: calls the app's JS bridge BAgency. */
	private void bridge(WebView web, String method, Object... args) throws Exception {
		// Plays the page's side of the bridge. It takes the object registered as "BAgency" and
		// finds the named method with one String parameter per argument. For example, three
		// arguments to "_getString" find _getString(String, String, String). settle() then lets
		// the work posted by the bridge run before the test reads the screen.
		Object bagency = Shadows.shadowOf(web).getJavascriptInterface("BAgency");
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, String.class);
		Method m = bagency.getClass().getMethod(method, types);
		m.invoke(bagency, args);
		settle();
	}

	// S2: the title's share button asks the page for its image and description, then shares the page's
	// address with its share parameters
	@Test
	public void s2_shareTheCurrentPage() throws Exception {
		installQQ();
		WebView web = officialNews();
		ShadowWebView shadow = Shadows.shadowOf(web);
		// This is still the page's address after the share button is pressed, because
		// ShadowWebViewRunningScript does not take the javascript: address as a load.
		String pageUrl = shadow.getLastLoadedUrl();
		assertTrue(pageUrl, pageUrl.endsWith("/News/Official"));
		click(topPage(main).findViewById(R.id.titlebar_btn_right));
		String js = shadow.getLastEvaluatedJavascript();
		// The button asks the page for its share data through a javascript: address, and the
		// script names shareCurrent as the key of its answer.
		assertTrue(js, js != null && js.startsWith("BAgency._getString('shareCurrent'"));
		// The page's answer: the key, the image address, then the description, which later arrive
		// as imageUrl and summary.
		bridge(web, "_getString", "shareCurrent", serviceRoot() + "/Files/ES02-gate.png", "本周楼市政策解读");
		String shown = texts(menu());
		assertTrue(shown, shown.contains("QQ") && shown.contains("微信") && shown.contains("朋友圈"));
		waitUntil(() -> menu().getScrollY() == 0);	// the menu slides in by the wall clock
		picture(main, "S2-share-page");
		tapText(menu(), "QQ");
		Intent sent = Shadows.shadowOf(main).getNextStartedActivity();
		assertNotNull("nothing handed to QQ", sent);
		// The shared address is the page's own address with the logged-in employee added, e.g.
		// …/News/Official?EmpID=E001.
		assertEquals(pageUrl + "?EmpID=E001", sent.getStringExtra("targetUrl"));
		assertEquals("本周楼市政策解读", sent.getStringExtra("summary"));
		assertEquals(serviceRoot() + "/Files/ES02-gate.png", sent.getStringExtra("imageUrl"));
	}

	// S3: a page asks for a share (cyrotor:{action:"share"}): WeChat or Moments only; WeChat isn't installed
	@Test
	public void s3_pageRequestsAShare() throws Exception {
		WebView web = officialNews();
		// data is JSON text that travels as a string value, so JSONObject.quote escapes it inside
		// the outer object, and the whole object is URL-encoded after "cyrotor:".
		String data = "{\"title\":\"楼市周报\",\"link\":\"" + serviceRoot() + "/News/Weekly\",\"img\":\"\",\"description\":\"本周成交\"}";
		String url = "cyrotor:" + URLEncoder.encode("{\"action\":\"share\",\"data\":" + org.json.JSONObject.quote(data) + "}", "UTF-8");
		// The client is called directly, as a navigation by the page would call it, and true means
		// the app took the address instead of loading it.
		assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
		settle();
		String shown = texts(menu());
		// A share asked for by a page offers WeChat and Moments only, so QQ is absent even when it
		// is installed elsewhere.
		assertTrue(shown, shown.contains("微信") && shown.contains("朋友圈") && !shown.contains("QQ"));
		tapText(menu(), "朋友圈");
		assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
	}
}
