/*
 * Tests that Lua codes 4002 to 4005 schedule, remove and open local notifications and pass their
 * data back to Lua. Each Lua call goes through Cocos2dxHelper.nativeCallJava, and the main looper
 * is then idled so that posted work runs. Results are read from the notifications the shadowed
 * NotificationManager holds and from the strings Cocos2dxLuaSide received. Time-delayed
 * notifications appear only when the looper clock is advanced.
 */
package com.zensatra.dnd.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;

import com.zensatra.dnd.dnd;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaSide;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import host.Device;

/** JPush's local push jobs (4002–4005) from Lua, through the JPush stand-in's notifications. */
@RunWith(RobolectricTestRunner.class)
public class JPushTest {
    private Application app;

    @Before
    public void start() {
        // Auto-scheduling makes alarms fire when the looper clock reaches them, so a notification
        // scheduled with a delay is posted once the test calls idleFor.
        ShadowAlarmManager.setAutoSchedule(true);
        app = RuntimeEnvironment.getApplication();
        Device.startGame();
        // Clears the recorded Lua calls so that received() lists only what this test caused.
        Cocos2dxLuaSide.clear();
    }

    /**
     * The params come first and the code second; idle runs tasks already due without moving the
     * clock.
     */
    private static void lua(int code, String params) {
        Cocos2dxHelper.nativeCallJava(params, code);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives the title of every notification the shadowed manager holds, in its order.
     */
    private List<String> shownTitles() {
        List<String> titles = new ArrayList<String>();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            titles.add(shadowOf(n).getContentTitle().toString());
        }
        return titles;
    }

    @Test
    public void openedLocalNotificationHandsItsDataToLuaUntilCleaned() throws Exception {
        // Schedules notification 7 with the field 1 and the extra data {"k":1}; the empty check
        // below shows nothing is posted until the clock moves one second.
        lua(4003, "1|7|Title|Body|1|{\"k\":1}");
        assertTrue(shownTitles().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("Title"), shownTitles());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sends the first notification's content intent as a tap would; the idle that follows lets
        // the receiver run.
        shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // PushReceiver brought the game to the front
        assertEquals(dnd.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // 4004 hands the stored data to Lua as "callback|data"; after 4005 cleans it, the next
        // 4004 adds nothing, so the count stays at one.
        lua(4004, "");
        assertEquals(Arrays.asList("lOnSdkPushExDataCallBack|{\"k\":1}"), Cocos2dxLuaSide.received());
        lua(4005, "");
        lua(4004, "");
        assertEquals(1, Cocos2dxLuaSide.received().size());
    }

    @Test
    public void removedLocalNotificationsAreNotShown() {
        // Ids 7 and 8 use delay field 1 and id 9 uses 5, so after two seconds only 8 has fired
        // once 7 is removed.
        lua(4003, "1|7|Seven|Body|1|{}");
        lua(4003, "1|8|Eight|Body|1|{}");
        lua(4003, "1|9|Nine|Body|5|{}");
        lua(4002, "7");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("Eight"), shownTitles());
        // The id -1 removes everything: the already shown Eight and the pending Nine, which would
        // otherwise appear by second five.
        lua(4002, "-1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(shownTitles().isEmpty());
    }

    @Test
    public void notificationOpenedInTheBackgroundStillBringsTheGameAndItsData() {
        // from Android 8 an app in the background may not start a service
        Context background = new ContextWrapper(app) {
            @Override
            public ComponentName startService(Intent service) {
                throw new IllegalStateException("Not allowed to start service " + service + ": app is in background");
            }
        };
        // Of the extras JSON, only the exData value "bg" reaches Lua.
        new PushReceiver().onReceive(background, new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"exData\":\"bg\"}"));
        // The started activity is recorded on the application, because the wrapper passes
        // startActivity through to it.
        assertEquals(dnd.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        lua(4004, "");
        assertEquals(Arrays.asList("lOnSdkPushExDataCallBack|bg"), Cocos2dxLuaSide.received());
    }
}
