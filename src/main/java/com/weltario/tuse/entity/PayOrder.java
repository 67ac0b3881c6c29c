package com.weltario.tuse.entity;

/**
 * 后台下单返回的微信支付参数
 */
public class PayOrder {
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
