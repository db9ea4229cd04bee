/*
 * Checks the platform core as the harness starts it. It covers the init result the game receives,
 * the settings the start loads, the init failure when the server is down, and a session check
 * after a real login.
 */
package com.zenvenor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvotia.util.Conet;
import com.unity3d.player.UnityPlayer;
import com.zenvenor.library.AFSDK;
import com.zenvenor.quanminsifu.GameHarness;
import com.zenvenor.quanminsifu.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.PlatformServer;

/** Start, session check, entering the game, quitting and switching account. */
public class PlatformCoreTest extends GameHarness {

	@Test
	public void startLoadsTheGameSettings() {
		// The harness's start already waited for this message. Currency and gid are the settings
		// the start loaded.
		assertTrue(gameGot("U3D_InitResult", "true"));
		assertEquals("元宝", Conet.gameInfor.getCurrency());
		assertEquals("393", Conet.gid);
	}

	@Test
	public void startWithoutServerTellsTheGameInitFailed() throws Exception {
		// Stops the class-wide server before a second MainActivity start, so init must report
		// false. The finally block restarts the server for later tests.
		PlatformServer.stop();
		try {
			UnityPlayer.messages.clear();
			Robolectric.buildActivity(MainActivity.class).setup();
			waitFor(() -> gameGot("U3D_InitResult", "false"));
			assertFalse(gameGot("U3D_InitResult", "true"));
		} finally {
			PlatformServer.start();
		}
	}

	@Test
	public void sessionCheckAfterLogin() {
		PlatformServer.addAccount("core01", "secret1");
		login("core01", "secret1");
		// After a real login the session check answers true.
		AFSDK.AF_CheckSessionValid();
		waitFor(() -> gameGot("U3D_SessionResult", "true"));
	}
}
