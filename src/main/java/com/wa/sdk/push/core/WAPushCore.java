/*
 * Initializes the push module from an activity. It sets the version name and builds the log tag
 * from it before calling WAPushApi.init, so any logging during init already uses that tag.
 */
package com.wa.sdk.push.core;

import android.app.Activity;

import com.wa.sdk.core.WAICore;
import com.wa.sdk.push.WAPushConstants;
import com.wa.sdk.push.WAPushVersion;
import com.wa.sdk.push.push.WAPushApi;

public class WAPushCore extends WAICore {

    @Override
    public void initialize(Activity activity) {
        WAPushVersion.versionName = "3.7.0.1_PUSH3.7.0.1";
        WAPushConstants.TAG = "WASDK_" + WAPushVersion.versionName;
        WAPushApi.getInstance().init(activity);
    }

    @Override
    public void setDebugMode(boolean mode) {
    }
}
