/*
 * Drives the match centre and the found tab through their screens against the test server from
 * ServerTestBase: the paged schedule, league tables and scorers, the match detail screen with its
 * situation and prospect pages, and the intents that the found list starts. The helpers supply the
 * gestures and readings the tests share: pull sends a touch drag that loads the next or previous
 * schedule page, column and position read row texts by building each adapter row anew, situation
 * and reattach add or rebuild fragments synchronously before waiting for their data, and
 * waitFrames advances the main looper while frames are paused. Tests that build a detail
 * controller with detail destroy it afterwards, and tests that edit a server row restore it in a
 * finally block.
 */
package com.app.skzq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.skzq.activity.GuessDetailsActivity;
import com.app.skzq.activity.GuessGameActivity;
import com.app.skzq.activity.GuessScoreActivity;
import com.app.skzq.activity.LivingDialogActivity;
import com.app.skzq.activity.LoginRegisterActivity;
import com.app.skzq.activity.LuckyDrawActivity;
import com.app.skzq.activity.MainFoundActivity;
import com.app.skzq.activity.MainMatchActivity;
import com.app.skzq.activity.MatchDetailActivity;
import com.app.skzq.activity.PrizeExchangeActivity;
import com.app.skzq.activity.RankingListActivity;
import com.app.skzq.activity.TestDataActivity;
import com.app.skzq.activity.WebViewActivity;
import com.app.skzq.activity.WelcomeActivity;
import com.app.skzq.bean.TFind;
import com.app.skzq.bean.TGame;
import com.app.skzq.bean.TMatch;
import com.app.skzq.bean.TUser;
import com.app.skzq.fragment.MatchDetailResultFragment;
import com.app.skzq.view.PullToRefreshView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.time.Duration;

/** The match centre (schedule, leagues and rankings, a match) and the found tab, through their screens. */
public class MatchJobsTest extends ServerTestBase {
	/**
	 * The id of a finished match in the server data, used for both the highlights video and the
	 * situation page.
	 */
	static final String FINISHED = "M_20160809174157287_b7e24125-ff91-4dbc-9a22-a22fa2a3c2f1";

