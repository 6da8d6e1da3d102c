package com.wa.sdk.wa.user.ui.fragment;

import android.content.DialogInterface;

/**
 * Frees the create button if the (not cancelable) loading of a new account is canceled.
 */
class CreateAccountLoadingCancelListener implements DialogInterface.OnCancelListener {

    final AccountManagerFragment fragment;

    CreateAccountLoadingCancelListener(AccountManagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.createButton.setEnabled(true);
    }
}
