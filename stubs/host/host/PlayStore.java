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
import java.util.List;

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

        final Activity[] resumed = new Activity[1];
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) {
                resumed[0] = activity;
            }

            public void onActivityCreated(Activity activity, Bundle state) {
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent screen) {
                ShadowActivity.IntentSenderRequest request = shadowOf(resumed[0]).getLastIntentSenderRequest();
                Intent data = new Intent();
                try {
                    int resultCode = InAppBillingService.answer(screen, data);
                    shadowOf(resumed[0]).callOnActivityResult(request.requestCode, resultCode, data);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }, new IntentFilter(InAppBillingService.ACTION_PURCHASE_SCREEN), Context.RECEIVER_NOT_EXPORTED);
    }
}
