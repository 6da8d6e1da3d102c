/*
 * Builds, shows and returns a dialog holding a progress spinner and an optional message; callers
 * keep the returned dialog to dismiss it later. Both factory methods show the dialog before
 * returning.
 */
package com.wa.sdk.wa.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wa.sdk.common.utils.StringUtil;

/**
 * A spinner, with a message when one is given, over the current screen.
 */
public class LoadingDialog extends Dialog {

    /**
     * Private, so instances come only from the static factories.
     */
    private LoadingDialog(Context context) {
        super(context);
    }

    /** Cancelable with back, not by touching outside. */
    public static LoadingDialog showLoadingDialog(Context context, String message) {
        return showLoadingDialog(context, message, true, false, null);
    }

    public static LoadingDialog showLoadingDialog(Context context, String message, boolean cancelable,
                                                  boolean canceledOnTouchOutside,
                                                  DialogInterface.OnCancelListener cancelListener) {
        LoadingDialog dialog = new LoadingDialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.addView(new ProgressBar(context));
        // An empty or null message adds no text view, leaving the spinner alone.
        if (!StringUtil.isEmpty(message)) {
            TextView text = new TextView(context);
            text.setText(message);
            layout.addView(text);
        }
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // A null listener is allowed; a cancel then only closes the dialog.
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
