/*
 * Adapts the WAIPush interface by delegating each call to the WAPushApi singleton; token refresh
 * passes the application context instead of the caller's context.
 */
package com.wa.sdk.push.push;

import android.content.Context;

import com.wa.sdk.push.WAIPush;

public class WAPush extends WAIPush {
    @Override
    public void initialize(Context ctx) {
        WAPushApi.getInstance().init(ctx);
    }

    @Override
    public String getFireabseDeviceToken() {
        return WAPushApi.getInstance().getDeviceToken();
    }

    @Override
    public void onFirebaseTokenRefreshed(Context ctx, String token) {
        WAPushApi.getInstance().onDeviceTokenRefresh(ctx.getApplicationContext(), token);
    }
}
