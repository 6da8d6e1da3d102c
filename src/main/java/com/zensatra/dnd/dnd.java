/*
 * Main activity of a Cocos2d-x game. It loads the native cocos2dcpp library and stores itself in a
 * static context so the static helpers can be called without an instance. It also lays a
 * full-window LinearLayout over the GL view to host an optional WebView. Lifecycle callbacks
 * forward named events to native code through Cocos2dxHelper.nativeCallJava, and activity and
 * permission results go to the object from Cocos2dxHelper.getSdk(). Most static helpers
 * dereference sContext, so they need onCreate to have run first.
 */
package com.zensatra.dnd;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.zensatra.dnd.sync.Common;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

public class dnd extends Cocos2dxActivity {
    static {
        // Loaded in a static initializer so the native library is present before any activity
        // code, including the setup in super.onCreate, runs.
        System.loadLibrary("cocos2dcpp");
    }
    /**
     * Set once in onCreate; static helpers that read it throw a NullPointerException if called
     * before that.
     */
    private static Context sContext;
    /**
     * Non-null only while a page is meant to be shown: displayWebView sets it and removeWebView
     * clears it, both on the UI thread. webViewIsVisable and onKeyDown test it for null.
     */
    private WebView _webView;
    private LinearLayout _webLayout;

    /**
     * Empty until initWriteablePath fills it with the app's internal files directory.
     */
    public static String m_strWriteablePath = new String();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initWriteablePath, which reaches sContext through GetWriteablePath.
        sContext = this;
        dnd.initWriteablePath();
        _webLayout = new LinearLayout(this);
        // The layout covers the whole window above the GL view, and displayWebView places WebViews
        // inside it using margins.
        addContentView(_webLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Requests RGB 565 colour with no alpha channel, a 16-bit depth buffer and an 8-bit
        // stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    // 获取可写目录
    public static Object GetWriteablePath() {
        // Returned as Object, so callers such as initWriteablePath cast it back to String.
        return sContext.getFilesDir().getPath();
    }

    public static void initWriteablePath() {
        m_strWriteablePath = (String) dnd.GetWriteablePath();
        // 单独设置cache目录
        File cacheDir = new File(m_strWriteablePath + "/cache");
        // mkdirs runs only when the directory is absent, so a repeated onCreate leaves an existing
        // cache directory unchanged.
        if (!cacheDir.exists())
            cacheDir.mkdirs();
    }

    // app包名
    public static Object getPackName() {
        return sContext.getPackageName();
    }

    public static Object GetExternalFilesDir() {
        // Returns the same internal files path as GetWriteablePath, not an external storage
        // directory.
        return dnd.GetWriteablePath();
    }

    // Mac地址
    public static Object getMacAddr() {
        WifiManager wifi = (WifiManager) sContext.getSystemService(WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }

    public static Object getDevice() {
        return AndroidHelper.getDeviceDetail();
    }

    // 浏览器异步加载url
    public static void ASynBrowUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        // Starts a view intent from the stored context, so the system chooses which app opens the
        // URL.
        sContext.startActivity(it);
    }

    // 设备UUID
    public static char[] getUUID() {
        return AndroidHelper.getSelfUUID().toCharArray();
    }

    /// 播放视频
    public static void playVideo() {
        // The cast holds because onCreate stores this activity in sContext.
        PlayVideo.SetActivity((dnd) sContext);
        PlayVideo.playVideo("ppyzres/startmv.mp4");
    }

    public static Object getJavaActivity() {
        return sContext;
    }

    public static void onNativeCrashed(String crashMsg) {
    }

    public void updateURL(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread. _webView is dereferenced without a null check, so
                // displayWebView must have run first.
                _webView.loadUrl(url);
            }
        });
    }

    public void removeWebView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Repeated calls do nothing: after the first removal the field is null.
                if (_webView != null) {
                    _webLayout.removeView(_webView);
                    _webView.destroy();
                    _webView = null;
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("SDKTEST", "onKeyDown");
        // super.onKeyDown is skipped for Back in both branches, so Back never reaches the parent's
        // default handling. While a WebView exists, Back is simply ignored; otherwise it asks
        // native code to show the exit dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && null != _webView) {
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            Cocos2dxHelper.nativeCallJava("SHOW_EXITGAME_DIALOG", Common.BASIC_EXITGAME_DIALOG_SHOW);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void displayWebView(final int x, final int y, final int width, final int height) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each call creates and adds a new WebView. Calling it again without removeWebView
                // leaves the earlier view in the layout while the field points only at the newest
                // one.
                _webView = new WebView(sContext);
                _webLayout.addView(_webView);
                // addView gave the view LinearLayout params, so this cast holds. x and y become
                // the left and top margins inside the full-window layout, and width and height are
                // set in pixels.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) _webView.getLayoutParams();
                params.leftMargin = x;
                params.topMargin = y;
                params.width = width;
                params.height = height;
                _webView.setLayoutParams(params);
                // So the game view shows behind the page.
                _webView.setBackgroundColor(Color.TRANSPARENT);
                _webView.setHorizontalScrollBarEnabled(false);
                _webView.setVerticalScrollBarEnabled(false);
                // With caching off, every load fetches the page again.
                _webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                _webView.getSettings().setAppCacheEnabled(false);
                _webView.getSettings().setJavaScriptEnabled(true);
                CookieManager.getInstance().setAcceptCookie(true);
                _webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Returning false keeps link navigation inside this WebView instead of
                        // handing it to another app.
                        return false;
                    }
                });
            }
        });
    }

    public boolean webViewIsVisable() {
        // Reports whether a WebView exists, not whether it is on screen. It only becomes true
        // after the runnable posted by displayWebView has run.
        return null != _webView;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Cocos2dxHelper.nativeCallJava("sdkOnPause", Common.SDK_ACTIVITY_ONPAUSE);
        Cocos2dxHelper.nativeCallJava("trackingSdkOnPause", Common.TRACK_ACTIVITY_PAUSE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidHelper.delayHideBottomUIMenu(500);
        Cocos2dxHelper.nativeCallJava("onResume", Common.SDK_ACTIVITY_ONRESUME);
        Cocos2dxHelper.nativeCallJava("trackingSdkOnResume", Common.TRACK_ACTIVITY_RESUME);
        // Calls onVideoFinish only when a video view exists and AndroidHelper.isRemoveVideoView
        // reports true.
        if(PlayVideo.shareInstance().videoViewIsNull() == false && AndroidHelper.isRemoveVideoView() == true) {
            PlayVideo.shareInstance().onVideoFinish();
        }
    }

    @Override
    protected void onStop() {
        // Native callbacks run before the super call here and in onDestroy, but after it in
        // onPause, onResume, onStart and onRestart.
        Cocos2dxHelper.nativeCallJava("sdkOnStop", Common.SDK_ACTIVITY_ONSTOP);
        Cocos2dxHelper.nativeCallJava("sdkOnStop", Common.TRACK_ACTIVITY_ONSTOP);
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Cocos2dxHelper.nativeCallJava("sdkOnStart", Common.SDK_ACTIVITY_ONSTART);
        Cocos2dxHelper.nativeCallJava("sdkOnStart", Common.TRACK_ACTIVITY_ONSTART);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Cocos2dxHelper.nativeCallJava("sdkOnRestart", Common.SDK_ACTIVITY_ONRESTART);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SDK object receives every result after the base class has handled it.
        Cocos2dxHelper.getSdk().activityOnResult(requestCode, resultCode, data);
    }


    /**
     * 权限回调
     *
     * @param requestCode  请求码
     * @param permissions  权限
     * @param grantResults 权限回调数据
     */

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result is passed on unchanged after the base class handles it.
        Cocos2dxHelper.getSdk().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        Cocos2dxHelper.nativeCallJava("sdkOnDestroy", Common.SDK_ACTIVITY_ONDESTORY);
        super.onDestroy();
    }

    @Override
    public void onTrimMemory(int level) {
        Log.i("DND2_ACTIVITY", "onTrimMemory " + level);
        super.onTrimMemory(level);
    }


}
