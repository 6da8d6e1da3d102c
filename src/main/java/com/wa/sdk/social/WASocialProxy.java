/*
 * Routes social features such as sharing, invites, requests, friend queries, achievements, groups
 * and ranks to a WAISocial object that WAComponentFactory returns for a platform key and the
 * module key "SOC". Most methods take that key as plaf, while the fb-prefixed methods and
 * queryFBGraphObjects always use "FACEBOOK". When no component comes back, most callback methods
 * call onError with 400 and a message naming the platform. Some methods only write an error log,
 * the int-returning ones return 400 and isGameSignedIn returns false. The class keeps no state,
 * asks the factory again on every call, and entryShareInit sends one intent to every registered
 * "SOC" component.
 */
package com.wa.sdk.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.social.model.WAFBGameRequestResult;
import com.wa.sdk.social.model.WAFBGraphObjectResult;
import com.wa.sdk.social.model.WAFriendsResult;
import com.wa.sdk.social.model.WAGiftingResult;
import com.wa.sdk.social.model.WAGroupResult;
import com.wa.sdk.social.model.WAInviteResult;
import com.wa.sdk.social.model.WALoadAchievementResult;
import com.wa.sdk.social.model.WAPlayer;
import com.wa.sdk.social.model.WARankResult;
import com.wa.sdk.social.model.WARequestSendResult;
import com.wa.sdk.social.model.WAShareContent;
import com.wa.sdk.social.model.WAShareResult;
import com.wa.sdk.social.model.WAUpdateAchievementResult;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * All members are static and the class has no fields, so nothing here is shared between calls. Any
 * state lives in WASdkProperties, the factory or the components it returns.
 */
public class WASocialProxy {

    /**
     * Asks the factory for a "SOC" component under plaf, and a null result gives false. A non-null
     * component that is not a WAISocial throws ClassCastException at the cast instead of returning
     * false.
     */
    public static boolean isAvailable(String plaf) {
        return (WAISocial) WAComponentFactory.createComponent(plaf, "SOC") != null;
    }

    /**
     * 获取当前支持的渠道
     * @return
     */
    public static String getCurrChannel(){
        // Every component registered for the "SOC" module. Only each value's getPlaf() is read;
        // the keys are ignored.
        Map<String, WAComponent> maps = WASdkProperties.getInstance().getComponentsByModule("SOC");
        // Starting from the empty string means an empty map makes the method return "".
        String channel = "";
        // Scans in the map's iteration order and stops at the first plaf that is not "WINGA". For
        // example, entries WINGA then FACEBOOK give FACEBOOK. If every entry is WINGA, channel
        // holds the last value read, which is "WINGA".
        for (Map.Entry<String, WAComponent> entry : maps.entrySet()){
            channel = entry.getValue().getPlaf();
            // The comparison uses equals on the plaf value, so it is case-sensitive: a plaf of
            // "winga" counts as a different platform and stops the loop.
            if (!channel.equals("WINGA"))
                break;
        }
        return channel;
    }

