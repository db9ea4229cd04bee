/*
 * Static bridge that Unity game code calls to reach Android services through
 * UnityPlayer.currentActivity, so every method that dereferences it needs a live Unity activity.
 * One group reads app and device details. Another keeps a notification schedule as strings in the
 * "NotifySharedPreferences" store, keyed by hour and minute, and starts a polling service. A third
 * handles updates: A_CheckUpdate asks shouldUpdate, which compares dotted versions part by part,
 * and on confirmation download queues an APK with DownloadManager.
 */
package com.zenvenor.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.evrovo.rtpollingdemo.PollingService;
import com.evrovo.rtpollingdemo.PollingUtils;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SupportClass {
	/**
	 * Returned by A_GetBattery; nothing in this class writes it, while MainActivity registers a
	 * BatteryReceiver for ACTION_BATTERY_CHANGED.
	 */
	public static float TheBattery;
	
	static public final String TAG = "Unity";
	
	public static float A_GetBattery() {
		return TheBattery;
	}
	
	/**
	 * Any failure while reading the package info leaves the default "1.0.0", which shouldUpdate
	 * then compares with the server version.
	 */
	public static String A_GetVersion() {
		String versionName = "1.0.0";
		try {
			Context TheContext = UnityPlayer.currentActivity.getApplicationContext(); 
			PackageManager pm = TheContext.getPackageManager();
			PackageInfo packinfo = pm.getPackageInfo(TheContext.getPackageName(),0);
			versionName = packinfo.versionName;
		}catch(Exception e) {
			
		}
		return versionName;
	}
	
	/**
	 * Gives null when the "GPUinfo" store has no EXTENSIONS entry; MainActivity starts
	 * RendererLoader when that entry is null or empty.
	 */
	static public String A_GetExtensions() {
		// GPU Info
		SharedPreferences preferences = UnityPlayer.currentActivity.getApplicationContext().getSharedPreferences("GPUinfo", Context.MODE_PRIVATE);
		String extensions = preferences.getString("EXTENSIONS", null);	

		return extensions;
	}
	
	/**
	 * Keeps the polling service from being started twice in one process; it is never reset, so
	 * later calls with true only rewrite the stored flag.
	 */
	private static boolean HasNotifyStarted = false;
	public static void A_SetNotifyEnabled(boolean enabledValue) {
		Context ctx = UnityPlayer.currentActivity.getApplicationContext();
		addNotify("Enabled", String.valueOf(enabledValue));

		if(enabledValue && !HasNotifyStarted) {
			// Uses the same service class and action string that MainActivity passes to
			// stopPollingService when it is created.
			PollingUtils.startPollingService(ctx, 60, PollingService.class, "com.evrovo.service.PollingService");
			HasNotifyStarted = true;
		}
	}
	
	public static void A_AddNotifyAt(int hour, int minute, String title, String content) {
		// The time of day is not zero-padded, so 8:05 becomes "8_5"; a second notification in the
		// same minute overwrites the first because both use one key.
		String key = String.valueOf(hour) + "_" + String.valueOf(minute);
		String curValue = "at_" + title + "_" + content;
		addNotify(key, curValue);
	}
	
	public static void A_AddNotifyAfter(String title, String content, int after_minute) {
		Date date = new Date();
		Calendar rightNow = Calendar.getInstance();
		rightNow.setTime(date);
		// Only the hour and minute are kept and the date is dropped: at 23:50 with after_minute 20
		// the key is "0_10", the same slot a fixed 0:10 entry would use.
		rightNow.add(Calendar.MINUTE, after_minute);
		Date dt1 = rightNow.getTime();
		int hour = dt1.getHours();
		int minute = dt1.getMinutes();
		
		String key = String.valueOf(hour) + "_" + String.valueOf(minute);
		String curValue = "after_" + title + "_" + content;
		addNotify(key, curValue);
	}
	
	public static void A_ClearAfterNotify() {
		Context ctx = UnityPlayer.currentActivity.getApplicationContext();

		SharedPreferences mySharedPreferences  =ctx.getSharedPreferences("NotifySharedPreferences", Activity.MODE_PRIVATE); 
		HashMap<String, String> allMap = (HashMap<String, String>) mySharedPreferences.getAll();
		SharedPreferences.Editor mEditor = mySharedPreferences.edit();
		boolean needCommit = false;
		// All removals go into one editor and are committed once, only if some value contains
		// "after_"; "at_" entries and the "Enabled" flag stay.
		for (Map.Entry<String, String> e : allMap.entrySet()) {
			boolean containsAfter = e.getValue().contains("after_");
			if(containsAfter) {
				needCommit = true;
				mEditor.remove(e.getKey());
			}			
		}
		if(needCommit)
			mEditor.commit();
	}
	
	public static void A_ShowAllNotify() {
		Context ctx = UnityPlayer.currentActivity.getApplicationContext();

		SharedPreferences mySharedPreferences  =ctx.getSharedPreferences("NotifySharedPreferences", Activity.MODE_PRIVATE); 
		HashMap<String, String> allMap = (HashMap<String, String>) mySharedPreferences.getAll();
		for (Map.Entry<String, String> e : allMap.entrySet())
		    Log.d(TAG, "key = " + e.getKey() + ", value = " + e.getValue());
	}
	
	/**
	 * Shared writer for the notification store; commit writes synchronously, so the entry is
	 * stored before the caller continues.
	 */
	private static void addNotify(String key, String newValue) {
		Context ctx = UnityPlayer.currentActivity.getApplicationContext();

		SharedPreferences mySharedPreferences = ctx.getSharedPreferences("NotifySharedPreferences", Activity.MODE_PRIVATE); 
		SharedPreferences.Editor mEditor = mySharedPreferences.edit();
		mEditor.putString(key, newValue);
		mEditor.commit();
	}
	
	public static void A_Message(final String message) {
		// Toast needs a thread with a Looper, so the call is posted to the Unity activity's UI
		// thread.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		    	Toast.makeText(UnityPlayer.currentActivity, message, Toast.LENGTH_LONG).show();
		    }
		});
	}
	
	public static String A_GetMac() {
		WifiManager wm = (WifiManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wm.getConnectionInfo();
		return wifiInfo.getMacAddress();
	}
	
	public static String A_GetDeviceId() {
		TelephonyManager tm = (TelephonyManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	
	public static String A_GetSerialNumber() {
		return android.os.Build.SERIAL;
	}
	
	public static String A_GetAndroidId() {
		Context ctx = UnityPlayer.currentActivity.getApplicationContext();
		return Settings.Secure.getString(ctx.getContentResolver(),Settings.Secure.ANDROID_ID);
	}
	
	public static String A_GetImsi() {
		TelephonyManager tm = (TelephonyManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSubscriberId();
	}
	
	public static String A_GetUpdateUrl() {
		return AFSDK.getInstance().getValue("Update_Url");
	}
	
	/**
	 * Posted to the UI thread because it builds a dialog; nothing is shown when shouldUpdate
	 * returns false.
	 */
	public static void A_CheckUpdate(final String version, final String download_url, final String description) {	
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
			    if(shouldUpdate(version)) {
			    	AlertDialog.Builder builer = new AlertDialog.Builder(UnityPlayer.currentActivity);
			        builer.setTitle("版本升级");
			        builer.setMessage(description);
			        //当点确定按钮时从服务器上下载新的apk
			        builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			        	public void onClick(DialogInterface dialog, int which) {
			        		download(download_url);
			        	}
			        });
			        AlertDialog dialog = builer.create();
			        // Cancel and outside-touch are disabled and there is only a positive button,
			        // so the dialog closes only through the button that starts download.
			        dialog.setCanceledOnTouchOutside(false);
			        dialog.setCancelable(false);
			        dialog.show();
		         }
		     }
		});
	}
	
	private static void download(String download_url) {
		Activity currentActivity = UnityPlayer.currentActivity;
        // 得到downloadmanager 对象
        DownloadDoneReceiver.dm = (DownloadManager) currentActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(download_url));
        // Roaming is excluded, and the file name includes currentTimeMillis so repeated downloads
        // do not share a name.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI).
        setAllowedOverRoaming(false).setTitle("game_installer").setDescription("game_installer")
                // 保存到指定路径
                .setDestinationInExternalPublicDir("/zenvenor_install", "game_installer" + System.currentTimeMillis() + ".apk");
        DownloadDoneReceiver.enqueue = DownloadDoneReceiver.dm.enqueue(request);
        Intent i = new Intent();  
        i.setAction(android.app.DownloadManager.ACTION_VIEW_DOWNLOADS);  
        currentActivity.startActivity(i);  
	}
	
    /**
     * True only when the server version is newer; equal or empty versions make isServerVerOlder
     * return true, which gives false here.
     */
    public static boolean shouldUpdate(String ver) {
        // 服务器上应用的版本号
        String serverVer = ver;
        // 客户端本地应用的版本号
        String localVer = A_GetVersion();
        // 若服务器的版本号不比本地版本号新，返回false，否则返回true
        return !isServerVerOlder(serverVer, localVer);
    }
    
    private static boolean isServerVerOlder(String serverVer, String localVer) {
        if (serverVer.isEmpty() || localVer.isEmpty()) {
            return true;
        } else {
            String sv[] = serverVer.split("\\.");
            String lv[] = localVer.split("\\.");
            // Both arrays are padded to the longer length, so "1.0" and "1.0.0" compare as equal.
            int n = Math.max(sv.length, lv.length);
            int ssv[] = new int[n];
            int slv[] = new int[n];
            // A missing part counts as 0, and a part by its leading digits ("2rc" as 2, "beta" as 0).
            for (int i = 0; i < n; i++) {
                ssv[i] = Integer.parseInt("0" + (i < sv.length ? sv[i] : "").replaceAll("\\D.*", ""));
                slv[i] = Integer.parseInt("0" + (i < lv.length ? lv[i] : "").replaceAll("\\D.*", ""));
            }
            // Parts are compared from the left and the first difference decides: "1.2.10" against
            // "1.2.9" gives [1,2,10] and [1,2,9], so the third part returns false.
            for (int i = 0; i < n; i++) {
                if (ssv[i] > slv[i]) {
                    return false;
                } else if (ssv[i] < slv[i]) {
                    return true;
                }
            }
            return true;
        }
    }
    
    /**
     * Resolves a resource id by reflection on a nested R class: aType "drawable" and aName "icon"
     * read the static field icon of R$drawable in the app package. Any failure yields -1.
     */
    public static int GetIdFromR(Context context, String aType, String aName) {
        int TheResult = -1;
        try {
            String PackageName = context.getPackageName();

            Class<?> TheRClass = Class.forName(PackageName + ".R$" + aType);
            final Field identifierField = TheRClass.getField(aName);
            TheResult = identifierField.getInt(TheRClass);

        } catch (Exception e) {

        }
        return TheResult;
    }

}
