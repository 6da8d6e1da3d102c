package com.wa.sdk.gg.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.gg.WAGGConstants;
import com.wa.sdk.gg.WAGGVersion;
import com.wa.sdk.gg.pay.billing.IabException;
import com.wa.sdk.gg.pay.billing.IabHelper;
import com.wa.sdk.gg.pay.billing.IabResult;
import com.wa.sdk.gg.pay.billing.Inventory;
import com.wa.sdk.gg.pay.billing.Purchase;
import com.wa.sdk.gg.pay.billing.SkuDetails;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAPayOrderResult;
import com.wa.sdk.pay.model.WAPayReportResult;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.track.model.WAEvent;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 1、初使化支付模块
 * 2、拉取商品列表
 * 3、支付，并将支付结果上报
 */

public class WAGoogleIab {
    private static WAGoogleIab mInstance;
    private IabHelper mHelper;
    private boolean mGoogleIabUsable = false;
    private static final int RC_OPEN_PAY_FLOW = WACallbackManagerImpl.RequestCodeOffset.GoogleIabBilling.toRequestCode();
    private final LocalHandler mHandler = new LocalHandler();
    private boolean mLock = false;

    private final SortedMap<String, WAGGSkuDetails> mSkuDetailsCache = new TreeMap<>();
    //sku -> product id
    private final Map<String, String> skuWAProductIdMap = new HashMap<>();
    //product id -> sku
    private Map<String, String> waProductIdSkuMap = new HashMap<>();

    private WAIPay mWAPay;
    private WASharedPrefHelper mSharedPrefHelper;

