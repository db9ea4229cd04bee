package com.belvotia.pays;

/**
 * 支付宝订单支付（支付由PayTask完成，这里只占位）
 */
public class Payalipay {
}
