package com.wa.sdk.wa.user.ui.fragment;

/**
 * "OK" on the unbind refusal closes it.
 */
class UnbindNotAllowedListener extends LastAccountCancelListener {

    UnbindNotAllowedListener(AccountManagerFragment fragment) {
        super(fragment);
    }
}
