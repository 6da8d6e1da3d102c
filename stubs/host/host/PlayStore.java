/*
 * The device's part for the Play Store stand-in (com.android.vending.billing.InAppBillingService):
 * install() gives it the SKUs of stubs/data/pay_products.json and its signing key, registers it with
 * Robolectric as the Play Store's billing service is bound, and plays its purchase screen: when the
 * app opens the screen, the activity that opened it gets the stand-in's answer in onActivityResult.
 * Device.startGame() calls install() before the game starts.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

public final class PlayStore {

    private PlayStore() {
    }

    public static void install() {
        try {
            JSONArray products = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/pay_products.json")),
                    StandardCharsets.UTF_8)).getJSONArray("products");
            List<JSONObject> skus = new ArrayList<JSONObject>();
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                skus.add(new JSONObject().put("productId", product.getString("sku")).put("type", "inapp")
                        .put("price", product.getString("price")).put("price_amount_micros", product.getLong("amountMicros"))
                        .put("price_currency_code", product.getString("currency"))
                        .put("title", product.getString("productName")).put("description", product.getString("productDesc")));
            }
            InAppBillingService.offer(skus, new String(Files.readAllBytes(Paths.get("stubs/data/play_billing_private_key.txt")),
                    StandardCharsets.US_ASCII).trim());
        } catch (Exception e) {
            throw new IllegalStateException("Play Store stand-in: " + e, e);
        }

        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()),
                Robolectric.buildService(InAppBillingService.class).create().get().onBind(bind));

        // The app's live activities: the one whose purchase request is not yet answered opened the screen.
        final List<Activity> activities = new ArrayList<Activity>();
        final Set<Object> answered = new HashSet<Object>();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) {
                activities.add(activity);
            }

            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }
        });
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent screen) {
                for (Activity opener : activities) {
                    ShadowActivity.IntentSenderRequest request = shadowOf(opener).getLastIntentSenderRequest();
                    if (request != null && answered.add(request)) {
                        Intent data = new Intent();
                        try {
                            int resultCode = InAppBillingService.answer(screen, data);
                            shadowOf(opener).callOnActivityResult(request.requestCode, resultCode, data);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                        return;
                    }
                }
            }
        }, new IntentFilter(InAppBillingService.ACTION_PURCHASE_SCREEN), Context.RECEIVER_NOT_EXPORTED);
    }
}
