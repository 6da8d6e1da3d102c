/*
 * Loads the app's login ways on a WAExecutor thread with an unsigned post and keeps them in one
 * shared list. The answer is handed to the main thread, which replaces the list only when the code
 * is 200 and then calls the callback. Readers get copies of that list. getPlatformAccounts and
 * loadPlatformAccounts pass through to getAccounts and loadAccounts.
 */
package com.wa.sdk.wa.user;

import android.os.Handler;
import android.os.Looper;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.user.model.AccountListResult;
import com.wa.sdk.wa.user.model.PlatformAccount;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The login ways of this app, loaded from the backend (/v3/login_way.do) and kept until reset.
 */
public class AccountRepository {

    /**
     * Created eagerly, so every caller shares one list.
     */
    private static final AccountRepository INSTANCE = new AccountRepository();

    /**
     * Changed only in main-thread code (load success and reset), never on the worker thread.
     */
    private final List<PlatformAccount> accounts = new ArrayList<>();

    private AccountRepository() {
    }

    public static AccountRepository getInstance() {
        return INSTANCE;
    }

    /** Loads the login ways; the callback runs on the main thread. */
    public void loadAccounts(final WACallback<AccountListResult> callback) {
        WAExecutor.getInstance().addExecTask(new Runnable() {
            @Override
            public void run() {
                int code;
                String message;
                // Filled apart from the kept list, so a failed load leaves the earlier ways in
                // place.
                List<PlatformAccount> loaded = new ArrayList<>();
                try {
                    JSONObject jo = WAWAUser.post(WASdkConstants.URL_WA_LOGIN_TYPE, new TreeMap<String, Object>());
                    code = jo.optInt("code");
                    message = jo.optString("msg");
                    JSONArray ways = jo.optJSONArray("loginWays");
                    for (int i = 0; ways != null && i < ways.length(); i++) {
                        // getString throws for an entry it cannot read; the catch turns that into
                        // code 400 and the whole load fails.
                        loaded.add(new PlatformAccount(ways.getString(i)));
                    }
                } catch (Exception e) {
                    LogUtil.e(WASdkConstants.TAG, "Load login ways error: " + LogUtil.getStackTrace(e));
                    // A network or parse failure is reported as code 400 with the exception's
                    // text.
                    code = 400;
                    message = e.toString();
                }
                final AccountListResult result = new AccountListResult(code, message, loaded);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (200 != result.getCode()) {
                            callback.onError(result.getCode(), result.getMessage(), result, null);
                            return;
                        }
                        // Cleared before adding, so a repeated load replaces the ways and adds no
                        // duplicates.
                        accounts.clear();
                        accounts.addAll(result.getAccounts());
                        callback.onSuccess(200, result.getMessage(), result);
                    }
                });
            }
        });
    }

    /** The loaded login ways; empty until loaded. Used on the main thread, as the callbacks are. */
    public List<PlatformAccount> getAccounts() {
        // A copy, so callers cannot change the kept list.
        return new ArrayList<>(accounts);
    }

    public boolean containsPlatform(String platform) {
        for (PlatformAccount account : getAccounts()) {
            // Exact, case-sensitive match; a null platform matches nothing.
            if (account.getPlatform().equals(platform)) {
                return true;
            }
        }
        return false;
    }

    public void reset() {
        // getAccounts is empty again until the next successful load.
        accounts.clear();
    }

    /** The account manager's name for getAccounts. */
    public List<PlatformAccount> getPlatformAccounts() {
        return getAccounts();
    }

    /** The account manager's name for loadAccounts. */
    @SuppressWarnings("unchecked")
    public void loadPlatformAccounts(WACallback callback) {
        loadAccounts(callback);
    }
}
