/*
 * Drives the launch and the home tab through Robolectric against the test server: splash, guide,
 * automatic login, channel news lists, channel and subscription editing, update checks and the
 * bottom tab bar. Tests find the current channel pages through the static MainHomeActivity fields
 * viewPager and instance, read titles from each page's pull-to-refresh list, and compare them with
 * the server's posts sorted newest first. Scrolling and pulling are simulated by calling the
 * list's scroll listener and dispatching touch events. Statistics are checked by device id, which
 * each test makes unique, and downloads through the FinishedDownloads shadow.
 */
package com.app.skzq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.skzq.activity.ChannelActivity;
import com.app.skzq.activity.DialogUpdateActivity;
import com.app.skzq.activity.EditSubscribeActivity;
import com.app.skzq.activity.GuideViewActivity;
import com.app.skzq.activity.MainCircleActivity;
import com.app.skzq.activity.MainFoundActivity;
import com.app.skzq.activity.MainHomeActivity;
import com.app.skzq.activity.MainMatchActivity;
import com.app.skzq.activity.MainPersonalActivity;
import com.app.skzq.activity.PostsActivity;
import com.app.skzq.activity.WelcomeActivity;
import com.app.skzq.adapter.ConcernFragmentPagerAdapter;
import com.app.skzq.bean.TPost;
import com.app.skzq.bean.TUser;
import com.app.skzq.util.Localxml;
import com.app.skzq.view.LoadingDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The start and the home tab: splash and guide, auto login, news lists, channels, subscriptions, update, tabs. */
public class HomeJobsTest extends ServerTestBase {

