/*
 * Pairs the result code and message of a backend call with the list of login ways it returned; the
 * list is kept as given, null included.
 */
package com.wa.sdk.wa.user.model;

import com.wa.sdk.common.model.WAResult;

import java.util.List;

/**
 * The login ways loaded from the backend.
 */
public class AccountListResult extends WAResult {

    private final List<PlatformAccount> accounts;

    public AccountListResult(int code, String message, List<PlatformAccount> accounts) {
        super(code, message);
        this.accounts = accounts;
    }

    public List<PlatformAccount> getAccounts() {
        return accounts;
    }
}
