package com.wa.sdk.wa.user.ui.fragment;

/**
 * Frees the create button if the (not cancelable) loading of a new account is canceled.
 */
class CreateAccountLoadingCancelListener extends CreateAccountDialogListener {

    CreateAccountLoadingCancelListener(AccountManagerFragment fragment) {
        super(fragment);
    }
}
