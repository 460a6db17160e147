package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Random;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

/**
 * The stand-in server's accounts: table "user", rows as the app's TUser (password kept as sent, never answered),
 * and the verification codes it sent, table "code" ({tel, code, kind: "getCode" or "updatePassWordGetCode", time}).
 * A new account gets an avatar address of its own ("user/<id>.jpg"), which an upload with IMGADDRESS or USERID overwrites.
 */
class UserApi {
	private static final Random RANDOM = new Random();

	static void register(final StubServer s) {
		final Db db = s.db;
		s.on("user/login", r -> {
			JSONObject u = db.find("user", "tel", r.get("TEL"));
			if (u == null || r.get("TEL").isEmpty()) {
				return fail("0002", "no such user");
			}
			if (!u.getString("password").equals(r.get("PASSWORD"))) {
				return fail("1001", "wrong password");
			}
			locate(u, r);
			return ok(user(u));
		});
		s.on("user/thirdPartyLoginWithChannel", r -> {
			String type = r.get("TYPE"), number = r.get("NUMBER");
			JSONObject u = db.find("user", "number", number, "type", type);
			int existing = 1;
			if (u == null) {
				existing = 0;
				u = newUser(db, r.get("NAME"), Integer.parseInt(type), "");
				u.put("number", number);
				u.put("channel", r.get("CHANNEL"));
				db.insert("user", u);
			}
			locate(u, r);
			return ok(user(u)).with("THIRDPARTY", existing);
		});
		// 注册和绑定的验证码: 号码须未注册
		s.on("user/getCode", r -> {
			if (!isTel(r.get("TEL"))) {
				return fail("0004", "bad tel");
			}
			if (db.find("user", "tel", r.get("TEL")) != null) {
				return fail("0003", "tel registered");
			}
			return ok(sendCode(db, r.get("TEL"), "getCode"));
		});
		// 找回密码的验证码: 号码须已注册
		s.on("user/updatePassWordGetCode", r -> {
			if (!isTel(r.get("TEL"))) {
				return fail("0004", "bad tel");
			}
			if (db.find("user", "tel", r.get("TEL")) == null) {
				return fail("0002", "no such user");
			}
			return ok(sendCode(db, r.get("TEL"), "updatePassWordGetCode"));
		});
		s.on("user/registerWithChannel", r -> {
			String tel = r.get("TEL"), name = r.get("NAME").trim();
			if (!isTel(tel)) {
				return fail("0004", "bad tel");
			}
			if (db.find("user", "tel", tel) != null) {
				return fail("0003", "tel registered");
			}
			if (!codeSent(db, tel, "getCode")) {
				return fail("0005", "no code sent");
			}
			if (name.isEmpty() || r.get("PASSWORD").isEmpty()) {
				return fail("0002", "name and password needed");
			}
			if (nameTaken(db, name, null)) {
				return fail("0010", "name taken");
			}
			JSONObject u = newUser(db, name, 0, tel);
			u.put("password", r.get("PASSWORD"));
			u.put("channel", r.get("CHANNEL"));
			locate(u, r);
			db.insert("user", u);
			return ok(user(u));
		});
		s.on("user/updatePassword", r -> {
			JSONObject u = r.get("TEL").isEmpty() ? null : db.find("user", "tel", r.get("TEL"));
			if (u == null) {
				return fail("0002", "no such user");
			}
			if (!codeSent(db, r.get("TEL"), "updatePassWordGetCode")) {
				return fail("0005", "no code sent");
			}
			if (r.get("PASSWORD").isEmpty()) {
				return fail("0002", "password needed");
			}
			u.put("password", r.get("PASSWORD"));
			return ok("");
		});
		s.on("user/bindTel", r -> {
			String tel = r.get("TEL");
			if (!isTel(tel)) {
				return fail("0004", "bad tel");
			}
			if (db.find("user", "tel", tel) != null) {
				return fail("0003", "tel registered");
			}
			JSONObject u = r.get("USERID").isEmpty() ? null : db.find("user", "userId", r.get("USERID"));
			if (u == null || r.get("PASSWORD").isEmpty()) {
				return fail("0002", "no such user");
			}
			if (!codeSent(db, tel, "getCode")) {
				return fail("0005", "no code sent");
			}
			u.put("tel", tel);
			u.put("password", r.get("PASSWORD"));
			return ok(user(u));
		});
		// 修改资料: 昵称、签名、地址照送来的存; 其余字段空值表示不改
		s.on("user/replenish", r -> {
			JSONObject u = r.get("USERID").isEmpty() ? null : db.find("user", "userId", r.get("USERID"));
			if (u == null) {
				return fail("0002", "no such user");
			}
			String name = r.get("NAME").trim();
			if (!name.isEmpty() && nameTaken(db, name, u)) {
				return fail("0010", "name taken");
			}
			if (!name.isEmpty()) {
				u.put("name", name);
			}
			for (String k : new String[] { "SUMMARY", "ADDRESS" }) {
				if (r.params.containsKey(k)) {
					u.put(k.toLowerCase(), r.get(k));
				}
			}
			for (String k : new String[] { "SEX", "HEIGHT", "WEIGHT", "PROVINCE", "CITY", "DISTRICT" }) {
				if (!r.get(k).isEmpty()) {
					u.put(k.toLowerCase(), r.get(k));
				}
			}
			if (!r.get("BIRTHDAY").isEmpty()) {
				try {
					u.put("birthday", new SimpleDateFormat("yyyy-MM-dd").parse(r.get("BIRTHDAY")).getTime());
				} catch (ParseException e) {
					return fail("0002", "bad birthday");
				}
			}
			if (!r.get("TEL").isEmpty() && !r.get("TEL").equals(u.getString("tel"))) {
				if (!isTel(r.get("TEL"))) {
					return fail("0004", "bad tel");
				}
				if (db.find("user", "tel", r.get("TEL")) != null) {
					return fail("0003", "tel registered");
				}
				u.put("tel", r.get("TEL"));
			}
			return ok(user(u));
		});
	}

