/*
 * Runs a recharge screen where the player picks a payment way and pays the amount held in
 * Conet.money. The chosen way is kept as a view id in lift_id, which left_onclick2 changes and
 * bootomBtnOnclick reads to build that way's form fields and post them from a background thread.
 * Each worker stores the raw reply in a field and sends a numeric code to handler. On the main
 * thread, handler dismisses the loading dialog and then shows a toast, starts the Alipay SDK,
 * opens BuyActivity with a returned url, launches or installs an external plugin, or closes the
 * screen. Most input comes from static Conet fields, and the static mContext, payDialog and
 * lift_id are shared across instances.
 */
package com.belvotia.activity_393;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.belvotia.bean.PayInfobean;
import com.belvotia.bean.User;
import com.belvotia.biz.UserDao;
import com.belvotia.floatwindow.activity.PlatformCoinActivity;
import com.belvotia.pays.PayResult;
import com.belvotia.pays.Post;
import com.belvotia.util.Conet;
import com.belvotia.util.Operate;
import com.belvotia.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the click listener for the back, more-ways and recharge-coin views wired in
 * initView.
 */
public class BuyRechargeActivity2 extends Activity implements View.OnClickListener {

	/**
	 * The *_img view ids are the values that lift_id is compared against when the pay button is
	 * pressed.
	 */
	private ImageView lift_zhifubao_img, lift_card_img, lift_xinyong_card_img, lift_info_img, lift_weixin_img;
	private RelativeLayout lift_zhifubao, lift_info, lift_card, lift_xinyong_card, lift_weixin;

	private TextView paymore, pay_back;
	private Button pay_sure;

	/**
	 * Raw JSON replies are written by worker threads and read again in handler, which parses them
	 * a second time.
	 */
	private String wxpayResult;
	private String alipayResult;
	private String YiPayResult;
	/**
	 * Server text that case 5 of handler shows as a toast.
	 */
	private String Msg;
	private String platformPayResult;
	private String jumpUrl;
	/**
	 * Set from the "orderid" of a YEEPAY reply and passed to BuyActivity together with jumpUrl.
	 */
	public String orderId;
	private String orderid;
	/**
	 * Sent as the "iscoupon" field of the WALLET order, and nothing in this class changes it from
	 * "0".
	 */
	private String isUseMoney = "0";
	/**
	 * Set in onCreate. The static dialogShow and installApk rely on it, so they work only after
	 * onCreate has run.
	 */
	public static Context mContext;

	private PayInfobean paybean;
	private User user;
	private UserDao usergao;

	/**
	 * Holds the resource id of the selected payment image. Because it is static it outlives an
	 * instance, but initView resets it to the Alipay image each time.
	 */
	private static int lift_id;

	private TextView info_value;
	private TextView infoGoods, info_goods_name, pay_shangping_name; // 价格，金币名称，

	private TextView Pay_platform_Money;

	// 充值乐币
	private TextView mRechargeLebi;

