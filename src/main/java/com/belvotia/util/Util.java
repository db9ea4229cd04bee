/*
 * Static helpers shared by the login box and payment pages. They cover account storage through
 * UserDao, with results mirrored into the Conet globals, input checks by regular expression,
 * request encoding, network and toast helpers, and saving a dialog screenshot. Several methods
 * write Conet.usersData, Conet.user or Conet.uid, so later readers see whatever the last call
 * stored.
 */
package com.belvotia.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Base64;
import android.view.View;

import com.belvotia.bean.User;
import com.belvotia.biz.UserDao;
import com.belvotia.floatwindow.util.Const;
import com.belvotia.floatwindow.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台工具类
 */
public class Util {

	/**
	 * 按名字查找资源id
	 */
	public static int getResID(Context context, String name, String type) {
		// Looks resources up by name at runtime; it returns 0 when no resource of that name and
		// type exists.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * 读取上次登录的账号
	 */
	public static void init(SharedPreferences userPreferences, Activity activity) {
		// Gives an empty string, not null, when no name was saved.
		Conet.userName = userPreferences.getString("userName", "");
	}

	/**
	 * 读取保存的全部账号，最近登录的在前
	 */
	public static void GetUsersData(Context context) {
		Conet.usersData = new UserDao(context).queryAll();
	}

	/**
	 * 保存账号，已有的账号更新
	 */
	public static void saveUserInfor(User user, Context context) {
		UserDao dao = new UserDao(context);
		// The last-login time is stamped before either branch, so both insert and update store it.
		user.setLastTime(Const.dateFormat());
		// The username is the key, so an existing record is overwritten instead of duplicated.
		if (dao.find(user.getUsername()) == null) {
			dao.insert(user);
		} else {
			dao.update(user);
		}
	}

	/**
	 * 从登录返回中取出uid、session、是否需要实名认证和账号
	 */
	public static void saveUserInfor(String answer) {
		try {
			JSONObject obj = new JSONObject(answer);
			// Each optX call uses the current global as its default, so a key missing from the
			// answer keeps its previous value.
			Conet.uid = obj.optString("uid", Conet.uid);
			Conet.session_id = obj.optString("session_id", Conet.session_id);
			Conet.verify = obj.optInt("verify", Conet.verify);
			String name = obj.optString("username", "");
			// Expects Conet.usersData to be loaded. When several saved users match, the last one
			// wins; with no match, Conet.user keeps whatever it held before.
			for (User user : Conet.usersData) {
				if (user.getUsername().equals(name)) {
					Conet.user = user;
				}
			}
			if (Conet.user != null) {
				// The uid from this answer is copied onto the matched user object.
				Conet.user.setUid(Conet.uid);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 已保存的账号更新最后登录时间和记住密码状态
	 * @return 账号是否已保存
	 */
	public static boolean updataUserLastTime(Context context, UserDao dao, String userName, int state) {
		User user = dao.find(userName);
		if (user == null) {
			return false;
		}
		user.setLastTime(Const.dateFormat());
		user.setState(state);
		dao.update(user);
		// Reloads Conet.usersData so the cached list picks up the new time and state.
		GetUsersData(context);
		return true;
	}

	/**
	 * Changes only the stored state; unlike updataUserLastTime, it leaves the cached
	 * Conet.usersData as it was.
	 */
	public static void updataUserState(UserDao dao, String userName, int state) {
		User user = dao.find(userName);
		if (user != null) {
			user.setState(state);
			dao.update(user);
		}
	}

	public static void updataUserPassword(UserDao dao, String userName, String password) {
		User user = dao.find(userName);
		if (user != null) {
			user.setPassword(password);
			dao.update(user);
			// The cached list is refreshed so later lookups see the new password.
			Conet.usersData = dao.queryAll();
		}
	}

	/**
	 * 拼接为k=v&k=v（值URL编码）后Base64编码
	 */
	public static String SplitJointStr(Map<String, String> data) throws IOException {
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> entry : data.entrySet()) {
			if (builder.length() > 0) {
				builder.append('&');
			}
			// Null values become empty strings; only values are URL-encoded, and keys go in as
			// they are.
			String value = entry.getValue() == null ? "" : entry.getValue();
			builder.append(entry.getKey()).append('=').append(URLEncoder.encode(value, "UTF-8"));
		}
		// Example: {g=role} gives "g=role" before encoding. Pair order follows the map's iteration
		// order, and NO_WRAP keeps the Base64 on one line.
		return Base64.encodeToString(builder.toString().getBytes("UTF-8"), Base64.NO_WRAP);
	}

	/**
	 * 11位，1开头，第二位3-9
	 */
	public static boolean isMobileNO(String mobiles) {
		// matches needs the whole string to fit, so "13912345678" passes while "12912345678"
		// (second digit 2) or a 12-digit string fails.
		return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
	}

	/**
	 * 6到20位字母、数字或下划线
	 */
	public static boolean checkPassWord(String password) {
		// Here \w means ASCII letters, digits and underscore only, so Chinese characters or a
		// space fail; "abc12" fails for being one character short.
		return password != null && password.matches("\\w{6,20}");
	}

	/**
	 * 4到20位字母、数字或下划线
	 */
	public static boolean checkUserName(String userName) {
		return userName != null && userName.matches("\\w{4,20}");
	}

	/**
	 * 2到10个汉字，可含间隔号
	 */
	public static boolean checkUserRealName(String name) {
		// The first and last characters must be ideographs in U+4E00 to U+9FA5, with up to eight
		// between them that may include the middle dot. That allows 2 to 10 characters, and a
		// leading or trailing dot fails.
		return name != null && name.matches("[\\u4e00-\\u9fa5][\\u4e00-\\u9fa5·]{0,8}[\\u4e00-\\u9fa5]");
	}

	/**
	 * 没有网络时提示并返回true
	 */
	public static boolean checkInter(Activity activity, boolean quiet) {
		// The result is true when there is no connection, and quiet suppresses the toast.
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A null active network counts as offline.
		if (info != null && info.isConnected()) {
			return false;
		}
		if (!quiet) {
			Toast(activity, "网络连接异常，请检查网络");
		}
		return true;
	}

	public static void Toast(Context context, String text) {
		android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show();
	}

	/**
	 * 服务器文字中的\n换成换行
	 */
	public static String formatString(String text) {
		// Replaces the two-character sequence backslash plus n, not an actual newline.
		return text.replace("\\n", "\n");
	}

	/**
	 * 将新注册的快速账号截图保存到相册，以免忘记密码
	 */
	public static void GetandCurrentImage(Dialog dialog, Activity activity) {
		View view = dialog.getWindow().getDecorView();
		// createBitmap rejects zero sizes, so a view that is not yet laid out still yields a 1x1
		// bitmap instead of an exception.
		int width = Math.max(view.getWidth(), 1);
		int height = Math.max(view.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// A timestamp in the name keeps each screenshot a separate file in the public Pictures
		// folder.
		File file = FileUtil.createFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
				.getPath(), "account_" + Const.dateFormat() + Const.INAGE_FORMAT);
		FileUtil.saveBitmap(bitmap, file);
		// The toast only confirms a file that actually exists after saving.
		if (file.exists()) {
			Toast(activity, "账号截图已保存到相册");
		}
	}
}
