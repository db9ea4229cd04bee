package com.belvotia.bean;

/**
 * 订单内容
 */
public class Body {
}
