package com.wa.sdk.wa.user;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.observer.WAUserObserver;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.core.ConfigManager;
import com.wa.sdk.wa.user.login.LoginDialog;
import com.wa.sdk.wa.user.ui.activity.WAAccountActivity;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's own account component (WINGA USR; GUEST maps to it): the login dialog, the guest
 * login, the backend login with a platform identity (/v6/init.do), logout and the login
 * observers. Instances are made anew for each call, so the state is static.
 */
public final class WAWAUser extends WAIUser {

    private static final List<WAUserObserver> observers = new CopyOnWriteArrayList<>();
    private static Context appContext;

    /** Once per application: the Google login initialises this component too. */
    @Override
    public void initialize(Context context) {
        if (appContext == context.getApplicationContext()) {
            return;
        }
        appContext = context.getApplicationContext();
        ConfigManager.getInstance().loadClientConfig();
    }

    @Override
    public void loginUI(Activity activity, boolean autoLogin, WACallback<WALoginResult> callback) {
        // The extra info reaches loginWA, so it is "" rather than null.
        LoginDialog.showLogin(activity, autoLogin, "", callback);
    }

    @Override
    public void openAccountManager(Activity activity, WAAccountCallback callback) {
        WAAccountActivity.start(activity, callback);
    }

    /**
     * Guest login: this install's client id is the guest's platform user id, and its token is signed
     * with the app key.
     */
    @Override
    public void login(Activity activity, boolean onlyLoginPlatform, WACallback<WALoginResult> callback,
                      String extraInfo) {
        String clientId = WASdkProperties.getInstance().getClientId();
        loginWA("GUEST", clientId, md5(clientId + WASdkProperties.getInstance().getSdkAppKey()),
                callback, extraInfo, "");
    }

    @Override
    public void loginWA(final String platform, final String platformUserId, final String platformToken,
                        final WACallback<WALoginResult> callback, final String extInfo, final String userExtraInfo) {
        WAExecutor.getInstance().addExecTask(new Runnable() {
            @Override
            public void run() {
                WALoginResult result;
                try {
                    Map<String, Object> params = new TreeMap<>();
                    params.put("platform", platform);
                    params.put("platformUserId", platformUserId);
                    params.put("platformToken", platformToken);
                    params.put("extInfo", extInfo);
                    params.put("userExtraInfo", userExtraInfo);
                    result = parseLoginResult(post(WASdkConstants.URL_WA_LOGIN, params,
                            platform, platformUserId, platformToken));
                } catch (Exception e) {
                    LogUtil.e(WASdkConstants.TAG, "WASdkLogin--error: " + LogUtil.getStackTrace(e));
                    result = new WALoginResult();
                    result.setCode(400);
                    result.setMessage(e.toString());
                }
                final WALoginResult loginResult = result;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (200 == loginResult.getCode()) {
                            onLoginSuccess(appContext, loginResult);
                            if (callback != null) {
                                callback.onSuccess(200, loginResult.getMessage(), loginResult);
                            }
                        } else {
                            for (WAUserObserver observer : observers) {
                                observer.onLoginResult(loginResult.getCode(), loginResult.getMessage(), loginResult);
                            }
                            if (callback != null) {
                                callback.onError(loginResult.getCode(), loginResult.getMessage(), loginResult, null);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Makes result the logged-in account: stores the session and tells the observers.
     */
    public static void onLoginSuccess(Context context, WALoginResult result) {
        new WALoginSession(context).saveLoginData(result);
        for (WAUserObserver observer : observers) {
            observer.onLoginResult(200, result.getMessage(), result);
        }
    }

    /**
     * Ends the session, then signs out of the platform it was made with; the platform's own
     * logout then finds no session and does not come back here.
     */
    @Override
    public void logout() {
        if (appContext == null) {
            return;
        }
        WALoginSession session = new WALoginSession(appContext);
        String platform = session.getLoginPlatform();
        if (platform.isEmpty()) {
            return;
        }
        session.clear();
        if (!"GUEST".equals(platform) && !"WINGA".equals(platform)) {
            WAIUser user = (WAIUser) WAComponentFactory.createComponent(platform, "USR");
            if (user != null) {
                user.logout();
            }
        }
        for (WAUserObserver observer : observers) {
            observer.onLogout();
        }
    }

    /**
     * Forgets the stored session and the last login platform, so the next loginUI shows the dialog.
     */
    @Override
    public void clearLoginCache() {
        if (appContext == null) {
            return;
        }
        new WALoginSession(appContext).clear();
        new LastLoginStore(appContext).saveLastPlatform("");
    }

    @Override
    public void registerUserObserver(WAUserObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public static WALoginResult parseLoginResult(JSONObject jo) {
        WALoginResult result = new WALoginResult(jo.optString("userId"), jo.optString("token"),
                jo.optString("platformUserId"), jo.optString("platformToken"), jo.optString("platform"));
        result.setCode(jo.optInt("code"));
        result.setMessage(jo.optString("msg"));
        result.setFirstLogin(jo.optBoolean("isFirstLogin"));
        result.setBindMobile(jo.optBoolean("isBindMobile"));
        result.setBindUser(jo.optBoolean("isBindUser"));
        result.setUserStatus(jo.optInt("userStatus", 1));
        result.setLoginRna(jo.optInt("loginRna"));
        result.setPaymentRna(jo.optInt("paymentRna"));
        result.setUserFlag(jo.optString("userFlag"));
        return result;
    }

    /**
     * POSTs params to the backend (blocking: call it off the main thread) with appId, clientId, os,
     * sdkVer and osign = MD5(appId + appKey + sdkVer + clientId + each signed value in order).
     */
    public static JSONObject post(String path, Map<String, Object> params, String... signed) throws Exception {
        WASdkProperties properties = WASdkProperties.getInstance();
        StringBuilder sign = new StringBuilder(properties.getSdkAppId()).append(properties.getSdkAppKey())
                .append(WASdkVersion.SDK_VER).append(properties.getClientId());
        for (String value : signed) {
            sign.append(value);
        }
        params.put("appId", properties.getSdkAppId());
        params.put("clientId", properties.getClientId());
        params.put("os", properties.getOS());
        params.put("sdkVer", WASdkVersion.SDK_VER);
        params.put("osign", md5(sign.toString()));
        HttpResult<String> response = HttpRequest.httpPostRequest(WASdkConstants.TAG,
                properties.getSdkRequestBaseUrl() + path, params);
        return new JSONObject(response.getResponseData());
    }

    private static String md5(String text) {
        try {
            return WAUtil.getMD5Hex(text);
        } catch (Exception e) {
            return "";
        }
    }
}
