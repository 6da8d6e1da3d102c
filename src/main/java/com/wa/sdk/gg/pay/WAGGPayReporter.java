/*
 * Reports Google Play in-app purchases to the pay component built by WAComponentFactory, then
 * consumes each purchase once a report confirms it. The singleton needs initialize() first; both
 * reportPurchase overloads that take Google purchase data throw IllegalStateException before that.
 * Billing setup runs asynchronously, and on success the inventory is queried and each owned in-app
 * purchase is reported again with status 1 and the retry flag set. Report results come back
 * through mReportObserver, which feeds purchases into mConsumeQueue. Consumption then runs one
 * consumeAsync at a time, guarded by mConsuming, and each successful consume calls trackEvent.
 */
package com.wa.sdk.gg.pay;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;
import android.util.Log;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.gg.pay.billing.IabHelper;
import com.wa.sdk.gg.pay.billing.IabResult;
import com.wa.sdk.gg.pay.billing.Inventory;
import com.wa.sdk.gg.pay.billing.Purchase;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.model.WAPayReportResult;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.observer.WAPayReportObserver;
import com.wa.sdk.track.WATrackProxy;
import com.wa.sdk.track.model.WAEvent;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static com.wa.sdk.gg.WAGGConstants.TAG;

public class WAGGPayReporter {
    /**
     * Purchases waiting to be consumed, in FIFO order: consumePurchase appends at the back and
     * notifyConsume takes from the front.
     */
    private final Deque<Purchase> mConsumeQueue = new ArrayDeque<>();
    private static WAGGPayReporter mInstance = null;

    private IabHelper mHelper;
    /**
     * The context is held weakly, so helper re-creation and event tracking are skipped once it has
     * been collected.
     */
    private WeakReference<Context> mContextWeakRef;
    /**
     * True only between a successful billing setup and a service disconnect; notifyConsume starts
     * nothing while it is false.
     */
    private boolean mGoogleIabUsable = false;
    /**
     * Set while a consumeAsync is in flight so notifyConsume cannot start a second one; the
     * consume listeners clear it.
     */
    private boolean mConsuming = false;
    private boolean mInitialized = false;

    /**
     * Key under which the Purchase object travels inside the report bean, so the observer can get
     * it back for consumption.
     */
    private static final String EXTRA_GOOGLE_PURCHASE = "extra_google_purchase";
    private Object mWAPayReporterObject;
    private WAIPay mWAPay;


    private WAGGPayReporter() {

    }

    /**
     * Creates the single instance lazily under a lock on the class, so concurrent first calls get
     * the same object.
     */
    public static WAGGPayReporter getInstance() {
        synchronized (WAGGPayReporter.class) {
            if (null == mInstance) {
                mInstance = new WAGGPayReporter();
            }
        }
        return mInstance;
    }

    public void initialize(Context context) {
        // A repeated call only replaces the context if the old one was collected; the helper and
        // the pay component are not rebuilt.
        if (mInitialized) {
            if (mContextWeakRef == null || mContextWeakRef.get() == null) {
                mContextWeakRef = new WeakReference<>(context);
            }
            return;
        }
        mContextWeakRef = new WeakReference<>(context);
        // The billing helper is created before the pay component, and its setup completes
        // asynchronously.
        checkIabHelper();
        mWAPay = (WAIPay) WAComponentFactory.createComponent("WINGA", "PAY");
        // When no pay component is available, reports are later rejected by
        // reportPurchase(WAPayReportBean, ...).
        if (mWAPay != null) {
            mWAPay.initializePayReporter(context);
            // Registering the observer is what links report results back to consumption in this
            // class.
            mWAPay.registerReportPurchaseObserver(mReportObserver);
        }
        mInitialized = true;
    }

