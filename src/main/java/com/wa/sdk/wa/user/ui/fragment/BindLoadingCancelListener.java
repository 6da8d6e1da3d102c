package com.wa.sdk.wa.user.ui.fragment;

import android.content.DialogInterface;
import android.widget.Button;

/**
 * Back during a bind drops its result (see BindCallback) and frees the row's button.
 */
class BindLoadingCancelListener implements DialogInterface.OnCancelListener {

    final AccountManagerFragment fragment;
    final Button button;

    BindLoadingCancelListener(AccountManagerFragment fragment, Button button) {
        this.fragment = fragment;
        this.button = button;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.bindCanceled = true;
        button.setEnabled(true);
    }
}
