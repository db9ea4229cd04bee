/*
 * Local record of one account, mirrored column for column by UserDao; the int flags use 1 for yes
 * and 0 for no.
 */
package com.belvotia.bean;

/**
 * 保存在本地的账号
 */
public class User {

	/**
	 * The defaults of "" and 0 mean that a User made with the no-argument constructor starts with
	 * no null strings.
	 */
	private String uid = "";
	private String username = "";
	private String password = "";
	private String nickname = "";
	private int isLogin;// 1:登录过
	private int isQuick;// 1:快速注册的账号
	private int state;// 1:记住密码
	private String lastTime = "";// 最后登录时间
	private int isBind;// 1:已绑定手机
	private String mobile = "";

	public User() {
	}

	public User(String uid, String username, String password, String nickname, int isLogin, int isQuick,
			int state, String lastTime, int isBind) {
		// Delegates with mobile set to "", so the result matches the full constructor for an
		// account with no phone.
		this(uid, username, password, nickname, isLogin, isQuick, state, lastTime, isBind, "");
	}

	public User(String uid, String username, String password, String nickname, int isLogin, int isQuick,
			int state, String lastTime, int isBind, String mobile) {
		this.uid = uid;
		this.username = username;
		this.password = password;
		this.nickname = nickname;
		this.isLogin = isLogin;
		this.isQuick = isQuick;
		this.state = state;
		this.lastTime = lastTime;
		this.isBind = isBind;
		this.mobile = mobile;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNickname() {
		return nickname;
	}

	public int getIsLogin() {
		return isLogin;
	}

	public int getIsQuick() {
		return isQuick;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}

	public int getIsBind() {
		return isBind;
	}

	public String getMobile() {
		return mobile;
	}
}
