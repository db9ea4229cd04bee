/*
 * Checks SupportClass's device calls and MainActivity's start-up work under Robolectric. The
 * notification tests switch polling on and write or read entries in the NotifySharedPreferences
 * store, keyed by hour and minute. They then run PollingService by hand through poll, which waits
 * for the service's worker thread and returns notification 0. A static HasNotifyStarted flag in
 * SupportClass is reset by reflection before and after each test, so each test starts from an
 * unstarted state. The update test installs a download-request shadow, then drives the offer
 * dialog, the download and the completion broadcast. Other tests plant device facts through
 * shadows and read them back.
 */
package com.zenvenor.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.evrovo.rtpollingdemo.PollingService;
import com.zenvenor.quanminsifu.GameHarness;
import com.zenvenor.quanminsifu.MainActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/** Device functions, local notifications and updates the game calls. */
public class DeviceTest extends GameHarness {

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	@Test
	public void batteryBroadcastGivesTheLevel() {
		// A sticky broadcast stays available to receivers registered later. Level 40 on a scale of
		// 100 must read back as 40.
		app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100));
		settle();
		assertEquals(40f, SupportClass.A_GetBattery(), 0);
	}

	// ---- notifications

	private static SharedPreferences notifyPrefs() {
		// Keys look like 9_5 (hour, then minute, unpadded). Values join a kind, a title and a text
		// with underscores, as in at_Arena_open.
		return app().getSharedPreferences("NotifySharedPreferences", Context.MODE_PRIVATE);
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	private static NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Robolectric's device clock starts at 1970 and stands still: set it to the given time, today. */
	private static Calendar deviceClock(Calendar at) {
		// Only the clock Robolectric controls is moved here.
		SystemClock.setCurrentTimeMillis(at.getTimeInMillis());
		return at;
	}

	/** The real time now (what A_AddNotifyAfter reads), with at least five seconds of the minute left. */
	private static Calendar now() {
		// Waits past second 54 so the minute read here still matches the minute when the
		// notification is added and polled; at 12:30:56 it sleeps until 12:31:00.
		while (Calendar.getInstance().get(Calendar.SECOND) > 54) {
			sleep(500);
		}
		return Calendar.getInstance();
	}

	/** Starts PollingService as its alarm does, waits for its thread and returns what it showed, or null. */
	private static Notification poll() throws InterruptedException {
		// Clears earlier notifications so that getNotification(0) reflects only this run.
		notifications().cancelAll();
		// Builds the service with the alarm's action and starts it, as the scheduled alarm would.
		Robolectric.buildService(PollingService.class, new Intent(PollingService.ACTION)).create().startCommand(0, 1);
		// The service works on its own thread. Joining every thread of that class, up to ten
		// seconds each, makes its notification visible before it is read.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().endsWith("PollingService$PollingThread")) {
				t.join(10000);
			}
		}
		return shadowOf(notifications()).getNotification(0);
	}

	private static String title(Notification n) {
		// Title and text joined by a slash, as in Boss/soon.
		return n.extras.getString(Notification.EXTRA_TITLE) + "/" + n.extras.getString(Notification.EXTRA_TEXT);
	}

	@Before
	@After
	public void notifyNotStarted() throws Exception {
		// Resets the private static start flag so that A_SetNotifyEnabled(true) schedules afresh.
		// Running it after each test as well stops a later test class from finding the flag set.
		Field started = SupportClass.class.getDeclaredField("HasNotifyStarted");
		started.setAccessible(true);
		started.set(null, false);
	}

	@Test
	public void notificationsShowAtTheirMinute() throws Exception {
		SupportClass.A_SetNotifyEnabled(true);
		// The first enable schedules one alarm repeating every 60000 ms. Enabling again 30 seconds
		// later must neither add a second alarm nor move the trigger time.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getScheduledAlarms().get(0);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
		SupportClass.A_SetNotifyEnabled(true);
		assertEquals(1, alarms().getScheduledAlarms().size());
		assertEquals(alarm.triggerAtTime, alarms().getScheduledAlarms().get(0).triggerAtTime);
		assertEquals(60000, alarm.interval);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(PollingService.class.getName(), fired.getComponent().getClassName());

		// The device clock is set to the real time so the service and A_AddNotifyAfter agree on
		// the minute; at 14:07 the key is 14_7.
		Calendar now = deviceClock(now());
		String key = now.get(Calendar.HOUR_OF_DAY) + "_" + now.get(Calendar.MINUTE);
		// An after entry with a delay of 0 shows at once and is consumed: its key is removed, so a
		// second poll shows nothing.
		SupportClass.A_AddNotifyAfter("Boss", "soon", 0);
		assertEquals("Boss/soon", title(poll()));
		assertFalse(notifyPrefs().contains(key));
		assertNull(poll());

		// An at entry for the current minute shows on every poll and stays stored.
		SupportClass.A_AddNotifyAt(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), "Arena", "open");
		assertEquals("Arena/open", title(poll()));
		assertEquals("Arena/open", title(poll()));

		// A_ClearAfterNotify drops the pending after entry, 30 minutes ahead. Two entries remain,
		// and the at entry is still under the current key.
		SupportClass.A_AddNotifyAfter("Gift", "ready", 30);
		SupportClass.A_ClearAfterNotify();
		assertEquals(2, notifyPrefs().getAll().size());
		assertEquals("at_Arena_open", notifyPrefs().getString(key, null));

		// With notifications disabled the service shows nothing, even though the at entry for this
		// minute is still stored.
		SupportClass.A_SetNotifyEnabled(false);
		assertNull(poll());
	}

	@Test
	public void startStopsTheServiceAndClearsNotifications() {
		// A fresh MainActivity start must cancel the polling alarm and clear shown notifications.
		SupportClass.A_SetNotifyEnabled(true);
		notifications().notify(0, new Notification());
		assertEquals(1, alarms().getScheduledAlarms().size());
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void pollingKeyAndValueRules() throws Exception {
		// Fixes the device clock at 9:05 today, so the key is 9_5.
		Calendar nineOFive = Calendar.getInstance();
		nineOFive.set(Calendar.HOUR_OF_DAY, 9);
		nineOFive.set(Calendar.MINUTE, 5);
		deviceClock(nineOFive);
		SupportClass.A_SetNotifyEnabled(true);
		// A value without a kind prefix still shows as title and text, and polling leaves it
		// stored.
		notifyPrefs().edit().putString("9_5", "Arena_open").commit();
		assertEquals("Arena/open", title(poll()));
		assertEquals("Arena_open", notifyPrefs().getString("9_5", null));

		// An empty title is stored as at__open, and such an entry shows nothing.
		SupportClass.A_AddNotifyAt(9, 5, "", "open");
		assertNull(poll());
		assertEquals("at__open", notifyPrefs().getString("9_5", null));
		// Entries with an empty kind or an empty text show nothing and are left unchanged.
		for (String empty : new String[] {"_Arena_open", "after_Arena_"}) {
			notifyPrefs().edit().putString("9_5", empty).commit();
			assertNull(empty, poll());
			assertEquals(empty, notifyPrefs().getString("9_5", null));
		}
	}

	// ---- update

	/**
	 * A targetSdk-19 app has legacy external storage, where the game's own folder is created (here under
	 * Robolectric's temporary storage); Robolectric's shadow applies Android 10's standard-folder rule to every app.
	 */
	@Implements(DownloadManager.Request.class)
	public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
		@RealObject
		private DownloadManager.Request request;

		@Override
		@Implementation
		protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
			// Creates the folder under the storage root if needed, then points the request at
			// subPath inside it. Returning the real request keeps the builder chain working.
			File dir = new File(Environment.getExternalStorageDirectory(), dirType);
			assertTrue(dir.isDirectory() || dir.mkdirs());
			setDestinationFromBase(dir, subPath);
			return request;
		}
	}

	private static List<Intent> startedActivities() {
		List<Intent> started = new ArrayList<>();
		// Drains every started-activity intent recorded so far, so the next call sees only later
		// starts.
		for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null;) {
			started.add(i);
		}
		return started;
	}

	@Test
	@Config(shadows = LegacyStorageRequest.class)
	public void newerVersionOffersTheDownloadAndInstallsIt() {
		String apk = "http://game.server.example/game.apk";
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// The app's version is 1.0.0, so an equal or older version opens no dialog.
		SupportClass.A_CheckUpdate("1.0.0", apk, "same");
		SupportClass.A_CheckUpdate("0.9.9", apk, "older");
		settle();
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

		// A newer version shows a dialog with the given message. Its positive button enqueues the
		// download and opens the downloads screen.
		SupportClass.A_CheckUpdate("1.0.1", apk, "新版本");
		settle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("新版本", shadowOf(dialog).getMessage().toString());
		// Drains earlier starts so that the list taken after the click begins with the downloads
		// view.
		startedActivities();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();

		// DownloadDoneReceiver keeps the enqueued id and the DownloadManager in static fields, and
		// the request is looked up through them.
		long id = DownloadDoneReceiver.enqueue;
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(DownloadDoneReceiver.dm).getRequest(id));
		assertEquals(apk, request.getUri().toString());
		assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, startedActivities().get(0).getAction());

		// The same completion broadcast is sent twice. A failed status starts nothing; a
		// successful one starts a view of the downloaded file with the APK MIME type.
		Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id);
		request.setStatus(DownloadManager.STATUS_FAILED);
		app().sendBroadcast(done);
		settle();
		assertNull(shadowOf(app()).getNextStartedActivity());
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app().sendBroadcast(done);
		settle();
		Intent install = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(request.getDestination(), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void shouldUpdateComparesVersionsByNumber() {
		assertTrue(SupportClass.shouldUpdate("1.0.1"));
		assertTrue(SupportClass.shouldUpdate("1.10.0"));
		assertTrue(SupportClass.shouldUpdate("2"));
		assertFalse(SupportClass.shouldUpdate("0.9.9"));
		assertFalse(SupportClass.shouldUpdate("1.0.0"));
		assertFalse(SupportClass.shouldUpdate(""));
		assertTrue(SupportClass.shouldUpdate("1.0.0.1"));
		assertFalse(SupportClass.shouldUpdate("1.0.0.0"));
		assertTrue(SupportClass.shouldUpdate("1.1.0-beta"));
		assertFalse(SupportClass.shouldUpdate("1.0.beta"));
	}

	// ---- device and app facts

	@Test
	public void deviceAndAppFacts() {
		// Each fact is planted through the framework or a shadow and must come back unchanged. GPU
		// extensions are read from the GPUinfo preferences.
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		ReflectionHelpers.setStaticField(Build.class, "SERIAL", "SER42");
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("02:11:22:33:44:55");
		shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000001");
		shadowOf(tm).setSubscriberId("460001234567890");
		app().getSharedPreferences("GPUinfo", Context.MODE_PRIVATE).edit().putString("EXTENSIONS", "GL_OES_x").commit();

		assertEquals("1.0.0", SupportClass.A_GetVersion());
		assertEquals("a1b2c3", SupportClass.A_GetAndroidId());
		assertEquals("SER42", SupportClass.A_GetSerialNumber());
		assertEquals("02:11:22:33:44:55", SupportClass.A_GetMac());
		assertEquals("860000000000001", SupportClass.A_GetDeviceId());
		assertEquals("460001234567890", SupportClass.A_GetImsi());
		assertEquals("http://game.server.example/update", SupportClass.A_GetUpdateUrl());
		assertEquals("GL_OES_x", SupportClass.A_GetExtensions());
	}

	@Test
	public void messageShowsAToast() {
		SupportClass.A_Message("体力已满");
		settle();
		assertTrue(ShadowToast.showedToast("体力已满"));
	}

	private static boolean opensRendererLoader() {
		// Intents without a component are skipped before the class name is compared.
		return startedActivities().stream().anyMatch(i -> i.getComponent() != null
				&& i.getComponent().getClassName().equals(RendererLoader.class.getName()));
	}

	@Test
	public void startWithoutGpuFactsOpensRendererLoader() {
		// The harness's start found no GPU facts stored, so it launched RendererLoader; once
		// EXTENSIONS is stored, a new start does not.
		assertTrue(opensRendererLoader());
		app().getSharedPreferences("GPUinfo", Context.MODE_PRIVATE).edit().putString("EXTENSIONS", "GL_OES_x").commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		assertFalse(opensRendererLoader());
	}
}
