/*
 * Static, unsynchronized state shared across the SDK: endpoint addresses, the current account and
 * device, order data and wallet values. Classes read and write these fields directly. For example,
 * GameInforBiz sets gameInfor, HttpUtil writes WallMoney from a worker thread, RealNameSure reads
 * realName_ and realName2_, and MoreGamesActivity reads gid.
 */
package com.belvotia.util;

import com.belvotia.bean.GameInfor;
import com.belvotia.bean.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 平台共用的状态与接口地址
 */
public class Conet {

	// 平台接口
	public static final String TerraceUrl = "http://api.platform.example/sdk/terrace";
	public static final String TerraceUrl2 = "http://api.platform.example/sdk/bindrecord";
	public static final String getrealnameUrl = "http://api.platform.example/realname/check";
	public static final String getrealnameSure = "http://api.platform.example/realname/get";
	public static final String getIdentifyCode = "http://api.platform.example/sms/recover";
	public static final String getIdentifyCodePhone = "http://api.platform.example/sms/register";
	public static final String submitNewPassword = "http://api.platform.example/user/resetpass";
	// 支付接口
	public static final String YeeUrlStr = "http://api.gamepay.example/yeepayment/payment/wapSubmitOrder";
	public static final String AlipayUrlStr = "http://api.gamepay.example/paymentalipay/mPay";
	public static final String WXPayUrlTest = "http://api.gamepay.example/payment/mpay";
	public static final String platform_payUrlStr = "http://api.gamepay.example/payment/mPay";

	/**
	 * Null until GameInforBiz.getGameInfor succeeds.
	 */
	public static GameInfor gameInfor;// 游戏配置
	/**
	 * Starts as an empty list, so it can be iterated before any account is loaded.
	 */
	public static List<User> usersData = new ArrayList<User>();// 保存的账号
	public static User user;// 当前账号
	public static String userName = "";
	public static String nickName = "";
	public static String uid = "";
	public static String session_id = "";
	public static String phone = "";// 绑定的手机号
	public static String phonenumber = "";
	public static int userWay = 0;
	public static int isFirstIndex = 0;
	public static int verify = 0;
	public static String realName_ = "";// 实名
	public static String realName2_ = "";// 身份证号

	/**
	 * Read when MoreGamesActivity is built and on each coin query, so it must be set before either
	 * happens.
	 */
	public static String gid = "";// 游戏id
	public static String qid = "0";// 渠道id
	public static String imei = "";
	public static String imei2 = "";
	public static String ip = "";
	public static String ip_imei = "";

	// 订单
	public static int money;// 元
	public static int mMoney;// 折后金额
	public static int sid;// 区服id
	public static String server_name = "";
	public static String extra = "";
	public static boolean is_discount = false;
	public static int mReDiscount;

	// 钱包
	public static String WallMoney = "0";
	public static String platAvailableMoney = "0";
	public static String coupon = "";
	public static int rebate;
	public static boolean usePlatAvailable = false;
}
