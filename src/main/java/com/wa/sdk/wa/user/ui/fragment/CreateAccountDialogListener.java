/*
 * Re-enables the fragment's create button when the new-account warning is dismissed with back, so
 * a cancelled warning doesn't leave the button disabled.
 */
package com.wa.sdk.wa.user.ui.fragment;

import android.content.DialogInterface;

/**
 * Back on the new-account warning frees the create button.
 */
class CreateAccountDialogListener implements DialogInterface.OnCancelListener {

    final AccountManagerFragment fragment;

    CreateAccountDialogListener(AccountManagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.createButton.setEnabled(true);
    }
}
