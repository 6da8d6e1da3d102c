/*
 * Collects WAAccount entries on top of a WAResult status code and message, and skips a null
 * account or a null or empty collection when adding.
 */
package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WAAccountResult extends WAResult {
    /**
     * Starts as an empty list, so a new result reports no accounts instead of null.
     */
    private List<WAAccount> accounts = new ArrayList<WAAccount>();

    public WAAccountResult() {

    }

    public WAAccountResult(int code, String message) {
        super(code, message);
    }

    public void add(WAAccount account) {
        if (account == null) return;

        accounts.add(account);
    }

    public void addAll(Collection<WAAccount> data) {
        if (data == null || data.isEmpty()) return;

        accounts.addAll(data);
    }

    /**
     * Returns the live list itself, so changes the caller makes to it show up in this result.
     */
    public List<WAAccount> getAccounts() {
        return accounts;
    }

    public void setAccounts(List<WAAccount> accounts) {
        this.accounts = accounts;
    }

    @Override
    public String toString() {
        return "GhwAccountResult{" +
                "accounts=" + accounts +
                "} " + super.toString();
    }
}
