package com.wa.sdk.wa.user;

import android.content.Context;

import com.wa.sdk.common.WASharedPrefHelper;

/**
 * The platform of the last login made with auto-login on; the next auto-login uses it.
 */
public class LastLoginStore {

    private static final String KEY_LAST_PLATFORM = "wa_sdk_last_login_platform";

    private final WASharedPrefHelper prefs;

    public LastLoginStore(Context context) {
        prefs = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_login_config");
    }

    /** "" when none is stored. */
    public String getLastPlatform() {
        return prefs.getString(KEY_LAST_PLATFORM, "");
    }

    public void saveLastPlatform(String platform) {
        prefs.saveString(KEY_LAST_PLATFORM, platform);
    }
}