	/**
	 * Loads page 0, then a later page by pulling up and an earlier one by pulling down, and checks
	 * that the merged list has no repeated match and stays in date order. The first row must then
	 * be earlier than page 0's first match.
	 */
	@Test
	public void scheduleShowsEachPageAroundTodayOnceAndOpensAMatch() {
		MainMatchActivity a = launch(MainMatchActivity.class, new Intent());
		final ListView lv = (ListView) a.findViewById(R.id.matchSchedule_schedule_lv);
		waitFor("page 0", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		List<TMatch> page0 = matches(lv);
		assertAroundToday(page0.get(0));
		// The schedule shows each day's date in the MM月dd日 pattern, so page 0's first date must
		// appear among the list's texts.
		assertTrue(texts(lv).contains(new java.text.SimpleDateFormat("MM月dd日").format(page0.get(0).getMatchDate())));

		pull(a, false);
		waitFor("page 1", () -> lv.getAdapter().getCount() > page0.size());
		final int before = lv.getAdapter().getCount();
		pull(a, true);
		waitFor("page -1", () -> lv.getAdapter().getCount() > before);
		List<TMatch> all = matches(lv);
		HashSet<String> ids = new HashSet<String>();
		for (int i = 0; i < all.size(); i++) {
			assertTrue("shown once: " + all.get(i).getMatchId(), ids.add(all.get(i).getMatchId()));
			assertTrue("in date order", i == 0 || !all.get(i).getMatchDate().before(all.get(i - 1).getMatchDate()));
		}
		assertTrue(all.get(0).getMatchDate().before(page0.get(0).getMatchDate()));

		// Clicks the row that holds page 0's first match, wherever the earlier page has pushed it,
		// and checks that this exact match travels in the "match" extra.
		int row = all.indexOf(page0.get(0));
		lv.performItemClick(lv.getChildAt(0), row, row);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MatchDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(page0.get(0).getMatchId(), ((TMatch) next.getSerializableExtra("match")).getMatchId());
	}

	/** Mend: after a failed first load a pull loads the schedule, and the pulls go on working. */
	@Test
	public void schedulePullAfterFailedFirstLoadShowsTheRows() {
		// Going offline before launch makes the first load fail with the no-network toast and
		// leave no adapter; the returned state is used to go back online.
		NetworkInfo online = network(null);
		MainMatchActivity a = launch(MainMatchActivity.class, new Intent());
		final ListView lv = (ListView) a.findViewById(R.id.matchSchedule_schedule_lv);
		// Runs the queued first load, so the toast and the empty list can be checked at once.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("没有网络连接，请检查后再试", ShadowToast.getTextOfLatestToast());
		assertNull(lv.getAdapter());

		network(online);
		pull(a, false);
		waitFor("rows on the list", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		assertAroundToday(matches(lv).get(0));
		final int shown = lv.getAdapter().getCount();
		pull(a, true);
		waitFor("earlier rows", () -> lv.getAdapter().getCount() > shown);
	}

	/**
	 * Two quick taps on refresh start overlapping loads; each loading dialog they open must be
	 * closed by the end.
	 */
	@Test
	public void scheduleRefreshTappedTwiceLeavesNoLoadingDialog() {
		MainMatchActivity a = launch(MainMatchActivity.class, new Intent());
		final ListView lv = (ListView) a.findViewById(R.id.matchSchedule_schedule_lv);
		waitFor("page 0", () -> lv.getAdapter() != null && !HomeJobsTest.loading());
		a.findViewById(R.id.matchSchedule_refresh_iv).performClick();
		a.findViewById(R.id.matchSchedule_refresh_iv).performClick();
		waitFor("no loading dialog left", () -> !HomeJobsTest.loading());
	}

	/**
	 * For a league, the team column must be sorted by points from the top down, and the rankings
	 * block must be visible.
	 */
	@Test
	public void leaguePointsTableAndScorers() {
		RankingListActivity r = ranking("中超");
		List<String> teams = column(r, R.id.rankingList_teamRanking_NSlistview, R.id.itemRankingListTeamRanking_teamName_text);
		List<String> points = column(r, R.id.rankingList_teamRanking_NSlistview, R.id.itemRankingListTeamRanking_integral_text);
		assertEquals("广州恒大", teams.get(0));
		assertEquals(6, teams.size());
		for (int i = 1; i < points.size(); i++) {
			assertTrue(Integer.parseInt(points.get(i)) <= Integer.parseInt(points.get(i - 1)));
		}
		assertEquals("23", points.get(0));
		List<String> scorers = column(r, R.id.rankingList_topScorer_NSlistview, R.id.itemDataRankingListTopScorer_footballer_text);
		assertEquals("[埃尔克森, 高拉特, 于大宝, 特谢拉]", scorers.toString());
		assertEquals(View.VISIBLE, r.findViewById(R.id.rankingList_ranking_linear).getVisibility());
	}

	/**
	 * A cup has no points table, so its rankings block is hidden while its scorers are still
	 * listed.
	 */
	@Test
	public void cupHasScorersButNoPointsTable() {
		RankingListActivity r = ranking("亚冠");
		assertEquals(View.GONE, r.findViewById(R.id.rankingList_ranking_linear).getVisibility());
		assertEquals("[埃尔克森, 高拉特]",
				column(r, R.id.rankingList_topScorer_NSlistview, R.id.itemDataRankingListTopScorer_footballer_text).toString());
	}

	@Test
	public void liveMatchShowsScoreTextLiveLineUpsStatsAndStreams() {
		JSONObject row = server.db.find("match", "matchId", "M1011");
		TMatch listed = JSON.parseObject(row.toJSONString(), TMatch.class);
		// The score is raised in the server row after the listed copy was parsed, so the new score
		// can only appear if the detail screen fetches the match again.
		row.put("score", row.getIntValue("score") + 1); // a goal since the list was loaded
		ActivityController<MatchDetailActivity> c = detail(listed);
		try {
			final MatchDetailActivity d = c.get();
			final TextView state = (TextView) d.findViewById(R.id.matchDetail_state_text);
			// The state label changes to the live-video text only after that refetch, so the wait
			// marks the moment the fresh data is shown.
			waitFor("the refresh", () -> state.getText().toString().equals("视频直播"));
			assertEquals(row.getIntValue("score") + " - 0", text(d, R.id.matchDetail_score_text));
			assertEquals("中超第11轮", text(d, R.id.matchDetail_league_text));
			String shown = texts(d.getWindow().getDecorView());
			assertTrue(shown.contains("进球! 北京国安 张稀哲 破门"));
			assertEquals("侯森", column(d, R.id.matchDetailFormation_substitute_NSlistview,
					R.id.matchScheduleDetailFormation_homePlayerName_text).get(0));
			assertEquals("刘殿座", column(d, R.id.matchDetailFormation_substitute_NSlistview,
					R.id.matchScheduleDetailFormation_awayPlayerName_text).get(0));
			List<String> cells = column(d, R.id.matchDetailFormation_home_NSgrid, R.id.itemMatchDetailFormation_number_text);
			// The home grid is 4 rows of 5 cells, so index 2 is the middle of the first row (the
			// keeper, number 1) and index 19 is the last cell.
			assertEquals(20, cells.size()); // the formation's 4 rows of 5 cells: keeper in the middle of the first
			assertEquals("1", cells.get(2));
			assertEquals("11", cells.get(19));
			d.findViewById(R.id.matchDetail_data_text).performClick();
			final ListView stats = (ListView) d.findViewById(R.id.fragment_matchDetailData_listview);
			waitFor("the statistics", () -> stats.getAdapter() != null);
			// Row 11 of the statistics list holds the total-passes line; the left value is read
			// from the same row.
			assertEquals("总传球数", column(d, R.id.fragment_matchDetailData_listview, R.id.matchDetailData_information_text).get(11));
			assertEquals("412", column(d, R.id.fragment_matchDetailData_listview, R.id.matchDetailData_proportionLift_text).get(11));

			state.performClick();
			LivingDialogActivity live = follow(d, LivingDialogActivity.class);
			ListView lines = (ListView) live.findViewById(R.id.livingdialog_tilte_listView);
			assertTrue(texts(lines).contains("乐视体育"));
			lines.performItemClick(lines.getChildAt(1), 1, 1);
			WebViewActivity web = follow(live, WebViewActivity.class);
			String url = shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl();
			assertEquals(server.base + "/SKZQ/match/play?MATCHID=M1011&LINE=1", url);
		} finally {
			// The controller is taken through pause, stop and destroy even when an assertion
			// fails, so the screen does not outlive the test.
			c.pause().stop().destroy();
		}
	}

	@Test
	public void finishedMatchOpensItsVideo() {
		JSONObject row = server.db.find("match", "matchId", FINISHED);
		ActivityController<MatchDetailActivity> c = detail(JSON.parseObject(row.toJSONString(), TMatch.class));
		MatchDetailActivity d = c.get();
		final TextView state = (TextView) d.findViewById(R.id.matchDetail_state_text);
		waitFor("the video label", () -> state.getText().toString().equals("比赛集锦"));
		assertEquals("4 - 1", text(d, R.id.matchDetail_score_text));
		state.performClick();
		Intent video = shadowOf(d).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), video.getComponent().getClassName());
		// For a finished match the state label opens the highlights in the web screen, passing the
		// play URL without a line and the label as its type.
		assertEquals(server.base + "/SKZQ/match/play?MATCHID=" + FINISHED, video.getStringExtra("url"));
		assertEquals("比赛集锦", video.getStringExtra("type"));
		c.pause().stop().destroy();
	}

