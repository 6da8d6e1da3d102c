/*
 * Pairs a platform name with that platform's user id. Both fields start null and change only
 * through the setters.
 */
package com.wa.sdk.user.model;

/**
 * A platform account bound to the SDK user.
 */
public class WAAccount {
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
