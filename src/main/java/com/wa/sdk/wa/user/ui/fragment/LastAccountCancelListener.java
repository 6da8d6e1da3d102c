package com.wa.sdk.wa.user.ui.fragment;

import android.content.DialogInterface;

/**
 * "Cancel" on the last-account warning keeps the account bound.
 */
class LastAccountCancelListener implements DialogInterface.OnClickListener {

    LastAccountCancelListener(AccountManagerFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
