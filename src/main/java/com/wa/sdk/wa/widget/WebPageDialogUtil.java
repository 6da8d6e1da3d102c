package com.wa.sdk.wa.widget;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;

/**
 * Shows a web page (e.g. the privacy policy) in a dialog with a title.
 */
public class WebPageDialogUtil {

    public static void show(Context context, String title, String url) {
        Dialog dialog = new Dialog(context);
        dialog.setTitle(title);
        WebView webView = new WebView(context);
        webView.loadUrl(url);
        dialog.setContentView(webView);
        dialog.show();
    }
}
