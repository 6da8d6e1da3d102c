package com.wa.sdk.social.model;

/**
 * A platform group, keyed by its id.
 */
public class WAGroup {
    private final String gid;

    public WAGroup(String gid) {
        this.gid = gid;
    }

    public String getGid() {
        return gid;
    }
}
