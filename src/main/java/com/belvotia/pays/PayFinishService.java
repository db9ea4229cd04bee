/*
 * Runs Operate.payfinish with the orderid extra on the IntentService worker thread, one intent at
 * a time; a missing extra passes null.
 */
package com.belvotia.pays;

import android.app.IntentService;
import android.content.Intent;

import com.belvotia.util.Operate;

/**
 * 支付结果延迟时开始计时：按动作com.test.intentservice启动，把订单号交给Operate.payfinish查询结果
 */
public class PayFinishService extends IntentService {

	public PayFinishService() {
		super("PayFinishService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Operate.payfinish(intent.getStringExtra("orderid"));
	}
}
