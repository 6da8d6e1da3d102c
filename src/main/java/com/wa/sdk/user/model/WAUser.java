/*
 * Holds a platform user's id, platform, name and picture, filled in one by one through the
 * setters. Each field stays null until it is set.
 */
package com.wa.sdk.user.model;

/**
 * A platform user (account info, friends).
 */
public class WAUser {
    private String id;
    private String platform;
    private String name;
    private String picture;

    public void setId(String id) {
        this.id = id;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
