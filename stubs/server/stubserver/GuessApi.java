package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.row;

/**
 * The stand-in server's guessings, each under a find ("find", its window): quiz guessings ("guessing": content
 * "question#option#...#type|...", the right "answer" once known, prize pool "money") and the users' answers
 * ("userGuessing", state 0 answered, 1 right, 2 wrong, 3 right with the winner's details, 4 prize sent); score
 * guessings on a match ("singleGuessing", "userSingleGuessing", answer "A2:1B") with their wheel ("drawPrize",
 * sort 1..8, stock "num" (-1 unlimited), weight "probability") and the draws made ("userDrawPrize"); the guessing
 * game ("guessingGame") and each player's record in it ("userGame").
 * A quiz guessing is settled once it has ended and holds its answer: each answer right or wrong, "prizeNum"
 * winners, each winner's "prizeMoney" share of the pool. A score guess is settled once its match is over.
 * Codes: 0022 not started, 0023 ended, 0027 no prize left, 0036 the wheel has no prize left to win.
 */
class GuessApi {
	static final int PAGE_SIZE = 35;

	static void register(final StubServer s) {
		final Db db = s.db;
		s.on("guessing/getGuessing", r -> {
			JSONObject g = db.find("guessing", "findId", r.get("FINDID"));
			if (g == null) {
				return fail("0002", "no guessing");
			}
			settle(db, g);
			JSONObject out = new JSONObject(true);
			out.putAll(g);
			if (window(db, g.getString("findId")) <= 0) {
				out.remove("answer");
			}
			return ok(row("guessing", out, "tUserGuessing", userGuessing(db, g, r.get("USERID")), "money",
					money(g).toPlainString()));
		});
		s.on("guessing/setUserGuessing", r -> {
			JSONObject g = db.find("guessing", "guessingId", r.get("GUESSINGID"));
			JSONObject u = db.find("user", "userId", r.get("USERID"));
			if (g == null || u == null) {
				return fail("0002", "no such guessing or user");
			}
			int window = window(db, g.getString("findId"));
			if (window != 0) {
				return fail(window < 0 ? "0022" : "0023", "");
			}
			String answer = r.get("ANSWER");
			if (userGuessing(db, g, u.getString("userId")) != null || !valid(g.getString("content"), answer)) {
				return fail("0002", "answered already or not every question answered");
			}
			db.insert("userGuessing", row("userGuessingId", db.nextId("userGuessing"), "guessingId", g.getString("guessingId"),
					"userId", u.getString("userId"), "appName", r.get("APPNAME"), "imgAddress", u.getString("imgAddress"),
					"answer", answer, "state", 0, "registerDate", System.currentTimeMillis()));
			return ok("");
		});
		s.on("guessing/getUserGuessings", r -> {
			JSONObject g = db.find("guessing", "guessingId", r.get("GUESSINGID"));
			if (g == null) {
				return fail("0002", "no guessing");
			}
			List<JSONObject> rows = db.where("userGuessing", "guessingId", g.getString("guessingId"));
			return ok(row("usersNum", String.valueOf(rows.size()), "userGuessings", Db.page(rows, r.getInt("PAGENO", 1), PAGE_SIZE)));
		});
		s.on("guessing/getSuccessUserGuessings", r -> {
			JSONObject g = db.find("guessing", "guessingId", r.get("GUESSINGID"));
			if (g == null) {
				return fail("0002", "no guessing");
			}
			settle(db, g);
			return ok(Db.page(winners(db, g), r.getInt("PAGENO", 1), PAGE_SIZE));
		});
		s.on("guessing/updateUserGuessing", r -> {
			JSONObject ug = db.find("userGuessing", "userGuessingId", r.get("USERGUESSINGID"));
			if (ug == null || (ug.getIntValue("state") != 1 && ug.getIntValue("state") != 3) || r.get("TEL").isEmpty()
					|| r.get("USERNAME").isEmpty() || r.get("ALIPLY").isEmpty()) {
				return fail("0002", "not a winner or details missing");
			}
			ug.put("tel", r.get("TEL"));
			ug.put("userName", r.get("USERNAME"));
			ug.put("aliPly", r.get("ALIPLY"));
			ug.put("address", r.get("ADDRESS"));
			ug.put("state", 3);
			return ok("");
		});
		s.on("guessing/getGuessingWithHtml", r -> {
			JSONObject g = db.find("guessing", "guessingId", r.get("GUESSINGID"));
			if (g == null) {
				return null;
			}
			StringBuilder b = new StringBuilder(g.getString("summary").replace("|", "<br>")).append("<ol>");
			for (String q : g.getString("content").split("\\|")) {
				String[] f = q.split("#");
				b.append("<li>").append(f[0]).append(": ").append(String.join(" / ", Arrays.copyOfRange(f, 1, f.length - 1)))
						.append("</li>");
			}
			return StubServer.Page.of(g.getString("title"),
					b.append("</ol>奖池 ").append(money(g).toPlainString()).append(" 元").toString());
		});
		s.on("guessing/getEndGuessingWithHtml", r -> {
			JSONObject g = db.find("guessing", "guessingId", r.get("GUESSINGID"));
			if (g == null) {
				return null;
			}
			if (!settle(db, g)) {
				return StubServer.Page.of(g.getString("title"), "答案尚未公布");
			}
			StringBuilder b = new StringBuilder("正确答案:<ol>");
			String[] questions = g.getString("content").split("\\|"), answers = g.getString("answer").split("\\|");
			for (int i = 0; i < questions.length; i++) {
				b.append("<li>").append(questions[i].split("#")[0]).append(": ").append(answers[i].replace("#", " / ")).append("</li>");
			}
			List<JSONObject> winners = winners(db, g);
			return StubServer.Page.of(g.getString("title"), b.append("</ol>").append(winners.size()).append(" 人猜中")
					.append(winners.isEmpty() ? ""
					: String.format(", 每人 %.2f 元", winners.get(0).getDoubleValue("prizeMoney"))).toString());
		});

		s.on("singleGuessing/getSingleGuessing", r -> {
			JSONObject sg = db.find("singleGuessing", "findId", r.get("FINDID"));
			if (sg == null) {
				return fail("0002", "no guessing");
			}
			return ok(row("singleGuessing", single(db, sg), "userSingleGuessing", userSingle(db, sg.getString("singleGuessingId"),
					r.get("USERID"))));
		});
		s.on("singleGuessing/getUserSingleGuessings", r -> {
			List<JSONObject> rows = Db.sorted(db.where("userSingleGuessing", "singleGuessingId", r.get("SINGLEGUESSINGID")),
					"registerDate", true);
			return ok(row("usersNum", String.valueOf(rows.size()), "userSingleGuessings", Db.page(rows, r.getInt("PAGENO", 1),
					HomeApi.PAGE_SIZE)));
		});
		s.on("singleGuessing/setUserSingleGuessing", r -> {
			JSONObject sg = db.find("singleGuessing", "singleGuessingId", r.get("SINGLEGUESSINGID"));
			JSONObject u = db.find("user", "userId", r.get("USERID"));
			if (sg == null || u == null || !sg.getString("findId").equals(r.get("FINDID"))) {
				return fail("0002", "no such guessing or user");
			}
			int window = window(db, sg.getString("findId"));
			if (window != 0) {
				return fail(window < 0 ? "0022" : "0023", "");
			}
			JSONObject m = single(db, sg);
			String answer = r.get("ANSWER");
			if (userSingle(db, sg.getString("singleGuessingId"), u.getString("userId")) != null
					|| !answer.matches(java.util.regex.Pattern.quote(m.getString("teamName")) + "\\d{1,2}:\\d{1,2}"
							+ java.util.regex.Pattern.quote(m.getString("toTeamName")))) {
				return fail("0002", "guessed already or not a score");
			}
			if (prizesLeft(db, sg.getString("singleGuessingId")).isEmpty()) {
				return fail("0036", "");
			}
			db.insert("userSingleGuessing", row("userSingleGuessingId", db.nextId("userSingleGuessing"), "singleGuessingId",
					sg.getString("singleGuessingId"), "userId", u.getString("userId"), "appName", r.get("APPNAME"), "answer", answer,
					"state", 0, "registerDate", System.currentTimeMillis()));
			return ok("");
		});
		// One draw per accepted score guess (TYPE 0: NUMBER is the score guessing).
		s.on("drawPrize/luckDraw", r -> {
			JSONObject guess = userSingle(db, r.get("NUMBER"), r.get("USERID"));
			if (guess == null || guess.getBooleanValue("drawn")) {
				return fail("0002", "no guess to draw for");
			}
			List<JSONObject> left = prizesLeft(db, r.get("NUMBER"));
			if (left.isEmpty()) {
				return fail("0027", "");
			}
			JSONObject prize = PrizeApi.draw(left);
			guess.put("drawn", true);
			db.insert("userDrawPrize", row("userDrawPrizeId", db.nextId("userDrawPrize"), "userId", r.get("USERID"),
					"singleGuessingId", r.get("NUMBER"), "findId", r.get("FINDID"), "drawPrizeId", prize.getString("drawPrizeId"),
					"prizeName", prize.getString("prizeName"), "sort", prize.getIntValue("sort"), "imgAddress",
					prize.getString("imgAddress"), "registerDate", System.currentTimeMillis()));
			return ok(prize);
		});
		s.on("jsp/singleGuessing.html", r -> {
			JSONObject sg = db.find("singleGuessing", "singleGuessingId", r.get("SINGLEGUESSINGID"));
			if (sg == null) {
				return null;
			}
			JSONObject m = single(db, sg);
			return StubServer.Page.of(sg.getString("title"), m.getString("teamName") + " VS " + m.getString("toTeamName") + "<br>"
					+ sg.getString("summary") + "<br>已有 " + db.where("userSingleGuessing", "singleGuessingId",
							sg.getString("singleGuessingId")).size() + " 人参与");
		});

		s.on("game/game.html", r -> {
			JSONObject game = db.find("guessingGame", "findId", r.get("FINDID"));
			JSONObject u = db.find("user", "userId", r.get("USERID"));
			if (game == null || u == null) {
				return null;
			}
			JSONObject rec = player(db, game, u);
			int best = 0;
			List<JSONObject> players = db.where("userGame", "guessingGameId", game.getString("guessingGameId"));
			for (JSONObject p : players) {
				best = Math.max(best, p.getIntValue("aggregateScore"));
			}
			String image = u.getString("imgAddress");
			JSONObject share = row("USERNAME", u.getString("name"), "AVATOR", image == null || image.isEmpty() ? ""
					: s.base + "/SKZQ/download/" + image, "RESIDUEDEGREE", rec.getIntValue("residueDegree"), "PERSONAL",
					rec.getIntValue("personal"), "CUMULATIVE", rec.getIntValue("cumulative"), "INTEGRAL", u.getIntValue("integral"),
					"ANSWERNUM", players.size(), "HIGHESTSCORE", best, "AGGREGATESCORE", rec.getIntValue("aggregateScore"),
					"GUESSINGGAMEID", game.getString("guessingGameId"), "USERID", u.getString("userId"));
			String call = "(JSON.stringify(share))\">";
			return StubServer.Page.of(game.getString("title"), game.getString("summary") + "<br>剩余次数 "
					+ rec.getIntValue("residueDegree")
					+ ", 连对 " + rec.getIntValue("personal") + " 题, 个人总分 " + rec.getIntValue("aggregateScore") + ", 最高分 " + best
					+ "<br><button onclick=\"JSInterface.shareGr" + call + "晒成绩</button><button onclick=\"JSInterface.askFriend"
					+ call + "问朋友</button><button onclick=\"JSInterface.shareReward" + call + "分享领次数</button>"
					+ "<button onclick=\"JSInterface.H5Turn()\">领取分享奖励</button><button onclick=\"JSInterface.reload()\">刷新"
					+ "</button><button onclick=\"JSInterface.closeApp()\">退出</button><script>var share = " + share.toJSONString()
					+ ";\nfunction toAward() { location.reload(); }\nwindow.onload = function() { JSInterface.pageLoadOver(); };"
					+ "</script>");
		});
		s.on("guessingGame/TestTriendsWithHtml", r -> {
			JSONObject game = db.find("guessingGame", "guessingGameId", r.get("GUESSINGGAMEID"));
			if (game == null) {
				return null;
			}
			return StubServer.Page.of(r.get("USERNAME") + " 邀你来挑战", "<img src=\"http://" + r.get("IMGADDRESS") + "\"><br>"
					+ game.getString("title")
					+ "<br>连对 " + r.get("PERSONAL") + " 题, 累计猜对 " + r.get("CUMULATIVE") + " 题, 个人总分 "
					+ r.get("AGGREGATESCORE") + " (最高分 " + r.get("HIGHESTSCORE") + ", " + r.get("ANSWERNUM") + " 人参与)");
		});
		// The reward for a share: the game's extra tries.
		s.on("guessingGame/shareSuccess", r -> {
			JSONObject game = db.find("guessingGame", "guessingGameId", r.get("GUESSINGGAMEID"));
			JSONObject u = db.find("user", "userId", r.get("USERID"));
			if (game == null || u == null) {
				return fail("0002", "no such game or user");
			}
			JSONObject rec = player(db, game, u);
			rec.put("residueDegree", rec.getIntValue("residueDegree") + game.getIntValue("shareReward"));
			rec.put("shareNum", rec.getIntValue("shareNum") + 1);
			return ok(rec);
		});
	}

