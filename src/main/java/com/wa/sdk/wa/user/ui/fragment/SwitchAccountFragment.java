package com.wa.sdk.wa.user.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseFragment;
import com.wa.sdk.wa.user.AccountRepository;
import com.wa.sdk.wa.user.LastLoginStore;
import com.wa.sdk.wa.user.adapter.PlatformAdapter;
import com.wa.sdk.wa.user.model.PlatformAccount;
import com.wa.sdk.wa.user.ui.activity.WAAccountActivity;

import java.util.Map;

/**
 * Switch account: the app's login ways, as the login dialog shows them. A login with one of them
 * becomes the current account and leaves the account manager as a login account change (result
 * code 2, as a new account does).
 */
public class SwitchAccountFragment extends BaseFragment implements AdapterView.OnItemClickListener, WACallback<WALoginResult> {

    private PlatformAdapter adapter;

    public static SwitchAccountFragment newInstance(Bundle args) {
        SwitchAccountFragment fragment = new SwitchAccountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        if (activity instanceof WAAccountActivity) {
            ((WAAccountActivity) activity).setTitleText(R.string.wa_sdk_switch_account);
        }
        adapter = new PlatformAdapter(activity);
        // GUEST is served by the WINGA component; ways without a USR component are left out.
        Map<String, WAComponent> components = WASdkProperties.getInstance().getComponentsByModule("USR");
        for (PlatformAccount account : AccountRepository.getInstance().getAccounts()) {
            if (components.containsKey("GUEST".equals(account.getPlatform()) ? "WINGA" : account.getPlatform())) {
                adapter.addAccount(account, false);
            }
        }
        GridView gridView = new GridView(activity);
        gridView.setNumColumns(GridView.AUTO_FIT);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        return gridView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PlatformAccount account = adapter.getAccount(position);
        WAIUser user = account == null ? null : (WAIUser) WAComponentFactory.createComponent(account.getPlatform(), "USR");
        if (user != null) {
            showLoadingDialog(null, null);
            user.login(getActivity(), false, this, "");
        }
    }

    @Override
    public void onSuccess(int code, String message, WALoginResult result) {
        dismissLoadingDialog();
        FragmentActivity activity = getActivity();
        if (activity instanceof WAAccountActivity) {
            // Kept as the login dialog keeps it, so the next start logs in to this account.
            new LastLoginStore(activity).saveLastPlatform(result.getPlatform());
            Bundle data = new Bundle();
            data.putParcelable("wa_sdk_extra_data", result);
            ((WAAccountActivity) activity).setResult(2, data);
            exit();
        }
    }

    @Override
    public void onCancel() {
        dismissLoadingDialog();
    }

    @Override
    public void onError(int code, String message, WALoginResult result, Throwable throwable) {
        dismissLoadingDialog();
        showToast(R.string.wa_sdk_login_failed);
    }
}
