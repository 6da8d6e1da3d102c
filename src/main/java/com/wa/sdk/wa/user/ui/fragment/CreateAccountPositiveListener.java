/*
 * Passes a press on the new-account warning to the fragment's createAccount; which is ignored, so
 * any button wired to this listener creates.
 */
package com.wa.sdk.wa.user.ui.fragment;

import android.content.DialogInterface;

/**
 * "OK" on the new-account warning creates the account.
 */
class CreateAccountPositiveListener implements DialogInterface.OnClickListener {

    final AccountManagerFragment fragment;

    CreateAccountPositiveListener(AccountManagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.createAccount();
    }
}
