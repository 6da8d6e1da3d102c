package com.wa.sdk.wa.core;

import com.wa.sdk.wa.core.config.ClientConfig;

/**
 * Online parameters of the app, read from the client config.
 */
public class WASdkOnlineParameter {

    private static final WASdkOnlineParameter INSTANCE = new WASdkOnlineParameter();

    public static WASdkOnlineParameter getInstance() {
        return INSTANCE;
    }

    /** "" until the client config has arrived. */
    public String getUserAgreementUrl() {
        ClientConfig config = ConfigManager.getInstance().getClientConfig();
        return config == null ? "" : config.getUserAgreementUrl();
    }
}
