/*
 * The device's part for the start and the tests (not part of the app): the app is installed signed,
 * the SDK's backend stand-in runs, the Play Store stand-in is bound (PlayStore), and dnd starts as the launcher starts it. waitFor runs the main
 * looper while the SDK's background work (HTTP on its executor) finishes.
 */
package host;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.zensatra.dnd.dnd;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

import static org.robolectric.Shadows.shadowOf;

public final class Device {
    private Device() {
    }

    public static dnd startGame() {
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
        return Robolectric.buildActivity(dnd.class).setup().get();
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
}
