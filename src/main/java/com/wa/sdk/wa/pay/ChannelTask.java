package com.wa.sdk.wa.pay;

import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WASdkPayChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 渠道商品: hands the products of one pay channel to that channel's pay component, as a map of the
 * channel's product ids (GOOGLE: the SKUs) to the catalogue's product ids. A channel without a pay
 * component (web pay) has nothing to hand them to.
 */
class ChannelTask implements Runnable {
    private final String channelName;
    private final List<WASdkPayChannel> channels;

    ChannelTask(PayManager manager, String channelName, List<WASdkPayChannel> channels) {
        this.channelName = channelName;
        this.channels = channels;
    }

    @Override
    public void run() {
        WAIPay pay = (WAIPay) WAComponentFactory.createComponent(channelName, "PAY");
        if (null == pay) {
            return;
        }
        Map<String, String> productIds = new HashMap<String, String>();
        for (WASdkPayChannel channel : channels) {
            productIds.put(channel.getChannelProductId(), channel.getProductId());
        }
        pay.doFetchProductInformationForIds(productIds);
    }
}
