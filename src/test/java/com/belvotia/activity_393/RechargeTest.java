/*
 * Exercises the recharge pages in Robolectric. Each test signs an account in against
 * PlatformServer, asks the game for a six-yuan charge through AFSDK and builds the page from the
 * intent that request starts. It then taps views found by resource name and waits for toasts,
 * started activities or services, or the U3D_PayResult message reaching UnityPlayer. PayTask's
 * result status and the server's paid flag decide which path a payment takes, so tests set them
 * before tapping, and resetPay puts both back after each test. The last test checks PayResult's
 * parsing on its own.
 */
package com.belvotia.activity_393;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.belvotia.floatwindow.activity.PlatformCoinActivity;
import com.belvotia.pays.PayFinishService;
import com.belvotia.pays.PayResult;
import com.belvotia.util.Conet;
import com.belvotia.util.Util;
import com.unity3d.player.UnityPlayer;
import com.zenvenor.library.AFSDK;
import com.zenvenor.quanminsifu.GameHarness;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.PlatformServer;

/** The recharge pages and their pay paths. */
public class RechargeTest extends GameHarness {

	/**
	 * Runs after every test, so a test that switches payments to succeeding cannot carry that into
	 * the next one; "6001" is the status the first payment test relies on for its failure path.
	 */
	@After
	public void resetPay() {
		PayTask.setResultStatus("6001");
		PlatformServer.setPaid(false);
	}

	/**
	 * The password is fixed so login can use it. The coin balance set here matters only to the
	 * platform-coin test, which starts with 5.
	 */
	private void signIn(String name, int coins) {
		PlatformServer.addAccount(name, "secret1");
		PlatformServer.setWallet(name, coins);
		login(name, "secret1");
	}

	/** The game asks to charge six yuan; returns the page that opens. */
	private BuyRechargeActivity2 charge() {
		// The amount is given as "600". The page shows it as 6 in the pay button and as 60 goods,
		// and the WeChat plugin receives both "600" and "6".
		AFSDK.globalSetValue("Game_Charge_Money", "600");
		AFSDK.globalSetValue("Game_Server_Id", "3");
		AFSDK.globalSetValue("Game_Server_Name", "三区");
		// AF_Charge itself only starts the page by intent. The test waits for that intent and
		// builds the activity from it with setup(), which takes it through create, start and
		// resume.
		AFSDK.AF_Charge();
		Intent intent = started(BuyRechargeActivity2.class);
		return Robolectric.buildActivity(BuyRechargeActivity2.class, intent).setup().get();
	}

	/**
	 * Opened straight from the game activity rather than through AF_Charge; every test that uses
	 * it calls charge() earlier in the same test.
	 */
	private BuyRechargeActivity fullPage() {
		return Robolectric.buildActivity(BuyRechargeActivity.class, new Intent(game, BuyRechargeActivity.class)).setup().get();
	}

