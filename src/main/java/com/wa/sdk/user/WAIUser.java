package com.wa.sdk.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUser;
import com.wa.sdk.user.observer.WAUserObserver;

/**
 * USR component base. A component overrides what it serves; the rest answer a given callback
 * with -102 (not supported) or do nothing.
 */
public abstract class WAIUser {

    public void initialize(Context context) {
    }

    public void login(Activity activity, boolean onlyLoginPlatform, WACallback<WALoginResult> callback,
                      String extraInfo) {
        notSupported(callback, "login");
    }

    public void logout() {
    }

    public void getAccountInfo(Activity activity, WACallback<WAUser> callback) {
        notSupported(callback, "getAccountInfo");
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * SDK account login with a platform identity (WINGA component).
     */
    public void loginWA(String platform, String platformUserId, String platformToken,
                        WACallback<WALoginResult> callback, String extInfo, String userExtraInfo) {
        notSupported(callback, "loginWA");
    }

    public void registerUserObserver(WAUserObserver observer) {
    }

    /**
     * Login dialog (WINGA component), reached through WAUserProxy.loginUI.
     */
    public void loginUI(Activity activity, boolean autoLogin, WACallback<WALoginResult> callback) {
        notSupported(callback, "loginUI");
    }

    /**
     * Account manager (WINGA component), reached through WAUserProxy.openAccountManager.
     */
    public void openAccountManager(Activity activity, WAAccountCallback callback) {
    }

    public void clearLoginCache() {
    }

    private void notSupported(WACallback<?> callback, String api) {
        if (callback != null) {
            callback.onError(-102, api + " not supported by " + getClass().getName(), null, null);
        }
    }
}
