/*
 * Re-enables the fragment's create button when the negative button of the new-account warning is
 * pressed, so the user can start creating again later.
 */
package com.wa.sdk.wa.user.ui.fragment;

import android.content.DialogInterface;

/**
 * "Cancel" on the new-account warning frees the create button.
 */
class CreateAccountNegativeListener implements DialogInterface.OnClickListener {

    final AccountManagerFragment fragment;

    CreateAccountNegativeListener(AccountManagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.createButton.setEnabled(true);
    }
}