	/** Mends: the situation page asks for the opened match, shows all eleven starters, and copes with no events or lineup. */
	@Test
	public void situationPageShowsTheOpenedMatchsEventsAndLineup() {
		ActivityController<MatchDetailActivity> c = detail(listed(FINISHED));
		try {
			MatchDetailResultFragment f = situation(c.get());
			ListView events = (ListView) f.getView().findViewById(R.id.lv_matchdetail_result);
			assertEquals(4, events.getAdapter().getCount());
			// The first row is built fresh for a home event and then passed back as the
			// convertView for row 1, an away event; its home text must be cleared rather than
			// carried over.
			View row = events.getAdapter().getView(0, null, events); // a home event, then the row reused for an away one
			assertEquals("", text(events.getAdapter().getView(1, row, events), R.id.tv_home_eventinfo));
			List<String> lineup = column(f.getView(), R.id.lv_match_detail_first, R.id.tv_homeplayer_name);
			assertEquals("菲尔米诺", lineup.get(10));
			assertEquals("米尼奥莱二", lineup.get(12));
			// Eleven starters, two substitutes and one header row make 14, so index 10 is the last
			// starter and index 12 is the second substitute.
			assertEquals(14, lineup.size()); // 13 players and the substitutes' header

			// Rebuilding the view reloads the page; the lineup must still have 14 rows, not a
			// second copy added on top.
			reattach(c.get(), f);
			assertEquals(14, column(f.getView(), R.id.lv_match_detail_first, R.id.tv_homeplayer_name).size());
		} finally {
			c.pause().stop().destroy();
		}
		c = detail(listed("M1011"));
		try {
			MatchDetailResultFragment f = situation(c.get()); // no events yet
			assertEquals("杨智", column(f.getView(), R.id.lv_match_detail_first, R.id.tv_homeplayer_name).get(0));
		} finally {
			c.pause().stop().destroy();
		}
		c = detail(listed("M1012"));
		try {
			MatchDetailResultFragment f = situation(c.get()); // no lineup yet
			// A match with no lineup yet must give an empty lineup list rather than failing.
			assertEquals(0, ((ListView) f.getView().findViewById(R.id.lv_match_detail_first)).getAdapter().getCount());
		} finally {
			c.pause().stop().destroy();
		}
	}

