/*
 * Use runs in a fixed order: construct, call startSetup, and wait for a successful setup result
 * before any other operation. After that, launchPurchaseFlow pairs with handleActivityResult,
 * queryInventory reads owned items and product details, and consumeAsync frees an owned item.
 * mService and mSetupDone are shared by all of these, and each service call is refused unless both
 * are set. mRequestCode and mPurchaseListener hold the single pending purchase flow. dispose ends
 * the helper for good.
 */
package com.wa.sdk.gg.pay.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.wa.sdk.common.WAExecutor;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Client of the Play Store's in-app billing service (API version 3, item type "inapp"). It binds
 * the service, launches the purchase screen and reads its result, queries owned purchases and
 * product details, and consumes purchases. Every purchase's data is checked against its signature
 * with the app's base64 RSA public key; purchases that fail the check are not taken.
 * Asynchronous operations run on WAExecutor and answer their listener on the main thread.
 */
public class IabHelper {
    /**
     * The service's success code. It is package-private so that IabResult.isSuccess compares
     * against the same value.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    /**
     * The helper's own failure codes, all negative. Only this class uses them, for failures that
     * happen before or around the service call rather than in the service's reply.
     */
    private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    private static final int IABHELPER_BAD_RESPONSE = -1002;
    private static final int IABHELPER_VERIFICATION_FAILED = -1003;
    private static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    private static final int IABHELPER_USER_CANCELLED = -1005;
    private static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    private static final int IABHELPER_MISSING_TOKEN = -1007;
    private static final int IABHELPER_UNKNOWN_ERROR = -1008;

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Always the application context, taken in the constructor, so binding the service holds no
     * reference to an activity.
     */
    private Context mContext;
    private final String mSignatureBase64;
    /**
     * Posts async results back to the main thread, so the listeners of queryInventoryAsync and
     * consumeAsync run on the UI thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    private String mDebugTag = "IabHelper";
    /**
     * True only after the service answered 0 to the billing-support check. It is cleared on
     * disconnect and on dispose.
     */
    private boolean mSetupDone = false;
    /**
     * Once set, it never clears: connection callbacks and posted results are then dropped, and
     * startSetup throws.
     */
    private boolean mDisposed = false;
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Request code and listener of the one pending purchase flow. A second launch before the first
     * result arrives replaces both.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);

        void onServiceDisconnected();
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Only stores the context and key; nothing is bound until startSetup runs.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        mDebugLog = enable;
        mDebugTag = tag;
    }

    /**
     * Binds the billing service and checks that it supports in-app items at API version 3. The
     * listener hears the outcome, and later onServiceDisconnected if the service goes away.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // A disposed helper stays disposed, so setup is refused rather than binding a connection
        // whose callbacks would all be ignored.
        if (mDisposed) {
            throw new IllegalStateException("IabHelper was disposed of.");
        }
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A connection that arrives after dispose is ignored, so it can't bring mService
                // back.
                if (mDisposed) {
                    return;
                }
                mService = IInAppBillingService.Stub.asInterface(service);
                IabResult result;
                // asInterface gives null for a null binder, and that case is reported as billing
                // unavailable (3).
                if (mService == null) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
                } else {
                    try {
                        // Setup counts as done only when the service answers 0 for API 3 in-app
                        // items. Any other code goes to the listener unchanged; for example, 3
                        // gives a failed result with response 3.
                        int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                        mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
                        result = new IabResult(response, mSetupDone ? "Setup successful." : "Error checking for billing v3 support.");
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                    }
                }
                logDebug("Setup finished: " + result);
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                if (mDisposed) {
                    return;
                }
                // Dropping the service and the flag makes every later operation fail its setup
                // check.
                mService = null;
                mSetupDone = false;
                listener.onServiceDisconnected();
            }
        };
        // An explicit intent: the action plus the Play Store package, so only that app's billing
        // service is bound.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        boolean bound = false;
        try {
            // bindService may throw SecurityException. That case, like a false return, falls
            // through to the unavailable result below.
            bound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            logError("Binding the billing service failed: " + e);
        }
        if (!bound) {
            // Nothing was bound, so dispose must not try to unbind. The listener hears response 3
            // at once, still inside startSetup.
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    public boolean isDisposed() {
        return mDisposed;
    }

    /** Unbinds the service; the helper can't be used afterwards. */
    public void dispose() {
        // The flags are set first, so callbacks that run afterwards see mDisposed and return.
        mSetupDone = false;
        mDisposed = true;
        if (mServiceConn != null) {
            try {
                // unbindService throws IllegalArgumentException for a connection it doesn't know.
                // That is logged, and disposal carries on.
                mContext.unbindService(mServiceConn);
            } catch (IllegalArgumentException e) {
                logError("Unbinding the billing service failed: " + e);
            }
        }
        mServiceConn = null;
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * Opens the purchase screen for sku; the activity's onActivityResult must hand the result to
     * {@link #handleActivityResult}. A service that refuses the purchase answers the listener at
     * once. Throws IllegalStateException when the helper is not set up.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        // A helper that is not set up throws here instead of answering the listener, unlike the
        // service failures below.
        checkSetupDone("launchPurchaseFlow");
        IabResult result;
        try {
            // extraData is the developer payload of the purchase; it comes back in the purchase
            // JSON, where Purchase reads it as developerPayload.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(response, "Unable to buy item " + sku);
            } else {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // These are recorded only when the screen is about to open, so
                // handleActivityResult accepts a result only while a flow is pending.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                // The outcome arrives later through handleActivityResult; a SendIntentException is
                // caught below as -1004.
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
        } catch (IntentSender.SendIntentException e) {
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        // Clears any listener left over from an earlier launch, so a late result for that launch
        // is not reported.
        mPurchaseListener = null;
        logError("Purchase flow not started: " + result);
        if (listener != null) {
            listener.onIabPurchaseFinished(result, null);
        }
    }

    /**
     * Reads the purchase screen's result if it answers the pending purchase flow; returns false
     * for other request codes.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A null listener means no flow is pending, so after one result has been handled, or after
        // dispose, repeated calls return false.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        // The listener is taken and cleared before any work, so each launch is answered at most
        // once.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        Purchase purchase = null;
        IabResult result;
        if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else {
            // A missing RESPONSE_CODE in the extras reads as 0, so only resultCode decides between
            // the branches below.
            int response = getResponseCode(data.getExtras());
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            // For example, RESULT_OK with response 7 (item already owned) takes the second branch
            // and reports 7. RESULT_CANCELED gives -1005 whatever the response was.
            if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
                try {
                    // Parsing comes before verification, so malformed purchase data is reported as
                    // -1002 rather than -1003.
                    purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
                    result = verifyPurchase(purchaseData, signature)
                            ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Success")
                            : new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku());
                } catch (JSONException | NullPointerException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            } else if (resultCode == Activity.RESULT_OK) {
                result = new IabResult(response, "Problem purchasing item.");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
            } else {
                result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
            }
        }
        logDebug("Purchase finished: " + result + ", purchase: " + purchase);
        if (listener != null) {
            listener.onIabPurchaseFinished(result, purchase);
        }
        return true;
    }

    /**
     * The owned purchases (those whose signature checks out) and, if querySkuDetails, the details
     * of the owned SKUs and of moreSkus. Blocks: call it off the main thread.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        // Unlike launchPurchaseFlow, a helper that is not set up raises IabException (-1008),
        // which the async wrapper passes on to its listener.
        if (!mSetupDone || mService == null) {
            throw new IabException(IABHELPER_UNKNOWN_ERROR, "IAB helper is not set up.", null);
        }
        Inventory inv = new Inventory();
        String packageName = mContext.getPackageName();
        try {
            String continueToken = null;
            // Owned purchases come in pages. The first call passes a null token, each reply may
            // carry a continuation token for the next page, and an empty or missing token ends the
            // loop.
            do {
                Bundle owned = mService.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, continueToken);
                checkResponse(owned, "Error refreshing inventory (querying owned items).");
                ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // A purchase that fails the signature check is logged and left out. Inventory keys
                // purchases by SKU, so a later purchase with the same SKU replaces an earlier one.
                for (int i = 0; dataList != null && i < dataList.size(); i++) {
                    if (verifyPurchase(dataList.get(i), signatureList.get(i))) {
                        inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, dataList.get(i), signatureList.get(i)));
                    } else {
                        logError("Purchase signature verification failed, not adding item: " + dataList.get(i));
                    }
                }
                continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
            } while (!TextUtils.isEmpty(continueToken));

            if (querySkuDetails) {
                // The owned SKUs come first, then each entry of moreSkus not already present. For
                // example, owned [a] with moreSkus [a, b] queries [a, b].
                ArrayList<String> skus = new ArrayList<>(inv.getAllOwnedSkus(ITEM_TYPE_INAPP));
                if (moreSkus != null) {
                    for (String sku : moreSkus) {
                        if (!skus.contains(sku)) {
                            skus.add(sku);
                        }
                    }
                }
                // With nothing to ask for, getSkuDetails is not called and the inventory holds no
                // details.
                if (!skus.isEmpty()) {
                    Bundle query = new Bundle();
                    query.putStringArrayList("ITEM_ID_LIST", skus);
                    Bundle details = mService.getSkuDetails(API_VERSION, packageName, ITEM_TYPE_INAPP, query);
                    checkResponse(details, "Error refreshing inventory (querying prices of items).");
                    ArrayList<String> detailsList = details.getStringArrayList("DETAILS_LIST");
                    for (int i = 0; detailsList != null && i < detailsList.size(); i++) {
                        inv.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, detailsList.get(i)));
                    }
                }
            }
        } catch (RemoteException e) {
            // Service and parse failures become IabException with the helper's own codes, keeping
            // the original exception as the cause.
            throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
        return inv;
    }

    /**
     * Asks for the details of owned SKUs only, with no extra SKUs.
     */
    public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener) {
        queryInventoryAsync(querySkuDetails, null, listener);
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        WAExecutor.getInstance().addExecTask(new Runnable() {
            @Override
            public void run() {
                // The result starts as success and is replaced by the exception's result; in that
                // case the listener gets a null inventory.
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inv = null;
                try {
                    inv = queryInventory(querySkuDetails, moreSkus);
                } catch (IabException e) {
                    result = e.getResult();
                }
                final IabResult finalResult = result;
                final Inventory finalInv = inv;
                // The result is handed to the main thread, and the listener is skipped if the
                // helper was disposed in the meantime.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mDisposed && listener != null) {
                            listener.onQueryInventoryFinished(finalResult, finalInv);
                        }
                    }
                });
            }
        });
    }

    /** Consumes an owned purchase so that its SKU can be bought again. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        WAExecutor.getInstance().addExecTask(new Runnable() {
            @Override
            public void run() {
                // The blocking service call runs on the executor task, never on the main thread.
                final IabResult result = consume(purchase);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mDisposed && listener != null) {
                            listener.onConsumeFinished(purchase, result);
                        }
                    }
                });
            }
        });
    }

    private IabResult consume(Purchase purchase) {
        // The same setup check as queryInventory, but the failure is returned as a result because
        // there is no caller to throw to.
        if (!mSetupDone || mService == null) {
            return new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB helper is not set up.");
        }
        // Purchase gives an empty token when the JSON has neither token field, and such a purchase
        // is refused here as -1007.
        if (TextUtils.isEmpty(purchase.getToken())) {
            return new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
        }
        try {
            // The service's code is passed through unchanged; only 0 makes IabResult.isSuccess
            // true.
            int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
            return new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
        }
    }

    /**
     * Fails fast, before mService is used.
     */
    private void checkSetupDone(String operation) {
        if (!mSetupDone || mService == null) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * Turns any reply code other than 0 into an IabException carrying that same code.
     */
    private static void checkResponse(Bundle bundle, String message) throws IabException {
        int response = getResponseCode(bundle);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new IabException(response, message, null);
        }
    }

    /** RESPONSE_CODE of a bundle; a missing code means OK. */
    private static int getResponseCode(Bundle bundle) {
        // For example, a null bundle gives -1002, a bundle without the key gives 0, an Integer 7
        // gives 7, and a non-number value gives -1002.
        Object o = null == bundle ? null : bundle.get("RESPONSE_CODE");
        if (o == null) {
            return null == bundle ? IABHELPER_BAD_RESPONSE : BILLING_RESPONSE_RESULT_OK;
        }
        return o instanceof Number ? ((Number) o).intValue() : IABHELPER_BAD_RESPONSE;
    }

    /** SHA1withRSA signature of the purchase data, checked with the app's public key. */
    private boolean verifyPurchase(String signedData, String signature) {
        // Any empty input fails the check, so with no key configured no purchase is accepted.
        if (TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The base64 X.509 key is decoded on each call. Any decoding, key or signature error
            // is logged and counts as a failed check.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            logError("Signature verification error: " + e);
            return false;
        }
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(mDebugTag, "IabHelper--" + msg);
        }
    }

    /**
     * Errors are logged whatever mDebugLog is set to.
     */
    private void logError(String msg) {
        Log.e(mDebugTag, "IabHelper--" + msg);
    }
}
