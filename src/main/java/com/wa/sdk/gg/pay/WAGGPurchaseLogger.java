/*
 * Forwards a named purchase log entry, tagged with platform "GOOGLE", to the pay component created
 * under "WINGA"/"PAY". It does nothing when that component cannot be created.
 */
package com.wa.sdk.gg.pay;

import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.pay.WAIPay;

public class WAGGPurchaseLogger {

    /**
     * 记录支付事件跟踪
     *
     * @param eventName 事件名
     * @param purchaseInfo 购买信息
     */
    public static void log(String eventName, String purchaseInfo) {
        WAIPay payComponent = (WAIPay) WAComponentFactory.createComponent(
                "WINGA",
                "PAY");

        if (payComponent == null) {
            return;
        }

        payComponent.payLog("GOOGLE", eventName, purchaseInfo);
    }
}
