/*
 * Finishes the asynchronous account load started by LoginDialog.login. Each outcome is reported to
 * login tracking first: the account count on success, -100 on cancel, and the error code on error.
 */
package com.wa.sdk.wa.user.login;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.wa.user.model.AccountListResult;

class PlatformListCallback implements WACallback<AccountListResult> {

    final LoginDialog dialog;
    final WACallback callback;

    PlatformListCallback(LoginDialog dialog, WACallback callback) {
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onError(int code, String message, AccountListResult data, Throwable throwable) {
        onPlatformsError(code, message, data, throwable);
    }

    @Override
    public void onSuccess(int code, String message, AccountListResult data) {
        onPlatformsLoaded(code, message, data);
    }

    /**
     * After the grid is filled, an auto-login with a stored platform skips showing the dialog and
     * keeps the loading dialog up for the platform login. Otherwise loading closes and the dialog
     * appears.
     */
    public void onPlatformsLoaded(int code, String msg, AccountListResult result) {

        LoginTrack.getInstance().ghwPostLoginWay(dialog.getActivity(), result.getAccounts().size() + "");

        dialog.showPlatforms(result.getAccounts());
        String lastPlatform = dialog.lastLoginStore.getLastPlatform();

        if (dialog.autoLogin && !StringUtil.isEmpty(lastPlatform)) {
            dialog.loginWithPlatform(lastPlatform);
        } else {
            dialog.hideLoading();
            dialog.show();
        }
    }

    @Override
    public void onCancel() {
        LoginTrack.getInstance().ghwPostLoginWay(dialog.getActivity(), "-100");
        dialog.hideLoading();
        if (callback != null) {
            callback.onCancel();
        }
    }

    /**
     * Only the code and message reach the caller; data and throwable are passed as null.
     */
    public void onPlatformsError(int code, String msg, AccountListResult result, Throwable t) {
        LoginTrack.getInstance().ghwPostLoginWay(dialog.getActivity(), code + "");
        dialog.hideLoading();
        if (callback != null) {
            callback.onError(code, msg, null, null);
        }
    }
}
