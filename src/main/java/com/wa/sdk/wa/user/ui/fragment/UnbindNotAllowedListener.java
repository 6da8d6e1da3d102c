package com.wa.sdk.wa.user.ui.fragment;

import android.content.DialogInterface;

/**
 * "OK" on the unbind refusal closes it.
 */
class UnbindNotAllowedListener implements DialogInterface.OnClickListener {

    final AccountManagerFragment fragment;

    UnbindNotAllowedListener(AccountManagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
