/*
 * Handles taps on push notifications that arrive as an internal broadcast. It checks the message
 * id, strips internal routing keys from the extras, and opens a target chosen by actionType. That
 * target is this app itself, through clickAction or its launcher activity, or one described by a
 * JSON actionValue: another installed app, that app's store page, or a web link opened through
 * openLink. Each path sets an openResult code, which goes to WAPushApi.confirmNotificationOpened
 * with the message id. The cleaned extras are then rebroadcast under a separate
 * notification-opened action.
 */
package com.wa.sdk.push.push;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.push.WAPushConstants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class WAPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any intent that is null or carries another action is ignored, so only the internal
        // notification-opened event is handled.
        if (intent != null && "com.wa.sdk.push.intent.INTERNAL_NOTIFICATION_OPENED"
            .equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // A missing or empty msgId ends handling at once: nothing is opened, confirmed or
                // rebroadcast.
                String msgId = extras.getString("msgId", "");
                if (StringUtil.isEmpty(msgId)) {
                    return;
                }

                // Works on a copy so the original keys stay readable below; the copy still holds
                // msgId and is what the launched app and the rebroadcast receive.
                Bundle newExtras = new Bundle(extras);
                newExtras.remove("msgSource");
                newExtras.remove("clickAction");
                newExtras.remove("icon");
                newExtras.remove("actionType");
                newExtras.remove("actionValue");
                newExtras.remove("alertType");

                // An absent actionType falls back to opening this app; the value arrives as a
                // string and is parsed to an int.
                int actionType = Integer.parseInt(extras
                    .getString("actionType",
                        String.valueOf(WAPushConstants.ACTION_TYPE_OPEN_SELF)));

                // Code sent with the confirmation: 1 opened the target app, 2 opened the Play
                // Store app, 3 sent a link through openLink, and empty means nothing was opened or
                // the attempt failed; opening this app itself leaves it empty.
                String openResult = "";
                //action为1时，直接打开应用
                if (WAPushConstants.ACTION_TYPE_OPEN_SELF == actionType) {
                    // With no clickAction, the launcher activity is started by explicit component;
                    // otherwise clickAction becomes the intent action, limited to this package so
                    // no other app's activity answers it.
                    String clickAction = extras.getString(
                        "clickAction", "");
                    String intentAction;
                    if (StringUtil.isEmpty(
                        extras.getString("clickAction", ""))) {
                        intentAction = Intent.ACTION_MAIN;
                    } else {
                        intentAction = clickAction;
                    }

                    final Intent mainIntent = new Intent(intentAction);
                    if (StringUtil.isEmpty(
                        extras.getString("clickAction", ""))) {
                        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        mainIntent.setComponent(
                            context.getPackageManager().getLaunchIntentForPackage(
                                context.getPackageName()).getComponent());
                    } else {
                        mainIntent.setPackage(context.getPackageName());
                    }
                    // The receiver's context is not an activity, so starting one needs a new task.
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(mainIntent);
                    } catch (ActivityNotFoundException e) {
                        LogUtil.e(WAPushConstants.TAG, "Open app failed: " + LogUtil.getStackTrace(e));
                    }
                } else if (WAPushConstants.ACTION_TYPE_OPEN_APP == actionType
                    || WAPushConstants.ACTION_TYPE_NEW_APP == actionType) {
                    // actionValue is a JSON object with optional packageName, deeplink and url; an
                    // empty value opens nothing, but the receiver still confirms with an empty
                    // code and rebroadcasts.
                    String actionValue = extras
                        .getString("actionValue", "");
                    if (!StringUtil.isEmpty(actionValue)) {
                        try {
                            JSONObject actionJson = new JSONObject(actionValue);
                            String packageName = actionJson.optString("packageName", "");
                            String deeplink = actionJson.optString("deeplink", "");
                            String url = actionJson.optString("url", "");
                            //referrer字符串
                            String referrer = "source=WING_Push"
                                + "&appId=" + WASdkProperties.getInstance()
                                .getSdkAppId() + "&msgId=" + newExtras.get(
                                "msgId") + "&packageName=" + context
                                .getPackageName();
                            // The referrer built above tags the open with a source marker, the SDK
                            // app id, the message id and this package, e.g.
                            // source=WING_Push&appId=A&msgId=M&packageName=P. With no packageName
                            // the url is opened as a link with code 3; with no url either, the
                            // code is empty and openLink only logs.
                            if (StringUtil.isEmpty(packageName)) {
                                openResult = "3";
                                if (StringUtil.isEmpty(url)) {
                                    openResult = "";
                                }
                                openLink(context, url, deeplink, referrer);
                            } else {
                                Intent launchIntent = context.getPackageManager()
                                    .getLaunchIntentForPackage(packageName);
                                // A null launch intent means the package has no launchable
                                // activity here, so it is treated as not installed: a given url is
                                // opened, otherwise the store page.
                                if (launchIntent == null) {
                                    if (StringUtil.isEmpty(url)) {
                                        String market = "https://play.google.com/store/apps/details?id=";
                                        String storeUrl = market + packageName + "&referrer=" + deeplink;
                                        // The deeplink goes into the store link raw, with the
                                        // referrer encoded after it as one value. For package p,
                                        // deeplink d and referrer R the link ends id=p&referrer=d
                                        // followed by the encoded &R, where & becomes %26 and =
                                        // becomes %3D; an empty deeplink drops the leading &.
                                        String encodedReferrer = URLEncoder
                                            .encode((StringUtil.isEmpty(deeplink) ? ""
                                                    : "&") + referrer,
                                                "UTF-8");
                                        Uri storeUri = Uri.parse(storeUrl + encodedReferrer);
                                        // Without the Play Store app, the link goes through
                                        // openLink instead, which adds the same referrer to the
                                        // store link and so opens storeUri.
                                        if (context.getPackageManager().getLaunchIntentForPackage(
                                            "com.android.vending")
                                            == null) {
                                            openResult = "3";
                                            openLink(context, market + packageName, deeplink,
                                                referrer);
                                        } else {
                                            //跳转谷歌商店
                                            openResult = "2";
                                            // With the Play Store app present, the store page is
                                            // opened directly and recorded as 2. If starting it
                                            // throws, the code drops to 3 and the plain store link
                                            // goes through openLink, which rebuilds the same
                                            // referrer.
                                            Intent launchIntentMarket = new Intent(
                                                Intent.ACTION_VIEW);
                                            launchIntentMarket.setData(storeUri);
                                            launchIntentMarket.setFlags(
                                                Intent.FLAG_ACTIVITY_NEW_TASK);
                                            try {
                                                context.startActivity(launchIntentMarket);
                                            } catch (Exception e) {
                                                LogUtil.e(WAPushConstants.TAG, LogUtil.getStackTrace(e));
                                                openResult = "3";
                                                openLink(context, market + packageName, deeplink,
                                                    referrer);
                                            }
                                        }
                                    } else {
                                        openResult = "3";
                                        openLink(context, url, deeplink, referrer);
                                    }
                                } else {
                                    //打开应用
                                    openResult = "1";
                                    // The target app is installed, so it starts with the cleaned
                                    // extras and code 1; a failure to start clears the code.
                                    launchIntent.setFlags(
                                        Intent.FLAG_ACTIVITY_NEW_TASK);
                                    launchIntent.putExtras(newExtras);
                                    try {
                                        context.startActivity(launchIntent);
                                    } catch (Exception e) {
                                        LogUtil.e(WAPushConstants.TAG, "Open app failed: " + LogUtil
                                                .getStackTrace(e));
                                        openResult = "";
                                    }
                                }
                            }

                        } catch (JSONException | UnsupportedEncodingException e) {
                            LogUtil.e(WAPushConstants.TAG, "WAPushHandleActivity--Parse actionValue error!" + LogUtil
                                    .getStackTrace(e));
                            // Malformed actionValue JSON or an encoding failure ends the attempt
                            // with an empty code; the confirmation and rebroadcast still follow.
                            openResult = "";
                        }

                    }
                }
                // The confirmation comes after the open attempt, so it carries the final
                // openResult; this receiver always passes 0 as the last argument.
                WAPushApi.getInstance().confirmNotificationOpened(context, msgId, openResult, 0);
                // The rebroadcast uses a different action from the one checked above, so this
                // receiver does not handle it again.
                Intent intentBroadcast = new Intent("com.wa.sdk.push.intent.NOTIFICATION_OPENED");
                intentBroadcast.putExtras(newExtras);
                context.sendBroadcast(intentBroadcast);
            }
        }
    }

    /**
     * Opens url with ACTION_VIEW. An empty url is only logged, and any exception from encoding or
     * starting the activity is logged and swallowed, so callers never see a failure.
     */
    private void openLink(Context context, String url, String deeplink, String referrer) {
        if (StringUtil.isEmpty(url)) {
            LogUtil.e(WAPushConstants.TAG, "Open notification failed：url is null");
        } else {
            try {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                // Only Play Store app links get a referrer: deeplink is added raw as its value,
                // joined with & when url already has a query and ? otherwise, and the encoded
                // referrer follows. For a url ending ?id=p, deeplink d and referrer R, the result
                // ends ?id=p&referrer=d plus the encoded &R; an empty referrer adds nothing after
                // d.
                if (url.contains("play.google.com/store/apps")) {
                    String urlWithReferrer = url + (url.contains("?") ? "&" : "?") + "referrer=" + deeplink;
                    url = urlWithReferrer + (StringUtil.isEmpty(referrer) ? ""
                            : URLEncoder
                                .encode((StringUtil.isEmpty(deeplink) ? "" : "&") + referrer,
                                    "UTF-8"));
                }
                viewIntent.setData(Uri.parse(url));
                viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(viewIntent);
            } catch (Exception e) {
                LogUtil.e(WAPushConstants.TAG, "Open notification failed：" + LogUtil.getStackTrace(e));
            }
        }
    }

}
