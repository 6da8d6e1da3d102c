package com.wa.sdk.wa.user.ui.fragment;

import android.content.DialogInterface;
import android.widget.Button;

/**
 * Back during an unbind frees the row's button; the unbind's result still applies.
 */
class UnbindLoadingCancelListener implements DialogInterface.OnCancelListener {

    final AccountManagerFragment fragment;
    final Button button;

    UnbindLoadingCancelListener(AccountManagerFragment fragment, Button button) {
        this.fragment = fragment;
        this.button = button;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        button.setEnabled(true);
    }
}
