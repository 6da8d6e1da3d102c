package com.wa.sdk.user.model;

/**
 * Changes made in the account manager.
 */
public interface WAAccountCallback {

    void onLoginAccountChanged(WALoginResult loginResult);

    void onBoundAccountChanged(boolean changed, WABindResult result);
}
