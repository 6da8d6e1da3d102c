/*
 * An AlertDialog.Builder whose second constructor sets whether the dialog can be cancelled and
 * which listener hears a cancel, before any other builder call.
 */
package com.wa.sdk.wa.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The SDK's confirm dialogs.
 */
public class DialogBuilder extends AlertDialog.Builder {

    public DialogBuilder(Context context) {
        super(context);
    }

    public DialogBuilder(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
    }
}
