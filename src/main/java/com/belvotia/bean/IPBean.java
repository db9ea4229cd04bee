/*
 * Carries the ip field of an address-lookup reply; getIp gives null when it was never set.
 */
package com.belvotia.bean;

/**
 * 地址查询的返回
 */
public class IPBean {

	private String ip;

	public String getIp() {
		return ip;
	}
}
