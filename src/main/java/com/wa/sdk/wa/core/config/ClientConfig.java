/*
 * Parses the client config JSON once, in the constructor. ConfigManager builds it only from a
 * response whose code is 200, and WASdkOnlineParameter reads the agreement URL from it.
 */
package com.wa.sdk.wa.core.config;

import org.json.JSONObject;

/**
 * The backend's client config (/v2/config/client.do): which account manager actions are open
 * (1 = open) and the user agreement page.
 */
public class ClientConfig {

    private final int createAccountStatus;
    private final int switchAccountStatus;
    /**
     * Unlike the other fields, the bind and unbind statuses can still change through their setters
     * after parsing.
     */
    private int bindStatus;
    private int unbindStatus;
    private final String userAgreementUrl;

    public ClientConfig(JSONObject json) {
        // optInt gives 0 for a missing or unparsable key, so an absent status reads as not open
        // instead of throwing.
        createAccountStatus = json.optInt("createAccountStatus");
        switchAccountStatus = json.optInt("switchAccountStatus");
        bindStatus = json.optInt("bindStatus");
        unbindStatus = json.optInt("unbindStatus");
        // optString gives an empty string, not null, when the key is missing.
        userAgreementUrl = json.optString("userAgreementUrl");
    }

    public int getCreateAccountStatus() {
        return createAccountStatus;
    }

    public int getSwitchAccountStatus() {
        return switchAccountStatus;
    }

    public int getBindStatus() {
        return bindStatus;
    }

    public void setBindStatus(int bindStatus) {
        this.bindStatus = bindStatus;
    }

    public int getUnbindStatus() {
        return unbindStatus;
    }

    public void setUnbindStatus(int unbindStatus) {
        this.unbindStatus = unbindStatus;
    }

    public String getUserAgreementUrl() {
        return userAgreementUrl;
    }
}
