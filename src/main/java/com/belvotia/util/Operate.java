/*
 * Static entry point the game calls into. State passes through the static fields here and the
 * Conet globals, so init must run before any call that reads Conet.gid or the stored listeners.
 * init stores the listeners and loads game info on a worker thread. payMoney fills the order
 * fields in Conet, stores its PayCallBack and opens the recharge page; payfinish later asks the
 * payment server for the order's status and reports it to that callback. roleInfo posts role data
 * in the background, the float button is kept as one shared instance, and finishGame asks before
 * quitting.
 */
package com.belvotia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.belvotia.activity_393.BuyRechargeActivity2;
import com.belvotia.biz.FatherBiz;
import com.belvotia.biz.GameInforBiz;
import com.belvotia.floatwindow.net.HttpUtil;
import com.belvotia.floatwindow.util.FloatView;

import java.util.HashMap;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONObject;

/**
 * 平台SDK对游戏的入口
 */
public class Operate {

	/**
	 * Receives the game-info result from init; it is assigned there and read on the worker thread.
	 */
	public static CallbackListener backListener;
	public static LoadPayCallBackLinstener loadPayBackLinstener;
	public static PayCallBack payCallBack;
	public static Intent startServiceIntent;
	/**
	 * The one float button shared by showFloatView and destoryFloatView; null means none has been
	 * created.
	 */
	private static FloatView floatView;

	private static final String ORDER_URL = "http://api.gamepay.example/payment/orderStatus";

	/**
	 * 初始化：保存回调和游戏id，读取设备信息和游戏配置，结果通过backListener.init返回
	 */
	public static void init(Activity activity, final String gameId, String packageName, String mainActivityName,
			CallbackListener listener, LoadPayCallBackLinstener payListener) {
		backListener = listener;
		loadPayBackLinstener = payListener;
		Conet.gid = gameId;
		Conet.imei = UtilOthers.InitImei(activity);
		UtilOthers.getMobileIP();
		// The game-info request runs off the calling thread, so backListener.init is invoked on
		// this worker thread, not the UI thread.
		new Thread() {
			public void run() {
				backListener.init(new GameInforBiz().getGameInfor(gameId));
			}
		}.start();
	}

	/**
	 * 打开登录盒子
	 */
	public static void startMain(Activity activity) {
		UtilOthers.startMain_sdk(activity);
	}

	/**
	 * 显示悬浮按钮，demo为true时点击打开DialogActivity，否则打开MyDialog
	 */
	public static void showFloatView(Activity activity, int x, int y, boolean demo) {
		// Only the first call creates the view; later calls reuse it and ignore new x, y and demo
		// values until destoryFloatView clears the field.
		if (floatView == null) {
			floatView = new FloatView(activity, x, y, demo);
		}
		floatView.show();
	}

	public static void destoryFloatView(Context context) {
		if (floatView != null) {
			floatView.remove();
			// Clearing the field lets the next showFloatView build a fresh view.
			floatView = null;
		}
	}

	/**
	 * 填写订单并打开充值页面
	 */
	public static void payMoney(String serverName, Activity activity, int serverId, int money, String extra,
			PayCallBack callBack) {
		Conet.server_name = serverName;
		Conet.sid = serverId;
		Conet.money = money;
		Conet.mMoney = money;
		Conet.extra = extra;
		// The discount applies only when game info is loaded and its discount string is non-empty.
		Conet.is_discount = Conet.gameInfor != null && !Conet.gameInfor.getDiscount().equals("");
		// Stored here so that payfinish can report the result for this order.
		payCallBack = callBack;
		HttpUtil.getPlatformCoin(Conet.uid, Conet.session_id, money + "", null, 0);
		activity.startActivity(new Intent(activity, BuyRechargeActivity2.class));
	}

	/**
	 * 向支付服务器查询订单结果并通知payCallBack
	 */
	public static void payfinish(final String orderid) {
		// The order query waits for the server's answer, so it runs on its own thread, and the
		// callback is invoked from that thread.
		new Thread() {
			public void run() {
				boolean paid = false;
				try {
					String answer = HttpUtil.getData(ORDER_URL,
							new NameValuePair[] { new NameValuePair("orderid", orderid) });
					// A status other than 1, a missing status, or an exception from the request or
					// the JSON parsing leaves paid false, which leads to payFail.
					paid = new JSONObject(answer).optInt("status") == 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (payCallBack != null) {
					if (paid) {
						payCallBack.paySuccess(Conet.uid, Conet.money);
					} else {
						payCallBack.payFail("支付失败");
					}
				}
			}
		}.start();
	}

	/**
	 * 上报角色信息
	 */
	public static void roleInfo(String gameId, String uid, String roleId, String roleName, String roleLevel,
			String serverId, String serverName, String vip, String roleMoney) {
		// Built before the thread starts; SplitJointStr turns it into one Base64 string of
		// URL-encoded pairs.
		final HashMap<String, String> data = new HashMap<String, String>();
		data.put("g", "role");
		data.put("gid", gameId);
		data.put("uid", uid);
		data.put("roleid", roleId);
		data.put("rolename", roleName);
		data.put("rolelevel", roleLevel);
		data.put("serverid", serverId);
		data.put("servername", serverName);
		data.put("vip", vip);
		data.put("money", roleMoney);
		new Thread() {
			public void run() {
				try {
					// Errors from encoding or from the request are only printed, and the caller
					// gets no result.
					FatherBiz.getString(Util.SplitJointStr(data), true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 退出框：确定时通知isComeForum(true)
	 */
	public static void finishGame(Context context, final QuitListener listener) {
		// Only the positive button reaches the listener; the negative button has no listener and
		// just closes the dialog.
		new AlertDialog.Builder(context).setTitle("退出游戏").setMessage("确定要退出游戏吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.isComeForum(true);
					}
				}).setNegativeButton("取消", null).show();
	}

	public interface QuitListener {
		void isComeForum(boolean quit);
	}
}
