/*
 * Ends a create-account request; every outcome re-enables the create button and dismisses the
 * loading dialog. On success the login result is stored under "wa_sdk_extra_data" and
 * finishWithResult closes the host activity with result code 2. On failure a toast is shown and
 * the fragment stays open.
 */
package com.wa.sdk.wa.user.ui.fragment;

import android.os.Bundle;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.R;

class CreateAccountCallback implements WACallback {

    final AccountManagerFragment fragment;

    CreateAccountCallback(AccountManagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(int code, String message, Object object, Throwable throwable) {
        final WALoginResult loginResult = (WALoginResult) object;
        handleCreateError(code, message, loginResult, throwable);
    }

    @Override
    public void onSuccess(int code, String message, Object object) {
        final WALoginResult loginResult = (WALoginResult) object;
        handleCreateSuccess(code, message, loginResult);
    }

    public void handleCreateSuccess(int code, String message, WALoginResult loginResult) {
        fragment.createButton.setEnabled(true);
        fragment.dismissLoadingDialog();
        Bundle result = new Bundle();
        result.putParcelable("wa_sdk_extra_data", loginResult);
        fragment.finishWithResult(2, result);
    }

    /**
     * A cancel shows no toast and leaves the fragment open.
     */
    @Override
    public void onCancel() {
        fragment.createButton.setEnabled(true);
        fragment.dismissLoadingDialog();
    }

    public void handleCreateError(int code, String message, WALoginResult loginResult, Throwable throwable) {
        fragment.createButton.setEnabled(true);
        fragment.dismissLoadingDialog();
        fragment.showToast(R.string.wa_sdk_create_account_error);
    }
}
