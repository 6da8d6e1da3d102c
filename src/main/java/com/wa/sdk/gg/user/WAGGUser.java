/*
 * Connects Google login to the SDK's user interface by forwarding initialize, login, logout and
 * account lookups to the shared WAGGLogin2 instance.
 */
package com.wa.sdk.gg.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUser;

public final class WAGGUser extends WAIUser {
    @Override
    public void initialize(Context context) {
        WAGGLogin2.getInstance().initialize(context);
    }

    @Override
    public void login(Activity activity, boolean onlyLoginPlatform, WACallback<WALoginResult> callback,
                      String extraInfo) {
        WAGGLogin2.getInstance().login(activity, onlyLoginPlatform, callback, extraInfo);
    }

    @Override
    public void logout() {
        WAGGLogin2.getInstance().logout();
    }

    @Override
    public void getAccountInfo(Activity activity, WACallback<WAUser> callback) {
        WAGGLogin2.getInstance().getAccountInfo(callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Google handle activity result by self
        return false;
    }
}
