/*
 * Drives the prize screens end to end against the test server. Each test seeds or edits rows
 * through db(), opens screens with launch or the PrizeJobsTest helpers, taps views, and waits with
 * waitFor for a toast or the next started activity, because server answers come back later.
 * Results are checked on both sides: integral(user) reads the points in the db, and the TUser
 * holds the count the app keeps. Setting the two apart lets a test pass the screen's own check
 * while the server refuses. The locale, the network, the swapped endpoint and the inserted postBar
 * row are restored in finally.
 */
package com.app.skzq.activity;

import static com.app.skzq.activity.PrizeJobsTest.card;
import static com.app.skzq.activity.PrizeJobsTest.integral;
import static com.app.skzq.activity.PrizeJobsTest.mall;
import static com.app.skzq.activity.PrizeJobsTest.openLuckyDraw;
import static com.app.skzq.activity.PrizeJobsTest.openSignIn;
import static com.app.skzq.activity.PrizeJobsTest.ownSign;
import static com.app.skzq.activity.PrizeJobsTest.result;
import static com.app.skzq.activity.PrizeJobsTest.row;
import static com.app.skzq.activity.PrizeJobsTest.spin;
import static com.app.skzq.activity.PrizeJobsTest.stock;
import static com.app.skzq.activity.PrizeJobsTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.skzq.R;
import com.app.skzq.ServerTestBase;
import com.app.skzq.bean.TPrizeExchange;
import com.app.skzq.bean.TUser;
import com.app.skzq.fragment.PrizeExchangeCardFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import stubserver.StubServer;

/** The rules the prize jobs rest on: sign-in streaks and topic, draw refusals, the wheel's stop, exchange checks, card paging, record pulls. */
public class PrizeRulesTest extends ServerTestBase {

	@Before
	public void zone() {
		// Runs before every test so that day boundaries, which the sign-in streak and the dates
		// built from System.currentTimeMillis depend on, fall the same on every machine.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
	}

