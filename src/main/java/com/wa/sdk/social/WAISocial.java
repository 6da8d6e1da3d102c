/*
 * Gives every social-component method a default body. A subclass overrides only the operations its
 * platform offers, and callers can invoke any method on any component. Each default that takes a
 * callback goes through notSupported, which calls onError directly before the method returns. The
 * methods without a callback either do nothing or return a fixed value. The error message names
 * the method and the runtime subclass, which shows which component lacked the override.
 */
package com.wa.sdk.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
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

/**
 * SOC component base. A component overrides what its platform serves; every other member answers
 * a given callback with onError(400), as WASocialProxy does for a missing platform, or returns
 * 400 / false.
 */
public abstract class WAISocial {

    /**
     * Without an override, allowFallBack and outputContentUrl are ignored and the callback gets
     * onError(400, "share not supported by <subclass name>", null, null).
     */
    public void share(Activity activity, WAShareContent shareContent, boolean allowFallBack,
                      String outputContentUrl, WACallback<WAShareResult> callback) {
        notSupported(callback, "share");
    }

    public void appInvite(Activity activity, String appLinkUrl, String previewImageUrl,
                          WACallback<WAResult> callback) {
        notSupported(callback, "appInvite");
    }

    public void queryInvitableFriends(Activity activity, long limit, WACallback<WAFriendsResult> callback) {
        notSupported(callback, "queryInvitableFriends");
    }

    /**
     * Both sendRequest overloads report the same api name, so the error text does not tell which
     * one a caller used.
     */
    public void sendRequest(Activity activity, String actionType, String objectId, String to,
                            List<String> suggestionUserIds, WACallback<WARequestSendResult> callback,
                            String extComp) {
        notSupported(callback, "sendRequest");
    }

    public void sendRequest(Activity activity, String title, String message,
                            WACallback<WARequestSendResult> callback, String extComp) {
        notSupported(callback, "sendRequest");
    }

    public void gameInvite(Activity activity, String previewImageUrl, String message, List<String> to,
                           WACallback<WAInviteResult> callback) {
        notSupported(callback, "gameInvite");
    }

    /**
     * Needs no Activity, but the default still only fails through the callback; nothing is
     * recorded.
     */
    public void createInviteRecord(String appTid, Collection<String> invitees, WACallback<WAResult> callback) {
        notSupported(callback, "createInviteRecord");
    }

    public void inviteInstallReward(Activity activity, WACallback<WAResult> callback) {
        notSupported(callback, "inviteInstallReward");
    }

    public void inviteEventReward(String eventName, WACallback<WAResult> callback) {
        notSupported(callback, "inviteEventReward");
    }

    public void queryFriends(Activity activity, WACallback<WAFriendsResult> callback) {
        notSupported(callback, "queryFriends");
    }

    public void queryFBGraphObjects(Activity activity, String requestType,
                                    WACallback<WAFBGraphObjectResult> callback) {
        notSupported(callback, "queryFBGraphObjects");
    }

    /**
     * Sending and asking for a gift share the WAGiftingResult type. Each default fails under its
     * own name, fbSendGift or fbAskForGift.
     */
    public void fbSendGift(Activity activity, String message, String requestType, String requestData,
                           List<String> to, WACallback<WAGiftingResult> callback) {
        notSupported(callback, "fbSendGift");
    }

    public void fbAskForGift(Activity activity, String message, String requestType, String requestData,
                             List<String> to, WACallback<WAGiftingResult> callback) {
        notSupported(callback, "fbAskForGift");
    }

    public void fbQueryReceivedGifts(Activity activity, WACallback<WAFBGameRequestResult> callback) {
        notSupported(callback, "fbQueryReceivedGifts");
    }

    public void fbQueryAskForGiftRequests(Activity activity, WACallback<WAFBGameRequestResult> callback) {
        notSupported(callback, "fbQueryAskForGiftRequests");
    }

    public void fbDeleteRequest(Activity activity, String requestId, WACallback<WAResult> callback) {
        notSupported(callback, "fbDeleteRequest");
    }

    /**
     * The callback carries a WAPlayer, not a result object, and the default never builds one;
     * onError is its only path.
     */
    public void signInGame(Activity activity, WACallback<WAPlayer> callback) {
        notSupported(callback, "signInGame");
    }

    /**
     * Does nothing and reports nothing, so calling it on a component without game sign-in returns
     * silently.
     */
    public void signOutGame() {
    }

