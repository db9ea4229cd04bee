package com.belvotia.yeepay.nonbankcard;

/**
 * 易宝非银行卡（话费卡、游戏卡）支付服务（卡类订单由充值页直接提交，这里只占位）
 */
public class NonBankcardService {
}