	@Test
	public void signInPaysTheAnnouncedStreakBonusOnlyOnceADay() {
		TUser user = user(0);
		JSONObject sign = ownSign();
		// The start is five days back, so days 0 to 4 are past and today is day 5. The record
		// "0|0|0|1|1" signs only the last two past days, which gives the streak of 2 asserted
		// below.
		sign.put("startDate", System.currentTimeMillis() - 5 * 86400000L);
		db().insert("userSign", JSONObject.parseObject("{\"userId\":\"" + user.getUserId() + "\",\"signId\":\""
				+ sign.getString("signId") + "\",\"sign\":\"0|0|0|1|1\"}"));
		LuckyDrawActivity draw = openLuckyDraw(sign, 1);
		SignInActivity signIn = openSignIn(draw);
		assertEquals("已连续签到2天 今天可额外获得5积分", text(signIn, R.id.signIn_continuous_text));
		signIn.findViewById(R.id.signIn_signIn_linear).performClick();
		waitFor("the sign-in", () -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
		// The user starts at 0 points, so 15 is the daily 10 plus the announced 5. It is checked
		// in the db and in the TUser the app holds.
		assertEquals(15, integral(user));
		assertEquals(15, user.getIntegral());
		// again from a screen opened with the record from before
		openSignIn(draw).findViewById(R.id.signIn_signIn_linear).performClick();
		waitFor("the refusal", () -> "今天已签到".equals(ShadowToast.getTextOfLatestToast()));
		// The refused second sign-in leaves the points where the first one put them.
		assertEquals(15, integral(user));
	}

	@Test
	public void drawIsRefusedBeforeTheStartWithoutPrizesLeftOrPointsOnTheServer() {
		TUser user = user(100);
		// Sign "2" is a seeded sign whose activity has not started. The toast is asserted without
		// waitFor, so this refusal is made on the screen before any request.
		openLuckyDraw(db().find("sign", "signId", "2"), 0).findViewById(R.id.luckDraw_start_relative).performClick();
		assertEquals("活动未开始,请耐心等待", ShadowToast.getTextOfLatestToast());
		LuckyDrawActivity draw = openLuckyDraw(ownSign(), 1);
		draw.findViewById(R.id.luckDraw_start_relative).performClick();
		waitFor("no prize left", () -> "奖品不足".equals(ShadowToast.getTextOfLatestToast()));
		// A draw refused for lack of prizes costs nothing.
		assertEquals(100, integral(user));
		// the points were spent elsewhere meanwhile
		db().find("user", "userId", user.getUserId()).put("integral", 10);
		// The screen still counts 100 points, so only the server can find that 10 is short.
		draw.findViewById(R.id.luckDraw_start_relative).performClick();
		waitFor("points short", () -> "积分不足".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(10, integral(user));
		// Neither refusal leaves a userPrize row.
		assertTrue(db().where("userPrize", "userId", user.getUserId()).isEmpty());
	}

	@Test
	public void wheelStopsOnThePrizeDrawnAfterStoppingOnTheLastSlot() {
		user(100);
		JSONObject sign = ownSign(11);
		LuckyDrawActivity draw = openLuckyDraw(sign, 1);
		// spin returns the slot the wheel stopped on. Here it is 11, the last slot.
		assertEquals(11, spin(draw));
		stock(sign, 11, 0);
		stock(sign, 3, -1);
		// After slot 11's stock is set to 0 and slot 3's to -1, the next spin must turn on from
		// the last slot and stop on 3.
		assertEquals(3, spin(draw));
	}

	@Test
	public void exchangeConfirmsWhatItDeductsAndIsRefusedWhenShort() {
		TUser user = user(150);
		mall("3");
		PrizeDetailsActivity details = launch(PrizeDetailsActivity.class, new Intent().putExtra("exchangePrize", exchange("3")));
		// The first pass succeeds and the second is refused by the server. Both passes end with 50
		// points and a single userCard row.
		for (int i = 0; i < 2; i++) {
			details.findViewById(R.id.prizeDetail_integralExchange_iv).performClick();
			DialogActivity confirm = follow(details, DialogActivity.class);
			assertEquals("将扣除 100 积分,是否兑换?", text(confirm, R.id.dialogActivity_msg_text));
			confirm.findViewById(R.id.dialogActivity_ok_btn).performClick();
			// Hands the confirm dialog's answer back to the details screen, which then sends the
			// exchange.
			result(details, confirm);
			final String answer = i == 0 ? "兑换成功,返回卡牌库查看" : "兑换失败，请重试";
			waitFor(answer, () -> answer.equals(ShadowToast.getTextOfLatestToast()));
			// 150 minus the 100 announced in the dialog is 50.
			assertEquals(50, integral(user));
			assertEquals(1, db().where("userCard", "userId", user.getUserId()).size());
			if (i == 0) {
				assertEquals(50, user.getIntegral());
				details.findViewById(R.id.prizeDetail_integralExchange_iv).performClick();
				// With 50 of the 100 needed, the tap is refused at once, without a dialog or a
				// request.
				assertEquals("您的积分不足,签到抽奖可获得更多积分", ShadowToast.getTextOfLatestToast());
				// the points counted on the screen before they were spent elsewhere: the server refuses
				user.setIntegral(150);
			}
		}
		// Empties the static card counts, so the card exchange of prize 7 is refused on the
		// screen.
		PrizeExchangeActivity.cardMap = new HashMap<String, Integer>();
		launch(PrizeDetailsActivity.class, new Intent().putExtra("exchangePrize", exchange("7")))
				.findViewById(R.id.prizeDetail_cardExchange_iv).performClick();
		assertEquals("卡片还未集齐", ShadowToast.getTextOfLatestToast());
	}

	/** Mend: a virtual prize for cards takes one of each of its cards. */
	@Test
	public void virtualCardPrizeTakesOneOfEachCard() {
		TUser user = user(0);
		mall("3");
		// Gives the user three cards: c4 twice and c5 once.
		for (String c : new String[] { "c4", "c4", "c5" }) {
			PrizeJobsTest.card(user, c, 1);
		}
		final PrizeExchangeActivity shop = launch(PrizeExchangeActivity.class, new Intent());
		// Waiting until the shop shows the 3 cards makes sure PrizeExchangeActivity.cardMap is
		// filled before the details screen uses it.
		waitFor("the user's cards", () -> text(shop, R.id.prizeExchange_integral_text).contains("卡牌:3张"));
		PrizeDetailsActivity details = launch(PrizeDetailsActivity.class, new Intent().putExtra("exchangePrize", exchange("7")));
		details.findViewById(R.id.prizeDetail_cardExchange_iv).performClick();
		final AddInfoActivity info = follow(details, AddInfoActivity.class);
		((TextView) info.findViewById(R.id.addInfo_virtualNmae_edit)).setText("李四");
		((TextView) info.findViewById(R.id.addInfo_virtualNum_edit)).setText("13900002222");
		info.findViewById(R.id.addInfo_submit_btn).performClick();
		DialogActivity confirm = follow(info, DialogActivity.class);
		confirm.findViewById(R.id.dialogActivity_ok_btn).performClick();
		result(info, confirm);
		waitFor("the order", () -> shadowOf(info).peekNextStartedActivity() != null);
		follow(info, OrderVirtualDetailsActivity.class);
		// One of each card is taken: c4 goes from 2 to 1 and c5 from 1 to 0.
		assertEquals(1, (int) PrizeExchangeActivity.cardMap.get("c4"));
		assertEquals(0, (int) PrizeExchangeActivity.cardMap.get("c5"));
	}

	/** Mend: a card of the prize past the end of its image list opens its (empty) detail. */
	@Test
	public void cardWithoutAnImageOpensItsDetail() {
		TPrizeExchange prize = exchange("6");
		prize.setCardImgAddress("card/1.png");
		PrizeDetailsActivity details = launch(PrizeDetailsActivity.class, new Intent().putExtra("exchangePrize", prize));
		AdapterView<?> cards = (AdapterView<?>) details.findViewById(R.id.prizeddetails_horizontalList);
		// The prize has one card image, so position 2 lies past the end of the image list.
		cards.performItemClick(null, 2, 0);
		assertEquals("", follow(details, DialogCardDetailActivity.class).getIntent().getStringExtra("image"));
	}

	/** Mend: the exchange record's pull-down ends when no one is logged in, and when its load fails. */
	@Test
	public void exchangeRecordPullEndsLoggedOutAndOffline() {
		mall("3");
		RecordExchangeActivity record = launch(RecordExchangeActivity.class, new Intent());
		View refresh = record.findViewById(R.id.recordExchange_refreshView);
		pullDown(refresh);
		// Nobody is logged in, so the pull must end at once and leave the view at rest.
		assertEquals(0, refresh.getScrollY());

		user(0);
		record = launch(RecordExchangeActivity.class, new Intent());
		refresh = record.findViewById(R.id.recordExchange_refreshView);
		// Waiting for the empty-record toast lets the first load finish before the pull.
		waitFor("no exchanges", () -> "您还没有兑换记录".equals(ShadowToast.getTextOfLatestToast()));
		// network(null) takes the device offline and returns the previous network, which finally
		// puts back for the tests that follow.
		NetworkInfo online = network(null);
		try {
			pullDown(refresh);
			assertEquals(0, refresh.getScrollY());
		} finally {
			network(online);
		}
	}

	/** Mend: after the sign-in's topic lookup failed with the follow lookup answering last, a later tap opens the topic. */
	@Test
	public void topicOpensAfterAFailedLookup() throws Exception {
		user(0);
		JSONObject sign = ownSign();
		// A fresh id whose postBar row does not exist yet, so the first lookup fails.
		sign.put("postBarId", "t" + db().nextId("postBar"));
		SignInActivity signIn = openSignIn(openLuckyDraw(sign, 1));
		final StubServer.Endpoint[] check = new StubServer.Endpoint[1];
		// server.on gives back the endpoint it replaces. The wrapper waits 500 ms and then calls
		// that endpoint, so the follow lookup answers after the topic lookup.
		check[0] = server.on("postBar/checkUserPostBar", r -> {
			Thread.sleep(500);
			return check[0].handle(r);
		});
		JSONObject bar = JSONObject.parseObject("{\"postBarId\":\"" + sign.getString("postBarId") + "\",\"postBarName\":\"新话题\"}");
		try {
			signIn.findViewById(R.id.signIn_circle_btn).performClick();
			waitFor("the failed lookup", () -> "获取相关话题失败".equals(ShadowToast.getTextOfLatestToast()));
			// The topic exists only from here on, so the second tap finds it.
			db().insert("postBar", bar);
			signIn.findViewById(R.id.signIn_circle_btn).performClick();
			waitFor("the topic", () -> shadowOf(signIn).peekNextStartedActivity() != null);
			assertEquals("新话题", follow(signIn, GroupListActivity.class).getIntent().getStringExtra("postbarname"));
		} finally {
			server.on("postBar/checkUserPostBar", check[0]);
			// Restores the original endpoint and removes the inserted row, so later tests see the
			// seeded server.
			db().table("postBar").remove(bar);
		}
	}

	/** Drags the pull-to-refresh view down past its header and lets go. */
	static void pullDown(View v) {
		long t = SystemClock.uptimeMillis();
		// The down event is at y 100. Eight moves of 60 px each reach 580, so the finger ends 480
		// px below where it started, enough to pass the refresh threshold.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
		for (int i = 1; i <= 8; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 100 + i * 60, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 580, 0));
	}

	@Test
	public void cardTabLoadsTheNextPageAfterAFullFirstPageWithABigPrize() {
		String find = "t" + db().nextId("find");
		for (int i = 0; i < 11; i++) {
			// The JSON round trip copies the seeded row, so editing e leaves prize 6 as it was.
			JSONObject e = JSONObject.parseObject(db().find("prizeExchange", "prizeExchangeId", "6").toJSONString());
			e.put("prizeExchangeId", find + "-" + i);
			e.put("findId", find);
			e.put("prizeName", "奖品" + i);
			// Only the third copy, 奖品2, is a big prize.
			e.put("isBigPrize", i == 2 ? 1 : 0);
			db().insert("prizeExchange", e);
		}
		mall(find);
		PrizeExchangeActivity shop = launch(PrizeExchangeActivity.class, new Intent());
		final AdapterView<?> grid = (AdapterView<?>) shop.findViewById(R.id.prizeExchangeCard_prize_nsGrid);
		// The first page fills the grid with 9 rows.
		waitFor("the first page", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 9);
		// Calls the footer refresh directly, as a scroll to the grid's end would.
		PrizeExchangeCardFragment.instance.onFooterRefresh(null);
		waitFor("the second page", () -> grid.getAdapter().getCount() == 10);
		// After the next page the grid holds 10 rows, and the last of them is 奖品10.
		assertTrue(row(grid, 9).contains("奖品10"));
	}

	@Test
	public void cardTabShowsWhatIsCollectedUnderACommaLocale() {
		Locale locale = Locale.getDefault();
		// Under the German locale, decimals are written with a comma.
		Locale.setDefault(Locale.GERMANY);
		try {
			card(user(0), "c1", 1);
			mall("3");
			final PrizeExchangeActivity shop = launch(PrizeExchangeActivity.class, new Intent());
			waitFor("the user's cards", () -> text(shop, R.id.prizeExchange_integral_text).contains("卡牌:1张"));
			shop.findViewById(R.id.prizeExchange_card_btn).performClick();
			final AdapterView<?> grid = (AdapterView<?>) shop.findViewById(R.id.prizeExchangeCard_prize_nsGrid);
			waitFor("the card prizes", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
			// The one collected card must still read as 33% under the comma locale.
			assertTrue(row(grid, 0).contains("德国队签名球衣") && row(grid, 0).contains("已收集33%"));
		} finally {
			Locale.setDefault(locale);
		}
	}

	static TPrizeExchange exchange(String id) {
		// Reads the seeded row and parses it into a new bean, so a test can change the bean
		// without touching the db.
		return JSON.parseObject(db().find("prizeExchange", "prizeExchangeId", id).toJSONString(), TPrizeExchange.class);
	}
}
