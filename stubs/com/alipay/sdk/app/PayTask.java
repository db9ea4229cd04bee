package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's payment task (a billing service, not part of this project).
 * It never takes money: every payment answers unpaid (6001, cancelled by the user) unless a
 * test's own call sets another status with setResultStatus.
 */
public class PayTask {

	private static String resultStatus = "6001";

	public PayTask(Activity activity) {
	}

	public static void setResultStatus(String status) {
		resultStatus = status;
	}

	public String getVersion() {
		return "stand-in";
	}

	public String pay(String orderInfo, boolean showLoading) {
		return "resultStatus={" + resultStatus + "};memo={};result={" + orderInfo + "}";
	}
}
