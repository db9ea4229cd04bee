/*
 * Robolectric tests that drive the platform login box end to end. Each test opens the box through
 * AFSDK.AF_Login against PlatformServer, types into views found by resource name, and checks
 * toasts, dialogs and the U3D_LoginResult message sent to UnityPlayer. Tests that stop the server
 * or change PlatformServer.GAME restore it in finally, so later tests start from a working server.
 * Private helpers at the bottom wrap the recurring steps: tapping and waiting for a toast, opening
 * the box, logging in again and skipping the real-name form.
 */
package com.belvotia.activity_393;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvotia.floatwindow.activity.SMSVerActicity;
import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.util.Conet;
import com.belvotia.util.HttpRealname;
import com.belvotia.util.Util;
import com.belvotia.util.UtilOthers;
import com.belvotia.view.Ledi_dialog;
import com.unity3d.player.UnityPlayer;
import com.zenvenor.library.AFSDK;
import com.zenvenor.quanminsifu.GameHarness;
import com.zenvenor.quanminsifu.MainActivity;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.httpclient.NameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import server.PlatformServer;

/** Login box, registration, real-name check and password recovery. */
public class LoginBoxTest extends GameHarness {

	/**
	 * The ID number the real-name flow accepts; a copy with a different last character is refused
	 * in realNameFormChecksTheNameAndTheServerAnswer.
	 */
	private static final String ID_CARD = "11010519491231002X";

