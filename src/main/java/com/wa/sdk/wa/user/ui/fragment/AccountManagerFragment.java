/*
 * Shows the platforms a user may link, marks which ones are linked, and runs bind, unbind and
 * create-account requests. onCreate builds the adapter and the allowed-platform map, and
 * onCreateView wires the views. onViewCreated then loads platform accounts from AccountRepository;
 * showAccounts filters them, and the first display starts fetchAccounts to read the linked
 * accounts. The package-private fields boundAccounts, wingaUserIds, accountsLoaded and
 * bindCanceled are shared state that the adapter and the callback classes read and write, so they
 * steer both row rendering and which dialog a click opens.
 */
package com.wa.sdk.wa.user.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseFragment;
import com.wa.sdk.wa.core.ConfigManager;
import com.wa.sdk.wa.core.config.ClientConfig;
import com.wa.sdk.wa.user.AccountApi;
import com.wa.sdk.wa.user.AccountRepository;
import com.wa.sdk.wa.user.model.PlatformAccount;
import com.wa.sdk.wa.user.ui.activity.WAAccountActivity;
import com.wa.sdk.wa.widget.DialogBuilder;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class AccountManagerFragment extends BaseFragment {

    /**
     * Components of module "USR" keyed by platform. showAccounts lists only platforms found here.
     */
    private final Map<String, WAComponent> components = new HashMap<>();
    /**
     * Linked accounts keyed by platform, never holding "WINGA" entries. Whether a key is present
     * decides if a row offers bind or unbind.
     */
    final Map<String, WAAccount> boundAccounts = new HashMap<>();
    /**
     * User ids of "WINGA" accounts from the last read. confirmUnbind checks the client id against
     * them before letting the last linked account go.
     */
    final SortedSet<String> wingaUserIds = new TreeSet<>();
    /**
     * Set only after a successful, non-empty read of linked accounts. Until then row buttons are
     * disabled, and each showAccounts call reads again.
     */
    boolean accountsLoaded = false;
    AccountAdapter adapter;
    ProgressBar progressBar;
    Button createButton;
    private Button switchButton;
    /**
     * Reset to false when a bind starts. While true, the success handlers of BindCallback and
     * ReadAccountsCallback only dismiss the dialog and skip their updates.
     */
    boolean bindCanceled = false;

    public static AccountManagerFragment newInstance(Bundle args) {
        AccountManagerFragment fragment = new AccountManagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Filled before any view exists, because showAccounts can run inside onViewCreated when
        // the repository already holds accounts.
        components.putAll(WASdkProperties.getInstance().getComponentsByModule("USR"));
        // The adapter lives with the fragment, not with its view, so rows kept from an earlier
        // view let loadAccounts skip reloading.
        adapter = new AccountAdapter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_sdk_fragment_account_manager, parent, false);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadAccounts();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.wa_sdk_btn_account_create) {
            confirmCreateAccount();
        } else if (v.getId() == R.id.wa_sdk_btn_account_switch) {
            openSwitchAccount();
        }
    }

    private void initViews(View root) {
        updateTitle();
        ListView listView = root.findViewById(R.id.wa_sdk_lv_account_list);
        listView.setAdapter(adapter);
        progressBar = root.findViewById(R.id.pb_account_manager_loading);
        createButton = root.findViewById(R.id.wa_sdk_btn_account_create);
        createButton.setOnClickListener(this);
        switchButton = root.findViewById(R.id.wa_sdk_btn_account_switch);
        switchButton.setOnClickListener(this);
        // Without a client config both buttons keep the visibility set in the layout. With one,
        // status 1 shows a button and any other value hides it.
        ClientConfig config = ConfigManager.getInstance().getClientConfig();
        if (config != null) {
            createButton.setVisibility(1 == config.getCreateAccountStatus() ? View.VISIBLE : View.GONE);
            switchButton.setVisibility(1 == config.getSwitchAccountStatus() ? View.VISIBLE : View.GONE);
        }
    }

    private void loadAccounts() {
        if (adapter == null) {
            return;
        }
        Collection<PlatformAccount> accounts = AccountRepository.getInstance().getPlatformAccounts();
        // With an empty repository and an empty adapter, the progress bar shows and
        // AccountsCallback later calls showAccounts. If the adapter already has rows, they stay
        // and only the progress bar is hidden.
        if (null == accounts || accounts.isEmpty()) {
            // 还没加载过
            if (adapter.isEmpty()) {
                progressBar.setVisibility(View.VISIBLE);
                AccountRepository.getInstance().loadPlatformAccounts(new AccountsCallback(this));
            } else {
                progressBar.setVisibility(View.GONE);
            }
        } else {
            showAccounts(accounts);
        }
    }

    void showAccounts(Collection<PlatformAccount> accounts) {
        if (accounts == null) {
            return;
        }
        // Rebuilds rows from scratch. It skips empty platforms, "WINGA", "GUEST" and any platform
        // without a USR component, adds rows without a refresh, then refreshes once.
        adapter.clearItems(false);
        for (PlatformAccount account : accounts) {
            String platform = account.getPlatform();
            if (StringUtil.isEmpty(platform) || "WINGA".equals(platform) || "GUEST".equals(platform)) {
                continue;
            }
            if (components.containsKey(platform)) {
                adapter.addItem(account, false);
            }
        }
        adapter.notifyDataSetChanged();
        // Reads linked accounts only while none are loaded, so after a successful read a later
        // call just redraws.
        if (!accountsLoaded) {
            fetchAccounts();
        }
    }

    private void updateTitle() {
        FragmentActivity activity = getActivity();
        if (activity instanceof WAAccountActivity) {
            ((WAAccountActivity) activity).setTitleText(R.string.wa_sdk_account_manager);
        }
    }

    private void openSwitchAccount() {
        FragmentActivity activity = getActivity();
        if (activity instanceof WAAccountActivity) {
            ((WAAccountActivity) activity).addFragmentToStackWithAnimation(SwitchAccountFragment.newInstance(null));
        }
    }

    /**
     * 获取正式账号
     */
    private void fetchAccounts() {
        showLoadingDialog(null, true, false, new ReadAccountsLoadingCancelListener(this));
        AccountApi.getInstance().queryAccounts(false, new ReadAccountsCallback(this));
    }

    /**
     * Does nothing for a platform that is already bound. The button stays disabled until
     * BindCallback sets it from the unbind status after a bind, else from the bind status.
     */
    final void bindAccount(@NonNull String platform, @NonNull TextView tvUserId, @NonNull Button button) {
        if (boundAccounts.containsKey(platform)) {
            // Already bound
            return;
        }
        // Cleared so that a flag left over from an earlier cancelled request does not make
        // BindCallback drop this bind's success.
        bindCanceled = false;
        showLoadingDialog("", true, false, new BindLoadingCancelListener(this, button));
        button.setEnabled(false);
        AccountApi.getInstance().bindAccount(getActivity(), platform, "", new BindCallback(this, tvUserId, button, platform));
    }

    void confirmUnbind(@NonNull String platform, @NonNull String platformUserId, @NonNull TextView tvUserId, @NonNull Button button) {
        if (boundAccounts.isEmpty() || !boundAccounts.containsKey(platform)) {
            // Not in bound accounts
            return;
        }
        // With two or more linked accounts, one can be removed without a prompt. With exactly one,
        // removal is offered behind a warning only when the current client id is among the "WINGA"
        // user ids; otherwise a dialog refuses the unbind.
        if (boundAccounts.size() > 1) {
            unbindAccount(platform, platformUserId, tvUserId, button);
        } else if (boundAccounts.size() == 1 && wingaUserIds.contains(WACoreProxy.getClientId(getActivity()))) {
            new DialogBuilder(getActivity())
                    .setTitle(R.string.wa_sdk_warning)
                    .setMessage(R.string.wa_sdk_warning_last_account)
                    .setNegativeButton(R.string.wa_sdk_cancel, new LastAccountCancelListener(this))
                    .setPositiveButton(R.string.wa_sdk_ok, new LastAccountUnbindListener(this, platform, platformUserId, tvUserId, button))
                    .show();
        } else {
            new DialogBuilder(getActivity())
                    .setTitle(R.string.wa_sdk_unbind_account)
                    .setMessage(R.string.wa_sdk_error_not_allow_unbind)
                    .setPositiveButton(R.string.wa_sdk_ok, new UnbindNotAllowedListener(this))
                    .show();
        }
    }

    final void unbindAccount(@NonNull String platform, @NonNull String platformUserId, @NonNull TextView tvUserId, @NonNull Button button) {
        // The result carries platform and user id ahead of time, so UnbindCallback only fills in
        // code and message before dispatching it on every outcome.
        final WABindResult result = new WABindResult();
        result.setPlatform(platform);
        result.setPlatformUserId(platformUserId);
        showLoadingDialog(null, true, false, new UnbindLoadingCancelListener(this, button));
        button.setEnabled(false);
        AccountApi.getInstance().unbindAccount(platform, platformUserId, new UnbindCallback(this, platform, button, tvUserId, result));
    }

    final void createAccount() {
        // CreateAccountCallback dismisses this dialog and re-enables the create button on each
        // outcome.
        showLoadingDialog(null, false, false, new CreateAccountLoadingCancelListener(this));
        AccountApi.getInstance().createNewAccount(new CreateAccountCallback(this));
    }

    private void confirmCreateAccount() {
        // Disabled while the confirm dialog is open, so a second tap cannot open another;
        // CreateAccountCallback re-enables it once a create request ends.
        createButton.setEnabled(false);
        new DialogBuilder(getActivity(), true, new CreateAccountDialogListener(this))
                .setTitle(R.string.wa_sdk_warning)
                .setMessage(R.string.wa_sdk_warning_new_account)
                .setNegativeButton(R.string.wa_sdk_cancel, new CreateAccountNegativeListener(this))
                .setPositiveButton(R.string.wa_sdk_ok, new CreateAccountPositiveListener(this))
                .show();
    }

    /**
     * Callback with result intent
     *
     * @param resultCode result code
     * @param bundle     result information
     */
    void finishWithResult(int resultCode, Bundle bundle) {
        FragmentActivity activity = getActivity();
        // Outside WAAccountActivity no result is set and the fragment stays open.
        if (activity instanceof WAAccountActivity) {
            WAAccountActivity accountActivity = (WAAccountActivity) activity;
            accountActivity.setResult(resultCode, bundle);
            accountActivity.exit();
        }
    }

    /**
     * Masks the middle of an id. Under 3 characters it is returned unchanged, and null comes back
     * as null. From 3 to 5 characters one character stays at each end ("abcde" gives "a***e").
     * From 6 to 8 two stay ("abcdefg" gives "ab***fg"). From 9 up, three stay in front and four at
     * the end.
     */
    String maskPlatformUserId(String platformUserId) {
        if (null == platformUserId || platformUserId.length() < 3) {
            return platformUserId;
        }
        StringBuilder sb = new StringBuilder(platformUserId);
        int length = platformUserId.length();
        if (length < 6) {
            for (int i = 1; i < sb.length() - 1; i++) {
                sb.replace(i, i + 1, "*");
            }
        } else if (length < 9) {
            for (int i = 2; i < sb.length() - 2; i++) {
                sb.replace(i, i + 1, "*");
            }
        } else {
            for (int i = 3; i < sb.length() - 4; i++) {
                sb.replace(i, i + 1, "*");
            }
        }
        // Caps the output at 11 characters by dropping stars after the third character. A
        // 15-character id masks to 3 characters, 8 stars and 4 characters; 4 stars are deleted,
        // leaving 3, 4 stars, 4.
        if (sb.length() > 11) {
            sb.delete(3, 3 + sb.length() - 11);
        }
        return sb.toString();
    }
}
