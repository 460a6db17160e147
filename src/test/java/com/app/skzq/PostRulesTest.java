/*
 * Checks the rules the post screens enforce, run under Robolectric against the shared test server.
 * It covers actions that need a login, markup in post bodies and replies shown as text, and blank
 * content that is never sent. It also covers the join state of a bar, and how the bar's tabs
 * handle a failed refresh and a page that failed to load. Each test clicks views, follows started
 * intents with follow, and checks toasts or the server's db tables. Helpers from PostJobsTest and
 * HomeJobsTest open posts, read tabs and pull to refresh. Any seeded row or endpoint a test
 * changes is put back, because the tests share one server.
 */
package com.app.skzq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.app.skzq.activity.GroupListActivity;
import com.app.skzq.activity.GroupPostsActivity;
import com.app.skzq.activity.LoginRegisterActivity;
import com.app.skzq.activity.ReleaseActivity;
import com.app.skzq.activity.ReplyActivity;
import com.app.skzq.activity.ReportActivity;
import com.app.skzq.bean.TUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


import stubserver.StubServer;

/** The gates and refusals the post jobs rest on. */
public class PostRulesTest extends ServerTestBase {

	@Test
	public void aReaderNotLoggedInIsSentToLoginAndCannotReport() {
		// The @Before hook clears WelcomeActivity.USER, so this reader is not logged in.
		GroupPostsActivity a = PostJobsTest.openCirclePost("106");
		// The praise icon, the collect icon and the reply-to-poster text each need a login.
		for (android.view.View v : new android.view.View[] { a.findViewById(R.id.iv_praise), a.findViewById(R.id.collect_img),
				PostJobsTest.byText(a.getWindow().getDecorView(), "回复楼主") }) {
			v.performClick();
			assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
			// follow takes the next started intent off the queue, so each pass of the loop checks
			// the login screen that its own click started.
			follow(a, LoginRegisterActivity.class);
		}
		// The report count is taken before the attempt, so the last assertion can prove that
		// nothing was written.
		int reports = server.db.snapshot("report").size();
		a.findViewById(R.id.more_jubao_iv).performClick();
		ReportActivity r = follow(a, ReportActivity.class);
		((android.widget.ListView) r.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		r.findViewById(R.id.commonTitle_right_tv).performClick();
		// The refusal is polled with waitFor instead of being read at once after the click.
		waitFor("the refusal", () -> "请登录再举报".equals(ShadowToast.getTextOfLatestToast()));
		// The refused report leaves the report screen open.
		assertFalse(r.isFinishing());
		assertEquals(reports, server.db.snapshot("report").size());
	}

	@Test
	public void otherMarkupInAPostOrReplyShowsAsText() {
		// The markup holds both a tag and an event-handler attribute, so the test shows whether
		// either is interpreted.
		String markup = "<p>看<img src=x onerror=JSInterface.closeApp()></p>";
		// put returns the earlier value, which is kept so the seeded post can be put back.
		Object summary = PostJobsTest.post("102").put("summary", markup);
		Object content = server.db.find("reply", "replyId", "1").put("content", markup);
		GroupPostsActivity a = PostJobsTest.openCirclePost("102");
		LinearLayout rows = (LinearLayout) a.findViewById(R.id.listview);
		// The first row is not a reply, so the test waits until at least one reply row (index 1)
		// exists.
		waitFor("the replies", () -> rows.getChildCount() > 1);
		// the tests share one server
		PostJobsTest.post("102").put("summary", summary);
		// The seeded rows are put back before the assertions, so a failing assertion cannot leave
		// the shared server changed.
		server.db.find("reply", "replyId", "1").put("content", content);
		// Only the angle brackets are escaped; the text, the quotes and the attribute stay as they
		// were.
		String text = "&lt;p&gt;看&lt;img src=x onerror=JSInterface.closeApp()&gt;&lt;/p&gt;";
		assertEquals(text, PostJobsTest.html(a.findViewById(R.id.posts_webview)));
		assertEquals(text, PostJobsTest.html(rows.getChildAt(1).findViewById(R.id.talk_webview)));
	}

	@Test
	public void emptyRepliesAndPostsAreNotSent() {
		// Logs in a fresh user, so the refusals come from the empty content and not from the login
		// gate.
		PostJobsTest.user();
		int replies = server.db.snapshot("reply").size(), posts = server.db.snapshot("post").size();
		// The reply is committed with its text field left untouched.
		ReplyActivity reply = launch(ReplyActivity.class, new Intent().putExtra("postid", "106").putExtra("userid", "p1"));
		reply.findViewById(R.id.commonTitle_right_tv).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		ReleaseActivity release = launch(ReleaseActivity.class, new Intent().putExtra("postbarid", PostJobsTest.TIANJIN));
		((EditText) release.findViewById(R.id.release_content_et)).setText("  ");
		release.findViewById(R.id.commonTitle_right_tv).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		// Runs any queued work first, so a request that was fired anyway would have reached the
		// tables before they are counted.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Both counts are joined into one "replies/posts" string, so a failure shows both numbers
		// together.
		assertEquals(replies + "/" + posts, server.db.snapshot("reply").size() + "/" + server.db.snapshot("post").size());
	}

	@Test
	public void aMemberOpensTheBarAsJoined() {
		TUser member = PostJobsTest.user();
		// The membership row is written straight into the table, without going through the follow
		// button.
		server.db.insert("postBarUser", com.alibaba.fastjson.JSONObject.parseObject("{\"postBarId\":\"" + PostJobsTest.TIANJIN
				+ "\",\"userId\":\"" + member.getUserId() + "\"}"));
		GroupListActivity a = launch(GroupListActivity.class, new Intent().putExtra("postbarid", PostJobsTest.TIANJIN));
		// The button changes to the unfollow text once the screen's membership check comes back.
		waitFor("the member's button", () -> text(a, R.id.attention).equals("取消关注"));
	}

	@Test
	public void barTabsEndAFailedRefreshAndAskAgainForAPageThatFailed() {
		GroupListActivity a = launch(GroupListActivity.class, new Intent().putExtra("postbarid", PostJobsTest.TIANJIN));
		ListView dongtai = PostJobsTest.tab(a, 0), jinghua = PostJobsTest.tab(a, 1);
		// The first tab holds ten posts after its first load, which leaves the bar's remaining
		// posts for page 2.
		waitFor("both tabs", () -> PostJobsTest.ids(dongtai).size() == 10 && !PostJobsTest.ids(jinghua).isEmpty());
		// the server answers an error code
		StubServer.Endpoint good = server.on("post/getGoodPostsByCircle", r -> StubServer.fail("0002", "busy"));
		try {
			// The pull is made on the list's parent, the view that owns the refresh gesture.
			HomeJobsTest.pull((View) jinghua.getParent());
			assertTrue(HomeJobsTest.refreshing(jinghua));
			// An error code from the server must still end the refresh.
			waitFor("the refused refresh to end", () -> !HomeJobsTest.refreshing(jinghua));
		} finally {
			server.on("post/getGoodPostsByCircle", good);
		}
		// no network
		NetworkInfo online = network(null);
		HomeJobsTest.pull((View) dongtai.getParent());
		// With no network, the pull does not start a refresh at all.
		assertFalse(HomeJobsTest.refreshing(dongtai));
		// Page 2 is asked for while offline, so that request fails.
		HomeJobsTest.reachEnd(dongtai);
		network(online);
		HomeJobsTest.reachEnd(dongtai);
		// Page 2 counts as loaded once the tab lists every post of the bar.
		waitFor("page 2", () -> PostJobsTest.ids(dongtai).size() == server.db.where("post", "postBarId", PostJobsTest.TIANJIN).size());
	}

	@Test
	public void followTappedTwiceLeavesNoLoadingDialog() {
		PostJobsTest.user();
		GroupListActivity a = launch(GroupListActivity.class, new Intent().putExtra("postbarid", PostJobsTest.TIANJIN));
		// Waits for the dialog of the initial follow check to close, so any dialog left afterwards
		// comes from the taps.
		waitFor("the follow check", () -> !HomeJobsTest.loading());
		a.findViewById(R.id.attention).performClick();
		// The second tap lands while the first follow request may still be running.
		a.findViewById(R.id.attention).performClick();
		waitFor("joined", () -> text(a, R.id.attention).equals("取消关注"));
		waitFor("no loading dialog left", () -> !HomeJobsTest.loading());
	}
}