	@Test
	public void firstRunOpensTheGuideAndLaterRunsGoHomeBothCounted() {
		// A device id unique to this run keeps its statistic rows apart from other tests.
		String device = "home-device-" + System.nanoTime();
		WelcomeActivity w = splash(device);
		waitFor("the start picture", () -> ((ImageView) w.findViewById(R.id.welcome_img)).getDrawable() != null);
		GuideViewActivity g = follow(w, GuideViewActivity.class);
		// The first run counts a new user once for the device.
		waitFor("the new-user count", () -> count("setNewUsersWithChannel", device) == 1);
		// The splash saves the device id as imei.
		assertEquals(device, Localxml.search(g, "imei"));

		ViewPager pages = (ViewPager) g.findViewById(R.id.guideView_viewPager);
		View enter = g.findViewById(R.id.guideView_enter_img);
		// The guide has three pages and shows the enter button only on the last, index 2.
		assertEquals(3, pages.getAdapter().getCount());
		assertEquals(View.GONE, enter.getVisibility());
		pages.setCurrentItem(2);
		assertEquals(View.VISIBLE, enter.getVisibility());
		pages.setCurrentItem(1);
		assertEquals(View.GONE, enter.getVisibility());

		// A second launch on the same device goes straight to the home tab.
		WelcomeActivity again = splash(device);
		assertEquals(MainHomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		waitFor("the start-up count", () -> count("setStartUpWithChannel", device) == 1);
		// The second launch adds no second new-user count.
		assertEquals(1, count("setNewUsersWithChannel", device));
		// Row 1 is the second statistic for the device, the start-up count after the new-user one.
		JSONObject startUp = server.db.where("statistic", "NUMBER", device).get(1);
		assertEquals("0", startUp.getString("TYPE"));
		// With no account signed in, the start-up counts type 0 and an empty user id.
		assertEquals("", startUp.getString("USERID"));
	}

	@Test
	public void savedAccountsLogInAgainAtLaunch() {
		String device = "home-device-" + System.nanoTime();
		// The saved user holds an old name, so seeing the server's name proves a fresh phone
		// login.
		saved("0", "13800138000", "1E34FA5B0A0B28F0CEF38FF228D31D1D", "{\"userId\":\"1\",\"name\":\"旧名字\"}");
		WelcomeActivity w = splash(device);
		waitFor("the phone login", () -> "球迷小王".equals(WelcomeActivity.USER.getName()));
		assertEquals("1", WelcomeActivity.USER.getUserId());
		assertEquals("球迷小王", JSON.parseObject(Localxml.search(w, "user"), TUser.class).getName());
		// The user copy saved after the login holds no password field.
		assertFalse(Localxml.search(w, "user").contains("password"));
		waitFor("the start-up count of the user", () -> count("setStartUpWithChannel", device) == 1);
		// Signed in, the start-up counts type 1 and the account's user id.
		assertEquals("1", server.db.find("statistic", "NUMBER", device).getString("TYPE"));
		assertEquals("1", server.db.find("statistic", "NUMBER", device).getString("USERID"));

		WelcomeActivity.USER = null;
		// Logintype 2 with an empty password takes the third-party login path, by the saved
		// number.
		saved("2", "wx-home-1", "", "{\"userId\":\"501\",\"name\":\"旧\"}");
		launch(WelcomeActivity.class, new Intent());
		waitFor("the third-party login", () -> "微信球迷".equals(WelcomeActivity.USER.getName()));
		assertEquals("501", WelcomeActivity.USER.getUserId());
	}

	@Test
	public void homeNewsListsPageRefreshAndOpenAPost() {
		MainHomeActivity a = home().get();
		// The channel strip lists its channels in order, one per line.
		assertEquals("推荐\n订阅\n中超\n英超\n西甲\n欧冠\n", texts(a.findViewById(R.id.mainConcern_navigationBar_linear)));
		ListView rec = list(0);
		waitFor("the recommended posts", () -> titles(rec).size() == 10);
		waitFor("the carousel", () -> fragment(0).getView().findViewById(R.id.homeFragment_adView).getVisibility() == View.VISIBLE);
		List<String> recommended = serverTitles("recommend", "1");
		// The first page holds the ten newest recommended posts.
		assertEquals(recommended.subList(0, 10), titles(rec));

		// Reaching the last row asks for page 2, which brings the whole recommended list.
		reachEnd(rec);
		waitFor("page 2", () -> titles(rec).size() == recommended.size());
		assertEquals(recommended, titles(rec));
		// The scroll is repeated inside the wait, so each check asks for page 3 again until the
		// empty answer shows its toast.
		waitFor("an empty page 3", () -> {
			reachEnd(rec);
			return "没有更多内容了".equals(ShadowToast.getTextOfLatestToast());
		});
		rec.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Pulling from the top refreshes the list back to its first page of ten.
		pull((View) rec.getParent());
		waitFor("the refreshed first page", () -> titles(rec).size() == 10);

		// Position 1 opens nothing, while position 3 opens its post.
		rec.performItemClick(null, 1, 0);
		assertNull(shadowOf(a).getNextStartedActivity());
		TPost second = (TPost) rec.getAdapter().getItem(3);
		rec.performItemClick(null, 3, 0);
		Intent post = shadowOf(a).getNextStartedActivity();
		assertEquals(PostsActivity.class.getName(), post.getComponent().getClassName());
		assertEquals(second.getPostId(), post.getStringExtra("postId"));
		assertEquals(second.getTitle(), post.getStringExtra("title"));
		assertEquals("推荐", post.getStringExtra("which_post"));
		// The date extra is the post date as milliseconds written as a string.
		assertEquals(String.valueOf(second.getPostDate().getTime()), post.getStringExtra("date"));
		// Only the first address of the |-separated list is used for the image URL.
		assertTrue(post.getStringExtra("imgurl").endsWith("getImage?IMGADDRESS=" + second.getImgAddress().split("\\|")[0]));

		// Page 2 is the 中超 channel, bar id 11, in the starting strip.
		MainHomeActivity.viewPager.setCurrentItem(2);
		waitFor("the 中超 news", () -> titles(list(2)).equals(serverTitles("postBarId", "11")));
		// The strip's tab with id 2 is marked selected when its page shows.
		assertTrue(a.findViewById(R.id.mainConcern_navigationBar_linear).findViewById(2).isSelected());
	}

	@Test
	public void channelsEditedAreKeptAndTheirPagesShown() {
		MainHomeActivity a = home().get();
		MainHomeActivity.viewPager.setCurrentItem(2);
		waitFor("the 中超 page", () -> titles(list(2)).equals(serverTitles("postBarId", "11")));

		a.findViewById(R.id.more_channel).performClick();
		// The channel editor is started for a result with the home screen's channel request code.
		ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MainHomeActivity.CHANNELREQUEST, request.requestCode);
		ChannelActivity c = launch(ChannelActivity.class, request.intent);
		AdapterView<?> mine = (AdapterView<?>) c.findViewById(R.id.channel_user_gridview);
		AdapterView<?> more = (AdapterView<?>) c.findViewById(R.id.channel_other_gridview);
		// Tapping position 0 leaves 推荐 in place, while tapping position 2 moves 中超 to the other
		// grid.
		mine.performItemClick(null, 0, 0);
		mine.performItemClick(null, 2, 0);
		assertEquals("[推荐, 订阅, 英超, 西甲, 欧冠]", names(mine.getAdapter()));
		assertEquals("[中超]", names(more.getAdapter()));
		c.findViewById(R.id.commonTitle_back_iv).performClick();
		assertTrue(c.isFinishing());
		// The editor's result goes back to the home screen as the system would deliver it.
		shadowOf(a).receiveResult(request.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());

		waitFor("the new strip", () -> texts(a.findViewById(R.id.mainConcern_navigationBar_linear)).equals("推荐\n订阅\n英超\n西甲\n欧冠\n"));
		MainHomeActivity.viewPager.setCurrentItem(2);
		// Page 2 now holds 英超 (bar id 12), and its list must be attached to the view tree, not a
		// view left from 中超.
		waitFor("the 英超 page in place of 中超", () -> list(2) != null && titles(list(2)).equals(serverTitles("postBarId", "12"))
				&& ((View) list(2).getParent()).getParent() != null);

		// A new home screen reads the edited strip back, so the change was kept.
		MainHomeActivity later = home().get();
		assertEquals("推荐\n订阅\n英超\n西甲\n欧冠\n", texts(later.findViewById(R.id.mainConcern_navigationBar_linear)));
	}

