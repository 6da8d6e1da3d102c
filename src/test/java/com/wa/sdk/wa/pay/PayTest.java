package com.wa.sdk.wa.pay;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.InAppBillingService;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaSide;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import host.Device;
import stubserver.PayEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Prices (1002) and payment (1003) through the SDK's pay chain, the backend and the Play Store stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /** 1003 as Lua sends it: package|productId|playerId|desc|-|-|serverId|-|amount|currency|rmb */
    private static final String PAY_60 = "com.zensatra.dnd|dnd.gems.60|1001|60 gems|x|x|7|x|0.99|USD|6";

    @Before
    public void startGame() {
        Device.startGame();
        // Clears the Lua messages sent during startup so that loginLine only finds this test's
        // login.
        Cocos2dxLuaSide.clear();
    }

    /** The pay locks open after 1 s (PayManager) and 3 s (WAGoogleIab) of the main looper's clock. */
    @After
    public void letTheLocksOpen() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    /** Guest login as the player does it (1000, then GUEST in the login dialog); returns the user id. */
    private static String login() {
        // Code 1000 either logs in at once with the last platform or shows the login dialog, so
        // whichever appears first decides whether GUEST must be tapped.
        Cocos2dxHelper.nativeCallJava("", 1000);
        assertTrue(Device.waitFor(() -> loginLine() != null || guestButton() != null));
        if (loginLine() == null) {
            Device.tap(guestButton(), "GUEST");
            assertTrue(Device.waitFor(() -> loginLine() != null));
        }
        // The line is lOnLoginSuccess|userId|..., so field 1 is the user id.
        return loginLine().split("\\|")[1];
    }

    /**
     * Returns the first login-success line sent to Lua, or null while none has arrived.
     */
    private static String loginLine() {
        for (String line : Cocos2dxLuaSide.received()) {
            if (line.startsWith("lOnLoginSuccess|")) {
                return line;
            }
        }
        return null;
    }

    private static View guestButton() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null while no dialog is showing, so the polling in login keeps waiting instead of
        // searching a closed dialog.
        return dialog == null || !dialog.isShowing() ? null : Device.find(dialog.getWindow().getDecorView(), "GUEST");
    }

    /**
     * Prefix match against every DND2_SDK log entry; the longer texts used below also pin the
     * error code.
     */
    private static boolean sdkLogged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DND2_SDK")) {
            if (item.msg.startsWith(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Orders are scanned in the order they were recorded, so the last match is this user's newest
     * order; the result is null if the user has none.
     */
    private static PayEndpoints.Order lastOrder(String userId) {
        PayEndpoints.Order last = null;
        for (PayEndpoints.Order order : PayEndpoints.orders) {
            if (order.userId.equals(userId)) {
                last = order;
            }
        }
        return last;
    }

    @Test
    public void findPriceSendsTheCatalogueToLua() {
        login();
        // Cleared after login so that the price reply is the first message received.
        Cocos2dxLuaSide.clear();
        Cocos2dxHelper.nativeCallJava("", 1002);
        assertTrue(Device.waitFor(() -> !Cocos2dxLuaSide.received().isEmpty()));
        // The catalogue arrives as one line that alternates product id and a text for each of the
        // three products.
        assertEquals("lOnFindPriceSuccess|dnd.gems.60|gems|dnd.gems.330|gems|dnd.gems.700|gems",
                Cocos2dxLuaSide.received().get(0));
    }

    @Test
    public void unpaidPurchaseIsCanceledAndTheOrderStaysUnpaid() throws InterruptedException {
        String userId = login();
        Cocos2dxHelper.nativeCallJava(PAY_60, 1003);
        assertTrue(Device.waitFor(() -> sdkLogged("doPayment onCancel")));
        final PayEndpoints.Order order = lastOrder(userId);
        assertEquals("dnd.gems.60", order.productId);
        // the canceled purchase is reported; the game hears nothing more
        assertTrue(Device.waitFor(() -> order.reports == 1));
        // Runs the main looper for about a second (50 times 20 ms) so that any late success or
        // error callback would already have fired before the status and logs are checked.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Status 0 is the unpaid state; the paid test below expects 1.
        assertEquals(0, order.status);
        assertFalse(sdkLogged("doPayment onSuccess") || sdkLogged("doPayment onError"));
    }

    @Test
    public void paidPurchaseMarksTheOrderPaidConsumesItAndTracksIt() {
        String userId = login();
        // Must be called before 1003 so that this purchase is paid rather than canceled.
        InAppBillingService.payNextPurchase();
        Cocos2dxHelper.nativeCallJava(PAY_60, 1003);
        assertTrue(Device.waitFor(() -> sdkLogged("doPayment onSuccess")));
        PayEndpoints.Order order = lastOrder(userId);
        assertEquals(1, order.status);
        assertTrue(Device.waitFor(() -> !InAppBillingService.owns("gems_60")));
        boolean tracked = false;
        // Any log line reading charge, then the order id, then success marks the purchase as
        // tracked; the |= keeps the flag true once one is seen.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            tracked |= item.msg.equals("charge " + order.orderId + " success");
        }
        assertTrue(tracked);
    }

    @Test
    public void unknownProductCreatesNoOrder() {
        login();
        int orders = PayEndpoints.orders.size();
        // dnd.gems.1 is not in the catalogue, so the payment fails with 400 and the order count
        // must not change.
        Cocos2dxHelper.nativeCallJava(PAY_60.replace("dnd.gems.60", "dnd.gems.1"), 1003);
        assertTrue(Device.waitFor(() -> sdkLogged("doPayment onError code:null i:400")));
        assertEquals(orders, PayEndpoints.orders.size());
    }

    @Test
    public void paymentBeforeLoginIsRefused() {
        // Code 1010 logs out first, so 1003 arrives with no user and is refused with -202 before
        // any order is created.
        Cocos2dxHelper.nativeCallJava("", 1010);
        int orders = PayEndpoints.orders.size();
        Cocos2dxHelper.nativeCallJava(PAY_60, 1003);
        assertTrue(Device.waitFor(() -> sdkLogged("doPayment onError code:null i:-202")));
        assertEquals(orders, PayEndpoints.orders.size());
    }
}
