/*
 * Drives the AFSDK bridge inside a game started by GameHarness and checks what reaches the game,
 * the platform server and the screen. Each test calls AFSDK's static entry points or posts its
 * callback messages. It then pumps the main looper with waitFor or settle and reads
 * UnityPlayer.messages, toasts, dialogs or the roles PlatformServer recorded. Global values and
 * registered function keys outlive a test, so a test that changes one puts it back in a finally
 * block. Tests that need a logged-in player first add an account to the server, then go through
 * the harness's login.
 */
package com.zenvenor.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.ImageView;

import com.belvotia.activity_393.MainPagerActivityDialog;
import com.belvotia.util.Operate;
import com.unity3d.player.UnityPlayer;
import com.zenvenor.quanminsifu.GameHarness;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import server.PlatformServer;

/** AFSDK's rules, and entering the game, quitting, switching account and a refused session. */
public class BridgeTest extends GameHarness {

	/**
	 * Toast text expected when a login success arrives while the SDK id or the SDK uid global is
	 * empty; waitForToast matches it exactly.
	 */
	private static final String EMPTY_UID_TOAST = "!!! sdk 或 sdk_uid 为空，请检查";

	@Test
	public void appInfoAndKeyLookup() {
		// The expected values mirror the configuration the game is started with.
		assertEquals("44755", AFSDK.globalGetValue(Const.SDK));
		assertEquals("393", AFSDK.globalGetValue("Game_Id"));
		assertEquals("com.zenvenor.quanminsifu.MainActivity", AFSDK.globalGetValue("Main_Activity_Name"));
		assertEquals("http://game.server.example/client", AFSDK.globalGetValue(Const.CLIENT_URL));
		assertEquals("Android_44755", AFSDK.globalGetValue(Const.CHANNEL));
		// A key that was never set yields the empty string, not null.
		assertEquals("", AFSDK.globalGetValue("Game_No_Such_Key"));

		// The user center opens no screen here; the call only shows this toast.
		AFSDK.AF_EnterUserCenter();
		waitForToast("请通过浮标进行操作");

		// Clears earlier toasts and messages so the checks below see only what the following calls
		// produce.
		ShadowToast.reset();
		UnityPlayer.messages.clear();
		Dialog before = latestDialog();
		// Registers a key whose method name does not exist, so AF_CallFun on it must fail quietly:
		// no message to the game, no new dialog, no toast. AF_OnRoleCreate is held to the same
		// silence.
		AFSDK.getInstance().registerFunction("Fun_Test_Missing", "noSuchMethod");
		try {
			AFSDK.AF_OnRoleCreate();
			AFSDK.AF_CallFun("Fun_Test_Missing");
			settle();
		} finally {
			// Removes the key even if a call throws, so later tests do not inherit it.
			AFSDK.getInstance().deleteKey("Fun_Test_Missing");
		}
		assertTrue(UnityPlayer.messages.isEmpty());
		assertSame(before, latestDialog());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void loginResultUidAndBackToLogin() {
		// The game uid is the SDK id and the SDK uid joined by an underscore: 44755 and 777 give
		// 44755_777.
		AFSDK.globalSetValue(GameMiniData.SDK_UID, "777");
		AFSDK.getInstance().sendEmptyMessage(Const.CALLBACK_LOGIN_SUCCESS);
		waitFor(() -> gameGot("U3D_LoginResult", "44755_777"));
		assertEquals("44755_777", AFSDK.globalGetValue(GameMiniData.GAME_UID));

		// Back-to-login clears both uids and sends the game an empty argument.
		AFSDK.getInstance().sendEmptyMessage(Const.CALLBACK_BACK_TO_LOGIN);
		waitFor(() -> gameGot("U3D_BackToLogin", ""));
		assertEquals("", AFSDK.globalGetValue(GameMiniData.SDK_UID));
		assertEquals("", AFSDK.globalGetValue(GameMiniData.GAME_UID));

		// First case: the SDK uid was just cleared. Second case: the uid is set but the SDK id is
		// empty. The finally block restores the id that every other test expects.
		loginSuccessOnlyToasts();
		AFSDK.globalSetValue(GameMiniData.SDK_UID, "777");
		AFSDK.globalSetValue(Const.SDK, "");
		try {
			loginSuccessOnlyToasts();
		} finally {
			AFSDK.globalSetValue(Const.SDK, "44755");
		}
	}

	/**
	 * Posts a login success and requires the empty-uid toast with no U3D_LoginResult sent.
	 * Messages and toasts are cleared first so that an earlier result cannot satisfy the checks.
	 */
	private void loginSuccessOnlyToasts() {
		UnityPlayer.messages.clear();
		ShadowToast.reset();
		AFSDK.getInstance().sendEmptyMessage(Const.CALLBACK_LOGIN_SUCCESS);
		waitForToast(EMPTY_UID_TOAST);
		assertFalse(UnityPlayer.messages.stream().anyMatch(m -> m.contains("U3D_LoginResult")));
	}

	@Test
	public void ownQuitDialogWithoutPlatformDialog() {
		// While the Android key-down function is registered, AF_QuitDialog opens no new dialog.
		Dialog before = latestDialog();
		AFSDK.getInstance().registerFunction(Const.FUN_ANDROID_ON_KEY_DOWN, "onKeyDown");
		try {
			AFSDK.AF_QuitDialog();
			settle();
			assertSame(before, latestDialog());
		} finally {
			AFSDK.getInstance().deleteKey(Const.FUN_ANDROID_ON_KEY_DOWN);
		}

		// Without the platform quit-dialog mapping, the SDK falls back to its own AlertDialog
		// titled 退出, and confirming it finishes the activity.
		AFSDK.getInstance().deleteKey(Const.FUN_QUIT_DIALOG);
		try {
			AFSDK.AF_QuitDialog();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("退出", ((ShadowAlertDialog) Shadow.extract(quit)).getTitle().toString());
			quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			settle();
			assertTrue(game.isFinishing());
		} finally {
			// Restores the default mapping so later tests get the platform dialog again.
			AFSDK.getInstance().registerFunction(Const.FUN_QUIT_DIALOG, "SDK_QuitDialog");
		}
	}

	@Test
	public void enterGameReportsTheRole() {
		// A real login sets the SDK uid. The role globals set next are what the report is built
		// from.
		PlatformServer.addAccount("bridge01", "secret1");
		login("bridge01", "secret1");
		String uid = AFSDK.globalGetValue(GameMiniData.SDK_UID);
		AFSDK.globalSetValue(GameMiniData.ROLE_NAME, "【S1】Hero");
		AFSDK.globalSetValue(GameMiniData.ROLE_LEVEL, "35");
		AFSDK.globalSetValue(GameMiniData.SERVER_ID, "7");
		AFSDK.globalSetValue(GameMiniData.SERVER_NAME, "双线7区");
		AFSDK.globalSetValue(GameMiniData.ROLE_GAME_MONEY, "888");
		AFSDK.globalSetValue(GameMiniData.ROLE_CREATE_TIME, "1700000000");
		// Counts the roles before the call, so the new report is the entry at that index even if
		// earlier tests added roles.
		int reported = PlatformServer.roles.size();

		AFSDK.AF_OnEnterGame();
		waitFor(() -> PlatformServer.roles.size() > reported);
		// roleid is the uid followed by the creation time, and rolename loses its bracketed
		// prefix: 【S1】Hero becomes Hero. vip is 0 because no vip global is set.
		Map<String, String> role = PlatformServer.roles.get(reported);
		Map<String, String> expected = Map.of("gid", "393", "uid", uid, "roleid", uid + "1700000000",
				"rolename", "Hero", "rolelevel", "35", "serverid", "7", "servername", "双线7区", "vip", "0",
				"money", "888");
		// containsAll lets the report carry extra fields, and the report is printed if the check
		// fails.
		assertTrue(role.toString(), role.entrySet().containsAll(expected.entrySet()));
	}

	@Test
	public void platformQuitDialog() {
		// With the default mapping the platform's dialog appears, titled 退出游戏. Its negative button
		// dismisses it and leaves the game running.
		AFSDK.AF_QuitDialog();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出游戏", ((ShadowAlertDialog) Shadow.extract(quit)).getTitle().toString());
		quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertFalse(quit.isShowing());
		assertFalse(game.isFinishing());

		// finishGame reports the player's choice through its callback, and the one-element array
		// lets the lambda store it.
		boolean[] quitting = { false };
		Operate.finishGame(game, q -> quitting[0] = q);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(quitting[0]);
	}

	@Test
	public void switchAccountOpensTheLoginBoxAgain() {
		PlatformServer.addAccount("bridge02", "secret2");
		login("bridge02", "secret2");
		// After login the float button is in the window. Switching account must remove it, clear
		// both uids and show the login pager dialog again.
		waitFor(this::floatShown);

		AFSDK.AF_SwitchAccount();
		waitFor(() -> latestDialog() instanceof MainPagerActivityDialog && latestDialog().isShowing());
		assertFalse(floatShown());
		assertEquals("", AFSDK.globalGetValue(GameMiniData.SDK_UID));
		assertEquals("", AFSDK.globalGetValue(GameMiniData.GAME_UID));
	}

	@Test
	public void sessionTheServerDidNotIssueIsRefused() {
		// Feeds the login callback a session the server never issued. The game gets an empty login
		// result, and the later session check answers false and never true.
		Operate.backListener.loginReback("forged-session", "10001");
		waitFor(() -> gameGot("U3D_LoginResult", ""));
		AFSDK.AF_CheckSessionValid();
		waitFor(() -> gameGot("U3D_SessionResult", "false"));
		assertFalse(gameGot("U3D_SessionResult", "true"));
	}

	private boolean floatShown() {
		// Any ImageView attached through the activity's window manager counts as the float button.
		ShadowWindowManagerImpl windows = Shadow.extract(game.getWindowManager());
		return windows.getViews().stream().anyMatch(v -> v instanceof ImageView);
	}
}
