/*
 * Tests that Lua's tracking codes (998 and 3001 to 3014) reach AppsFlyer through the WA SDK and
 * reach TalkingData, and that malformed messages reach neither. Each code goes through
 * nativeCallJava, followed by a main-looper idle. The results are read back from ShadowLog entries
 * under the tags "WASDK_COMMON" and "TalkingData", and from the level, server id and user id held
 * by WASdkProperties. Tracking is switched back on after each test because one test turns it off.
 */
package com.zensatra.dnd.tracksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.wa.sdk.core.WASdkProperties;
import com.zensatra.dnd.dnd;
import com.zensatra.dnd.sdk.CurSdkHelper;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import host.Device;

/** Lua's tracking codes through both tracking SDKs: AppsFlyer (via the WA SDK) and TalkingData. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    @Before
    public void start() {
        // Starting the game already logs TalkingData's init and its resume of the game activity,
        // which the login test checks.
        Device.startGame();
    }

    @After
    public void enableTracking() {
        // Code 998|0 turns tracking off through CurSdkHelper, so it is switched back on to keep
        // later tests from running with it off.
        CurSdkHelper.setEnableTrackingSdk(true);
    }

    private static void send(int code, String params) {
        Cocos2dxHelper.nativeCallJava(params, code);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What AppsFlyer was handed (WAAFTrackApi logs each trackEvent through WACommonProxy.logEvent). */
    private static String appsFlyer() {
        return lines("WASDK_COMMON");
    }

    private static String talkingData() {
        return lines("TalkingData");
    }

    /**
     * Joins the messages of one tag with newlines, in logged order, so that contains can match
     * several consecutive lines and the (?s) regexes can match across lines.
     */
    private static String lines(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return String.join("\n", messages);
    }

    @Test
    public void loginReachesAppsFlyerAndTalkingData() {
        assertTrue(talkingData().contains("init appId=TD0000000000000000000000000000000"));
        assertTrue(talkingData().contains("resume com.zensatra.dnd.dnd"));
        // The fields are account id, server, name, level and a true flag; with the flag set,
        // AppsFlyer gets ghw_user_create and TalkingData logs type=REGISTERED.
        send(3001, "12345|warrior|Bob|7|true");
        // The log is passed as the message so a failure shows what AppsFlyer was handed.
        assertTrue(appsFlyer(), appsFlyer().matches("(?s).*Event to APPSFLYER at \\d+: ghw_user_create \\{.*nickname=Bob.*"));
        assertTrue(appsFlyer().matches("(?s).*ghw_user_create \\{.*registerTime=\\d+.*"));
        assertEquals(7, WASdkProperties.getInstance().getLevel());
        assertTrue(talkingData(), talkingData().contains("account 12345\naccount 12345 gameServer=warrior\n"
                + "account 12345 name=Bob\naccount 12345 level=7\naccount 12345 type=REGISTERED"));
    }

    @Test
    public void gameUnderAnotherActivityPausesAndResumesTracking() {
        ActivityController<dnd> game = Robolectric.buildActivity(dnd.class).setup();
        ShadowLog.clear();
        // Covering and uncovering the game this way must log exactly one pause and one resume to
        // TalkingData.
        game.pause().stop().restart().resume();
        assertEquals("pause com.zensatra.dnd.dnd\nresume com.zensatra.dnd.dnd", talkingData());
    }

    @Test
    public void eachGameEventReachesAppsFlyer() {
        // Level 8 logs af_level_achieved and sets WASdkProperties' level to 8.
        send(3002, "8|7|warrior|1");
        send(3010, "t1|Slay|main|2");
        // The amount is derived as 120 minus 100, giving 20, while currentAmount keeps 120.
        send(3009, "1|120|100|shop");
        send(3011, "a|b|c|d|3");
        send(3012, "sword|2|1.5");
        // Level 5 becomes the event name EVENT_PLAYER_REACH_LEVEL_5.
        send(3013, "5");
        // The true flag logs isFirstEnter=1, and s1 and p9 become the server id and game user id.
        send(3014, "true|s1|p9");
        String af = appsFlyer();
        assertTrue(af, af.contains(": af_level_achieved {}"));
        assertEquals(8, WASdkProperties.getInstance().getLevel());
        // Each (?=[^}]*key) lookahead finds one key inside the same braces, so the check passes
        // whatever order the parameters print in.
        assertTrue(af.matches("(?s).*: ghw_task_update \\{(?=[^}]*taskId=t1)(?=[^}]*taskName=Slay)(?=[^}]*taskType=main)"
                + "(?=[^}]*taskStatus=2).*"));
        assertTrue(af.matches("(?s).*: ghw_gold_update \\{(?=[^}]*amount=20)(?=[^}]*goldType=1)(?=[^}]*approach=shop)(?=[^}]*currentAmount=120).*"));
        assertTrue(af.contains(": ghw_user_info_update {vip=3}"));
        assertTrue(af.matches("(?s).*: ghw_purchase \\{(?=[^}]*af_content_type=sword)(?=[^}]*af_quantity=2)"
                + "(?=[^}]*af_price=1.5).*"));
        assertTrue(af.contains(": EVENT_PLAYER_REACH_LEVEL_5 {}"));
        assertTrue(af.contains(": ghw_user_import {isFirstEnter=1}"));
        assertEquals("s1", WASdkProperties.getInstance().getServerId());
        assertEquals("p9", WASdkProperties.getInstance().getGameUserId());
    }

    @Test
    public void customEventsMissionsRewardsAndChargesReachTalkingData() {
        // Each key and value is split on '#': item#sword#odd gives item "sword" with the extra
        // part dropped, and count#3 becomes the JSON number 3.
        send(3004, "shop|item#sword#odd|count#3");
        send(3005, "diamond|50");
        // The mission status 0 logs begin, 1 logs completed, and 2 logs failed with the third
        // field as its cause.
        send(3006, "m1|0");
        send(3006, "m1|1");
        send(3006, "m2|2|boss");
        // A purchase is tracked by calling Java directly rather than through a Lua code; the idle
        // runs its posted work.
        CurSdkHelper.trackPurchase("o1", "gem_pack", 0.99f, "USD", 2, "1700000000");
        shadowOf(Looper.getMainLooper()).idle();
        String td = talkingData();
        assertTrue(td, td.matches("(?s).*event shop \\{(?=[^}]*\"item\":\"sword\")(?=[^}]*\"count\":3)[^}]*}.*"));
        assertTrue(td.contains("reward 50.0 reason=diamond"));
        assertTrue(td.contains("mission m1 begin\nmission m1 completed\nmission m2 failed cause=boss"));
        // 0.99f is printed as the double 0.9900000095367432 after float-to-double widening, and
        // the count 2 as 2.0.
        assertTrue(td.contains("charge o1 request iap=gem_pack amount=0.9900000095367432 currency=USD virtualCurrency=2.0"
                + " payment=1700000000\ncharge o1 success"));
    }

    @Test
    public void disablingTrackingStopsEverySdk() {
        send(998, "0");
        send(3001, "12345|warrior|Bob|7|true");
        send(3004, "shop|item#sword|count#3");
        send(3012, "sword|2|1.5");
        assertTrue(appsFlyer(), !appsFlyer().contains("ghw_user_create") && !appsFlyer().contains("ghw_purchase"));
        assertTrue(talkingData(), !talkingData().contains("account") && !talkingData().contains("event"));
    }

    @Test
    public void malformedMessagesAreDropped() {
        // These cover too few fields, a non-numeric level, a non-numeric count, a gold update
        // missing its approach, and an empty level.
        send(3001, "12345|warrior|Bob");
        send(3001, "12345|warrior|Bob|x|true");
        send(3004, "shop|item#sword|count#many");
        send(3009, "1|120|100");
        send(3013, "");
        assertTrue(appsFlyer(), !appsFlyer().matches("(?s).*: (ghw_user_create|ghw_gold_update|EVENT_PLAYER).*"));
        assertTrue(talkingData(), !talkingData().contains("account") && !talkingData().contains("event"));
        // TalkingData takes any account id, AppsFlyer's handler needs a number
        send(3001, "abc|warrior|Bob|7|true");
        assertTrue(talkingData().contains("account abc level=7"));
        // The same account abc that TalkingData accepted produces no user creation for AppsFlyer.
        assertTrue(!appsFlyer().contains("ghw_user_create"));
    }
}
