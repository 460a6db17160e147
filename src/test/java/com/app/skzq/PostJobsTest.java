/*
 * Drives the app's post screens end to end under Robolectric and checks both what each screen
 * shows and what lands in the server's database tables. Each test first logs in a fresh user
 * through user(), which sets the static WelcomeActivity.USER. It then launches a screen, taps its
 * views, takes the next started activity with follow() and polls with waitFor() until asynchronous
 * requests have updated the views. The static helpers read list adapters, WebView HTML and
 * drawable resource ids, and find rows in db(), so each assertion can compare the screen with the
 * store. Gallery answers media queries with temporary files so the picture picker has something to
 * list.
 */
package com.app.skzq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.skzq.activity.GroupListActivity;
import com.app.skzq.activity.GroupPostsActivity;
import com.app.skzq.activity.ImageBucketChooseActivity;
import com.app.skzq.activity.LuckyDrawActivity;
import com.app.skzq.activity.MainCircleActivity;
import com.app.skzq.activity.MainHomeActivity;
import com.app.skzq.activity.MainPersonalActivity;
import com.app.skzq.activity.MediaActivity;
import com.app.skzq.activity.MyPostActivity;
import com.app.skzq.activity.PostsActivity;
import com.app.skzq.activity.ReleaseActivity;
import com.app.skzq.activity.ReplyActivity;
import com.app.skzq.activity.ReportActivity;
import com.app.skzq.activity.SignInActivity;
import com.app.skzq.activity.WebViewActivity;
import com.app.skzq.activity.WelcomeActivity;
import com.app.skzq.activity.ZoomImgActivity;
import com.app.skzq.bean.TFind;
import com.app.skzq.bean.TPost;
import com.app.skzq.bean.TUser;
import com.app.skzq.photoview.PhotoView;
import com.app.skzq.util.ApiUrls;
import com.app.skzq.view.PullToRefreshView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** News and circle posts, replies, reports, bars and the collection, through their screens. */
public class PostJobsTest extends ServerTestBase {
	/**
	 * Bar id shared by the circle list, bar, membership and sign-in tests; they filter post,
	 * postBarUser and sign rows by it, so the server's data must hold posts and members under
	 * exactly this id.
	 */
	static final String TIANJIN = "PB_20160521180719563_005d4efb-3b10-4d54-9189-75ab2105828c";