	/** Like waitFor, but also moves the main looper's clock, for messages the pages post with a delay. */
	private static void until(BooleanSupplier condition) {
		// Each poll advances the main looper's clock by 500 ms before testing. A condition that
		// waits on a delayed message therefore becomes true after enough polls instead of never.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return condition.getAsBoolean();
		});
	}

	private static Intent started(Class<?> cls) {
		return started(cls.getName());
	}

	/** The next started activity of that class name or action, skipping others. */
	private static Intent started(String what) {
		// A one-slot array lets the lambda hand out the match, since a lambda cannot assign a
		// local variable.
		Intent[] got = new Intent[1];
		until(() -> {
			// One started intent is taken per poll. Any that does not match is dropped from the
			// queue for good, so a later call cannot find it.
			Intent next = shadowOf(app()).getNextStartedActivity();
			// Matches either the action string or the component's class name, so the same helper
			// can wait for an ACTION_VIEW install intent or for a page by class.
			if (next != null && (what.equals(next.getAction())
					|| next.getComponent() != null && next.getComponent().getClassName().equals(what))) {
				got[0] = next;
			}
			return got[0] != null;
		});
		return got[0];
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(Activity page, String id) {
		// The id is looked up by resource name through Util.getResID. The unchecked cast lets
		// callers assign the result to WebView, ViewGroup or View without a cast of their own.
		return (T) page.findViewById(Util.getResID(page, id, "id"));
	}

	private static String text(Activity page, String id) {
		return ((TextView) find(page, id)).getText().toString();
	}

	private static void tap(Activity page, String... ids) {
		for (String id : ids) {
			// performClick returns true only when a click listener ran, so this also fails a tap
			// on a view with no handler; the id becomes the failure message.
			assertTrue(id, find(page, id).performClick());
		}
	}

	private boolean gameGotPayResult() {
		// Matches the message name whatever result it carried; the cancel and failure paths must
		// send none at all.
		return UnityPlayer.messages.stream().anyMatch(m -> m.contains("U3D_PayResult"));
	}

	/**
	 * Worked example: 600 gives "支付 6 元" and 60 goods named 元宝. The credit-card way stays hidden
	 * until pay_more is tapped, and pay_more then hides itself. Each way's image is tapped in
	 * turn: the tapped one must get a BitmapDrawable background and the one selected before must
	 * lose it, starting from Alipay's image as the first selection.
	 */
	@Test
	public void chargeOpensTheCompactPageWithAmountCurrencyAndWays() {
		signIn("pay01", 0);
		BuyRechargeActivity2 page = charge();
		assertEquals("支付 6 元", text(page, "pay_sure"));
		assertEquals("60", text(page, "info_goods"));
		assertEquals("元宝", text(page, "info_goods_name"));
		assertEquals("元宝", text(page, "pay_shangping"));
		assertEquals(View.GONE, find(page, "lift_xinyong_card").getVisibility());
		tap(page, "pay_more");
		assertEquals(View.GONE, find(page, "pay_more").getVisibility());
		assertEquals(View.VISIBLE, find(page, "lift_card").getVisibility());
		assertEquals(View.VISIBLE, find(page, "lift_xinyong_card").getVisibility());
		View before = find(page, "lift_zhifubao_img");
		assertTrue(before.getBackground() instanceof BitmapDrawable);
		for (String way : new String[] { "lift_weixin_img", "lift_info_img", "lift_chuxuka_img", "lift_xinyong_card_img",
				"lift_zhifubao_img" }) {
			tap(page, way);
			assertTrue(way, find(page, way).getBackground() instanceof BitmapDrawable);
			assertFalse(before.getBackground() instanceof BitmapDrawable);
			before = find(page, way);
		}
	}

	/**
	 * With the reset status, the pay tap ends in a failure toast and a finished page, with no
	 * result sent to the game. After PayTask is switched to "9000", a fresh page reports true to
	 * the game and toasts success.
	 */
	@Test
	public void alipayUnpaidSaysFailedAndPaidTellsTheGame() {
		signIn("pay02", 0);
		BuyRechargeActivity2 page = charge();
		tap(page, "pay_sure");
		until(() -> ShadowToast.showedToast("支付失败"));
		assertTrue(page.isFinishing());
		assertFalse(gameGotPayResult());

		PayTask.setResultStatus("9000");
		page = charge();
		tap(page, "pay_sure");
		until(() -> gameGot("U3D_PayResult", "true"));
		assertTrue(ShadowToast.showedToast("支付成功"));
		assertTrue(page.isFinishing());
	}

	/**
	 * The server is stopped before the tap so the order request gets no answer. The page must stay
	 * open for a retry, and finally restarts the server for the tests that follow.
	 */
	@Test
	public void payServerDownSaysTryAgainAndKeepsThePage() throws Exception {
		signIn("pay03", 0);
		BuyRechargeActivity2 page = charge();
		PlatformServer.stop();
		try {
			tap(page, "pay_sure");
			until(() -> ShadowToast.showedToast("出意外，请重试"));
			assertFalse(page.isFinishing());
		} finally {
			PlatformServer.start();
		}
	}

	@Test
	public void creditCardPaysInTheServersPageThenTellsTheGameAndTheService() {
		signIn("pay04", 0);
		BuyRechargeActivity2 page = charge();
		tap(page, "pay_more", "lift_xinyong_card_img", "pay_sure");
		Intent buy = started(BuyActivity.class);
		assertTrue(page.isFinishing());
		String order = buy.getStringExtra("orderid");
		assertNotNull(order);
		BuyActivity bank = Robolectric.buildActivity(BuyActivity.class, buy).setup().get();
		WebView web = find(bank, "webview");
		assertEquals(buy.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("orderid=" + order));
		assertFalse(gameGotPayResult());

		// Calls the page's WebViewClient directly with the success address, as the web view would
		// when that page starts loading.
		shadowOf(web).getWebViewClient().onPageStarted(web, "payment://success", null);
		waitFor(() -> gameGot("U3D_PayResult", "true"));
		assertTrue(bank.isFinishing());
		// getNextStartedService hands back the oldest queued service start, which here is the one
		// the success path began.
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals("com.test.intentservice", service.getAction());
		assertEquals(order, service.getStringExtra("orderid"));
		assertEquals(PayFinishService.class.getName(),
				app().getPackageManager().resolveService(service, 0).serviceInfo.name);
	}

	/**
	 * Back is consumed and finishes the bank page, and destroying it reports false and starts the
	 * check service with the order id. A service run while the server says unpaid reports false
	 * again. After setPaid(true), a second run reports true.
	 */
	@Test
	public void leavingTheDebitCardPageFailsUntilTheServiceFindsTheOrderPaid() {
		signIn("pay05", 0);
		BuyRechargeActivity2 page = charge();
		tap(page, "pay_more", "lift_chuxuka_img", "pay_sure");
		Intent buy = started(BuyActivity.class);
		ActivityController<BuyActivity> bank = Robolectric.buildActivity(BuyActivity.class, buy).setup();
		assertTrue(bank.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(bank.get().isFinishing());
		// Pausing, stopping and destroying runs the rest of the lifecycle; the false result is
		// awaited only after this.
		bank.pause().stop().destroy();
		waitFor(() -> gameGot("U3D_PayResult", "false"));
		assertFalse(gameGot("U3D_PayResult", "true"));
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(buy.getStringExtra("orderid"), service.getStringExtra("orderid"));

		// Messages are cleared before each service run so each wait sees only that run's result.
		UnityPlayer.messages.clear();
		Robolectric.buildService(PayFinishService.class, service).create().startCommand(0, 1);
		waitFor(() -> gameGot("U3D_PayResult", "false"));
		PlatformServer.setPaid(true);
		UnityPlayer.messages.clear();
		Robolectric.buildService(PayFinishService.class, service).create().startCommand(0, 2);
		waitFor(() -> gameGot("U3D_PayResult", "true"));
	}

	/**
	 * With a balance of 5 against a 6-yuan charge, the coin way sends the player to
	 * PlatformCoinActivity. With 6, the server decides: unpaid gives 支付未完成 and keeps the page,
	 * while paid lets the same page finish.
	 */
	@Test
	public void platformCoinOpensTheCoinPageWhenShortElseTheServerDecides() {
		signIn("pay06", 5);
		BuyRechargeActivity2 page = charge();
		// Waits until Conet.WallMoney holds the server's balance before tapping, since the coin
		// path depends on it.
		waitFor(() -> "5".equals(Conet.WallMoney));
		tap(page, "lift_info_img", "pay_sure");
		started(PlatformCoinActivity.class);

		PlatformServer.setWallet("pay06", 6);
		page = charge();
		waitFor(() -> "6".equals(Conet.WallMoney));
		tap(page, "lift_info_img", "pay_sure");
		until(() -> ShadowToast.showedToast("支付未完成"));
		assertFalse(page.isFinishing());
		PlatformServer.setPaid(true);
		tap(page, "pay_sure");
		until(page::isFinishing);
	}

	/**
	 * Without the plugin package, the tap starts an ACTION_VIEW install of a non-empty APK and
	 * keeps the page open. Once the package is known, a new charge starts the plugin's
	 * WXMainActivity with the app id, the amount as "600" and "6", the currency and an order id,
	 * and the page finishes.
	 */
	@Test
	public void wechatOrderGoesToThePluginOrToInstallingIt() {
		signIn("pay07", 0);
		BuyRechargeActivity2 page = charge();
		tap(page, "lift_weixin_img", "pay_sure");
		Intent install = started(Intent.ACTION_VIEW);
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("quanminsifu44755.apk", apk.getName());
		assertTrue(apk.length() > 0);
		assertFalse(page.isFinishing());

		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.zenvenor.quanminsifu44755";
		wechat.applicationInfo = new ApplicationInfo();
		wechat.applicationInfo.packageName = wechat.packageName;
		// Registering the package with the shadow PackageManager makes it visible to package
		// lookups, which switches the page to the plugin path.
		shadowOf(app().getPackageManager()).installPackage(wechat);
		page = charge();
		tap(page, "lift_weixin_img", "pay_sure");
		Intent plugin = started("com.zenvenor.quanminsifu44755.WXMainActivity");
		assertEquals("android.intent.action.WXVIEW", plugin.getAction());
		assertEquals("wx-393", plugin.getStringExtra("app_id"));
		assertEquals("600", plugin.getStringExtra("cash"));
		assertEquals("6", plugin.getStringExtra("amount"));
		assertEquals("元宝", plugin.getStringExtra("currency"));
		assertNotNull(plugin.getStringExtra("orderid"));
		assertTrue(page.isFinishing());
	}

	/**
	 * Each left menu entry must replace the right panel with exactly one child holding that
	 * entry's own button. The discount list toggles between GONE and VISIBLE on repeated taps.
	 */
	@Test
	public void fullPageMenuSwitchesEveryWayAndChecksCardNumbers() {
		signIn("pay08", 0);
		charge();
		BuyRechargeActivity page = fullPage();
		ViewGroup right = find(page, "right");
		String[][] ways = { { "lift_weixin", "weixin_bootom_btn" }, { "lift_zhifubao", "zhifubao_bootom_btn" },
				{ "lift_caifutong", "caifutong_btn_bootom" }, { "lift_card", "debitcard_bootom_btn" },
				{ "lift_xinyong_card", "credit_bootom_btn" }, { "lift_phone_card", "phone_bootom_btn" },
				{ "lift_game_card", "game_bootom_btn" }, { "lift_info", "roof_bootom_btn" },
				{ "lift_person", "ledi_manz_cheap_text" } };
		for (String[] way : ways) {
			tap(page, way[0]);
			assertEquals(way[0], 1, right.getChildCount());
			assertNotNull(way[0], view(right, way[1]));
		}

		View list = find(page, "layout_discount_layout");
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, find(page, "ledi_g_buy_recharge_discount_list").getVisibility());
		tap(page, "ledi_g_buy_recharge_discount_list");
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals("充值100元以上送10%", text(page, "ledi_money_discount_listtext"));
		tap(page, "ledi_g_buy_recharge_discount_list");
		assertEquals(View.GONE, list.getVisibility());

		// Four invalid card entries follow, each refused by field name: a 9-digit phone card
		// number; a 9-digit phone password after a 10-digit number; a 7-digit game card number;
		// and a 5-digit game password after an 8-digit number. assertSame then shows that no
		// dialog opened for any of them.
		Dialog before = latestDialog();
		tap(page, "lift_phone_card");
		refuses(page, "phone_kahao_edit", "123456789", "phone_password_edit", "1234567890", "phone_bootom_btn", "卡号");
		refuses(page, "phone_kahao_edit", "1234567890", "phone_password_edit", "123456789", "phone_bootom_btn", "卡密");
		tap(page, "lift_game_card");
		refuses(page, "game_kahao_edit", "1234567", "game_password_edit", "123456", "game_bootom_btn", "卡号");
		refuses(page, "game_kahao_edit", "12345678", "game_password_edit", "12345", "game_bootom_btn", "卡密");
		assertSame(before, latestDialog());
	}

	/**
	 * Resets toasts first so the assertion reads this submission's toast; what is 卡号 or 卡密 and
	 * names the field the page must reject.
	 */
	private static void refuses(Activity page, String cardField, String card, String passField, String pass, String button,
			String what) {
		ShadowToast.reset();
		type(find(page, cardField), card);
		type(find(page, passField), pass);
		tap(page, button);
		assertEquals(what + "不符合规则，请检查", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Both pages are closed both ways, by their return view and by the back key. Each must finish,
	 * show 取消充值 and send no pay result. charge() is called again for the second compact page
	 * because the first has finished.
	 */
	@Test
	public void backOrReturnOnEitherPageClosesItAsCancelled() {
		signIn("pay09", 0);
		BuyRechargeActivity2 compact = charge();
		assertEquals("返回", text(compact, "pay_back"));
		cancels(compact, "pay_back");
		cancels(charge(), null);
		cancels(fullPage(), "back");
		cancels(fullPage(), null);
	}

	private void cancels(Activity page, String button) {
		ShadowToast.reset();
		if (button == null) {
			page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		} else {
			tap(page, button);
		}
		assertTrue(page.isFinishing());
		waitForToast("取消充值");
		assertFalse(gameGotPayResult());
	}

	/**
	 * The status is read from the braces after resultStatus=, wherever that key sits, and empty
	 * braces give an empty string. A resultStatus written inside another field's braces gives
	 * null, and so does a null input.
	 */
	@Test
	public void payResultReadsTheStatusBracesWherever() {
		assertEquals("9000", new PayResult("resultStatus={9000};memo={};result={x}").getResultStatus());
		assertEquals("8000", new PayResult("memo={处理中};resultStatus={8000};result={}").getResultStatus());
		assertEquals("", new PayResult("resultStatus={};memo={}").getResultStatus());
		assertNull(new PayResult("memo={resultStatus=9000}").getResultStatus());
		assertNull(new PayResult(null).getResultStatus());
	}
}