    private WAGoogleIab() {
        WACallbackManager.getInstance().registerCallbackImpl(RC_OPEN_PAY_FLOW, new WACallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (mHelper != null) {
                    return mHelper.handleActivityResult(RC_OPEN_PAY_FLOW, resultCode, data);
                }
                return false;
            }
        });
    }

    /**
     * 返回WAGoogleIab单例对象
     *
     * @return
     */
    public synchronized static WAGoogleIab getInstance() {
        if (null == mInstance) {
            mInstance = new WAGoogleIab();
        }
        return mInstance;
    }

    /**
     * 初使化本类
     *
     * @param context  context上下文
     * @param callback 初使化结果{@link WACallback#onSuccess(int, String, Object)}
     */
    public void initialize(final Context context, final WACallback<WAResult> callback) {
        mWAPay = (WAIPay) WAComponentFactory.createComponent("WINGA", "PAY");
        if (null == mSharedPrefHelper) {
            mSharedPrefHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_config");
        }

        //read google public key for verifying signature
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("google_base64EncodedPublicKey",
                "string", context.getPackageName());
        if (0 == resourceId) {
            callback.onError(400, "No google public key found in string.xml named 'google_base64EncodedPublicKey'",
                    null, null);
            WAGGPurchaseLogger.log("Initialize", "Google billing initialize failed! No google public key found in string.xml named 'google_base64EncodedPublicKey'");
            return;
        }
        String base64PK = resources.getString(resourceId);

        //1、创建IabHelper
        if (null != mHelper) {
            if (!mHelper.isDisposed()) {
                mHelper.dispose();
            }
            mHelper = null;
        }
        mHelper = new IabHelper(context, base64PK);
        //1.1、开启debug log
        mHelper.enableDebugLogging(WASdkProperties.getInstance().isDebugMode(), WAGGConstants.TAG);
        //1.2、初使化支付上报
        WAGGPayReporter.getInstance().initialize(context);
        //2、初使化支付服务
        mGoogleIabUsable = false;
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult initIabResult) {
                LogUtil.d(WAGGConstants.TAG, "WAGoogleIab-onIabSetupFinished:" + initIabResult.getResponse() + "-" + initIabResult.getMessage());
                mGoogleIabUsable = initIabResult.isSuccess();
                if (null != callback) {
                    if (mGoogleIabUsable) {
                        callback.onSuccess(200, "Google billing initialized success", null);
                        WAGGPurchaseLogger.log("Initialize", "Google billing initialized success");
                    } else {
                        //map the billing response code to the sdk error code
                        int errorCode = 400;
                        int iabResultCode = initIabResult.getResponse();
                        switch (iabResultCode) {
                            case 1:
                                errorCode = -100;
                                break;
                            case 3:
                                errorCode = -502;
                                break;
                            case 4:
                                errorCode = -503;
                                break;
                            case 5:
                                errorCode = -504;
                                break;
                            case 7:
                                errorCode = -505;
                                break;
                            case 8:
                                errorCode = -506;
                                break;
                            default:
                                break;
                        }

                        WAGGPurchaseLogger.log("Initialize", "Google billing initialize failed: " + initIabResult.getMessage());
                        callback.onError(errorCode, initIabResult.getMessage(), null, null);
                    }
                }
            }

            @Override
            public void onServiceDisconnected() {
                mGoogleIabUsable = false;
                callback.onError(-501, "Google billing service disconnected.", null, null);
                WAGGPurchaseLogger.log("Initialize", "Google billing service disconnected.");
            }
        });
    }

    /**
     * 判断Google服务是否可用
     *
     * @param context context上下文
     * @return 返回true表示可用　
     */
    public boolean isBillingServiceAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * 根据渠道拉取商品列表
     * <br>当前{@link WAGoogleIab}链接不可用时，需要先做{@link #initialize(Context, WACallback)}
     *
     * @param callback 商品列表回调函数，{@link WACallback#onSuccess(int, String, Object)}
     */
    public void queryInventory(final WACallback<WAGGSkuResult> callback) {
        if (!mGoogleIabUsable) {
            if (null != callback) {
                callback.onError(-502, "Google in-app billing unusable", null, null);
            }
            return;
        }

        new QueryInventoryTask(callback).execute();
    }

    /**
     * 发起支付
     * <br>如果缓存中没有该商品信息，将在线查询该sku信息
     *
     * @param activity  activity上下文
     * @param productId 商品id
     * @param extInfo   自定义扩展参数，原样回传到支付结果中
     * @param callback  支付结果回调函数，{@link WACallback#onSuccess(int, String, Object)}
     */
    public void pay(@NonNull final Activity activity, final String productId, final String extInfo, final WACallback<WAPurchaseResult> callback) {
        if (!mGoogleIabUsable) {//如果iab服务不可用，则进行初使化
            initialize(activity, new WACallback<WAResult>() {
                @Override
                public void onSuccess(int code, String msg, WAResult response) {
                    pay(activity, productId, extInfo, callback);
                }

                @Override
                public void onCancel() {
                    if (null != callback) {
                        callback.onError(-502, "Google in-app billing unusable", null, null);
                    }
                    WAGGPurchaseLogger.log("Purchase", "Google billing service unusable");
                }

                @Override
                public void onError(int code, String msg, WAResult response, Throwable e) {
                    if (null != callback) {
                        callback.onError(-502, "Google in-app billing unusable", null, null);
                    }
                    WAGGPurchaseLogger.log("Purchase", "Google billing service unusable");
                }
            });

            return;
        }

        if (null == waProductIdSkuMap || waProductIdSkuMap.isEmpty()) {
            if (null != callback) {
                callback.onError(400, "Internal error: Product cache is empty!", null, null);
            }
            WAGGPurchaseLogger.log("Purchase", "Internal error: Product cache is empty，it may be query product info failed from wing-sdk server");
            return;
        }

        //根据商品id获取sku
        String sku = waProductIdSkuMap.get(productId);
        if (StringUtil.isEmpty(sku)) {
            if (null != callback) {
                callback.onError(400, "sku dose not exists", null, null);
            }
            WAGGPurchaseLogger.log("Purchase", "Product dose not exists: product id(" + productId + ") not found on WINGSDK web console");
            return;
        }

        //1、获取支付参数
        final WAGGSkuDetails skuDetails;
        synchronized (mSkuDetailsCache) {
            skuDetails = mSkuDetailsCache.get(sku);
        }
        if (null == skuDetails) {//如果从缓存中找不到，尝试在线获取
            queryGGSkuDetailsAsync(sku, new WACallback<WAGGSkuDetails>() {
                @Override
                public void onSuccess(int code, String msg, WAGGSkuDetails response) {
                    if (null == response) {//如果Google web console中不存在该sku
                        if (null != callback) {
                            callback.onError(400, "sku dose not exits", null, null);
                        }
                        WAGGPurchaseLogger.log("Purchase", "Product dose not exists: sku id(" + sku + ") not found on Google web console");
                        return;
                    }

                    buySku(activity, response, extInfo, callback);
                }

                @Override
                public void onCancel() {
                    if (null != callback) {
                        callback.onCancel();
                    }
                    WAGGPurchaseLogger.log("Purchase", "Payment canceled!");
                }

                @Override
                public void onError(int code, String msg, WAGGSkuDetails response, Throwable e) {
                    if (null != callback) {
                        callback.onError(code, msg, null, e);
                    }
                    WAGGPurchaseLogger.log("Purchase", "Product dose not exists: sku id(" + sku + ") not found on Google web console");
                }
            });
        } else {
            buySku(activity, skuDetails, extInfo, callback);
        }
    }

    /**
     * 启动支付
     *
     * @param activity    activity上下文
     * @param skuDetails  sku详情
     * @param extInfo     扩展参数
     * @param callback 支付结果回调函数
     */
    private void buySku(final Activity activity, final WAGGSkuDetails skuDetails, final String extInfo, final WACallback<WAPurchaseResult> callback) {
        if (mLock) {
            if (null != callback) {
                callback.onError(-509, "Operation too frequent", null, null);
            }
            return;
        }
        lock();
        if (null == mWAPay) {
            if (null != callback) {
                callback.onError(400, "Dependence of WA channel,you need integrate WA channel first", null, null);
            }
            return;
        }
        //2、检查sku状态
        new CheckSkuStatusTask(skuDetails, new WACallback<WAPurchaseResult>() {
            @Override
            public void onSuccess(int code, String msg, WAPurchaseResult response) {
                // track wa event
                Map<String, Object> eventValues = new HashMap<>();
                eventValues.put("paymentType", "GOOGLE");
                WAEvent waEvent = new WAEvent.Builder().setDefaultEventName("ghw_initiated_payment")
                        .setDefaultEventValues(eventValues).build();
                waEvent.track(activity);
                //从wa服务器创建订单
                String productId = skuWAProductIdMap.get(skuDetails.getSku());
                long priceAmountMicros = 0;
                try {
                    priceAmountMicros = Long.parseLong(skuDetails.getPriceAmountMicros());
                } catch (NumberFormatException e) {
                    //ignore this exception
                }
                mWAPay.createOrder("GOOGLE", productId, priceAmountMicros, skuDetails.getPriceCurrencyCode()
                        , extInfo, "", new WACallback<WAPayOrderResult>() {
                            @Override
                            public void onSuccess(int code, String msg, WAPayOrderResult response) {
                                //3、准备订单数据，发起支付
                                skuDetails.setDefaultCurrency(response.getDefaultCurrency());
                                skuDetails.setDefaultAmountMicro(response.getDefaultAmountMicro());
                                skuDetails.setVirtualCoinAmount(response.getVirtualCoinAmount());
                                skuDetails.setVirtualCurrency(response.getVirtualCurrency());
                                skuDetails.setOrderId(response.getOrderId());//WINGSDK后台生成的订单号

                                try {
                                    startPay(activity, skuDetails, response.getExtInfo(), callback);
                                } catch (Exception e) {
                                    LogUtil.e(WAGGConstants.TAG, "" + LogUtil.getStackTrace(e));
                                    WAPurchaseResult purchaseResult = new WAPurchaseResult();
                                    //支付流程未能启动，按支付失败上报并回调
                                    purchaseResult.setCode(400);
                                    purchaseResult.setMessage("Start pay flow failed: " + e.getMessage());
                                    purchaseResult.setPlatform("GOOGLE");
                                    purchaseResult.setWAProductId(response.getProductId());
                                    purchaseResult.setOrderId(response.getOrderId());
                                    purchaseResult.setDefaultCurrency(response.getDefaultCurrency());
                                    purchaseResult.setDefaultAmountMicro(response.getDefaultAmountMicro());
                                    purchaseResult.setVirtualCoinAmount(response.getVirtualCoinAmount());
                                    purchaseResult.setVirtualCurrency(response.getVirtualCurrency());
                                    purchaseResult.setExtInfo(extInfo);
                                    purchaseResult.setSku(skuDetails.getSku());
                                    purchaseResult.setPlatformOrderId(skuDetails.getOrderId());
                                    String userId = WASdkProperties.getInstance().getUserId();
                                    String serverId = WASdkProperties.getInstance().getServerId();
                                    WAGGPayReporter.getInstance().reportPurchase(userId, serverId, response.getOrderId(), null, purchaseResult, true, null);
                                    if (null != callback) {
                                        callback.onError(400, purchaseResult.getMessage(), purchaseResult, e);
                                    }
                                }
                            }

                            @Override
                            public void onCancel() {
                                if (null != callback) {
                                    callback.onCancel();
                                }
                            }

                            @Override
                            public void onError(int code, String msg, WAPayOrderResult response, Throwable e) {
                                if (null != callback) {
                                    WAPurchaseResult purchaseResult = new WAPurchaseResult();
                                    purchaseResult.setCode(code);
                                    purchaseResult.setMessage(msg);
                                    purchaseResult.setPlatform("GOOGLE");
                                    if (null != response) {
                                        purchaseResult.setWAProductId(response.getProductId());
                                        purchaseResult.setOrderId(response.getOrderId());
                                        purchaseResult.setDefaultCurrency(response.getDefaultCurrency());
                                        purchaseResult.setDefaultAmountMicro(response.getDefaultAmountMicro());
                                        purchaseResult.setVirtualCoinAmount(response.getVirtualCoinAmount());
                                        purchaseResult.setVirtualCurrency(response.getVirtualCurrency());
                                    }
                                    purchaseResult.setExtInfo(extInfo);
                                    purchaseResult.setSku(skuDetails.getSku());

                                    callback.onError(code, msg, purchaseResult, e);
                                }
                            }
                        });

            }

            @Override
            public void onCancel() {
                if (null != callback) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(int code, String msg, WAPurchaseResult response, Throwable e) {
                if (null != callback) {
                    callback.onError(code, msg, response, e);
                }
            }
        }).execute();
    }

    /**
     * 创建谷歌开发者payload字符串
     *
     * @param userId     用户id
     * @param serverId   服务器id
     * @param skuDetails WAGGSkuDetails
     * @return
     */
    private String createDeveloperPayloadJsonStr(String userId, String serverId, @NonNull WAGGSkuDetails skuDetails) {
        String waProductName;
        String originalTitle = skuDetails.getTitle();
        if (StringUtil.isEmpty(originalTitle)) {
            waProductName = skuDetails.getSku();
        } else {
            waProductName = originalTitle.replaceAll("[^\u0001-\u007f]", "").replaceAll("'", "").replaceAll("^\\s+", "").replaceAll("\\s", "-");
            if (StringUtil.isEmpty(waProductName)) {
                waProductName = skuDetails.getTitle();
            } else if (waProductName.length() > 20) {//最多取20字符
                waProductName = waProductName.substring(0, 20);
            }
        }

        final StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("'userId':'" + userId + "',");
        sb.append("'serverId':'" + serverId + "',");
        sb.append("'orderId':'" + skuDetails.getOrderId() + "',"); //wa order id
        sb.append("'productId':'" + skuDetails.getSku() + "',");
        sb.append("'pN':'" + waProductName + "',");
        sb.append("'priceAmountMicros':" + skuDetails.getDefaultAmountMicro() + ","); //原样传回来
        sb.append("'pC':'" + skuDetails.getDefaultCurrency() + "',"); //原样传回来,货币类型
        sb.append("'vA':" + skuDetails.getVirtualCoinAmount() + "," + ""); //原样传回来,游戏币数量
        sb.append("'vC':'" + skuDetails.getVirtualCurrency() + "',"); //原样传回来,游戏币名称
        sb.append("'pA':" + skuDetails.getPriceAmountMicros());
        sb.append("}");
        return sb.toString();
    }

    /**
     * 启动谷歌支付
     *
     * @param activity
     * @param skuDetails
     * @param originExtInfo
     * @param callback
     */
    private void startPay(final Activity activity, final WAGGSkuDetails skuDetails, final String originExtInfo, final WACallback<WAPurchaseResult> callback) {
        //获取payLoad中带的userId和serverId
        final String userId = WASdkProperties.getInstance().getUserId();
        final String serverId = WASdkProperties.getInstance().getServerId();
        String developerPayload = createDeveloperPayloadJsonStr(userId, serverId, skuDetails);
        LogUtil.d(WAGGConstants.TAG, "WAGoogleIab--Google IAP PayLoad string: " + developerPayload);
        LogUtil.d(WAGGConstants.TAG, "WAGoogleIab--Open pay flow window, start to pay.");
        IabHelper.OnIabPurchaseFinishedListener listener = new PayListener(skuDetails, developerPayload, originExtInfo, callback);
        mHelper.launchPurchaseFlow(activity, skuDetails.getSku(),
                RC_OPEN_PAY_FLOW, listener,
                developerPayload);
    }

    /**
     * 支付结果上报至wa服务器
     *
     * @param userId
     * @param serverId
     * @param originalPurchase
     * @param purchaseResult
     * @param callback
     */
    private void reportPurchaseResult(final String userId, final String serverId, final String developerOrderId, final Purchase originalPurchase, @NonNull final WAPurchaseResult purchaseResult, final WACallback<WAPurchaseResult> callback) {
        LogUtil.d(WAGGConstants.TAG, "WAGoogleIab--Report pay result to wa server/" + originalPurchase);
        purchaseResult.setPlatform("GOOGLE");
        if (!StringUtil.isEmpty(purchaseResult.getSku())) {
            purchaseResult.setWAProductId(skuWAProductIdMap.get(purchaseResult.getSku()));
        }

        WAGGPayReporter.getInstance().reportPurchase(userId, serverId, developerOrderId, originalPurchase, purchaseResult, true, new WACallback<WAPayReportResult>() {
            @Override
            public void onSuccess(int code, String msg, WAPayReportResult response) {
                if (1 == response.getOrderStatus()) {//支付完成成功
                    if (null != callback) {
                        callback.onSuccess(200, "Purchase success: " + (null != response ? response.getMessage() : msg), purchaseResult);
                    }
                } else if (4 == response.getOrderStatus()) {//订单异常
                    if (null != callback) {
                        purchaseResult.setCode(-508);
                        callback.onError(-508, "Report order error: " + (null != response ? response.getMessage() : msg), purchaseResult, null);
                    }
                } else {//其它情况
                    if (null != callback) {
                        purchaseResult.setCode(400);
                        callback.onError(400, "Purchase failed: " + (null != response ? response.getMessage() : msg), purchaseResult, null);
                    }
                }
            }

            @Override
            public void onCancel() {
                if (null != callback) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(int code, String msg, WAPayReportResult response, Throwable e) {
                if (200 == purchaseResult.getCode()) {//google支付成功
                    if (null != callback) {
                        purchaseResult.setCode(-507);
                        callback.onSuccess(-507, "Purchase success: " + (null != response ? response.getMessage() : msg), purchaseResult);
                    }
                } else {
                    if (null != callback) {
                        purchaseResult.setCode(code);
                        callback.onError(400, "Purchase failed: " + (null != response ? response.getMessage() : msg), purchaseResult, null);
                    }
                }
            }
        });
    }

    /**
     * 注销本类，释放资源
     */
    public void onDestroy() {
        if (null != mHelper) {
            mHelper.dispose();
        }
        mHelper = null;
        mGoogleIabUsable = false;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != mHelper) {
            if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
                return true;
            }
        }
        return false;
    }

    private void refreshProductsCache(List<WAGGSkuDetails> skuList) {
        if (null != skuList && !skuList.isEmpty()) {
            synchronized (mSkuDetailsCache) {
                mSkuDetailsCache.clear();
                for (WAGGSkuDetails item : skuList) {
                    mSkuDetailsCache.put(item.getSku(), item);
                }
            }
        }
    }

    /**
     * 根据商品id拉取商品详情
     *
     * @param skuToProductIdMap 格式 sku=productId
     */
    public boolean doFetchProductInformationForIds(Map<String, String> skuToProductIdMap) {
        if (null == skuToProductIdMap || skuToProductIdMap.isEmpty()) {
            return false;
        }

        //initialize skuWAProductIdMap
        skuWAProductIdMap.clear();
        skuWAProductIdMap.putAll(skuToProductIdMap);

        //initialize waProductIdSkuMap
        waProductIdSkuMap.clear();
        for (String sku : skuToProductIdMap.keySet()) {
            waProductIdSkuMap.put(skuToProductIdMap.get(sku), sku);
        }

        //sku list
        final List<String> skuList = new ArrayList<>();
        skuList.addAll(skuToProductIdMap.keySet());

        WAExecutor.getInstance().addExecTask(new Runnable() {
            @Override
            public void run() {
                queryInventoryBySku(skuList);
            }
        });
        return true;
    }

    /**
     * 从Google play中异步获取某个sku信息
     *
     * @param sku      需要获取的sku
     * @param callback 回调函数
     */
    private void queryGGSkuDetailsAsync(final String sku, final WACallback<WAGGSkuDetails> callback) {
        if (StringUtil.isEmpty(sku)) {
            if (null != callback) {
                callback.onError(400, "Sku is empty", null, null);
            }
            return;
        }
        if (null == mHelper) {
            if (null != callback) {
                callback.onError(400, "Google billing service not setup", null, null);
            }
            return;
        }
        final List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        mHelper.queryInventoryAsync(true, skuList, new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                if (result.isSuccess()) {
                    SkuDetails details = inv.getSkuDetails(sku);
                    if (null == details) {
                        if (null != callback) {
                            callback.onError(400, "Sku not found on Google server", null, null);
                        }
                        return;
                    }
                    WAGGSkuDetails waSkuDetails = new WAGGSkuDetails();
                    waSkuDetails.setItemType(details.getItemType());
                    waSkuDetails.setSku(details.getSku());
                    waSkuDetails.setType(details.getType());
                    waSkuDetails.setPrice(details.getPrice());
                    waSkuDetails.setTitle(details.getTitle());
                    waSkuDetails.setDescription(details.getDescription());
                    waSkuDetails.setJson(details.getJson());
                    waSkuDetails.setPriceAmountMicros(details.getPriceAmountMicros());
                    waSkuDetails.setPriceCurrencyCode(details.getPriceCurrencyCode());

                    synchronized (mSkuDetailsCache) {
                        mSkuDetailsCache.put(waSkuDetails.getSku(), waSkuDetails);
                    }

                    if (null != callback) {
                        callback.onSuccess(200, "Query Sku success", waSkuDetails);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(400, "Query Sku failed", null, null);
                    }
                }
            }
        });
    }

    /**
     * 从谷歌查询商品详情
     *
     * @param skuList 商品id列表
     */
    private WAGGSkuResult queryInventoryBySku(List<String> skuList) {
        WAGGSkuResult result = new WAGGSkuResult();

        if (null == mHelper) {
            result.setCode(400);
            result.setMessage("Google Iab not setup!");
            return result;
        }

        if (null == skuList || skuList.isEmpty()) {
            result.setCode(200);
            result.setMessage("Query success!");
            return result;
        }

        final int eachSize = 20;//每次分20个查询
        for (int index = 0; index < skuList.size(); index = index + eachSize) {
            int endIndex = index + eachSize;
            if (index + eachSize > skuList.size()) {
                endIndex = skuList.size();
            }

            List<String> tmpSkuList = skuList.subList(index, endIndex);

            Inventory inventory = null;
            try {
                //query and set into result
                inventory = mHelper.queryInventory(true, tmpSkuList);
            } catch (IabException e) {
                result.setCode(-205);
                result.setMessage("Query inventory failed: IabException--" + e.getMessage());
                result.setException(e);
                LogUtil.e(WAGGConstants.TAG, "WAGoogleIab--Query product list, IabException:" + LogUtil.getStackTrace(e));
                WAGGPurchaseLogger.log("QueryInventory", "Query inventory failed:" + LogUtil.getStackTrace(e));
                return result;
            }

            result.setCode(200);
            result.setMessage("Query success!");

            if (null != inventory) {
                for (String sku : tmpSkuList) {
                    SkuDetails details = inventory.getSkuDetails(sku);
                    if (null == details) {
                        continue;
                    }

                    WAGGSkuDetails waSkuDetails = new WAGGSkuDetails();
                    waSkuDetails.setItemType(details.getItemType());
                    waSkuDetails.setSku(details.getSku());
                    waSkuDetails.setType(details.getType());
                    waSkuDetails.setPrice(details.getPrice());
                    waSkuDetails.setTitle(details.getTitle());
                    waSkuDetails.setDescription(details.getDescription());
                    waSkuDetails.setJson(details.getJson());
                    waSkuDetails.setPriceAmountMicros(details.getPriceAmountMicros());
                    waSkuDetails.setPriceCurrencyCode(details.getPriceCurrencyCode());

                    result.add(waSkuDetails);
                }
            }
        }

        //update cache
        refreshProductsCache(result.getSkuList());

        return result;
    }

    /**
     * 锁定支付操作，防止支付重复操作
     */
    private void lock() {
        mLock = true;
        if (mHandler.hasMessages(LocalHandler.MSG_UNLOCK)) {
            return;
        }

        int delay = mSharedPrefHelper.getInt("wa_sdk_pay_order_delay", 3) * 1000;
        mHandler.sendEmptyMessageDelayed(LocalHandler.MSG_UNLOCK, delay);
    }

    /**
     * 解锁支付操作
     */
    private void unlock() {
        mLock = false;
    }

    @SuppressLint("HandlerLeak")
    private class LocalHandler extends Handler {
        public static final int MSG_UNLOCK = 256;

        public LocalHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (MSG_UNLOCK == msg.what) {
                unlock();
            }
            super.handleMessage(msg);
        }
    }

    private class QueryInventoryTask extends AsyncTask<Void, Integer, WAGGSkuResult> {
        private WACallback<WAGGSkuResult> mmCallback;

        public QueryInventoryTask(WACallback<WAGGSkuResult> callback) {
            mmCallback = callback;
        }

        @Override
        protected WAGGSkuResult doInBackground(Void... voids) {
            WAGGSkuResult result = new WAGGSkuResult();

            //获取商品列表
            LogUtil.d(WAGGConstants.TAG, "WAGoogleIab--Query sku from wa server");
            StringBuilder sb = new StringBuilder();
            String osign = "";
            long ots = WAUtil.getCurrentTimestamp();
            sb.append(WASdkProperties.getInstance().getSdkAppId())
                    .append(WASdkProperties.getInstance().getSdkAppKey())
                    .append("GOOGLE")
                    .append(WASdkProperties.getInstance().getClientId())
                    .append(ots)
                    .append(WAGGVersion.SDK_VER);

            try {
                osign = WAUtil.getMD5Hex(sb.toString());
            } catch (NoSuchAlgorithmException e) {
                result.setCode(400);
                result.setMessage("Loading inventory failed" + LogUtil.getStackTrace(e));
                LogUtil.e(WAGGConstants.TAG, "WAGoogleIab--Query products request sign error:" + LogUtil.getStackTrace(e));
                return result;
            }

            SortedMap<String, Object> params = new TreeMap<>();
            params.put("sdkVer", WAGGVersion.SDK_VER);
            params.put("clientId", WASdkProperties.getInstance().getClientId());
            params.put("ots", ots);
            params.put("appId", WASdkProperties.getInstance().getSdkAppId());
            params.put("userId", WASdkProperties.getInstance().getUserId());
            params.put("channel", "GOOGLE");
            params.put("osign", osign);

            HttpResult<String> productsRequestResult = null;
            try {
                productsRequestResult = HttpRequest.httpPostRequest(WAGGConstants.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + WAGGConstants.URL_GET_PRODUCTS, params);
                String responseData = productsRequestResult.getResponseData();
                LogUtil.d(WAGGConstants.TAG, "WAGoogleIab--Query product list--response data:" + responseData);
                if (HttpURLConnection.HTTP_OK == productsRequestResult.getResponseCode()) {
                    JSONObject jsonObject = new JSONObject(responseData);
                    int code = jsonObject.optInt("code");
                    String message = jsonObject.optString("msg");
                    result.setCode(code);
                    result.setMessage(message);
                    if (200 == code) {
                        JSONArray skuJsonArray = jsonObject.optJSONArray("productIds");
                        List<String> skuList = new ArrayList<>();
                        for (int index = 0; index < skuJsonArray.length(); index++) {
                            String skuItem = skuJsonArray.optString(index);
                            if (null != skuItem && skuItem.length() >= 1) {
                                skuList.add(skuItem);
                            }
                        }
                        WAGGSkuResult tmpSkuResult = queryInventoryBySku(skuList);
                        if (200 == tmpSkuResult.getCode()) {
                            result.setMessage(tmpSkuResult.getMessage());
                            result.addAll(tmpSkuResult.getData());
                        } else {
                            result.setCode(tmpSkuResult.getCode());
                            result.setMessage(tmpSkuResult.getMessage());
                        }
                    }
                } else {
                    result.setCode(400);
                    result.setMessage("Query inventory failed: http request error");
                    LogUtil.e(WAGGConstants.TAG, "WAGoogleIab--Query inventory failed: http request error");
                }
            } catch (IOException e) {
                result.setCode(-205);
                result.setMessage("Query inventory failed: IOException--" + e.getMessage());
                result.setException(e);
                LogUtil.e(WAGGConstants.TAG, "WAGoogleIab--Query product list, IOException:" + LogUtil.getStackTrace(e));
            } catch (JSONException e) {
                result.setCode(-205);
                result.setMessage("Query inventory failed: JSONException--" + e.getMessage());
                result.setException(e);
                LogUtil.e(WAGGConstants.TAG, "WAGoogleIab--Query product list, JSONException:" + LogUtil.getStackTrace(e));
            }

            return result;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (null != mmCallback) {
                mmCallback.onCancel();
            }
        }

        @Override
        protected void onPostExecute(WAGGSkuResult result) {
            super.onPostExecute(result);
            if (isCancelled()) {
                return;
            }

            if (null != mmCallback) {
                if (result.getCode() != 200) {
                    mmCallback.onError(result.getCode(), result.getMessage(), null, result.getException());
                } else {
                    mmCallback.onSuccess(result.getCode(), result.getMessage(), result);
                }
            }
        }
    }

    private class CheckSkuStatusTask extends AsyncTask<String, Integer, WAPurchaseResult> {
        private WAGGSkuDetails mmSkuDetails;
        private WACallback<WAPurchaseResult> mmCallback;

        public CheckSkuStatusTask(WAGGSkuDetails skuDetails, WACallback<WAPurchaseResult> callback) {
            mmSkuDetails = skuDetails;
            mmCallback = callback;
        }

        @Override
        protected WAPurchaseResult doInBackground(String... params) {
            WAPurchaseResult result = new WAPurchaseResult();
            result.setPlatform("GOOGLE");
            result.setCode(200);
            result.setMessage("Sku status ok!");

            //1、检查sku状态，是否可用
            try {
                Inventory inventory = mHelper.queryInventory(true, null);
                if (null != inventory) {
                    List<String> ownedSkuList = inventory.getAllOwnedSkus("inapp");
                    if (ownedSkuList.contains(mmSkuDetails.getSku())) {//当前要购买的sku已被拥有且未消费
                        result.setCode(-505);
                        result.setMessage("You have owned this sku and unconsumed, please try again later");
                        WAGGPurchaseLogger.log("Purchase", "Product can not buy now: You have owned this sku id(" + mmSkuDetails.getSku() + ")");
                        WAGGPayReporter.getInstance().reportPurchase(inventory.getPurchase(mmSkuDetails.getSku()), 1, false);
                        ownedSkuList.remove(mmSkuDetails.getSku());
                        for (String ownedSku : ownedSkuList) {
                            Purchase tmpPurchase = inventory.getPurchase(ownedSku);
                            WAGGPayReporter.getInstance().reportPurchase(tmpPurchase, 1, false);
                        }
                    }
                }
            } catch (IabException e) {
                result.setCode(400);
                result.setMessage("Query inventory error");
                LogUtil.e(WAGGConstants.TAG, "WAGoogleIab--Query inventory error: " + LogUtil.getStackTrace(e));
            }

            return result;
        }

        @Override
        protected void onPostExecute(WAPurchaseResult result) {
            super.onPostExecute(result);
            if (null != mmCallback) {
                switch (result.getCode()) {
                    case 200:
                        mmCallback.onSuccess(result.getCode(), result.getMessage(), result);
                        break;
                    case -100:
                        mmCallback.onCancel();
                        break;
                    default:
                        mmCallback.onError(result.getCode(), result.getMessage(), result, null);
                }
            }
        }
    }

    private class PayListener implements IabHelper.OnIabPurchaseFinishedListener {
        private WAGGSkuDetails mmSkuDetails;
        private String mmDeveloperPayload;
        private String mmExtInfo;
        private WACallback<WAPurchaseResult> mmCallback;

        public PayListener(WAGGSkuDetails skuDetails, String developerPayload, String extInfo, WACallback<WAPurchaseResult> callback) {
            mmSkuDetails = skuDetails;
            mmDeveloperPayload = developerPayload;
            mmExtInfo = extInfo;
            mmCallback = callback;
        }

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            //生成支付结果
            WAPurchaseResult payResult = new WAPurchaseResult();
            payResult.setExtInfo(mmExtInfo);

            if (result.isSuccess()) {
                payResult.setCode(200);
                payResult.setMessage("Pay success.");
                LogUtil.d(WAGGConstants.TAG, "WAGoogleIab--Pay success:" + purchase);
                WAGGPurchaseLogger.log("Purchase result", "Pay success: " + purchase);
            } else {
                if (1 == result.getResponse()
                        || -1005 == result.getResponse()
                        || (null != purchase && 1 == purchase.getPurchaseState())) {
                    payResult.setCode(-100);
                    payResult.setMessage("Pay canceled.");
                    LogUtil.d(WAGGConstants.TAG, "WAGoogleIab---Pay canceled");
                    WAGGPurchaseLogger.log("Purchase result", "Pay user canceled!");
                    if (null != mmCallback) {
                        mmCallback.onCancel();
                    }
                } else if (3 == result.getResponse()) {
                    payResult.setCode(-305);
                    payResult.setMessage("Pay error, google billing service unavailable");
                    LogUtil.d(WAGGConstants.TAG, "WAGoogleIab---Pay error");
                    WAGGPurchaseLogger.log("Purchase result", "Pay error: Google billing service unavailable!");
                    if (null != mmCallback) {
                        mmCallback.onError(-305, "Pay error, google billing service unavailable", payResult, null);
                    }
                } else if (7 == result.getResponse()) {
                    payResult.setCode(400);
                    payResult.setMessage("Pay failed: item already owned");
                    LogUtil.d(WAGGConstants.TAG, "WAGoogleIab--Pay failed: item already owned");
                    WAGGPurchaseLogger.log("Purchase result", "Pay error: You have owned this sku!");
                    if (null != mmCallback) {
                        mmCallback.onError(-505, "item already owned", payResult, null);
                    }
                } else if (8 == result.getResponse()) {
                    payResult.setCode(-506);
                    payResult.setMessage("Pay failed: item not owned");
                    LogUtil.d(WAGGConstants.TAG, "WAGoogleIab--Pay failed: item not owned");
                    WAGGPurchaseLogger.log("Purchase result", "Pay error: You have not owned this sku!");
                    if (null != mmCallback) {
                        mmCallback.onError(-506, "item not owned", payResult, null);
                    }
                } else {
                    payResult.setCode(400);
                    payResult.setMessage("Pay failed.");
                    LogUtil.d(WAGGConstants.TAG, "WAGoogleIab---Pay error:" + result.getMessage());
                    WAGGPurchaseLogger.log("Purchase result", "Pay error: " + result.getMessage());
                    if (null != mmCallback) {
                        mmCallback.onError(400, "Pay error:" + result.getMessage(), payResult, null);
                    }
                }
            }

            //支付结果上报
            String payload = null == purchase ? mmDeveloperPayload : purchase.getDeveloperPayload();
            if (null == payload) {
                payload = mmDeveloperPayload;
            }
            if (null != purchase) {
                payResult.setSku(purchase.getSku());
                payResult.setPlatformOrderId(purchase.getOrderId());
            }
            if (null != mmSkuDetails) {
                payResult.setPriceAmountMicros(Long.parseLong(mmSkuDetails.getPriceAmountMicros()));
                payResult.setPriceCurrencyCode(mmSkuDetails.getPriceCurrencyCode());
                payResult.setDefaultAmountMicro(mmSkuDetails.getDefaultAmountMicro());
                payResult.setDefaultCurrency(mmSkuDetails.getDefaultCurrency());
            }

            //解析出userId和serverId
            try {
                JSONObject payloadJson = new JSONObject(payload);
                String userId = payloadJson.optString("userId");
                String serverId = payloadJson.optString("serverId");
                String developerOrderId = payloadJson.optString("orderId");
                long virtualCoinAmount = payloadJson.optLong("vA");
                String virtualCurrency = payloadJson.optString("vC");
                payResult.setVirtualCoinAmount(virtualCoinAmount);
                payResult.setVirtualCurrency(virtualCurrency);
                payResult.setOrderId(developerOrderId);
                //取消和失败已在上面回调过，上报后只有支付成功才回调
                reportPurchaseResult(userId, serverId, developerOrderId, purchase, payResult, result.isSuccess() ? mmCallback : null);
            } catch (JSONException e) {
                LogUtil.e(WAGGConstants.TAG, "WAGoogleIab---Parse purchase result error:" + LogUtil.getStackTrace(e));
                if (null != mmCallback && result.isSuccess()) {
                    mmCallback.onError(400, "Parse payload json error: JSONException --" + e.getMessage(), payResult, e);
                }
            }
        }
    }
}
