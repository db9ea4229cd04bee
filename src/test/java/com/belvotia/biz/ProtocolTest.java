/*
 * Checks the platform protocol pieces one at a time against the local PlatformServer, which is
 * started once for the class. It covers the request encoding from Util.SplitJointStr and its
 * reverse in ParseData, FatherBiz's requests and how it reads r and the data from an answer, and
 * HttpTool's handling of a non-200 status. It also covers the local account store, through UserDao
 * and the Util helpers that update it.
 */
package com.belvotia.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.belvotia.bean.User;
import com.belvotia.http.HttpTool;
import com.belvotia.util.Conet;
import com.belvotia.util.ParseData;
import com.belvotia.util.Util;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.PlatformServer;

/** The platform protocol (encoding, FatherBiz, HttpTool) and the saved accounts (UserDao, Util). */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

	/**
	 * Started once and not stopped at the end; platformAnswers stops it briefly and restarts it in
	 * finally.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		PlatformServer.start();
	}

	@Test
	public void encodingBothWays() throws Exception {
		// A LinkedHashMap keeps insertion order, which the encoder follows, so the joined string
		// can be compared exactly.
		Map<String, String> data = new LinkedHashMap<>();
		data.put("g", "l");
		data.put("username", "a b&c=d");
		data.put("nick", "英雄+1");
		// SplitJointStr form-encodes each value, joins the pairs with & and Base64-encodes the
		// result. Worked example: "a b&c=d" becomes a+b%26c%3Dd.
		String joined = new String(Base64.getDecoder().decode(Util.SplitJointStr(data)), StandardCharsets.UTF_8);
		assertEquals("g=l&username=a+b%26c%3Dd&nick=%E8%8B%B1%E9%9B%84%2B1", joined);
		Map<String, String> back = new LinkedHashMap<>();
		for (String pair : joined.split("&")) {
			// Splitting on = and & is exact only because the values were encoded, so neither sign
			// appears raw inside them.
			String[] kv = pair.split("=");
			back.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
		}
		assertEquals(data, back);

		String json = "{\"r\":0,\"msg\":\"成功\"}";
		String encoded = Base64.getMimeEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
		// deciphering accepts MIME Base64 with a trailing newline, and it returns plain JSON
		// unchanged.
		assertEquals(json, ParseData.deciphering(encoded + "\n"));
		assertEquals(json, ParseData.deciphering(json));
	}

	/**
	 * Game info (g=gi) answers r 0, with data holding the currency. A wrong password answers r 1,
	 * with a msg and no data. With the server stopped, getString gives the string "-1", which
	 * getResult reads as -1.
	 */
	@Test
	public void platformAnswers() throws Exception {
		Map<String, String> game = new LinkedHashMap<>();
		game.put("g", "gi");
		game.put("gid", "393");
		String answer = FatherBiz.getString(Util.SplitJointStr(game), true);
		assertEquals(0, FatherBiz.getResult(answer));
		assertEquals("元宝", new JSONObject(FatherBiz.getResultData(answer)).getString("currency"));

		PlatformServer.addAccount("proto01", "secret1");
		Map<String, String> login = new LinkedHashMap<>();
		login.put("g", "l");
		login.put("username", "proto01");
		login.put("password", "wrong1");
		String refusal = FatherBiz.getString(Util.SplitJointStr(login), false);
		assertEquals(1, FatherBiz.getResult(refusal));
		assertEquals("用户名或密码不正确", new JSONObject(refusal).getString("msg"));
		assertNull(FatherBiz.getResultData(refusal));

		PlatformServer.stop();
		try {
			String none = FatherBiz.getString(Util.SplitJointStr(game), true);
			assertEquals("-1", none);
			assertEquals(-1, FatherBiz.getResult(none));
		} finally {
			PlatformServer.start();
		}
	}

	/**
	 * A path the server does not know answers 404. toSring must then throw an IOException with the
	 * message HTTP 404 rather than return a body.
	 */
	@Test
	public void httpToolFailsOnNon200() throws Exception {
		List<BasicNameValuePair> pairs = new ArrayList<>();
		pairs.add(new BasicNameValuePair("i", "x"));
		try {
			HttpTool.toSring("http://api.platform.example/no/such/path", pairs, 0);
			fail("a 404 answer was taken");
		} catch (IOException e) {
			assertEquals("HTTP 404", e.getMessage());
		}
	}

	/**
	 * queryAll orders accounts by last-login time, newest first, whatever the insert order.
	 * updataUserLastTime returns true for a known name, moves it to the front of Conet.usersData
	 * and leaves its state at the value passed, and it returns false for an unknown name. The
	 * state and password updaters leave an unknown name alone, and no call adds a row, so the
	 * count stays 3.
	 */
	@Test
	public void savedAccountsNewestLoginFirst() {
		Context context = RuntimeEnvironment.getApplication();
		UserDao dao = new UserDao(context);
		dao.insert(new User("1", "older", "pw1", "", 1, 0, 1, "20010101000000", 0));
		dao.insert(new User("2", "newest", "pw2", "", 1, 0, 1, "20020101000000", 0));
		dao.insert(new User("3", "oldest", "pw3", "", 1, 0, 1, "20000101000000", 0));
		assertEquals(List.of("newest", "older", "oldest"), names(dao.queryAll()));

		User older = dao.find("older");
		older.setPassword("changed");
		dao.update(older);
		assertEquals("changed", dao.find("older").getPassword());
		assertNull(dao.find("nobody"));

		assertTrue(Util.updataUserLastTime(context, dao, "oldest", 0));
		assertEquals(List.of("oldest", "newest", "older"), names(Conet.usersData));
		assertEquals(0, dao.find("oldest").getState());
		assertFalse(Util.updataUserLastTime(context, dao, "nobody", 1));

		Util.updataUserState(dao, "newest", 0);
		Util.updataUserPassword(dao, "newest", "pw2new");
		Util.updataUserState(dao, "nobody", 0);
		Util.updataUserPassword(dao, "nobody", "x");
		User newest = dao.find("newest");
		assertEquals(0, newest.getState());
		assertEquals("pw2new", newest.getPassword());
		assertEquals(3, dao.queryAll().size());
	}

	private static List<String> names(List<User> users) {
		List<String> names = new ArrayList<>();
		for (User user : users) {
			names.add(user.getUsername());
		}
		return names;
	}
}
