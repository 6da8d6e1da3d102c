/*
 * Routes the user module's static calls to the USR component of the WINGA platform, which winga()
 * asks WAComponentFactory for again on every call instead of keeping it. When the lookup fails,
 * loginUI reports the failure through its callback. openAccountManager, logout and clearLoginCache
 * then do nothing beyond the error line that winga() logs.
 */
package com.wa.sdk.user;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.user.model.WAAccountCallback;
import com.wa.sdk.user.model.WALoginResult;

/**
 * Static entry point for the user module. Every call goes to the WINGA USR component; without it,
 * a given callback gets onError(-102) and the rest only log.
 */
public class WAUserProxy {
    private static final String TAG = "WA_INTERFACE_3.7.0.1";

    /**
     * Each call asks the factory, so a missing component is logged once per call. Callers must
     * check the result for null.
     */
    private static WAIUser winga() {
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (user == null) {
            LogUtil.e(TAG, "Platform \"WINGA\" not found module named \"USR\"");
        }
        return user;
    }

    /**
     * 登录界面
     *
     * @param autoLogin 是否自动登录上次的平台
     */
    public static void loginUI(Activity activity, boolean autoLogin, WACallback<WALoginResult> callback) {
        WAIUser user = winga();
        if (user != null) {
            user.loginUI(activity, autoLogin, callback);
        } else if (callback != null) {
            callback.onError(-102, "Platform \"WINGA\" not found module named \"USR\"", null, null);
        }
    }

    /**
     * 账号管理
     */
    public static void openAccountManager(Activity activity, WAAccountCallback callback) {
        // openAccountManager has no error path: without the component, the account callback is
        // never called.
        WAIUser user = winga();
        if (user != null) {
            user.openAccountManager(activity, callback);
        }
    }

    public static void logout() {
        WAIUser user = winga();
        if (user != null) {
            user.logout();
        }
    }

    public static void clearLoginCache() {
        WAIUser user = winga();
        if (user != null) {
            user.clearLoginCache();
        }
    }
}