	/** -1 before the find's window, 0 inside it (ends included), 1 after it. */
	static int window(Db db, String findId) {
		JSONObject f = db.find("find", "findId", findId);
		long now = System.currentTimeMillis();
		return now < f.getLongValue("startDate") ? -1 : now > f.getLongValue("endDate") ? 1 : 0;
	}

	static BigDecimal money(JSONObject g) {
		return new BigDecimal(String.valueOf(g.get("money"))).setScale(2, RoundingMode.DOWN);
	}

	static JSONObject userGuessing(Db db, JSONObject g, String userId) {
		return db.find("userGuessing", "guessingId", g.getString("guessingId"), "userId", userId);
	}

	/** An answer gives each question one option (single choice) or one or more (multiple), all among its options. */
	static boolean valid(String content, String answer) {
		String[] questions = content.split("\\|"), answers = answer.split("\\|", -1);
		if (questions.length != answers.length) {
			return false;
		}
		for (int i = 0; i < questions.length; i++) {
			List<String> f = Arrays.asList(questions[i].split("#"));
			List<String> options = f.subList(1, f.size() - 1);
			String[] picked = answers[i].split("#", -1);
			if ((f.get(f.size() - 1).equals("0") && picked.length != 1) || !options.containsAll(Arrays.asList(picked))) {
				return false;
			}
		}
		return true;
	}

