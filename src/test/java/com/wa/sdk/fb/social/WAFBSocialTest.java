/*
 * Robolectric tests that a link share, started from Lua through nativeCallJava code 1005 or from
 * WASocialProxy.share, opens the Facebook share activity carrying the link, and that the
 * activity's result reaches the share callback. Each test starts the game through
 * Device.startGame; facebookDialog waits for the next started activity, checks it and returns its
 * intent so a result can be fed back to it.
 */
package com.wa.sdk.fb.social;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.FacebookActivity;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.NativeProtocol;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.social.WASocialProxy;
import com.wa.sdk.social.model.WAShareLinkContent;
import com.wa.sdk.social.model.WAShareResult;
import com.zensatra.dnd.dnd;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import host.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WAFBSocialTest {
    private static final String LINK = "https://example.test/x";

    /** The Facebook dialog the game started, checked to carry the shared link. */
    private static Intent facebookDialog(dnd game) {
        // The share may start the activity after the call returns, so the helper polls until one
        // has been started instead of reading it at once.
        assertTrue(Device.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null));
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), intent.getComponent().getClassName());
        Bundle args = intent.getBundleExtra(NativeProtocol.EXTRA_PROTOCOL_METHOD_ARGS);
        // The link sits in the "params" bundle inside the protocol arguments.
        assertEquals(LINK, args.getBundle("params").getString("link"));
        return intent;
    }

    @Test
    public void shareLinkFromLuaOpensTheFacebookShareDialog() {
        dnd game = Device.startGame();
        // Lua joins its parameters with "|": link, title, description; code 1005 falls in the 1000
        // to 1012 range that nativeCallJava sends to the current SDK.
        Cocos2dxHelper.nativeCallJava(LINK + "|Title|Desc", 1005);
        facebookDialog(game);
    }

    @Test
    public void shareWithOnlyTheLink() {
        dnd game = Device.startGame();
        // Title and description may be missing; the link alone is still enough to open the dialog.
        Cocos2dxHelper.nativeCallJava(LINK, 1005);
        facebookDialog(game);
    }

    @Test
    public void theDialogsOutcomeComesBackThroughTheGameToTheCallback() {
        dnd game = Device.startGame();
        final List<String> outcomes = new ArrayList<>();
        WACallback<WAShareResult> callback = new WACallback<WAShareResult>() {
            @Override
            public void onSuccess(int code, String message, WAShareResult result) {
                outcomes.add("success " + code);
            }

            @Override
            public void onCancel() {
                outcomes.add("cancel");
            }

            @Override
            public void onError(int code, String message, WAShareResult result, Throwable throwable) {
                outcomes.add("error " + code);
            }
        };
        WAShareLinkContent content = new WAShareLinkContent.Builder().setContentUri(Uri.parse(LINK)).build();

        WASocialProxy.share(game, "FACEBOOK", content, false, null, callback);
        Intent request = facebookDialog(game);
        Bundle posted = new Bundle();
        posted.putString("completionGesture", "post");
        // A result whose completion gesture is "post" counts as a successful share, reported with
        // code 200.
        shadowOf(game).receiveResult(request, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(request, posted, null));

        WASocialProxy.share(game, "FACEBOOK", content, false, null, callback);
        request = facebookDialog(game);
        // A canceled result carrying FacebookOperationCanceledException must reach onCancel, not
        // onError.
        shadowOf(game).receiveResult(request, Activity.RESULT_CANCELED,
                NativeProtocol.createProtocolResultIntent(request, null, new FacebookOperationCanceledException()));

        // Outcomes arrive in order and once each; an error entry here would mean a result was
        // misread.
        assertEquals("[success 200, cancel]", outcomes.toString());
    }
}
