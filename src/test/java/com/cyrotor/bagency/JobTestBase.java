package com.cyrotor.bagency;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alvafen.buildin.Record;
import com.cyrotor.bagency.buildin.MyBaseAct;
import com.cyrotor.bagency.db.SPUtils;
import com.cyrotor.bagency.db.WebResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Drives the app as its user would, against the back-end stand-in on a free port of this machine:
 * the company picked on the login screen (its ServiceRoot) points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
	protected static final String USER = "zhangwei", PASSWORD = "123456";
	protected StandInServer server;

	// AsyncTasks run on these threads, counted, so that settle() knows when the answers are back
	private static final ExecutorService pool = Executors.newCachedThreadPool();
	private static final AtomicInteger running = new AtomicInteger();

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start(0);
		// each test is a fresh start of the app's process: nobody is logged in
		App.loginRecord = new Record();
		ShadowPausedAsyncTask.overrideExecutor(command -> {
			running.incrementAndGet();
			pool.execute(() -> {
				try {
					command.run();
				} finally {
					running.decrementAndGet();
				}
			});
		});
	}

	/** FileProvider caches its roots statically: under Robolectric they would still name an earlier test's folders (the camera's file). */
	@Before
	public void forgetFileProviderRootsOfEarlierTests() throws Exception {
		java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((java.util.Map<?, ?>) cache.get(null)).clear();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected String serviceRoot() {
		return "http://127.0.0.1:" + server.getPort();
	}

	/** The company this device picked before (as the login screen saves it). */
	protected void pickCompany() {
		SPUtils.System.save(RuntimeEnvironment.getApplication(), new String[][]{{"CompanyName", "深圳安居地产"}, {"CompanyID", "SZ01"}, {"ServiceRoot", serviceRoot()}});
	}

	/** The launcher starts LogoAct, the user allows its permissions, the splash opens the login screen. */
	protected Activity launchToLogin() {
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Activity logo = Robolectric.buildActivity(LogoAct.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		return startNext(logo, LoginAct.class);
	}

	/** Types the account into the login screen and taps 登录; returns the main screen on its home tab. */
	protected MainAct login(Activity loginAct, String user, String password) {
		type(loginAct, R.id.edt_uname, user);
		type(loginAct, R.id.edt_pwd, password);
		click(loginAct.findViewById(R.id.btn_ok));
		waitUntil(() -> Shadows.shadowOf(loginAct).peekNextStartedActivity() != null);
		MainAct main = (MainAct) startNext(loginAct, MainAct.class);
		settle();
		return main;
	}

	protected MainAct loginToMain() {
		pickCompany();
		return login(launchToLogin(), USER, PASSWORD);
	}

	/** Starts the activity that the given one asked for, as the host would. */
	protected Activity startNext(Activity from, Class<? extends Activity> expected) {
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		assertTrue("expected " + expected.getSimpleName() + " to start, got " + next, next != null && expected.getName().equals(next.getComponent().getClassName()));
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(expected, next).setup();
		controllers.put(controller.get(), controller);
		settle();
		return controller.get();
	}

	private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

	/** The system rebuilds the screen (after a rotation, or when the app's process comes back); returns the new one. */
	protected Activity recreate(Activity activity) {
		ActivityController<? extends Activity> controller = controllers.remove(activity).recreate();
		controllers.put(controller.get(), controller);
		settle();
		return controller.get();
	}

	protected void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected void click(View view) {
		assertTrue("not clickable: " + view, view != null && view.performClick());
		settle();
	}

	/**
	 * Lets animations end and the server's answers come back: runs the main looper until no AsyncTask
	 * has been running for a second of the app's clock.
	 */
	protected void settle() {
		long end = System.currentTimeMillis() + 20000;
		for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
			if (running.get() == 0) {
				quiet++;
			} else {
				quiet = 0;
				sleep(10);
			}
		}
	}

	protected void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			if (condition.getAsBoolean()) return;
			sleep(20);
		}
		fail("timed out waiting");
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** The texts (or hints) of the visible views under root, one per line. */
	protected static String texts(View root) {
		StringBuilder sb = new StringBuilder();
		collect(root, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) sb.append(shown).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), sb);
		}
	}

	/** The visible view under root that shows exactly this text. */
	protected static View findText(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) return null;
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findText(group.getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** A picture of the screen under target/ (with @GraphicsMode(NATIVE) it shows what a user sees). */
	protected static void picture(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	//Helpers the job tests share

	protected static View screen(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/** Logs in and taps this tab of the main screen; waits until it shows this text. */
	protected MainAct openTab(int tab, String shown) {
		MainAct main = loginToMain();
		click(main.findViewById(tab));
		waitUntil(() -> findText(screen(main), shown) != null);
		return main;
	}

	/** The page on top: the last visible fragment's view. */
	protected static View topPage(MainAct main) {
		View found = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f.isVisible() && f.getView() != null) found = f.getView();
		return found;
	}

	/** The page shown in MainAct's content frame. */
	protected static Fragment content(MainAct main) {
		return main.getSupportFragmentManager().findFragmentById(MyBaseAct._getContentId());
	}

	/** root and every view under it. */
	protected static List<View> allViews(View root) {
		List<View> views = new ArrayList<>();
		views.add(root);
		if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) views.addAll(allViews(((ViewGroup) root).getChildAt(i)));
		return views;
	}

	/** The first visible view of this type under root. */
	protected static <T extends View> T findView(View root, Class<T> type) {
		if (root.getVisibility() != View.VISIBLE) return null;
		if (type.isInstance(root)) return type.cast(root);
		if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
			T found = findView(((ViewGroup) root).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}

	/** The visible view with this id (pages may hold a hidden one of the same id). */
	protected static View visible(View root, int id) {
		if (root.getVisibility() != View.VISIBLE) return null;
		if (root.getId() == id) return root;
		if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
			View found = visible(((ViewGroup) root).getChildAt(i), id);
			if (found != null) return found;
		}
		return null;
	}

	protected static TextView hinted(View root, String hint) {
		return hinted(root, hint, TextView.class);
	}

	/** The visible text view of this type whose hint is this text. */
	protected static <T extends TextView> T hinted(View root, String hint, Class<T> type) {
		if (root.getVisibility() != View.VISIBLE) return null;
		if (type.isInstance(root) && ((TextView) root).getHint() != null && hint.contentEquals(((TextView) root).getHint())) return type.cast(root);
		if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
			T found = hinted(((ViewGroup) root).getChildAt(i), hint, type);
			if (found != null) return found;
		}
		return null;
	}

	/** The visible view under root that shows this text, or this hint when empty. */
	protected static View showing(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) return null;
		if (root instanceof TextView) {
			TextView t = (TextView) root;
			if (text.contentEquals(t.getText()) || t.length() == 0 && t.getHint() != null && text.contentEquals(t.getHint())) return root;
		}
		if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
			View found = showing(((ViewGroup) root).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	/** The visible form box showing this text or hint. */
	protected static EditText editShowing(View root, String textOrHint) {
		if (root.getVisibility() != View.VISIBLE) return null;
		if (root instanceof EditText) {
			EditText e = (EditText) root;
			if (textOrHint.contentEquals(e.getText()) || e.getHint() != null && textOrHint.contentEquals(e.getHint())) return e;
		}
		if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
			EditText found = editShowing(((ViewGroup) root).getChildAt(i), textOrHint);
			if (found != null) return found;
		}
		return null;
	}

	/** Types as a user does: focus the box, type, leave it (the form rows take the value when the focus leaves). */
	protected static void typeIn(EditText box, String text) {
		assertTrue("cannot focus " + box, box.requestFocus());
		box.setText(text);
		box.clearFocus();
	}

	/** Types into the form box showing this text or hint, giving the page up to 10 s to show it. */
	protected void fillField(View root, String textOrHint, String text) {
		waitShown(() -> editShowing(root, textOrHint) != null);
		EditText box = editShowing(root, textOrHint);
		assertNotNull("no field " + textOrHint + " in:\n" + texts(root), box);
		typeIn(box, text);
	}

	/** Two taps on the page's title, quick enough to be a double tap. */
	protected void doubleTapTitle(View page) {
		View title = page.findViewById(R.id.titlebar_title);
		long t = SystemClock.uptimeMillis();
		for (long at : new long[]{t, t + 100}) {
			title.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, 10, 0));
			title.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		}
		settle();
	}

	/** Gives the page up to 10 s to show what is asked; the caller's assertion tells what is missing. */
	protected void waitShown(BooleanSupplier shownYet) {
		if (shownYet.getAsBoolean()) return;
		try {
			waitUntil(shownYet);
		} catch (AssertionError notYet) {
			// told by the caller
		}
	}

	/**
	 * Taps the view showing this text (or this hint when empty): its nearest clickable parent, or its row when it sits in a
	 * list (pick lists, home buttons). Gives the page up to 10 s to show it.
	 */
	protected void tapText(View root, String text) {
		waitShown(() -> showing(root, text) != null);
		View v = findText(root, text);
		if (v == null) v = showing(root, text);
		assertNotNull("not shown: " + text + " in:\n" + (root == null ? "" : texts(root)), v);
		while (!v.hasOnClickListeners()) {
			View parent = (View) v.getParent();
			if (parent instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) parent;
				int position = list.getPositionForView(v);
				assertTrue(list.performItemClick(v, position, list.getItemIdAtPosition(position)));
				settle();
				return;
			}
			v = parent;
		}
		click(v);
	}

	/** Swipes the paged grid on to the page that shows this text. */
	protected void pageTo(ViewPager pager, String text) {
		for (int i = 0; findText(pager, text) == null && i < pager.getAdapter().getCount(); i++) {
			pager.setCurrentItem(i, false);
			settle();
		}
	}

	/** Taps the text as tapText does, first swiping a paged grid under root on to it when it is not shown. */
	protected void tapPaged(View root, String text) {
		ViewPager pager = showing(root, text) == null ? findView(root, ViewPager.class) : null;
		if (pager != null) pageTo(pager, text);
		tapText(root, text);
	}

	/** Taps the home tab's button with this title, paging the button grid to it. */
	protected void tapHomeButton(MainAct main, String title) {
		ViewPager home = findView(screen(main), ViewPager.class);
		assertNotNull("the home tab shows no buttons", home);
		pageTo(home, title);
		tapText(home, title);
	}

	/** The list row (the child of its RecyclerView) that shows this text, scrolled to when it is further down. */
	protected View listRow(View root, String text) {
		RecyclerView list = findView(root, RecyclerView.class);
		for (int i = 0; findText(root, text) == null && list != null && i < list.getAdapter().getItemCount(); i++) {
			list.scrollToPosition(i);
			settle();
		}
		View v = findText(root, text);
		assertNotNull("no row shows " + text + " in:\n" + texts(root), v);
		while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
		return v;
	}

	/** The row that shows this text in whichever list under root holds it (a page of tabs has several), scrolled to it. */
	protected View rowInLists(View root, String text) {
		for (View v : allViews(root)) {
			if (!(v instanceof RecyclerView) || !v.isShown()) continue;
			RecyclerView list = (RecyclerView) v;
			for (int i = 0; findText(list, text) == null && i < list.getAdapter().getItemCount(); i++) {
				list.scrollToPosition(i);
				settle();
			}
			if (findText(list, text) != null) return listRow(list, text);
		}
		return listRow(root, text);
	}

	/** Opens a list row's menu (…) and pages its grid (when it has one) to the item with this title; null when it offers none. */
	protected View rowMenuItem(MainAct main, String rowText, String item) {
		click(listRow(screen(main), rowText).findViewById(R.id.inner_menu));
		View menu = main.findViewById(R.id._pullmenu);
		ViewPager pager = findView(menu, ViewPager.class);
		if (pager != null) pageTo(pager, item);
		return findText(menu, item);
	}

	/** Opens a list row's menu (…) and taps the item with this title. */
	protected void tapRowMenu(MainAct main, String rowText, String item) {
		rowMenuItem(main, rowText, item);
		tapText(main.findViewById(R.id._pullmenu), item);
	}

	/** Opens a form's pick row (shown by its text or hint) and picks the item from the pull-up list. */
	protected void pick(MainAct main, String row, String item) {
		tapText(screen(main), row);
		View menu = main.findViewById(R.id._pullmenu);
		tapText(menu, item);
		waitUntil(() -> !menu.isShown());	// the menu slides away (in real time)
	}

	/** Home → 客户中心 → 领取任务: asks the call-centre pool for up to 5 tasks. */
	protected void pickUpTasks(MainAct main) {
		click(main.findViewById(R.id.tab_1));
		tapHomeButton(main, "客户中心");
		tapText(topPage(main), "领取任务");
		fillField(topPage(main), "请输入领取数量", "5");
		titleRight(main);
	}

	/** Taps the shown page's title-bar right button (保存, 下一步, +). */
	protected void titleRight(MainAct main) {
		click(visible(main.findViewById(R.id._layout_content), R.id.titlebar_btn_right));
	}

	/** The texts of the dialog on top; "" when none shows. */
	protected static String dialogText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
	}

	/** Taps the positive button of the dialog on top. */
	protected void confirm() {
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
	}

	/** Picks these dates (year, month from 0, day) in the date boxes of the form under root, one after another, in their popups. */
	protected void pickDates(View root, int[]... dates) {
		int i = 0;
		for (View v : allViews(root)) {
			if (i == dates.length || !(v instanceof TextView) || !v.hasOnClickListeners() || !(v.getTag() instanceof Record)) continue;
			click(v);
			PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			findView(popup.getContentView(), DatePicker.class).updateDate(dates[i][0], dates[i][1], dates[i][2]);
			click(findView(popup.getContentView(), Button.class));
			i++;
		}
		assertTrue("date boxes: " + i, i == dates.length);
	}

	/** Gives the page up to 10 s to show, in an image under root, the picture of this seeded file (stubs/server/data/files). */
	protected void waitForPhoto(View root, String seededFile) {
		Bitmap photo = BitmapFactory.decodeFile("stubs/server/data/files/" + seededFile);
		int colour = photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
		BooleanSupplier shown = () -> {
			for (View v : allViews(root)) {
				Drawable d = v instanceof ImageView ? ((ImageView) v).getDrawable() : null;
				Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
				int c = b == null ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
				// the same colour, as a 16-bit bitmap keeps it
				if (b != null && Math.abs(Color.red(c) - Color.red(colour)) < 8 && Math.abs(Color.green(c) - Color.green(colour)) < 8
						&& Math.abs(Color.blue(c) - Color.blue(colour)) < 8) return true;
			}
			return false;
		};
		waitShown(shown);
		assertTrue("no image shows " + seededFile, shown.getAsBoolean());
	}

	/** Posts one call to the stand-in as another client (another employee's phone, its token) would. */
	protected JSONObject post(String action, String token, JSONObject args) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(serviceRoot() + "/" + action).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("vObjAuth", new JSONObject().put("Token", token).put("DeviceID", "OTHER-PHONE").toString());
		c.getOutputStream().write(args.toString().getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** The token another phone gets when the employee logs in on it. */
	protected String tokenOf(String user, String password) throws Exception {
		return post("SystemUser/UserLogin", "", new JSONObject().put("vUserName", user).put("vPassword", password)).getJSONObject("content").getString("Token");
	}

	/** Asks the stand-in through the app's own client (as the logged-in user). */
	protected static WebResult standIn(String action, String... fields) {
		Record r = new Record();
		for (int i = 0; i < fields.length; i += 2) r.setField(fields[i], fields[i + 1]);
		WebResult w = App.webClient.Common(null, action, r);
		assertTrue(action + ": " + w.getErrorDesc(), w.isSuccess());
		return w;
	}

	/** The rows the stand-in answers now for this call (a generic list's rows when it answers a page). */
	protected static List<Record> ask(String action, String... fields) {
		WebResult w = standIn(action, fields);
		return w.getContentList() != null ? w.getContentList() : w.getContent().getRecords("Rows");
	}

	/** The bytes the stand-in serves at this address (an uploaded file: /Files/<name>). */
	protected static byte[] fetch(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** Whether an image under root shows a picture of this one colour (a photo, decoded; JPEG may shift it a little). */
	protected static boolean showsPicture(View root, int color) {
		for (View v : allViews(root)) {
			Drawable d = v instanceof ImageView && v.isShown() ? ((ImageView) v).getDrawable() : null;
			if (!(d instanceof BitmapDrawable)) continue;
			Bitmap b = ((BitmapDrawable) d).getBitmap();
			int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
			if (Math.abs(Color.red(c) - Color.red(color)) + Math.abs(Color.green(c) - Color.green(color)) + Math.abs(Color.blue(c) - Color.blue(color)) < 24) return true;
		}
		return false;
	}
}
