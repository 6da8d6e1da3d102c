/*
 * Finishes a bind started by AccountManagerFragment.bindAccount. Success records the new account
 * in boundAccounts, turns the row into an unbind row and dispatches the result. Failure and cancel
 * show the outcome and dispatch a result with the bind flag true. The row's user-id view and
 * button are held, so the row that started the request is the one updated. The button's enabled
 * state always comes from the shared client config, read after any change this class makes to it.
 */
package com.wa.sdk.wa.user.ui.fragment;

import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.core.ConfigManager;
import com.wa.sdk.wa.user.AccountApi;

class BindCallback implements WABindCallback {

    final AccountManagerFragment fragment;
    final TextView userIdView;
    final Button button;
    final String platform;

    BindCallback(AccountManagerFragment fragment, TextView userIdView, Button button, String platform) {
        this.fragment = fragment;
        this.userIdView = userIdView;
        this.button = button;
        this.platform = platform;
    }

    @Override
    public void onError(int code, String message, Object object, Throwable throwable) {
        final WABindResult bindResult = (WABindResult) object;
        handleBindError(code, message, bindResult, throwable);
    }

    @Override
    public void onSuccess(int code, String message, Object object) {
        final WABindResult bindResult = (WABindResult) object;
        handleBindSuccess(code, message, bindResult);
    }

    @Override
    public void onLoginAccount(String platform) {

    }

    @Override
    public void onBindingAccount(String platform, String platformUserId) {

    }

    @Override
    public void onCancel() {
        // The UI work is posted to the UI thread, also once the fragment has lost its activity.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The row is still unbound, so the bind status decides the button. The dispatched
                // result carries code -100 and no platform.
                button.setEnabled(ConfigManager.getInstance().getClientConfig().getBindStatus() == 1);
                fragment.dismissLoadingDialog();
                WABindResult result = new WABindResult();
                result.setCode(-100);
                result.setMessage("Bind canceled");
                AccountApi.getInstance().dispatchBindResult(true, result);
            }
        });
    }

    public void handleBindSuccess(int code, String message, WABindResult bindResult) {
        fragment.dismissLoadingDialog();
        // A success that arrives after the user cancelled is dropped, though the dialog is still
        // dismissed.
        if (fragment.bindCanceled) {
            return;
        }
        WAAccount account = new WAAccount();
        String platform = bindResult.getPlatform();
        account.setPlatform(platform);
        account.setPlatformUserId(bindResult.getPlatformUserId());
        // Adding the platform here makes the next click on this row go to confirmUnbind.
        fragment.boundAccounts.put(platform, account);
        userIdView.setText(fragment.maskPlatformUserId(bindResult.getPlatformUserId()));
        button.setText(R.string.wa_sdk_unbind);
        // The row now offers unbind, so the unbind status decides the button.
        button.setEnabled(ConfigManager.getInstance().getClientConfig().getUnbindStatus() == 1);
        fragment.showToast(R.string.wa_sdk_bind_account_success);
        AccountApi.getInstance().dispatchBindResult(true, bindResult);
    }

    public void handleBindError(int code, String message, WABindResult bindResult, Throwable throwable) {
        fragment.dismissLoadingDialog();
        // Codes -202 and 4014 share the need-login toast.
        switch (code) {
            case -202:
            case 4014:
                fragment.showToast(R.string.wa_sdk_need_login);
                break;

            case 4048:
                fragment.showToast(R.string.wa_sdk_bind_account_failed);
                // Also clears the bind status in the shared config, so this button and every bind
                // button drawn later are disabled.
                ConfigManager.getInstance().getClientConfig().setBindStatus(0);
                break;

            case 4018:
                fragment.showToast(R.string.wa_sdk_account_bound_other_user);
                break;

            default:
                fragment.showToast(R.string.wa_sdk_bind_account_error);
                break;
        }
        button.setEnabled(ConfigManager.getInstance().getClientConfig().getBindStatus() == 1);
        // A fresh result is sent in place of bindResult, carrying code, message and the requested
        // platform.
        WABindResult result = new WABindResult();
        result.setCode(code);
        result.setMessage(message);
        result.setPlatform(platform);
        AccountApi.getInstance().dispatchBindResult(true, result);
    }
}
