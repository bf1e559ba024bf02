package com.valbelor.xtremeplay.pro.Utils;

import android.app.Activity;
import android.app.ProgressDialog;

import com.valbelor.xtremeplay.pro.R;

/**
 * Except showProgressDialog, which must be called on the UI thread, these may be called from any
 * thread: each posts its change to the activity's UI thread.
 */
public class DialogUtils {

    /**
     * Shows a horizontal progress dialog going from 0 to max.
     */
    public static ProgressDialog showProgressDialog(Activity activity, String title, int max) {
        ProgressDialog dialog = new ProgressDialog(activity, R.style.DialogStyle);
        dialog.setTitle(title);
        // An empty message at show time, since a message view left out then stays hidden later.
        dialog.setMessage("");
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(max);
        dialog.show();
        return dialog;
    }

    public static void setProgress(Activity activity, ProgressDialog dialog, int progress) {
        activity.runOnUiThread(() -> dialog.setProgress(progress));
    }

    public static void setMessage(Activity activity, ProgressDialog dialog, String message) {
        activity.runOnUiThread(() -> dialog.setMessage(message));
    }

    /**
     * Does nothing when the dialog was never made.
     */
    public static void dismiss(Activity activity, ProgressDialog dialog) {
        if (dialog != null) {
            activity.runOnUiThread(dialog::dismiss);
        }
    }
}
