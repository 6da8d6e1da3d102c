// Stand-in for TalkingData's TDGAVirtualCurrency (com.tendcloud.tenddata), which no registry serves:
// each charge step and reward is written to the log, one line per call.
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAVirtualCurrency {

    public static void onChargeRequest(String orderId, String iapId, double currencyAmount, String currencyType,
            double virtualCurrencyAmount, String paymentType) {
        Log.i(TalkingDataGA.TAG, "charge " + orderId + " request iap=" + iapId + " amount=" + currencyAmount
                + " currency=" + currencyType + " virtualCurrency=" + virtualCurrencyAmount + " payment=" + paymentType);
    }

    public static void onChargeSuccess(String orderId) {
        Log.i(TalkingDataGA.TAG, "charge " + orderId + " success");
    }

    public static void onReward(double virtualCurrencyAmount, String reason) {
        Log.i(TalkingDataGA.TAG, "reward " + virtualCurrencyAmount + " reason=" + reason);
    }
}
