package com.wa.sdk.wa.user.login;

import android.content.DialogInterface;

/**
 * A cancelled login dialog (back button or back key) tells the game the login was cancelled.
 */
class LoginCancelListener implements DialogInterface.OnCancelListener {
    final LoginDialog dialog;
    LoginCancelListener(LoginDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface d) {
        if (dialog.loginCallback != null) {
            dialog.loginCallback.onCancel();
        }
    }
}
