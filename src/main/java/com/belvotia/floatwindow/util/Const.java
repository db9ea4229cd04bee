/*
 * Shared paths under the external storage root, plus a timestamp helper for file names.
 */
package com.belvotia.floatwindow.util;

import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 悬浮窗用到的路径与格式
 */
public class Const {

	// 平台在SD卡上的目录
	public static final String BOOTPATH = Environment.getExternalStorageDirectory() + "/belvotia";
	// 下载目录
	public static final String EXTRA_BOOTPATH = BOOTPATH + "/download";
	// 截图目录
	public static final String BOOTPATH_SCREENSHOT = BOOTPATH + "/screenshot";
	public static final String INAGE_FORMAT = ".png";

	// 当前时间，用作文件名
	public static String dateFormat() {
		// Gives 14 digits from year down to second in the device time zone, so two calls within
		// the same second give the same name.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}
}
