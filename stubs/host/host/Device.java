/*
 * The device's part for the start and the tests (not part of the app): the app is installed signed,
 * the SDK's backend stand-in runs, the Play Store's billing stand-in is bound (PlayStore), and dnd
 * starts as the launcher starts it. waitFor runs the main looper while the SDK's background work
 * (HTTP on its executor) finishes.
 */
package host;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.wa.sdk.push.push.WAFirebaseInstanceIDService;
import com.wa.sdk.push.push.WAFirebaseMessagingService;

import org.robolectric.RuntimeEnvironment;

import com.zensatra.dnd.dnd;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

import static org.robolectric.Shadows.shadowOf;

public final class Device {
    private Device() {
    }

    public static dnd startGame() {
        return launchGame().get();
    }

    /** Starts dnd as the launcher does; the controller drives its life cycle. */
    static ActivityController<dnd> launchGame() {
        try {
            BackendServer.startOnce();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature("308201a53082010ea003020102020451a1b2c3")};
        // INTERNET is a normal permission: the device grants it at install (the Facebook SDK checks it).
        shadowOf((android.app.Application) app).grantPermissions(android.Manifest.permission.INTERNET);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 3L << 29;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        PlayStore.install();
        return Robolectric.buildActivity(dnd.class).setup();
    }

    /**
     * The app's process starts Firebase through its init provider. Only the console's one process does
     * it at start: Firebase keeps the first test's application context for the whole test run.
     */
    static void startFirebase(Context app) {
        if (FirebaseApp.getApps(app).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
        }
    }

    /** Runs the main looper until the condition holds or ten seconds pass; returns the condition. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /**
     * FCM's part: delivers a data message ("key", "value", ...) to the app's messaging service, which
     * then stops.
     */
    public static void deliverPushMessage(String... data) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "fcm");
        for (int i = 0; i + 1 < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        ServiceController<WAFirebaseMessagingService> service = Robolectric.buildService(WAFirebaseMessagingService.class).create();
        service.get().onMessageReceived(new RemoteMessage(bundle));
        service.destroy();
    }

    /**
     * The device's part of a new push token: the token in
     * firebase-iid's store (its format: "|T|<sender id>|*" -> token, app version code, time), then
     * INSTANCE_ID_EVENT to the app's service.
     */
    public static void refreshPushToken(String token) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        startFirebase(app);
        String version = String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode);
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|" + FirebaseApp.getInstance().getOptions().getGcmSenderId() + "|*",
                        new JSONObject().put("token", token).put("appVersion", version)
                                .put("timestamp", System.currentTimeMillis()).toString()).commit();
        Robolectric.buildService(WAFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1).destroy();
    }

    /** Clicks the visible view under root showing text, as a finger would: an item of a list or
     *  grid, or the first clickable view holding it. False when nothing shows the text. */
    public static boolean tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            return false;
        }
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return true;
            }
            if (v.isClickable()) {
                v.performClick();
                return true;
            }
        }
        view.performClick();
        return true;
    }

    /** The visible view under root showing text, or null. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
