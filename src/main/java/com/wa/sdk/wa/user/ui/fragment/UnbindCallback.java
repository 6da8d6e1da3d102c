/*
 * Finishes an unbind started by unbindAccount, using the WABindResult that method prepared with
 * platform and user id. The platform, row button and user-id view are held so the row that started
 * the request is the one updated. On success boundAccounts loses the platform, so the row goes
 * back to offering bind.
 */
package com.wa.sdk.wa.user.ui.fragment;

import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.core.ConfigManager;
import com.wa.sdk.wa.user.AccountApi;

/**
 * Finishes an unbind. Every outcome dismisses the dialog, sets the button from the status of the
 * row's next action (bind after a success, unbind otherwise) and dispatches the result with the bind
 * flag false.
 */
class UnbindCallback implements WACallback {

    final AccountManagerFragment fragment;
    final String platform;
    final Button button;
    final TextView userIdView;
    final WABindResult result;

    UnbindCallback(AccountManagerFragment fragment, String platform, Button button, TextView userIdView, WABindResult result) {
        this.fragment = fragment;
        this.platform = platform;
        this.button = button;
        this.userIdView = userIdView;
        this.result = result;
    }

    @Override
    public void onError(int code, String message, Object object, Throwable throwable) {
        final WAResult unbindResult = (WAResult) object;
        handleUnbindError(code, message, unbindResult, throwable);
    }

    @Override
    public void onSuccess(int code, String message, Object object) {
        final WAResult unbindResult = (WAResult) object;
        handleUnbindSuccess(code, message, unbindResult);
    }

    public void handleUnbindSuccess(int code, String message, WAResult unbindResult) {
        // Removing the key makes the next click call bindAccount, and confirmUnbind now counts one
        // fewer linked account.
        fragment.boundAccounts.remove(platform);
        button.setTag(null);
        userIdView.setText(R.string.wa_sdk_account_unbound);
        button.setText(R.string.wa_sdk_bind);
        button.setEnabled(ConfigManager.getInstance().getClientConfig().getBindStatus() == 1);
        fragment.dismissLoadingDialog();
        fragment.showToast(R.string.wa_sdk_unbind_account_success);
        result.setCode(code);
        result.setMessage(message);
        AccountApi.getInstance().dispatchBindResult(false, result);
    }

    @Override
    public void onCancel() {
        // The UI work is posted to the UI thread, also once the fragment has lost its activity.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A cancel leaves the account linked, so the unbind status decides the button. The
                // result is sent with code -100.
                button.setEnabled(ConfigManager.getInstance().getClientConfig().getUnbindStatus() == 1);
                fragment.dismissLoadingDialog();
                result.setCode(-100);
                result.setMessage("Unbind canceled");
                AccountApi.getInstance().dispatchBindResult(false, result);
            }
        });
    }

    public void handleUnbindError(int code, String message, WAResult unbindResult, Throwable throwable) {
        fragment.dismissLoadingDialog();
        switch (code) {
            // Codes -202 and 4014 share the need-login toast.
            case -202:
            case 4014:
                fragment.showToast(R.string.wa_sdk_need_login);
                break;

            case 4049:
                // Also clears the unbind status in the shared config, so this button and every
                // unbind button drawn later are disabled.
                ConfigManager.getInstance().getClientConfig().setUnbindStatus(0);
                fragment.showToast(R.string.wa_sdk_unbind_account_failed);
                break;

            default:
                fragment.showToast(R.string.wa_sdk_unbind_account_error);
                break;
        }
        button.setEnabled(ConfigManager.getInstance().getClientConfig().getUnbindStatus() == 1);
        // The prepared result keeps its platform and user id; only code and message are set here.
        result.setCode(code);
        result.setMessage(message);
        AccountApi.getInstance().dispatchBindResult(false, result);
    }
}
