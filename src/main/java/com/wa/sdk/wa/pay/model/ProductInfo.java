/*
 * Holds one catalogue product as fields fixed at construction: its id, name, description and the
 * pay channels that sell it, each read back through a plain getter.
 */
package com.wa.sdk.wa.pay.model;

import com.wa.sdk.pay.model.WASdkPayChannel;

import java.util.List;

/**
 * 商品信息: one product of the catalogue and the pay channels that sell it.
 */
public class ProductInfo {
    private final String id;
    private final String name;
    private final String desc;
    /**
     * The same list reference the constructor received is stored and returned by getChannels.
     */
    private final List<WASdkPayChannel> channels;

    public ProductInfo(String id, String name, String desc, List<WASdkPayChannel> channels) {
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.channels = channels;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public List<WASdkPayChannel> getChannels() {
        return channels;
    }
}
