/*
 * Runs the account-center network calls as form posts through Post.getData on new threads and
 * posts the results back through a Handler; it also has two local input checks. The bind-code,
 * password and phone-bind requests share request, which sends one message per call. The coin query
 * also stores the balance in Conet.WallMoney, and the file download reports success in arg1.
 */
package com.belvotia.floatwindow.net;

import android.os.Handler;
import android.os.Message;

import com.belvotia.floatwindow.activity.AccountCenterActivity;
import com.belvotia.floatwindow.util.FloatView;
import com.belvotia.pays.Post;
import com.belvotia.util.Conet;
import com.belvotia.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONObject;

/**
 * 悬浮窗各页面的网络请求
 */
public class HttpUtil {

	/**
	 * The judge methods return this value when the input passes and an error text to show
	 * otherwise, so callers compare the result against this constant.
	 */
	public static final String STRINGVALID = "valid";

	private static final String SEND_MSG_URL = "http://api.platform.example/sms/bind";
	private static final String CHANGE_PASS_URL = "http://api.platform.example/user/changepass";
	private static final String BIND_MOBILE_URL = "http://api.platform.example/user/bindmobile";
	private static final String PLATFORM_COIN_URL = "http://api.gamepay.example/wallet/mMoney";

	/**
	 * 表单提交，返回应答文本，失败返回null
	 */
	public static String getData(String url, NameValuePair[] pairs) {
		return Post.getData(url, pairs);
	}

	public static String judgePhoneNumberInvalid(String phone) {
		// The number is trimmed before both checks, so leading or trailing spaces are accepted.
		if (phone.trim().equals("")) {
			return "手机号不能为空";
		}
		if (!Util.isMobileNO(phone.trim())) {
			return "手机号格式不正确";
		}
		return STRINGVALID;
	}

	public static String judgePassInvalid(String user, String newPwd, String oldPwd) {
		// The checks run in the order empty, format, same as old, and the first failure wins. For
		// example, a new password that is well formed but equal to the old one gets the third
		// message. Only the emptiness test trims.
		if (newPwd.trim().equals("")) {
			return "新密码不能为空";
		}
		if (!Util.checkPassWord(newPwd)) {
			return "密码须为6到20位字母、数字或下划线";
		}
		if (newPwd.equals(oldPwd)) {
			return "新密码不能与原密码相同";
		}
		return STRINGVALID;
	}

	/**
	 * 发送绑定手机的验证码
	 */
	public static void sendMsage(String user, String phone, Handler handler) {
		request(SEND_MSG_URL, new NameValuePair[] { new NameValuePair("user", user),
				new NameValuePair("phone", phone) }, handler,
				AccountCenterActivity.HANDLER_BINDMOBILE_GETIDENTIFYCODE, null);
	}

	public static void changePass(String user, String oldPwd, String newPwd, Handler handler) {
		request(CHANGE_PASS_URL, new NameValuePair[] { new NameValuePair("user", user),
				new NameValuePair("oldpass", oldPwd), new NameValuePair("newpass", newPwd) }, handler,
				AccountCenterActivity.HANDLER_CHANGEPWD, "float_window_pwdmodify_succes");
	}

	public static void bingMobile(String user, String phone, String code, Handler handler) {
		request(BIND_MOBILE_URL, new NameValuePair[] { new NameValuePair("user", user),
				new NameValuePair("phone", phone), new NameValuePair("code", code) }, handler,
				AccountCenterActivity.HANDLER_BINDMOBILE, "float_window_bond_succes");
	}

	/**
	 * 在后台提交，应答的status为1时arg1为1、obj为成功提示，否则obj为服务器的msg
	 */
	private static void request(final String url, final NameValuePair[] pairs, final Handler handler,
			final int what, final String succesString) {
		new Thread() {
			public void run() {
				// The message starts with the network error text and arg1 at 0. It keeps these
				// when the post fails, because getData then returns null and the JSON parse
				// throws.
				Message msg = handler.obtainMessage(what);
				msg.obj = "网络连接异常";
				try {
					JSONObject json = new JSONObject(getData(url, pairs));
					if (json.optInt("status") == 1) {
						msg.arg1 = 1;
						// The success text is looked up through FloatView.mActivity, so a
						// FloatView must have been created first; a null key gives an empty text.
						msg.obj = succesString == null ? "" : FloatView.mActivity.getString(
								Util.getResID(FloatView.mActivity, succesString, "string"));
					} else {
						msg.obj = json.optString("msg");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent whether or not the request worked, so each call gives the handler one
				// reply.
				msg.sendToTarget();
			}
		}.start();
	}

	/**
	 * 查询平台币，结果存入Conet.WallMoney；handler不为空时发回全部字段
	 */
	public static void getPlatformCoin(final String uid, final String session, final String money,
			final Handler handler, final int what) {
		new Thread() {
			public void run() {
				try {
					// sess_id carries the session and cash the amount; game_id is read from
					// Conet.gid at request time.
					JSONObject json = new JSONObject(getData(PLATFORM_COIN_URL, new NameValuePair[] {
							new NameValuePair("uid", uid), new NameValuePair("sess_id", session),
							new NameValuePair("cash", money), new NameValuePair("game_id", Conet.gid) }));
					Map<String, String> result = new HashMap<String, String>();
					Iterator<String> keys = json.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						// Each top-level value is turned into a string, so callers read numbers
						// such as status as text.
						result.put(key, json.getString(key));
					}
					// The balance is stored only when status is 1, as text. For example, status 1
					// with money 25 sets WallMoney to "25".
					if ("1".equals(result.get("status"))) {
						Conet.WallMoney = result.get("money");
					}
					if (handler != null) {
						handler.obtainMessage(what, result).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 下载文件到filePath，完成后arg1为1，失败为0
	 */
	public static void downLoadData(final String url, final Handler handler, final int what,
			final String filePath) {
		new Thread() {
			public void run() {
				int ok = 0;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					InputStream in = conn.getInputStream();
					File file = new File(filePath);
					// Parent folders are made first so that the FileOutputStream can open.
					file.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					int length;
					while ((length = in.read(buffer)) != -1) {
						out.write(buffer, 0, length);
					}
					out.close();
					in.close();
					ok = 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// arg1 is 1 only after the whole stream was copied; any exception leaves it at 0.
				handler.obtainMessage(what, ok, 0).sendToTarget();
			}
		}.start();
	}
}