	/** Settles the guessing once it has ended and holds its answer; true when settled. */
	static synchronized boolean settle(Db db, JSONObject g) {
		String answer = g.getString("answer");
		if (answer == null || answer.isEmpty() || window(db, g.getString("findId")) <= 0) {
			return false;
		}
		for (JSONObject ug : db.where("userGuessing", "guessingId", g.getString("guessingId"))) {
			if (ug.getIntValue("state") == 0) {
				ug.put("state", same(answer, ug.getString("answer")) ? 1 : 2);
			}
		}
		List<JSONObject> winners = winners(db, g);
		g.put("prizeNum", winners.size());
		for (JSONObject w : winners) {
			w.put("prizeMoney", money(g).divide(BigDecimal.valueOf(winners.size()), 2, RoundingMode.DOWN).doubleValue());
		}
		return true;
	}

	/** The same options picked for each question, in any order. */
	static boolean same(String right, String given) {
		String[] a = right.split("\\|"), b = given.split("\\|");
		if (a.length != b.length) {
			return false;
		}
		for (int i = 0; i < a.length; i++) {
			if (!new HashSet<String>(Arrays.asList(a[i].split("#"))).equals(new HashSet<String>(Arrays.asList(b[i].split("#"))))) {
				return false;
			}
		}
		return true;
	}

