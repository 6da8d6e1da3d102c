/*
 * Holds the versioned log tag and the manifest meta-data keys read to enable and configure
 * AppsFlyer tracking.
 */
package com.wa.sdk.af;

public class WAAFConstants {

    public static String TAG = "WASDK_" + WAAFVersion.SDK_VER;

    //Meta-Data key
    public static final String META_KEY_TRACK_ENABLE_APPSFLYER = "com.wa.sdk.track.ENABLE_APPSFLYER";
    public static final String META_KEY_APPSFLYER_APP_KEY = "com.wa.sdk.track.APPSFLYER_APP_KEY";

}
