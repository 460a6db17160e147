package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

/**
 * The stand-in server's match centre and found tab: matches ("match", rows as the app's TMatch, with the
 * history fields of THistory), leagues ("league"), points tables ("teamIntegral") and scorers
 * ("personalData") per league and season, and the found tab's activities ("find").
 * Stream and video addresses may be kept as paths under /SKZQ/ (match/play?...); they are answered
 * as addresses on this server, whose match/play pages stand in for the streams.
 */
class MatchApi {
	static void register(final StubServer s) {
		final Db db = s.db;
		// Page 0 starts at the first match of today (or ends at the last match); negative pages are earlier,
		// positive ones later, each match on one page.
		s.on("match/getMatchsByPageNum", r -> {
			List<JSONObject> rows = Db.sorted(db.snapshot("match"), "matchDate", false);
			int size = Math.max(1, r.getInt("PAGESIZE", 10));
			int page = r.getInt("PAGENUM", 0);
			long today = Db.time("@today");
			int first = 0;
			while (first < rows.size() && rows.get(first).getLongValue("matchDate") < today) {
				first++;
			}
			first = Math.min(first, Math.max(0, rows.size() - size)); // a full page 0 while there are rows
			int from = first + page * size, to = Math.min(rows.size(), from + size);
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (int i = Math.max(0, from); i < to; i++) {
				out.add(match(s, rows.get(i)));
			}
			return ok(out);
		});
		s.on("match/getMatchById", r -> {
			JSONObject m = db.find("match", "matchId", r.get("MATCHID"));
			if (m == null) {
				return fail("0002", "no such match");
			}
			if (r.get("TYPE").equals("history")) {
				return ok(StubServer.row("vshistory", m.getString("vshistory"), "homehistory", m.getString("homehistory"),
						"awayhistory", m.getString("awayhistory"), "homeFuture", m.getString("homeFuture"),
						"awayFuture", m.getString("awayFuture")));
			}
			return ok(match(s, m));
		});
		s.on("match/play", r -> {
			JSONObject m = db.find("match", "matchId", r.get("MATCHID"));
			if (m == null) {
				return null;
			}
			String title = m.getString("teamName") + " - " + m.getString("toTeamName");
			String[] names = String.valueOf(m.getString("livingName")).split("\\|");
			int line = r.getInt("LINE", -1);
			String text = line >= 0 && line < names.length ? "直播: " + names[line] : "比赛集锦";
			return new StubServer.Page("<html><head><title>" + title + "</title></head><body><h3>" + title
					+ "</h3><p>" + text + "</p></body></html>");
		});
		s.on("match/getAllLeagues", r -> ok(Db.page(db.snapshot("league"), r.getInt("PAGENO", 1), 20)));
		s.on("match/getTeamIntegrals", r -> ok(Db.sorted(season(db, "teamIntegral", r), "integral", true)));
		s.on("match/getPersonalDatas", r -> {
			List<JSONObject> rows = Db.sorted(season(db, "personalData", r), "penaltyNum", false);
			return ok(Db.sorted(rows, "goalNum", true));
		});
		s.on("find/getFinds", r -> ok(Db.page(Db.sorted(db.snapshot("find"), "startDate", true), r.getInt("PAGENO", 1),
				HomeApi.PAGE_SIZE)));
	}

	/** The rows of a league's season. */
	static List<JSONObject> season(Db db, String table, StubServer.Request r) {
		return db.where(table, "leagueName", r.get("LEAGUENAME"), "competitionSeason", r.get("COMPETITIONSEASON"));
	}

	/** A match as the app reads it: stream and video paths become addresses on this server. */
	static JSONObject match(StubServer s, JSONObject m) {
		JSONObject out = new JSONObject(true);
		out.putAll(m);
		for (String key : new String[] { "livingUrl", "video" }) {
			String v = m.getString(key);
			if (v != null && !v.isEmpty()) {
				StringBuilder b = new StringBuilder();
				for (String url : v.split("\\|")) {
					b.append(b.length() > 0 ? "|" : "").append(url.startsWith("http") ? "" : s.base + "/SKZQ/").append(url);
				}
				out.put(key, b.toString());
			}
		}
		return out;
	}
}