    /**
     * 分享
     *
     * @param activity         activity
     * @param plaf             平台
     * @param waShareContent   分享内容
     * @param allowFallBack    是否允许 fall back
     * @param outputContentUrl 自定义分享链接
     * @param resultCallback   结果回调
     */
    public static void share(Activity activity, String plaf, WAShareContent waShareContent,
                             boolean allowFallBack, String outputContentUrl,
                             WACallback<WAShareResult> resultCallback) {
        // Each call asks the factory again for the component under plaf and "SOC". Every method
        // below that takes plaf repeats this lookup-then-forward pattern.
        WAISocial social = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        // Only a non-null component gets the call, with allowFallBack, outputContentUrl and the
        // share content passed on unchanged. Its result reaches the caller through resultCallback.
        if (social != null) {
            social.share(activity, waShareContent, allowFallBack, outputContentUrl, resultCallback);
        } else {
            // The callback is optional. With a null callback and a missing platform, this method
            // reports nothing at all, because unlike the achievement methods it writes no log.
            if (resultCallback != null) {
                // Code 400 and the message naming plaf and "SOC" make up the missing-platform
                // error throughout this class. The last two arguments are always null in this
                // path.
                resultCallback.onError(400,
                        "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
        }
    }

    /**
     * 分享, 不允许 fall back
     *
     * @param activity         activity
     * @param plaf             平台
     * @param waShareContent   分享内容
     * @param outputContentUrl 自定义分享链接
     * @param resultCallback   结果回调
     */
    public static void share(Activity activity, String plaf, WAShareContent waShareContent,
                             String outputContentUrl, WACallback<WAShareResult> resultCallback) {
        // Fixes allowFallBack to false and delegates to the full overload, so both overloads share
        // the same lookup and error handling.
        share(activity, plaf, waShareContent, false, outputContentUrl, resultCallback);
    }

    public static void appInvite(Activity activity, String plaf, String appLinkUrl,
                                 String previewImageUrl, WACallback<WAResult> resultCallback) {
        // appLinkUrl and previewImageUrl are forwarded as given. Null or empty URLs are not
        // checked here, so any validation is left to the component.
        WAISocial social = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (social != null) {
            social.appInvite(activity, appLinkUrl, previewImageUrl, resultCallback);
        } else {
            if (resultCallback != null) {
                resultCallback.onError(400,
                        "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
        }
    }

    /**
     * limit is passed through as a long with no bound applied here. Zero, negative or very large
     * values reach the component unchanged.
     */
    public static void queryInvitableFriends(Activity activity, String plaf, long limit, WACallback<WAFriendsResult> resultCallback) {
        WAISocial social = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (social != null) {
            social.queryInvitableFriends(activity, limit, resultCallback);
        } else {
            if (resultCallback != null) {
                resultCallback.onError(400,
                        "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
        }
    }

    /**
     * Every argument except plaf is forwarded in the same order, with extComp last. The recipient
     * string and the suggestion list are not checked for null or emptiness here.
     */
    public static void sendRequest(Activity activity, String plaf, String actionType, String objectId, String to, List<String> suggestionUserIds, WACallback<WARequestSendResult> requestSendResultCallback, String extComp) {
        WAISocial social = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (social != null) {
            social.sendRequest(activity, actionType, objectId, to, suggestionUserIds, requestSendResultCallback, extComp);
        } else {
            if (requestSendResultCallback != null) {
                requestSendResultCallback.onError(400,
                        "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
        }
    }

    /**
     * Java selects this overload by argument count: it takes six arguments, while the actionType
     * overload above takes eight. Title, message and extComp are forwarded unchanged.
     */
    public static void sendRequest(Activity activity, String plaf, String title, String message, WACallback<WARequestSendResult> requestSendResultCallback, String extComp) {
        WAISocial social = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (social != null) {
            social.sendRequest(activity, title, message, requestSendResultCallback, extComp);
        } else {
            if (requestSendResultCallback != null) {
                requestSendResultCallback.onError(400,
                        "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
        }
    }

    /**
     * The missing-platform path matches share: onError with 400 when a callback exists, and no log
     * in either case.
     */
    public static void gameInvite(Activity activity, String plaf, String previewImageUrl, String message, List<String> to, WACallback<WAInviteResult> resultCallback) {
        WAISocial social = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        // The if has no braces, so it guards only the single forwarding statement. Any added
        // statement would need braces to stay inside the branch.
        if (social != null)
            social.gameInvite(activity, previewImageUrl, message, to, resultCallback);
        else {
            if (resultCallback != null) {
                resultCallback.onError(400,
                        "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
        }
    }

    /**
     * The component call takes only appTid, invitees and the callback. The error path is the same
     * as in the overload below.
     */
    public static void createInviteRecord(Context context, String plaf, String appTid, Collection<String> invitees, WACallback<WAResult> resultCallback) {
        WAISocial social = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        // This braceless if guards only the next statement, as in gameInvite.
        if (social != null)
            social.createInviteRecord(appTid, invitees, resultCallback);
        else {
            if (resultCallback != null) {
                resultCallback.onError(400,
                        "Platform \"" + plaf + "\" not found module named \"SOC\"",
                        null, null);
            }
        }
    }

    /**
     * Overload for callers without a Context. It uses the same lookup, forwarded arguments and 400
     * error path as the one above.
     */
    public static void createInviteRecord(String plaf, String appTid, Collection<String> invitees, WACallback<WAResult> resultCallback) {
        WAISocial social = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (social != null)
            social.createInviteRecord(appTid, invitees, resultCallback);
        else {
            if (resultCallback != null) {
                resultCallback.onError(400,
                        "Platform \"" + plaf + "\" not found module named \"SOC\"",
                        null, null);
            }
        }
    }

    /**
     * Forwards only the activity and callback. Like the share methods, a missing platform is
     * reported solely through the callback.
     */
    public static void inviteInstallReward(Activity activity, String plaf, WACallback<WAResult> resultCallback) {
        WAISocial social = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (social != null) {
            social.inviteInstallReward(activity, resultCallback);
        } else {
            if (resultCallback != null) {
                resultCallback.onError(400,
                        "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
        }
    }

    /**
     * eventName and the callback are what reach the component. A null or empty eventName is not
     * rejected here.
     */
    public static void inviteEventReward(Activity activity, String plaf, String eventName, WACallback<WAResult> resultCallback) {
        WAISocial social = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (social != null) {
            social.inviteEventReward(eventName, resultCallback);
        } else {
            if (resultCallback != null) {
                resultCallback.onError(400,
                        "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
        }
    }

    /**
     * Overload without an Activity. Its lookup, forwarded arguments and error path match the
     * overload above.
     */
    public static void inviteEventReward(String plaf, String eventName, WACallback<WAResult> resultCallback) {
        WAISocial social = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (social != null) {
            social.inviteEventReward(eventName, resultCallback);
        } else {
            if (resultCallback != null) {
                resultCallback.onError(400,
                        "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
        }
    }

    /**
     * Returns friends asynchronously through the callback. No Activity or platform checks are made
     * beyond the factory lookup.
     */
    public static void queryFriends(Activity activity, String plaf, WACallback<WAFriendsResult> resultCallback) {
        WAISocial social = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (social != null) {
            social.queryFriends(activity, resultCallback);
        } else {
            if (resultCallback != null) {
                resultCallback.onError(400,
                        "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
        }
    }

    /**
     * Facebook平台可用
     *
     * @param activity
     * @param requestType
     * @param resultCallback
     */
    public static void queryFBGraphObjects(Activity activity, String requestType,
                                           WACallback<WAFBGraphObjectResult> resultCallback) {
        // The platform key is fixed to "FACEBOOK", so this works only when a component is
        // registered under that exact key, whatever plaf the caller uses elsewhere. The error
        // message hard-codes the same name.
        WAISocial social = (WAISocial) WAComponentFactory.createComponent("FACEBOOK", "SOC");
        if (social != null) {
            // requestType is forwarded unchanged, and any parsing of it is up to the component.
            social.queryFBGraphObjects(activity, requestType, resultCallback);
        } else {
            if (resultCallback != null) {
                resultCallback.onError(400,
                        "Platform \"FACEBOOK\" not found module named \"SOC\"", null, null);
            }
        }
    }

    /**
     * Facebook平台可用
     *
     * @param activity
     * @param message
     * @param requestType
     * @param requestData
     * @param to
     * @param resultCallback
     */
    public static void fbSendGift(Activity activity, String message, String requestType,
                                  String requestData, List<String> to,
                                  WACallback<WAGiftingResult> resultCallback) {
        // Uses the same fixed "FACEBOOK" key. The message, requestType, requestData and recipient
        // list pass through unchanged.
        WAISocial social = (WAISocial) WAComponentFactory.createComponent("FACEBOOK", "SOC");
        if (social != null) {
            social.fbSendGift(activity, message, requestType, requestData, to, resultCallback);
        } else {
            if (resultCallback != null) {
                resultCallback.onError(400,
                        "Platform \"FACEBOOK\" not found module named \"SOC\"", null, null);
            }
        }
    }

    /**
     * Facebook平台可用
     *
     * @param activity
     * @param message
     * @param requestType
     * @param requestData
     * @param to
     * @param resultCallback
     */
    public static void fbAskForGift(Activity activity, String message, String requestType,
                                    String requestData, List<String> to,
                                    WACallback<WAGiftingResult> resultCallback) {
        // Matches fbSendGift argument for argument but calls the component's fbAskForGift, so the
        // callback receives a WAGiftingResult in the same way.
        WAISocial social = (WAISocial) WAComponentFactory.createComponent("FACEBOOK", "SOC");
        if (social != null) {
            social.fbAskForGift(activity, message, requestType, requestData, to, resultCallback);
        } else {
            if (resultCallback != null) {
                resultCallback.onError(400,
                        "Platform \"FACEBOOK\" not found module named \"SOC\"", null, null);
            }
        }
    }

    /**
     * Facebook平台可用
     *
     * @param activity
     * @param resultCallback
     */
    public static void fbQueryReceivedGifts(Activity activity, WACallback<WAFBGameRequestResult> resultCallback) {
        // Uses the fixed "FACEBOOK" key. Received gifts come back as a WAFBGameRequestResult
        // through the callback, and nothing is returned directly.
        WAISocial social = (WAISocial) WAComponentFactory.createComponent("FACEBOOK", "SOC");
        if (social != null) {
            social.fbQueryReceivedGifts(activity, resultCallback);
        } else {
            if (resultCallback != null) {
                resultCallback.onError(400,
                        "Platform \"FACEBOOK\" not found module named \"SOC\"", null, null);
            }
        }
    }

    /**
     * Facebook平台可用
     *
     * @param activity
     * @param resultCallback
     */
    public static void fbQueryAskForGiftRequests(Activity activity, WACallback<WAFBGameRequestResult> resultCallback) {
        // Same fixed key and error path as fbQueryReceivedGifts, but it calls
        // fbQueryAskForGiftRequests.
        WAISocial social = (WAISocial) WAComponentFactory.createComponent("FACEBOOK", "SOC");
        if (social != null) {
            social.fbQueryAskForGiftRequests(activity, resultCallback);
        } else {
            if (resultCallback != null) {
                resultCallback.onError(400,
                        "Platform \"FACEBOOK\" not found module named \"SOC\"", null, null);
            }
        }
    }

    /**
     * Facebook平台可用
     *
     * @param activity
     * @param requestId
     * @param resultCallback
     */
    public static void fbDeleteRequest(Activity activity, String requestId, WACallback<WAResult> resultCallback) {
        // requestId is forwarded as given, with no null or empty check here, and the outcome
        // arrives as a plain WAResult.
        WAISocial social = (WAISocial) WAComponentFactory.createComponent("FACEBOOK", "SOC");
        if (social != null) {
            social.fbDeleteRequest(activity, requestId, resultCallback);
        } else {
            if (resultCallback != null) {
                resultCallback.onError(400,
                        "Platform \"FACEBOOK\" not found module named \"SOC\"", null, null);
            }
        }
    }

    /*
     * Game api
     */
    /**
     * @param activity activity
     * @param plaf     平台
     */
    public static void signInGame(Activity activity, String plaf, WACallback<WAPlayer> resultCallback) {
        // From here on, most methods handle a missing platform in two ways: the callback gets
        // onError if it is non-null, and an error log is always written, even when the callback is
        // null.
        WAISocial social = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (social != null) {
            social.signInGame(activity, resultCallback);
        } else {
            if (resultCallback != null) {
                resultCallback.onError(400,
                        "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            // Every log call in this class uses this same tag string, so a log filter on it
            // catches all missing-platform messages.
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Sign in game service failed: Platform \"" + plaf + "\" not found");
        }
    }

    /**
     * Has no callback. A missing platform shows up only in the error log, and a successful
     * sign-out reports nothing back here.
     */
    public static void signOutGame(String plaf) {
        WAISocial social = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (social != null) {
            social.signOutGame();
        } else {
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Sign out game service failed: Platform \"" + plaf + "\" not found");
        }
    }

    /**
     * @param context  activity
     * @param plaf     平台
     * @param id       成就ID
     */
    public static void unlockAchievement(Context context, String plaf, String id,
                                         WACallback<WAUpdateAchievementResult> resultCallback) {
        // id is forwarded untouched, and null or empty achievement ids are not checked before the
        // component sees them.
        WAISocial social = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (social != null) {
            social.unlockAchievement(context, id, resultCallback);
        } else {
            if (resultCallback != null) {
                resultCallback.onError(400,
                        "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Unlock achievement failed: Platform \"" + plaf + "\" not found");
        }
    }

    /**
     * @param context 上下文
     * @param plaf    平台
     * @param id      成就ID
     * @param count   累加步数
     */
    public static void increaseAchievement(Context context, String plaf, String id, int count,
                                           WACallback<WAUpdateAchievementResult> resultCallback) {
        // count goes to the component as given, so zero or negative step counts are not rejected
        // here.
        WAISocial social = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (social != null) {
            social.increaseAchievement(context, id, count, resultCallback);
        } else {
            if (resultCallback != null) {
                resultCallback.onError(400,
                        "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Increase achievement failed: Platform \"" + plaf + "\" not found");
        }
    }

    /**
     * @param activity activity
     * @param plaf     平台
     */
    public static int displayAchievement(Activity activity, String plaf) {
        // Returns the component's int result directly. When the platform is missing it returns
        // 400, the same number the callback methods pass to onError.
        WAISocial social = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (social != null) {
            return social.displayAchievement(activity);
        } else {
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Display achievement failed: Platform \"" + plaf + "\" not found");
            return 400;
        }
    }

    /**
     * Callback overload. On a missing platform the callback is never invoked, and only the 400
     * return value and the log report the failure.
     */
    public static int displayAchievement(Activity activity, String plaf, WACallback<WAResult> callback) {
        WAISocial social = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (social != null) {
            return social.displayAchievement(activity, callback);
        } else {
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Display achievement failed: Platform \"" + plaf + "\" not found");
            return 400;
        }
    }

    /**
     * 判断是否已经登陆
     * @param context
     * @param plaf     平台
     * @return 是否登陆
     */
    public static boolean isGameSignedIn(Context context, String plaf) {
        // Returns false both when the component reports no sign-in and when no component exists,
        // so a false result alone does not tell the two cases apart.
        WAISocial social = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (social != null) {
            return social.isGameSignedIn(context);
        } else {
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Display achievement failed: Platform \"" + plaf + "\" not found");
            return false;
        }
    }


    /**
     * @param context 上下文
     * @param id      成就ID
     * @param count   步数
     */
    public static void setStepsAchievement(Context context, String plaf, String id, int count,
                                           WACallback<WAUpdateAchievementResult> resultCallback) {
        // Has the same shape as increaseAchievement but calls the component's setStepsAchievement.
        // count is not validated here.
        WAISocial social = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (social != null) {
            social.setStepsAchievement(context, id, count, resultCallback);
        } else {
            if (resultCallback != null) {
                resultCallback.onError(400,
                        "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }

            LogUtil.e("WA_INTERFACE_3.7.0.1", "Set achievement steps failed: Platform \"" + plaf + "\" not found");
        }
    }

    /**
     * @param context 上下文
     * @param plaf     平台
     * @param id      成就ID
     */
    public static void revealAchievement(Context context, String plaf, String id,
                                         WACallback<WAUpdateAchievementResult> resultCallback) {
        // Same lookup and two-part error reporting as unlockAchievement, but it calls
        // revealAchievement on the component.
        WAISocial social = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (social != null) {
            social.revealAchievement(context, id, resultCallback);
        } else {
            if (resultCallback != null) {
                resultCallback.onError(400,
                        "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Reveal achievement failed: Platform \"" + plaf + "\" not found");
        }
    }

    /**
     * @param context        上下文
     * @param plaf            平台
     * @param forceReload    是否强制重新加载
     * @param resultCallback 回调方法
     */
    public static void loadAchievements(Context context, String plaf, boolean forceReload,
                                        WACallback<WALoadAchievementResult> resultCallback) {
        // forceReload passes through as a boolean, so whether cached data is reused is decided by
        // the component.
        WAISocial social = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (social != null) {
            social.loadAchievements(context, forceReload, resultCallback);
        } else {
            if (resultCallback != null) {
                resultCallback.onError(400,
                        "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Load achievements failed: Platform \"" + plaf + "\" not found");
        }
    }

    /********************   社区    **********************/
    /**
     * 获取 Group 详情
     *
     * @param activity       activity
     * @param plaf           平台
     * @param groupIds       要获取详情的groupId 数组
     * @param lang           语言
     * @param resultCallback 回调方法
     */
    public static void getGroupByGid(Activity activity, String plaf, String[] groupIds, String lang,
                                     WACallback<WAGroupResult> resultCallback) {
        // The groupIds array reference is forwarded as is. A null or empty array is not checked
        // here, and lang is forwarded unchanged.
        WAISocial social = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (social != null) {
            social.getGroupByGid(activity, groupIds, lang, resultCallback);
        } else {
            if (resultCallback != null) {
                resultCallback.onError(400,
                        "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Get group by id failed: Platform \"" + plaf + "\" not found");
        }
    }

    /**
     * 获取当前 App 绑定的Group
     *
     * @param activity       activity
     * @param plaf           平台
     * @param lang           语言
     * @param resultCallback 回调方法
     */
    public static void getCurrentAppLinkedGroup(Activity activity, String plaf, String lang,
                                                WACallback<WAGroupResult> resultCallback) {
        // lang is forwarded unchanged. Missing-platform handling is the same as for getGroupByGid:
        // onError when a callback exists, and an error log always.
        WAISocial social = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (social != null) {
            social.getCurrentAppLinkedGroup(activity, lang, resultCallback);
        } else {
            if (resultCallback != null) {
                resultCallback.onError(400,
                        "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Get Current app linked group failed: Platform \"" + plaf + "\" not found");
        }
    }

    /**
     * 获取当前用户拥有的Group
     *
     * @param activity       activity
     * @param plaf           平台
     * @param lang           语言
     * @param resultCallback 回调方法
     */
    public static void getCurrentUserGroup(Activity activity, String plaf, String lang,
                                           WACallback<WAGroupResult> resultCallback) {
        // Same as getCurrentAppLinkedGroup apart from the component method called. Results arrive
        // as a WAGroupResult through the callback.
        WAISocial social = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (social != null) {
            social.getCurrentUserGroup(activity, lang, resultCallback);
        } else {
            if (resultCallback != null) {
                resultCallback.onError(400,
                        "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Get current user group failed: Platform \"" + plaf + "\" not found");
        }
    }

    /**
     * 判断当前用户是否为功能组的成员
     *
     * @param activity       activity
     * @param plaf           平台
     * @param groupId        要咨询的功能组
     * @param lang           语言
     * @param resultCallback 回调方法
     */
    public static void isCurrentUserGroupMember(Activity activity, String plaf, String groupId,
                                                String lang, WACallback<Boolean> resultCallback) {
        // The answer arrives as a Boolean through the callback. On a missing platform, onError
        // carries 400 instead, so no Boolean value is delivered.
        WAISocial social = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (social != null) {
            social.isCurrentUserGroupMember(activity, groupId, lang, resultCallback);
        } else {
            if (resultCallback != null) {
                resultCallback.onError(400,
                        "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Get current user if member of group failed: Platform \"" + plaf + "\" not found");
        }
    }

    /**
     * 引导用户加入某个功能组
     *
     * @param activity activity
     * @param plaf     平台
     * @param groupId  要加入的功能组
     * @param lang     语言
     */
    public static void joinGroup(Activity activity, String plaf, final String groupId,
                                 String lang, WACallback<WAResult> resultCallback) {
        // groupId is final but is read only once here. The outcome is a WAResult from the
        // component, or onError with 400 when the platform is missing.
        WAISocial social = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (social != null) {
            social.joinGroup(activity, groupId, lang, resultCallback);
        } else {
            if (resultCallback != null) {
                resultCallback.onError(400,
                        "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
            }
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Join group failed: Platform \"" + plaf + "\" not found");
        }
    }


    /**
     * 打开Group页面
     *
     * @param activity activity
     * @param plaf     平台
     * @param groupId  要打开的功能组
     * @param lang     语言
     */
    public static void openGroupPage(Activity activity, String plaf, String groupId, String lang) {
        // Has no callback, so a missing platform is visible only in the error log, and success
        // reports nothing back.
        WAISocial social = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (social != null) {
            social.openGroupPage(activity, groupId, lang);
        } else {
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Open group page failed: Platform \"" + plaf + "\" not found");
        }
    }

    /**
     * query Init Info Intent
     * @param activity
     * @param plaf
     * @param callback
     */
    public static void queryInitInfoIntent(Activity activity, String plaf, WACallback<String> callback) {
        // If the platform is missing, this method only writes a log line and never invokes the
        // callback. The same holds for every method from here through queryGlobalRankListUI, so
        // callers waiting on those callbacks get no answer in that case.
        WAISocial social = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (social != null) {
            social.queryInitInfoIntent(activity, callback);
        } else {
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Query Init Info Intent failed: Platform \"" + plaf + "\" not found");
        }
    }

    /**
     * query User Detail
     * @param activity
     * @param plaf
     * @param userId
     * @param callback
     */
    public static void queryUserDetail(Activity activity, String plaf, String userId, WACallback<String> callback) {
        // userId is forwarded unchanged. With no component found, the callback is never called.
        WAISocial social = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (social != null) {
            social.queryUserDetail(activity, userId, callback);
        } else {
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Query User Detail failed: Platform \"" + plaf + "\" not found");
        }
    }

    /**
     * invite Friend UI
     * @param activity
     * @param plaf
     * @param data
     * @param callback
     */
    public static void inviteFriendUI(Activity activity, String plaf, String data, WACallback<WARequestSendResult> callback) {
        // data is forwarded as an opaque string, with no parsing here. A missing platform produces
        // only a log line.
        WAISocial social = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (social != null) {
            social.inviteFriendUI(activity, data, callback);
        } else {
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Invite Friend UI failed: Platform \"" + plaf + "\" not found");
        }
    }

    /**
     * upload Score
     * @param activity
     * @param plaf
     * @param score
     * @param extData
     * @param callback
     */
    public static void uploadScore(Activity activity, String plaf, int score, String extData,
                                   WACallback<Integer> callback) {
        // score and extData pass through unchanged, and the Integer result comes only from the
        // component's callback.
        WAISocial social = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (social != null) {
            social.uploadScore(activity, score, extData, callback);
        } else {
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Upload Score failed: Platform \"" + plaf + "\" not found");
        }
    }

    /**
     * query Rank Friend
     * @param activity
     * @param plaf
     * @param count
     * @param needContainSelf
     * @param callback
     */
    public static void queryRankFriend(Activity activity, String plaf, int count,
                                       boolean needContainSelf, WACallback<WARankResult> callback) {
        // count and needContainSelf are forwarded without bounds checks, so zero or negative
        // counts reach the component.
        WAISocial social = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (social != null) {
            social.queryRankFriend(activity, count, needContainSelf, callback);
        } else {
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Query Rank Friend failed: Platform \"" + plaf + "\" not found");
        }
    }

    /**
     * query Global Rank List
     * @param activity
     * @param plaf
     * @param count
     * @param needContainSelf
     * @param callback
     */
    public static void queryGlobalRankList(Activity activity, String plaf, int count,
                                           boolean needContainSelf, WACallback<WARankResult> callback) {
        // Same argument handling as queryRankFriend but calls queryGlobalRankList. It also does
        // not invoke the callback when the platform is missing.
        WAISocial social = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (social != null) {
            social.queryGlobalRankList(activity, count, needContainSelf, callback);
        } else {
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Query Global Rank List failed: Platform \"" + plaf + "\" not found");
        }
    }

    /**
     * query Global Rank List UI
     * @param activity
     * @param plaf
     * @param type
     * @param callback
     */
    public static void queryGlobalRankListUI(Activity activity, String plaf, int type, WACallback<Integer> callback) {
        // type is forwarded as a plain int, and its meaning is decided by the component.
        WAISocial social = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
        if (social != null) {
            social.queryGlobalRankListUI(activity, type, callback);
        } else {
            LogUtil.e("WA_INTERFACE_3.7.0.1", "Query Global Rank List UI failed: Platform \"" + plaf + "\" not found");
        }
    }


    /********************   Sharing    **********************/
    public static void entryShareInit(Activity activity, Intent intent) {
        // Takes no plaf. It gets every component registered under "SOC" from WASdkProperties, so
        // all of them take part.
        Map<String, WAComponent> singleMaps = WASdkProperties.getInstance().getComponentsByModule("SOC");
        for (Map.Entry<String, WAComponent> entry : singleMaps.entrySet()) {
            // Each entry is passed back through the factory using its own plaf and module. The
            // cast therefore applies to what the factory returns, not to the stored WAComponent.
            WAISocial social = (WAISocial) WAComponentFactory.createComponent(
                    entry.getValue().getPlaf(),
                    entry.getValue().getModule());
            // Entries for which the factory returns null are skipped without a log. Every other
            // component receives the same activity and intent, in the map's iteration order.
            if (social != null) {
                social.entryShareInit(activity, intent);
            }
        }
    }

}
