/*
 * Carries the fields of a WeChat Pay order; WXPay.pay copies each one into the PayReq field of the
 * same meaning, and also uses appid to create and register the WeChat API.
 */
package com.galvolia.pay.wechatpay.wxpay;

/**
 * A WeChat Pay order, as the merchant's server prepared and signed it.
 */
public class WXPayInfo {
    /**
     * Goes to PayReq.timeStamp.
     */
    private String timestamp;
    private String sign;
    private String prepayId;
    /**
     * Goes to PayReq.partnerId.
     */
    private String partnerid;
    private String appid;
    private String nonceStr;
    /**
     * Goes to PayReq.packageValue; WXPay.pay sends every field here as it is, without checking it.
     */
    private String packageValue;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public void setPackageValue(String packageValue) {
        this.packageValue = packageValue;
    }
}
