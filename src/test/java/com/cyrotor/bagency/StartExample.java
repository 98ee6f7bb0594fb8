/*
 * Runs the launch path once and records it rather than checking it. It starts a StandInServer on a
 * fixed port, starts LogoAct from a launcher Intent, lets the main looper pass the splash's delay,
 * and builds LoginAct from the very Intent the splash started. It then prints the visible texts of
 * the login window and draws its decor view into target/start-login.png. The server is stopped in
 * finally, so its port is released even when a step throws.
 */
package com.cyrotor.bagency;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

/**
 * The start, as the host runs it: the back-end stand-in, LogoAct from the launcher, the splash moving
 * on to the login screen. Prints that screen's texts and saves a picture of it under target/.
 * Run with: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
	/**
	 * Granted before LogoAct is built, so the splash finds them already allowed.
	 */
	static final String[] PERMISSIONS = { Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
			Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };

	@Test
	public void start() throws Exception {
		StandInServer server = StandInServer.start(18089);
		try {
			// the user allows what the splash asks for
			Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
			Activity logo = Robolectric.buildActivity(LogoAct.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
			// the splash waits a second before it opens the login screen
			ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
			// LoginAct is built from this Intent, so any extras the splash put on it reach the
			// login screen.
			Intent next = Shadows.shadowOf(logo).getNextStartedActivity();
			Activity login = Robolectric.buildActivity(LoginAct.class, next).setup().get();
			// A further second runs what the login screen posted while it was starting, before its
			// views are read.
			ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
			View root = login.getWindow().getDecorView();
			StringBuilder texts = new StringBuilder();
			collectTexts(root, texts);
			System.out.println("== " + login.getClass().getSimpleName() + ":" + texts);
			// The bitmap takes the laid-out size of the decor view, and ARGB_8888 keeps the full
			// colours for the picture.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/start-login.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				// PNG is lossless, so the quality argument of 100 changes nothing.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("== picture: " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	/**
	 * Walks the views depth first and skips any view that is not VISIBLE together with everything
	 * inside it. A TextView adds its text, or its hint when the text is empty, so empty inputs
	 * show their prompts. Each entry is added on its own indented line.
	 */
	private static void collectTexts(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) texts.append("\n  ").append(shown);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
		}
	}
}
