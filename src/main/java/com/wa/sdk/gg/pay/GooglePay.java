package com.wa.sdk.gg.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.google.android.gms.common.GoogleApiAvailability;
import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.gg.GooglePayConfig;
import com.wa.sdk.gg.pay.billing.BillingException;
import com.wa.sdk.gg.pay.billing.BillingResult;
import com.wa.sdk.gg.pay.billing.GoogleBillingHelper;
import com.wa.sdk.gg.pay.billing.Inventory;
import com.wa.sdk.gg.pay.billing.InventoryListener;
import com.wa.sdk.gg.pay.billing.Purchase;
import com.wa.sdk.gg.pay.billing.SkuDetails;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAPurchaseResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

@SuppressWarnings("unchecked")
public class GooglePay {

    private static GooglePay instance;

    static final int requestCode = WACallbackManagerImpl.RequestCodeOffset.GoogleIabBilling.toRequestCode();

    GoogleBillingHelper billingHelper;
    WAIPay payComponent;
    private WASharedPrefHelper prefHelper;

    boolean initialized = false;

    private final DelayedResetHandler handler = new DelayedResetHandler(this);

    private boolean purchasing = false;

    private final SortedMap<String, ProductInfo> skuCache = new TreeMap<>();

    final Map<String, String> productIdBySku = new HashMap<>();

    // 反向map[key: value && value: key]
    private Map<String, String> skuByProductId = new HashMap<>();

    private GooglePay() {
        WACallbackManager.getInstance().registerCallbackImpl(requestCode, new ActivityResultCallback(GooglePay.this));
    }

    public static synchronized GooglePay getInstance() {
        if (instance == null) {
            instance = new GooglePay();
        }
        return instance;
    }

    /**
     * 初始化Google支付服务
     *
     * 该方法会检测google公钥的配置并创建支付组件以及google支付组件实例
     */
    public void init(Context context, final WACallback<WAResult> callback) {
        payComponent = (WAIPay) WAComponentFactory.createComponent("WINGA", "PAY");

        if (prefHelper == null) {
            prefHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_config");
        }

        final Resources resources = context.getResources();
        // Get the google public key from string resource.
        int id = resources.getIdentifier("google_base64EncodedPublicKey", "string", context.getPackageName());
        if (id == 0) {
            callback.onError(400, "No google public key found in string.xml named 'google_base64EncodedPublicKey'", null, null);
            PayLog.log("Initialize", "Google billing initialize failed! No google public key found in string.xml named 'google_base64EncodedPublicKey'");
            return;
        }
        String googlePublicKey = resources.getString(id);

        if (billingHelper != null && !billingHelper.isDisposed()) {
            billingHelper.dispose();
            billingHelper = null;
        }

        billingHelper = new GoogleBillingHelper(context, googlePublicKey);
        billingHelper.enableDebugLogging(com.wa.sdk.core.WASdkProperties.getInstance().isDebugMode(), GooglePayConfig.TAG);
        PayReporter.getInstance().init(context);
        initialized = false;
        billingHelper.startSetup(new InitCallback(this, callback));
    }