	static List<JSONObject> winners(Db db, JSONObject g) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject ug : db.where("userGuessing", "guessingId", g.getString("guessingId"))) {
			if (ug.getIntValue("state") == 1 || ug.getIntValue("state") >= 3) {
				out.add(ug);
			}
		}
		return out;
	}

	/** The score guessing with its match's teams and time; settles its guesses once the match is over. */
	static JSONObject single(Db db, JSONObject sg) {
		JSONObject m = db.find("match", "matchId", sg.getString("matchId"));
		JSONObject out = new JSONObject(true);
		out.putAll(sg);
		for (String k : new String[] { "teamName", "toTeamName", "logoAddress", "toLogoAddress", "matchDate" }) {
			out.put(k, m.get(k));
		}
		if (m.getIntValue("state") == 2) {
			String result = m.getString("teamName") + m.getIntValue("score") + ":" + m.getIntValue("toScore") + m.getString("toTeamName");
			for (JSONObject g : db.where("userSingleGuessing", "singleGuessingId", sg.getString("singleGuessingId"))) {
				if (g.getIntValue("state") == 0) {
					g.put("state", g.getString("answer").equals(result) ? 1 : 2);
				}
			}
		}
		return out;
	}

	static JSONObject userSingle(Db db, String singleGuessingId, String userId) {
		return db.find("userSingleGuessing", "singleGuessingId", singleGuessingId, "userId", userId);
	}

	static List<JSONObject> prizesLeft(Db db, String singleGuessingId) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject p : db.where("drawPrize", "singleGuessingId", singleGuessingId)) {
			if (p.getIntValue("num") != 0) {
				out.add(p);
			}
		}
		return out;
	}

	/** The user's record in the game, made with the day's tries on the first visit. */
	static synchronized JSONObject player(Db db, JSONObject game, JSONObject u) {
		JSONObject p = db.find("userGame", "guessingGameId", game.getString("guessingGameId"), "userId", u.getString("userId"));
		return p != null ? p : db.insert("userGame", row("guessingGameId", game.getString("guessingGameId"), "userId", u.getString("userId"),
				"userName", u.getString("name"), "residueDegree", game.getIntValue("dayTimes"), "personal", 0, "cumulative", 0,
				"aggregateScore", 0, "shareNum", 0));
	}
}
