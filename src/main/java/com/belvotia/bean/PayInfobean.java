/*
 * Order data for a payment: callers set subject and signinfo, and the other four fields have no
 * setter in this class.
 */
package com.belvotia.bean;

/**
 * 支付宝订单信息
 */
public class PayInfobean {

	private String subject;// 商品名称
	private String game_name;
	private String server_name;
	private String amount;// 游戏币数量
	private String currency;// 游戏币名称
	private String signinfo;// 签名后的订单

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getGame_name() {
		return game_name;
	}

	public String getServer_name() {
		return server_name;
	}

	public String getAmount() {
		return amount;
	}

	public String getCurrency() {
		return currency;
	}

	public void setSigninfo(String signinfo) {
		this.signinfo = signinfo;
	}
}
