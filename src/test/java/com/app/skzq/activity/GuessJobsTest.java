/*
 * Walks the guessing features end to end against the test server's tables. These are the quiz
 * (details, answering, pending answers, the settled result and the winner's details), the score
 * guess with its prize wheel, the web guessing game with its page bridge, and the pages that their
 * share links open. Helpers create fresh users and copies of seeded finds with chosen open
 * windows. user() sets WelcomeActivity.USER, the login the screens check. Copied finds are
 * recorded in OWN_FINDS so the @After hook removes them again. Options are tapped through list
 * adapters, and share links are read from pending main-looper messages and then fetched over HTTP.
 */
package com.app.skzq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.skzq.R;
import com.app.skzq.ServerTestBase;
import com.app.skzq.bean.TFind;
import com.app.skzq.bean.TUser;
import com.app.skzq.util.ApiUrls;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.sharesdk.framework.Platform;
import stubserver.StubServer;

/** The quiz guessing, the score guessing with its wheel, the guessing game and their shares, each from its first screen. */
public class GuessJobsTest extends ServerTestBase {
	/**
	 * One hour in milliseconds: 60 × 60 × 1000.
	 */
	static final long HOUR = 3600000L;
	/** The finds the tests add; dropped after each test, so that the found tab keeps the seeded ones. */
	static final List<JSONObject> OWN_FINDS = new ArrayList<JSONObject>();

	@After
	public void dropOwnFinds() {
		// Removes the find rows that ownFind added, matched by the recorded objects.
		db().table("find").removeAll(OWN_FINDS);
		OWN_FINDS.clear();
	}

