package com.wa.sdk.af.track;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.wa.sdk.track.WAITrack;
import com.wa.sdk.track.model.WAEvent;

/**
 * The APPSFLYER TRA component: hands the SDK's calls to WAAFTrackApi.
 */
public class WAAFTrack extends WAITrack {

    @Override
    public void initialize(Activity activity) {
        WAAFTrackApi.getInstance().initialize(activity);
    }

    @Override
    public void trackEvent(Context context, WAEvent event) {
        WAAFTrackApi.getInstance().trackEvent(context, event);
    }

    @Override
    public void onFirebaseTokenRefreshed(Context context, String token) {
        // AppsFlyer uninstall tracking takes the refreshed token
        AppsFlyerLib.getInstance().updateServerUninstallToken(context, token);
    }
}
