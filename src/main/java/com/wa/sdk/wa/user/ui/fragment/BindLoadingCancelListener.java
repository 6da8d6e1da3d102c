package com.wa.sdk.wa.user.ui.fragment;

import android.content.DialogInterface;
import android.widget.Button;

/**
 * Back during a bind also drops its result (see BindCallback).
 */
class BindLoadingCancelListener extends UnbindLoadingCancelListener {

    BindLoadingCancelListener(AccountManagerFragment fragment, Button button) {
        super(fragment, button);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        fragment.bindCanceled = true;
    }
}
