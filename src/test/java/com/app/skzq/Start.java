package com.app.skzq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import android.support.v4.view.ViewPager;

import com.app.skzq.activity.GuideViewActivity;
import com.app.skzq.activity.MainHomeActivity;
import com.app.skzq.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start under Robolectric (run by the README's start command, not by the plain test run):
 * starts the stand-in server, launches the launcher activity as the manifest names it, lets the splash
 * pass, goes through the first run's guide, prints the texts of the screen it reaches and writes its screenshot to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends ServerTestBase {

	@Test
	public void start() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.app.skzq");
		WelcomeActivity welcome = launch(WelcomeActivity.class, launcher);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
		GuideViewActivity guide = follow(welcome, GuideViewActivity.class);
		((ViewPager) guide.findViewById(R.id.guideView_viewPager)).setCurrentItem(2);
		guide.findViewById(R.id.guideView_enter_img).performClick();
		final MainHomeActivity home = follow(guide, MainHomeActivity.class);
		waitFor("the home list", () -> texts(home.getWindow().getDecorView()).contains("国足"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		show(home);
	}

	static void show(Activity a) throws Exception {
		View root = a.getWindow().getDecorView();
		System.out.println("=== " + a.getClass().getSimpleName() + " ===");
		System.out.print(texts(root));
		Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File out = new File("target/start.png");
		out.getParentFile().mkdirs();
		FileOutputStream os = new FileOutputStream(out);
		b.compress(Bitmap.CompressFormat.PNG, 100, os);
		os.close();
		System.out.println("screenshot: " + out.getAbsolutePath());
	}
}
