/*
 * Listener that Operate.init stores in Operate.loadPayBackLinstener; each method receives one
 * boolean flag.
 */
package com.belvotia.util;

/**
 * 登录盒子与充值页面被关闭时的回调
 */
public interface LoadPayCallBackLinstener {
	void isloadBack(boolean back);

	void isPayBack(boolean back);
}
