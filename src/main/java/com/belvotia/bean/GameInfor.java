/*
 * Holds a game's platform settings as parsed from JSON by Gson in GameInforBiz; the class has
 * getters only.
 */
package com.belvotia.bean;

/**
 * 游戏在平台上的配置：公告、礼包、分享、折扣与游戏币
 */
public class GameInfor {

	private int status;// 1:显示标题 0:滚动公告
	private String title;
	private String notice;
	private int noticeStatus;// 1:先弹出公告
	private int gift_status;
	private String gift_title;
	private int shareType;// 1文本 2图片 3图文
	/**
	 * Text fields start as "", so keys missing from the JSON read as empty, while title, notice
	 * and gift_title stay null.
	 */
	private String shareText = "";
	private String shareImage = "";
	private String discount = "";// 折扣说明
	private String cheapTips = "";// 人工充值提示
	private String currency = "";// 游戏币名称
	/**
	 * Example: with exchange 10, a top-up of 6 yuan is worth 60 units of the game currency.
	 */
	private int exchange;// 1元兑换的游戏币

	public int getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	public String getNotice() {
		return notice;
	}

	public int getNoticeStatus() {
		return noticeStatus;
	}

	public int getGift_status() {
		return gift_status;
	}

	public String getGift_title() {
		return gift_title;
	}

	public int getShareType() {
		return shareType;
	}

	public String getShareText() {
		return shareText;
	}

	public String getShareImage() {
		return shareImage;
	}

	public String getDiscount() {
		return discount;
	}

	public String getCheapTips() {
		return cheapTips;
	}

	public String getCurrency() {
		return currency;
	}

	public int getExchange() {
		return exchange;
	}
}
