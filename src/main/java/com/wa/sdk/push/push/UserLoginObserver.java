/*
 * Keeps WAPushApi's loggedIn flag in step with the user component's login events. A login result
 * with code 200 sets the flag to whether a result object came back, and a logout clears it.
 */
package com.wa.sdk.push.push;

import android.support.annotation.Nullable;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.push.WAPushConstants;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.observer.WAUserObserver;

class UserLoginObserver extends WAUserObserver {
    final WAPushApi pushApi;

    UserLoginObserver(WAPushApi pushApi) {
        this.pushApi = pushApi;
    }

    @Override
    public void onLoginResult(int code, String message, @Nullable WALoginResult loginResult) {
        if(200 == code) {
            LogUtil.d(WAPushConstants.TAG, "WAPushApi----onLoginSuccess");
            this.pushApi.loggedIn = loginResult != null;

            if(!pushApi.initialized) return;
        }
    }

    @Override
    public void onLogout() {
        LogUtil.d(WAPushConstants.TAG, "WAPushApi--onLogout");
        pushApi.loggedIn = false;
    }
}
