/*
 * Main-thread handler that clears PayManager's purchase lock when a message with what 0 arrives;
 * lockPurchase posts that message, so a new purchase is refused until it arrives or the lock is
 * released early.
 */
package com.wa.sdk.wa.pay;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 支付频率，发送消息解锁锁lockPurchase方法执行支付流程后将锁住购买操作
 * @see PayManager#lockPurchase()
 * 
 */
@SuppressLint("HandlerLeak")
class PayFrequencyHandler extends Handler {
    final PayManager manager;
    public PayFrequencyHandler(PayManager manager) {
        super(Looper.getMainLooper());
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        if(msg.what == 0){
            manager.unlockPurchase();
        }
        super.handleMessage(msg);
    }
    
}
