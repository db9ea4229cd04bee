package com.baidu.mobstat;

import android.content.Context;

/**
 * Stand-in for Baidu's statistics service: it records nothing.
 */
public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
