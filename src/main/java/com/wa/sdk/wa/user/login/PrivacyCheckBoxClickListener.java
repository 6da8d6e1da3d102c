/*
 * Lets a tap anywhere on the checkbox row toggle the checkbox, just as a tap on the box would.
 */
package com.wa.sdk.wa.user.login;

import android.view.View;

class PrivacyCheckBoxClickListener implements View.OnClickListener {
    final LoginDialog dialog;
    PrivacyCheckBoxClickListener(LoginDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.privacyCheckBox.performClick();
    }
}
