/*
 * Single-method listener; the boolean argument is the only data passed back.
 */
package com.belvotia.util;

/**
 * 支付宝支付结束回调
 */
public interface payAlipayCallback {
	void payAlipayback(boolean finishs);
}
