/*
 * Stand-in for the Play Store's in-app billing service (package com.android.vending, bound with
 * com.android.vending.billing.InAppBillingService.BIND), billing API 3, item type "inapp".
 * It sells the SKUs it is given (offer). Its purchase screen is a broadcast PendingIntent
 * (ACTION_PURCHASE_SCREEN) that the host answers with answer(): a purchase comes back unpaid
 * (canceled) unless a test's own call to payNextPurchase() set the next one to be paid. A paid
 * purchase stays owned until consumed; its data is signed (SHA1withRSA) with the private key that
 * only this stand-in holds, whose public half the app ships as google_base64EncodedPublicKey.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InAppBillingService extends Service {
    public static final String ACTION_PURCHASE_SCREEN = "com.android.vending.billing.PURCHASE";

    private static final Map<String, JSONObject> skus = new ConcurrentHashMap<String, JSONObject>();
    /** Owned (paid, not consumed) purchases: sku -> purchase data. */
    private static final Map<String, String> owned = new ConcurrentHashMap<String, String>();
    private static PrivateKey privateKey;
    private static boolean payNext;
    private static int purchases;

    /** Sets what the store sells (Play's SKU details JSON) and its signing key; nothing is owned yet. */
    public static void offer(Iterable<JSONObject> skuDetails, String privateKeyBase64) throws Exception {
        skus.clear();
        owned.clear();
        payNext = false;
        for (JSONObject details : skuDetails) {
            skus.put(details.getString("productId"), details);
        }
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.decode(privateKeyBase64, Base64.DEFAULT)));
    }

    /** Only a test calls this: the next purchase screen pays instead of coming back canceled. */
    public static void payNextPurchase() {
        payNext = true;
    }

    public static boolean owns(String sku) {
        return owned.containsKey(sku);
    }

    /**
     * The purchase screen's answer to the screen intent: fills data and returns the result code.
     */
    public static int answer(Intent screen, Intent data) throws Exception {
        String sku = screen.getStringExtra("sku");
        if (!payNext) {
            data.putExtra("RESPONSE_CODE", 1);
            return Activity.RESULT_CANCELED;
        }
        payNext = false;
        purchases++;
        JSONObject purchase = new JSONObject()
                .put("orderId", "GPA.0000-" + purchases)
                .put("packageName", screen.getStringExtra("packageName"))
                .put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("developerPayload", screen.getStringExtra("payload"))
                .put("purchaseToken", "token-" + sku + "-" + purchases);
        owned.put(sku, purchase.toString());
        data.putExtra("RESPONSE_CODE", 0);
        data.putExtra("INAPP_PURCHASE_DATA", purchase.toString());
        data.putExtra("INAPP_DATA_SIGNATURE", sign(purchase.toString()));
        return Activity.RESULT_OK;
    }

    private static String sign(String data) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(privateKey);
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<String>();
            ArrayList<String> asked = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
            if (asked == null) {
                return response(5);
            }
            for (String sku : asked) {
                if (skus.containsKey(sku)) {
                    details.add(skus.get(sku).toString());
                }
            }
            Bundle bundle = response(0);
            bundle.putStringArrayList("DETAILS_LIST", details);
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            if (!skus.containsKey(sku)) {
                return response(4);
            }
            if (owned.containsKey(sku)) {
                return response(7);
            }
            Intent screen = new Intent(ACTION_PURCHASE_SCREEN).setPackage(getPackageName())
                    .putExtra("sku", sku).putExtra("payload", developerPayload).putExtra("packageName", packageName);
            Bundle bundle = response(0);
            bundle.putParcelable("BUY_INTENT", PendingIntent.getBroadcast(InAppBillingService.this, 0, screen,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> items = new ArrayList<String>();
            ArrayList<String> data = new ArrayList<String>();
            ArrayList<String> signatures = new ArrayList<String>();
            try {
                for (Map.Entry<String, String> entry : owned.entrySet()) {
                    items.add(entry.getKey());
                    data.add(entry.getValue());
                    signatures.add(sign(entry.getValue()));
                }
            } catch (Exception e) {
                return response(6);
            }
            Bundle bundle = response(0);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            for (Map.Entry<String, String> entry : owned.entrySet()) {
                try {
                    if (new JSONObject(entry.getValue()).getString("purchaseToken").equals(purchaseToken)) {
                        owned.remove(entry.getKey());
                        return 0;
                    }
                } catch (JSONException e) {
                    return 6;
                }
            }
            return 8;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
