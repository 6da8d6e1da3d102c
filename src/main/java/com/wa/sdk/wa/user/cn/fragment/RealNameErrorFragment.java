/*
 * Shows a tappable text view with the real-name failure message; a tap pops this fragment off the
 * back stack, returning to the fragment beneath it.
 */
package com.wa.sdk.wa.user.cn.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseFragment;

/**
 * Shown when the real-name authentication fails; a tap goes back to the form.
 */
public class RealNameErrorFragment extends BaseFragment {

    public static RealNameErrorFragment newInstance(Bundle data) {
        RealNameErrorFragment fragment = new RealNameErrorFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        view.setText(R.string.wa_sdk_real_name_auth_failed);
        // The fragment itself is the click listener, so onClick below runs for a tap anywhere on
        // the text.
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        popBack();
    }
}
