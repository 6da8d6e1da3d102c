// Stand-in for TalkingData's TDGAAccount (com.tendcloud.tenddata), which no registry serves:
// the account and each change to it are written to the log, one line per call.
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAAccount {

    public enum AccountType { REGISTERED }

    private final String accountId;

    private TDGAAccount(String accountId) {
        this.accountId = accountId;
    }

    public static TDGAAccount setAccount(String accountId) {
        Log.i(TalkingDataGA.TAG, "account " + accountId);
        return new TDGAAccount(accountId);
    }

    public void setGameServer(String gameServer) {
        Log.i(TalkingDataGA.TAG, "account " + accountId + " gameServer=" + gameServer);
    }

    public void setAccountName(String accountName) {
        Log.i(TalkingDataGA.TAG, "account " + accountId + " name=" + accountName);
    }

    public void setLevel(int level) {
        Log.i(TalkingDataGA.TAG, "account " + accountId + " level=" + level);
    }

    public void setAccountType(AccountType type) {
        Log.i(TalkingDataGA.TAG, "account " + accountId + " type=" + type);
    }
}