	/** Mends: each section title switches its own rows, and a reloaded page shows each section once. */
	@Test
	public void prospectTitlesSwitchTheirOwnSectionAndAReloadShowsItOnce() {
		// The prospect page sits in rl_fragment; the seeded data gives it 12 rows across its
		// sections.
		TestDataActivity a = launch(TestDataActivity.class, new Intent());
		Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.rl_fragment);
		final ListView lv = (ListView) f.getView().findViewById(R.id.fragment_matchDetailData_listview);
		waitFor("the sections", () -> lv.getAdapter().getCount() > 0);
		assertEquals(12, lv.getAdapter().getCount());
		// Each tap on a section title's away side switches that section alone; the scores at 5 and
		// 9 show rows from the two switched sections.
		tapAway(lv, "近期战绩");
		tapAway(lv, "未来赛事");
		List<String> scores = column(f.getView(), R.id.fragment_matchDetailData_listview, R.id.tv_matchscore);
		assertEquals("曼城 1-0 阿森纳", scores.get(5));
		assertEquals("曼城 - 伯恩茅斯", scores.get(9));

		JSONObject row = server.db.find("match", "matchId", FINISHED);
		String vs = row.getString("vshistory");
		// Dropping the text after the last '|' removes one game from the head-to-head history, so
		// the reloaded page has 11 rows and can be told apart from the old one.
		row.put("vshistory", vs.substring(0, vs.lastIndexOf('|'))); // one game fewer, to tell the reload apart
		try {
			reattach(a, f);
			final ListView again = (ListView) f.getView().findViewById(R.id.fragment_matchDetailData_listview);
			// reattach waits only on the situation page, so this wait covers the reload of the
			// prospect page.
			waitFor("the reload", () -> again.getAdapter().getCount() != 12);
			assertEquals(11, again.getAdapter().getCount());
			tapAway(again, "近期战绩");
			// With one row fewer above it, the same score moves from index 5 to index 4 once its
			// section is switched again.
			assertEquals("曼城 1-0 阿森纳", column(f.getView(), R.id.fragment_matchDetailData_listview, R.id.tv_matchscore).get(4));
		} finally {
			row.put("vshistory", vs);
		}
	}

	/**
	 * Each found row starts a screen chosen by its type, with its state passed as activityState (1
	 * open, 2 ended, 0 for the lucky draw); the same row 5 goes to login without a user and to the
	 * game once a user is set.
	 */
	@Test
	public void foundTabOpensEachActivityByItsType() {
		// Frames only on demand: each row's layout listener asks for another layout, frame after frame.
		ShadowChoreographer.setPaused(true);
		MainFoundActivity f = launch(MainFoundActivity.class, new Intent());
		final ListView lv = (ListView) f.findViewById(R.id.mainFound_list);
		// With frames paused, waiting must advance the looper clock itself, which waitFrames does.
		waitFrames("the activities", () -> lv.getAdapter() != null);
		assertEquals(server.db.snapshot("find").size(), lv.getAdapter().getCount());
		assertTrue(texts(row(lv, "6")).contains("已结束"));
		assertFalse(texts(row(lv, "1")).contains("已结束"));

		Intent i = open(f, lv, "1");
		assertEquals(GuessDetailsActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1", ((TFind) i.getSerializableExtra("find")).getFindId());
		assertEquals(1, i.getIntExtra("activityState", -1));
		assertEquals(2, open(f, lv, "6").getIntExtra("activityState", -1));
		i = open(f, lv, "7");
		assertEquals(LuckyDrawActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(0, i.getIntExtra("activityState", -1));
		// nowTime is stamped from the device clock when the row is tapped, so it must lie within
		// ten seconds of the test's clock.
		assertTrue(Math.abs(i.getLongExtra("nowTime", 0) - System.currentTimeMillis()) < 10000);
		assertEquals(PrizeExchangeActivity.class.getName(), open(f, lv, "3").getComponent().getClassName());
		// Opening the mall row also stores that row in MainFoundActivity.mall.
		assertEquals("3", MainFoundActivity.mall.getFindId());
		i = open(f, lv, "4");
		assertEquals(GuessScoreActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("4", ((TFind) i.getSerializableExtra("find")).getFindId());
		assertEquals(LoginRegisterActivity.class.getName(), open(f, lv, "5").getComponent().getClassName());
		WelcomeActivity.USER = JSON.parseObject(server.db.find("user", "userId", "1").toJSONString(), TUser.class);
		i = open(f, lv, "5");
		assertEquals(GuessGameActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("5", i.getStringExtra("findId"));
	}

	// ---- helpers ----

	/** Page 0 is the page around today: it starts at a match of about now (today's or the next). */
	static void assertAroundToday(TMatch first) {
		// Both values are in milliseconds; the first match must fall less than one day before now
		// or less than two days after. A match 30 hours ahead gives 108,000,000, under the
		// 172,800,000 limit, so it passes.
		long away = first.getMatchDate().getTime() - System.currentTimeMillis(), day = 24 * 3600 * 1000L;
		assertTrue("page 0 starts around today: " + first.getMatchDate(), away > -day && away < 2 * day);
	}

	/**
	 * Reads every adapter item as a TMatch in list order, including rows that are not on screen.
	 */
	static List<TMatch> matches(ListView lv) {
		List<TMatch> out = new ArrayList<TMatch>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			out.add((TMatch) lv.getAdapter().getItem(i));
		}
		return out;
	}

	/** Pulls the schedule down (earlier) or up (later) by touch, as far as the refresh needs. */
	static void pull(Activity a, boolean down) {
		// The drag goes to the refresh view that wraps the list; the list is first scrolled to its
		// top or bottom so the gesture reaches an edge and starts a refresh instead of a scroll.
		PullToRefreshView v = (PullToRefreshView) a.findViewById(R.id.matchSchedule_refreshView);
		ListView lv = (ListView) a.findViewById(R.id.matchSchedule_schedule_lv);
		if (lv.getAdapter() != null) {
			lv.setSelection(down ? 0 : lv.getAdapter().getCount() - 1);
		}
		// Lets the new selection take effect before the touches arrive.
		shadowOf(Looper.getMainLooper()).idle();
		int step = down ? 60 : -60;
		long t = SystemClock.uptimeMillis();
		// A pull down runs from y 100 to 580 and a pull up from 600 to 120: eight moves of 60
		// pixels, 10 ms apart, then the release at 100 ms.
		int y = down ? 100 : 600;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		for (int i = 1; i <= 8; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y + i * step, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, y + 8 * step, 0));
	}

	/**
	 * Opens the data tab of the match centre, taps the league's grid cell and returns the rankings
	 * screen once its lists are filled.
	 */
	RankingListActivity ranking(String league) {
		MainMatchActivity a = launch(MainMatchActivity.class, new Intent());
		a.findViewById(R.id.commonMenuHead_matchTitleData_tv).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final AbsListView grid = (AbsListView) a.findViewById(R.id.matchData_gridview);
		waitFor("the leagues", () -> grid.getAdapter() != null);
		int pos = position(grid, league);
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
		final RankingListActivity r = follow(a, RankingListActivity.class);
		final ListView scorers = (ListView) r.findViewById(R.id.rankingList_topScorer_NSlistview);
		waitFor("the scorers", () -> scorers.getAdapter() != null);
		final ListView table = (ListView) r.findViewById(R.id.rankingList_teamRanking_NSlistview);
		// The points table is waited for only when its block is visible; a cup hides it and never
		// fills it, so waiting would never end.
		if (r.findViewById(R.id.rankingList_ranking_linear).getVisibility() == View.VISIBLE) {
			waitFor("the points table", () -> table.getAdapter() != null);
		}
		assertEquals(league, text(r, R.id.commonTitle_title_tv));
		return r;
	}

	/** The texts of one view of each row of a list, in row order. */
	static List<String> column(Activity a, int list, int id) {
		return column(a.getWindow().getDecorView(), list, id);
	}

	/** The texts of one view of each row of a list under the view, in row order. */
	static List<String> column(View root, int list, int id) {
		// Each row is built fresh with no convertView, so off-screen rows are read too; the id
		// must name a TextView in every row.
		AbsListView lv = (AbsListView) root.findViewById(list);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString());
		}
		return out;
	}

	/** Puts the situation page on the detail screen and waits for its match. */
	static MatchDetailResultFragment situation(MatchDetailActivity d) {
		// The page is added over the whole screen and the transaction is run at once, so its view
		// exists before the lookups below.
		MatchDetailResultFragment f = new MatchDetailResultFragment();
		d.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		d.getSupportFragmentManager().executePendingTransactions();
		final TextView formation = (TextView) f.getView().findViewById(R.id.tv_zhenxing_home);
		// The home formation text is filled only when the match has loaded, so its text marks the
		// end of the load.
		waitFor("the situation", () -> formation.getText().length() > 0);
		return f;
	}

	/** Detaches and attaches the fragment, so its view is made anew; for the situation page, waits for the reload. */
	static void reattach(FragmentActivity a, Fragment f) {
		FragmentManager fm = a.getSupportFragmentManager();
		// Detach and attach are each run at once, so the fragment's view is destroyed and made
		// anew before this method returns.
		fm.beginTransaction().detach(f).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(f).commit();
		fm.executePendingTransactions();
		final View formation = f.getView().findViewById(R.id.tv_zhenxing_home);
		// Only the situation page has the formation view; for other pages the lookup returns null
		// and the caller must do its own waiting.
		if (formation != null) {
			waitFor("the reload", () -> ((TextView) formation).getText().length() > 0);
		}
	}

	/** Taps 客队 on the title of the prospect section. */
	static void tapAway(ListView lv, String title) {
		// The adapter's items must be TGame; the first row whose title matches is built and its
		// away name is clicked, and a missing title fails the test.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (title.equals(((TGame) lv.getAdapter().getItem(i)).getMatch_title())) {
				lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_awayname).performClick();
				return;
			}
		}
		throw new AssertionError("no title " + title);
	}

	/** The position of the row that shows the text. */
	static int position(AbsListView lv, String text) {
		Adapter ad = lv.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			// The appended newline means the text must be followed by a line break in the row's
			// joined texts, so a longer text that merely begins with it does not match.
			if (texts(ad.getView(i, null, lv)).contains(text + "\n")) {
				return i;
			}
		}
		throw new AssertionError("no row " + text);
	}

	View row(ListView lv, String findId) {
		// The row for a found item is located by its title in the server's find table and built
		// fresh.
		return lv.getAdapter().getView(position(lv, server.db.find("find", "findId", findId).getString("title")), null, lv);
	}

	/** Taps the found row of the activity and answers the screen it starts. */
	Intent open(MainFoundActivity f, ListView lv, String findId) {
		int pos = position(lv, server.db.find("find", "findId", findId).getString("title"));
		lv.performItemClick(row(lv, findId), pos, pos);
		// getNextStartedActivity consumes the started intent, so each call sees only the screen
		// started by its own tap.
		waitFrames("the screen of find " + findId, () -> shadowOf(f).peekNextStartedActivity() != null);
		return shadowOf(f).getNextStartedActivity();
	}

	/** Like waitFor, with the clock going on: with frames paused, a pending layout holds the main queue. */
	static void waitFrames(String what, Callable<Boolean> condition) {
		waitFor(what, () -> {
			// Each check advances the main looper by 50 ms, so tasks held back by a pending layout
			// still run while frames are paused.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return condition.call();
		});
	}

	/** The match as the schedule lists it. */
	static TMatch listed(String matchId) {
		// Parsing the server row gives a separate object, so later edits to that row do not change
		// the match passed to the screen.
		return JSON.parseObject(db().find("match", "matchId", matchId).toJSONString(), TMatch.class);
	}

	static ActivityController<MatchDetailActivity> detail(TMatch m) {
		// setup runs the screen through create, start and resume with the match extra; the caller
		// owns the controller and must destroy it.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MatchDetailActivity.class).putExtra("match", m);
		return Robolectric.buildActivity(MatchDetailActivity.class, i).setup();
	}
}
