package com.wa.sdk.pay.model;

/**
 * A channel a product can be paid through. Pay method 1: the channel's SDK component; 2: web pay.
 */
public class WASdkPayChannel {
    private final String channelName;
    private final int payMethod;

    public WASdkPayChannel(String channelName, int payMethod) {
        this.channelName = channelName;
        this.payMethod = payMethod;
    }

    public String getChannelName() {
        return channelName;
    }

    public int getPayMethod() {
        return payMethod;
    }
}
