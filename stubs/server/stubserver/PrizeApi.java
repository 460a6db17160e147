package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.row;

/**
 * The stand-in server's sign-in, lucky draw, star cards and prize shop: sign activities ("sign", each with
 * its window and the find it belongs to) and their twelve prizes ("prize", in wheel order, with stock
 * "num", -1 for unlimited, and draw weight "probability"), cards ("card"), prize exchanges
 * ("prizeExchange", stock "num"), and per user: signed days ("userSign"), prizes won ("userPrize"), cards
 * owned ("userCard", state 0 unflipped, 1 owned) and exchanges made ("userPrizeExchange"). Points are the
 * users' "integral". A sign's leagueId names its league as the matches do (leagueName). Days are counted in
 * the default time zone, as the app (in the same process) counts them.
 * Codes: 0021 points short, 0022 not started, 0023 ended, 0025 cards short, 0026 sold out,
 * 0027 no prize left, 0028 signed today.
 */
class PrizeApi {
	static final Random RANDOM = new Random();

	static void register(final StubServer s) {
		final Db db = s.db;
		s.on("user/getIntegral", r -> {
			JSONObject u = db.find("user", "userId", r.get("USERID"));
			return u == null ? fail("0002", "no such user") : ok(String.valueOf(u.getIntValue("integral")));
		});
		s.on("user/addIntegral", r -> {
			JSONObject u = db.find("user", "userId", r.get("USERID"));
			if (u == null) {
				return fail("0002", "no such user");
			}
			u.put("integral", u.getIntValue("integral") + r.getInt("INTEGRAL", 0));
			return ok(String.valueOf(u.getIntValue("integral")));
		});
		s.on("sign/getSign", r -> {
			JSONObject sign = db.find("sign", "findId", r.get("FINDID"));
			if (sign == null) {
				return fail("0002", "no sign");
			}
			JSONObject us = userSign(db, r.get("USERID"), sign.getString("signId"));
			if (us != null) {
				us.put("sign", String.join("|", days(sign, us)));
			}
			return ok(row("sign", sign, "prizes", db.where("prize", "signId", sign.getString("signId")), "userSign", us));
		});
		s.on("sign/updateUserIntegral", r -> {
			JSONObject sign = db.find("sign", "signId", r.get("SIGNID"));
			JSONObject u = db.find("user", "userId", r.get("USERID"));
			if (sign == null || u == null) {
				return fail("0002", "no such sign or user");
			}
			long now = System.currentTimeMillis();
			if (now < sign.getLongValue("startDate")) {
				return fail("0022", "");
			}
			if (now > sign.getLongValue("endDate")) {
				return fail("0023", "");
			}
			JSONObject us = userSign(db, u.getString("userId"), sign.getString("signId"));
			if (us == null) {
				us = db.insert("userSign", row("userId", u.getString("userId"), "signId", sign.getString("signId"), "sign", ""));
			}
			List<String> days = days(sign, us);
			int today = today(sign);
			if (days.get(today).equals("1")) {
				return fail("0028", "");
			}
			days.set(today, "1");
			us.put("sign", String.join("|", days));
			int streak = 0;
			for (int i = today; i >= 0 && days.get(i).equals("1"); i--) {
				streak++;
			}
			int integral = sign.getIntValue("singleIntegral");
			for (String tier : sign.getString("continuityIntegral").split("\\|")) {
				String[] t = tier.split("#");
				if (Integer.parseInt(t[0]) == streak) {
					integral += Integer.parseInt(t[1]);
				}
			}
			List<JSONObject> cards = new ArrayList<JSONObject>();
			for (String d : sign.getString("continuityCard").split("\\|")) {
				if (d.equals(String.valueOf(streak))) {
					cards.add(giveCard(db, u.getString("userId"), null));
				}
			}
			u.put("integral", u.getIntValue("integral") + integral);
			return ok(row("integral", integral, "card", cards));
		});
		s.on("sign/luckDraw", r -> {
			JSONObject sign = db.find("sign", "signId", r.get("SIGNID"));
			JSONObject u = db.find("user", "userId", r.get("USERID"));
			if (sign == null || u == null) {
				return fail("0002", "no such sign or user");
			}
			int cost = sign.getIntValue("deductIntegral");
			if (u.getIntValue("integral") < cost) {
				return fail("0021", "");
			}
			List<JSONObject> left = new ArrayList<JSONObject>();
			for (JSONObject p : db.where("prize", "signId", sign.getString("signId"))) {
				if (p.getIntValue("num") != 0) {
					left.add(p);
				}
			}
			if (left.isEmpty()) {
				return fail("0027", "");
			}
			JSONObject prize = draw(left);
			u.put("integral", u.getIntValue("integral") - cost);
			List<JSONObject> cards = new ArrayList<JSONObject>();
			if (prize.getIntValue("type") == 3) {
				u.put("integral", u.getIntValue("integral") + Integer.parseInt(prize.getString("prizeName")));
			} else if (prize.getIntValue("type") == 2) {
				cards.add(giveCard(db, u.getString("userId"), prize.getString("cardId")));
			}
			db.insert("userPrize", row("userPrizeId", db.nextId("userPrize"), "userId", u.getString("userId"), "signId",
					sign.getString("signId"), "prizeId", prize.getString("prizeId"), "prizeName", prize.getString("prizeName"),
					"type", prize.getIntValue("type"), "appName", u.getString("name"), "imgAddress", prize.getString("imgAddress"),
					"content", prize.getString("content"), "registerDate", System.currentTimeMillis(), "tel", ""));
			return ok(row("prize", prize, "userCard", cards));
		});
		s.on("sign/getUserPrizes", r -> ok(page(r, db.where("userPrize", "signId", r.get("SIGNID")))));
		s.on("sign/getUserPrizesById", r -> {
			return ok(page(r, db.where("userPrize", "signId", r.get("SIGNID"), "userId", r.get("USERID"))));
		});
		s.on("sign/updateUserPrize", r -> {
			JSONObject p = db.find("userPrize", "userPrizeId", r.get("USERPRIZEID"));
			if (p == null || r.get("TEL").isEmpty()) {
				return fail("0002", "no such prize or no tel");
			}
			contact(p, r);
			return ok("");
		});
		s.on("sign/updateUserCardState", r -> {
			JSONObject c = db.find("userCard", "userCardId", r.get("USERCARDID"));
			if (c == null) {
				return fail("0002", "no such card");
			}
			c.put("state", 1);
			return ok("");
		});
		s.on("sign/getSignWithHtml", r -> {
			JSONObject sign = db.find("sign", "signId", r.get("SIGNID"));
			return sign == null ? null : StubServer.Page.of("签到抽奖", sign.getString("summary") + "<br>每次签到+"
					+ sign.getIntValue("singleIntegral") + "积分, 每次抽奖-" + sign.getIntValue("deductIntegral") + "积分");
		});
		s.on("card/getCardWithHtml", r -> {
			JSONObject c = db.find("card", "cardId", r.get("CARDID"));
			return c == null ? null : StubServer.Page.of(c.getString("name"), c.getString("groupName")
					+ "<br><img src=\"../getImage?IMGADDRESS=" + c.getString("imgAddress") + "\">");
		});
		s.on("prizeExchange/getPrizeExchangeWithHtml", r -> {
			JSONObject e = db.find("prizeExchange", "prizeExchangeId", r.get("PRIZEEXCHANGEID"));
			return e == null ? null : StubServer.Page.of(e.getString("prizeName"), e.getString("summary"));
		});
		s.on("match/getMatchWithSign", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject m : db.snapshot("match")) {
				if (r.get("LEAGUEID").equals(m.getString("leagueName"))
						&& day(m.getLongValue("matchDate")).toString().equals(r.get("MATCHDATE"))) {
					rows.add(m);
				}
			}
			return ok(Db.sorted(rows, "matchDate", false));
		});
		s.on("prizeExchange/getUserCards", r -> ok(row("card", db.snapshot("card"), "userCard",
				db.where("userCard", "userId", r.get("USERID")))));
		s.on("prizeExchange/cardExchangeIntegral", r -> {
			JSONObject u = db.find("user", "userId", r.get("USERID"));
			if (u == null) {
				return fail("0002", "no such user");
			}
			if (!takeCards(db, u, r.get("CARDIDS"))) {
				return fail("0025", "");
			}
			u.put("integral", u.getIntValue("integral") + r.getInt("INTEGRAL", 0));
			record(db, u, row("findId", r.get("FINDID"), "prizeName", r.get("PRIZENAME"), "type", r.getInt("TYPE", 1),
					"prizeType", r.getInt("PRIZETYPE", 3), "integral", r.getInt("INTEGRAL", 0), "cardIds", r.get("CARDIDS"),
					"cardImgAddress", r.get("CARDIMGADDRESS"), "imgAddress", r.get("CARDIMGADDRESS")), r);
			return ok("");
		});
		s.on("prizeExchange/getPrizeExchanges", r -> {
			return ok(Db.page(db.where("prizeExchange", "findId", r.get("FINDID"), "type", r.get("TYPE")), r.getInt("PAGENO", 1),
					HomeApi.PAGE_SIZE));
		});
		s.on("prizeExchange/setPrizeExchange", r -> {
			JSONObject e = db.find("prizeExchange", "prizeExchangeId", r.get("PRIZEEXCHANGEID"));
			JSONObject u = db.find("user", "userId", r.get("USERID"));
			if (e == null || u == null) {
				return fail("0002", "no such prize or user");
			}
			if (e.getIntValue("num") == 0) {
				return fail("0026", "");
			}
			if (e.getIntValue("type") == 0) {
				if (u.getIntValue("integral") < e.getIntValue("integral")) {
					return fail("0021", "");
				}
				u.put("integral", u.getIntValue("integral") - e.getIntValue("integral"));
			} else if (!takeCards(db, u, e.getString("cardIds"))) {
				return fail("0025", "");
			}
			if (e.getIntValue("num") > 0) {
				e.put("num", e.getIntValue("num") - 1);
			}
			if (e.getIntValue("prizeType") == 2) {
				giveCard(db, u.getString("userId"), e.getString("cardId"));
			}
			record(db, u, e, r);
			return ok("");
		});
		s.on("prizeExchange/getUserPrizeExchanges", r -> {
			return ok(page(r, db.where("userPrizeExchange", "userId", r.get("USERID"), "findId", r.get("FINDID"))));
		});
	}

	/** The user's sign-in record of the activity, or null. */
	static JSONObject userSign(Db db, String userId, String signId) {
		return db.find("userSign", "signId", signId, "userId", userId);
	}

	/** Draws one of the prizes left by its weight ("probability") and counts its stock ("num", -1 unlimited) down. */
	static JSONObject draw(List<JSONObject> left) {
		int total = 0;
		for (JSONObject p : left) {
			total += p.getIntValue("probability");
		}
		int pick = RANDOM.nextInt(Math.max(total, 1));
		JSONObject prize = left.get(0);
		for (JSONObject p : left) {
			prize = p;
			if ((pick -= p.getIntValue("probability")) < 0) {
				break;
			}
		}
		if (prize.getIntValue("num") > 0) {
			prize.put("num", prize.getIntValue("num") - 1);
		}
		return prize;
	}

	/** The record's "1"/"0", one per day of the activity (padded with "0"). */
	static List<String> days(JSONObject sign, JSONObject us) {
		List<String> days = new ArrayList<String>();
		for (String d : us.getString("sign").split("\\|")) {
			if (!d.isEmpty()) {
				days.add(d);
			}
		}
		while (days.size() <= ChronoUnit.DAYS.between(day(sign.getLongValue("startDate")), day(sign.getLongValue("endDate")))) {
			days.add("0");
		}
		return days;
	}

	/** Today's index among the activity's days (0 on its first day). */
	static int today(JSONObject sign) {
		return (int) ChronoUnit.DAYS.between(day(sign.getLongValue("startDate")), day(System.currentTimeMillis()));
	}

	static LocalDate day(long millis) {
		return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	/** Gives the user a new unflipped card: the given one, or one drawn from all cards. */
	static JSONObject giveCard(Db db, String userId, String cardId) {
		List<JSONObject> cards = db.snapshot("card");
		JSONObject card = cardId == null ? cards.get(RANDOM.nextInt(cards.size())) : db.find("card", "cardId", cardId);
		return db.insert("userCard", row("userCardId", db.nextId("userCard"), "userId", userId, "cardId",
				card.getString("cardId"), "imgAddress", card.getString("imgAddress"), "state", 0));
	}

	/** Takes one owned card of the user per listed id (ids may repeat); false, taking none, when one is short. */
	static boolean takeCards(Db db, JSONObject u, String cardIds) {
		List<JSONObject> owned = new ArrayList<JSONObject>();
		for (JSONObject c : db.where("userCard", "userId", u.getString("userId"))) {
			if (c.getIntValue("state") == 1) {
				owned.add(c);
			}
		}
		List<JSONObject> taken = new ArrayList<JSONObject>();
		for (String id : cardIds.split(",")) {
			JSONObject found = null;
			for (JSONObject c : owned) {
				if (c.getString("cardId").equals(id.trim()) && !taken.contains(c)) {
					found = c;
					break;
				}
			}
			if (found == null) {
				return false;
			}
			taken.add(found);
		}
		db.table("userCard").removeAll(taken);
		return true;
	}

	/** Keeps an exchange of the user: the prize's fields with the delivery details sent. */
	static void record(Db db, JSONObject u, JSONObject e, StubServer.Request r) {
		JSONObject rec = row("userPrizeExchangeId", db.nextId("userPrizeExchange"), "userId", u.getString("userId"),
				"registerDate", System.currentTimeMillis());
		for (String k : new String[] { "findId", "prizeExchangeId", "prizeName", "imgAddress", "type", "prizeType",
				"integral", "cardIds", "cardImgAddress" }) {
			rec.put(k, e.get(k));
		}
		contact(rec, r);
		db.insert("userPrizeExchange", rec);
	}

	/** Stores the delivery details sent (PROVINCE ... TEL, USERNAME). */
	static void contact(JSONObject row, StubServer.Request r) {
		for (String k : new String[] { "PROVINCE", "CITY", "DISTRICT", "ADDRESS", "CONTENT", "TEL" }) {
			row.put(k.toLowerCase(), r.get(k));
		}
		row.put("userName", r.get("USERNAME"));
	}

	/** Page PAGENO of the rows, newest first. */
	static List<JSONObject> page(StubServer.Request r, List<JSONObject> rows) {
		return Db.page(Db.sorted(rows, "registerDate", true), r.getInt("PAGENO", 1), HomeApi.PAGE_SIZE);
	}
}
