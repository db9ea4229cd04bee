/*
 * Exercises the float window under Robolectric. The float button of a logged-in account is found
 * among the views added to the window manager and touched to open the MyDialog menu. Each menu
 * entry is then followed to the page it starts, and the test builds that page from the started
 * intent to check loaded addresses, toasts, clipboard text and saved data. Download tests run
 * DownloaderService and Downloader against PlatformServer and read the Range headers it recorded.
 * The last test checks SQLiteHelper's per-URL records directly.
 */
package com.belvotia.floatwindow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvotia.activity_393.RealName;
import com.belvotia.activity_393.RealNameSure;
import com.belvotia.biz.GameInforBiz;
import com.belvotia.biz.UserDao;
import com.belvotia.floatwindow.activity.AccountCenterActivity;
import com.belvotia.floatwindow.activity.CodeActivity;
import com.belvotia.floatwindow.activity.DemoFloatWindowActivity;
import com.belvotia.floatwindow.activity.DialogActivity;
import com.belvotia.floatwindow.activity.ForumActivity;
import com.belvotia.floatwindow.activity.GiftActivity;
import com.belvotia.floatwindow.activity.MoreGamesActivity;
import com.belvotia.floatwindow.activity.PlatformCoinActivity;
import com.belvotia.floatwindow.activity.ScreenShotActivity;
import com.belvotia.floatwindow.activity.ServiceActivity;
import com.belvotia.floatwindow.activity.ShareActivity;
import com.belvotia.floatwindow.db$download.Downloader;
import com.belvotia.floatwindow.db$download.SQLiteHelper;
import com.belvotia.floatwindow.db$download.SqliteDownload;
import com.belvotia.floatwindow.service.DownloaderService;
import com.belvotia.floatwindow.util.Const;
import com.belvotia.floatwindow.util.MyDialog;
import com.belvotia.util.Conet;
import com.belvotia.util.Operate;
import com.belvotia.util.Util;
import com.unity3d.player.UnityPlayer;
import com.zenvenor.quanminsifu.GameHarness;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import server.PlatformServer;

/** The float button, its menu and screens, and downloads. */
public class FloatMenuTest extends GameHarness {

	/**
	 * PlatformServer serves this file as 40003 bytes, so the four parts of the download test end
	 * at 9999, 19999, 29999 and 40002.
	 */
	private static final String APK = "http://api.platform.example/download/game.apk";