	@Test
	public void newsPostFromHomeShowsCommentsAndCollectsCommentsSharesAndOpensTheSource() throws Exception {
		TUser me = user();
		// The read count is taken before the post opens, so the later +1 check shows that opening
		// the post increments it once.
		int read = post("3").getIntValue("readNum");
		MainHomeActivity home = HomeJobsTest.home().get();
		ListView rec = HomeJobsTest.list(0);
		// position is -1 while the row is missing, so waiting for a positive index also waits for
		// the recommended list to fill.
		waitFor("the recommended posts", () -> position(rec, "3") > 0);
		rec.performItemClick(null, position(rec, "3"), 0);
		PostsActivity a = follow(home, PostsActivity.class);
		LinearLayout rows = (LinearLayout) a.findViewById(R.id.listview);
		// Child 0 is the head row carrying the comment count, so 11 children mean the head plus a
		// first page of 10 comments.
		waitFor("the first comments", () -> rows.getChildCount() == 11);
		assertTrue(texts(rows.getChildAt(0)).contains("评论（11）"));
		assertEquals(read + 1, post("3").getIntValue("readNum"));
		// The footer-refresh callback is called directly instead of scrolling; with 11 comments
		// the second page adds the one remaining row, giving 12 children.
		a.onFooterRefresh((PullToRefreshView) a.findViewById(R.id.posts_pull_refresh_view));
		waitFor("the second page", () -> rows.getChildCount() == 12);
		// The server renders the post as a page at the post_getPostWithHtml address followed by
		// the post id, and that page must include the stored title.
		String page = read(ApiUrls.buildUrl("post_getPostWithHtml") + "3");
		assertTrue(page.contains(post("3").getString("title")));

		a.findViewById(R.id.commonTitle_postMore_img).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.more_ln).getVisibility());
		a.findViewById(R.id.more_shoucang_iv).performClick();
		// The icon's resource id and the stored collection row are checked in one poll, so the
		// test waits until both the screen and the server agree.
		waitFor("collected", () -> shown(a, R.id.more_shoucang_iv) == R.drawable.collect_bg_yes && mark("collection", me, "3") != null);
		a.findViewById(R.id.more_shoucang_iv).performClick();
		waitFor("uncollected", () -> mark("collection", me, "3") == null);
		a.findViewById(R.id.more_weixin_iv).performClick();
		waitFor("shared", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));

		((EditText) a.findViewById(R.id.edit)).setText("好球！<3");
		a.findViewById(R.id.send).performClick();
		// Sending reloads the first page, so the count falls back to 11 children and the new
		// comment sits at child 1, directly under the head.
		waitFor("the comment on top of the reloaded list", () -> rows.getChildCount() == 11
				&& html(rows.getChildAt(1).findViewById(R.id.talk_webview)).contains("好球！&lt;3"));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertTrue(texts(rows.getChildAt(0)).contains("评论（12）"));
		((EditText) a.findViewById(R.id.edit)).setText("再来一个");
		a.findViewById(R.id.send).performClick();
		// A second comment raises the head's count from 12 to 13, showing the counter keeps adding
		// after a reload.
		waitFor("the second comment counted", () -> texts(rows.getChildAt(0)).contains("评论（13）"));

		WebView web = (WebView) a.findViewById(R.id.posts_webview);
		// The first image whose onclick calls showImage is tapped through the page's interface
		// with its thissrc address, as a tap in the page would be.
		js(web, "showImage", Jsoup.parse(html(web)).select("img[onclick*=showImage]").first().attr("thissrc"));
		PhotoView picture = (PhotoView) follow(a, ZoomImgActivity.class).findViewById(R.id.pv_scan);
		// A BitmapDrawable with a non-null bitmap means the zoom screen has actually loaded the
		// picture, not just set a placeholder.
		waitFor("the post's picture", () -> picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap() != null);

		a.findViewById(R.id.read_source).performClick();
		// The source link must open WebViewActivity with the post's stored sourceUrl as its url
		// extra.
		assertEquals(post("3").getString("sourceUrl"), follow(a, WebViewActivity.class).getIntent().getStringExtra("url"));

		// a video in the body: the tap script reads its address from the attribute the rewrite names
		PostsActivity withVideo = launch(PostsActivity.class, new Intent(a.getIntent()).putExtra("summary", "<img src='p.jpg' videosrc='v.mp4' onClickVideo>"));
		Element video = Jsoup.parse(html(withVideo.findViewById(R.id.posts_webview))).select("img[onclick*=showVideo]").first();
		// For an onclick ending in attr('name')); the group is name; the test then requires that
		// the element's attribute of that name holds v.mp4.
		Matcher m = Pattern.compile("attr\\('(\\w+)'\\)\\);").matcher(video.attr("onclick"));
		assertTrue(m.find() && "v.mp4".equals(video.attr(m.group(1))));
	}

	@Test
	public void reportStoresTheReasonWritten() {
		TUser me = user();
		GroupPostsActivity post = openCirclePost("104");
		post.findViewById(R.id.commonTitle_postMore_img).performClick();
		post.findViewById(R.id.more_jubao_iv).performClick();
		ReportActivity a = follow(post, ReportActivity.class);
		ListView reasons = (ListView) a.findViewById(R.id.listview);
		// a tap on the row of the hidden text box is no reason
		long t = SystemClock.uptimeMillis();
		// y lies 2 pixels below the top of the last visible row, the row of the hidden text box.
		int y = reasons.getChildAt(reasons.getChildCount() - 1).getTop() + 2;
		reasons.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, y, 0));
		reasons.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, y, 0));
		// Idling the main looper for a second lets any click posted by the touch pair run before
		// the real choice is made.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		// Position 6 picks the reason that shows the text box, and it is stored as 其他问题 together
		// with the typed text.
		reasons.performItemClick(null, 6, 0);
		EditText et = (EditText) a.findViewById(R.id.et);
		assertEquals(View.VISIBLE, et.getVisibility());
		et.setText("标题与内容不符");
		a.findViewById(R.id.commonTitle_right_tv).performClick();
		// The screen finishes only after the report request returns, so isFinishing marks the end
		// of the round trip.
		waitFor("the report", a::isFinishing);
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
		JSONObject r = last("report");
		// The expected toUserId p1 comes from the server's data for post 104; the five fields are
		// joined with | so that one assertion shows every mismatch.
		assertEquals(me.getUserId() + "|104|p1|其他问题|标题与内容不符", r.getString("userId") + "|" + r.getString("postId") + "|"
				+ r.getString("toUserId") + "|" + r.getString("report") + "|" + r.getString("content"));
	}

	@Test
	public void circleTabPagesOpensAPostAndShowsAPublishedPostOnce() {
		user();
		MainCircleActivity c = launch(MainCircleActivity.class, new Intent());
		ListView lv = ((PullToRefreshListView) c.findViewById(R.id.mainCircle_ptrList)).getRefreshableView();
		// All of the bar's posts, newest first, give the order the circle list is expected to
		// show.
		List<JSONObject> all = newestFirst(server.db.where("post", "postBarId", TIANJIN));
		// When the newest post is a big picture, it goes to the header image instead of the list,
		// so page 1 shows 9 rows instead of 10, and every later count is also one lower.
		boolean big = all.get(0).getIntValue("isBigPic") == 1;
		waitFor("page 1", () -> ids(lv).size() == 10 - (big ? 1 : 0));
		assertEquals(big ? View.VISIBLE : View.GONE, c.findViewById(R.id.circle_header_imageview).getVisibility());
		HomeJobsTest.reachEnd(lv);
		waitFor("page 2", () -> ids(lv).size() == all.size() - (big ? 1 : 0));
		// After page 2, the list must equal the stored posts in date order, skipping the header
		// post if there is one.
		assertEquals(ids(all.subList(big ? 1 : 0, all.size())), ids(lv));
		HomeJobsTest.reachEnd(lv);
		// Reaching the end again, with everything loaded, must only toast that there is no more
		// data.
		assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());

		lv.performItemClick(null, position(lv, "105"), 0);
		GroupPostsActivity post = follow(c, GroupPostsActivity.class);
		assertEquals("105", post.getIntent().getStringExtra("postid"));

		c.findViewById(R.id.circle_post_iv).performClick();
		Intent release = shadowOf(c).getNextStartedActivity();
		// The release intent is launched by hand, because the shadow only records which activity
		// was asked for.
		ReleaseActivity r = launch(ReleaseActivity.class, release);
		((EditText) r.findViewById(R.id.release_title_et)).setText("圈子新帖" + all.size());
		((EditText) r.findViewById(R.id.release_content_et)).setText("大家好");
		r.findViewById(R.id.commonTitle_right_tv).performClick();
		waitFor("published", r::isFinishing);
		// The release screen's result code is handed back to the circle tab, which then reloads
		// its first page of 10.
		shadowOf(c).receiveResult(release, shadowOf(r).getResultCode(), null);
		waitFor("the reloaded first page", () -> ids(lv).size() == 10);
		String title = "圈子新帖" + all.size();
		// indexOf equal to lastIndexOf means the new title appears exactly once.
		assertTrue(titles(lv).indexOf(title) >= 0 && titles(lv).indexOf(title) == titles(lv).lastIndexOf(title));
		assertEquals("shown once", 10, new HashSet<String>(ids(lv)).size());

		// the new post's author has no logo: a recycled row shows the default, not the last author's
		View row = lv.getAdapter().getView(position(lv, "103"), null, lv);
		ImageView icon = (ImageView) row.findViewById(R.id.people_icon);
		waitFor("the author's avatar", () -> shadowOf(icon.getDrawable()).getCreatedFromResId() == -1);
		// The same view is recycled for the new post; the adapter index is its title index plus
		// the header count, and the icon must reset to userlogo_default.
		lv.getAdapter().getView(titles(lv).indexOf(title) + lv.getHeaderViewsCount(), row, lv);
		assertEquals(R.drawable.userlogo_default, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void circlePostRepliesPageSortFilterAndLikeCollectShare() {
		TUser me = user();
		GroupPostsActivity a = openCirclePost("102");
		LinearLayout rows = (LinearLayout) a.findViewById(R.id.listview);
		// total counts every stored reply, so after the footer refresh the children are the head
		// plus every floor.
		int total = server.db.where("reply", "postId", "102").size();
		waitFor("floors 1-10", () -> rows.getChildCount() == 11);
		assertEquals("1", floor(rows, 1));
		a.onFooterRefresh((PullToRefreshView) a.findViewById(R.id.group_posts_pull_refresh_view));
		waitFor("floors 11 on appended", () -> rows.getChildCount() == 1 + total);
		assertEquals("1", floor(rows, 1));
		assertEquals("11", floor(rows, 11));

		// Reversed order reloads one page of 10 starting at the highest floor, so child 1 shows
		// floor total.
		a.findViewById(R.id.daoxu).performClick();
		waitFor("newest floor first", () -> rows.getChildCount() == 11 && floor(rows, 1).equals("" + total));
		// The author-only filter leaves three floors, still newest first: 9, 5, 1, plus the head.
		a.findViewById(R.id.commonTitle_postLouzhu_img).performClick();
		waitFor("only the author's floors", () -> rows.getChildCount() == 4);
		assertEquals("9 5 1", floor(rows, 1) + " " + floor(rows, 2) + " " + floor(rows, 3));
		assertTrue(texts(rows.getChildAt(1)).contains("海河边的看台"));

		TextView praise = (TextView) a.findViewById(R.id.tv_praise);
		int likes = post("102").getIntValue("followNum");
		// The praise label is built from the stored followNum; one like must raise both the label
		// and the stored postFollow rows.
		assertEquals("已获得" + likes + "个赞", praise.getText().toString());
		a.findViewById(R.id.iv_praise).performClick();
		waitFor("liked", () -> praise.getText().toString().equals("已获得" + (likes + 1) + "个赞"));
		assertNotNull(mark("postFollow", me, "102"));
		a.findViewById(R.id.iv_praise).performClick();
		// A second like must be refused with a toast; no second row or count change is expected.
		assertEquals("已经赞过了", ShadowToast.getTextOfLatestToast());

		a.findViewById(R.id.collect_img).performClick();
		waitFor("collected", () -> shown(a, R.id.collect_img) == R.drawable.group_collect2 && mark("collection", me, "102") != null);
		a.findViewById(R.id.collect_img).performClick();
		waitFor("uncollected", () -> mark("collection", me, "102") == null);
		a.findViewById(R.id.weibo).performClick();
		waitFor("shared", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void replyWithEmojiAndPicturesShowsUnderThePost() throws Exception {
		user();
		// Distinct contents (picture 1, picture 2) let each download be matched to its own file.
		File[] pics = { picture("a", 1), picture("b", 2) };
		// Gallery is registered under the media authority, so the picker's queries return these
		// two files.
		ShadowContentResolver.registerProviderInternal("media", new Gallery(pics));
		GroupPostsActivity post = openCirclePost("105");
		LinearLayout rows = (LinearLayout) post.findViewById(R.id.listview);
		int before = server.db.where("reply", "postId", "105").size();
		waitFor("the replies", () -> rows.getChildCount() == 1 + before);
		// byText finds the reply-to-author button by its label.
		byText(post.getWindow().getDecorView(), "回复楼主").performClick();
		Intent toReply = shadowOf(post).getNextStartedActivity();
		// Built through a controller so the reply screen can later be paused and resumed.
		ActivityController<ReplyActivity> rc = Robolectric.buildActivity(ReplyActivity.class, toReply).setup();
		ReplyActivity reply = rc.get();
		EditText text = (EditText) reply.findViewById(R.id.text);
		text.setText("<b>现场</b>太棒了");
		reply.findViewById(R.id.choose_emoji).performClick();
		GridView emoji = (GridView) reply.findViewById(R.id.gridview);
		assertEquals(View.VISIBLE, emoji.getVisibility());
		emoji.performItemClick(null, 0, 0);
		// The first emoji appends its code [微笑] after the typed text, which is kept raw, markup
		// included.
		assertEquals("<b>现场</b>太棒了[微笑]", text.getText().toString());

		reply.findViewById(R.id.pic0).performClick();
		ImageBucketChooseActivity bucket = follow(reply, ImageBucketChooseActivity.class);
		GridView grid = (GridView) bucket.findViewById(R.id.imageBucket_gridView);
		for (int i = 0; i < 2; i++) {
			// Each click gets the item's own view from getView instead of null.
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, 0);
		}
		bucket.findViewById(R.id.commonTitle_right_tv).performClick();
		// Pause and resume run the reply screen's resume path after the picker closes; delete1
		// showing means the second picture slot is filled.
		rc.pause().resume();
		assertEquals(View.VISIBLE, reply.findViewById(R.id.delete1).getVisibility());

		reply.findViewById(R.id.commonTitle_right_tv).performClick();
		waitFor("the reply and its pictures", reply::isFinishing);
		assertEquals("回帖成功", ShadowToast.getTextOfLatestToast());
		JSONObject stored = last("reply");
		for (int i = 0; i < 2; i++) {
			// Uploaded pictures are served under download/ as imgAddress plus index plus .jpg; for
			// imgAddress X they are X0.jpg and X1.jpg, and each must be embedded in the content
			// and return its file's bytes.
			String url = server.base + "/SKZQ/download/" + stored.getString("imgAddress") + i + ".jpg";
			assertTrue(stored.getString("content").contains("<img src='" + url + "' onClickImg>"));
			assertEquals(new String(Files.readAllBytes(pics[i].toPath())), read(url));
		}
		// Result code 2 tells the post screen a reply was made, and the screen reloads so the new
		// reply appears as the last row.
		shadowOf(post).receiveResult(toReply, 2, null);
		waitFor("the reply under the post", () -> rows.getChildCount() == 2 + before);
		String shown = html(rows.getChildAt(1 + before).findViewById(R.id.talk_webview));
		// In the shown HTML the user's tags are escaped, while the emoji code becomes an image of
		// emoji_01.png.
		assertTrue(shown.contains("&lt;b&gt;现场&lt;/b&gt;太棒了<img thissrc = 'emoji/emoji_01.png'"));
		assertTrue(shown.contains("thissrc='" + server.base + "/SKZQ/download/" + stored.getString("imgAddress") + "1.jpg'"));
		assertTrue(texts(rows.getChildAt(0)).contains("全部回复(" + (before + 1) + ")"));
	}

	@Test
	public void barFromSignInListsBothTabsJoinsLeavesAndPublishes() {
		TUser me = user();
		SignInActivity sign = signIn();
		sign.findViewById(R.id.signIn_circle_btn).performClick();
		// The button may start the bar only after a request, so the test waits for a started
		// activity.
		waitFor("the bar", () -> shadowOf(sign).peekNextStartedActivity() != null);
		GroupListActivity a = follow(sign, GroupListActivity.class);
		assertEquals("天津", ((TextView) a.findViewById(R.id.group_name)).getText().toString());
		int members = server.db.where("postBarUser", "postBarId", TIANJIN).size();
		// The head shows the member count from postBarUser and the not-joined label.
		waitFor("the head", () -> text(a, R.id.attention_people).equals("" + members) && text(a, R.id.attention).equals("+ 关注"));
		assertEquals("" + server.db.where("post", "postBarId", TIANJIN).size(), text(a, R.id.count));

		// Tab 0 is the latest posts and tab 1 the featured posts, looked up through the pager's
		// fragment tags.
		ListView dongtai = tab(a, 0), jinghua = tab(a, 1);
		waitFor("both tabs", () -> ids(dongtai).size() == 10 && ids(jinghua).size() == 3);
		assertEquals("[102, 105, 109]", ids(jinghua).toString());
		dongtai.performItemClick(null, position(dongtai, "104"), 0);
		assertEquals("104", follow(a, GroupPostsActivity.class).getIntent().getStringExtra("postid"));
		a.findViewById(R.id.jinghua).performClick();
		jinghua.performItemClick(null, position(jinghua, "109"), 0);
		// Post 109 opens with a followcount extra of 0, taken from the featured list's item.
		assertEquals("0", follow(a, GroupPostsActivity.class).getIntent().getStringExtra("followcount"));

		a.findViewById(R.id.attention).performClick();
		// Joining and leaving are each checked on the label and on the stored membership row.
		waitFor("joined", () -> text(a, R.id.attention).equals("取消关注") && member(me) != null);
		a.findViewById(R.id.attention).performClick();
		waitFor("left", () -> text(a, R.id.attention).equals("+ 关注") && member(me) == null);
		byText(a.getWindow().getDecorView(), "发帖").performClick();
		assertEquals(TIANJIN, follow(a, ReleaseActivity.class).getIntent().getStringExtra("postbarid"));
		// Opening the publish screen from the bar must join the user to it again.
		waitFor("joined on publishing", () -> member(me) != null);

		// 再点一次相关话题, 同样打开圈子
		sign.findViewById(R.id.signIn_circle_btn).performClick();
		waitFor("the bar again", () -> shadowOf(sign).peekNextStartedActivity() != null);
		// The second tap must open the bar a second time, not only once.
		follow(sign, GroupListActivity.class);
	}

	@Test
	public void collectionOpensSharesAndRemovesItsPosts() {
		TUser me = user();
		// Collection rows are inserted directly, for posts 3 and 105.
		for (String id : new String[] { "3", "105" }) {
			server.db.insert("collection", JSONObject.parseObject("{\"collectionId\":\"" + server.db.nextId("collection")
					+ "\",\"userId\":\"" + me.getUserId() + "\",\"postId\":\"" + id + "\"}"));
		}
		// another user's markup in a collected post shows as text
		Object summary = post("105").put("summary", "<p onclick=JSInterface.closeApp()>看</p>");
		MainPersonalActivity personal = launch(MainPersonalActivity.class, new Intent());
		personal.findViewById(R.id.personal_collect_rl).performClick();
		MyPostActivity a = follow(personal, MyPostActivity.class);
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.myPost_ptrList)).getRefreshableView();
		waitFor("the collection", () -> ids(lv).size() == 2);
		// The order is 105 then 3, though the rows were inserted 3 then 105.
		assertEquals("[105, 3]", ids(lv).toString());
		lv.performItemClick(null, position(lv, "3"), 0);
		assertEquals("3", follow(a, PostsActivity.class).getIntent().getStringExtra("postId"));
		lv.performItemClick(null, position(lv, "105"), 0);
		post("105").put("summary", summary);
		// The markup must reach the page escaped, so its onclick is shown as text and never runs.
		assertEquals("&lt;p onclick=JSInterface.closeApp()&gt;看&lt;/p&gt;", html(follow(a, PostsActivity.class).findViewById(R.id.posts_webview)));

		// A row built from the adapter gives the more button; tapping it opens the activity's
		// shared panel for that post.
		View row = lv.getAdapter().getView(position(lv, "105"), null, lv);
		row.findViewById(R.id.itemMyPost_more_iv).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.myPost_more_ln).getVisibility());
		a.findViewById(R.id.myPost_qq_iv).performClick();
		waitFor("shared", () -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		a.findViewById(R.id.myPost_delete_tv).performClick();
		// Deleting removes the row from the list and the table, and hides the panel.
		waitFor("removed", () -> ids(lv).toString().equals("[3]"));
		assertNull(mark("collection", me, "105"));
		assertEquals(View.GONE, a.findViewById(R.id.myPost_more_ln).getVisibility());
	}

	@Test
	public void aPictureZoomsAndPansAndAVideoPlays() throws Exception {
		GroupPostsActivity a = openCirclePost("102");
		WebView web = (WebView) a.findViewById(R.id.posts_webview);
		Document page = Jsoup.parse(html(web));
		Element img = page.select("img[onclick*=showImage]").first();
		js(web, "showImage", img.attr("thissrc"));
		ZoomImgActivity zoom = follow(a, ZoomImgActivity.class);
		PhotoView pv = (PhotoView) zoom.findViewById(R.id.pv_scan);
		waitFor("the picture", () -> pv.getDrawable() != null);
		// Once the picture is set, the progress indicator must be gone.
		assertEquals(View.GONE, zoom.findViewById(R.id.color_progress).getVisibility());
		// A scale factor of 2 about the origin makes the total scale 2.
		pv.onScale(2f, 0, 0);
		assertEquals(2f, pv.getScale(), 0.01);
		float[] before = new float[9], after = new float[9];
		pv.getImageMatrix().getValues(before);
		pv.onDrag(-5, -5);
		pv.getImageMatrix().getValues(after);
		// Indexes 2 and 5 of a 3x3 Matrix are the x and y translations, so a drag at scale 2 must
		// move at least one.
		assertTrue(after[2] != before[2] || after[5] != before[5]);

		// the tap script reads the video's address from the attribute its own rewrite names
		Element video = page.select("img[onclick*=showVideo]").first();
		Matcher m = Pattern.compile("attr\\('(\\w+)'\\)\\);").matcher(video.attr("onclick"));
		assertTrue(m.find());
		// mp4 is null when the named attribute is missing, which then fails the src check below.
		String mp4 = video.hasAttr(m.group(1)) ? video.attr(m.group(1)) : null;
		js(web, "showVideo", video.attr("thissrc"), mp4);
		// Built through a controller so the lifecycle can be driven later.
		ActivityController<MediaActivity> mc = Robolectric.buildActivity(MediaActivity.class, shadowOf(a).getNextStartedActivity()).setup();
		MediaActivity media = mc.get();
		WebView player = (WebView) media.findViewById(R.id.media_webview);
		assertTrue(html(player).contains("src=\"" + mp4 + "\""));

		// the page reports the end of the video from its own thread
		media.findViewById(R.id.media_play).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		Throwable[] thrown = new Throwable[1];
		// showTime is called from another thread, as the WebView's bridge does; anything thrown is
		// kept in the array, because an exception on that thread would not fail the test.
		Thread bridge = new Thread(() -> {
			try {
				((MediaActivity.JavaScriptInterface) shadowOf(player).getJavascriptInterface("JSInterface")).showTime("120", "120");
			} catch (Throwable e) {
				thrown[0] = e;
			}
		});
		bridge.start();
		// join waits for the call to end before the array is read.
		bridge.join();
		assertNull(thrown[0]);
		waitFor("the play label", () -> text(media, R.id.media_play).equals("播放"));
		// leaving and coming back plays on; closing the screen ends its timer
		mc.pause().stop().restart().start().resume();
		assertTrue(shadowOf(player).wasOnResumeCalled());
		// The private timer thread is read by reflection so the test can check that destroy lets
		// it end.
		java.lang.reflect.Field f = MediaActivity.class.getDeclaredField("mCountTimeThread");
		f.setAccessible(true);
		Thread timer = (Thread) f.get(media);
		mc.destroy();
		waitFor("the timer to end", () -> !timer.isAlive());
	}

	// ---- helpers ----

	/** A new user, logged in. */
	static TUser user() {
		// Each call takes a new id, so tests never share a user; tel and imgAddress are empty.
		String id = db().nextId("user");
		db().insert("user", JSONObject.parseObject("{\"userId\":\"" + id + "\",\"name\":\"圈友" + id + "\",\"tel\":\"\",\"imgAddress\":\"\"}"));
		// USER is parsed from the stored row, so its fields match what the server holds.
		WelcomeActivity.USER = JSON.parseObject(db().find("user", "userId", id).toJSONString(), TUser.class);
		return WelcomeActivity.USER;
	}

	static JSONObject post(String id) {
		return db().find("post", "postId", id);
	}

	static JSONObject last(String table) {
		// Gives the most recently inserted row; on an empty table get(-1) throws
		// IndexOutOfBoundsException.
		List<JSONObject> rows = db().snapshot(table);
		return rows.get(rows.size() - 1);
	}

	static JSONObject mark(String table, TUser u, String postId) {
		// Returns the first row for the post whose userId matches, or null; it serves both
		// collection and postFollow.
		for (JSONObject m : db().where(table, "postId", postId)) {
			if (m.getString("userId").equals(u.getUserId())) {
				return m;
			}
		}
		return null;
	}

	static JSONObject member(TUser u) {
		// Only memberships of the TIANJIN bar count; other bars' rows are skipped.
		for (JSONObject m : db().where("postBarUser", "userId", u.getUserId())) {
			if (m.getString("postBarId").equals(TIANJIN)) {
				return m;
			}
		}
		return null;
	}

	/** The circle tab, with the given post opened from its list. */
	static GroupPostsActivity openCirclePost(String id) {
		MainCircleActivity c = launch(MainCircleActivity.class, new Intent());
		ListView lv = ((PullToRefreshListView) c.findViewById(R.id.mainCircle_ptrList)).getRefreshableView();
		// Waits until the post is in the circle list, then taps it at its adapter index.
		waitFor("the circle's posts", () -> position(lv, id) > 0);
		lv.performItemClick(null, position(lv, id), 0);
		return follow(c, GroupPostsActivity.class);
	}

	/** The sign-in page of a find whose topic is the Tianjin bar, as the lucky draw opens it. */
	SignInActivity signIn() {
		// The sign row with id 1 is copied through JSON, so the edits below leave the template
		// unchanged.
		JSONObject sign = JSONObject.parseObject(server.db.find("sign", "signId", "1").toJSONString());
		// The new id is used as both signId and findId, so the find and its sign match.
		String id = "post" + server.db.nextId("sign");
		sign.put("signId", id);
		sign.put("findId", id);
		sign.put("postBarId", TIANJIN);
		server.db.insert("sign", sign);
		// The template's prizes are copied under the new sign id, so the draw screen has prizes
		// for it.
		for (JSONObject prize : server.db.where("prize", "signId", "1")) {
			JSONObject copy = JSONObject.parseObject(prize.toJSONString());
			copy.put("signId", id);
			server.db.insert("prize", copy);
		}
		// A TFind of type 2 carries the copied sign's start and end dates.
		TFind find = JSON.parseObject("{\"type\":2,\"findId\":\"" + id + "\",\"startDate\":" + sign.getLongValue("startDate")
				+ ",\"endDate\":" + sign.getLongValue("endDate") + "}", TFind.class);
		LuckyDrawActivity draw = launch(LuckyDrawActivity.class, new Intent().putExtra("find", find)
				.putExtra("activityState", 1).putExtra("nowTime", System.currentTimeMillis()));
		// The sign-in button is clicked again on each poll until it starts an activity, because it
		// may not start one before the find has loaded.
		waitFor("the sign", () -> {
			draw.findViewById(R.id.luckDraw_signIn_btn).performClick();
			return shadowOf(draw).peekNextStartedActivity() != null;
		});
		return follow(draw, SignInActivity.class);
	}

	/** The list of the bar's tab, as the pager adapter tags its fragments. */
	static ListView tab(GroupListActivity a, int page) {
		// android:switcher:<pager id>:<page> is the tag FragmentPagerAdapter gives its fragments.
		View v = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page).getView();
		return ((PullToRefreshListView) v.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	static int position(ListView lv, String postId) {
		// Header rows are skipped, but the returned index counts them, as performItemClick needs;
		// -1 when absent. Every item must be a TPost, or the cast throws.
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
			if (((TPost) lv.getAdapter().getItem(i)).getPostId().equals(postId)) {
				return i;
			}
		}
		return -1;
	}

	static List<String> ids(ListView lv) {
		List<String> out = new ArrayList<String>();
		// Header rows are skipped, so the list holds only post ids, in adapter order.
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
			out.add(((TPost) lv.getAdapter().getItem(i)).getPostId());
		}
		return out;
	}

	static List<String> titles(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
			out.add(((TPost) lv.getAdapter().getItem(i)).getTitle());
		}
		return out;
	}

	static List<String> ids(List<JSONObject> rows) {
		List<String> out = new ArrayList<String>();
		// Gives the post ids of stored rows, in list order, for comparison with ids(ListView).
		for (JSONObject r : rows) {
			out.add(r.getString("postId"));
		}
		return out;
	}

	static List<JSONObject> newestFirst(List<JSONObject> rows) {
		// Sorts in place, descending by postDate; getLongValue counts a missing date as 0, so such
		// rows go last.
		rows.sort((x, y) -> Long.compare(y.getLongValue("postDate"), x.getLongValue("postDate")));
		return rows;
	}

	static String floor(LinearLayout rows, int i) {
		// Reads the floor label of child i; child 0 is the head, so floors start at 1.
		return ((TextView) rows.getChildAt(i).findViewById(R.id.talk_count)).getText().toString();
	}

	static int shown(Activity a, int id) {
		// The resource id the shadow recorded for the drawable; -1 when it was not created from a
		// resource.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static String html(View web) {
		// Returns the data of the last loadDataWithBaseURL call, the HTML the screen gave its
		// WebView.
		return shadowOf((WebView) web).getLastLoadDataWithBaseURL().data;
	}

	static View byText(View v, String text) {
		// Depth-first search in child order; the first TextView whose text matches wins, and null
		// means none.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = byText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Calls the page's JavaScript interface as a tap in the page does. */
	static void js(WebView web, String method, String... args) throws Exception {
		Object js = shadowOf(web).getJavascriptInterface("JSInterface");
		// Every argument is a String, so the method is looked up by name and by the number of
		// String parameters.
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, String.class);
		Method m = js.getClass().getMethod(method, types);
		m.setAccessible(true);
		m.invoke(js, (Object[]) args);
		// Idling the main looper lets any work the call posted to the UI run before the test goes
		// on.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static String read(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// The bytes are decoded with the platform's default charset.
			return new String(in.readAllBytes());
		}
	}

	static File picture(String name, int n) throws Exception {
		// The file's content is the text picture n; it is deleted when the JVM exits.
		File f = File.createTempFile("pic" + name, ".png");
		f.deleteOnExit();
		Files.write(f.toPath(), ("picture " + n).getBytes());
		return f;
	}

	/** The phone's gallery: the given pictures. */
	static class Gallery extends ContentProvider {
		/**
		 * The files the gallery lists, in the order the picker gets them.
		 */
		final File[] files;

		Gallery(File[] files) {
			this.files = files;
		}

		/**
		 * One row per file, with the absolute path in the single column; the caller must name
		 * exactly one column, because every row has one value. Selection, arguments and order are
		 * ignored.
		 */
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(columns);
			for (File f : files) {
				c.addRow(new Object[] { f.getAbsolutePath() });
			}
			return c;
		}

		/**
		 * Returning true marks the provider as ready once it is created.
		 */
		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Insert, delete and update change nothing; the picker only queries.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}
}
