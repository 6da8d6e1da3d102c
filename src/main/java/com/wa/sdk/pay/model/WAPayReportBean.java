/*
 * Carries one purchase report. The identifiers and amounts are fixed at construction. The platform
 * order id, pay token, game user id, server answer and purchase time are filled in later through
 * setters. WAPayReportObservable hands the same object to its observers on success or error, so
 * they can read both what was sent and what came back. A key-value extras map carries any further
 * values.
 */
package com.wa.sdk.pay.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One purchase report for the WINGA pay component. status is the pay status sent (see
 * WAPayReportResult.fromPayStatus); orderStatus is what the server answered.
 */
public class WAPayReportBean {
    /**
     * The nine constructor values are final and cannot change after creation. Only the fields from
     * platformOrderId onward can be set later.
     */
    private final String platform;
    private final String userId;
    private final String serverId;
    private final String orderId;
    private final long defaultAmountMicro;
    private final long priceAmountMicros;
    private final long virtualCoinAmount;
    private final String virtualCurrency;
    private final int status;
    private String platformOrderId;
    private String platformPayToken;
    private String gameUserId;
    /**
     * Stays 0 until setOrderStatus is called. Under WAPayReportResult's rule, anything other than
     * 1 or 4 counts as failed, so an unset status reads as failed.
     */
    private int orderStatus;
    private long purchaseTime;
    /**
     * Created with the bean, so getExtra works before any putExtra and returns null for an absent
     * key. Putting an existing key again replaces its value.
     */
    private final Map<String, Object> extras = new HashMap<>();

    /**
     * The amounts and status are taken as given; no range or sign is checked. A negative amount or
     * an unknown status is stored unchanged.
     */
    public WAPayReportBean(String platform, String userId, String serverId, String orderId,
                           long defaultAmountMicro, long priceAmountMicros, long virtualCoinAmount,
                           String virtualCurrency, int status) {
        this.platform = platform;
        this.userId = userId;
        this.serverId = serverId;
        this.orderId = orderId;
        this.defaultAmountMicro = defaultAmountMicro;
        this.priceAmountMicros = priceAmountMicros;
        this.virtualCoinAmount = virtualCoinAmount;
        this.virtualCurrency = virtualCurrency;
        this.status = status;
    }

    public String getPlatform() {
        return platform;
    }

    public String getUserId() {
        return userId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getDefaultAmountMicro() {
        return defaultAmountMicro;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public long getVirtualCoinAmount() {
        return virtualCoinAmount;
    }

    public String getVirtualCurrency() {
        return virtualCurrency;
    }

    public int getStatus() {
        return status;
    }

    public String getPlatformOrderId() {
        return platformOrderId;
    }

    public void setPlatformOrderId(String platformOrderId) {
        this.platformOrderId = platformOrderId;
    }

    public String getPlatformPayToken() {
        return platformPayToken;
    }

    public void setPlatformPayToken(String platformPayToken) {
        this.platformPayToken = platformPayToken;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    public Object getExtra(String key) {
        return extras.get(key);
    }
}
