/*
 * Serves every request from one handler on a cached thread pool, after start() binds port 80 on
 * whatever address api.platform.example resolves to; stop() lets start() bind again. The handler
 * merges the query and form-body fields, with body values replacing query ones, and sends the two
 * download paths and the picture itself. Every other path goes to a switch that answers in JSON or
 * HTML, or 404 for an unknown path; an exception gives 500. /sdk/terrace takes a Base64 form in i
 * and returns Base64 JSON. Accounts, sessions and SMS codes are shared in memory: register and
 * login record a session that /client checks against uid, and each code from sendCode can be spent
 * once by useCode. Downloads hand out random bytes chosen at the first start and honour a Range
 * header only on game.apk.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Stand-in for the game platform's servers (accounts, SMS, real names, pay, the game's session
 * check and the address lookup), which are not part of this project. It answers on port 80 of the
 * address that stubs/hosts gives the platform's host names (this machine's loopback). Accounts, codes and real
 * names live in memory; each SMS code it "sends" is printed. Payments stay unpaid unless a test's
 * own call says otherwise (setPaid).
 */
public class PlatformServer {

	/** The game's settings the platform hands out (g=gi); a test may change them. */
	public static final JSONObject GAME = new JSONObject(Map.of("status", 0, "notice", "欢迎来到游戏 gw44755",
			"noticeStatus", 0, "gift_status", 1, "gift_title", "新手礼包", "shareType", 1,
			"shareText", "一起来玩游戏 gw44755", "discount", "充值100元以上送10%", "currency", "元宝", "exchange", 10));
	/** Role reports received (g=role), oldest first. */
	public static final List<Map<String, String>> roles = Collections.synchronizedList(new ArrayList<>());
	/** Range headers of the download requests received, oldest first. */
	public static final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
	/** While a test holds it, download parts after the first wait, as on a slow network. */
	public static final ReentrantLock laterParts = new ReentrantLock();

	private static final Map<String, Account> accounts = Collections.synchronizedMap(new HashMap<>());
	private static final Map<String, String> sessions = Collections.synchronizedMap(new HashMap<>());
	private static final Map<String, String> codes = Collections.synchronizedMap(new HashMap<>());
	private static final SecureRandom random = new SecureRandom();
	private static final byte[] APK = new byte[40003];
	/** A 1x1 PNG: the picture a share may name. */
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
	private static HttpServer server;
	private static boolean paid;
	private static int nextUid = 10001;