    /**
     * Reports a purchase using ids and amounts read from its developer payload JSON; the inventory
     * replay calls this.
     */
    void reportPurchase(Purchase purchase, int status, boolean retry) {
        if (!mInitialized) {
            throw new IllegalStateException("Reporter uninitialized!");
        }
        if (purchase == null) {
            LogUtil.e(TAG, "WAGGPay--Purchase data is null, report action abort!");
            return;
        }

        checkIabHelper();

        final String devPayload = purchase.getDeveloperPayload();
        // Without a payload there are no order fields to report, so the purchase is dropped with
        // only a log entry.
        if (StringUtil.isEmpty(devPayload)) {
            LogUtil.e(TAG, "WAGGPay--Developer payload data is null, report action abort!");
            return;
        }
        LogUtil.d(TAG, "WAGGPay--Developer payload: " + devPayload);

        try {
            // Missing keys fall back to "" for strings and 0 for longs. For example,
            // {"orderId":"o1","pA":990000} gives orderId "o1", priceAmountMicros 990000,
            // defaultAmountMicro 0, virtualCoinAmount 0 and userId "".
            JSONObject devPayloadJson = new JSONObject(devPayload);
            final String userId = devPayloadJson.optString("userId");
            final String serverId = devPayloadJson.optString("serverId");
            final String orderId = devPayloadJson.optString("orderId");
            final long defaultAmountMicro = devPayloadJson.optLong("priceAmountMicros");
            final long priceAmountMicros = devPayloadJson.optLong("pA");
            final long virtualCoinAmount = devPayloadJson.optLong("vA");
            final String virtualCurrency = devPayloadJson.optString("vC");
            WAPayReportBean reportBean = new WAPayReportBean(
                    "GOOGLE",
                    userId,
                    serverId,
                    orderId,
                    defaultAmountMicro,
                    priceAmountMicros,
                    virtualCoinAmount,
                    virtualCurrency,
                    status);
            reportBean.setPlatformOrderId(purchase.getOrderId());
            reportBean.setPlatformPayToken(purchase.getToken());
            reportBean.setPurchaseTime(purchase.getPurchaseTime());
            reportBean.setGameUserId(WASdkProperties.getInstance().getGameUserId());
            // Stored so that a successful report can hand the same Purchase to consumePurchase.
            reportBean.putExtra(EXTRA_GOOGLE_PURCHASE, purchase);

            // The original purchase JSON and its signature go out as extVerifyInfo; if building
            // that fails, the report is still sent without it.
            try {
                JSONObject infoJson = new JSONObject();
                infoJson.putOpt("purchaseData", purchase.getOriginalJson());
                infoJson.putOpt("dataSignature", purchase.getSignature());
                reportBean.putExtra("extVerifyInfo", infoJson.toString());
            } catch (JSONException e) {
                LogUtil.e(TAG, "Google report purchase error: create extVerifyInfo error!\n" + LogUtil.getStackTrace(e));
            }

            // The retry flag is passed on as the switchAccountReport argument.
            reportPurchase(reportBean, retry, null);
        } catch (JSONException e) {
            // A payload that is not valid JSON ends the attempt with only a log entry.
            LogUtil.e(TAG, "WAGGPay--Parse developer payload data error:" + LogUtil.getStackTrace(e));
        }
    }

    /**
     * report google purchase data by wingaster server interface.
     *
     * @param userId        游戏中角色id
     * @param serverId        游戏中服务器id
     * @param transactionId 支付透传字段
     * @param purchase      purchase structure
     * @param result        支付及发货结果
     * @param retry         是否是重试上报
     * @param callback      结果回调
     */
    void reportPurchase(String userId, String serverId, String transactionId,
                               Purchase purchase,
                               @NonNull WAPurchaseResult result,
                               boolean retry,
                               WACallback<WAPayReportResult> callback) {
        if (!mInitialized) {
            throw new IllegalStateException("Reporter uninitialized!");
        }
        checkIabHelper();

        // Unlike the payload-based overload, the status, amounts and platform order id all come
        // from the WAPurchaseResult.
        int status = WAPayReportResult.fromPayStatus(result.getCode());

        WAPayReportBean reportBean = new WAPayReportBean("GOOGLE",
                userId,
                serverId,
                transactionId,
                result.getDefaultAmountMicro(),
                result.getPriceAmountMicros(),
                result.getVirtualCoinAmount(),
                result.getVirtualCurrency(),
                status);
        reportBean.setPlatformOrderId(result.getPlatformOrderId());

        // With a null purchase, no token, purchase time or verify info is sent. The null stored
        // under EXTRA_GOOGLE_PURCHASE then means a successful report consumes nothing.
        if (purchase != null) {
            reportBean.setPlatformPayToken(purchase.getToken());
            reportBean.setPurchaseTime(purchase.getPurchaseTime());

            try {
                JSONObject infoJson = new JSONObject();
                infoJson.putOpt("purchaseData", purchase.getOriginalJson());
                infoJson.putOpt("dataSignature", purchase.getSignature());

                reportBean.putExtra("extVerifyInfo", infoJson.toString());
            } catch (JSONException e) {
                LogUtil.e(TAG, "Google report purchase error: create extVerifyInfo error!\n" + LogUtil.getStackTrace(e));
            }
        }
        reportBean.setGameUserId(WASdkProperties.getInstance().getGameUserId());
        reportBean.putExtra(EXTRA_GOOGLE_PURCHASE, purchase);

        reportPurchase(reportBean, retry, callback);
    }

