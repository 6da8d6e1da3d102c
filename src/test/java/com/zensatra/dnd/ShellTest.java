/*
 * Tests the game shell that surrounds the engine. Each test starts the game through Device and
 * clears the Lua messages. It then either passes nativeCallJava the code Lua would send or calls
 * the dnd, AndroidHelper or ErrorHelper method the engine calls. Effects are checked through
 * Robolectric shadows, the Lua message log, files in the writable path or ShellEndpoints. Many of
 * the helpers keep static state, so a test sets flags such as the exit dialog's explicitly before
 * relying on them.
 */
package com.zensatra.dnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.zensatra.dnd.error.ErrorHelper;
import com.zensatra.dnd.sdk.CurSdkHelper;
import com.zensatra.dnd.sync.Common;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaSide;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import host.Device;
import stubserver.ShellEndpoints;

/** The game shell's jobs, started as the engine and its Lua side start them. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /**
     * Runs every task queued on the main looper so that posted UI work has finished before the
     * test asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clearing after startup means received() holds only what the test's own calls sent.
     */
    private static dnd start() {
        dnd game = Device.startGame();
        Cocos2dxLuaSide.clear();
        return game;
    }

    /** The first view of a type in the window's tree (what dnd shows over the game). */
    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, with children in index order; the loop stops at once for a view that is not
        // a ViewGroup, and the result is null when nothing matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void luaCodesReachTheirJobs() {
        start();
        // Startup stores the device locale's language and country under these keys.
        assertEquals(Locale.getDefault().getLanguage(), Cocos2dxHelper.getStringForKey("LOCAL_LANGUAGE", ""));
        assertEquals(Locale.getDefault().getCountry(), Cocos2dxHelper.getStringForKey("LOCAL_COUNTRY", ""));
        // Code 999 writes the text to the LUA_LOG log tag.
        Cocos2dxHelper.nativeCallJava("hello from lua", 999);
        assertTrue(ShadowLog.getLogsForTag("LUA_LOG").stream().anyMatch(l -> l.msg.equals("hello from lua")));
        // With the value " 0 ", code 998 leaves no tracking SDK; with "1" below, one is set.
        Cocos2dxHelper.nativeCallJava(" 0 ", 998);
        assertNull(CurSdkHelper.getTrackingSdk());
        Cocos2dxHelper.nativeCallJava("level|3", 3002); // tracking off: goes nowhere
        Cocos2dxHelper.nativeCallJava("1", 998);
        assertNotNull(CurSdkHelper.getTrackingSdk());
        // Code 997 turns the debug flag on with "1" and off with "0".
        Cocos2dxHelper.nativeCallJava("1", 997);
        assertTrue(Common.getDebug());
        Cocos2dxHelper.nativeCallJava("0", 997);
        assertFalse(Common.getDebug());
        // Code 10007 with this value sets the flag that removes the play-effect check.
        Cocos2dxHelper.nativeCallJava("BASIC_REMOVE_PLAYEFFECT_CHECK", 10007);
        assertTrue(AndroidHelper.isRemovePlayEffectCheck());
    }

    @Test
    public void memoryReachesLua() {
        dnd game = start();
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Both numbers must come back to Lua unchanged: total memory first, then available memory.
        info.totalMem = 3892314112L;
        info.availMem = 1073741824L;
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        Cocos2dxHelper.nativeCallJava("", 20003);
        // The reply is posted to the main thread, so the looper is idled before the check.
        idle();
        assertEquals(Arrays.asList("lOnGetMemoryCallBack|3892314112|1073741824"), Cocos2dxLuaSide.received());
    }

    /** The Back key as the window delivers it, then the renderer's next frame. */
    private static void back(dnd game) {
        View window = game.getWindow().getDecorView();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // A frame is drawn after the key so that the check that follows sees whatever the key
        // passed on to Lua.
        Cocos2dxRenderer.onDrawFrame();
    }

    @Test
    public void backKeyOpensTheExitDialogOnce() {
        dnd game = start();
        // Starts with the exit dialog marked closed, whatever an earlier test left in this static
        // flag.
        AndroidHelper.setCallExitDialog(false);
        // Code 10002 also appears below, after the exit dialog opens, to let a later Back reach
        // Lua again.
        Cocos2dxHelper.nativeCallJava("", 10002);
        game.displayWebView(0, 0, 100, 100);
        back(game);
        // Nothing may reach Lua while the web view is showing, including the Back press and this
        // request.
        Cocos2dxHelper.nativeCallJava("SHOW_EXITGAME_DIALOG", 10000);
        Cocos2dxRenderer.onDrawFrame();
        assertEquals("ignored while a web view shows", 0, Cocos2dxLuaSide.received().size());
        game.removeWebView();
        // The first Back after the web view is removed reaches Lua; the second is dropped because
        // the exit dialog now counts as open.
        back(game);
        assertEquals(Arrays.asList("lOnBackBtnClick|"), Cocos2dxLuaSide.received());
        back(game);
        assertEquals("ignored while the dialog is open", 1, Cocos2dxLuaSide.received().size());
        Cocos2dxHelper.nativeCallJava("", 10002);
        back(game);
        assertEquals(Arrays.asList("lOnBackBtnClick|", "lOnBackBtnClick|"), Cocos2dxLuaSide.received());
        // Code 10001 finishes the activity and kills the process.
        Cocos2dxHelper.nativeCallJava("", 10001);
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void webViewLifeCycle() {
        dnd game = start();
        assertFalse(game.webViewIsVisable());
        // The arguments become the left and top margins and the width and height, as checked
        // below.
        game.displayWebView(10, 20, 300, 200);
        idle();
        WebView web = find(game.getWindow().getDecorView(), WebView.class);
        assertTrue(game.webViewIsVisable());
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) web.getLayoutParams();
        assertEquals(Arrays.asList(10, 20, 300, 200), Arrays.asList(params.leftMargin, params.topMargin, params.width, params.height));
        game.updateURL("http://127.0.0.1:18650/notice.html");
        assertEquals("http://127.0.0.1:18650/notice.html", shadowOf(web).getLastLoadedUrl());
        game.removeWebView();
        // Removing twice must still leave the view hidden and detached.
        game.removeWebView();
        assertFalse(game.webViewIsVisable());
        assertNull(web.getParent());
    }

    @Test
    public void uuidSurvivesRestart() {
        start();
        // The UUID is returned as bytes; this one ends in "java", and startup has already saved
        // it.
        String uuid = new String(dnd.getUUID());
        assertTrue(uuid.endsWith("java") && AndroidHelper.hadSelfUUID());
        // A second start reads the saved value back unchanged.
        start();
        assertEquals(uuid, new String(dnd.getUUID()));
        // Saving a blank value counts as having no UUID, so getSelfUUID yields a different one.
        AndroidHelper.saveSelfUUID(" ");
        assertFalse(AndroidHelper.hadSelfUUID());
        assertNotEquals(uuid, AndroidHelper.getSelfUUID());
    }

    @Test
    public void errorReportReachesServerDecryptable() throws Exception {
        start();
        File dump = new File(dnd.m_strWriteablePath, "crash.dmp");
        Files.write(dump.toPath(), "native crash at 0x1c".getBytes("UTF-8"));
        // Code 10005 sets the URL the error report is posted to, here the stub server.
        Cocos2dxHelper.nativeCallJava("http://127.0.0.1:18650/error/androidcollect.action", 10005);
        int before = ShellEndpoints.reports().size();
        // No wait follows the call, so the report must already be recorded when it returns, at the
        // index counted before.
        ErrorHelper.sendErrorToGMServer(dump.getPath(), "uuid-42");
        Map<String, String> report = ShellEndpoints.reports().get(before);
        assertEquals("uuid-42", report.get("sys_uuid"));
        assertEquals("Android", report.get("sys_name"));
        Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // The DES key is the first 8 characters of the key string, the length DES takes; the error
        // field is Base64 of the ECB and PKCS5 ciphertext and must decrypt to the dump's text.
        des.init(Cipher.DECRYPT_MODE, new SecretKeySpec("ERROR_REPORT_KEY_PLACEHOLDER".substring(0, 8).getBytes("UTF-8"), "DES"));
        assertEquals("native crash at 0x1c", new String(des.doFinal(Base64.getDecoder().decode(report.get("error"))), "UTF-8"));
    }

    @Test
    public void deletesOldResourceTree() throws Exception {
        start();
        File old = new File(dnd.m_strWriteablePath, "res_v1");
        // A nested tree with files forces code 10003 to delete recursively rather than remove one
        // empty directory.
        assertTrue(new File(old, "ui/icons").mkdirs());
        Files.write(new File(old, "ui/icons/a.png").toPath(), new byte[]{1});
        Files.write(new File(old, "main.lua").toPath(), new byte[]{2});
        Cocos2dxHelper.nativeCallJava(old.getPath(), 10003);
        assertFalse(old.exists());
    }

    @Test
    public void videoShowsAndFinishes() {
        start();
        // A separate activity built through a controller so that the test can drive pause and
        // resume.
        ActivityController<dnd> controller = Robolectric.buildActivity(dnd.class).setup();
        dnd game = controller.get();
        dnd.playVideo();
        VideoView video = find(game.getWindow().getDecorView(), VideoView.class);
        ShadowVideoView shadow = shadowOf(video);
        // The video path must point at a file that exists and is not empty.
        assertTrue(new File(shadow.getVideoPath()).length() > 0);
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        // Completing playback detaches the view and clears PlayVideo's reference to it.
        shadow.getOnCompletionListener().onCompletion(null);
        assertTrue(PlayVideo.shareInstance().videoViewIsNull());
        assertNull(video.getParent());

        dnd.playVideo();
        // Pausing and resuming removes a video that is still showing.
        controller.pause().resume();
        assertTrue("a video still showing is removed on resume", PlayVideo.shareInstance().videoViewIsNull());
        // Code 10006 with NOT_REMOVE keeps the video across a resume until onVideoFinish removes
        // it.
        Cocos2dxHelper.nativeCallJava("NOT_REMOVE", 10006);
        dnd.playVideo();
        controller.pause().resume();
        assertFalse(PlayVideo.shareInstance().videoViewIsNull());
        PlayVideo.shareInstance().onVideoFinish();
        assertNull(find(game.getWindow().getDecorView(), VideoView.class));
    }

    @Test
    public void permissionDialogShownUntilRefused() {
        dnd game = start();
        String[] wanted = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // The arguments are the title, message, confirm text, refuse text, activity and
        // permissions.
        AndroidHelper.showPermissionRequestDialog("title", "msg", "confirm", "never", game, wanted);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming requests both permissions from the activity in the order given.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList(wanted), Arrays.asList(shadowOf(game).getLastRequestedPermission().requestedPermissions));
        AndroidHelper.showPermissionRequestDialog("title", "msg", "confirm", "never", game, wanted);
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        // Until the user refuses, each call shows a new dialog.
        assertNotEquals(dialog, again);
        // After the refusal, a further call shows no new dialog, so the latest dialog is still the
        // refused one.
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        AndroidHelper.showPermissionRequestDialog("title", "msg", "confirm", "never", game, wanted);
        assertSame(again, ShadowDialog.getLatestDialog());
    }

    @Test
    public void nativeHelperCalls() {
        dnd game = start();
        // onBtnBack sends lOnBackBtnClick to Lua directly, with no key event or frame needed.
        AndroidHelper.onBtnBack();
        assertEquals(Arrays.asList("lOnBackBtnClick|"), Cocos2dxLuaSide.received());
        AndroidHelper.refreshResumeTime();
        // Right after refreshResumeTime, checkCanPlaySound reports false.
        assertFalse(AndroidHelper.checkCanPlaySound());
        // The game's own package counts as installed; an absent package does not.
        assertTrue(AndroidHelper.checkAppAvailable(game.getPackageName()));
        assertFalse(AndroidHelper.checkAppAvailable("com.example.absent"));
        assertFalse(AndroidHelper.isBackground(game));
        // ASynBrowUrl starts an ACTION_VIEW intent for the URL from the game activity.
        dnd.ASynBrowUrl("http://127.0.0.1:18650/news");
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://127.0.0.1:18650/news", view.getAction() + " " + view.getData());
        // Startup sets the flag that hides the navigation bar on the decor view.
        assertNotEquals(0, game.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Test
    public void crashReportOffersMail() throws Exception {
        dnd game = start();
        File dump = new File(game.getFilesDir(), "last.dmp");
        Files.write(dump.toPath(), new byte[]{7});
        // the engine's part after a native crash
        game.startActivity(new Intent(game, CrashHandler.class).putExtra("dumpPath", dump.getPath()));
        // The intent the game started is built into a real CrashHandler, whose setup starts the
        // mail intent.
        CrashHandler handler = Robolectric.buildActivity(CrashHandler.class, shadowOf(game).getNextStartedActivity()).setup().get();
        Intent mail = shadowOf(handler).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // the mail app reads the dump through a content: URI (a file: one may not leave the app)
        Uri stream = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // Reading through the content resolver proves that the URI resolves to the dump's single
        // byte.
        assertEquals(7, game.getContentResolver().openInputStream(stream).read());
        assertEquals("", mail.getStringExtra(Intent.EXTRA_TEXT)); // the device's logcat holds no log here
        // The subject opens with a fixed prefix, then the version CrashHandler.getVersion returns,
        // then " on ".
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Crash: ppyz v" + CrashHandler.getVersion(game) + " on "));
        // No toast appears on this path.
        assertNull(ShadowToast.getLatestToast());
    }
}
