/*
 * Process-wide singleton that runs in-app purchases: it checks login and a purchase lock, makes
 * sure the product catalogue is loaded (querying SKUs first when it is empty), then routes the
 * chosen product either to a native pay component or to the web pay flow by channel count and pay
 * method. Products are kept by id and channels are grouped by name; addProduct, cacheChannel and
 * clearProducts fill and reset these, and flushCachedChannels hands each channel group to a
 * ChannelTask on the shared executor. CreateOrderTask signs and posts an order-creation request
 * and reports the result through a callback.
 */
package com.wa.sdk.wa.pay;

import android.app.Activity;
import android.os.AsyncTask;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAPayOrderResult;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASdkPayChannel;
import com.wa.sdk.pay.model.WASkuResult;
import com.wa.sdk.wa.SdkVersion;
import com.wa.sdk.wa.WAConstants;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.pay.model.ProductInfo;
import com.wa.sdk.wa.pay.web.WebPay;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用内支付管理的中心
 * 
 */
public class PayManager {
    /**
     * Created lazily in getInstance under the class lock.
     */
    private static PayManager instance;
    /**
     * Product catalogue keyed by product id; whether it is empty decides if purchase must query
     * SKUs first.
     */
    private final Map<String, ProductInfo> productsById = new HashMap<String, ProductInfo>();
    /**
     * Channels grouped by channel name, filled by cacheChannel and submitted as ChannelTasks by
     * flushCachedChannels; clearProducts empties it together with the catalogue.
     */
    private final ConcurrentHashMap<String, List<WASdkPayChannel>> channelsByName = new ConcurrentHashMap<String, List<WASdkPayChannel>>();
    /**
     * Set by processPayChannel to the product about to be paid for.
     */
    private ProductInfo selectedProduct;
    /**
     * Purchase lock: set by lockPurchase, cleared by unlockPurchase when the handler's delayed
     * message arrives or when the product id is empty.
     */
    private boolean purchaseInProgress = false;
    /**
     * Bound to the main looper; releases the lock when the message 0 posted by lockPurchase is
     * handled.
     */
    private final PayFrequencyHandler frequencyHandler = new PayFrequencyHandler(this);
    private PayManager() {}

    /**
     * Synchronizing on every call keeps two threads from each creating an instance.
     */
    public static PayManager getInstance() {
        synchronized (PayManager.class) {
            if (null == instance) {
                instance = new PayManager();
            }
            return instance;
        }
    }
    
    
    /**
     * Starts a QuerySkuTask with this manager and the callback; purchase uses it to load the
     * catalogue before paying.
     */
    public void querySkus(WACallback<WASkuResult> callback) {
        new QuerySkuTask(this, callback).execute();
    }

    /**
     * Checks run in order: login (a user id of "-1" fails with -202), the purchase lock (-509
     * while held), then the product id (400, releasing the lock again). Example: two calls 200 ms
     * apart, where the second finds purchaseInProgress true and gets -509; a call after the
     * handler's message has been handled proceeds.
     */
    public void purchase(Activity activity, String productId, String extInfo, WACallback<WAPurchaseResult> callback) {
        if("-1".equals(WASdkProperties.getInstance().getUserId())) {
            if (null != callback) {
                callback.onError(-202, "Not loginAccount!", null,null);
            }
            
            return;
        }
        //如果有正在购买的流程
        if (purchaseInProgress){
            if(null != callback){
                callback.onError(-509, "Pay too frequency, please try again later", null,null);
            }
            return;
        }
        //锁住购买,在1000毫秒后解锁
        this.lockPurchase();
        
        if(StringUtil.isEmpty(productId)){
            if(null != callback){
                callback.onError(400,"Pay error: Product id is null!",null,null);
            }
            //这里需要解锁不然下次无法进行支付
            this.unlockPurchase();
            return;
        }
        
        // SkuQueryCallback receives everything needed to resume the purchase once the query
        // returns.
        if(hasNoProducts()){
            //获取一般支付的支持渠道然后发起购买流程
            getInstance().querySkus(new SkuQueryCallback(this, callback, activity,
                    productId, extInfo));
        }else{
            //直接发起购买流程
            processPayChannel(activity, productId, extInfo, callback);
        }
        
    }

    protected void releaseResources() {
        WebPay.release();
    }
    
    
    public void setSelectedProduct(ProductInfo selectedProduct) {
        this.selectedProduct = selectedProduct;
    }
    
    public boolean hasNoProducts() {
        return this.productsById.isEmpty();
    }
    