    /**
     * 检测google play支付服务是否可用.
     */
    @SuppressWarnings("WeakerAccess")
    public boolean isGooglePlayAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0;
    }

    /**
     * 开始支付流程。此方法会核查google支付服务是否以及正确初始化。若未初始化将自动执行{@link #init(Context, WACallback)}
     *
     * @param productId 从-- wing-sdk后台配置的商品id非商品sku
     * @param extInfo 订单扩展信息
     * @param callback 支付订单结果回调函数
     */
    @SuppressWarnings("unchecked")
    public void purchase(Activity activity, final String productId, final String extInfo, WACallback<WAPurchaseResult> callback) {
        if (!initialized) {
            init(activity, new RetryPurchaseCallback(this, activity, productId, extInfo, callback));
            return;
        }

        if (skuByProductId == null || skuByProductId.isEmpty()) {
            if (callback != null) {
                callback.onError(400, "Internal error: Product cache is empty!", null, null);
            }
            PayLog.log("Purchase", "Internal error: Product cache is empty，it may be query product info failed from wing-sdk server");
            return;
        }


        String sku = skuByProductId.get(productId);

        if (StringUtil.isEmpty(sku)) {//缓存中未找到该商品id对应的sku
            if (callback != null) {
                callback.onError(400, "sku dose not exists", null, null);
            }
            PayLog.log("Purchase", "Product dose not exists: product id(" + productId + ") not found on WINGSDK web console");
        } else {
            ProductInfo productInfo = skuCache.get(sku);
            if (productInfo == null) {//缓存中没有产品信息[下载产品信息]
                querySku(sku, new SkuQueryCallback(this, callback, sku, activity, extInfo));
            } else {
                startPurchaseFlow(activity, productInfo, extInfo, callback);
            }
        }
    }

    void startPurchaseFlow(Activity activity, ProductInfo product, String extInfo, WACallback<WAPurchaseResult> callback) {
        if (purchasing) {
            if (callback != null) {
                callback.onError(-509, "Operation too frequent", null, null);
            }
            return;
        }

        lockPurchase();

        if (payComponent == null) {
            if (callback != null) {
                callback.onError(400, "Dependence of WA channel,you need integrate WA channel first", null, null);
            }
            return;
        }

        CheckOwnedSkuTask task = new CheckOwnedSkuTask(product, new CreateOrderCallback(this, activity, product, extInfo, callback));
        //noinspection unchecked
        task.execute();
    }

    private class CheckOwnedSkuTask extends AsyncTask<String, Object, WAPurchaseResult> {
        private ProductInfo product;
        private WACallback<WAPurchaseResult> callback;

        public CheckOwnedSkuTask(ProductInfo product, WACallback<WAPurchaseResult> callback) {
            this.product = product;
            this.callback = callback;
        }

        @Override
        protected WAPurchaseResult doInBackground(String... skus) {
            WAPurchaseResult result = new WAPurchaseResult();
            result.setPlatform("GOOGLE");
            result.setCode(200);
            result.setMessage("Sku status ok!");

            //Query your inventory
            Inventory inventory;
            try {
                inventory = billingHelper.queryInventory(true, null);
                //Is this item already own unconsumed
                //you should always check whether you have own this one
                if (inventory != null) {
                    List<String> ownedSkus = inventory.getAllOwnedSkus("inapp");
                    if (ownedSkus.contains(product.getSku())) {
                        result.setCode(-505);
                        result.setMessage("You have owned this sku and unconsumed, please try again later");
                        PayLog.log("Purchase", "Product can not buy now: You have owned this sku id(" + product.getSku() + ")");
                        Purchase purchase = inventory.getPurchase(product.getSku());
                        //Auto consume
                        PayReporter.getInstance().consumePurchase(purchase, 1, false);
                        //consume others
                        ownedSkus.remove(product.getSku());
                        for (String sku : ownedSkus) {
                            purchase = inventory.getPurchase(sku);
                            PayReporter.getInstance().consumePurchase(purchase, 1, false);
                        }
                    }
                }

            } catch (BillingException e) {
                result.setCode(400);
                result.setMessage("Query inventory error");
                LogUtil.e(GooglePayConfig.TAG, "WAGoogleIab--Query inventory error: " + LogUtil.getStackTrace(e));
            }

            return result;
        }


        @Override
        protected void onPostExecute(WAPurchaseResult result) {
            deliverResult(result);
        }

        protected void deliverResult(WAPurchaseResult result) {
            super.onPostExecute(result);
            if (callback != null) {
                int code = result.getCode();
                switch (code) {
                    case -100:
                        callback.onCancel();
                        break;
                    case 200:
                        callback.onSuccess(result.getCode(), result.getMessage(), result);
                        break;
                    default:
                        callback.onError(result.getCode(), result.getMessage(), result, null);
                        break;
                }
            }
        }
    }

    private String buildPayload(String userId, String serverId, ProductInfo product) {
        String productName = product.getTitle();
        if (StringUtil.isEmpty(productName)) {
            productName = product.getSku();
        } else {
            productName = productName
                    .replaceAll("[^\\u0001-\\u007f]","")
                    .replaceAll("^\\s+", "")
                    .replaceAll("\\s","-");
            if (StringUtil.isEmpty(productName)) {
                productName = product.getTitle();
            } else if (productName.length() > 20) {
                productName = productName.substring(0, 20);
            }
        }

        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("'userId':'").append(userId).append("',");
        builder.append("'serverId':'").append(serverId).append("',");
        builder.append("'orderId':'").append(product.getOrderId()).append("',");
        builder.append("'productId':'").append(product.getSku()).append("',");
        builder.append("'pN':'").append(productName).append("',");
        builder.append("'priceAmountMicros':").append(product.getDefaultAmountMicro()).append(",");
        builder.append("'pC':'").append(product.getDefaultCurrency()).append("',");
        builder.append("'vA':").append(product.getVirtualCoinAmount()).append(",");
        builder.append("'vC':'").append(product.getVirtualCurrency()).append("',");
        builder.append("'pA':").append(product.getPriceAmount());
        builder.append("}");
        return builder.toString();
    }

    /**
     * 开始Google支付流程
     */
    final void launchPurchaseFlow(final Activity activity, final ProductInfo product, final String extInfo, final WACallback<WAPurchaseResult> callback) {
        //Build custom payload info
        String payload = buildPayload(WASdkProperties.getInstance().getUserId(), WASdkProperties.getInstance().getServerId(), product);
        LogUtil.d(GooglePayConfig.TAG, "WAGoogleIab--Google IAP PayLoad string: " + payload);
        LogUtil.d(GooglePayConfig.TAG, "WAGoogleIab--Open pay flow window, start to pay.");
        PurchaseFlowCallback purchaseFinishedListener = new PurchaseFlowCallback(this, product, payload, extInfo, callback);

        billingHelper.launchPurchaseFlow(activity, product.getSku(), requestCode, purchaseFinishedListener, payload);
    }

    /**
     * 上报支付结果
     */
    final void reportPurchaseResult(String userId, String serverId, String orderId, Purchase purchase, @NonNull WAPurchaseResult result, WACallback<WAPurchaseResult> callback) {
        LogUtil.d(GooglePayConfig.TAG, "WAGoogleIab--Report pay result to wa server/" + purchase);
        result.setPlatform("GOOGLE");
        if (!StringUtil.isEmpty(result.getSku())) {
            result.setWAProductId(productIdBySku.get(result.getSku()));
        }

        PayReporter.getInstance().reportPurchase(userId, serverId, orderId, purchase, result, true, new ReportResultCallback(GooglePay.this, callback, result));
    }

    public void dispose() {
        if (billingHelper != null) {
            billingHelper.dispose();
        }
        billingHelper = null;
        initialized = false;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return billingHelper != null && billingHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * 更新商品列表
     */
    private void updateSkuCache(List<ProductInfo> products) {
        if (products == null || products.isEmpty()) {
            return;
        }

        synchronized (skuCache) {
            skuCache.clear();
            for (ProductInfo product : products) {
                skuCache.put(product.getSku(), product);
            }
        }
    }

    /**
     * 设置商品列表
     */
    @SuppressWarnings("WeakerAccess")
    public boolean setProductIds(Map<String, String> productIds) {
        if (productIds == null || productIds.isEmpty()) {
            return false;
        }
        productIdBySku.clear();
        productIdBySku.putAll(productIds);

        skuByProductId.clear();
        for (String key : productIds.keySet()) {
            skuByProductId.put(productIds.get(key), key);
        }

        ArrayList<String> skus = new ArrayList<>();
        skus.addAll(productIds.keySet());
        WAExecutor.getInstance().addExecTask(new UpdateSkuCacheTask(this, skus));
        return true;
    }

    /**
     * 查询商品详情
     */
    @SuppressWarnings("WeakerAccess")
    private void querySku(final String skuId, final WACallback<ProductInfo> callback) {
        if (StringUtil.isEmpty(skuId)) {
            if (callback != null) {
                callback.onError(400, "Sku is empty", null, null);
            }
            return;
        }

        if (billingHelper == null) {
            if (callback != null) {
                callback.onError(400, "Google billing service not setup", null, null);
            }
            return;
        }

        List<String> skus = new ArrayList<>();
        skus.add(skuId);
        billingHelper.queryInventoryAsync(true, skus, new InventoryListener() {
            @Override
            public void onQueryInventoryFinished(BillingResult billingResult, Inventory inventory) {
                if (billingResult.isSuccess()) {
                    SkuDetails skuDetails = inventory.getSkuDetails(skuId);
                    if (skuDetails == null) {
                        if (callback != null) {
                            callback.onError(400, "Sku not found on Google server", null, null);
                        }
                        return;
                    }

                    ProductInfo productInfo = new ProductInfo();
                    productInfo.setSku(skuDetails.getSku());
                    productInfo.setTitle(skuDetails.getTitle());
                    productInfo.setPriceCurrency(skuDetails.getPriceCurrency());
                    productInfo.setPriceAmount(skuDetails.getPriceAmount());
                    productInfo.setPrice(skuDetails.getPrice());
                    productInfo.setItemType(skuDetails.getItemType());
                    productInfo.setDescription(skuDetails.getDescription());
                    productInfo.setOriginalJson(skuDetails.getOriginalJson());
                    productInfo.setSignature(skuDetails.getSignature());

                    synchronized (skuCache) {
                        skuCache.put(productInfo.getSku(), productInfo);
                    }

                    if (callback != null) {
                        callback.onSuccess(200, "Query Sku success", productInfo);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(400, "Query Sku failed", null, null);
                    }
                }
            }
        });
    }

    /**
     * 查询商品库存，通过批量查询产品数据
     */
    final InventoryResult queryInventory(List<String> skuList) {
        InventoryResult result = new InventoryResult();

        if (billingHelper == null) {
            result.setCode(400);
            result.setMessage("Google Iab not setup!");
            return result;
        }

        if (skuList == null || skuList.isEmpty()) {
            result.setCode(200);
            result.setMessage("Query success!");
            return result;
        }

        for (int i = 0; i < skuList.size(); i = i + 20) {
            int end = i + 20;

            List<String> list = skuList.subList(i, end > skuList.size() ? skuList.size() : end);

            Inventory inventory;
            try {

                inventory = billingHelper.queryInventory(true, list);
            } catch (BillingException e) {
                result.setCode(-205);
                result.setMessage("Query inventory failed: IabException--" + e.getMessage());
                result.setException(e);
                LogUtil.e(GooglePayConfig.TAG, "WAGoogleIab--Query product list, IabException:" + LogUtil.getStackTrace(e));
                PayLog.log("QueryInventory", "Query inventory failed:" + LogUtil.getStackTrace(e));
                return result;
            }

            result.setCode(200);
            result.setMessage("Query success!");
            if (inventory == null) {
                continue;
            }

            for (String sku : list) {
                SkuDetails skuDetails = inventory.getSkuDetails(sku);
                if (skuDetails == null) {
                    continue;
                }
                ProductInfo productInfo = new ProductInfo();
                productInfo.setSku(skuDetails.getSku());
                productInfo.setTitle(skuDetails.getTitle());
                productInfo.setPriceCurrency(skuDetails.getPriceCurrency());
                productInfo.setPriceAmount(skuDetails.getPriceAmount());
                productInfo.setPrice(skuDetails.getPrice());
                productInfo.setItemType(skuDetails.getItemType());
                productInfo.setDescription(skuDetails.getDescription());
                productInfo.setOriginalJson(skuDetails.getOriginalJson());
                productInfo.setSignature(skuDetails.getSignature());
                result.addProduct(productInfo);
            }
        }

        updateSkuCache(result.getProducts());
        return result;
    }

    // 锁定支付，防止频繁下单；延迟一段时间后由handler解锁
    private void lockPurchase() {
        purchasing = true;
        if (handler.hasMessages(DelayedResetHandler.MSG_WHAT_RESET)) {
            return;
        }
        int delay = prefHelper.getInt("wa_sdk_pay_order_delay", 3) * 1000;

        handler.sendEmptyMessageDelayed(DelayedResetHandler.MSG_WHAT_RESET, delay);
    }

    final void unlockPurchase() {
        purchasing = false;
    }

}
