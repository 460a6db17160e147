/*
 * Robolectric tests that walk the prize features, from sign-in and lucky draw through star cards
 * to the prize shop, against the test server that ServerTestBase provides. Each test seeds
 * server.db, sets the static fields that the screens read (WelcomeActivity.USER,
 * LuckyDrawActivity.POOL, MainFoundActivity.mall), and launches the first screen. It then clicks
 * through the activities it follows, waits on asynchronous loads with waitFor, and checks both the
 * views and the server rows. user() must run before any screen opens, and mall() before a
 * prize-shop screen.
 */
package com.app.skzq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.skzq.R;
import com.app.skzq.ServerTestBase;
import com.app.skzq.bean.TEasyMatch;
import com.app.skzq.bean.TFind;
import com.app.skzq.bean.TUser;
import com.app.skzq.bean.TUserCard;
import com.app.skzq.util.ApiUrls;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.TimeUnit;

/** Sign-in, lucky draw, draw record, star cards, prize shop and exchange record, each from its first screen. */
public class PrizeJobsTest extends ServerTestBase {

	/**
	 * Runs before every test; day() converts through ZoneId.systemDefault(), so the calendar
	 * positions and sign-string indexes below depend on this zone.
	 */
	@Before
	public void zone() {
		// The app sets GMT+8 on its first network time; set it up front so that days count alike throughout.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
	}

	@Test
	public void signInForPointsAndSeeTheDaysMatches() throws Exception {
		// Starting from zero points makes the later balance of 10 exactly the sign-in reward.
		TUser user = user(0);
		JSONObject sign = server.db.find("sign", "signId", "1");
		// The sign-in screen is reached only through the lucky draw's button, as in the app;
		// activityState 1 is what openLuckyDraw passes on.
		SignInActivity signIn = openSignIn(openLuckyDraw(sign, 1));
		// the day of the league's first match in the window, from the calendar
		JSONObject match = null;
		// Keeps the earliest match of the sign's league inside the window; the lower bound is the
		// start of the start day, so a 10:00 match on a start date stamped 15:00 still counts. The
		// seeded data must hold at least one such match, or match stays null.
		for (JSONObject m : server.db.snapshot("match")) {
			long t = m.getLongValue("matchDate");
			if (m.getString("leagueName").equals(sign.getString("leagueId")) && t >= day(sign.getLongValue("startDate")).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
					&& t <= sign.getLongValue("endDate") && (match == null || t < match.getLongValue("matchDate"))) {
				match = m;
			}
		}
		GridView calendar = (GridView) signIn.findViewById(R.id.signIn_calendar_nsGrid);
		// Grid positions count days from the start day, so a start on day 1 and a match on day 4
		// give position 3.
		calendar.performItemClick(null, (int) ChronoUnit.DAYS.between(day(sign.getLongValue("startDate")), day(match.getLongValue("matchDate"))), 0);
		final AdapterView<?> matches = (AdapterView<?>) signIn.findViewById(R.id.signIn_match_nsList);
		final String team = match.getString("teamName");
		// The list loads asynchronously; the first row must name the chosen match's team before it
		// is clicked.
		waitFor("the day's matches", () -> matches.getAdapter() != null && matches.getAdapter().getCount() > 0 && row(matches, 0).contains(team));
		matches.performItemClick(null, 0, 0);
		final MatchDetailActivity detail = follow(signIn, MatchDetailActivity.class);
		// The detail screen receives the clicked match as the serializable extra "match".
		assertEquals(match.getString("matchId"), ((TEasyMatch) detail.getIntent().getSerializableExtra("match")).getMatchId());
		waitFor("the match", () -> texts(detail.getWindow().getDecorView()).contains(team));

		signIn.findViewById(R.id.signIn_signIn_linear).performClick();
		waitFor("the sign-in", () -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
		// Checks the in-memory user and the server row separately, since USER is a parsed copy and
		// not the stored row.
		assertEquals(10, user.getIntegral());
		assertEquals(10, integral(user));
		// today's day in the calendar, and on the server, is signed
		int today = (int) ChronoUnit.DAYS.between(day(sign.getLongValue("startDate")), day(System.currentTimeMillis()));
		View cell = calendar.getAdapter().getView(today, null, calendar).findViewById(R.id.itemSigninCalendar_bg_relative);
		// getCreatedFromResId tells which drawable resource the cell's background was built from.
		assertEquals(R.drawable.bg_signin_calendar_yet, shadowOf(cell.getBackground()).getCreatedFromResId());
		assertEquals("1", server.db.find("userSign", "userId", user.getUserId()).getString("sign").split("\\|")[today]);
		// the rules page that the sign-in shares
		InputStream in = new URL(ApiUrls.buildUrl("sign_getSignWithHtml") + "?SIGNID=1").openStream();
		assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains(sign.getString("summary")));
	}

