/*
 * Runs the account manager's server calls: each public method fills a parameter map and a Parser,
 * then hands both to request. request checks the stored session, adds the user id and token, posts
 * through WAWAUser.post on a WAExecutor thread, and returns to the main thread, where the parser
 * turns the JSON into a result. A result with code 200 goes to onSuccess and any other to onError.
 * setAccountCallback must run before any call, because the session is read through the context it
 * stores.
 */
package com.wa.sdk.wa.user;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WAAccount;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WAAccountResult;
import com.wa.sdk.user.model.WABindCallback;
import com.wa.sdk.user.model.WABindResult;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.WASdkConstants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * The account manager's server calls for the logged-in WA user: bound accounts, bind, unbind and
 * a new account. Requests run on WAExecutor threads; every callback runs on the main thread.
 * Without a logged-in user a call ends in onError(-202).
 */
public class AccountApi {

    /**
     * Made lazily and guarded by the synchronized getInstance, so every caller shares one context
     * and callback.
     */
    private static AccountApi instance;

    /**
     * Every server answer is posted through this handler, so parsers and callbacks run on the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The application context, so the singleton holds no activity; it stays null until
     * setAccountCallback runs.
     */
    private Context context;
    /**
     * Replaced on each setAccountCallback; dispatchBindResult reports to it.
     */
    private WAAccountCallback accountCallback;

    public static synchronized AccountApi getInstance() {
        if (instance == null) {
            instance = new AccountApi();
        }
        return instance;
    }

    /**
     * The game's callback for the account manager that is opening now.
     */
    public void setAccountCallback(Context context, WAAccountCallback callback) {
        this.context = context.getApplicationContext();
        this.accountCallback = callback;
    }

    public WAAccountCallback getAccountCallback() {
        return accountCallback;
    }

    /**
     * Accounts bound to the user, WINGA ones (this user's guest devices) included. The list is read
     * from the server on every call, whatever the flag.
     */
    public void queryAccounts(boolean cached, final WACallback callback) {
        // No parameters of its own: request adds the user id and token and signs only those two.
        request(WASdkConstants.URL_QUERY_BOUND_ACCOUNT, new TreeMap<String, Object>(), callback, new Parser() {
            @Override
            public WAResult parse(JSONObject json) {
                WAAccountResult result = new WAAccountResult(json.optInt("code"), json.optString("msg"));
                JSONArray accounts = json.optJSONArray("accounts");
                // A missing "accounts" array gives an empty result that still carries the server's
                // code.
                for (int i = 0; accounts != null && i < accounts.length(); i++) {
                    JSONObject item = accounts.optJSONObject(i);
                    WAAccount account = new WAAccount();
                    account.setPlatform(item.optString("platform"));
                    account.setPlatformUserId(item.optString("platformUserId"));
                    result.add(account);
                }
                return result;
            }
        });
    }

