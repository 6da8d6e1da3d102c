/*
 * Keeps the dialog's policyAgreed flag and the stored agreement in step with the checkbox, so the
 * choice carries over to the next dialog.
 */
package com.wa.sdk.wa.user.login;

import android.widget.CompoundButton;

class PrivacyCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final LoginDialog dialog;
    PrivacyCheckedListener(LoginDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        dialog.policyAgreed = isChecked;
        dialog.prefHelper.saveBoolean("agree_privacy_and_cookie_policy_time", isChecked);
    }
}
