/*
 * Adds to WAResult's code and message the platform name and the platform user id of the account
 * that was bound or unbound. Both stay null until they are set.
 */
package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WAResult;

/**
 * Result of binding or unbinding a platform account.
 */
public class WABindResult extends WAResult {
    private String platform;
    private String platformUserId;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatformUserId() {
        return platformUserId;
    }

    public void setPlatformUserId(String platformUserId) {
        this.platformUserId = platformUserId;
    }
}
