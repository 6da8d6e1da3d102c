/*
 * The start's host part (not part of the app): it boots Robolectric as the device, starts the SDK's
 * backend stand-in, starts dnd through the engine stand-in, and then plays the engine's Lua side on
 * standard input. Each line "CODE|params" goes to Cocos2dxHelper.nativeCallJava(params, CODE);
 * "tap TEXT" clicks the visible view showing TEXT; "wait N" lets N seconds pass; "open TITLE" opens the
 * posted notification with that title; "fcm k=v ..." delivers a Firebase message as FCM would;
 * "token T" gives the app a new Firebase token. After each line it prints the posted notifications and
 * what the top dialog or activity shows. Strings sent to Lua are printed as "lua: ...".
 * Run it with ./run (README).
 */
package host;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaSide;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameConsole {
    /** Activities the host has started, top last, each with the intent that started it. */
    private final Deque<Object[]> stack = new ArrayDeque<Object[]>();

    @Test
    public void run() throws Exception {
        Cocos2dxLuaSide.echo = System.out;
        ShadowAlarmManager.setAutoSchedule(true);
        Device.startFirebase(org.robolectric.RuntimeEnvironment.getApplication());
        Activity game = Device.startGame();
        stack.push(new Object[]{game, null});
        System.out.println("dnd started");
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            try {
                if (line.startsWith("tap ")) {
                    tap(line.substring(4));
                } else if (line.startsWith("open ")) {
                    for (Notification n : notifications()) {
                        if (line.substring(5).trim().contentEquals(shadowOf(n).getContentTitle())) {
                            n.contentIntent.send();
                        }
                    }
                } else if (line.startsWith("fcm ")) {
                    List<String> data = new ArrayList<String>();
                    for (String pair : line.substring(4).trim().split(" +")) {
                        data.addAll(Arrays.asList(pair.split("=", 2)));
                    }
                    Device.deliverPushMessage(data.toArray(new String[0]));
                } else if (line.startsWith("token ")) {
                    Device.refreshPushToken(line.substring(6).trim());
                } else if (line.startsWith("wait ")) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(line.substring(5).trim())));
                } else {
                    int bar = line.indexOf('|');
                    String code = bar < 0 ? line : line.substring(0, bar);
                    Cocos2dxHelper.nativeCallJava(bar < 0 ? "" : line.substring(bar + 1), Integer.parseInt(code.trim()));
                }
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            settle();
        }
    }

    /** Runs the main looper while background work (the SDK's HTTP calls) finishes, then shows the screen. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(40);
            host();
        }
        for (Notification n : notifications()) {
            System.out.println("notification: " + shadowOf(n).getContentTitle() + " | " + shadowOf(n).getContentText());
        }
        System.out.println("screen: " + texts(top()));
    }

    private List<Notification> notifications() {
        Activity game = (Activity) stack.peekLast()[0];
        return shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The device's part: starts the app's own activities that were asked for, and returns their results. */
    private void host() {
        Activity current = (Activity) stack.peek()[0];
        Intent next = shadowOf(current.getApplication()).getNextStartedActivity();
        if (next != null) {
            String cls = next.getComponent() == null ? null : next.getComponent().getClassName();
            if (cls != null && cls.equals(((Activity) stack.peekLast()[0]).getClass().getName())) {
                System.out.println("to front: " + cls);
            } else if (cls != null && (cls.startsWith("com.zensatra.") || cls.startsWith("com.wa.sdk."))) {
                try {
                    Class<? extends Activity> type = Class.forName(cls).asSubclass(Activity.class);
                    stack.push(new Object[]{Robolectric.buildActivity(type, next).setup().get(), next});
                } catch (ClassNotFoundException e) {
                    System.out.println("started: " + next);
                }
            } else {
                System.out.println("started: " + next + " " + next.getExtras());
            }
        }
        Activity top = (Activity) stack.peek()[0];
        if (stack.size() > 1 && top.isFinishing()) {
            Object[] done = stack.pop();
            Activity caller = (Activity) stack.peek()[0];
            org.robolectric.shadows.ShadowActivity shadow = shadowOf(top);
            shadowOf(caller).receiveResult((Intent) done[1], shadow.getResultCode(), shadow.getResultIntent());
        }
    }

    private View top() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return ((Activity) stack.peek()[0]).getWindow().getDecorView();
    }

    private static String texts(View root) {
        List<String> out = new ArrayList<String>();
        collect(root, out);
        return String.join(" | ", out);
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    private void tap(String text) {
        if (!Device.tap(top(), text.trim())) {
            System.out.println("nothing shows: " + text);
        }
    }
}
