/*
 * Receives the platform account list requested by loadAccounts and passes it to showAccounts. The
 * progress bar is hidden on success, failure and cancel alike.
 */
package com.wa.sdk.wa.user.ui.fragment;

import android.view.View;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.wa.user.model.AccountListResult;

class AccountsCallback implements WACallback {

    final AccountManagerFragment fragment;

    AccountsCallback(AccountManagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(int code, String message, Object object, Throwable throwable) {
        final AccountListResult accountListResult = (AccountListResult) object;
        handleError(code, message, accountListResult, throwable);
    }

    @Override
    public void onSuccess(int code, String message, Object object) {
        final AccountListResult accountListResult = (AccountListResult) object;
        handleAccounts(code, message, accountListResult);
    }

    @Override
    public void onCancel() {
        fragment.progressBar.setVisibility(View.GONE);
    }

    /**
     * showAccounts ignores a null collection, and showing accounts may start the read of linked
     * accounts.
     */
    public void handleAccounts(int code, String message, AccountListResult accountListResult) {
        fragment.showAccounts(accountListResult.getAccounts());
        fragment.progressBar.setVisibility(View.GONE);
    }

    /**
     * A failure leaves the list as it was and shows no toast.
     */
    public void handleError(int code, String message, AccountListResult accountListResult, Throwable throwable) {
        fragment.progressBar.setVisibility(View.GONE);
    }
}