    public void unlockAchievement(Context context, String id, WACallback<WAUpdateAchievementResult> callback) {
        notSupported(callback, "unlockAchievement");
    }

    public void increaseAchievement(Context context, String id, int count,
                                    WACallback<WAUpdateAchievementResult> callback) {
        notSupported(callback, "increaseAchievement");
    }

    /**
     * With no callback, the returned 400 is the only sign that the component has no achievement
     * display.
     */
    public int displayAchievement(Activity activity) {
        return 400;
    }

    /**
     * Fails in both ways at once: the callback gets onError(400, ...) and the method returns 400,
     * so a caller checking both sees the failure in each.
     */
    public int displayAchievement(Activity activity, WACallback<WAResult> callback) {
        notSupported(callback, "displayAchievement");
        return 400;
    }

    /**
     * Returns false without any check, the same answer as when no player is signed in.
     */
    public boolean isGameSignedIn(Context context) {
        return false;
    }

    public void setStepsAchievement(Context context, String id, int count,
                                    WACallback<WAUpdateAchievementResult> callback) {
        notSupported(callback, "setStepsAchievement");
    }

    public void revealAchievement(Context context, String id, WACallback<WAUpdateAchievementResult> callback) {
        notSupported(callback, "revealAchievement");
    }

    public void loadAchievements(Context context, boolean forceReload, WACallback<WALoadAchievementResult> callback) {
        notSupported(callback, "loadAchievements");
    }

    public void getGroupByGid(Activity activity, String[] groupIds, String lang, WACallback<WAGroupResult> callback) {
        notSupported(callback, "getGroupByGid");
    }

    public void getCurrentAppLinkedGroup(Activity activity, String lang, WACallback<WAGroupResult> callback) {
        notSupported(callback, "getCurrentAppLinkedGroup");
    }

    public void getCurrentUserGroup(Activity activity, String lang, WACallback<WAGroupResult> callback) {
        notSupported(callback, "getCurrentUserGroup");
    }

    /**
     * The callback type is Boolean, yet the default never delivers true or false; only
     * onError(400) is called.
     */
    public void isCurrentUserGroupMember(Activity activity, String groupId, String lang,
                                         WACallback<Boolean> callback) {
        notSupported(callback, "isCurrentUserGroupMember");
    }

    public void joinGroup(Activity activity, String groupId, String lang, WACallback<WAResult> callback) {
        notSupported(callback, "joinGroup");
    }

    /**
     * Has no callback and does nothing, so a component that cannot open group pages gives the
     * caller no sign of it.
     */
    public void openGroupPage(Activity activity, String groupId, String lang) {
    }

    public void queryInitInfoIntent(Activity activity, WACallback<String> callback) {
        notSupported(callback, "queryInitInfoIntent");
    }

    public void queryUserDetail(Activity activity, String userId, WACallback<String> callback) {
        notSupported(callback, "queryUserDetail");
    }

    public void inviteFriendUI(Activity activity, String data, WACallback<WARequestSendResult> callback) {
        notSupported(callback, "inviteFriendUI");
    }

    /**
     * The Integer callback gets no value from the default; uploadScore and the rank queries below
     * all fail with 400.
     */
    public void uploadScore(Activity activity, int score, String extData, WACallback<Integer> callback) {
        notSupported(callback, "uploadScore");
    }

    public void queryRankFriend(Activity activity, int count, boolean needContainSelf,
                                WACallback<WARankResult> callback) {
        notSupported(callback, "queryRankFriend");
    }

    public void queryGlobalRankList(Activity activity, int count, boolean needContainSelf,
                                    WACallback<WARankResult> callback) {
        notSupported(callback, "queryGlobalRankList");
    }

    public void queryGlobalRankListUI(Activity activity, int type, WACallback<Integer> callback) {
        notSupported(callback, "queryGlobalRankListUI");
    }

    /**
     * Does nothing with the activity or intent, so a component without share entry handling can be
     * called safely at this point.
     */
    public void entryShareInit(Activity activity, Intent intent) {
    }

    /**
     * A null callback makes the call a no-op, so a caller that passes none gets no error at all.
     * getClass() gives the runtime subclass, not WAISocial. For a subclass whose queryFriends is
     * not overridden, the message reads "queryFriends not supported by <subclass name>". The last
     * two onError arguments are null here.
     */
    private void notSupported(WACallback<?> callback, String api) {
        if (callback != null) {
            callback.onError(400, api + " not supported by " + getClass().getName(), null, null);
        }
    }
}