    /**
     * Signs in with the platform alone (its USR component in platform-only mode), then binds that
     * platform account to the user.
     */
    public void bindAccount(Activity activity, final String platform, final String extInfo, final WABindCallback callback) {
        // Checked before the platform login so no platform screen opens for a logged-out user;
        // request checks again before posting.
        if (!loggedIn(callback)) {
            return;
        }
        WAIUser user = (WAIUser) WAComponentFactory.createComponent(platform, "USR");
        if (user == null) {
            // A platform with no USR component ends here, before onLoginAccount is called.
            callback.onError(-102, "Platform \"" + platform + "\" not found module named \"USR\"", null, null);
            return;
        }
        // onLoginAccount comes before the platform login and onBindingAccount after it succeeds,
        // so the game can show each stage.
        callback.onLoginAccount(platform);
        user.login(activity, true, new WACallback<WALoginResult>() {
            @Override
            public void onSuccess(int code, String message, final WALoginResult login) {
                if (login == null || login.getCode() != 200) {
                    // Routed through this callback's own onError so failures reach the game along
                    // one path; a null login maps to 400 with the outer message.
                    onError(login == null ? 400 : login.getCode(), login == null ? message : login.getMessage(), login, null);
                    return;
                }
                callback.onBindingAccount(platform, login.getPlatformUserId());
                Map<String, Object> params = new TreeMap<>();
                params.put("platform", platform);
                params.put("platformUserId", login.getPlatformUserId());
                params.put("platformToken", login.getPlatformToken());
                params.put("extInfo", extInfo);
                // osign covers user id, token, platform, platformUserId and platformToken in that
                // order; extInfo is sent but not signed.
                request(WASdkConstants.URL_BINDING_ACCOUNT, params, callback, new Parser() {
                    @Override
                    public WAResult parse(JSONObject json) {
                        WABindResult result = new WABindResult();
                        result.setCode(json.optInt("code"));
                        result.setMessage(json.optString("msg"));
                        // Platform and id come from this login, not from the server's answer.
                        result.setPlatform(platform);
                        result.setPlatformUserId(login.getPlatformUserId());
                        return result;
                    }
                }, "platform", "platformUserId", "platformToken");
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(int code, String message, WALoginResult login, Throwable throwable) {
                // The game's callback gets null in place of the failed login result.
                callback.onError(code, message, null, throwable);
            }
        }, extInfo);
    }

    /**
     * No login check here; request performs it and reports -202.
     */
    public void unbindAccount(String platform, String platformUserId, WACallback callback) {
        Map<String, Object> params = new TreeMap<>();
        params.put("platform", platform);
        params.put("platformUserId", platformUserId);
        request(WASdkConstants.URL_UNBINDING_ACCOUNT, params, callback, new Parser() {
            @Override
            public WAResult parse(JSONObject json) {
                return new WAResult(json.optInt("code"), json.optString("msg"));
            }
        }, "platform", "platformUserId");
    }

    /**
     * A new user for this device, logged in at once as the current account.
     */
    public void createNewAccount(WACallback callback) {
        request(WASdkConstants.URL_CREATE_ACCOUNT, new TreeMap<String, Object>(), callback, new Parser() {
            @Override
            public WAResult parse(JSONObject json) {
                // The parser runs on the main thread, so the new session is stored and the
                // observers are told before request calls onSuccess.
                WALoginResult result = WAWAUser.parseLoginResult(json);
                if (result.getCode() == 200) {
                    WAWAUser.onLoginSuccess(context, result);
                }
                return result;
            }
        });
    }

    /**
     * Tells the game of a bind (isBind) or an unbind that succeeded; failed and canceled ones
     * change nothing and are not passed on.
     */
    public void dispatchBindResult(boolean isBind, WABindResult result) {
        // A null result or any code other than 200 is dropped without a call.
        if (accountCallback != null && result != null && result.getCode() == 200) {
            accountCallback.onBoundAccountChanged(isBind, result);
        }
    }

    private interface Parser {
        /** Runs on the main thread. */
        WAResult parse(JSONObject json);
    }

    private boolean loggedIn(WACallback callback) {
        // The session is read from prefs on each check; an empty user id or an empty token is each
        // enough for -202.
        WALoginSession session = new WALoginSession(context);
        if (StringUtil.isEmpty(session.getUserId()) || StringUtil.isEmpty(session.getToken())) {
            callback.onError(-202, "Not logged in", null, null);
            return false;
        }
        return true;
    }

    /**
     * Posts the user's id and token with the given parameters (signing the user, the token, then
     * the named parameters) and hands the parsed answer to the callback: code 200 to onSuccess,
     * any other to onError.
     */
    private void request(final String path, final Map<String, Object> params, final WACallback callback,
                         final Parser parser, final String... signedKeys) {
        // On failure the callback has already had onError, so nothing is posted.
        if (!loggedIn(callback)) {
            return;
        }
        WALoginSession session = new WALoginSession(context);
        // Written into the caller's map, so the user id and token are sent along with the named
        // parameters.
        params.put("userId", session.getUserId());
        params.put("token", session.getToken());
        // Two slots for user id and token, then one per named key: unbinding passes two keys,
        // giving four values, userId, token, platform, platformUserId.
        final String[] signed = new String[signedKeys.length + 2];
        signed[0] = session.getUserId();
        signed[1] = session.getToken();
        for (int i = 0; i < signedKeys.length; i++) {
            // String.valueOf turns a key with no value into "null", which is what gets signed.
            signed[i + 2] = String.valueOf(params.get(signedKeys[i]));
        }
        WAExecutor.getInstance().addExecTask(new Runnable() {
            @Override
            public void run() {
                JSONObject answer;
                Exception error = null;
                // Any exception, whether from the network or from parsing JSON, leaves answer null
                // and keeps the error for the message.
                try {
                    answer = WAWAUser.post(path, params, signed);
                } catch (Exception e) {
                    answer = null;
                    error = e;
                }
                final JSONObject json = answer;
                final Exception exception = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (json == null) {
                            // With no answer, the error's text becomes the message and the code is
                            // 400.
                            callback.onError(400, String.valueOf(exception), null, exception);
                            return;
                        }
                        WAResult result = parser.parse(json);
                        // Only code 200 counts as success; the parsed result goes to either
                        // callback.
                        if (result.getCode() == 200) {
                            callback.onSuccess(200, result.getMessage(), result);
                        } else {
                            callback.onError(result.getCode(), result.getMessage(), result, null);
                        }
                    }
                });
            }
        });
    }
}
