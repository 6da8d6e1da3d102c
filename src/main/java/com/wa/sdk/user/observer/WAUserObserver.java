package com.wa.sdk.user.observer;

import com.wa.sdk.user.model.WALoginResult;

/**
 * Told of logins and logouts by the user component it is registered with.
 */
public abstract class WAUserObserver {

    public abstract void onLoginResult(int code, String message, WALoginResult loginResult);

    public abstract void onLogout();
}
