import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import com.zenvenor.library.AFSDK;
import com.zenvenor.quanminsifu.MainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.PlatformServer;

/**
 * Starts the app as a device would, with Robolectric as its host: the stand-in server, then
 * MainActivity, then the game's part (globalInit and the AFSDK calls named in -Dcalls, default
 * AF_Login; an entry Key=Value is the game's globalSetValue). Prints each message the game receives
 * and each window that opens.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	private int dialogs;
	private int toasts;

	@Test
	public void start() throws Exception {
		PlatformServer.start();
		Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		AFSDK.globalInit("android", 0);
		settle();
		String calls = System.getProperty("calls", "");
		// An unset or empty -Dcalls runs AF_Login alone. Each entry is trimmed before use.
		for (String call : (calls.isEmpty() ? "AF_Login" : calls).split(",")) {
			System.out.println("[game] calls " + call.trim());
			// The entry is split at the first '=', so the value may itself contain '='.
			if (call.contains("=")) {
				AFSDK.globalSetValue(call.substring(0, call.indexOf('=')).trim(), call.substring(call.indexOf('=') + 1).trim());
			} else {
				// Any other entry must name a public static AFSDK method with no parameters.
				// Otherwise the reflection call throws and the run stops.
				AFSDK.class.getMethod(call.trim()).invoke(null);
			}
			settle();
		}
	}

	/** Runs the main looper and waits for the app's threads until nothing new happens for a second. */
	private void settle() throws InterruptedException {
		// Any pass that reports something resets the count. settle returns only after 20 quiet
		// passes of 50 ms, one second, in a row.
		for (int quiet = 0; quiet < 20; quiet++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (report()) {
				quiet = 0;
			}
			Thread.sleep(50);
		}
	}

	private boolean report() {
		boolean changed = false;
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// dialogs counts the dialogs already printed. Each call prints only those shown since the
		// last call.
		for (; dialogs < shown.size(); dialogs++, changed = true) {
			System.out.println("[window] dialog " + shown.get(dialogs).getClass().getName());
		}
		Intent intent;
		// Each started-activity intent is taken off the queue as it is read, so it prints once.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			System.out.println("[window] activity " + intent.getComponent().getClassName());
			changed = true;
		}
		List<Toast> shownToasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toasts < shownToasts.size(); toasts++, changed = true) {
			System.out.println("[window] toast " + ShadowToast.getTextOfLatestToast());
		}
		return changed;
	}
}