	/** A new account row (not yet stored): no profile yet, an avatar address of its own. */
	static JSONObject newUser(Db db, String name, int type, String tel) {
		String id = db.nextId("user");
		return StubServer.row("userId", id, "name", name, "type", type, "imgAddress", "user/" + id + ".jpg",
				"tel", tel, "sex", "", "address", "", "summary", "", "height", "", "weight", "", "keyword", "",
				"integral", 0);
	}

	static boolean isTel(String tel) {
		return tel.matches("1\\d{10}");
	}

	static boolean nameTaken(Db db, String name, JSONObject self) {
		for (JSONObject row : db.where("user", "name", name)) {
			if (row != self) {
				return true;
			}
		}
		return false;
	}

	/** Sends (keeps) a new six-digit code for the number. */
	static String sendCode(Db db, String tel, String kind) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		db.insert("code", StubServer.row("tel", tel, "code", code, "kind", kind, "time", System.currentTimeMillis()));
		return code;
	}

	/** Whether a code of this kind was sent to the number. */
	static boolean codeSent(Db db, String tel, String kind) {
		return db.find("code", "tel", tel, "kind", kind) != null;
	}

	/** Keeps where the user logged in from. */
	static void locate(JSONObject u, StubServer.Request r) {
		for (String k : new String[] { "PROVINCE", "CITY", "DISTRICT" }) {
			if (!r.get(k).isEmpty()) {
				u.put(k.toLowerCase(), r.get(k));
			}
		}
	}

	/** The user as the app reads it: without its password. */
	static JSONObject user(JSONObject u) {
		JSONObject out = new JSONObject(true);
		out.putAll(u);
		out.remove("password");
		out.remove("number");
		out.remove("channel");
		return out;
	}
}
