/*
 * Handles the read of linked accounts started by fetchAccounts. It splits them into wingaUserIds
 * and boundAccounts, then marks them loaded so row buttons can be enabled. Every outcome dismisses
 * the loading dialog.
 */
package com.wa.sdk.wa.user.ui.fragment;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.wa.R;

import java.util.List;

class ReadAccountsCallback implements WACallback {

    final AccountManagerFragment fragment;

    ReadAccountsCallback(AccountManagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(int code, String message, Object object, Throwable throwable) {
        final WAAccountResult accountResult = (WAAccountResult) object;
        handleError(code, message, accountResult, throwable);
    }

    @Override
    public void onSuccess(int code, String message, Object object) {
        final WAAccountResult accountResult = (WAAccountResult) object;
        handleAccounts(code, message, accountResult);
    }

    @Override
    public void onCancel() {
        fragment.dismissLoadingDialog();
    }

    public void handleAccounts(int code, String message, WAAccountResult accountResult) {
        fragment.dismissLoadingDialog();
        // With bindCanceled set, the read is ignored and accountsLoaded stays false.
        if (fragment.bindCanceled) {
            return;
        }
        List<WAAccount> accounts = accountResult.getAccounts();
        // An empty or missing list also leaves accountsLoaded false, so buttons stay disabled and
        // the next showAccounts call reads again.
        if (null == accounts || accounts.isEmpty()) {
            return;
        }
        for (WAAccount account : accounts) {
            if ("WINGA".equals(account.getPlatform())) {
                fragment.wingaUserIds.add(account.getPlatformUserId());
            } else {
                // Accounts are keyed by platform, so a second account on the same platform
                // replaces the first.
                fragment.boundAccounts.put(account.getPlatform(), account);
            }
        }
        fragment.accountsLoaded = true;
        fragment.adapter.notifyDataSetChanged();
    }

    /**
     * A failed read leaves accountsLoaded unchanged; the redraw only applies the current shared
     * state to the rows.
     */
    public void handleError(int code, String message, WAAccountResult accountResult, Throwable throwable) {
        switch (code) {
            case -202:
            case 4014:
                fragment.showToast(R.string.wa_sdk_need_login);
                break;
            default:
                fragment.showToast(R.string.wa_sdk_read_account_error);
                break;
        }
        fragment.adapter.notifyDataSetChanged();
        fragment.dismissLoadingDialog();
    }
}
