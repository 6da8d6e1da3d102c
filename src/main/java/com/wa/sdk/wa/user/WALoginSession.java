package com.wa.sdk.wa.user;

import android.content.Context;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.WASdkConstants;

/**
 * The logged-in WA account, kept in the prefs "wa_sdk_login_config" (the Google login reads the
 * platform from there) and handed to WASdkProperties as the current user.
 */
public class WALoginSession {

    private static final String KEY_PLATFORM = "wa_sdk_login_platform";
    private static final String KEY_PLATFORM_USER_ID = "wa_sdk_login_platform_user_id";
    private static final String KEY_USER_ID = "wa_sdk_login_user_id";
    private static final String KEY_TOKEN = "wa_sdk_login_token";

    private final WASharedPrefHelper prefs;

    public WALoginSession(Context context) {
        prefs = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_login_config");
    }

    void saveLoginData(WALoginResult result) {
        prefs.saveString(KEY_PLATFORM, result.getPlatform());
        prefs.saveString(KEY_PLATFORM_USER_ID, result.getPlatformUserId());
        prefs.saveString(KEY_USER_ID, result.getUserId());
        prefs.saveString(KEY_TOKEN, result.getToken());
        saveRealNameStatus(result.getLoginRna());
        WASdkProperties.getInstance().setUserId(result.getUserId());
    }

    void clear() {
        prefs.remove(KEY_PLATFORM);
        prefs.remove(KEY_PLATFORM_USER_ID);
        prefs.remove(KEY_USER_ID);
        prefs.remove(KEY_TOKEN);
        prefs.remove(WASdkConstants.SP_KEY_REAL_NAME_STATUS);
        WASdkProperties.getInstance().setUserId("-1");
    }

    /** "" when nobody is logged in. */
    public String getLoginPlatform() {
        return prefs.getString(KEY_PLATFORM, "");
    }

    public String getUserId() {
        return prefs.getString(KEY_USER_ID, "");
    }

    public String getToken() {
        return prefs.getString(KEY_TOKEN, "");
    }

    /** The login's real-name flag (loginRna): 0 once the real name is checked. */
    public void saveRealNameStatus(int status) {
        prefs.saveString(WASdkConstants.SP_KEY_REAL_NAME_STATUS, String.valueOf(status));
    }

    /** The stored login, or null when nobody is logged in. */
    public WALoginResult getLoginData() {
        if (getLoginPlatform().isEmpty()) {
            return null;
        }
        WALoginResult result = new WALoginResult(getUserId(), getToken(),
                prefs.getString(KEY_PLATFORM_USER_ID, ""), null, getLoginPlatform());
        result.setCode(200);
        result.setLoginRna(Integer.parseInt(prefs.getString(WASdkConstants.SP_KEY_REAL_NAME_STATUS, "0")));
        return result;
    }
}
