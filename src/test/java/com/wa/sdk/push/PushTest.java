/*
 * Tests the SDK's push handling under Robolectric. A message is injected through Device as if
 * delivered by FCM. The test then checks the notification shown, the PendingIntent it carries, and
 * the receipt and open reports that PushEndpoints records. Taps are replayed either by sending the
 * notification's content intent or by calling WAPushReceiver.onReceive directly with the internal
 * opened action. Reports reach the stub server asynchronously, so each report check polls with
 * Device.waitFor instead of asserting at once.
 */
package com.wa.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.push.push.WAPushReceiver;
import com.zensatra.dnd.dnd;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Device;
import stubserver.PushEndpoints;

/** The SDK's Firebase push: what FCM and the device hand to the app, and what reaches the backend. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Robolectric's application for the current test, fetched again in start before each test.
     */
    private Application app;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        // The game is started before every test so that the SDK is initialised before any message
        // arrives.
        Device.startGame();
    }

    /**
     * Reads every notification posted so far through the shadow NotificationManager; it is called
     * again after each action so that the list reflects that action.
     */
    private List<Notification> shown() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void waMessageIsShownReceiptedAndOpened() throws Exception {
        // The arguments alternate key then value; msgSource WA is what makes the SDK treat the
        // message as its own.
        Device.deliverPushMessage("msgSource", "WA", "msgId", "m1", "title", "Sale", "content", "Half price");
        assertEquals(1, shown().size());
        Notification n = shown().get(0);
        assertEquals("Sale", shadowOf(n).getContentTitle());
        // aimed at the receiver: from Android 8 an implicit broadcast reaches no manifest receiver
        assertEquals(WAPushReceiver.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // The receipt is sent off the main thread, so the check polls until the stub server has
        // recorded m1.
        assertTrue(Device.waitFor(() -> PushEndpoints.received.contains("m1")));

        // Sending the PendingIntent only queues the broadcast; idling the main looper runs
        // WAPushReceiver, which starts the game activity and reports the open.
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dnd.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Device.waitFor(() -> PushEndpoints.opened.containsKey("m1")));
    }

    @Test
    public void messageFromAnotherSourceIsIgnored() {
        // Same payload as the first test but with a different msgSource, so neither a notification
        // nor a receipt may appear.
        Device.deliverPushMessage("msgSource", "OTHER", "msgId", "m2", "title", "Sale", "content", "Half price");
        assertTrue(shown().isEmpty());
        assertFalse(PushEndpoints.received.contains("m2"));
    }

    @Test
    public void missingAppOpensItsStorePageWithTheReferrer() {
        // Action type 2 with a packageName in actionValue makes the receiver open that app's store
        // details page, carrying a referrer.
        Intent tap = new Intent("com.wa.sdk.push.intent.INTERNAL_NOTIFICATION_OPENED")
                .putExtra("msgId", "m3").putExtra("actionType", "2")
                .putExtra("actionValue", "{\"packageName\":\"com.other.game\"}");
        new WAPushReceiver().onReceive(app, tap);
        String url = shadowOf(app).getNextStartedActivity().getDataString();
        assertTrue(url, url.startsWith("https://play.google.com/store/apps/details?id=com.other.game&referrer=source%3DWING_Push"));
        // indexOf equals lastIndexOf only when referrer= occurs exactly once, so the URL must not
        // carry the parameter twice.
        assertEquals(url.indexOf("referrer="), url.lastIndexOf("referrer="));
        // The open report for m3 is recorded with the value 3, although the tap's actionType was
        // 2.
        assertTrue(Device.waitFor(() -> "3".equals(PushEndpoints.opened.get("m3"))));
    }

    @Test
    public void tapWhoseActionNoActivityHandlesIsStillConfirmed() {
        // With checkActivities on, startActivity fails for an intent that no activity resolves, as
        // it would on a device.
        shadowOf(app).checkActivities(true);
        Intent tap = new Intent("com.wa.sdk.push.intent.INTERNAL_NOTIFICATION_OPENED")
                .putExtra("msgId", "m4").putExtra("actionType", "1").putExtra("clickAction", "com.other.NO_SUCH_ACTION");
        new WAPushReceiver().onReceive(app, tap);
        // Even though the click action cannot be started, the open is still reported, with an
        // empty value.
        assertTrue(Device.waitFor(() -> "".equals(PushEndpoints.opened.get("m4"))));
    }

    @Test
    public void refreshedTokenIsUploadedOnce() throws Exception {
        // The token is unique per run, so an upload left over from an earlier test cannot match
        // it.
        String token = "token-" + System.nanoTime();
        Device.refreshPushToken(token);
        assertTrue(Device.waitFor(() -> PushEndpoints.uploads.contains(token)));
        // After the first upload, the pause and the looper idle give any duplicate upload time to
        // land before exactly one copy is counted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Collections.frequency(PushEndpoints.uploads, token));
        // The stub stores tokens keyed by the SDK's client id.
        assertEquals(token, PushEndpoints.tokens.get(WASdkProperties.getInstance().getClientId()));
    }
}
