/*
 * Holds the outcome of one purchase. It combines the order created for it (order id, default
 * currency and amount, virtual coin amount and currency, extra info) with what the pay platform
 * reported (platform, SKU, platform order id, price and price currency code). Every field stays
 * null or 0 until its setter runs, and nothing here checks one value against another.
 */
package com.wa.sdk.pay.model;

import com.wa.sdk.common.model.WAResult;

/**
 * 支付结果
 */
public class WAPurchaseResult extends WAResult {
    private String platform;
    /**
     * Two product ids are kept apart: waProductId and sku. WASdkPayChannel likewise pairs a
     * product id with a channel product id, which its comment gives as the SKU for one channel.
     */
    private String waProductId;
    private String orderId;
    private String defaultCurrency;
    /**
     * defaultAmountMicro comes from the order and priceAmountMicros from the platform. They are
     * set separately and need not match. WAPayReportBean takes both under the same names in its
     * constructor.
     */
    private long defaultAmountMicro;
    private long virtualCoinAmount;
    private String virtualCurrency;
    private String extInfo;
    private String sku;
    /**
     * WAPayReportBean also holds a platformOrderId, set after construction, next to its own
     * orderId.
     */
    private String platformOrderId;
    private long priceAmountMicros;
    private String priceCurrencyCode;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getWAProductId() {
        return waProductId;
    }

    public void setWAProductId(String waProductId) {
        this.waProductId = waProductId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setDefaultCurrency(String defaultCurrency) {
        this.defaultCurrency = defaultCurrency;
    }

    public long getDefaultAmountMicro() {
        return defaultAmountMicro;
    }

    public void setDefaultAmountMicro(long defaultAmountMicro) {
        this.defaultAmountMicro = defaultAmountMicro;
    }

    public long getVirtualCoinAmount() {
        return virtualCoinAmount;
    }

    public void setVirtualCoinAmount(long virtualCoinAmount) {
        this.virtualCoinAmount = virtualCoinAmount;
    }

    public String getVirtualCurrency() {
        return virtualCurrency;
    }

    public void setVirtualCurrency(String virtualCurrency) {
        this.virtualCurrency = virtualCurrency;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getPlatformOrderId() {
        return platformOrderId;
    }

    public void setPlatformOrderId(String platformOrderId) {
        this.platformOrderId = platformOrderId;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }
}
