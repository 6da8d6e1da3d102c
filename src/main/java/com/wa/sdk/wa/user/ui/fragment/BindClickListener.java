/*
 * Routes a row button click. The platform's entry in boundAccounts, looked up at click time,
 * decides between starting a bind and confirming an unbind. The row's holder supplies the views
 * those methods update.
 */
package com.wa.sdk.wa.user.ui.fragment;

import android.view.View;

import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.wa.user.model.PlatformAccount;

class BindClickListener implements View.OnClickListener {

    final AccountAdapter adapter;
    final PlatformAccount item;
    final AccountViewHolder holder;

    BindClickListener(AccountAdapter adapter, PlatformAccount item, AccountViewHolder holder) {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        WAAccount account = adapter.fragment.boundAccounts.get(item.getPlatform());
        if (null == account) {
            adapter.fragment.bindAccount(item.getPlatform(), holder.userId, holder.button);
        } else {
            adapter.fragment.confirmUnbind(account.getPlatform(), account.getPlatformUserId(), holder.userId, holder.button);
        }
    }
}