    /**
     * Returns null for an unknown id; createOrder and processPayChannel both turn that into a 400
     * error.
     */
    public ProductInfo getProduct(String productId){
        return this.productsById.get(productId);
    }
    
    /**
     * 创建支付订单
     * @param channel 支付渠道名
     * @param productId 产品id
     * @param priceAmount 产品价格，单位为微元
     * @param priceCurrencyCode 币种代码
     * @param extInfo 扩展信息
     * @param sdkExtInfo 游戏扩展信息 
     * @param callback 回调接口
     */
    void createOrder(String channel,final String productId,long priceAmount,
            String priceCurrencyCode,String extInfo,String sdkExtInfo,
            final WACallback<WAPayOrderResult> callback){
        
        ProductInfo product = this.getProduct(productId);
        if(null == product){
            if(null != callback){
                callback.onError(400,"Pay failed: product not found", null, null);
            }            
            return;
        }
        // The order is created only when the requested channel name appears among the product's
        // channels; the match is case-sensitive and calls channel.equals, so channel must be
        // non-null.
        boolean found = false;
        for(WASdkPayChannel payChannel:product.getChannels()){
            if(channel.equals(payChannel.getChannelName())){
                found = true;
                break;
            }
        }
        
        if(found){
            // Name and description come from the cached product, while amount, currency and both
            // extra infos are the caller's values.
            new CreateOrderTask(channel, productId, product.getName(),
                    product.getDesc(), priceAmount, priceCurrencyCode, extInfo,
                    sdkExtInfo, callback).execute();
        }else{
            if(null != callback){
                callback.onError(400,
                        String.format("Product \"%1s\" is not supported by pay channel %2s", product,channel),
                        null, null);
            }
        }
    
    }
    
    
    /**
     * If a message 0 is already queued no second one is posted, so the lock is released when the
     * earlier message fires. Example: a lock at t=0 posts an unlock for t=1000; an empty-id error
     * unlocks at t=10, and a new purchase locking at t=500 posts nothing, so its lock ends at
     * t=1000, only 500 ms later.
     */
    private void lockPurchase(){
        purchaseInProgress = true;
        //发送延时消息
        if(frequencyHandler.hasMessages(0)){
            return;
        }
        frequencyHandler.sendEmptyMessageDelayed(0, 1000);
    }
    
    /**
     * Called from PayFrequencyHandler on the main thread and from purchase when the product id is
     * empty.
     */
    final void unlockPurchase(){
        purchaseInProgress = false;
    }
    
    /**
     * 处理支付渠道的逻辑
     * @param callback 回调接口
     */
    final void processPayChannel(Activity activity,String productId,String extInfo,WACallback<WAPurchaseResult> callback) {
        // Routing: more than one channel always goes to web pay; a single channel with pay method
        // 1 uses a native pay component only for the channel name checked below and web pay
        // otherwise; method 2 uses web pay; any other method fails with 400. A missing product or
        // an empty channel list also fails with 400.
        ProductInfo info = getProduct(productId);
        if(null != info && !info.getChannels().isEmpty()) {
            // Recorded as selected before routing, even if routing then fails.
            getInstance().setSelectedProduct(info);
            if (info.getChannels().size() > 1) {
                payViaChannel(activity, productId, extInfo,callback);
            } else {
                WASdkPayChannel channel = info.getChannels().get(0);
                switch(channel.getPayMethod()) {
                case 1:
                    String channelName = channel.getChannelName();
                    if("GOOGLE".equals(channelName)) {
                        // for google pay sdk
                        WASdkProperties sdkProperties = WASdkProperties.getInstance();
                        // The component is used only when the SDK properties report PAY support
                        // for this channel and the factory returns one; both failures report -102.
                        if(sdkProperties.isComponentSupported(channelName, "PAY")){
                            WAIPay pay = (WAIPay) WAComponentFactory.createComponent(channelName,
                                    "PAY");
                            if(null == pay){
                                if(null != callback){
                                    callback.onError(-102,"Pay api not supported for "+channelName+" platform",null, null);
                                }
                            }else{
                            	pay.pay(activity, productId, extInfo, callback);
                            }
                        }else{
                            if(null != callback){
                                callback.onError(-102,"Pay api not supported for "+channelName+" platform",null, null);
                            }
                        }
                        
                    } else {
                        payViaChannel(activity, productId, extInfo,callback);
                    }
                    break;
                case 2:
                    payViaChannel(activity, productId, extInfo,callback);
                    break;
                default:
                    if(null != callback){
                        callback.onError(400,"Unknown pay method",null, null);
                    }   
                    break;
                }
            }
        } else {
            if(null != callback){
                callback.onError(400,"Unknown error happen when processPayChannel",null, null);
            }
        }
    }
    