	static class Account {
		String uid, password, mobile = "", realname = "", idCard = "";
		int wallet;
	}

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		random.nextBytes(APK);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.platform.example"), 80), 50);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", PlatformServer::handle);
		server.start();
	}

	/** Takes the server off the network, as when the device has no connection; start() brings it back. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public static void addAccount(String name, String password) {
		newAccount(name, password);
	}

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static void setWallet(String name, int coins) {
		accounts.get(name).wallet = coins;
	}

	/** The last code sent to a phone, as a player would read it off the SMS. */
	public static String lastCode(String phone) {
		return codes.get(phone);
	}

	private static synchronized Account newAccount(String name, String password) {
		Account account = new Account();
		account.uid = String.valueOf(nextUid++);
		account.password = password;
		accounts.put(name, account);
		return account;
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = form(ex.getRequestURI().getRawQuery());
			p.putAll(form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
			if (path.equals("/download/game.apk") || path.equals("/download/whole.apk")) { // whole.apk: a server that ignores Range
				sendApk(ex, path.equals("/download/game.apk"));
				return;
			}
			if (path.equals("/share.png")) {
				ex.getResponseHeaders().set("Content-Type", "image/png");
				ex.sendResponseHeaders(200, PNG.length);
				ex.getResponseBody().write(PNG);
				return;
			}
			String answer = answer(path, p, ex);
			if (answer == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", answer.startsWith("<") ? "text/html; charset=utf-8"
					: "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	private static String answer(String path, Map<String, String> p, HttpExchange ex) throws Exception {
		Account account = accounts.get(p.getOrDefault("user", ""));
		switch (path) {
		case "/sdk/terrace":
			String json = terrace(form(new String(Base64.getDecoder().decode(p.get("i")), StandardCharsets.UTF_8)));
			return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
		case "/sdk/bindrecord":
			return "{\"status\":1}";
		case "/realname/get":
			Account owner = byUid(p.get("uid"));
			boolean none = owner == null || owner.realname.isEmpty();
			return new JSONObject().put("realname", none ? "boom" : owner.realname)
					.put("id_card", none ? "boom" : owner.idCard).toString();
		case "/realname/check":
			owner = byUid(p.get("uid"));
			if (owner == null || !validIdCard(p.getOrDefault("id_card", ""))) {
				return "{\"status\":\"0\"}";
			}
			owner.realname = unescape(p.get("realname"));
			owner.idCard = p.get("id_card");
			return "{\"status\":\"1\"}";
		case "/sms/register":
		case "/sms/bind":
			return sendCode(p.get("phone"));
		case "/sms/recover":
			return account != null && account.mobile.equals(p.get("phone")) ? sendCode(p.get("phone")) : "";
		case "/user/resetpass":
			if (account == null || !account.mobile.equals(p.get("phone")) || !useCode(p.get("phone"), p.get("code"))) {
				return "{\"status\":\"0\"}";
			}
			account.password = p.get("newpass");
			return "{\"status\":\"1\"}";
		case "/user/changepass":
			if (account == null || !account.password.equals(p.get("oldpass"))) {
				return "{\"status\":0,\"msg\":\"原密码不正确\"}";
			}
			account.password = p.get("newpass");
			return "{\"status\":1}";
		case "/user/bindmobile":
			if (account == null || !useCode(p.get("phone"), p.get("code"))) {
				return "{\"status\":0,\"msg\":\"验证码不正确\"}";
			}
			account.mobile = p.get("phone");
			return "{\"status\":1}";
		case "/client":
			String uid = sessions.get(p.getOrDefault("session_id", ""));
			return "{\"valid\":\"" + (uid != null && uid.equals(p.get("uid"))) + "\"}";
		case "/getip.aspx":
			return "{\"ip\":\"" + ex.getRemoteAddress().getAddress().getHostAddress() + "\"}";
		case "/wallet/mMoney":
			owner = byUid(p.get("uid"));
			return new JSONObject().put("status", owner == null ? 0 : 1).put("money", owner == null ? "0" : "" + owner.wallet)
					.put("coupon", "0").put("usable_coupon", "0").put("rebate", 0).toString();
		case "/paymentalipay/mPay":
			String order = order();
			return new JSONObject().put("orderid", order).put("subject", "")
					.put("signinfo", "out_trade_no=" + order + "&total_fee=" + p.get("cash") + "&partner=" + p.get("partner"))
					.toString();
		case "/payment/mpay":
			return new JSONObject().put("orderid", order()).put("app_id", "wx-" + p.get("game_id"))
					.put("partner", p.get("channel_id")).put("key", order())
					.put("cash", String.format("%.2f", Double.parseDouble(p.get("cash"))))
					.put("notify_url", "http://api.gamepay.example/payment/notify")
					.put("amount", p.get("cash")).put("currency", GAME.getString("currency")).toString();
		case "/yeepayment/payment/wapSubmitOrder":
			order = order();
			return new JSONObject().put("orderid", order)
					.put("url", "http://api.gamepay.example/yeepayment/page?orderid=" + order).toString();
		case "/payment/mPay":
			return paid ? "{\"status\":1,\"msg\":\"支付成功\"}" : "{\"status\":0,\"msg\":\"支付未完成\"}";
		case "/payment/orderStatus":
			return "{\"status\":" + (paid ? 1 : 0) + "}";
		case "/yeepayment/page":
			return "<html><body><h3>银行卡支付</h3><p>订单 " + p.get("orderid") + " 等待付款</p></body></html>";
		case "/game/more":
			return "<html><body><h3>更多游戏</h3><a href=\"http://api.platform.example/download/game.apk\">下载</a></body></html>";
		case "/kefu/index":
		case "/kefu/rengong":
			return "<html><body><h3>客服</h3><p>客服QQ:123456789</p></body></html>";
		case "/":
			return "<html><body><h3>论坛</h3></body></html>";
		default:
			return null;
		}
	}

	/** The platform protocol: fields decoded from i, answer as JSON with r = 0 (done) or 1 (refused, msg says why). */
	private static String terrace(Map<String, String> q) throws Exception {
		String g = q.getOrDefault("g", "");
		String name = q.getOrDefault("username", "");
		JSONObject out = new JSONObject().put("r", 0);
		if (g.equals("gi")) {
			return out.put("data", GAME).toString();
		} else if (g.equals("role")) {
			roles.add(q);
			System.out.println("[server] role " + q);
			return out.toString();
		} else if (g.equals("qr")) {
			String user = "qk" + (100000 + random.nextInt(900000));
			String password = Integer.toString(100000 + random.nextInt(900000));
			Account account = newAccount(user, password);
			return out.put("username", user).put("password", password)
					.put("uid", account.uid).put("mobile", "").toString();
		} else if (g.equals("r")) {
			if (accounts.containsKey(name)) {
				return out.put("r", 1).put("msg", "该手机号已注册").toString();
			}
			if (!useCode(q.get("mobile"), q.get("phonecode"))) {
				return out.put("r", 1).put("msg", "验证码不正确").toString();
			}
			Account account = newAccount(name, q.get("password"));
			account.mobile = q.get("mobile");
			return session(out, name, account).toString();
		} else if (g.equals("l")) {
			Account account = accounts.get(name);
			if (account == null || !account.password.equals(q.get("password"))) {
				return out.put("r", 1).put("msg", "用户名或密码不正确").toString();
			}
			return session(out, name, account).put("mobile", account.mobile).put("verify", 1).toString();
		}
		return out.put("r", 1).put("msg", "unknown request").toString();
	}

	private static JSONObject session(JSONObject out, String name, Account account) throws Exception {
		String session = order();
		sessions.put(session, account.uid);
		return out.put("uid", account.uid).put("username", name).put("session_id", session);
	}

	private static String sendCode(String phone) {
		String code = Integer.toString(100000 + random.nextInt(900000));
		codes.put(phone, code);
		System.out.println("[sms] to " + phone + ": code " + code);
		return "{\"status\":1}";
	}

	/** A right code is used up; a wrong one leaves the sent code valid. */
	private static boolean useCode(String phone, String code) {
		return code != null && codes.remove(phone == null ? "" : phone, code);
	}

	private static Account byUid(String uid) {
		synchronized (accounts) {
			for (Account account : accounts.values()) {
				if (account.uid.equals(uid)) {
					return account;
				}
			}
		}
		return null;
	}

	/** 18 characters: 17 digits and the ISO 7064 MOD 11-2 check character. */
	private static boolean validIdCard(String id) {
		if (!id.matches("\\d{17}[\\dXx]")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
		}
		return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
	}

	private static String unescape(String text) {
		Matcher m = Pattern.compile("\\\\u([0-9a-fA-F]{1,4})").matcher(text == null ? "" : text);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(out, String.valueOf((char) Integer.parseInt(m.group(1), 16)));
		}
		return m.appendTail(out).toString();
	}

	private static String order() {
		return Long.toString(System.nanoTime(), 36) + random.nextInt(1000);
	}

	private static void sendApk(HttpExchange ex, boolean ranged) throws IOException {
		String range = ranged ? ex.getRequestHeaders().getFirst("Range") : null;
		int from = 0, to = APK.length - 1;
		if (range != null) {
			ranges.add(range);
			String[] parts = range.replace("bytes=", "").split("-");
			from = Integer.parseInt(parts[0]);
			to = parts.length > 1 ? Math.min(Integer.parseInt(parts[1]), to) : to;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + APK.length);
		}
		if (from > 0) {
			laterParts.lock();
			laterParts.unlock();
		}
		ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		ex.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(APK, from, to - from + 1);
		} catch (IOException e) {
			// the size check closes the connection without reading the body
		}
	}

	private static Map<String, String> form(String text) throws IOException {
		Map<String, String> map = new HashMap<>();
		if (text == null || text.isEmpty()) {
			return map;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}
}