	@Test
	public void subscriptionsEditedSavedAndFollowedByTheList() {
		JSONObject user = newUser("国足");
		List<JSONObject> older = new ArrayList<JSONObject>();
		// Nine copies of post 1 with dates 0 to 8 sort after every other post, giving the 国足 list
		// a second page; none is in a channel or recommended.
		for (int i = 0; i < 9; i++) {
			JSONObject p = JSONObject.parseObject(server.db.find("post", "postId", "1").toJSONString());
			p.put("postId", server.db.nextId("post"));
			p.put("title", "国足旧闻 " + i);
			p.put("postDate", i);
			p.put("postBarId", "");
			p.put("recommend", 0);
			older.add(server.db.insert("post", p));
		}
		try {
			subscriptionsEditedAfterPaging(user);
		} finally {
			// The added posts are removed even if the test fails, so other tests see the usual
			// lists.
			server.db.table("post").removeAll(older);
		}
	}

	private void subscriptionsEditedAfterPaging(JSONObject user) {
		ActivityController<MainHomeActivity> home = home();
		MainHomeActivity.viewPager.setCurrentItem(1);
		// The first page holds the ten newest posts labelled 国足.
		waitFor("the first page of 国足 posts", () -> titles(list(1)).equals(serverTitles("label", "国足").subList(0, 10)));
		reachEnd(list(1));
		waitFor("the second page", () -> titles(list(1)).equals(serverTitles("label", "国足")));

		fragment(1).getView().findViewById(R.id.fragmentHome_addSubscribe_btn).performClick();
		EditSubscribeActivity e = follow(home.get(), EditSubscribeActivity.class);
		AdapterView<?> mine = (AdapterView<?>) e.findViewById(R.id.my_subscribe_gridview);
		assertEquals("[国足]", names(mine.getAdapter()));
		// Tapping 国足 removes it from the subscriptions.
		mine.performItemClick(null, 0, 0);

		e.findViewById(R.id.add_more_tv).performClick();
		AdapterView<?> all = (AdapterView<?>) e.findViewById(R.id.all_subscribe_gridview);
		// The server's keyword list arrives after the tap, ten of them.
		waitFor("the server's keywords", () -> all.getAdapter().getCount() == 10);
		// The first keyword is used unless it is 国足, just removed, then the second.
		int slot = "国足".equals(all.getAdapter().getItem(0)) ? 1 : 0;
		String picked = (String) all.getAdapter().getItem(slot);
		all.performItemClick(null, slot, 0);
		// A picked keyword leaves the grid of all keywords.
		assertFalse(names(all.getAdapter()).contains(picked));
		EditText add = (EditText) e.findViewById(R.id.add_edit);
		add.setText("皇马");
		// A typed keyword is added after the picked one.
		e.findViewById(R.id.add_channel).performClick();
		assertEquals("[" + picked + ", 皇马]", names(mine.getAdapter()));

		e.findViewById(R.id.save).performClick();
		waitFor("the save", e::isFinishing);
		// The row made by newUser shows the saved keywords, joined by a comma, as does the device.
		assertEquals(picked + ",皇马", user.getString("keyword"));
		assertEquals(picked + ",皇马", Localxml.search(e, "keyword"));

		// Going through stop and restart makes the home screen reload the 订阅 list with the new
		// keywords.
		home.pause().stop().restart().resume();
		waitFor("the 订阅 list after the new keywords", () -> titles(list(1)).contains("西甲焦点战 皇马客场逆转取胜"));
		// A post found only by the old keyword no longer appears.
		assertFalse(titles(list(1)).contains("国足备战世预赛 新帅首次集训名单公布"));
	}

