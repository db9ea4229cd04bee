/*
 * Set by Operate.payMoney; Operate.payfinish calls one of its methods from a worker thread.
 */
package com.belvotia.util;

/**
 * 支付结果回调
 */
public interface PayCallBack {
	void paySuccess(String uid, int money);

	void payFail(String msg);
}
