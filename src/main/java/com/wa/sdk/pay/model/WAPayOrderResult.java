/*
 * Holds the order data returned when an order is created, on top of the common WAResult fields. A
 * caller may set the product id, name and description first. setDataFromJSONObject then fills the
 * order id, currencies, amounts and extra info from the server's JSON, and the getters read them
 * back.
 */
package com.wa.sdk.pay.model;

import com.wa.sdk.common.model.WAResult;

import org.json.JSONObject;

/**
 * 创建订单结果: the order data of the create-order answer.
 */
public class WAPayOrderResult extends WAResult {
    private String productId;
    private String productName;
    private String productDesc;
    private String orderId;
    private String defaultCurrency;
    private long defaultAmountMicro;
    private long virtualCoinAmount;
    private String virtualCurrency;
    private String extInfo;

    /**
     * Reads the order fields of the answer; a missing productId or extInfo keeps the value already
     * set.
     */
    public void setDataFromJSONObject(JSONObject json) {
        // optString and optLong do not throw on a missing key: they return an empty string or 0.
        // So orderId, the currencies and the amounts are overwritten even when the answer leaves
        // them out.
        orderId = json.optString("orderId");
        defaultCurrency = json.optString("defaultCurrency");
        defaultAmountMicro = json.optLong("defaultAmountMicro");
        virtualCoinAmount = json.optLong("virtualCoinAmount");
        virtualCurrency = json.optString("virtualCurrency");
        extInfo = json.optString("extInfo", extInfo);
        // The current value is passed as the fallback, so an answer with no productId keeps the
        // one given to setProductId. If neither exists, the field stays null.
        productId = json.optString("productId", productId);
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getDefaultCurrency() {
        return defaultCurrency;
    }

    public long getDefaultAmountMicro() {
        return defaultAmountMicro;
    }

    public long getVirtualCoinAmount() {
        return virtualCoinAmount;
    }

    public String getVirtualCurrency() {
        return virtualCurrency;
    }

    public String getExtInfo() {
        return extInfo;
    }
}
