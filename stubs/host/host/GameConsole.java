/*
 * The start's host part (not part of the app): it boots Robolectric as the device, starts the SDK's
 * backend stand-in, starts dnd through the engine stand-in, and then plays the engine's Lua side on
 * standard input. Each line "CODE|params" goes to Cocos2dxHelper.nativeCallJava(params, CODE);
 * "tap TEXT" clicks the visible view showing TEXT; "wait N" lets N seconds pass; "open TITLE" opens the
 * posted notification with that title; "fcm k=v ..." delivers a Firebase message as FCM would;
 * "token T" gives the app a new Firebase token; "call CLASS.METHOD|args" calls Java as the Lua-Java bridge
 * and native code do; "key back" is the Back key; "crash PATH" opens CrashHandler as the engine does after
 * a native crash; "google ID" (or "google" alone, backing out) answers Google's sign-in screen. After each
 * line the renderer draws a frame, and the console prints the posted notifications and what the top
 * dialog or activity shows. Strings sent to Lua are printed as "lua: ...". The device drives the app's
 * activities' life cycle and keeps the game's key/value store between starts (target/device/).
 * Run it with ./run (README).
 */
package host;

import android.app.Activity;
import android.app.Dialog;
import android.app.QueuedWork;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.zensatra.dnd.CrashHandler;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaSide;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameConsole {
    /** The game's key/value store, kept by the device between starts (the SDK's stores start empty, as the stand-in server does). */
    private static final File STORE = new File("target/device/Cocos2dxPrefsFile.xml");
    /** The app's activities, top first, each as {its controller, the intent that started it}. */
    private final Deque<Object[]> stack = new ArrayDeque<Object[]>();
    /** The last activity of another app that was started: {the caller, the intent}. */
    private Object[] external;

    @Test
    public void run() throws Exception {
        Cocos2dxLuaSide.echo = System.out;
        ShadowAlarmManager.setAutoSchedule(true);
        File prefs = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs/" + STORE.getName());
        if (STORE.exists()) {
            prefs.getParentFile().mkdirs();
            Files.copy(STORE.toPath(), prefs.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Device.startFirebase(RuntimeEnvironment.getApplication());
        stack.push(new Object[]{Device.launchGame(), null});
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
                } else if (line.equals("key back")) {
                    View window = top();
                    window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                } else if (line.startsWith("call ")) {
                    call(line.substring(5).trim());
                } else if (line.startsWith("crash ")) {
                    game().startActivity(new Intent(game(), CrashHandler.class).putExtra("dumpPath", line.substring(6).trim()));
                } else if (line.equals("google") || line.startsWith("google ")) {
                    if (external == null || !((Intent) external[1]).getComponent().getClassName().endsWith(".SignInHubActivity")) {
                        System.out.println("nothing asks for a Google account");
                    } else {
                        GoogleSignInScreen.answer((Activity) external[0], (Intent) external[1], line.length() > 7 ? line.substring(7).trim() : null);
                        external = null;
                    }
                } else if (line.startsWith("open ")) {
                    NotificationManager manager = (NotificationManager) game().getSystemService(Context.NOTIFICATION_SERVICE);
                    for (StatusBarNotification shown : manager.getActiveNotifications()) {
                        Notification n = shown.getNotification();
                        if (line.substring(5).trim().contentEquals(shadowOf(n).getContentTitle())) {
                            n.contentIntent.send();
                            // as the system does, opening an auto-cancel notification removes it
                            if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                                manager.cancel(shown.getTag(), shown.getId());
                            }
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
                System.out.println("error: " + (e instanceof InvocationTargetException ? e.getCause() : e));
            }
            settle();
            QueuedWork.waitToFinish();
            if (prefs.exists()) {
                STORE.getParentFile().mkdirs();
                Files.copy(prefs.toPath(), STORE.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            if (ShadowProcess.wasKilled(Process.myPid())) {
                System.out.println("game ended: its process was killed");
                return;
            }
        }
    }

    /** The Lua-Java bridge: "CLASS.METHOD|arg|...", static or on the running game activity as native code calls it. */
    private void call(String spec) throws Exception {
        int bar = spec.indexOf('|');
        String name = bar < 0 ? spec : spec.substring(0, bar);
        String[] args = bar < 0 ? new String[0] : spec.substring(bar + 1).split("\\|", -1);
        int dot = name.lastIndexOf('.');
        for (Method method : Class.forName(name.substring(0, dot)).getMethods()) {
            if (method.getName().equals(name.substring(dot + 1)) && method.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = convert(method.getParameterTypes()[i], args[i].trim());
                }
                Object answer = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : game(), values);
                if (method.getReturnType() != void.class) {
                    System.out.println("java: " + (answer instanceof char[] ? new String((char[]) answer) : answer));
                }
                return;
            }
        }
        System.out.println("error: no method " + name + " with " + args.length + " arguments");
    }

    /** An argument for its parameter's type; a Context parameter gets the running game, as native code passes it. */
    private Object convert(Class<?> type, String text) {
        if (type == int.class) {
            return Integer.valueOf(text);
        } else if (type == long.class) {
            return Long.valueOf(text);
        } else if (type == float.class) {
            return Float.valueOf(text);
        } else if (type == boolean.class) {
            return Boolean.valueOf(text);
        }
        return type.isInstance(game()) ? game() : text;
    }

    private static Activity activity(Object[] entry) {
        return ((ActivityController<?>) entry[0]).get();
    }

    private Activity game() {
        return activity(stack.peekLast());
    }

    /** Runs the main looper while background work (the SDK's HTTP calls) finishes, then shows the screen. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(40);
            host();
        }
        Cocos2dxRenderer.onDrawFrame();
        for (Notification n : notifications()) {
            System.out.println("notification: " + shadowOf(n).getContentTitle() + " | " + shadowOf(n).getContentText());
        }
        System.out.println("screen: " + texts(top()));
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) game().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * The device's part: starts the app's own activities that were asked for, and returns their results,
     * pausing and stopping the activity below and restarting it as a device does.
     */
    private void host() {
        Activity current = activity(stack.peek());
        Intent next = shadowOf(current.getApplication()).getNextStartedActivity();
        if (next != null) {
            String cls = next.getComponent() == null ? null : next.getComponent().getClassName();
            if (cls != null && cls.equals(game().getClass().getName())) {
                System.out.println("to front: " + cls);
            } else if (cls != null && (cls.startsWith("com.zensatra.") || cls.startsWith("com.wa.sdk."))) {
                try {
                    Class<? extends Activity> type = Class.forName(cls).asSubclass(Activity.class);
                    ActivityController<?> below = (ActivityController<?>) stack.peek()[0];
                    below.pause();
                    stack.push(new Object[]{Robolectric.buildActivity(type, next).setup(), next});
                    below.stop();
                } catch (ClassNotFoundException e) {
                    System.out.println("started: " + next);
                }
            } else {
                external = new Object[]{current, next};
                System.out.println("started: " + next + " " + next.getExtras());
            }
        }
        Activity top = activity(stack.peek());
        if (stack.size() > 1 && top.isFinishing()) {
            Object[] done = stack.pop();
            ActivityController<?> finished = (ActivityController<?>) done[0];
            ActivityController<?> caller = (ActivityController<?>) stack.peek()[0];
            finished.pause();
            caller.restart();
            shadowOf(caller.get()).receiveResult((Intent) done[1], shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
            caller.resume();
            finished.stop().destroy();
        }
    }

    /** The window on top: the newest showing dialog of the top activity, else that activity. */
    private View top() {
        Activity top = activity(stack.peek());
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context owner = dialogs.get(i).getContext();
            while (owner instanceof ContextWrapper && owner != top) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (owner == top && dialogs.get(i).isShowing()) {
                return dialogs.get(i).getWindow().getDecorView();
            }
        }
        return top.getWindow().getDecorView();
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
        if (view instanceof VideoView) {
            out.add("[video " + shadowOf((VideoView) view).getVideoPath() + "]");
        } else if (view instanceof WebView) {
            out.add("[web " + ((WebView) view).getUrl() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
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
