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

import android.content.Intent;
import android.widget.AdapterView;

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

/** The rules the prize jobs rest on: sign-in streaks, draw refusals, the wheel's stop, exchange checks, card paging. */
public class PrizeRulesTest extends ServerTestBase {

	@Before
	public void zone() {
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
	}

	@Test
	public void signInPaysTheAnnouncedStreakBonusOnlyOnceADay() {
		TUser user = user(0);
		JSONObject sign = ownSign();
		sign.put("startDate", System.currentTimeMillis() - 5 * 86400000L);
		db().insert("userSign", JSONObject.parseObject("{\"userId\":\"" + user.getUserId() + "\",\"signId\":\""
				+ sign.getString("signId") + "\",\"sign\":\"0|0|0|1|1\"}"));
		LuckyDrawActivity draw = openLuckyDraw(sign, 1);
		SignInActivity signIn = openSignIn(draw);
		assertEquals("已连续签到2天 今天可额外获得5积分", text(signIn, R.id.signIn_continuous_text));
		signIn.findViewById(R.id.signIn_signIn_linear).performClick();
		waitFor("the sign-in", () -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(15, integral(user));
		assertEquals(15, user.getIntegral());
		// again from a screen opened with the record from before
		openSignIn(draw).findViewById(R.id.signIn_signIn_linear).performClick();
		waitFor("the refusal", () -> "今天已签到".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(15, integral(user));
	}

	@Test
	public void drawIsRefusedBeforeTheStartWithoutPrizesLeftOrPointsOnTheServer() {
		TUser user = user(100);
		openLuckyDraw(db().find("sign", "signId", "2"), 0).findViewById(R.id.luckDraw_start_relative).performClick();
		assertEquals("活动未开始,请耐心等待", ShadowToast.getTextOfLatestToast());
		LuckyDrawActivity draw = openLuckyDraw(ownSign(), 1);
		draw.findViewById(R.id.luckDraw_start_relative).performClick();
		waitFor("no prize left", () -> "奖品不足".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(100, integral(user));
		// the points were spent elsewhere meanwhile
		db().find("user", "userId", user.getUserId()).put("integral", 10);
		draw.findViewById(R.id.luckDraw_start_relative).performClick();
		waitFor("points short", () -> "积分不足".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(10, integral(user));
		assertTrue(db().where("userPrize", "userId", user.getUserId()).isEmpty());
	}

	@Test
	public void wheelStopsOnThePrizeDrawnAfterStoppingOnTheLastSlot() {
		user(100);
		JSONObject sign = ownSign(11);
		LuckyDrawActivity draw = openLuckyDraw(sign, 1);
		assertEquals(11, spin(draw));
		stock(sign, 11, 0);
		stock(sign, 3, -1);
		assertEquals(3, spin(draw));
	}

	@Test
	public void exchangeConfirmsWhatItDeductsAndIsRefusedWhenShort() {
		TUser user = user(150);
		mall("3");
		PrizeDetailsActivity details = launch(PrizeDetailsActivity.class, new Intent().putExtra("exchangePrize", exchange("3")));
		for (int i = 0; i < 2; i++) {
			details.findViewById(R.id.prizeDetail_integralExchange_iv).performClick();
			DialogActivity confirm = follow(details, DialogActivity.class);
			assertEquals("将扣除 100 积分,是否兑换?", text(confirm, R.id.dialogActivity_msg_text));
			confirm.findViewById(R.id.dialogActivity_ok_btn).performClick();
			result(details, confirm);
			final String answer = i == 0 ? "兑换成功,返回卡牌库查看" : "兑换失败，请重试";
			waitFor(answer, () -> answer.equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(50, integral(user));
			assertEquals(1, db().where("userCard", "userId", user.getUserId()).size());
			if (i == 0) {
				assertEquals(50, user.getIntegral());
				details.findViewById(R.id.prizeDetail_integralExchange_iv).performClick();
				assertEquals("您的积分不足,签到抽奖可获得更多积分", ShadowToast.getTextOfLatestToast());
				// the points counted on the screen before they were spent elsewhere: the server refuses
				user.setIntegral(150);
			}
		}
		PrizeExchangeActivity.cardMap = new HashMap<String, Integer>();
		launch(PrizeDetailsActivity.class, new Intent().putExtra("exchangePrize", exchange("7")))
				.findViewById(R.id.prizeDetail_cardExchange_iv).performClick();
		assertEquals("卡片还未集齐", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cardTabLoadsTheNextPageAfterAFullFirstPageWithABigPrize() {
		String find = "t" + db().nextId("find");
		for (int i = 0; i < 11; i++) {
			JSONObject e = JSONObject.parseObject(db().find("prizeExchange", "prizeExchangeId", "6").toJSONString());
			e.put("prizeExchangeId", find + "-" + i);
			e.put("findId", find);
			e.put("prizeName", "奖品" + i);
			e.put("isBigPrize", i == 2 ? 1 : 0);
			db().insert("prizeExchange", e);
		}
		mall(find);
		PrizeExchangeActivity shop = launch(PrizeExchangeActivity.class, new Intent());
		final AdapterView<?> grid = (AdapterView<?>) shop.findViewById(R.id.prizeExchangeCard_prize_nsGrid);
		waitFor("the first page", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 9);
		PrizeExchangeCardFragment.Pecf.onFooterRefresh(null);
		waitFor("the second page", () -> grid.getAdapter().getCount() == 10);
		assertTrue(row(grid, 9).contains("奖品10"));
	}

	@Test
	public void cardTabShowsWhatIsCollectedUnderACommaLocale() {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			card(user(0), "c1", 1);
			mall("3");
			final PrizeExchangeActivity shop = launch(PrizeExchangeActivity.class, new Intent());
			waitFor("the user's cards", () -> text(shop, R.id.prizeExchange_integral_text).contains("卡牌:1张"));
			shop.findViewById(R.id.prizeExchange_card_btn).performClick();
			final AdapterView<?> grid = (AdapterView<?>) shop.findViewById(R.id.prizeExchangeCard_prize_nsGrid);
			waitFor("the card prizes", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
			assertTrue(row(grid, 0).contains("德国队签名球衣") && row(grid, 0).contains("已收集33%"));
		} finally {
			Locale.setDefault(locale);
		}
	}

	static TPrizeExchange exchange(String id) {
		return JSON.parseObject(db().find("prizeExchange", "prizeExchangeId", id).toJSONString(), TPrizeExchange.class);
	}
}