	@Test
	public void loginEntersTheGameAndRemembersTheAccount() {
		PlatformServer.addAccount("box01", "secret1");
		PlatformServer.addAccount("box02", "secret2");
		// box01 logs in first, so it is the account the box pre-fills when reopened.
		Dialog box = login("box01", "secret1");
		assertFalse(box.isShowing());
		// The game is told "44755_" plus the uid taken from the login answer.
		assertTrue(gameGot("U3D_LoginResult", "44755_" + Conet.uid));
		// Login also adds an ImageView window to the game, which is checked through the shadow
		// window manager.
		assertTrue(((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews().stream()
				.anyMatch(v -> v instanceof ImageView));

		box = openBox();
		assertFilled(box, "box01", "secret1", true);
		// Unticking remember-password and logging in makes the next box keep the name but not the
		// password.
		view(box, "landing_remember_password").performClick();
		box = logInAgain(box);
		assertFilled(box, "box01", "", false);
		// Ticking it again and typing the password saves it once more.
		view(box, "landing_remember_password").performClick();
		type(view(box, "password_edit"), "secret1");
		box = logInAgain(box);
		assertFilled(box, "box01", "secret1", true);
		type(view(box, "name_edit"), "box02");
		type(view(box, "password_edit"), "secret2");
		// The box is ticked at this point, so this click unticks it for box02.
		view(box, "landing_remember_password").performClick();
		box = logInAgain(box);
		assertFilled(box, "box02", "", false);
		// When the password is not remembered, the shared-preference password is stored as an
		// empty string, not removed.
		assertEquals("", MainPagerActivityDialog.pfUser.getString("passWord", null));
		// Choosing saved accounts from the drop-down restores each account's own password and
		// remember state.
		pick(box, "box01");
		assertFilled(box, "box01", "secret1", true);
		pick(box, "box02");
		assertFilled(box, "box02", "", false);
		assertEquals("", MainPagerActivityDialog.pfUser.getString("passWord", null));
	}

	/**
	 * Checks name, password and the remember box together so each step's expected state fits on
	 * one line.
	 */
	private static void assertFilled(Dialog box, String name, String password, boolean remembered) {
		assertEquals(name, text(box, "name_edit"));
		assertEquals(password, text(box, "password_edit"));
		assertEquals(remembered, ((CheckBox) view(box, "landing_remember_password")).isChecked());
	}

	@Test
	public void serverDownIsToldAndTheLoadingDialogCloses() throws Exception {
		PlatformServer.addAccount("box07", "secret7");
		Dialog box = openBox();
		// Stopped after the box is open, so only the login and register requests fail.
		PlatformServer.stop();
		try {
			type(view(box, "name_edit"), "box07");
			type(view(box, "password_edit"), "secret7");
			tap(view(box, "load"), "网络连接异常");
			// The loading dialog must also be dismissed after a failure.
			assertFalse(UtilOthers.dialog.isShowing());
			tap(view(box, "register"), "注册失败，请稍后");
			assertFalse(UtilOthers.dialog.isShowing());
			// Neither failure closes the box.
			assertTrue(box.isShowing());
		} finally {
			PlatformServer.start();
		}
	}

	@Test
	public void welcomePopupClosesItselfOnTheUiThreadAndUndimsTheGame() {
		UtilOthers.WelcomePopWindow(game);
		// The popup dims the game window to 0.3 while it shows; a delta of 0 asks for an exact
		// value.
		assertEquals(0.3f, game.getWindow().getAttributes().alpha, 0f);
		ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
		// Waits until no window still holds the welcome view; the popup closes itself without any
		// tap.
		waitFor(() -> windows.getViews().stream().noneMatch(v -> view(v, "ledi_welcomeaccount") != null));
		// Closing the popup restores full opacity.
		assertEquals(1f, game.getWindow().getAttributes().alpha, 0f);
	}

	@Test
	public void realNameLookupShowsTheFormForNoNameOnRecordWhateverVerifySaysAndWhenItFails() throws Exception {
		PlatformServer.addAccount("box08", "secret8");
		login("box08", "secret8");
		// verify is forced to 0 after login, so the result must not depend on it.
		Conet.verify = 0;
		// CopyOnWriteArrayList lets the waiting code read the list while the handler appends to
		// it.
		List<Integer> got = new CopyOnWriteArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				got.add(msg.what);
			}
		};
		HttpRealname.shareRealname(game, handler);
		waitFor(() -> got.size() == 1);
		// The second lookup runs with the server down and must post the same message code as the
		// first.
		PlatformServer.stop();
		try {
			HttpRealname.shareRealname(game, handler);
			waitFor(() -> got.size() == 2);
		} finally {
			PlatformServer.start();
		}
		// Exactly two messages arrive, one per lookup, and both carry what 1101.
		assertEquals(Arrays.asList(1101, 1101), got);
		assertFalse("boom".equals(Conet.realName_));
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() {
		PlatformServer.addAccount("box03", "secret3");
		Dialog box = openBox();
		type(view(box, "name_edit"), "");
		type(view(box, "password_edit"), "secret3");
		tap(view(box, "load"), "用户名不能为空");
		type(view(box, "name_edit"), "box03");
		type(view(box, "password_edit"), "");
		tap(view(box, "load"), "密码不能为空");
		// No loading or other dialog opened in front of the box for the empty-field cases.
		assertTrue(latestDialog() == box);

		type(view(box, "password_edit"), "secret4");
		tap(view(box, "load"), "用户名或密码不正确");
		assertTrue(box.isShowing());
		// A wrong password must not reach the game.
		assertFalse(UnityPlayer.messages.stream().anyMatch(m -> m.contains("U3D_LoginResult")));
	}

	@Test
	public void quickRegisterKeepsAPictureAndLogsTheSavedAccountInAgain() {
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		Dialog box = openBox();
		view(box, "register").performClick();
		waitForToast("注册成功");
		String name = text(box, "name_edit");
		assertTrue(name.startsWith("qk"));
		// Exactly one .png file is written for the new quick account; this assumes the Pictures
		// folder holds none beforehand.
		assertEquals(1, pictures.listFiles((d, f) -> f.endsWith(".png")).length);
		skipRealName();
		waitFor(() -> gameGot("U3D_LoginResult", "44755_" + Conet.uid));
		// Kept so that the second login can be checked against the same uid.
		String uid = Conet.uid;

		UnityPlayer.messages.clear();
		box = openBox();
		// A second register click refills the saved quick account instead of creating a new one.
		view(box, "register").performClick();
		assertEquals(name, text(box, "name_edit"));
		skipRealName();
		waitFor(() -> gameGot("U3D_LoginResult", "44755_" + uid));
		// Only one account is saved across both rounds.
		assertEquals(1, Conet.usersData.size());
	}

	@Test
	public void phoneRegisterLogsIn() {
		Dialog box = openBox();
		view(box, "zhuce_btn_user").performClick();
		type(view(box, "ledi_phonenumber_register"), "13900000001");
		view(box, "ledi__register_phone_yanzheng").performClick();
		// The test server records the code it sent, and the test then types that code in.
		waitFor(() -> PlatformServer.lastCode("13900000001") != null);
		type(view(box, "ledi__register_phone_yanzhengma"), PlatformServer.lastCode("13900000001"));
		type(view(box, "ledi__register_phone_mima"), "secret5");
		view(box, "ledi_register_phone_tijiao").performClick();
		waitFor(() -> gameGot("U3D_LoginResult", "44755_" + Conet.uid));
		assertTrue(ShadowToast.showedToast("注册成功"));
		assertFalse(box.isShowing());
	}

	@Test
	public void phoneRegisterAnswersEachBadField() {
		// Registers this phone number as an existing account for the last case.
		PlatformServer.addAccount("13900000002", "secret6");
		Dialog box = openBox();
		view(box, "zhuce_btn_user").performClick();
		View code = view(box, "ledi__register_phone_yanzheng");
		View submit = view(box, "ledi_register_phone_tijiao");
		tap(code, "手机号不能为空");
		type(view(box, "ledi_phonenumber_register"), "1390000000");
		tap(code, "手机号输入有误");
		// Each row holds phone, code, password and the expected toast, and every field is retyped
		// each round so no value carries over. The code 123456 was never sent, so a well-formed
		// row fails on the code, and the last row uses the already registered number.
		String[][] cases = { { "", "", "", "手机号不能为空" }, { "23900000003", "", "", "手机格式不正确" },
				{ "13900000003", "", "", "验证码不能为空" }, { "13900000003", "12345a", "", "验证码格式有误" },
				{ "13900000003", "123456", "", "密码不能为空" }, { "13900000003", "123456", "abc12", "密码长度必须大于6位" },
				{ "13900000003", "123456", "abc 123", "密码长度必须大于6位,小于20位" },
				{ "13900000003", "123456", "secret7", "验证码不正确" }, { "13900000002", "123456", "secret7", "该手机号已注册" } };
		for (String[] c : cases) {
			type(view(box, "ledi_phonenumber_register"), c[0]);
			type(view(box, "ledi__register_phone_yanzhengma"), c[1]);
			type(view(box, "ledi__register_phone_mima"), c[2]);
			tap(submit, c[3]);
		}
		assertTrue(box.isShowing());
	}

	@Test
	public void realNameFormChecksTheNameAndTheServerAnswer() {
		PlatformServer.addAccount("box04", "secret8");
		Dialog box = openBox();
		type(view(box, "name_edit"), "box04");
		type(view(box, "password_edit"), "secret8");
		view(box, "load").performClick();
		// Logging box04 in brings up the real-name form.
		Dialog form = realNameForm();
		View yes = view(form, "pay_realname_yes");
		tap(yes, "姓名或身份证不能为空！");
		type(view(form, "pay_realname"), "Zhang");
		type(view(form, "pay_realname2"), ID_CARD);
		// The Latin name is rejected at once, so the latest toast is read right after the click.
		yes.performClick();
		assertEquals("请输入正确的姓名！", ShadowToast.getTextOfLatestToast());
		type(view(form, "pay_realname"), "张三");
		// Same as ID_CARD except for the last character; the form stays open after the refusal.
		type(view(form, "pay_realname2"), "110105194912310021");
		tap(yes, "身份证号码验证失败，请重新尝试！");
		assertTrue(form.isShowing());
		type(view(form, "pay_realname2"), ID_CARD);
		yes.performClick();
		waitFor(() -> gameGot("U3D_LoginResult", "44755_" + Conet.uid));
		assertFalse(form.isShowing());

		UnityPlayer.messages.clear();
		box = openBox();
		// The box pre-fills box04's account, so load is pressed without typing.
		view(box, "load").performClick();
		waitFor(() -> gameGot("U3D_LoginResult", "44755_" + Conet.uid));
		// The stored real name is kept, and no real-name form appears on this login.
		assertEquals("张三", Conet.realName_);
		assertTrue(view(latestDialog(), "pay_realname_no") == null);
	}

	@Test
	public void recoverPasswordSavesTheAccountAndOpensTheBoxAgain() {
		PlatformServer.addAccount("box05", "secret9");
		// Recovery needs a phone bound to the account first.
		bindPhone("box05", "13900000005");
		SMSVerActicity page = recoverPage();
		type(page.findViewById(id("ledi_identify_username_input_et")), "box05");
		type(page.findViewById(id("ledi_identify_get_et")), "13900000005");
		page.findViewById(id("ledi_identify_get_btn")).performClick();
		waitFor(() -> PlatformServer.lastCode("13900000005") != null);
		type(page.findViewById(id("ledi_identify_input_et")), PlatformServer.lastCode("13900000005"));
		type(page.findViewById(id("ledi_new_password_input_et")), "newpass1");
		type(page.findViewById(id("ledi_password_confirm_input_et")), "newpass1");
		page.findViewById(id("ledi_identify_submit")).performClick();
		// On success the page finishes and reopens the login box filled with the new password.
		waitFor(() -> page.isFinishing());
		assertTrue(ShadowToast.showedToast("密码修改成功，请重新登录！"));
		Dialog box = latestDialog();
		assertTrue(box instanceof MainPagerActivityDialog && box.isShowing());
		assertEquals("box05", text(box, "name_edit"));
		assertEquals("newpass1", text(box, "password_edit"));
		view(box, "load").performClick();
		skipRealName();
		waitFor(() -> gameGot("U3D_LoginResult", "44755_" + Conet.uid));
	}

	@Test
	public void recoverAnswersEachBadField() {
		PlatformServer.addAccount("box06", "secret10");
		bindPhone("box06", "13900000006");
		SMSVerActicity page = recoverPage();
		View get = page.findViewById(id("ledi_identify_get_btn"));
		tap(get, "手机号或用户名不能为空！");
		// A two-letter user name is refused before any code is requested.
		type(page.findViewById(id("ledi_identify_username_input_et")), "b6");
		type(page.findViewById(id("ledi_identify_get_et")), "13900000006");
		tap(get, "请输入正确的手机号或用户名！");
		type(page.findViewById(id("ledi_identify_username_input_et")), "box06");
		// No code was requested, so the well-formed last row fails on the server with the
		// change-failed message.
		String[][] cases = { { "", "newpass2", "newpass2", "任意信息都不能为空！" },
				{ "12345", "newpass2", "newpass2", "有信息格式错误！" }, { "123456", "new", "new", "有信息格式错误！" },
				{ "123456", "newpass2", "newpass3", "两次密码输入不一样！" }, { "123456", "newpass2", "newpass2", "修改失败，请重新修改！" } };
		for (String[] c : cases) {
			type(page.findViewById(id("ledi_identify_input_et")), c[0]);
			type(page.findViewById(id("ledi_new_password_input_et")), c[1]);
			type(page.findViewById(id("ledi_password_confirm_input_et")), c[2]);
			tap(page.findViewById(id("ledi_identify_submit")), c[3]);
		}
		// No failing case closes the page.
		assertFalse(page.isFinishing());
	}

	@Test
	public void backOnTheBoxBringsItBackAfterASecond() {
		Dialog box = openBox();
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(box.isShowing());
		// idleFor advances the paused main looper's clock: at 900 ms the hidden box is still the
		// latest dialog, and by 1000 ms a login box is showing again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertTrue(latestDialog() == box);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(latestDialog() instanceof MainPagerActivityDialog && latestDialog().isShowing());
	}

	@Test
	public void noticeComesBeforeTheBox() throws Exception {
		// With noticeStatus set to 1 the notice dialog comes before the box; finally puts it back
		// to 0.
		PlatformServer.GAME.put("noticeStatus", 1);
		try {
			UnityPlayer.messages.clear();
			// A fresh MainActivity runs init, so the changed game setting is loaded.
			Robolectric.buildActivity(MainActivity.class).setup();
			waitFor(() -> gameGot("U3D_InitResult", "true"));
			AFSDK.AF_Login();
			waitFor(() -> latestDialog() instanceof Ledi_dialog);
			Dialog notice = latestDialog();
			// The notice text comes from the game info the server sends.
			assertEquals("欢迎来到游戏 gw44755", text(notice, "ledi_notice_text"));
			// The notice button closes the notice, and the login box follows.
			view(notice, "c1wan_log_dialog_btn").performClick();
			assertFalse(notice.isShowing());
			assertTrue(latestDialog() instanceof MainPagerActivityDialog && latestDialog().isShowing());
		} finally {
			PlatformServer.GAME.put("noticeStatus", 0);
		}
	}

	@Test
	public void utilRules() {
		// Boundary cases: 20-character strings are the longest allowed and 21 fail, 6 is the
		// shortest password and 4 the shortest user name.
		assertTrue(Util.isMobileNO("13912345678") && Util.isMobileNO("19912345678"));
		assertFalse(Util.isMobileNO("12912345678") || Util.isMobileNO("1391234567") || Util.isMobileNO("139123456789")
				|| Util.isMobileNO("1391234567a") || Util.isMobileNO(""));
		assertTrue(Util.checkPassWord("abc_12") && Util.checkPassWord("a1234567890123456789"));
		assertFalse(Util.checkPassWord("abc12") || Util.checkPassWord("a12345678901234567890")
				|| Util.checkPassWord("abc 123") || Util.checkPassWord("密码123456"));
		assertTrue(Util.checkUserName("ab_1") && Util.checkUserName("a1234567890123456789"));
		assertFalse(Util.checkUserName("ab1") || Util.checkUserName("a12345678901234567890")
				|| Util.checkUserName("ab-12"));
		// Real names accept 2 to 10 ideographs, with a middle dot only inside the name.
		assertTrue(Util.checkUserRealName("张三") && Util.checkUserRealName("阿卜杜·热西提")
				&& Util.checkUserRealName("一二三四五六七八九十"));
		assertFalse(Util.checkUserRealName("张") || Util.checkUserRealName("一二三四五六七八九十一")
				|| Util.checkUserRealName("·张三") || Util.checkUserRealName("张三·") || Util.checkUserRealName("Zhang"));
	}

	/** Taps and waits for the toast the tap brings. */
	private static void tap(View button, String toast) {
		// Clearing recorded toasts first makes the wait match a toast from this click, not an
		// older one with the same text.
		ShadowToast.reset();
		button.performClick();
		waitForToast(toast);
	}

	private Dialog openBox() {
		AFSDK.AF_Login();
		// Waits until the box is both the latest dialog and showing.
		waitFor(() -> latestDialog() instanceof MainPagerActivityDialog && latestDialog().isShowing());
		return latestDialog();
	}

	/**
	 * Messages are cleared first so gameGot only sees the result of this login; the box is then
	 * reopened for the next step.
	 */
	private Dialog logInAgain(Dialog box) {
		UnityPlayer.messages.clear();
		view(box, "load").performClick();
		skipRealName();
		waitFor(() -> gameGot("U3D_LoginResult", "44755_" + Conet.uid));
		return openBox();
	}

	private static Dialog realNameForm() {
		// The real-name form is recognised by its pay_realname_no button.
		waitFor(() -> view(latestDialog(), "pay_realname_no") != null && latestDialog().isShowing());
		return latestDialog();
	}

	/**
	 * Declines the real-name form so the login can go on without it.
	 */
	private static void skipRealName() {
		view(realNameForm(), "pay_realname_no").performClick();
	}

	private static void pick(Dialog box, String name) {
		view(box, "xiala_img").performClick();
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		// indexOf gives -1 when the name is not in the list.
		shadowOf(list).clickOnItem(Arrays.asList(shadowOf(list).getItems()).indexOf(name));
	}

	private static String text(Dialog dialog, String id) {
		return ((TextView) view(dialog, id)).getText().toString();
	}

	private static int id(String name) {
		return Util.getResID(RuntimeEnvironment.getApplication(), name, "id");
	}

	private static void bindPhone(String user, String phone) {
		// Asks for an SMS code for the phone, then binds the phone with the code the test server
		// recorded.
		HttpUtil.getData("http://api.platform.example/sms/bind", new NameValuePair[] { new NameValuePair("phone", phone) });
		HttpUtil.getData("http://api.platform.example/user/bindmobile", new NameValuePair[] {
				new NameValuePair("user", user), new NameValuePair("phone", phone),
				new NameValuePair("code", PlatformServer.lastCode(phone)) });
	}

	private SMSVerActicity recoverPage() {
		view(openBox(), "landing_getback_password").performClick();
		// Robolectric records the started Intent instead of launching it, so the test builds the
		// activity from that Intent.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(SMSVerActicity.class, intent).setup().get();
	}
}