	/**
	 * Only the most recently shown dialog is kept here, because each dialogShow call replaces the
	 * reference.
	 */
	private static Dialog payDialog;
	private static View.OnClickListener mListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resources are looked up by name through Util.getResID rather than by R constants, and
		// all views below follow the same pattern.
		setContentView(Util.getResID(this, "ledi_g_buy_recharge2", "layout"));
		// This must be assigned before any dialogShow call, because that method builds its Dialog
		// from mContext.
		mContext = this;
		initView();
	}

	private void initView() {
		paybean = new PayInfobean();
		user = new User();

		paymore = (TextView) findViewById(Util.getResID(this, "pay_more", "id"));
		paymore.setOnClickListener(this);

		pay_back = (TextView) findViewById(Util.getResID(this, "pay_back", "id"));
		pay_back.setOnClickListener(this);
		// 充值乐币控件
		mRechargeLebi = (TextView) findViewById(Util.getResID(this, "ledi_g_buy_recharge_text_rechargelebi", "id"));
		mRechargeLebi.setVisibility(View.VISIBLE);
		// setFlags replaces all paint flags with underline only, so anti-aliasing has to be turned
		// back on afterwards, in this order.
		mRechargeLebi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mRechargeLebi.getPaint().setAntiAlias(true);
		mRechargeLebi.setOnClickListener(this);

		pay_sure = (Button) findViewById(Util.getResID(this, "pay_sure", "id"));

		lift_zhifubao_img = (ImageView) findViewById(Util.getResID(this, "lift_zhifubao_img", "id"));
		lift_card_img = (ImageView) findViewById(Util.getResID(this, "lift_chuxuka_img", "id"));
		lift_xinyong_card_img = (ImageView) findViewById(Util.getResID(this, "lift_xinyong_card_img", "id"));
		lift_info_img = (ImageView) findViewById(Util.getResID(this, "lift_info_img", "id"));
		lift_weixin_img = (ImageView) findViewById(Util.getResID(this, "lift_weixin_img", "id"));

		lift_zhifubao = (RelativeLayout) findViewById(Util.getResID(this, "lift_zhifubao", "id"));
		lift_weixin = (RelativeLayout) findViewById(Util.getResID(this, "lift_weixin", "id"));

		lift_card = (RelativeLayout) findViewById(Util.getResID(this, "lift_card", "id"));
		lift_xinyong_card = (RelativeLayout) findViewById(Util.getResID(this, "lift_xinyong_card", "id"));
		lift_info = (RelativeLayout) findViewById(Util.getResID(this, "lift_info", "id"));
		Pay_platform_Money = (TextView) findViewById(Util.getResID(this, "float_window_money", "id"));

		infoInit();
		// Alipay is the default way, and the next line gives its image the matching highlight.
		lift_id = Util.getResID(this, "lift_zhifubao_img", "id");
		lift_zhifubao_img.setBackgroundResource(Util.getResID(this, "pay_tubiao_ture", "drawable"));
		Pay_platform_Money.setText(Conet.WallMoney + "");
		// The button label puts Conet.money between two fixed text pieces.
		pay_sure.setText("\u652f\u4ed8 " + Conet.money + " \u5143");

	}

	/**
	 * 切换选中的支付方式 @param v
	 */
	public void left_onclick2(View v) {
		// Clears the old highlight by setting a white background on the previously selected view.
		// v is expected to be one of the *_img views, because its id becomes the new lift_id.
		findViewById(lift_id).setBackgroundColor(Color.rgb(255, 255, 255));
		v.setBackgroundResource(Util.getResID(this, "pay_tubiao_ture", "drawable"));

		lift_id = v.getId();
	}

	private void infoInit() {
		info_value = (TextView) findViewById(Util.getResID(this, "info_value", "id"));
		info_value.setText(Conet.money + "");
		infoGoods = (TextView) findViewById(Util.getResID(this, "info_goods", "id"));
		info_goods_name = (TextView) findViewById(Util.getResID(this, "info_goods_name", "id"));
		pay_shangping_name = (TextView) findViewById(Util.getResID(this, "pay_shangping", "id"));

		if (Conet.gameInfor != null) {
			// The goods count is the exchange rate times the amount, so an exchange of 10 and a
			// money of 6 gives 60. The currency labels stay unset when Conet.gameInfor is null.
			infoGoods.setText(Conet.gameInfor.getExchange() * Conet.money + "");
			info_goods_name.setText(Conet.gameInfor.getCurrency() + "");
			pay_shangping_name.setText(Conet.gameInfor.getCurrency() + "");
		}
	}

	@Override
	public void onClick(View v) { // 点击事件
		// The checks are independent ifs, and each compares the clicked id with an id resolved by
		// name.
		if (v.getId() == Util.getResID(this, "pay_back", "id")) {
			this.finish();
			// The screen closes first, and then the listener is told that payment was backed out.
			Operate.loadPayBackLinstener.isPayBack(true);
		}

		if (v.getId() == Util.getResID(this, "pay_more", "id")) {
			// "More" reveals the two card ways and hides itself, so it can be used once per
			// screen.
			paymore.setVisibility(View.GONE);
			lift_card.setVisibility(View.VISIBLE);
			lift_xinyong_card.setVisibility(View.VISIBLE);
		}

		// 充值乐币
		if (v.getId() == Util.getResID(this, "ledi_g_buy_recharge_text_rechargelebi", "id")) {

			Intent platIntent = new Intent(BuyRechargeActivity2.this, PlatformCoinActivity.class);
			startActivity(platIntent);
		}
	}

	public void bootomBtnOnclick(View v) {

		// Dispatches on the selected image id. Each branch shows the loading dialog and leaves its
		// dismissal to handler.
		if (lift_id == Util.getResID(this, "lift_zhifubao_img", "id")) {
			dialogShow();
			final String phone;
			if (!Conet.phonenumber.equals("")) {
				phone = Conet.phonenumber;
			} else {
				phone = "";
			}

			try {
				// URLEncoder.encode declares UnsupportedEncodingException, which is why the array
				// is built inside try. The array is final so the worker thread can read it.
				final NameValuePair zhifubao_orderInfo[] = { new NameValuePair("way", "ALIPAY"),
						new NameValuePair("cash", Conet.money + ""), new NameValuePair("phone", phone),
						new NameValuePair("game_id", Conet.gid), new NameValuePair("server_id", Conet.sid + ""),
						new NameValuePair("channel_id", Conet.qid),
						new NameValuePair("server_name", URLEncoder.encode(Conet.server_name, "UTF-8")),
						new NameValuePair("to_username", Conet.userName), new NameValuePair("extra", Conet.extra),
						new NameValuePair("device", "android"), new NameValuePair("service", "mobile.securitypay.pay"),
						new NameValuePair("partner", "YOUR_ALIPAY_PARTNER_ID"), new NameValuePair("imei", Conet.imei2) };

				new Thread(new Runnable() {

					@Override
					public void run() {
						// Post.getData is a blocking network call, so it runs off the main thread.
						alipayResult = Post.getData(Conet.AlipayUrlStr, zhifubao_orderInfo);
						System.out.println("\u65b0\u7684\u652f\u4ed8\u5b9d\u63a5\u53e3\uff1a " + alipayResult);

						if (alipayResult != null) {
							try {
								JSONObject obj = new JSONObject(alipayResult);
								// A status of 0 shows the server's msg through case 5. Any other
								// or missing status goes to case 1 after one second, and case 1
								// reads signinfo and starts the Alipay SDK.
								if (obj.has("status") && obj.getInt("status") == 0) {
									Msg = obj.getString("msg");
									Message msg = new Message();
									msg.what = 5;
									handler.sendMessage(msg);
								} else {
									Message msg = new Message();
									msg.what = 1;
									handler.sendMessageDelayed(msg, 1000);
								}
							} catch (Exception e) {

							}
						} else {
							Message msg = new Message();
							// A null reply leads to the generic error toast in case 2.
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}
				}).start();

			} catch (Exception e) {

			}

		} else if (lift_id == Util.getResID(this, "lift_weixin_img", "id")) { // 微信

			dialogShow();
			final String phone;
			if (!Conet.phonenumber.equals("")) {
				phone = Conet.phonenumber;
			} else {
				phone = "";
			}
			try {
				final NameValuePair wx_orderInfo[] = { new NameValuePair("way", "WXPAY"),
						new NameValuePair("cash", Conet.money + ""), new NameValuePair("phone", phone),
						new NameValuePair("game_id", Conet.gid), new NameValuePair("server_id", Conet.sid + ""),
						new NameValuePair("channel_id", Conet.qid), new NameValuePair("extra", Conet.extra),
						new NameValuePair("server_name", URLEncoder.encode(Conet.server_name, "UTF-8")),
						new NameValuePair("to_username", Conet.userName), new NameValuePair("device", "android"),
						new NameValuePair("imei", Conet.imei2) };

				new Thread(new Runnable() {

					@Override
					public void run() {

						// A status of 0 shows msg, and any other status goes to case 16 after one
						// second to start the plugin. A reply that is not JSON is only logged.
						wxpayResult = Post.getData(Conet.WXPayUrlTest, wx_orderInfo);

						if (wxpayResult != null) {
							try {
								JSONObject obj = new JSONObject(wxpayResult);
								if (obj.has("status") && obj.getInt("status") == 0) {
									Msg = obj.getString("msg");
									Message msg = new Message();
									msg.what = 5;
									handler.sendMessage(msg);
								} else {
									Message msg = new Message();
									msg.what = 16;
									handler.sendMessageDelayed(msg, 1000);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Message msg = new Message();
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}
				}).start();

			} catch (Exception e) {

			}

		} else if (lift_id == Util.getResID(this, "lift_xinyong_card_img", "id")) { // 信用卡
			dialogShow();
			try {
				// Credit card orders use the YEEPAY way with identity and terminal fields that the
				// Alipay and WXPAY orders do not send.
				final NameValuePair credit_orderInfo[] = { new NameValuePair("identity_id", Conet.uid),
						new NameValuePair("identity_type", "2"), new NameValuePair("user_ip", Conet.ip),
						new NameValuePair("terminaltype", "0"), new NameValuePair("terminalid", Conet.imei),
						new NameValuePair("way", "YEEPAY"), new NameValuePair("phone", Conet.phone),
						new NameValuePair("cash", Conet.money + ""), new NameValuePair("game_id", Conet.gid),
						new NameValuePair("server_id", Conet.sid + ""),
						new NameValuePair("server_name", URLEncoder.encode(Conet.server_name, "UTF-8")),
						new NameValuePair("channel_id", Conet.qid), new NameValuePair("extra", Conet.extra),
						new NameValuePair("to_username", Conet.userName), new NameValuePair("device", "android"),
						new NameValuePair("imei", Conet.imei2) };

				new Thread(new Runnable() {

					@Override
					public void run() {
						YiPayResult = Post.getData(Conet.YeeUrlStr, credit_orderInfo);

						if (YiPayResult != null) {

							try {
								JSONObject obj = new JSONObject(YiPayResult);
								// A reply with "url" opens BuyActivity through case 3. Without a
								// url, only a reply with "msg" posts anything, as a toast.
								if (obj.has("url")) {
									jumpUrl = obj.getString("url");
									if (obj.has("orderid")) {
										orderId = obj.getString("orderid");
									}
									Message msg = new Message();
									msg.what = 3;
									handler.sendMessage(msg);
								} else {
									if (obj.has("msg")) {
										Msg = obj.getString("msg");
										Message msg = new Message();
										msg.what = 5;
										handler.sendMessage(msg);
									}
								}
							} catch (Exception e) {

							}

						} else {
							Message msg = new Message();
							msg.what = 4;
							// A null reply posts case 4, which closes the screen and reports back
							// through loadPayBackLinstener.
							handler.sendMessage(msg);
						}
					}
				}).start();

			} catch (Exception e) {

			}

		} else if (lift_id == Util.getResID(this, "lift_chuxuka_img", "id")) { // 储蓄卡
			dialogShow();
			try {
				// Debit card orders send the same fields as the credit card branch plus
				// "productdesc".
				final NameValuePair debitcard_orderInfo[] = { new NameValuePair("identity_id", Conet.uid),
						new NameValuePair("identity_type", "2"), new NameValuePair("user_ip", Conet.ip),
						new NameValuePair("terminaltype", "0"), new NameValuePair("productdesc", "no"),
						new NameValuePair("terminalid", Conet.imei), new NameValuePair("way", "YEEPAY"),
						new NameValuePair("phone", Conet.phone), new NameValuePair("cash", Conet.money + ""),
						new NameValuePair("game_id", Conet.gid), new NameValuePair("server_id", Conet.sid + ""),
						new NameValuePair("server_name", URLEncoder.encode(Conet.server_name, "UTF-8")),
						new NameValuePair("channel_id", Conet.qid), new NameValuePair("extra", Conet.extra),
						new NameValuePair("to_username", Conet.userName), new NameValuePair("device", "android"),
						new NameValuePair("imei", Conet.imei2) };

				new Thread(new Runnable() {

					@Override
					public void run() {
						YiPayResult = Post.getData(Conet.YeeUrlStr, debitcard_orderInfo);
						System.out.println("\u50a8\u84c4\u5361\u63a5\u53e3\uff1a " + YiPayResult);
						if (YiPayResult != null) {
							try {
								JSONObject obj = new JSONObject(YiPayResult);
								if (obj.has("url")) {
									jumpUrl = obj.getString("url");
									if (obj.has("orderid")) {
										orderId = obj.getString("orderid");
									}

									// Unlike the credit path, this path records user state 1
									// through UserDao on the worker thread before opening the
									// payment page.
									usergao = new UserDao(getApplicationContext());
									Util.updataUserState(usergao, Conet.userName, 1);

									Message msg = new Message();
									msg.what = 3;
									handler.sendMessage(msg);
								} else {
									if (obj.has("msg")) {
										Msg = obj.getString("msg");
										Message msg = new Message();
										msg.what = 5;
										handler.sendMessage(msg);
									}
								}
							} catch (Exception e) {

							}

						} else {
							Message msg = new Message();
							msg.what = 4;
							handler.sendMessage(msg);
						}
					}
				}).start();

			} catch (Exception e) {

			}

		} else if (lift_id == Util.getResID(this, "lift_info_img", "id")) { // 乐鸟币

			// 在这里做判断。如果钱币足够，进行支付。如果钱币不足够，进行充值
			if (Double.parseDouble("" + Conet.money) > Double.parseDouble(Conet.WallMoney)) {
				// Both values are parsed as doubles, so a money of 30 with a WallMoney of "20.5"
				// gives 30 > 20.5 and opens the top-up screen instead of paying. A WallMoney that
				// is not numeric throws NumberFormatException here.
				Intent platIntent = new Intent(BuyRechargeActivity2.this, PlatformCoinActivity.class);
				startActivity(platIntent);

			} else {

				dialogShow();
				try {
					// The wallet order carries the session id and uid and sends isUseMoney as
					// "iscoupon".
					final NameValuePair platformPayOrderInfo[] = { new NameValuePair("sess_id", Conet.session_id),
							new NameValuePair("uid", Conet.uid), new NameValuePair("way", "WALLET"),
							new NameValuePair("phone", Conet.phone), new NameValuePair("cash", Conet.money + ""),
							new NameValuePair("game_id", Conet.gid), new NameValuePair("server_id", Conet.sid + ""),
							new NameValuePair("channel_id", Conet.qid),
							new NameValuePair("server_name", URLEncoder.encode(Conet.server_name, "UTF-8")),
							new NameValuePair("extra", Conet.extra), new NameValuePair("device", "android"),
							new NameValuePair("to_username", Conet.userName), new NameValuePair("iscoupon", isUseMoney) };

					new Thread(new Runnable() {
						@Override
						public void run() {
							platformPayResult = Post.getData(Conet.platform_payUrlStr, platformPayOrderInfo);
							// An empty reply is treated like a null one and posts case 6, which
							// closes the screen.
							if (platformPayResult != null && !"".equals(platformPayResult)) {
								try {
									JSONObject obj = new JSONObject(platformPayResult);
									Boolean result = true;
									// A false "result" posts a toast but does not return, so the
									// status switch below still runs. A reply without "status"
									// then throws JSONException, which is only logged.
									if (obj.has("result")) {
										result = obj.getBoolean("result");
										if (!result) {
											Msg = obj.getString("msg");
											Message msg = new Message();
											msg.what = 5;
											handler.sendMessage(msg);
										}
									}

									// A status of 0 shows msg. A status of 1 means the wallet
									// payment succeeded and posts case 4 to close the screen.
									// Other values post nothing.
									int state = obj.getInt("status");
									Msg = obj.getString("msg");
									switch (state) {
									case 0:
										Message msg = new Message();
										msg.what = 5;
										handler.sendMessage(msg);
										break;
									// 乐鸟币 支付成功
									case 1:
										Message msg1 = new Message();
										msg1.what = 4;
										handler.sendMessage(msg1);
										break;
									default:
										break;
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								Message msg = new Message();
								msg.what = 6;
								handler.sendMessage(msg);
							}

						}
					}).start();

				} catch (Exception e) {

				}

			}

		}
	}

	/**
	 * Created during construction on the main thread, so messages from the workers are handled on
	 * that thread's looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			// Every code closes the loading dialog first, including case 15, which arrives after
			// the SDK returns.
			dialogDismiss();

			switch (msg.what) {
			case 1:
				try {
					// Case 1 parses the stored Alipay reply again. A missing "signinfo" throws
					// inside the try, and then nothing further happens.
					JSONObject obj = new JSONObject(alipayResult);
					String signinfo;
					if (obj.has("result")) {
						obj.getBoolean("result");
					}
					signinfo = obj.getString("signinfo");

					if (obj.has("subject")) {
						// An empty subject is rebuilt by joining game name, server name, fixed
						// text, amount and currency from paybean.
						if (obj.getString("subject").equals("")) {
							paybean.setSubject(paybean.getGame_name() + paybean.getServer_name() + "\u5145\u503c"
									+ paybean.getAmount() + paybean.getCurrency());
						} else {
							paybean.setSubject(obj.getString("subject"));
						}
					}

					if (obj.has("signinfo")) {
						paybean.setSigninfo(obj.getString("signinfo"));
					}

					Runnable payRunnable = new Runnable() {

						@Override
						public void run() {
							// PayTask.pay blocks until the Alipay flow ends, so it runs on its own
							// thread and returns its result string to case 15 through msg.obj.
							PayTask alipay = new PayTask(BuyRechargeActivity2.this);
							// 调用支付接口，获取支付结果
							System.out.println("\u5f53\u524d\u652f\u4ed8\u5b9d\u7248\u672c\u53f7\u662f\uff1a" + alipay.getVersion());
							String result = alipay.pay(signinfo, true);

							Message msg = new Message();
							msg.what = 15;
							msg.obj = result;
							handler.sendMessage(msg);
						}
					};

					Thread payThread = new Thread(payRunnable);
					payThread.start();

				} catch (Exception e) {

				}

				break;

			case 2:
				// Shown when a worker got no reply at all.
				Toast.makeText(BuyRechargeActivity2.this, "\u51fa\u610f\u5916\uff0c\u8bf7\u91cd\u8bd5", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				// This sets state 1 only on the local User object, then opens the payment page
				// with jumpUrl and orderId and closes this screen.
				user.setState(1);
				Intent credit_intent = new Intent(BuyRechargeActivity2.this, BuyActivity.class);
				credit_intent.putExtra("url", jumpUrl);
				credit_intent.putExtra("orderid", orderId);
				startActivity(credit_intent);
				BuyRechargeActivity2.this.finish();
				break;
			case 4:
				// Cases 4 and 6 both close the screen and report back through
				// loadPayBackLinstener.
				BuyRechargeActivity2.this.finish();
				Operate.loadPayBackLinstener.isPayBack(true);
				break;
			case 6:
				BuyRechargeActivity2.this.finish();
				Operate.loadPayBackLinstener.isPayBack(true);
				break;
			case 5:
				Toast.makeText(BuyRechargeActivity2.this, Msg, 1000).show();
				break;
			case 7:
				user.setState(1);
				Intent debit_intent = new Intent(BuyRechargeActivity2.this, BuyActivity.class);
				debit_intent.putExtra("url", jumpUrl);
				debit_intent.putExtra("orderid", orderId);
				startActivity(debit_intent);
				BuyRechargeActivity2.this.finish();
				break;
			case 10:
				Pay_platform_Money.setText(msg.obj.toString());
				break;
			case 11:
				Intent credit_url = new Intent(BuyRechargeActivity2.this, BuyActivity.class);
				credit_url.putExtra("url", jumpUrl);
				startActivity(credit_url);
				break;
			case 14:
			case 16:
				try {
					// Cases 14 and 16 parse the stored WXPAY reply. If the plugin package is
					// installed, they start its activity with an explicit component, a custom
					// action and the order fields. Otherwise they install the plugin from assets.
					final JSONObject obj = new JSONObject(wxpayResult);
					if (isAvilible(getApplicationContext(), "com.zenvenor.quanminsifu44755")) { // 微信支付插件的包名

						Intent intent = new Intent();
						ComponentName componentName = new ComponentName("com.zenvenor.quanminsifu44755",
								"com.zenvenor.quanminsifu44755.WXMainActivity");

						Bundle bundle = new Bundle();

						bundle.putString("app_id", obj.getString("app_id"));
						bundle.putString("partner", obj.getString("partner"));
						bundle.putString("key", obj.getString("key"));

						String cash = obj.getString("cash"); // 去掉小数点，传给插件
						// Removes the decimal point, so "6.00" becomes "600". A cash value without
						// "." makes indexOf return -1, the substring call throws, and the empty
						// catch drops it.
						String cashText = cash.substring(0, cash.indexOf("."))
								+ cash.substring(cash.indexOf(".") + 1);
						bundle.putString("cash", cashText);
						bundle.putString("notify_url", obj.getString("notify_url"));
						bundle.putString("amount", obj.getString("amount"));
						bundle.putString("currency", obj.getString("currency"));
						bundle.putString("orderid", obj.getString("orderid"));

						intent.putExtras(bundle);
						intent.setComponent(componentName);
						intent.setAction("android.intent.action.WXVIEW");
						startActivity(intent);

						BuyRechargeActivity2.this.finish();
					} else {
						// The external storage path is tried first and the app's internal files
						// directory is the fallback. getExternalSdCardPath runs twice, once for
						// the check and once for the value.
						if (getExternalSdCardPath() != null) {
							String apkDir = getExternalSdCardPath();
							installApk(apkDir);
						} else {
							String apkDir = getFilesDir().getAbsolutePath();
							installApk(apkDir);
						}
					}
				} catch (Exception e) {
				}

				break;

			case 15:
				// PayResult parses the SDK result string. "9000" reports success to
				// Operate.payCallBack when it is set, "8000" means confirmation is pending, and
				// anything else is a failure. The screen closes in all three cases.
				PayResult payResult = new PayResult((String) msg.obj);

				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(BuyRechargeActivity2.this, "\u652f\u4ed8\u6210\u529f", Toast.LENGTH_SHORT).show();
					if (Operate.payCallBack != null) {
						Operate.payCallBack.paySuccess(Conet.uid, Conet.money);
					}
					finish();
				} else {
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(BuyRechargeActivity2.this, "\u652f\u4ed8\u7ed3\u679c\u786e\u8ba4\u4e2d", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						// 其他值判断为支付失败
						Toast.makeText(BuyRechargeActivity2.this, "\u652f\u4ed8\u5931\u8d25", Toast.LENGTH_SHORT).show();
						finish();
					}
				}

				break;

			default:
				break;
			}
		};

		// 安装文件
		private void installApk(String apkDir) {
			if (copyApkFromAssets(mContext, "quanminsifu44755.apk", apkDir + "/" + "quanminsifu44755.apk")) { // 安装文件
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.parse("file://" + apkDir + "/" + "quanminsifu44755.apk"),
						"application/vnd.android.package-archive");
				startActivity(intent);
			} else {
				// A failed copy shows the storage error toast instead of starting the installer.
				Toast.makeText(mContext, "sd\u5361\u672a\u8bfb\u5165\uff01", 2).show();
			}
		}

		// Assets 目录下拷贝文件
		private boolean copyApkFromAssets(Context context, String fileName, String path) {
			// Returns true only when reading, writing and both closes finished without an
			// IOException. FileOutputStream truncates any existing file at the path.
			boolean copyIsFinish = false;
			try {
				InputStream is = context.getAssets().open(fileName);
				File file = new File(path);
				file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file);
				byte[] temp = new byte[1024];
				int i = 0;
				// read returns -1 at end of stream, and the > 0 test ends the loop on that value.
				while ((i = is.read(temp)) > 0) {
					fos.write(temp, 0, i);
				}
				fos.close();
				is.close();
				copyIsFinish = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return copyIsFinish;
		}

		/**
		 * 通过Vold来获取外置的sdcard路径，目前是适用大部分设备。 有的是/mnt/external_sd,或者/mnt/ext_card...
		 */
		public String getExternalSdCardPath() {
			// If primary external storage is mounted, its path is returned at once. Otherwise each
			// vold mount point is probed by creating and deleting a timestamped directory. The
			// loop does not break, so the last entry decides the result, and a later failing probe
			// resets path to null.
			String path = null;

			if (!ExistSDCard()) {
				ArrayList<String> devMountList = getDevMountList();
				for (String devMount : devMountList) {
					File file = new File(devMount);
					if (file.isDirectory() && file.canWrite()) {
						path = file.getAbsolutePath();

						String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date());
						File testWritable = new File(path, "test_" + timeStamp);

						if (testWritable.mkdirs()) {
							testWritable.delete();
						} else {
							path = null;
						}
					}
				}
			} else {
				File sdCardFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
				return sdCardFile.getAbsolutePath();
			}

			if (path != null) {
				File sdCardFile = new File(path);
				return sdCardFile.getAbsolutePath();
			}
			return null;
		}

		// 判断SD卡是否已挂载
		@SuppressWarnings("deprecation")
		private boolean ExistSDCard() {
			return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		}

		private ArrayList<String> getDevMountList() {
			// Tokens are split on single spaces, and the second token after a "dev_mount" token is
			// taken as the mount point. In "dev_mount sdcard /mnt/sdcard auto", index i+2 is
			// "/mnt/sdcard", which is kept only if that path exists.
			String[] toSearch = FileUtils.readFile("/system/etc/vold.fstab").split(" ");
			ArrayList<String> out = new ArrayList<String>();
			for (int i = 0; i < toSearch.length; i++) {
				if (toSearch[i].contains("dev_mount")) {
					if (new File(toSearch[i + 2]).exists()) {
						out.add(toSearch[i + 2]);
					}
				}
			}
			return out;
		}

		// Collects the names of all installed packages and checks membership. A null package list
		// gives false.
		private boolean isAvilible(Context context, String packageName) {
			// 获取packagemanager
			final PackageManager packageManager = context.getPackageManager();
			// 获取所有已安装程序的包信息
			List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
			// 用于存储所有已安装程序的包名
			List<String> pName = new ArrayList<String>();
			// 从pinfo中将包名字逐一取出，压入pName list中
			if (pinfo != null) {
				for (int i = 0; i < pinfo.size(); i++) {
					String pn = pinfo.get(i).packageName;
					pName.add(pn);
				}
			}
			return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen and reports back. Returning false for every key also
		// leaves the system's default handling in place.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // back键
			this.finish();
			Operate.loadPayBackLinstener.isPayBack(true);
		}
		return false;
	}

	/**
	 * 显示加载时的dialog
	 */
	public static void dialogShow() {
		// A new Dialog is built on each call with the static mContext, and its reference replaces
		// the previous one.
		payDialog = new Dialog(mContext, Util.getResID(mContext, "ledi_myDialogTheme", "style"));
		payDialog.setContentView(Util.getResID(mContext, "ledi_load_dialog", "layout"));
		payDialog.getWindow().setGravity(Gravity.CENTER);
		payDialog.show();
	}

	/**
	 * 关闭加载时的dialog
	 */
	public static void dialogDismiss() {
		// The null check covers a dismiss that arrives before any dialog has been shown.
		if (payDialog != null) {
			payDialog.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
