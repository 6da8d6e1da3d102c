/*
 * Holds the platform, user id and row views of one account row from when the last-account warning
 * is built until its positive button is pressed. It then hands all four to the fragment's
 * unbindAccount, unchanged, ignoring which button index was reported.
 */
package com.wa.sdk.wa.user.ui.fragment;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

/**
 * "OK" on the last-account warning unbinds it.
 */
class LastAccountUnbindListener implements DialogInterface.OnClickListener {

    final AccountManagerFragment fragment;
    final String platform;
    final String platformUserId;
    final TextView tvUserId;
    final Button button;

    LastAccountUnbindListener(AccountManagerFragment fragment, String platform, String platformUserId, TextView tvUserId, Button button) {
        this.fragment = fragment;
        this.platform = platform;
        this.platformUserId = platformUserId;
        this.tvUserId = tvUserId;
        this.button = button;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.unbindAccount(platform, platformUserId, tvUserId, button);
    }
}
