package com.cyrotor.bagency;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvafen.buildin.Record;
import com.cyrotor.bagency.db.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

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
		Activity activity = Robolectric.buildActivity(expected, next).setup().get();
		settle();
		return activity;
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
}
