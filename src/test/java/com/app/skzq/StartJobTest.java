/*
 * Drives the app's start from the launcher intent the manifest declares. The splash hands over to
 * the guide, and the guide's last page leads to the home screen, whose list and carousel come from
 * the server's seeded posts. A second test checks that backing out of the splash stops its later
 * hand-over.
 */
package com.app.skzq;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.app.skzq.activity.GuideViewActivity;
import com.app.skzq.activity.MainHomeActivity;
import com.app.skzq.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The start: from the launcher through the splash and the first run's guide to the home list of the server's posts. */
public class StartJobTest extends ServerTestBase {

	/**
	 * Resolves the launcher intent from the package manager by package name, as a launcher would.
	 */
	static Intent launcher() {
		return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.app.skzq");
	}

	@Test
	public void launcherLeadsToTheHomeListOfTheServersPosts() {
		WelcomeActivity welcome = launch(WelcomeActivity.class, launcher());
		// Idles the main looper for 3.6 seconds of virtual time, so the splash's delayed start
		// gets to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
		GuideViewActivity guide = follow(welcome, GuideViewActivity.class);
		// The splash finishes once it has started the guide.
		assertTrue(welcome.isFinishing());
		((ViewPager) guide.findViewById(R.id.guideView_viewPager)).setCurrentItem(2);
		// The enter button is tapped after the pager is moved to its third page (item 2).
		guide.findViewById(R.id.guideView_enter_img).performClick();
		final MainHomeActivity home = follow(guide, MainHomeActivity.class);
		// Post 1 is the one expected at the top of the recommended list.
		final JSONObject newest = server.db.find("post", "postId", "1");
		final String carousel = server.db.snapshot("carousel").get(0).getString("title");
		waitFor("the newest recommended post and the carousel", () -> texts(home.getWindow().getDecorView()).contains(newest.getString("title"))
				&& texts(home.getWindow().getDecorView()).contains(carousel));
		String shown = texts(home.getWindow().getDecorView());
		// The recommended tab label and a league tab label are also expected among the texts
		// shown.
		assertTrue(shown, shown.contains("推荐") && shown.contains("中超"));
	}

	@Test
	public void leavingTheSplashOpensNothingLater() {
		// A controller is used here so the activity can later be paused, stopped and destroyed.
		ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class, launcher()).setup();
		c.get().onBackPressed();
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
		// Idles past the splash delay after the destroy, so a hand-over still scheduled would
		// start an activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
		assertNull(shadowOf(c.get()).getNextStartedActivity());
	}
}
