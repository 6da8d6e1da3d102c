package com.wa.sdk.common;

import android.app.Activity;
import android.content.Intent;

import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.utils.LogUtil;

/**
 * Static entry points the game's activity forwards to the SDK.
 */
public class WACommonProxy {

    private static final String TAG = "WASDK_COMMON";

    /**
     * Hands an activity result to the callback registered with WACallbackManager for requestCode
     * (Google sign-in, billing). False when none is registered.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return WACallbackManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /** The SDK requests no runtime permission itself, so a result is only logged. */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.d(TAG, "onRequestPermissionsResult: requestCode=" + requestCode);
    }

    /** Logs an event sent to a third-party platform (e.g. APPSFLYER). */
    public static void logEvent(String platform, String event, long timestamp, String content) {
        LogUtil.d(TAG, "Event to " + platform + " at " + timestamp + ": " + event + " " + content);
    }
}