	@Test
	public void luckyDrawDeductsPointsStopsOnThePrizeAndLeadsToTheRecord() {
		// 100 points at the start, which the screen must show as "我的积分: 100".
		TUser user = user(100);
		// Only slot 1 has stock in the private copy, so the first spin must stop on slot 1.
		JSONObject sign = ownSign(1);
		LuckyDrawActivity draw = openLuckyDraw(sign, 1);
		assertEquals("我的积分: 100", text(draw, R.id.luckDraw_integral_text));
		assertTrue(texts(draw.getWindow().getDecorView()).contains("积分x100"));
		assertEquals(1, spin(draw));
		// a card: shown by the card dialog, kept unturned in the user's cards
		DialogLuckDrawCardActivity cards = follow(draw, DialogLuckDrawCardActivity.class);
		JSONObject card = server.db.find("userCard", "userId", user.getUserId());
		assertEquals(card.getString("userCardId"), ((TUserCard) cards.getIntent().getSerializableExtra("card0")).getUserCardId());
		assertEquals("恭喜您获得 1 张球星卡!", text(cards, R.id.dialogLuckDrawCard_msg_text));
		// Slot 1 is emptied and slot 2 given the same -1 stock that ownSign gives in-stock slots,
		// which forces the second result.
		stock(sign, 1, 0);
		stock(sign, 2, -1);
		assertEquals(2, spin(draw));
		// Two draws take the balance from 100 to 60.
		assertEquals(60, user.getIntegral());
		assertEquals(60, integral(user));
		DialogActivity dialog = follow(draw, DialogActivity.class);
		assertEquals("恭喜您抽到了 签名足球!", text(dialog, R.id.dialogActivity_msg_text));
		dialog.findViewById(R.id.dialogActivity_ok_btn).performClick();
		// 查看奖品 lists the user's prizes of this activity
		final RecordDrawActivity record = follow(dialog, RecordDrawActivity.class);
		final AdapterView<?> list = (AdapterView<?>) record.findViewById(R.id.drawRecord_lv);
		// Exactly two prizes have been won by now: the card from the first spin and the football
		// from the second.
		waitFor("the prizes won", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Row order is not fixed, so both rows are joined before searching.
		String rows = row(list, 0) + row(list, 1);
		assertTrue(rows, rows.contains("签名足球") && rows.contains("球星卡"));
		// points: added to the user and to what the screen shows
		stock(sign, 2, 0);
		stock(sign, 0, -1);
		assertEquals(0, spin(draw));
		assertEquals(50, integral(user));
		assertEquals(50, user.getIntegral());
		assertEquals("我的积分: 50", text(draw, R.id.luckDraw_integral_text));
	}

	@Test
	public void drawRecordTakesDeliveryDetailsAndShowsTheOrder() {
		TUser user = user(0);
		// A won physical prize (type 0) with an empty phone, for which the row must show the
		// button that opens the delivery form.
		JSONObject won = server.db.insert("userPrize", JSONObject.parseObject("{\"userPrizeId\":\"" + server.db.nextId("userPrize")
				+ "\",\"userId\":\"" + user.getUserId() + "\",\"signId\":\"1\",\"prizeName\":\"签名足球\",\"type\":0,\"tel\":\"\",\"registerDate\":1}"));
		RecordDrawActivity record = launch(RecordDrawActivity.class, new Intent().putExtra("userid", user.getUserId()).putExtra("signid", "1"));
		final AdapterView<?> list = (AdapterView<?>) record.findViewById(R.id.drawRecord_lv);
		waitFor("the prizes won", () -> list.getAdapter() != null);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.itemWinningRecord_btn_image).getVisibility());
		row.findViewById(R.id.itemWinningRecord_btn_image).performClick();
		AddInfoActivity info = follow(record, AddInfoActivity.class);
		deliver(info, "张三", "13900001111");
		info.findViewById(R.id.addInfo_submit_btn).performClick();
		// Submitting is asynchronous, so the test waits until the form has started its next
		// activity.
		waitFor("the order", () -> shadowOf(info).peekNextStartedActivity() != null);
		OrderRealityDetailsActivity order = follow(info, OrderRealityDetailsActivity.class);
		assertTrue(text(order, R.id.orderReality_info_tv).contains("联系人:张三"));
		// Reads the inserted object itself, relying on the server updating that row in place;
		// "北京市" is the region dialog's default first region chosen in deliver.
		assertEquals("13900001111", won.getString("tel"));
		assertEquals("北京市", won.getString("province"));
	}

	@Test
	public void starCardsTurnOverAndExchangeForPoints() {
		TUser user = user(0);
		// The card screens take their find from MainFoundActivity.mall.
		mall("3");
		// Five turned copies of c1 and one unturned c4; state 0 marks an unturned card.
		for (int i = 0; i < 5; i++) {
			card(user, "c1", 1);
		}
		final JSONObject fresh = card(user, "c4", 0);
		final CardLibraryActivity library = launch(CardLibraryActivity.class, new Intent());
		final ExpandableListView groups = (ExpandableListView) library.findViewById(R.id.cardLibrary_expandable);
		waitFor("the cards", () -> groups.getExpandableListAdapter() != null);
		ExpandableListAdapter adapter = groups.getExpandableListAdapter();
		// Group 0 holds the unturned cards and group 1 the team's turned ones.
		assertEquals("我要翻牌", texts(adapter.getGroupView(0, true, null, groups)).trim());
		assertEquals("德国队", texts(adapter.getGroupView(1, true, null, groups)).trim());
		// a new card turned over
		card(adapter, groups, 0, 0).findViewById(R.id.itemCardlibraryChildItem_card_image).performClick();
		// The unturned card's row is changed on the server in place, so the held object shows the
		// new state.
		waitFor("the card turned", () -> fresh.getIntValue("state") == 1);
		// cardMap is static on the activity and counts the user's cards by cardId.
		assertEquals(1, (int) CardLibraryActivity.cardMap.get("c4"));
		// five of a card for three points
		View muller = card(adapter, groups, 1, 0);
		assertEquals("5", text(muller, R.id.itemCardlibraryChildItem_cardNum_text));
		muller.findViewById(R.id.itemCardlibraryChildItem_card_image).performClick();
		DialogCardDetailActivity detail = follow(library, DialogCardDetailActivity.class);
		assertTrue(texts(detail.getWindow().getDecorView()).contains("共5张"));
		detail.findViewById(R.id.cardDetail_exchange_btn).performClick();
		waitFor("the exchange", () -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
		// All five c1 copies go for three points, from a balance of 0.
		assertEquals(3, integral(user));
		assertEquals(0, (int) CardLibraryActivity.cardMap.get("c1"));
		// Only the c4 row is left once the five c1 rows are spent.
		assertEquals(1, server.db.where("userCard", "userId", user.getUserId()).size());
	}

	@Test
	public void prizeShopExchangesCardsForAPrizeDeliveredToAnAddress() {
		TUser user = user(0);
		mall("3");
		// Four turned cards, one of each of c1, c2 and c3 plus a second c1, which the header shows
		// as "卡牌:4张".
		for (String c : new String[] { "c1", "c1", "c2", "c3" }) {
			card(user, c, 1);
		}
		JSONObject prize = server.db.find("prizeExchange", "prizeExchangeId", "6");
		// The stock is read before the exchange, so the decrement can be checked afterwards.
		int stock = prize.getIntValue("num");
		final PrizeExchangeActivity shop = launch(PrizeExchangeActivity.class, new Intent());
		waitFor("the user's cards", () -> text(shop, R.id.prizeExchange_integral_text).contains("卡牌:4张"));
		shop.findViewById(R.id.prizeExchange_card_btn).performClick();
		final AdapterView<?> grid = (AdapterView<?>) shop.findViewById(R.id.prizeExchangeCard_prize_nsGrid);
		waitFor("the card prizes", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		assertTrue(row(grid, 0).contains("德国队签名球衣"));
		// The user holds every card the jersey needs, hence 100% collected.
		assertTrue(row(grid, 0).contains("已收集100%"));
		grid.performItemClick(null, 0, 0);
		PrizeDetailsActivity details = follow(shop, PrizeDetailsActivity.class);
		// The jersey needs three cards, one each of c1, c2 and c3.
		assertEquals("3张", text(details, R.id.prizeDetail_card_tv));
		details.findViewById(R.id.prizeDetail_cardExchange_iv).performClick();
		AddInfoActivity info = follow(details, AddInfoActivity.class);
		deliver(info, "李四", "13900002222");
		info.findViewById(R.id.addInfo_submit_btn).performClick();
		DialogActivity confirm = follow(info, DialogActivity.class);
		assertEquals("将扣除 3 张卡牌,是否兑换?", text(confirm, R.id.dialogActivity_msg_text));
		confirm.findViewById(R.id.dialogActivity_ok_btn).performClick();
		// Robolectric does not deliver activity results by itself, so the confirm dialog's result
		// is handed over here.
		result(info, confirm);
		waitFor("the order", () -> shadowOf(info).peekNextStartedActivity() != null);
		OrderRealityDetailsActivity order = follow(info, OrderRealityDetailsActivity.class);
		assertTrue(texts(order.getWindow().getDecorView()).contains("德国队签名球衣"));
		assertTrue(text(order, R.id.orderReality_info_tv).contains("联系人:李四"));
		// each exchanged card counts one less, here and on the server
		assertEquals(1, (int) PrizeExchangeActivity.cardMap.get("c1"));
		assertEquals(0, (int) PrizeExchangeActivity.cardMap.get("c2"));
		assertEquals(0, (int) PrizeExchangeActivity.cardMap.get("c3"));
		assertEquals(1, server.db.where("userCard", "userId", user.getUserId()).size());
		assertEquals(stock - 1, prize.getIntValue("num"));
		assertEquals("13900002222", server.db.find("userPrizeExchange", "userId", user.getUserId()).getString("tel"));
	}

	@Test
	public void exchangeRecordListsTheUsersExchangesAndOpensTheOrder() {
		TUser user = user(0);
		mall("3");
		// One stored exchange with a full Shanghai address, the only row the record must list for
		// this user.
		server.db.insert("userPrizeExchange", JSONObject.parseObject("{\"userPrizeExchangeId\":\"" + server.db.nextId("userPrizeExchange")
				+ "\",\"userId\":\"" + user.getUserId() + "\",\"findId\":\"3\",\"prizeExchangeId\":\"1\",\"prizeName\":\"签名足球\",\"type\":0,"
				+ "\"prizeType\":0,\"integral\":200,\"registerDate\":1,\"province\":\"上海\",\"city\":\"上海\",\"district\":\"徐汇区\","
				+ "\"address\":\"漕溪北路8号\",\"tel\":\"13900003333\",\"userName\":\"王五\"}"));
		PrizeExchangeActivity shop = launch(PrizeExchangeActivity.class, new Intent());
		// The title bar's right-hand text opens the exchange record.
		shop.findViewById(R.id.commonTitle_right_tv).performClick();
		RecordExchangeActivity record = follow(shop, RecordExchangeActivity.class);
		final AdapterView<?> list = (AdapterView<?>) record.findViewById(R.id.recordExchange_listView);
		waitFor("the exchanges", () -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(row(list, 0).contains("签名足球"));
		list.performItemClick(null, 0, 0);
		OrderRealityDetailsActivity order = follow(record, OrderRealityDetailsActivity.class);
		// The order shows province, city and district joined by "-", then the street address on a
		// new line.
		assertTrue(text(order, R.id.orderReality_info_tv).contains("上海-上海-徐汇区\n漕溪北路8号"));
	}

	// ---- helpers ----

	/** A new user with the given points, logged in. */
	static TUser user(int integral) {
		// The id comes from nextId, so each call makes a distinct user and name.
		String id = db().nextId("user");
		db().insert("user", JSONObject.parseObject("{\"userId\":\"" + id + "\",\"name\":\"球迷" + id + "\",\"integral\":" + integral
				+ ",\"tel\":\"\",\"imgAddress\":\"\"}"));
		// USER becomes a copy parsed from the stored row, so the app's changes to USER and to the
		// server are checked apart.
		WelcomeActivity.USER = JSON.parseObject(db().find("user", "userId", id).toJSONString(), TUser.class);
		return WelcomeActivity.USER;
	}

	/**
	 * Reads the server's balance, not the copy in USER.
	 */
	static int integral(TUser user) {
		return db().find("user", "userId", user.getUserId()).getIntValue("integral");
	}

	/** A copy of sign 1 under its own find, whose prizes are all out of stock but those of the given slots. */
	static JSONObject ownSign(int... inStock) {
		// The JSON round trip gives a separate copy, so sign 1 itself stays unchanged for other
		// tests.
		JSONObject sign = JSONObject.parseObject(db().find("sign", "signId", "1").toJSONString());
		// Both signId and findId take the new id, so openLuckyDraw's find leads to this copy and
		// its prizes.
		String id = "t" + db().nextId("sign");
		sign.put("signId", id);
		sign.put("findId", id);
		db().insert("sign", sign);
		// Copies every prize of sign 1 with num 0; prefixing prizeId with the new id keeps the ids
		// distinct from the originals.
		for (JSONObject p : db().where("prize", "signId", "1")) {
			JSONObject copy = JSONObject.parseObject(p.toJSONString());
			copy.put("signId", id);
			copy.put("prizeId", id + p.getString("prizeId"));
			copy.put("num", 0);
			db().insert("prize", copy);
		}
		for (int slot : inStock) {
			stock(sign, slot, -1);
		}
		return sign;
	}

	static void stock(JSONObject sign, int slot, int num) {
		// The slot is the index in where()'s result, so it relies on the prizes coming back in
		// insertion order, the order ownSign copies them.
		db().where("prize", "signId", sign.getString("signId")).get(slot).put("num", num);
	}

	/** The lucky draw as the found tab opens it, with its sign loaded. */
	static LuckyDrawActivity openLuckyDraw(JSONObject sign, int activityState) {
		// A type-2 find carrying the sign's window, built through JSON the way the found tab's
		// data arrives.
		TFind find = JSON.parseObject("{\"type\":2,\"findId\":\"" + sign.getString("findId") + "\",\"startDate\":"
				+ sign.getLongValue("startDate") + ",\"endDate\":" + sign.getLongValue("endDate") + "}", TFind.class);
		final LuckyDrawActivity draw = launch(LuckyDrawActivity.class, new Intent().putExtra("find", find)
				.putExtra("activityState", activityState).putExtra("nowTime", System.currentTimeMillis()));
		// Waits for the sign and all 12 prize slots, the count that spin scans.
		waitFor("the sign and its prizes", () -> draw.sign != null && draw.linear_list.size() == 12);
		return draw;
	}

	static SignInActivity openSignIn(LuckyDrawActivity draw) {
		draw.findViewById(R.id.luckDraw_signIn_btn).performClick();
		return follow(draw, SignInActivity.class);
	}

	/** Draws: the wheel's ticks are run here instead of on its timer thread; answers the slot it stops on. */
	static int spin(final LuckyDrawActivity draw) {
		// The replacement's execute drops every task, so the wheel's timer never runs; it must be
		// in place before the start click.
		LuckyDrawActivity.POOL = new AbstractExecutorService() {
			boolean down;

			public void execute(Runnable r) {
			}

			public void shutdown() {
				down = true;
			}

			public List<Runnable> shutdownNow() {
				down = true;
				return new ArrayList<Runnable>();
			}

			public boolean isShutdown() {
				return down;
			}

			public boolean isTerminated() {
				return down;
			}

			public boolean awaitTermination(long timeout, TimeUnit unit) {
				return true;
			}
		};
		draw.findViewById(R.id.luckDraw_start_relative).performClick();
		waitFor("the draw", () -> draw.spinning);
		// Each message with what = 1 moves the wheel one tick; the loop stops when the activity
		// clears spinning.
		while (draw.spinning) {
			draw.handler.handleMessage(draw.handler.obtainMessage(1));
		}
		// Answers the last slot whose background is the highlighted drawable, or -1 if none is
		// lit.
		int lit = -1;
		for (int i = 0; i < 12; i++) {
			if (shadowOf(draw.linear_list.get(i).getBackground()).getCreatedFromResId() == R.drawable.bg_prize_pre) {
				lit = i;
			}
		}
		return lit;
	}

	/** Points the prize shop (the found tab's first type-3 activity) at the given find. */
	static void mall(String findId) {
		// The window runs from one day (86400000 ms) before now to one day after, so the shop
		// counts as open.
		MainFoundActivity.mall = JSON.parseObject("{\"type\":3,\"findId\":\"" + findId + "\",\"startDate\":"
				+ (System.currentTimeMillis() - 86400000L) + ",\"endDate\":" + (System.currentTimeMillis() + 86400000L) + "}", TFind.class);
	}

	static JSONObject card(TUser user, String cardId, int state) {
		// Inserts one card row for the user; state 1 is turned and 0 unturned, and the image path
		// is built from the card id.
		return db().insert("userCard", JSONObject.parseObject("{\"userCardId\":\"" + db().nextId("userCard") + "\",\"userId\":\""
				+ user.getUserId() + "\",\"cardId\":\"" + cardId + "\",\"imgAddress\":\"card/" + cardId + ".png\",\"state\":" + state + "}"));
	}

	/** The view of a card in the card library's group. */
	static View card(ExpandableListAdapter adapter, ExpandableListView groups, int group, int position) {
		// Each group's single child view holds a grid of its cards; position indexes that grid.
		GridView grid = (GridView) adapter.getChildView(group, 0, true, null, groups).findViewById(R.id.itemCardLibraryChild_nsGrid);
		return grid.getAdapter().getView(position, null, grid);
	}

	/** Fills the delivery form: the region dialog's first region, address, phone and name. */
	static void deliver(AddInfoActivity info, String name, String tel) {
		// The region dialog's OK keeps its first region, and its result must be handed back before
		// the text fields are filled.
		info.findViewById(R.id.addInfoReality_region_tv).performClick();
		DialogRegionActivity region = follow(info, DialogRegionActivity.class);
		region.findViewById(R.id.dialogRegion_ok_btn).performClick();
		result(info, region);
		((TextView) info.findViewById(R.id.addInfoReality_address_et)).setText("工体北路1号");
		((TextView) info.findViewById(R.id.addInfoReality_number_et)).setText(tel);
		((TextView) info.findViewById(R.id.addInfoReality_name_et)).setText(name);
	}

	/** Hands the finished dialog's result to the activity that started it. */
	static void result(Activity to, Activity dialog) {
		// The dialog's own intent identifies the request that started it, so the result reaches
		// the activity's matching handler.
		shadowOf(to).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
	}

	static String row(AdapterView<?> list, int position) {
		// Builds the row view afresh, with no recycled view, and gathers its texts.
		return texts(list.getAdapter().getView(position, null, list));
	}

	static LocalDate day(long millis) {
		// Converts in the default zone that zone() sets, so a day here is the app's day.
		return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
	}
}
