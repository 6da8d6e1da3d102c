/*
 * Tests login through Lua code 1000 and the WINGA user component. The cases are a guest login
 * through the dialog, automatic re-login with the last platform, logout through 1010, and refused
 * or failed sign-ins. Before each test an observer registered on the WINGA USR component records
 * every login result code and every logout. Each test then compares that whole sequence in one
 * string at its end. Login outcomes are also read from the lOnLoginSuccess line sent to Lua and
 * from the users in BackendState.
 */
package com.wa.sdk.wa.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.observer.WAUserObserver;
import com.wa.sdk.wa.user.login.LoginDialog;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaSide;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import host.Device;
import host.GoogleSignInScreen;
import stubserver.BackendState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** What the WINGA component tells its observers (push listens the same way). */
    private final List<String> observed = new ArrayList<>();
    /**
     * The game activity; Google sign-in results are delivered to it through its shadow.
     */
    private Activity game;

    @Before
    public void startGame() {
        game = Device.startGame();
        ((WAIUser) WAComponentFactory.createComponent("WINGA", "USR")).registerUserObserver(new WAUserObserver() {
            @Override
            public void onLoginResult(int code, String message, WALoginResult result) {
                // Records the code, with " first" appended for a first login, for example "200
                // first".
                observed.add(code + (result != null && result.isFirstLogin() ? " first" : ""));
            }

            @Override
            public void onLogout() {
                observed.add("logout");
            }
        });
        // Cleared after startup so that only this test's Lua messages are searched.
        Cocos2dxLuaSide.clear();
    }

    @Test
    public void guestLoginThenAutoLoginThenLogout() {
        Cocos2dxHelper.nativeCallJava("", 1000);
        assertTrue(Device.waitFor(() -> loginDialog() != null));
        // Before the guest is picked, Lua has already received lOnEnableUserCenter|2.
        assertTrue(Cocos2dxLuaSide.received().contains("lOnEnableUserCenter|2"));
        assertTrue(Device.tap(loginDialog().getWindow().getDecorView(), "GUEST"));
        assertTrue(Device.waitFor(() -> loginLine() != null));
        // Fields: the callback name, the user id and the token.
        String[] login = loginLine().split("\\|");
        BackendState.User user = BackendState.users.get(login[1]);
        // The token sent to Lua matches the backend's token for the user, and the user's WINGA
        // binding is this device's client id.
        assertEquals(user.token, login[2]);
        assertEquals(WASdkProperties.getInstance().getClientId(), user.bindings.get("WINGA"));
        assertEquals(login[1], WASdkProperties.getInstance().getUserId());
        // A successful login closes the dialog.
        assertNull(loginDialog());

        // The last platform logs in again without the dialog: the same user, not a first login.
        Cocos2dxLuaSide.clear();
        Cocos2dxHelper.nativeCallJava("", 1000);
        assertTrue(Device.waitFor(() -> loginLine() != null));
        assertNull(loginDialog());
        assertEquals(login[1], loginLine().split("\\|")[1]);

        // Logout takes effect at once: the SDK's user id becomes -1 without waiting.
        Cocos2dxHelper.nativeCallJava("", 1010);
        assertEquals("-1", WASdkProperties.getInstance().getUserId());
        Cocos2dxLuaSide.clear();
        Cocos2dxHelper.nativeCallJava("", 1000);
        // After logout, 1000 shows the dialog again instead of logging in, and no success line
        // arrives.
        assertTrue(Device.waitFor(() -> loginDialog() != null));
        assertNull(loginLine());
        // Observer order: the guest's first login, the automatic re-login, then the logout.
        assertEquals("[200 first, 200, logout]", observed.toString());
    }

    @Test
    public void refusedLoginsKeepTheDialogAndGoogleSignInCompletesIt() throws Exception {
        Cocos2dxHelper.nativeCallJava("", 1000);
        assertTrue(Device.waitFor(() -> loginDialog() != null));
        LoginDialog dialog = loginDialog();
        // Backing out of Google's sign-in screen: no login, the dialog stays.
        assertTrue(Device.tap(dialog.getWindow().getDecorView(), "GOOGLE"));
        GoogleSignInScreen.answer(game, shadowOf(game).getNextStartedActivity(), null);
        assertTrue(dialog.isShowing());
        assertNull(loginLine());
        // An account that comes back without an ID token is a failed sign-in: no WA login is tried.
        assertTrue(Device.tap(dialog.getWindow().getDecorView(), "GOOGLE"));
        // A RESULT_OK with a success status is delivered by hand, and idling runs the game's
        // handling of it.
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", GoogleSignInAccount.createDefault()).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());

        // The server refuses a WINGA login whose token is not the user's.
        final int[] refused = new int[1];
        ((WAIUser) WAComponentFactory.createComponent("WINGA", "USR")).loginWA("WINGA", "100001", "not-the-token",
                new WACallback<WALoginResult>() {
                    @Override
                    public void onSuccess(int code, String message, WALoginResult result) {
                        fail("refused login succeeded");
                    }

                    @Override
                    public void onCancel() {
                        fail("refused login cancelled");
                    }

                    @Override
                    public void onError(int code, String message, WALoginResult result, Throwable throwable) {
                        refused[0] = code;
                    }
                }, "", "");
        // The callback arrives off the calling thread; refused starts at 0, so any nonzero value
        // means an error came back.
        assertTrue(Device.waitFor(() -> refused[0] != 0));
        // 4014 is the error code this refusal produces; the observer records it too.
        assertEquals(4014, refused[0]);
        // The refusal leaves the SDK logged out.
        assertEquals("-1", WASdkProperties.getInstance().getUserId());

        // Picking a Google account on the sign-in screen completes the login.
        assertTrue(Device.tap(dialog.getWindow().getDecorView(), "GOOGLE"));
        // Picking g-1 logs in through the same dialog that stayed open through the failures above.
        GoogleSignInScreen.answer(game, shadowOf(game).getNextStartedActivity(), "g-1");
        assertTrue(Device.waitFor(() -> loginLine() != null));
        String userId = loginLine().split("\\|")[1];
        assertEquals("g-1", BackendState.users.get(userId).bindings.get("GOOGLE"));
        assertFalse(dialog.isShowing());
        // The canceled and tokenless sign-ins produce no observer entry; only the refusal and the
        // Google first login do.
        assertEquals("[4014, 200 first]", observed.toString());
    }

    /**
     * Dismissed dialogs stay in the shown list, so only a LoginDialog that is still showing
     * counts; returns null otherwise.
     */
    private static LoginDialog loginDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof LoginDialog && dialog.isShowing()) {
                return (LoginDialog) dialog;
            }
        }
        return null;
    }

    /**
     * Returns the first login-success line sent to Lua, or null while none has arrived.
     */
    private static String loginLine() {
        for (String line : Cocos2dxLuaSide.received()) {
            if (line.startsWith("lOnLoginSuccess|")) {
                return line;
            }
        }
        return null;
    }
}
