package com.wa.sdk.push.core;

import android.app.Activity;

import com.wa.sdk.core.WAICore;
import com.wa.sdk.push.PushConstants;
import com.wa.sdk.push.PushVersion;
import com.wa.sdk.push.push.WAPushApi;

public class WAPushCore extends WAICore {

    @Override
    public void initialize(Activity activity) {
        // TAG is built from versionName, so the version has to be assigned before TAG.
        PushVersion.versionName = "3.7.0.1_PUSH3.7.0.1";
        PushConstants.TAG = "WASDK_" + PushVersion.versionName;
        WAPushApi.getInstance().init(activity);
    }

    @Override
    public void setDebugMode(boolean mode) {
    }
}
