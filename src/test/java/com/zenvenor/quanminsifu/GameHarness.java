package com.zenvenor.quanminsifu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.belvotia.util.Conet;
import com.belvotia.util.Operate;
import com.belvotia.util.Util;
import com.unity3d.player.UnityPlayer;
import com.zenvenor.library.AFSDK;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.PlatformServer;

/**
 * Starts the game as the device and Unity would: the stand-in server, MainActivity, then the
 * game's globalInit. Tests then play the game's calls and the player's taps.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness {

	protected MainActivity game;

	@BeforeClass
	public static void startServer() throws Exception {
		// One server per test class, so accounts and reported roles carry over between its tests.
		PlatformServer.start();
	}

	@Before
	public void startGame() {
		UnityPlayer.messages.clear();
		// Conet keeps the logged-in user and phone in statics across tests.
		Conet.user = null;
		Conet.phone = "";
		game = Robolectric.buildActivity(MainActivity.class).setup().get();
		// globalInit runs only after the game has been told init succeeded.
		waitFor(() -> UnityPlayer.messages.contains("AF_Recieve.U3D_InitResult(true)"));
		AFSDK.globalInit("android", 0);
		settle();
	}

	@After
	public void removeFloat() {
		// The float is added to the window manager; it is removed so the next test starts without
		// it.
		Operate.destoryFloatView(game);
	}

	/** Runs the main looper until the condition holds; the app's threads get up to ten seconds. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Each pass runs posted main-thread work; the sleep lets the app's own threads move
			// on.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			sleep(20);
		}
	}

	/** Runs the main looper and the app's threads for a while, when nothing is to be waited for. */
	protected static void settle() {
		// 15 passes of 20 ms come to about 300 ms.
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(20);
		}
	}

	protected static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	protected static void waitForToast(String text) {
		waitFor(() -> ShadowToast.showedToast(text));
	}

	protected boolean gameGot(String method, String arg) {
		return UnityPlayer.messages.contains("AF_Recieve." + method + "(" + arg + ")");
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected static View view(Dialog dialog, String id) {
		// Views are found by resource name through Util.getResID, not by R ids.
		return dialog.findViewById(Util.getResID(dialog.getContext(), id, "id"));
	}

	protected static View view(View root, String id) {
		return root.findViewById(Util.getResID(root.getContext(), id, "id"));
	}

	protected static void type(View field, String text) {
		((EditText) field).setText(text);
	}

	/** AF_Login, then the player types an account the server knows into the box and logs in, skipping the real-name form. */
	protected Dialog login(String name, String password) {
		AFSDK.AF_Login();
		waitFor(() -> latestDialog() != null && latestDialog().isShowing());
		Dialog box = latestDialog();
		type(view(box, "name_edit"), name);
		type(view(box, "password_edit"), password);
		view(box, "load").performClick();
		// Wait for a new dialog holding pay_realname_no, then decline the real-name form.
		waitFor(() -> latestDialog() != box && view(latestDialog(), "pay_realname_no") != null);
		view(latestDialog(), "pay_realname_no").performClick();
		waitFor(() -> UnityPlayer.messages.stream().anyMatch(m -> m.startsWith("AF_Recieve.U3D_LoginResult(44755_")));
		return box;
	}
}
