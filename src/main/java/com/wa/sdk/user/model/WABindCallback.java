package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WACallback;

/**
 * Bind callback: the result object is a WABindResult. Also told when the platform login starts and
 * when the binding request is sent.
 */
public interface WABindCallback extends WACallback {

    void onLoginAccount(String platform);

    void onBindingAccount(String platform, String platformUserId);
}
