/*
 * Builds the login dialog's grid from a list of login ways, one centred white button per entry.
 * Entries are only ever added, in display order, and each cell's text is the entry's platform.
 */
package com.wa.sdk.wa.user.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wa.sdk.wa.R;
import com.wa.sdk.wa.user.model.PlatformAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * The login dialog's grid: one button per login way, showing the platform's name.
 */
public class PlatformAdapter extends BaseAdapter {

    private final Context context;
    private final List<PlatformAccount> accounts = new ArrayList<>();

    public PlatformAdapter(Context context) {
        this.context = context;
    }

    public void addAccount(PlatformAccount account, boolean notify) {
        accounts.add(account);
        // Passing false lets the caller add several entries and refresh the grid once.
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /** null when position is outside the list. */
    public PlatformAccount getAccount(int position) {
        return position >= 0 && position < accounts.size() ? accounts.get(position) : null;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return getAccount(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, since entries have no id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused view is always one this adapter made, so the cast holds.
        TextView view = (TextView) convertView;
        if (view == null) {
            view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            // 48 dp turned into pixels: at density 2.0 the minimum height is 96 px.
            view.setMinHeight((int) (48 * context.getResources().getDisplayMetrics().density));
            view.setTextColor(Color.WHITE);
            view.setBackgroundResource(R.drawable.wa_sdk_platform_button);
        }
        // Set on every call, because a recycled view still shows its previous platform.
        view.setText(accounts.get(position).getPlatform());
        return view;
    }
}
