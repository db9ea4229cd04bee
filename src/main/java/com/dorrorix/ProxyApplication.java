/*
 * Loads the native library libexecgame.so, but only in the app's main process, whose name equals
 * the package name. initGame returns true in every case.
 */
package com.dorrorix;

import android.app.ActivityManager;
import android.content.Context;

public class ProxyApplication {

	private Context mBase;

	public boolean initGame(Context newBase) {
		String proc = getCurProcessName(newBase);
		if (proc.trim().equals(newBase.getPackageName())) {
			// 加载内核so
			this.mBase = newBase;
			String files = this.mBase.getFilesDir().getPath();
			// Cuts the trailing "/files" from the files directory: "/data/data/app/files" gives
			// "/data/data/app", then "/lib/libexecgame.so" is appended.
			String libPath = files.substring(0, files.length()-"/files".length());
			libPath += "/lib/libexecgame.so";
			System.load(libPath);
		}
		return true;
	}

	private String getCurProcessName(Context context) {
		try {
			int pid = android.os.Process.myPid();
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
					.getRunningAppProcesses()) {
				if (appProcess.pid == pid) {
					return appProcess.processName;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returned when no entry matches or on an exception; it never equals the package name, so
		// no library is loaded.
		return "";
	}
}