	@Test
	public void subscribeListReloadedWithoutNetworkShowsNoOldRows() {
		newUser("国足");
		ActivityController<MainHomeActivity> home = home();
		MainHomeActivity.viewPager.setCurrentItem(1);
		waitFor("the 国足 posts", () -> list(1).getCount() > list(1).getHeaderViewsCount());
		// isChange is set so the resume reloads the subscription list.
		MainHomeActivity.isChange = true;
		// The value returned is passed back afterwards to restore the connection.
		NetworkInfo online = network(null);
		home.pause().stop().restart().resume();
		network(online);
		// Only the header rows remain: the old rows are cleared even though the reload failed.
		assertEquals(list(1).getHeaderViewsCount(), list(1).getCount());
	}

	@Test
	public void subscribeChannelLoggedOutEndsAPull() {
		// No account is signed in, so the 订阅 channel has nothing to load.
		home();
		MainHomeActivity.viewPager.setCurrentItem(1);
		waitFor("the 订阅 page", () -> list(1) != null);
		pull((View) list(1).getParent());
		// The pull must end without data, leaving no refresh header open.
		assertFalse(refreshing(list(1)));
	}

	@Test
	public void homeListAsksAgainForThePageThatFailedWithoutNetwork() {
		home();
		ListView rec = list(0);
		waitFor("the recommended posts", () -> titles(rec).size() == 10);
		NetworkInfo online = network(null);
		// The request for page 2 fails with no network.
		reachEnd(rec);
		network(online);
		// Reaching the end again must ask for page 2 again, not page 3.
		reachEnd(rec);
		waitFor("page 2", () -> titles(rec).equals(serverTitles("recommend", "1")));
	}

	@Test
	public void updateCheckTappedTwiceLeavesNoLoadingDialog() {
		MainPersonalActivity p = launch(MainPersonalActivity.class, new Intent());
		p.findViewById(R.id.personal_update_rl).performClick();
		p.findViewById(R.id.personal_update_rl).performClick();
		// Each tap gets its own answer, so both toasts are awaited.
		waitFor("both answers", () -> ShadowToast.shownToastCount() >= 2);
		// Neither check may leave its loading dialog on screen.
		waitFor("no loading dialog left", () -> !loading());
	}