	private static View floatButton(Activity activity) {
		// The float button is the first ImageView among the views added through the activity's
		// WindowManager, or null until the float window exists, which menu() polls for.
		ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
		return windows.getViews().stream().filter(v -> v instanceof ImageView).findFirst().orElse(null);
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Builds a single MotionEvent at the current uptime with view-local coordinates and sends
		// it through dispatchTouchEvent, so the button's touch handling sees an ordinary touch.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/**
	 * A down and an up at the same point with no move between them, which the button takes as a
	 * click; the drag in the first test differs only by a move.
	 */
	private static void tap(View v) {
		touch(v, MotionEvent.ACTION_DOWN, 5, 5);
		touch(v, MotionEvent.ACTION_UP, 5, 5);
	}

	private static Intent started(Predicate<Intent> match) {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			// Each poll drains every queued started activity and drops those that fail the
			// predicate, so earlier unrelated starts cannot block the match, though they are lost.
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
				if (match.test(i)) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	private static Intent started(Class<?> c) {
		return started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(c.getName()));
	}

	private static <T extends Activity> T open(Class<T> c) {
		// Waits for the page's intent and builds the activity from it, so the extras the caller
		// put in reach the page.
		return Robolectric.buildActivity(c, started(c)).setup().get();
	}

	private static View find(Activity a, String id) {
		return a.findViewById(Util.getResID(a, id, "id"));
	}

	private static String text(Activity a, String id) {
		return ((TextView) find(a, id)).getText().toString();
	}

	private static void click(Activity a, String id) {
		// Idles the main looper after the click so posted work, such as toasts and visibility
		// changes, has run before the test checks.
		find(a, id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static String clipboard() {
		return ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
				.getText().toString();
	}

	/** A new account logs in; the player taps the float button. */
	private Dialog menu(String name) {
		PlatformServer.addAccount(name, "secret1");
		login(name, "secret1");
		// Both waits poll, since neither the button nor the showing menu need exist the moment
		// login or the tap returns.
		waitFor(() -> floatButton(game) != null);
		tap(floatButton(game));
		waitFor(() -> latestDialog() instanceof MyDialog && latestDialog().isShowing());
		return latestDialog();
	}

	/**
	 * While the menu shows, the button is GONE. Closing the menu or pressing back hides the menu
	 * and shows the button again, and each tap opens a new dialog. A drag from (5,5) to (105,55),
	 * that is 100 right and 50 down, must open no menu and leave the layout params at x 100 and y
	 * 250.
	 */
	@Test
	public void floatButtonOpensTheMenuCloseAndBackBringTheButtonBack() {
		Dialog menu = menu("flt01");
		View button = floatButton(game);
		assertEquals(View.GONE, button.getVisibility());
		view(menu, "float_window_layout_close").performClick();
		assertFalse(menu.isShowing());
		assertEquals(View.VISIBLE, button.getVisibility());

		tap(button);
		Dialog again = latestDialog();
		assertTrue(again != menu && again.isShowing());
		again.onBackPressed();
		assertFalse(again.isShowing());
		assertEquals(View.VISIBLE, button.getVisibility());

		touch(button, MotionEvent.ACTION_DOWN, 5, 5);
		touch(button, MotionEvent.ACTION_MOVE, 105, 55);
		touch(button, MotionEvent.ACTION_UP, 105, 55);
		assertSame(again, latestDialog());
		WindowManager.LayoutParams at = (WindowManager.LayoutParams) button.getLayoutParams();
		assertEquals(100, at.x);
		assertEquals(250, at.y);
	}

	/**
	 * The real-name form refuses empty fields and the Latin name Zhang with immediate toasts. An
	 * ID number ending in 1 is refused after a wait, while the same number ending in X passes and
	 * finishes the form. A second forum tap then opens RealNameSure, showing the saved name and
	 * number instead of the form.
	 */
	@Test
	public void forumEntryAsksForTheRealNameOnceThenShowsIt() {
		Dialog menu = menu("flt02");
		view(menu, "float_window_layout_forum").performClick();
		RealName form = open(RealName.class);
		click(form, "realname_name_sure");
		assertEquals("姓名或身份证不能为空！", toast());
		type(find(form, "realname_name"), "Zhang");
		type(find(form, "realname_name2"), "11010519491231002X");
		click(form, "realname_name_sure");
		assertEquals("请输入正确的姓名！", toast());
		type(find(form, "realname_name"), "张三");
		type(find(form, "realname_name2"), "110105194912310021");
		click(form, "realname_name_sure");
		waitForToast("身份证号有误，请从新输入！");
		type(find(form, "realname_name2"), "11010519491231002X");
		click(form, "realname_name_sure");
		waitForToast("验证成功！");
		assertTrue(form.isFinishing());

		view(menu, "float_window_layout_forum").performClick();
		RealNameSure shown = open(RealNameSure.class);
		assertEquals("张三", text(shown, "realname_sure_name"));
		assertEquals("11010519491231002X", text(shown, "realname_sure_card"));
	}

	/**
	 * The account centre shows the name and fetches the balance of 88, and the modify view must
	 * show the password of the latest login. An empty, a 5-character and an unchanged password are
	 * each refused with their own toast. A valid new one is saved to userInfor.xml and to the
	 * UserDao row, and the last login uses it.
	 */
	@Test
	public void accountCentreShowsCoinsAndChangesThePasswordWhereLoginReadsIt() {
		PlatformServer.addAccount("flt03", "secret0");
		login("flt03", "secret0");
		UnityPlayer.messages.clear();
		Dialog menu = menu("flt03"); // changed on another device to secret1, which the box logs in with
		PlatformServer.setWallet("flt03", 88);
		view(menu, "float_window_layout_account_center").performClick();
		AccountCenterActivity page = open(AccountCenterActivity.class);
		assertEquals("flt03", text(page, "float_window_username"));
		waitFor(() -> text(page, "float_window_money").equals("88"));

		click(page, "float_window_account_modify_pwd_textview");
		assertEquals("secret1", text(page, "float_window_account_textview_account_pwd"));
		for (String[] refused : new String[][] { { "", "新密码不能为空" }, { "abc12", "密码须为6到20位字母、数字或下划线" },
				{ "secret1", "新密码不能与原密码相同" } }) {
			type(find(page, "float_window_account_edittext_new_pwd"), refused[0]);
			click(page, "float_window_account_modify_pwd_btn_sure");
			assertEquals(refused[1], toast());
		}
		type(find(page, "float_window_account_edittext_new_pwd"), "secret2");
		click(page, "float_window_account_modify_pwd_btn_sure");
		waitForToast("密码修改成功");
		assertEquals("secret2", page.getSharedPreferences("userInfor.xml", Context.MODE_PRIVATE).getString("passWord", ""));
		assertEquals("secret2", new UserDao(page).find("flt03").getPassword());
		UnityPlayer.messages.clear();
		login("flt03", "secret2");
	}

	/**
	 * An 11-digit number starting 12 fails the format check and leaves the button enabled. A valid
	 * number disables the button and starts a countdown whose first label is 59s, and a wrong code
	 * 000000 is refused. A new request after the countdown must give a different code, which binds
	 * the number to Conet.phone. Reopening the view shows it masked with the first three and last
	 * four digits kept, 138****5678, and the confirm button gone.
	 */
	@Test
	public void bindPhoneChecksTheNumberSendsACodeCountsDownAndShowsTheMaskedNumber() {
		Dialog menu = menu("flt04");
		view(menu, "float_window_layout_account_center").performClick();
		AccountCenterActivity page = open(AccountCenterActivity.class);
		click(page, "float_window_account_bond_phone_textview");
		TextView get = (TextView) find(page, "float_window_account_button_get_identify_code");
		type(find(page, "float_window_account_edittext_phone_number"), "12345678901");
		click(page, "float_window_account_button_get_identify_code");
		assertEquals("手机号格式不正确", toast());
		assertTrue(get.isEnabled());

		String phone = "13812345678";
		type(find(page, "float_window_account_edittext_phone_number"), phone);
		click(page, "float_window_account_button_get_identify_code");
		assertEquals("验证码已发送，请注意查收", toast());
		assertFalse(get.isEnabled());
		waitFor(() -> get.getText().toString().equals("59s") && PlatformServer.lastCode(phone) != null);
		String sent = PlatformServer.lastCode(phone);
		click(page, "float_window_account_bond_phone_btn_sure");
		assertEquals("验证码不能为空", toast());
		type(find(page, "float_window_account_edittext_msg_identify_code"), "000000");
		click(page, "float_window_account_bond_phone_btn_sure");
		waitForToast("验证码不正确");

		// Sixty seconds on the main looper's clock let the countdown finish, so the button is
		// enabled again and shows its first label.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertTrue(get.isEnabled());
		assertEquals("获取验证码", get.getText().toString());
		click(page, "float_window_account_button_get_identify_code");
		waitFor(() -> !sent.equals(PlatformServer.lastCode(phone)));
		type(find(page, "float_window_account_edittext_msg_identify_code"), PlatformServer.lastCode(phone));
		click(page, "float_window_account_bond_phone_btn_sure");
		waitForToast("手机绑定成功");
		assertEquals(phone, Conet.phone);

		click(page, "float_window_account_bond_phone_textview");
		assertEquals("138****5678", text(page, "float_window_account_edittext_phone_number"));
		assertEquals(View.GONE, find(page, "float_window_account_bond_phone_btn_sure").getVisibility());
	}

	@Test
	public void giftPageCopiesTheCodeItsScriptHandsOver() {
		Dialog menu = menu("flt05");
		view(menu, "float_window_layout_gift").performClick();
		GiftActivity page = open(GiftActivity.class);
		assertEquals("礼包", text(page, "float_window_title_text_msg"));
		WebView web = (WebView) find(page, "float_window_webview_more");
		assertEquals("file:///android_asset/float_window_gift/gift.html", shadowOf(web).getLastLoadedUrl());
		((GiftActivity) shadowOf(web).getJavascriptInterface("gift")).setClipboard("LB2024");
		assertEquals("LB2024", clipboard());
		assertEquals("礼包码已复制到剪切板", toast());
	}

	/** Robolectric's own ImageDecoder lacks SDK 35's decoder from a file; this one reads the file as a stream. */
	@Implements(ImageDecoder.class)
	public static class FileImageDecoder extends ShadowImageDecoder {
		@Implementation
		protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source src) {
			// Opens the descriptor as a stream and hands it to the stream decoder with a 4096-byte
			// buffer; the length and animated arguments play no part.
			return ImageDecoder_nCreateInputStream(new FileInputStream(fd), new byte[4096], src);
		}
	}

	/**
	 * The default share is text/plain carrying the game's text, inside a chooser. The test then
	 * sets the server's game info to share type 2 with an image URL and fetches it again through
	 * GameInforBiz. The next share page then downloads the image to share.img under Const.BOOTPATH
	 * and shares it as image/jpg by file URI. finally restores type 1 and removes the image so
	 * other tests see the text share.
	 */
	@Test
	@Config(shadows = FileImageDecoder.class)
	public void shareSendsTheGamesTextOrTheImageItDownloads() throws Exception {
		Dialog menu = menu("flt06");
		view(menu, "float_window_layout_share").performClick();
		ShareActivity page = open(ShareActivity.class);
		assertEquals("一起来玩游戏 gw44755", text(page, "float_window_share_content"));
		click(page, "float_window_share_btn_sure");
		Intent sent = started(i -> Intent.ACTION_CHOOSER.equals(i.getAction())).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", sent.getType());
		assertEquals("一起来玩游戏 gw44755", sent.getStringExtra(Intent.EXTRA_TEXT));

		try {
			PlatformServer.GAME.put("shareType", 2).put("shareImage", "http://api.platform.example/share.png");
			assertTrue(new GameInforBiz().getGameInfor(Conet.gid));
			view(menu, "float_window_layout_share").performClick();
			ShareActivity second = open(ShareActivity.class);
			waitForToast("图片加载成功");
			File image = new File(Const.BOOTPATH, "share.img");
			assertEquals(70, image.length());
			click(second, "float_window_share_btn_sure");
			sent = started(i -> Intent.ACTION_CHOOSER.equals(i.getAction())).getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("image/jpg", sent.getType());
			assertEquals(Uri.fromFile(image), sent.getParcelableExtra(Intent.EXTRA_STREAM));
		} finally {
			PlatformServer.GAME.put("shareType", 1).remove("shareImage");
		}
	}

	/**
	 * Each page is checked only by the address its web view loaded. In this menu the screen-shot
	 * entry opens PlatformCoinActivity, whose kefu_ view loads the rengong address.
	 */
	@Test
	public void customerServiceAndCoinPagesLoadTheirAddresses() {
		Dialog menu = menu("flt07");
		view(menu, "float_window_layout_custom_service").performClick();
		ServiceActivity service = open(ServiceActivity.class);
		assertEquals("http://api.platform.example/kefu/index",
				shadowOf((WebView) find(service, "float_window_webview_more")).getLastLoadedUrl());
		view(menu, "float_window_layout_screen_shot").performClick();
		PlatformCoinActivity coin = open(PlatformCoinActivity.class);
		assertEquals("http://api.platform.example/kefu/rengong", shadowOf((WebView) find(coin, "kefu_")).getLastLoadedUrl());
	}

	/**
	 * A link to the APK inside the more-games web view starts DownloaderService with the link as
	 * url instead of loading it. The ranges list is cleared before the service runs, so it holds
	 * only this download's requests. The finished file in Const.EXTRA_BOOTPATH is offered by an
	 * install intent, and its bytes must equal one whole download.
	 */
	@Test
	public void moreGamesLinkDownloadsTheFileInFourPartsAndOffersToInstallIt() throws Exception {
		Dialog menu = menu("flt08");
		view(menu, "float_window_layout_more_games").performClick();
		MoreGamesActivity page = open(MoreGamesActivity.class);
		WebView web = (WebView) find(page, "float_window_webview_more");
		assertEquals("http://api.platform.example/game/more?gid=393", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, APK);
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloaderService.class.getName(), start.getComponent().getClassName());
		assertEquals(APK, start.getStringExtra("url"));

		PlatformServer.ranges.clear();
		Robolectric.buildService(DownloaderService.class, start).create().startCommand(0, 1);
		Intent install = started(i -> Intent.ACTION_VIEW.equals(i.getAction()));
		File file = new File(Const.EXTRA_BOOTPATH, "game.apk");
		assertEquals(Uri.fromFile(file), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		try (InputStream whole = new URL(APK).openStream()) {
			assertArrayEquals(whole.readAllBytes(), Files.readAllBytes(file.toPath()));
		}
		List<String> parts = new ArrayList<>(PlatformServer.ranges);
		// Sorted because the four parts are requested in parallel. Worked example: 40003 bytes
		// split into three parts of 10000 and a last part of 10003, 30000-40002.
		parts.sort(null);
		assertEquals(Arrays.asList("bytes=0-9999", "bytes=10000-19999", "bytes=20000-29999", "bytes=30000-40002"), parts);
	}

	/**
	 * Runs the service once per case. The first case fails because the target folder was removed,
	 * and the loop recreates the folder after each case so the other two reach the network checks.
	 */
	@Test
	public void downloadFailuresAreShown() {
		String[][] cases = { { "http://api.platform.example/download/game.apk", "No such file or directory" }, // no download folder
				{ "http://api.platform.example/download/none.apk", "网络异常，请检查网络" }, // no length
				{ "http://api.platform.example/download/whole.apk", "网络异常，请检查网络" } }; // Range ignored
		File dir = new File(Const.EXTRA_BOOTPATH);
		new File(dir, "game.apk").delete();
		dir.delete(); // as where the app may not make it
		for (String[] c : cases) {
			ShadowToast.reset();
			Robolectric.buildService(DownloaderService.class, new Intent().putExtra("url", c[0])).create().startCommand(0, 1);
			waitForToast(c[1]);
			dir.mkdirs(); // as the more-games page does
		}
	}

	@Test
	public void aPartThatEndsFirstLeavesTheDownloadRunningUntilTheLastEnds() {
		Downloader load = new Downloader(APK, new File(game.getCacheDir(), "game.apk").getPath(), 4, game, null, null);
		// Counts the ranges recorded earlier in the run, so the wait below looks for exactly four
		// new ones.
		int asked = PlatformServer.ranges.size();
		PlatformServer.laterParts.lock();
		try {
			load.getDownloaderInfors();
			waitFor(() -> PlatformServer.ranges.size() == asked + 4 && parts() == 3); // the first part is in; the server holds the others
			assertTrue(load.isdownloading());
		} finally {
			// Released in finally so a failed wait cannot leave the server holding parts for later
			// tests. After release, the download must stop counting as running once no part thread
			// is left.
			PlatformServer.laterParts.unlock();
		}
		waitFor(() -> parts() == 0);
		assertFalse(load.isdownloading());
	}

	private static long parts() {
		// Counts live Downloader.MyThread threads across the JVM, which is how the test sees how
		// many parts are still downloading.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof Downloader.MyThread).count();
	}

	/**
	 * Uses the demo activity's own float button, which opens a DialogActivity menu whose entries
	 * each start their page. The invite code is copied on click and then stops being clickable.
	 */
	@Test
	public void demoMenuOpensEachEntry() throws Exception {
		Operate.destoryFloatView(game); // as the game pauses
		DemoFloatWindowActivity demo = Robolectric.buildActivity(DemoFloatWindowActivity.class).setup().get();
		tap(floatButton(demo));
		DialogActivity menu = open(DialogActivity.class);
		Object[][] entries = { { "forum", ForumActivity.class }, { "share", CodeActivity.class }, { "gift", GiftActivity.class },
				{ "custom_service", ServiceActivity.class }, { "more_games", MoreGamesActivity.class },
				{ "account_center", AccountCenterActivity.class } };
		for (Object[] entry : entries) {
			click(menu, "float_window_layout_" + entry[0]);
			assertNotNull(started((Class<?>) entry[1]));
		}

		click(menu, "float_window_layout_forum");
		ForumActivity forum = open(ForumActivity.class);
		assertEquals("http://bbs.forum.example", shadowOf((WebView) find(forum, "float_window_webview_forum")).getLastLoadedUrl());
		click(menu, "float_window_layout_share");
		CodeActivity code = open(CodeActivity.class);
		click(code, "float_window_text_code");
		assertEquals("邀请码已复制到剪切板", toast());
		assertEquals(text(code, "float_window_text_code"), clipboard());
		assertFalse(find(code, "float_window_text_code").isClickable());

		int sound = Util.getResID(demo, "float_window_screenshot_layout_share", "raw");
		// ShadowMediaPlayer needs media info for each data source it is given, so the share sound
		// is registered, 500 ms long, before the screenshot plays it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + demo.getPackageName() + "/" + sound),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		click(menu, "float_window_layout_screen_shot");
		Robolectric.buildActivity(ScreenShotActivity.class, started(ScreenShotActivity.class)).create().destroy(); // touched outside at once
		File[] shots = new File(Const.BOOTPATH_SCREENSHOT).listFiles(); // saved before the page is gone
		assertTrue(shots.length == 1 && shots[0].getName().endsWith(".png"));
		byte[] png = Files.readAllBytes(shots[0].toPath());
		assertTrue(png.length > 8 && new String(png, png.length - 8, 4).equals("IEND")); // the PNG is whole

		click(menu, "float_window_layout_close");
		assertTrue(menu.isFinishing());
	}

	/**
	 * saveInfos returns the number of rows written and updataInfos the number changed.
	 * updataInfos(1, 500, a) changes only thread 1 of a, leaving thread 0 of a and b's record at
	 * 0. Deleting a removes its two rows and leaves b's.
	 */
	@Test
	public void downloadRecordsAreSavedQueriedUpdatedAndDeletedByUrl() throws Exception {
		SQLiteHelper db = new SQLiteHelper(game).initDownloadDao();
		String a = "http://x.example/a.apk", b = "http://x.example/b.apk";
		assertTrue(db.hasNoInfors(a));
		assertEquals(3, db.saveInfos(Arrays.asList(part(0, a), part(1, a), part(0, b))));
		assertFalse(db.hasNoInfors(a));
		assertEquals(1, db.updataInfos(1, 500, a));
		List<SqliteDownload> got = db.getInfos(a);
		assertEquals(2, got.size());
		for (SqliteDownload p : got) {
			assertEquals(p.getThreadId() == 1 ? 500 : 0, p.getCompeleteSize());
			assertEquals(p.getThreadId() * 100, p.getStartPos());
		}
		assertEquals(0, db.getInfos(b).get(0).getCompeleteSize());
		assertEquals(2, db.delete(a));
		assertTrue(db.hasNoInfors(a));
		assertEquals(1, db.getInfos(b).size());
	}

	/**
	 * Part n covers bytes n*100 to n*100+99, so thread 1 covers 100 to 199, which the
	 * start-position check reads back.
	 */
	private static SqliteDownload part(int thread, String url) {
		SqliteDownload p = new SqliteDownload();
		p.setThreadId(thread);
		p.setStartPos(thread * 100);
		p.setEndPos(thread * 100 + 99);
		p.setUrl(url);
		return p;
	}
}
