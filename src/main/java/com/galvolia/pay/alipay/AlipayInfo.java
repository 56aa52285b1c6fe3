package com.galvolia.pay.alipay;

/**
 * An Alipay order, as the merchant's server signed it.
 */
public class AlipayInfo {
    /**
     * The signed order string, passed unchanged to PayTask.payV2.
     */
    private String orderInfo;

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }
}
