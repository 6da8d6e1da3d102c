package com.wa.sdk.push.push;

import android.support.annotation.Nullable;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.push.WAPushConstants;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.observer.WAUserObserver;

/**
 * Tracks login state for WAPushApi. Only code 200 with a non-null result sets loggedIn; other
 * codes leave it unchanged.
 */
class UserLoginObserver extends WAUserObserver {
    final WAPushApi outer;

    UserLoginObserver(WAPushApi outer) {
        this.outer = outer;
    }

    @Override
    public void onLoginResult(int code, String message, @Nullable WALoginResult loginResult) {
        if(200 == code) {
            LogUtil.d(WAPushConstants.TAG, "WAPushApi----onLoginSuccess");
            this.outer.loggedIn = loginResult != null;

            if(!outer.initialized) return;
        }
    }

    @Override
    public void onLogout() {
        LogUtil.d(WAPushConstants.TAG, "WAPushApi--onLogout");
        outer.loggedIn = false;
    }
}
