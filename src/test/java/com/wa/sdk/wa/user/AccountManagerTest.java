/*
 * Tests the user center that Lua code 1011 opens after the guest login made in guestLogin. Each
 * test opens WAAccountActivity from the intent the game started and taps rows and dialogs through
 * Device. Google's sign-in activity is answered with GoogleSignInScreen. Three results are then
 * read: the first account row's texts, the user bindings in BackendState, and the Lua messages
 * counted by luaGot. In these tests each successful bind, unbind, new account and switch adds one
 * lOnGotoFirstScene, so the tests compare running totals. The guest id saved at setup is the user
 * that the final switch must return to.
 */
package com.wa.sdk.wa.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.wa.sdk.wa.R;
import com.wa.sdk.wa.core.ConfigManager;
import com.wa.sdk.wa.user.ui.activity.WAAccountActivity;
import com.zensatra.dnd.dnd;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaSide;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import host.Device;
import host.GoogleSignInScreen;
import stubserver.BackendState;

/**
 * The user center (Lua code 1011) after a guest login: bind, unbind, a new account, switch back.
 * Google's sign-in screen is answered by its stand-in, as a person picking an account.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    /**
     * The game activity from Device.startGame; the user center's intent is read from its shadow.
     */
    private dnd game;
    /**
     * User id of the guest logged in before each test.
     */
    private String guest;

    @Before
    public void guestLogin() {
        Cocos2dxLuaSide.clear();
        game = Device.startGame();
        Cocos2dxHelper.nativeCallJava("", 1000);
        // Polls until the latest dialog is showing a GUEST button.
        assertTrue(Device.waitFor(() -> ShadowDialog.getLatestDialog() != null && Device.find(decor(ShadowDialog.getLatestDialog()), "GUEST") != null));
        Device.tap(decor(ShadowDialog.getLatestDialog()), "GUEST");
        // Exactly one login success must reach Lua since the clear at the start of setup.
        assertTrue(Device.waitFor(() -> luaGot("lOnLoginSuccess") == 1));
        guest = userId();
    }

    @Test
    public void bindThenUnbindTheLastPlatform() throws Exception {
        WAAccountActivity center = openUserCenter();
        // An unbound row reads the label GOOGLE: with a trailing space, the id text Unbound and
        // the button Bind.
        assertEquals("[GOOGLE: , Unbound, Bind]", row(center).toString());

        // Binding closes meanwhile: the row's button follows the status of its next action.
        ConfigManager.getInstance().getClientConfig().setBindStatus(0);
        signInWithGoogle(center, "Bind", "g-bind-1");
        assertTrue(Device.waitFor(() -> row(center).contains("Unbind")));
        // The backend now binds the picked Google id to the guest.
        assertEquals("g-bind-1", user(guest).bindings.get("GOOGLE"));
        assertEquals(1, luaGot("lOnGotoFirstScene"));
        Button button = center.findViewById(R.id.wa_sdk_btn_facebook_bind);
        // With bind status 0, the button now offering Unbind stays enabled.
        assertTrue(button.isEnabled());

        // The last platform of a user this device can still log in to as a guest: a warning first.
        Device.tap(decor(center), "Unbind");
        // The tap raises a warning instead of unbinding at once, so the latest dialog is that
        // warning.
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(center.getString(R.string.wa_sdk_warning_last_account), shadowOf(warning).getMessage().toString());
        // Confirming the warning performs the unbind.
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Device.waitFor(() -> row(center).contains("Bind")));
        assertFalse(user(guest).bindings.containsKey("GOOGLE"));
        assertEquals(2, luaGot("lOnGotoFirstScene"));
        // The same button now offers Bind while binding is closed, so it is disabled.
        assertFalse(button.isEnabled());
        // Opens binding again so that the steps after this one see the normal status.
        ConfigManager.getInstance().getClientConfig().setBindStatus(1);

        // With no client config (its request failed at start) the row still draws, its button off.
        Field config = ConfigManager.class.getDeclaredField("clientConfig");
        // The loaded config is saved so that the finally block can restore it even if the
        // assertion fails, leaving the singleton as it was.
        config.setAccessible(true);
        Object loaded = config.get(ConfigManager.getInstance());
        config.set(ConfigManager.getInstance(), null);
        try {
            ListView list = center.findViewById(R.id.wa_sdk_lv_account_list);
            // getView builds a fresh row from the adapter while the config is null, instead of
            // reading the row already on screen.
            assertFalse(list.getAdapter().getView(0, null, list).findViewById(R.id.wa_sdk_btn_facebook_bind).isEnabled());
        } finally {
            config.set(ConfigManager.getInstance(), loaded);
        }
    }

    @Test
    public void newAccountThenSwitchBackThroughTheBoundPlatform() throws Exception {
        WAAccountActivity center = openUserCenter();
        // Binds g-switch-1 to the guest before the account changes.
        signInWithGoogle(center, "Bind", "g-switch-1");
        assertTrue(Device.waitFor(() -> row(center).contains("Unbind")));

        // Create account first asks for confirmation; the positive button carries on.
        Device.tap(decor(center), center.getString(R.string.wa_sdk_create_account));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The new account is the second lOnGotoFirstScene, after the bind, and it closes the
        // center.
        assertTrue(Device.waitFor(() -> luaGot("lOnGotoFirstScene") == 2 && center.isFinishing()));
        // Read from the login session, which now holds the created user.
        String created = userId();
        assertNotEquals(guest, created);
        // The new account took this device's guest identity.
        assertTrue(user(created).bindings.containsKey("WINGA"));
        assertFalse(user(guest).bindings.containsKey("WINGA"));

        // The Google account stays with the first user: binding it to the new one is refused.
        WAAccountActivity second = openUserCenter();
        signInWithGoogle(second, "Bind", "g-switch-1");
        // The refusal is shown only as a toast, so the test polls until the latest toast has that
        // text.
        assertTrue(Device.waitFor(() -> second.getString(R.string.wa_sdk_account_bound_other_user).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("[GOOGLE: , Unbound, Bind]", row(second).toString());
        assertEquals(2, luaGot("lOnGotoFirstScene"));

        // Switch account leads to a platform choice, and idling lets it show before GOOGLE is
        // tapped.
        Device.tap(decor(second), second.getString(R.string.wa_sdk_switch_account));
        shadowOf(Looper.getMainLooper()).idle();
        // Signing in with g-switch-1 logs in the guest, because that Google id is still bound to
        // the guest.
        signInWithGoogle(second, "GOOGLE", "g-switch-1");
        assertTrue(Device.waitFor(() -> luaGot("lOnGotoFirstScene") == 3 && second.isFinishing()));
        assertEquals(guest, userId());
    }

    /**
     * Sends 1011, builds WAAccountActivity from the intent the game started, and does not return
     * until the row's bind button exists and is enabled.
     */
    private WAAccountActivity openUserCenter() {
        Cocos2dxHelper.nativeCallJava("", 1011);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(WAAccountActivity.class.getName(), intent.getComponent().getClassName());
        WAAccountActivity center = Robolectric.buildActivity(WAAccountActivity.class, intent).setup().get();
        assertTrue(Device.waitFor(() -> {
            Button button = center.findViewById(R.id.wa_sdk_btn_facebook_bind);
            return button != null && button.isEnabled();
        }));
        return center;
    }

    /** Taps text, then answers the Google sign-in screen it starts with that Google account. */
    private void signInWithGoogle(Activity activity, String text, String googleId) throws Exception {
        Device.tap(decor(activity), text);
        // Answers the activity that the tap started with the given account.
        GoogleSignInScreen.answer(activity, shadowOf(activity).getNextStartedActivity(), googleId);
    }

    /** Texts of the first account row: platform, id, button. */
    private static List<String> row(Activity activity) {
        ListView list = activity.findViewById(R.id.wa_sdk_lv_account_list);
        // Asks the adapter for a new row, so the texts reflect its current data even if the list
        // has not redrawn.
        View row = list.getAdapter().getView(0, null, list);
        List<String> texts = new ArrayList<>();
        // The three ids in order: platform label, bound id, bind button.
        for (int id : new int[]{R.id.wa_sdk_tv_item_bind_account_label, R.id.wa_sdk_tv_item_bind_account_id, R.id.wa_sdk_btn_facebook_bind}) {
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static String userId() {
        // A new session object reads what the SDK stored, so it reflects the latest login or
        // switch.
        return new WALoginSession(RuntimeEnvironment.getApplication()).getUserId();
    }

    private static BackendState.User user(String userId) {
        // Null if the backend stub has no such user.
        return BackendState.users.get(userId);
    }

    /**
     * Counts every message to Lua that starts with the given text, repeats included, since the
     * last clear.
     */
    private static int luaGot(String function) {
        int count = 0;
        for (String message : Cocos2dxLuaSide.received()) {
            count += message.startsWith(function) ? 1 : 0;
        }
        return count;
    }

    /**
     * The root of the window's views, where Device searches for texts to tap.
     */
    private static View decor(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static View decor(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }
}
