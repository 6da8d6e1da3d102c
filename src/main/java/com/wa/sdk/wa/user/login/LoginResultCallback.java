/*
 * Relays a platform login's outcome from the dialog to the caller's callback, skipping the caller
 * when that is null. Success also closes the loading dialog and dismisses the login dialog. Error
 * and cancel only close the loading dialog, which leaves the login dialog open for another try.
 */
package com.wa.sdk.wa.user.login;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WALoginResult;

class LoginResultCallback implements WACallback<WALoginResult> {

    final LoginDialog dialog;

    LoginResultCallback(LoginDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onError(int code, String message, WALoginResult data, Throwable throwable) {
        onLoginError(code, message, data, throwable);
    }

    @Override
    public void onSuccess(int code, String message, WALoginResult data) {
        onLoginSuccess(code, message, data);
    }

    public void onLoginSuccess(int code, String message, WALoginResult result) {
        if (dialog.loginCallback != null) {
            dialog.loginCallback.onSuccess(code, message, result);
        }
        // The last platform is stored only for auto-login calls, so a manual login never changes
        // what the next auto-login uses.
        if (dialog.autoLogin) {
            dialog.lastLoginStore.saveLastPlatform(result.getPlatform());
        }
        dialog.hideLoading();
        dialog.dismiss();
    }

    @Override
    public void onCancel() {
        if (dialog.loginCallback != null) {
            dialog.loginCallback.onCancel();
        }
        dialog.hideLoading();
    }

    public void onLoginError(int code, String message, WALoginResult result, Throwable t) {
        if (dialog.loginCallback != null) {
            dialog.loginCallback.onError(code, message, result, t);
        }
        dialog.hideLoading();
    }
}
