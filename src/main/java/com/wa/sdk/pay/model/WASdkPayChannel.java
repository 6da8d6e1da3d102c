package com.wa.sdk.pay.model;

/**
 * A channel a product can be paid through. Pay method 1: the channel's SDK component; 2: web pay.
 * The channel sells the product under its own id (GOOGLE: the SKU).
 */
public class WASdkPayChannel {
    private final String channelName;
    private final int payMethod;
    private final String productId;
    private final String channelProductId;

    public WASdkPayChannel(String channelName, int payMethod, String productId, String channelProductId) {
        this.channelName = channelName;
        this.payMethod = payMethod;
        this.productId = productId;
        this.channelProductId = channelProductId;
    }

    public String getChannelName() {
        return channelName;
    }

    public int getPayMethod() {
        return payMethod;
    }

    public String getProductId() {
        return productId;
    }

    public String getChannelProductId() {
        return channelProductId;
    }
}
