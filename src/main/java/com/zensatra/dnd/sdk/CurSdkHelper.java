/*
 * Chooses the concrete SDK classes. getSdk and getPushSdk create a new instance on each call, and
 * the tracking SDK list is built once and cached. trackPurchase packs a purchase into a
 * pipe-joined string and sends it through the Cocos2d-x native bridge with the purchase-tracking
 * code.
 */
package com.zensatra.dnd.sdk;

import com.zensatra.dnd.push.AbstractPushSdk;
import com.zensatra.dnd.push.impl.JPushSdk;
import com.zensatra.dnd.sdk.impl.PorSdk;
import com.zensatra.dnd.sync.AbstractTrackingSdk;
import com.zensatra.dnd.sync.Common;
import com.zensatra.dnd.tracksdk.impl.PorTrackingSdk;
import com.zensatra.dnd.tracksdk.impl.TalkingDataTrackingSdk;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;

/***
 * Sdk入口
 * 
 */
public class CurSdkHelper {


    private static boolean enableTrackingSdk = true;
    /**
     * Built on the first getTrackingSdk call made while tracking is enabled, then reused.
     */
    private static List<AbstractTrackingSdk> tSdks = null;

    public static AbstractSdk getSdk() {

        return new PorSdk();
    }

    // 获取事件跟踪SDK
    public static List<AbstractTrackingSdk> getTrackingSdk() {

        // While tracking is disabled this returns null, so callers must check for it; a list built
        // earlier is kept and returned again once tracking is re-enabled.
        if(isEnableTrackingSdk()){
        if (tSdks == null) {
            tSdks = new ArrayList<AbstractTrackingSdk>();
            tSdks.add(new TalkingDataTrackingSdk());
            
            tSdks.add(new PorTrackingSdk());
        }

        return tSdks;
        } else {
            return null;
        }
    }

    /***
     * Jpush 推送sdk
     * @return
     */
    public static AbstractPushSdk getPushSdk() {

        return new JPushSdk();
    }

    public static boolean isEnableTrackingSdk() {
        return enableTrackingSdk;
    }

    public static void setEnableTrackingSdk(boolean enableTrackingSdk) {
        CurSdkHelper.enableTrackingSdk = enableTrackingSdk;
    }

    /*
     * 通过nativeCallJava传递购买统计参数(类型3003), 中间以|分开
     */
    public static void trackPurchase(String orderId, String packageName, float price, String currencyStr, int payType,
            String ts) {
        // The float uses Java's default formatting; for example ("A1","pkg",5f,"USD",2,"100")
        // gives "A1|pkg|5.0|USD|2|100". A field that contains '|' would shift the fields after it
        // when the string is split.
        String params = orderId + "|" + packageName + "|" + price + "|" + currencyStr + "|" + payType + "|" + ts;
        Cocos2dxHelper.nativeCallJava(params, Common.TRACK_PURCHACE);
    }
}
