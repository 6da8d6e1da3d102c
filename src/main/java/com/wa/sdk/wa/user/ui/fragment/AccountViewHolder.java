package com.wa.sdk.wa.user.ui.fragment;

import android.widget.Button;
import android.widget.TextView;

/**
 * The views of one account row.
 */
class AccountViewHolder {

    TextView label;
    TextView userId;
    Button button;

    AccountViewHolder(AccountAdapter adapter) {
    }
}
