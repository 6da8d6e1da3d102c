/*
 * Backs the account manager's list: each row shows one platform account, either its masked linked
 * user id or an unbound label, and a bind or unbind button. The fragment fills the rows through
 * clearItems and addItem. On every render getView reads the fragment's boundAccounts,
 * accountsLoaded and maskPlatformUserId, so rows follow that shared state after each
 * notifyDataSetChanged.
 */
package com.wa.sdk.wa.user.ui.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.core.ConfigManager;
import com.wa.sdk.wa.core.config.ClientConfig;
import com.wa.sdk.wa.user.model.PlatformAccount;

import java.util.ArrayList;
import java.util.List;

class AccountAdapter extends BaseAdapter {

    final AccountManagerFragment fragment;
    /**
     * Rows in display order. getItemId returns the position itself, so ids are not stable across
     * clearItems.
     */
    private final List<PlatformAccount> accounts = new ArrayList<>();

    AccountAdapter(AccountManagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Object getItem(int position) {
        return getAccount(position);
    }

    /**
     * The isNotify flag lets a caller add many rows and refresh once, as showAccounts does. A null
     * account is dropped without a refresh.
     */
    public void addItem(PlatformAccount account, boolean isNotify) {
        if (null == account) {
            return;
        }
        accounts.add(account);
        if (isNotify) {
            notifyDataSetChanged();
        }
    }

    public void clearItems(boolean isNotify) {
        accounts.clear();
        if (isNotify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    public PlatformAccount getAccount(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AccountViewHolder viewHolder;
        // A recycled row keeps its holder in the view tag, so the view lookups run only when a row
        // is first inflated.
        if (null == convertView) {
            convertView = View.inflate(fragment.getActivity(), R.layout.wa_sdk_item_bind_account, null);
            viewHolder = new AccountViewHolder(this);
            viewHolder.label = convertView.findViewById(R.id.wa_sdk_tv_item_bind_account_label);
            viewHolder.userId = convertView.findViewById(R.id.wa_sdk_tv_item_bind_account_id);
            viewHolder.button = convertView.findViewById(R.id.wa_sdk_btn_facebook_bind);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AccountViewHolder) convertView.getTag();
        }
        boolean buttonEnabled;
        // No client config yet (its request failed): the button stays disabled.
        ClientConfig config = ConfigManager.getInstance().getClientConfig();
        PlatformAccount item = getAccount(position);
        viewHolder.label.setText(String.format("%s: ", item.getPlatform()));
        // A platform counts as bound when it is a key in boundAccounts. ReadAccountsCallback and
        // BindCallback add keys and UnbindCallback removes them.
        if (fragment.boundAccounts.containsKey(item.getPlatform())) {
            WAAccount account = fragment.boundAccounts.get(item.getPlatform());
            if (account != null) {
                viewHolder.userId.setText(fragment.maskPlatformUserId(account.getPlatformUserId()));
                viewHolder.button.setText(R.string.wa_sdk_unbind);
            }
            buttonEnabled = (null != config && 1 == config.getUnbindStatus());  // 允许解绑
        } else {
            viewHolder.userId.setText(R.string.wa_sdk_account_unbound);
            viewHolder.button.setText(R.string.wa_sdk_bind);
            buttonEnabled = (null != config && 1 == config.getBindStatus());  // 允许绑定
        }
        // A new listener is set on each render because a recycled row can come back for another
        // position; the listener reads boundAccounts at click time.
        viewHolder.button.setOnClickListener(new BindClickListener(this, item, viewHolder));
        // Buttons stay disabled until ReadAccountsCallback sets accountsLoaded, so no bind or
        // unbind starts before the linked accounts are known.
        viewHolder.button.setEnabled(fragment.accountsLoaded && buttonEnabled);
        return convertView;
    }
}