    /**
     * Every non-native route ends here, passing the caller's callback straight to WebPay.
     */
    private void payViaChannel(Activity activity,String productId,String extInfo,WACallback<WAPurchaseResult> callback) {
        WebPay.pay(activity, productId, extInfo, callback);
    }

    
    /**
     * Empties both maps, so the next purchase finds no products and queries SKUs again.
     */
    final void clearProducts() {
        productsById.clear();
        channelsByName.clear();
    }
    
    /**
     * A later product with the same id replaces the earlier one.
     */
    final void addProduct(ProductInfo product){
        synchronized(productsById){
            productsById.put(product.getId(), product);
        }
    }
    
    
    /**
     * Null channels are ignored; channels sharing a name accumulate in one list, duplicates
     * included, so caching two channels named X and one named Y yields X mapped to both X channels
     * and Y to one. The get-then-put runs under the map lock so a concurrent add to the same name
     * is not lost.
     */
    final void cacheChannel(WASdkPayChannel channel) {
        if(null == channel) {
            return;
        }
        synchronized(channelsByName) {
            List<WASdkPayChannel> list = channelsByName
                    .get(channel.getChannelName());
            if(null == list) {
                list = new ArrayList<WASdkPayChannel>();
            }
            list.add(channel);
            channelsByName.put(channel.getChannelName(), list);
        }
    }
    
    
    final void flushCachedChannels() {
        if (channelsByName.isEmpty()) {
            return;
        }

        // Iterates a copy of the map so concurrent changes to channelsByName do not disturb the
        // loop; the lists themselves are the same objects, not copies.
        Map<String, List<WASdkPayChannel>> products = new HashMap<String, List<WASdkPayChannel>>(
                channelsByName);
        Set<String> keys = products.keySet();
        for(String key : keys) {
            List<WASdkPayChannel> channels = products.get(key);
            if(channels.isEmpty()) {
                continue;
            }

            // Empty lists are skipped; channelsByName is not cleared here, so a second call
            // submits the same groups again.
            WAExecutor.getInstance().addExecTask(
                    new ChannelTask(this, key,channels));
        }
    }

