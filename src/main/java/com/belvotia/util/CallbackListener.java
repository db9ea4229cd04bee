/*
 * Callbacks for the init result, the login session and uid, and a back-key press.
 */
package com.belvotia.util;

/**
 * 初始化与登录结果回调
 */
public interface CallbackListener {
	boolean init(boolean success);

	void loginReback(String session, String uid);

	void loginBackKey(boolean back);
}
