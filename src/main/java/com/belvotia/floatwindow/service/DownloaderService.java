/*
 * Runs background downloads, one Downloader per URL, and hands each finished file to the system
 * installer. onCreate prepares the ORMLite helper's download DAO, and onStartCommand passes that
 * helper into each Downloader it builds from the intent's "url" extra. The finish callback starts
 * an install activity, removes the URL from the shared map, posts a notification and stops the
 * service once the map is empty. installApk builds the install intent that is used both directly
 * and from the notification.
 */
package com.belvotia.floatwindow.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OrmLiteBaseService;
import com.belvotia.floatwindow.db$download.Downloader;
import com.belvotia.floatwindow.db$download.SQLiteHelper;
import com.belvotia.floatwindow.util.Const;
import com.belvotia.util.Util;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DownloaderService extends OrmLiteBaseService<SQLiteHelper> {
	/**
	 * Downloads keyed by URL: an entry is added the first time a URL starts and is removed only
	 * when it finishes, so the size counts URLs not yet finished.
	 */
	private Map<String, Downloader> downloaders = new HashMap<String, Downloader>();
	private SQLiteHelper mSQLiteHelper;

	public DownloaderService() {
	}
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes the service start-only, so clients cannot bind to it.
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// getHelper comes from OrmLiteBaseService. The DAO is set up here, before any Downloader
		// receives the helper. A SQLException is only printed and the service keeps running.
		mSQLiteHelper = getHelper();
		try {
			mSQLiteHelper.initDownloadDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int result = 0;
		// A null intent, as on a system restart, only defers to the base class.
		if (intent == null) {
			result = super.onStartCommand(intent, flags, startId);
		} else {
			String url = intent.getStringExtra("url");
			//设置文件下载本地路径
			String localfile = Const.EXTRA_BOOTPATH + "/" + url.substring(url.lastIndexOf("/"));
			//开启4条线程下载
			int threadcount = 4;
			//建立下载对象
			Downloader downloader = downloaders.get(url);
			// Only the first start for a URL builds a Downloader, shows the toast and attaches
			// callbacks. Later starts for the same URL reuse the stored one.
			if (downloader == null) {
				Log.e("", "downloader == null");
				Toast.makeText(getApplicationContext(), Util.getResID(DownloaderService.this, "float_window_downloading", "string"), Toast.LENGTH_SHORT).show();
				downloader = new Downloader(url, localfile, threadcount, this, null, mSQLiteHelper);
				//设置进度回调接口
				downloader.setCallBack(new Downloader.Callback() {
					@Override
					public void finishDown(String downloadUrl) {
						// A URL still in the map is installed and notified. An empty or null map
						// stops the service. A non-empty map without this URL is left untouched.
						if (downloaders != null) {
							if (downloaders.size() != 0) {
								if (downloaders.containsKey(downloadUrl)) {
									String _apkPath = Const.EXTRA_BOOTPATH + "/" + downloadUrl.substring(downloadUrl.lastIndexOf("/"));//apk下载完成之后的本地路径
									Intent _intent = installApk(_apkPath);
									startActivity(_intent);
									downloaders.remove(downloadUrl);
									// The notification id is the map size before removal. For
									// example, with three downloads, one finishing leaves two, so
									// the id is 3.
									showNotification(_apkPath, downloaders.size()+1);
									if (downloaders.isEmpty())
										stopSelf();
								}
							} else {
								stopSelf();
							}
						} else {
							stopSelf();
						}
					}
					@Override
					public void errorDown(final String message) {
						// 下载线程里回调，提示放到主线程
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), message,
										Toast.LENGTH_SHORT).show();
							}
						});
					}
					
				});
				// Stored after the callback is attached, so finishDown finds this URL in the map.
				downloaders.put(url, downloader);
			}
			// A running download returns 0 and is not restarted; otherwise getDownloaderInfors is
			// called and the base result is returned.
			if (downloader.isdownloading()) {
				result = 0;
			} else {
					downloader.getDownloaderInfors();
					result = super.onStartCommand(intent, flags, startId);
			}
		}
		return result;
	}
	
	/**
	 * Reads the archive at cachePath for a label and icon, falling back to the default icon and to
	 * the path as text. downloaderNumber is the notification id, so reusing an id replaces the
	 * earlier notification.
	 */
	public void showNotification(String cachePath, int downloaderNumber) {
		PackageManager _pm = getPackageManager();
		PackageInfo info = _pm.getPackageArchiveInfo(cachePath, PackageManager.GET_ACTIVITIES);
		String _appName = null;
		Bitmap _bit = null;
		if (info != null && _pm != null) {
			ApplicationInfo _appInfo = info.applicationInfo;
			if (_appInfo != null) {
				CharSequence _temp = _pm.getApplicationLabel(_appInfo);
				if(_temp != null)
					_appName = _temp.toString();
				Drawable _icon = _pm.getApplicationIcon(_appInfo);
				if (_icon != null)
					_bit = drawToBit(_icon);
			}
		}
		int _icon = Util.getResID(this, "float_window_icon_up", "drawable");
		NotificationManager _manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification _notification = new Notification(_icon, getString(Util.getResID(this, "float_window_app_name", "string")), System.currentTimeMillis());
		_notification.flags |= Notification.FLAG_AUTO_CANCEL;
		_notification.flags |= Notification.FLAG_ONGOING_EVENT;
		_notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		_notification.defaults = Notification.DEFAULT_LIGHTS;
		_notification.contentView = new RemoteViews(getPackageName(), Util.getResID(this, "float_window_custoim_notifition", "layout"));
		if (_bit == null)
			_notification.contentView.setImageViewResource(Util.getResID(this, "float_window_notifition_icon", "id"), Util.getResID(this, "float_window_icon_up", "drawable"));
		else
			_notification.contentView.setImageViewBitmap(Util.getResID(this, "float_window_notifition_icon", "id"), _bit);
		if (_appName != null)
			_notification.contentView.setTextViewText(Util.getResID(this, "float_window_notifition_text", "id"), _appName);
		else
			_notification.contentView.setTextViewText(Util.getResID(this, "float_window_notifition_text", "id"), cachePath);
		_notification.contentView.setTextViewText(Util.getResID(this, "float_window_notifition_text_path", "id"), cachePath);
		// A tap fires the same install intent. Any exception while posting is printed and no
		// notification appears.
		try {
			Intent _intent = installApk(cachePath);
			PendingIntent _pi = PendingIntent.getActivity(this, 0, _intent, PendingIntent.FLAG_UPDATE_CURRENT);
			_notification.contentIntent = _pi;
			_manager.notify(downloaderNumber, _notification);
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Removes only the notification posted under id 0.
	 */
	public void cancelNotification() {
		NotificationManager _manager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		_manager.cancel(0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	void getappInfo() {
		String _archiveFilePath = Const.BOOTPATH + "/Law.apk";
		PackageManager _pm = getPackageManager();
		PackageInfo _info = _pm.getPackageArchiveInfo( _archiveFilePath, PackageManager.GET_ACTIVITIES);
		if( _info != null) {
			ApplicationInfo _appInfo = _info.applicationInfo;
			_pm.getApplicationLabel(_appInfo).toString();
			String packageName = _appInfo.packageName;
			String versionName = _info.versionName;
			Drawable _icon = _pm.getApplicationIcon(_appInfo);
			Bitmap _bitmap = drawToBit(_icon);
		}
	}
	/**
	 * Draws at the intrinsic size, which must be positive for createBitmap. Opaque drawables use
	 * RGB_565; others use ARGB_8888 to keep transparency.
	 */
	private Bitmap drawToBit(Drawable pDrawable) {
		Bitmap _bitmap = Bitmap.createBitmap(pDrawable.getIntrinsicWidth(),
				pDrawable.getIntrinsicHeight(), pDrawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565);
		Canvas _canvas = new Canvas(_bitmap);
		pDrawable.setBounds(0, 0, pDrawable.getIntrinsicWidth(),
				pDrawable.getIntrinsicHeight());
		pDrawable.draw(_canvas);
		return _bitmap;
	}
	/**
	 * Views the file with the APK MIME type, which opens the installer. FLAG_ACTIVITY_NEW_TASK is
	 * required because the service, not an activity, starts it.
	 */
	private Intent installApk(String path) {
		Intent _intent = new Intent(Intent.ACTION_VIEW);
		_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		_intent.setDataAndType(Uri.fromFile(new File(path)),"application/vnd.android.package-archive");
		return _intent;
	}
}
