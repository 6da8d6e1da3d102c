package com.wa.sdk.wa.pay.model;

import com.wa.sdk.core.WASdkProperties;

/**
 * 支付日志内容: one line of the purchase log (time, user, platform, event, info).
 */
public class LogContent {
    private final String content;

    public LogContent(String platform, String eventName, String info) {
        content = System.currentTimeMillis() + "|" + WASdkProperties.getInstance().getUserId() + "|"
                + platform + "|" + eventName + "|" + info + "\n";
    }

    public String getContent() {
        return content;
    }
}
