/*
 * Converts the SDK's link content into a Facebook ShareLinkContent and shows the share dialog. The
 * Facebook callback is registered on one static CallbackManager. A WACallbackManager entry under
 * the dialog's request code passes the later activity result into that manager. The Facebook
 * outcome is then translated into the SDK callback's codes. Without a callback, nothing is
 * registered and the dialog's result goes unreported.
 */
package com.wa.sdk.fb.social;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.social.WAISocial;
import com.wa.sdk.social.model.WAShareContent;
import com.wa.sdk.social.model.WAShareLinkContent;
import com.wa.sdk.social.model.WAShareResult;

/**
 * FACEBOOK SOC component: shares a link through the Facebook share dialog. The dialog's result
 * comes back as an activity result (WACommonProxy → WACallbackManager) and is told to the given
 * callback.
 */
public class WAFBSocial extends WAISocial {

    /**
     * One manager for every share in the process, because the bridge entry below forwards results
     * into it by request code.
     */
    private static final CallbackManager CALLBACK_MANAGER = CallbackManager.Factory.create();

    @Override
    public void share(Activity activity, WAShareContent shareContent, boolean allowFallBack,
                      String outputContentUrl, final WACallback<WAShareResult> callback) {
        // Any content other than a link fails at once with code 400, a null result and no cause.
        // With a null callback it simply returns without showing anything.
        if (!(shareContent instanceof WAShareLinkContent)) {
            if (callback != null) {
                callback.onError(400, "Facebook share supports link content only", null, null);
            }
            return;
        }
        // Initialises the Facebook SDK from the application context if nothing has done so yet,
        // before the builder and dialog use it.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
        }
        // Each field is copied as it is, so null fields stay unset on the Facebook content.
        WAShareLinkContent link = (WAShareLinkContent) shareContent;
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(link.getContentUri())
                .setContentTitle(link.getContentTitle())
                .setContentDescription(link.getContentDescription())
                .setPeopleIds(link.getPeopleIds())
                .setPlaceId(link.getPlaceId())
                .setRef(link.getRef())
                .build();

        final ShareDialog dialog = new ShareDialog(activity);
        if (callback != null) {
            // Success becomes code 200, with the post id appended to the message and the result's
            // code set to match. Errors become code 400, with the Facebook exception passed as the
            // cause. Cancel is passed straight through.
            dialog.registerCallback(CALLBACK_MANAGER, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    WAShareResult shareResult = new WAShareResult();
                    shareResult.setCode(200);
                    shareResult.setMessage("Share success: " + result.getPostId());
                    callback.onSuccess(200, shareResult.getMessage(), shareResult);
                }

                @Override
                public void onCancel() {
                    callback.onCancel();
                }

                @Override
                public void onError(FacebookException error) {
                    callback.onError(400, "Share failed: " + error.getMessage(), null, error);
                }
            });
            // Replaces any earlier entry under the same request code, so only the latest dialog's
            // callback receives results.
            WACallbackManager.getInstance().registerCallbackImpl(dialog.getRequestCode(),
                    new WACallbackManagerImpl.Callback() {
                        @Override
                        public boolean onActivityResult(int resultCode, Intent data) {
                            // The request code is handed back because CallbackManager dispatches
                            // results by request code to the callback the dialog registered.
                            return CALLBACK_MANAGER.onActivityResult(dialog.getRequestCode(), resultCode, data);
                        }
                    });
        }
        // Shown only after both registrations, so the activity result can find them when it comes
        // back.
        dialog.show(content);
    }
}
