/*
 * Decodes Base64 platform replies into UTF-8 text.
 */
package com.belvotia.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * 平台返回数据的解析
 */
public class ParseData {

	/**
	 * 平台的返回是Base64编码的JSON，还原成JSON文本
	 */
	public static String deciphering(String data) {
		try {
			return new String(Base64.decode(data.trim(), Base64.DEFAULT), "UTF-8");
		} catch (IllegalArgumentException e) {
			// If the input is not valid Base64, it comes back unchanged and untrimmed.
			return data;
		} catch (UnsupportedEncodingException e) {
			return data;
		}
	}
}