    /**
     * Builds an MD5 signature over concatenated request values, posts the order request, and maps
     * the outcome to a WAPayOrderResult delivered on the main thread.
     */
    private static class CreateOrderTask extends
            AsyncTask<String  , Integer , WAPayOrderResult> {

        private String channel;
        private String productId = null;
        private String productName;
        private String productDesc;
        private long amount;
        private String currency;
        private String extInfo = null;
        private String sdkExtInfo;
        private WACallback<WAPayOrderResult> callback = null;

        CreateOrderTask(String channel,String productId,String productName,String productDesc,long amount,String currency,String extInfo,String sdkExtInfo,
                WACallback<WAPayOrderResult> callback) {
            super();
            this.channel = channel;
            this.productId = productId;
            this.productName = productName;
            this.productDesc = productDesc;
            this.amount = amount;
            this.currency = currency;
            // Null extra infos become empty strings so the signed text and the request carry the
            // same value rather than the text null that StringBuilder would append.
            this.extInfo = (null == extInfo ? "" : extInfo);
            this.sdkExtInfo = (null == sdkExtInfo ? "" : sdkExtInfo);
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected WAPayOrderResult doInBackground(String... params) {
            WAPayOrderResult result = new WAPayOrderResult();
            result.setProductId(this.productId);
            result.setProductName(this.productName);
            result.setProductDesc(this.productDesc);
            String userId = WASdkProperties.getInstance().getUserId();
            String gameUserId = WASdkProperties.getInstance().getGameUserId();
            String gameServerId = WASdkProperties.getInstance().getServerId();
            String cpsChannel = WASdkProperties.getInstance().getChannel();
            String collectionInfo = WASdkProperties.getInstance()
                    .getCollectionInfo();
            String gameUserNickname = WASdkProperties.getInstance()
                    .getGameUserNickname();
            String platformUserName = WASdkProperties.getInstance().getPlatformUserName();
            
            // The signed text joins app id, app key and the request values in a fixed order that
            // differs from the parameter map; changing the order or any value changes the sign.
            // The app key is signed but not sent as a parameter.
            StringBuilder sb = new StringBuilder();
            sb.append(WASdkProperties.getInstance().getSdkAppId());
            sb.append(WASdkProperties.getInstance().getSdkAppKey());
            sb.append(this.channel);
            sb.append(WASdkProperties.getInstance().getClientId());
            sb.append(this.currency);
            sb.append(this.extInfo);
            // The amount is appended as its decimal digits, so 990000 micros adds "990000".
            sb.append(this.amount);
            sb.append(this.productId);
            sb.append(SdkVersion.version);
            sb.append("android");
            sb.append(WASdkProperties.getInstance().getOS());
            sb.append("android");
            sb.append(gameServerId);
            sb.append(gameUserId);
            sb.append(gameUserNickname);
            sb.append(platformUserName);
            sb.append(userId);
            // cpsChannel is signed only when non-empty, matching its conditional request parameter
            // below.
            if (!StringUtil.isEmpty(cpsChannel)) {
                sb.append(cpsChannel);
            }
            sb.append(collectionInfo);
            sb.append(this.sdkExtInfo);
            String sign = "";
            try {
                sign = WAUtil.getMD5Hex(sb.toString());
            } catch (NoSuchAlgorithmException e) {
                String errorMsg = LogUtil.getStackTrace(e);
                LogUtil.e(WAConstants.logTag,"WASdkIab--Create order request sign error:" + errorMsg);
                result.setCode(400);
                result.setMessage("Get md5 sign error");
                return result;
            }

            try {
                SortedMap<String, Object> requestParams = new TreeMap<String, Object>();
                requestParams.put("sdkVer", SdkVersion.version);
                requestParams.put("sdkType", "android");
                requestParams.put("os", WASdkProperties.getInstance().getOS());
                requestParams.put("runPlatform", "android");
                requestParams.put("clientId", WASdkProperties.getInstance().getClientId());
                requestParams.put("appId", WASdkProperties.getInstance().getSdkAppId());
                requestParams.put("userId", userId);
                requestParams.put("gameUserId", gameUserId);
                requestParams.put("nickName", gameUserNickname);
                requestParams.put("puserName", platformUserName);
                requestParams.put("serverId", gameServerId);
                requestParams.put("channel", this.channel);
                requestParams.put("productId", this.productId);
                requestParams.put("productName", this.productName);
                requestParams.put("orderAmountMicros", this.amount);
                requestParams.put("currencyCode", this.currency);
                requestParams.put("extInfo", this.extInfo);
                if (!StringUtil.isEmpty(cpsChannel)) {
                    requestParams.put("cpsChannel", cpsChannel);
                }
                requestParams.put("collectionInfo", collectionInfo);
                requestParams.put("sdkExtInfo", this.sdkExtInfo);
                requestParams.put("osign", sign);

                HttpResult<String> httpResult = HttpRequest.httpPostRequest(
                        WAConstants.logTag, WASdkProperties.getInstance()
                                .getSdkRequestBaseUrl()
                                + WASdkConstants.URL_CREATE_ORDER, requestParams);

                // Only an HTTP 200 body is parsed; the result code then comes from the JSON code
                // field, and order data is copied only for codes 200 and 4046. Any other status
                // gives 400 with the status text.
                if (HttpURLConnection.HTTP_OK == httpResult.getResponseCode()) {
                    JSONObject jo = new JSONObject(httpResult.getResponseData());
                    int code = jo.optInt("code");
                    result.setCode(code);
                    result.setMessage(jo.optString("msg"));
                    if(200 == code || 4046 == code) {
                        result.setDataFromJSONObject(jo);
                    }
                } else {
                    result.setCode(400);
                    result.setMessage("Http request error: "+httpResult.getResponseCode()+"--"+httpResult.getResponseMessage());
                }
            } catch (IOException e) {
                result.setCode(400);
                result.setMessage(e.toString());
                LogUtil.e(WAConstants.logTag,
                        "WASdkIab--" + LogUtil.getStackTrace(e));
            } catch (JSONException e) {
                result.setCode(400);
                result.setMessage(e.toString());
                LogUtil.e(WAConstants.logTag,
                        "WASdkIab--" + LogUtil.getStackTrace(e));
            }
            return result;
        }

        /**
         * A cancelled task reports onCancel instead of a result.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (null != callback) {
                callback.onCancel();
            }
        }

        @Override
        protected void onPostExecute(WAPayOrderResult result) {
            deliverResult(result);
        }

        /**
         * Only code 200 counts as success; a 4046 result goes to onError but still carries the
         * parsed order data.
         */
        protected void deliverResult(WAPayOrderResult result) {
            if (result.getCode() == 200) {
                if(null != this.callback){
                    callback.onSuccess(result.getCode(),result.getMessage(),result);
                }
            } else {
                if(null != this.callback){
                    callback.onError(result.getCode(), result.getMessage(),result, null);
                }
            }

        }
    }
}