	@Test
	@Config(shadows = FinishedDownloads.class)
	public void newerServerVersionAsksDownloadsAndInstallsFromHomeAndPersonal() throws Exception {
		JSONObject newer = new JSONObject();
		newer.put("version", "2.3.0");
		server.db.insert("version", newer);
		try {
			MainHomeActivity a = home().get();
			// The home screen checks the version on its own and asks through a dialog screen
			// started for a result.
			waitFor("the update dialog", () -> shadowOf(a).peekNextStartedActivityForResult() != null);
			ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
			assertEquals(DialogUpdateActivity.class.getName(), ask.intent.getComponent().getClassName());
			DialogUpdateActivity d = launch(DialogUpdateActivity.class, ask.intent);
			d.findViewById(R.id.dialogUpdate_ok_btn).performClick();
			assertTrue(d.isFinishing());
			// Only the result code is handed back; confirming starts the download.
			shadowOf(a).receiveResult(ask.intent, shadowOf(d).getResultCode(), null);
			// The download is enqueued from the server's apk address.
			assertEquals(server.base + "/SKZQ/download/apk/skzq.apk", downloads().get(0));
			// the download finishes: its file goes to the package installer
			File apk = File.createTempFile("skzq", ".apk");
			Files.copy(new URL(downloads().get(0)).openStream(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
			// An APK is a ZIP archive, and ZIP files begin with the letter P.
			assertEquals('P', Files.readAllBytes(apk.toPath())[0]);
			AccountJobsTest.Camera.path = apk.getPath();
			// Registered under downloads, the provider answers the shadow's local URI with the apk
			// file's path.
			Robolectric.setupContentProvider(AccountJobsTest.Camera.class, "downloads");
			// a failed download tells nothing and installs nothing
			FinishedDownloads.status = DownloadManager.STATUS_FAILED;
			int toasts = ShadowToast.shownToastCount();
			// Id 0 is the first request enqueued.
			a.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
			shadowOf(Looper.getMainLooper()).idle();
			// No new toast was shown for the failed download.
			assertEquals(toasts, ShadowToast.shownToastCount());
			Intent none = shadowOf(a).peekNextStartedActivity();
			// Nothing started may be a view intent, which is what the install uses.
			assertTrue(none == null || !Intent.ACTION_VIEW.equals(none.getAction()));
			FinishedDownloads.status = DownloadManager.STATUS_SUCCESSFUL;
			a.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("下载完成,正在安装", ShadowToast.getTextOfLatestToast());
			Intent install = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The install opens the file whose path the downloads store gave.
			assertEquals(Uri.fromFile(apk), install.getData());

			MainPersonalActivity p = launch(MainPersonalActivity.class, new Intent());
			p.findViewById(R.id.personal_update_rl).performClick();
			// The personal tab's check enqueues a second download of the same file.
			waitFor("the second download", () -> downloads().size() == 2);
		} finally {
			server.db.table("version").remove(newer);
		}
	}

	@Test
	public void olderOrSameVersionAsksNothing() {
		JSONObject older = new JSONObject();
		older.put("version", "1.2.9");
		server.db.insert("version", older);
		try {
			MainHomeActivity old = home().get();
			// The home screen shows nothing when the version is not newer, so the test waits a
			// real second for its answer.
			final long answered = System.currentTimeMillis() + 1000;
			waitFor("the version answer", () -> System.currentTimeMillis() > answered);
			assertNull(shadowOf(old).getNextStartedActivity());
		} finally {
			server.db.table("version").remove(older);
		}
		// With the older row gone the server's version equals the app's, which must also ask
		// nothing.
		MainHomeActivity a = home().get();
		// Three hundred milliseconds let the home screen's own check answer first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		MainPersonalActivity p = launch(MainPersonalActivity.class, new Intent());
		p.findViewById(R.id.personal_update_rl).performClick();
		waitFor("the version answer", () -> "当前 2.2.3 为最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(a).getNextStartedActivity());
		// No download was ever enqueued in this test.
		assertEquals(0, downloads().size());
	}

	@Test
	public void tabBarSwitchesAndCountsEachTapAndDoubleBackLeaves() {
		String device = "home-tabs-" + System.nanoTime();
		// The saved imei makes the page-visit statistics carry this run's device id.
		Localxml.save(RuntimeEnvironment.getApplication(), "imei", device);
		MainPersonalActivity p = launch(MainPersonalActivity.class, new Intent());
		List<Class<?>> opened = new ArrayList<Class<?>>();
		for (int id : new int[] { R.id.commonMenuFoot_home_ll, R.id.commonMenuFoot_match_ll, R.id.commonMenuFoot_circle_ll,
				R.id.commonMenuFoot_found_ll }) {
			p.findViewById(id).performClick();
			Intent next = shadowOf(p).getNextStartedActivity();
			// Each tab is brought to the front instead of opening a new screen.
			assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
			opened.add(classOf(next));
		}
		assertEquals(Arrays.asList(MainHomeActivity.class, MainMatchActivity.class, MainCircleActivity.class,
				MainFoundActivity.class), opened);
		MainMatchActivity m = launch(MainMatchActivity.class, new Intent());
		m.findViewById(R.id.commonMenuFoot_personal_ll).performClick();
		assertEquals(MainPersonalActivity.class, classOf(shadowOf(m).getNextStartedActivity()));
		// Four taps from the personal tab plus one from the match tab make five visits.
		waitFor("five page visits", () -> server.db.where("statistic", "NUMBER", device).size() == 5);
		List<String> pages = new ArrayList<String>(), tabs = new ArrayList<String>(Arrays.asList("资讯", "赛事", "圈子", "发现", "个人"));
		for (JSONObject row : server.db.where("statistic", "NUMBER", device)) {
			pages.add(row.getString("PAGENAME"));
			assertEquals("setPageVisit", row.getString("kind"));
		}
		// Both lists are sorted, since the visits may arrive in any order.
		Collections.sort(pages);
		Collections.sort(tabs);
		assertEquals(tabs, pages);

		// The first back only warns; a second back closes the app's screens.
		back(p);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(p.isFinishing());
		back(p);
		assertTrue(p.isFinishing());
		// The match tab opened earlier closes too.
		assertTrue(m.isFinishing());
	}

	// ---- helpers ----

	/** The splash with this device id, after its delay. */
	static WelcomeActivity splash(String device) {
		WelcomeActivity w = launch(WelcomeActivity.class, new Intent());
		// The device id is set after launch; the 3600 ms of main-looper time then run the splash's
		// delayed steps, which read it.
		shadowOf((TelephonyManager) w.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(device);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
		return w;
	}

	static void saved(String type, String number, String password, String user) {
		Context c = RuntimeEnvironment.getApplication();
		Localxml.save(c, "guide", "1");
		Localxml.save(c, "logintype", type);
		Localxml.save(c, "number", number);
		Localxml.save(c, "password", password);
		Localxml.save(c, "user", user);
	}

	/** A new account on the server with these keywords, logged in on the device. */
	JSONObject newUser(String keyword) {
		JSONObject u = new JSONObject();
		// The next free user id is used, so the account is new on each run.
		u.put("userId", server.db.nextId("user"));
		u.put("name", "订阅" + u.getString("userId"));
		u.put("type", 0);
		u.put("keyword", keyword);
		server.db.insert("user", u);
		// The user goes straight into USER without a login, as a saved session would.
		WelcomeActivity.USER = JSON.parseObject(u.toJSONString(), TUser.class);
		Localxml.save(RuntimeEnvironment.getApplication(), "keyword", keyword);
		return u;
	}

	int count(String kind, String device) {
		int n = 0;
		for (JSONObject row : server.db.where("statistic", "NUMBER", device)) {
			// Only rows of the given kind are counted among the device's statistics.
			n += kind.equals(row.getString("kind")) ? 1 : 0;
		}
		return n;
	}

	/** The home tab once its channels and first page are built. */
	static ActivityController<MainHomeActivity> home() {
		ActivityController<MainHomeActivity> c = Robolectric.buildActivity(MainHomeActivity.class, new Intent()).setup();
		// instance and viewPager are static, so the wait ends only when they belong to this
		// controller's activity and page 0 exists.
		waitFor("the channels", () -> c.get() == MainHomeActivity.instance && list(0) != null);
		return c;
	}

	static Fragment fragment(int page) {
		return ((ConcernFragmentPagerAdapter) MainHomeActivity.viewPager.getAdapter()).getItem(page);
	}

	/** The post list of the channel page, or null before its view is made. */
	static ListView list(int page) {
		// Before the adapter is set or the page's view is made there is no list to return.
		if (MainHomeActivity.viewPager.getAdapter() == null || fragment(page).getView() == null) {
			return null;
		}
		return ((PullToRefreshListView) fragment(page).getView().findViewById(R.id.fragmentHome_ptrLv)).getRefreshableView();
	}

	static List<String> titles(ListView lv) {
		List<String> out = new ArrayList<String>();
		// Header rows are skipped; a null list gives an empty list of titles.
		for (int i = lv == null ? 0 : lv.getHeaderViewsCount(); lv != null && i < lv.getAdapter().getCount(); i++) {
			out.add(((TPost) lv.getAdapter().getItem(i)).getTitle());
		}
		return out;
	}

	/** The titles of the server's posts with key = value, newest first. */
	List<String> serverTitles(String key, String value) {
		List<JSONObject> rows = server.db.where("post", key, value);
		// Sorted by postDate, largest first, matching the app's newest-first order.
		Collections.sort(rows, (x, y) -> Long.compare(y.getLongValue("postDate"), x.getLongValue("postDate")));
		List<String> out = new ArrayList<String>();
		for (JSONObject r : rows) {
			out.add(r.getString("title"));
		}
		return out;
	}

	static String names(Adapter a) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			Object o = a.getItem(i);
			// The subscription grids hold strings, the channel grids hold ChannelItem objects.
			out.add(o instanceof String ? (String) o : ((com.app.skzq.bean.ChannelItem) o).getName());
		}
		return out.toString();
	}

	/** Scrolls the list to its last row, as the pull-to-refresh list reports it. */
	static void reachEnd(ListView lv) {
		// The scroll listener is read from the list's field, where the pull-to-refresh view
		// installed it.
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(lv, "mOnScrollListener");
		int n = lv.getAdapter().getCount();
		// First visible row n - 1 with one visible row of n: with 12 rows, row 11 is in view, the
		// last.
		l.onScroll(lv, n - 1, 1, n);
		// The listener acts when scrolling stops, so the idle state is reported after the
		// position.
		l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Drags the pull-to-refresh view down and lets go. */
	static void pull(View ptr) {
		long t = SystemClock.uptimeMillis();
		// Down at y 10, moved to 300, released at 600: a 590 pixel drag downward.
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 300, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	/** Whether the pull-to-refresh list still shows its refresh header (its first row). */
	static boolean refreshing(ListView lv) {
		// The first row is the refresh header, whose first child keeps a positive height while
		// refreshing.
		return ((ViewGroup) lv.getAdapter().getView(0, null, lv)).getChildAt(0).getLayoutParams().height > 0;
	}

	/** Whether a loading dialog is on screen. */
	static boolean loading() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof LoadingDialog && d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	static Class<?> classOf(Intent i) {
		try {
			return Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The phone's download manager once its downloads have ended (with the given status): each is kept in the downloads store. */
	@Implements(DownloadManager.class)
	public static class FinishedDownloads extends ShadowDownloadManager {
		/**
		 * Static, so a test can switch the status between broadcasts.
		 */
		static int status = DownloadManager.STATUS_SUCCESSFUL;

		@Implementation
		protected Cursor query(DownloadManager.Query query) {
			MatrixCursor c = new MatrixCursor(new String[] { DownloadManager.COLUMN_ID, DownloadManager.COLUMN_LOCAL_URI, DownloadManager.COLUMN_STATUS });
			for (long id : shadowOf(query).getIds()) {
				c.addRow(new Object[] { id, "content://downloads/all_downloads/" + id, status });
			}
			return c;
		}
	}

	/** The addresses of the downloads enqueued so far. */
	static List<String> downloads() {
		DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
		List<String> out = new ArrayList<String>();
		// Requests are read by id from 0 up to the request count, one URL each.
		for (long id = 0; id < shadowOf(dm).getRequestCount(); id++) {
			out.add(shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());
		}
		return out;
	}
}
