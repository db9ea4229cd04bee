package com.belvotia.floatwindow.util;

/**
 * 充值返利档位：min到max元返rebate%
 */
public class Rebate {

	private int min;
	private int max;
	private int rebate;

	// 金额不在本档时返回-1
	public int getRebate(int money) {
		// Both ends count: with min 100 and max 500, both 100 and 500 return the rebate, while 501
		// gives -1.
		if (money >= min && money <= max)
			return rebate;
		return -1;
	}
}