	@Test
	public void quizFromDetailsThroughAnswerPendingResultAndWinnerInfo() {
		TUser me = user();
		// The quiz opened an hour ago and closes in an hour.
		TFind find = ownGuessing(-HOUR, HOUR);
		GuessDetailsActivity details = details(find, 1);
		assertTrue(texts(details.getWindow().getDecorView()).contains("活动说明:\n答对全部题目即可瓜分奖池\n每人限答一次"));
		assertEquals("¥ 1000", text(details, R.id.guessDetails_money_text));
		details.findViewById(R.id.guessDetails_startGuess_btn).performClick();
		final GuessStartActivity start = follow(details, GuessStartActivity.class);
		// Picks option 0 for question 0 and options 0 and 1 for question 1, leaving the third
		// question unanswered.
		pick(start, 0, 0);
		pick(start, 1, 0);
		pick(start, 1, 1);
		start.findViewById(R.id.guessMatch_commit_btn).performClick();
		// The refusal names the first unanswered question, counting from 1.
		assertEquals("您第 3 题还没有作答", ShadowToast.getTextOfLatestToast());
		pick(start, 2, 1);
		start.findViewById(R.id.guessMatch_commit_btn).performClick();
		// Waits until the commit has started the next screen, which happens only after the server
		// takes the answer.
		waitFor("the answer taken", () -> shadowOf(start).peekNextStartedActivity() != null);
		assertTrue(start.isFinishing() && details.isFinishing());
		JSONObject mine = db().find("userGuessing", "userId", me.getUserId());
		// Questions are joined with '|' and several picks within one question with '#': the first
		// pick, the two picks of question 1, then the last pick.
		assertEquals("国安胜|张稀哲#于大宝|2-3球", mine.getString("answer"));
		GuessNoResultActivity pending = follow(start, GuessNoResultActivity.class);
		ListView answers = (ListView) pending.findViewById(R.id.guessNoResult_nsList);
		// getView builds question 1's row, whose nested list holds the picks made for it.
		ListView picked = (ListView) answers.getAdapter().getView(1, null, answers).findViewById(R.id.itemGuessNoResult_option_nsList);
		assertEquals("于大宝\n", texts(picked.getAdapter().getView(1, null, picked)));
		// Three participants: the two answers copied from G1 and this user's.
		participants(pending, 3);

		// ended, the answer not out yet: the answers given and the participants
		db().find("find", "findId", find.getFindId()).put("endDate", System.currentTimeMillis() - 1000);
		// activityState 2 opens the details as an ended activity.
		details = details(find, 2);
		assertEquals("活动已结束,暂无人中奖", text(details, R.id.guessDetails_peopleNum_text));
		details.findViewById(R.id.guessDetails_startGuess_btn).performClick();
		// With no answer published yet, the button leads back to the pending screen.
		participants(follow(details, GuessNoResultActivity.class), 3);

		// the answer published: settled, one winner of three takes the pool
		db().find("guessing", "guessingId", find.getFindId()).put("answer", "国安胜|张稀哲#于大宝|2-3球");
		details = details(find, 2);
		final AdapterView<?> heads = (AdapterView<?>) details.findViewById(R.id.guessDetails_head_NsGrid);
		// The winners grid gets its adapter only after the settled guessing has loaded.
		waitFor("the winners", () -> heads.getAdapter() != null);
		assertEquals(1, heads.getAdapter().getCount());
		assertEquals("活动已结束, 1 人中奖 :", text(details, R.id.guessDetails_peopleNum_text));
		// Two rows of this guessing are in state 2; with one winner of three, these are the two
		// whose answers were wrong.
		assertEquals(2, db().where("userGuessing", "state", 2).stream().filter(u -> u.getString("guessingId").equals(find.getFindId())).count());
		details.findViewById(R.id.guessDetails_startGuess_btn).performClick();
		GuessResultActivity result = follow(details, GuessResultActivity.class);
		assertEquals("共有1人预测成功", text(result, R.id.guessResult_winNum_tv));
		// A pool of 1000 shared by one winner gives that winner 1000.
		assertEquals("您将与大家共享 1000 元", text(result, R.id.guessResult_totalBonus_text));
		assertEquals("本次您可获得1000元", text(result, R.id.guessResult_myBonus_text));
		ListView questions = (ListView) result.findViewById(R.id.guessResult_nsList);
		AdapterView<?> options = (AdapterView<?>) questions.getAdapter().getView(1, null, questions).findViewById(R.id.itemGuessMatchQuestion_nsGrid);
		for (int i = 0; i < 3; i++) {
			// Only question 1's first two options carry the right mark, matching the two picks
			// that the published answer joins with '#'.
			assertEquals(i < 2 ? View.VISIBLE : View.GONE, options.getAdapter().getView(i, null, options)
					.findViewById(R.id.itemGuessMatchQuestionOption_right_image).getVisibility());
		}

		// the winner's details, kept by the server and shown read-only afterwards
		result.findViewById(R.id.guessResult_putWinInfo_btn).performClick();
		AddInfoActivity info = follow(result, AddInfoActivity.class);
		((TextView) info.findViewById(R.id.addInfo_winName_et)).setText("张三");
		((TextView) info.findViewById(R.id.addInfo_winNum_et)).setText("13900001111");
		((TextView) info.findViewById(R.id.addInfo_winAlipay_et)).setText("zs@example.com");
		info.findViewById(R.id.addInfo_submit_btn).performClick();
		// Submitting asks for confirmation in a separate dialog activity.
		DialogActivity confirm = follow(info, DialogActivity.class);
		confirm.findViewById(R.id.dialogActivity_ok_btn).performClick();
		// Robolectric does not pass a finished activity's result back by itself, so the dialog's
		// result is handed to the info screen here.
		shadowOf(info).receiveResult(confirm.getIntent(), shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
		waitFor("the details kept", () -> "完善信息成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(details.isFinishing() && result.isFinishing());
		// mine, found earlier, shows the server's later writes to this user's row, such as state 3
		// and the details.
		assertEquals(3, mine.getIntValue("state"));
		assertEquals("13900001111", mine.getString("tel"));
		assertEquals("zs@example.com", mine.getString("aliPly"));
		// Reopening after the details are kept shows them read-only, with a back button in place
		// of submit.
		details = details(find, 2);
		details.findViewById(R.id.guessDetails_startGuess_btn).performClick();
		result = follow(details, GuessResultActivity.class);
		assertEquals("查看中奖信息", text(result, R.id.guessResult_putWinInfo_btn));
		result.findViewById(R.id.guessResult_putWinInfo_btn).performClick();
		info = follow(result, AddInfoActivity.class);
		assertEquals("张三", text(info, R.id.addInfo_winName_et));
		assertFalse(info.findViewById(R.id.addInfo_winAlipay_et).isEnabled());
		assertEquals("返回", text(info, R.id.addInfo_submit_btn));
	}

	/** Mend: a commit after a refused one sends the answer once, not appended to the first. */
	@Test
	public void answerRefusedBeforeTheStartIsSentOnceWhenRetried() {
		TUser me = user();
		TFind find = ownGuessing(HOUR, 2 * HOUR);
		GuessDetailsActivity details = details(find, 1);
		details.findViewById(R.id.guessDetails_startGuess_btn).performClick();
		final GuessStartActivity start = follow(details, GuessStartActivity.class);
		// Picks option 2, option 2 and option 0 for the three questions.
		pick(start, 0, 2);
		pick(start, 1, 2);
		pick(start, 2, 0);
		start.findViewById(R.id.guessMatch_commit_btn).performClick();
		// The first commit is refused because the quiz starts an hour from now.
		waitFor("the refusal", () -> "活动未开始,请耐心等待".equals(ShadowToast.getTextOfLatestToast()));
		// Moving the start an hour back lets the same commit be accepted.
		db().find("find", "findId", find.getFindId()).put("startDate", System.currentTimeMillis() - HOUR);
		start.findViewById(R.id.guessMatch_commit_btn).performClick();
		waitFor("the answer taken", () -> shadowOf(start).peekNextStartedActivity() != null);
		// The stored answer is exactly one set of picks, so the retried commit did not add them to
		// the first attempt.
		assertEquals("申花胜|莫雷诺|0-1球", db().find("userGuessing", "userId", me.getUserId()).getString("answer"));
	}

	@Test
	public void detailsButtonSendsGuestsToLoginAndTellsWhenNotOpen() {
		// The quiz opens an hour from now.
		TFind find = ownGuessing(HOUR, 2 * HOUR);
		GuessDetailsActivity details = details(find, 0);
		details.findViewById(R.id.guessDetails_startGuess_btn).performClick();
		// With no user logged in, the button leads to login whatever the state.
		assertEquals(LoginRegisterActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
		user();
		details = details(find, 0);
		details.findViewById(R.id.guessDetails_startGuess_btn).performClick();
		// activityState 0 gives the not-started toast once a user is logged in.
		assertEquals("活动暂未开始,请耐心等待..", ShadowToast.getTextOfLatestToast());
		details = details(find, 2);
		details.findViewById(R.id.guessDetails_startGuess_btn).performClick();
		assertEquals("活动已结束", ShadowToast.getTextOfLatestToast());
		// The ended state shows only a toast and starts nothing.
		assertNull(shadowOf(details).getNextStartedActivity());
	}

	@Test
	public void scoreGuessCommitsOnceAndTheWheelStopsOnTheDrawnPrize() throws Exception {
		TUser me = user();
		final GuessScoreActivity score = launch(GuessScoreActivity.class, new Intent().putExtra("find", find("4"))
				.putExtra("nowTime", System.currentTimeMillis()));
		// The seeded guesses of S1 are the participants the screen should count.
		final List<JSONObject> guesses = db().where("userSingleGuessing", "singleGuessingId", "S1");
		// The newest guess is the one with the greatest registerDate.
		final JSONObject newest = guesses.stream().max((a, b) -> Long.compare(a.getLongValue("registerDate"), b.getLongValue("registerDate"))).get();
		waitFor("the guessing and its guesses", () -> text(score, R.id.guessScore_vsTv).length() > 0);
		assertEquals("上海申花", text(score, R.id.guessScore_team1Name_tv));
		assertEquals("山东鲁能", text(score, R.id.guessScore_team2Name_tv));
		assertEquals(String.valueOf(guesses.size()), text(score, R.id.guessScore_participantsNum_tv));
		// The ticker text begins with the newest guess's name and answer.
		assertTrue(text(score, R.id.guessScore_vsTv).startsWith(newest.getString("appName") + " ：" + newest.getString("answer")));

		score.findViewById(R.id.guessScore_add1_btn).performClick();
		score.findViewById(R.id.guessScore_add1_btn).performClick();
		// Two taps on the first team's button and one on the second's make the score 2 : 1.
		score.findViewById(R.id.guessScore_add2_btn).performClick();
		score.findViewById(R.id.guessScore_commit_btn).performClick();
		assertEquals("2 : 1", text(score, R.id.guessScore_commitDialogScore_tv));
		score.findViewById(R.id.guessScore_commitDialogCommit_btn).performClick();
		// luckyDraw becomes true once the guess has been taken.
		waitFor("the guess taken", () -> score.luckyDraw);
		assertEquals("您预测的结果是 上海申花2:1山东鲁能", text(score, R.id.guessScore_commit_btn));
		assertEquals(String.valueOf(guesses.size() + 1), text(score, R.id.guessScore_participantsNum_tv));
		assertEquals("上海申花2:1山东鲁能", db().find("userSingleGuessing", "userId", me.getUserId()).getString("answer"));
		score.findViewById(R.id.guessScore_commit_btn).performClick();
		assertEquals(View.VISIBLE, score.findViewById(R.id.guessScore_commit_rl).getVisibility());
		// A second tap on commit does not send a second guess; the table still holds one row for
		// this user.
		assertEquals(1, db().where("userSingleGuessing", "userId", me.getUserId()).size());

		// the wheel: its ticks are run here instead of on its pool thread (whose thread never starts the ticker)
		score.POOL = Executors.newSingleThreadExecutor(r -> new Thread());
		score.findViewById(R.id.guessScore_panStart_iv).performClick();
		waitFor("the draw", () -> score.spinning);
		while (score.spinning) {
			// Each message 6 is one tick of the wheel; the loop runs until spinning turns false.
			score.handler.handleMessage(score.handler.obtainMessage(6));
		}
		JSONObject drawn = db().find("userDrawPrize", "userId", me.getUserId());
		// The wheel's final rotation is set by the drawn prize's sort; for example, sort 3 gives
		// 360 − (2 × 45 + 22) = 248.
		assertEquals(360 - ((drawn.getIntValue("sort") - 1) * 45 + 22), (int) score.zhuanpan_iv.getRotation());
		// A prize name containing 谢谢 is expected to show the losing dialog; any other name shows
		// the winning dialog with that name.
		if (drawn.getString("prizeName").contains("谢谢")) {
			assertEquals(View.VISIBLE, score.loseDialog_rl.getVisibility());
		} else {
			assertEquals(View.VISIBLE, score.winningDialog_rl.getVisibility());
			assertTrue(score.winPrizeState_tv.getText().toString().contains(drawn.getString("prizeName")));
		}
		score.findViewById(R.id.guessScore_panStart_iv).performClick();
		// A second tap on the wheel after the draw adds no second prize row.
		assertEquals(1, db().where("userDrawPrize", "userId", me.getUserId()).size());

		// the details page that the share links to
		score.findViewById(R.id.guessScore_share_iv).performClick();
		String page = share(score.popupWindow, R.id.sharePopup_weixin_ll);
		// The shared page counts the seeded guesses plus this user's.
		assertTrue(page, page.contains("上海申花 VS 山东鲁能") && page.contains("已有 " + (guesses.size() + 1) + " 人参与"));
	}

	/** Mend: a guess taken when the participants failed to load counts from none; the wheel's thread ends with the screen. */
	@Test
	public void scoreGuessWithoutItsParticipantsAndTheWheelClosedMidSpin() throws Exception {
		user();
		// The participants endpoint answers with an error, so the screen never gets the seeded
		// guesses.
		final StubServer.Endpoint participants = server.on("singleGuessing/getUserSingleGuessings", r -> StubServer.fail("0002", ""));
		try {
			ActivityController<GuessScoreActivity> c = Robolectric.buildActivity(GuessScoreActivity.class, new Intent()
					.putExtra("find", find("4")).putExtra("nowTime", System.currentTimeMillis())).setup();
			final GuessScoreActivity score = c.get();
			waitFor("the guessing", () -> text(score, R.id.guessScore_team1Name_tv).length() > 0);
			score.findViewById(R.id.guessScore_commit_btn).performClick();
			score.findViewById(R.id.guessScore_commitDialogCommit_btn).performClick();
			waitFor("the guess taken", () -> score.luckyDraw);
			// After the failed load, the count starts from none and shows only this user's guess.
			assertEquals("1", text(score, R.id.guessScore_participantsNum_tv));

			score.findViewById(R.id.guessScore_panStart_iv).performClick();
			waitFor("the draw", () -> score.spinning);
			// Closing the screen while the wheel spins must shut down its pool.
			c.pause().stop().destroy();
			// awaitTermination returning true within two seconds shows that the wheel's thread
			// ended.
			assertTrue(score.POOL.awaitTermination(2, TimeUnit.SECONDS));
		} finally {
			// Restores the participants endpoint for the other tests on the shared server.
			server.on("singleGuessing/getUserSingleGuessings", participants);
		}
	}

	@Test
	public void scoreGuessShowsItsResultOnceTheMatchIsOver() {
		TUser me = user();
		// The copy of find 4 ended an hour ago.
		TFind find = ownFind("4", -2 * HOUR, -HOUR);
		// The finished match's score is the one the user's answer names, so the guess is correct.
		db().insert("singleGuessing", row("singleGuessingId", find.getFindId(), "findId", find.getFindId(), "matchId", "M1001", // 北京国安 2:1 上海申花
				"title", "赛后", "summary", ""));
		db().insert("userSingleGuessing", row("singleGuessingId", find.getFindId(), "userId", me.getUserId(), "appName", me.getName(),
				"answer", "北京国安2:1上海申花", "state", 0, "registerDate", System.currentTimeMillis() - 2 * HOUR));
		final GuessScoreActivity score = launch(GuessScoreActivity.class, new Intent().putExtra("find", find)
				.putExtra("nowTime", System.currentTimeMillis()));
		// The button shows the result once the guessing and the user's guess have loaded.
		waitFor("the result", () -> text(score, R.id.guessScore_commit_btn).equals("预测结果正确"));
		score.findViewById(R.id.guessScore_commit_btn).performClick();
		// Tapping the button after the end only gives the ended toast.
		assertEquals("活动已结束", ShadowToast.getTextOfLatestToast());
	}

	/** Mend: the page's reload and its share-reward call (H5Turn) reach the WebView on the main thread only. */
	@Test
	public void gamePageCallsIntoTheAppAndTheShareIsRewarded() throws Exception {
		TUser me = user();
		GuessGameActivity game = launch(GuessGameActivity.class, new Intent().putExtra("findId", "5"));
		WebView wv = (WebView) game.findViewById(R.id.guessGame_wv);
		// The game page is loaded with the find's id and the user's id as query parameters.
		final String url = ApiUrls.buildUrl("game_game") + "?FINDID=5&USERID=" + me.getUserId();
		assertEquals(url, shadowOf(wv).getLastLoadedUrl());
		// Reads the share object that the page's script declares, so shareReward gets the same
		// text the page would pass.
		Matcher m = Pattern.compile("var share = (\\{.*?\\});").matcher(page(url));
		assertTrue(m.find());
		final String share = m.group(1);
		// The bridge object registered on the WebView under the name JSInterface.
		final GuessGameActivity.JavaScriptInterface page = (GuessGameActivity.JavaScriptInterface) shadowOf(wv).getJavascriptInterface("JSInterface");

		assertEquals(View.VISIBLE, game.cover_rl.getVisibility());
		// pageLoadOver hides the loading cover.
		bridge(() -> page.pageLoadOver());
		assertEquals(View.GONE, game.cover_rl.getVisibility());
		bridge(() -> page.shareReward(share));
		// shareReward shows the mask and opens the share popup.
		assertEquals(View.VISIBLE, game.mask.getVisibility());
		String invite = share(game.popupWindow, R.id.sharePopup_qq_ll);
		assertEquals(server.base + "/SKZQ/download/share/guess_manlian.png", game.imgAddress);
		assertTrue(invite, invite.contains(me.getName() + " 邀你来挑战") && invite.contains("个人总分 0"));

		final JSONObject record = db().find("userGame", "userId", me.getUserId());
		// The user's game record starts with three remaining turns.
		assertEquals(3, record.getIntValue("residueDegree"));
		bridge(() -> page.H5Turn());
		// H5Turn tells the page to run toAward.
		assertEquals("javascript:toAward()", shadowOf(wv).getLastLoadedUrl());
		// The share reward raises the remaining turns from three to four on the server.
		waitFor("the share rewarded", () -> record.getIntValue("residueDegree") == 4);

		Thread t = new Thread(() -> page.reload());
		t.start();
		t.join();
		// A reload called off the main thread has not yet reached the WebView: the last URL is
		// still the one toAward loaded.
		assertEquals("javascript:toAward()", shadowOf(wv).getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idle();
		// Once the main looper runs, the cover is shown again and the game URL is loaded again.
		assertEquals(View.VISIBLE, game.cover_rl.getVisibility());
		assertEquals(url, shadowOf(wv).getLastLoadedUrl());
	}

	@Test
	public void sharedLinksOpenTheGuessingAndItsResultPages() throws Exception {
		// activityState 2 opens find 6 as ended.
		GuessDetailsActivity details = details(find("6"), 2);
		details.findViewById(R.id.commonTitle_share_iv).performClick();
		String page = share(details.popupWindow, R.id.sharePopup_weixin_ll);
		// The quiz page shows the published answer for the question.
		assertTrue(page, page.contains("猜中全部题目瓜分500元<br>答案已公布") && page.contains("哪些球员会进球?: 鲁尼 / 马塔 / 阿圭罗"));

		WelcomeActivity.USER = JSON.parseObject(db().find("user", "userId", "1").toJSONString(), TUser.class); // a winner of guessing G6
		details = details(find("6"), 2);
		details.findViewById(R.id.guessDetails_startGuess_btn).performClick();
		GuessResultActivity result = follow(details, GuessResultActivity.class);
		result.findViewById(R.id.guessResult_share_btn).performClick();
		page = share(result.popupWindow, R.id.sharePopup_qq_ll);
		// A pool of 500 split between two winners gives 250.00 each.
		assertTrue(page, page.contains("哪些球员会进球?: 鲁尼 / 马塔") && page.contains("2 人猜中, 每人 250.00 元"));
		result.findViewById(R.id.guessResult_share_btn).performClick();
		// The Weibo share carries its link inside the text, and that link opens the same page.
		assertEquals(page, share(result.popupWindow, R.id.sharePopup_weibo_ll));
	}

	// ---- helpers ----

	static JSONObject row(Object... kv) {
		// true keeps the keys in insertion order.
		JSONObject o = new JSONObject(true);
		// The arguments are read as key/value pairs; an odd count fails on the last key with an
		// index error.
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	/** A new user, logged in. */
	static TUser user() {
		// nextId gives a user id not yet in the table, which also makes the name unique.
		String id = db().nextId("user");
		db().insert("user", row("userId", id, "name", "球迷" + id, "integral", 0, "tel", "", "imgAddress", "user/" + id + ".jpg"));
		// The row is turned into a TUser through its JSON text and set as the logged-in user the
		// screens read.
		WelcomeActivity.USER = JSON.parseObject(db().find("user", "userId", id).toJSONString(), TUser.class);
		return WelcomeActivity.USER;
	}

	static TFind find(String findId) {
		// Parses the seeded row's JSON text into a TFind, so the screen gets its own object.
		return JSON.parseObject(db().find("find", "findId", findId).toJSONString(), TFind.class);
	}

	/** A copy of the find under a new id, open from now+from to now+to. */
	static TFind ownFind(String findId, long from, long to) {
		// The copy is made through the row's JSON text, so the seeded find stays unchanged.
		JSONObject f = JSONObject.parseObject(db().find("find", "findId", findId).toJSONString());
		// The new id is prefixed with "t", so it never matches a seeded find id.
		f.put("findId", "t" + db().nextId("find"));
		f.put("startDate", System.currentTimeMillis() + from);
		f.put("endDate", System.currentTimeMillis() + to);
		// Recorded so the @After hook removes this row again.
		OWN_FINDS.add(db().insert("find", f));
		return JSON.parseObject(f.toJSONString(), TFind.class);
	}

	/** A copy of quiz guessing G1 (with the answers others gave) under a find of its own; its id is the find's. */
	static TFind ownGuessing(long from, long to) {
		TFind find = ownFind("1", from, to);
		// The guessing row takes the find's id as its own id, as the quiz screens look it up by
		// that id.
		JSONObject g = JSONObject.parseObject(db().find("guessing", "guessingId", "G1").toJSONString());
		g.put("guessingId", find.getFindId());
		g.put("findId", find.getFindId());
		db().insert("guessing", g);
		for (JSONObject u : db().where("userGuessing", "guessingId", "G1")) {
			JSONObject copy = JSONObject.parseObject(u.toJSONString());
			copy.put("guessingId", find.getFindId());
			// Each copied answer gets a fresh userGuessingId, so the copies do not share ids with
			// G1's rows.
			copy.put("userGuessingId", db().nextId("userGuessing"));
			db().insert("userGuessing", copy);
		}
		return find;
	}

	/** The quiz's details as the found tab opens them, loaded. */
	static GuessDetailsActivity details(TFind find, int activityState) {
		final GuessDetailsActivity d = launch(GuessDetailsActivity.class, new Intent().putExtra("find", find)
				.putExtra("activityState", activityState));
		// Waits until the screen has loaded its guessing from the server.
		waitFor("the guessing", () -> d.guess != null);
		return d;
	}

	/** Taps an option of a question. */
	static void pick(GuessStartActivity start, int question, int option) {
		ListView list = (ListView) start.findViewById(R.id.guessMatch_nsList);
		// Builds the question's row through the list adapter and takes its options grid from it.
		AdapterView<?> options = (AdapterView<?>) list.getAdapter().getView(question, null, list).findViewById(R.id.itemGuessMatchQuestion_nsGrid);
		// The option index is given as both the position and the id of the click.
		options.performItemClick(null, option, option);
	}

	static void participants(final GuessNoResultActivity pending, int count) {
		final String shown = "已有" + count + "人参与";
		// The count text is polled until the participants have loaded.
		waitFor("the participants", () -> text(pending, R.id.guessNoResult_participation_tv).equals(shown));
		// There is one head in the grid for each participant.
		assertEquals(count, ((AdapterView<?>) pending.findViewById(R.id.guessNoResult_head_nsGrid)).getAdapter().getCount());
	}

	/** Taps a platform in the share popup; answers the page at the link handed to the sharing stand-in (in the text for Weibo). */
	static String share(PopupWindow popup, int platform) throws Exception {
		popup.getContentView().findViewById(platform).performClick();
		// the stand-in reports the content it took on the main thread: read it from that pending report
		String link = null;
		// Walks the main looper's queued messages through their mMessages and next fields.
		for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
			// Only messages whose callback class is nested under Platform carry the share report.
			if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(Platform.class.getName())) {
				// val$res is the map that the callback captured; it holds the content that was
				// shared.
				Map<String, Object> res = ReflectionHelpers.getField(m.getCallback(), "val$res");
				link = res.containsKey("url") ? (String) res.get("url") : ((String) res.get("text")).replaceFirst("^.*?(?=http)", "");
			}
		}
		// Running the queue delivers the report, which shows the share-success toast.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		return page(link);
	}

	static String page(String url) throws Exception {
		try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8")) {
			// The \A delimiter makes the whole stream a single token, so next() returns the full
			// page.
			return s.useDelimiter("\\A").next();
		}
	}

	/** Runs a call of the page on a thread of its own, as the WebView's bridge does, then lets the main thread run. */
	static void bridge(Runnable call) throws InterruptedException {
		// join waits for the call to finish before the main looper runs, so any work it posted is
		// queued by then.
		Thread t = new Thread(call);
		t.start();
		t.join();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
