/*
 * Background service that, on each start, looks up a SharedPreferences entry keyed by the current
 * "hour_minute". If one is found, it posts a notification that opens MainActivity. onCreate builds
 * one notification template, and every match reuses it. Entries are "type_title_content" or
 * "title_content". Type "after" marks an entry to delete once handled, and an "Enabled" entry
 * gates whether anything is shown.
 */
package com.evrovo.rtpollingdemo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.zenvenor.library.SupportClass;
import com.zenvenor.quanminsifu.MainActivity;

import java.util.HashMap;
import java.util.Map;

public class PollingService extends Service {

	private NotificationManager mManager;
	private Notification mNotification;
	private Map<String, String> mAllNotify;
	private SharedPreferences.Editor mEditor;

	public static final String ACTION = "com.evrovo.service.PollingService";
	public static final String TAG = "Unity";

	public PollingService() {
		super();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		initNotifiManager();
	}

	/**
	 * Reloads a fresh snapshot on every poll so entries written since the last start are seen.
	 */
	private void getAllNotify() {

		SharedPreferences notifySharedPerferences = getSharedPreferences("NotifySharedPreferences", MODE_PRIVATE);
		mAllNotify = (HashMap<String, String>) notifySharedPerferences.getAll();
		mEditor = getSharedPreferences("NotifySharedPreferences", MODE_PRIVATE).edit();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Each start runs a single check on a new thread.
		new PollingThread().start();
	}

	class PollingThread extends Thread {
		@Override
		public void run() {

			getAllNotify();

			String key = getKey();
			// Keys have no zero padding: at 9:05 the key is "9_5".
			if (mAllNotify.containsKey(key)) {

				String value = mAllNotify.get(key);
				// Limit -1 keeps trailing empty fields, so "Hi_" gives ["Hi", ""] and is rejected
				// below; "after_Hi_Body" gives type after, title Hi, content Body.
				String[] valueParams = value.split("_", -1);

				String _type;
				String _title;
				String _content;
				if (valueParams.length == 2) {
					_type = "at";
					_title = valueParams[0];
					_content = valueParams[1];
				} else {
					_type = valueParams[0];
					_title = valueParams[1];
					_content = valueParams[2];

				}

				// Entries with an empty field are skipped and left in place.
				if (TextUtils.isEmpty(_type) || TextUtils.isEmpty(_title) || TextUtils.isEmpty(_content)) {
					return;
				}

				// Removal below runs even when notifications are disabled.
				if (mAllNotify.get("Enabled").equals("true")) {
					showNotification(_title, _content);
				}

				// Only "after" entries fire once; others stay and match again whenever the same
				// time comes round.
				if (_type.equals("after")) {
					mEditor.remove(key);
					mEditor.commit();
				}
			}
		}

		private String getKey() {
			Time nowTime = new Time();
			nowTime.setToNow();
			int nowHour = nowTime.hour;
			int nowMinute = nowTime.minute;
			String key = String.valueOf(nowHour) + "_" + String.valueOf(nowMinute);
			return key;
		}

	}

	private String getAppName() {
		String result = "游戏推送";

		try {
			Context _mainContext = getApplicationContext();
			int resId = SupportClass.GetIdFromR(_mainContext, "string", "app_name");
			result = _mainContext.getString(resId);
		} catch (Exception ex) {
			Log.e(TAG, "!!! getAppName app_name not found");
		}
		return result;
	}

	private void initNotifiManager() {
		Context _mainContext = getApplicationContext();

		mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		int icon = SupportClass.GetIdFromR(_mainContext, "drawable", "app_icon");

		mNotification = new Notification();
		mNotification.icon = icon;
		mNotification.tickerText = getAppName();

		// A value of -1 is taken as no bundled sound, so none is set.
		int notifyID = SupportClass.GetIdFromR(_mainContext, "raw", "notify");
		if (notifyID != -1) {
			mNotification.sound = Uri.parse("android.resource://" + _mainContext.getPackageName() + "/" + notifyID);
		}
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
	}

	private void showNotification(String title, String content) {
		// The reused template gets a fresh timestamp for each post.
		mNotification.when = System.currentTimeMillis();

		Intent launch = new Intent(this, MainActivity.class);

		launch.setAction(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);

		// Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent and updates it in place.
		PendingIntent intent = PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT);

		mNotification.setLatestEventInfo(this, title, content, intent);
		// Fixed ID 0 means each new notification replaces the previous one.
		mManager.notify(0, mNotification);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
