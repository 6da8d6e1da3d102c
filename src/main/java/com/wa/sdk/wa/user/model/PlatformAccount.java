package com.wa.sdk.wa.user.model;

/**
 * A login way the backend offers this app: a platform such as "GUEST" or "GOOGLE".
 */
public class PlatformAccount {

    private final String platform;

    public PlatformAccount(String platform) {
        this.platform = platform;
    }

    public String getPlatform() {
        return platform;
    }
}
