package com.belvotia.pays;

/**
 * 支付宝支付方式（支付由PayTask完成，这里只占位）
 */
public class Alipay {
}