    private void initIabHelper(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the app has no string resource with this name; then no
        // helper is made and billing stays unusable.
        int resourceId = resources.getIdentifier("google_base64EncodedPublicKey", "string", context.getPackageName());
        if (resourceId == 0) {
            return;
        }

        String base64EncodedPublicKey = resources.getString(resourceId);
        mHelper = new IabHelper(context, base64EncodedPublicKey);
        mHelper.enableDebugLogging(WASdkProperties.getInstance().isDebugMode(), TAG);

        // Cleared before setup so that consumption waits until this new helper reports success.
        mGoogleIabUsable = false;
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    LogUtil.e(TAG, "WAGGPay--Google In-app Billing setup failed: " + result);
                } else {
                    mGoogleIabUsable = true;
                    LogUtil.d(TAG, "WAGGPay--Google In-app Billing is setup OK");
                    // Each successful setup, including one after re-creation, replays owned
                    // purchases through the inventory listener.
                    mHelper.queryInventoryAsync(true, mQueryInventoryFinishedListener);
                }
            }

            @Override
            public void onServiceDisconnected() {
                mGoogleIabUsable = false;
            }
        });
    }

    private void checkIabHelper() {
        if (mHelper == null || mHelper.isDisposed()) {
            // If the context was collected nothing is built, and the helper stays null or
            // disposed.
            Context context = mContextWeakRef.get();
            if (context != null) {
                initIabHelper(context);
            }
        }
    }

    private IabHelper.QueryInventoryFinishedListener mQueryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            LogUtil.d(TAG, "WAGGPay--Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                LogUtil.e(TAG, "WAGGPay--Failed to query inventory: " + result);
                return;
            }

            LogUtil.d(TAG, "WAGGPay--Query inventory was successful.");
            if (inv == null) return;

            List<Purchase> purchases = inv.getAllOwnedPurchases("inapp");
            for (Purchase purchase : purchases) {
                // A status-1 report that succeeds is what lets mReportObserver consume the
                // purchase.
                reportPurchase(purchase, 1, true);
            }
            Log.d(TAG, "WAGGPay--Initial inventory query finished; enabling main UI.");
        }
    };

    private void consumePurchase(Purchase purchase) {
        if (purchase == null) return;
        // The queue does not check for duplicates.
        mConsumeQueue.offerLast(purchase);
        notifyConsume();
    }

    private void notifyConsume() {
        // The listener for the running consume calls back here to start the next one.
        if (mConsuming) return;
        if (mConsumeQueue.isEmpty()) return;

        checkIabHelper();
        Purchase purchase = mConsumeQueue.pollFirst();
        if (purchase == null) return;
        if (!mGoogleIabUsable) return;

        mConsuming = true;
        // The first attempt uses mFirstConsumeFinishedListener, which may retry once.
        mHelper.consumeAsync(purchase, mFirstConsumeFinishedListener);
    }

    private IabHelper.OnConsumeFinishedListener mFirstConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isSuccess()) {
                mConsuming = false;
                LogUtil.d(TAG, "WAGGPay--Purchase consume success: " + purchase.toString());
                // The next queued purchase is started before tracking runs for this one.
                notifyConsume();
                trackEvent(purchase);
            } else {
                LogUtil.d(TAG, "WAGGPay--Purchase consume error: " + purchase.toString());

                // Response 8 is handled like a finished consume: the flag is cleared and the queue
                // moves on, with no tracking and no retry.
                if (8 == result.getResponse()) {
                    mConsuming = false;
                    notifyConsume();
                    return;
                }

                // Any other failure gets one more attempt, and mConsuming stays set until the
                // retry listener answers.
                if (mGoogleIabUsable) {
                    mHelper.consumeAsync(purchase, mRetryConsumeFinishedListener);
                }
            }
        }
    };

    /**
     * Handles the single retry. Whatever the result, the flag is cleared and the queue advances,
     * and tracking happens only on success, so a queued purchase gets at most two consume
     * attempts.
     */
    private IabHelper.OnConsumeFinishedListener mRetryConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            mConsuming = false;
            if (result.isSuccess()) {
                trackEvent(purchase);
            }
            notifyConsume();
        }
    };

    /**
     * WAGGPayReport Observer.
     */
    private WAPayReportObserver mReportObserver = new WAPayReportObserver() {
        @Override
        protected void onReportSuccess(WAPayReportBean payInfo) {
            // Reports for any platform other than "GOOGLE" are ignored.
            if (payInfo == null || !"GOOGLE".equals(payInfo.getPlatform())) {
                return;
            }
            Purchase purchase = (Purchase) payInfo.getExtra(EXTRA_GOOGLE_PURCHASE);
            // Only a success with order status 1, the status the inventory replay sends, leads to
            // consumption.
            if (purchase != null && 1 == payInfo.getOrderStatus()) {
                consumePurchase(purchase);
            }
        }

        @Override
        protected void onReportError(WAPayReportBean payInfo, boolean switchAccountReport) {
            if (payInfo == null || !"GOOGLE".equals(payInfo.getPlatform())) {
                return;
            }

            // If the flag is set, consume once the purchase is older than 7 days,
            // otherwise do nothing.
            if (switchAccountReport) {
                long purchaseTime = payInfo.getPurchaseTime();
                long limit = DateUtils.WEEK_IN_MILLIS;
                long current = System.currentTimeMillis();
                // For a purchase made 8 days ago the difference is about 691,200,000 ms, above the
                // 604,800,000 ms week, so it is consumed. At 6 days, or at exactly one week,
                // nothing happens.
                if ((current - purchaseTime) > limit) {
                    Purchase purchase = (Purchase) payInfo.getExtra(EXTRA_GOOGLE_PURCHASE);
                    if (purchase != null) {
                        consumePurchase(purchase);
                    }
                }
            }
        }
    };

    public void reportPurchase(WAPayReportBean reportBean,
                               boolean switchAccountReport,
                               WACallback<WAPayReportResult> callback) {
        // Without the pay component, the callback (if any) gets error 400 and nothing is reported;
        // the payload-based overload passes no callback, so its failures are silent.
        if (mWAPay == null) {
            if (callback != null) {
                callback.onError(400, "Dependence of WA Sdk,you need integrate WA Sdk first", null, null);
            }
            return;
        }
        mWAPay.reportPurchaseResult(reportBean, switchAccountReport, callback);
    }

    /**
     * Runs after each successful consume. It sends a payment event built from the developer
     * payload, then calls the reflectively loaded tracker.
     */
    private void trackEvent(Purchase purchase) {
        try {
            // Invalid payload JSON skips both the event and the reflective call, leaving only a
            // log entry.
            JSONObject devPayloadJson = new JSONObject(purchase.getDeveloperPayload());
            final String userId = devPayloadJson.optString("userId");
            final String serverId = devPayloadJson.optString("serverId");
            final String orderId = devPayloadJson.optString("orderId");
            final String skuId = devPayloadJson.optString("productId");
            final String skuName = devPayloadJson.optString("pN");
            final String currencyCode = devPayloadJson.optString("pC");
            final long defaultAmountMicros = devPayloadJson.optLong("priceAmountMicros");
            // The price comes from the payload key priceAmountMicros, not "pA", and is both the
            // event value and currencyAmount.
            final float price = WAUtil.microsToDollar(defaultAmountMicros);

            Map<String, Object> values = new HashMap<>();
            values.put("userId", userId);
            values.put("serverId", serverId);
            values.put("transactionId", orderId);
            values.put("paymentType", "GOOGLE");
            values.put("currencyType", currencyCode);

            values.put("currencyAmount", price);

            values.put("virtualCoinAmount", devPayloadJson.optLong("vA"));
            values.put("virtualCurrency", devPayloadJson.optString("vC"));
            values.put("iapId", skuId);
            values.put("iapName", skuName);
            // Each event counts one item.
            values.put("iapAmount", 1);
            values.put("level", WASdkProperties.getInstance().getLevel());
            // If the context was collected the event is skipped, but the reflective tracking below
            // still runs.
            Context context = mContextWeakRef.get();
            if (context != null) {
                WATrackProxy.trackEvent(context, new WAEvent.Builder()
                        .setDefaultEventName("ghw_payment")
                        .setDefaultValue(price)
                        .setDefaultEventValues(values)
                        // disable winga channel
                        .disableChannel("WINGA")
                        .build());
            }

            // chartboost track
            WAComponent component = WASdkProperties.getInstance().getComponent("CHARTBOOST", "TRA");
            if (component == null) {
                LogUtil.e(TAG, "WAGGPay--Chartboost track not supported");
            } else {
                try {
                    // The component value is used as a class name: a public method taking seven
                    // Strings is looked up and invoked on a new instance made by its no-argument
                    // constructor.
                    Class clazz = Class.forName(component.getValue());
                    Method method = clazz.getMethod("trackInAppGooglePlayPurchaseEvent",
                            String.class,
                            String.class,
                            String.class,
                            String.class,
                            String.class,
                            String.class,
                            String.class);
                    final String skuDesc = devPayloadJson.optString("productDesc");
                    method.setAccessible(true);
                    // The third argument joins the currency and price with a space, for example
                    // "USD 0.99" when pC is "USD" and price is 0.99; any exception here is only
                    // logged.
                    method.invoke(clazz.newInstance(),
                            skuName,
                            skuDesc,
                            currencyCode + " " + price,
                            currencyCode,
                            purchase.getSku(),
                            purchase.getOriginalJson(),
                            purchase.getSignature());
                } catch (Exception e) {
                    LogUtil.e(TAG, "WAGGPay--Chartboost track not supported");
                    LogUtil.e(TAG, "WAGGPay--exception:" + LogUtil.getStackTrace(e));
                }
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, LogUtil.getStackTrace(e));
        }
    }

}
