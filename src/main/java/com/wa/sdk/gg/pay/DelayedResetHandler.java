/*
 * Releases the purchase lock on the main thread: lockPurchase posts MSG_WHAT_RESET after the
 * configured delay, and handling it calls unlockPurchase.
 */
package com.wa.sdk.gg.pay;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

@SuppressLint("HandlerLeak")
class DelayedResetHandler extends Handler {
    final GooglePay pay;

    public DelayedResetHandler(GooglePay googlePay) {
        super(Looper.getMainLooper());
        pay = googlePay;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_WHAT_RESET) {
            pay.unlockPurchase();
        }

        super.handleMessage(msg);
    }

    /**
     * Only this what value clears the lock; other messages fall through.
     */
    static final int MSG_WHAT_RESET = 0x100;

}
