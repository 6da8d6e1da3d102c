package com.wa.sdk.wa.user.ui.fragment;

import android.content.DialogInterface;

/**
 * Back on the loading of the bound accounts only hides it: the query goes on and its result still
 * fills the rows.
 */
class ReadAccountsLoadingCancelListener implements DialogInterface.OnCancelListener {

    ReadAccountsLoadingCancelListener(AccountManagerFragment fragment) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
