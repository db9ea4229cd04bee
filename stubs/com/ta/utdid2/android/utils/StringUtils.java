package com.ta.utdid2.android.utils;

/**
 * Replacement for the UTDID library's string helper: the one member this project calls.
 */
public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
