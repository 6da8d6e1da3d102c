package com.wa.sdk.track;

import android.app.Activity;
import android.content.Context;

import com.wa.sdk.track.model.WAEvent;

/**
 * TRA component base: one tracking channel, named by its platform.
 */
public abstract class WAITrack {

    public void initialize(Activity activity) {
    }

    public void trackEvent(Context context, WAEvent event) {
    }

    public void onFirebaseTokenRefreshed(Context context, String token) {
    }
}
