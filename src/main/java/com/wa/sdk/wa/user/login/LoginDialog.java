/*
 * Shows a login dialog that lists sign-in platforms in a grid and hands the chosen one to that
 * platform's user component, with a privacy-policy consent step in front of it. Construction
 * builds the views, reads policy state from shared preferences to choose between the consent panel
 * and the login panel, and fills the grid from the repository's cached accounts. login() then
 * loads accounts asynchronously through PlatformListCallback, logs straight in with the last
 * stored platform, or shows the dialog. Platform results return through LoginResultCallback, and
 * the package-private fields are shared with these helper classes.
 */
package com.wa.sdk.wa.user.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.user.LastLoginStore;
import com.wa.sdk.wa.user.AccountRepository;
import com.wa.sdk.wa.user.adapter.PlatformAdapter;
import com.wa.sdk.wa.user.model.PlatformAccount;
import com.wa.sdk.wa.widget.LoadingDialog;
import com.wa.sdk.wa.widget.WebPageDialogUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class LoginDialog extends Dialog {

    /**
     * Caller's callback for the final outcome. It may be null, in which case every forward to it
     * is skipped. LoginResultCallback reads it.
     */
    WACallback<WALoginResult> loginCallback;

    /**
     * Builds a new dialog on each call, so the component map, views and policy state are read
     * fresh every time.
     */
    public static void showLogin(Activity activity, boolean autoLogin, String extraInfo, WACallback<WALoginResult> callback) {
        new LoginDialog(activity).login(autoLogin, extraInfo, callback);
    }

    /**
     * Filled by loadPlatforms from the "USR" module. showPlatforms drops any account whose
     * platform, with "GUEST" read as "WINGA", is not a key here.
     */
    private final Map<String, WAComponent> components = new HashMap<>();
    boolean autoLogin = false;
    private String extraInfo = "";
    /**
     * Passed to each platform login. It relays the outcome to loginCallback and closes the loading
     * dialog.
     */
    private WACallback<WALoginResult> loginResultCallback = new LoginResultCallback(this);
    private ProgressBar progressBar;
    private PlatformAdapter platformAdapter;
    private LinearLayout privacyLayout;
    private LinearLayout checkBoxLayout;
    private TextView privacyRejectView;
    private TextView privacyAgreeView;
    private LinearLayout loginLayout;
    private ImageButton backButton;
    private TextView readPrivacyView;
    LastLoginStore lastLoginStore;
    CheckBox privacyCheckBox;
    /**
     * Set in initViews: hasPolicy is true when a non-empty online policy is stored, and
     * policyUpdated is true when its time differs from the time last shown.
     */
    boolean hasPolicy = false;
    boolean policyUpdated = true;

    /**
     * Gates every platform click. It starts from the stored agreement, which is true when nothing
     * is stored, and follows the checkbox through PrivacyCheckedListener.
     */
    boolean policyAgreed = false;

    WASharedPrefHelper prefHelper;
    /**
     * The cached fields hold the policy and time saved when a dialog was last shown. The online
     * fields hold the values stored under the online_ keys.
     */
    String cachedPolicy, cachedPolicyTime, onlinePolicy, onlinePolicyTime;

    /**
     * Resolves the theme by name at runtime; getIdentifier returns 0 when the style is not found.
     */
    public LoginDialog(Context context) {
        this(context, getResourceId(context, "WASdkLoginDialogTheme", "style"));
    }

    public LoginDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    /**
     * With an empty grid, it shows loading and fetches accounts, and PlatformListCallback then
     * chooses between auto-login and showing. Otherwise, an auto-login with a stored last platform
     * logs in without ever showing the dialog. In any other case the dialog is shown.
     */
    public void login(boolean autoLogin, String extraInfo, WACallback<WALoginResult> callback) {
        this.loginCallback = callback;
        this.autoLogin = autoLogin;
        this.extraInfo = extraInfo;
        setCanceledOnTouchOutside(false);
        // The grid was filled from the repository's cached accounts during construction, so it is
        // empty when none are cached or none match a component.
        if (platformAdapter.isEmpty()) {
            showLoading();
            LoginTrack.getInstance().ghwInitiatedLoginWay(getActivity());
            AccountRepository.getInstance().loadAccounts(new PlatformListCallback(this, callback));
        } else {
            String lastPlatform = lastLoginStore.getLastPlatform();
            if (this.autoLogin && !StringUtil.isEmpty(lastPlatform)) {
                loginWithPlatform(lastPlatform);
            } else {
                show();
            }
        }
    }

    /**
     * Copying the online policy into the cached keys lets the next dialog see equal times. That
     * dialog then opens on the login panel instead of the consent panel.
     */
    @Override
    public void show() {
        super.show();
        prefHelper.saveString("privacy_and_cookie_policy", onlinePolicy);
        prefHelper.saveString("privacy_and_cookie_policy_time", onlinePolicyTime);
    }

    /**
     * setContentView must run before initViews looks up views. loadPlatforms runs after initViews
     * because it fills the platformAdapter created there.
     */
    private void init(Context context) {
        setContentView(R.layout.wa_sdk_layout_login_form);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams attr = window.getAttributes();
            attr.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            attr.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            attr.gravity = Gravity.CENTER;
            window.setAttributes(attr);
        }

        lastLoginStore = new LastLoginStore(context);
        initViews(context);

        loadPlatforms();

        setOnCancelListener(new LoginCancelListener(this));
    }


    private void initViews(Context context) {
        privacyLayout = findViewById(R.id.ll_privacy);
        loginLayout = findViewById(R.id.ll_login);
        checkBoxLayout = findViewById(R.id.ll_cb);

        backButton = findViewById(R.id.wa_sdk_ibtn_login_form_left);
        privacyRejectView = findViewById(R.id.wa_sdk_tv_privacy_reject);
        privacyAgreeView = findViewById(R.id.wa_sdk_tv_privacy_agree);
        readPrivacyView = findViewById(R.id.wa_sdk_tv_read_privacy);
        privacyCheckBox = findViewById(R.id.cb_privacy);
        checkBoxLayout.setOnClickListener(new PrivacyCheckBoxClickListener(this));
        privacyCheckBox.setOnCheckedChangeListener(new PrivacyCheckedListener(this));

        // Rejecting unchecks the box, which through PrivacyCheckedListener clears and persists the
        // agreement. It then reveals the login panel, where platform clicks stay blocked until the
        // box is checked.
        privacyRejectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginDialog.this.backButton.setVisibility(View.VISIBLE);
                LoginDialog.this.privacyCheckBox.setChecked(false);
                LoginDialog.this.privacyLayout.setVisibility(View.GONE);
                LoginDialog.this.loginLayout.setVisibility(View.VISIBLE);            }
        });

        // Agreeing checks the box, which persists true, and reveals the login panel.
        privacyAgreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginDialog.this.backButton.setVisibility(View.VISIBLE);
                LoginDialog.this.privacyCheckBox.setChecked(true);
                LoginDialog.this.privacyLayout.setVisibility(View.GONE);
                LoginDialog.this.loginLayout.setVisibility(View.VISIBLE);

            }
        });

        readPrivacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebPageDialogUtil.show(context, context.getString(R.string.privacy_and_cookie_policy), "" + onlinePolicy);
            }
        });

        GridView platformGridView = findViewById(R.id.wa_sdk_gv_login_form);
        platformAdapter = new PlatformAdapter(getContext());
        platformGridView.setAdapter(platformAdapter);

        // Rows without an account are ignored. Otherwise login starts only after agreement;
        // without it, a centred long toast asks for agreement.
        platformGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PlatformAccount account = platformAdapter.getAccount(position);
                if (account == null) {
                    return;
                }
                if(policyAgreed) {
                    loginWithPlatform(account.getPlatform());
                } else {
                    Toast toast =Toast.makeText(context, context.getString(R.string.please_agree_to_the_privacy_policy_first), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginDialog.this.cancel();
            }
        });

        progressBar = findViewById(R.id.pb_login_form_loading);

        TextView policyView = findViewById(R.id.tv_privacy);
        policyView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        policyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebPageDialogUtil.show(context, context.getString(R.string.privacy_and_cookie_policy), "" + LoginDialog.this.onlinePolicy);
            }
        });
        TextView altPolicyView = findViewById(R.id.tv_privacy1);
        altPolicyView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        altPolicyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebPageDialogUtil.show(context, context.getString(R.string.privacy_and_cookie_policy), "" + LoginDialog.this.onlinePolicy);
            }
        });

        prefHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_config");
        cachedPolicy = prefHelper.getString("privacy_and_cookie_policy", "");
        cachedPolicyTime = prefHelper.getString("privacy_and_cookie_policy_time", "");

        onlinePolicy =  prefHelper.getString("online_privacy_and_cookie_policy", "");
        onlinePolicyTime = prefHelper.getString("online_privacy_and_cookie_policy_time", "");
        // Defaults to true when no value is stored, so a first run counts as agreed until the box
        // is unchecked.
        policyAgreed = prefHelper.getBoolean("agree_privacy_and_cookie_policy_time", true);

        // This is a substring test on the language code. For example, "es" or "ru" shows the
        // tv_privacy1 link instead of tv_privacy.
        String language = context.getResources().getConfiguration().locale.getLanguage();
        if (language.contains("ru") || language.contains("es")) {
            policyView.setVisibility(View.GONE);
            altPolicyView.setVisibility(View.VISIBLE);
        } else {
            policyView.setVisibility(View.VISIBLE);
            altPolicyView.setVisibility(View.GONE);
        }

        // The policy page is shown first when the online policy time differs from the one last shown
        if(TextUtils.isEmpty(onlinePolicy)) {
            hasPolicy = false;
        } else if(!TextUtils.isEmpty(onlinePolicy) && !TextUtils.equals(onlinePolicyTime, cachedPolicyTime)) {
            // Example: an online time B against a cached time A sets both flags, so the consent
            // panel opens. Once show() saves B, the next dialog finds the times equal and sets
            // policyUpdated false.
            hasPolicy = true;
            policyUpdated = true;
        } else if(!TextUtils.isEmpty(onlinePolicy) && TextUtils.equals(onlinePolicyTime, cachedPolicyTime)) {
            hasPolicy = true;
            policyUpdated = false;
        }

        // The change listener is already attached. If this call changes the box state, the
        // listener fires and saves the same value again.
        privacyCheckBox.setChecked(policyAgreed);

        // The consent panel hides the back button with INVISIBLE, which keeps its space. A policy
        // already shown opens the login panel with the checkbox row. Without a policy the row is
        // hidden, though policyAgreed still gates clicks.
        if(hasPolicy && policyUpdated) {
            backButton.setVisibility(View.INVISIBLE);
            privacyLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
            checkBoxLayout.setVisibility(View.VISIBLE);
        } else if(hasPolicy && !policyUpdated) {
            backButton.setVisibility(View.VISIBLE);
            privacyLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
            checkBoxLayout.setVisibility(View.VISIBLE);
        }else{
            backButton.setVisibility(View.VISIBLE);
            privacyLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
            checkBoxLayout.setVisibility(View.GONE);
        }
    }

    /**
     * components must be filled before showPlatforms, which filters against it.
     */
    private void loadPlatforms() {
        components.putAll(WASdkProperties.getInstance().getComponentsByModule("USR"));
        if (platformAdapter == null) {
            return;
        }
        showPlatforms(AccountRepository.getInstance().getAccounts());
    }

    /**
     * Null input is ignored. The "GUEST" to "WINGA" mapping affects only the lookup; the account
     * itself is added unchanged. The adapter is refreshed once, after the loop.
     */
    void showPlatforms(Collection<PlatformAccount> accounts) {
        if (accounts == null) return;
        for (PlatformAccount account : accounts) {
            String platform = account.getPlatform();
            if ("GUEST".equals(platform)) {
                platform = "WINGA";
            }
            if (components.containsKey(platform)) {
                platformAdapter.addAccount(account, false);
            }
        }
        platformAdapter.notifyDataSetChanged();
    }

    /**
     * Example: for "GUEST" found in the repository, "WINGA" is looked up. If it is supported and a
     * WAIUser is created, loading shows and the platform login runs with loginResultCallback. Any
     * failure in that chain reports -102, and an empty name reports 400. A name the repository
     * lacks resets the repository and shows the dialog.
     */
    void loginWithPlatform(String name) {
        if (StringUtil.isEmpty(name)) {
            if (loginCallback != null) {
                loginCallback.onError(400, "Platform is null", null, null);
            }
        } else if (AccountRepository.getInstance().containsPlatform(name)) {
            String plaf = "GUEST".equals(name) ? "WINGA" : name;
            if (WASdkProperties.getInstance().isComponentSupported(plaf, "USR")) {
                WAComponent component = WASdkProperties.getInstance().getComponent(plaf, "USR");
                if (component != null) {
                    WAIUser user = (WAIUser)WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
                    if (user != null) {
                        showLoading();
                        user.login(getActivity(), false, loginResultCallback, extraInfo);
                        return;
                    }
                }
            }
            if (loginCallback != null) {
                loginCallback.onError(-102, "Login are not supported by platform: \"" + name + "\"", null, null);
            }
        } else {
            AccountRepository.getInstance().reset();
            show();
        }
    }

    /**
     * Unwraps at most one ContextWrapper level, and any other context throws. Login tracking calls
     * and platform login depend on this.
     */
    final Activity getActivity() {
        Activity activity = null;
        Context context = getContext();
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper)context).getBaseContext();
            if (baseContext instanceof Activity) {
                activity = (Activity) baseContext;
            }
        }
        if (activity == null) {
            throw new RuntimeException("Unable to get Activity.");
        }
        return activity;
    }

    private LoadingDialog loadingDialog;
    /**
     * A new loading dialog is made only when none is showing. So an account load followed by an
     * auto-login shares one loading dialog, which LoginResultCallback later closes.
     */
    private void showLoading() {
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = LoadingDialog.showLoadingDialog(getContext(), null);
        }
    }
    /**
     * Package-private so the callbacks can close it. Clearing the field lets showLoading create a
     * fresh one.
     */
    final void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    private static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
