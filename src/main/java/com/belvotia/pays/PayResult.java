/*
 * Extracts the resultStatus value from a raw payment result string.
 */
package com.belvotia.pays;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果，格式为 resultStatus={9000};memo={...};result={...}
 */
public class PayResult {

	private String resultStatus;

	public PayResult(String rawResult) {
		// The lazy match stops at the first closing brace, so "resultStatus={9000};memo={}" gives
		// 9000; no match, or null input, leaves the status null.
		Matcher matcher = Pattern.compile("resultStatus=\\{(.*?)\\}").matcher(rawResult == null ? "" : rawResult);
		if (matcher.find()) {
			resultStatus = matcher.group(1);
		}
	}

	/**
	 * 9000支付成功，8000结果确认中，其他为失败
	 */
	public String getResultStatus() {
		return resultStatus;
	}
}
